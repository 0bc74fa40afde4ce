/*
 * Subtype of DataException with no added fields or logic; each of its four constructors hands
 * message and cause directly to the matching DataException constructor.
 */
package app.util;

public class ConfigException extends DataException
{
    private static final long serialVersionUID = 1L;

    public ConfigException()
    {
        super();
    }

    public ConfigException(String message)
    {
        super(message);
    }
    
    public ConfigException(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    public ConfigException(Throwable cause)
    {
        super(cause);
    }
}
