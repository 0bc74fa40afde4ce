package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * All four floats default to 0 and are omitted when zero. A field missing from the input stays 0,
 * because a fresh instance starts at 0.
 *
 * Roles (quadratic path command): x1, y1 = control point, x2, y2 = end point.
 */
public class Rect2 extends AbstractMessage implements Dimensioned {
	public float x1;
	public float y1;
	public float x2;
	public float y2;

	public Rect2() {}

	public Rect2(float x, float y, float width, float height) {
		this.x1 = x;
		this.y1 = y;
		this.x2 = width;
		this.y2 = height;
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
			x2 = reader.readFloat();
			break;
		}
		case 4: {
			y2 = reader.readFloat();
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
		writeFloatIfDiff(writer, 3, x2, 0);
		writeFloatIfDiff(writer, 4, y2, 0);
	}

	@Override // Dimensioned
	public void setWidth(float f) {
		x2 = f;
	}

	@Override // Dimensioned
	public float getWidth() {
		return x2;
	}

	@Override // Dimensioned
	public void setHeight(float f) {
		y2 = f;
	}

	@Override // Dimensioned
	public float getHeight() {
		return y2;
	}

}
