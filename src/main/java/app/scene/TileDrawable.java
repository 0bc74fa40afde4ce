/*
 * Wraps one shape message chosen from thirteen types and serializes it as a single field whose tag
 * is the shape's kind, so writeTo writes at most one field. Constructors and typed setters record
 * the kind alongside the value. readField picks the class to decode from the tag, and writeTo
 * writes the held value under the tag that matches kind. As a ShapeAttributes it forwards every
 * attribute get and set to the held shape, so callers can change stroke or fill without knowing
 * the kind. kind and value are the only state and must be changed together.
 */
package app.scene;

import app.util.FavoriteColors;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import app.proto.wire.Writable;

/**
 * Holds at most one shape at a time, tagged by kind. Kind 0 means nothing is held, and -1
 * means the last field read had an unknown tag. The held value's type must match its kind, because
 * the typed getters and writeTo cast by kind.
 */
public final class TileDrawable extends AbstractMessage implements ShapeAttributes {
    
    /**
     * Every ShapeAttributes accessor below forwards to this object, so it must be non-null before
     * any of them is called.
     */
    private ShapeAttributes value;
    /**
     * Holds 0, -1 or one of the KIND constants; writeTo reads it to pick the tag, but the typed
     * getters do not consult it.
     */
    private int kind;
    
    /**
     * Each constant also serves as the field number on the wire, so writeTo and readField rely on
     * it. KIND_TEXT = 12, for example, is written and read as field 12. Renumbering one changes
     * the encoded format.
     */
    public static final int KIND_ARC = 2;
    public static final int KIND_CIRCLE = 3;
    public static final int KIND_ELLIPSE = 4;
    public static final int KIND_GROUP = 5;
    public static final int KIND_IMAGE = 6;
    public static final int KIND_LINE = 7;
    public static final int KIND_PATH = 8;
    public static final int KIND_POLYLINE = 9;
    public static final int KIND_RECT = 10;
    public static final int KIND_POLYGON = 11;
    public static final int KIND_TEXT = 12;
    public static final int KIND_GEOMETRY = 13;
    /**
     * No constant uses 1, so a field with tag 1, or with any tag above 14, takes the default
     * branch of readField and leaves kind at -1.
     */
    public static final int KIND_GLYPH = 14;

    public TileDrawable() {
    }

    /**
     * Each constructor sets kind only for a non-null argument; passing null leaves kind 0 and
     * value null, the same as the no-argument constructor.
     */
    public TileDrawable(Feature v) {
        if (v != null) {
            kind = KIND_GLYPH;
            value = v;
        }
    }

    public TileDrawable(Position v) {
        if (v != null) {
            kind = KIND_CIRCLE;
            value = v;
        }
    }

    /**
     * An Emitter is held as kind 4, so it is read and written under field 4.
     */
    public TileDrawable(Emitter v) {
        if (v != null) {
            kind = KIND_ELLIPSE;
            value = v;
        }
    }

    public TileDrawable(LayerGroup v) {
        if (v != null) {
            kind = KIND_GROUP;
            value = v;
        }
    }

    public TileDrawable(SceneNodeLite v) {
        if (v != null) {
            kind = KIND_IMAGE;
            value = v;
        }
    }

    public TileDrawable(Widget v) {
        if (v != null) {
            kind = KIND_LINE;
            value = v;
        }
    }

    public TileDrawable(Geometry v) {
        if (v != null) {
            kind = KIND_GEOMETRY;
            value = v;
        }
    }

    public TileDrawable(FrameNode v) {
        if (v != null) {
            kind = KIND_PATH;
            value = v;
        }
    }

    public TileDrawable(PathInput v) {
        if (v != null) {
            kind = KIND_POLYLINE;
            value = v;
        }
    }

    public TileDrawable(TileLayer v) {
        if (v != null) {
            kind = KIND_RECT;
            value = v;
        }
    }

    public TileDrawable(FilterSettings v) {
        if (v != null) {
            kind = KIND_POLYGON;
            value = v;
        }
    }

    public TileDrawable(FilterConfig v) {
        if (v != null) {
            kind = KIND_TEXT;
            value = v;
        }
    }

    public TileDrawable(WorldSettings v) {
        if (v != null) {
            kind = KIND_ARC;
            value = v;
        }
    }

    public TileDrawable(ValueReader in, boolean flag) {
        // readField sets kind and value for each tag read, and a later tag replaces the shape from
        // an earlier one.
        accept(in, flag);
    }

    /**
     * Serializes the held value to a ValueWriter, tagged with its kind.
     */
    @Override
    public void writeTo(final ValueWriter out) {
        // Kind 0 and kind -1 match no case, so an empty holder, or one whose last field was
        // unknown, writes nothing at all.
        switch(kind) {
        case KIND_ARC:
            // The cast requires the held shape to implement Writable; a value of another
            // ShapeAttributes type fails here with a ClassCastException.
            writeMessage(out, 2, (Writable)value);
            break;
        case KIND_GLYPH:
            writeMessage(out, 14, (Writable)value);
            break;
        case KIND_CIRCLE:
            writeMessage(out, 3, (Writable)value);
            break;
        case KIND_ELLIPSE:
            writeMessage(out, 4, (Writable)value);
            break;
        case KIND_GROUP:
            writeMessage(out, 5, (Writable)value);
            break;
        case KIND_IMAGE:
            writeMessage(out, 6, (Writable)value);
            break;
        case KIND_LINE:
            writeMessage(out, 7, (Writable)value);
            break;
        case KIND_GEOMETRY:
            writeMessage(out, 13, (Writable)value);
            break;
        case KIND_PATH:
            writeMessage(out, 8, (Writable)value);
            break;
        case KIND_POLYLINE:
            writeMessage(out, 9, (Writable)value);
            break;
        case KIND_RECT:
            writeMessage(out, 10, (Writable)value);
            break;
        case KIND_POLYGON:
            writeMessage(out, 11, (Writable)value);
            break;
        case KIND_TEXT:
            writeMessage(out, 12, (Writable)value);
            break;
        }
    }

    /**
     * Reads the value for the given tag from a ValueReader;
     * an unknown tag clears the value and is skipped.
     */
    @Override
    protected void readField(final ValueReader in, final int tag) {
        // Example: tag 4 selects Emitter, so readNested decodes an Emitter and kind stays 4; tag
        // 15 hits the default branch, which sets kind to -1 and drops any shape read earlier.
        Class fieldtype = null;
        // kind is set before the switch so that no known case needs an assignment of its own; only
        // the default branch overrides it.
        kind = tag;
        switch(tag) {
        case KIND_ARC:
            fieldtype = WorldSettings.class;
            break;
        case KIND_GLYPH:
            fieldtype = Feature.class;
            break;
        case KIND_CIRCLE:
            fieldtype = Position.class;
            break;
        case KIND_ELLIPSE:
            fieldtype = Emitter.class;
            break;
        case KIND_GROUP:
            fieldtype = LayerGroup.class;
            break;
        case KIND_IMAGE:
            fieldtype = SceneNodeLite.class;
            break;
        case KIND_LINE:
            fieldtype = Widget.class;
            break;
        case KIND_GEOMETRY:
            fieldtype = Geometry.class;
            break;
        case KIND_PATH:
            fieldtype = FrameNode.class;
            break;
        case KIND_POLYLINE:
            fieldtype = PathInput.class;
            break;
        case KIND_RECT:
            fieldtype = TileLayer.class;
            break;
        case KIND_POLYGON:
            fieldtype = FilterSettings.class;
            break;
        case KIND_TEXT:
            fieldtype = FilterConfig.class;
            break;
        default:
            kind = -1;
            value = null;
            // Skipping moves the reader past the unknown field, and value is cleared so that kind
            // -1 never pairs with a stale shape.
            in.skip();
            break;
        }
        if (fieldtype != null) {
            // Runs only for a known tag; readNested builds an instance of the chosen class, and
            // the cast holds because each listed class is a ShapeAttributes, as the constructors
            // taking them show.
            value = (ShapeAttributes)readNested(in, fieldtype);
        }
    }

    /**
     * Returns 0 when empty, -1 after an unknown tag, and otherwise the tag the shape was read or
     * will be written under.
     */
    public int getKind() {
        return kind;
    }

    /**
     * Resets to the empty state; afterwards writeTo writes nothing and every forwarding accessor
     * fails on the null value.
     */
    public void clear() {
        kind = 0;
        value = null;
    }

    /**
     * Typed getters cast without checking kind: they return null when nothing is held and throw
     * ClassCastException when another shape type is held, so check getKind first.
     */
    public WorldSettings getArc() {
        return (WorldSettings)value;
    }

    /**
     * Unlike the constructors, typed setters change kind even for a null argument, which leaves a
     * non-zero kind with no shape.
     */
    public void setArc(WorldSettings v) {
        kind = KIND_ARC;
        value = v;
    }

    public Feature getGlyph() {
        return (Feature)value;
    }

    public void setGlyph(Feature v) {
        kind = KIND_GLYPH;
        value = v;
    }

    public Position getCircle() {
        return (Position)value;
    }

    public void setCircle(Position v) {
        kind = KIND_CIRCLE;
        value = v;
    }

    public Emitter getEllipse() {
        return (Emitter)value;
    }

    public void setEllipse(Emitter v) {
        kind = KIND_ELLIPSE;
        value = v;
    }

    public LayerGroup getGroup() {
        return (LayerGroup)value;
    }

    public void setGroup(LayerGroup v) {
        kind = KIND_GROUP;
        value = v;
    }

    public SceneNodeLite getImage() {
        return (SceneNodeLite)value;
    }

    public void setImage(SceneNodeLite v) {
        kind = KIND_IMAGE;
        value = v;
    }

    public Widget getLine() {
        return (Widget)value;
    }

    public void setLine(Widget v) {
        kind = KIND_LINE;
        value = v;
    }

    public Geometry getGeometry() {
        return (Geometry)value;
    }

    public void setGeometry(Geometry v) {
        kind = KIND_GEOMETRY;
        value = v;
    }

    public FrameNode getPath() {
        return (FrameNode)value;
    }

    public void setPath(FrameNode v) {
        kind = KIND_PATH;
        value = v;
    }

    public PathInput getPolyline() {
        return (PathInput)value;
    }

    public void setPolyline(PathInput v) {
        kind = KIND_POLYLINE;
        value = v;
    }

    public TileLayer getRect() {
        return (TileLayer)value;
    }

    public void setRect(TileLayer v) {
        kind = KIND_RECT;
        value = v;
    }

    public FilterSettings getPolygon() {
        return (FilterSettings)value;
    }

    public void setPolygon(FilterSettings v) {
        kind = KIND_POLYGON;
        value = v;
    }

    public FilterConfig getText() {
        return (FilterConfig)value;
    }

    public void setText(FilterConfig v) {
        kind = KIND_TEXT;
        value = v;
    }

    /**
     * Returns the held shape without any cast, or null when nothing is held.
     */
    public ShapeAttributes getValue() {
        return value;
    }

    /**
     * Forwards to the held shape, so the change lands in that object and shows through the typed
     * getter and in writeTo output; with no shape held this throws NullPointerException.
     */
    @Override
    public void setFillColorText(final String v) {
        value.setFillColorText(v);
    }

    @Override
    public void setStrokeColorText(final String v) {
        value.setStrokeColorText(v);
    }

    @Override
    public void setShadowId(final String v) {
        value.setShadowId(v);
    }

    @Override
    public void setId(final byte[] v) {
        value.setId(v);
    }

    @Override
    public void setFillColor(final ColorSpec v) {
        value.setFillColor(v);
    }

    @Override
    public void setStrokeColor(final ColorSpec v) {
        value.setStrokeColor(v);
    }

    @Override
    public void setStrokeWidth(final float v) {
        value.setStrokeWidth(v);
    }

    @Override
    public void setMiterLimit(final float v) {
        value.setMiterLimit(v);
    }

    @Override
    public void setStrokeCap(final byte v) {
        value.setStrokeCap(v);
    }

    @Override
    public void setStrokeJoin(final byte v) {
        value.setStrokeJoin(v);
    }

    @Override
    public void setShadow(final ShadowParams v) {
        value.setShadow(v);
    }

    /**
     * Nested attributes such as mirror and blur pass straight through; TileDrawable stores nothing
     * besides kind and value.
     */
    @Override
    public void setMirror(final Dimension v) {
        value.setMirror(v);
    }

    @Override
    public void setBlur(final StrokeStyle v) {
        value.setBlur(v);
    }

    @Override
    public void setTransform(final GradientTransform v) {
        value.setTransform(v);
    }

    @Override
    public void setPalette(final FavoriteColors v) {
        value.setPalette(v);
    }

    @Override
    public void setFillSource(final TcpSettings v) {
        value.setFillSource(v);
    }

    @Override
    public void setStrokeSource(final TcpSettings v) {
        value.setStrokeSource(v);
    }

    @Override
    public void setFillBlur(final StrokeStyle v) {
        value.setFillBlur(v);
    }

    @Override
    public void setStrokeBlur(final StrokeStyle v) {
        value.setStrokeBlur(v);
    }

    @Override
    public void setItems(final Sequence v) {
        value.setItems(v);
    }

    /**
     * Getters forward the same way and return whatever the held shape stores, which for an Emitter
     * is its public field.
     */
    @Override
    public String getFillColorText() {
        return value.getFillColorText();
    }

    @Override
    public String getStrokeColorText() {
        return value.getStrokeColorText();
    }

    @Override
    public String getShadowId() {
        return value.getShadowId();
    }

    @Override
    public byte[] getId() {
        return value.getId();
    }

    @Override
    public ColorSpec getFillColor() {
        return value.getFillColor();
    }

    @Override
    public ColorSpec getStrokeColor() {
        return value.getStrokeColor();
    }

    @Override
    public float getStrokeWidth() {
        // Scalar results such as stroke width come straight from the held shape; there is no
        // fallback value when value is null.
        return value.getStrokeWidth();
    }

    @Override
    public float getMiterLimit() {
        return value.getMiterLimit();
    }

    @Override
    public byte getStrokeCap() {
        return value.getStrokeCap();
    }

    @Override
    public byte getStrokeJoin() {
        return value.getStrokeJoin();
    }

    @Override
    public ShadowParams getShadow() {
        return value.getShadow();
    }

    @Override
    public Dimension getMirror() {
        return value.getMirror();
    }

    @Override
    public StrokeStyle getBlur() {
        return value.getBlur();
    }

    @Override
    public GradientTransform getTransform() {
        return value.getTransform();
    }

    @Override
    public FavoriteColors getPalette() {
        return value.getPalette();
    }

    @Override
    public TcpSettings getFillSource() {
        return value.getFillSource();
    }

    @Override
    public TcpSettings getStrokeSource() {
        return value.getStrokeSource();
    }

    @Override
    public StrokeStyle getFillBlur() {
        return value.getFillBlur();
    }

    @Override
    public StrokeStyle getStrokeBlur() {
        return value.getStrokeBlur();
    }

    @Override
    public Sequence getItems() {
        return value.getItems();
    }
}
