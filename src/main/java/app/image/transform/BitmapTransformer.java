/*
 * Keeps a bitmap and a crop rectangle, `bounds`, in that bitmap's pixel coordinates, and edits the
 * two together. Flips and quarter turns replace the bitmap with a transformed copy and remap
 * `bounds` so the crop still covers the same pixels. Choosing an aspect ratio recentres the
 * largest crop of that ratio. After each change, `view.onResume()` is called on the
 * CropContainerView, which was built with this object and reads its state through the package
 * getters. `getCroppedBitmap` cuts the current `bounds` out of the bitmap, and
 * `notifyChanging`/`notifyChanged` pass this object to the listener.
 */
package app.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import app.core.AppActivity;

@SuppressWarnings("unused")
public class BitmapTransformer {

    private final AppActivity config;
    private final CropContainerView view;
    private final Context context;
    /**
     * Crop rectangle in current bitmap pixels; empty when there is no bitmap. `getBounds` hands
     * out this same instance, so edits to it change the crop directly.
     */
    private final Rect bounds = new Rect();

    private volatile Bitmap bitmap;
    private volatile Bitmap cachedBitmap;
    private volatile Paint bitmapPaint, borderPaint, shadowPaint, scrimPaint;
    private volatile TransformListener listener;
    private volatile AspectRatio scaleType = AspectRatio.R_ANY;

    public BitmapTransformer(Context context, AppActivity config) {
        this.context = context;
        this.config = config;
        view = new CropContainerView(context, config, this);
    }

    public void clearBitmaps() {
        bitmap = null;
        cachedBitmap = null;
    }

    public void setBackgroundColor(int color) {
        view.setBackgroundColor(color);
    }

    /**
     * Resets the crop to the whole image and the ratio to R_ANY. The previous bitmap is not
     * recycled here. For example, a 400x300 bitmap gives bounds (0,0,400,300).
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap == null) {
            bounds.setEmpty();
        }
        else {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            bounds.set(0, 0, width, height);
        }
        scaleType = AspectRatio.R_ANY;
        view.onResume();
    }

    public void setBitmapPaint(Paint bitmapPaint) {
        this.bitmapPaint = bitmapPaint;
    }

    /**
     * Selecting the ratio already set returns early, so the crop is not recentred. R_ANY keeps the
     * current bounds unchanged.
     */
    void setScaleType(AspectRatio scaleType) {
        if (scaleType == this.scaleType) {
            return;
        }
        this.scaleType = scaleType;
        if (scaleType == AspectRatio.R_ANY) {
            return;
        }

        final Bitmap bitmap = this.bitmap;
        if (bitmap == null) {
            return;
        }

        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();

        final Rect bounds = this.bounds;
        final float aspectRatio = scaleType.getRatio();

        int newBoundsWidth;
        int newBoundsHeight;

        // The code treats the ratio as width over height. If the full height at this ratio would
        // be wider than the bitmap, the crop uses the full width. Otherwise it uses the full
        // height. For example, 400x300 with ratio 1: 300 > 400 is false, so the crop is 300x300.
        if (bitmapHeight * aspectRatio > bitmapWidth) {
            newBoundsWidth = bitmapWidth;
            newBoundsHeight = Math.round(bitmapWidth / aspectRatio);
        }
        else {
            newBoundsWidth = Math.round(bitmapHeight * aspectRatio);
            newBoundsHeight = bitmapHeight;
        }

        // Halving the spare space centres the crop; an odd remainder leaves the extra pixel on the
        // right or bottom. In the 400x300, ratio 1 case this gives left 50, top 0, so bounds are
        // (50,0,350,300).
        int newLeft = (bitmapWidth - newBoundsWidth) >> 1;
        int newTop = (bitmapHeight - newBoundsHeight) >> 1;

        bounds.set(newLeft, newTop, newLeft + newBoundsWidth, newTop + newBoundsHeight);
        view.onResume();
    }

    public void setListener(TransformListener listener) {
        this.listener = listener;
    }

    /**
     * Recycles both bitmaps, including the one passed to `setBitmap` or its transformed copy. A
     * bitmap returned earlier by `getCroppedBitmap` may be that same object, so it must not be
     * used after this call.
     */
    public void release() {
        view.onPause();
        listener = null;
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
        if (cachedBitmap != null) {
            if (!cachedBitmap.isRecycled()) {
                cachedBitmap.recycle();
            }
            cachedBitmap = null;
        }
    }

    public void setBorderPaint(Paint borderPaint) {
        this.borderPaint = borderPaint;
    }

    void flipHorizontal() {
        final Bitmap bitmap = this.bitmap;
        if (bitmap == null) {
            return;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        Matrix m = new Matrix();
        m.preScale(-1f, 1f);
        // The filtered copy becomes the current bitmap; the old one is not recycled.
        this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);

        final Rect r = bounds;
        // Mirrors the crop horizontally: the new left is width minus the old right, and the new
        // right is width minus the old left. For example, with width 400, (0,0,100,300) becomes
        // (300,0,400,300).
        final int l = r.left, t = r.top, b = r.bottom, w = width - r.right;
        //noinspection SuspiciousNameCombination
        r.set(w, t, width - l, b);
        view.onResume();
    }

    public void setShadowPaint(Paint shadowPaint) {
        this.shadowPaint = shadowPaint;
    }

    void flipVertical() {
        final Bitmap bitmap = this.bitmap;
        if (bitmap == null) {
            return;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        Matrix m = new Matrix();
        m.preScale(1f, -1f);
        this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);

        final Rect r = bounds;
        // Mirrors the crop vertically: top and bottom swap through `height - y`. For example, with
        // height 300, (0,0,400,100) becomes (0,200,400,300).
        r.set(r.left, height - r.bottom, r.right, height - r.top);
        view.onResume();
    }

    public void setScrimPaint(Paint scrimPaint) {
        this.scrimPaint = scrimPaint;
    }

    public AppActivity getConfig() {
        return config;
    }

    AspectRatio getScaleType() {
        return scaleType;
    }

    Paint getBitmapPaint() {
        return bitmapPaint;
    }

    Paint getBorderPaint() {
        return borderPaint;
    }

    Paint getShadowPaint() {
        return shadowPaint;
    }

    Paint getScrimPaint() {
        return scrimPaint;
    }

    public Context getContext() {
        return context;
    }

    Rect getBounds() {
        return bounds;
    }

    public TransformListener getListener() {
        return listener;
    }

    public CropContainerView getView() {
        return view;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Returns the current bitmap itself when `bounds` are empty or span the whole image; otherwise
     * it returns a new bitmap holding only the crop. Returns null when no bitmap is set.
     */
    public Bitmap getCroppedBitmap() {
        final Bitmap bitmap = this.bitmap;
        if (bitmap == null) {
            return null;
        }
        final Rect bounds = this.bounds;
        final int bW = bitmap.getWidth();
        final int bH = bitmap.getHeight();
        return (bounds.isEmpty() || (bW == bounds.width() && bH == bounds.height()))
               ? bitmap
               : Bitmap.createBitmap(bitmap, bounds.left, bounds.top, bounds.width(), bounds.height());
    }

    void notifyChanging() {
        // The listener is read once into a local, so a concurrent `release` that clears the field
        // cannot null it between the check and the call.
        final TransformListener l = listener;
        if (l != null) {
            l.onChanging(this);
        }
    }

    void notifyChanged() {
        final TransformListener l = listener;
        if (l != null) {
            l.onChanged(this);
        }
    }

    void rotateLeft() {
        final Bitmap bitmap = this.bitmap;
        if (bitmap == null) {
            return;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // Rotating by 270 degrees about the centre through `createBitmap` yields a bitmap of size
        // height x width.
        final float degrees = 270;

        Matrix m = new Matrix();
        m.setRotate(degrees, width / 2f, height / 2f);
        this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);

        final Rect r = bounds;
        //noinspection SuspiciousNameCombination
        r.set(r.top, width - r.right, r.bottom, width - r.left);
        // The crop's width and height trade places, so the ratio is replaced by its
        // `getOpposite()` value.
        scaleType = scaleType.getOpposite();
        view.onResume();
    }

    void rotateRight() {
        final Bitmap bitmap = this.bitmap;
        if (bitmap == null) {
            return;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final float degrees = 90;

        Matrix m = new Matrix();
        m.setRotate(degrees, width / 2f, height / 2f);
        this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);

        final Rect r = bounds;
        // A clockwise quarter turn maps (x,y) to (height - y, x), and the crop's width and height
        // swap. For example, on a 400x300 image (0,0,100,300) becomes (0,0,300,100).
        final int left = height - r.bottom, top = r.left;
        //noinspection SuspiciousNameCombination
        r.set(left, top, left + r.height(), top + r.width());
        scaleType = scaleType.getOpposite();
        view.onResume();
    }

    @SuppressWarnings("WeakerAccess")
    void refresh() {
        view.onResume();
    }


    /**
     * Callbacks fired by `notifyChanging` and `notifyChanged`; each one receives this transformer.
     */
    public interface TransformListener {
        void onChanged(BitmapTransformer transformer);

        void onChanging(BitmapTransformer transformer);
    }
}
