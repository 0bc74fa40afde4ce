/*
 * Keeps a list of EventZeta messages taken from repeated field 1 and writes each back as its own
 * field-1 entry, in list order. Reading appends to the list returned by getItems, so decoding into
 * an existing instance adds to what it already holds.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

public class EventIota extends AbstractMessage {

    private List<EventZeta> items;

    public EventIota() {
    }

    public EventIota(final ValueReader reader, final boolean strict) {
        accept(reader, strict);
    }

    @Override
    protected void readField(final ValueReader reader, final int fieldNumber) {
        switch (fieldNumber) {
            case 1:
                EventZeta event = readNested(reader, EventZeta.class);
                // A null EventZeta from readNested is not added.
                if (event != null) {
                    getItems().add(event);
                }
                break;
            default:
                reader.skip();
        }
    }

    @Override
    public void writeTo(final ValueWriter writer) {
        if (items != null) {
            for (EventZeta item : items) {
                writeMessage(writer, 1, item);
            }
        }
    }

    /**
     * The list is created lazily here; setItems can replace it, including with null, which
     * hasItems and writeTo both treat as empty.
     */
    public List<EventZeta> getItems() {
        if (items == null) {
            items = new ArrayList<>(1);
        }
        return items;
    }

    public void setItems(List<EventZeta> items) {
        this.items = items;
    }

    public boolean hasItems() {
        return items != null && !items.isEmpty();
    }
}
