/*
 * Subtype of DataException that adds no state or behaviour; its four constructors pass message and
 * cause straight to the matching DataException constructors.
 */
package app.util;

public class BufferTooSmallException extends DataException
{
    private static final long serialVersionUID = 1L;

    public BufferTooSmallException()
    {
        super();
    }

    public BufferTooSmallException(String message)
    {
        super(message);
    }
    
    public BufferTooSmallException(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    public BufferTooSmallException(Throwable cause)
    {
        super(cause);
    }
}
