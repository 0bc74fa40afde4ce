/*
 * Holds a shape made from an ordered list of Contour children plus stroke, fill, shadow and
 * identity attributes, and converts it to and from the wire form built on AbstractMessage. The
 * ValueReader constructor passes the reader to accept, readField maps each selector onto a field,
 * and writeTo emits selectors 1 through 22 in ascending order. Besides ShapeAttributes, it
 * implements ByteDataHolder. setPayload and getPayload share one array with readField and writeTo,
 * so bytes supplied through either the accessors or the reader reach the same output.
 */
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
 *
 * Roles (bezier contours, TileDrawable kind 13): contours.
 */
public class Geometry extends AbstractMessage implements ShapeAttributes, ByteDataHolder {
	/**
	 * Stays null until getContours, setContours, the list constructor or a selector-1 read creates
	 * it. writeTo and hasContours treat null as empty.
	 */
	private List<Contour> contours;
	public float strokeWidth;
	public String fillColorText;
	public String strokeColorText;
	/**
	 * Starts at 2, matching the default that writeTo passes for selector 5. strokeJoin (6) and
	 * miterLimit (7) are paired the same way. Keep each initializer and its writeTo default equal.
	 */
	public byte strokeCap = 2;
	public byte strokeJoin = 2;
	public float miterLimit = 7;
	public GradientTransform transform;
	public String shadowId;
	public byte[] id;
	public ColorSpec fillColor;
	public ColorSpec strokeColor;
	public ShadowParams shadow;
	/**
	 * This one reference is reached from selector 14, setPayload and getPayload, with no copy made
	 * on any of those paths.
	 */
	public byte[] extra;
	public StrokeStyle blur;
	/**
	 * Filled by readIntArray at selector 16 rather than by readNested.
	 */
	public FavoriteColors palette;
	public TcpSettings fillSource;
	public TcpSettings strokeSource;
	public StrokeStyle fillBlur;
	public StrokeStyle strokeBlur;
	public Dimension mirror;
	public Sequence items;

	/**
	 * Leaves contours null, strokeCap and strokeJoin at 2, miterLimit at 7, and every other field
	 * zero or null.
	 */
	public Geometry() {}

	/**
	 * Fills the new instance from reader through accept, passing cleanFlag on unchanged.
	 */
	public Geometry(ValueReader reader, boolean cleanFlag) {
		accept(reader, cleanFlag);
	}

	/**
	 * Keeps arr itself, not a copy. A null arr leaves contours null until getContours creates one.
	 */
	public Geometry(List<Contour> arr) {
		if (arr != null) contours = arr;
	}

	/**
	 * Allocates an empty list on first call, so the caller can append directly. This is the list
	 * that writeTo walks.
	 */
	public List<Contour> getContours() {
		if (contours == null) contours = new ArrayList<>(1);
		return contours;
	}

	/**
	 * Returns false for both null and empty without allocating, which getContours would do.
	 */
	public boolean hasContours() {
		return contours != null && !contours.isEmpty();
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

	@Override
	public void setFillBlur(StrokeStyle v) {
		fillBlur = v;
	}

	@Override
	public void setStrokeSource(TcpSettings g) {
		strokeSource = g;
	}

	/**
	 * Selectors must match writeTo one for one. This class uses 14 for raw bytes where FrameNode
	 * uses it for shadow, so the numbering is specific to this class.
	 */
	@Override
	protected void readField(ValueReader reader, int selector) {
		switch (selector) {
		case 1: {
			// Each selector-1 entry appends one Contour in input order. A null result is dropped:
			// four entries with one null leave three contours.
			Contour t = readNested(reader, Contour.class);
			if (t != null) getContours().add(t);
			break;
		}
		case 2: {
			strokeWidth = reader.readFloat();
			break;
		}
		case 3: {
			fillColorText = reader.readString();
			break;
		}
		case 4: {
			strokeColorText = reader.readString();
			break;
		}
		case 5: {
			strokeCap = reader.readByte();
			break;
		}
		case 6: {
			strokeJoin = reader.readByte();
			break;
		}
		case 7: {
			miterLimit = reader.readFloat();
			break;
		}
		case 8: {
			transform = readNested(reader, GradientTransform.class);
			break;
		}
		case 9: {
			shadowId = reader.readString();
			break;
		}
		case 10: {
			id = reader.readBytes();
			break;
		}
		case 11: {
			fillColor = readNested(reader, ColorSpec.class);
			break;
		}
		case 12: {
			strokeColor = readNested(reader, ColorSpec.class);
			break;
		}
		case 13: {
			shadow = readNested(reader, ShadowParams.class);
			break;
		}
		case 14: {
			// Stored exactly as read, then written back unchanged at 14 by writeTo.
			extra = reader.readBytes();
			break;
		}
		case 15: {
			blur = readNested(reader, StrokeStyle.class);
			break;
		}
		case 16: {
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
		// Any selector other than 1 to 22 is handed to reader.skip and never stored.
		default: {
			reader.skip();
		}
		}
	}

	@Override
	public void writeTo(ValueWriter writer) {
		// Writes one selector-1 entry per contour in list order. For example, two contours give
		// two repeated entries that read back as a list of two. A null or empty list emits
		// nothing.
		if (contours != null) for (Contour s : contours) writeMessage(writer, 1, s);
		writeFloatIfDiff(writer, 2, strokeWidth, 0);
		writeStringIfDiff(writer, 3, fillColorText, null);
		writeStringIfDiff(writer, 4, strokeColorText, null);
		// The 2, 2 and 7 passed here are the same values as the field initializers for strokeCap,
		// strokeJoin and miterLimit.
		writeByteIfDiff(writer, 5, strokeCap, 2);
		writeByteIfDiff(writer, 6, strokeJoin, 2);
		writeFloatIfDiff(writer, 7, miterLimit, 7);
		writeMessage(writer, 8, transform);
		writeStringIfDiff(writer, 9, shadowId, null);
		writeBytes(writer, 10, id);
		writeMessage(writer, 11, fillColor);
		writeMessage(writer, 12, strokeColor);
		writeMessage(writer, 13, shadow);
		// The payload bytes go out between shadow at 13 and blur at 15, in the same slot that
		// readField fills.
		writeBytes(writer, 14, extra);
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
	 * Replaces the reference outright. null clears the contours, and the next writeTo then emits
	 * no selector-1 entries.
	 */
	public void setContours(List<Contour> arr) {
		contours = arr;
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
	public void setFillColorText(String s) {
		fillColorText = s;
	}

	/**
	 * Stores the caller's array, so later edits to it appear in the next writeTo at selector 14.
	 */
	@Override
	public void setPayload(byte[] arr) {
		extra = arr;
	}

	@Override // ShapeAttributes
	public ColorSpec getStrokeColor() {
		return strokeColor;
	}

	@Override
	public void setShadowId(String s) {
		shadowId = s;
	}

	@Override
	public void setBlur(StrokeStyle v) {
		blur = v;
	}

	@Override
	public void setId(byte[] arr) {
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

	/**
	 * Returns the stored array itself. It stays null unless selector 14 was read or setPayload was
	 * called with a non-null array.
	 */
	@Override
	public byte[] getPayload() {
		return extra;
	}

}
