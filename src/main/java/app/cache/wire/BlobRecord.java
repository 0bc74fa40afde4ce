/*
 * Pairs a byte array with a name string, mapping them to field numbers 1 and 2 in both readField
 * and writeTo.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class BlobRecord extends AbstractMessage {
    public byte[] data;
    public String name;

    public BlobRecord() {
    }

    public BlobRecord(ValueReader reader, boolean delimited) {
        accept(reader, delimited);
    }

    public BlobRecord(byte[] data, String name) {
        this.data = data;
        this.name = name;
    }

    /**
     * Any number other than 1 or 2 is skipped, and a repeated 1 or 2 keeps only the last value
     * read.
     */
    @Override
    protected void readField(ValueReader reader, int fn) {
        switch (fn) {
            case 1: {
                data = reader.readBytes();
                break;
            }
            case 2: {
                name = reader.readString();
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
        // name is compared against null, the value of an unassigned String field, while data goes
        // through writeBytes with no default.
        writeBytes(writer, 1, data);

        writeStringIfDiff(writer, 2, name, null);
    }
}
