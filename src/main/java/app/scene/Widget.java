package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import app.util.FavoriteColors;

/**
 * Wire message. The selectors in readField must match the field numbers in writeTo. This numbering
 * differs from Geometry and FrameNode, where selector 1 is a repeated child list, so values cannot
 * be copied across by number.
 */
public class Widget extends AbstractMessage implements Record {
	public float x;
	public float y;
	public float width;
	public float height;
	public float opacity;
	public String title;
	public String tag;
	/**
	 * The defaults 2, 2 and 7 must equal the defaults passed to the IfDiff writes. A value equal
	 * to its default is not written, and only this initializer restores it on read. For example,
	 * scale 7 is omitted and reads back as 7 because the field starts at 7; with an initializer of
	 * 1 it would come back as 1.
	 */
	public byte visibility = 2;
	public byte layer = 2;
	public float scale = 7;
	public GradientTransform border;
	public String caption;
	public byte[] data;
	public ColorSpec transform;
	public ColorSpec clipTransform;
	public ShadowParams animation;
	public StrokeStyle overlay;
	public FavoriteColors parent;
	public TcpSettings paintFill;
	public TcpSettings paintStroke;
	public StrokeStyle mask;
	public StrokeStyle background;
	public Dimension shader;
	public Sequence filter;

	public Widget() {}

	public Widget(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Field initializers run before accept, so any field absent from the input keeps 0, null or
	 * the defaults above.
	 */
	public Widget(ValueReader reader, boolean cleanFlag) {
		accept(reader, cleanFlag);
	}

	@Override
	public void setVisibility(byte b) {
		visibility = b;
	}

	@Override
	public void setScale(float f) {
		scale = f;
	}

	@Override // Record
	public void setClipTransform(ColorSpec v) {
		clipTransform = v;
	}

	@Override
	public void setMask(StrokeStyle v) {
		mask = v;
	}

	@Override
	public void setAnimation(ShadowParams v) {
		animation = v;
	}

	@Override
	public void setFilter(Sequence v) {
		filter = v;
	}

	@Override // Record
	public void setShader(Dimension d) {
		shader = d;
	}

	@Override // Record
	public void setBorder(GradientTransform v) {
		border = v;
	}

	@Override
	public void setPaintFill(TcpSettings g) {
		paintFill = g;
	}

	@Override // Record
	public void setParent(FavoriteColors g) {
		parent = g;
	}

	/**
	 * Runs once per field read. A selector that appears twice overwrites the earlier value.
	 * Unknown selectors are skipped, so input carrying extra fields still parses.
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
			opacity = reader.readFloat();
			break;
		}
		case 6: {
			title = reader.readString();
			break;
		}
		case 7: {
			tag = reader.readString();
			break;
		}
		case 8: {
			visibility = reader.readByte();
			break;
		}
		case 9: {
			layer = reader.readByte();
			break;
		}
		case 10: {
			scale = reader.readFloat();
			break;
		}
		case 11: {
			border = readNested(reader, GradientTransform.class);
			break;
		}
		case 12: {
			caption = reader.readString();
			break;
		}
		case 13: {
			data = reader.readBytes();
			break;
		}
		case 14: {
			transform = readNested(reader, ColorSpec.class);
			break;
		}
		case 15: {
			clipTransform = readNested(reader, ColorSpec.class);
			break;
		}
		case 16: {
			animation = readNested(reader, ShadowParams.class);
			break;
		}
		case 17: {
			overlay = readNested(reader, StrokeStyle.class);
			break;
		}
		case 18: {
			parent = readIntArray(reader);
			break;
		}
		case 19: {
			paintFill = readNested(reader, TcpSettings.class);
			break;
		}
		case 20: {
			paintStroke = readNested(reader, TcpSettings.class);
			break;
		}
		case 21: {
			mask = readNested(reader, StrokeStyle.class);
			break;
		}
		case 22: {
			background = readNested(reader, StrokeStyle.class);
			break;
		}
		case 23: {
			shader = readNested(reader, Dimension.class);
			break;
		}
		case 24: {
			filter = readNested(reader, Sequence.class);
			break;
		}
		default: {
			reader.skip();
		}
		}
	}

	/**
	 * Zero floats, null strings and values equal to their defaults are left out, so an all-default
	 * Widget writes nothing for those fields.
	 */
	@Override
	public void writeTo(ValueWriter writer) {
		writeFloatIfDiff(writer, 1, x, 0);
		writeFloatIfDiff(writer, 2, y, 0);
		writeFloatIfDiff(writer, 3, width, 0);
		writeFloatIfDiff(writer, 4, height, 0);
		writeFloatIfDiff(writer, 5, opacity, 0);
		writeStringIfDiff(writer, 6, title, null);
		writeStringIfDiff(writer, 7, tag, null);
		writeByteIfDiff(writer, 8, visibility, 2);
		writeByteIfDiff(writer, 9, layer, 2);
		writeFloatIfDiff(writer, 10, scale, 7);
		writeMessage(writer, 11, border);
		writeStringIfDiff(writer, 12, caption, null);
		writeBytes(writer, 13, data);
		writeMessage(writer, 14, transform);
		writeMessage(writer, 15, clipTransform);
		writeMessage(writer, 16, animation);
		writeMessage(writer, 17, overlay);
		writeIntArray(writer, 18, parent);
		writeMessage(writer, 19, paintFill);
		writeMessage(writer, 20, paintStroke);
		writeMessage(writer, 21, mask);
		writeMessage(writer, 22, background);
		writeMessage(writer, 23, shader);
		writeMessage(writer, 24, filter);
	}

	/**
	 * Record's label is kept in tag, and its name in title (see setName and getName).
	 */
	@Override
	public void setLabel(String s) {
		tag = s;
	}

	@Override // Record
	public ColorSpec getTransform() {
		return transform;
	}

	@Override
	public void setLayer(byte b) {
		layer = b;
	}

	@Override
	public void setSpacing(float f) {
		opacity = f;
	}

	@Override
	public void setTransform(ColorSpec v) {
		transform = v;
	}

	@Override
	public void setBackground(StrokeStyle v) {
		background = v;
	}

	@Override
	public void setPaintStroke(TcpSettings g) {
		paintStroke = g;
	}

	@Override
	public void setName(String s) {
		title = s;
	}

	@Override // Record
	public ColorSpec getClipTransform() {
		return clipTransform;
	}

	@Override
	public void setOverlay(StrokeStyle v) {
		overlay = v;
	}

	@Override
	public void setCaption(String s) {
		caption = s;
	}

	@Override
	public void setData(byte[] arr) {
		data = arr;
	}

	@Override
	public byte[] getData() {
		return data;
	}

	@Override
	public Sequence getFilter() {
		return filter;
	}

	@Override
	public String getLabel() {
		return tag;
	}

	@Override
	public String getCaption() {
		return caption;
	}

	@Override // Record
	public FavoriteColors getParent() {
		return parent;
	}

	@Override
	public StrokeStyle getOverlay() {
		return overlay;
	}

	@Override
	public StrokeStyle getBackground() {
		return background;
	}

	@Override
	public StrokeStyle getMask() {
		return mask;
	}

	@Override
	public float getScale() {
		return scale;
	}

	@Override
	public TcpSettings getPaintFill() {
		return paintFill;
	}

	@Override
	public TcpSettings getPaintStroke() {
		return paintStroke;
	}

	@Override
	public byte getVisibility() {
		return visibility;
	}

	@Override
	public float getSpacing() {
		return opacity;
	}

	@Override
	public ShadowParams getAnimation() {
		return animation;
	}

	@Override
	public byte getLayer() {
		return layer;
	}

	@Override // Record
	public Dimension getShader() {
		return shader;
	}

	@Override // Record
	public GradientTransform getBorder() {
		return border;
	}

	@Override
	public String getName() {
		return title;
	}

}
