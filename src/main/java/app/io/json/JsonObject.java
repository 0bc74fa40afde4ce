package app.io.json;

import java.util.HashMap;

/**
 * String-keyed map whose getters cast the stored value and wrap a ClassCastException in
 * TypeMismatchException; a missing key and a null value are handled the same way.
 */
public class JsonObject extends HashMap<String,Object> {

    private static final long serialVersionUID = 1L;


    /**
     * <p>Creates a new instance of JsonObject.</p>
     * <pre>
     * </pre>
     */
    public JsonObject() {
      // Load factor 1 lets the table fill completely before it resizes, trading lookup speed for
      // less memory on small objects.
      super( 4, 1F );
   }


    /**
     * <p>Creates a new instance of JsonObject.</p>
     * <pre>
     * </pre>
     * @param initialCapacity  the initialCapacity
     */
    public JsonObject( int initialCapacity ) {
      // The load factor stays 1 here too, so initialCapacity entries fit before the first resize.
      super( initialCapacity, 1F );
    }


    /**
     * <p>Creates a new instance of JsonObject.</p>
     * <pre>
     * </pre>
     * @param initialCapacity  the initialCapacity
     * @param loadFactor  the loadFactor
     */
    public JsonObject( int initialCapacity, float loadFactor ) {
      super( initialCapacity, loadFactor );
    }


    /**
     * <p>Creates a new instance of JsonObject.</p>
     * <pre>
     * </pre>
     * @param map
     */
    public JsonObject(
          final JsonObject map ) {

        // Sized to map.size() with load factor 1, so putAll fits without a resize. A null map
        // throws NullPointerException.
        super( map.size(), 1F );
        // Shallow copy: nested JsonObject and JsonArray values are shared with map, not cloned.
        putAll( map );
    }


    /**
     * <p>Returns (double).</p>
     * <pre>
     * </pre>
     * @param key
     * @param defaultDouble  the defaultDouble
     * @return returns (double)
     */
    public double getDoubleOrDefault(
                  final String key,
                  final double defaultDouble ) {

        try {
            final Object obj = get( key );
            // A missing key and a key mapped to null both give defaultDouble; only a non-Number
            // value throws.
            if ( obj != null ) {
                return ( ( Number ) obj ).doubleValue();
            }
            return defaultDouble;
        }
        catch ( final Exception e ) {
            throw new d.a.exceptions.TypeMismatchException( e );
        }
    }


    /**
     * <p>Returns the number as float.</p>
     * <pre>
     * </pre>
     * @param key
     * @param defaultFloat  the defaultFloat
     * @return returns the number as float
     */
    public float getFloatOrDefault(
                 final String key,
                 final float defaultFloat ) {

        try {
            final Object obj = get( key );
            if ( obj != null ) {
                return ( ( Number ) obj ).floatValue();
            }
            return defaultFloat;
        }
        catch ( final Exception e ) {
            throw new d.a.exceptions.TypeMismatchException( e );
        }
    }


    /**
     * <p>Returns the number as int.</p>
     * <pre>
     * </pre>
     * @param key
     * @param defaultInt  the defaultInt
     * @return returns the number as int
     */
    public int getIntOrDefault(
               final String key,
               final int defaultInt ) {

        try {
            final Object obj = get( key );
            if ( obj != null ) {
                // Narrowed with intValue: a stored 2.7 gives 2, and a long above Integer.MAX_VALUE
                // wraps.
                return ( ( Number ) obj ).intValue();
            }
            return defaultInt;
        }
        catch ( final Exception e ) {
            throw new d.a.exceptions.TypeMismatchException( e );
        }
    }


    /**
     * <p>Returns the number as long.</p>
     * <pre>
     * </pre>
     * @param key
     * @param defaultLong  the defaultLong
     * @return returns the number as long
     */
    public long getLongOrDefault(
                final String key,
                final long defaultLong ) {

        try {
            final Object obj = get( key );
            if ( obj != null ) {
                // Doubles are truncated toward zero, so -1.5 gives -1.
                return ( ( Number ) obj ).longValue();
            }
            return defaultLong;
        }
        catch ( final Exception e ) {
            throw new d.a.exceptions.TypeMismatchException( e );
        }
    }


    /**
     * <p>Returns the JsonArray.</p>
     * <pre>
     * </pre>
     * @param key
     * @return returns the JsonArray
     */
    public JsonArray getArray(
                  final String key ) {

        try {
            // A missing key returns null rather than failing; only a wrong type throws
            // TypeMismatchException.
            return ( JsonArray ) get( key );
        }
        catch ( final Exception e ) {
            throw new d.a.exceptions.TypeMismatchException( e );
        }
    }


    /**
     * <p>Returns the JsonArray or default array.</p>
     * <pre>
     * </pre>
     * @param key
     * @param def
     * @return returns the JsonArray or default array
     */
    public JsonArray getArrayOrDefault(
                     final String key,
                     final JsonArray def ) {

        try {
            final Object val = get( key );
            // def is returned only when the value is null or missing; a present value of the wrong
            // type still throws and does not fall back to def.
            if ( val != null ) {
                return ( JsonArray ) val;
            }
            return def;
        }
        catch ( final Exception e ) {
            throw new d.a.exceptions.TypeMismatchException( e );
        }
    }


    /**
     * <p>Returns the JsonObject or default object.</p>
     * <pre>
     * </pre>
     * @param key
     * @param defaultObj
     * @return returns the JsonObject or default object
     */
    public JsonObject getObjectOrDefault(
                     final String key,
                     final JsonObject defaultObj ) {

        try {
            final Object val = get( key );
            if ( val != null ) {
                // As with getArrayOrDefault, a wrong type throws rather than giving defaultObj.
                return ( JsonObject ) val;
            }
            return defaultObj;
        }
        catch ( final Exception e ) {
            throw new d.a.exceptions.TypeMismatchException( e );
        }
    }


    /**
     * <p>Returns the string or default string.</p>
     * <pre>
     * </pre>
     * @param key
     * @param def
     * @return returns the string or default string
     */
    public String getStringOrDefault(
                  final String key,
                  final String def ) {

        try {
            final Object val = get( key );
            if ( val != null ) {
                // No toString conversion is done: a stored Number or Boolean throws
                // TypeMismatchException.
                return ( String ) val;
            }
            return def;
        }
        catch ( final Exception e ) {
            throw new d.a.exceptions.TypeMismatchException( e );
        }
    }


    /**
     * <p>Returns the boolean or default boolean.</p>
     * <pre>
     * </pre>
     * @param key
     * @param def
     * @return returns the boolean or default boolean
     */
    public boolean getBooleanOrDefault(
                   final String key,
                   final boolean def ) {

        try {
            final Object val = get( key );
            if ( val != null ) {
                // Only a real Boolean is accepted; a string "true" throws TypeMismatchException.
                return ( ( Boolean ) val ).booleanValue();
            }
            return def;
        }
        catch ( final Exception e ) {
            throw new d.a.exceptions.TypeMismatchException( e );
        }
    }


    /**
     * <p>Returns the boolean.</p>
     * <pre>
     * </pre>
     * @param key
     * @return returns the boolean
     */
    public boolean getBoolean(
                  final String key ) {

        try {
            final Object num = get( key );
            // Missing or null reads as false, the same as getBooleanOrDefault(key, false).
            if ( num != null ) {
                return ( ( Boolean ) num ).booleanValue();
            }
            return false;
        }
        catch ( final Exception e ) {
            throw new d.a.exceptions.TypeMismatchException( e );
        }
    }


    /**
     * <p>Returns the double.</p>
     * <pre>
     * </pre>
     * @param key
     * @return returns the double
     */
    public double getDouble(
                  final String key ) {

        try {
            final Object num = get( key );
            // Missing or null reads as 0, which cannot be told apart from a stored zero; use
            // getDoubleOrDefault to see the difference.
            if ( num != null ) {
                return ( ( Number ) num ).doubleValue();
            }
            return 0D;
        }
        catch ( final Exception e ) {
            throw new d.a.exceptions.TypeMismatchException( e );
        }
    }


    /**
     * <p>Returns the float.</p>
     * <pre>
     * </pre>
     * @param key
     * @return returns the float
     */
    public float getFloat(
                  final String key ) {

        try {
            final Object num = get( key );
            if ( num != null ) {
                return ( ( Number ) num ).floatValue();
            }
            return 0F;
        }
        catch ( final Exception e ) {
            throw new d.a.exceptions.TypeMismatchException( e );
        }
    }


    /**
     * <p>Returns the int.</p>
     * <pre>
     * </pre>
     * @param key
     * @return returns the int
     */
    public int getInt(
               final String key ) {

        try {
            final Object num = get( key );
            if ( num != null ) {
                // Same truncation and wrap as getIntOrDefault, with 0 for missing.
                return ( ( Number ) num ).intValue();
            }
            return 0;
        }
        catch ( final Exception e ) {
            throw new d.a.exceptions.TypeMismatchException( e );
        }
    }


    /**
     * <p>Returns the long.</p>
     * <pre>
     * </pre>
     * @param key
     * @return returns the long
     */
    public long getLong(
                 final String key ) {

        try {
            final Object num = get( key );
            if ( num != null ) {
                return ( ( Number ) num ).longValue();
            }
            return 0L;
        }
        catch ( final Exception e ) {
            throw new d.a.exceptions.TypeMismatchException( e );
        }
    }


    /**
     * <p>Returns the JsonObject.</p>
     * <pre>
     * </pre>
     * @param key
     * @return returns the JsonObject
     */
    public JsonObject getObject(
                   final String key ) {

        try {
            // A missing key returns null, so callers that chain calls must check for it.
            return ( JsonObject ) get( key );
        }
        catch ( final Exception e ) {
            throw new d.a.exceptions.TypeMismatchException( e );
        }
    }


    /**
     * <p>Returns the string.</p>
     * <pre>
     * </pre>
     * @param key
     * @return returns the string
     */
    public String getString(
                  final String key ) {

        try {
            return ( String ) get( key );
        }
        catch ( final Exception e ) {
            throw new d.a.exceptions.TypeMismatchException( e );
        }
    }
}
