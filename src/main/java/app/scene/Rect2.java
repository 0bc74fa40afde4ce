package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * All four floats default to 0 and are omitted when zero. A field missing from the input stays 0,
 * because a fresh instance starts at 0.
 *
 * Roles (quadratic path command): x1, y1 = control point, x, y = end point.
 */
public class Rect2 extends AbstractMessage implements Dimensioned {
	public float x1;
	public float y1;
	public float x;
	public float y;

	public Rect2() {}

	public Rect2(float x, float y, float width, float height) {
		this.x1 = x;
		this.y1 = y;
		this.x = width;
		this.y = height;
	}

	public Rect2(ValueReader reader, boolean cleanFlag) {
		accept(reader, cleanFlag);
	}

	@Override
	protected void readField(ValueReader reader, int selector) {
		switch (selector) {
		case 1: {
			x1 = reader.readFloat();
			break;
		}
		case 2: {
			y1 = reader.readFloat();
			break;
		}
		case 3: {
			x = reader.readFloat();
			break;
		}
		case 4: {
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
		writeFloatIfDiff(writer, 1, x1, 0);
		writeFloatIfDiff(writer, 2, y1, 0);
		writeFloatIfDiff(writer, 3, x, 0);
		writeFloatIfDiff(writer, 4, y, 0);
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
