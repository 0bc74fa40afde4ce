/*
 * Describes a labelled byte payload with width, height, mode and flags, stored in wire fields 1 to
 * 7 and read or written through readField and writeTo. It also implements ByteDataHolder, whose
 * getPayload and setPayload give access to the same payload field that wire field 2 fills.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class Sample extends AbstractMessage implements ByteDataHolder {

    public long timestamp;
    public byte[] payload;
    public String label;
    public int width;
    public int height;
    /**
     * mode and flags start at 0, matching the defaults writeTo compares them against.
     */
    public byte mode = 0;
    public byte flags = 0;

    public Sample() {
    }

    public Sample(ValueReader reader, boolean override) {
        accept(reader, override);
    }

    /**
     * Sets only label, width and height; timestamp stays 0 and payload stays null.
     */
    public Sample(String label, int width, int height) {
        this.label = label;
        this.width = width;
        this.height = height;
    }

    @Override
    protected void readField(ValueReader reader, int fieldNumber) {
        switch (fieldNumber) {
            case 1:
                this.timestamp = reader.readLong();
                break;
            case 2:
                this.payload = reader.readBytes();
                break;
            case 3:
                this.label = reader.readString();
                break;
            case 4:
                this.width = reader.readInt();
                break;
            case 5:
                this.height = reader.readInt();
                break;
            case 6:
                this.mode = reader.readByte();
                break;
            case 7:
                this.flags = reader.readByte();
                break;
            default:
                reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        // Width and height use 0 as their default, like timestamp, mode and flags; payload alone
        // skips the comparison and goes to writeBytes.
        writeLongIfDiff(writer, 1, this.timestamp, 0);
        writeBytes(writer, 2, this.payload);
        writeStringIfDiff(writer, 3, this.label, null);
        writeIntIfDiff(writer, 4, this.width, 0);
        writeIntIfDiff(writer, 5, this.height, 0);
        writeByteIfDiff(writer, 6, this.mode, (byte) 0);
        writeByteIfDiff(writer, 7, this.flags, (byte) 0);
    }

    @Override
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    @Override
    public byte[] getPayload() {
        return payload;
    }
}
