/*
 * Holds the attributes of one shape as a wire message. It has box and polygon values (x, y, width,
 * height, sides, skewed, angle, offset, threshold, saturation) and stroke settings. Fill and
 * stroke colors are kept as text and as nested ColorSpec messages, alongside shadow, blur, source,
 * mirror, item and transform messages, a palette, an id and extra bytes. readField maps wire
 * fields 1 to 31 onto these fields, and writeTo writes them under the same numbers, passing each
 * scalar's initial value as its default. The remaining methods are field accessors for
 * ShapeAttributes and ByteDataHolder, and the payload methods are backed by extraData.
 */
package app.scene;

import app.cache.wire.ByteDataHolder;
import app.util.FavoriteColors;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * The Class FilterSettings.
 *
 * Roles (regular polygon, TileDrawable kind 11): x, y, width, height = the box; sides; skewed;
 * angle = inner-radius fraction of the skewed (star) outline; offset = deflection.
 */
public class FilterSettings extends AbstractMessage implements ShapeAttributes, ByteDataHolder {

	/**
	 * The use.
	 */
	public boolean skewed;
	/**
	 * strokeCap, strokeJoin and miterLimit have non-zero initializers (2, 2, 7.0) that equal the
	 * defaults writeTo passes for fields 14, 15 and 16. Keep the two in step when editing either.
	 */
	public byte strokeCap = (byte)2;
	public byte strokeJoin = (byte)2;
	public float miterLimit = 7.0f;
	public StrokeStyle fillBlur;
	public Sequence items;
	public Dimension mirror;
	public GradientTransform transform;
	public TcpSettings fillSource;
	/**
	 * palette uses readIntArray and writeIntArray under field 25 instead of nested-message
	 * encoding.
	 */
	public FavoriteColors palette;
	public ColorSpec fillColor;
	public ColorSpec strokeColor;
	public ShadowParams shadow;
	/**
	 * id is wire field 19, and setId stores the caller's array itself, so later edits to that
	 * array reach getId and the next writeTo.
	 */
	public byte[] id;
	public StrokeStyle blur;
	public String fillColorText;
	public String shadowId;
	public TcpSettings strokeSource;
	public StrokeStyle strokeBlur;

	public String strokeColorText;
	public float x;
	public float y;
	public float width;
	public float height;
	/**
	 * sides is the only int field and skewed the only boolean, encoded as fields 5 and 6. sides
	 * has no range check, so zero or negative values are stored and written as given.
	 */
	public int sides;
	public float angle;
	public float offset;
	/**
	 * angle, offset, threshold and saturation (fields 7 to 10) have no accessors in this class, so
	 * callers read and write them directly.
	 */
	public float threshold;
	public float saturation;
	public float strokeWidth;

	public byte[] extraData;

	/**
	 * Every field keeps its initial value, so strokeCap and strokeJoin start at 2, miterLimit at 7.0
	 * and all nested messages at null.
	 */
	public FilterSettings() {

		// nop
	}

	/**
	 * Instantiates a new filter settings.
	 *
	 * @param radius     the radius
	 * @param scale      the scale
	 * @param angle      the angle
	 * @param sigma      the sigma
	 * @param iterations the iterations
	 * @param enabled    the use
	 */
	public FilterSettings(
			final float radius, final float scale, final float angle, final float sigma, final int iterations,
			final boolean enabled) {

		// Only these six values are set. Every other field keeps its initial value, for example
		// miterLimit stays 7.0.
		this.x = radius;
		// The six arguments go into x, y, width, height, sides and skewed in that order. The angle
		// argument therefore lands in width (field 3), not in the angle field (field 7).
		this.y = scale;
		this.width = angle;
		this.height = sigma;
		this.sides = iterations;
		this.skewed = enabled;
	}

	/**
	 * Decodes from input. A field absent from the stream keeps its initial value, so an encoded
	 * strokeCap of 2 comes back as 2 even though it was never written.
	 */
	public FilterSettings(final ValueReader input, final boolean trimmed) {
		accept(input, trimmed);
	}

	@Override
	protected void readField(final ValueReader input, final int field) {

		// Each case assigns rather than appends, so when a field number repeats, the last
		// occurrence wins. Unknown numbers go to input.skip and leave every field unchanged.
		switch (field) {

			case 1 -> x = input.readFloat();
			case 2 -> y = input.readFloat();
			case 3 -> width = input.readFloat();
			case 4 -> height = input.readFloat();
			case 5 -> sides = input.readInt();
			case 6 -> skewed = input.readBoolean();
			case 7 -> angle = input.readFloat();
			case 8 -> offset = input.readFloat();
			case 9 -> threshold = input.readFloat();
			case 10 -> saturation = input.readFloat();
			case 11 -> strokeWidth = input.readFloat();
			case 12 -> fillColorText = input.readString();
			case 13 -> strokeColorText = input.readString();
			case 14 -> strokeCap = input.readByte();
			case 15 -> strokeJoin = input.readByte();
			case 16 -> miterLimit = input.readFloat();
			case 17 -> transform = readNested(input, GradientTransform.class);
			case 18 -> shadowId = input.readString();
			case 19 -> id = input.readBytes();
			case 20 -> fillColor = readNested(input, ColorSpec.class);
			case 21 -> strokeColor = readNested(input, ColorSpec.class);
			case 22 -> shadow = readNested(input, ShadowParams.class);
			case 23 -> extraData = input.readBytes();
			case 24 -> this.blur = readNested(input, StrokeStyle.class);
			case 25 -> palette = readIntArray(input);
			case 26 -> fillSource = readNested(input, TcpSettings.class);
			case 27 -> strokeSource = readNested(input, TcpSettings.class);
			case 28 -> fillBlur = readNested(input, StrokeStyle.class);
			case 29 -> strokeBlur = readNested(input, StrokeStyle.class);
			case 30 -> mirror = readNested(input, Dimension.class);
			case 31 -> items = readNested(input, Sequence.class);

			default -> input.skip();
		}
	}

	@Override
	public void writeTo(final ValueWriter output) {

		// Fields are written in number order 1 to 31, the same numbers readField uses. Scalars
		// pass their initial value as the default: 0, false or null, and 2, 2 and 7.0 for cap,
		// join and miter.
		writeFloatIfDiff(output, 1, x, 0);
		writeFloatIfDiff(output, 2, y, 0);
		writeFloatIfDiff(output, 3, width, 0);
		writeFloatIfDiff(output, 4, height, 0);
		writeIntIfDiff(output, 5, sides, 0);
		// skewed goes through writeBoolIfDiff with false, the value a new instance starts with.
		writeBoolIfDiff(output, 6, skewed, false);
		writeFloatIfDiff(output, 7, angle, 0);
		writeFloatIfDiff(output, 8, offset, 0);
		writeFloatIfDiff(output, 9, threshold, 0);
		writeFloatIfDiff(output, 10, saturation, 0);
		writeFloatIfDiff(output, 11, strokeWidth, 0);
		writeStringIfDiff(output, 12, fillColorText, null);
		writeStringIfDiff(output, 13, strokeColorText, null);
		writeByteIfDiff(output, 14, strokeCap, 2);
		writeByteIfDiff(output, 15, strokeJoin, 2);
		writeFloatIfDiff(output, 16, miterLimit, 7.0f);
		// Nested messages, byte arrays and the palette are handed to their write helpers even when
		// they are null.
		writeMessage(output, 17, transform);
		writeStringIfDiff(output, 18, shadowId, null);
		writeBytes(output, 19, id);
		writeMessage(output, 20, fillColor);
		writeMessage(output, 21, strokeColor);
		writeMessage(output, 22, shadow);
		writeBytes(output, 23, extraData);
		writeMessage(output, 24, blur);
		writeIntArray(output, 25, palette);
		writeMessage(output, 26, fillSource);
		writeMessage(output, 27, strokeSource);
		writeMessage(output, 28, fillBlur);
		writeMessage(output, 29, strokeBlur);
		writeMessage(output, 30, mirror);
		writeMessage(output, 31, items);
	}

	@Override
	public ColorSpec getFillColor() {
		return fillColor;
	}

	@Override
	public void setFillColor(final ColorSpec colorA) {
		this.fillColor = colorA;
	}

	@Override
	public ColorSpec getStrokeColor() {
		return strokeColor;
	}

	@Override
	public void setStrokeColor(final ColorSpec colorB) {
		this.strokeColor = colorB;
	}

	@Override
	public byte[] getId() {
		return id;
	}

	@Override
	public void setId(final byte[] rawData) { this.id = rawData; }

	@Override
	public void setFillColorText(final String name) {
		this.fillColorText = name;
	}

	@Override
	public GradientTransform getTransform() {
		return transform;
	}

	@Override
	public void setFillBlur(final StrokeStyle mask) {
		this.fillBlur = mask;
	}

	@Override
	public StrokeStyle getFillBlur() {
		return fillBlur;
	}

	/**
	 * Replaces the Sequence reference written as field 31, and a null argument is stored as is.
	 */
	@Override
	public void setItems(final Sequence blend) {
		this.items = blend;
	}

	@Override
	public Sequence getItems() {
		return items;
	}

	@Override
	public void setMirror(final Dimension transform) {
		this.mirror = transform;
	}

	@Override
	public Dimension getMirror() {
		return mirror;
	}

	@Override
	public void setTransform(final GradientTransform transform) {
		this.transform = transform;
	}

	@Override
	public String getShadowId() {
		return shadowId;
	}

	@Override
	public void setShadowId(final String texture) {
		this.shadowId = texture;
	}

	@Override
	public void setFillSource(final TcpSettings anchor) {
		this.fillSource = anchor;
	}

	@Override
	public TcpSettings getFillSource() {
		return fillSource;
	}

	@Override
	public void setPalette(final FavoriteColors crop) {
		this.palette = crop;
	}

	@Override
	public FavoriteColors getPalette() {
		return palette;
	}

	@Override
	public void setBlur(final StrokeStyle input) {
		this.blur = input;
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
	public void setStrokeBlur(final StrokeStyle input) {
		this.strokeBlur = input;
	}

	@Override
	public TcpSettings getStrokeSource() {
		return strokeSource;
	}

	@Override
	public void setStrokeSource(final TcpSettings transform) {
		this.strokeSource = transform;
	}

	@Override
	public float getMiterLimit() {
		return miterLimit;
	}

	/**
	 * No range check is made, so zero or negative values are stored and passed to writeTo as field
	 * 16.
	 */
	@Override
	public void setMiterLimit(final float strength) {
		this.miterLimit = strength;
	}

	@Override
	public float getStrokeWidth() {
		return strokeWidth;
	}

	@Override
	public void setStrokeWidth(final float opacity) {
		this.strokeWidth = opacity;
	}

	@Override
	public byte getStrokeJoin() {
		return strokeJoin;
	}

	@Override
	public void setStrokeJoin(final byte mode) {
		this.strokeJoin = mode;
	}

	@Override
	public ShadowParams getShadow() {
		return shadow;
	}

	@Override
	public void setShadow(final ShadowParams lookup) {
		this.shadow = lookup;
	}

	@Override
	public void setStrokeColorText(final String name) {
		this.strokeColorText = name;
	}

	@Override
	public String getStrokeColorText() {
		return this.strokeColorText;
	}

	/**
	 * Payload is extraData, wire field 23, kept apart from id in field 19.
	 */
	@Override
	public void setPayload(final byte[] payload) {
		this.extraData = payload;
	}

	@Override
	public byte getStrokeCap() {
		return strokeCap;
	}

	@Override
	public void setStrokeCap(final byte mode) {
		// Any byte value is stored without validation. 2 matches both the initializer and the
		// writeTo default for field 14.
		this.strokeCap = mode;
	}

	@Override
	public String getFillColorText() {
		return fillColorText;
	}

	@Override
	public byte[] getPayload() {
		return extraData;
	}

}
