/*
 * Sits between UnknownTypeException and the schema errors (constraint, duplicate, invalid state,
 * read-only, type mismatch); each constructor forwards its arguments unchanged.
 */
package d.a.exceptions;

@SuppressWarnings("serial")
public class SchemaException extends UnknownTypeException {

    public SchemaException() {
        super();
    }

    public SchemaException(String message) {
        super(message);
    }

    public SchemaException(String message, Throwable cause) {
        super(message, cause);
    }

    public SchemaException(Throwable cause) {
        super(cause);
    }

}
