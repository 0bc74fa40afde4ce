package app.draw.element;

import app.scene.Contour;
import app.scene.CubicSegment;
import app.scene.Geometry;
import app.scene.TileDrawable;
import app.ui.toolbar.Editor;
import app.ui.toolbar.EditCodec;
import app.ui.toolbar.PathShapeTool;
import app.ui.toolbar.SegmentFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch-driven factory for cubic Bezier curves.
 *
 * <p>Dragging moves the end point; both control points are derived from
 * the points one third and two thirds of the way along the chord, turned
 * by 90 degrees with {@link EditCodec#rotatePoint}.
 */
public class CurveShape extends PathShapeTool {

   private TileDrawable element;
   private Geometry curve;

   public CurveShape(Editor host) {
      super(host);
   }

   @Override
   public TileDrawable create(float touchX, float touchY) {
      List<CubicSegment> items = new ArrayList<>(1);
      // All three points start at the touch point, so the segment has no length until the first
      // drag.
      items.add(SegmentFactory.createCubic(touchX, touchY, touchX, touchY, touchX, touchY));
      List<Contour> contours = new ArrayList<>(1);
      contours.add(new Contour((byte) 0, touchX, touchY, items));
      curve = new Geometry(contours);
      element = new TileDrawable(curve);
      return element;
   }

   @Override
   public void reset() {
      element = null;
      curve = null;
   }

   /**
    * Moves the end point and recomputes both control points.
    *
    * @param sx Start point x.
    * @param sy Start point y.
    * @param ex Current end point x.
    * @param ey Current end point y.
    */
   @Override
   public TileDrawable drag(float sx, float sy, float ex, float ey) {
      invalidate(element);

      // Relies on the layout built in create: one contour holding one cubic segment.
      CubicSegment cubic = (CubicSegment) ((Contour) curve.getContours().get(0)).getSegments()
         .get(0);

      // Update the end point.
      cubic.x = ex;
      cubic.y = ey;

      // Point two thirds of the way from start to end.
      float dx = ex - sx;
      float dy = ey - sy;
      // dx is a float, so 2 / 3 is not truncated. A start of 0 and an end of 30 give 20 here and
      // 10 for the one-third point.
      float p2x = sx + dx * 2 / 3;
      float p2y = sy + dy * 2 / 3;
      // Point one third of the way from start to end.
      float controlX = sx + dx / 3;
      float controlY = sy + dy / 3;

      // First control point: two-thirds and one-third points turned by 90 degrees.
      float[] pivot = EditCodec.rotatePoint(p2x, p2y, 90, controlX, controlY);
      float pivotX = pivot[0];
      float pivotY = pivot[1];

      // Second control point: end point and two-thirds point turned by -90 degrees.
      float[] compensate = EditCodec.rotatePoint(ex, ey, -90, p2x, p2y);
      float cx = compensate[0];
      float cy = compensate[1];

      cubic.control1X = pivotX;
      cubic.control1Y = pivotY;
      cubic.control2X = cx;
      cubic.control2Y = cy;

      invalidate(element);
      return element;
   }

   @Override
   public TileDrawable finish() {
      TileDrawable result = element;
      element = null;
      curve = null;
      return result;
   }

   @Override
   public int getShapeType() {
      return 7;
   }
}
