package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Every field defaults to zero. writeTo compares each field against zero, so no constructor sets
 * other defaults.
 */
public class Sprite extends AbstractMessage implements Dimensioned {

    public float x;
    public float y;
    public float width;
    public byte alpha;
    public float scaleX;
    public float scaleY;

    public Sprite() {
    }

    public Sprite(float x, float y, float width, byte alpha, float scaleX, float scaleY) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.alpha = alpha;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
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
        writeFloatIfDiff(out, 1, x, 0f);
        writeFloatIfDiff(out, 2, y, 0f);
        writeFloatIfDiff(out, 3, width, 0f);
        writeByteIfDiff(out, 4, alpha, (byte) 0);
        writeFloatIfDiff(out, 5, scaleX, 0f);
        writeFloatIfDiff(out, 6, scaleY, 0f);
    }

    /**
     * Reads the field for the given tag from a ValueReader;
     * unknown tags are skipped.
     */
    @Override
    protected void readField(final ValueReader in, final int tag) {
        switch(tag) {
        case 1:
            x = in.readFloat();
            break;
        case 2:
            y = in.readFloat();
            break;
        case 3:
            width = in.readFloat();
            break;
        case 4:
            alpha = in.readByte();
            break;
        case 5:
            scaleX = in.readFloat();
            break;
        case 6:
            scaleY = in.readFloat();
            break;
        default:
            in.skip();
            break;
        }
    }

    /**
     * Dimensioned width and height are backed by scaleX and scaleY. The width field can only be
     * reached directly.
     */
    @Override
    public void setWidth(final float v) {
        scaleX = v;
    }

    @Override
    public float getWidth() {
        return scaleX;
    }

    @Override
    public void setHeight(final float v) {
        scaleY = v;
    }

    @Override
    public float getHeight() {
        return scaleY;
    }
}
