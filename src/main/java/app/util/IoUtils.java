package app.util;

import d.a.exceptions.UnsupportedWireTypeException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class IoUtils
{
    /**
     * Cannot instantiate.
     */
    private IoUtils()
    {
        //Statics only
    }
    
    /**
     * Wraps the exception
     * @param ex the exception to wrap
     * @return exception
     */
    private static UnsupportedWireTypeException wrap(Exception ex)
    {
        // UnsupportedWireTypeException is thrown from methods that have no throws clause, so it is
        // unchecked. Callers see it in place of the checked UnsupportedEncodingException.
        return new UnsupportedWireTypeException(ex);
    }
    
    /**
     * Creates a new reader for the input stream in the UTF-8 encoding.
     * @param stream input stream
     * @return the reader
     */
    public static InputStreamReader newReader(final InputStream stream)
    {
        try
        {
            // UTF-8 is a charset every Java platform must support, so the catch blocks in this
            // class are not expected to run.
            return new InputStreamReader(stream, "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            throw wrap(e);
        }
    }
    
    /**
     * Creates a new writer for the output stream in the UTF-8 encoding.
     * @param stream the output stream to write
     * @return the writer
     */
    public static OutputStreamWriter newWriter(OutputStream stream)
    {
        try
        {
            return new OutputStreamWriter(stream, "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            throw wrap(e);
        }
    }
    
    /**
     * Decodes the given byte array as a string in UTF-8 encoding.
     * @param data the data to decode
     * @return the UTF-8 decoded string
     */
    public static String decode(final byte[] data)
    {
        try
        {
            // Malformed byte sequences are replaced with U+FFFD rather than reported.
            return new String(data, "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            throw wrap(e);
        }
    }
    
    /**
     * Decodes a length-prefixed UTF-8 string starting at the given position.
     * @param data the data
     * @param position the starting position of the length field
     * @return the decoded string
     */
    public static String decodePrefixed(final byte[] data, final int position)
    {
        // The text bytes follow the length field. They start intSize() bytes after
        // position and run for l bytes.
        int l = ByteDecoder.readInt(data, position);
        return decodeRange(data, position + ByteDecoder.intSize(), l);
    }
    
    /**
     * Decodes the given byte array as a string in UTF-8 encoding.
     * @param data the data to decode
     * @param start the start index
     * @param length the length of the region
     * @return the UTF-8 decoded string
     */
    public static String decodeRange(final byte[] data, 
            final int start, final int length)
    {
        try
        {
            // A range that falls outside data throws IndexOutOfBoundsException.
            return new String(data, start, length, "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            throw wrap(e);
        }
    }
    
    /**
     * Encodes the given string as a UTF-8 byte sequence.
     * @param string the string to encode
     * @return the UTF-8 encoded string
     */
    public static byte[] encode(final String string)
    {
        try
        {
            return string.getBytes("UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            throw wrap(e);
        }
    }
    
    /**
     * Decodes the given url-encoded string in UTF-8 encoding.
     * @param text the URL string to decode
     * @return the UTF-8 decoded string
     */
    public static String urlDecode(final String text)
    {
        try
        {
            // Form decoding: '+' becomes a space, and a malformed % escape throws
            // IllegalArgumentException.
            return URLDecoder.decode(text, "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            throw wrap(e);
        }
    }
    
    /**
     * Encodes the given string with URL encoding in UTF-8 encoding.
     * @param text the URL string to encode
     * @return the URL encoded string in UTF-8
     */
    public static String urlEncode(final String text)
    {
        try
        {
            // Form encoding: spaces become '+', not %20.
            return URLEncoder.encode(text, "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            throw wrap(e);
        }
    }
}
