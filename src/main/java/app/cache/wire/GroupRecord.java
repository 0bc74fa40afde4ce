/*
 * Holds header and body byte arrays plus a repeated list of AssetRecord entries. The list is
 * created by getRecords on first use, readField appends each decoded field 3 to it, and writeTo
 * emits one field 3 per element after fields 1 and 2.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

public class GroupRecord extends AbstractMessage {
    public byte[] header;
    public byte[] body;
    private List<AssetRecord> records;

    public GroupRecord() {
    }

    public GroupRecord(ValueReader reader, boolean delimited) {
        accept(reader, delimited);
    }

    /**
     * Returns the live list, never null; capacity 1 keeps the first allocation small.
     */
    public List<AssetRecord> getRecords() {
        if (records == null) records = new ArrayList<>(1);
        return records;
    }

    /**
     * False both for a list never created and for an empty one.
     */
    public boolean hasRecords() {
        return records != null && !records.isEmpty();
    }

    @Override
    protected void readField(ValueReader reader, int fn) {
        switch (fn) {
            case 1: {
                header = reader.readBytes();
                break;
            }
            case 2: {
                body = reader.readBytes();
                break;
            }
            case 3: {
                // A null result is not appended, so every decoded entry is non-null.
                AssetRecord record = readNested(reader, AssetRecord.class);
                if (record != null) getRecords().add(record);
                break;
            }
            default: {
                reader.skip();
                break;
            }
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        writeBytes(writer, 1, header);
        writeBytes(writer, 2, body);
        if (this.records != null)
            for (AssetRecord record : this.records)
                writeMessage(writer, 3, record);

    }

    /**
     * Stores the caller's list reference; null makes writeTo emit no field 3 and lets getRecords
     * allocate again.
     */
    public void setRecords(List<AssetRecord> records) {
        this.records = records;
    }
}
