/*
 * Lays out and drives a sketch editing screen: a sketch view the user can pan and pinch-zoom,
 * panels and mini panes placed by orientation, toolbar side and full-screen mode, and a layer of
 * floating dialogs whose positions are kept as fractions of the free space. A touch that no child
 * takes starts a DragGesture. Its listener either passes sketch-relative points to the Editor
 * (area selection, region moves, confirm or cancel) or drives a ZoomGesture. The ZoomGesture
 * previews the pinch through the sketch view's rescale factor and commits the clamped scale to the
 * client when the pinch ends. onLayout, layoutSketch, layoutDialog and DialogLayer.onLayout clamp
 * the sketch or dialogs so at least minVisiblePx of them stays on screen. The show and hide
 * methods flip child visibility and request a new layout, and every change to the dialog layer's
 * visibility is reported to the EditorLayout host.
 */
package app.ui.toolbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import app.core.AppActivity;
import app.core.BaseLayout;
import app.font.manager.FontManager;
import app.font.manager.IconGlyphs;
import app.sketch.local.Document;
import digital.homelife.powerdoodle.R;
import app.ui.dialog.DialogWrapperFragment;
import app.ui.dialog.EditorSheetPanel;
import app.ui.dialog.PaneChooserPanel;
import app.ui.dialog.TextDialog;
import app.ui.dialog.ToolDialog;
import app.ui.dialog.ToolPanel;
import app.ui.dialog.ViewDialog;
import app.ui.layers.LayerListHost;
import b.a.a.d.f.picker.MiniPane;
import app.scene.DrawingRecord;

/**
 * The {@code "EF"} editor layout: a pannable, pinch-zoomable sketch view with
 * slide-in panels (tools, brush, path, stroke, history, layers), two mini panes
 * and a layer of floating dialogs (tool, text, icon, layer, pane and settings
 * choosers).
 */
public class EditorHost extends BaseFilterView {

    /** Receives callbacks when the dialog layer is shown or hidden. */
    private final EditorLayout host;

    // ---- geometry ----------------------------------------------------------

    /** Part of an overlay that always stays on screen when clamping, in pixels. */
    private final int minVisiblePx;
    /** Lowest allowed dialog top, in pixels (negative: slightly above the top edge). */
    private final int minDialogTopPx;
    /** Gap below the bottom panels in portrait outside full screen, in pixels. */
    private final int toolbarGapPx;
    /** Gap below the bottom panels in portrait in full screen, in pixels. */
    private final int leftPanelGapPx;
    /** Gap beside the side panels in landscape outside full screen, in pixels. */
    private final int toolbarGapAltPx;
    /** Gap beside the side panels in landscape in full screen, in pixels. */
    private final int rightPanelGapPx;

    /** Extra margin kept clear for dialogs outside full screen, in pixels. */
    private final int sideMarginPx;

    // ---- gestures / interaction --------------------------------------------

    private final DragConfig gestureConfig;
    /**
     * Shared as the editor of the tool, brush, path, history and layer panels, and receives every
     * sketch-relative result of the touch gestures handled in onTouchEvent.
     */
    private final Editor editor;

    /** 80 while laid out in portrait, 76 in landscape. */
    private int orientationKey;

    /** The running touch gesture, or {@code null} when none is active. */
    private DragGesture activeGesture;

    /** Layer state taken from the last closed layers dialog, reused when reopening it. */
    private LayerListHost selectedLayer;

    // ---- overlays ----------------------------------------------------------

    /** Dashed outline of the active shape under the sketch, showing its parts off the sketch. */
    private final SketchOverlayView overlay;
    /** The live sketch surface. */
    private final SketchView sketchView;
    /** The tool panel. */
    private final SelectionBoundsView toolPanel;
    /** The brush panel. */
    private final HandleOverlayView brushPanel;
    /** The path panel. */
    private final ToolSelectionListener pathPanel;
    /** The path editor of {@link #pathPanel}. */
    private final ToolbarActions pathEditor;
    /** Hosts the floating dialogs (tool, text, icon, layer, pane and settings choosers). */
    private final DialogLayer dialogLayer;

    /** The stroke settings panel. */
    private final ToolbarView strokePanel;
    /** The undo/redo history panel. */
    private final UndoRedoBar historyPanel;

    /** The layer panel. */
    private final FullscreenBar layerPanel;
    /** The mini pane with the flag icon; tapping it opens the icon chooser. */
    private final MiniPane miniPaneSide;
    /** The plain mini pane; tapping it opens the text chooser. */
    private final MiniPane miniPaneBottom;

    // ---- dialogs (children of dialogLayer) ---------------------------------

    private final ToolDialog toolChooser;
    /**
     * Opened by a tap on miniPaneBottom through dismissBottomMiniPane, and closed again by
     * dismissRightMiniPane or hideTextChooser.
     */
    private final TextDialog textChooser;
    /**
     * Opened by a tap on miniPaneSide through dismissSideMiniPane, and closed again by
     * dismissLeftMiniPane or hideIconChooser.
     */
    private final EditorSheetPanel iconChooser;
    /** The layers chooser dialog. */
    private final ToolPanel layersChooser;
    /** The pane chooser (primary / secondary / tertiary pane). */
    private final PaneChooserPanel paneDialog;
    /** The settings dialog. */
    private final ViewDialog settingsDialog;

    /** Smallest allowed sketch scale. */
    public static final float MIN_SCALE = 1f / 16f;
    /** Largest allowed sketch scale. */
    public static final float MAX_SCALE = 50f;
    /** Part of an overlay that always stays on screen, in dp. */
    public static final int VISIBLE_MARGIN_DP = 128;

    /**
     * These dp sizes become pixels in the constructor as Math.round(dp * density); for example, at
     * density 2, TINY_DP gives a minDialogTopPx of -16.
     */
    private static final int ALT_SIZE_DP = 64;
    private static final int SMALL_GAP_DP = 48;
    private static final int MEDIUM_SIZE_DP = 56;
    private static final int TINY_DP = 8;
    private static final int PAD_DP = 16;
    private static final int MEDIUM_SIZE_ALT_DP = 56;
    private static final int TINY_ALT_DP = 8;
    private static final int WIDE_DP = 26;
    private static final int NARROW_DP = 24;

    /**
     * Scales a {@link RectF} by a uniform factor.
     */
    private static RectF scaleRect(RectF rect, float factor) {
        // Each edge is multiplied by factor, so a rectangle in document units becomes one in
        // sketch-view pixels; for example (10, 20, 30, 40) at factor 2 becomes (20, 40, 60, 80).
        return new RectF(rect.left * factor, rect.top * factor,
                rect.right * factor, factor * rect.bottom);
    }

    /**
     * Translates a {@link RectF} by {@code (dx, dy)}.
     */
    private static RectF offsetRect(RectF rect, float dx, float dy) {
        // All four edges move by the same amounts, so the size is kept; setSelectionBounds uses
        // this to move a scaled rectangle from sketch-view coordinates into host coordinates.
        return new RectF(rect.left + dx, rect.top + dy,
                dx + rect.right, dy + rect.bottom);
    }

    /**
     * Pinch-zoom state of the sketch for one gesture.
     */
    class ZoomGesture {

        /** Sketch position and size at gesture start. */
        final int startLeft, startTop, startWidth, startHeight;

        /** The sketch client at gesture start. */
        final DrawingHost client;

        /** Pinch anchor as a fraction of the sketch size at gesture start. */
        float anchorX, anchorY;
        /** Latest pinch span, or {@code Float.NaN} before the first move. */
        float pinchSpan;

        /**
         * Created in onBegin when a pinch starts; the anchor fractions and every position computed
         * during the pinch refer to these start bounds, not to the sketch's bounds as they change.
         */
        ZoomGesture() {
            this.startLeft = EditorHost.this.sketchView.getLeft();
            this.startTop = EditorHost.this.sketchView.getTop();
            this.startWidth = EditorHost.this.sketchView.getWidth();
            this.startHeight = EditorHost.this.sketchView.getHeight();

            // The same client is read for the scale on every move and receives the final scale in
            // applyZoomStep.
            this.client = EditorHost.this.sketchView.getClient();
        }

        /**
         * Ends a pinch. With no move (pinchSpan NaN) the scale is left as it was; otherwise the
         * clamped target scale is written, since currentScale times correctedFactor equals it.
         * Example: startSpan 100, span 400 and scale 20 give 80, which is clamped to MAX_SCALE 50.
         * stopRescale runs in both cases.
         */
        void applyZoomStep(DragGesture gesture) {
            // Commit the final pinch scale to the client.
            if (!Float.isNaN(this.pinchSpan)) {
                float currentScale = this.client.getScale();
                float correctedFactor = Math.max(MIN_SCALE, Math.min(MAX_SCALE,
                        this.pinchSpan / gesture.startSpan * currentScale)) / currentScale;
                this.client.setScale(currentScale * correctedFactor);
            }
            EditorHost.this.sketchView.stopRescale();
        }

        void beginDrag(DragGesture gesture) {
            // Example: a sketch at left 100 and width 400 with the focus at x 300 gives anchorX
            // 0.5, the horizontal middle of the sketch.
            this.anchorX = (gesture.focusX - this.startLeft) / this.startWidth;
            this.anchorY = (gesture.focusY - this.startTop) / this.startHeight;

            // NaN marks a pinch that has not moved yet, which applyZoomStep reads as nothing to
            // commit.
            this.pinchSpan = Float.NaN;
            EditorHost.this.sketchView.startRescale();
        }

        void applyZoom(DragGesture gesture) {
            // The client scale stays unchanged during the pinch; the sketch view
            // only gets a rescale factor until applyZoomStep().
            this.pinchSpan = gesture.span;
            // The client scale is untouched until the pinch ends, so the span ratio is taken
            // against the start of the gesture, not the previous move; startSpan 200, span 300 and
            // scale 2 give 3, which is then kept within 1/16 to 50.
            float currentScale = this.client.getScale();
            float lastScale = this.pinchSpan / gesture.startSpan * currentScale;
            float bestScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, lastScale));

            // In that example the factor is 1.5; the sketch view shows the document at this factor
            // times the client scale until stopRescale.
            float userFactor = bestScale / this.client.getScale();

            // Keep the pinch anchor under the focus point.
            DrawingRecord record = this.client.getDocument();

            // majorVersion and minorVersion serve as the document's width and height here; scaled
            // by the clamped scale they give the sketch's size on screen.
            float newWidth = record.majorVersion * bestScale;
            float newHeight = bestScale * record.minorVersion;
            float focusX = gesture.focusX;
            float focusY = gesture.focusY;
            // The start anchor fraction is kept under the current focus: focusX 300, anchorX 0.5
            // and newWidth 600 give newLeft 0, so the pinch centre stays put while the sketch
            // grows.
            float newLeft = focusX - this.anchorX * newWidth;
            float newTop = focusY - this.anchorY * newHeight;
            // Each edge is rounded on its own, so the laid-out width can differ by one pixel from
            // the rounded newWidth.
            int newLeftInt = Math.round(newLeft);
            int newTopInt = Math.round(newTop);
            int newRightInt = Math.round(newLeft + newWidth);
            int newBottomInt = Math.round(newTop + newHeight);

            EditorHost.this.invalidate();

            EditorHost.this.sketchView.invalidate();

            // The factor is set before layoutSketch, which clamps the new bounds so at least
            // minVisiblePx of the sketch stays on screen.
            EditorHost.this.sketchView.setRescaleFactor(userFactor);
            EditorHost.this.layoutSketch(EditorHost.this.sketchView, newLeftInt, newTopInt, newRightInt, newBottomInt);
            EditorHost.this.sketchView.invalidate();

            EditorHost.this.invalidate();
        }
    }

    private class SketchOverlayView extends View {

        /** Dashed stroke used to draw the document outline. */
        private final Paint strokePaint;

        private final Rect bounds = new Rect();

        public SketchOverlayView(Context context) {
            super(context);
            float density = EditorHost.this.getDensity();
            // A light grey 2-pixel stroke dashed 5dp on and 5dp off; drawLayerTile uses it through
            // setOverridePaint instead of the shape's own paint.
            this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.strokePaint.setStyle(Paint.Style.STROKE);
            this.strokePaint.setColor(0xFFC0C0C0);
            this.strokePaint.setStrokeWidth(2f);
            this.strokePaint.setPathEffect(new DashPathEffect(new float[]{5f * density, 5f * density}, 0f));
        }

        @Override
        public void invalidate() {
            super.invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The overlay is added to the host before the sketch view, so this outline lies
            // beneath the sketch and shows only where the shape reaches past it.
            SketchView sketchView = EditorHost.this.sketchView;
            DrawingHost client = sketchView.getClient();
            // No outline is drawn until a client, an active shape and its layer exist.
            if (client == null) {
                return;
            }

            Document doc = client.getSketch();
            if (doc == null || doc.getActiveLayer() == null || doc.getActiveShape() == null) {
                return;
            }

            canvas.save();
            // Moving the origin to the sketch's top-left corner makes the tile's sketch
            // coordinates line up with the sketch view on screen.
            canvas.translate(sketchView.getLeft(), sketchView.getTop());

            SvgRenderer painter = sketchView.getPainter();

            // Draw at the scale the sketch view currently shows, including a running pinch.
            float originalScale = client.getScale();
            float sketchScale = sketchView.isRescaling()
                    ? sketchView.getRescaleFactor() * originalScale : originalScale;
            // The scale changes only for this draw; the finally block restores both the scale and
            // the paint even if drawLayerTile throws, so other drawing never sees them.
            client.setScale(sketchScale);
            painter.setOverridePaint(this.strokePaint);
            try {
                painter.drawLayerTile(canvas, doc.getActiveLayer(), doc.getActiveShape());
            } finally {
                client.setScale(originalScale);
                painter.setOverridePaint(null);
            }

            canvas.restore();
        }
    }

    /**
     * Hosts the floating dialogs and places each child at its stored
     * {@link Position}, clamped so part of it stays on screen.
     */
    class DialogLayer extends ViewGroup {


        DialogLayer(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Runs on each layout of the layer and recomputes every dialog's place from its stored
            // fractions, so dialogs follow resizes and rotation.
            int availWidth = r - l;
            int availHeight = b - t;
            // A square area counts as portrait here.
            boolean landscape = availWidth > availHeight;
            boolean fullScreen = EditorHost.this.app.isEditFullscreen();

            // The right and bottom limits keep navGap pixels of a dialog's leading part on screen;
            // the top limit minDialogTopPx is negative, so a dialog may sit slightly above the top
            // edge.
            int navGap = EditorHost.this.minVisiblePx;
            // Outside full screen, sideMarginPx more is kept clear on both ends of
            // the vertical axis in portrait and of the horizontal axis in landscape.
            int topMin = !fullScreen && !landscape
                    ? EditorHost.this.minDialogTopPx + EditorHost.this.sideMarginPx
                    : EditorHost.this.minDialogTopPx;
            int maxY = !fullScreen && !landscape
                    ? availHeight - navGap - EditorHost.this.sideMarginPx
                    : availHeight - navGap;
            int maxX = !fullScreen && landscape
                    ? availWidth - navGap - EditorHost.this.sideMarginPx
                    : availWidth - navGap;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                // The cast requires every child of this layer to be a BaseDialog, which holds for
                // each dialog the constructor adds.
                BaseDialog child = (BaseDialog) getChildAt(i);

                int cw = child.getMeasuredWidth();
                int ch = child.getMeasuredHeight();

                // The lowest left edge still leaves navGap pixels of the dialog's right side on
                // screen.
                int minX = !fullScreen && landscape
                        ? -cw + navGap + EditorHost.this.sideMarginPx
                        : -cw + navGap;

                Position2D stored = child.getPosition();

                // Free space is the size minus twice the half size, which is one pixel more than
                // size minus child size when the child size is odd.
                int halfW = cw >>> 1;
                int halfH = ch >>> 1;

                // Example at density 1: availWidth 1000, cw 300 and posX 0.25 give free space 700
                // and left 175, inside the limits -172 and 872.
                int clampedLeft = Math.max(minX,
                        Math.min(maxX, Math.round(stored.posX * (availWidth - halfW - halfW))));
                int clampedTop = Math.max(topMin,
                        Math.min(maxY, Math.round(stored.posY * (availHeight - halfH - halfH))));

                child.layout(clampedLeft, clampedTop, clampedLeft + cw, clampedTop + ch);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);

                // AT_MOST lets each dialog choose its own size up to the layer's size; onLayout
                // then reads the measured sizes.
                int widthSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST);
                int heightSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST);
                measureChild(child, widthSpec, heightSpec);
            }
        }
    }

    // ============================================================
    // Construction
    // ============================================================

    EditorHost(Context context, AppActivity activity, EditorLayout host) {
        super(context, activity);
        this.host = host;

        setBackgroundColor(0xFF222222);

        final Resources res = getResources();
        final float density = getDensity();

        // wideInsets selects the larger full-screen gaps: PAD_DP instead of TINY_DP below the
        // panels in portrait and WIDE_DP instead of TINY_ALT_DP beside them in landscape.
        boolean wideInsets = this.app.isKindleFire();

        // Example at density 2: minVisiblePx 256, minDialogTopPx -16, toolbarGapPx 112,
        // toolbarGapAltPx 112 and sideMarginPx 96.
        this.minVisiblePx = Math.round(VISIBLE_MARGIN_DP * density);
        this.minDialogTopPx = -Math.round(TINY_DP * density);
        this.toolbarGapPx = Math.round(MEDIUM_SIZE_DP * density);
        this.leftPanelGapPx = Math.round((wideInsets ? PAD_DP : TINY_DP) * density);
        this.toolbarGapAltPx = Math.round(MEDIUM_SIZE_ALT_DP * density);
        this.rightPanelGapPx = Math.round((wideInsets ? WIDE_DP : TINY_ALT_DP) * density);
        this.sideMarginPx = Math.round(density * SMALL_GAP_DP);

        this.editor = new Editor(activity, host, this);
        this.gestureConfig = new DragConfig(activity);

        // Order of addView is drawing order: the overlay lies under the sketch, and the dialog
        // layer lies above the tool, brush and path panels but below the stroke, history and layer
        // panels and the mini panes, until bringToFront changes it.
        this.overlay = new SketchOverlayView(context);
        addView(this.overlay);

        this.sketchView = new SketchView(context, activity);
        addView(this.sketchView);

        this.toolPanel = new SelectionBoundsView(context, this.app, this, this.editor);
        addView(this.toolPanel);
        // Each panel starts GONE and is made visible by its show method.
        this.toolPanel.setVisibility(GONE);

        this.brushPanel = new HandleOverlayView(context, this.app, this, this.editor);
        addView(this.brushPanel);
        this.brushPanel.setVisibility(GONE);

        this.pathPanel = new ToolSelectionListener(context, this, this.editor);
        addView(this.pathPanel);
        this.pathPanel.setVisibility(GONE);
        // The path editor comes from the path panel and is shared with the stroke panel and
        // getPathEditor.
        this.pathEditor = this.pathPanel.getPathEditor();

        this.dialogLayer = new DialogLayer(context);
        addView(this.dialogLayer);

        this.strokePanel = new ToolbarView(context, this.app, this.pathPanel, this.pathEditor);
        addView(this.strokePanel);
        this.strokePanel.setVisibility(GONE);

        this.historyPanel = new UndoRedoBar(context, activity, this, this.editor);
        // The editor both drives the history panel and receives its undo and redo callbacks.
        this.historyPanel.setUndoRedoListener(this.editor);
        addView(this.historyPanel);
        this.historyPanel.setVisibility(GONE);

        this.layerPanel = new FullscreenBar(context, this.app, this, this.editor);
        addView(this.layerPanel);
        this.layerPanel.setVisibility(GONE);

        this.miniPaneBottom = new MiniPane(context, this.app, this);
        addView(this.miniPaneBottom);
        this.miniPaneBottom.setVisibility(GONE);
        // A tap on this pane swaps it for the text chooser.
        this.miniPaneBottom.setMiniPaneListener(new MiniPane.PaneListener() {
            @Override
            public void onPaneTapped(MiniPane pane) {
                EditorHost.this.dismissBottomMiniPane();
            }
        });

        FontManager fontManager = this.app.getFontManager();
        IconGlyphs fontAwesome = fontManager.getFontRegistry();
        // The side pane shows a glyph from icon font 0, looked up by its "fa-flag" name in the
        // registry.
        this.miniPaneSide = new MiniPane(this.activity, this.app, this,
                fontManager.getFontAwesome(0),
                (char) fontAwesome.getGlyphChar(fontAwesome.indexOf("fa-flag")));
        addView(this.miniPaneSide);
        this.miniPaneSide.setVisibility(GONE);
        this.miniPaneSide.setMiniPaneListener(new MiniPane.PaneListener() {
            @Override
            public void onPaneTapped(MiniPane pane) {
                EditorHost.this.dismissSideMiniPane();
            }
        });

        this.toolChooser = new ToolDialog(this.activity, this.activity, "Choose Tool", 5);
        // Choosing a tool in the floating chooser switches the editor's tool but leaves the
        // chooser open.
        this.toolChooser.setToolChosenListener(new ToolChosenListener() {
            @Override
            public void onToolChosen(int command) {
                EditorHost.this.editor.switchTool(command);
            }
        });
        this.dialogLayer.addView(this.toolChooser);
        this.toolChooser.setVisibility(GONE);

        this.textChooser = new TextDialog(this.activity, this.activity, "Choose Text", 5);
        this.dialogLayer.addView(this.textChooser);
        this.textChooser.setVisibility(GONE);

        this.iconChooser = new EditorSheetPanel(this.activity, this.activity, "Icons : Font Awesome", 5);
        this.dialogLayer.addView(this.iconChooser);
        this.iconChooser.setVisibility(GONE);

        this.layersChooser = new ToolPanel(this.activity, this.activity, "Layers", 5);
        this.dialogLayer.addView(this.layersChooser);
        this.layersChooser.setVisibility(GONE);

        // The pane chooser starts hidden; showPrimaryPane, showSecondaryPane and showTertiaryPane
        // open it.
        this.paneDialog = new PaneChooserPanel(this.activity, this.activity);
        this.dialogLayer.addView(this.paneDialog);
        BaseLayout.hide(this.paneDialog);

        // The settings title comes from string resources, unlike the other dialog titles.
        this.settingsDialog = new ViewDialog(this.activity, this.activity, res.getString(R.string.settings_title), 5);
        this.dialogLayer.addView(this.settingsDialog);
        BaseLayout.hide(this.settingsDialog);
    }

    /**
     * Toggles {@code view}; when it becomes visible it is brought to the front.
     * Returns whether the view is now shown ({@code false} for a null view).
     */
    private boolean toggleView(View view) {
        // A visible view is invalidated before it goes GONE; a hidden one is shown and raised
        // within its parent so it draws over its siblings.
        if (view == null) return false;
        boolean handled;
        if (view.getVisibility() == VISIBLE) {
            view.invalidate();
            view.setVisibility(GONE);
            handled = false;
        } else {
            view.setVisibility(VISIBLE);
            view.bringToFront();
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lays out every child: the full-size overlays, then the panels by orientation, toolbar
        // side and full-screen gaps, then the sketch kept in place but clamped.
        float density = getDensity();
        int availWidth = r - l;
        int availHeight = b - t;
        int heightDp = Math.round(availHeight / density);
        SketchView sketch = this.sketchView;
        DrawingHost client = sketch.getClient();
        // Comparing from the constant side gives false when no toolbar position is set.
        boolean leftPane = "Left".equals(this.app.getToolbarPos());
        boolean compact = this.app.isEditFullscreen();
        // orientationKey starts at 0, so the first layout always takes the branch below and
        // records the current orientation.
        int orientation = availWidth <= availHeight ? 80 : 76;

        // On an orientation change, move the sketch so its offset from the
        // centre carries over to the rotated screen.
        if (orientation != this.orientationKey) {
            this.orientationKey = orientation;
            if (client != null) {
                // The cache drawn for the old placement is dropped before the sketch is moved.
                this.sketchView.releaseCache();
                // After a rotation the new height is the old width, so halfHeight is the old
                // horizontal centre. Example: old 1000x2000 screen, sketch at (300, 600); new
                // 2000x1000 screen gives offsets 200 and 400 and a new position of (800, 100), the
                // same offset from the centre.
                int halfHeight = availHeight / 2;
                int halfWidth = availWidth / 2;
                int offsetX = halfHeight - sketch.getLeft();
                int offsetY = halfWidth - sketch.getTop();
                int newLeft = halfWidth - offsetX;
                int newTop = halfHeight - offsetY;
                sketch.layout(newLeft, newTop, sketch.getWidth() + newLeft, sketch.getHeight() + newTop);
            }
        }

        // These five views cover the whole host; the panels below are placed at their measured
        // sizes.
        this.overlay.layout(0, 0, availWidth, availHeight);
        this.toolPanel.layout(0, 0, availWidth, availHeight);
        this.brushPanel.layout(0, 0, availWidth, availHeight);
        this.pathPanel.layout(0, 0, availWidth, availHeight);
        this.dialogLayer.layout(0, 0, availWidth, availHeight);

        int strokeW = this.strokePanel.getMeasuredWidth();
        int strokeH = this.strokePanel.getMeasuredHeight();
        int historyW = this.historyPanel.getMeasuredWidth();
        int historyH = this.historyPanel.getMeasuredHeight();
        int miniW = this.miniPaneBottom.getMeasuredWidth();
        int miniH = this.miniPaneBottom.getMeasuredHeight();
        // Full screen uses the smaller gaps, which are larger on a Kindle Fire (wide
        // insets).
        int panelGap = compact ? leftPanelGapPx : toolbarGapPx;
        int toolbarGap = compact ? rightPanelGapPx : toolbarGapAltPx;
        // A 4dp margin sets the layer panel's inset from the edges and the mini panes' inset from
        // the side edge.
        int margin = Math.round(density * 4.0F);
        int layersW = this.layerPanel.getMeasuredWidth();
        int layersX;
        // In portrait the layer panel follows the toolbar side; in landscape lower than 440dp it
        // goes to the opposite side, and in taller landscape it follows the toolbar side again.
        if (orientation == 80 ? leftPane : heightDp < 440 ? !leftPane : leftPane) {
            layersX = margin;
        } else {
            layersX = availWidth - margin - layersW;
        }

        if (orientation == 80) {
            // Portrait: history and stroke panels centred above the bottom gap,
            // mini panes in the bottom corner on the panel side.
            int historyX = availWidth - historyW >> 1;
            // History and stroke panels share the bottom centre. Shift binds more loosely than
            // minus, so x is (availWidth - width) / 2; for example 1080 and 400 give 340.
            int historyY = availHeight - historyH - panelGap;
            this.historyPanel.layout(historyX, historyY, historyW + historyX, historyH + historyY);

            int strokeX = availWidth - strokeW >> 1;
            int strokeY = availHeight - strokeH - panelGap;
            this.strokePanel.layout(strokeX, strokeY, strokeW + strokeX, strokeH + strokeY);

            // Both mini panes get the same bounds in the corner on the toolbar side, above the
            // bottom gap.
            int miniY = availHeight - miniH - panelGap;
            int miniX;
            if (leftPane) {
                miniX = margin;
            } else {
                miniX = availWidth - margin - miniW;
            }
            int miniRight = miniW + miniX;
            int miniBottom = miniH + miniY;
            this.miniPaneBottom.layout(miniX, miniY, miniRight, miniBottom);
            this.miniPaneSide.layout(miniX, miniY, miniRight, miniBottom);
        } else {
            // Landscape: history and stroke panels vertically centred on the
            // panel side, mini panes at the bottom.
            int historyY = availHeight - historyH >> 1;
            // The shift halves the free height, centring each panel vertically; the mini panes sit
            // a margin above the bottom edge.
            int strokeY = availHeight - strokeH >> 1;
            int miniY = availHeight - miniH - margin;

            int historyX;
            int miniX;
            int strokeX;
            if (leftPane) {
                // The colour control side can put the mini panes opposite the panels.
                miniX = this.app.isRightColorCtl() ? availWidth - miniW - toolbarGap : toolbarGap;
                // With the toolbar on the left, the stroke and history panels share the same x,
                // toolbarGap from the left edge.
                strokeX = toolbarGap;
                historyX = strokeX;
            } else {
                // With the toolbar on the right, each panel is placed by its own width so its
                // right edge ends toolbarGap from the right edge.
                strokeX = availWidth - strokeW - toolbarGap;
                historyX = availWidth - historyW - toolbarGap;
                miniX = this.app.isLeftColorCtl() ? toolbarGap : availWidth - miniW - toolbarGap;
            }

            this.historyPanel.layout(historyX, historyY, historyW + historyX, historyH + historyY);
            this.strokePanel.layout(strokeX, strokeY, strokeW + strokeX, strokeH + strokeY);
            int miniRight = miniW + miniX;
            int miniBottom = miniH + miniY;
            this.miniPaneBottom.layout(miniX, miniY, miniRight, miniBottom);
            this.miniPaneSide.layout(miniX, miniY, miniRight, miniBottom);
        }

        // The layer panel hangs a margin below the top edge at its measured size.
        this.layerPanel.layout(layersX, margin, layersX + layersW, this.layerPanel.getMeasuredHeight() + margin);

        // With no client or document only the panels are placed and the sketch keeps its current
        // bounds.
        if (client == null || client.getDocument() == null) return;
        DrawingRecord doc = client.getDocument();
        float scale = client.getScale();

        // While a pinch is running the view is shown at the rescale factor.
        if (sketch.isRescaling()) scale *= sketch.getRescaleFactor();
        // During a pinch the size includes the preview factor, so a layout pass in mid-pinch keeps
        // the size the user sees.
        int docWidth = Math.round(doc.majorVersion * scale);
        int docHeight = Math.round(scale * doc.minorVersion);
        int visibleMargin = this.minVisiblePx;

        // Keep the sketch where it is, clamped so part of it stays on screen.
        int currentLeft = sketch.getLeft();
        int currentTop = sketch.getTop();
        // Example: availWidth 1080, visibleMargin 256 and docWidth 2000 let the left edge range
        // from -1744 to 824, so 256 pixels of the sketch always show.
        int clampedLeft = Math.max(-docWidth + visibleMargin, Math.min(availWidth - visibleMargin, currentLeft));
        int clampedTop = Math.max(-docHeight + visibleMargin, Math.min(availHeight - visibleMargin, currentTop));
        sketch.layout(clampedLeft, clampedTop, clampedLeft + docWidth, clampedTop + docHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child is measured against the host's own specs; DialogLayer then measures its
        // dialogs AT_MOST its size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A DOWN clears any old gesture and is never intercepted, so children see it first; once a
        // gesture runs, the host takes the rest of the sequence from them.
        int action = event.getActionMasked();
        // A new touch sequence starts without a gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            this.activeGesture = null;
            return false;
        }
        return this.activeGesture != null;
    }

    @Override
    protected String getLogTag() {
        return "EF";
    }

    @Override
    public void onPause() {
        // Only the sketch view is paused; the other children keep their state.
        this.sketchView.onPause();
    }

    /** Coming back into view takes up the caches again, as on resume. */
    void onStart() {
        onResume();
    }

    /** Going out of view drops the caches, as on pause. */
    void onStop() {
        onPause();
    }

    /**
     * Redraws the overlay, sketch, tool panel, dialog layer and history panel; the brush, path,
     * stroke and layer panels and the mini panes are not included.
     */
    void invalidateAll() {
        this.overlay.invalidate();
        this.sketchView.invalidate();
        this.toolPanel.invalidate();
        this.dialogLayer.invalidate();
        this.historyPanel.invalidate();
    }

    /**
     * Each of the hide methods below invalidates its panel, sets it GONE, then redraws and relays
     * out the host; unlike the show methods they have no visibility guard.
     */
    void hidePathPanel() {
        this.pathPanel.invalidate();
        this.pathPanel.setVisibility(GONE);
        invalidate();
        requestLayout();
    }

    /**
     * Hides the brush panel.
     */
    void resetSubTools() {
        this.brushPanel.invalidate();
        this.brushPanel.setVisibility(GONE);
        invalidate();
        requestLayout();
    }

    void hideStrokePanel() {
        this.strokePanel.invalidate();
        this.strokePanel.setVisibility(GONE);
        invalidate();
        requestLayout();
    }

    /**
     * Hides the tool panel.
     */
    void resetSubToolPanel() {
        this.toolPanel.invalidate();
        this.toolPanel.setVisibility(GONE);
        invalidate();
        requestLayout();
    }

    /**
     * Hides the history panel that showSelectionBar shows.
     */
    void hideSelectionBar() {
        this.historyPanel.invalidate();
        this.historyPanel.setVisibility(GONE);
        invalidate();
        requestLayout();
    }

    void hideTextChooser() {
        if (this.textChooser != null) {
            BaseLayout.hide(this.textChooser);
            invalidate();
            requestLayout();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        // A running gesture gets every event first; its listener may end the gesture from inside
        // handleEvent.
        if (this.activeGesture != null) {
            DragGesture ent = this.activeGesture;
            ent.handleEvent(event);

            // UP, POINTER_UP and CANCEL end the gesture here whatever state it is in.
            if (action != MotionEvent.ACTION_UP
                    && action != MotionEvent.ACTION_POINTER_UP
                    && action != MotionEvent.ACTION_CANCEL) {
                // The listener may already have ended the gesture.
                DragGesture current = this.activeGesture;
                // Any other event keeps the gesture only while it is neither finished nor
                // cancelled; otherwise it is cleared below.
                if (current == null || !current.isFinished() && !this.activeGesture.isCancelled()) {
                    return true;
                }
            }
            this.activeGesture = null;
            return true;
        }

        // Without a gesture, events other than DOWN are consumed and dropped.
        if (action != MotionEvent.ACTION_DOWN) {
            return true;
        }
        // With no client, the DOWN is consumed but starts no gesture, so the rest of the sequence
        // is dropped by the check above.
        if (this.sketchView == null || this.sketchView.getClient() == null) {
            return true;
        }

        // The sketch's place is taken at touch-down, so every point handed to the editor in this
        // gesture is relative to where the sketch was then, even if a pinch moves it.
        final int viewLeft = this.sketchView.getLeft();
        final int viewTop = this.sketchView.getTop();

        // Select mode passes 7 to DragGesture and any other mode passes 6, with the shared
        // gestureConfig.
        int gestureMode = this.editor.isSelectMode() ? 7 : 6;
        DragConfig mode = this.gestureConfig;
        this.activeGesture = new DragGesture(event, gestureMode, mode, new DragListener() {

            // state keeps the gesture state seen in onBegin; onEnd switches on it even when the
            // gesture's own state has changed.
            int state;
            ZoomGesture zoom;

            @Override
            public void onEnd(DragGesture gesture) {
                // Cleared first so the host takes no further event for this gesture, whichever
                // branch runs.
                EditorHost.this.activeGesture = null;
                switch (this.state) {
                    case 2:
                        // An area is selected only if the gesture is still in state 2 when it
                        // ends, using the down and current points relative to the sketch.
                        if (gesture.state == 2) {
                            EditorHost.this.editor.selectArea(gesture.downX - viewLeft, gesture.downY - viewTop,
                                    gesture.currentX - viewLeft, gesture.currentY - viewTop);
                        }
                        break;
                    case 3:
                        EditorHost.this.overlay.invalidate();
                        // An end state of -1 cancels the current tool and any other state confirms
                        // it; the overlay is invalidated so the outline is redrawn either way.
                        if (gesture.state == -1) {
                            EditorHost.this.editor.cancelCurrentTool();
                        } else {
                            EditorHost.this.editor.handleConfirm();
                        }
                        break;
                    case 4:
                        this.zoom.applyZoomStep(gesture);
                        break;
                }
            }

            @Override
            public void onMove(DragGesture gesture) {
                // Unlike onEnd, moves switch on the live gesture state.
                switch (gesture.state) {
                    case 3:
                        EditorHost.this.editor.moveRegion(gesture.downX - viewLeft, gesture.downY - viewTop,
                                gesture.currentX - viewLeft, gesture.currentY - viewTop);
                        break;
                    case 4:
                        this.zoom.applyZoom(gesture);
                        break;
                }
            }

            @Override
            public void onBegin(DragGesture gesture) {
                this.state = gesture.state;

                switch (gesture.state) {
                    case 3:
                        EditorHost.this.editor.handleTouchDown(
                                gesture.downX - viewLeft, gesture.downY - viewTop);
                        break;
                    case 4:
                        // A new ZoomGesture records the sketch's start bounds and client for this
                        // pinch only.
                        this.zoom = new ZoomGesture();
                        this.zoom.beginDrag(gesture);
                        break;
                }
            }
        });
        // Every path through this method returns true, so the host keeps receiving the sequence it
        // started.
        return true;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Returning false lets children show their pressed state at once instead of after a delay.
        return false;
    }

    // ============================================================
    // Overlay visibility
    // ============================================================

    void showBrushPanel() {
        // Guarded so a call while the panel is already visible requests no extra layout; the other
        // show methods keep the same guard.
        if (this.brushPanel.getVisibility() != VISIBLE) {
            this.brushPanel.setVisibility(VISIBLE);
            this.brushPanel.invalidate();
            invalidate();
            requestLayout();
        }
    }

    void showPanels() {
        // The host is told the layer is shown even when it already was visible.
        if (this.dialogLayer.getVisibility() != VISIBLE) {
            this.dialogLayer.setVisibility(VISIBLE);
            this.dialogLayer.invalidate();
            this.dialogLayer.requestLayout();
            invalidate();
            requestLayout();
        }
        this.host.onDialogLayerShown();
    }

    void showIconChooser() {
        // bringToFront raises the chooser above the other dialogs within the dialog layer.
        BaseLayout.show(this.iconChooser);
        this.iconChooser.bringToFront();
        invalidate();
        requestLayout();
    }

    void showLayerPane() {
        if (this.layerPanel.getVisibility() != VISIBLE) {
            this.layerPanel.setVisibility(VISIBLE);
            this.layerPanel.invalidate();
            invalidate();
            requestLayout();
        }
    }

    void showLayersChooser() {
        // In the compact layout a new layers dialog is built on each call and shown in a fragment;
        // otherwise the embedded layersChooser is toggled.
        if (this.app.isCompactLayout()) {
            // Show a fresh layers dialog in a fragment.
            final ToolPanel wrapper = new ToolPanel(
                    getContext(), this.activity, "Layers",
                    26, this.selectedLayer);
            wrapper.refreshPane();
            DialogWrapperFragment fragment = DialogWrapperFragment.newInstance();
            fragment.setDialogView(wrapper);
            // On close, the dialogs are closed, the wrapper released and its detached body kept in
            // selectedLayer, so the next dialog starts from it; a null body leaves the previous
            // one.
            wrapper.setCloseListener(new BaseDialog.CloseListener() {
                @Override
                public void onClose(BaseDialog panel) {
                    EditorHost.this.activity.closeDialogs();
                    wrapper.release();
                    LayerListHost remaining = wrapper.detachBody();
                    if (remaining != null) {
                        EditorHost.this.selectedLayer = remaining;
                    }
                }
            });
            wrapper.requestLayout();
            this.app.showDialog(fragment);
            // The pane is refreshed both before and after the fragment is shown.
            wrapper.refreshPane();
            return;
        }
        ToolPanel dialog = this.layersChooser;
        if (dialog != null) {
            // The chooser is refreshed after the toggle whether it ended up shown or hidden.
            toggleView(dialog);
            this.dialogLayer.forceLayout();
            this.layersChooser.refreshPane();
        }
    }

    void showMiniPaneLeft() {
        // Shows the side pane, the one with the flag icon.
        BaseLayout.show(this.miniPaneSide);
        invalidate();
        requestLayout();
    }

    void showMiniPaneRight() {
        BaseLayout.show(this.miniPaneBottom);
        invalidate();
        requestLayout();
    }

    void showPathPanel() {
        if (this.pathPanel.getVisibility() != VISIBLE) {
            this.pathPanel.setVisibility(VISIBLE);
            this.pathPanel.invalidate();
            invalidate();
            requestLayout();
        }
    }

    void showStrokePanel() {
        if (this.strokePanel.getVisibility() != VISIBLE) {
            this.strokePanel.setVisibility(VISIBLE);
            this.strokePanel.invalidate();
            invalidate();
            requestLayout();
        }
    }

    void showViewSettings() {
        // The settings are refreshed only when the toggle has made the dialog visible.
        toggleView(this.settingsDialog);
        if (BaseLayout.isVisible(this.settingsDialog)) {
            this.settingsDialog.refreshPane();
        }
    }

    void showTextChooser() {
        BaseLayout.show(this.textChooser);
        this.textChooser.bringToFront();
        invalidate();
        requestLayout();
    }

    void showToolChooser(int index) {
        // In the compact layout a fresh tool dialog runs in a fragment, and choosing a tool closes
        // the dialogs before switching the tool.
        if (this.app.isCompactLayout()) {
            ToolDialog wrapper = new ToolDialog(
                    getContext(),
                    this.activity,
                    "Choose Tool",
                    25);
            wrapper.setSelectedTool(index);
            DialogWrapperFragment fragment = DialogWrapperFragment.newInstance();
            fragment.setDialogView(wrapper);
            wrapper.setToolChosenListener(new ToolChosenListener() {
                @Override
                public void onToolChosen(int command) {
                    EditorHost.this.activity.closeDialogs();
                    EditorHost.this.editor.switchTool(command);
                }
            });
            wrapper.setCloseListener(new BaseDialog.CloseListener() {
                @Override
                public void onClose(BaseDialog panel) {
                    EditorHost.this.activity.closeDialogs();
                }
            });
            wrapper.requestLayout();
            this.app.showDialog(fragment);
            return;
        }
        if (this.toolChooser != null) {
            // The selected tool is set even when the toggle has just hidden the chooser.
            toggleView(this.toolChooser);
            this.toolChooser.setSelectedTool(index);
        }
    }

    void showToolPanel() {
        if (this.toolPanel.getVisibility() != VISIBLE) {
            this.toolPanel.setVisibility(VISIBLE);
            this.toolPanel.invalidate();
            invalidate();
            requestLayout();
        }
    }

    void hideIconChooser() {
        BaseLayout.hide(this.iconChooser);
        invalidate();
        requestLayout();
    }

    void hideLayerPane() {
        this.layerPanel.invalidate();
        this.layerPanel.setVisibility(GONE);
        invalidate();
        requestLayout();
    }

    void hideMiniPaneLeft() {
        BaseLayout.hide(this.miniPaneSide);
        invalidate();
        requestLayout();
    }

    void hideMiniPaneRight() {
        BaseLayout.hide(this.miniPaneBottom);
        invalidate();
        requestLayout();
    }

    void updateToolbar(boolean keepWithTool) {
        // The chooser is hidden unless keepWithTool is true and it currently has a tool.
        if (this.toolChooser != null && (!keepWithTool || !this.toolChooser.hasTool())) {
            BaseLayout.hide(this.toolChooser);
        }
    }

    // ============================================================
    // Mini panes
    // ============================================================

    public void dismissSideMiniPane() {
        // Swaps the side mini pane for the icon chooser; dismissLeftMiniPane does the reverse.
        showIconChooser();
        hideMiniPaneLeft();
    }

    public void dismissBottomMiniPane() {
        // Swaps the bottom mini pane for the text chooser; dismissRightMiniPane does the reverse.
        showTextChooser();
        hideMiniPaneRight();
    }

    public void dismissLeftMiniPane() {
        // Closes the icon chooser and brings the side mini pane back.
        hideIconChooser();
        showMiniPaneLeft();
    }

    public void dismissRightMiniPane() {
        // Closes the text chooser and brings the bottom mini pane back.
        hideTextChooser();
        showMiniPaneRight();
    }

    void setSketchPaintClient(DrawingHost newPaintClient) {
        // The new layout request lets onLayout size and clamp the sketch for the new client's
        // document and scale.
        this.sketchView.setClient(newPaintClient);
        invalidate();
        requestLayout();
    }

    void setSelectedTool(int tool) {
        if (this.toolChooser != null) {
            this.toolChooser.setSelectedTool(tool);
        }
    }

    void commitSketch() {
        // Has the sketch view render its cache.
        this.sketchView.renderCache();
    }

    Editor getEditor() {
        return this.editor;
    }

    /**
     * The same negative top limit that DialogLayer and layoutDialog apply to dialogs.
     */
    int getMinDialogTopPos() {
        return this.minDialogTopPx;
    }

    /**
     * The same pixel count that every clamp in this class keeps on screen.
     */
    int getMinViewVisiblePx() {
        return this.minVisiblePx;
    }

    ToolbarActions getPathEditor() {
        return this.pathEditor;
    }

    SketchView getSketchView() {
        return this.sketchView;
    }

    /**
     * Zooms the sketch to fit 95% of the screen, centred, unless {@code selectRect}
     * (in document coordinates) is already fully on screen.
     */
    void setSelectionBounds(RectF selectRect) {
        DrawingHost client = this.sketchView.getClient();
        if (client == null) return;

        // selectRect is mapped into host pixels: scaled by the client scale, then shifted by the
        // sketch's position.
        RectF displayRect = offsetRect(scaleRect(selectRect, client.getScale()),
                this.sketchView.getLeft(), this.sketchView.getTop());
        int screenWidth = getWidth();
        int screenHeight = getHeight();
        float width = screenWidth;
        float height = screenHeight;
        // A selection already fully inside the host leaves zoom and position untouched.
        if (new RectF(0f, 0f, width, height).contains(displayRect)) {
            return;
        }

        DrawingRecord doc = client.getDocument();
        // Example: a 1000x2000 host and a 500x500 document give min(1.9, 3.8) = 1.9, a 950x950
        // sketch at left 25 and top 525.
        float newScale = Math.min(width * 0.95F / doc.majorVersion, height * 0.95F / doc.minorVersion);
        int newWidth = Math.round(doc.majorVersion * newScale);
        int newHeight = Math.round(doc.minorVersion * newScale);
        // newWidth is at most 95% of the screen, so the difference stays non-negative and the
        // unsigned shift simply halves it.
        int newLeft = screenWidth - newWidth >>> 1;
        int newTop = screenHeight - newHeight >>> 1;

        // The client scale is set before the cache is dropped and before the layout, so both
        // see the new scale.
        client.setScale(newScale);
        this.sketchView.releaseCache();
        this.sketchView.invalidate();
        this.sketchView.layout(newLeft, newTop, newWidth + newLeft, newHeight + newTop);
        this.sketchView.invalidate();
    }

    /**
     * Places a dialog at the given bounds, clamped so part of it stays on screen,
     * and stores its position relative to the free space.
     */
    void layoutDialog(BaseDialog dialog, int left, int top, int right, int bottom) {
        // Uses the same limits as DialogLayer.onLayout and stores the fractions that reproduce
        // this spot there. Example: left 175, width 1000 and dialog width 300 store 0.25, and the
        // next layer layout returns round(0.25 * 700) = 175.
        int width = getWidth();
        int height = getHeight();
        boolean landscape = width > height;
        boolean fullScreen = this.app.isEditFullscreen();
        int dialogWidth = right - left;
        int dialogHeight = bottom - top;
        int visible = this.minVisiblePx;
        int minTop = !fullScreen && !landscape ? this.minDialogTopPx + this.sideMarginPx : this.minDialogTopPx;
        int maxTop = !fullScreen && !landscape ? height - visible - this.sideMarginPx : height - visible;
        int newLeft = Math.max(!fullScreen && landscape ? -dialogWidth + visible + this.sideMarginPx : -dialogWidth + visible,
                Math.min(!fullScreen && landscape ? width - visible - this.sideMarginPx : width - visible, left));
        int newTop = Math.max(minTop, Math.min(maxTop, top));
        int halfWidth = dialogWidth >>> 1;
        int halfHeight = dialogHeight >>> 1;
        // The fractions are taken from the clamped position, so a dialog dragged past a limit
        // comes back at the limit.
        dialog.setPosition((float) newLeft / (width - halfWidth - halfWidth),
                (float) newTop / (height - halfHeight - halfHeight));
        dialog.layout(newLeft, newTop, dialogWidth + newLeft, dialogHeight + newTop);
    }

    /**
     * Places the sketch view at the given bounds, clamped so part of it stays on screen.
     */
    void layoutSketch(SketchView sketch, int left, int top, int right, int bottom) {
        // The size from the arguments is kept; only the position is clamped so minVisiblePx of the
        // sketch stays on screen.
        int width = getWidth();
        int height = getHeight();
        int sketchWidth = right - left;
        int sketchHeight = bottom - top;
        int visible = this.minVisiblePx;
        int newLeft = Math.max(-sketchWidth + visible, Math.min(width - visible, left));
        int newTop = Math.max(-sketchHeight + visible, Math.min(height - visible, top));
        sketch.layout(newLeft, newTop, sketchWidth + newLeft, sketchHeight + newTop);
    }

    /**
     * Scales the sketch to fit the screen, leaving an 8dp margin and room for a
     * 48dp bar on both sides, and centres it.
     */
    void fitSketchToScreen() {
        // Needs a client with a document, as neither is checked for null.
        DrawingHost client = this.sketchView.getClient();
        DrawingRecord doc = client.getDocument();
        float density = getDensity();
        int margin = Math.round(8.0F * density);
        int barSize = Math.round(density * 48.0F);
        boolean sideToolbar = isLandscape();
        int width = getWidth();
        int height = getHeight();
        int doubleMargin = margin * 2;
        // Example at density 2 on a 2000x1000 landscape host: margin 16, bar 96, width room 1776,
        // height room 968; a 1000x500 document gets scale min(1.776, 1.936) = 1.776.
        float availHeight = height - doubleMargin - (!sideToolbar ? barSize * 2 : 0);
        float scale = Math.min((float) (width - doubleMargin - (sideToolbar ? barSize * 2 : 0)) / doc.majorVersion,
                availHeight / doc.minorVersion);
        client.setScale(scale);
        // Floor keeps the sketch from growing past the room computed above.
        int newWidth = (int) Math.floor(doc.majorVersion * scale);
        int newHeight = (int) Math.floor(scale * doc.minorVersion);
        int newLeft = width - newWidth >> 1;
        int newTop = height - newHeight >> 1;
        this.sketchView.layout(newLeft, newTop, newWidth + newLeft, newHeight + newTop);
    }

    /**
     * Shows the history panel.
     */
    void showSelectionBar() {
        // Guarded like the other show methods.
        if (this.historyPanel.getVisibility() != VISIBLE) {
            this.historyPanel.setVisibility(VISIBLE);
            this.historyPanel.invalidate();
            invalidate();
            requestLayout();
        }
    }

    /**
     * Relays out and redraws everything, then shows the layer panel; refreshAfterChange does the
     * same but hides it.
     */
    void refreshAll() {
        requestLayout();
        this.dialogLayer.requestLayout();
        invalidate();
        invalidateAll();
        this.showLayerPane();
    }

    /** Full screen: the bar with the return and undo buttons stands in for the function bar. */
    void hideChrome() {
        showLayerPane();
    }

    void showChrome() {
        // Hides the layer panel shown by hideChrome.
        hideLayerPane();
    }

    void refreshAfterChange() {
        requestLayout();
        this.dialogLayer.requestLayout();
        invalidate();
        invalidateAll();
        this.hideLayerPane();
    }

    void togglePrimaryPane() {
        // -1 selects no page, so a call while the primary pane is showing closes the chooser.
        showPrimaryPane(-1);
    }

    void toggleSecondaryPane() {
        showSecondaryPane(-1);
    }

    void toggleTertiaryPane() {
        showTertiaryPane(-1);
    }

    /**
     * Shows the primary pane of the pane chooser at {@code selected}; with no page
     * ({@code selected <= 0}) and the pane already showing, hides the chooser instead.
     */
    void showPrimaryPane(int selected) {
        // With a page above 0 the chooser stays open and switches to that page, even if the
        // primary pane is already showing.
        if (BaseLayout.isVisible(this.paneDialog)) {
            if (this.paneDialog.isPrimarySelected() && selected <= 0) {
                BaseLayout.hide(this.paneDialog);
                return;
            }
        } else {
            BaseLayout.show(this.paneDialog);
        }
        // The chooser is raised within the dialog layer and relaid out from its stored position
        // before the pane is switched.
        this.paneDialog.bringToFront();
        this.dialogLayer.requestLayout();
        this.paneDialog.showPrimaryPane(selected);
    }

    /**
     * Like {@link #showPrimaryPane(int)} for the secondary pane.
     */
    void showSecondaryPane(int selected) {
        // Same toggle rule, checked against the secondary pane.
        if (BaseLayout.isVisible(this.paneDialog)) {
            if (this.paneDialog.isSecondarySelected() && selected <= 0) {
                BaseLayout.hide(this.paneDialog);
                return;
            }
        } else {
            BaseLayout.show(this.paneDialog);
        }
        this.paneDialog.bringToFront();
        this.dialogLayer.requestLayout();
        this.paneDialog.showSecondaryPane(selected);
    }

    /**
     * Like {@link #showPrimaryPane(int)} for the tertiary pane.
     */
    void showTertiaryPane(int selected) {
        // Same toggle rule, checked against the tertiary pane.
        if (BaseLayout.isVisible(this.paneDialog)) {
            if (this.paneDialog.isTertiarySelected() && selected <= 0) {
                BaseLayout.hide(this.paneDialog);
                return;
            }
        } else {
            BaseLayout.show(this.paneDialog);
        }
        this.paneDialog.bringToFront();
        this.dialogLayer.requestLayout();
        this.paneDialog.showTertiaryPane(selected);
    }

    /**
     * Hides the dialog layer and notifies the host.
     */
    void hidePanels() {
        // No visibility guard here: each call hides the layer and notifies the host, even if the
        // layer was already hidden.
        this.dialogLayer.setVisibility(GONE);
        invalidate();
        requestLayout();
        this.host.onDialogLayerHidden();
    }
}
