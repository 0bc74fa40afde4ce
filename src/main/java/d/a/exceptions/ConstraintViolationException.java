/*
 * Unchecked error under SchemaException, which sits below UnknownTypeException and
 * EncodeException; each constructor hands its message and cause straight to SchemaException.
 */
package d.a.exceptions;

@SuppressWarnings("serial")
public class ConstraintViolationException extends SchemaException {

    public ConstraintViolationException() {
        super();
    }

    public ConstraintViolationException(String message) {
        super(message);
    }

    public ConstraintViolationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConstraintViolationException(Throwable cause) {
        super(cause);
    }

}
