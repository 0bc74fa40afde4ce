/*
 * Carries the full attribute set of one shape as a wire message. It holds plain text and numeric
 * values, fill and stroke colors both as text and as nested ColorSpec messages, and stroke cap,
 * join, width and miter limit. It also holds shadow, blur, source, mirror, item and transform
 * messages, a palette and two byte arrays. readField maps wire fields 1 to 34 onto these fields,
 * and writeTo writes them back under the same numbers. The remaining methods are accessors for
 * ShapeAttributes and ByteDataHolder, and each one reads or replaces a single field.
 */
package app.scene;

import app.cache.wire.ByteDataHolder;
import app.util.FavoriteColors;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * The Class FilterConfig.
 *
 * Roles (text box, TileDrawable kind 12): text; label = font name; ratio, weight, bias, gamma = x,
 * y, width, height (box height, also called size); tolerance = font size, tilt = scaleX, drift =
 * baseline; style = style flags (1 bold, 2 italic), mode = align, quality = font id.
 */
public class FilterConfig extends AbstractMessage implements ShapeAttributes, ByteDataHolder {

	public byte[] id;
	/**
	 * strokeJoin and strokeCap start at 2 and miterLimit at 7.0. These match the defaults writeTo
	 * passes for fields 16, 15 and 17, so keep each initializer and its default equal when editing
	 * either.
	 */
	public byte strokeJoin = (byte)2;
	public byte strokeCap = (byte)2;
	public float miterLimit = 7.0f;
	/**
	 * palette is read and written as an int array under field 28, not as a nested message.
	 */
	public FavoriteColors palette;
	public ColorSpec fillColor;
	public ColorSpec strokeColor;
	public StrokeStyle blur;
	public TcpSettings fillSource;
	public StrokeStyle strokeBlur;
	public StrokeStyle fillBlur;
	public Dimension mirror;
	public Sequence items;
	public ShadowParams shadow;
	/**
	 * payload (field 26) and id (field 22) are separate byte arrays, and the payload and id
	 * accessors each touch only their own array.
	 */
	public byte[] payload;
	public TcpSettings strokeSource;

	/**
	 * The id.
	 */
	public String text;

	public String name;

	public float tilt;

	/**
	 * The ratio.
	 */
	public float ratio;

	/**
	 * The weight.
	 */
	public float weight;

	public float drift;
	public float bias;

	public float gamma;

	public float tolerance;

	/**
	 * shadowId (field 19) is a string stored beside the nested shadow message (field 25). Nothing
	 * in this class keeps the two in step.
	 */
	public String shadowId;

	/**
	 * fillColorText and strokeColorText (fields 13 and 14) are independent of the ColorSpec fields
	 * 23 and 24. Setting one form leaves the other unchanged.
	 */
	public String fillColorText;

	public String strokeColorText;

	public String label;

	/**
	 * The mode.
	 */
	public byte mode;
	public byte style;

	public byte quality;

	public float strokeWidth;

	/**
	 * Leaves every field at its initializer: strokeCap and strokeJoin at 2, miterLimit at 7.0,
	 * numbers at zero and all references null.
	 */
	public FilterConfig() {

		// nop
	}

	/**
	 * Decoding starts from the field initializers, and only fields present in input overwrite
	 * them. Nested messages absent from the stream stay null.
	 */
	public FilterConfig(final ValueReader input, final boolean trimmed) {
		accept(input, trimmed);
	}

	/**
	 * Instantiates a new filter config with the given id.
	 *
	 * @param id id
	 */
	public FilterConfig(final String id) {
		// Only text is set. Every other field keeps its initial value.
		this.text = id;
	}

	@Override
	protected void readField(final ValueReader input, final int field) {

		// Field numbers 1 to 34 must stay equal to those in writeTo, and unknown numbers are
		// skipped. The numbering differs from FilterSettings: miterLimit is 17 here and 16 there, so
		// the two encodings are not interchangeable.
		switch (field) {

			// Each case assigns rather than appends, so if a field number appears twice in the
			// stream, the later value wins.
			case 1 -> text = input.readString();
			case 2 -> name = input.readString();
			case 3 -> mode = input.readByte();
			case 4 -> ratio = input.readFloat();
			case 5 -> weight = input.readFloat();
			case 6 -> bias = input.readFloat();
			case 7 -> gamma = input.readFloat();
			case 8 -> label = input.readString();
			case 9 -> quality = input.readByte();
			case 10 -> tolerance = input.readFloat();
			case 11 -> style = input.readByte();
			case 12 -> strokeWidth = input.readFloat();
			case 13 -> fillColorText = input.readString();
			case 14 -> strokeColorText = input.readString();
			case 15 -> strokeCap = input.readByte();
			case 16 -> strokeJoin = input.readByte();
			case 17 -> miterLimit = input.readFloat();
			case 18 -> transform = readNested(input, GradientTransform.class);
			case 19 -> shadowId = input.readString();
			case 20 -> tilt = input.readFloat();
			case 21 -> drift = input.readFloat();
			case 22 -> id = input.readBytes();
			case 23 -> fillColor = readNested(input, ColorSpec.class);
			case 24 -> strokeColor = readNested(input, ColorSpec.class);
			case 25 -> shadow = readNested(input, ShadowParams.class);
			case 26 -> payload = input.readBytes();
			case 27 -> this.blur = readNested(input, StrokeStyle.class);
			// readIntArray returns the FavoriteColors value directly, so a palette present in the
			// stream replaces any earlier reference.
			case 28 -> palette = readIntArray(input);
			case 29 -> fillSource = readNested(input, TcpSettings.class);
			case 30 -> strokeSource = readNested(input, TcpSettings.class);
			case 31 -> fillBlur = readNested(input, StrokeStyle.class);
			case 32 -> strokeBlur = readNested(input, StrokeStyle.class);
			case 33 -> mirror = readNested(input, Dimension.class);
			case 34 -> items = readNested(input, Sequence.class);

			default -> input.skip();
		}
	}

	@Override
	public void writeTo(final ValueWriter output) {

		// Strings pass null and numbers pass 0 as the default, which are the initial values of
		// those fields. strokeCap, strokeJoin and miterLimit instead pass their non-zero
		// initializers 2, 2 and 7.0.
		writeStringIfDiff(output, 1, text, null);
		writeStringIfDiff(output, 2, name, null);
		writeByteIfDiff(output, 3, mode, 0);
		writeFloatIfDiff(output, 4, ratio, 0);
		writeFloatIfDiff(output, 5, weight, 0);
		writeFloatIfDiff(output, 6, bias, 0);
		writeFloatIfDiff(output, 7, gamma, 0);
		writeStringIfDiff(output, 8, label, null);
		writeByteIfDiff(output, 9, quality, 0);
		writeFloatIfDiff(output, 10, tolerance, 0);
		writeByteIfDiff(output, 11, style, 0);
		writeFloatIfDiff(output, 12, strokeWidth, 0);
		writeStringIfDiff(output, 13, fillColorText, null);
		writeStringIfDiff(output, 14, strokeColorText, null);
		writeByteIfDiff(output, 15, strokeCap, 2);
		writeByteIfDiff(output, 16, strokeJoin, 2);
		writeFloatIfDiff(output, 17, miterLimit, 7.0f);
		// Nested messages, byte arrays and the palette go to writeMessage, writeBytes and
		// writeIntArray with no null check here, so those helpers receive null fields as they are.
		writeMessage(output, 18, transform);
		writeStringIfDiff(output, 19, shadowId, null);
		writeFloatIfDiff(output, 20, tilt, 0);
		writeFloatIfDiff(output, 21, drift, 0);
		writeBytes(output, 22, id);
		writeMessage(output, 23, fillColor);
		writeMessage(output, 24, strokeColor);
		writeMessage(output, 25, shadow);
		writeBytes(output, 26, payload);
		writeMessage(output, 27, blur);
		writeIntArray(output, 28, palette);
		writeMessage(output, 29, fillSource);
		writeMessage(output, 30, strokeSource);
		writeMessage(output, 31, fillBlur);
		writeMessage(output, 32, strokeBlur);
		writeMessage(output, 33, mirror);
		writeMessage(output, 34, items);
	}

	@Override
	public ColorSpec getFillColor() {
		return fillColor;
	}

	@Override
	public void setFillColor(final ColorSpec c) {
		fillColor = c;
	}

	@Override
	public ColorSpec getStrokeColor() {
		return strokeColor;
	}

	@Override
	public void setStrokeColor(final ColorSpec c) {
		strokeColor = c;
	}

	@Override
	public byte[] getId() {
		return id;
	}

	@Override
	public void setId(final byte[] s) { this.id = s; }

	/**
	 * transform is declared here, away from the other fields, but it is wire field 18 in both
	 * readField and writeTo.
	 */
	public GradientTransform transform;

	@Override
	public void setFillColorText(final String label) {
		fillColorText = label;
	}

	@Override
	public GradientTransform getTransform() {
		return transform;
	}

	@Override
	public void setFillBlur(final StrokeStyle group) {
		this.fillBlur = group;
	}

	@Override
	public StrokeStyle getFillBlur() {
		return this.fillBlur;
	}

	@Override
	public void setItems(final Sequence s) {
		this.items = s;
	}

	@Override
	public Sequence getItems() {
		return this.items;
	}

	@Override
	public void setMirror(final Dimension transform) {
		this.mirror = transform;
	}

	@Override
	public Dimension getMirror() {
		return this.mirror;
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
		return this.fillSource;
	}

	@Override
	public void setPalette(final FavoriteColors crop) {
		this.palette = crop;
	}

	@Override
	public FavoriteColors getPalette() {
		return this.palette;
	}

	@Override
	public void setBlur(final StrokeStyle input) {
		this.blur = input;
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
	public void setStrokeBlur(final StrokeStyle input) {
		this.strokeBlur = input;
	}

	@Override
	public TcpSettings getStrokeSource() {
		return this.strokeSource;
	}

	@Override
	public void setStrokeSource(final TcpSettings transform) {
		this.strokeSource = transform;
	}

	@Override
	public float getMiterLimit() {
		return miterLimit;
	}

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
	 * Replaces only payload (field 26). id in field 22 is untouched.
	 */
	@Override
	public void setPayload(final byte[] payload) {
		this.payload = payload;
	}

	@Override
	public byte getStrokeCap() {
		return this.strokeCap;
	}

	@Override
	public void setStrokeCap(final byte mode) {
		this.strokeCap = mode;
	}

	@Override
	public String getFillColorText() {
		return this.fillColorText;
	}

	@Override
	public byte[] getPayload() {
		return this.payload;
	}
}
