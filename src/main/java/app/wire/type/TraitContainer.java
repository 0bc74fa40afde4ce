/*
 * Declares a container of Trait values queried by type, with optional flags, parent and level
 * switches, plus named traits, root, first and last traits, size figures, and value reading and
 * writing through a StructBuilder codec.
 */
package app.wire.type;

import d.a.source.BaseDescriptor;

public interface TraitContainer {
    /**
     * Several constants share values: KIND_H and KIND_J are both 0, KIND_I and MODE_M are both 1,
     * and LEVEL_Q equals KIND_K at 5, so a bare number cannot tell which constant produced it.
     */
    int KIND_H = 0b00;
    int KIND_I = 0b01;

    int KIND_J = 0x00;
    int KIND_K = 0x05;
    int KIND_L = 0x09;
    int LEVEL_P = 0x04;
    int LEVEL_Q = 0x05;
    int MODE_M = 0b01;
    int MODE_N = 0b10;
    int MODE_O = 0b11;

    BaseDescriptor getRegistry();

    Trait getNamedTrait(String name);

    Iterable<Trait> getTraitsFor(Trait type);

    Iterable<Trait> getTraitsFor(Trait type, int flags);

    Iterable<Trait> getTraitsFor(Trait type, int flags, boolean readParents);

    Iterable<Trait> getTraitsFor(Trait type, boolean levels);

    <T> T readValue(final StructBuilder<T> codec);

    <T> void writeValue(final StructBuilder<T> codec, final T value);

    void register(Object o);

    void setNamedTrait(String key, Trait tag);

    boolean matches(HasSchema struct);

    Iterable<Trait> getTraitsUnder(Trait type);

    Iterable<Trait> getTraitsUnder(Trait type, boolean levels);

    int getDepth();

    Trait getRoot();

    boolean hasNoLastTrait();

    Iterable<Trait> getAllTraits();

    long getByteCount();

    int getVersion();

    int getIndex();

    Trait getFirst();

    Trait getLastTrait();

    Object getPayload();

    Iterable<Trait> getLocalTraits();

    long getLimit();
}
