package app.doodle.editor;

import app.scene.ColorSpec;
import app.scene.FilterInfo;
import app.scene.GradientStopSet;
import app.scene.ShadowParams;
import app.scene.ShapeAttributes;
import app.scene.StrokeStyle;
import app.scene.TcpSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's current style and its change events. DoodleEditor makes one per resume; the
 * editor attaches the open Document, and every value read or written here is the Document's.
 * Each setter names the object that made the change, so a listener can skip its own changes.
 * <p>
 * Colour slots: 0 stroke, 1 fill, 2 background. Change kinds sent to the listeners:
 * 0 everything, 1 background colour (also the favorite colors), 2 stroke colour (also the
 * gradient list), 3 fill colour, 4 stroke width, 5 line end, join and miter, 6 shadow, 7 blur,
 * 8 text, 9 font name and style, 10 background tiles, 11 stroke tiles, 12 fill tiles, 13 glyph.
 */
public class ChangeNotifier {

    /**
     * The style of the open drawing, or of its active shape when there is one.
     */
    public interface StyleSettings {
        ColorSpec getColor(int slot);

        void setColor(int slot, ColorSpec spec);

        int getColorValue(int slot);

        GradientStopSet getPaintSource(int slot);

        float getFloatSetting(int slot);

        boolean hasActiveShape();

        boolean isReady();

        float getBrushSize();

        void setBrushSize(float value);

        byte getBrushType();

        void setBrushType(byte value);

        byte getBrushShape();

        void setBrushShape(byte value);

        float getStrokeWidth();

        void setStrokeWidth(float value);

        StrokeStyle getBorderStyle();

        void setPaintStyle(StrokeStyle value);

        StrokeStyle getFillStyle();

        void setSecondaryStyle(StrokeStyle value);

        StrokeStyle getStrokeStyle();

        void setTextDecoration(StrokeStyle value);

        ShadowParams getFilterValue();

        void setFilter(ShadowParams value);

        TcpSettings getPrimaryFont();

        void setFontStyle(TcpSettings value);

        TcpSettings getSecondaryFont();

        void setSecondaryFont(TcpSettings value);

        TcpSettings getTextStyle();

        void setTertiaryFont(TcpSettings value);

        String getTitle();

        void setTitle(String value);

        String getLabel();

        void setTextValue(String value);

        int getBrushAlphaValue();

        void setBrushAlpha(int value);

        int getBrushSmoothing();

        void setBrushSmoothing(int value);

        FilterInfo getEffect();

        void setShapeOption(FilterInfo value);
    }

    /**
     * Told of every change, with the object that made it and the kind of change.
     */
    public interface EditorListener {
        /**
         * source is exactly the object passed to the setter, so compare it by identity to skip
         * your own changes.
         */
        void onChange(ChangeNotifier notifier, Object source, int what);
    }

    /**
     * Guarded by this. Duplicates are allowed, and a listener added twice is told twice.
     */
    private final List<EditorListener> listeners = new ArrayList<EditorListener>();
    private StyleSettings settings;

    public synchronized void addListener(final EditorListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(final EditorListener listener) {
        // Removes one occurrence. A listener that isn't registered is ignored.
        listeners.remove(listener);
    }

    /**
     * Listeners may add or remove listeners while they are told, so a copy of the list is walked.
     */
    public void notifyChanged(final Object source, final int what) {
        final EditorListener[] current;
        synchronized (this) {
            current = listeners.toArray(new EditorListener[listeners.size()]);
        }
        // Listeners run without the lock held, so one that blocks doesn't hold up add or remove. A
        // listener removed during the walk is still told of this change.
        for (final EditorListener listener : current) {
            listener.onChange(this, source, what);
        }
    }

    /**
     * Until this is called, every getter and setter throws NullPointerException on the null
     * settings.
     */
    public synchronized void attach(final StyleSettings settings) {
        this.settings = settings;
    }

    /**
     * Gives a new shape the current style.
     */
    public void updateStyle(final ShapeAttributes style) {
        // Sends no change event; only the given shape is written.
        style.setFillColor(settings.getColor(1));
        style.setStrokeColor(settings.getColor(0));
        // The stroke width is the settings' brush size, the value setStrokeWidth writes.
        style.setStrokeWidth(settings.getBrushSize());
        style.setStrokeCap(settings.getBrushType());
        style.setStrokeJoin(settings.getBrushShape());
        // This is the same slot setMiterLimit writes, so the new shape gets the current miter
        // limit.
        style.setMiterLimit(settings.getStrokeWidth());
        style.setShadow(settings.getFilterValue());
        style.setBlur(settings.getBorderStyle());
        style.setFillBlur(settings.getFillStyle());
        style.setStrokeBlur(settings.getStrokeStyle());
        style.setFillSource(settings.getPrimaryFont());
        style.setStrokeSource(settings.getSecondaryFont());
    }

    // Colours, gradients

    public ColorSpec getSpec(final int slot) {
        return settings.getColor(slot);
    }

    /**
     * Slot 0 sends kind 2, slot 1 kind 3 and slot 2 kind 1.
     */
    public void setSpec(final int slot, final ColorSpec spec, final Object source) {
        settings.setColor(slot, spec);
        // slot + 2 maps 0 to kind 2 and 1 to kind 3. Slot 2 is tested first because 2 + 2 would
        // give kind 4, stroke width.
        notifyChanged(source, slot == 2 ? 1 : slot + 2);
    }

    /**
     * The plain colour of the slot, or its default when the slot holds no plain colour.
     */
    public int getColor(final int slot) {
        return settings.getColorValue(slot);
    }

    public GradientStopSet getStops(final int slot) {
        return settings.getPaintSource(slot);
    }

    public float getRotation(final int slot) {
        return settings.getFloatSetting(slot);
    }

    /**
     * True while a shape is active, so the style read here is that shape's.
     */
    public boolean hasValue() {
        return settings.hasActiveShape();
    }

    // Stroke

    public float getStrokeWidth() {
        return settings.getBrushSize();
    }

    public void setStrokeWidth(final float width, final Object source) {
        settings.setBrushSize(width);
        notifyChanged(source, 4);
    }

    public byte getLineEndStyle() {
        return settings.getBrushType();
    }

    public void setLineEndStyle(final byte style, final Object source) {
        settings.setBrushType(style);
        // Cap, join and miter all send kind 5, so a listener told of it rereads all three.
        notifyChanged(source, 5);
    }

    public void setLineJoinStyle(final byte style, final Object source) {
        settings.setBrushShape(style);
        notifyChanged(source, 5);
    }

    public void setMiterLimit(final float limit, final Object source) {
        settings.setStrokeWidth(limit);
        notifyChanged(source, 5);
    }

    // Blur: the fill's (slot 1) and the stroke's (slot 0)

    public StrokeStyle getStrokeStyle() {
        return settings.getFillStyle();
    }

    public void setStrokeStyle(final StrokeStyle style, final Object source) {
        settings.setSecondaryStyle(style);
        // Both blur setters send kind 7, so the kind alone doesn't tell fill blur from stroke
        // blur.
        notifyChanged(source, 7);
    }

    public StrokeStyle getStrokeStyleSnapshot() {
        return settings.getStrokeStyle();
    }

    public void replaceStrokeStyle(final StrokeStyle style, final Object source) {
        settings.setTextDecoration(style);
        notifyChanged(source, 7);
    }

    public ShadowParams getShadow() {
        return settings.getFilterValue();
    }

    public void setShadow(final ShadowParams shadow, final Object source) {
        settings.setFilter(shadow);
        notifyChanged(source, 6);
    }

    // Tiles: the fill's (slot 1), the stroke's (slot 0) and the background's (slot 2)

    public TcpSettings getTcpSettings() {
        return settings.getPrimaryFont();
    }

    public void setTcpSettings(final TcpSettings tiles, final Object source) {
        settings.setFontStyle(tiles);
        // Each tile set has its own kind: 12 here, 11 for replaceTcpSettings and 10 for
        // setTileSettings.
        notifyChanged(source, 12);
    }

    public TcpSettings getTcpSettingsSnapshot() {
        return settings.getSecondaryFont();
    }

    public void replaceTcpSettings(final TcpSettings tiles, final Object source) {
        settings.setSecondaryFont(tiles);
        notifyChanged(source, 11);
    }

    public TcpSettings getTileSettings() {
        return settings.getTextStyle();
    }

    public void setTileSettings(final TcpSettings tiles, final Object source) {
        settings.setTertiaryFont(tiles);
        notifyChanged(source, 10);
    }

    // Text

    public String getText() {
        return settings.getTitle();
    }

    public void setText(final String text, final Object source) {
        settings.setTitle(text);
        notifyChanged(source, 8);
    }

    public String getFontName() {
        return settings.getLabel();
    }

    /**
     * Picks the font by its name.
     */
    public void setSelection(final String fontName, final Object source) {
        settings.setTextValue(fontName);
        // Shares kind 9 with setFlags, so a listener rereads both the name and the flags.
        notifyChanged(source, 9);
    }

    /**
     * Bold is 1 and italic 2.
     */
    public int getFlags() {
        // Flags combine: 3 is bold and italic, and 0 is plain.
        return settings.getBrushAlphaValue();
    }

    public void setFlags(final int flags, final Object source) {
        settings.setBrushAlpha(flags);
        notifyChanged(source, 9);
    }

    public int getFontType() {
        return settings.getBrushSmoothing();
    }

    public FilterInfo getGlyph() {
        return settings.getEffect();
    }

    public void setGlyph(final FilterInfo glyph, final Object source) {
        settings.setShapeOption(glyph);
        notifyChanged(source, 13);
    }
}
