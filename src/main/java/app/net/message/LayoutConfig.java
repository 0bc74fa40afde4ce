/*
 * Holds placement and styling values plus a repeated list of TileDrawable items as numbered wire
 * fields. Each scalar maps to one number; field 14 repeats, so readField appends one item for each
 * occurrence and writeTo emits one field-14 entry for each list element, in list order. The list
 * is created lazily, so code that only inspects it should call hasItems rather than getItems,
 * which allocates an empty list.
 */
package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import app.scene.TileDrawable;

import java.util.ArrayList;
import java.util.List;

public class LayoutConfig extends AbstractMessage {
    public float offsetX;
    public float offsetY;
    public int zIndex;
    public float scale;
    public String name;
    public String color;
    public String fontFamily;
    public int alignment;
    public boolean visible;
    public float rotation;
    public float opacity;
    public boolean locked;
    public int version;
    /**
     * Null until getItems or setItems runs or a field 14 is read; writeTo treats null as having no
     * items.
     */
    private List<TileDrawable> items;

    public LayoutConfig() {
    }

    public LayoutConfig(ValueReader reader, boolean sizeDelimited) {
        accept(reader, sizeDelimited);
    }

    /**
     * Creates an empty list on the first call, so the result is never null and callers can add to
     * it directly.
     */
    public List<TileDrawable> getItems() {
        if (this.items == null) {
            this.items = new ArrayList<>(1);
        }
        return this.items;
    }

    /**
     * Returns false for both a null and an empty list, and unlike getItems it never allocates.
     */
    public boolean hasItems() {
        return this.items != null && !this.items.isEmpty();
    }

    @Override
    protected void readField(ValueReader reader, int num) {
        switch (num) {
            case 1:
                this.offsetX = reader.readFloat();
                break;
            case 2:
                this.offsetY = reader.readFloat();
                break;
            case 3:
                this.zIndex = reader.readInt();
                break;
            case 4:
                this.scale = reader.readFloat();
                break;
            case 5:
                this.name = reader.readString();
                break;
            case 6:
                this.color = reader.readString();
                break;
            case 7:
                this.fontFamily = reader.readString();
                break;
            case 8:
                this.alignment = reader.readInt();
                break;
            case 9:
                this.visible = reader.readBoolean();
                break;
            case 10:
                this.rotation = reader.readFloat();
                break;
            case 11:
                this.opacity = reader.readFloat();
                break;
            case 12:
                this.locked = reader.readBoolean();
                break;
            case 13:
                this.version = reader.readInt();
                break;
            case 14:
                // A null result from readNested is dropped, so the list holds only decoded items;
                // getItems creates the list when the first one arrives.
                TileDrawable tmp = readNested(reader, TileDrawable.class);
                if (tmp != null) {
                    this.getItems().add(tmp);
                }
                break;
            default:
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        writeFloatIfDiff(writer, 1, this.offsetX, 0.0f);
        writeFloatIfDiff(writer, 2, this.offsetY, 0.0f);
        writeIntIfDiff(writer, 3, this.zIndex, 0);
        // A scale or opacity of 0.0f is passed as the default, the same value that readField
        // leaves when the field is missing.
        writeFloatIfDiff(writer, 4, this.scale, 0.0f);
        writeStringIfDiff(writer, 5, this.name, null);
        writeStringIfDiff(writer, 6, this.color, null);
        writeStringIfDiff(writer, 7, this.fontFamily, null);
        writeIntIfDiff(writer, 8, this.alignment, 0);
        writeBoolIfDiff(writer, 9, this.visible, false);
        writeFloatIfDiff(writer, 10, this.rotation, 0.0f);
        writeFloatIfDiff(writer, 11, this.opacity, 0.0f);
        writeBoolIfDiff(writer, 12, this.locked, false);
        writeIntIfDiff(writer, 13, this.version, 0);
        // The null check keeps writeTo from allocating a list; each item is written as its own
        // field-14 message.
        if (this.items != null) {
            for (TileDrawable tmp : this.items) {
                writeMessage(writer, 14, tmp);
            }
        }
    }

    /**
     * Stores the given list reference itself, so later changes made by the caller show up here;
     * passing null clears the items.
     */
    public void setItems(List<TileDrawable> items) {
        this.items = items;
    }

}
