/*
 * Paints a strip of one-pixel lines in a single fully saturated hue, stepping the HSV value
 * between 0.15 and 1.0 along the longer side of its bounds. draw picks the axis and direction from
 * the bounds, and buildStripValues supplies the per-line values. buildStripValues caches those
 * values for the last length and direction it was given.
 */
package app.ui.colorpicker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

@ Deprecated
public class HueValueStripDrawable extends Drawable
{
   private final Paint paint;
   private float[] cachedValues;
   private int hue;
   private boolean lastDescending;

   public HueValueStripDrawable() {
      this.paint = new Paint();
      this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
      this.paint.setStrokeWidth(1.0f);
   }

   private float[] buildStripValues(int len, boolean isDescending) {
      float step;

      // The cached array is reused while the length and direction match; otherwise it is rebuilt
      // and replaces the cache.
      if (this.cachedValues != null && this.cachedValues.length == len &&
              isDescending == this.lastDescending) return this.cachedValues;
      float[] values = new float[len];
      // Example with len 100: step is 0.0085, so ascending runs from 0.15 to 0.9915 and descending
      // from 1.0 to 0.1585; the last value never quite reaches the opposite end.
      step = 0.85f / (float) len;

      if (isDescending) {
         float v = 1.0f;
         for (int i = 0; i < len; ++i, v -= step) values[i] = v;
      } else {
         float v = 0.15f;
         for (int i = 0; i < len; ++i, v += step) values[i] = v;
      }

      this.lastDescending = isDescending;
      this.cachedValues = values;
      return values;
   }

   public int getHue() {
      return this.hue;
   }

   @Override
   public int getOpacity() {
      // -1 is the value of PixelFormat.OPAQUE.
      return -1;
   }

   @ Override public void draw(Canvas canvas) {
      Paint p = this.paint;
      Rect bounds = getBounds();
      int width = bounds.right - bounds.left;
      int height = bounds.bottom - bounds.top;
      float[] intensity = {this.hue, 1.0f, 0.0f};
      int len, color;
      float[] factors;

      // Wide bounds ramp from dark to bright, left to right; tall bounds ramp from bright at the
      // top to dark at the bottom.
      if (width >= height) {
         len = width;
         factors = buildStripValues(len, false);

         for (int i = 0; i < len; ++i) {
            intensity[2] = factors[i];
            // Alpha is forced to opaque on every line color.
            color = 0xFF000000 | Color.HSVToColor(intensity);
            p.setColor(color);
            canvas.drawLine(bounds.left + i, bounds.top, bounds.left + i, bounds.bottom, p);
         }
      } else {
         len = height;
         factors = buildStripValues(len, true);

         for (int i = 0; i < len; ++i) {
            intensity[2] = factors[i];
            color = 0xFF000000 | Color.HSVToColor(intensity);
            p.setColor(color);
            canvas.drawLine(bounds.left, bounds.top + i, bounds.right, bounds.top + i, p);
         }
      }
   }

   @Override
   public void setAlpha(int alpha) {
      // Unsupported
   }

   @Override
   public void setColorFilter(ColorFilter cf) {
      // Unsupported
   }

   public void setHue(int hue) {
      // Does not invalidate; the new hue shows on the next draw.
      this.hue = hue;
   }
}
