/*
 * A record that pairs a name with an integer size at indices 1 and 2; readField skips every other
 * index.
 */
package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Holds a name at index 1 and a size at index 2.
 */
public class FontFileRecord extends AbstractMessage {

    public String name;
    public int size;

    public FontFileRecord() {
    }

    public FontFileRecord(final ValueReader reader, final boolean instrument) {
        accept(reader, instrument);
    }

    /**
     * Sets both fields. A size of 0 equals the comparison value writeTo passes for index 2.
     */
    public FontFileRecord(final String name, final int size) {
        this.name = name;
        this.size = size;
    }

    @Override
    protected void readField(final ValueReader reader, final int index) {
        switch (index) {
            case 1:
                this.name = reader.readString();
                break;
            case 2:
                this.size = reader.readInt();
                break;
            default:
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(final ValueWriter writer) {
        writeStringIfDiff(writer, 1, this.name, null);
        writeIntIfDiff(writer, 2, this.size, 0);
    }
}
