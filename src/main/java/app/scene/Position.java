package app.scene;

import app.util.FavoriteColors;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Record with its own numbering from 1 to 23. Ids differ from Feature for the same names (height
 * is 4 here and 11 there), so data written by one cannot be read as the other.
 */
public class Position extends AbstractMessage implements Record {

    public float height;
    public String label;
    public String caption;
    public GradientTransform paint;
    public String title;
    public byte[] data;
    public ColorSpec valueA;
    public ColorSpec valueB;
    public ShadowParams layout;
    public StrokeStyle meta;
    public FavoriteColors target;
    public TcpSettings start;
    public TcpSettings end;
    public StrokeStyle header;
    public StrokeStyle footer;
    public Dimension border;
    public Sequence fill;
    /**
     * Keep these three initializers equal to the defaults passed for fields 7, 8 and 9 in writeTo.
     * A field left out of the stream is restored from the initializer on read.
     */
    public byte minZoom = 2;
    public byte maxZoom = 2;
    public float threshold = 7f;
    public float x;
    public float y;
    public float z;

    public Position() {}

    /**
     * Sets only the coordinates. Other fields keep their initial values, including minZoom 2,
     * maxZoom 2 and threshold 7.
     */
    public Position(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Position(ValueReader reader, boolean moveNext) {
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
    public void setMaxZoom(byte value) {
        this.maxZoom = value;
    }

    @Override
    public void setHeight(float value) {
        this.height = value;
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
    public void setEnd(TcpSettings value) {
        this.end = value;
    }

    @Override
    public void setLabel(String value) {
        this.label = value;
    }

    @Override
    public void setMeta(StrokeStyle value) {
        this.meta = value;
    }

    @Override
    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * Stores the array reference without copying, so later changes to the caller's array show
     * through.
     */
    @Override
    public void setData(byte[] value) {
        this.data = value;
    }

    /**
     * Reads one field by id. Unknown ids are skipped, and a repeated id overwrites the value read
     * earlier.
     */
    @Override
    protected void readField(ValueReader reader, int fieldId) {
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
                height = reader.readFloat();
                break;
            case 5:
                label = reader.readString();
                break;
            case 6:
                caption = reader.readString();
                break;
            case 7:
                minZoom = reader.readByte();
                break;
            case 8:
                maxZoom = reader.readByte();
                break;
            case 9:
                threshold = reader.readFloat();
                break;
            case 10:
                paint = readNested(reader, GradientTransform.class);
                break;
            case 11:
                title = reader.readString();
                break;
            case 12:
                data = reader.readBytes();
                break;
            case 13:
                valueA = readNested(reader, ColorSpec.class);
                break;
            case 14:
                valueB = readNested(reader, ColorSpec.class);
                break;
            case 15:
                layout = readNested(reader, ShadowParams.class);
                break;
            case 16:
                meta = readNested(reader, StrokeStyle.class);
                break;
            case 17:
                // target is read with readIntArray, paired with writeIntArray for field 17.
                target = readIntArray(reader);
                break;
            case 18:
                start = readNested(reader, TcpSettings.class);
                break;
            case 19:
                end = readNested(reader, TcpSettings.class);
                break;
            case 20:
                header = readNested(reader, StrokeStyle.class);
                break;
            case 21:
                footer = readNested(reader, StrokeStyle.class);
                break;
            case 22:
                border = readNested(reader, Dimension.class);
                break;
            case 23:
                fill = readNested(reader, Sequence.class);
                break;
            default:
                reader.skip();
                break;
        }
    }

    /**
     * Writes fields in ascending id order, starting with x, y and z as fields 1 to 3.
     */
    @Override
    public void writeTo(ValueWriter writer) {
        writeFloatIfDiff(writer, 1, x, 0f);
        writeFloatIfDiff(writer, 2, y, 0f);
        writeFloatIfDiff(writer, 3, z, 0f);
        writeFloatIfDiff(writer, 4, height, 0f);
        writeStringIfDiff(writer, 5, label, null);
        writeStringIfDiff(writer, 6, caption, null);
        // These defaults (2, 2, 7) must match the initializers above, or a read will differ from
        // what was written.
        writeByteIfDiff(writer, 7, minZoom, (byte) 2);
        writeByteIfDiff(writer, 8, maxZoom, (byte) 2);
        writeFloatIfDiff(writer, 9, threshold, 7f);
        writeMessage(writer, 10, paint);
        writeStringIfDiff(writer, 11, title, null);
        writeBytes(writer, 12, data);
        writeMessage(writer, 13, valueA);
        writeMessage(writer, 14, valueB);
        writeMessage(writer, 15, layout);
        writeMessage(writer, 16, meta);
        writeIntArray(writer, 17, target);
        writeMessage(writer, 18, start);
        writeMessage(writer, 19, end);
        writeMessage(writer, 20, header);
        writeMessage(writer, 21, footer);
        writeMessage(writer, 22, border);
        writeMessage(writer, 23, fill);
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

}
