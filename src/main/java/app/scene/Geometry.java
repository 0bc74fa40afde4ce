package app.scene;

import app.cache.wire.ByteDataHolder;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import app.util.FavoriteColors;
import java.util.ArrayList;
import java.util.List;

/**
 * Wire message whose selector 1 is a repeated Contour list, with every other field shifted from
 * Widget's numbering. The bytes behind ByteDataHolder's payload are kept in extra as field 14.
 */
public class Geometry extends AbstractMessage implements Record, ByteDataHolder {
	/**
	 * Stays null until getItems or a read of selector 1 creates it. hasItems checks it without
	 * allocating.
	 */
	private List<Contour> items;
	public float spacing;
	public String name;
	public String label;
	/**
	 * These defaults must match the ones given to writeByteIfDiff and writeFloatIfDiff, or values
	 * equal to them would not survive a write and read.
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
	public byte[] extra;
	public StrokeStyle overlay;
	public FavoriteColors parent;
	public TcpSettings paintFill;
	public TcpSettings paintStroke;
	public StrokeStyle mask;
	public StrokeStyle background;
	public Dimension shader;
	public Sequence filter;

	public Geometry() {}

	/**
	 * Initializers run first, so fields absent from the input keep their defaults.
	 */
	public Geometry(ValueReader reader, boolean cleanFlag) {
		accept(reader, cleanFlag);
	}

	/**
	 * A null list leaves items null. A non-null list is stored by reference, so later changes the
	 * caller makes to it show here.
	 */
	public Geometry(List<Contour> arr) {
		if (arr != null) items = arr;
	}

	/**
	 * Creates an empty list on first call, even when the call is only to read. An empty list
	 * writes no field-1 entries, so the output is the same as for null.
	 */
	public List<Contour> getItems() {
		if (items == null) items = new ArrayList<>(1);
		return items;
	}

	public boolean hasItems() {
		return items != null && !items.isEmpty();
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

	@Override // Record
	public void setBackground(StrokeStyle v) {
		background = v;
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

	@Override
	public void setMask(StrokeStyle v) {
		mask = v;
	}

	@Override
	public void setPaintStroke(TcpSettings g) {
		paintStroke = g;
	}

	/**
	 * Selector 1 appends one Contour per occurrence and drops null results. Reading into an
	 * instance that already holds items adds to them rather than replacing them.
	 */
	@Override
	protected void readField(ValueReader reader, int selector) {
		switch (selector) {
		case 1: {
			Contour t = readNested(reader, Contour.class);
			if (t != null) getItems().add(t);
			break;
		}
		case 2: {
			spacing = reader.readFloat();
			break;
		}
		case 3: {
			name = reader.readString();
			break;
		}
		case 4: {
			label = reader.readString();
			break;
		}
		case 5: {
			visibility = reader.readByte();
			break;
		}
		case 6: {
			layer = reader.readByte();
			break;
		}
		case 7: {
			scale = reader.readFloat();
			break;
		}
		case 8: {
			border = readNested(reader, GradientTransform.class);
			break;
		}
		case 9: {
			caption = reader.readString();
			break;
		}
		case 10: {
			data = reader.readBytes();
			break;
		}
		case 11: {
			transform = readNested(reader, ColorSpec.class);
			break;
		}
		case 12: {
			clipTransform = readNested(reader, ColorSpec.class);
			break;
		}
		case 13: {
			animation = readNested(reader, ShadowParams.class);
			break;
		}
		case 14: {
			extra = reader.readBytes();
			break;
		}
		case 15: {
			overlay = readNested(reader, StrokeStyle.class);
			break;
		}
		case 16: {
			parent = readIntArray(reader);
			break;
		}
		case 17: {
			paintFill = readNested(reader, TcpSettings.class);
			break;
		}
		case 18: {
			paintStroke = readNested(reader, TcpSettings.class);
			break;
		}
		case 19: {
			mask = readNested(reader, StrokeStyle.class);
			break;
		}
		case 20: {
			background = readNested(reader, StrokeStyle.class);
			break;
		}
		case 21: {
			shader = readNested(reader, Dimension.class);
			break;
		}
		case 22: {
			filter = readNested(reader, Sequence.class);
			break;
		}
		default: {
			reader.skip();
		}
		}
	}

	/**
	 * Each item is written as its own field-1 entry in list order, and a later read appends them
	 * in that same order. A null list writes nothing.
	 */
	@Override
	public void writeTo(ValueWriter writer) {
		if (items != null) for (Contour s : items) writeMessage(writer, 1, s);
		writeFloatIfDiff(writer, 2, spacing, 0);
		writeStringIfDiff(writer, 3, name, null);
		writeStringIfDiff(writer, 4, label, null);
		writeByteIfDiff(writer, 5, visibility, 2);
		writeByteIfDiff(writer, 6, layer, 2);
		writeFloatIfDiff(writer, 7, scale, 7);
		writeMessage(writer, 8, border);
		writeStringIfDiff(writer, 9, caption, null);
		writeBytes(writer, 10, data);
		writeMessage(writer, 11, transform);
		writeMessage(writer, 12, clipTransform);
		writeMessage(writer, 13, animation);
		writeBytes(writer, 14, extra);
		writeMessage(writer, 15, overlay);
		writeIntArray(writer, 16, parent);
		writeMessage(writer, 17, paintFill);
		writeMessage(writer, 18, paintStroke);
		writeMessage(writer, 19, mask);
		writeMessage(writer, 20, background);
		writeMessage(writer, 21, shader);
		writeMessage(writer, 22, filter);
	}

	@Override // Record
	public void setLabel(String s) {
		label = s;
	}

	/**
	 * Accepts null. getItems will then create a fresh list.
	 */
	public void setItems(List<Contour> arr) {
		items = arr;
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
		spacing = f;
	}

	@Override
	public void setTransform(ColorSpec v) {
		transform = v;
	}

	@Override
	public void setName(String s) {
		name = s;
	}

	/**
	 * Stored in extra and written as field 14.
	 */
	@Override
	public void setPayload(byte[] arr) {
		extra = arr;
	}

	@Override // Record
	public ColorSpec getClipTransform() {
		return clipTransform;
	}

	@Override
	public void setCaption(String s) {
		caption = s;
	}

	@Override
	public void setOverlay(StrokeStyle v) {
		overlay = v;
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
		return label;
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
	public StrokeStyle getMask() {
		return mask;
	}

	@Override // Record
	public StrokeStyle getBackground() {
		return background;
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
		return spacing;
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
		return name;
	}

	@Override
	public byte[] getPayload() {
		return extra;
	}

}
