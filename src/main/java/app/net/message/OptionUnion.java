package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import app.proto.wire.Writable;

/**
 * One-member union holding a LayoutConfig under tag 2. Kind 0 means empty and -1 means the last
 * tag read was unrecognized.
 */
public final class OptionUnion extends AbstractMessage
{
    public static final int TAG_OPTION = 2;

    private int kind;
    private Object payload;

    public OptionUnion()
    {
    }

    public OptionUnion(LayoutConfig option)
    {
        // Null leaves the union empty, whereas setOption always sets the kind.
        if (option != null) {
            kind = TAG_OPTION;
            payload = option;
        }
    }

    public OptionUnion(ValueReader reader, boolean readHeader)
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
    public LayoutConfig getOption()
    {
        return (LayoutConfig) payload;
    }

    public int getKind()
    {
        return kind;
    }

    public Object getPayload()
    {
        return payload;
    }

    public void setOption(LayoutConfig option)
    {
        kind = TAG_OPTION;
        payload = option;
    }

    @Override
    protected void readField(ValueReader reader, int tag)
    {
        kind = tag;

        Class<? extends Writable> msgType;

        switch (tag) {
        case TAG_OPTION:
            msgType = LayoutConfig.class;
            break;

        // An unknown tag also clears a LayoutConfig read earlier.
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
        case TAG_OPTION:
            tag = TAG_OPTION;
            break;

        default:
            return;
        }

        writeMessage(writer, tag, (Writable) payload);
    }
}
