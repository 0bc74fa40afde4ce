/*
 * EncodeException subtype and parent of SchemaException, PlaceholderException and
 * UnsupportedWireTypeException, so catching it covers all schema and locus errors.
 */
package d.a.exceptions;

@SuppressWarnings("serial")
public class UnknownTypeException extends EncodeException {

    public UnknownTypeException() {
        super();
    }

    public UnknownTypeException(String message) {
        super(message);
    }

    public UnknownTypeException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnknownTypeException(Throwable cause) {
        super(cause);
    }

}
