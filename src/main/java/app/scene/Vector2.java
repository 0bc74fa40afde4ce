/*
 * Holds an x, y pair as a two-selector wire message and exposes it through Dimensioned, with width
 * mapped to x and height to y.
 */
package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class Vector2 extends AbstractMessage implements Dimensioned {
	public float x;
	public float y;

	public Vector2() {}

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vector2(ValueReader reader, boolean cleanFlag) {
		accept(reader, cleanFlag);
	}

	@Override
	protected void readField(ValueReader reader, int selector) {
		switch (selector) {
		case 1: {
			x = reader.readFloat();
			break;
		}
		case 2: {
			y = reader.readFloat();
			break;
		}
		default: {
			reader.skip();
		}
		}
	}

	@Override
	public void writeTo(ValueWriter writer) {
		// Both coordinates pass 0 as their default, the same value a new instance starts with.
		writeFloatIfDiff(writer, 1, x, 0);
		writeFloatIfDiff(writer, 2, y, 0);
	}

	@Override // Dimensioned
	public void setWidth(float f) {
		x = f;
	}

	@Override // Dimensioned
	public float getWidth() {
		return x;
	}

	@Override // Dimensioned
	public void setHeight(float f) {
		y = f;
	}

	@Override // Dimensioned
	public float getHeight() {
		return y;
	}

}
