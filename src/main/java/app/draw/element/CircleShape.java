/*
 * Builds and reshapes a circle held in a Position, whose x and y are the centre and z the radius.
 * create starts a radius-1 circle at the touch point. drag sets the radius from the start point to
 * the current point, and finish returns the element and clears the fields. drag must therefore
 * come after create and before finish or reset. resize works on any element passed in and fits the
 * circle inside a box.
 */
package app.draw.element;

import app.scene.Position;
import app.scene.TileDrawable;
import app.ui.toolbar.Editor;
import app.ui.toolbar.ItemBase;

/**
 * Touch-driven factory for circular primitives.
 *
 * <p>Constructs and updates {@link Position} instances from tap input.
 * Applies snap-to-grid quantization if enabled and enforces a minimum radius.
 */
public class CircleShape extends ItemBase {

   private TileDrawable element;
   private Position circle;

   public CircleShape(Editor host) {
      super(host);
   }

   @Override
   public TileDrawable create(float touchX, float touchY) {
      circle = new Position(touchX, touchY, 1f);
      element = new TileDrawable(circle);
      return element;
   }

   @Override
   public TileDrawable resize(TileDrawable element, float x, float y, float width, float height) {
      Position circle = element.getCircle();
      invalidate(element);

      // A negative size means the box was dragged back, so the origin moves by that amount: x 50
      // with width -20 becomes x 30 with width 20.
      if (width < 0) {
         width = -width;
         x -= width;
      }
      if (height < 0) {
         height = -height;
         y -= height;
      }

      circle.x = x + width / 2;
      circle.y = y + height / 2;
      // Half the shorter side is the radius: a 40 by 20 box gives 10.
      float diameter = Math.min(width, height) / 2;
      float minRadius = 0.5f;
      circle.z = Math.max(minRadius, host.isGridEnabled() ? host.snapCoordinate(diameter) : diameter);
      invalidate(element);

      return element;
   }

   @Override
   public void reset() {
      circle = null;
      element = null;
   }

   @Override
   public TileDrawable drag(float startX, float startY, float endX, float endY) {
      Position circle = this.circle;
      // Invalidating both before and after the change repaints the old area and the new area of
      // the circle.
      invalidate(element);

      float dx = Math.abs(endX - startX);
      float dy = Math.abs(endY - startY);

      circle.x = startX;
      circle.y = startY;
      float distance = (float) Math.sqrt(dx * dx + dy * dy);
      float minRadius = 0.5f;
      // With the grid on, the radius is snapped before the 0.5 floor applies; a drag from (0,0) to
      // (3,4) gives radius 5.
      circle.z = Math.max(minRadius, host.isGridEnabled() ? host.snapCoordinate(distance) : distance);
      invalidate(element);

      return element;
   }

   @Override
   public TileDrawable finish() {
      TileDrawable result = element;
      circle = null;
      element = null;
      return result;
   }

   @Override
   public int getShapeType() {
      return 4;
   }
}
