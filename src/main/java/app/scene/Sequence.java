/*
 * Wraps an ordered list of TileDrawable items carried as repeated field 1, read through accept and
 * written back in list order.
 */
package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

public class Sequence extends AbstractMessage
{
    public boolean hasItems() { return items != null && !items.isEmpty(); }



    private List<TileDrawable> items;

    public List<TileDrawable> getItems()
    {
        if (items == null) items = new ArrayList<>(1);
        return items;
    }

    public Sequence() { }

    public Sequence(ValueReader source, boolean messageMode)
    {
        accept(source, messageMode);
    }

    @Override
    protected void readField(ValueReader source, int field)
    {
        switch (field) {
            // Every field-1 occurrence appends and keeps input order; null results from readNested
            // are dropped, and any other number is skipped.
            case 1:  TileDrawable typedItem1 = readNested(source, TileDrawable.class); if (typedItem1 != null) getItems().add(typedItem1); break;
            default: source.skip(); break;
        }
    }

    @Override
    public void writeTo(ValueWriter destination)
    {
        // Uses the field rather than getItems, so a Sequence never given items writes nothing and
        // leaves the list unallocated.
        if (this.items != null) {
            for (TileDrawable typedItem1 : this.items) {
                writeMessage(destination, 1, typedItem1);
            }
        }
    }



    public void setItems(List<TileDrawable> items)
    {
        this.items = items;
    }

}
