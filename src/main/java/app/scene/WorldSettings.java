/*
 * Holds a full set of shape attributes as one message and exposes them through ShapeAttributes
 * getters and setters that read and write the fields directly. readField switches on the tag and
 * fills one field per call, decoding nested records with readNested, strings with readString and
 * the id with readBytes. writeTo emits every field in ascending tag order against per-field
 * defaults. ColorSpec, TcpSettings and StrokeStyle each appear under more than one tag, so only
 * the tag number decides which field a nested record lands in.
 */
package app.scene;

import app.util.FavoriteColors;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Settings record with 27 fields under tags 1-27 in declaration order. Most primitives default to
 * 0, but strokeCap and strokeJoin start at 2 and miterLimit at 7.0f.
 *
 * Roles (arc, TileDrawable kind 2): mode; x, y, width, height = the box; startAngle, sweepAngle.
 */
public class WorldSettings extends AbstractMessage implements ShapeAttributes {
    /**
     * The explicit 0 equals both the Java default and the default that writeTo passes for tag 1.
     */
    public byte mode = 0;
    public float x;
    public float y;
    public float width;
    public float height;
    public float startAngle;
    public float sweepAngle;
    public float strokeWidth;
    public String fillColorText;
    public String strokeColorText;
    /**
     * These initializers must match the defaults passed to writeIntIfDiff and writeFloatIfDiff in
     * writeTo. A value equal to its default is not written, and the reader leaves the field at its
     * initializer, so both sides agree. Changing only one side breaks this. For example, strokeCap
     * 2 would be omitted on write but read back as whatever the new initializer is.
     */
    public byte strokeCap = 2;
    public byte strokeJoin = 2;
    public float miterLimit = 7.0f;
    public GradientTransform transform;
    public String shadowId;
    /**
     * Raw bytes under tag 16, read with readBytes and written with writeBytes rather than an
     * IfDiff helper.
     */
    public byte[] id;
    public ColorSpec fillColor;
    public ColorSpec strokeColor;
    public ShadowParams shadow;
    public StrokeStyle blur;
    /**
     * The only field handled with readIntArray and writeIntArray, both under tag 21, rather than
     * as a nested message.
     */
    public FavoriteColors palette;
    public TcpSettings fillSource;
    public TcpSettings strokeSource;
    public StrokeStyle fillBlur;
    public StrokeStyle strokeBlur;
    public Dimension mirror;
    public Sequence items;

    public WorldSettings() {
    }

    /**
     * Sets only the three positions and three extents. Every other field keeps its initializer,
     * such as strokeCap 2 and miterLimit 7.0f.
     */
    public WorldSettings(float posX, float posY, float posZ, float width, float height, float depth) {
        // Arguments shift by one slot after posY: new WorldSettings(1, 2, 3, 4, 5, 6) gives x 1, y
        // 2, width 3, height 4, startAngle 5 and sweepAngle 6, and strokeWidth is left at 0.
        this.x = posX;
        this.y = posY;
        this.width = posZ;
        this.height = width;
        this.startAngle = height;
        this.sweepAngle = depth;
    }

    public WorldSettings(ValueReader reader, boolean unused) {
        accept(reader, unused);
    }

    /**
     * Plain assignment with no range check; any byte is accepted and sent under tag 11.
     */
    @Override
    public void setStrokeCap(byte speed) {
        this.strokeCap = speed;
    }

    /**
     * Also unchecked; setting 7.0f makes tag 13 match a fresh instance.
     */
    @Override
    public void setMiterLimit(float volume) {
        this.miterLimit = volume;
    }

    /**
     * Setters store references as given, so later changes to the passed object show up in this
     * record and in its next writeTo.
     */
    @Override
    public void setStrokeColor(ColorSpec secondary) {
        this.strokeColor = secondary;
    }

    @Override
    public void setFillBlur(StrokeStyle origin) {
        this.fillBlur = origin;
    }

    @Override
    public void setShadow(ShadowParams tracker) {
        this.shadow = tracker;
    }

    @Override
    public void setItems(Sequence sound) {
        this.items = sound;
    }

    @Override
    public void setMirror(Dimension size) {
        this.mirror = size;
    }

    @Override
    public void setTransform(GradientTransform shapeList) {
        this.transform = shapeList;
    }

    @Override
    public void setFillSource(TcpSettings head) {
        this.fillSource = head;
    }

    @Override
    public void setPalette(FavoriteColors bounds) {
        this.palette = bounds;
    }

    @Override
    protected void readField(ValueReader reader, int tag) {
        // Fields may arrive in any order, and a repeated tag overwrites the earlier value, because
        // each case just assigns.
        switch (tag) {
            case 1:
                mode = reader.readByte();
                break;
            case 2:
                x = reader.readFloat();
                break;
            case 3:
                y = reader.readFloat();
                break;
            case 4:
                width = reader.readFloat();
                break;
            case 5:
                height = reader.readFloat();
                break;
            case 6:
                startAngle = reader.readFloat();
                break;
            case 7:
                sweepAngle = reader.readFloat();
                break;
            case 8:
                strokeWidth = reader.readFloat();
                break;
            case 9:
                fillColorText = reader.readString();
                break;
            case 10:
                strokeColorText = reader.readString();
                break;
            case 11:
                strokeCap = reader.readByte();
                break;
            case 12:
                strokeJoin = reader.readByte();
                break;
            case 13:
                miterLimit = reader.readFloat();
                break;
            case 14:
                // The nested cases assign the readNested result directly, without the null check
                // the list classes use, so a null result clears the field.
                transform = readNested(reader, GradientTransform.class);
                break;
            case 15:
                shadowId = reader.readString();
                break;
            case 16:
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
                blur = readNested(reader, StrokeStyle.class);
                break;
            case 21:
                // Stored as returned; writeTo sends it back through writeIntArray under the same
                // tag.
                palette = readIntArray(reader);
                break;
            case 22:
                // Tags 22 and 23 decode the same type, so swapping these two case labels would
                // load stroke data into fillSource with no error.
                fillSource = readNested(reader, TcpSettings.class);
                break;
            case 23:
                strokeSource = readNested(reader, TcpSettings.class);
                break;
            case 24:
                fillBlur = readNested(reader, StrokeStyle.class);
                break;
            case 25:
                strokeBlur = readNested(reader, StrokeStyle.class);
                break;
            case 26:
                mirror = readNested(reader, Dimension.class);
                break;
            case 27:
                items = readNested(reader, Sequence.class);
                break;
            default:
                reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        // The order follows tags 1 to 27, the same order in which readField lists its cases.
        writeIntIfDiff(writer, 1, mode, 0);
        writeFloatIfDiff(writer, 2, x, 0.0f);
        writeFloatIfDiff(writer, 3, y, 0.0f);
        writeFloatIfDiff(writer, 4, width, 0.0f);
        writeFloatIfDiff(writer, 5, height, 0.0f);
        writeFloatIfDiff(writer, 6, startAngle, 0.0f);
        writeFloatIfDiff(writer, 7, sweepAngle, 0.0f);
        writeFloatIfDiff(writer, 8, strokeWidth, 0.0f);
        writeStringIfDiff(writer, 9, fillColorText, null);
        writeStringIfDiff(writer, 10, strokeColorText, null);
        // The defaults 2, 2 and 7.0f here mirror the field initializers for strokeCap, strokeJoin
        // and miterLimit.
        writeIntIfDiff(writer, 11, strokeCap, 2);
        writeIntIfDiff(writer, 12, strokeJoin, 2);
        writeFloatIfDiff(writer, 13, miterLimit, 7.0f);
        // Nested records, the id bytes and the palette go through writeMessage, writeBytes and
        // writeIntArray with no default argument, so their handling of null lives in those
        // helpers.
        writeMessage(writer, 14, transform);
        writeStringIfDiff(writer, 15, shadowId, null);
        writeBytes(writer, 16, id);
        writeMessage(writer, 17, fillColor);
        writeMessage(writer, 18, strokeColor);
        writeMessage(writer, 19, shadow);
        writeMessage(writer, 20, blur);
        writeIntArray(writer, 21, palette);
        writeMessage(writer, 22, fillSource);
        writeMessage(writer, 23, strokeSource);
        writeMessage(writer, 24, fillBlur);
        writeMessage(writer, 25, strokeBlur);
        writeMessage(writer, 26, mirror);
        writeMessage(writer, 27, items);
    }

    @Override
    public void setStrokeColorText(String author) {
        this.strokeColorText = author;
    }

    /**
     * Returns the tag 17 record, which may be null; the tag 18 stroke color has the same type.
     */
    @Override
    public ColorSpec getFillColor() {
        return fillColor;
    }

    @Override
    public void setStrokeJoin(byte lives) {
        this.strokeJoin = lives;
    }

    @Override
    public void setStrokeWidth(float opacity) {
        this.strokeWidth = opacity;
    }

    @Override
    public void setFillColor(ColorSpec primary) {
        this.fillColor = primary;
    }

    @Override
    public void setStrokeBlur(StrokeStyle destination) {
        this.strokeBlur = destination;
    }

    /**
     * Stored under tag 23; passing the fill source object here makes both tags encode the same
     * instance.
     */
    @Override
    public void setStrokeSource(TcpSettings tail) {
        this.strokeSource = tail;
    }

    @Override
    public void setFillColorText(String label) {
        this.fillColorText = label;
    }

    @Override
    public ColorSpec getStrokeColor() {
        return strokeColor;
    }

    @Override
    public void setBlur(StrokeStyle target) {
        this.blur = target;
    }

    @Override
    public void setShadowId(String comment) {
        this.shadowId = comment;
    }

    /**
     * Keeps the caller's array itself, so changes to it after this call alter what writeTo sends
     * under tag 16.
     */
    @Override
    public void setId(byte[] icon) {
        this.id = icon;
    }

    /**
     * Returns the stored array, not a copy, so writing into it changes this record.
     */
    @Override
    public byte[] getId() {
        return id;
    }

    @Override
    public Sequence getItems() {
        return items;
    }

    @Override
    public String getStrokeColorText() {
        return strokeColorText;
    }

    @Override
    public String getShadowId() {
        return shadowId;
    }

    /**
     * Returns null until set or read from tag 21.
     */
    @Override
    public FavoriteColors getPalette() {
        return palette;
    }

    @Override
    public StrokeStyle getBlur() {
        return blur;
    }

    @Override
    public StrokeStyle getStrokeBlur() {
        return strokeBlur;
    }

    @Override
    public StrokeStyle getFillBlur() {
        return fillBlur;
    }

    /**
     * Returns 7.0f on a fresh instance until set or read from tag 13.
     */
    @Override
    public float getMiterLimit() {
        return miterLimit;
    }

    @Override
    public TcpSettings getFillSource() {
        return fillSource;
    }

    @Override
    public TcpSettings getStrokeSource() {
        return strokeSource;
    }

    /**
     * Returns 2 on a fresh instance until set or read from tag 11; getStrokeJoin does the same
     * with tag 12.
     */
    @Override
    public byte getStrokeCap() {
        return strokeCap;
    }

    @Override
    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public ShadowParams getShadow() {
        return shadow;
    }

    @Override
    public byte getStrokeJoin() {
        return strokeJoin;
    }

    @Override
    public Dimension getMirror() {
        return mirror;
    }

    /**
     * Returns the live GradientTransform, so appending to its getEntries list changes what is
     * written under tag 14.
     */
    @Override
    public GradientTransform getTransform() {
        return transform;
    }

    /**
     * Returns null until set or read from tag 9; this text is separate from the ColorSpec that
     * fillColor holds under tag 17.
     */
    @Override
    public String getFillColorText() {
        return fillColorText;
    }
}
