/*
 * One row of the layer list: a preview of the layer and an eye icon that toggles its visibility.
 * The row reads its sizes and shared paints from the LayerListHost and reads or changes layer
 * state through the editor's history document. Its background is black when its layer is the
 * active one and gray otherwise. Touches on the row go to the host's list view, and a tap on the
 * icon flips visibility and redraws.
 */
package app.ui.layers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.doodle.editor.DoodleEditor;
import app.scene.Layer;
import app.sketch.local.Document;

@SuppressWarnings("deprecation")
public class ToggleLayout extends ViewGroup {

    /**
     * The layer this row shows; isActive compares it by reference with the document's active
     * layer.
     */
    final Layer item;

    private final LayerListHost style;
    private final LayerPreviewView toggleView;
    private final ToggleIcon icon;
    private final DoodleEditor settings;
    private final RectF iconBounds = new RectF();
    private final Document selectionStore;

    public ToggleLayout(Context context, DoodleEditor settings, LayerListHost style, Layer item) {
        super(context);
        this.settings = settings;
        this.selectionStore = settings.getHistoryManager();
        this.style = style;
        this.item = item;

        this.toggleView = new LayerPreviewView(context, settings, style, item);
        addView(toggleView);
        this.icon = new ToggleIcon(context);
        addView(icon);
        setWillNotDraw(false);
    }

    private void toggleSelection() {
        // Reads the current visibility and writes its opposite, so each tap flips it once, then
        // invalidates the row.
        selectionStore.setLayerVisible(item, !selectionStore.isLayerVisible(item));
        redraw();
    }

    private boolean isActive() {
        return item == selectionStore.getActiveLayer();
    }

    private boolean isLayerVisible() {
        return selectionStore.isLayerVisible(item);
    }

    void refresh() {
        redraw();
    }

    void select() {
        selectionStore.selectLayer(item);
    }

    void redraw() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the row whose layer is active gets the black fill.
        final boolean active = isActive();
        final Paint fillPaint = active ? style.fillPaintBlack : style.fillPaintLight;
        canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Despite its name, midY holds the row's full height; the >> 1 below halves it when
        // centering.
        int midY = b - t;
        int childWidth = toggleView.getMeasuredWidth();
        int childHeight = toggleView.getMeasuredHeight();
        // ----------------------
        int previewLeft = style.toggleOffset;
        int iconSize = style.iconSize;
        // ----------------------
        int previewPad = (style.toggleWidth - childWidth) >> 1;

        int previewTop = (midY - childHeight) >> 1;

        toggleView.layout(previewLeft + previewPad, previewTop, previewLeft + previewPad + childWidth, childHeight + previewTop);

        // Centers the icon in the strip left of the preview: (80 - 64) >> 1 = 8 at density 2, so
        // the icon spans 8..72, and with a 192px row its top is (192 - 64) >> 1 = 64.
        int iconRight = previewLeft - iconSize;
        iconRight >>= 1;
        int iconTop = (midY - iconSize) >> 1;

        icon.layout(iconRight, iconTop, iconRight + iconSize, iconTop + iconSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preview may take at most the content width and the row height, while the row itself
        // always claims exactly contentWidth by rowHeight, whatever its parent offers.
        measureChild(toggleView, style.getContentWidth() | MeasureSpec.AT_MOST, style.getRowHeight() | MeasureSpec.AT_MOST);
        setMeasuredDimension(style.getContentWidth(), style.getRowHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Row touches go to the host's list view, which receives this row together with the event.
        return style.gestureHandler.onItemTouch(this, event);
    }

    private class ToggleIcon extends View {

        final Paint paint = new Paint();
        final GestureDetector gestureDetector;

        ToggleIcon(Context context) {
            super(context);
            this.gestureDetector = createGestureDetector(context);
        }

        private GestureDetector createGestureDetector(Context context) {
            return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true from onDown lets the detector keep following the gesture so
                    // that onSingleTapUp can fire.
                    setPressed(true);
                    invalidate();
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    setPressed(false);
                    invalidate();
                    toggleSelection();
                    return true;
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int width = getWidth();
            final int height = getHeight();
            final boolean isActive = isActive();
            final boolean isVisible = isLayerVisible();
            final Paint strokePaint;
            // Visible layers use the bright strokes and hidden ones the grey strokes; the active
            // layer uses the accent variant of each.
            if (isVisible) {
                strokePaint = isActive ? style.strokePaintAccent : style.strokePaintLight;
            } else {
                strokePaint = isActive ? style.strokePaintAccentDark : style.strokePaintDark;
            }
            final RectF bounds = iconBounds;
            // Eye geometry: the oval is inset 5% of the width on each side and is 2r tall. For a
            // 64px icon, r = 16 and the oval spans x 3.2..60.8 and y 16..48.
            float r = height * 0.25f;
            int cx = width >>> 1;
            int cy = height >>> 1;
            float x0 = width * 0.05f;
            float y0 = cy - r;
            float x1 = width - x0;
            float y1 = cy + r;
            bounds.set(x0, y0, x1, y1);
            // The stroke paints are shared by every row, and the visible branch below leaves them
            // in FILL, so the style is reset before each outline.
            strokePaint.setStyle(Paint.Style.STROKE);
            canvas.drawOval(bounds, strokePaint);
            if (isVisible) {
                canvas.drawCircle(cx, cy, r, strokePaint);
                strokePaint.setStyle(Paint.Style.FILL);
                // Filled pupil with radius 0.0875 of the height, which is 5.6px for a 64px icon.
                canvas.drawCircle(cx, cy, height * 0.0875f, strokePaint);
            } else {
                canvas.drawCircle(cx, cy, r, strokePaint);
                // A hidden layer gets an X drawn corner to corner over the iris outline.
                canvas.drawLine(0, 0, width, height, strokePaint);
                canvas.drawLine(0, height, width, 0, strokePaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            // The pressed state is cleared on up, cancel and second-finger changes, because the
            // detector's callbacks clear it only after a recognized tap.
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    setPressed(false); invalidate(); break;
            }
            return gestureDetector.onTouchEvent(event);
        }
    }
}
