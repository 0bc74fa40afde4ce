/*
 * Describes one font file variant with five fields: a display name, a file name, an archive name,
 * a kind byte and an integer size, at indices 1 to 5. readField and writeTo use the same mapping,
 * and readField skips unknown indices.
 */
package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class FontEntryPart extends AbstractMessage {

    public String name;
    public String fileName;
    public String archiveName;
    public byte kind;
    public int size;

    public FontEntryPart() {
    }

    /**
     * All fields start null or 0, so anything the stream lacks keeps that value after accept.
     */
    public FontEntryPart(final ValueReader reader, final boolean instrument) {
        accept(reader, instrument);
    }

    /**
     * size is not a parameter, so it stays at 0, the default writeTo compares against.
     */
    public FontEntryPart(final String name, final String fileName, final String archiveName, final byte kind) {
        this.name = name;
        this.fileName = fileName;
        this.archiveName = archiveName;
        this.kind = kind;
    }

    @Override
    protected void readField(final ValueReader reader, final int index) {
        // Each case assigns directly, so when an index repeats, only the last value read is kept.
        switch (index) {
            case 1:
                this.name = reader.readString();
                break;
            case 2:
                this.fileName = reader.readString();
                break;
            case 3:
                this.archiveName = reader.readString();
                break;
            case 4:
                this.kind = reader.readByte();
                break;
            case 5:
                this.size = reader.readInt();
                break;
            default:
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(final ValueWriter writer) {
        // The three strings are compared against null, their unset state, so this matches a part
        // built by either constructor.
        writeStringIfDiff(writer, 1, this.name, null);
        writeStringIfDiff(writer, 2, this.fileName, null);
        writeStringIfDiff(writer, 3, this.archiveName, null);
        // kind and size both use 0 as their default, which is also each field's starting value
        // before any read.
        writeByteIfDiff(writer, 4, this.kind, (byte)0);
        writeIntIfDiff(writer, 5, this.size, 0);
    }
}
