/*
 * Typed codec for Trait values, bound to the key at position one and to the shared uri schema from
 * Schemas.
 */
package app.codec.values;

import app.wire.type.StructInput;
import app.wire.type.Trait;
import app.wire.type.ValueWriter;

public class LocusKeyCodec extends TypedValueCodec<Trait> {
    public LocusKeyCodec() {
        super(Schemas.getKeyOne(), Schemas.getUriSchema(), Trait.class);
    }

    @Override
    public Trait read(final StructInput source) {
        return null;
    }

    @Override
    public void write(final Trait value, final ValueWriter target) {
    }
}
