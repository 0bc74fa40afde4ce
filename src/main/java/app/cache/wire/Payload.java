/*
 * Holds either a RecordBatch under field 2 (TYPE_METADATA) or a Sample under field 3
 * (TYPE_SAMPLE), with kind naming the active case and value holding the message. Constructors and
 * setters set both together, and readField picks the class from the field number and decodes it
 * with readNested. writeTo writes value back under kind, so nothing is written while kind is 0 or
 * -1.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public final class Payload extends AbstractMessage {

    public static final int TYPE_METADATA = 2;
    public static final int TYPE_SAMPLE = 3;

    private int kind;
    private Object value;

    public Payload() {
    }

    public Payload(final ValueReader reader, final boolean strict) {
        accept(reader, strict);
    }

    public Payload(final RecordBatch msg) {
        // A null RecordBatch leaves the instance empty, with kind 0.
        if (msg != null) {
            this.kind = TYPE_METADATA;
            this.value = msg;
        }
    }

    public Payload(final Sample msg) {
        if (msg != null) {
            this.kind = TYPE_SAMPLE;
            this.value = msg;
        }
    }

    public void clear() {
        this.kind = 0;
        this.value = null;
    }

    /**
     * getSample and getMetadata cast value without checking kind; check getKind first.
     */
    public Sample getSample() {
        return ((app.cache.wire.Sample) (value));
    }

    public int getKind() {
        return kind;
    }

    public RecordBatch getMetadata() {
        return ((app.cache.wire.RecordBatch) (value));
    }

    public Object getValue() {
        return value;
    }

    public void setMetadata(final RecordBatch msg) {
        this.kind = TYPE_METADATA;
        this.value = msg;
    }

    public void setSample(final Sample msg) {
        this.kind = TYPE_SAMPLE;
        this.value = msg;
    }

    @Override
    protected void readField(final ValueReader reader, final int fieldNumber) {
        // kind takes the field number up front and is reset to -1, with a null value, only for
        // numbers other than 2 and 3; the last field read decides the final case.
        this.kind = fieldNumber;
        Class<?> expected;
        switch (fieldNumber) {
            case TYPE_METADATA:
                expected = app.cache.wire.RecordBatch.class;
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
            case TYPE_METADATA:
                writeMessage(writer, TYPE_METADATA, ((app.proto.wire.Writable) (value)));
                break;
            case TYPE_SAMPLE:
                writeMessage(writer, TYPE_SAMPLE, ((app.proto.wire.Writable) (value)));
                break;
        }
    }
}
