/*
 * Shows the host's drawing record over a checkerboard and keeps a bitmap cache rendered by
 * drawRange up to the active layer, so each frame only adds the active stroke and the layers
 * above. A second, full-size bitmap holds the record at scale 1 and is stretched while a rescale
 * runs between startRescale and stopRescale. setClient wires things up: it builds the renderer
 * that both bitmaps and onDraw use and registers for layer events on the host's sketch. Layer
 * changes, pauses and client swaps recycle the bitmaps, which are rebuilt lazily on layout, draw
 * or resume.
 */
package app.ui.toolbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewDebug;
import app.core.AppActivity;
import app.scene.DrawingRecord;
import app.scene.Layer;
import app.scene.TileDrawable;
import app.sketch.local.Document;

import java.util.List;

public class SketchView extends BaseButton 
    implements Document.DocumentListener {
    
    /**
     * Bitmap filtering smooths the cache and rescale bitmaps when they are drawn scaled.
     */
    private static final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    
    /**
     * Checkerboard kept so updateBackground can switch back to it after clearing the background.
     */
    private final Drawable background;
    /**
     * Multiplies the host scale while rescaling; startRescale, stopRescale and setClient reset it
     * to 1.
     */
    private float rescaleFactor = 1;
    /**
     * Render sized to the visible part of the view, null until built; cacheCanvas draws into it so
     * renderCache can add strokes.
     */
    private Bitmap cacheBitmap;
    private boolean rescaling;
    /**
     * Whole record at scale 1, majorVersion pixels wide and minorVersion pixels high.
     */
    private Bitmap rescaleBitmap;
    private DrawingHost host;
    private SvgRenderer renderer;
    private Canvas cacheCanvas;
    private Canvas rescaleCanvas;
    
    public SketchView(Context context, AppActivity activity) {
        super(context, activity);
        setBackgroundColor(0xFF000000);
        background = createBackground(context);
        setBackgroundDrawable(background);
    }
    
    private Drawable createBackground(Context context)
    {
        Resources r = context.getResources();
        
        float scale = getDensity();
        
        // At density 2.0 each tile is 16 pixels and the repeating bitmap is 32×32, dark squares
        // top-left and bottom-right.
        int tileSizePx = Math.round(scale * 8);
        int qwSize = tileSizePx * 2;
        
        Bitmap b = Bitmap.createBitmap(qwSize, qwSize, Bitmap.Config.ARGB_8888);
        
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        
        p.setColor(0xFF999999);
        c.drawRect(0, 0, qwSize, qwSize, p);
        
        p.setColor(0xFF666666);
        c.drawRect(0, 0, tileSizePx, tileSizePx, p);
        c.drawRect(tileSizePx, tileSizePx, qwSize, qwSize, p);
        
        BitmapDrawable bd = new BitmapDrawable(r, b);
        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return bd;
    }
    
    private static boolean isTopVisible(DrawingRecord record, Layer layer) {
        List<Layer> layers = record.getLayers();
        int size = layers.size();
        
        // Walks from the end of the list, so the last visible layer counts as the top; returns
        // false when no layer is visible or another layer is on top.
        for (int i = size - 1; i >= 0; --i) {
            Layer l = layers.get(i);
            if (isVisible(l)) {
                return (l == layer);
            }
        }
        
        return false;
    }
    
    private static boolean isVisible(Layer layer) {
        // bit 0 set marks a hidden layer
        return ((layer.kind & 1) == 0);
    }
    
    private void updateCache() {

        if (host == null || host.getDocument() == null) {
            logWarn("cab() client/sketch null");
            return;
        }
        
        if (cacheBitmap != null) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
        
        // The parent must be a View; its size bounds the cache so a view larger than its parent is
        // not allocated in full.
        final View p = (View)getParent();
        final int pw = p.getWidth();
        final int ph = p.getHeight();
        
        final int lp = getLeft();
        final int tp = getTop();
        final int rp = getRight();
        final int bp = getBottom();
        final int w = rp - lp;
        final int h = bp - tp;
        
        if (w <= 0 || h <= 0) {
            logWarn("cab() view w/h <= 0");
            return;
        }
        
        // A 3000×2000 view inside a 1080×1920 parent gives a 1080×1920 cache.
        final int cw = Math.min(w, pw);
        final int ch = Math.min(h, ph);
        
        if (cw <= 0 || ch <= 0) {
            logWarn("cab() canvas w/x <= 0");
            return;
        }
        
        // When the view sits partly off the parent's top-left, the negative offset shifts
        // rendering so the cache starts at the first visible pixel; e.g. left −200 renders with
        // translate(−200, 0) and onDraw places the bitmap at x 200.
        final int xo = (lp < 0) ? lp : 0;
        final int yo = (tp < 0) ? tp : 0;

        final Document sketch = host.getSketch();
        final Layer layer = (sketch == null) ? null : sketch.getActiveLayer();
        
        cacheBitmap = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
        cacheCanvas.save();
        cacheCanvas.translate(xo, yo);
        renderer.drawRange(cacheCanvas, host.getScale(), null, layer);
        cacheCanvas.restore();
    }
    
    private void createRescaleBitmap() {
        if (host == null) return;
        
        DrawingRecord record = host.getDocument();
        if (record == null) return;
        
        if (rescaleBitmap != null) {
            rescaleBitmap.recycle();
            rescaleBitmap = null;
        }
        
        // Allocated at the record's full size and filled at scale 1 through the renderer, which
        // must already exist.
        rescaleBitmap = Bitmap.createBitmap(record.majorVersion, record.minorVersion,
                Bitmap.Config.ARGB_8888);
        rescaleCanvas = new Canvas(rescaleBitmap);
        renderer.drawScaled(rescaleCanvas, 1);
    }
    
    private void recycleCache() {
        if (cacheBitmap != null) {
            cacheBitmap.recycle();
            cacheBitmap = null;
            cacheCanvas = null;
        }
    }
    
    private void recycleRescale() {
        if (rescaleBitmap != null) {
            rescaleBitmap.recycle();
            rescaleBitmap = null;
            rescaleCanvas = null;
        }
    }
    
    /**
     * The checkerboard shows unless EditCodec reports the record fully covered; with no host or
     * record it always shows.
     */
    private boolean useBackground() {
        if (host != null) {
            DrawingRecord record = host.getDocument();
            if (record != null) {
                return !EditCodec.isFullyCovered(record);
            }
            else {
                return true;
            }
        }
        else {
            return true;
        }
    }
    
    @Override
    public void onLayersChanged() {
        // Any layer change drops both bitmaps; they are rebuilt on the next layout or draw.
        recycleCache();
        recycleRescale();
        updateBackground();
        invalidate();
    }
    
    public void setRescaleFactor(float f) {
        
        // Only a changed factor drops the cache and redraws; setting the same value does nothing.
        if (f != rescaleFactor) {
            rescaleFactor = f;
            
            if (cacheBitmap != null) {
                recycleCache();
            }
            
            invalidate();
        }
    }
    
    @Override
    public void onLayerUpdated(Layer layer) {
        invalidate();
    }
    
    @Override
    protected String getLogTag() {
        return "SV";
    }
    
    @Override
    @ViewDebug.ExportedProperty(category = "drawing")
    public boolean isOpaque() {
        return true;
    }
    
    /**
     * Draws the active stroke into the bitmaps rather than the screen so it becomes part of the
     * cached image; returns at once without a host, sketch, record, active layer and active shape.
     */
    void renderCache() {
        if (host == null) return;
        
        Document sketch = host.getSketch();
        if (sketch == null) return;
        
        DrawingRecord record = host.getDocument();
        Layer layer = sketch.getActiveLayer();
        TileDrawable active = sketch.getActiveShape();

        if (record == null || layer == null || active == null) {
            return;
        }
        
        boolean uppermost = isTopVisible(record, layer);

        // The rescale bitmap is a flat image of every layer, so a stroke can be added to it only
        // when no visible layer lies above the active one; otherwise it would cover layers meant
        // to be on top.
        if (rescaleCanvas != null) {
            if (uppermost) {
                renderer.drawLayerTileScaled(rescaleCanvas, layer, active, 1);
            }
            else {
                // The rescale bitmap is dropped, so it is rebuilt with the new stroke when next
                // needed.
                recycleRescale();
            }
        }

        if (cacheCanvas == null) {
            updateCache();
        }

        // Offsets are clamped to zero or less, matching the translation updateCache applied when
        // it built the cache.
        int x = getLeft();
        int y = getTop();
        if (x >= 0) x = 0;
        if (y >= 0) y = 0;

        Canvas canvas = cacheCanvas;
        if (cacheCanvas == null) return;

        canvas.save();
        canvas.translate(x, y);
        renderer.drawLayerTile(canvas, layer, active);
        canvas.restore();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {

        if (host == null) return;

        DrawingRecord record = host.getDocument();
        if (record == null) return;
        
        Document sketch = host.getSketch();
        if (sketch == null) return;

        Layer layer = sketch.getActiveLayer();
        if (layer == null) return;

        TileDrawable active = sketch.getActiveShape();

        // While rescaling, the full-size bitmap is stretched by rescaleFactor × host scale, e.g.
        // 1.5 × 0.5 = 0.75, and the active stroke is drawn over it at that scale.
        if (isRescaling()) {
            if (rescaleBitmap == null) {
                logWarn("rescale bitmap not present at draw time -- creating");
                createRescaleBitmap();
            }

            if (rescaleBitmap != null) {
                float scale = rescaleFactor * host.getScale();

                canvas.save();
                canvas.scale(scale, scale);
                canvas.drawBitmap(rescaleBitmap, 0, 0, bitmapPaint);
                canvas.restore();
                
                if (active == null || layer == null) {
                    return;
                }
                
                renderer.drawLayerTileScaled(canvas, layer, active, scale);
            }
        }
        else {
            // Outside a rescale the cache is drawn at the visible offset, then the active stroke,
            // then the layers above the active one.
            if (cacheBitmap == null) {
                updateCache();
            }

            if (cacheBitmap != null) {
                int x = getLeft();
                int y = getTop();
                if (x < 0) x = -x;
                else x = 0;
                if (y < 0) y = -y;
                else y = 0;
                
                canvas.drawBitmap(cacheBitmap, x, y, bitmapPaint);
            }

            if (active != null) {
                renderer.drawLayerTile(canvas, layer, active);
            }

            List<Layer> layers = record.getLayers();
            // For the active layer at index 2 of 5, drawing starts at layers.get(3); a layer not
            // found gives indexOf −1, so drawing starts at the first layer.
            int index = layers.indexOf(layer) + 1;
            
            if (index < layers.size()) {
                renderer.drawLayers(canvas, host.getScale(), layers.get(index), null, true);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
        // Skipped while rescaling, since onDraw then draws the rescale bitmap instead.
        if (cacheBitmap == null && !rescaling) {
            updateCache();
        }
    }
    
    @Override
    protected void onMeasure(int w, int h) {
        final int pw = MeasureSpec.getSize(w);
        final int ph = MeasureSpec.getSize(h);
        
        // The view sizes to the record times the effective scale, e.g. majorVersion 2000 at scale
        // 0.6 gives floor(1200.0) = 1200 pixels; with no record it takes three quarters of the
        // offered size.
        if (host != null && host.getDocument() != null) {
            float scale;

            if (rescaling) {
                scale = rescaleFactor * host.getScale();
            }
            else {
                scale = host.getScale();
            }
            
            DrawingRecord record = host.getDocument();

            int rw = (int)Math.floor(record.majorVersion * scale);
            int rh = (int)Math.floor(record.minorVersion * scale);

            setMeasuredDimension(rw, rh);
        }
        else {
            int rw = (int)(pw * 0.75f);
            int rh = (int)(ph * 0.75);
            setMeasuredDimension(rw, rh);
        }
    }

    public DrawingHost getClient() {
        return host;
    }

    SvgRenderer getPainter() {
        return renderer;
    }

    public float getRescaleFactor() {
        return rescaleFactor;
    }

    public void setClient(DrawingHost newHost) {
        
        // Unregisters from the old sketch before host is replaced, after which it can no longer be
        // reached.
        if (host != null && host.getSketch() != null) {
            host.getSketch().removeLayerListener(this);
        }
        recycleCache();
        recycleRescale();
        rescaleFactor = 1;
        rescaling = false;
        
        host = newHost;
        
        if (host == null) {
            renderer = null;
            setVisibility(View.GONE);
        }
        else {
            setVisibility(View.VISIBLE);
            
            // The renderer is created before createRescaleBitmap, which draws through it.
            renderer = new SvgRenderer(app, host);
            
            createRescaleBitmap();
            updateBackground();
            
            if (host.getSketch() != null) {
                host.getSketch().addLayerListener(this);
            }
        }
        
        // Needs an attached parent; the parent lays out again because the measured size depends on
        // the host.
        getParent().requestLayout();
        invalidate();
    }

    public void releaseCache() {
        recycleCache();
    }

    @Override
    public void onPause() {
        recycleCache();
        recycleRescale();
    }

    @Override
    public void onResume() {
        // A resume during a rescale keeps both bitmaps as they are and only logs a warning.
        if (!rescaling) {
            recycleCache();
            recycleRescale();
            updateCache();
            updateBackground();
            invalidate();
        }
        else {
            logWarn("refresh() called during rescale");
        }
    }

    public void startRescale() {
        
        // Built if missing so the first rescaled frame has something to stretch.
        if (rescaleBitmap == null) {
            createRescaleBitmap();
        }
        
        rescaleFactor = 1;
        rescaling = true;
        invalidate();
    }

    public void stopRescale() {
        rescaling = false;
        rescaleFactor = 1;
        
        // The cache is rebuilt here because it may have been dropped while onDraw used the rescale
        // bitmap.
        if (cacheBitmap == null) {
            updateCache();
        }
        
        invalidate();
    }

    public boolean isRescaling() {
        return rescaling;
    }

    public void updateBackground() {
        
        if (useBackground()) {
            setBackgroundDrawable(background);
        }
        else {
            // Without the checkerboard a black fill still covers the view, as isOpaque reports.
            setBackgroundDrawable(null);
            setBackgroundColor(0xFF000000);
        }
    }
}
