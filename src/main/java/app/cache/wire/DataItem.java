/*
 * Pairs a byte array with a short index and maps them to wire fields 1 and 2 for reading and
 * writing.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class DataItem extends AbstractMessage {

    public byte[] data;
    public short index;

    public DataItem() {
    }


    public DataItem(ValueReader reader, boolean override) {
        this.accept(reader, override);
    }

    public DataItem(byte[] data, short index) {

        this.data = data;
        this.index = index;
    }

    /**
     * Each recognised field overwrites its member, so a repeated field number keeps the last value
     * read.
     */
    @Override
    protected void readField(ValueReader reader, int fieldNumber) {
        switch (fieldNumber) {
            case 1:
                this.data = reader.readBytes();
                break;
            case 2:
                this.index = reader.readShort();
                break;
            default:
                reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        writeBytes(writer, 1, this.data);
        // The index is compared against 0 as its default, while data is always handed to
        // writeBytes, whatever its value.
        writeShortIfDiff(writer, 2, this.index, (short) 0);
    }
}
