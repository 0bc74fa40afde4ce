package app.scene;

import app.cache.wire.ByteDataHolder;
import app.util.FavoriteColors;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * The Class FilterConfig.
 */
public class FilterConfig extends AbstractMessage implements Record, ByteDataHolder {

	public byte[] rawData;
	/**
	 * These initial values must match the defaults in writeTo (2, 2 and 7.0). Values equal to them
	 * are not written, and absent fields keep these values on decode.
	 */
	public byte edgeMode = (byte)2;
	public byte repeatMode = (byte)2;
	public float strength = 7.0f;
	public FavoriteColors region;
	public ColorSpec colorA;
	public ColorSpec colorB;
	public StrokeStyle input;
	public TcpSettings anchor;
	public StrokeStyle source;
	public StrokeStyle mask;
	public Dimension transform;
	public Sequence blend;
	public ShadowParams lookup;
	public byte[] payload;
	public TcpSettings overlay;

	/**
	 * The id.
	 */
	public String id;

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

	public String extraLabel;

	public String displayName;

	public String extraName;

	public String label;

	/**
	 * The mode.
	 */
	public byte mode;
	public byte style;

	public byte quality;

	public float opacity;

	public FilterConfig() {

		// nop
	}

	/**
	 * Decodes from input. Fields absent from the stream keep their initial values.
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
		// Only id is set. Every other field keeps its initial value.
		this.id = id;
	}

	@Override
	protected void readField(final ValueReader input, final int field) {

		// Field numbers 1 to 34 must stay equal to those in writeTo, and unknown numbers are
		// skipped. The numbering differs from FilterSettings: strength is 17 here and 16 there, so
		// the two encodings are not interchangeable.
		switch (field) {

			case 1 -> id = input.readString();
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
			case 12 -> opacity = input.readFloat();
			case 13 -> displayName = input.readString();
			case 14 -> extraName = input.readString();
			case 15 -> repeatMode = input.readByte();
			case 16 -> edgeMode = input.readByte();
			case 17 -> strength = input.readFloat();
			case 18 -> curve = readNested(input, GradientTransform.class);
			case 19 -> extraLabel = input.readString();
			case 20 -> tilt = input.readFloat();
			case 21 -> drift = input.readFloat();
			case 22 -> rawData = input.readBytes();
			case 23 -> colorA = readNested(input, ColorSpec.class);
			case 24 -> colorB = readNested(input, ColorSpec.class);
			case 25 -> lookup = readNested(input, ShadowParams.class);
			case 26 -> payload = input.readBytes();
			// The parameter named input shadows the field, so the field must be reached through
			// this.
			case 27 -> this.input = readNested(input, StrokeStyle.class);
			case 28 -> region = readIntArray(input);
			case 29 -> anchor = readNested(input, TcpSettings.class);
			case 30 -> overlay = readNested(input, TcpSettings.class);
			case 31 -> mask = readNested(input, StrokeStyle.class);
			case 32 -> source = readNested(input, StrokeStyle.class);
			case 33 -> transform = readNested(input, Dimension.class);
			case 34 -> blend = readNested(input, Sequence.class);

			default -> input.skip();
		}
	}

	@Override
	public void writeTo(final ValueWriter output) {

		// Scalars and strings equal to the given default are omitted. Nested messages, byte arrays
		// and the int array use their own writers.
		writeStringIfDiff(output, 1, id, null);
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
		writeFloatIfDiff(output, 12, opacity, 0);
		writeStringIfDiff(output, 13, displayName, null);
		writeStringIfDiff(output, 14, extraName, null);
		writeByteIfDiff(output, 15, repeatMode, 2);
		writeByteIfDiff(output, 16, edgeMode, 2);
		writeFloatIfDiff(output, 17, strength, 7.0f);
		writeMessage(output, 18, curve);
		writeStringIfDiff(output, 19, extraLabel, null);
		writeFloatIfDiff(output, 20, tilt, 0);
		writeFloatIfDiff(output, 21, drift, 0);
		writeBytes(output, 22, rawData);
		writeMessage(output, 23, colorA);
		writeMessage(output, 24, colorB);
		writeMessage(output, 25, lookup);
		writeBytes(output, 26, payload);
		writeMessage(output, 27, input);
		writeIntArray(output, 28, region);
		writeMessage(output, 29, anchor);
		writeMessage(output, 30, overlay);
		writeMessage(output, 31, mask);
		writeMessage(output, 32, source);
		writeMessage(output, 33, transform);
		writeMessage(output, 34, blend);
	}

	@Override
	public ColorSpec getColorA() {
		return colorA;
	}

	@Override
	public void setColorA(final ColorSpec c) {
		colorA = c;
	}

	@Override
	public ColorSpec getColorB() {
		return colorB;
	}

	@Override
	public void setColorB(final ColorSpec c) {
		colorB = c;
	}

	@Override
	public byte[] getRawData() {
		return rawData;
	}

	@Override
	public void setRawData(final byte[] s) { this.rawData = s; }

	/**
	 * Although it is declared among the accessors, this field is part of the wire format as field
	 * 18.
	 */
	public GradientTransform curve;

	/**
	 * The label set here is stored in displayName, wire field 13, and read back through
	 * getExtraLabel. The field named label is field 8, and no accessor in this class touches it.
	 */
	@Override
	public void setLabel(final String label) {
		displayName = label;
	}

	@Override
	public GradientTransform getGradientTransform() {
		return curve;
	}

	@Override
	public void setMask(final StrokeStyle group) {
		this.mask = group;
	}

	@Override
	public StrokeStyle getMask() {
		return this.mask;
	}

	@Override
	public void setBlend(final Sequence s) {
		this.blend = s;
	}

	@Override
	public Sequence getBlend() {
		return this.blend;
	}

	@Override
	public void setTransform(final Dimension transform) {
		this.transform = transform;
	}

	@Override
	public Dimension getCurve() {
		return this.transform;
	}

	@Override
	public void setCurve(final GradientTransform transform) {
		this.curve = transform;
	}

	/**
	 * The source id is kept in extraLabel, wire field 19.
	 */
	@Override
	public String getSourceId() {
		return extraLabel;
	}

	@Override
	public void setSourceId(final String texture) {
		this.extraLabel = texture;
	}

	@Override
	public void setAnchor(final TcpSettings anchor) {
		this.anchor = anchor;
	}

	@Override
	public TcpSettings getAnchor() {
		return this.anchor;
	}

	@Override
	public void setRegion(final FavoriteColors crop) {
		this.region = crop;
	}

	@Override
	public FavoriteColors getRegion() {
		return this.region;
	}

	@Override
	public void setInput(final StrokeStyle input) {
		this.input = input;
	}
	@Override
	public StrokeStyle getInput() {
		return this.input;
	}

	@Override
	public StrokeStyle getSource() {
		return this.source;
	}

	@Override
	public void setSource(final StrokeStyle input) {
		this.source = input;
	}

	/**
	 * Returns overlay, wire field 30. The Dimension in transform is read through getCurve.
	 */
	@Override
	public TcpSettings getTransform() {
		return this.overlay;
	}

	@Override
	public void setOverlay(final TcpSettings transform) {
		this.overlay = transform;
	}

	@Override
	public float getStrength() {
		return strength;
	}

	@Override
	public void setStrength(final float strength) {
		this.strength = strength;
	}

	@Override
	public float getOpacity() {
		return opacity;
	}

	@Override
	public void setOpacity(final float opacity) {
		this.opacity = opacity;
	}

	@Override
	public byte getEdgeMode() {
		return edgeMode;
	}

	@Override
	public void setEdgeMode(final byte mode) {
		this.edgeMode = mode;
	}

	@Override
	public ShadowParams getLookup() {
		return lookup;
	}

	@Override
	public void setLookup(final ShadowParams lookup) {
		this.lookup = lookup;
	}

	/**
	 * The display name is kept in extraName, wire field 14, not in the displayName field.
	 */
	@Override
	public void setDisplayName(final String name) {
		this.extraName = name;
	}

	@Override
	public String getDisplayName() {
		return this.extraName;
	}

	@Override
	public void setPayload(final byte[] payload) {
		this.payload = payload;
	}

	@Override
	public byte getRepeatMode() {
		return this.repeatMode;
	}

	@Override
	public void setRepeatMode(final byte mode) {
		this.repeatMode = mode;
	}

	@Override
	public String getExtraLabel() {
		return this.displayName;
	}

	@Override
	public byte[] getPayload() {
		return this.payload;
	}
}
