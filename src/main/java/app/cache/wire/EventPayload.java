/*
 * Holds one of two messages: a WrapperRecord under field 2 (TYPE_TRANSFORM) or a Sample under
 * field 3 (TYPE_SAMPLE). kind names the active case and value holds the message. readField chooses
 * the class from the field number and decodes it through readNested. writeTo writes value back
 * under kind, and writes nothing for kind 0 (empty) or -1 (an unknown field was read).
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public final class EventPayload extends AbstractMessage {

    public static final int TYPE_TRANSFORM = 2;
    public static final int TYPE_SAMPLE = 3;

    private int kind;
    private Object value;

    public EventPayload() {
    }

    public EventPayload(final ValueReader reader, final boolean strict) {
        accept(reader, strict);
    }

    public EventPayload(final Sample msg) {
        // Passing null keeps kind at 0 rather than recording a case with no message.
        if (msg != null) {
            this.kind = TYPE_SAMPLE;
            this.value = msg;
        }
    }

    public EventPayload(final WrapperRecord msg) {
        if (msg != null) {
            this.kind = TYPE_TRANSFORM;
            this.value = msg;
        }
    }

    public void clear() {
        this.kind = 0;
        this.value = null;
    }

    /**
     * Neither getter checks kind; compare getKind with TYPE_SAMPLE or TYPE_TRANSFORM before
     * calling the matching getter.
     */
    public Sample getSample() {
        return ((app.cache.wire.Sample) (value));
    }

    public WrapperRecord getTransform() {
        return ((app.cache.wire.WrapperRecord) (value));
    }

    public int getKind() {
        return kind;
    }

    public Object getValue() {
        return value;
    }

    public void setSample(final Sample msg) {
        this.kind = TYPE_SAMPLE;
        this.value = msg;
    }

    public void setTransform(final WrapperRecord msg) {
        this.kind = TYPE_TRANSFORM;
        this.value = msg;
    }

    @Override
    protected void readField(final ValueReader reader, final int fieldNumber) {
        // An unknown field number resets kind to -1 and value to null in the default branch,
        // discarding a case read earlier in the same stream.
        this.kind = fieldNumber;
        Class<?> expected;
        switch (fieldNumber) {
            case TYPE_TRANSFORM:
                expected = app.cache.wire.WrapperRecord.class;
                break;
            case TYPE_SAMPLE:
                expected = app.cache.wire.Sample.class;
                break;
            default:
                this.value = null;
                this.kind = -1;
                reader.skip();
                return;
        }
        this.value = readNested(reader, expected);
    }

    @Override
    public void writeTo(final ValueWriter writer) {
        switch (kind) {
            case TYPE_TRANSFORM:
                writeMessage(writer, TYPE_TRANSFORM, ((app.proto.wire.Writable) (value)));
                break;
            case TYPE_SAMPLE:
                writeMessage(writer, TYPE_SAMPLE, ((app.proto.wire.Writable) (value)));
                break;
        }
    }
}
