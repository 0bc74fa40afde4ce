package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import app.proto.wire.Writable;

/**
 * Union of a text value (tag 2), a byte pair (tag 3) or an envelope (tag 4). Kind 0 means empty
 * and -1 means an unrecognized tag.
 */
public final class EventMu extends AbstractMessage
{
    public static final int TAG_TEXT    = 2;

    public static final int TAG_BYTES   = 3;

    public static final int TAG_WRAPPER = 4;

    private int    kind;
    private Object payload;

    public EventMu()
    {
    }

    public EventMu(BytesPair bytes)
    {
        // Null leaves the union empty instead of tagging a null payload.
        if (bytes != null) {
            kind = TAG_BYTES;
            payload = bytes;
        }
    }

    public EventMu(TextValue text)
    {
        if (text != null) {
            kind = TAG_TEXT;
            payload = text;
        }
    }

    public EventMu(Envelope wrapper)
    {
        if (wrapper != null) {
            kind = TAG_WRAPPER;
            payload = wrapper;
        }
    }

    public EventMu(ValueReader reader, boolean readHeader)
    {
        accept(reader, readHeader);
    }

    public void clear()
    {
        kind = 0;
        payload = null;
    }

    /**
     * The getters cast without checking kind, so a mismatched non-null payload throws
     * ClassCastException.
     */
    public TextValue getTextValue()
    {
        return (TextValue) payload;
    }

    public BytesPair getBytesPair()
    {
        return (BytesPair) payload;
    }

    public Envelope getExtraData()
    {
        return (Envelope) payload;
    }

    public int getKind()
    {
        return kind;
    }

    public Object getPayload()
    {
        return payload;
    }

    public void setBytes(BytesPair bytes)
    {
        kind = TAG_BYTES;
        payload = bytes;
    }

    public void setText(TextValue text)
    {
        kind = TAG_TEXT;
        payload = text;
    }

    public void setWrapper(Envelope wrapper)
    {
        kind = TAG_WRAPPER;
        payload = wrapper;
    }

    @Override
    protected void readField(ValueReader reader, int tag)
    {
        // A later member tag replaces the earlier payload, and an unknown tag clears it.
        kind = tag;

        Class<? extends Writable> msgType;

        switch (tag) {
        case TAG_TEXT:
            msgType = TextValue.class;
            break;

        case TAG_BYTES:
            msgType = BytesPair.class;
            break;

        case TAG_WRAPPER:
            msgType = Envelope.class;
            break;

        default:
            kind = -1;
            payload = null;
            reader.skip();
            return;
        }

        payload = readNested(reader, msgType);
    }

    @Override
    public void writeTo(ValueWriter writer)
    {
        int tag;
        switch (kind) {
        case TAG_TEXT:
            tag = TAG_TEXT;
            break;

        case TAG_BYTES:
            tag = TAG_BYTES;
            break;

        case TAG_WRAPPER:
            tag = TAG_WRAPPER;
            break;

        // An empty union, or one with an unknown kind, writes nothing.
        default:
            return;
        }

        writeMessage(writer, tag, (Writable) payload);
    }
}
