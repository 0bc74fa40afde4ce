/*
 * Stores a mode code, a width and a height, serialized as tags 1 to 3 and left out when zero,
 * since all three default to zero.
 */
package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class Grid extends AbstractMessage implements Dimensioned {

    /**
     * mode has no Dimensioned accessor and is reached through the public field and tag 1.
     */
    public int mode;
    public float width;
    public float height;

    public Grid() {
    }

    public Grid(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Fields absent from the input stay at zero, which matches the zero defaults that writeTo
     * compares against.
     */
    public Grid(ValueReader in, boolean flag) {
        accept(in, flag);
    }

    /**
     * Serializes this object to a ValueWriter.
     */
    @Override
    public void writeTo(final ValueWriter out) {
        writeIntIfDiff(out, 1, mode, 0);
        writeFloatIfDiff(out, 2, width, 0f);
        writeFloatIfDiff(out, 3, height, 0f);
    }

    /**
     * Reads the field for the given tag from a ValueReader;
     * unknown tags are skipped.
     */
    @Override
    protected void readField(final ValueReader in, final int tag) {
        switch(tag) {
        case 1:
            mode = in.readInt();
            break;
        case 2:
            width = in.readFloat();
            break;
        case 3:
            height = in.readFloat();
            break;
        default:
            in.skip();
            break;
        }
    }

    /**
     * Width and height map directly to their own fields, unlike Sprite, whose Dimensioned
     * accessors use its end point.
     */
    @Override
    public void setWidth(final float v) {
        width = v;
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public void setHeight(final float v) {
        height = v;
    }

    @Override
    public float getHeight() {
        return height;
    }
}
