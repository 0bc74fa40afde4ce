/*
 * Holds descriptive fields for a piece of content: a raw content array, size and timestamp longs,
 * and eight strings, each at its own tag from 1 to 11. readField assigns one field per tag and
 * writeTo emits them in tag order. Strings are passed against null and longs against 0.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/** Descriptive metadata. */
public class MetadataMessage extends AbstractMessage {

    public byte[] content;
    public long size;
    public long timestamp;
    public String mimeType;
    public String fileName;
    public String author;
    public String description;
    public String url;
    public String title;
    public String category;
    /**
     * This field shares its name with readField's int parameter tag.
     */
    public String tag;

    public MetadataMessage() {
    }

    public MetadataMessage(ValueReader input, boolean unusedFlag) {
        accept(input, unusedFlag);
    }

    @Override
    protected void readField(ValueReader in, int tag) {
        switch (tag) {
            case 1:
                content = in.readBytes();
                break;
            case 2:
                size = in.readLong();
                break;
            case 3:
                mimeType = in.readString();
                break;
            case 4:
                fileName = in.readString();
                break;
            case 5:
                author = in.readString();
                break;
            case 6:
                description = in.readString();
                break;
            case 7:
                // timestamp is tag 7, placed between description and url, not next to size at tag
                // 2.
                timestamp = in.readLong();
                break;
            case 8:
                url = in.readString();
                break;
            case 9:
                title = in.readString();
                break;
            case 10:
                category = in.readString();
                break;
            case 11:
                // Without this., the assignment would target the int parameter, and it would not
                // compile because a String cannot be stored in an int.
                this.tag = in.readString();
                break;
            default:
                in.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter out) {
        writeBytes(out, 1, content);
        writeLongIfDiff(out, 2, size, 0L);
        writeStringIfDiff(out, 3, mimeType, null);
        writeStringIfDiff(out, 4, fileName, null);
        writeStringIfDiff(out, 5, author, null);
        writeStringIfDiff(out, 6, description, null);
        writeLongIfDiff(out, 7, timestamp, 0L);
        writeStringIfDiff(out, 8, url, null);
        writeStringIfDiff(out, 9, title, null);
        writeStringIfDiff(out, 10, category, null);
        // Here tag refers to the field, since writeTo has no parameter of that name.
        writeStringIfDiff(out, 11, tag, null);
    }
}
