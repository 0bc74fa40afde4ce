/*
 * Holds four floats and an int for use at run time while still fitting the message protocol. The
 * transient modifier only affects Java serialization; the empty writeTo is what keeps these values
 * out of the written output.
 */
package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

// Runtime-only state: every field is transient and nothing is serialized.
public class TransientState extends AbstractMessage {
    public transient float scaleX;
    public transient float scaleY;
    public transient float offsetX;
    public transient float offsetY;
    public transient int frame;

    public TransientState() {
    }

    public TransientState(ValueReader reader, boolean existing) {
        accept(reader, existing);
    }

    @Override
    protected void readField(ValueReader reader, int tag) {
        // Every tag is skipped, so building from a reader leaves all five fields at 0 or 0.0f.
        reader.skip();
    }

    @Override
    public void writeTo(ValueWriter writer) {
    }
}
