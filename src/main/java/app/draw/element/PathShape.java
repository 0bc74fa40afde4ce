/*
 * Records a freehand stroke as a PathInput fed by a StrokeSmoother, and also builds two-point
 * lines, rescaled copies and Bezier copies of such paths. create seeds the smoother and a
 * TransientState cache, whose offsetX/offsetY hold the running minimum and scaleX/scaleY the
 * running maximum of the stroke. drag feeds each new point in, grows that box and repaints only
 * the box. finish returns the element and clears it. createLine, resize and copyPath each return a
 * new element that is not stored as the stroke in progress.
 */
package app.draw.element;

import android.graphics.RectF;

import app.path.smoothing.BezierConverter;
import app.path.smoothing.StrokeSmoother;
import app.scene.Geometry;
import app.scene.PathInput;
import app.scene.TileDrawable;
import app.scene.TransientState;
import app.ui.toolbar.EditCodec;
import app.ui.toolbar.Editor;
import app.ui.toolbar.ItemBase;
import app.util.FilterMatrix;

/**
 * Touch-driven factory for freehand and multi-segment polyline primitives.
 *
 * <p>Feeds touch points into a {@link StrokeSmoother}. Supports stroke
 * start/extend/finish lifecycle plus line creation and path copying.
 */
public class PathShape extends ItemBase {

   /**
    * Smoother built by create and fed by drag; drag stops early when addPoint returns false.
    */
   StrokeSmoother pathBuilder;
   TileDrawable element;
   PathInput pathElement;
   float startX;
   float startY;
   /**
    * Latest point accepted by the smoother; drag updates it only after addPoint succeeds.
    */
   float lastX;
   float lastY;

   public PathShape(Editor host) {
      super(host);
   }

   private static float scaleCoord(float p, float origin, float offset, float ratio) {
      return ratio * (p - origin) + origin - offset;
   }

   @Override
   public boolean isPath() {
      return true;
   }

   @Override
   public TileDrawable create(float touchX, float touchY) {
      lastX = touchX;
      startX = touchX;
      lastY = touchY;
      startY = touchY;
      pathBuilder = new StrokeSmoother();
      FilterMatrix path = pathBuilder.getPath();
      pathElement = new PathInput((byte) 1, path);
      pathElement.enabled = true;
      pathBuilder.addPoint(touchX, touchY);
      // The cache starts as a zero-size box at the touch point, which drag then grows corner by
      // corner.
      TransientState bounds = pathElement.cache = new TransientState();
      bounds.scaleX = touchX;
      bounds.offsetX = touchX;
      bounds.scaleY = touchY;
      bounds.offsetY = touchY;
      element = new TileDrawable(pathElement);
      return element;
   }

   @Override
   public TileDrawable createLine(float x1, float y1, float x2, float y2) {
      if (x1 == x2 && y1 == y2) {
         // Identical points: nudge the end so the line has a length.
         y2 += 0.1f;
      }

      // Drops any stroke in progress; the returned line is not kept in the fields, so drag and
      // finish do not act on it.
      pathElement = null;
      element = null;
      pathBuilder = null;

      FilterMatrix poly = new FilterMatrix(4);
      poly.addPair(x1, y1);
      poly.addPair(x2, y2);
      pathElement = new PathInput((byte) 1, poly);
      TransientState bounds = pathElement.cache = new TransientState();
      // The cache box comes from the sorted ends, so a line from (5,2) to (1,8) gets minimum (1,2)
      // and maximum (5,8).
      bounds.offsetX = Math.min(x1, x2);
      bounds.scaleX = Math.max(x1, x2);
      bounds.offsetY = Math.min(y1, y2);
      bounds.scaleY = Math.max(y1, y2);
      return new TileDrawable(pathElement);
   }

   /**
    * Scales and translates existing path vertices to match a new bounding rect.
    * Computes scale ratios from old-to-new bounds and applies to each (x,y) pair.
    */
   @Override
   public TileDrawable resize(TileDrawable element, float x, float y, float w, float h) {
      PathInput line = element.getPolyline();
      invalidate(element);

      RectF bounds = new RectF();
      EditCodec.getShapeBounds(element, bounds);
      // A zero-size side keeps scale 1, which avoids dividing by zero; the points on that axis are
      // then only shifted.
      float scaleX = bounds.width() == 0 ? 1 : w / bounds.width();
      float scaleY = bounds.height() == 0 ? 1 : h / bounds.height();

      float browserX = bounds.left;
      float viewportX = x;
      // deltaX and deltaY move the old top-left corner onto (x, y) after scaling about that
      // corner.
      float deltaX = viewportX - browserX;
      float browserY = bounds.top;
      float viewportY = y;
      float deltaY = viewportY - browserY;

      FilterMatrix points = line.target;
      int n = points.size();
      // Clearing the low bit rounds the count down to even so no x is read without its y; 7
      // becomes 6.
      n &= -2;
      float[] pts = points.array();

      float[] p2 = new float[n];
      for (int i = 0; i < n; i += 2) {
         float currentX = pts[i];
         float originX = browserX;
         float bounceX = 0;
         // Old left 10, width 20, new x 50, width 40: a point at 20 maps to (20-10)*2+10+40 = 70.
         p2[i] = deltaX + scaleCoord(currentX, originX, bounceX, scaleX);
         float currentY = pts[i + 1];
         float originY = browserY;
         float bounceY = 0;
         p2[i + 1] = deltaY + scaleCoord(currentY, originY, bounceY, scaleY);
      }

      FilterMatrix scaled = FilterMatrix.wrap(p2);

      PathInput line2 = new PathInput(line.kind, scaled);
      line2.enabled = line.enabled;
      // The old line is left as it was; the returned element wraps the new PathInput.
      EditCodec.copyRenderable(line, line2, true);

      TileDrawable ret = new TileDrawable(line2);
      invalidate(ret);

      return ret;
   }

   @Override
   public boolean canExtend(TileDrawable element) {
      return false;
   }

   @Override
   public void reset() {
      pathElement = null;
      element = null;
   }

   @Override
   public TileDrawable copyPath(TileDrawable element) {
      PathInput line = element.getPolyline();
      Geometry line2 = BezierConverter.toBezierPath(line);
      return new TileDrawable(line2);
   }

   @Override
   public TileDrawable drag(float sx, float sy, float ex, float ey) {
      // A point the smoother declines leaves the last point, bounds and repaint untouched.
      if (!pathBuilder.addPoint(ex, ey)) {
         return element;
      }

      lastX = ex;
      lastY = ey;

      PathInput line2 = pathElement;

      TransientState cache = line2.cache;
      // With no cache, getShapeBounds is called on the element and line2.cache is then read again,
      // so the code relies on that call to set it.
      if (cache == null) {
         EditCodec.getShapeBounds(element, tmpRect);
         cache = line2.cache;
      }

      cache.frame++;

      float minX = cache.offsetX;
      // Because the minimum never exceeds the maximum, a point below the minimum cannot also be
      // above the maximum; a box from 10 to 30 with x 5 becomes 5 to 30.
      if (ex < minX) {
         cache.offsetX = ex;
      } else {
         float maxX = cache.scaleX;
         if (ex > maxX) {
            cache.scaleX = ex;
         }
      }

      float minY = cache.offsetY;
      if (ey < minY) {
         cache.offsetY = ey;
      } else {
         float maxY = cache.scaleY;
         if (ey > maxY) {
            cache.scaleY = ey;
         }
      }

      // Only the grown bounding box is repainted, passed together with the stroke width, rather
      // than the whole element.
      invalidateRect(cache.offsetX, cache.offsetY, cache.scaleX, cache.scaleY, line2.strokeWidth);

      return element;
   }

   @Override
   public TileDrawable finish() {
      TileDrawable result = element;
      // pathBuilder is not cleared here; create replaces it before the next stroke.
      pathElement = null;
      element = null;
      return result;
   }

   @Override
   public int getShapeType() {
      return 0;
   }
}
