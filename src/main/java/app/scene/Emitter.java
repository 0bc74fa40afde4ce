package app.scene;

import app.util.FavoriteColors;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * blendMode, wrapMode and speed start at non-zero values that writeTo treats as defaults. Every
 * other field starts at zero or null.
 */
public class Emitter extends AbstractMessage implements Renderable {

    public float x;
    public float y;
    public float width;
    public float height;
    public float opacity;
    public String name;
    public String title;
    public byte blendMode;
    public byte wrapMode;
    public float speed;
    public GradientTransform brush;
    public String caption;
    public byte[] data;
    public ColorSpec fillColor;
    public ColorSpec strokeColor;
    public ShadowParams texture;
    public StrokeStyle position;
    public FavoriteColors transform;
    public TcpSettings start;
    public TcpSettings end;
    public StrokeStyle min;
    public StrokeStyle max;
    public Dimension animation;
    public Sequence font;

    /**
     * These three values must match the defaults passed in writeTo. If they differ, a value equal
     * to the writeTo default is left out when writing and then comes back as the constructor's
     * value. With speed, for example, 7f must appear in both places.
     */
    public Emitter() {
        blendMode = 2;
        wrapMode = 2;
        speed = 7f;
    }

    /**
     * Repeats the defaults from the no-argument constructor because it does not call this(). The
     * two lists must be kept in step.
     */
    public Emitter(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.blendMode = 2;
        this.wrapMode = 2;
        this.speed = 7f;
    }

    /**
     * this() must run before readFrom. A field left out when writing because it equalled its
     * default would otherwise decode as 0 instead of 2 or 7f.
     */
    public Emitter(ValueReader in, boolean flag) {
        this();
        readFrom(in, flag);
    }

    /**
     * Serializes this object to a ValueWriter.
     */
    @Override
    public void writeTo(final ValueWriter out) {
        writeFloatIfDiff(out, 1, x, 0f);
        writeFloatIfDiff(out, 2, y, 0f);
        writeFloatIfDiff(out, 3, width, 0f);
        writeFloatIfDiff(out, 4, height, 0f);
        writeFloatIfDiff(out, 5, opacity, 0f);
        writeStringIfDiff(out, 6, name, null);
        writeStringIfDiff(out, 7, title, null);
        // These three are compared against their non-zero defaults, not zero, to match the
        // constructors.
        writeByteIfDiff(out, 8, blendMode, (byte) 2);
        writeByteIfDiff(out, 9, wrapMode, (byte) 2);
        writeFloatIfDiff(out, 10, speed, 7f);
        // Nested messages, byte data and the int array are passed without a default to compare
        // against. Whether null fields produce output is up to these helpers.
        writeMessage(out, 11, brush);
        writeStringIfDiff(out, 12, caption, null);
        writeBytes(out, 13, data);
        writeMessage(out, 14, fillColor);
        writeMessage(out, 15, strokeColor);
        writeMessage(out, 16, texture);
        writeMessage(out, 17, position);
        writeIntArray(out, 18, transform);
        writeMessage(out, 19, start);
        writeMessage(out, 20, end);
        writeMessage(out, 21, min);
        writeMessage(out, 22, max);
        writeMessage(out, 23, animation);
        writeMessage(out, 24, font);
    }

    /**
     * Reads the field for the given tag from a ValueReader;
     * unknown tags are skipped.
     */
    @Override
    protected void readField(final ValueReader in, final int tag) {
        // Each case reads the field number that writeTo uses for it, and the two must stay paired.
        // Fields 14 and 15 both decode to ColorSpec, and fields 19/20 and 17/21/22 share types
        // too, so only the tag tells them apart. A repeated tag replaces the earlier value.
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
            height = in.readFloat();
            break;
        case 5:
            opacity = in.readFloat();
            break;
        case 6:
            name = in.readString();
            break;
        case 7:
            title = in.readString();
            break;
        case 8:
            blendMode = in.readByte();
            break;
        case 9:
            wrapMode = in.readByte();
            break;
        case 10:
            speed = in.readFloat();
            break;
        case 11:
            brush = readNested(in, GradientTransform.class);
            break;
        case 12:
            caption = in.readString();
            break;
        case 13:
            data = in.readBytes();
            break;
        case 14:
            fillColor = readNested(in, ColorSpec.class);
            break;
        case 15:
            strokeColor = readNested(in, ColorSpec.class);
            break;
        case 16:
            texture = readNested(in, ShadowParams.class);
            break;
        case 17:
            position = readNested(in, StrokeStyle.class);
            break;
        case 18:
            transform = readIntArray(in);
            break;
        case 19:
            start = readNested(in, TcpSettings.class);
            break;
        case 20:
            end = readNested(in, TcpSettings.class);
            break;
        case 21:
            min = readNested(in, StrokeStyle.class);
            break;
        case 22:
            max = readNested(in, StrokeStyle.class);
            break;
        case 23:
            animation = readNested(in, Dimension.class);
            break;
        case 24:
            font = readNested(in, Sequence.class);
            break;
        default:
            // Skipping keeps reading in step with the stream when it holds fields this class does
            // not know.
            in.skip();
            break;
        }
    }

    @Override
    public void setName(final String v) {
        name = v;
    }

    @Override
    public void setTitle(final String v) {
        title = v;
    }

    @Override
    public void setCaption(final String v) {
        caption = v;
    }

    @Override
    public void setData(final byte[] v) {
        data = v;
    }

    @Override
    public void setFillColor(final ColorSpec v) {
        fillColor = v;
    }

    @Override
    public void setStrokeColor(final ColorSpec v) {
        strokeColor = v;
    }

    @Override
    public void setOpacity(final float v) {
        opacity = v;
    }

    @Override
    public void setSpeed(final float v) {
        speed = v;
    }

    @Override
    public void setBlendMode(final byte v) {
        blendMode = v;
    }

    @Override
    public void setWrapMode(final byte v) {
        wrapMode = v;
    }

    @Override
    public void setTexture(final ShadowParams v) {
        texture = v;
    }

    @Override
    public void setAnimation(final Dimension v) {
        animation = v;
    }

    @Override
    public void setPosition(final StrokeStyle v) {
        position = v;
    }

    @Override
    public void setBrush(final GradientTransform v) {
        brush = v;
    }

    @Override
    public void setTransform(final FavoriteColors v) {
        transform = v;
    }

    @Override
    public void setStart(final TcpSettings v) {
        start = v;
    }

    @Override
    public void setEnd(final TcpSettings v) {
        end = v;
    }

    @Override
    public void setMin(final StrokeStyle v) {
        min = v;
    }

    @Override
    public void setMax(final StrokeStyle v) {
        max = v;
    }

    @Override
    public void setFont(final Sequence v) {
        font = v;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getCaption() {
        return caption;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public ColorSpec getFillColor() {
        return fillColor;
    }

    @Override
    public ColorSpec getStrokeColor() {
        return strokeColor;
    }

    @Override
    public float getOpacity() {
        return opacity;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public byte getBlendMode() {
        return blendMode;
    }

    @Override
    public byte getWrapMode() {
        return wrapMode;
    }

    @Override
    public ShadowParams getTexture() {
        return texture;
    }

    @Override
    public Dimension getAnimation() {
        return animation;
    }

    @Override
    public StrokeStyle getPosition() {
        return position;
    }

    @Override
    public GradientTransform getBrush() {
        return brush;
    }

    @Override
    public FavoriteColors getTransform() {
        return transform;
    }

    @Override
    public TcpSettings getStart() {
        return start;
    }

    @Override
    public TcpSettings getEnd() {
        return end;
    }

    @Override
    public StrokeStyle getMin() {
        return min;
    }

    @Override
    public StrokeStyle getMax() {
        return max;
    }

    @Override
    public Sequence getFont() {
        return font;
    }
}
