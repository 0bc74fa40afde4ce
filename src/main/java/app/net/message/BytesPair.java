package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Two byte arrays under tags 1 and 2.
 */
public class BytesPair extends AbstractMessage
{
    public byte[] first;

    public byte[] second;

    public BytesPair()
    {
    }

    public BytesPair(ValueReader reader, boolean readHeader)
    {
        accept(reader, readHeader);
    }

    /**
     * Keeps the given arrays themselves, so later changes by the caller show up in this message.
     */
    public BytesPair(byte[] first, byte[] second)
    {
        this.first = first;
        this.second = second;
    }

    @Override
    protected void readField(ValueReader reader, int tag)
    {
        switch (tag) {
        case 1:
            first = reader.readBytes();
            break;
        case 2:
            second = reader.readBytes();
            break;

        default:
            reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer)
    {
        writeBytes(writer, 1, first);
        writeBytes(writer, 2, second);
    }
}
