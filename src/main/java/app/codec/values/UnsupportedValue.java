package app.codec.values;

import d.a.source.BaseDescriptor;
import app.wire.type.Locus;
import app.wire.type.StructBuilder;
import app.wire.type.Trait;
import app.wire.type.ValueAccess;

/**
 * This is a placeholder value. Reads return null, and every write or byte conversion throws
 * UnsupportedOperationException.
 */
public class UnsupportedValue extends AbstractTraitContainer implements ValueAccess {

    public UnsupportedValue(BaseDescriptor descr, Trait trait) {
        super(descr, trait, Schemas.getKeyFour(), null, 9);
    }

    @Override
    public <T> T readValue(StructBuilder<T> builder) {
        return null;
    }

    @Override
    public <T> void writeValue(StructBuilder<T> builder, T value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void register(Object struct) {
        throw new UnsupportedOperationException();
    }

    public void writeBytes(byte[] b, int offset, int len) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Locus getResolver() {
        return getRoot().getLocator();
    }

    @Override
    public int getIndex() {
        // The wire type is reported as 5, the same value as WireTypes.VAR.
        return 5;
    }

    @Override
    public Object getPayload() {
        return null;
    }

    public byte[] toBytes() {
        throw new UnsupportedOperationException();
    }
}
