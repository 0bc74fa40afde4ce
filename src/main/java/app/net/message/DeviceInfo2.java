/*
 * Holds eleven numbered fields (longs, ints, strings and one byte array) and maps each one to a
 * member in readField and back to the same number in writeTo. Envelope embeds it as its nested
 * details field, so a change to these numbers also changes what Envelope carries on the wire.
 */
package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class DeviceInfo2 extends AbstractMessage {
    public long sequence;
    public int width;
    public int height;
    public String mimeType;
    public String fileName;
    public String url;
    public long sizeBytes;
    public long durationMs;
    public byte[] thumbnail;
    public long modifiedAt;
    public String caption;

    public DeviceInfo2() {
    }

    public DeviceInfo2(ValueReader reader, boolean sizeDelimited) {
        accept(reader, sizeDelimited);
    }

    @Override
    protected void readField(ValueReader reader, int num) {
        // Each number's reader call must match the writer helper used for it in writeTo, for
        // example readLong for field 7 and writeLongIfDiff for field 7, or the two sides read the
        // same bytes differently.
        switch (num) {
            case 1:
                this.sequence = reader.readLong();
                break;
            case 2:
                this.width = reader.readInt();
                break;
            case 3:
                this.height = reader.readInt();
                break;
            case 4:
                this.mimeType = reader.readString();
                break;
            case 5:
                this.fileName = reader.readString();
                break;
            case 6:
                this.url = reader.readString();
                break;
            case 7:
                this.sizeBytes = reader.readLong();
                break;
            case 8:
                this.durationMs = reader.readLong();
                break;
            case 9:
                this.thumbnail = reader.readBytes();
                break;
            case 10:
                this.modifiedAt = reader.readLong();
                break;
            case 11:
                this.caption = reader.readString();
                break;
            // Other numbers are skipped, so extra fields in the input do not stop parsing.
            default:
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        // The defaults passed here equal what readField leaves for a missing field: 0 for the ints
        // and longs and null for the strings.
        writeLongIfDiff(writer, 1, this.sequence, 0);
        writeIntIfDiff(writer, 2, this.width, 0);
        writeIntIfDiff(writer, 3, this.height, 0);
        writeStringIfDiff(writer, 4, this.mimeType, null);
        writeStringIfDiff(writer, 5, this.fileName, null);
        writeStringIfDiff(writer, 6, this.url, null);
        writeLongIfDiff(writer, 7, this.sizeBytes, 0);
        writeLongIfDiff(writer, 8, this.durationMs, 0);
        // The thumbnail bytes go through writeBytes, which takes no default value.
        writeBytes(writer, 9, this.thumbnail);
        writeLongIfDiff(writer, 10, this.modifiedAt, 0);
        writeStringIfDiff(writer, 11, this.caption, null);
    }
}
