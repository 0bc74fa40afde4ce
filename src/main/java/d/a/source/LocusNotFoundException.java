/*
 * InvalidTraitException subtype raised when no source holds a locus. The Locus constructor uses
 * the locus's toString as the message, so a null locus throws NullPointerException there.
 */
package d.a.source;

import d.a.exceptions.InvalidTraitException;
import app.wire.type.Locus;

@SuppressWarnings("serial")
public class LocusNotFoundException extends InvalidTraitException {

    public LocusNotFoundException() {
        super();
    }

    public LocusNotFoundException(Locus id) {
        super(id.toString());
    }

    public LocusNotFoundException(String message) {
        super(message);
    }

    public LocusNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public LocusNotFoundException(Throwable cause) {
        super(cause);
    }

}
