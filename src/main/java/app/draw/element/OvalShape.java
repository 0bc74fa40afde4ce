/*
 * Builds and reshapes an ellipse held in an Emitter, whose x and y are the centre and whose width
 * and height are the radii. create places a 1 by 1 ellipse at the touch point. drag spans it
 * between the start and current points, and finish returns the element and clears the state that
 * create set.
 */
package app.draw.element;

import app.scene.Emitter;
import app.scene.TileDrawable;
import app.ui.toolbar.Editor;
import app.ui.toolbar.ItemBase;

/**
 * Touch-driven factory for elliptical primitives.
 *
 * <p>Manages {@link Emitter} instances for ellipse geometry.
 */
public class OvalShape extends ItemBase {

   private TileDrawable element;
   private Emitter oval;

   public OvalShape(Editor host) {
      super(host);
   }

   @Override
   public TileDrawable create(float touchX, float touchY) {
      oval = new Emitter(touchX, touchY, 1f, 1f);
      element = new TileDrawable(oval);
      return element;
   }

   @Override
   public TileDrawable resize(TileDrawable element, float x, float y, float w, float h) {
      Emitter oval = element.getEllipse();
      invalidate(element);

      // Negative sizes are flipped and the origin moved back, so the box below always runs right
      // and down from (x, y).
      if (w < 0) {
         w = -w;
         x -= w;
      }
      if (h < 0) {
         h = -h;
         y -= h;
      }

      float rx = w / 2;
      float ry = h / 2;
      oval.width = rx;
      oval.height = ry;
      oval.x = x + rx;
      oval.y = y + ry;
      invalidate(element);

      return element;
   }

   @Override
   public void reset() {
      oval = null;
      element = null;
   }

   @Override
   public TileDrawable drag(float startX, float startY, float endX, float endY) {
      Emitter oval = this.oval;
      invalidate(element);
      oval.x = (startX + endX) / 2;
      oval.y = (startY + endY) / 2;
      // Each radius is half the drag span, with a floor of 1: (10,10) to (30,11) gives centre
      // (20,10.5), x radius 10 and y radius 1 (0.5 raised to 1).
      oval.width = Math.max(1, Math.abs(endX - startX) / 2);
      oval.height = Math.max(1, Math.abs(endY - startY) / 2);
      invalidate(element);
      return element;
   }

   @Override
   public TileDrawable finish() {
      TileDrawable result = element;
      oval = null;
      element = null;
      return result;
   }

   @Override
   public int getShapeType() {
      return 5;
   }
}
