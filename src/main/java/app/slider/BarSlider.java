package app.slider;

import android.content.Context;
import android.graphics.Canvas;

import app.core.AppActivity;

/** Widget that allows the user to change the value of something by dragging a thumb horizontally
 * (or vertically) in a bar, or rather a channel. Otherwise known as a "scrollbar", "seek bar" or
 * "position slider". */
public class BarSlider extends AbstractSlider {
   private float thumbLength, thumbThickness, barThickness, strokeWidth;
   private int flags2, tickCount = DEFAULT_HASH_DIV_COUNT;

   /** Create a new instance. */
   public BarSlider(Context context, AppActivity activity, int flags) {
      this(context, activity, DEFAULT_BAR_THICKNESS, flags);
   }

   /** Create a new instance. */
   public BarSlider(Context context, AppActivity activity, int barThickness, int flags) {
      super(context, activity);
      // These tick flags are kept separately from the base class flags and are what the tick
      // drawing reads. setFlags does not change them.
      flags2 = flags;
      float density = getDensity();

      // Sizes are converted to whole pixels once here, so a later density change does not update
      // them.
      this.barThickness = Math.round(barThickness * density);
      // The thumb is square, so the radial thumb shader stays circular and needs no scaling.
      thumbThickness = thumbLength = Math.round(DEFAULT_THUMB_THICKNESS * density);
      strokeWidth = Math.round(DEFAULT_STROKE_WIDTH * density);
   }

   @Override
   protected void drawHorizontalBarLayer(Canvas canvas, int width, int height) {
      drawHorizontalBar(canvas, width, height);
   }

   @Override
   protected void drawHorizontalTicks(Canvas canvas, int width, int height) {
      int f = flags2;
      if ((f & (TICKS_TOP | TICKS_BOTTOM)) != 0){
         int div = tickCount;
         // A count of zero or less draws nothing. This also avoids dividing by zero in the
         // spacing.
         if(div > 0) drawHorizontalTickMarks(canvas, width, height, div, f);
      }
   }

   @Override
   protected void drawVerticalBarLayer(Canvas canvas, int width, int height) {
      drawVerticalBar(canvas, width, height);
   }

   @Override
   protected void drawVerticalTicks(Canvas canvas, int width, int height) {
      int f = flags2;
      if ((f & (TICKS_LEFT | TICKS_RIGHT)) != 0){
         int div = tickCount;
         if(div > 0) drawVerticalTickMarks(canvas, width, height, div, f);
      }
   }

   @Override
   protected float getBarThickness() {
      return barThickness;
   }

   @Override
   public int getHashDivCount() {
      return tickCount;
   }

   /** Get the length of the thumb, or slider puck being dragged. */
   @Override
   protected float getThumbLength() {
      return thumbLength;
   }

   @Override
   protected float getThumbThickness() {
      return thumbThickness;
   }

   @Override
   protected void drawHorizontalThumbLayer(Canvas canvas, int width, int height) {
      drawHorizontalThumb(canvas, width, height);
   }

   @Override
   protected void drawVerticalThumbLayer(Canvas canvas, int width, int height) {
      drawVerticalThumb(canvas, width, height);
   }

   @Override
   public void setHashDivCount(int div) {
      // The count is kept here rather than in the base class, so the base getter and setter are
      // bypassed.
      tickCount = div;
   }
}
