/*
 * Carries a name, a description, a nested KeyedEntry header, raw payload bytes and a one-byte
 * status, read by readField and written by writeTo under field numbers 1 to 5.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class BundleRecord extends AbstractMessage {
    public String name;
    public String description;
    public KeyedEntry header;
    public byte[] payload;
    /**
     * This initializer equals the default passed to writeByteIfDiff in writeTo; changing one
     * without the other makes them disagree.
     */
    public byte status = 0;

    public BundleRecord() {
    }

    public BundleRecord(ValueReader reader, boolean delimited) {
        accept(reader, delimited);
    }

    /**
     * header is reassigned from readNested each time field 3 occurs, so only the last one is kept;
     * unknown numbers are skipped.
     */
    @Override
    protected void readField(ValueReader reader, int fn) {
        switch (fn) {
            case 1: {
                name = reader.readString();
                break;
            }
            case 2: {
                description = reader.readString();
                break;
            }
            case 3: {
                header = readNested(reader, KeyedEntry.class);
                break;
            }
            case 4: {
                payload = reader.readBytes();
                break;
            }
            case 5: {
                status = reader.readByte();
                break;
            }
            default: {
                reader.skip();
                break;
            }
        }
    }

    /**
     * Output runs from field 1 to 5, matching the cases in readField.
     */
    @Override
    public void writeTo(ValueWriter writer) {
        writeStringIfDiff(writer, 1, name, null);
        writeStringIfDiff(writer, 2, description, null);
        writeMessage(writer, 3, header);
        writeBytes(writer, 4, payload);
        writeByteIfDiff(writer, 5, status, (byte) 0);
    }
}
