package app.io.json;

import java.util.ArrayList;
import java.util.List;

/**
 * Typed list of values; each getter casts the element at n and turns any failure into
 * TypeMismatchException, including an index out of range.
 */
public class JsonArray extends ArrayList<Object> {

    private static final long serialVersionUID = 1L;


    /**
     * <p>Creates a new instance of JsonArray.</p>
     * <pre>
     * </pre>
     */
    public JsonArray() {
        // Starts with room for 4 elements rather than the ArrayList default.
        super( 4 );
   }


    /**
     * <p>Creates a new instance of JsonArray.</p>
     * <pre>
     * </pre>
     *
     * @param size  the size
     */
    public JsonArray( int size ) {
        super( size );
   }


    /**
     * <p>Creates a new instance of JsonArray.</p>
     * <pre>
     * </pre>
     * @param array
     */
    public JsonArray(
           final List<?>  array ) {
        // Copies the elements of array; a null list fails here.
        super( array );
   }


    /**
     * <p>Returns the JsonArray</p>
     * <pre>
     * </pre>
     * @param n  the element
     * @return returns the JsonArray
     */
    public JsonArray getArray(
                  final int n ) {

        try {
            // Returns null for a null element. Any other type, or a bad index, throws
            // TypeMismatchException.
            return ( JsonArray ) get( n );
        }
        catch ( final Exception e ) {
            throw new d.a.exceptions.TypeMismatchException( e );
        }
    }


    /**
     * <p>Returns the boolean.</p>
     * <pre>
     * </pre>
     * @param n  the element
     * @return returns the boolean
     */
    public boolean getBoolean(
                  final int n ) {

        try {
            final Object num = get( n );
            // A null element reads as false instead of failing.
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
     * @param n  the element
     * @return returns the double
     */
    public double getDouble(
                  final int n ) {

        try {
            final Object num = get( n );
            if ( num != null ) {
                // Any Number subtype is accepted and converted; a non-number throws
                // TypeMismatchException.
                return ( ( Number ) num ).doubleValue();
            }
            return 0D;
        }
        catch ( final Exception e ) {
            throw new d.a.exceptions.TypeMismatchException( e );
        }
    }


    /**
     * <p>Returns the number as a float.</p>
     * <pre>
     * </pre>
     * @param n  the element
     * @return returns the float
     */
    public float getFloat(
                  final int n ) {

        try {
            final Object num = get( n );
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
     * <p>Returns the number as an int.</p>
     * <pre>
     * </pre>
     * @param n  the element
     * @return returns the (int)
     */
    public int getInt(
                  final int n ) {

        try {
            final Object num = get( n );
            if ( num != null ) {
                // Narrows with Number.intValue, so fractions are truncated and large longs wrap:
                // 3.9 gives 3.
                return ( ( Number ) num ).intValue();
            }
            return 0;
        }
        catch ( final Exception e ) {
            throw new d.a.exceptions.TypeMismatchException( e );
        }
    }


    /**
     * <p>Returns the number as an long.</p>
     * <pre>
     * </pre>
     * @param n  the element
     * @return returns the (long)
     */
    public long getLong(
                 final int n ) {

        try {
            final Object num = get( n );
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
     * @param n  the element
     * @return returns the JsonObject
     */
    public JsonObject getObject(
                   final int n ) {

        try {
            return ( JsonObject ) get( n );
        }
        catch ( final Exception e ) {
            throw new d.a.exceptions.TypeMismatchException( e );
        }
    }


    /**
     * <p>Returns the string.</p>
     * <pre>
     * </pre>
     * @param n  the element
     * @return returns the string
     */
    public String getString(
                  final int n ) {

        try {
            // No conversion is done: a number stored here throws TypeMismatchException, and null
            // comes back as null.
            return ( String ) get( n );
        }
        catch ( final Exception e ) {
            throw new d.a.exceptions.TypeMismatchException( e );
        }
    }
}
