/*
 * Holds at most one of four alternatives (an Integer, a GradientModel, a ChannelInfo or an
 * EditSession) in one value slot, with kind naming the wire field id it belongs to. Constructors
 * and setters set kind and value together, readField does the same while decoding, and writeTo
 * emits only the field that kind names. Check getKind before calling a typed getter, because each
 * getter casts value without looking at kind.
 */
package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import app.proto.wire.Writable;

public final class ColorSpec extends AbstractMessage {

    /**
     * Each constant is both a kind value and a wire field id. Kind is 0 when nothing has been set
     * and -1 after an unknown id has been read.
     */
    public static final int KIND_INTEGER = 2;
    public static final int KIND_GRADIENT = 3;
    public static final int KIND_CHANNEL = 4;
    public static final int KIND_SESSION = 5;

    // One-of holder: kind is the field id of the value currently stored.
    private int kind;
    private Object value;

    public ColorSpec() {}

    public ColorSpec(GradientModel gradient) {
        // A null argument leaves kind at 0, so writeTo writes nothing; calling setGradient(null)
        // would instead give kind 3 with a null value.
        if (gradient != null) {
            setGradient(gradient);
        }
    }

    public ColorSpec(EditSession session) {
        if (session != null) {
            setSession(session);
        }
    }

    public ColorSpec(ChannelInfo channel) {
        if (channel != null) {
            setChannel(channel);
        }
    }

    public ColorSpec(ValueReader reader, boolean moveNext) {
        accept(reader, moveNext);
    }

    public ColorSpec(Integer integer) {
        if (integer != null) {
            setInteger(integer);
        }
    }

    public void clear() {
        this.kind = 0;
        this.value = null;
    }

    public Integer getInteger() {
        return (Integer) this.value;
    }

    public GradientModel getGradient() {
        return (GradientModel) this.value;
    }

    public EditSession getSession() {
        return (EditSession) this.value;
    }

    public ChannelInfo getChannel() {
        return (ChannelInfo) this.value;
    }

    public int getKind() {
        return this.kind;
    }

    public Object getValue() {
        return this.value;
    }

    public void setGradient(GradientModel gradient) {
        this.kind = KIND_GRADIENT;
        this.value = gradient;
    }

    public void setSession(EditSession session) {
        this.kind = KIND_SESSION;
        this.value = session;
    }

    public void setChannel(ChannelInfo channel) {
        this.kind = KIND_CHANNEL;
        this.value = channel;
    }

    @Override
    protected void readField(ValueReader reader, int fieldId) {
        // Every known case overwrites both kind and value, so a stream with id 3 followed by id 4
        // ends as kind 4 holding a ChannelInfo.
        this.kind = fieldId;
        switch (fieldId) {
            case KIND_INTEGER:
                this.value = reader.readInt();
                return;

            case KIND_GRADIENT:
                this.value = readNested(reader, GradientModel.class);
                return;

            case KIND_CHANNEL:
                this.value = readNested(reader, ChannelInfo.class);
                return;

            case KIND_SESSION:
                this.value = readNested(reader, EditSession.class);
                return;

            default:
                // An unknown id such as 7 discards any alternative read before it, and writeTo's
                // default branch then writes nothing.
                this.kind = -1;
                this.value = null;
                reader.skip();
        }
    }

    public void setInteger(Integer value) {
        this.kind = KIND_INTEGER;
        this.value = value;
    }

    @Override
    public void writeTo(ValueWriter writer) {
        switch (this.kind) {
            case KIND_INTEGER:
                // setInteger(null) leaves kind 2 with no value; this check skips the write instead
                // of unboxing null.
                if (this.value != null) {
                    // Written even when zero, so the kind survives.
                    writer.writeInt(KIND_INTEGER, getInteger().intValue());
                }
                return;
            case KIND_GRADIENT:
                writeMessage(writer, KIND_GRADIENT, (Writable) this.value);
                return;
            case KIND_CHANNEL:
                writeMessage(writer, KIND_CHANNEL, (Writable) this.value);
                return;
            case KIND_SESSION:
                writeMessage(writer, KIND_SESSION, (Writable) this.value);
                return;
            default:
        }
    }
}
