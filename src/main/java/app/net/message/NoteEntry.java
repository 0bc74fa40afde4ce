/*
 * Carries a nested KeyedEntry source at index 1, a title at 2, a repeated list of name strings at
 * 3, a long stamp at 4 and a byte array at 5. readField and writeTo share this mapping, names is
 * created on demand by getNames, and readField skips unknown indices.
 */
package app.net.message;

import app.cache.wire.KeyedEntry;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

import java.util.ArrayList;
import java.util.List;

public class NoteEntry extends AbstractMessage {

    public KeyedEntry source;
    public String title;
    private List<String> names;
    public long stamp;
    public byte[] data;

    public NoteEntry() {
    }

    /**
     * Sets only source; title, names, stamp and data stay null or 0.
     */
    public NoteEntry(final KeyedEntry source) {
        this.source = source;
    }

    public NoteEntry(final ValueReader reader, final boolean instrument) {
        accept(reader, instrument);
    }

    public List<String> getNames() {
        if (this.names == null)
            this.names = new ArrayList<String>(1);
        return this.names;
    }

    public void setNames (final List<String> names) {
        this.names = names;
    }

    public boolean hasNames() {
        return (this.names != null && !this.names.isEmpty());
    }

    @Override
    protected void readField(final ValueReader reader, final int index) {
        switch (index) {
            case 1:
                this.source = readNested(reader, KeyedEntry.class);
                break;
            case 2:
                this.title = reader.readString();
                break;
            case 3: {
                // Names are added as read, with no null filter, one per index-3 occurrence.
                final String value = reader.readString();
                getNames().add(value);
            }
            break;
            case 4:
                this.stamp = reader.readLong();
                break;
            case 5:
                this.data = reader.readBytes();
                break;
            default:
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(final ValueWriter writer) {
        writeMessage(writer, 1, this.source);
        writeStringIfDiff(writer, 2, this.title, null);
        if (this.names != null)
            for (String value : this.names)
                writeStringIfDiff(writer, 3, value, null);
        writeLongIfDiff(writer, 4, this.stamp, 0L);
        // data goes through writeBytes, which takes no comparison value.
        writeBytes(writer, 5, this.data);
    }
}
