/*
 * InvalidStateException subtype that MemoryChromosome throws when a requested span trait is
 * absent; LocusNotFoundException extends it, so one catch covers both.
 */
package d.a.exceptions;

@SuppressWarnings("serial")
public class InvalidTraitException extends InvalidStateException {

    public InvalidTraitException() {
        super();
    }

    public InvalidTraitException(String message) {
        super(message);
    }

    public InvalidTraitException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidTraitException(Throwable cause) {
        super(cause);
    }

}
