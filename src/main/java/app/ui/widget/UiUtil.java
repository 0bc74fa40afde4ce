/*
 * Static graphics helpers: scaling a color's alpha, rendering a drawable into a new bitmap,
 * recoloring a drawable's pure-white pixels, and rotating a point about a pivot. The buttons use
 * tint to build their normal and pressed icon bitmaps.
 */
package app.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import b.a.a.c.util.Matrix2;

public class UiUtil {

    private UiUtil() {
    }

    //----------------------------------------------------------------------------------------------
    // UTILITY METHODS
    //----------------------------------------------------------------------------------------------

    public static final int withAlpha(int argb, float alpha) {
        // Scales only the top byte and keeps the RGB. For example 0x80FF0000 at 0.5 gives 128 ×
        // 0.5 = 64, so 0x40FF0000. An alpha of 1 or more returns the input unchanged.
        return (alpha >= 1f ? argb :
                ((Math.round((argb >>> 24) * alpha) << 24) | (argb & 0xFFFFFF)));
    }

    /**
     * Converts the given {@link android.graphics.drawable.Drawable} to a {@link
     * android.graphics.Bitmap} by rendering it to an off-screen Bitmap buffer.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Returns null for drawables without an intrinsic size, which report -1.
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        // The drawable's old bounds are saved here and put back after drawing, so its other users
        // see them unchanged.
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return bm;
    }


    /** Replaces the white pixels of the drawable with the tint color, keeping their alpha */
    public static Bitmap tint(Drawable mask, int replacementColor) {

        // Only the RGB of the replacement is used; each pixel keeps its own alpha.
        int tint = 0x00FFFFFF & replacementColor;
        int w = mask.getIntrinsicWidth();
        int h = mask.getIntrinsicHeight();
        // Unlike toBitmap, this leaves the drawable's bounds at its intrinsic size.
        mask.setBounds(0, 0, w, h);

        try {
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            mask.draw(canvas);

            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    int atPoint = bmp.getPixel(x, y);
                    // True exactly when R, G and B are all 0xFF, at any alpha. For example
                    // 0x80FFFFFF becomes 0x80 plus the tint's RGB; other pixels stay as drawn.
                    if (((~atPoint) & 0x00FFFFFF) == 0) {
                        atPoint = (atPoint & 0xFF000000) | tint;
                        bmp.setPixel(x, y, atPoint);
                    }
                }
            }

            return bmp;
        } catch (Exception e) {
            Log.e("UIUtil", "Error colorizing icon", e);
            return null;
        }
    }

    public static float[] rotatePoint(float x, float y, float degrees, float pivotX, float
            pivotY) {
        // Allocates a new two-element result on every call; rotatePointInto lets a caller reuse
        // one.
        return rotatePointInto(x, y, degrees, pivotX, pivotY, new float[2]);
    }

    public static float[] rotatePointInto(float x, float y, float degrees,
                                          float pivotX, float pivotY, float[] dest) {

        // Rotates the point's offset from the pivot by a 2×2 matrix made from the cosine and sine
        // of the angle. A point equal to the pivot therefore comes back unchanged.
        double radAngle = Math.toRadians(degrees);
        float cos = (float) Math.cos(radAngle);
        float sin = (float) Math.sin(radAngle);
        Matrix2 matrix = new Matrix2(new float[] {cos, sin, -sin, cos}, false);
        matrix.multiplyVector(new float[] {x - pivotX, y - pivotY}, dest);
        // Adding the pivot back returns the result to the input's coordinates. dest is filled and
        // also returned.
        dest[0] += pivotX;
        dest[1] += pivotY;

        return dest;
    }

}
