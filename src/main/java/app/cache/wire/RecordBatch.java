/*
 * Holds a batch at tags 1 to 4: a version long, a raw payload array, a kind byte and a repeated
 * list of nested EventPayload entries. It exposes payload through ByteDataHolder. Decoding appends
 * one entry per tag 4 occurrence and skips null readNested results. writeTo writes the scalars
 * first, then each entry in list order.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

/** Container with binary payload and tagged entries. */
public class RecordBatch extends AbstractMessage implements ByteDataHolder {

    public byte[] payload;
    /**
     * The explicit 0 matches Java's default and the 0 comparison value that writeTo passes for
     * kind.
     */
    public byte kind = 0;
    public long version;
    private List<EventPayload> entries;

    public RecordBatch() {
    }

    /**
     * A null entries argument leaves the list null, so getEntries later creates an empty one; a
     * non-null list is kept by reference.
     */
    public RecordBatch(byte kind, List<EventPayload> entries) {
        this.kind = kind;
        if (entries != null) {
            this.entries = entries;
        }
    }

    public RecordBatch(ValueReader input, boolean unusedFlag) {
        accept(input, unusedFlag);
    }

    public List<EventPayload> getEntries() {
        if (entries == null) {
            entries = new ArrayList<EventPayload>(1);
        }
        return entries;
    }

    public boolean hasEntries() {
        return entries != null && entries.size() > 0;
    }

    @Override
    protected void readField(ValueReader in, int tag) {
        switch (tag) {
            case 1:
                version = in.readLong();
                break;
            case 2:
                payload = in.readBytes();
                break;
            case 3:
                kind = in.readByte();
                break;
            case 4:
                EventPayload value = readNested(in, EventPayload.class);
                if (value != null) {
                    getEntries().add(value);
                }
                break;
            default:
                in.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter out) {
        writeLongIfDiff(out, 1, version, 0L);
        // payload goes straight to writeBytes with no comparison value, unlike version and kind.
        writeBytes(out, 2, payload);
        writeByteIfDiff(out, 3, kind, (byte) 0);
        if (entries != null) {
            for (EventPayload v : entries) {
                writeMessage(out, 4, v);
            }
        }
    }

    public void setEntries(List<EventPayload> val) {
        this.entries = val;
    }

    /**
     * Implements ByteDataHolder; the array is stored and returned as is, with no copy.
     */
    @Override
    public void setPayload(byte[] data) {
        this.payload = data;
    }

    @Override
    public byte[] getPayload() {
        return this.payload;
    }
}
