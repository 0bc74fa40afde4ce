/*
 * Unchecked root of this exception tree, extending RuntimeException; isRecoverable returns false
 * and no subclass here overrides it, so each exception in the tree reports false.
 */
package d.a.exceptions;

@SuppressWarnings("serial")
public class EncodeException extends RuntimeException {

    public EncodeException() {
        super();
    }

    public EncodeException(String message) {
        super(message);
    }

    public EncodeException(String message, Throwable cause) {
        super(message, cause);
    }

    public EncodeException(Throwable cause) {
        super(cause);
    }

    public boolean isRecoverable() {
        return false;
    }
}
