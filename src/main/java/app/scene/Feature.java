/*
 * Carries one drawable shape's attributes and maps each to a wire field id from 1 to 31. These are
 * an owner FilterInfo, geometry and style scalars, stroke cap, join and miter settings, and fill
 * and stroke ColorSpecs with their text and TcpSettings sources. They also include blurs, shadow,
 * transform, palette, mirror, items and two byte arrays. The overridden getters and setters only
 * read or assign those public fields, so code may also set the fields directly. Decoding uses
 * readField, with one case per id, and encoding uses writeTo, which emits the ids in ascending
 * order; a field added to one must be added to the other under the same id.
 */
package app.scene;

import app.cache.wire.ByteDataHolder;
import app.util.FavoriteColors;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Record whose fields map to numbered wire fields 1 to 31. readField and writeTo must use the same
 * id for each field. Setters store the reference they are given, so a caller that later changes a
 * passed array or object also changes this record.
 *
 * Roles (single glyph, TileDrawable kind 14): owner = the glyph (FilterInfo index = code, key =
 * font name); lineWidth, opacity, offsetX, offsetY = x, y, width, height; rotation = baseline,
 * scale = text size, width = scaleX; flags = style flags; align.
 */
public class Feature extends AbstractMessage implements ShapeAttributes, ByteDataHolder {

    public String shadowId;
    public StrokeStyle fillBlur;
    public StrokeStyle strokeBlur;
    public Dimension mirror;
    public Sequence items;
    /**
     * flags (field 2) and align (field 8) start at 0, the same byte writeTo passes as their
     * default.
     */
    public byte flags;
    public float lineWidth;
    public float opacity;
    public float offsetX;
    public float offsetY;
    public float rotation;
    public byte align;
    public float scale;
    public float width;
    /**
     * Every float from lineWidth to strokeWidth (fields 3 to 11) starts at 0, and writeTo pairs
     * each with a 0f default. A record from the no-arg constructor therefore holds exactly its
     * default scalar values.
     */
    public float strokeWidth;
    /**
     * strokeCap, strokeJoin and miterLimit start at 2, 2 and 7 rather than zero. writeTo passes
     * these same numbers as the defaults for fields 12, 13 and 14. A field missing from the stream
     * keeps its initializer on read, so change the initializer and the writeTo default together.
     */
    public byte strokeCap = 2;
    public byte strokeJoin = 2;
    public float miterLimit = 7f;
    /**
     * owner is field 1, the only field the FilterInfo constructor sets, and the first one writeTo
     * emits although it is declared after the scalars.
     */
    public FilterInfo owner;
    public byte[] id;
    public byte[] extra;
    public GradientTransform transform;
    /**
     * fillColor (17) and strokeColor (18) each get their own readNested call when decoded. A
     * caller passing one ColorSpec to both setters makes the two fields share it.
     */
    public ColorSpec fillColor;
    public ColorSpec strokeColor;
    public ShadowParams shadow;
    public StrokeStyle blur;
    public FavoriteColors palette;
    public TcpSettings fillSource;
    public TcpSettings strokeSource;
    /**
     * fillColorText (25) and strokeColorText (26) have null as their writeTo default, so an empty
     * string differs from it.
     */
    public String fillColorText;
    public String strokeColorText;

    public Feature() {}

    /**
     * Only owner is set; every scalar keeps the value writeTo treats as its default, for example
     * strokeCap 2 against default 2.
     */
    public Feature(FilterInfo filterInfo) {
        this.owner = filterInfo;
    }

    /**
     * The field initializers, including strokeCap 2, strokeJoin 2 and miterLimit 7, run before
     * this body hands reader and moveNext to the inherited accept.
     */
    public Feature(ValueReader reader, boolean moveNext) {
        accept(reader, moveNext);
    }

    @Override
    public void setStrokeCap(byte value) {
        this.strokeCap = value;
    }

    @Override
    public void setMiterLimit(float value) {
        this.miterLimit = value;
    }

    @Override
    public void setStrokeColor(ColorSpec value) {
        this.strokeColor = value;
    }

    @Override
    public void setFillBlur(StrokeStyle value) {
        this.fillBlur = value;
    }

    @Override
    public void setShadow(ShadowParams value) {
        this.shadow = value;
    }

    @Override
    public void setItems(Sequence value) {
        this.items = value;
    }

    @Override
    public void setMirror(Dimension value) {
        this.mirror = value;
    }

    @Override
    public void setTransform(GradientTransform value) {
        this.transform = value;
    }

    @Override
    public void setFillSource(TcpSettings value) {
        this.fillSource = value;
    }

    @Override
    public void setPalette(FavoriteColors value) {
        this.palette = value;
    }

    @Override
    public void setStrokeColorText(String value) {
        this.strokeColorText = value;
    }

    @Override
    public void setFillColorText(String value) {
        this.fillColorText = value;
    }

    @Override
    public void setFillColor(ColorSpec value) {
        this.fillColor = value;
    }

    @Override
    public void setStrokeBlur(StrokeStyle value) {
        this.strokeBlur = value;
    }

    @Override
    public void setStrokeJoin(byte value) {
        this.strokeJoin = value;
    }

    /**
     * The payload lives in extra (field 20), not in id (field 16), which setId fills.
     */
    @Override
    public void setPayload(byte[] value) {
        this.extra = value;
    }

    @Override
    public void setStrokeWidth(float value) {
        this.strokeWidth = value;
    }

    @Override
    public void setStrokeSource(TcpSettings value) {
        this.strokeSource = value;
    }

    @Override
    public void setShadowId(String value) {
        this.shadowId = value;
    }

    @Override
    public void setBlur(StrokeStyle value) {
        this.blur = value;
    }

    @Override
    public void setId(byte[] value) {
        this.id = value;
    }

    @Override
    protected void readField(ValueReader reader, int fieldId) {
        // Each case assigns the whole field, so an id seen twice keeps only the later value. For
        // example, a second id 17 replaces the first ColorSpec rather than merging with it.
        switch (fieldId) {
            case 1:
                // Decoded as a nested FilterInfo, the counterpart of writeMessage for id 1.
                owner = readNested(reader, FilterInfo.class);
                break;
            case 2:
                flags = reader.readByte();
                break;
            case 3:
                lineWidth = reader.readFloat();
                break;
            case 4:
                opacity = reader.readFloat();
                break;
            case 5:
                offsetX = reader.readFloat();
                break;
            case 6:
                offsetY = reader.readFloat();
                break;
            case 7:
                rotation = reader.readFloat();
                break;
            case 8:
                align = reader.readByte();
                break;
            case 9:
                scale = reader.readFloat();
                break;
            case 10:
                width = reader.readFloat();
                break;
            case 11:
                strokeWidth = reader.readFloat();
                break;
            case 12:
                // A field 12 carrying 2 stores the value strokeCap already held, which writeTo
                // also uses as its default.
                strokeCap = reader.readByte();
                break;
            case 13:
                strokeJoin = reader.readByte();
                break;
            case 14:
                miterLimit = reader.readFloat();
                break;
            case 15:
                transform = readNested(reader, GradientTransform.class);
                break;
            case 16:
                // Cases 16 and 20 both use readBytes; exchanging their numbers would swap what
                // getId and getPayload return.
                id = reader.readBytes();
                break;
            case 17:
                fillColor = readNested(reader, ColorSpec.class);
                break;
            case 18:
                strokeColor = readNested(reader, ColorSpec.class);
                break;
            case 19:
                shadow = readNested(reader, ShadowParams.class);
                break;
            case 20:
                extra = reader.readBytes();
                break;
            case 21:
                blur = readNested(reader, StrokeStyle.class);
                break;
            case 22:
                // palette is read with readIntArray, the counterpart of writeIntArray for field 22,
                // not with readNested.
                palette = readIntArray(reader);
                break;
            case 23:
                fillSource = readNested(reader, TcpSettings.class);
                break;
            case 24:
                strokeSource = readNested(reader, TcpSettings.class);
                break;
            case 25:
                fillColorText = reader.readString();
                break;
            case 26:
                strokeColorText = reader.readString();
                break;
            case 27:
                shadowId = reader.readString();
                break;
            case 28:
                fillBlur = readNested(reader, StrokeStyle.class);
                break;
            case 29:
                strokeBlur = readNested(reader, StrokeStyle.class);
                break;
            case 30:
                mirror = readNested(reader, Dimension.class);
                break;
            case 31:
                items = readNested(reader, Sequence.class);
                break;
            default:
                // An id outside 1 to 31, such as 32, changes no field and is handed to
                // reader.skip.
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        // Each id here must match its case in readField, and ids go out in ascending order.
        writeMessage(writer, 1, owner);
        writeByteIfDiff(writer, 2, flags, (byte) 0);
        writeFloatIfDiff(writer, 3, lineWidth, 0f);
        writeFloatIfDiff(writer, 4, opacity, 0f);
        writeFloatIfDiff(writer, 5, offsetX, 0f);
        writeFloatIfDiff(writer, 6, offsetY, 0f);
        writeFloatIfDiff(writer, 7, rotation, 0f);
        writeByteIfDiff(writer, 8, align, (byte) 0);
        writeFloatIfDiff(writer, 9, scale, 0f);
        writeFloatIfDiff(writer, 10, width, 0f);
        writeFloatIfDiff(writer, 11, strokeWidth, 0f);
        // Setting strokeCap to 0 makes it differ from this default of 2, so 0 reaches
        // writeByteIfDiff as a non-default value.
        writeByteIfDiff(writer, 12, strokeCap, (byte) 2);
        writeByteIfDiff(writer, 13, strokeJoin, (byte) 2);
        writeFloatIfDiff(writer, 14, miterLimit, 7f);
        writeMessage(writer, 15, transform);
        // id goes out as field 16 and extra as field 20 below, mirroring cases 16 and 20 of
        // readField.
        writeBytes(writer, 16, id);
        writeMessage(writer, 17, fillColor);
        writeMessage(writer, 18, strokeColor);
        writeMessage(writer, 19, shadow);
        writeBytes(writer, 20, extra);
        writeMessage(writer, 21, blur);
        writeIntArray(writer, 22, palette);
        writeMessage(writer, 23, fillSource);
        writeMessage(writer, 24, strokeSource);
        // The three strings use null as their default, so an empty string still differs from it.
        writeStringIfDiff(writer, 25, fillColorText, null);
        writeStringIfDiff(writer, 26, strokeColorText, null);
        // shadowId takes id 27, after the colour texts, although it is the first field declared.
        writeStringIfDiff(writer, 27, shadowId, null);
        writeMessage(writer, 28, fillBlur);
        writeMessage(writer, 29, strokeBlur);
        writeMessage(writer, 30, mirror);
        writeMessage(writer, 31, items);
    }

    /**
     * Returns the live ColorSpec, so changing its kind changes what field 17 carries on the next
     * writeTo.
     */
    @Override
    public ColorSpec getFillColor() {
        return this.fillColor;
    }

    @Override
    public ColorSpec getStrokeColor() {
        return this.strokeColor;
    }

    /**
     * Returns the stored array itself, so changes made through it show in field 16 on the next
     * writeTo.
     */
    @Override
    public byte[] getId() {
        return this.id;
    }

    @Override
    public Sequence getItems() {
        return this.items;
    }

    @Override
    public String getStrokeColorText() {
        return this.strokeColorText;
    }

    @Override
    public String getShadowId() {
        return this.shadowId;
    }

    @Override
    public FavoriteColors getPalette() {
        return this.palette;
    }

    @Override
    public StrokeStyle getBlur() {
        return this.blur;
    }

    @Override
    public StrokeStyle getStrokeBlur() {
        return this.strokeBlur;
    }

    @Override
    public StrokeStyle getFillBlur() {
        return this.fillBlur;
    }

    @Override
    public float getMiterLimit() {
        return this.miterLimit;
    }

    @Override
    public TcpSettings getFillSource() {
        return this.fillSource;
    }

    @Override
    public TcpSettings getStrokeSource() {
        return this.strokeSource;
    }

    @Override
    public byte getStrokeCap() {
        return this.strokeCap;
    }

    @Override
    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    @Override
    public ShadowParams getShadow() {
        return this.shadow;
    }

    @Override
    public byte getStrokeJoin() {
        return this.strokeJoin;
    }

    @Override
    public Dimension getMirror() {
        return this.mirror;
    }

    @Override
    public GradientTransform getTransform() {
        return this.transform;
    }

    @Override
    public String getFillColorText() {
        return this.fillColorText;
    }

    /**
     * Returns the array reference held in extra, so changes made through it show in field 20 on
     * the next writeTo.
     */
    @Override
    public byte[] getPayload() {
        return this.extra;
    }

}
