package app.ui.toolbar;

import android.graphics.RectF;

import app.scene.TileDrawable;

/**
 * Base of the drawing tools. A gesture runs create on touch-down, drag on every move and finish on
 * touch-up; resize fits a shape of the tool's kind to new bounds. getShapeType is the tool id the
 * editor switches on.
 */
public abstract class ItemBase {

    protected final Editor host;

    /**
     * Scratch bounds for the subclasses.
     */
    protected final RectF tmpRect = new RectF();

    // The shape of the running gesture, null between gestures.
    private TileDrawable shape;
    /**
     * Set on touch-down and cleared on touch-up or cancel.
     */
    private boolean active;

    protected ItemBase(Editor host) {
        this.host = host;
    }

    public abstract TileDrawable create(float x, float y);

    public abstract TileDrawable drag(float startX, float startY, float endX, float endY);

    public abstract TileDrawable resize(TileDrawable shape, float x, float y, float width, float height);

    /**
     * Hands over the finished shape and forgets it.
     */
    public abstract TileDrawable finish();

    /**
     * Drops the shape in progress.
     */
    public abstract void reset();

    public abstract int getShapeType();

    /**
     * True for the freehand tool, whose strokes can be turned into a bezier path by copyPath.
     */
    public boolean isPath() {
        return false;
    }

    /**
     * The shape as a bezier path; null for tools that are not paths.
     */
    public TileDrawable copyPath(TileDrawable shape) {
        return null;
    }

    /**
     * Whether a new stroke may continue the given shape.
     */
    public boolean canExtend(TileDrawable shape) {
        return false;
    }

    /**
     * A straight line from (x1, y1) to (x2, y2) in the tool's shape kind; null for tools that
     * make no lines.
     */
    public TileDrawable createLine(float x1, float y1, float x2, float y2) {
        return null;
    }

    /**
     * Whether the tool's shapes take a fill.
     */
    public boolean supportsFill() {
        return false;
    }

    /**
     * Hook for a tool's own clean-up.
     */
    public void releaseResources() {
    }

    /**
     * Conversion to a path never fails with a message of its own in these tools.
     */
    public boolean hasHint() {
        return false;
    }

    public void showHint() {
    }

    /**
     * No tool asks for the selection to be dropped after a move.
     */
    public boolean needsReset() {
        return false;
    }

    /**
     * Starts a gesture; create's result becomes the current shape.
     */
    public TileDrawable onTouchDown(float x, float y) {
        active = true;
        shape = create(x, y);
        return shape;
    }

    /**
     * Runs whether or not a gesture is active; the drag result replaces the current shape.
     */
    public TileDrawable onTouchMove(float startX, float startY, float endX, float endY) {
        shape = drag(startX, startY, endX, endY);
        return shape;
    }

    /**
     * The last drag point is applied before the shape is handed over.
     */
    public TileDrawable onTouchUp(float startX, float startY, float endX, float endY) {
        // After a cancel no drag runs here, but finish still does and its result becomes the
        // current shape.
        if (active) {
            drag(startX, startY, endX, endY);
        }
        active = false;
        shape = finish();
        return shape;
    }

    /**
     * True while a gesture is running.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * The state is cleared before reset, so a subclass's reset sees no current shape.
     */
    public void cancel() {
        active = false;
        shape = null;
        reset();
    }

    /**
     * The shape of the running gesture, or the one the last gesture finished.
     */
    public TileDrawable getShape() {
        return shape;
    }

    protected void invalidate(TileDrawable shape) {
        host.invalidateShape(shape);
    }

    protected void invalidateRect(float x1, float y1, float x2, float y2, float strokeWidth) {
        host.invalidateRect(x1, y1, x2, y2, strokeWidth);
    }
}
