/*
 * Maps a 0..1 position onto a base-2 logarithmic range given by exponents and back:
 * interpolateLog(0.5, 0, 10) gives 2^5 = 32, and inverseInterpolateLog(32, 0, 10) gives 0.5.
 */
package ui.slider;

public final class LogScale {

    public static final double LN2 = Math.log(2);

    private LogScale() {

        super();
    }

    public static double pow2(final double x) {

        return Math.pow(2, x);
    }

    public static float interpolateLog(final float position, final float start, final float end) {

        return (float) pow2(start + position * (end - start));
    }

    public static double log2(final double x) {

        return Math.log(x) / LN2;
    }

    public static float inverseInterpolateLog(final float value, final float start, final float end) {

        return ((float) log2(value) - start) / (end - start);
    }
}
