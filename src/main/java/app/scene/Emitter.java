/*
 * Holds the attributes of one drawable shape as public fields, and converts them to and from a
 * tagged wire format: geometry, stroke and fill settings, colours and nested style messages.
 * writeTo emits fields 1 through 24 in tag order and leaves out scalars that equal their defaults.
 * readField puts each tag back into the same field. The ShapeAttributes getters and setters are
 * plain field access, so TileDrawable can hold an Emitter as its ellipse kind and forward
 * attribute calls to it. The constructors, writeTo and readField must agree on tags and defaults.
 */
package app.scene;

import app.util.FavoriteColors;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * strokeCap, strokeJoin and miterLimit start at non-zero values that writeTo treats as defaults.
 * Every other field starts at zero or null.
 *
 * Roles (ellipse, TileDrawable kind 4): x, y = centre, width, height = radii.
 */
public class Emitter extends AbstractMessage implements ShapeAttributes {

    /**
     * x and y default to zero, so a shape centred at the origin writes neither tag 1 nor tag 2.
     */
    public float x;
    public float y;
    public float width;
    public float height;
    public float strokeWidth;
    public String fillColorText;
    public String strokeColorText;
    /**
     * Cap and join are written with writeByteIfDiff and read back with readByte, so any code must
     * fit in a signed byte, from -128 to 127.
     */
    public byte strokeCap;
    public byte strokeJoin;
    public float miterLimit;
    public GradientTransform transform;
    public String shadowId;
    /**
     * Tag 13 goes through writeBytes, which takes no default argument, unlike the scalar and
     * string fields around it.
     */
    public byte[] id;
    public ColorSpec fillColor;
    public ColorSpec strokeColor;
    public ShadowParams shadow;
    public StrokeStyle blur;
    /**
     * The palette is the one field written with writeIntArray and read with readIntArray, under
     * tag 18.
     */
    public FavoriteColors palette;
    public TcpSettings fillSource;
    public TcpSettings strokeSource;
    public StrokeStyle fillBlur;
    public StrokeStyle strokeBlur;
    public Dimension mirror;
    public Sequence items;

    /**
     * These three values must match the defaults passed in writeTo. If they differ, a value equal
     * to the writeTo default is left out when writing and then comes back as the constructor's
     * value. With miterLimit, for example, 7f must appear in both places.
     */
    public Emitter() {
        strokeCap = 2;
        strokeJoin = 2;
        miterLimit = 7f;
    }

    /**
     * Sets the same three defaults as the no-argument constructor without calling it, so a change
     * to any of the values 2, 2 and 7f has to be made here too.
     */
    public Emitter(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.strokeCap = 2;
        this.strokeJoin = 2;
        this.miterLimit = 7f;
    }

    public Emitter(ValueReader in, boolean flag) {
        // Runs the defaults before accept reads the input, so fields absent from the input keep 2,
        // 2 and 7f rather than zero.
        this();
        accept(in, flag);
    }

    /**
     * Serializes this object to a ValueWriter.
     */
    @Override
    public void writeTo(final ValueWriter out) {
        // Each tag here must equal the case number in readField that fills the same field. For
        // example, after new Emitter(0, 0, 5, 0) with nothing else changed, tag 3 is the only
        // scalar or string field written, since every other one equals its default.
        writeFloatIfDiff(out, 1, x, 0f);
        writeFloatIfDiff(out, 2, y, 0f);
        writeFloatIfDiff(out, 3, width, 0f);
        writeFloatIfDiff(out, 4, height, 0f);
        writeFloatIfDiff(out, 5, strokeWidth, 0f);
        writeStringIfDiff(out, 6, fillColorText, null);
        writeStringIfDiff(out, 7, strokeColorText, null);
        writeByteIfDiff(out, 8, strokeCap, (byte) 2);
        writeByteIfDiff(out, 9, strokeJoin, (byte) 2);
        writeFloatIfDiff(out, 10, miterLimit, 7f);
        // Nested messages use writeMessage with no default argument, so whether an unset one is
        // written depends on writeMessage and not on this class.
        writeMessage(out, 11, transform);
        writeStringIfDiff(out, 12, shadowId, null);
        writeBytes(out, 13, id);
        writeMessage(out, 14, fillColor);
        writeMessage(out, 15, strokeColor);
        writeMessage(out, 16, shadow);
        writeMessage(out, 17, blur);
        writeIntArray(out, 18, palette);
        writeMessage(out, 19, fillSource);
        writeMessage(out, 20, strokeSource);
        writeMessage(out, 21, fillBlur);
        writeMessage(out, 22, strokeBlur);
        writeMessage(out, 23, mirror);
        writeMessage(out, 24, items);
    }

    /**
     * Reads the field for the given tag from a ValueReader;
     * unknown tags are skipped.
     */
    @Override
    protected void readField(final ValueReader in, final int tag) {
        // Each case overwrites its field, so when a tag appears twice the later value wins.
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
            strokeWidth = in.readFloat();
            break;
        case 6:
            fillColorText = in.readString();
            break;
        case 7:
            strokeColorText = in.readString();
            break;
        case 8:
            strokeCap = in.readByte();
            break;
        case 9:
            strokeJoin = in.readByte();
            break;
        case 10:
            miterLimit = in.readFloat();
            break;
        case 11:
            // Nested fields are built through readNested with the expected class, which must match
            // the type writeTo used for the same tag.
            transform = readNested(in, GradientTransform.class);
            break;
        case 12:
            shadowId = in.readString();
            break;
        case 13:
            id = in.readBytes();
            break;
        case 14:
            fillColor = readNested(in, ColorSpec.class);
            break;
        case 15:
            strokeColor = readNested(in, ColorSpec.class);
            break;
        case 16:
            shadow = readNested(in, ShadowParams.class);
            break;
        case 17:
            blur = readNested(in, StrokeStyle.class);
            break;
        case 18:
            palette = readIntArray(in);
            break;
        case 19:
            fillSource = readNested(in, TcpSettings.class);
            break;
        case 20:
            strokeSource = readNested(in, TcpSettings.class);
            break;
        case 21:
            fillBlur = readNested(in, StrokeStyle.class);
            break;
        case 22:
            strokeBlur = readNested(in, StrokeStyle.class);
            break;
        case 23:
            mirror = readNested(in, Dimension.class);
            break;
        case 24:
            items = readNested(in, Sequence.class);
            break;
        default:
            // Tags outside 1 to 24 are consumed and dropped; nothing keeps them, so writeTo will
            // not emit them again.
            in.skip();
            break;
        }
    }

    /**
     * Setters store the argument as is, with no range or null check; TileDrawable reaches them
     * when it holds an Emitter.
     */
    @Override
    public void setFillColorText(final String v) {
        fillColorText = v;
    }

    @Override
    public void setStrokeColorText(final String v) {
        strokeColorText = v;
    }

    @Override
    public void setShadowId(final String v) {
        shadowId = v;
    }

    @Override
    public void setId(final byte[] v) {
        id = v;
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
    public void setStrokeWidth(final float v) {
        strokeWidth = v;
    }

    @Override
    public void setMiterLimit(final float v) {
        miterLimit = v;
    }

    @Override
    public void setStrokeCap(final byte v) {
        strokeCap = v;
    }

    @Override
    public void setStrokeJoin(final byte v) {
        strokeJoin = v;
    }

    @Override
    public void setShadow(final ShadowParams v) {
        shadow = v;
    }

    @Override
    public void setMirror(final Dimension v) {
        mirror = v;
    }

    @Override
    public void setBlur(final StrokeStyle v) {
        blur = v;
    }

    @Override
    public void setTransform(final GradientTransform v) {
        transform = v;
    }

    @Override
    public void setPalette(final FavoriteColors v) {
        palette = v;
    }

    @Override
    public void setFillSource(final TcpSettings v) {
        fillSource = v;
    }

    @Override
    public void setStrokeSource(final TcpSettings v) {
        strokeSource = v;
    }

    @Override
    public void setFillBlur(final StrokeStyle v) {
        fillBlur = v;
    }

    @Override
    public void setStrokeBlur(final StrokeStyle v) {
        strokeBlur = v;
    }

    @Override
    public void setItems(final Sequence v) {
        items = v;
    }

    /**
     * Getters return the field itself; for id this is the stored array, so changes made through
     * the returned reference alter this object.
     */
    @Override
    public String getFillColorText() {
        return fillColorText;
    }

    @Override
    public String getStrokeColorText() {
        return strokeColorText;
    }

    @Override
    public String getShadowId() {
        return shadowId;
    }

    @Override
    public byte[] getId() {
        return id;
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
    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public float getMiterLimit() {
        return miterLimit;
    }

    @Override
    public byte getStrokeCap() {
        return strokeCap;
    }

    @Override
    public byte getStrokeJoin() {
        return strokeJoin;
    }

    @Override
    public ShadowParams getShadow() {
        return shadow;
    }

    @Override
    public Dimension getMirror() {
        return mirror;
    }

    @Override
    public StrokeStyle getBlur() {
        return blur;
    }

    @Override
    public GradientTransform getTransform() {
        return transform;
    }

    @Override
    public FavoriteColors getPalette() {
        return palette;
    }

    @Override
    public TcpSettings getFillSource() {
        return fillSource;
    }

    @Override
    public TcpSettings getStrokeSource() {
        return strokeSource;
    }

    @Override
    public StrokeStyle getFillBlur() {
        return fillBlur;
    }

    @Override
    public StrokeStyle getStrokeBlur() {
        return strokeBlur;
    }

    @Override
    public Sequence getItems() {
        return items;
    }
}
