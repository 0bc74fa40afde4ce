/*
 * Holds an immutable field description made of a name, a flag word, an ordinal and an optional
 * collection of traits. Bit 0 of the flags marks the field as required and bit 1 marks it as
 * extended. The extended-at checks combine bit 1 with the ordinal.
 */
package app.codec.values;

import app.wire.type.Descriptor;
import app.wire.type.Trait;
import java.util.Collection;
import java.util.Collections;

public class FieldSpec implements Descriptor {

    private final String name;
    private final int flags;
    private final int ordinal;
    private final Collection<Trait> types;

    public FieldSpec(String name, int flags) {
        // Defaults the ordinal to 0, so an extended field built here reports isExtendedAt0 as
        // true.
        this (name, flags, 0, null);
    }

    public FieldSpec(String name, int flags, int ordinal) {
        this (name, flags, ordinal, null);
    }

    public FieldSpec(String name, int flags, int ordinal, Collection<Trait> types) {
        this.name = name;
        this.flags = flags;
        this.ordinal = ordinal;
        // A null collection stays null; otherwise callers get a read-only view of the collection
        // that was passed in.
        this.types = types == null ? null : Collections.unmodifiableCollection(types);
    }

    @Override
    public boolean isRequired() {
        return((flags & 1) != 0);
    }

    @Override
    public int getFlags() {
        return(flags);
    }

    @Override
    public String getName() {
        return(name);
    }

    @Override
    public int getOrdinal() {
        return(ordinal);
    }

    @Override
    public boolean isExtended() {
        return((flags & 2) != 0);
    }

    @Override
    public boolean isExtendedAt1() {
        return(isExtended() && ordinal == 1);
    }

    @Override
    public Collection<Trait> getTypes() {
        return(types);
    }

    @Override
    public boolean isExtendedAt0() {
        return(isExtended() && ordinal == 0);
    }
}
