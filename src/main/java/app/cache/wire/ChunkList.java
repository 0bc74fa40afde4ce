/*
 * Collects DataItem messages from repeated field 1 and writes them back out, one field-1 entry per
 * list element in list order. readField appends each decoded item to the list from getItems, so
 * reading adds to the list rather than replacing it.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

public class ChunkList extends AbstractMessage {

    private List<DataItem> items;

    public ChunkList() {
    }

    public ChunkList(final ValueReader reader, final boolean strict) {
        accept(reader, strict);
    }

    @Override
    protected void readField(final ValueReader reader, final int fieldNumber) {
        switch (fieldNumber) {
            case 1:
                DataItem item = readNested(reader, DataItem.class);
                // A null result from readNested is dropped rather than stored.
                if (item != null) {
                    getItems().add(item);
                }
                break;
            default:
                reader.skip();
        }
    }

    @Override
    public void writeTo(final ValueWriter writer) {
        if (items != null) {
            for (DataItem item : items) {
                writeMessage(writer, 1, item);
            }
        }
    }

    /**
     * Creates the list on first call, so even a read-only call allocates; hasItems checks without
     * allocating, and writeTo writes nothing while the list is null.
     */
    public List<DataItem> getItems() {
        if (items == null) {
            items = new ArrayList<>(1);
        }
        return items;
    }

    public void setItems(List<DataItem> items) {
        this.items = items;
    }

    public boolean hasItems() {
        return items != null && !items.isEmpty();
    }
}
