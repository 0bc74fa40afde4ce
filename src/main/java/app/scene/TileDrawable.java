package app.scene;

import app.util.FavoriteColors;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import app.proto.wire.Writable;

/**
 * Holds at most one Renderable at a time, tagged by kind. Kind 0 means nothing is held, and -1
 * means the last field read had an unknown tag. The held value's type must match its kind, because
 * the typed getters and writeTo cast by kind.
 */
public final class TileDrawable extends AbstractMessage implements Renderable {
    
    /**
     * Every Renderable accessor below forwards to this object, so it must be non-null before any
     * of them is called.
     */
    private Renderable value;
    private int kind;
    
    /**
     * Each constant also serves as the field number on the wire, so writeTo and readField rely on
     * it. KIND_BLUR = 12, for example, is written and read as field 12. Renumbering one changes
     * the encoded format.
     */
    public static final int KIND_TILE = 2;
    public static final int KIND_LABEL = 3;
    public static final int KIND_EMITTER = 4;
    public static final int KIND_CURVE = 5;
    public static final int KIND_GRADIENT = 6;
    public static final int KIND_SHADOW = 7;
    public static final int KIND_BORDER = 8;
    public static final int KIND_FILL = 9;
    public static final int KIND_STROKE = 10;
    public static final int KIND_MASK = 11;
    public static final int KIND_BLUR = 12;
    public static final int KIND_OUTLINE = 13;
    public static final int KIND_CANVAS = 14;

    public TileDrawable() {
    }

    /**
     * A null argument leaves kind 0 and value null, the same as the no-argument constructor. Each
     * constructor fixes the kind for its type, and that pairing must match readField.
     */
    public TileDrawable(Feature v) {
        if (v != null) {
            kind = KIND_CANVAS;
            value = v;
        }
    }

    public TileDrawable(Position v) {
        if (v != null) {
            kind = KIND_LABEL;
            value = v;
        }
    }

    public TileDrawable(Emitter v) {
        if (v != null) {
            kind = KIND_EMITTER;
            value = v;
        }
    }

    public TileDrawable(LayerGroup v) {
        if (v != null) {
            kind = KIND_CURVE;
            value = v;
        }
    }

    public TileDrawable(SceneNodeLite v) {
        if (v != null) {
            kind = KIND_GRADIENT;
            value = v;
        }
    }

    public TileDrawable(Widget v) {
        if (v != null) {
            kind = KIND_SHADOW;
            value = v;
        }
    }

    public TileDrawable(Geometry v) {
        if (v != null) {
            kind = KIND_OUTLINE;
            value = v;
        }
    }

    public TileDrawable(FrameNode v) {
        if (v != null) {
            kind = KIND_BORDER;
            value = v;
        }
    }

    public TileDrawable(PathInput v) {
        if (v != null) {
            kind = KIND_FILL;
            value = v;
        }
    }

    public TileDrawable(TileLayer v) {
        if (v != null) {
            kind = KIND_STROKE;
            value = v;
        }
    }

    public TileDrawable(FilterSettings v) {
        if (v != null) {
            kind = KIND_MASK;
            value = v;
        }
    }

    public TileDrawable(FilterConfig v) {
        if (v != null) {
            kind = KIND_BLUR;
            value = v;
        }
    }

    public TileDrawable(WorldSettings v) {
        if (v != null) {
            kind = KIND_TILE;
            value = v;
        }
    }

    /**
     * Reads the held value from the stream. Any field with an unknown tag leaves kind at -1 and
     * value at null.
     */
    public TileDrawable(ValueReader in, boolean flag) {
        readFrom(in, flag);
    }

    /**
     * Serializes the held value to a ValueWriter, tagged with its kind.
     */
    @Override
    public void writeTo(final ValueWriter out) {
        // Kind 0 and kind -1 match no case, so nothing is written. The cast fails if a setter
        // stored a value whose type is not Writable.
        switch(kind) {
        case KIND_TILE:
            writeMessage(out, 2, (Writable)value);
            break;
        case KIND_CANVAS:
            writeMessage(out, 14, (Writable)value);
            break;
        case KIND_LABEL:
            writeMessage(out, 3, (Writable)value);
            break;
        case KIND_EMITTER:
            writeMessage(out, 4, (Writable)value);
            break;
        case KIND_CURVE:
            writeMessage(out, 5, (Writable)value);
            break;
        case KIND_GRADIENT:
            writeMessage(out, 6, (Writable)value);
            break;
        case KIND_SHADOW:
            writeMessage(out, 7, (Writable)value);
            break;
        case KIND_OUTLINE:
            writeMessage(out, 13, (Writable)value);
            break;
        case KIND_BORDER:
            writeMessage(out, 8, (Writable)value);
            break;
        case KIND_FILL:
            writeMessage(out, 9, (Writable)value);
            break;
        case KIND_STROKE:
            writeMessage(out, 10, (Writable)value);
            break;
        case KIND_MASK:
            writeMessage(out, 11, (Writable)value);
            break;
        case KIND_BLUR:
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
        // Only one value is kept. When the stream holds several known tags, the last one read
        // decides both kind and value.
        Class fieldtype = null;
        // The kind is set from the tag before the switch so that every known case needs only to
        // pick a type. The default branch overwrites it to -1.
        kind = tag;
        switch(tag) {
        case KIND_TILE:
            fieldtype = WorldSettings.class;
            break;
        case KIND_CANVAS:
            fieldtype = Feature.class;
            break;
        case KIND_LABEL:
            fieldtype = Position.class;
            break;
        case KIND_EMITTER:
            fieldtype = Emitter.class;
            break;
        case KIND_CURVE:
            fieldtype = LayerGroup.class;
            break;
        case KIND_GRADIENT:
            fieldtype = SceneNodeLite.class;
            break;
        case KIND_SHADOW:
            fieldtype = Widget.class;
            break;
        case KIND_OUTLINE:
            fieldtype = Geometry.class;
            break;
        case KIND_BORDER:
            fieldtype = FrameNode.class;
            break;
        case KIND_FILL:
            fieldtype = PathInput.class;
            break;
        case KIND_STROKE:
            fieldtype = TileLayer.class;
            break;
        case KIND_MASK:
            fieldtype = FilterSettings.class;
            break;
        case KIND_BLUR:
            fieldtype = FilterConfig.class;
            break;
        // The unknown field is skipped so that reading carries on with the next tag. Any value
        // read before it is dropped.
        default:
            kind = -1;
            value = null;
            in.skip();
            break;
        }
        // The default branch leaves fieldtype null, so nothing nested is read for it.
        if (fieldtype != null) {
            value = (Renderable)readNested(in, fieldtype);
        }
    }

    public int getKind() {
        return kind;
    }

    /**
     * Resets to the same empty state as the no-argument constructor.
     */
    public void clear() {
        kind = 0;
        value = null;
    }

    /**
     * Casts without checking the kind. It returns null when nothing is held and throws
     * ClassCastException when a value of another kind is held. Check getKind first; the other
     * typed getters behave the same way.
     */
    public WorldSettings getTile() {
        return (WorldSettings)value;
    }

    /**
     * Unlike the constructors, setters record the kind even when v is null. That leaves a kind
     * with no value, and writeTo then passes null to writeMessage.
     */
    public void setTile(WorldSettings v) {
        kind = KIND_TILE;
        value = v;
    }

    public Feature getCanvas() {
        return (Feature)value;
    }

    public void setCanvas(Feature v) {
        kind = KIND_CANVAS;
        value = v;
    }

    public Position getLabel() {
        return (Position)value;
    }

    public void setLabel(Position v) {
        kind = KIND_LABEL;
        value = v;
    }

    public Emitter getEmitter() {
        return (Emitter)value;
    }

    public void setEmitter(Emitter v) {
        kind = KIND_EMITTER;
        value = v;
    }

    public LayerGroup getCurve() {
        return (LayerGroup)value;
    }

    public void setCurve(LayerGroup v) {
        kind = KIND_CURVE;
        value = v;
    }

    public SceneNodeLite getGradient() {
        return (SceneNodeLite)value;
    }

    public void setGradient(SceneNodeLite v) {
        kind = KIND_GRADIENT;
        value = v;
    }

    public Widget getShadow() {
        return (Widget)value;
    }

    public void setShadow(Widget v) {
        kind = KIND_SHADOW;
        value = v;
    }

    public Geometry getOutline() {
        return (Geometry)value;
    }

    public void setOutline(Geometry v) {
        kind = KIND_OUTLINE;
        value = v;
    }

    public FrameNode getBorder() {
        return (FrameNode)value;
    }

    public void setBorder(FrameNode v) {
        kind = KIND_BORDER;
        value = v;
    }

    public PathInput getFill() {
        return (PathInput)value;
    }

    public void setFill(PathInput v) {
        kind = KIND_FILL;
        value = v;
    }

    public TileLayer getStroke() {
        return (TileLayer)value;
    }

    public void setStroke(TileLayer v) {
        kind = KIND_STROKE;
        value = v;
    }

    public FilterSettings getMask() {
        return (FilterSettings)value;
    }

    public void setMask(FilterSettings v) {
        kind = KIND_MASK;
        value = v;
    }

    public FilterConfig getBlur() {
        return (FilterConfig)value;
    }

    public void setBlur(FilterConfig v) {
        kind = KIND_BLUR;
        value = v;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public void setName(final String v) {
        // Forwards to the held value, so it throws NullPointerException when nothing is held.
        // Every delegating getter and setter below does the same.
        value.setName(v);
    }

    @Override
    public void setTitle(final String v) {
        value.setTitle(v);
    }

    @Override
    public void setCaption(final String v) {
        value.setCaption(v);
    }

    @Override
    public void setData(final byte[] v) {
        value.setData(v);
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
    public void setOpacity(final float v) {
        value.setOpacity(v);
    }

    @Override
    public void setSpeed(final float v) {
        value.setSpeed(v);
    }

    @Override
    public void setBlendMode(final byte v) {
        value.setBlendMode(v);
    }

    @Override
    public void setWrapMode(final byte v) {
        value.setWrapMode(v);
    }

    @Override
    public void setTexture(final ShadowParams v) {
        value.setTexture(v);
    }

    @Override
    public void setAnimation(final Dimension v) {
        value.setAnimation(v);
    }

    @Override
    public void setPosition(final StrokeStyle v) {
        value.setPosition(v);
    }

    @Override
    public void setBrush(final GradientTransform v) {
        value.setBrush(v);
    }

    @Override
    public void setTransform(final FavoriteColors v) {
        value.setTransform(v);
    }

    @Override
    public void setStart(final TcpSettings v) {
        value.setStart(v);
    }

    @Override
    public void setEnd(final TcpSettings v) {
        value.setEnd(v);
    }

    @Override
    public void setMin(final StrokeStyle v) {
        value.setMin(v);
    }

    @Override
    public void setMax(final StrokeStyle v) {
        value.setMax(v);
    }

    @Override
    public void setFont(final Sequence v) {
        value.setFont(v);
    }

    @Override
    public String getName() {
        return value.getName();
    }

    @Override
    public String getTitle() {
        return value.getTitle();
    }

    @Override
    public String getCaption() {
        return value.getCaption();
    }

    @Override
    public byte[] getData() {
        return value.getData();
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
    public float getOpacity() {
        return value.getOpacity();
    }

    @Override
    public float getSpeed() {
        return value.getSpeed();
    }

    @Override
    public byte getBlendMode() {
        return value.getBlendMode();
    }

    @Override
    public byte getWrapMode() {
        return value.getWrapMode();
    }

    @Override
    public ShadowParams getTexture() {
        return value.getTexture();
    }

    @Override
    public Dimension getAnimation() {
        return value.getAnimation();
    }

    @Override
    public StrokeStyle getPosition() {
        return value.getPosition();
    }

    @Override
    public GradientTransform getBrush() {
        return value.getBrush();
    }

    @Override
    public FavoriteColors getTransform() {
        return value.getTransform();
    }

    @Override
    public TcpSettings getStart() {
        return value.getStart();
    }

    @Override
    public TcpSettings getEnd() {
        return value.getEnd();
    }

    @Override
    public StrokeStyle getMin() {
        return value.getMin();
    }

    @Override
    public StrokeStyle getMax() {
        return value.getMax();
    }

    @Override
    public Sequence getFont() {
        return value.getFont();
    }
}
