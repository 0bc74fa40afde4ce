/*
 * Carries a sequence number, body bytes, a tag string and checksum bytes as wire fields 1 to 4,
 * decoded by readField and emitted in the same order by writeTo.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class Packet extends AbstractMessage {

    public long sequence;
    public byte[] body;
    public String tag;
    public byte[] checksum;

    public Packet() {
    }

    public Packet(ValueReader reader, boolean override) {
        this.accept(reader, override);
    }

    @Override
    protected void readField(ValueReader reader, int fieldNumber) {
        switch (fieldNumber) {
            case 1:
                this.sequence = reader.readLong();
                break;
            case 2:
                this.body = reader.readBytes();
                break;
            case 3:
                this.tag = reader.readString();
                break;
            case 4:
                this.checksum = reader.readBytes();
                break;
            default:
                // Field numbers other than 1 to 4 are skipped, not kept.
                reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        // Sequence and tag are compared against the defaults 0 and null; body and checksum always
        // go to writeBytes.
        writeLongIfDiff(writer, 1, this.sequence, 0);
        writeBytes(writer, 2, this.body);
        writeStringIfDiff(writer, 3, this.tag, null);
        writeBytes(writer, 4, this.checksum);
    }
}
