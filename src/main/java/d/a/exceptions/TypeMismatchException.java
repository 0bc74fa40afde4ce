/*
 * Unchecked SchemaException subtype with the four standard constructors, each forwarding its
 * message and cause unchanged to SchemaException.
 */
package d.a.exceptions;

@SuppressWarnings("serial")
public class TypeMismatchException extends SchemaException {

    public TypeMismatchException() {
        super();
    }

    public TypeMismatchException(String message) {
        super(message);
    }

    public TypeMismatchException(String message, Throwable cause) {
        super(message, cause);
    }

    public TypeMismatchException(Throwable cause) {
        super(cause);
    }

}
