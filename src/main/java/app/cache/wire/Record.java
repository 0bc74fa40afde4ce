/*
 * Carries content and signature bytes, a priority byte, title and author strings and a timestamp
 * as wire fields 1 to 6. readField reads them and writeTo writes them under the same numbers.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class Record extends AbstractMessage {

    public byte[] content;
    public byte[] signature;
    /**
     * priority starts at 0, the same value writeTo compares it against.
     */
    public byte priority = 0;
    public String title;
    public String author;
    public long timestamp;

    public Record() {
    }

    public Record(ValueReader reader, boolean override) {
        this.accept(reader, override);
    }

    @Override
    protected void readField(ValueReader reader, int fieldNumber) {
        switch (fieldNumber) {
            case 1:
                this.content = reader.readBytes();
                break;
            case 2:
                this.signature = reader.readBytes();
                break;
            case 3:
                this.priority = reader.readByte();
                break;
            case 4:
                this.title = reader.readString();
                break;
            case 5:
                this.author = reader.readString();
                break;
            case 6:
                this.timestamp = reader.readLong();
                break;
            default:
                // Unrecognised fields are skipped, leaving every member as it was.
                reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        // Both byte arrays go straight to writeBytes; the scalars and strings are each paired with
        // a default of 0 or null.
        writeBytes(writer, 1, this.content);
        writeBytes(writer, 2, this.signature);
        writeByteIfDiff(writer, 3, this.priority, (byte) 0);
        writeStringIfDiff(writer, 4, this.title, null);
        writeStringIfDiff(writer, 5, this.author, null);
        writeLongIfDiff(writer, 6, this.timestamp, 0);
    }
}
