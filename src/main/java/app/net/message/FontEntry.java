/*
 * Describes a font family as a name at index 1, four nested FontEntryPart styles at indices 2 to
 * 5, and an integer of flags at index 6. readField and writeTo share this index mapping, and
 * readField skips any other index.
 */
package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Holds name, four FontEntryPart values and flags. Each part has its own index from 2 to 5, so
 * swapping indices swaps the parts.
 */
public class FontEntry extends AbstractMessage {

    public String name;
    public FontEntryPart regular;
    public FontEntryPart bold;
    public FontEntryPart italic;
    public FontEntryPart boldItalic;
    public int flags;

    public FontEntry() {
    }

    /**
     * Hands the reader to accept. Any field absent from the stream stays null, or 0 for flags.
     */
    public FontEntry(final ValueReader reader, final boolean instrument) {
        accept(reader, instrument);
    }

    /**
     * Only name is set. The four parts stay null and flags stays 0.
     */
    public FontEntry(final String name) {
        this.name = name;
    }

    @Override
    protected void readField(final ValueReader reader, final int index) {
        switch (index) {
            case 1:
                this.name = reader.readString();
                break;
            case 2:
                this.regular = readNested(reader, FontEntryPart.class);
                break;
            case 3:
                this.bold = readNested(reader, FontEntryPart.class);
                break;
            case 4:
                this.italic = readNested(reader, FontEntryPart.class);
                break;
            case 5:
                this.boldItalic = readNested(reader, FontEntryPart.class);
                break;
            case 6:
                this.flags = reader.readInt();
                break;
            default:
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(final ValueWriter writer) {
        writeStringIfDiff(writer, 1, this.name, null);
        writeMessage(writer, 2, this.regular);
        writeMessage(writer, 3, this.bold);
        writeMessage(writer, 4, this.italic);
        writeMessage(writer, 5, this.boldItalic);
        // flags is compared against 0, which is also its starting value.
        writeIntIfDiff(writer, 6, this.flags, 0);
    }
}
