package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * All fields start at zero, and writeTo omits zero values. An absent field and a zero field
 * therefore decode to the same state.
 */
public class CubicSegment extends AbstractMessage implements Sized {

	/**
	 * The type.
	 */
	public byte mode;
	public byte channel;

	public float brightness;
	public float contrast;
	public float hue;
	public float tint;
	public float shadow;
	public float highlight;

	public CubicSegment() {}

	/**
	 * Instantiates a new cubic segment.
	 *
	 * @param type the type
	 * @param strength the strength
	 * @param contrast the contrast
	 */
	public CubicSegment(final byte type, final float strength, final float contrast) {
		// The strength argument is stored in brightness.
		this.mode = type;
		this.brightness = strength;
		this.contrast = contrast;
	}

	public CubicSegment(final ValueReader input, final boolean trimmed) {
		accept(input, trimmed);
	}

	@Override
	protected void readField(final ValueReader input, final int field) {

		switch (field) {

			// Field numbers 1 to 8 must match writeTo, and unknown numbers are skipped.
			case 1 -> mode = input.readByte();
			case 2 -> channel = input.readByte();
			case 3 -> brightness = input.readFloat();
			case 4 -> contrast = input.readFloat();
			case 5 -> hue = input.readFloat();
			case 6 -> tint = input.readFloat();
			case 7 -> shadow = input.readFloat();
			case 8 -> highlight = input.readFloat();
			default -> input.skip();
		}
	}

	@Override
	public void writeTo(final ValueWriter output) {

		writeByteIfDiff(output, 1, mode, 0);
		writeByteIfDiff(output, 2, channel, 0);
		writeFloatIfDiff(output, 3, brightness, 0.0f);
		writeFloatIfDiff(output, 4, contrast, 0.0f);
		writeFloatIfDiff(output, 5, hue, 0.0f);
		writeFloatIfDiff(output, 6, tint, 0.0f);
		writeFloatIfDiff(output, 7, shadow, 0.0f);
		writeFloatIfDiff(output, 8, highlight, 0.0f);
	}

	@Override
	public void setWidth(final float width) {
		this.contrast = width;
	}

	@Override
	public float getWidth() {
		return this.brightness;
	}

	@Override
	public void setHeight(final float h) {
		this.brightness = h;
	}

	@Override
	public float getHeight() {
		return this.contrast;
	}

}
