/*
 * Groups font data for transfer: a version byte at index 1, then three repeated lists. These are
 * FontEntry families at index 2, FontEntryPart fonts at index 3 and FontFileRecord records at
 * index 4. The accessor names differ from the fields: getFamilies, setNodes and hasNodes work on
 * nodes; getFonts, setItems and hasFonts work on items; getFileRecords, setPairs and hasPairs work
 * on pairs. Each non-null nested message read adds one element, and writeTo writes the lists in
 * index order after the version.
 */
package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

import java.util.ArrayList;
import java.util.List;

public class FontInventory extends AbstractMessage {

    public byte version;
    private List<FontEntry> nodes;
    private List<FontEntryPart> items;
    private List<FontFileRecord> pairs;

    public FontInventory() {
    }

    public FontInventory(final ValueReader reader, final boolean instrument) {
        accept(reader, instrument);
    }

    public FontInventory(final byte version) {
        this.version = version;
    }

    /**
     * Creates pairs on first call. The returned list is the one writeTo iterates, so callers add
     * records through it.
     */
    public List<FontFileRecord> getFileRecords() {
        if (this.pairs == null)
            this.pairs = new ArrayList<FontFileRecord>(1);
        return this.pairs;
    }

    public void setPairs (final List<FontFileRecord> pairs) {
        this.pairs = pairs;
    }

    public List<FontEntry> getFamilies() {
        if (this.nodes == null)
            this.nodes = new ArrayList<FontEntry>(1);
        return this.nodes;
    }

    public void setNodes (final List<FontEntry> nodes) {
        this.nodes = nodes;
    }

    public List<FontEntryPart> getFonts() {
        if (this.items == null)
            this.items = new ArrayList<FontEntryPart>(1);
        return this.items;
    }

    public void setItems (final List<FontEntryPart> items) {
        this.items = items;
    }

    /**
     * Checks the pairs field directly, so it returns false for null without creating a list.
     */
    public boolean hasPairs() {
        return (this.pairs != null && !this.pairs.isEmpty());
    }

    public boolean hasNodes() {
        return (this.nodes != null && !this.nodes.isEmpty());
    }

    public boolean hasFonts() {
        return (this.items != null && !this.items.isEmpty());
    }

    @Override
    protected void readField(final ValueReader reader, final int index) {
        // On all three list indices, a null result from readNested is never added.
        switch (index) {
            case 1:
                this.version = reader.readByte();
                break;
            case 2: {
                final FontEntry value = readNested(reader, FontEntry.class);
                if (value != null)
                    getFamilies().add(value);
            }
            break;
            case 3: {
                final FontEntryPart value = readNested(reader, FontEntryPart.class);
                if (value != null)
                    getFonts().add(value);
            }
            break;
            case 4: {
                final FontFileRecord value = readNested(reader, FontFileRecord.class);
                if (value != null)
                    getFileRecords().add(value);
            }
            break;
            default:
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(final ValueWriter writer) {
        // version is compared against 0, its starting value. Each list is walked through its
        // field, so a null list writes nothing.
        writeByteIfDiff(writer, 1, this.version, (byte)0);
        if (this.nodes != null)
            for (FontEntry value : this.nodes)
                writeMessage(writer, 2, value);
        if (this.items != null)
            for (FontEntryPart value : this.items)
                writeMessage(writer, 3, value);
        if (this.pairs != null)
            for (FontFileRecord value : this.pairs)
                writeMessage(writer, 4, value);
    }
}
