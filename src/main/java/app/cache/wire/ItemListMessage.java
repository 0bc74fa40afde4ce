/*
 * Holds an ordered list of LocalizedRecord items, each a nested message under tag 1. Decoding
 * appends one item per occurrence and drops null readNested results. writeTo emits items in list
 * order, so a round trip keeps their order. The list stays null until getItems or setItems
 * supplies one.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

/** Ordered list payload. */
public class ItemListMessage extends AbstractMessage {

    private List<LocalizedRecord> items;

    public ItemListMessage() {
    }

    public ItemListMessage(ValueReader input, boolean unusedFlag) {
        accept(input, unusedFlag);
    }

    public List<LocalizedRecord> getItems() {
        if (items == null) {
            items = new ArrayList<LocalizedRecord>(1);
        }
        return items;
    }

    /**
     * Returns false both when the list was never created and when it is empty.
     */
    public boolean hasItems() {
        return items != null && items.size() > 0;
    }

    @Override
    protected void readField(ValueReader in, int tag) {
        switch (tag) {
            case 1:
                LocalizedRecord value = readNested(in, LocalizedRecord.class);
                if (value != null) {
                    getItems().add(value);
                }
                break;
            default:
                in.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter out) {
        if (items != null) {
            for (LocalizedRecord v : items) {
                writeMessage(out, 1, v);
            }
        }
    }

    public void setItems(List<LocalizedRecord> val) {
        this.items = val;
    }
}
