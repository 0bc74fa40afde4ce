package app.draw.element;

import android.graphics.RectF;

import app.scene.TileDrawable;
import app.scene.Widget;
import app.ui.toolbar.EditCodec;
import app.ui.toolbar.Editor;
import app.ui.toolbar.ItemBase;

/**
 * Touch-driven factory for line segment primitives.
 *
 * <p>Transforms stylus tap and drag gestures into {@link Widget} instances.
 * Respects negative drag directions by flipping the origin point.
 */
public class LineShape extends ItemBase {

   TileDrawable element;
   Widget line;

   public LineShape(Editor host) {
      super(host);
   }

   /**
    * Scales a coordinate along one axis from an origin anchor point.
    *
    * @param p      The old coordinate to transform.
    * @param origin The old coordinate of the anchor point.
    * @param resize Offset subtracted from the result.
    * @param ratio  The scale ratio (newLen / oldLen).
    */
   private static float scaleCoord(float p, float origin, float resize, float ratio) {
      // p=20, origin=10, ratio=3, resize=0 gives 40.
      return (p - origin) * ratio + origin - resize;
   }

   @Override
   public TileDrawable create(float touchX, float touchY) {
      // width and height hold the end point, not a size; drag writes the current touch there.
      line = new Widget(touchX, touchY, touchX, touchY);
      element = new TileDrawable(line);
      return element;
   }

   /**
    * Repositions and rescales a {@link Widget}. Flips negative drag directions
    * by translating origin and scaling length from the anchor point.
    */
   @Override
   public TileDrawable resize(TileDrawable element, float x, float y, float w, float h) {
      // A negative size is flipped and the origin moved: x=100, w=-30 becomes x=70, w=30.
      if (w < 0) {
         w = -w;
         x -= w;
      }
      if (h < 0) {
         h = -h;
         y -= h;
      }

      Widget board2 = element.getLine();
      invalidate(element);

      RectF rect = new RectF();
      EditCodec.getShapeBounds(element, rect);
      float scaleX = rect.width() == 0 ? 1 : w / rect.width();
      float scaleY = rect.height() == 0 ? 1 : h / rect.height();
      float left = rect.left;
      float left2 = x;
      float deltaX = left2 - left;
      float top = rect.top;
      float top2 = y;
      float deltaY = top2 - top;

      // Both end points scale about the old top-left corner, then shift by how far that corner
      // moved.
      board2.x = scaleCoord(board2.x, left, 0, scaleX) + deltaX;
      board2.y = scaleCoord(board2.y, top, 0, scaleY) + deltaY;
      float endX = board2.width;
      float originX = left;
      board2.width = deltaX + scaleCoord(endX, originX, 0, scaleX);
      float endY = board2.height;
      float originY = top;
      board2.height = deltaY + scaleCoord(endY, originY, 0, scaleY);
      invalidate(element);

      return element;
   }

   @Override
   public void reset() {
      line = null;
      element = null;
   }

   @Override
   public TileDrawable drag(float startX, float startY, float endX, float endY) {
      invalidate(element);
      Widget line = this.line;
      line.width = endX;
      line.height = endY;
      invalidate(element);
      return element;
   }

   @Override
   public TileDrawable finish() {
      TileDrawable result = element;
      line = null;
      element = null;
      return result;
   }

   @Override
   public int getShapeType() {
      return 1;
   }
}
