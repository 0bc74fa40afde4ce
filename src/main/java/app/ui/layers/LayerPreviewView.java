package app.ui.layers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.doodle.editor.DoodleEditor;
import app.scene.Layer;
import app.sketch.local.Document;
import app.ui.toolbar.BaseButton;

/**
 * Thumbnail of one layer: the layer's bitmap scaled to fit, over the panel's checkerboard, with a
 * border that shows whether the layer is the active one.
 */
public class LayerPreviewView extends BaseButton {

    /**
     * Shared by every thumbnail; filtering smooths the scaled bitmap.
     */
    private static final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final LayerListHost style;
    private final Document selectionStore;
    private final Layer item;
    private final Rect bounds = new Rect();

    public LayerPreviewView(Context context, DoodleEditor editor, LayerListHost style, Layer item) {
        super(context, editor.getActivity());
        this.style = style;
        this.selectionStore = editor.getHistoryManager();
        this.item = item;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sketch proportions fitted into the toggle width and the row height less a gap above
        // and below. A 1024 x 768 sketch in 228 x 88 dp gives 117 x 88 dp.
        int maxWidth = Math.min(style.toggleWidth, MeasureSpec.getSize(widthMeasureSpec));
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec) - 2 * style.itemGap;
        int sketchWidth = selectionStore.getBitmapWidth();
        int sketchHeight = selectionStore.getSketchHeight();
        // While the sketch has no size, the thumbnail fills the box it is given.
        if (sketchWidth <= 0 || sketchHeight <= 0) {
            setMeasuredDimension(maxWidth, maxHeight);
            return;
        }
        float scale = Math.min((float) maxWidth / sketchWidth, (float) maxHeight / sketchHeight);
        setMeasuredDimension(Math.round(sketchWidth * scale), Math.round(sketchHeight * scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Checkerboard first, then the bitmap, then the border on top.
        style.backgroundDrawable.setBounds(0, 0, width, height);
        style.backgroundDrawable.draw(canvas);
        // A layer that is no longer in the document has no bitmap to show.
        Bitmap bitmap = selectionStore.isLayerOwned(item) ? selectionStore.getLayerBitmap(item) : null;
        if (bitmap != null) {
            // A reused rect, so drawing allocates nothing; a null source rect draws the whole
            // bitmap scaled into the view.
            bounds.set(0, 0, width, height);
            canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);
        }
        // Compared by identity: only this exact layer object gets the accent border.
        Paint border = selectionStore.getActiveLayer() == item ? style.strokePaintAccent : style.strokePaintDark;
        border.setStyle(Paint.Style.STROKE);
        canvas.drawRect(0, 0, width, height, border);
    }

    @Override
    protected String getLogTag() {
        return "LPV";
    }
}
