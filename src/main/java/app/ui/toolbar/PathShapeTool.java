package app.ui.toolbar;

import app.scene.Geometry;
import app.scene.TileDrawable;

/**
 * Base of the tools whose shapes are bezier paths. Built point by point on the path editor, a
 * touch adds a point and dragging pulls the control of the last point; the arc, curve and glyph
 * tools replace that with one drag.
 */
public abstract class PathShapeTool extends ItemBase {

    protected PathShapeTool(Editor host) {
        super(host);
    }

    protected ToolbarActions getActions() {
        return host.getPathEditor();
    }

    /**
     * Path tools draw no freehand strokes.
     */
    public boolean isFreehand() {
        return false;
    }

    /**
     * Adds a point to the edited path, starting the path there when there is none.
     */
    public TileDrawable addPoint(float x, float y) {
        // A new TileDrawable wraps the path on each call; the path itself is the one the path
        // editor holds.
        ToolbarActions actions = getActions();
        Geometry path = actions.getPath();
        if (path == null) {
            path = actions.newPath(x, y);
        }
        actions.addPoint(x, y);
        return new TileDrawable(path);
    }

    /**
     * Adds a point at (x0, y0) whose control follows (x1, y1).
     */
    public TileDrawable addCurvePoint(float x0, float y0, float x1, float y1) {
        TileDrawable shape = addPoint(x0, y0);
        getActions().adjustLastControls(x1, y1);
        return shape;
    }

    /**
     * Moves the control of the last point to (x1, y1).
     */
    public TileDrawable moveCurvePoint(float x0, float y0, float x1, float y1) {
        // x0 and y0 are unused; the shape returned is the gesture's current one, so onTouchMove
        // leaves it unchanged.
        getActions().adjustLastControls(x1, y1);
        return getShape();
    }

    public void removeLastPoint() {
        getActions().removeLastPoint();
    }

    public boolean hasShape() {
        return getShape() != null;
    }

    @Override
    public TileDrawable create(float x, float y) {
        return addPoint(x, y);
    }

    @Override
    public TileDrawable drag(float startX, float startY, float endX, float endY) {
        return moveCurvePoint(startX, startY, endX, endY);
    }

    @Override
    public TileDrawable finish() {
        // The shape is not cleared; onTouchUp stores it back, so getShape still returns it after
        // the gesture.
        return getShape();
    }

    /**
     * A cancelled touch takes its point off again.
     */
    @Override
    public void reset() {
        // ItemBase.cancel calls this even when no touch-down of the gesture added a point.
        removeLastPoint();
    }

    /**
     * Path shapes are fitted to new bounds by the path tool.
     */
    @Override
    public TileDrawable resize(TileDrawable shape, float x, float y, float width, float height) {
        return host.getShapeTool().resize(shape, x, y, width, height);
    }
}
