/*
 * Holds a type byte, a flags byte and three pairs of floats: x/y plus two control points.
 * readField decodes them from wire fields 1 to 8, and writeTo encodes them under the same numbers.
 * The Sized width and height read and write x and y, so resizing changes the same two fields that
 * the three-argument constructor fills.
 */
package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class CubicSegment extends AbstractMessage implements Sized {

	/**
	 * The type.
	 */
	public byte type;
	public byte flags;

	public float x;
	public float y;
	public float control1X;
	public float control1Y;
	public float control2X;
	public float control2Y;

	public CubicSegment() {}

	/**
	 * Instantiates a new cubic segment.
	 *
	 * @param type the type
	 * @param strength the strength
	 * @param contrast the contrast
	 */
	public CubicSegment(final byte type, final float strength, final float contrast) {
		// The strength argument is stored in x.
		this.type = type;
		this.x = strength;
		this.y = contrast;
	}

	public CubicSegment(final ValueReader input, final boolean trimmed) {
		accept(input, trimmed);
	}

	@Override
	protected void readField(final ValueReader input, final int field) {

		switch (field) {

			case 1 -> type = input.readByte();
			case 2 -> flags = input.readByte();
			case 3 -> x = input.readFloat();
			case 4 -> y = input.readFloat();
			case 5 -> control1X = input.readFloat();
			case 6 -> control1Y = input.readFloat();
			case 7 -> control2X = input.readFloat();
			case 8 -> control2Y = input.readFloat();
			default -> input.skip();
		}
	}

	@Override
	public void writeTo(final ValueWriter output) {

		// Each default passed here is 0 or 0.0f, the value a new instance starts with. A
		// default-constructed segment and one decoded from an empty stream therefore hold the same
		// values.
		writeByteIfDiff(output, 1, type, 0);
		writeByteIfDiff(output, 2, flags, 0);
		writeFloatIfDiff(output, 3, x, 0.0f);
		writeFloatIfDiff(output, 4, y, 0.0f);
		writeFloatIfDiff(output, 5, control1X, 0.0f);
		writeFloatIfDiff(output, 6, control1Y, 0.0f);
		writeFloatIfDiff(output, 7, control2X, 0.0f);
		writeFloatIfDiff(output, 8, control2Y, 0.0f);
	}

	@Override
	public void setWidth(final float width) {
		this.x = width;
	}

	@Override
	public float getWidth() {
		return this.x;
	}

	@Override
	public void setHeight(final float h) {
		this.y = h;
	}

	@Override
	public float getHeight() {
		return this.y;
	}

}
