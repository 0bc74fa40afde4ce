package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * All four floats default to 0 and are omitted when zero. A field missing from the input stays 0,
 * because a fresh instance starts at 0.
 */
public class Rect2 extends AbstractMessage implements Dimensioned {
	public float x;
	public float y;
	public float width;
	public float height;

	public Rect2() {}

	public Rect2(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rect2(ValueReader reader, boolean cleanFlag) {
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
		case 3: {
			width = reader.readFloat();
			break;
		}
		case 4: {
			height = reader.readFloat();
			break;
		}
		default: {
			reader.skip();
		}
		}
	}

	@Override
	public void writeTo(ValueWriter writer) {
		writeFloatIfDiff(writer, 1, x, 0);
		writeFloatIfDiff(writer, 2, y, 0);
		writeFloatIfDiff(writer, 3, width, 0);
		writeFloatIfDiff(writer, 4, height, 0);
	}

	@Override // Dimensioned
	public void setWidth(float f) {
		width = f;
	}

	@Override // Dimensioned
	public float getWidth() {
		return width;
	}

	@Override // Dimensioned
	public void setHeight(float f) {
		height = f;
	}

	@Override // Dimensioned
	public float getHeight() {
		return height;
	}

}
