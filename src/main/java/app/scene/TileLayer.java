package app.scene;

import app.util.FavoriteColors;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Wire message for a tile layer. It carries the same style fields as PathInput but under different
 * numbers: key is 13 here and 11 there. Encoded bytes of one type cannot be read as the other.
 * This class has no payload or transient cache.
 */
public class TileLayer extends AbstractMessage implements Styleable {

  public float originX, originY, width, height;
  public boolean visible;
  public float alpha;
  public String name, tag;
  /**
   * mode, flags and size must start at the same 2, 2 and 7f that writeTo omits. Otherwise a value
   * equal to the write default would read back as the initializer.
   */
  public byte   mode = 2;
  public byte   flags = 2;
  public float  size = 7f;
  public GradientTransform   shape;

  public ColorSpec first, second;

  public ShadowParams style;
  public StrokeStyle parent, right, left;

  public String key;
  public byte[] data;
  public TcpSettings start, end;
  public FavoriteColors    location;

  public Dimension   border;
  public Sequence fill;

  public TileLayer() {}

  /**
   * Sets only geometry and visibility. mode, flags and size keep their initializers 2, 2 and 7f.
   */
  public TileLayer(float originX, float originY, float width, float height, boolean visible) {
    this.originX = originX;
    this.originY = originY;
    this.width = width;
    this.height = height;
    this.visible = visible;
  }

  public TileLayer(ValueReader in, boolean limit) {
    accept(in, limit);
  }

  @Override
  protected void readField(ValueReader in, int field) {
    switch (field) {
      case 1:
        originX = in.readFloat();
        break;
      case 2:
        originY = in.readFloat();
        break;
      case 3:
        width = in.readFloat();
        break;
      case 4:
        height = in.readFloat();
        break;
      case 5:
        visible = in.readBoolean();
        break;
      case 6:
        alpha = in.readFloat();
        break;
      case 7:
        name = in.readString();
        break;
      case 8:
        tag = in.readString();
        break;
      case 9:
        mode = in.readByte();
        break;
      case 10:
        flags = in.readByte();
        break;
      case 11:
        size = in.readFloat();
        break;
      case 12:
        shape = readNested(in, GradientTransform.class);
        break;
      case 13:
        key = in.readString();
        break;
      case 14:
        data = in.readBytes();
        break;
      case 15:
        first = readNested(in, ColorSpec.class);
        break;
      case 16:
        second = readNested(in, ColorSpec.class);
        break;
      case 17:
        style = readNested(in, ShadowParams.class);
        break;
      case 18:
        parent = readNested(in, StrokeStyle.class);
        break;
      case 19:
        location = readIntArray(in);
        break;
      case 20:
        start = readNested(in, TcpSettings.class);
        break;
      case 21:
        end = readNested(in, TcpSettings.class);
        break;
      case 22:
        left = readNested(in, StrokeStyle.class);
        break;
      case 23:
        right = readNested(in, StrokeStyle.class);
        break;
      case 24:
        border = readNested(in, Dimension.class);
        break;
      case 25:
        fill = readNested(in, Sequence.class);
        break;
      default:
        in.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter out) {
    // All four geometry floats are omitted at 0. A zero-sized layer at the origin writes nothing
    // for them and still reads back the same.
    writeFloatIfDiff(out, 1, originX, 0);
    writeFloatIfDiff(out, 2, originY, 0);
    writeFloatIfDiff(out, 3, width, 0);
    writeFloatIfDiff(out, 4, height, 0);
    writeBoolIfDiff(out, 5, visible, false);
    writeFloatIfDiff(out, 6, alpha, 0);
    writeStringIfDiff(out, 7, name, null);
    writeStringIfDiff(out, 8, tag, null);
    writeByteIfDiff(out, 9, mode, (byte) 2);
    writeByteIfDiff(out, 10, flags, (byte) 2);
    writeFloatIfDiff(out, 11, size, 7f);
    writeMessage(out, 12, shape);
    writeStringIfDiff(out, 13, key, null);
    writeBytes(out, 14, data);
    writeMessage(out, 15, first);
    writeMessage(out, 16, second);
    writeMessage(out, 17, style);
    writeMessage(out, 18, parent);
    writeIntArray(out, 19, location);
    writeMessage(out, 20, start);
    writeMessage(out, 21, end);
    writeMessage(out, 22, left);
    writeMessage(out, 23, right);
    writeMessage(out, 24, border);
    writeMessage(out, 25, fill);
  }

  @Override
  public ColorSpec getFirst() {
    return first;
  }
  @Override
  public void setFlags(byte flags) {
    this.flags = flags;
  }
  /**
   * The Styleable opacity is stored in alpha (field 6), and getOpacity returns alpha.
   */
  @Override
  public void setOpacity(float opacity) {
    this.alpha = opacity;
  }
  @Override
  public void setFirst(ColorSpec first) {
    this.first = first;
  }
  @Override
  public void setRight(StrokeStyle right) {
    this.right = right;
  }
  @Override
  public void setEnd(TcpSettings end) {
    this.end = end;
  }
  /**
   * The Styleable label is stored in name (field 7), and getLabel returns name.
   */
  @Override
  public void setLabel(String label) {
    this.name = label;
  }
  @Override
  public void setMode(byte mode) {
    this.mode = mode;
  }
  @Override
  public ColorSpec getSecond() {
    return second;
  }
  @Override
  public void setSecond(ColorSpec second) {
    this.second = second;
  }
  @Override
  public void setLeft(StrokeStyle left) {
    this.left = left;
  }
  @Override
  public void setStyle(ShadowParams style) {
    this.style = style;
  }
  @Override
  public void setParent(StrokeStyle parent) {
    this.parent = parent;
  }
  @Override
  public void setKey(String key) {
    this.key = key;
  }
  @Override
  public void setStart(TcpSettings start) {
    this.start = start;
  }
  @Override
  public void setData(byte[] data) {
    this.data = data;
  }
  @Override
  public byte[] getData() {
    return data;
  }
  @Override
  public Sequence getFill() {
    return fill;
  }
  /**
   * The Styleable title is stored in tag (field 8), and getTitle reads it back from the same
   * field.
   */
  @Override
  public void setTitle(String tag) {
    this.tag = tag;
  }
  @Override
  public void setFill(Sequence fill) {
    this.fill = fill;
  }
  @Override
  public void setBorder(Dimension border) {
    this.border = border;
  }
  @Override
  public void setSize(float size) {
    this.size = size;
  }
  @Override
  public void setLocation(FavoriteColors location) {
    this.location = location;
  }
  @Override
  public String getTitle() {
    return tag;
  }
  @Override
  public String getKey() {
    return key;
  }
  @Override
  public FavoriteColors getLocation() {
    return location;
  }
  @Override
  public StrokeStyle getParent() {
    return parent;
  }
  @Override
  public StrokeStyle getRight() {
    return right;
  }
  @Override
  public StrokeStyle getLeft() {
    return left;
  }
  @Override
  public float getSize() {
    return size;
  }
  @Override
  public void setShape(GradientTransform shape) {
    this.shape = shape;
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
  public byte getMode() {
    return mode;
  }
  @Override
  public float getOpacity() {
    return alpha;
  }
  @Override
  public ShadowParams getStyle() {
    return style;
  }
  @Override
  public byte getFlags() {
    return flags;
  }
  @Override
  public Dimension getBorder() {
    return border;
  }
  @Override
  public GradientTransform getShape() {
    return shape;
  }
  @Override
  public String getLabel() {
    return name;
  }
}
