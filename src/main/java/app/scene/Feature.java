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
 */
public class Feature extends AbstractMessage implements Record, ByteDataHolder {

    public String title;
    public StrokeStyle header;
    public StrokeStyle footer;
    public Dimension border;
    public Sequence fill;
    public byte flags;
    public float lineWidth;
    public float opacity;
    public float offsetX;
    public float offsetY;
    public float rotation;
    public byte align;
    public float scale;
    public float width;
    public float height;
    /**
     * minZoom, maxZoom and threshold start at 2, 2 and 7 rather than zero. writeTo passes these
     * same numbers as the defaults for fields 12, 13 and 14. A field missing from the stream keeps
     * its initializer on read, so change the initializer and the writeTo default together.
     */
    public byte minZoom = 2;
    public byte maxZoom = 2;
    public float threshold = 7f;
    public FilterInfo owner;
    public byte[] data;
    public byte[] extra;
    public GradientTransform paint;
    public ColorSpec valueA;
    public ColorSpec valueB;
    public ShadowParams layout;
    public StrokeStyle meta;
    public FavoriteColors target;
    public TcpSettings start;
    public TcpSettings end;
    public String label;
    public String caption;

    public Feature() {}

    /**
     * Sets only owner, which is field 1. Every other field keeps its initial value.
     */
    public Feature(FilterInfo filterInfo) {
        this.owner = filterInfo;
    }

    /**
     * Fills fields from the reader. moveNext is handed unchanged to accept.
     */
    public Feature(ValueReader reader, boolean moveNext) {
        accept(reader, moveNext);
    }

    @Override
    public void setMinZoom(byte value) {
        this.minZoom = value;
    }

    @Override
    public void setThreshold(float value) {
        this.threshold = value;
    }

    @Override
    public void setValueB(ColorSpec value) {
        this.valueB = value;
    }

    @Override
    public void setHeader(StrokeStyle value) {
        this.header = value;
    }

    @Override
    public void setLayout(ShadowParams value) {
        this.layout = value;
    }

    @Override
    public void setFill(Sequence value) {
        this.fill = value;
    }

    @Override
    public void setBorder(Dimension value) {
        this.border = value;
    }

    @Override
    public void setPaint(GradientTransform value) {
        this.paint = value;
    }

    @Override
    public void setStart(TcpSettings value) {
        this.start = value;
    }

    @Override
    public void setTarget(FavoriteColors value) {
        this.target = value;
    }

    @Override
    public void setCaption(String value) {
        this.caption = value;
    }

    @Override
    public void setLabel(String value) {
        this.label = value;
    }

    @Override
    public void setValueA(ColorSpec value) {
        this.valueA = value;
    }

    @Override
    public void setFooter(StrokeStyle value) {
        this.footer = value;
    }

    @Override
    public void setMaxZoom(byte value) {
        this.maxZoom = value;
    }

    /**
     * The payload lives in extra (field 20), not in data (field 16), which setData fills.
     */
    @Override
    public void setPayload(byte[] value) {
        this.extra = value;
    }

    @Override
    public void setHeight(float value) {
        this.height = value;
    }

    @Override
    public void setEnd(TcpSettings value) {
        this.end = value;
    }

    @Override
    public void setTitle(String value) {
        this.title = value;
    }

    @Override
    public void setMeta(StrokeStyle value) {
        this.meta = value;
    }

    @Override
    public void setData(byte[] value) {
        this.data = value;
    }

    /**
     * Reads one field by id. An id with no case is skipped, so streams carrying extra fields still
     * parse. A repeated id overwrites the value read earlier.
     */
    @Override
    protected void readField(ValueReader reader, int fieldId) {
        switch (fieldId) {
            case 1:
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
                height = reader.readFloat();
                break;
            case 12:
                minZoom = reader.readByte();
                break;
            case 13:
                maxZoom = reader.readByte();
                break;
            case 14:
                threshold = reader.readFloat();
                break;
            case 15:
                paint = readNested(reader, GradientTransform.class);
                break;
            case 16:
                data = reader.readBytes();
                break;
            case 17:
                valueA = readNested(reader, ColorSpec.class);
                break;
            case 18:
                valueB = readNested(reader, ColorSpec.class);
                break;
            case 19:
                layout = readNested(reader, ShadowParams.class);
                break;
            case 20:
                extra = reader.readBytes();
                break;
            case 21:
                meta = readNested(reader, StrokeStyle.class);
                break;
            case 22:
                // target is read with readIntArray, the counterpart of writeIntArray for field 22,
                // not with readNested.
                target = readIntArray(reader);
                break;
            case 23:
                start = readNested(reader, TcpSettings.class);
                break;
            case 24:
                end = readNested(reader, TcpSettings.class);
                break;
            case 25:
                label = reader.readString();
                break;
            case 26:
                caption = reader.readString();
                break;
            case 27:
                title = reader.readString();
                break;
            case 28:
                header = readNested(reader, StrokeStyle.class);
                break;
            case 29:
                footer = readNested(reader, StrokeStyle.class);
                break;
            case 30:
                border = readNested(reader, Dimension.class);
                break;
            case 31:
                fill = readNested(reader, Sequence.class);
                break;
            default:
                reader.skip();
                break;
        }
    }

    /**
     * Writes fields in ascending id order. Each scalar is passed with a default that must match
     * its field's initial value. Nested messages, byte arrays and strings go to helpers that
     * receive null when the field is unset.
     */
    @Override
    public void writeTo(ValueWriter writer) {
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
        writeFloatIfDiff(writer, 11, height, 0f);
        // These three defaults (2, 2, 7) must equal the field initializers above.
        writeByteIfDiff(writer, 12, minZoom, (byte) 2);
        writeByteIfDiff(writer, 13, maxZoom, (byte) 2);
        writeFloatIfDiff(writer, 14, threshold, 7f);
        writeMessage(writer, 15, paint);
        writeBytes(writer, 16, data);
        writeMessage(writer, 17, valueA);
        writeMessage(writer, 18, valueB);
        writeMessage(writer, 19, layout);
        writeBytes(writer, 20, extra);
        writeMessage(writer, 21, meta);
        writeIntArray(writer, 22, target);
        writeMessage(writer, 23, start);
        writeMessage(writer, 24, end);
        writeStringIfDiff(writer, 25, label, null);
        writeStringIfDiff(writer, 26, caption, null);
        writeStringIfDiff(writer, 27, title, null);
        writeMessage(writer, 28, header);
        writeMessage(writer, 29, footer);
        writeMessage(writer, 30, border);
        writeMessage(writer, 31, fill);
    }

    @Override
    public ColorSpec getValueA() {
        return this.valueA;
    }

    @Override
    public ColorSpec getValueB() {
        return this.valueB;
    }

    @Override
    public byte[] getData() {
        return this.data;
    }

    @Override
    public Sequence getFill() {
        return this.fill;
    }

    @Override
    public String getCaption() {
        return this.caption;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public FavoriteColors getTarget() {
        return this.target;
    }

    @Override
    public StrokeStyle getMeta() {
        return this.meta;
    }

    @Override
    public StrokeStyle getFooter() {
        return this.footer;
    }

    @Override
    public StrokeStyle getHeader() {
        return this.header;
    }

    @Override
    public float getThreshold() {
        return this.threshold;
    }

    @Override
    public TcpSettings getStart() {
        return this.start;
    }

    @Override
    public TcpSettings getEnd() {
        return this.end;
    }

    @Override
    public byte getMinZoom() {
        return this.minZoom;
    }

    @Override
    public float getHeight() {
        return this.height;
    }

    @Override
    public ShadowParams getLayout() {
        return this.layout;
    }

    @Override
    public byte getMaxZoom() {
        return this.maxZoom;
    }

    @Override
    public Dimension getBorder() {
        return this.border;
    }

    @Override
    public GradientTransform getPaint() {
        return this.paint;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public byte[] getPayload() {
        return this.extra;
    }

}
