package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of SingleUnion entries, each under tag 1.
 */
public class UnionList extends AbstractMessage
{
    private List<SingleUnion> items;

    public UnionList()
    {
    }

    public UnionList(ValueReader reader, boolean readHeader)
    {
        accept(reader, readHeader);
    }

    public List<SingleUnion> getItems()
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
            // Null results are dropped. Each tag 1 appends, so reading into a filled instance adds
            // to its items.
            SingleUnion item = readNested(reader, SingleUnion.class);
            if (item != null)
                getItems().add(item);
            break;
        default:
            reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer)
    {
        if (items != null) {
            // An unset list writes nothing, and setItems(null) has the same effect.
            for (SingleUnion item : items)
                writeMessage(writer, 1, item);
        }
    }

    public void setItems(List<SingleUnion> items)
    {
        this.items = items;
    }
}
