/*
 * Exposes an indexed, sized list of Trait items plus a Locus.
 */
package app.wire.type;

import java.util.List;

public interface ItemSequence {

    Locus getResolver();

    List<Trait> getItems();

    Trait get(int type);

    int size();
}
