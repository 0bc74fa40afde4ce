/*
 * Holds a named summary: a name string at tag 1, a nested KeyedEntry header at tag 2, repeated
 * nested KeyValueRecord attachments at tag 3 and LocalizedRecord items at tag 4. Its tags 1 to 4
 * use the same types and tags as BundleMessage's. BundleMessage's extra tags 5 and 6 reach the
 * default branch here and are skipped.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

/** Summary aggregation. */
public class SummaryMessage extends AbstractMessage {

    /**
     * Both lists start null; setters store the caller's list, and null returns them to lazy
     * creation.
     */
    private List<LocalizedRecord> items;
    private List<KeyValueRecord> attachments;

    public KeyedEntry header;
    public String name;

    public SummaryMessage() {
    }

    public SummaryMessage(ValueReader input, boolean unusedFlag) {
        accept(input, unusedFlag);
    }

    public List<LocalizedRecord> getItems() {
        if (items == null) {
            items = new ArrayList<LocalizedRecord>(1);
        }
        return items;
    }

    public List<KeyValueRecord> getAttachments() {
        if (attachments == null) {
            attachments = new ArrayList<KeyValueRecord>(1);
        }
        return attachments;
    }

    public boolean hasItems() {
        return items != null && items.size() > 0;
    }

    public boolean hasAttachments() {
        return attachments != null && attachments.size() > 0;
    }

    @Override
    protected void readField(ValueReader in, int tag) {
        switch (tag) {
            case 1:
                name = in.readString();
                break;
            case 2:
                // Each tag 2 replaces header outright with whatever readNested returns, null
                // included.
                header = readNested(in, KeyedEntry.class);
                break;
            case 3:
                KeyValueRecord value3 = readNested(in, KeyValueRecord.class);
                if (value3 != null) {
                    getAttachments().add(value3);
                }
                break;
            case 4:
                LocalizedRecord value4 = readNested(in, LocalizedRecord.class);
                if (value4 != null) {
                    getItems().add(value4);
                }
                break;
            default:
                in.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter out) {
        writeStringIfDiff(out, 1, name, null);
        writeMessage(out, 2, header);
        // Attachments precede items, matching tag order 3 then 4.
        if (attachments != null) {
            for (KeyValueRecord v : attachments) {
                writeMessage(out, 3, v);
            }
        }
        if (items != null) {
            for (LocalizedRecord v : items) {
                writeMessage(out, 4, v);
            }
        }
    }

    public void setItems(List<LocalizedRecord> val) {
        this.items = val;
    }

    public void setAttachments(List<KeyValueRecord> val) {
        this.attachments = val;
    }
}
