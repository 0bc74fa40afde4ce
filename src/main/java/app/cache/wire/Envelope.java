/*
 * Carries a timestamp, header and body bytes, a flag byte and a nested BlobPayload, numbered 1 to
 * 5 on the wire in that order for both readField and writeTo.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class Envelope extends AbstractMessage {

    public long timestamp;
    public byte[] header;
    public byte[] body;
    public byte flags;
    public BlobPayload payload;

    public Envelope() {
    }

    public Envelope(ValueReader reader, boolean override) {
        this.accept(reader, override);
    }

    @Override
    protected void readField(ValueReader reader, int fieldNumber) {
        switch (fieldNumber) {
            case 1:
                this.timestamp = reader.readLong();
                break;
            case 2:
                this.header = reader.readBytes();
                break;
            case 3:
                this.body = reader.readBytes();
                break;
            case 4:
                this.flags = reader.readByte();
                break;
            case 5:
                // Field 5 is decoded as a nested BlobPayload message through readNested and
                // replaces any payload held before.
                this.payload = readNested(reader, BlobPayload.class);
                break;
            default:
                reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        // Timestamp and flags are compared against 0 defaults; header, body and payload go to
        // writeBytes and writeMessage with no default.
        writeLongIfDiff(writer, 1, this.timestamp, 0);
        writeBytes(writer, 2, this.header);
        writeBytes(writer, 3, this.body);
        writeByteIfDiff(writer, 4, this.flags, (byte) 0);
        writeMessage(writer, 5, this.payload);
    }
}
