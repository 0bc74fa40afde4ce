package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import app.proto.wire.Writable;

/**
 * One-member union holding a Settings under tag 2. Kind 0 means empty and -1 means the last tag
 * read was unrecognized.
 */
public final class SingleUnion extends AbstractMessage
{
    public static final int TAG_SINGLE = 2;

    private int kind;
    private Object payload;

    public SingleUnion()
    {
    }

    public SingleUnion(Settings banner)
    {
        // Null leaves the union empty.
        if (banner != null) {
            kind = TAG_SINGLE;
            payload = banner;
        }
    }

    public SingleUnion(ValueReader reader, boolean readHeader)
    {
        accept(reader, readHeader);
    }

    public void clear()
    {
        kind = 0;
        payload = null;
    }

    /**
     * Casts without checking kind and returns null when empty.
     */
    public Settings getBanner()
    {
        return (Settings) payload;
    }

    public int getKind()
    {
        return kind;
    }

    public Object getPayload()
    {
        return payload;
    }

    public void setBanner(Settings banner)
    {
        kind = TAG_SINGLE;
        payload = banner;
    }

    @Override
    protected void readField(ValueReader reader, int tag)
    {
        kind = tag;

        Class<? extends Writable> msgType;

        switch (tag) {
        case TAG_SINGLE:
            msgType = Settings.class;
            break;

        // An unknown tag also clears any Settings read earlier.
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
        case TAG_SINGLE:
            tag = TAG_SINGLE;
            break;

        default:
            return;
        }

        writeMessage(writer, tag, (Writable) payload);
    }
}
