/*
 * Holds a named byte block with a size and an offset, and converts it to and from numbered wire
 * fields. readField stores fields 1 to 4 into data, name, size and offset, and writeTo emits them
 * under the same numbers.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class Attachment extends AbstractMessage {

    public byte[] data;
    public String name;
    public long size;
    public long offset;

    public Attachment() {
    }

    public Attachment(ValueReader reader, boolean override) {
        this.accept(reader, override);
    }

    public Attachment(byte[] data, String name, long size, long offset) {

        this.data = data;
        this.name = name;
        this.size = size;
        this.offset = offset;
    }

    @Override
    protected void readField(ValueReader reader, int fieldNumber) {
        switch (fieldNumber) {
            case 1:
                this.data = reader.readBytes();
                break;
            case 2:
                this.name = reader.readString();
                break;
            case 3:
                this.size = reader.readLong();
                break;
            case 4:
                this.offset = reader.readLong();
                break;
            default:
                // Any other field number is consumed with skip instead of being stored, so
                // unrecognised fields leave the four members untouched.
                reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        writeBytes(writer, 1, this.data);
        // Name, size and offset are each compared against a default (null or 0), while data always
        // goes through writeBytes.
        writeStringIfDiff(writer, 2, this.name, null);
        writeLongIfDiff(writer, 3, this.size, 0);
        writeLongIfDiff(writer, 4, this.offset, 0);
    }
}
