/*
 * Holds at most one of seven nested message types, recorded as a kind, which is the field tag,
 * plus an untyped value. Constructors and setters set both together, readField sets kind from the
 * incoming tag before decoding the matching type, and writeTo emits the value only under a
 * recognized kind. The typed asX accessors only cast, so getKind tells which one is valid.
 */
package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import app.proto.wire.Writable;

public final class MessageUnion extends AbstractMessage {
    /**
     * Tag to type, as used by the constructors, setters and readField: TAG_GROUP 2 Vector2,
     * TAG_ITEM 3 Size2D, TAG_MATRIX 4 Insets, TAG_SPRITE 5 Rect2, TAG_TEXT 6 Sprite, TAG_SOUND 7
     * Grid, TAG_EVENT 8 Placement.
     */
    public static final int TAG_GROUP = 2;
    public static final int TAG_ITEM = 3;
    public static final int TAG_MATRIX = 4;
    public static final int TAG_SPRITE = 5;
    public static final int TAG_TEXT = 6;
    public static final int TAG_SOUND = 7;
    public static final int TAG_EVENT = 8;
    /**
     * 0 means empty (fresh, cleared, or built from a null argument); -1 means the last field read
     * had an unknown tag; any other value is one of the TAG_ constants.
     */
    private int kind;
    private Object value;

    public MessageUnion() {
    }

    public MessageUnion(Sprite sprite) {
        // A null argument leaves kind at 0, so writeTo writes nothing.
        if (sprite != null) {
            kind = TAG_TEXT;
            value = sprite;
        }
    }

    public MessageUnion(Grid grid) {
        if (grid != null) {
            kind = TAG_SOUND;
            value = grid;
        }
    }

    public MessageUnion(Insets insets) {
        if (insets != null) {
            kind = TAG_MATRIX;
            value = insets;
        }
    }

    public MessageUnion(Placement placement) {
        if (placement != null) {
            kind = TAG_EVENT;
            value = placement;
        }
    }

    public MessageUnion(Size2D size) {
        if (size != null) {
            kind = TAG_ITEM;
            value = size;
        }
    }

    public MessageUnion(Vector2 vector) {
        if (vector != null) {
            kind = TAG_GROUP;
            value = vector;
        }
    }

    public MessageUnion(Rect2 rect) {
        if (rect != null) {
            kind = TAG_SPRITE;
            value = rect;
        }
    }

    public MessageUnion(ValueReader reader, boolean existing) {
        accept(reader, existing);
    }

    public void clear() {
        kind = 0;
        value = null;
    }

    /**
     * Only casts: it returns null when value is null and throws ClassCastException when another
     * type is held, for example asSprite after setGrid.
     */
    public Sprite asSprite() {
        return (Sprite) value;
    }

    public Grid asGrid() {
        return (Grid) value;
    }

    public Insets asInsets() {
        return (Insets) value;
    }

    public Placement asPlacement() {
        return (Placement) value;
    }

    public Size2D asSize() {
        return (Size2D) value;
    }

    public Vector2 asVector() {
        return (Vector2) value;
    }

    public Rect2 asRect() {
        return (Rect2) value;
    }

    public int getKind() {
        return kind;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Unlike the constructors, the setters change kind even for null, so setSprite(null) yields
     * kind 6 with a null value.
     */
    public void setSprite(Sprite sprite) {
        kind = TAG_TEXT;
        value = sprite;
    }

    public void setGrid(Grid grid) {
        kind = TAG_SOUND;
        value = grid;
    }

    public void setInsets(Insets insets) {
        kind = TAG_MATRIX;
        value = insets;
    }

    public void setPlacement(Placement placement) {
        kind = TAG_EVENT;
        value = placement;
    }

    public void setSize(Size2D size) {
        kind = TAG_ITEM;
        value = size;
    }

    public void setVector(Vector2 vector) {
        kind = TAG_GROUP;
        value = vector;
    }

    public void setRect(Rect2 rect) {
        kind = TAG_SPRITE;
        value = rect;
    }

    @Override
    protected void readField(ValueReader reader, int tag) {
        // kind is set before decoding, so a nested read that returns null still leaves this tag as
        // the kind with a null value. Each call replaces the previous value, so the last
        // recognized tag read wins.
        this.kind = tag;
        switch (tag) {
            case TAG_GROUP:
                this.value = readNested(reader, Vector2.class);
                return;
            case TAG_ITEM:
                this.value = readNested(reader, Size2D.class);
                return;
            case TAG_MATRIX:
                this.value = readNested(reader, Insets.class);
                return;
            case TAG_SPRITE:
                this.value = readNested(reader, Rect2.class);
                return;
            case TAG_TEXT:
                this.value = readNested(reader, Sprite.class);
                return;
            case TAG_SOUND:
                this.value = readNested(reader, Grid.class);
                return;
            case TAG_EVENT:
                this.value = readNested(reader, Placement.class);
                return;
            default:
                // Unknown field: mark the union as invalid and skip the data.
                this.kind = -1;
                this.value = null;
                reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        int fieldNumber;
        // Maps kind to the same field number. Kind 0, -1 or any other value returns without
        // writing, so an empty or invalid union encodes to nothing.
        switch (this.kind) {
            case TAG_GROUP:
                fieldNumber = TAG_GROUP;
                break;
            case TAG_ITEM:
                fieldNumber = TAG_ITEM;
                break;
            case TAG_MATRIX:
                fieldNumber = TAG_MATRIX;
                break;
            case TAG_SPRITE:
                fieldNumber = TAG_SPRITE;
                break;
            case TAG_TEXT:
                fieldNumber = TAG_TEXT;
                break;
            case TAG_SOUND:
                fieldNumber = TAG_SOUND;
                break;
            case TAG_EVENT:
                fieldNumber = TAG_EVENT;
                break;
            default:
                return;
        }
        // The cast requires whatever value is stored to implement Writable.
        writeMessage(writer, fieldNumber, (Writable) this.value);
    }
}
