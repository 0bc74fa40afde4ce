package app.net.message;

import app.cache.wire.Param;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a time, a label and a repeated list of Param entries under tag 3.
 */
public class Event extends AbstractMessage
{
    public int    time;
    public String label;
    
    private List<Param> entries;

    public Event()
    {
    }

    /**
     * Leaves entries unset, and getParams creates the list on first use.
     */
    public Event(int grid, String caption) {
        time = grid;
        label = caption;
    }
    
    public Event(ValueReader reader, boolean readHeader)
    {
        accept(reader, readHeader);
    }

    public List<Param> getParams()
    {
        if (entries == null)
            entries = new ArrayList<>(1);

        return entries;
    }

    public boolean hasEntries()
    {
        return entries != null && !entries.isEmpty();
    }

    @Override
    protected void readField(ValueReader reader, int tag)
    {
        switch (tag) {
        case 1:
            time = reader.readInt();
            break;
        case 2:
            label = reader.readString();
            break;
        case 3:
            // Null results are dropped, so reading never adds null entries. Each tag 3 appends.
            Param param = readNested(reader, Param.class);
            if (param != null)
                getParams().add(param);
            break;
        default:
            reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer)
    {
        // Time 0 and a null label are paired with matching defaults.
        writeIntIfDiff(writer, 1, time, 0);
        writeStringIfDiff(writer, 2, label, null);
        if (entries != null) {
            for (Param param : entries)
                writeMessage(writer, 3, param);
        }
    }

    public void setEntries(List<Param> entries)
    {
        this.entries = entries;
    }
}
