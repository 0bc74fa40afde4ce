/*
 * Pairs a numeric version with a byte blob, and reads and writes them through AbstractMessage by
 * field ids 1 and 2.
 */
package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class BlobRecord extends AbstractMessage {
    public long version;
    public byte[] data;

    public BlobRecord() {
    }

    public BlobRecord(ValueReader reader, boolean parse) {
        accept(reader, parse);
    }

    @Override
    protected void readField(ValueReader reader, int readId) {
        switch (readId) {
            case 1:
                this.version = reader.readLong();
                break;
            case 2:
                this.data = reader.readBytes();
                break;
            default:
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        // The version goes to writeLongIfDiff with 0 as its comparison value, which is also what a
        // new BlobRecord holds. The bytes go to writeBytes with no such value.
        writeLongIfDiff(writer, 1, version, 0L);
        writeBytes(writer, 2, data);
    }

}
