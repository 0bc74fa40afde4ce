package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a repeated list of Event entries under tag 3.
 */
public class Session extends AbstractMessage
{
    public long           startTime;
    public int            duration;
    public String         title;

    public long           size;

    private List<Event> items;

    public Session()
    {
    }

    public Session(ValueReader reader, boolean readHeader)
    {
        accept(reader, readHeader);
    }

    public List<Event> getEvents()
    {
        if (items == null)
            items = new ArrayList<>(1);

        return items;
    }

    public boolean hasItems()
    {
        return items != null && !items.isEmpty();
    }

    @Override
    protected void readField(ValueReader reader, int tag)
    {
        switch (tag) {
        case 1:
            startTime = reader.readLong();
            break;
        case 2:
            duration = reader.readInt();
            break;
        case 3:
            // Null results are dropped, so reading never adds null entries. Each tag 3 appends.
            Event item = readNested(reader, Event.class);
            if (item != null)
                getEvents().add(item);
            break;
        case 4:
            title = reader.readString();
            break;
        case 5:
            size = reader.readLong();
            break;
        default:
            reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer)
    {
        writeLongIfDiff(writer, 1, startTime, 0L);
        writeIntIfDiff(writer, 2, duration, 0);
        // Items go between tags 2 and 4 to keep the output in ascending tag order. An unset list
        // writes no entries.
        if (items != null) {
            for (Event item : items)
                writeMessage(writer, 3, item);
        }
        writeStringIfDiff(writer, 4, title, null);
        writeLongIfDiff(writer, 5, size, 0L);
    }

    /**
     * Null clears the list, and getEvents then creates a new empty one.
     */
    public void setItems(List<Event> items)
    {
        this.items = items;
    }
}
