/*
 * Holds a drawing's top-level record: scalar ints, byte blobs, nested messages and six repeated
 * lists, read field by field and written back. Reading goes through accept, which calls readField
 * for each field number. Scalars and single nested messages keep the last occurrence, while
 * repeated fields append through the lazy getters. writeTo walks the same set of numbers in
 * ascending order and reads the list fields directly, so a list that was never created is skipped
 * rather than allocated. A record read and then written again therefore carries every field number
 * that readField handles.
 */
package app.scene;

import app.cache.wire.BinaryRecord;
import app.cache.wire.KeyValueRecord;
import app.cache.wire.KeyedEntry;
import app.cache.wire.Record;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Field numbers skip 3, 8 and 9. Those numbers, like any unknown one, fall to readField's default
 * branch and are never written.
 *
 * Roles: majorVersion = width, minorVersion = height, flags = next shape id, header = background
 * colour, title = legacy background colour text, frames = the shared shadow table.
 */
public class DrawingRecord extends AbstractMessage
{
    /**
     * Each has-method is false both for a list never created and for an empty one, so it can be
     * checked without allocating anything.
     */
    public boolean hasTagsA() { return tagsA != null && !tagsA.isEmpty(); }

    public boolean hasNotes() { return notes != null && !notes.isEmpty(); }

    public boolean hasFrames() { return frames != null && !frames.isEmpty(); }

    public boolean hasLayers() { return layers != null && !layers.isEmpty(); }

    public boolean hasTagsB() { return tagsB != null && !tagsB.isEmpty(); }

    public boolean hasTagsC() { return tagsC != null && !tagsC.isEmpty(); }



    private List<BinaryRecord> tagsA;

    /**
     * Lazy getters store a new one-slot list on the first call; readField relies on them to append
     * repeated fields.
     */
    public List<BinaryRecord> getTagsA()
    {
        if (tagsA == null) tagsA = new ArrayList<>(1);
        return tagsA;
    }

    public int majorVersion;

    public int minorVersion;

    private List<Tag> notes;

    public List<Tag> getNotes()
    {
        if (notes == null) notes = new ArrayList<>(1);
        return notes;
    }

    public ColorSpec header;

    private List<ShadowParams> frames;

    public List<ShadowParams> getFrames()
    {
        if (frames == null) frames = new ArrayList<>(1);
        return frames;
    }

    private List<Layer> layers;

    public List<Layer> getLayers()
    {
        if (layers == null) layers = new ArrayList<>(1);
        return layers;
    }

    public int flags;

    public String title;

    public byte[] thumbnail;

    public byte[] palette;

    public byte[] icon;

    public KeyedEntry theme;

    public Record font;

    /**
     * tagsB and tagsC share the KeyValueRecord type and differ only by field number, 18 versus 19,
     * so swapping the numbers in readField or writeTo would move entries between the two lists
     * without any error.
     */
    private List<KeyValueRecord> tagsB;

    public List<KeyValueRecord> getTagsB()
    {
        if (tagsB == null) tagsB = new ArrayList<>(1);
        return tagsB;
    }

    private List<KeyValueRecord> tagsC;

    public List<KeyValueRecord> getTagsC()
    {
        if (tagsC == null) tagsC = new ArrayList<>(1);
        return tagsC;
    }

    public byte[] preview;

    public int count;

    public byte[] footer;

    public Timeline settings;

    public DrawingRecord() { }

    /**
     * Sets only fields 1 and 2; every other field keeps its Java default of zero, null or an
     * absent list.
     */
    public DrawingRecord(int major, int minor)
    {
        this.majorVersion = major;
        this.minorVersion = minor;
    }

    public DrawingRecord(ValueReader source, boolean messageMode)
    {
        accept(source, messageMode);
    }

    @Override
    protected void readField(ValueReader source, int field)
    {
        // Case order follows field numbers, not declaration order: count is number 5 although it
        // is declared near the end, and notes is 23 although it is declared early.
        switch (field) {
            case 1:  this.majorVersion = source.readInt(); break;
            case 2:  this.minorVersion = source.readInt(); break;
            case 4:  this.flags = source.readInt(); break;
            case 5:  this.count = source.readInt(); break;
            case 6:  this.header = readNested(source, ColorSpec.class); break;
            // Each field-7 occurrence appends one ShadowParams, so a shadow's list index is its
            // order of appearance in the input; three field-7 entries give indexes 0, 1 and 2.
            case 7:  ShadowParams typedItem1 = readNested(source, ShadowParams.class); if (typedItem1 != null) getFrames().add(typedItem1); break;
            case 10:  Layer typedItem2 = readNested(source, Layer.class); if (typedItem2 != null) getLayers().add(typedItem2); break;
            case 11:  this.title = source.readString(); break;
            case 12:  this.thumbnail = source.readBytes(); break;
            case 13:  this.palette = source.readBytes(); break;
            case 14:  this.icon = source.readBytes(); break;
            case 15:  this.theme = readNested(source, KeyedEntry.class); break;
            case 16:  this.font = readNested(source, Record.class); break;
            case 17:  BinaryRecord typedItem3 = readNested(source, BinaryRecord.class); if (typedItem3 != null) getTagsA().add(typedItem3); break;
            case 18:  KeyValueRecord typedItem4 = readNested(source, KeyValueRecord.class); if (typedItem4 != null) getTagsB().add(typedItem4); break;
            case 19:  KeyValueRecord typedItem5 = readNested(source, KeyValueRecord.class); if (typedItem5 != null) getTagsC().add(typedItem5); break;
            case 20:  this.preview = source.readBytes(); break;
            case 21:  this.footer = source.readBytes(); break;
            case 22:  this.settings = readNested(source, Timeline.class); break;
            case 23:  Tag typedItem6 = readNested(source, Tag.class); if (typedItem6 != null) getNotes().add(typedItem6); break;
            default: source.skip(); break;
        }
    }

    @Override
    public void writeTo(ValueWriter destination)
    {
        // Ints are given 0 as the compared default, the same value an unread int keeps, so a zero
        // left out here still reads back as zero.
        writeIntIfDiff(destination, 1, this.majorVersion, 0);
        writeIntIfDiff(destination, 2, this.minorVersion, 0);
        writeIntIfDiff(destination, 4, this.flags, 0);
        writeIntIfDiff(destination, 5, this.count, 0);
        writeMessage(destination, 6, this.header);
        // Each list is walked through its field rather than its getter, so writing never creates
        // an empty list as a side effect.
        if (this.frames != null) {
            for (ShadowParams typedItem1 : this.frames) {
                writeMessage(destination, 7, typedItem1);
            }
        }
        if (this.layers != null) {
            for (Layer typedItem2 : this.layers) {
                writeMessage(destination, 10, typedItem2);
            }
        }
        writeStringIfDiff(destination, 11, this.title, null);
        writeBytes(destination, 12, this.thumbnail);
        writeBytes(destination, 13, this.palette);
        writeBytes(destination, 14, this.icon);
        writeMessage(destination, 15, this.theme);
        writeMessage(destination, 16, this.font);
        if (this.tagsA != null) {
            for (BinaryRecord typedItem3 : this.tagsA) {
                writeMessage(destination, 17, typedItem3);
            }
        }
        if (this.tagsB != null) {
            for (KeyValueRecord typedItem4 : this.tagsB) {
                writeMessage(destination, 18, typedItem4);
            }
        }
        if (this.tagsC != null) {
            for (KeyValueRecord typedItem5 : this.tagsC) {
                writeMessage(destination, 19, typedItem5);
            }
        }
        writeBytes(destination, 20, this.preview);
        writeBytes(destination, 21, this.footer);
        writeMessage(destination, 22, this.settings);
        // notes has number 23, so it comes last in the output even though it is declared near the
        // top.
        if (this.notes != null) {
            for (Tag typedItem6 : this.notes) {
                writeMessage(destination, 23, typedItem6);
            }
        }
    }



    /**
     * Setters keep the passed reference, so the caller and this record share one list. Passing
     * null makes the field absent again, and the next getter call creates a new empty list.
     */
    public void setTagsA(List<BinaryRecord> tagsA)
    {
        this.tagsA = tagsA;
    }

    public void setNotes(List<Tag> notes)
    {
        this.notes = notes;
    }

    public void setFrames(List<ShadowParams> frames)
    {
        this.frames = frames;
    }

    public void setLayers(List<Layer> layers)
    {
        this.layers = layers;
    }

    public void setTagsB(List<KeyValueRecord> tagsB)
    {
        this.tagsB = tagsB;
    }

    public void setTagsC(List<KeyValueRecord> tagsC)
    {
        this.tagsC = tagsC;
    }

}
