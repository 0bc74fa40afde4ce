/*
 * Unchecked SchemaException subtype; MemorySource.ensureUnlocked throws it with the message
 * "LocusSource is locked" once seal has been called.
 */
package d.a.exceptions;

@SuppressWarnings("serial")
public class ReadOnlyException extends SchemaException {

    public ReadOnlyException() {
        super();
    }

    public ReadOnlyException(String message) {
        super(message);
    }

    public ReadOnlyException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReadOnlyException(Throwable cause) {
        super(cause);
    }

}
