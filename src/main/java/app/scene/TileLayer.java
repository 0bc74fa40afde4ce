/*
 * Carries the geometry and style of one rectangle tile as a numbered-field wire message, and
 * exposes the style through the ShapeAttributes accessors. readField assigns each value the reader
 * delivers to the field for its number, 1 to 25, and skips any other number. writeTo emits the
 * same numbers in ascending order. Fields 1 to 5 hold geometry and visibility, and fields 6 to 25
 * hold the style fields in one run, with blur directly after shadow because there is no payload
 * field between them. The accessors assign and return fields directly, so a value set through them
 * is what the next writeTo emits.
 */
package app.scene;

import app.util.FavoriteColors;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Wire message for a tile layer. It carries the same style fields as PathInput but under different
 * numbers: shadowId is 13 here and 11 there. Encoded bytes of one type cannot be read as the other.
 * This class has no payload or transient cache.
 *
 * Roles (rect, TileDrawable kind 10): originX, originY, width, height; visible = rounded.
 */
public class TileLayer extends AbstractMessage implements ShapeAttributes {

  /**
   * Four independent floats. Their initializer 0 equals the default writeTo compares each of them
   * against.
   */
  public float originX, originY, width, height;
  public boolean visible;
  public float strokeWidth;
  public String fillColorText, strokeColorText;
  /**
   * strokeCap, strokeJoin and miterLimit must start at the same 2, 2 and 7f that writeTo omits.
   * Otherwise a value equal to the write default would read back as the initializer.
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
   * The only byte array here. getId returns it by reference, so edits by a caller change what
   * writeTo emits.
   */
  public byte[] id;
  public TcpSettings fillSource, strokeSource;
  public FavoriteColors    palette;

  public Dimension   mirror;
  public Sequence items;

  /**
   * Every field keeps its initializer: zeros, false and nulls, except strokeCap 2, strokeJoin 2
   * and miterLimit 7f.
   */
  public TileLayer() {}

  /**
   * Sets only geometry and visibility. strokeCap, strokeJoin and miterLimit keep their initializers
   * 2, 2 and 7f.
   */
  public TileLayer(float originX, float originY, float width, float height, boolean visible) {
    this.originX = originX;
    this.originY = originY;
    this.width = width;
    this.height = height;
    this.visible = visible;
  }

  /**
   * Initializers run before accept, so, for example, strokeCap stays 2 unless readField receives
   * field 9.
   */
  public TileLayer(ValueReader in, boolean limit) {
    accept(in, limit);
  }

  @Override
  protected void readField(ValueReader in, int field) {
    // Every case assigns, so when a number repeats the last occurrence wins; no field here
    // accumulates into a list.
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
        strokeWidth = in.readFloat();
        break;
      case 7:
        fillColorText = in.readString();
        break;
      case 8:
        strokeColorText = in.readString();
        break;
      case 9:
        strokeCap = in.readByte();
        break;
      case 10:
        strokeJoin = in.readByte();
        break;
      case 11:
        miterLimit = in.readFloat();
        break;
      case 12:
        transform = readNested(in, GradientTransform.class);
        break;
      case 13:
        shadowId = in.readString();
        break;
      case 14:
        id = in.readBytes();
        break;
      case 15:
        fillColor = readNested(in, ColorSpec.class);
        break;
      case 16:
        strokeColor = readNested(in, ColorSpec.class);
        break;
      case 17:
        shadow = readNested(in, ShadowParams.class);
        break;
      case 18:
        // blur is field 18 here but 17 in PathInput, while fillBlur and strokeBlur sit at 22 and
        // 23, one above their PathInput numbers.
        blur = readNested(in, StrokeStyle.class);
        break;
      case 19:
        palette = readIntArray(in);
        break;
      case 20:
        fillSource = readNested(in, TcpSettings.class);
        break;
      case 21:
        strokeSource = readNested(in, TcpSettings.class);
        break;
      case 22:
        fillBlur = readNested(in, StrokeStyle.class);
        break;
      case 23:
        strokeBlur = readNested(in, StrokeStyle.class);
        break;
      case 24:
        mirror = readNested(in, Dimension.class);
        break;
      case 25:
        items = readNested(in, Sequence.class);
        break;
      default:
        in.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter out) {
    // For example, with originX 0, originY 0, width 100 and height 40, only fields 3 and 4 differ
    // from their 0 defaults.
    writeFloatIfDiff(out, 1, originX, 0);
    writeFloatIfDiff(out, 2, originY, 0);
    writeFloatIfDiff(out, 3, width, 0);
    writeFloatIfDiff(out, 4, height, 0);
    // visible is compared with false, the same value a new TileLayer holds.
    writeBoolIfDiff(out, 5, visible, false);
    writeFloatIfDiff(out, 6, strokeWidth, 0);
    writeStringIfDiff(out, 7, fillColorText, null);
    writeStringIfDiff(out, 8, strokeColorText, null);
    writeByteIfDiff(out, 9, strokeCap, (byte) 2);
    writeByteIfDiff(out, 10, strokeJoin, (byte) 2);
    writeFloatIfDiff(out, 11, miterLimit, 7f);
    // Nested messages, the id array and the palette pass no default; each helper gets the
    // reference as it is, null included.
    writeMessage(out, 12, transform);
    writeStringIfDiff(out, 13, shadowId, null);
    writeBytes(out, 14, id);
    writeMessage(out, 15, fillColor);
    writeMessage(out, 16, strokeColor);
    writeMessage(out, 17, shadow);
    writeMessage(out, 18, blur);
    // palette goes through the int-array helper, matching readIntArray for field 19.
    writeIntArray(out, 19, palette);
    writeMessage(out, 20, fillSource);
    writeMessage(out, 21, strokeSource);
    writeMessage(out, 22, fillBlur);
    writeMessage(out, 23, strokeBlur);
    writeMessage(out, 24, mirror);
    writeMessage(out, 25, items);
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
   * Assigns the reference only; fillColorText (field 7) is kept separately and is not updated.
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
   * Any byte is stored; 2 equals the field-9 default passed in writeTo.
   */
  @Override
  public void setStrokeCap(byte mode) {
    this.strokeCap = mode;
  }
  @Override
  public ColorSpec getStrokeColor() {
    return strokeColor;
  }
  @Override
  public void setStrokeColor(ColorSpec second) {
    this.strokeColor = second;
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
   * Returns the stored array, not a copy.
   */
  @Override
  public byte[] getId() {
    return id;
  }
  @Override
  public Sequence getItems() {
    return items;
  }
  /**
   * Stores the text only. strokeColor, field 16, is a separate value and is left unchanged.
   */
  @Override
  public void setStrokeColorText(String tag) {
    this.strokeColorText = tag;
  }
  @Override
  public void setItems(Sequence fill) {
    this.items = fill;
  }
  @Override
  public void setMirror(Dimension border) {
    this.mirror = border;
  }
  /**
   * Stores the float as given; 7f equals the field-11 default in writeTo.
   */
  @Override
  public void setMiterLimit(float size) {
    this.miterLimit = size;
  }
  @Override
  public void setPalette(FavoriteColors location) {
    this.palette = location;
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
}
