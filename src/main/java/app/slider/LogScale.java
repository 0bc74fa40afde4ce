package app.slider;

/**
 * Various routines used to linearly scale a value
 * from a logarithmic range to which it is mapped.
 */
public final class LogScale {
   private LogScale() { }
   
   /**
    * 2^x
    * @param x
    */
   public static double exp2(double x) {
      return Math.pow(2, x);
   }
   
 
   public final static double LN2 = Math.log(2);

   /**
    * Log2 (inverse exp2)
    * @param x
    */
   public static double log2(double x) {
      return Math.log(x) / LN2;
   }
   
   
   /**
    * Maps the base2 exponent of value to 0-1, where 0 is expLo and 1 is expHi.
    * (inverse of interpolateLog)
    * @param value
    */
   public static float inverseInterpolateLog(float value, float expLo, float expHi) {
     // E.g. value 8 with expLo 0 and expHi 4 gives (3 - 0) / 4 = 0.75. Value must be positive and
     // expHi must differ from expLo.
     return ((float)log2(value) - expLo) / (expHi - expLo);
   }

   /**
    * Maps value t where 0 is expLo, 1 is expHi.
    * @param t
    */
   public static float interpolateLog(float t, float expLo, float expHi) {
      // E.g. t 0.75 with expLo 0 and expHi 4 gives 2^3 = 8.
      float exp = expLo + t * (expHi - expLo);
      return (float) exp2(exp);
   }
   
   
}
