package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Every field defaults to zero. writeTo compares each field against zero, so no constructor sets
 * other defaults.
 *
 * Roles (elliptic arc path command): radiusX, radiusY, rotation, flags (1 large arc, 2 sweep), x, y
 * = end point.
 */
public class Sprite extends AbstractMessage implements Dimensioned {

    public float radiusX;
    public float radiusY;
    public float rotation;
    public byte flags;
    public float x;
    public float y;

    public Sprite() {
    }

    public Sprite(float x, float y, float width, byte alpha, float scaleX, float scaleY) {
        this.radiusX = x;
        this.radiusY = y;
        this.rotation = width;
        this.flags = alpha;
        this.x = scaleX;
        this.y = scaleY;
    }

    /**
     * No defaults need to be applied before reading, because a field absent from the stream keeps
     * the zero it starts with.
     */
    public Sprite(ValueReader in, boolean flag) {
        accept(in, flag);
    }

    /**
     * Serializes this object to a ValueWriter.
     */
    @Override
    public void writeTo(final ValueWriter out) {
        // The last argument of each call matches the field's starting value. Any change to a
        // default must be made both here and in the constructors.
        writeFloatIfDiff(out, 1, radiusX, 0f);
        writeFloatIfDiff(out, 2, radiusY, 0f);
        writeFloatIfDiff(out, 3, rotation, 0f);
        writeByteIfDiff(out, 4, flags, (byte) 0);
        writeFloatIfDiff(out, 5, x, 0f);
        writeFloatIfDiff(out, 6, y, 0f);
    }

    /**
     * Reads the field for the given tag from a ValueReader;
     * unknown tags are skipped.
     */
    @Override
    protected void readField(final ValueReader in, final int tag) {
        switch(tag) {
        case 1:
            radiusX = in.readFloat();
            break;
        case 2:
            radiusY = in.readFloat();
            break;
        case 3:
            rotation = in.readFloat();
            break;
        case 4:
            flags = in.readByte();
            break;
        case 5:
            x = in.readFloat();
            break;
        case 6:
            y = in.readFloat();
            break;
        default:
            in.skip();
            break;
        }
    }

    /**
     * Dimensioned width and height are backed by x and y, the end point. The rotation field can
     * only be reached directly.
     */
    @Override
    public void setWidth(final float v) {
        x = v;
    }

    @Override
    public float getWidth() {
        return x;
    }

    @Override
    public void setHeight(final float v) {
        y = v;
    }

    @Override
    public float getHeight() {
        return y;
    }
}
