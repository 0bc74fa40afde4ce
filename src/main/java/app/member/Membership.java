/*
 * Holds an id, a count, two byte fields and a flags integer, and reads and writes them by field
 * ids 1 to 5 through AbstractMessage. The four-argument constructor sets every field except flags,
 * which stays 0.
 */
package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class Membership extends AbstractMessage {
    public long id;
    public int count;
    public byte[] hashKey;
    public byte[] payload;
    public int flags;

    public Membership() {
    }

    public Membership(long id, int count, byte[] hashKey, byte[] payload) {
        this.id = id;
        this.count = count;
        this.hashKey = hashKey;
        this.payload = payload;
    }

    public Membership(ValueReader reader, boolean parse) {
        accept(reader, parse);
    }

    @Override
    protected void readField(ValueReader reader, int readId) {
        // A repeated scalar id overwrites the earlier value: two id-2 entries carrying 3 and then
        // 5 leave count at 5. Unknown ids are skipped.
        switch (readId) {
            case 1:
                this.id = reader.readLong();
                break;
            case 2:
                this.count = reader.readInt();
                break;
            case 3:
                this.hashKey = reader.readBytes();
                break;
            case 4:
                this.payload = reader.readBytes();
                break;
            case 5:
                this.flags = reader.readInt();
                break;
            default:
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        // Numeric fields are compared against 0, the value a new instance holds. Byte arrays are
        // always passed to writeBytes.
        writeLongIfDiff(writer, 1, id, 0L);
        writeIntIfDiff(writer, 2, count, 0);
        writeBytes(writer, 3, hashKey);
        writeBytes(writer, 4, payload);
        writeIntIfDiff(writer, 5, flags, 0);
    }

}
