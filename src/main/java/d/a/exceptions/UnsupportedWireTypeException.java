/*
 * UnknownTypeException subtype whose no-argument and cause-only constructors set the fixed message
 * "Inconceivable!" rather than leaving it null or deriving it from the cause.
 */
package d.a.exceptions;

@SuppressWarnings("serial")
public class UnsupportedWireTypeException extends UnknownTypeException {

    public UnsupportedWireTypeException() {
        super("Inconceivable!");
    }

    public UnsupportedWireTypeException(String message) {
        super(message);
    }

    public UnsupportedWireTypeException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnsupportedWireTypeException(Throwable cause) {
        super("Inconceivable!", cause);
    }
}
