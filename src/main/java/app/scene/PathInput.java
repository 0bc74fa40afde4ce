package app.scene;

import app.cache.wire.ByteDataHolder;
import app.util.FavoriteColors;
import app.util.FilterMatrix;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Wire message for a styled path input. The field numbers 1 to 24 are fixed by both readField and
 * writeTo, so the two must change together. Unknown numbers are skipped on read.
 */
public class PathInput extends AbstractMessage implements Styleable, ByteDataHolder {

  public byte   kind = 0;
  public FilterMatrix target;
  public boolean enabled;
  public float  opacity;
  public String label, title;
  /**
   * mode, flags and size start at 2, 2 and 7f, and writeTo omits them at exactly those values. The
   * initializers and the writeTo defaults must agree. For example, with mode 2 nothing is written,
   * and a fresh reader restores 2 from the initializer.
   */
  public byte   mode = 2;
  public byte   flags = 2;
  public float  size = 7f;
  public GradientTransform   shape;
  public ColorSpec first, second;
  public ShadowParams style;
  public StrokeStyle parent, right, left;
  public String key;
  public byte[] data, extra;
  public TcpSettings start, end;
  public FavoriteColors    location;
  public Dimension   border;
  public Sequence fill;

  /**
   * Neither writeTo nor readField handles this field. It is lost on every round trip, and a parsed
   * instance starts with it null.
   */
  public transient RenderCache cache;

  public PathInput() {}
  public PathInput(byte kind, FilterMatrix area) {
    this.kind = kind;
    this.target = area;
  }

  /**
   * Fills the instance from in. Fields absent from the input keep their initializer values.
   */
  public PathInput(ValueReader in, boolean limit) {
    accept(in, limit);
  }

  @Override
  protected void readField(ValueReader in, int field) {
    switch (field) {
      case 1:
        kind = in.readByte();
        break;
      case 2:
        target = readFloatArray(in);
        break;
      case 3:
        enabled = in.readBoolean();
        break;
      case 4:
        opacity = in.readFloat();
        break;
      case 5:
        label = in.readString();
        break;
      case 6:
        title = in.readString();
        break;
      case 7:
        mode = in.readByte();
        break;
      case 8:
        flags = in.readByte();
        break;
      case 9:
        size = in.readFloat();
        break;
      case 10:
        shape = readNested(in, GradientTransform.class);
        break;
      case 11:
        key = in.readString();
        break;
      case 12:
        data = in.readBytes();
        break;
      case 13:
        first = readNested(in, ColorSpec.class);
        break;
      case 14:
        second = readNested(in, ColorSpec.class);
        break;
      case 15:
        style = readNested(in, ShadowParams.class);
        break;
      case 16:
        extra = in.readBytes();
        break;
      case 17:
        parent = readNested(in, StrokeStyle.class);
        break;
      case 18:
        location = readIntArray(in);
        break;
      case 19:
        start = readNested(in, TcpSettings.class);
        break;
      case 20:
        end = readNested(in, TcpSettings.class);
        break;
      case 21:
        left = readNested(in, StrokeStyle.class);
        break;
      case 22:
        right = readNested(in, StrokeStyle.class);
        break;
      case 23:
        border = readNested(in, Dimension.class);
        break;
      case 24:
        fill = readNested(in, Sequence.class);
        break;
      default:
        in.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter out) {
    // Each IfDiff default equals the field's initializer, so an omitted field and a default-valued
    // field read back the same.
    writeByteIfDiff(out, 1, kind, (byte) 0);
    writeFloatArray(out, 2, target);
    writeBoolIfDiff(out, 3, enabled, false);
    writeFloatIfDiff(out, 4, opacity, 0);
    writeStringIfDiff(out, 5, label, null);
    writeStringIfDiff(out, 6, title, null);
    writeByteIfDiff(out, 7, mode, (byte) 2);
    writeByteIfDiff(out, 8, flags, (byte) 2);
    writeFloatIfDiff(out, 9, size, 7f);
    writeMessage(out, 10, shape);
    writeStringIfDiff(out, 11, key, null);
    writeBytes(out, 12, data);
    writeMessage(out, 13, first);
    writeMessage(out, 14, second);
    writeMessage(out, 15, style);
    writeBytes(out, 16, extra);
    // parent is field 17, but left and right are 21 and 22. The wire numbers do not follow the
    // declaration grouping.
    writeMessage(out, 17, parent);
    writeIntArray(out, 18, location);
    writeMessage(out, 19, start);
    writeMessage(out, 20, end);
    writeMessage(out, 21, left);
    writeMessage(out, 22, right);
    writeMessage(out, 23, border);
    writeMessage(out, 24, fill);
  }

  @Override
  public void setTitle(String title) {
    this.title = title;
  }
  @Override
  public ColorSpec getFirst() {
    return first;
  }
  @Override
  public void setFlags(byte flags) {
    this.flags = flags;
  }
  @Override
  public void setOpacity(float opacity) {
    this.opacity = opacity;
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
  @Override
  public void setLabel(String label) {
    this.label = label;
  }
  /**
   * The Styleable payload is stored in extra (field 16). setData and getData use data (field 12),
   * a separate byte array.
   */
  @Override
  public void setPayload(byte[] extra) {
    this.extra = extra;
  }
  @Override
  public void setMode(byte mode) {
    this.mode = mode;
  }
  @Override
  public void setSecond(ColorSpec second) {
    this.second = second;
  }
  @Override
  public ColorSpec getSecond() {
    return second;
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
  @Override
  public void setFill(Sequence fill) {
    this.fill = fill;
  }
  @Override
  public String getTitle() {
    return title;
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
  public void setLocation(FavoriteColors location) {
    this.location = location;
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
    return opacity;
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
    return label;
  }
  @Override
  public byte[] getPayload() {
    return extra;
  }
}
