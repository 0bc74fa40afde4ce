package app.io.json;

import app.util.JsonText;

import java.util.List;
import java.util.Map;

/**
 * <p>Interface for creating a formatted object.</p>
 * <pre>
 * writeMap = {
 *   writeName( name )
 *   .beginObject(),
 *     [.writeName( name ), writeValue( value )]
 *   .endObject(),
 *   .flush()
 * }
 * writeArray = {
 *   writeName( name )
 *   .beginArray()
 *     [,writeObject( value )]
 *   .endArray().flush();
 * }
 * </pre>
 */
public interface JsonWriter {

    //------------------------------------------------//
    /**
     * <p>Writes opening delimiter ('[').</p>
     * <pre>
     * </pre>
     * @return returns JsonWriter
     */
    JsonWriter beginArray() throws java.io.IOException;

    /**
     * <p>Writes closing delimiter (']').</p>
     * <pre>
     * </pre>
     * @return returns JsonWriter
     */
    JsonWriter endArray() throws java.io.IOException;

    /**
     * <p>Writes the list.</p>
     * <pre>
     * </pre>
     * @param n  the list to write
     */
    JsonWriter writeArray( List<?> n ) throws java.io.IOException;

    //------------------------------------------------//
    /**
    * <p>Writes opening delimiter ('{').</p>
    * <pre>
    * </pre>
    * @return returns JsonWriter
    */
   JsonWriter beginObject() throws java.io.IOException;

   /**
    * <p>Writes closing delimiter ('}').</p>
    * <pre>
    * </pre>
    * @return returns JsonWriter
    */
   JsonWriter endObject() throws java.io.IOException;

    /**
    * <p>Writes the map.</p>
    * <pre>
    * </pre>
    * @param map  the object to be written
    */
   JsonWriter writeMap( Map<String,?> map ) throws java.io.IOException;

   /**
    * <p>Writes an object.</p>
    * <pre>
    * </pre>
    * @param obj  the object to be written
    */
   JsonWriter writeObject( Object obj ) throws java.io.IOException;

   //------------------------------------------------//
   /**
    * <p>Writes null.</p>
    */
   JsonWriter writeNull() throws java.io.IOException;

    /**
    * <p>Returns the name of the output encoding.</p>
    */
   String getEncoding();

    /**
     * <p>Writes a name.</p>
     * <pre>
     * </pre>
     * @param name  the name to write
     */
   JsonWriter writeName( String name ) throws java.io.IOException;

    /**
    * <p>Writes a JsonText value.</p>
    * <pre>
    * </pre>
    * @param text  the text to write
    */
   JsonWriter writeValue( JsonText text ) throws java.io.IOException;

   //------------------------------------------------//
    /**
     * <p>Writes double.</p>
     * <pre>
     * </pre>
     * @param n  the double to write
     */
   JsonWriter writeDouble( double n ) throws java.io.IOException;

    /**
     * <p>Writes a range of a double array.</p>
     * <pre>
     * </pre>
     * @param n  the double array to write
     * @param off  the offset in the array
     * @param len  the number of values
     * @param isCompact  true for compact output
     */
   JsonWriter writeDoubles( double[] n,
                        int off,
                        int len,
                        boolean isCompact );

    /**
    * <p>Writes a double array.</p>
    * <pre>
    * </pre>
    * @param n  the double array to write
    * @param isCompact  true for compact output
    */
   JsonWriter writeDoubles( double[] n,
                        boolean isCompact );

    /**
     * <p>Writes float.</p>
     * <pre>
     * </pre>
     * @param n  the float to write
     */
   JsonWriter writeFloat( float n ) throws java.io.IOException;

    /**
     * <p>Writes a range of a float array.</p>
     * <pre>
     * </pre>
     * @param n  the float array to write
     * @param off  the offset in the array
     * @param len  the number of values
     * @param isCompact  true for compact output
     */
   JsonWriter writeFloats( float[] n,
                        int off,
                        int len,
                        boolean isCompact );

    /**
     * <p>Writes a float array.</p>
     * <pre>
     * </pre>
     * @param n  the float array to write
     * @param isCompact  true for compact output
     */
   JsonWriter writeFloats( float[] n,
                        boolean isCompact );

    /**
     * <p>Writes int.</p>
     * <pre>
     * </pre>
     * @param n  the int to write
     */
   JsonWriter writeInt( int n ) throws java.io.IOException;

    /**
     * <p>Writes a range of an int array.</p>
     * <pre>
     * </pre>
     * @param n  the int array to write
     * @param off  the offset in the array
     * @param len  the number of values
     * @param isCompact  true for compact output
     */
   JsonWriter writeInts( int[] n,
                        int off,
                        int len,
                        boolean isCompact );

    /**
     * <p>Writes an int array.</p>
     * <pre>
     * </pre>
     * @param n  the int array to write
     * @param isCompact  true for compact output
     */
   JsonWriter writeInts( int[] n,
                        boolean isCompact );

    /**
     * <p>Writes long.</p>
     * <pre>
     * </pre>
     * @param n  the long to write
     */
   JsonWriter writeLong( long n ) throws java.io.IOException;

    /**
     * <p>Writes a range of a long array.</p>
     * <pre>
     * </pre>
     * @param n  the long array to write
     * @param off  the offset in the array
     * @param len  the number of values
     * @param isCompact  true for compact output
     */
   JsonWriter writeLongs( long[] n,
                        int off,
                        int len,
                        boolean isCompact );

    /**
    * <p>Writes a long array.</p>
    * <pre>
    * </pre>
    * @param n  the long array to write
    * @param isCompact  true for compact output
    */
   JsonWriter writeLongs( long[] n,
                        boolean isCompact );

    //------------------------------------------------//
    /**
    * <p>Writes string.</p>
    * <pre>
    * </pre>
    * @param msg  the string to write
    */
   JsonWriter writeString( String msg ) throws java.io.IOException;

    /**
     * <p>Writes a range of a short array.</p>
     * <pre>
     * </pre>
     * @param n  the short array to write
     * @param off  the offset in the array
     * @param len  the number of values
     * @param isCompact  true for compact output
     */
   JsonWriter writeShorts( short[] n,
                        int off,
                        int len,
                        boolean isCompact );

    /**
    * <p>Writes a short array.</p>
    * <pre>
    * </pre>
    * @param n  the short array to write
    * @param isCompact  true for compact output
    */
   JsonWriter writeShorts( short[] n,
                        boolean isCompact );

   //------------------------------------------------//
   /**
     * <p>Writes true or false.</p>
     * <pre>
     * </pre>
     * @param bool  the boolean to write
     */
   JsonWriter writeBoolean( boolean bool )
             throws java.io.IOException;

    /**
     * <p>Writes a byte array.</p>
     * <pre>
     * </pre>
     * @param n  the byte array to be written
     */
   JsonWriter writeBytes( byte[] n ) throws java.io.IOException;

   //----------------------------------------------//
   /**
    * <p>Returns the indent.</p>
    */
   int getIndent();

   /**
    * <p>Returns the pretty-print setting.</p>
    * <pre>
    * </pre>
    * @return returns the pretty-print setting
    */
   boolean isPretty();

    /**
    * <p>Sets the indent.</p>
    * <pre>
    * </pre>
    * @param ind  the indent
    */
   void setIndent( int ind );

    /**
    * <p>Sets the pretty-print setting.</p>
    * <pre>
    * </pre>
    * @param bool  the pretty-print setting
    */
   void setPretty( boolean bool );

}
