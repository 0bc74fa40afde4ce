/*
 * Holds a shape given by four position floats plus the common stroke, fill, shadow and identity
 * attributes, and converts it to and from the wire form built on AbstractMessage. The ValueReader
 * constructor hands the reader to accept, readField maps each selector onto one field, and writeTo
 * emits selectors 1 through 24 in ascending order. The ShapeAttributes getters and setters work
 * directly on the public fields, so a value set through a setter or read from the wire is what the
 * next writeTo sends.
 */
package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import app.util.FavoriteColors;

/**
 * Wire message. The selectors in readField must match the field numbers in writeTo. This numbering
 * differs from Geometry and FrameNode, where selector 1 is a repeated child list, so values cannot
 * be copied across by number.
 *
 * Roles (line, TileDrawable kind 7): x, y = start point, width, height = end point.
 */
public class Widget extends AbstractMessage implements ShapeAttributes {
	/**
	 * Selectors 1 to 4 hold x, y, width and height. Each is written against a default of 0, which
	 * matches the zero a new instance starts with.
	 */
	public float x;
	public float y;
	public float width;
	public float height;
	public float strokeWidth;
	public String fillColorText;
	public String strokeColorText;
	/**
	 * The defaults 2, 2 and 7 must equal the defaults passed to the IfDiff writes. A value equal to
	 * its default is not written, and only this initializer restores it on read. For example,
	 * miterLimit 7 is omitted and reads back as 7 because the field starts at 7; with an
	 * initializer of 1 it would come back as 1.
	 */
	public byte strokeCap = 2;
	public byte strokeJoin = 2;
	public float miterLimit = 7;
	public GradientTransform transform;
	public String shadowId;
	/**
	 * Raw bytes from selector 13. setId and getId pass this array reference in and out without
	 * copying it.
	 */
	public byte[] id;
	public ColorSpec fillColor;
	public ColorSpec strokeColor;
	public ShadowParams shadow;
	public StrokeStyle blur;
	/**
	 * The only field read through readIntArray and written through writeIntArray, at selector 18.
	 */
	public FavoriteColors palette;
	public TcpSettings fillSource;
	public TcpSettings strokeSource;
	public StrokeStyle fillBlur;
	public StrokeStyle strokeBlur;
	public Dimension mirror;
	public Sequence items;

	/**
	 * Leaves the four positions and strokeWidth at 0, strokeCap and strokeJoin at 2, miterLimit at
	 * 7, and every reference field null.
	 */
	public Widget() {}

	/**
	 * Sets only the four position floats. The stroke defaults still come from the field
	 * initializers.
	 */
	public Widget(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Fills the new instance from reader through accept, passing cleanFlag on unchanged.
	 */
	public Widget(ValueReader reader, boolean cleanFlag) {
		accept(reader, cleanFlag);
	}

	@Override
	public void setStrokeCap(byte b) {
		strokeCap = b;
	}

	@Override
	public void setMiterLimit(float f) {
		miterLimit = f;
	}

	@Override // ShapeAttributes
	public void setStrokeColor(ColorSpec v) {
		strokeColor = v;
	}

	@Override
	public void setFillBlur(StrokeStyle v) {
		fillBlur = v;
	}

	@Override
	public void setShadow(ShadowParams v) {
		shadow = v;
	}

	@Override
	public void setItems(Sequence v) {
		items = v;
	}

	@Override // ShapeAttributes
	public void setMirror(Dimension d) {
		mirror = d;
	}

	@Override // ShapeAttributes
	public void setTransform(GradientTransform v) {
		transform = v;
	}

	@Override
	public void setFillSource(TcpSettings g) {
		fillSource = g;
	}

	@Override // ShapeAttributes
	public void setPalette(FavoriteColors g) {
		palette = g;
	}

	/**
	 * Each selector assigns exactly one field. Unlike FrameNode and Geometry, this class has no
	 * repeated child list, so a repeated selector here overwrites the earlier value instead of
	 * appending to it.
	 */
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
		case 5: {
			strokeWidth = reader.readFloat();
			break;
		}
		case 6: {
			fillColorText = reader.readString();
			break;
		}
		case 7: {
			strokeColorText = reader.readString();
			break;
		}
		case 8: {
			strokeCap = reader.readByte();
			break;
		}
		case 9: {
			strokeJoin = reader.readByte();
			break;
		}
		case 10: {
			// A selector-10 value replaces the initial 7. Without selector 10 the field keeps 7,
			// which is also the default writeTo compares against.
			miterLimit = reader.readFloat();
			break;
		}
		case 11: {
			transform = readNested(reader, GradientTransform.class);
			break;
		}
		case 12: {
			shadowId = reader.readString();
			break;
		}
		case 13: {
			id = reader.readBytes();
			break;
		}
		case 14: {
			fillColor = readNested(reader, ColorSpec.class);
			break;
		}
		case 15: {
			strokeColor = readNested(reader, ColorSpec.class);
			break;
		}
		case 16: {
			shadow = readNested(reader, ShadowParams.class);
			break;
		}
		case 17: {
			blur = readNested(reader, StrokeStyle.class);
			break;
		}
		case 18: {
			palette = readIntArray(reader);
			break;
		}
		case 19: {
			fillSource = readNested(reader, TcpSettings.class);
			break;
		}
		case 20: {
			strokeSource = readNested(reader, TcpSettings.class);
			break;
		}
		case 21: {
			fillBlur = readNested(reader, StrokeStyle.class);
			break;
		}
		case 22: {
			strokeBlur = readNested(reader, StrokeStyle.class);
			break;
		}
		case 23: {
			mirror = readNested(reader, Dimension.class);
			break;
		}
		case 24: {
			items = readNested(reader, Sequence.class);
			break;
		}
		// Selectors above 24 or below 1 go to reader.skip and leave every field unchanged.
		default: {
			reader.skip();
		}
		}
	}

	/**
	 * The field numbers here must stay identical to the selectors in readField, or values would
	 * land in the wrong fields on the next read.
	 */
	@Override
	public void writeTo(ValueWriter writer) {
		writeFloatIfDiff(writer, 1, x, 0);
		writeFloatIfDiff(writer, 2, y, 0);
		writeFloatIfDiff(writer, 3, width, 0);
		writeFloatIfDiff(writer, 4, height, 0);
		writeFloatIfDiff(writer, 5, strokeWidth, 0);
		writeStringIfDiff(writer, 6, fillColorText, null);
		writeStringIfDiff(writer, 7, strokeColorText, null);
		// Passes 2, 2 and 7 as the defaults for selectors 8 to 10, matching the initializers of
		// strokeCap, strokeJoin and miterLimit.
		writeByteIfDiff(writer, 8, strokeCap, 2);
		writeByteIfDiff(writer, 9, strokeJoin, 2);
		writeFloatIfDiff(writer, 10, miterLimit, 7);
		// The remaining fields are nested messages, bytes or an int array. Their write calls take
		// no default argument.
		writeMessage(writer, 11, transform);
		writeStringIfDiff(writer, 12, shadowId, null);
		writeBytes(writer, 13, id);
		writeMessage(writer, 14, fillColor);
		writeMessage(writer, 15, strokeColor);
		writeMessage(writer, 16, shadow);
		writeMessage(writer, 17, blur);
		writeIntArray(writer, 18, palette);
		writeMessage(writer, 19, fillSource);
		writeMessage(writer, 20, strokeSource);
		writeMessage(writer, 21, fillBlur);
		writeMessage(writer, 22, strokeBlur);
		writeMessage(writer, 23, mirror);
		// Selector 24 is the last one, matching the highest case in readField.
		writeMessage(writer, 24, items);
	}

	@Override
	public void setStrokeColorText(String s) {
		strokeColorText = s;
	}

	@Override // ShapeAttributes
	public ColorSpec getFillColor() {
		return fillColor;
	}

	@Override
	public void setStrokeJoin(byte b) {
		strokeJoin = b;
	}

	@Override
	public void setStrokeWidth(float f) {
		strokeWidth = f;
	}

	@Override
	public void setFillColor(ColorSpec v) {
		fillColor = v;
	}

	@Override
	public void setStrokeBlur(StrokeStyle v) {
		strokeBlur = v;
	}

	@Override
	public void setStrokeSource(TcpSettings g) {
		strokeSource = g;
	}

	@Override
	public void setFillColorText(String s) {
		fillColorText = s;
	}

	@Override // ShapeAttributes
	public ColorSpec getStrokeColor() {
		return strokeColor;
	}

	@Override
	public void setBlur(StrokeStyle v) {
		blur = v;
	}

	@Override
	public void setShadowId(String s) {
		shadowId = s;
	}

	@Override
	public void setId(byte[] arr) {
		id = arr;
	}

	/**
	 * Returns the stored array itself, so changes made through the result show up in the next
	 * writeTo.
	 */
	@Override
	public byte[] getId() {
		return id;
	}

	@Override
	public Sequence getItems() {
		return items;
	}

	@Override
	public String getStrokeColorText() {
		return strokeColorText;
	}

	@Override
	public String getShadowId() {
		return shadowId;
	}

	@Override // ShapeAttributes
	public FavoriteColors getPalette() {
		return palette;
	}

	@Override
	public StrokeStyle getBlur() {
		return blur;
	}

	@Override
	public StrokeStyle getStrokeBlur() {
		return strokeBlur;
	}

	@Override
	public StrokeStyle getFillBlur() {
		return fillBlur;
	}

	@Override
	public float getMiterLimit() {
		return miterLimit;
	}

	@Override
	public TcpSettings getFillSource() {
		return fillSource;
	}

	@Override
	public TcpSettings getStrokeSource() {
		return strokeSource;
	}

	@Override
	public byte getStrokeCap() {
		return strokeCap;
	}

	@Override
	public float getStrokeWidth() {
		return strokeWidth;
	}

	@Override
	public ShadowParams getShadow() {
		return shadow;
	}

	/**
	 * Returns 2 until a selector-9 read or setStrokeJoin replaces it.
	 */
	@Override
	public byte getStrokeJoin() {
		return strokeJoin;
	}

	@Override // ShapeAttributes
	public Dimension getMirror() {
		return mirror;
	}

	@Override // ShapeAttributes
	public GradientTransform getTransform() {
		return transform;
	}

	@Override
	public String getFillColorText() {
		return fillColorText;
	}

}
