/*
 * Holds exactly one of six message types as a tagged choice: kind is the field number of the
 * active case and value is the message itself. Each constructor and setter sets both together.
 * readField picks the expected class from the field number and decodes it with readNested, and
 * writeTo writes value back under the field number that kind names. kind is 0 when nothing is set
 * and -1 after an unknown field was read, and in both states writeTo emits nothing.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public final class EventKappa extends AbstractMessage {

    /**
     * These constants double as the wire field numbers: TYPE_COLOR is written and read as field 2,
     * and TYPE_RECT as field 7.
     */
    public static final int TYPE_COLOR = 2;
    public static final int TYPE_POINT = 3;
    public static final int TYPE_MATRIX = 4;
    public static final int TYPE_VECTOR = 5;
    public static final int TYPE_RANGE = 6;
    public static final int TYPE_RECT = 7;

    /**
     * kind and value must agree, since the typed getters cast value to the class that belongs to
     * kind.
     */
    private int kind;
    private Object value;

    public EventKappa() {
    }

    public EventKappa(final ValueReader reader, final boolean strict) {
        accept(reader, strict);
    }

    public EventKappa(final PayloadMessage msg) {
        // A null message leaves kind at 0, so the instance stays empty rather than holding a case
        // with no value.
        if (msg != null) {
            this.kind = TYPE_RANGE;
            this.value = msg;
        }
    }

    public EventKappa(final BundleMessage msg) {
        if (msg != null) {
            this.kind = TYPE_VECTOR;
            this.value = msg;
        }
    }

    public EventKappa(final SummaryMessage msg) {
        if (msg != null) {
            this.kind = TYPE_MATRIX;
            this.value = msg;
        }
    }

    public EventKappa(final ResourceRecord msg) {
        if (msg != null) {
            this.kind = TYPE_COLOR;
            this.value = msg;
        }
    }

    public EventKappa(final BundleRecord msg) {
        if (msg != null) {
            this.kind = TYPE_POINT;
            this.value = msg;
        }
    }

    public EventKappa(final app.scene.DrawingRecord msg) {
        if (msg != null) {
            this.kind = TYPE_RECT;
            this.value = msg;
        }
    }

    public void clear() {
        this.kind = 0;
        this.value = null;
    }

    /**
     * Each typed getter casts without checking kind, so callers should compare getKind with the
     * matching constant first; after setColor, for example, getRange's cast fails unless the
     * stored ResourceRecord is also a PayloadMessage.
     */
    public PayloadMessage getRange() {
        return ((app.cache.wire.PayloadMessage) (value));
    }

    public BundleMessage getVector() {
        return ((app.cache.wire.BundleMessage) (value));
    }

    public SummaryMessage getMatrix() {
        return ((app.cache.wire.SummaryMessage) (value));
    }

    public ResourceRecord getColor() {
        return ((app.cache.wire.ResourceRecord) (value));
    }

    public BundleRecord getPoint() {
        return ((app.cache.wire.BundleRecord) (value));
    }

    public app.scene.DrawingRecord getRect() {
        return ((app.scene.DrawingRecord) (value));
    }

    public int getKind() {
        return kind;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Setters accept null and still set kind, so writeTo then calls writeMessage with a null value
     * for that case.
     */
    public void setRange(final PayloadMessage msg) {
        this.kind = TYPE_RANGE;
        this.value = msg;
    }

    public void setVector(final BundleMessage msg) {
        this.kind = TYPE_VECTOR;
        this.value = msg;
    }

    public void setMatrix(final SummaryMessage msg) {
        this.kind = TYPE_MATRIX;
        this.value = msg;
    }

    public void setColor(final ResourceRecord msg) {
        this.kind = TYPE_COLOR;
        this.value = msg;
    }

    public void setPoint(final BundleRecord msg) {
        this.kind = TYPE_POINT;
        this.value = msg;
    }

    public void setRect(final app.scene.DrawingRecord msg) {
        this.kind = TYPE_RECT;
        this.value = msg;
    }

    @Override
    protected void readField(final ValueReader reader, final int fieldNumber) {
        // kind is set before the switch so the matched case keeps the field number; the default
        // branch overwrites it with -1 and clears value. Reading field 3 and then field 9
        // therefore ends with kind -1 and no message.
        this.kind = fieldNumber;
        Class<?> expected;
        switch (fieldNumber) {
            case TYPE_COLOR:
                expected = app.cache.wire.ResourceRecord.class;
                break;
            case TYPE_POINT:
                expected = app.cache.wire.BundleRecord.class;
                break;
            case TYPE_MATRIX:
                expected = app.cache.wire.SummaryMessage.class;
                break;
            case TYPE_VECTOR:
                expected = app.cache.wire.BundleMessage.class;
                break;
            case TYPE_RANGE:
                expected = app.cache.wire.PayloadMessage.class;
                break;
            case TYPE_RECT:
                expected = app.scene.DrawingRecord.class;
                break;
            default:
                this.value = null;
                this.kind = -1;
                reader.skip();
                return;
        }
        // readNested decodes the nested message as the class picked above and replaces whatever
        // value held before.
        this.value = readNested(reader, expected);
    }

    @Override
    public void writeTo(final ValueWriter writer) {
        switch (kind) {
            case TYPE_COLOR:
                // Every case casts value to Writable and writes it under its own constant, so the
                // field number written always equals kind.
                writeMessage(writer, TYPE_COLOR, ((app.proto.wire.Writable) (value)));
                break;
            case TYPE_POINT:
                writeMessage(writer, TYPE_POINT, ((app.proto.wire.Writable) (value)));
                break;
            case TYPE_MATRIX:
                writeMessage(writer, TYPE_MATRIX, ((app.proto.wire.Writable) (value)));
                break;
            case TYPE_VECTOR:
                writeMessage(writer, TYPE_VECTOR, ((app.proto.wire.Writable) (value)));
                break;
            case TYPE_RANGE:
                writeMessage(writer, TYPE_RANGE, ((app.proto.wire.Writable) (value)));
                break;
            case TYPE_RECT:
                writeMessage(writer, TYPE_RECT, ((app.proto.wire.Writable) (value)));
                break;
        }
    }
}
