package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * A single string under tag 1, also used as a union member in EventData and EventMu.
 */
public class TextValue extends AbstractMessage
{
    public String text;

    public TextValue()
    {
    }

    public TextValue(ValueReader reader, boolean readHeader)
    {
        accept(reader, readHeader);
    }

    /**
     * Null leaves the text unset.
     */
    public TextValue(String text)
    {
        this.text = text;
    }

    @Override
    protected void readField(ValueReader reader, int tag)
    {
        switch (tag) {
        case 1:
            text = reader.readString();
            break;

        default:
            reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer)
    {
        writeStringIfDiff(writer, 1, text, null);
    }
}
