package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Holds text, four FontEntryPart values and a level. Each part has its own index from 2 to 5, so
 * swapping indices swaps the parts.
 */
public class FontEntry extends AbstractMessage {

    public String text;
    public FontEntryPart start;
    public FontEntryPart end;
    public FontEntryPart center;
    public FontEntryPart inner;
    public int level;

    public FontEntry() {
    }

    public FontEntry(final ValueReader reader, final boolean instrument) {
        accept(reader, instrument);
    }

    /**
     * Only text is set. The four parts stay null and level stays 0.
     */
    public FontEntry(final String text) {
        this.text = text;
    }

    @Override
    protected void readField(final ValueReader reader, final int index) {
        switch (index) {
            case 1:
                this.text = reader.readString();
                break;
            case 2:
                this.start = readNested(reader, FontEntryPart.class);
                break;
            case 3:
                this.end = readNested(reader, FontEntryPart.class);
                break;
            case 4:
                this.center = readNested(reader, FontEntryPart.class);
                break;
            case 5:
                this.inner = readNested(reader, FontEntryPart.class);
                break;
            case 6:
                this.level = reader.readInt();
                break;
            default:
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(final ValueWriter writer) {
        // Fields are written in ascending index order, matching the cases in readField.
        writeStringIfDiff(writer, 1, this.text, null);
        writeMessage(writer, 2, this.start);
        writeMessage(writer, 3, this.end);
        writeMessage(writer, 4, this.center);
        writeMessage(writer, 5, this.inner);
        writeIntIfDiff(writer, 6, this.level, 0);
    }
}
