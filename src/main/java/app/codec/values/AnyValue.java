/*
 * Holds one untyped value for a trait container and hands it out through a codec's declared value
 * class. readValue and writeValue check the value against that class and throw ClassCastException
 * on a mismatch. register and getPayload store and return the value with no check. Null is always
 * accepted and reads back as null.
 */
package app.codec.values;

import app.wire.type.StructBuilder;
import app.wire.type.Trait;
import app.wire.type.TraitContainer;
import d.a.source.BaseDescriptor;

public class AnyValue extends AbstractTraitContainer implements TraitContainer {

    private Object value;

    public AnyValue(final BaseDescriptor region,
                    final Trait rootTrait,
                    final Trait parentTrait,
                    final Trait namingTrait,
                    final Object value) {
        super(region, rootTrait, parentTrait, namingTrait);
        this.value = value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T readValue(StructBuilder<T> codec) {
        // An empty container reads as null for any codec, before the class check is made.
        if (this.value == null) return null;
        if (!codec.getValueClass().isAssignableFrom(this.value.getClass())) {
            throw new ClassCastException();
        }
        return (T) this.value;
    }

    @Override
    public <T> void writeValue(StructBuilder<T> codec, T value) {
        if (value != null) {
            if (!codec.getValueClass().isAssignableFrom(value.getClass())) {
                throw new ClassCastException();
            }
            this.value = value;
        } else {
            this.value = null;
        }
    }

    /**
     * Unlike writeValue, this stores any object with no class check, so a later readValue may
     * throw ClassCastException.
     */
    @Override
    public void register(Object value) {
        this.value = value;
    }

    public void setBytes(byte[] data, int off, int len) {
        throw new UnsupportedOperationException();
    }

    public byte[] getBytes() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getIndex() {
        return 1;
    }

    @Override
    public Object getPayload() {
        return this.value;
    }
}
