/*
 * Builds one path shape through the ToolbarActions returned by getActions and keeps the latest
 * wrapper in currentShape. addPoint and addCurvePoint start a path with newPath when none exists,
 * then add points, and moveCurvePoint adjusts the last controls; each invalidates the shape so it
 * is repainted. resize rescales a kind 8 shape (command list) or a kind 13 shape (contours) into
 * new bounds by building new objects. It then copies the remaining properties with
 * EditCodec.copyRenderable. editShape loads an existing geometry through startEditing, so later
 * add and move calls work on it.
 */
package app.ui.toolbar;

import android.graphics.RectF;
import android.util.Log;

import app.scene.Contour;
import app.scene.CubicSegment;
import app.scene.FrameNode;
import app.scene.Geometry;
import app.scene.Grid;
import app.scene.Insets;
import app.scene.MessageUnion;
import app.scene.Rect2;
import app.scene.Size2D;
import app.scene.Sprite;
import app.scene.TileDrawable;
import app.scene.Vector2;

import java.util.ArrayList;
import java.util.List;

/** Path tool that builds a single path shape and resizes existing shapes. */
public class ShapeTool extends PathShapeTool {
  public ShapeTool(Editor controller) {
    super(controller);
  }

  // Moves the end point of one path command; for kinds 4 and 5 the control points are recomputed
  // from the new start-to-end chord.
  @Deprecated
  static void applyPointEdit(MessageUnion point, float px, float py, float x2, float y2) {
    // start px, py
    // end  x2, y2
    switch (point.getKind()) {
      // Kind 3 keeps only an end point, which is replaced; kinds other than 3, 4 and 5 are left
      // unchanged.
      case 3:
        {
          Size2D sf = point.asSize();
          sf.x = x2;
          sf.y = y2;
        }
        break;
      case 4:
        {
          Insets sd = point.asInsets();
          sd.x3 = x2;
          sd.y3 = y2;
          // The points at one and two thirds of the chord serve as pivots: the two-thirds point
          // turned 90 degrees about the one-third point gives control 1, and the end turned -90
          // degrees about the two-thirds point gives control 2. Example: start (0,0), end (30,0)
          // gives x3,y3 = (20,0) and pivots (10,0) and (20,0).
          float dx = x2-px;
          float dy = y2-py;
          float x3 = px + dx * 2.0f / 3.0f;
          float y3 = py + dy * 2.0f / 3.0f;
          float[] tangent0 = EditCodec.rotatePoint(x3, y3, 90.0f, px + dx / 3.0f, py + dy / 3.0f);
          float tx = tangent0[0];
          float ty = tangent0[1];
          float[] tangent1 = EditCodec.rotatePoint(x2, y2, -90.0f, x3, y3);
          float tx1 = tangent1[0];
          float ty1 = tangent1[1];
          sd.x1 = tx;
          sd.y1 = ty;
          sd.x2 = tx1;
          sd.y2 = ty1;
        }
        break;
      case 5:
        {
          Rect2 rf = point.asRect();
          rf.x2 = x2;
          rf.y2 = y2;
          // The other point is the end turned 90 degrees about the chord's midpoint; for start
          // (0,0) and end (30,0) the pivot is (15,0).
          float[] center = EditCodec.rotatePoint(x2, y2, 90.0f, px + (x2 - px) / 2.0f, py + (y2 - py) / 2.0f);
          float center_x = center[0];
          float center_y = center[1];
          rf.x1 = center_x;
          rf.y1 = center_y;
        }
        break;
      default:
        break;
    }
  }

  // Scales x away from pivot by delta, then subtracts prevPivot.
  private static float scaleCoord(
      float x, float pivot, float prevPivot, float delta) {
    // Callers pass prevPivot 0 and add the target offset afterwards, which gives target + delta ×
    // (x − pivot). Example: pivot 10, delta 2 and target left 50: x = 20 gives 2 × 10 + 10 = 30,
    // and adding the offset 40 gives 70.
    return delta * (x - pivot) + pivot - prevPivot;
  }

  // Scales and moves every command of a kind 8 shape into the requested bounds.
  private TileDrawable scaleShape(
      TileDrawable shape, float x1, float y1, float x2, float y2) {
    FrameNode src = shape.getPath();
    RectF bounds0 = new RectF();
    bounds0 = EditCodec.getShapeBounds(shape, bounds0);
    // x2 and y2 arrive as the target width and height and become scale factors; a zero-width or
    // zero-height source keeps factor 1 instead of dividing by zero.
    x2 = bounds0.width() != 0 ? x2 / bounds0.width() : 1.0f;
    y2 = bounds0.height() != 0 ? y2 / bounds0.height() : 1.0f;
    float pivot_x = bounds0.left;
    float pivot_y = bounds0.top;
    // x1 and y1 become the offset from the old top-left corner to the requested one, added to
    // every scaled coordinate below.
    x1 = x1 - pivot_x;
    y1 = y1 - pivot_y;
    List<MessageUnion> items = src.getCommands();
    final int points_count = items.size();
    List<MessageUnion> points = new ArrayList<>(points_count);
    // Source commands are only read; each one is rebuilt as a new object in the new list.
    for (MessageUnion item : items) {
      switch (item.getKind()) {
        case 2:
          {
            Vector2 vec = item.asVector();
            float x = scaleCoord(vec.x, pivot_x, 0, x2);
            float y = scaleCoord(vec.y, pivot_y, 0, y2);
            points.add(new MessageUnion(new Vector2(x + x1, y + y1)));
          }
          break;
        case 3:
          {
            Size2D sf = item.asSize();
            float x = scaleCoord(sf.x, pivot_x, 0, x2);
            float y = scaleCoord(sf.y, pivot_y, 0, y2);
            points.add(new MessageUnion(new Size2D(x + x1, y + y1)));
          }
          break;
        case 4:
          {
            Insets sd = item.asInsets();
            float left = scaleCoord(sd.x1, pivot_x, 0, x2);
            float top = scaleCoord(sd.y1, pivot_y, 0, y2);
            float right = scaleCoord(sd.x2, pivot_x, 0, x2);
            float bottom = scaleCoord(sd.y2, pivot_y, 0, y2);
            float cx = scaleCoord(sd.x3, pivot_x, 0, x2);
            float cy = scaleCoord(sd.y3, pivot_y, 0, y2);
            points.add(new MessageUnion(new Insets(
                x1 + left, y1 + top, x1 + right, y1 + bottom, x1 + cx, y1 + cy)));
          }
          break;
        case 5:
          {
            Rect2 rf = item.asRect();
            float left = scaleCoord(rf.x1, pivot_x, 0, x2);
            float top = scaleCoord(rf.y1, pivot_y, 0, y2);
            float right = scaleCoord(rf.x2, pivot_x, 0, x2);
            float bottom = scaleCoord(rf.y2, pivot_y, 0, y2);
            points.add(new MessageUnion(new Rect2(left + x1, top + y1, right + x1, bottom + y1)));
          }
          break;
        case 6:
          {
            Sprite bi = item.asSprite();
            float cx = scaleCoord(bi.x, pivot_x, 0, x2);
            float cy = scaleCoord(bi.y, pivot_y, 0, y2);
            // The radii are only multiplied by the factors, with no pivot or offset; rotation
            // and flags are kept as they are.
            float x = x2 * bi.radiusX;
            float y = y2 * bi.radiusY;
            float width = bi.rotation;
            byte alpha = bi.flags;
            points.add(new MessageUnion(new Sprite(x, y, width, alpha, x1 + cx, y1 + cy)));
          }
          break;
        case 7:
          // Kind 7 is added as a new empty Grid with no coordinates to scale; kinds not listed add
          // no entry.
          points.add(new MessageUnion(new Grid()));
          break;
        default:
          break;
      }
    }
    FrameNode new_bd = new FrameNode(points);
    // Properties of the old path beyond its commands are carried over through
    // EditCodec.copyRenderable before the new shape is wrapped.
    EditCodec.copyRenderable(src, new_bd, true);
    TileDrawable new_sh = new TileDrawable(new_bd);
    return new_sh;
  }

  // Adds a point to the path being built, starting a new path if there is none.
  @Override
  public TileDrawable addPoint(float x, float y) {
    // The first call starts a path at the point through newPath and then adds the point;
    // currentShape is re-wrapped around the geometry on every call.
    ToolbarActions curve = getActions();
    Geometry c = curve.getPath();
    if (c == null) {
      c = curve.newPath(x, y);
    }
    curve.addPoint(x, y);
    currentShape = new TileDrawable(c);
    invalidate(currentShape);
    return currentShape;
  }

  // Adds a point with control point, starting a fresh shape when none exists yet.
  @Override
  public TileDrawable addCurvePoint(float p0_x, float p0_y, float p1_x, float p1_y) {
    ToolbarActions c = getActions();
    // Only a new path gets a fresh TileDrawable; otherwise the existing shape is invalidated
    // before the point is added, so its old extent is repainted too.
    if (c.getPath() == null) {
      Geometry c2 = c.newPath(p0_x, p0_y);
      TileDrawable sh = new TileDrawable(c2);
      currentShape = sh;
    } else {
      invalidate(currentShape);
    }
    c.addPoint(p0_x, p0_y);
    c.adjustLastControls(p1_x, p1_y);
    invalidate(currentShape);
    return currentShape;
  }

  // Scales and moves a shape so that it fills the given position and size.
  @Override
  public TileDrawable resize(
      TileDrawable shape, float x, float y, float x1, float y1) {
    // The old shape is invalidated before it is replaced and the new one after, covering both
    // areas; the result is returned and currentShape is left as it was.
    invalidate(shape);
    int shape_kind = shape.getKind();
    if (shape_kind == 8) {
      shape = scaleShape(shape, x, y, x1, y1);
      invalidate(shape);
    } else if (shape_kind == 13) {
      {
        RectF bounds0 = new RectF();
        bounds0 = EditCodec.getShapeBounds(shape, bounds0);
        // Same factor and offset maths as scaleShape, applied to contours and segments instead of
        // commands.
        x1 = bounds0.width() != 0 ? x1 / bounds0.width() : 1.0f;
        y1 = bounds0.height() != 0 ? y1 / bounds0.height() : 1.0f;
        float pivot_x = bounds0.left;
        float pivot_y = bounds0.top;
        x = x - pivot_x;
        y = y - pivot_y;
        Geometry src = shape.getGeometry();
        List<Contour> items = src.getContours();
        List<Contour> subpaths = new ArrayList<>(items.size());
        for (Contour contour : items) {
          List<CubicSegment> segments = contour.getSegments();
          List<CubicSegment> points = new ArrayList<>(segments.size());
          float px, py;
          px = contour.startX;
          py = contour.startY;
          px = scaleCoord(px, pivot_x, 0, x1) + x;
          py = scaleCoord(py, pivot_y, 0, y1) + y;
          // The contour is built with the still-empty segment list, which the loop below fills.
          Contour newContour = new Contour(contour.flags, px, py, points);
          subpaths.add(newContour);
          for (CubicSegment segment : segments) {
            float px2, py2;
            px2 = segment.x;
            py2 = segment.y;
            px2 = scaleCoord(px2, pivot_x, 0, x1) + x;
            py2 = scaleCoord(py2, pivot_y, 0, y1) + y;
            // Type 1 and 2 segments also carry control 1, and type 2 also control 2; each is
            // scaled like the end point.
            byte seg_kind = segment.type;
            CubicSegment newSegment = new CubicSegment(seg_kind, px2, py2);
            // Flags are copied unchanged; only coordinates are scaled.
            newSegment.flags = segment.flags;
            points.add(newSegment);
            if (seg_kind == 2 || seg_kind == 1) {
              float p1x = segment.control1X;
              float p1y = segment.control1Y;
              p1x = scaleCoord(p1x, pivot_x, 0, x1) + x;
              p1y = scaleCoord(p1y, pivot_y, 0, y1) + y;
              newSegment.control1X = p1x;
              newSegment.control1Y = p1y;
              if (seg_kind == 2) {
                p1x = segment.control2X;
                p1y = segment.control2Y;
                p1x = scaleCoord(p1x, pivot_x, 0, x1) + x;
                p1y = scaleCoord(p1y, pivot_y, 0, y1) + y;
                newSegment.control2X = p1x;
                newSegment.control2Y = p1y;
              }
            }
          }
        }
        Geometry c = new Geometry(subpaths);
        EditCodec.copyRenderable(src, c, true);
        shape = new TileDrawable(c);
        invalidate(shape);
      }
    } else {
      // Any other kind is logged under tag PT and returned as it came in.
      Log.e("PT", "wrong shape for tool: " + shape_kind);
    }
    return shape;
  }

  @Override
  public void removeLastPoint() {
    getActions().removeLastPoint();
  }

  @Override
  public TileDrawable moveCurvePoint(float p1_x, float p1_y, float p2_x, float p2_y) {
    ToolbarActions c = getActions();
    // Invalidated before and after the change so both the old and new curve extents are repainted.
    invalidate(currentShape);
    c.adjustLastControls(p2_x, p2_y);
    invalidate(currentShape);
    return currentShape;
  }

  @Override
  public boolean isFreehand() {
    return false;
  }

  @Override
  public TileDrawable getShape() {
    return currentShape;
  }

  /** Loads an existing shape into the path editing buffer instead of starting a brand-new path. */
  public TileDrawable editShape(TileDrawable sh) {
    ToolbarActions c = getActions();
    Geometry c2 = sh.getGeometry();
    // currentShape is replaced by a wrapper around whatever startEditing returns.
    TileDrawable newSh = new TileDrawable(c.startEditing(c2));
    currentShape = newSh;
    return newSh;
  }

  @Override
  public int getShapeType(){
    return 8;
  }
  @Override
  public boolean hasShape() {
    return currentShape != null;
  }

  /**
   * Only drops currentShape; the actions' path is not touched here.
   */
  public void clearShape() {
    currentShape = null;
  }
  private TileDrawable currentShape;
}
