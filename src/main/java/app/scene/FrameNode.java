package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import app.util.FavoriteColors;
import java.util.ArrayList;
import java.util.List;

/**
 * Wire message whose selector 1 is a repeated MessageUnion list, followed by a boolean at 2. The
 * rest of the numbering is shifted from Widget's, so do not renumber one class to match another.
 */
public class FrameNode extends AbstractMessage implements Record {
	/**
	 * Null until getItems or a read of selector 1 creates it. hasItems checks it without
	 * allocating.
	 */
	private List<MessageUnion> items;
	public boolean visible;
	public float spacing;
	public String name;
	public String label;
	/**
	 * The defaults 2, 2 and 7 must equal the defaults in writeTo, because values equal to them are
	 * not written and only these initializers restore them on read.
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
	/**
	 * Not handled by readField or writeTo, so it never goes on the wire and is null after reading.
	 * Being transient, Java serialization also leaves it out.
	 */
	public transient TransientState handler;
	public Dimension shader;
	public Sequence filter;

	public FrameNode() {}

	/**
	 * Initializers run before accept, so absent fields keep their defaults and visible stays
	 * false.
	 */
	public FrameNode(ValueReader reader, boolean cleanFlag) {
		accept(reader, cleanFlag);
	}

	/**
	 * A null list leaves items null. A non-null list is stored by reference, not copied.
	 */
	public FrameNode(List<MessageUnion> arr) {
		if (arr != null) items = arr;
	}

	/**
	 * Allocates an empty list on first call. Calling it only to inspect still leaves a non-null,
	 * empty list, which writes nothing.
	 */
	public List<MessageUnion> getItems() {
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

	/**
	 * Selector 1 appends one element per occurrence and skips null results, so repeated reads
	 * accumulate. Other selectors overwrite. Unknown ones are skipped.
	 */
	@Override
	protected void readField(ValueReader reader, int selector) {
		switch (selector) {
		case 1: {
			MessageUnion t = readNested(reader, MessageUnion.class);
			if (t != null) getItems().add(t);
			break;
		}
		case 2: {
			visible = reader.readBoolean();
			break;
		}
		case 3: {
			spacing = reader.readFloat();
			break;
		}
		case 4: {
			name = reader.readString();
			break;
		}
		case 5: {
			label = reader.readString();
			break;
		}
		case 6: {
			visibility = reader.readByte();
			break;
		}
		case 7: {
			layer = reader.readByte();
			break;
		}
		case 8: {
			scale = reader.readFloat();
			break;
		}
		case 9: {
			border = readNested(reader, GradientTransform.class);
			break;
		}
		case 10: {
			caption = reader.readString();
			break;
		}
		case 11: {
			data = reader.readBytes();
			break;
		}
		case 12: {
			transform = readNested(reader, ColorSpec.class);
			break;
		}
		case 13: {
			clipTransform = readNested(reader, ColorSpec.class);
			break;
		}
		case 14: {
			animation = readNested(reader, ShadowParams.class);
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
	 * Items are written first, each as a separate field-1 entry, in list order. false, zero, null
	 * and default values are omitted, so only fields that differ from a fresh instance are
	 * written.
	 */
	@Override
	public void writeTo(ValueWriter writer) {
		if (items != null) for (MessageUnion s : items) writeMessage(writer, 1, s);
		writeBoolIfDiff(writer, 2, visible, false);
		writeFloatIfDiff(writer, 3, spacing, 0);
		writeStringIfDiff(writer, 4, name, null);
		writeStringIfDiff(writer, 5, label, null);
		writeByteIfDiff(writer, 6, visibility, 2);
		writeByteIfDiff(writer, 7, layer, 2);
		writeFloatIfDiff(writer, 8, scale, 7);
		writeMessage(writer, 9, border);
		writeStringIfDiff(writer, 10, caption, null);
		writeBytes(writer, 11, data);
		writeMessage(writer, 12, transform);
		writeMessage(writer, 13, clipTransform);
		writeMessage(writer, 14, animation);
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
	 * Accepts null. getItems recreates an empty list when next called.
	 */
	public void setItems(List<MessageUnion> arr) {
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
	public void setMask(StrokeStyle v) {
		mask = v;
	}

	@Override
	public void setPaintStroke(TcpSettings g) {
		paintStroke = g;
	}

	@Override
	public void setName(String s) {
		name = s;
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

}
