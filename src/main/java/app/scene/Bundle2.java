/*
 * Holds one message of two byte blobs, a repeated list of NamedRef entries, a long timestamp, two
 * strings and a nested Record. The ValueReader constructor passes the reader to the inherited
 * accept, which feeds readField one field number at a time, and writeTo emits fields 1 to 7 in
 * ascending order. Numbers outside 1 to 7 are skipped on read, so they never reach the next write.
 */
package app.scene;

import app.cache.wire.Record;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

public class Bundle2 extends AbstractMessage
{
    public boolean hasEntries() { return entries != null && !entries.isEmpty(); }



    public byte[] data;

    private List<NamedRef> entries;

    /**
     * Creates the list on the first call, so after it entries is non-null but still empty, and
     * hasEntries stays false until an item is added.
     */
    public List<NamedRef> getEntries()
    {
        if (entries == null) entries = new ArrayList<>(1);
        return entries;
    }

    public byte[] extra;

    public long timestamp;

    public String name;

    public String label;

    public Record info;

    public Bundle2() { }

    public Bundle2(ValueReader source, boolean messageMode)
    {
        accept(source, messageMode);
    }

    @Override
    protected void readField(ValueReader source, int field)
    {
        switch (field) {
            case 1:  this.data = source.readBytes(); break;
            // Each field-2 occurrence appends one entry, so two occurrences give two items; a null
            // from readNested is dropped.
            case 2:  NamedRef typedItem1 = readNested(source, NamedRef.class); if (typedItem1 != null) getEntries().add(typedItem1); break;
            case 3:  this.extra = source.readBytes(); break;
            case 4:  this.timestamp = source.readLong(); break;
            case 5:  this.name = source.readString(); break;
            case 6:  this.label = source.readString(); break;
            case 7:  this.info = readNested(source, Record.class); break;
            default: source.skip(); break;
        }
    }

    @Override
    public void writeTo(ValueWriter destination)
    {
        writeBytes(destination, 1, this.data);
        if (this.entries != null) {
            for (NamedRef typedItem1 : this.entries) {
                writeMessage(destination, 2, typedItem1);
            }
        }
        writeBytes(destination, 3, this.extra);
        writeLongIfDiff(destination, 4, this.timestamp, 0L);
        writeStringIfDiff(destination, 5, this.name, null);
        writeStringIfDiff(destination, 6, this.label, null);
        writeMessage(destination, 7, this.info);
    }



    public void setEntries(List<NamedRef> entries)
    {
        this.entries = entries;
    }

}
