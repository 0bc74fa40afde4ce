package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Roles (one order, kept by every caller): data = id (key bytes), red = dx, green = dy, blue =
 * blur radius, size = color (ARGB), scaleX = distance, scaleY = angle.
 */
public class ShadowParams extends AbstractMessage {

	public byte[] data;
	public float red;
	public float green;
	public float blue;
	public int size;
	public float scaleX;
	public float scaleY;

	public ShadowParams() {}

	public ShadowParams(final ValueReader input, final boolean trimmed) {
		accept(input, trimmed);
	}

	@Override
	protected void readField(final ValueReader input, final int field) {

		// Field numbers 1 to 7 must match writeTo, and unknown numbers are skipped.
		switch (field) {

			case 1 -> data = input.readBytes();
			case 2 -> red = input.readFloat();
			case 3 -> green = input.readFloat();
			case 4 -> blue = input.readFloat();
			case 5 -> size = input.readInt();
			case 6 -> scaleX = input.readFloat();
			case 7 -> scaleY = input.readFloat();

			default -> input.skip();

		}
	}

	@Override
	public void writeTo(final ValueWriter output) {

		// The data array is written without a default. The floats and size are omitted when zero
		// and read back as zero.
		writeBytes(output, 1, data);
		writeFloatIfDiff(output, 2, red, 0);
		writeFloatIfDiff(output, 3, green, 0);
		writeFloatIfDiff(output, 4, blue, 0);
		writeIntIfDiff(output, 5, size, 0);
		writeFloatIfDiff(output, 6, scaleX, 0);
		writeFloatIfDiff(output, 7, scaleY, 0);
	}

}
