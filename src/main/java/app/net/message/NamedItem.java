package app.net.message;

import app.cache.wire.MetadataMessage;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Holds a title, a description and a nested MetadataMessage under tags 1 to 3.
 */
public class NamedItem extends AbstractMessage
{
    public String   title;
    public String   description;
    public MetadataMessage item;

    public NamedItem()
    {
    }

    public NamedItem(ValueReader reader, boolean readHeader)
    {
        accept(reader, readHeader);
    }

    /**
     * Stores itemRef itself, so changes to that object show in this message.
     */
    public NamedItem(String label, String descr, MetadataMessage itemRef)
    {
        title = label;
        description = descr;
        item = itemRef;
    }

    @Override
    protected void readField(ValueReader reader, int tag)
    {
        switch (tag) {
        case 1:
            title = reader.readString();
            break;
        case 2:
            description = reader.readString();
            break;
        case 3:
            item = readNested(reader, MetadataMessage.class);
            break;

        default:
            reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer)
    {
        writeStringIfDiff(writer, 1, title, null);
        writeStringIfDiff(writer, 2, description, null);
        // Written in the same tag order that readField accepts.
        writeMessage(writer, 3, item);
    }
}
