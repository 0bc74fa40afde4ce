/*
 * Stores a shape's position as x, y and z, plus the styling fields Feature also carries, and maps
 * them to wire ids 1 to 23. The styling fields are colours, colour texts, sources, blurs, shadow,
 * transform, palette, mirror, items, id and stroke settings. Coordinates take ids 1 to 3, and the
 * styling ids follow in a different order from Feature's. It implements ShapeAttributes through
 * getters and setters that only read or assign fields, and has no owner, payload array, flags or
 * other Feature-only scalars. readField and writeTo must stay in step id by id.
 */
package app.scene;

import app.util.FavoriteColors;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Record with its own numbering from 1 to 23. Ids differ from Feature for the same names
 * (strokeWidth is 4 here and 11 there), so data written by one cannot be read as the other.
 *
 * Roles (circle, TileDrawable kind 3): x, y = centre, z = radius.
 */
public class Position extends AbstractMessage implements ShapeAttributes {

    /**
     * For example, a Position's x written as id 1 would be taken by Feature's case 1 as a nested
     * FilterInfo.
     */
    public float strokeWidth;
    public String fillColorText;
    public String strokeColorText;
    public GradientTransform transform;
    public String shadowId;
    /**
     * id is field 12 here; unlike Feature there is no extra array, so id is the only byte-array
     * field.
     */
    public byte[] id;
    public ColorSpec fillColor;
    public ColorSpec strokeColor;
    public ShadowParams shadow;
    public StrokeStyle blur;
    public FavoriteColors palette;
    public TcpSettings fillSource;
    public TcpSettings strokeSource;
    public StrokeStyle fillBlur;
    public StrokeStyle strokeBlur;
    public Dimension mirror;
    public Sequence items;
    /**
     * These start at 2, 2 and 7, the numbers writeTo passes as defaults for ids 7, 8 and 9; a
     * stream lacking those ids leaves these values in place.
     */
    public byte strokeCap = 2;
    public byte strokeJoin = 2;
    public float miterLimit = 7f;
    /**
     * x, y and z start at 0, equal to the 0f default writeTo pairs with ids 1 to 3, so Position(0,
     * 0, 0) matches the no-arg constructor in every field.
     */
    public float x;
    public float y;
    public float z;

    public Position() {}

    /**
     * Sets only the coordinates. Other fields keep their initial values, including strokeCap 2,
     * strokeJoin 2 and miterLimit 7.
     */
    public Position(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Initializers, including the 2, 2 and 7 stroke settings and zero coordinates, take effect
     * before reader and moveNext go to the inherited accept.
     */
    public Position(ValueReader reader, boolean moveNext) {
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
    public void setStrokeJoin(byte value) {
        this.strokeJoin = value;
    }

    @Override
    public void setStrokeWidth(float value) {
        this.strokeWidth = value;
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
    public void setStrokeSource(TcpSettings value) {
        this.strokeSource = value;
    }

    @Override
    public void setFillColorText(String value) {
        this.fillColorText = value;
    }

    @Override
    public void setBlur(StrokeStyle value) {
        this.blur = value;
    }

    @Override
    public void setShadowId(String value) {
        this.shadowId = value;
    }

    @Override
    public void setId(byte[] value) {
        this.id = value;
    }

    @Override
    protected void readField(ValueReader reader, int fieldId) {
        // Ids 1 to 3 fill the coordinates and the styling fields follow from 4; a repeated id
        // overwrites the value read before it.
        switch (fieldId) {
            case 1:
                x = reader.readFloat();
                break;
            case 2:
                y = reader.readFloat();
                break;
            case 3:
                z = reader.readFloat();
                break;
            case 4:
                strokeWidth = reader.readFloat();
                break;
            case 5:
                fillColorText = reader.readString();
                break;
            case 6:
                strokeColorText = reader.readString();
                break;
            case 7:
                // Cases 7 to 9 use the same read calls as Feature's cases 12 to 14; only the ids
                // differ.
                strokeCap = reader.readByte();
                break;
            case 8:
                strokeJoin = reader.readByte();
                break;
            case 9:
                miterLimit = reader.readFloat();
                break;
            case 10:
                transform = readNested(reader, GradientTransform.class);
                break;
            case 11:
                shadowId = reader.readString();
                break;
            case 12:
                // Stored directly as the array readBytes returns, which getId later hands back.
                id = reader.readBytes();
                break;
            case 13:
                fillColor = readNested(reader, ColorSpec.class);
                break;
            case 14:
                strokeColor = readNested(reader, ColorSpec.class);
                break;
            case 15:
                shadow = readNested(reader, ShadowParams.class);
                break;
            case 16:
                blur = readNested(reader, StrokeStyle.class);
                break;
            case 17:
                // palette is read with readIntArray, paired with writeIntArray for field 17.
                palette = readIntArray(reader);
                break;
            case 18:
                fillSource = readNested(reader, TcpSettings.class);
                break;
            case 19:
                strokeSource = readNested(reader, TcpSettings.class);
                break;
            case 20:
                fillBlur = readNested(reader, StrokeStyle.class);
                break;
            case 21:
                strokeBlur = readNested(reader, StrokeStyle.class);
                break;
            case 22:
                mirror = readNested(reader, Dimension.class);
                break;
            case 23:
                items = readNested(reader, Sequence.class);
                break;
            default:
                // Ids above 23, such as 24, are passed to reader.skip and change nothing.
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        // Writes ids 1 to 23 in ascending order, coordinates first; each call must use the same id
        // as its readField case.
        writeFloatIfDiff(writer, 1, x, 0f);
        writeFloatIfDiff(writer, 2, y, 0f);
        writeFloatIfDiff(writer, 3, z, 0f);
        writeFloatIfDiff(writer, 4, strokeWidth, 0f);
        writeStringIfDiff(writer, 5, fillColorText, null);
        writeStringIfDiff(writer, 6, strokeColorText, null);
        // Cap and join compare against 2 and the miter limit against 7f, matching the
        // initializers, so setStrokeJoin((byte) 2) leaves strokeJoin equal to its default.
        writeByteIfDiff(writer, 7, strokeCap, (byte) 2);
        writeByteIfDiff(writer, 8, strokeJoin, (byte) 2);
        writeFloatIfDiff(writer, 9, miterLimit, 7f);
        writeMessage(writer, 10, transform);
        // shadowId sits at 11 here, between transform and id, while Feature gives it 27.
        writeStringIfDiff(writer, 11, shadowId, null);
        writeBytes(writer, 12, id);
        writeMessage(writer, 13, fillColor);
        writeMessage(writer, 14, strokeColor);
        writeMessage(writer, 15, shadow);
        writeMessage(writer, 16, blur);
        writeIntArray(writer, 17, palette);
        writeMessage(writer, 18, fillSource);
        writeMessage(writer, 19, strokeSource);
        writeMessage(writer, 20, fillBlur);
        writeMessage(writer, 21, strokeBlur);
        writeMessage(writer, 22, mirror);
        writeMessage(writer, 23, items);
    }

    /**
     * Returns the live ColorSpec, so changing its kind changes what id 13 carries on the next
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
     * Returns the stored array, so changes made through it show in id 12 on the next writeTo.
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

}
