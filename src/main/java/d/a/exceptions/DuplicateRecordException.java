/*
 * Unchecked SchemaException subtype that MemoryChromosome.addSpan throws when a different span
 * object already sits under the same root trait.
 */
package d.a.exceptions;

@SuppressWarnings("serial")
public class DuplicateRecordException extends SchemaException {

    public DuplicateRecordException() {
        super();
    }

    public DuplicateRecordException(String message) {
        super(message);
    }

    public DuplicateRecordException(String message, Throwable cause) {
        super(message, cause);
    }

    public DuplicateRecordException(Throwable cause) {
        super(cause);
    }

}
