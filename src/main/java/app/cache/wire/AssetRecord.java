/*
 * Holds one keyed entry with value bytes, checksum bytes, a type string, a long timestamp and an
 * optional nested TextPayload, under field numbers 1 to 6. readField and writeTo use the same
 * number for each member.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class AssetRecord extends AbstractMessage {
    public String key;
    public byte[] value;
    public byte[] checksum;
    public String mimeType;
    public long timestamp;
    public TextPayload metadata;

    public AssetRecord() {
    }

    public AssetRecord(ValueReader reader, boolean delimited) {
        accept(reader, delimited);
    }

    /**
     * Leaves metadata null; assign the public field afterwards when a TextPayload is needed.
     */
    public AssetRecord(String key, byte[] value, byte[] checksum, String mimeType, long epochMillis) {
        this.key = key;
        this.value = value;
        this.checksum = checksum;
        this.mimeType = mimeType;
        this.timestamp = epochMillis;
    }

    /**
     * A field number that occurs again overwrites the earlier value, and numbers above 6 go to
     * reader.skip.
     */
    @Override
    protected void readField(ValueReader reader, int fn) {
        switch (fn) {
            case 1: {
                key = reader.readString();
                break;
            }
            case 2: {
                value = reader.readBytes();
                break;
            }
            case 3: {
                checksum = reader.readBytes();
                break;
            }
            case 4: {
                mimeType = reader.readString();
                break;
            }
            case 5: {
                timestamp = reader.readLong();
                break;
            }
            case 6: {
                metadata = readNested(reader, TextPayload.class);
                break;
            }
            default: {
                reader.skip();
                break;
            }
        }
    }

    /**
     * The defaults passed here, null for the strings and 0L for the timestamp, equal what each
     * field holds when never assigned; keep them in step if a field gets an initializer.
     */
    @Override
    public void writeTo(ValueWriter writer) {
        writeStringIfDiff(writer, 1, key, null);

        writeBytes(writer, 2, value);

        writeBytes(writer, 3, checksum);

        writeStringIfDiff(writer, 4, mimeType, null);

        writeLongIfDiff(writer, 5, timestamp, 0L);

        writeMessage(writer, 6, metadata);
    }
}
