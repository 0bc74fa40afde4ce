/*
 * Declares read-only accessors for a named, numbered entry with flags, a required mark, extension
 * checks and a collection of Trait values.
 */
package app.wire.type;

import java.util.Collection;

public interface Descriptor {
    int KIND_A = 1;
    int KIND_B = 2;

    int MODE_C = 0;
    int MODE_D = 1;
    int MODE_E = 2;
    int MODE_F = 3;

    int NONE_G = 0;
    int ONE_H = 1;

    boolean isRequired();

    int getFlags();

    String getName();

    int getOrdinal();

    boolean isExtended();

    boolean isExtendedAt1();

    Collection<Trait> getTypes();

    boolean isExtendedAt0();

}
