/*
 * A thin slider that draws a line across the view at the current position plus a small triangular
 * thumb on one edge, and sets the position from touches. onLayout picks the orientation, vertical
 * when the view is taller than wide, and both onDraw and onTouchEvent read it. Position stays in 0
 * to 1: horizontally 0 is the left edge, vertically 0 is the bottom. Touches report the new
 * position through the SliderListener, while setPosition only redraws.
 */
package app.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import app.core.AppActivity;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.BlendModes;

public class SliderView extends BaseButton {
   
   /**
    * Callback for position changes made by touch.
    */
   public interface SliderListener {
      void onPositionChanged(SliderView sl, float pos);
   }
   
   /**
    * Set by onLayout; false until the first layout.
    */
   private boolean vertical;
   private float position;
   private Paint thumbPaint;
   private Path thumbPath;
   private Paint fillPaint;
   private Paint borderPaint;
   private Paint edgePaint;
   private int thumbWidth;
   /**
    * Thumb size in pixels from initPaints: density 2 gives thumbWidth 22 and halfThumb (22 + 1)
    * >>> 1 = 11, the thumb's depth in from the edge.
    */
   private int halfThumb;
   private boolean enabled = true;
   private boolean thumbVisible = true;
   private SliderListener listener;

   
   
   public SliderView(Context context, AppActivity host) {
      super(context, host);
      initPaints();
   }
   
   private void initPaints() {
      final float density = getDensity();
      final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
      stroke.setStrokeWidth(Math.max(1, density));
      stroke.setStyle(Style.STROKE);
      // The cursor line is drawn with the THUMB_LINE_MODE blend mode instead of plain source-over.
      stroke.setXfermode(new PorterDuffXfermode(BlendModes.THUMB_LINE_MODE));
      this.thumbPaint = stroke;
      
      final Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      edgePaint.setStrokeWidth(Math.max(1, density));
      edgePaint.setStyle(Style.STROKE);
      edgePaint.setColor(0xFFFFFFFF);
      this.edgePaint = edgePaint;

      final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      borderPaint.setStrokeWidth(Math.max(1, density));
      borderPaint.setStyle(Style.STROKE);
      borderPaint.setColor(0xFFFFFFFF);
      this.borderPaint = borderPaint;
      
      final Paint fillPaint = new Paint();
      fillPaint.setStrokeWidth(Math.max(1, density));
      fillPaint.setStyle(Style.FILL_AND_STROKE);
      
      fillPaint.setColor(0xFFC0C0C0);
      this.fillPaint = fillPaint;

      this.thumbPath = new Path();
      this.thumbWidth = Math.round(density * 11);
      this.halfThumb = ((this.thumbWidth + 1) >>> 1);
      
   }

   @Override
   protected String getLogTag() {
      return "SL";
   }

   /**
    * @return value from 0-1
    */
   public float getPosition() {
      return position;
   }

   /**
    *@return the listener
    */
   public SliderListener getSliderListener() {
      return listener;
   }

   public Paint getThumbPaint() {
      return thumbPaint;
   }

   
   /**
    * Reads the field once so the null check and the call use the same listener, and passes the
    * current position.
    */
   protected void notifyListener() {
      SliderListener l = this.listener;
      if(l != null)
         l.onPositionChanged(this, position);
   }

   public boolean isThumbVisible() {
      return thumbVisible;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      int w = getWidth();
      int h = getHeight();
      
      // A disabled slider shows as a gray box with a white frame and no thumb.
      if(enabled == false) {
         canvas.drawRect(0, 0, w, h, fillPaint);
         canvas.drawRect(0, 0, w, h, borderPaint);
         return;
      }
      
      // With the thumb hidden nothing is drawn; any touch on an enabled slider shows it again.
      if(thumbVisible  == false)
         return;
      
      Path path = this.thumbPath;
      path.reset();
      final int thumbWidth = this.thumbWidth;

      final int hw = this.halfThumb;
      // ww is the half-width of the triangle's base; density 2 gives 11.
      final int ww = thumbWidth >>> 1;
      
      if (vertical) {

         // Vertical positions are flipped so that 1 is the top: position 0.25 in a 100 px view
         // gives y 75.
         int y = Math.round((1 - position) * h);
         
         canvas.drawLine(0, y, w, y, thumbPaint);
         
         path.reset();

         // The triangle's apex sits hw in from the right edge and points left, with its base on
         // the right edge spanning y - ww to y + ww. Its two slanted sides are outlined separately
         // with borderPaint and edgePaint.
         path.moveTo(w - hw, y);
         path.lineTo(w, y + ww);
         path.lineTo(w, y - ww);
         path.close();
         canvas.drawPath(path, fillPaint);
         canvas.drawLine(w - hw, y, w, y - ww, borderPaint);
         canvas.drawLine(w - hw, y, w, y + ww, edgePaint);
         

      } else {

         int x = Math.round(position * w);
         
         // stroke vline
         canvas.drawLine(x, 0, x, h, thumbPaint);

         // the thumb
         path.reset();
         // Apex hw above the bottom edge, base on the bottom edge spanning x - ww to x + ww.
         path.moveTo(x, h - hw);
         path.lineTo(x + ww, h);
         path.lineTo(x - ww, h);
         path.close();
         canvas.drawPath(path, fillPaint);
         
         canvas.drawLine(x, h - hw, x + ww, h, borderPaint);
         
         canvas.drawLine(x - ww, h, x, h - hw, edgePaint);
         

      }
   }

     
   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

      int w = right - left;
      int h = bottom - top;
      // Orientation follows the laid-out shape; a square view counts as horizontal.
      this.vertical = h > w;

      if (changed) {
         Drawable bkgnd = getBackground();
         // Background bounds follow the view size only when the layout changed.
         if (bkgnd != null)
            bkgnd.setBounds(0, 0, w, h);
      }

   }

   @Override
   public boolean onTouchEvent(MotionEvent evt) {
      // Returning false leaves a disabled slider's touches to other handlers.
      if(enabled == false)
         return false;
     
      setThumbVisible(true);
      
      int index = evt.getActionIndex();
      
      int action = evt.getActionMasked();
      if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {

         if (vertical) {
            // max(1, ...) avoids dividing by zero on an unsized view, and the coordinate is
            // clamped to the view, so position stays in 0 to 1. y 25 in a 100 px view gives 0.75,
            // and x 250 in a 200 px view clamps to 200 and gives 1.
            float h = Math.max(1, getHeight());
            float y = Math.max(0, Math.min(h, evt.getY(index)));
            position = 1 - (y / h);

         } else {
            float w = Math.max(1, getWidth());
            float x = Math.max(0, Math.min(w, evt.getX(index)));
            position = x / w;

         }
         
         invalidate();
         notifyListener();

      } 

      // Consuming every event, the down included, keeps the following move events coming to this
      // view.
      return true;

   }

   /**
    * @param f position, clamped to 0-1
    */
   public void setPosition(float f) {
      // Clamps and redraws but does not call notifyListener, so only touch changes reach the
      // listener.
      this.position = Math.max(0, Math.min(1, f));
      invalidate();
   }
   
   /**
    * Sets the enabled flag.
    * @param enable
    */
   public void setSliderEnabled(boolean enable) {
      if(enable != enabled) {
         this.enabled = enable;
         invalidate();
      }
   }

   /**
    * @param listener the listener to set
    */
   public void setSliderListener(SliderListener listener) {
      this.listener = listener;
   }
   
   /**
    * Replaces the cursor line paint, including the blend mode initPaints set.
    */
   public void setThumbPaint(Paint paint) {
      this.thumbPaint = paint;
   }
   
   public void setThumbVisible(boolean visible) {
      if(visible != thumbVisible) {
         thumbVisible = visible;
         invalidate();
      }
   }
}
