/*
 * Holds an ordered list of MessageUnion children together with a shared set of stroke, fill,
 * shadow and identity attributes, and converts it to and from the wire form built on
 * AbstractMessage. On the read side, the ValueReader constructor hands the reader to accept, and
 * readField maps each selector it is given onto one field. On the write side, writeTo emits
 * selectors 1 through 22 in ascending order. The ShapeAttributes getters and setters work directly
 * on the same public fields, so a value set through either route appears in the next writeTo.
 */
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
 *
 * Roles (path of commands, TileDrawable kind 8): commands; visible = closed.
 */
public class FrameNode extends AbstractMessage implements ShapeAttributes {
	/**
	 * Stays null until getCommands, setCommands, the list constructor or a selector-1 read creates
	 * it. Both writeTo and hasCommands treat null the same as an empty list.
	 */
	private List<MessageUnion> commands;
	/**
	 * Read from selector 2 and written there against a default of false, which is also the value a
	 * new instance starts with.
	 */
	public boolean visible;
	public float strokeWidth;
	public String fillColorText;
	public String strokeColorText;
	/**
	 * Starts at 2, the same default that writeTo passes for selector 6. strokeJoin and miterLimit
	 * pair with selectors 7 and 8 in the same way. Keep each initializer equal to its writeTo
	 * default.
	 */
	public byte strokeCap = 2;
	public byte strokeJoin = 2;
	public float miterLimit = 7;
	public GradientTransform transform;
	public String shadowId;
	/**
	 * Holds raw bytes from selector 11. setId and getId store and return this array reference
	 * itself, without copying it.
	 */
	public byte[] id;
	public ColorSpec fillColor;
	public ColorSpec strokeColor;
	public ShadowParams shadow;
	public StrokeStyle blur;
	/**
	 * Filled by readIntArray and written by writeIntArray at selector 16, unlike the
	 * nested-message fields around it.
	 */
	public FavoriteColors palette;
	public TcpSettings fillSource;
	public TcpSettings strokeSource;
	public StrokeStyle fillBlur;
	public StrokeStyle strokeBlur;
	/**
	 * Declared transient and absent from both readField and writeTo, so the wire form never
	 * carries it and a read never sets it.
	 */
	public transient TransientState handler;
	public Dimension mirror;
	public Sequence items;

	/**
	 * Leaves every field at its initializer: commands null, strokeCap and strokeJoin at 2,
	 * miterLimit at 7, and everything else zero, false or null.
	 */
	public FrameNode() {}

	/**
	 * Fills the new instance from reader through accept, passing cleanFlag on unchanged.
	 */
	public FrameNode(ValueReader reader, boolean cleanFlag) {
		accept(reader, cleanFlag);
	}

	/**
	 * Adopts arr itself, not a copy. A null arr leaves commands null, so a later getCommands
	 * creates a fresh list.
	 */
	public FrameNode(List<MessageUnion> arr) {
		if (arr != null) commands = arr;
	}

	/**
	 * Creates an empty list on first use, so callers can add to the result directly. The list
	 * returned is the same one that writeTo walks.
	 */
	public List<MessageUnion> getCommands() {
		if (commands == null) commands = new ArrayList<>(1);
		return commands;
	}

	/**
	 * Returns false for both a null and an empty list, and unlike getCommands it never allocates.
	 */
	public boolean hasCommands() {
		return commands != null && !commands.isEmpty();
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

	@Override // ShapeAttributes
	public void setStrokeBlur(StrokeStyle v) {
		strokeBlur = v;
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
	 * The selector numbers here must stay identical to the ones in writeTo, or a round trip would
	 * put values in the wrong fields.
	 */
	@Override
	protected void readField(ValueReader reader, int selector) {
		switch (selector) {
		case 1: {
			// Each selector-1 entry appends one child, so repeated entries build the list in input
			// order. A null result adds nothing: three entries with one null give a list of two.
			MessageUnion t = readNested(reader, MessageUnion.class);
			if (t != null) getCommands().add(t);
			break;
		}
		case 2: {
			visible = reader.readBoolean();
			break;
		}
		case 3: {
			strokeWidth = reader.readFloat();
			break;
		}
		case 4: {
			fillColorText = reader.readString();
			break;
		}
		case 5: {
			strokeColorText = reader.readString();
			break;
		}
		case 6: {
			strokeCap = reader.readByte();
			break;
		}
		case 7: {
			strokeJoin = reader.readByte();
			break;
		}
		case 8: {
			miterLimit = reader.readFloat();
			break;
		}
		case 9: {
			transform = readNested(reader, GradientTransform.class);
			break;
		}
		case 10: {
			shadowId = reader.readString();
			break;
		}
		case 11: {
			id = reader.readBytes();
			break;
		}
		case 12: {
			fillColor = readNested(reader, ColorSpec.class);
			break;
		}
		case 13: {
			strokeColor = readNested(reader, ColorSpec.class);
			break;
		}
		case 14: {
			shadow = readNested(reader, ShadowParams.class);
			break;
		}
		case 15: {
			blur = readNested(reader, StrokeStyle.class);
			break;
		}
		case 16: {
			// palette is the only field read through readIntArray rather than readNested or a
			// scalar read.
			palette = readIntArray(reader);
			break;
		}
		case 17: {
			fillSource = readNested(reader, TcpSettings.class);
			break;
		}
		case 18: {
			strokeSource = readNested(reader, TcpSettings.class);
			break;
		}
		case 19: {
			fillBlur = readNested(reader, StrokeStyle.class);
			break;
		}
		case 20: {
			strokeBlur = readNested(reader, StrokeStyle.class);
			break;
		}
		case 21: {
			mirror = readNested(reader, Dimension.class);
			break;
		}
		case 22: {
			items = readNested(reader, Sequence.class);
			break;
		}
		// Any selector outside 1 to 22 goes to reader.skip, so it is passed over rather than
		// stored.
		default: {
			reader.skip();
		}
		}
	}

	@Override
	public void writeTo(ValueWriter writer) {
		// Writes one selector-1 entry per child, in list order; for example, a list of three
		// children gives three repeated entries. A null or empty list emits none.
		if (commands != null) for (MessageUnion s : commands) writeMessage(writer, 1, s);
		writeBoolIfDiff(writer, 2, visible, false);
		writeFloatIfDiff(writer, 3, strokeWidth, 0);
		writeStringIfDiff(writer, 4, fillColorText, null);
		writeStringIfDiff(writer, 5, strokeColorText, null);
		writeByteIfDiff(writer, 6, strokeCap, 2);
		writeByteIfDiff(writer, 7, strokeJoin, 2);
		writeFloatIfDiff(writer, 8, miterLimit, 7);
		// From here on, nested messages and byte arrays go through writeMessage, writeBytes or
		// writeIntArray, which take no default argument.
		writeMessage(writer, 9, transform);
		writeStringIfDiff(writer, 10, shadowId, null);
		writeBytes(writer, 11, id);
		writeMessage(writer, 12, fillColor);
		writeMessage(writer, 13, strokeColor);
		writeMessage(writer, 14, shadow);
		writeMessage(writer, 15, blur);
		writeIntArray(writer, 16, palette);
		writeMessage(writer, 17, fillSource);
		writeMessage(writer, 18, strokeSource);
		writeMessage(writer, 19, fillBlur);
		writeMessage(writer, 20, strokeBlur);
		writeMessage(writer, 21, mirror);
		writeMessage(writer, 22, items);
	}

	@Override // ShapeAttributes
	public void setStrokeColorText(String s) {
		strokeColorText = s;
	}

	/**
	 * Replaces the list reference outright. Passing null clears it, and writeTo then emits no
	 * selector-1 entries.
	 */
	public void setCommands(List<MessageUnion> arr) {
		commands = arr;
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
	public void setFillBlur(StrokeStyle v) {
		fillBlur = v;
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
		// Stores the caller's array, so later changes to that array show up in the next writeTo.
		id = arr;
	}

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
	public StrokeStyle getFillBlur() {
		return fillBlur;
	}

	@Override // ShapeAttributes
	public StrokeStyle getStrokeBlur() {
		return strokeBlur;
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
