/*
 * UnknownTypeException subtype whose no-argument and cause-only constructors set the fixed message
 * "yada yada yada" instead of leaving it null or deriving it from the cause.
 */
package d.a.exceptions;

@SuppressWarnings("serial")
public class PlaceholderException extends UnknownTypeException {

    public PlaceholderException() {
        super("yada yada yada");
    }

    public PlaceholderException(String message) {
        super(message);
    }

    public PlaceholderException(String message, Throwable cause) {
        super(message, cause);
    }

    public PlaceholderException(Throwable cause) {
        super("yada yada yada", cause);
    }

}
