package app.scene;

import app.cache.wire.ByteDataHolder;
import app.util.FavoriteColors;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * The Class FilterSettings.
 */
public class FilterSettings extends AbstractMessage implements Record, ByteDataHolder {

	/**
	 * The use.
	 */
	public boolean enabled;
	/**
	 * These initial values must match the defaults given to writeByteIfDiff and writeFloatIfDiff
	 * in writeTo (2, 2 and 7.0). A value equal to its default is not written, and decoding leaves
	 * an absent field at its initial value. If the two disagree, a value would change across a
	 * round trip.
	 */
	public byte repeatMode = (byte)2;
	public byte edgeMode = (byte)2;
	public float strength = 7.0f;
	public StrokeStyle mask;
	public Sequence blend;
	public Dimension transform;
	public GradientTransform curve;
	public TcpSettings anchor;
	public FavoriteColors region;
	public ColorSpec colorA;
	public ColorSpec colorB;
	public ShadowParams lookup;
	public byte[] rawData;
	public StrokeStyle input;
	public String label;
	public String sourceId;
	public TcpSettings overlay;
	public StrokeStyle source;

	public String displayName;
	public float radius;
	public float scale;
	public float angle;
	public float sigma;
	public int iterations;
	public float gain;
	public float offset;
	public float threshold;
	public float saturation;
	public float opacity;

	public byte[] extraData;

	/**
	 * Every field keeps its initial value, so repeatMode and edgeMode start at 2, strength at 7.0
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
		// strength stays 7.0.
		this.radius = radius;
		this.scale = scale;
		this.angle = angle;
		this.sigma = sigma;
		this.iterations = iterations;
		this.enabled = enabled;
	}

	/**
	 * Decodes from input. A field absent from the stream keeps its initial value, so an encoded
	 * repeatMode of 2 comes back as 2 even though it was never written.
	 */
	public FilterSettings(final ValueReader input, final boolean trimmed) {
		accept(input, trimmed);
	}

	@Override
	protected void readField(final ValueReader input, final int field) {

		// The case numbers are the wire field numbers and must stay equal to those used in
		// writeTo. Unknown numbers are skipped, so a stream carrying extra fields still decodes.
		switch (field) {

			case 1 -> radius = input.readFloat();
			case 2 -> scale = input.readFloat();
			case 3 -> angle = input.readFloat();
			case 4 -> sigma = input.readFloat();
			case 5 -> iterations = input.readInt();
			case 6 -> enabled = input.readBoolean();
			case 7 -> gain = input.readFloat();
			case 8 -> offset = input.readFloat();
			case 9 -> threshold = input.readFloat();
			case 10 -> saturation = input.readFloat();
			case 11 -> opacity = input.readFloat();
			case 12 -> label = input.readString();
			case 13 -> displayName = input.readString();
			case 14 -> repeatMode = input.readByte();
			case 15 -> edgeMode = input.readByte();
			case 16 -> strength = input.readFloat();
			case 17 -> curve = readNested(input, GradientTransform.class);
			case 18 -> sourceId = input.readString();
			case 19 -> rawData = input.readBytes();
			case 20 -> colorA = readNested(input, ColorSpec.class);
			case 21 -> colorB = readNested(input, ColorSpec.class);
			case 22 -> lookup = readNested(input, ShadowParams.class);
			case 23 -> extraData = input.readBytes();
			// The parameter named input shadows the field of the same name, so the field must be
			// reached through this.
			case 24 -> this.input = readNested(input, StrokeStyle.class);
			case 25 -> region = readIntArray(input);
			case 26 -> anchor = readNested(input, TcpSettings.class);
			case 27 -> overlay = readNested(input, TcpSettings.class);
			case 28 -> mask = readNested(input, StrokeStyle.class);
			case 29 -> source = readNested(input, StrokeStyle.class);
			case 30 -> transform = readNested(input, Dimension.class);
			case 31 -> blend = readNested(input, Sequence.class);

			default -> input.skip();
		}
	}

	@Override
	public void writeTo(final ValueWriter output) {

		// Scalars and strings equal to the given default are left out of the output. Nested
		// messages, byte arrays and the int array use their own writers, which take no default.
		writeFloatIfDiff(output, 1, radius, 0);
		writeFloatIfDiff(output, 2, scale, 0);
		writeFloatIfDiff(output, 3, angle, 0);
		writeFloatIfDiff(output, 4, sigma, 0);
		writeIntIfDiff(output, 5, iterations, 0);
		writeBoolIfDiff(output, 6, enabled, false);
		writeFloatIfDiff(output, 7, gain, 0);
		writeFloatIfDiff(output, 8, offset, 0);
		writeFloatIfDiff(output, 9, threshold, 0);
		writeFloatIfDiff(output, 10, saturation, 0);
		writeFloatIfDiff(output, 11, opacity, 0);
		writeStringIfDiff(output, 12, label, null);
		writeStringIfDiff(output, 13, displayName, null);
		writeByteIfDiff(output, 14, repeatMode, 2);
		writeByteIfDiff(output, 15, edgeMode, 2);
		writeFloatIfDiff(output, 16, strength, 7.0f);
		writeMessage(output, 17, curve);
		writeStringIfDiff(output, 18, sourceId, null);
		writeBytes(output, 19, rawData);
		writeMessage(output, 20, colorA);
		writeMessage(output, 21, colorB);
		writeMessage(output, 22, lookup);
		writeBytes(output, 23, extraData);
		// Here input is the StrokeStyle field, because the parameter is named output.
		writeMessage(output, 24, input);
		writeIntArray(output, 25, region);
		writeMessage(output, 26, anchor);
		writeMessage(output, 27, overlay);
		writeMessage(output, 28, mask);
		writeMessage(output, 29, source);
		writeMessage(output, 30, transform);
		writeMessage(output, 31, blend);
	}

	@Override
	public ColorSpec getColorA() {
		return colorA;
	}

	@Override
	public void setColorA(final ColorSpec colorA) {
		this.colorA = colorA;
	}

	@Override
	public ColorSpec getColorB() {
		return colorB;
	}

	@Override
	public void setColorB(final ColorSpec colorB) {
		this.colorB = colorB;
	}

	@Override
	public byte[] getRawData() {
		return rawData;
	}

	@Override
	public void setRawData(final byte[] rawData) { this.rawData = rawData; }

	@Override
	public void setLabel(final String name) {
		this.label = name;
	}

	@Override
	public GradientTransform getGradientTransform() {
		return curve;
	}

	@Override
	public void setMask(final StrokeStyle mask) {
		this.mask = mask;
	}

	@Override
	public StrokeStyle getMask() {
		return mask;
	}

	@Override
	public void setBlend(final Sequence blend) {
		this.blend = blend;
	}

	@Override
	public Sequence getBlend() {
		return blend;
	}

	@Override
	public void setTransform(final Dimension transform) {
		this.transform = transform;
	}

	/**
	 * Returns the Dimension held in transform, the value that setTransform stores. The
	 * GradientTransform in curve is read through getGradientTransform.
	 */
	@Override
	public Dimension getCurve() {
		return transform;
	}

	@Override
	public void setCurve(final GradientTransform transform) {
		this.curve = transform;
	}

	@Override
	public String getSourceId() {
		return sourceId;
	}

	@Override
	public void setSourceId(final String texture) {
		this.sourceId = texture;
	}

	@Override
	public void setAnchor(final TcpSettings anchor) {
		this.anchor = anchor;
	}

	@Override
	public TcpSettings getAnchor() {
		return anchor;
	}

	@Override
	public void setRegion(final FavoriteColors crop) {
		this.region = crop;
	}

	@Override
	public FavoriteColors getRegion() {
		return region;
	}

	@Override
	public void setInput(final StrokeStyle input) {
		this.input = input;
	}
	@Override
	public StrokeStyle getInput() {
		return input;
	}

	@Override
	public StrokeStyle getSource() {
		return source;
	}

	@Override
	public void setSource(final StrokeStyle input) {
		this.source = input;
	}

	/**
	 * Returns overlay, wire field 27, which setOverlay stores. The Dimension in transform is read
	 * through getCurve.
	 */
	@Override
	public TcpSettings getTransform() {
		return overlay;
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

	@Override
	public void setDisplayName(final String name) {
		this.displayName = name;
	}

	@Override
	public String getDisplayName() {
		return this.displayName;
	}

	/**
	 * Payload is extraData, wire field 23, kept apart from rawData in field 19.
	 */
	@Override
	public void setPayload(final byte[] payload) {
		this.extraData = payload;
	}

	@Override
	public byte getRepeatMode() {
		return repeatMode;
	}

	@Override
	public void setRepeatMode(final byte mode) {
		this.repeatMode = mode;
	}

	/**
	 * Returns label, wire field 12, the value that setLabel stores.
	 */
	@Override
	public String getExtraLabel() {
		return label;
	}

	@Override
	public byte[] getPayload() {
		return extraData;
	}

}
