/*
 * Builds a rectangle held in a TileLayer. create places a 1 by 1 box at the touch point, drag
 * spans it between the start and current points in either direction, and finish returns the
 * element and clears the state. resize returns null, so this tool offers no rescaling of an
 * existing rectangle.
 */
package app.draw.element;

import app.scene.TileDrawable;
import app.scene.TileLayer;
import app.ui.toolbar.Editor;
import app.ui.toolbar.ItemBase;

/**
 * Touch-driven factory for rectangular primitives.
 *
 * <p>Maps stylus input to {@link TileLayer} instances.
 * Always normalizes drag direction and enforces a one-pixel minimum size.
 */
public class RectShape extends ItemBase {

   private TileDrawable element;
   private TileLayer rect;

   public RectShape(Editor host) {
      super(host);
   }

   @Override
   public TileDrawable create(float touchX, float touchY) {
      rect = new TileLayer(touchX, touchY, 1, 1, false);
      element = new TileDrawable(rect);
      return element;
   }

   @Override
   public TileDrawable resize(TileDrawable element, float x, float y, float w, float h) {
      return null;
   }

   @Override
   public void reset() {
      rect = null;
      element = null;
   }

   @Override
   public TileDrawable drag(float startX, float startY, float endX, float endY) {
      TileLayer rect = this.rect;
      invalidate(element);
      // The smaller corner and absolute spans let a drag run any way: (30,20) to (10,25) gives
      // origin (10,20) and size 20 by 5, and a zero span is raised to 1.
      rect.originX = Math.min(startX, endX);
      rect.originY = Math.min(startY, endY);
      rect.width = Math.max(1, Math.abs(endX - startX));
      rect.height = Math.max(1, Math.abs(endY - startY));
      invalidate(element);
      return element;
   }

   @Override
   public TileDrawable finish() {
      TileDrawable result = element;
      rect = null;
      element = null;
      return result;
   }

   @Override
   public int getShapeType() {
      return 2;
   }
}
