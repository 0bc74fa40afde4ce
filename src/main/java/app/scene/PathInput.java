/*
 * Carries the style and geometry of one path as a numbered-field wire message, and exposes those
 * fields through the ShapeAttributes and ByteDataHolder accessors. readField assigns each value
 * the reader delivers to the field for its number. writeTo emits numbers 1 to 24 in ascending
 * order and passes each scalar a default to compare with: 0, false, null, or the 2, 2 and 7f of
 * the stroke initializers. The accessors read and assign fields directly, so a value set through
 * them is what the next writeTo sees. The cache field takes no part in reading or writing.
 */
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
 *
 * Roles (polyline/polygon, TileDrawable kind 9): kind (1 open polyline, else closed polygon),
 * target = points, enabled = smooth.
 */
public class PathInput extends AbstractMessage implements ShapeAttributes, ByteDataHolder {

  /**
   * Its initializer 0 equals the default that writeTo passes for field 1, the same pairing the
   * stroke fields below rely on.
   */
  public byte   kind = 0;
  /**
   * Set from the area argument of the second constructor, or from field 2 with whatever
   * readFloatArray returns.
   */
  public FilterMatrix target;
  public boolean enabled;
  public float  strokeWidth;
  public String fillColorText, strokeColorText;
  /**
   * strokeCap, strokeJoin and miterLimit start at 2, 2 and 7f, and writeTo omits them at exactly
   * those values. The initializers and the writeTo defaults must agree. For example, with strokeCap
   * 2 nothing is written, and a fresh reader restores 2 from the initializer.
   */
  public byte   strokeCap = 2;
  public byte   strokeJoin = 2;
  public float  miterLimit = 7f;
  public GradientTransform   transform;
  public ColorSpec fillColor, strokeColor;
  public ShadowParams shadow;
  public StrokeStyle blur, strokeBlur, fillBlur;
  public String shadowId;
  /**
   * Both arrays are stored and returned by reference. A caller that edits one after setting or
   * getting it changes what writeTo emits.
   */
  public byte[] id, extra;
  public TcpSettings fillSource, strokeSource;
  public FavoriteColors    palette;
  public Dimension   mirror;
  public Sequence items;

  /**
   * readField and writeTo never touch this field, and transient keeps it out of Java
   * serialization, so it starts null whenever the message is rebuilt from either form.
   */
  public transient TransientState cache;

  public PathInput() {}
  /**
   * Every other field stays at its initializer, including strokeCap 2, strokeJoin 2 and miterLimit
   * 7f.
   */
  public PathInput(byte kind, FilterMatrix area) {
    this.kind = kind;
    this.target = area;
  }

  /**
   * Initializers run before accept, so strokeCap, strokeJoin and miterLimit start at 2, 2 and 7f
   * and change only if readField is given field 7, 8 or 9.
   */
  public PathInput(ValueReader in, boolean limit) {
    accept(in, limit);
  }

  @Override
  protected void readField(ValueReader in, int field) {
    // Every case assigns rather than appends, so if a number occurs twice the later value
    // overwrites the earlier one.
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
        strokeWidth = in.readFloat();
        break;
      case 5:
        fillColorText = in.readString();
        break;
      case 6:
        strokeColorText = in.readString();
        break;
      case 7:
        strokeCap = in.readByte();
        break;
      case 8:
        strokeJoin = in.readByte();
        break;
      case 9:
        miterLimit = in.readFloat();
        break;
      case 10:
        transform = readNested(in, GradientTransform.class);
        break;
      case 11:
        shadowId = in.readString();
        break;
      case 12:
        id = in.readBytes();
        break;
      case 13:
        fillColor = readNested(in, ColorSpec.class);
        break;
      case 14:
        strokeColor = readNested(in, ColorSpec.class);
        break;
      case 15:
        shadow = readNested(in, ShadowParams.class);
        break;
      case 16:
        extra = in.readBytes();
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
        // Unknown numbers, such as 25, are passed to skip so the reader can move past them.
        in.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter out) {
    // Each IfDiff default equals what the field holds in a new PathInput: 0 for kind and
    // strokeWidth, false for enabled, null for the strings, and the stroke initializers for fields
    // 7 to 9.
    writeByteIfDiff(out, 1, kind, (byte) 0);
    // Arrays and nested messages pass no default; their helpers receive the reference as it is,
    // including null.
    writeFloatArray(out, 2, target);
    writeBoolIfDiff(out, 3, enabled, false);
    writeFloatIfDiff(out, 4, strokeWidth, 0);
    writeStringIfDiff(out, 5, fillColorText, null);
    writeStringIfDiff(out, 6, strokeColorText, null);
    writeByteIfDiff(out, 7, strokeCap, (byte) 2);
    writeByteIfDiff(out, 8, strokeJoin, (byte) 2);
    writeFloatIfDiff(out, 9, miterLimit, 7f);
    writeMessage(out, 10, transform);
    writeStringIfDiff(out, 11, shadowId, null);
    writeBytes(out, 12, id);
    writeMessage(out, 13, fillColor);
    writeMessage(out, 14, strokeColor);
    writeMessage(out, 15, shadow);
    writeBytes(out, 16, extra);
    // blur is field 17, but fillBlur and strokeBlur are 21 and 22. The wire numbers do not follow
    // the declaration grouping.
    writeMessage(out, 17, blur);
    // palette uses the int-array helper, unlike target in field 2, which matches readIntArray for
    // field 18 in readField.
    writeIntArray(out, 18, palette);
    writeMessage(out, 19, fillSource);
    writeMessage(out, 20, strokeSource);
    writeMessage(out, 21, fillBlur);
    writeMessage(out, 22, strokeBlur);
    writeMessage(out, 23, mirror);
    writeMessage(out, 24, items);
  }

  /**
   * Stores the string as given. strokeColor (field 14) is a separate field and is not updated.
   */
  @Override
  public void setStrokeColorText(String title) {
    this.strokeColorText = title;
  }
  @Override
  public ColorSpec getFillColor() {
    return fillColor;
  }
  @Override
  public void setStrokeJoin(byte flags) {
    this.strokeJoin = flags;
  }
  @Override
  public void setStrokeWidth(float opacity) {
    this.strokeWidth = opacity;
  }
  /**
   * Assigns the reference only; fillColorText (field 5) is kept separately and is not touched.
   */
  @Override
  public void setFillColor(ColorSpec first) {
    this.fillColor = first;
  }
  @Override
  public void setStrokeBlur(StrokeStyle right) {
    this.strokeBlur = right;
  }
  @Override
  public void setStrokeSource(TcpSettings end) {
    this.strokeSource = end;
  }
  @Override
  public void setFillColorText(String label) {
    this.fillColorText = label;
  }
  /**
   * The ByteDataHolder payload is stored in extra (field 16). setId and getId use id (field 12),
   * a separate byte array.
   */
  @Override
  public void setPayload(byte[] extra) {
    this.extra = extra;
  }
  /**
   * Any byte is accepted; storing 2 makes field 7 equal its writeTo default.
   */
  @Override
  public void setStrokeCap(byte mode) {
    this.strokeCap = mode;
  }
  @Override
  public void setStrokeColor(ColorSpec second) {
    this.strokeColor = second;
  }
  @Override
  public ColorSpec getStrokeColor() {
    return strokeColor;
  }
  @Override
  public void setFillBlur(StrokeStyle left) {
    this.fillBlur = left;
  }
  @Override
  public void setShadow(ShadowParams style) {
    this.shadow = style;
  }
  @Override
  public void setBlur(StrokeStyle parent) {
    this.blur = parent;
  }
  @Override
  public void setShadowId(String key) {
    this.shadowId = key;
  }
  @Override
  public void setFillSource(TcpSettings start) {
    this.fillSource = start;
  }
  @Override
  public void setId(byte[] data) {
    this.id = data;
  }
  /**
   * Returns the stored array itself, not a copy.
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
  public void setItems(Sequence fill) {
    this.items = fill;
  }
  @Override
  public String getStrokeColorText() {
    return strokeColorText;
  }
  @Override
  public void setMirror(Dimension border) {
    this.mirror = border;
  }
  /**
   * Stores the float as given; 7f equals the field-9 default in writeTo.
   */
  @Override
  public void setMiterLimit(float size) {
    this.miterLimit = size;
  }
  @Override
  public String getShadowId() {
    return shadowId;
  }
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
  @Override
  public float getMiterLimit() {
    return miterLimit;
  }
  @Override
  public void setPalette(FavoriteColors location) {
    this.palette = location;
  }
  @Override
  public void setTransform(GradientTransform shape) {
    this.transform = shape;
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
  @Override
  public GradientTransform getTransform() {
    return transform;
  }
  @Override
  public String getFillColorText() {
    return fillColorText;
  }
  @Override
  public byte[] getPayload() {
    return extra;
  }
}
