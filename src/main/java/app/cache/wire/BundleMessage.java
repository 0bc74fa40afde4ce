/*
 * Carries a named bundle with a name string at tag 1, one nested KeyedEntry header at tag 2, and
 * four repeated fields: nested KeyValueRecord attachments at tag 3, nested LocalizedRecord items
 * at tag 4, and raw byte tokens and blobs at tags 5 and 6. readField maps each tag to its field,
 * and nested entries come from the inherited readNested. writeTo emits the fields in tag order,
 * with each list element under its own tag. Lists are created lazily by their getters, and the
 * layout of tags 1 to 4 is the same as in SummaryMessage.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

/** Named bundle of nested records and binary lists. */
public class BundleMessage extends AbstractMessage {

    /**
     * All four lists start null; getters create them on demand and setters replace them by
     * reference.
     */
    private List<byte[]> blobs;
    private List<byte[]> tokens;
    private List<LocalizedRecord> items;
    private List<KeyValueRecord> attachments;

    public KeyedEntry header;
    public String name;

    public BundleMessage() {
    }

    /**
     * Decodes immediately through the inherited accept, forwarding the flag unchanged.
     */
    public BundleMessage(ValueReader input, boolean unusedFlag) {
        accept(input, unusedFlag);
    }

    public List<byte[]> getBlobs() {
        if (blobs == null) {
            blobs = new ArrayList<byte[]>(1);
        }
        return blobs;
    }

    public List<byte[]> getTokens() {
        if (tokens == null) {
            tokens = new ArrayList<byte[]>(1);
        }
        return tokens;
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

    public boolean hasBlobs() {
        return blobs != null && blobs.size() > 0;
    }

    public boolean hasTokens() {
        return tokens != null && tokens.size() > 0;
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
                // A later tag 2 replaces any earlier header outright, whatever readNested returns.
                header = readNested(in, KeyedEntry.class);
                break;
            case 3:
                // Unlike header, a null result from readNested is dropped here, so no null
                // attachment enters the list.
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
            case 5:
                // Tokens and blobs are both raw byte arrays and differ only by tag, 5 versus 6.
                byte[] token = in.readBytes();
                getTokens().add(token);
                break;
            case 6:
                byte[] blob = in.readBytes();
                getBlobs().add(blob);
                break;
            default:
                in.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter out) {
        writeStringIfDiff(out, 1, name, null);
        // header is handed to writeMessage even when it is null.
        writeMessage(out, 2, header);
        // Attachments are written before items, matching tag order 3 then 4.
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
        if (tokens != null) {
            for (byte[] v : tokens) {
                writeBytes(out, 5, v);
            }
        }
        if (blobs != null) {
            for (byte[] v : blobs) {
                writeBytes(out, 6, v);
            }
        }
    }

    /**
     * Each setter keeps the given list object; a null argument returns the field to lazy creation.
     */
    public void setBlobs(List<byte[]> val) {
        this.blobs = val;
    }

    public void setTokens(List<byte[]> val) {
        this.tokens = val;
    }

    public void setItems(List<LocalizedRecord> val) {
        this.items = val;
    }

    public void setAttachments(List<KeyValueRecord> val) {
        this.attachments = val;
    }
}
