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
 * Touch-driven factory for arcs expressed as a single curve segment whose
 * control point is derived from the end point and the chord's midpoint,
 * turned by 90 degrees.
 */
public class ArcShape extends PathShapeTool {

   private TileDrawable element;
   private Geometry curve;

   public ArcShape(Editor host) {
      super(host);
   }

   @Override
   public TileDrawable create(float touchX, float touchY) {
      List<CubicSegment> items = new ArrayList<>(1);
      // Built with createLine; drag later sets only ctrl1, so ctrl2 keeps what createLine gave it.
      items.add(SegmentFactory.createLine(touchX, touchY, touchX, touchY));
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

   @Override
   public TileDrawable drag(float sx, float sy, float ex, float ey) {
      invalidate(element);

      // Update endpoint.
      CubicSegment cubic = (CubicSegment) ((Contour) curve.getContours().get(0)).getSegments()
         .get(0);
      cubic.x = ex;
      cubic.y = ey;

      // Control point from the end point and the chord's midpoint, turned by 90 degrees.
      float[] rotated = EditCodec.rotatePoint(ex, ey, 90,
         sx + (ex - sx) / 2, sy + (ey - sy) / 2);
      cubic.control1X = rotated[0];
      cubic.control1Y = rotated[1];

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
      return 6;
   }
}
