package app.slider;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

import app.core.AppActivity;
import app.ui.toolbar.BaseButton;

import java.util.ArrayList;
import java.util.List;

/** Widget that allows the user to change the value of something by dragging a thumb horizontally
 * (or vertically) in a bar, or rather a channel. Otherwise known as a "scrollbar", "seek bar" or
 * "position slider". */
public abstract class AbstractSlider extends BaseButton {
   /** Flag to indicate tick marks should appear on the top side of a horizontal slider. */
   public static final int TICKS_TOP = 1;
   /** Flag to indicate tick marks should appear on the bottom side of a horizontal slider. */
   public static final int TICKS_BOTTOM = 2;
   /** Flag to indicate tick marks should appear on the left side of a vertical slider. */
   public static final int TICKS_LEFT = 4;
   /** Flag to indicate tick marks should appear on the right side of a vertical slider. */
   public static final int TICKS_RIGHT = 8;
   // tick flags

   protected static final int DEFAULT_BAR_COLOR = 0xff282828;
   protected static final int DEFAULT_BAR_THICKNESS = 12;
   protected static final int DEFAULT_THUMB_THICKNESS = 24;
   protected static final int DEFAULT_THUMB_LENGTH = 24;
   protected static final int DEFAULT_STROKE_WIDTH = 2;
   protected static final int DEFAULT_HASH_DIV_COUNT = 10;
   private static final int DEFAULT_SIZE = 36;
   private static final int TICK_COLOR = 0xffa0a0a0;
   private final List<ChangeListener> listeners = new ArrayList<>(2);
   protected final RectF rect = new RectF();
   protected final Path path = new Path();
   private boolean reversePolarity;
   private int flags, hashDivCount=DEFAULT_HASH_DIV_COUNT, barColor = DEFAULT_BAR_COLOR;
   private Path thumbPath;
   private BlurMaskFilter blurFilter;
   private final Paint fillPaint, strokePaint;
   private float thumbPos;
   private Shader barShader, thumbShader;
   private LinearGradient thumbLightGradient, thumbDarkGradient;
   private boolean fireOnRelease;

   protected AbstractSlider(Context context, AppActivity activity) {
      super(context, activity);
      fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      fillPaint.setStyle(Paint.Style.FILL);
      strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      strokePaint.setStyle(Paint.Style.STROKE);
      strokePaint.setStrokeWidth(Math.round(DEFAULT_STROKE_WIDTH * getDensity()));
   }
   private void notifyListeners(float value, boolean user){
      // Listeners are called in the order they were added. Adding or removing a listener from
      // inside a callback will throw ConcurrentModificationException.
      for(ChangeListener listener : listeners)
         listener.onValueChanged(this, value, user);
   }
   protected Path createHorizontalBarPath(int width, int height){
      Path p = path;
      RectF r = rect;
      float radius = getThumbThickness() / 2f;
      float thickness = getBarThickness();
      p.reset();
      p.moveTo(radius, 0);
      p.lineTo(width - radius, 0);
      r.set(width - radius, 0, width, thickness);
      // The bar ends are half-ellipses whose width is half the thumb thickness. The shared path is
      // reset and reused on every call, so callers must not keep it.
      p.arcTo(r, 270, 180);
      p.lineTo(radius, thickness);
      r.set(0, 0, radius, thickness);
      p.arcTo(r, 90, 180);
      p.close();
      return p;
   }
   protected void drawThumb(Canvas canvas, float size) {
      float sw = getDensity(), radius = size / 2f, swh = sw / 2f;
      Paint fp = getFillPaint(), sp = getStrokePaint();
      LinearGradient lightGrad = thumbLightGradient, darkGrad = thumbDarkGradient;
      if (lightGrad == null)
         thumbLightGradient = lightGrad =
                  new LinearGradient(radius, 0, radius, size, 0xff3a3a3a, 0xff5e5e5e, Shader.TileMode.CLAMP);
      if (darkGrad == null)
         thumbDarkGradient = darkGrad =
                  new LinearGradient(radius, 0, radius, size, 0xff5e5e5e, 0xff3a3a3a, Shader.TileMode.CLAMP);
      fp.setStyle(Paint.Style.FILL);
      fp.setColor(Color.BLACK);
      // getFillPaint has just cleared the shader, so the gradient is set after it. The gradients
      // are cached in local coordinates, and the canvas is translated to the thumb before this is
      // called.
      fp.setShader(lightGrad);
      canvas.drawCircle(radius, radius, radius, fp);
      sp.setStyle(Paint.Style.STROKE);
      sp.setColor(0xff404040);
      sp.setStrokeWidth(sw);
      sp.setShader(null);
      sp.setMaskFilter(null);
      // The outer ring is inset by half the stroke so it stays inside the circle. The inner ring
      // uses the reversed gradient to give a bevel.
      canvas.drawCircle(radius, radius, radius - swh, sp);
      sp.setColor(Color.BLACK);
      sp.setStrokeWidth(sw*2);
      sp.setShader(darkGrad);
      canvas.drawCircle(radius, radius, radius - sw - swh, sp);
   }
   // draw the tick marks of a horizontal slider
   protected abstract void drawHorizontalTicks(Canvas canvas, int width, int height);
   protected void drawHorizontalTickMarks(Canvas canvas, int width, int height, int divs, int flags){
      float sw = getDensity();
      Paint paint = getStrokePaint();
      paint.setColor(TICK_COLOR);
      paint.setStrokeWidth(Math.round(2*sw));
      float thickness = getThumbThickness(), length = getThumbLength();
      // divs+1 ticks are spread evenly between the thumb centre's extreme positions, so the ends
      // line up with the thumb at 0 and 1. For example, width 200, thickness 24 and divs 10 give a
      // spacing of 17.6.
      float x = thickness / 2f, dx = (width - thickness) / divs;
      int mid = divs >> 1, x1 = Math.round(x);
      // lm is the gap between the view edge and the thumb's side, so the ticks fill the space
      // outside the thumb's extent.
      float lm = (height - length) / 2f, lb = lm + length, ls=lm/2f, len;
      for(int i=0; i <= divs; i++){
         // The end ticks and the middle tick use the full margin length, and the others use half.
         // For odd divs, the middle is at divs/2 rounded down.
         len = (i == 0 || i == mid || i == divs ? lm : ls);
         if((flags & TICKS_TOP) != 0) canvas.drawLine(x1, lm - len, x1, lm, paint);
         if((flags & TICKS_BOTTOM) != 0) canvas.drawLine(x1, lb, x1, lb + len, paint);
         x += dx;
         x1 = Math.round(x);
      }
   }
   /** Add a change listener. */
   public void addListener(ChangeListener listener) {
      // Null and duplicate listeners are ignored, so each listener gets one call per change.
      if ((listener != null) && !listeners.contains(listener))
         listeners.add(listener);
   }
   protected Path createThumbPath(int width, int height) {
      Path p = thumbPath;
      // The path is built once and cached until the next configuration change. Later size changes
      // are ignored until then.
      if (p == null) {
         p = thumbPath = new Path();
         RectF r = rect;
         if (width > height)
            r.set(0, 0, getThumbThickness(), getThumbLength());
         else
            r.set(0, 0, getThumbLength(), getThumbThickness());
         p.addOval(r, Path.Direction.CW);
      }
      return p;
   }
   // draw the tick marks of a vertical slider
   protected abstract void drawVerticalTicks(Canvas canvas, int width, int height);
   protected void drawVerticalTickMarks(Canvas canvas, int width, int height, int divs, int flags){
      float sw = getDensity();
      Paint paint = getStrokePaint();
      paint.setColor(TICK_COLOR);
      paint.setStrokeWidth(Math.round(2*sw));
      float thickness = getThumbThickness(), length = getThumbLength();
      // This mirrors drawHorizontalTickMarks with the axes swapped, using the height for spacing
      // and the width for the margins.
      float y = thickness / 2f, dy = (height - thickness) / divs;
      int mid = divs >> 1, y1 = Math.round(y);
      float lm = (width - length) / 2f, lb = lm + length, ls=lm/2f, len;
      for(int i=0; i <= divs; i++){
         len = (i == 0 || i == mid || i == divs ? lm : ls);
         if((flags & TICKS_LEFT) != 0) canvas.drawLine(lm - len, y1, lm, y1, paint);
         if((flags & TICKS_RIGHT) != 0) canvas.drawLine(lb, y1, lb + len, y1, paint);
         y += dy;
         y1 = Math.round(y);
      }
   }
   /** Remove a change listener. */
   public void removeListener(ChangeListener listener) {
      if (listener != null)
         listeners.remove(listener);
   }
   @Override
   protected String getLogTag() {
      return "ASL";
   }
   protected Shader createBarShader(int width, int height) {
      Shader shader = barShader;
      // The gradient runs across the bar's thickness: vertical for a horizontal bar, horizontal
      // for a vertical one. It is cached after the first call.
      if (shader == null)
         if (width > height)
            barShader = new LinearGradient(width * .5f, 0, width * .5f, height, 0xff505050, TICK_COLOR, Shader.TileMode.CLAMP);
         else
            barShader = new LinearGradient(0, height * .5f, width, height * .5f, 0xff505050, TICK_COLOR, Shader.TileMode.CLAMP);
      return barShader;
   }
   // draw the bar of a horizontal slider
   protected abstract void drawHorizontalBarLayer(Canvas canvas, int width, int height);
   // the result is not stored in thumbShader, so a new shader is built on each call
   protected Shader createThumbShader(int width, int height) {
      Shader shader = thumbShader;
      if (shader == null) {
         float radialSize, thickness, length;
         if (width > height) {
            thickness = getThumbThickness();
            length = getThumbLength();
         } else {
            thickness = getThumbLength();
            length = getThumbThickness();
         }
         // The radius is kept above zero so the RadialGradient constructor never gets a zero
         // radius when both thumb sizes are 0.
         radialSize = Math.max(0.01f, Math.max(thickness,length)*.5f);
         float scaleX, scaleY;
         // The shorter axis is scaled relative to the longer one. For example, thickness 24 and
         // length 48 give scaleX 0.5. The gradient then becomes an ellipse matching the thumb.
         if (thickness < length) {
            scaleX = length == 0 ? 0 : thickness / length;
            scaleY = 1;
         } else {
            scaleX = 1;
            scaleY = thickness == 0 ? 0 : length / thickness;
         }
         float centerX = thickness * .5f;
         float centerY = length * .5f;
         // The centre is divided by the scale on the squashed axis so that, after the local matrix
         // scales it, it lands back at the middle of the thumb.
         if (scaleX == 1) {
            if (scaleY != 0)
               centerY /= scaleY;
         } else {
            if (scaleX != 0)
               centerX /= scaleX;
         }
         shader = new RadialGradient(centerX, centerY, radialSize, 0xffffff, 0xc0ffffff, Shader.TileMode.CLAMP);
         // Circular thumbs need no matrix. The scale replaces any existing local matrix rather
         // than composing with it.
         if (thickness != length) {
            Matrix matrix = new Matrix();
            shader.getLocalMatrix(matrix);
            matrix.setScale(scaleX, scaleY);
            shader.setLocalMatrix(matrix);
         }
      }
      return shader;
   }
   // draw the bar of a vertical slider
   protected abstract void drawVerticalBarLayer(Canvas canvas, int width, int height);
   protected Path createVerticalBarPath(int w, int h){
      Path p = path;
      RectF r = rect;
      float radius = getThumbThickness() / 2f;
      float thickness = getBarThickness();
      p.reset();
      p.moveTo(0, h - radius);
      p.lineTo(0, radius);
      r.set(0, 0, thickness, radius);
      // The caps here are half-ellipses with height equal to half the thumb thickness. This reuses
      // the same shared path and rect as the horizontal bar.
      p.arcTo(r, 180, 180);
      p.lineTo(thickness, h - radius);
      r.set(0, h - radius, thickness, h);
      p.arcTo(r, 0, 180);
      p.close();
      return p;
   }
   protected void drawHorizontalBar(Canvas canvas, int width, int height){
      float sw = getDensity();
      Path path = createHorizontalBarPath(width, height);
      float barThickness = getBarThickness();
      Paint fillPaint = getFillPaint();
      fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      fillPaint.setStrokeWidth(Math.round(sw));
      fillPaint.setColor(barColor);
      Paint gradPaint = getStrokePaint();
      gradPaint.setStrokeWidth(Math.round(DEFAULT_STROKE_WIDTH * getDensity()));
      Shader shader = createBarShader(width, height);
      gradPaint.setShader(shader);
      // This centres the bar vertically. The +1 shifts it half a pixel down, which the vertical
      // bar does not do.
      float y = (height - barThickness + 1) / 2f;
      canvas.translate(0, y);
      // The flat fill is drawn first so the gradient outline stays on top of it.
      canvas.drawPath(path, fillPaint);
      canvas.drawPath(path, gradPaint);
      // The translation is undone so later layers draw in view coordinates.
      canvas.translate(0, -y);
   }
   protected void drawVerticalBar(Canvas canvas, int width, int height){
      float sw = getDensity();
      Path path = createVerticalBarPath(width, height);
      float barThickness = getBarThickness();
      Paint fillPaint = getFillPaint();
      fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      fillPaint.setStrokeWidth(Math.round(sw));
      fillPaint.setColor(barColor);
      Paint gradPaint = getStrokePaint();
      gradPaint.setStrokeWidth(Math.round(DEFAULT_STROKE_WIDTH * getDensity()));
      Shader shader = createBarShader(width, height);
      gradPaint.setShader(shader);
      float x = (width - barThickness) / 2f;
      canvas.translate(x, 0);
      canvas.drawPath(path, fillPaint);
      canvas.drawPath(path, gradPaint);
      canvas.translate(-x, 0);
   }
   protected void drawHorizontalThumb(Canvas canvas, int width, int height){
      float thick = getThumbThickness();
      // The thumb's left edge moves over width minus thickness, so at pos 1 the thumb sits flush
      // with the right edge.
      float x = (width - thick) * thumbPos;
      float y = (height-thick)/2f;
      canvas.translate(x, y);
      drawThumb(canvas, thick);
      canvas.translate(-x, -y);
   }
   /** Get the color of the bar the thumb slides in. */
   public int getBarColor() {
      return barColor;
   }
   /** Get the thickness of the bar in which the draggable thumb runs. */
   protected abstract float getBarThickness();
   /** Get the Paint used to fill in shapes with positive space in the bounds of this widget. */
   protected Paint getFillPaint(){
      // The shared paint is reset on every call, so any shader or filter from an earlier draw does
      // not leak into the next shape.
      Paint p = fillPaint;
      p.setStyle(Paint.Style.FILL);
      p.setShader(null);
      p.setMaskFilter(null);
      return p;
   }
   /** Get the tick flags of this slider. See {@link #TICKS_TOP} and {@link #TICKS_LEFT}. */
   public int getFlags() {
      return flags;
   }
   /** Get the number of hash divisions, or ticks, on each side of this slider. */
   public int getHashDivCount() {
      return hashDivCount;
   }
   /** Get the position of the thumb along the path of the bar, which varies between 0 and 1. */
   public float getPos() {
      // thumbPos always measures from the left or top edge, and reverse polarity is applied only
      // here.
      return reversePolarity ? 1.0f-thumbPos : thumbPos;
   }
   @Override
   protected void onConfigurationChanged(Configuration config) {
      super.onConfigurationChanged(config);
      // Cached gradients, shaders and paths depend on density and size, so they are dropped on a
      // configuration change. They are rebuilt lazily on the next draw.
      thumbLightGradient = thumbDarkGradient = null;
      blurFilter = null;
      barShader = thumbShader = null;
      thumbPath = null;
      invalidate();
   }
   /** Get the Paint used to stroke the outlines of shapes in the bounds of this widget. */
   protected Paint getStrokePaint(){
      Paint p = strokePaint;
      p.setStyle(Paint.Style.STROKE);
      // This overwrites the width set by callers earlier, so set the width after obtaining the
      // paint.
      p.setStrokeWidth(DEFAULT_STROKE_WIDTH * getDensity());
      p.setShader(null);
      p.setMaskFilter(null);
      return p;
   }
   /** Get the length of the thumb, or slider puck being dragged. */
   protected abstract float getThumbLength();
   protected float getThumbPos() {
      return thumbPos;
   }
   /** Get the thickness of the thumb, or slider puck being dragged. */
   protected abstract float getThumbThickness();
   /** Remove all change listeners of this widget. */
   public void clearListeners() {
      listeners.clear();
   }
   protected void drawVerticalThumb(Canvas canvas, int width, int height){
      float thick = getThumbThickness();
      float x = (width - thick)/2f, y = thumbPos * (height-thick);
      canvas.translate(x, y);
      drawThumb(canvas, thick);
      canvas.translate(-x, -y);
   }
   // draw the thumb of a horizontal slider
   protected abstract void drawHorizontalThumbLayer(Canvas canvas, int width, int height);
   /** Get whether change events are fired only when the touch is released. */
   public boolean isFireOnRelease() {
      return fireOnRelease;
   }
   // draw the thumb of a vertical slider
   protected abstract void drawVerticalThumbLayer(Canvas canvas, int width, int height);
   /** Get whether the polarity (minimum and maximum positions) of this slider is reversed. */
   public boolean isReversePolarity() {
      return reversePolarity;
   }
   @Override
   protected void onDraw(Canvas canvas) {
      // The orientation is chosen from the aspect ratio: wider than tall is horizontal, and a
      // square view counts as vertical.
      int width = getWidth(), height = getHeight();
      if (width > height) {
         drawHorizontalTicks(canvas, width, height);
         drawHorizontalBarLayer(canvas, width, height);
         drawHorizontalThumbLayer(canvas, width, height);
      } else {
         drawVerticalTicks(canvas, width, height);
         drawVerticalBarLayer(canvas, width, height);
         drawVerticalThumbLayer(canvas, width, height);
      }
   }
   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // This always requests a fixed square size, ignoring the measure specs.
      int size = Math.round(DEFAULT_SIZE * getDensity());
      setMeasuredDimension(size, size);
   }
   // get touch coordinates in slider view, set position based on progress value
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      final int index = event.getActionIndex();
      int width = getWidth(), height = getHeight();
      // A view that has not been laid out cannot map touches to a position, so the event is left
      // unconsumed.
      if (!(width > 0 && height > 0))
         return false;
      float touchPos, thumbSpan, minPos, maxPos, thickness = getThumbThickness(), radius =
            thickness / 2;
      switch (event.getActionMasked()) {
         case MotionEvent.ACTION_DOWN:
         case MotionEvent.ACTION_MOVE:
            if (width > height) {
               thumbSpan = width - thickness;
               minPos = radius;
               maxPos = width - radius;
               touchPos = event.getX(index);
            } else {
               thumbSpan = height - thickness;
               minPos = radius;
               maxPos = height - radius;
               touchPos = event.getY(index);
            }
            // The touch is clamped to the range the thumb centre can reach, then mapped to 0..1.
            // For example, width 200 and thickness 24 give a span of 176, so a touch at x=100
            // gives (100-12)/176 = 0.5. thumbPos is stored in drawing orientation, and getPos
            // applies the polarity.
            thumbPos =
                  Math.max(0, Math.min(1, (Math.max(minPos, Math.min(touchPos, maxPos)) -
                        radius) / thumbSpan));
            invalidate();
            // When firing on release, moves only redraw. Returning here keeps the move from
            // falling through to the release branch.
            if (fireOnRelease)
               return true;
            // There is no break, so this falls through into ACTION_UP. There fireOnRelease is
            // false, so nothing is notified twice.
            notifyListeners(getPos(),true);
         // With fireOnRelease set, this is the single notification per gesture. Without it, the up
         // event reports nothing new.
         case MotionEvent.ACTION_UP:
            if (fireOnRelease)
               notifyListeners(getPos(),true);
            break;
      }
      return true;
   }
   /** Set the color of the bar the draggable thumb slides in. */
   public void setBarColor(int barColor) {
      if (barColor != this.barColor) {
         this.barColor = barColor;
         invalidate();
      }
   }
   /** Set whether change events are fired only when the touch is released. */
   public void setFireOnRelease(boolean fireOnRelease) {
      this.fireOnRelease = fireOnRelease;
   }
   /** Set the tick flags of this slider. See {@link #TICKS_TOP} and {@link #TICKS_LEFT}. */
   public void setFlags(int flags) {
      this.flags = flags;
   }
   /** Set the number of hash divisions, or ticks, on each side of this slider. */
   public void setHashDivCount(int hashDivCount) {
      this.hashDivCount = hashDivCount;
   }
   /** Set the position of the thumb along the path of the bar, which varies between 0 and 1. */
   public void setPos(float pos) {
      // NaN and negative values clamp to 0, and values above 1 clamp to 1. The value is then
      // flipped into drawing orientation before the comparison, so an unchanged position neither
      // redraws nor notifies.
      if (Float.isNaN(pos) || pos < 0)
         pos = 0;
      else if (pos > 1)
         pos = 1;
      if (reversePolarity)
         pos = 1 - pos;
      if (pos != thumbPos) {
         thumbPos = pos;
         invalidate();
         // Listeners get the caller-facing value and user=false, which lets them tell programmatic
         // changes from drags.
         notifyListeners(getPos(),false);
      }
   }
   /** Set whether the polarity (minimum and maximum positions) of this slider is reversed. */
   public void setReversePolarity(boolean value) {
      if (value != reversePolarity) {
         reversePolarity = value;
         // The stored position is mirrored so the thumb stays where it is on screen while getPos
         // now reports the opposite value. No listener is notified.
         thumbPos = 1 - thumbPos;
         invalidate();
      }
   }
}
