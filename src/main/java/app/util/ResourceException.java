/*
 * Subtype of DataException carrying no extra state; its four constructors only forward the message
 * and cause to the corresponding DataException constructor.
 */
package app.util;

public class ResourceException extends DataException
{
    private static final long serialVersionUID = 1L;

    public ResourceException()
    {
        super();
    }

    public ResourceException(String message)
    {
        super(message);
    }
    
    public ResourceException(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    public ResourceException(Throwable cause)
    {
        super(cause);
    }
}
