/*
 * Square thumbnail cell, model.thumbnailSize on each side, that draws a center-cropped bitmap for
 * the bound ThumbItem. Binding cancels any pending load and starts a new item.requestBitmap.
 * onDraw uses the finished load's bitmap, then item.getBitmap(), and fills with backgroundPaint
 * when neither exists. Because ItemAdapter rebinds recycled views, the load callback only redraws
 * if this view still shows the item the load was started for.
 */
package app.gallery.thumbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import app.ui.toolbar.LoadCallback;
import app.util.ByteDecoder;

import java.util.concurrent.Future;

public class ThumbnailView extends View {
    private final DrawingPresenter model;
    private static final Paint thumbPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Shared by every instance; each draw sets them before use.
     */
    private static final Rect srcRect = new Rect();
    private static final RectF dstRect = new RectF();
    private ThumbItem itemInfo;
    private Future<Bitmap> loadTask;

    ThumbnailView(final Context context, final DrawingPresenter model, final ThumbItem item) {
        super(context);

        this.model = model;
        setItemInfo(item);
    }

    private void loadThumbnail(final ThumbItem item) {
        loadTask = item.requestBitmap(model.app, new LoadCallback() {
            @Override
            public void onLoaded(Object result) {
                if (ByteDecoder.sameBytes(itemInfo.key, item.key)) {
                    invalidate();
                }
            }

            @Override
            public void onError(final String message) {

            }
        });
    }

    @Override protected void onDraw(final Canvas canvas) {
        final int itemWidth = model.thumbnailSize;
        Bitmap thumbnail = null;
        try {
            if (loadTask != null) {
                // Only a finished future is read, so drawing never waits on a load. A cancellation
                // or failure is swallowed and falls through to the fallbacks.
                if (loadTask.isDone()) {
                    thumbnail = loadTask.get();
                }
            }
        } catch (final Exception ignored) {
        }
        if (thumbnail == null) {
            thumbnail = itemInfo.getBitmap();
            if (thumbnail == null) {
                canvas.drawRect(0, 0, itemWidth, itemWidth, model.backgroundPaint);

                return;
            }
        }

        final Rect source = srcRect;
        final RectF target = dstRect;
        target.set(0, 0, itemWidth, itemWidth);
        final int width = thumbnail.getWidth();
        final int height = thumbnail.getHeight();
        // Crops the largest centered square: a 400x300 bitmap gives cropSize 300 and source (50,
        // 0, 350, 300).
        final int cropSize = Math.min(width, height);

        final int l = width - cropSize >> 1;
        final int t = height - cropSize >> 1;
        final int r = l + cropSize;
        final int b = t + cropSize;
        source.set(l, t, r, b);
        canvas.drawBitmap(thumbnail, source, target, thumbPaint);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Ignores the specs; the view is always a thumbnailSize square.
        final int m = model.thumbnailSize;
        setMeasuredDimension(m, m);
    }

    void setItemInfo(final ThumbItem item) {
        if (loadTask != null) {
            // cancel(true) may interrupt a load in progress.
            loadTask.cancel(true);
            loadTask = null;
        }
        itemInfo = item;
        invalidate();
        loadThumbnail(item);
    }
}
