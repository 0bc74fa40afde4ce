package app.draw.element;

import android.graphics.RectF;

import app.scene.FrameNode;
import app.scene.Grid;
import app.scene.Insets;
import app.scene.MessageUnion;
import app.scene.Rect2;
import app.scene.Size2D;
import app.scene.Sprite;
import app.scene.TileDrawable;
import app.scene.Vector2;
import app.ui.toolbar.EditCodec;
import app.ui.toolbar.Editor;
import app.ui.toolbar.ItemBase;

import java.util.ArrayList;
import java.util.List;

/**
 * A re-scale-only shape: takes a {@code TileDrawable} element and a bounding
 * rect and emits a new {@code FrameNode} in which every element's vertex
 * coordinates have been scaled such that the old bounds map to the new bounds.
 */
public class PathResizer extends ItemBase {

   public PathResizer(Editor host) {
      super(host);
   }

   /**
    * Scales a coordinate along one axis from an origin anchor point.
    *
    * @param p      old coordinate
    * @param origin old anchor coordinate
    * @param resize offset subtracted from the result
    * @param ratio  scale factor (new/old)
    */
   private static float scaleCoord(float p, float origin, float resize, float ratio) {
      // p=20, origin=10, ratio=3, resize=0 gives 40.
      return (p - origin) * ratio + origin - resize;
   }

   @Override
   public TileDrawable create(float touchX, float touchY) {
      // This tool only rescales existing frames; create, drag and finish all return null.
      return null;
   }

   /**
    * Rebuilds the frame so every vertex in the old element is scaled to fit
    * {@code [x, y, w, h]}.
    *
    * @param element the {@code TileDrawable} to modify.
    * @param x       new bounding rect left (world coords).
    * @param y       new bounding rect top.
    * @param w       new bounding rect width.
    * @param h       new bounding rect height.
    * @return the new {@code TileDrawable}, already invalidated.
    */
   @Override
   public TileDrawable resize(TileDrawable element, float x, float y, float w, float h) {
      FrameNode board = element.getPath();
      invalidate(element);

      // x is moved while w is still negative: x=100, w=-30 becomes x=70, w=30.
      if (w < 0) {
         x -= -w;
         w = -w;
      }
      if (h < 0) {
         y -= -h;
         h = -h;
      }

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

      // A new item list is built; the items of the source frame are only read.
      List<MessageUnion> items = board.getCommands();
      int capacity = items.size();
      List<MessageUnion> items2 = new ArrayList<>(capacity);

      for (MessageUnion e : items) {
         switch (e.getKind()) {
            // A single point, scaled like any vertex.
            case 2 -> {
               Vector2 point = e.asVector();
               float newX = scaleCoord(point.x, left, 0, scaleX);
               float newY = scaleCoord(point.y, top, 0, scaleY);
               items2.add(new MessageUnion(new Vector2(newX + deltaX, newY + deltaY)));
            }
            // Size2D values are moved like points, with the same shift, not just scaled.
            case 3 -> {
               Size2D size = e.asSize();
               float newX = scaleCoord(size.x, left, 0, scaleX);
               float newY = scaleCoord(size.y, top, 0, scaleY);
               items2.add(new MessageUnion(new Size2D(newX + deltaX, newY + deltaY)));
            }
            // Three points, each scaled like a vertex.
            case 4 -> {
               Insets cubic = e.asInsets();
               float newX1 = scaleCoord(cubic.x1, left, 0, scaleX);
               float newY1 = scaleCoord(cubic.y1, top, 0, scaleY);
               float newX2 = scaleCoord(cubic.x2, left, 0, scaleX);
               float newY2 = scaleCoord(cubic.y2, top, 0, scaleY);
               float newX3 = scaleCoord(cubic.x3, left, 0, scaleX);
               float newY3 = scaleCoord(cubic.y3, top, 0, scaleY);
               Insets scaled = new Insets(deltaX + newX1, deltaY + newY1, deltaX + newX2, deltaY + newY2,
                  deltaX + newX3, deltaY + newY3);
               items2.add(new MessageUnion(scaled));
            }
            // Two points, each scaled like a vertex.
            case 5 -> {
               Rect2 quad = e.asRect();
               float newX1 = scaleCoord(quad.x1, left, 0, scaleX);
               float newY1 = scaleCoord(quad.y1, top, 0, scaleY);
               float newX2 = scaleCoord(quad.x2, left, 0, scaleX);
               float newY2 = scaleCoord(quad.y2, top, 0, scaleY);
               Rect2 scaled = new Rect2(newX1 + deltaX, newY1 + deltaY, newX2 + deltaX, newY2 + deltaY);
               items2.add(new MessageUnion(scaled));
            }
            // The centre moves like a vertex. The radii are lengths, so they take only the ratio
            // with no shift. Angle and flags are copied unchanged.
            case 6 -> {
               Sprite sprite = e.asSprite();
               float newX = scaleCoord(sprite.x, left, 0, scaleX);
               float newY = scaleCoord(sprite.y, top, 0, scaleY);
               float radiusX = scaleX * sprite.radiusX;
               float radiusY = scaleY * sprite.radiusY;
               float angle = sprite.rotation;
               byte flags = sprite.flags;
               Sprite scaled = new Sprite(radiusX, radiusY, angle, flags, deltaX + newX, deltaY + newY);
               items2.add(new MessageUnion(scaled));
            }
            case 7 -> {
               // No coordinates to scale.
               Grid grid = new Grid();
               items2.add(new MessageUnion(grid));
            }
            default -> {
               // Other kinds are dropped.
            }
         }
      }

      FrameNode resized = new FrameNode(items2);
      EditCodec.copyRenderable(board, resized, true);

      // The old element was invalidated at the start and the new one here, so both areas redraw.
      // Callers must use the returned drawable.
      TileDrawable ret = new TileDrawable(resized);
      invalidate(ret);

      return ret;
   }

   @Override
   public void reset() {
      // No transient state.
   }

   @Override
   public TileDrawable drag(float startX, float startY, float endX, float endY) {
      return null;
   }

   @Override
   public TileDrawable finish() {
      return null;
   }

   @Override
   public int getShapeType() {
      // Reports the same type as PathShape.
      return 0;
   }
}
