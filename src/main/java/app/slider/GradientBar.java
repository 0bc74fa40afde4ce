/*
 * Draws a slider bar whose fill fades from transparent to opaque in the base color over a gray
 * checkerboard, framed by a gray gradient stroke, plus an oval thumb shaded with a radial
 * gradient. AbstractSlider calls the draw hooks with the view's width and height, and each hook
 * picks horizontal or vertical geometry by whether w > h. Shaders and the thumb path are built
 * lazily on first draw and kept in fields, so they keep the size they were built for.
 * onConfigurationChanged clears them all, and setBaseColor clears just the fill shader.
 */
package app.slider;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;

import app.core.AppActivity;

public class GradientBar extends AbstractSlider {

   /**
    * Masks the low 24 RGB bits; it is also the default base color, white with alpha cleared.
    */
   private static final int RGB_MASK = 0xFFFFFF;
   
   private final RectF thumbRect = new RectF();
   private final BitmapShader checkerShader;
   private final int barThickness;
   private final int thumbLength;
   private final int thumbThickness;
   
   /**
    * Stored with alpha always zero; createFillShader adds the alpha at each gradient end.
    */
   private int baseColor = RGB_MASK;
   
   private LinearGradient strokeGradient;
   private ComposeShader composeShader;
   
   /**
    * Lazy caches for the thumb shader and oval path, shared by both thumb layers and reset in
    * onConfigurationChanged.
    */
   private Shader radialShader;
   private Path thumbPath2;
   private Shader thumbShaderCache;

   public GradientBar(Context context, AppActivity host, int thickness) {
      super(context, host);
      
      // padding adds 5 dp on each side of the bar to the thumb length: with thickness 20 and
      // density 2 the bar is 40 px, thumbLength round(30 * 2) = 60 and thumbThickness round(60 *
      // 0.75) = 45.
      int padding = 5;
      float density = getDensity();
      barThickness = Math.round(thickness * density);
      thumbLength = Math.round((thickness + padding * 2) * density);
      thumbThickness = Math.round(thumbLength * 0.75f);
      
      // Built once here from the pixel bar thickness, so every fill shader the bar later rebuilds
      // reuses it.
      checkerShader = createCheckerShader(barThickness);
   }

   /**
    * Paints a width x width square of alternating squares of side size; the parity of the column
    * and row index picks the gray, so diagonal neighbours match. The last row and column may
    * overrun width and are clipped by the bitmap.
    */
   private static void drawCheckerboard(Canvas canvas, final Paint paint,
         final int width, final int size) {
      final int darkGray = 0xFF666666;
      final int lightGray = 0xFF999999;

      for (int x = 0, ix = 0; x < width; x += size, ix++) {
         for (int y = 0, iy = 0; y < width; y += size, iy++) {
            paint.setColor((ix & 1) == (iy & 1) ? darkGray : lightGray);
            canvas.drawRect(x, y, x + size, y + size, paint);
         }
      }
   }
   
   private BitmapShader createCheckerShader(int thickness) {
      // Shrinks the tile by two density units, floored: a 40 px bar at density 2 gives a 36 px
      // tile, and the square size (36 + 1) >>> 1 = 18 gives a 2 x 2 checker that REPEAT tiles
      // across the bar.
      int width = thickness - (int)Math.floor(getDensity() * 2);
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setStyle(Style.FILL);
      final Bitmap bitmap = Bitmap.createBitmap(width, width, Config.ARGB_8888);
      final Canvas canvas = new Canvas(bitmap);
      drawCheckerboard(canvas, paint, width, (width + 1) >>> 1);       
      return new BitmapShader(bitmap, TileMode.REPEAT, TileMode.REPEAT);
   }
   
   private static final PorterDuffXfermode SRC_OVER_MODE = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
   
   /**
    * The fill gradient runs along the bar's long axis. Horizontally it goes from fully transparent
    * base color at x 0 to opaque at x w; vertically it goes from opaque at the top to transparent
    * at the bottom. SRC_OVER composes the gradient over the checker, so the checker shows through
    * where the color is transparent.
    */
   private ComposeShader createFillShader(int w, int h) {
      
      Shader gradientShader;
      

      if(w > h) {
         float halfHeight = h / 2;
         
         int col = baseColor;
         gradientShader = new LinearGradient(0, halfHeight, w, halfHeight,
             col & RGB_MASK, (col & RGB_MASK) | 0xFF000000, TileMode.CLAMP);
      
      } else {
         float halfWidth = w / 2;
         int col = baseColor;
         gradientShader = new LinearGradient(halfWidth, 0, halfWidth, h
         ,  (col & RGB_MASK) | 0xFF000000, col & RGB_MASK, TileMode.CLAMP);
      
      }

      return new ComposeShader(checkerShader, gradientShader, SRC_OVER_MODE);
   }
  
   /**
    * Cross-axis gradient from dark gray to light gray: top to bottom for a horizontal bar, left to
    * right for a vertical one. It is built from the first w and h seen and returned as is until
    * onConfigurationChanged clears it.
    */
   private Shader createStrokeShader(int w, int h) {
      if(strokeGradient != null)
         return strokeGradient;
      
      if(w > h)  {
         strokeGradient = new LinearGradient(w * 0.5f, 0, w * 0.5f, h,
         0xFF505050, 0xFFA0A0A0, TileMode.CLAMP);
      
      } else {
         strokeGradient = new LinearGradient(0, h * 0.5f, w, h * 0.5f,
            0xFF505050, 0xFFA0A0A0, TileMode.CLAMP);
      
      }
      
      return strokeGradient;
   }
   
  
   /**
    * Reuses the composed fill until setBaseColor or onConfigurationChanged nulls it.
    */
   private Shader getFillShader(int w, int h) {
      if(composeShader == null)
         composeShader = createFillShader(w, h);
      return composeShader;
   }
   
   /**
    * Builds a radial gradient on a circle whose radius is half the thumb's longer side, then
    * scales it by rx, ry to fit the oval. For a horizontal bar with a 45 x 60 thumb: x 45, y 60,
    * radius 30, ry 1, rx 0.75. cx 22.5 is divided by 0.75 to 30, so the unscaled center (30, 30)
    * lands at (22.5, 30), the oval's middle, after scaling.
    */
   private Shader getThumbShader(int w, int h) {
      if(radialShader != null)
         return radialShader;
      int x,y;
      if (w > h) {
         x = thumbThickness;
         y = thumbLength;
      } else {
         x = thumbLength;
         y = thumbThickness;
      }

      // minRadius keeps the radius positive, which RadialGradient requires, when both thumb sizes
      // are zero.
      float minRadius = 0.01f;
      float radius = Math.max(minRadius, Math.max(x, y) * 0.5f);
      final float rx, ry;

      // rx and ry are each side divided by the longer side, so the longer axis keeps scale 1; a
      // zero longer side yields 0 instead of a division by zero.
      if (x < y) {
         ry = 1;
         rx = y == 0 ? 0 : x / (float) y;

      } else {
         rx = 1;
         ry = x == 0 ? 0 : y / (float) x;
      }

      float cx = x * 0.5f;
      float cy = y * 0.5f;
      if (rx == 1) {
         if (ry != 0)
            cy /= ry;
      } else if (rx != 0)
         cx /= rx;

      // The center color has zero alpha and the edge is mostly opaque white, so the thumb is clear
      // in the middle and whitens toward its rim.
      RadialGradient rg = new RadialGradient(cx, cy, radius, 0xFFFFFF,
            0xC0FFFFFF, TileMode.CLAMP);
      radialShader = rg;

      // stretch the circular gradient to the oval thumb
      if (x != y) {
         Matrix m = new Matrix();
         rg.getLocalMatrix(m);
         // setScale replaces whatever matrix was read back with a pure scale.
         m.setScale(rx, ry);
         rg.setLocalMatrix(m);
      }
      return radialShader;
   }
   
   /**
    * Oval the size of the thumb with its long side across the bar: thumbThickness wide and
    * thumbLength tall when horizontal, swapped when vertical. It sits at the origin, and the draw
    * methods translate it into place.
    */
   private Path getThumbPath(int w, int h) {
      if(thumbPath2 == null) {
         thumbPath2 = new Path();
         RectF rf = thumbRect;
         
         if(w > h) {
            rf.set(0, 0, thumbThickness, thumbLength);
         
         } else {
            rf.set(0, 0, thumbLength, thumbThickness);
         }
         
         thumbPath2.addOval(rf, Direction.CW);
         
           
      }
      return thumbPath2;
   }
   

   @Override
   protected void drawHorizontalTicks(Canvas canvas, int w, int h) {
      // Bits 0 and 1 of the flags enable horizontal ticks, as bits 2 and 3 do for vertical. With
      // neither bit set, or no divisions, nothing is drawn; the full flags are still passed on.
      int flags = getFlags() & 3;
      if(flags == 0)
         return;
      
      
      if (getHashDivCount() > 0) {
         drawHorizontalTickMarks(canvas, w, h, getHashDivCount(), getFlags());

      }

   }

   @Override
   protected void drawVerticalTicks(Canvas canvas, int w, int h) {
      int flags = getFlags() & 0xC;
      if (flags == 0 || getHashDivCount() < 1)
         return;

      drawVerticalTickMarks(canvas, w, h, getHashDivCount(), getFlags());
   }

   @Override
   protected void drawHorizontalBarLayer(Canvas canvas, int w, int h) {
      Path path = createHorizontalBarPath(w, h);

      Paint fill = getFillPaint();
      fill.setShader(getFillShader(w, h));
      // An opaque black paint color keeps the paint's alpha at full, so the shader output is drawn
      // unfaded.
      fill.setColor(0xFF000000);

      Paint stroke = getStrokePaint();
      stroke.setStrokeWidth(Math.round(2 * getDensity()));
      stroke.setShader(createStrokeShader(w, h));

      // Centers the bar across the view's height: h 60 with a 40 px bar gives an offset of 10. The
      // translate is undone after drawing so later layers start from an unshifted canvas.
      int top = h - barThickness;
      int topOffset = (top >> 1);

      canvas.translate(0, topOffset);
      canvas.drawPath(path, fill);
      canvas.drawPath(path, stroke);
      
      canvas.translate(0, -topOffset);
   }

   @Override
   protected void drawVerticalBarLayer(Canvas canvas, int w, int h) {
      Path path = createVerticalBarPath(w, h);

      Paint fill = getFillPaint();
      fill.setShader(getFillShader(w,h));
      fill.setColor(0xFF000000);
      
      Paint stroke = getStrokePaint();
      stroke.setStrokeWidth(Math.round(2 * getDensity()));
      stroke.setShader(createStrokeShader(w, h));

      // Same centering along x as the horizontal bar uses along y.
      int leftOffset = (w - barThickness) >> 1;

      canvas.translate(leftOffset, 0);
      canvas.drawPath(path, fill);
      canvas.drawPath(path, stroke);
      
      canvas.translate(-leftOffset, 0);
   }

   /**
    * Reported in pixels, already scaled by density.
    */
   @Override
   protected float getBarThickness() {
      return barThickness;
   }

   @Override
   protected float getThumbLength() {
      return thumbLength;
   }

   @Override
   protected float getThumbThickness() {
      return thumbThickness;
   }

   @Override
   protected void drawHorizontalThumbLayer(Canvas canvas, int w, int h) {
      Path thumb = getThumbPath(w,h);
      
      Paint fill = getFillPaint();
      fill.setShader(getThumbShader(w,h));
      fill.setColor(0xFF000000);
      
      Paint stroke = getStrokePaint();
      // Half-transparent dark outline, one density unit wide, around the oval.
      stroke.setColor(0x80303030);
      stroke.setStrokeWidth( Math.round(getDensity()));
      
      // The thumb's left edge travels over w - thumbThickness, so a position of 1 puts its right
      // edge at w: with w 300, thumb 45 and position 0.5, tx is 127.5. ty centers the thumb
      // vertically.
      float tx = getThumbPos() *  (w - thumbThickness);
      float ty = (h - thumbLength)  >> 1;
      
      canvas.translate(tx,ty);      
      canvas.drawPath(thumb, fill);
      canvas.drawPath(thumb,  stroke);
      canvas.translate(-tx,-ty);   
      
   }

   @Override
   protected void drawVerticalThumbLayer(Canvas canvas, int w, int h) {
      Path thumb = getThumbPath(w,h);
      
      Paint fill = getFillPaint();
      fill.setShader(getThumbShader(w,h));
      fill.setColor(0xFF000000);
      
      Paint stroke = getStrokePaint();
      stroke.setColor(0x80303030);
      stroke.setStrokeWidth( Math.round(getDensity()));
      
      float tx = (w - thumbLength)  >> 1;
      // Mirrors the horizontal case along y, using the thumb's thickness as its height.
      float ty = getThumbPos() *  (h - getThumbThickness());
      
      canvas.translate(tx,ty);
      canvas.drawPath(thumb, fill);
      canvas.drawPath(thumb,  stroke);
      canvas.translate(-tx,-ty);   
      
   }

   @Override
   protected void onConfigurationChanged(Configuration config) {
      super.onConfigurationChanged(config);
      // Drops every cached shader and the thumb path so the next draw rebuilds them for the new
      // size and density; the final checker shader is kept.
      composeShader = null;
      strokeGradient = null;
      radialShader = null;
      thumbShaderCache = null;
      thumbPath2 = null;
      invalidate();
   }

   
   public int getBaseColor() {
      return baseColor;
   }
   
   /**
    * Alpha is stripped before comparing, so 0x80FF0000 and 0xFFFF0000 count as the same color.
    * Only an RGB change rebuilds the fill shader and redraws.
    */
   public void setBaseColor(int baseColor) {
      baseColor &= RGB_MASK;
      if(baseColor != this.baseColor) {
         this.baseColor = baseColor;
         composeShader = null;
         invalidate();
      }
      
   }
   
}
