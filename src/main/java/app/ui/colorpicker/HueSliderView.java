/*
 * Slider whose bar shows one hue fading from full brightness to a dark shade, drawn through the
 * horizontal and vertical drawing hooks of AbstractSlider. Pixel sizes for the bar and thumb are
 * fixed from the density in the constructor. The bar gradient is built on demand by buildGradient
 * and kept in cachedGradient. setHue and onConfigurationChanged clear that cache and invalidate,
 * so the next bar draw rebuilds it, while the thumb position comes from getPos() in the base
 * class.
 */
package app.ui.colorpicker;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import app.core.AppActivity;
import app.slider.AbstractSlider;

public class HueSliderView extends AbstractSlider
{
   private static final int DEFAULT_MARGIN = 5;

   /**
    * thumbLength runs across the bar and thumbThickness runs along it, as the thumb-drawing
    * methods use them.
    */
   private final int barThickness;
   private final int thumbThickness;
   private final int thumbLength;

   /**
    * Reused on every bar draw until setHue or onConfigurationChanged clears it.
    */
   private LinearGradient cachedGradient;
   private int hue;

   /**
    * Creates a hue slider.
    *
    * @param context         The context.
    * @param 彩              The owning activity.
    * @param preferredSize   Bar thickness in dp.
    */
   public HueSliderView(
      final Context context,
            final AppActivity 彩,
      final int preferredSize)
   {
      super(context, 彩);

      final float density = this.getDensity();
      final int margin = DEFAULT_MARGIN;

      // Example at density 2 with preferredSize 20: the bar is 40 px, the thumb length is 2 x (20
      // + 10) = 60 px and the thumb thickness is 45 px.
      this.barThickness = Math.round(
         density * preferredSize);
      this.thumbLength = Math.round(
         density * (preferredSize + margin * 2));
      this.thumbThickness = Math.round(thumbLength * 0.75f);
   }

   private LinearGradient buildGradient(
      final int width,
      final int height) {
      // The cached gradient is returned whatever width and height are passed in.
      if (this.cachedGradient != null) {
         return this.cachedGradient;
      }

      // Gradient stops are inset by half the thumb thickness, so the brightest and darkest colors
      // fall where the thumb centre sits at either end. Example: width 300 and thickness 45 give
      // rad 22.5 and stops at 0.075 and 0.925.
      final float rad = getThumbThickness() / 2.0f;
      // Both colors share the hue at full saturation, while the value falls from 1.0 to 0.15.
      final int[] colors = {
         Color.HSVToColor(new float[]
            {this.hue, 1.0f, 1.0f}),
         Color.HSVToColor(new float[]
            {this.hue, 1.0f, 0.15f})
      };
      final float[] locats;

      // The longer side picks the axis: horizontal runs bright left to dark right, vertical runs
      // bright top to dark bottom, and CLAMP holds the end colors beyond the stops.
      if (width > height) {
         final float stop = rad / (float) width;
         locats = new float[]{stop, 1.0f - stop};
         this.cachedGradient = new LinearGradient(
            0.0f, 0.0f, width, 0.0f,
            colors, locats,
            Shader.TileMode.CLAMP);
      } else {
         final float stop = rad / (float) height;
         locats = new float[]{stop, 1.0f - stop};
         this.cachedGradient = new LinearGradient(
            0.0f, 0.0f, 0.0f, height,
            colors, locats,
               Shader.TileMode.CLAMP);
      }

      return this.cachedGradient;
   }

   @Override protected float getBarThickness() {
      return this.barThickness;
   }

   public int getHue() {
      return this.hue;
   }

   @Override
   protected void drawHorizontalBarLayer(
      final Canvas canvas,
      final int width,
      final int height) {
      final Path path = createHorizontalBarPath(width, height);
      final Paint fillPaint = getFillPaint();
      fillPaint.setShader(buildGradient(width, height));
      // Opaque black gives the paint full alpha; the shader supplies the visible colors.
      fillPaint.setColor(0xFF000000);
      final Paint strokePaint = getStrokePaint();
      strokePaint.setStrokeWidth(Math.round(getDensity() * 2.0f));
      strokePaint.setShader(createBarShader(width, height));
      // Centres the bar across the view height; the translation is undone after drawing so that
      // later layers see the original origin.
      final int cyBar = (height - this.barThickness) >> 1;
      canvas.translate(0.0f, cyBar);
      canvas.drawPath(path, fillPaint);
      canvas.drawPath(path, strokePaint);
      canvas.translate(0.0f, -cyBar);
   }

   /**
    * This slider draws no tick marks.
    */
   @Override
   protected void drawHorizontalTicks(
      final Canvas canvas,
      final int width,
      final int height) {
   }

   @Override
   protected void drawHorizontalThumbLayer(
      final Canvas canvas,
      final int width,
      final int height) {
      final Path path = createThumbPath(width, height);
      final Paint fillPaint = getFillPaint();
      fillPaint.setShader(createThumbShader(width, height));
      fillPaint.setColor(0xFF000000);
      final Paint strokePaint = getStrokePaint();
      strokePaint.setColor(0x80303030);
      strokePaint.setStrokeWidth(Math.round(getDensity()));
      // Position 0 puts the thumb at the left edge and 1 puts it at width minus its thickness,
      // keeping it inside the view.
      final float x = getPos() * (width - this.thumbThickness);
      final float y = (height - this.thumbLength) >> 1;
      canvas.translate(x, y);
      canvas.drawPath(path, fillPaint);
      canvas.drawPath(path, strokePaint);
      canvas.translate(-x, -y);
   }

   @Override
   protected void drawVerticalBarLayer(
      final Canvas canvas,
      final int width,
      final int height) {
      final Path path = createVerticalBarPath(width, height);
      final Paint fillPaint = getFillPaint();
      fillPaint.setShader(buildGradient(width, height));
      fillPaint.setColor(0xFF000000);
      final Paint strokePaint = getStrokePaint();
      strokePaint.setStrokeWidth(Math.round(getDensity() * 2.0f));
      strokePaint.setShader(createBarShader(width, height));
      final int cxBar = (width - this.barThickness) >> 1;
      canvas.translate(cxBar, 0.0f);
      canvas.drawPath(path, fillPaint);
      canvas.drawPath(path, strokePaint);
      canvas.translate(-cxBar, 0.0f);
   }

   @Override
   protected void drawVerticalTicks(
      final Canvas canvas,
      final int width,
      final int height) {
   }

   @Override
   protected void drawVerticalThumbLayer(
      final Canvas canvas,
      final int width,
      final int height) {
      final Path path = createThumbPath(width, height);
      final Paint fillPaint = getFillPaint();
      fillPaint.setShader(createThumbShader(width, height));
      fillPaint.setColor(0xFF000000);
      final Paint strokePaint = getStrokePaint();
      strokePaint.setColor(0x80303030);
      strokePaint.setStrokeWidth(Math.round(getDensity()));
      final float x = (width - this.thumbLength) >> 1;
      // The vertical position is inverted, so 1 puts the thumb at the top, the bright end of the
      // gradient, and 0 puts it at the bottom.
      final float y = (1.0f - getPos()) * (height - getThumbThickness());
      canvas.translate(x, y);
      canvas.drawPath(path, fillPaint);
      canvas.drawPath(path, strokePaint);
      canvas.translate(-x, -y);
   }

   @Override
   protected float getThumbLength() {
      return this.thumbLength;
   }

   @Override
   protected float getThumbThickness() {
      return this.thumbThickness;
   }

   @Override
   protected void onConfigurationChanged(final Configuration conf) {
      super.onConfigurationChanged(conf);
      // Dropping the cache makes the next bar draw rebuild the gradient for the new layout.
      this.cachedGradient = null;
      invalidate();
   }

   public void setHue(final int hue) {
      // An unchanged hue skips both the gradient rebuild and the redraw.
      if (hue != this.hue) {
         this.hue = hue;
         this.cachedGradient = null;
         invalidate();
      }
   }
}
