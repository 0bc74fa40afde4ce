/*
 * Unchecked SchemaException subtype and parent of InvalidTraitException, so catching it also
 * catches missing-trait and locus-not-found errors; constructors forward their arguments
 * unchanged.
 */
package d.a.exceptions;

@SuppressWarnings("serial")
public class InvalidStateException extends SchemaException {

    public InvalidStateException() {
        super();
    }

    public InvalidStateException(String message) {
        super(message);
    }

    public InvalidStateException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidStateException(Throwable cause) {
        super(cause);
    }

}
