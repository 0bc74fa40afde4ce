/*
 * Holds a locale, a subject and an ordered list of byte chunks, and converts them to and from the
 * wire form. Both constructors set the locale to the same default that writeTo compares against,
 * so a locale left at that default reads back unchanged.
 */
package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

public class Template extends AbstractMessage {
    public String locale;
    public String subject;
    private List<byte[]> chunks;

    public Template() {
        locale = "en-US";
    }

    public Template(ValueReader reader, boolean parse) {
        locale = "en-US";
        accept(reader, parse);
    }

    public List<byte[]> getChunks() {
        if (chunks == null) {
            chunks = new ArrayList<>(1);
        }
        return chunks;
    }

    public boolean hasChunks() {
        return chunks != null && !chunks.isEmpty();
    }

    @Override
    protected void readField(ValueReader reader, int readId) {
        switch (readId) {
            case 1:
                // Each id-1 entry appends one chunk, so the chunks keep their wire order.
                getChunks().add(reader.readBytes());
                break;
            case 2:
                this.locale = reader.readString();
                break;
            case 3:
                this.subject = reader.readString();
                break;
            default:
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        // Reads the field directly, so writing does not allocate an empty list; a null list writes
        // no id-1 entries.
        List<byte[]> chunks = this.chunks;
        if (chunks != null) {
            for (byte[] value : chunks) {
                writeBytes(writer, 1, value);
            }
        }
        writeStringIfDiff(writer, 2, locale, "en-US");
        writeStringIfDiff(writer, 3, subject, null);
    }

    public void setChunks(List<byte[]> chunks) {
        this.chunks = chunks;
    }

}
