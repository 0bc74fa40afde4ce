/*
 * Draws selection markers for the nodes of the active path shape over a sketch view and turns
 * touches on them into moves of nodes and control handles. onDraw and onTouchEvent check the
 * editor's document in a similar way and use the same scale, sketch-view offset and rotation about
 * the centre of the shape bounds. A down on a node, or on a control handle of the selected node,
 * creates a DragGesture that receives every following event until it finishes. Its listener moves
 * the item that was hit on drag, toggles smoothness on a double tap and passes pinches to the
 * host's ZoomGesture. Each change calls refresh to redraw this overlay and the host.
 */
package app.ui.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.scene.Geometry;
import app.scene.TileDrawable;
import app.sketch.local.Document;

import java.util.Iterator;

/** Overlay that draws the nodes of the edited path and lets them be dragged. **/
public class ToolSelectionListener extends BaseButton {

    /**
     * Half-transparent grey, used for the shadow strokes under the white markers.
     */
    private static final int SHADOW_COLOR = 0x80808080;
    private static final int WHITE = 0xFFFFFFFF;

    /**
     * Sizes in dp. The constructor converts them to pixels by multiplying by the display density
     * and rounding; density 2 gives node 32 px, handle 40 px, selection 64 px and touch slop 80
     * px.
     */
    private static final int NODE_RADIUS_DP = 16;
    private static final int HANDLE_RADIUS_DP = 20;
    private static final int SELECTION_RADIUS_DP = 32;
    private static final int DASH_STROKE_DP = 3;
    private static final int SHADOW_STROKE_DP = 8;
    private static final int HANDLE_STROKE_DP = 5;
    private static final int DASH_GAP_DP = 4;
    private static final int TOUCH_SLOP_DP = 40;

    private final EditorHost mHost;
    private final Editor viewState;
    private final ToolbarActions pathEditor;
    private final DragConfig config;

    private final int nodeRadiusPx, handleRadiusPx, selectionRadiusPx;
    private final int shadowStrokePx, dashStrokePx;
    private final int handleStrokePx, dashGapPx;
    private final int touchSlopPx;

    private final Paint shadowPaint, dashPaint;
    private final Paint handleShadowPaint, handlePaint;
    private final Paint cornerShadowPaint, cornerPaint;

    /**
     * Gesture of the current touch sequence, or null. It is set on a down that hits a node or
     * handle, and cleared by the listener's onEnd or by onTouchEvent.
     */
    private DragGesture activeGesture;

    /**
     * Scratch objects reused on every draw and touch down instead of being allocated; rewind()
     * empties a Path but keeps its storage. Because they are static, all instances share them.
     */
    private static final RectF TMP_BOUNDS = new RectF();
    private static final Path NODE_PATH = new Path();
    private static final Path HANDLE_PATH = new Path();
    private static final Path CORNER_PATH = new Path();

    /**
     * Builds the path editor and the drag thresholds from the host, then derives pixel sizes and
     * six paints; each marker kind gets a grey shadow paint and a white dashed paint drawn over
     * it.
     */
    public ToolSelectionListener(Context context, EditorHost host, Editor viewState) {
        super(context, host.getAppActivity());

        // Clears the flag that lets a view skip drawing, so onDraw is called.
        setWillNotDraw(false);

        mHost = host;
        this.viewState = viewState;

        pathEditor = new ToolbarActions(host, viewState, this);
        config = new DragConfig(host.getAppActivity());

        final float d = getDensity();
        nodeRadiusPx = Math.round(d * NODE_RADIUS_DP);
        handleRadiusPx = Math.round(d * HANDLE_RADIUS_DP);
        selectionRadiusPx = Math.round(d * SELECTION_RADIUS_DP);
        shadowStrokePx = Math.round(d * SHADOW_STROKE_DP);
        // Stroke widths: dashPaint uses dashStrokePx, from the 4 dp constant, while the handle and
        // corner paints use dashGapPx, from the 3 dp one.
        dashStrokePx = Math.round(d * DASH_GAP_DP);
        handleStrokePx = Math.round(d * HANDLE_STROKE_DP);
        dashGapPx = Math.round(d * DASH_STROKE_DP);
        touchSlopPx = Math.round(d * TOUCH_SLOP_DP);

        this.shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.shadowPaint.setStyle(Paint.Style.STROKE);
        this.shadowPaint.setStrokeWidth(shadowStrokePx);
        this.shadowPaint.setColor(SHADOW_COLOR);

        this.dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dashPaint.setStyle(Paint.Style.STROKE);
        this.dashPaint.setStrokeWidth(dashStrokePx);
        this.dashPaint.setColor(WHITE);
        // Selection ring dashes are 6 dp drawn and 4 dp gap.
        this.dashPaint.setPathEffect(new DashPathEffect(new float[]{6f * d, d * DASH_GAP_DP}, 0f));

        this.handleShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.handleShadowPaint.setStyle(Paint.Style.STROKE);
        this.handleShadowPaint.setStrokeWidth(handleStrokePx);
        this.handleShadowPaint.setColor(SHADOW_COLOR);

        this.handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.handlePaint.setStyle(Paint.Style.STROKE);
        this.handlePaint.setStrokeWidth(dashGapPx);
        this.handlePaint.setColor(WHITE);
        // Node circles and corner diamonds use 3 dp dashes with 3 dp gaps.
        this.handlePaint.setPathEffect(new DashPathEffect(new float[]{d * DASH_STROKE_DP, d * DASH_STROKE_DP}, 0f));

        this.cornerShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.cornerShadowPaint.setStyle(Paint.Style.STROKE);
        this.cornerShadowPaint.setStrokeWidth(handleStrokePx);
        this.cornerShadowPaint.setColor(SHADOW_COLOR);

        this.cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.cornerPaint.setStyle(Paint.Style.STROKE);
        this.cornerPaint.setStrokeWidth(dashGapPx);
        this.cornerPaint.setColor(WHITE);
        this.cornerPaint.setPathEffect(new DashPathEffect(new float[]{d * DASH_STROKE_DP, d * DASH_STROKE_DP}, 0f));
    }

    // adds a diamond of the given half size around the scaled point.
    private void addDiamond(Path out, float scale, float x, float y, float half) {
        // The vertices are the left, top, right and bottom midpoints of a square of side 2 * half
        // centred on the scaled point; point (10, 10), scale 2 and half 20 give (0, 20), (20, 0),
        // (40, 20) and (20, 40).
        float left = x * scale - half;
        float top = scale * y - half;
        float size = 2f * half;
        float middleY = top + half;
        out.moveTo(left, middleY);
        float middleX = half + left;
        out.lineTo(middleX, top);
        out.lineTo(left + size, middleY);
        out.lineTo(middleX, top + size);
        out.close();
    }

    /**
     * Square test, not a circle: true when the point lies in the box of half side radius around
     * the centre, edges included; centre (0, 0) with radius 10 accepts (10, 10) but not (10.5, 0).
     */
    private static boolean isWithin(float x, float y, float cx, float cy, float radius) {
        return x >= cx - radius && x <= cx + radius && y >= cy - radius && y <= cy + radius;
    }

    private static final boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Redraws this overlay and asks the host to repaint; called after any selection or node
     * change.
     */
    @Override
    public void refresh() {
        invalidate();
        mHost.invalidate();
        mHost.invalidateAll();
    }

    ToolbarActions getPathEditor() {
        return pathEditor;
    }

    @Override
    protected String getLogTag() {
        return "PEF";
    }

    /**
     * Draws nothing unless there is a sketch view, a document with a sketch and an active layer,
     * and an active shape of kind 13 whose geometry is the very path object the editor holds.
     * Markers are placed at document coordinates times the scale.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Editor viewState = this.viewState;
        ToolbarActions pathEditor = this.pathEditor;
        SketchView helper = viewState.getSketchView();
        if (helper == null)
            return;
        Document document = viewState.getSketch();
        if (document == null || document.getSketch() == null
                || document.getActiveLayer() == null)
            return;
        TileDrawable shape = document.getActiveShape();
        if (shape == null || shape.getKind() != 13)
            return;
        Geometry path = shape.getGeometry();
        if (path != pathEditor.getPath())
            return;
        final boolean rescaling = helper.isRescaling();
        float mainScale = viewState.getScale();
        // During a rescale the live factor is applied on top of the editor scale; scale 2 with
        // factor 1.5 draws at 3.
        float scale = rescaling ? mainScale
            * helper.getRescaleFactor() : mainScale;
        float rotation = EditCodec.getRotation(shape);
        RectF bounds = TMP_BOUNDS;
        EditCodec.getShapeBounds(shape, bounds);

        float shadowRadius = shadowStrokePx / 2f;
        // A non-empty fill colour text widens the bounds by half the stroke width on each side;
        // after scaling they also grow by half the shadow stroke.
        float spacing = isNullOrEmpty(path.getFillColorText()) ? 0f : path.getStrokeWidth();
        float left = (bounds.left - spacing / 2f) * scale - shadowRadius;
        float top = (bounds.top - spacing / 2f) * scale - shadowRadius;
        float right = (bounds.right + spacing / 2f) * scale + shadowRadius;
        float bottom = (bounds.bottom + spacing / 2f) * scale + shadowRadius;
        // Only the centre of this rectangle is used, as the pivot for the canvas rotation.
        float width = right - left;
        float height = bottom - top;

        // The pixel radii are halved with integer division before becoming floats; 64 px gives a
        // selection circle of radius 32.
        float selectionSize = selectionRadiusPx / 2;
        float currentSize = nodeRadiusPx / 2;
        float nodeSize = handleRadiusPx / 2;

        Path nodePath = NODE_PATH;
        nodePath.rewind();
        Path cornerPath = CORNER_PATH;
        cornerPath.rewind();
        ToolbarActions.PointHandle handle = null;
        for (ToolbarActions.PointHandle node : pathEditor.getHandles()) {
            // Aligned nodes are drawn as circles and all others as diamonds. If several nodes
            // report selected, the last one in iteration order gets the handles.
            if (node.isAligned()) {
                float cx = node.getX() * scale;
                float cy = node.getY() * scale;
                nodePath.addCircle(cx, cy, currentSize, Path.Direction.CW);
            } else {
                addDiamond(cornerPath, scale, node.getX(), node.getY(), nodeSize);
            }
            if (node.isSelected()) {
                handle = node;
            }
        }

        Path handlePath = HANDLE_PATH;
        handlePath.rewind();
        // The selected node gets a ring, plus a ring on each control point it has, each joined to
        // the node ring by a line.
        if (handle != null) {
            float hx = scale * handle.getX();
            float hy = scale * handle.getY();
            handlePath.addCircle(hx, hy, selectionSize, Path.Direction.CW);
            ToolbarActions.PointHandle.InControlHandle cp;
            cp = handle.makeInControl();
            if (cp != null) {
                float cx = scale * cp.getX();
                float cy = scale * cp.getY();
                handlePath.addCircle(cx, cy, selectionSize, Path.Direction.CW);
                addConnector(handlePath, hx, hy, cx, cy, selectionSize);
            }
            ToolbarActions.PointHandle.OutControlHandle cpo;
            cpo = handle.makeOutControl();
            if (cpo != null) {
                float cx = scale * cpo.getX();
                float cy = scale * cpo.getY();
                handlePath.addCircle(cx, cy, selectionSize, Path.Direction.CW);
                addConnector(handlePath, hx, hy, cx, cy, selectionSize);
            }
        }

        canvas.save();
        try {
            // The paths are in sketch-view coordinates, so the canvas is moved to that view's
            // position; a non-zero rotation turns the canvas about the centre of the scaled
            // bounds.
            canvas.translate(helper.getLeft(), helper.getTop());
            if (rotation != 0f) {
                canvas.rotate(rotation, left + width / 2f, top + height / 2f);
            }
            // Each path is stroked first with its wide grey shadow paint and then with the
            // narrower white dashed paint on top.
            canvas.drawPath(nodePath, handleShadowPaint);
            canvas.drawPath(nodePath, handlePaint);
            canvas.drawPath(cornerPath, cornerShadowPaint);
            canvas.drawPath(cornerPath, cornerPaint);
            canvas.drawPath(handlePath, shadowPaint);
            canvas.drawPath(handlePath, dashPaint);
        }
        finally {
            // Restoring in finally undoes the translate and rotate even if a draw throws, so later
            // drawing on this canvas is unaffected.
            canvas.restore();
        }
    }

    /**
     * Adds a line between two circle centres, shortened by radius at each end so it runs from edge
     * to edge; (0, 0) to (100, 0) with radius 32 gives a segment from (32, 0) to (68, 0).
     */
    private void addConnector(Path out, float x1, float y1, float x2, float y2, float radius) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float scale = radius / (float) Math.sqrt(dx * dx + dy * dy);
        dx *= scale;
        dy *= scale;
        out.moveTo(x1 + dx, y1 + dy);
        out.lineTo(x2 - dx, y2 - dy);
    }

    /**
     * While a gesture runs, every event is passed to it and consumed. With no gesture, only a down
     * can start one, and only when it hits a node or a control handle of the selected node;
     * otherwise false is returned and this view does not take the sequence.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        final DragGesture gesture = activeGesture;
        if (gesture != null) {
            gesture.handleEvent(event);
            // The gesture is dropped after a pointer-up or a cancel, or once it reports finished
            // or cancelled. The listener's onEnd may already have set activeGesture to null, and
            // true is still returned.
            if (action != MotionEvent.ACTION_POINTER_UP && action != MotionEvent.ACTION_CANCEL) {
                final DragGesture current = activeGesture;
                if (current == null || !current.isFinished() && !current.isCancelled()) {
                    return true;
                }
            }
            activeGesture = null;
            return true;
        }
        // Without a running gesture, events other than a down are not claimed.
        if (action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        final float touchX = event.getX();
        final float touchY = event.getY();

        Editor viewState = this.viewState;
        ToolbarActions pathEditor = this.pathEditor;
        SketchView helper = viewState.getSketchView();
        if (helper == null)
            return false;
        Document document = viewState.getSketch();
        if (document.getActiveLayer() == null)
            return false;
        TileDrawable shape = document.getActiveShape();
        if (shape == null || shape.getKind() != 13)
            return false;

        final boolean rescaling = helper.isRescaling();
        float mainScale = viewState.getScale();
        float scale = rescaling ? mainScale
            * helper.getRescaleFactor() : mainScale;
        float rotation = EditCodec.getRotation(shape);
        RectF bounds = TMP_BOUNDS;
        EditCodec.getShapeBounds(shape, bounds);

        // Converts the touch from view pixels to document units: subtract the sketch view's
        // position, divide by the scale, then pass the point through rotatePoint with the shape
        // rotation about the bounds centre.
        float[] localTouch = EditCodec.rotatePoint(
            (touchX - helper.getLeft()) / scale,
            (touchY - helper.getTop()) / scale,
            rotation,
            bounds.left + bounds.width() / 2f,
            bounds.top + bounds.height() / 2f
        );

        final float lx = localTouch[0];
        final float ly = localTouch[1];
        // Half side of the hit box in document units, so the on-screen target stays touchSlopPx
        // wide; 80 px at scale 2 is 40 units.
        float currentSize = touchSlopPx / scale;
        Iterator<ToolbarActions.PointHandle> iterator = pathEditor.getHandles().iterator();
        ToolbarActions.PointHandle node;
        ToolbarActions.PointHandle.ControlHandle handle;

        // The first hit in handle order wins. For the selected node, its in control and then its
        // out control are tested before the node itself. A control hit leaves node null with
        // handle set, a node hit selects that node with handle null, and running out of nodes
        // leaves both null.
        while (true) {
            if (!iterator.hasNext()) {
                node = null;
                handle = null;
                break;
            }
            node = iterator.next();

            if (node.isSelected()) {
                // control handles of the selected node are hit-tested first.
                ToolbarActions.PointHandle.InControlHandle in = node.makeInControl();
                handle = in;
                if (handle != null && isWithin(
                    lx, ly, in.getX(), in.getY(), currentSize)) {
                    node = null;
                    break;
                }
                ToolbarActions.PointHandle.OutControlHandle out = node.makeOutControl();
                handle = out;
                if (handle != null && isWithin(
                    lx, ly, out.getX(), out.getY(), currentSize)) {
                    node = null;
                    break;
                }
            }

            if (isWithin(lx, ly, node.getX(), node.getY(), currentSize)) {
                node.select();
                handle = null;
                break;
            }
        }

        if (node == null && handle == null) {
            return false;
        }

        // Redraws at once, so a newly selected node shows its handles before any drag.
        refresh();

        final ToolbarActions.PointHandle pivot = node;
        final ToolbarActions.PointHandle.ControlHandle control = handle;
        // Flags 15 allow tap, drag, pinch and double tap. The listener keeps the kind reported in
        // onBegin in its own state field, and onMove acts on it.
        activeGesture = new DragGesture(
                event, 15, config,
                new DragListener() {
                    // zooming is created in onBegin, and only for pinch gestures.
                    EditorHost.ZoomGesture zooming;
                    float startX, startY;
                    float pivotX, pivotY;
                    float centerX, centerY;
                    int state;

                    @Override
                    public void onEnd(DragGesture drag) {
                        // A pinch finishes by applying one last zoom step. Every end, including a
                        // cancel or a tap, clears activeGesture so the next down can start a new
                        // gesture.
                        if (state == DragGesture.ACTION_ROTATE_KIND) {
                            zooming.applyZoomStep(drag);
                        }
                        activeGesture = null;
                    }

                    @Override
                    public void onBegin(DragGesture drag) {
                        // Pinches go straight to a new ZoomGesture of the host and skip the point
                        // calculations below.
                        if ((state = drag.state) == DragGesture.ACTION_ROTATE_KIND) {
                            zooming = mHost.new ZoomGesture();
                            zooming.beginDrag(drag);
                            return;
                        }
                        // The down point and the item's position pass through rotatePoint about
                        // the bounds centre, like the touch itself; pivotX and pivotY keep the
                        // item's rotated position.
                        centerX = bounds.left + bounds.width() / 2f;
                        centerY = bounds.top + bounds.height() / 2f;
                        float[] xy = EditCodec.rotatePoint(
                            drag.downX, drag.downY, rotation, centerX, centerY
                        );
                        startX = xy[0];
                        startY = xy[1];
                        if (pivot != null) {
                            xy = EditCodec.rotatePoint(
                                pivot.getX(), pivot.getY(), rotation, centerX, centerY
                            );
                            pivotX = xy[0];
                            pivotY = xy[1];
                            // A double tap on a selected node makes it smooth unless it is
                            // angle-locked or locked, in which case it is made not smooth; on an
                            // unselected node it selects it.
                            if (drag.state == DragGesture.ACTION_SCALE_KIND) {
                                if (pivot.isSelected()) {
                                    if (!pivot.isAngleLocked() &&
                                            !pivot.isLocked())
                                        pivot.setSmooth(true);
                                    else pivot.setSmooth(false);
                                }
                                else pivot.select();
                                refresh();
                            }
                        }
                        else if (control != null) {
                            xy = EditCodec.rotatePoint(
                                control.getX(), control.getY(), rotation, centerX, centerY
                            );
                            pivotX = xy[0];
                            pivotY = xy[1];
                        }
                    }

                    @Override
                    public void onMove(DragGesture drag) {
                        float tx, ty;
                        switch (state) {
                            // Drag: the rotated offset from the down point is divided by the scale
                            // and added to the document-space touch point lx, ly; a 20 px move
                            // right at scale 2 with no rotation gives lx + 10.
                            case DragGesture.ACTION_CANCEL_KIND:
                                float[] xy;
                                xy = EditCodec.rotatePoint(
                                    drag.currentX, drag.currentY, rotation,
                                    centerX, centerY
                                );
                                tx = xy[0];
                                ty = xy[1];
                                tx -= startX;
                                ty = (ty - startY) / scale;
                                tx = lx + tx / scale;
                                ty = ly + ty;
                                // A node hit moves the node and a control hit moves that control;
                                // either way a refresh follows.
                                if (pivot != null) {
                                    pivot.moveTo(tx, ty);
                                } else
                                if (control != null) {
                                    control.moveControl(tx, ty);
                                }
                                break;
                            case DragGesture.ACTION_ROTATE_KIND:
                                // Pinch moves go to the zoom gesture; the return skips the overlay
                                // refresh.
                                zooming.applyZoom(drag);
                                return;
                        }
                        refresh();
                    }
                }
        );
        // The down is consumed, so the rest of the sequence comes to this view and on to the
        // gesture.
        return true;
    }
}
