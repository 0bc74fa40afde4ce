/*
 * Describes a resource by three strings, a nested KeyedEntry header, thumbnail bytes and two
 * one-byte values, mapped to field numbers 1 to 7 in both readField and writeTo.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class ResourceRecord extends AbstractMessage {
    public String title;
    public String author;
    public String url;
    public KeyedEntry header;
    public byte[] thumbnail;
    /**
     * priority and rank start at 3 rather than 0; because accept runs in the constructor body
     * after these initializers, a decoded record missing field 6 or 7 keeps 3.
     */
    public byte priority = 3;
    public byte rank = 3;

    public ResourceRecord() {
    }

    public ResourceRecord(ValueReader reader, boolean delimited) {
        accept(reader, delimited);
    }

    /**
     * A repeated field keeps the last value read, and numbers above 7 go to reader.skip.
     */
    @Override
    protected void readField(ValueReader reader, int fn) {
        switch (fn) {
            case 1: {
                title = reader.readString();
                break;
            }
            case 2: {
                author = reader.readString();
                break;
            }
            case 3: {
                url = reader.readString();
                break;
            }
            case 4: {
                header = readNested(reader, KeyedEntry.class);
                break;
            }
            case 5: {
                thumbnail = reader.readBytes();
                break;
            }
            case 6: {
                priority = reader.readByte();
                break;
            }
            case 7: {
                rank = reader.readByte();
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
        writeStringIfDiff(writer, 1, title, null);

        writeStringIfDiff(writer, 2, author, null);

        writeStringIfDiff(writer, 3, url, null);

        writeMessage(writer, 4, header);

        writeBytes(writer, 5, thumbnail);

        // Both defaults of 3 match the initializers above; keep them equal if either changes.
        writeByteIfDiff(writer, 6, this.priority, (byte) 3);

        writeByteIfDiff(writer, 7, rank, (byte) 3);
    }
}
