/*
 * Shows and edits the handles of the active shape when it is of kind 13 with exactly one contour
 * holding exactly one segment of type 1 or 2. onDraw builds one path of handle circles at the
 * start point, end point and control points, joins them with lines that stop at the circle rims,
 * then strokes it twice: wide grey first, then narrower white dashes. onTouchEvent reruns the same
 * shape checks on ACTION_DOWN, maps the touch into shape coordinates and hit-tests the handles. It
 * then starts a DragGesture in activeGesture, and all later events go to that gesture until it
 * ends. Dragging a handle writes new coordinates straight into the live contour or segment, and
 * any editor change notification repaints the overlay.
 */
package app.ui.toolbar;

import app.AppServices;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.doodle.editor.ChangeNotifier;
import app.doodle.editor.DoodleEditor;
import app.scene.Contour;
import app.scene.CubicSegment;
import app.scene.Geometry;
import app.scene.TileDrawable;
import app.sketch.local.Document;
import app.path.smoothing.BandSolver;

import java.util.List;

/**
 * Overlay that shows the handles of the active shape and lets the user drag them, while that
 * shape is a path with a single line or curve segment.
 */
public class HandleOverlayView extends BaseButton {

  /**
   * Sizes in dp, rounded to pixels in the constructor; the dash stroke is half the outer stroke,
   * so 4 dp.
   */
  private static final int TOUCH_SLOP_DP = 40;
  private static final int HANDLE_RADIUS_DP = 32;
  private static final int OUTER_STROKE_DP = 8;
  private static final int DASH_STROKE_DP = OUTER_STROKE_DP / 2;

  private static final int SHADOW_COLOR = 0x80808080;

  // Hit-test results used while the user presses one of the handles.
  private static final int HANDLE_NONE = 0;
  private static final int HANDLE_FIRST = 1;
  private static final int HANDLE_SECOND = 2;
  private static final int HANDLE_THIRD = 3;
  private static final int HANDLE_FOURTH = 4;

  /**
   * Static scratch objects shared by every instance; onDraw refills TMP_BOUNDS through
   * EditCodec.getShapeBounds and rewinds TMP_PATH before each use, so nothing carries over between
   * frames.
   */
  private static final RectF TMP_BOUNDS = new RectF();
  private static final Path TMP_PATH = new Path();

  private final Paint dashPaint;
  private final Paint outlinePaint;
  private final int touchSlop, handleRadius;
  private final int outerStrokeWidth;
  private final int dashStrokeWidth;
  private final EditorHost host;
  private final Editor tool;
  private final DragConfig gestureHelper;
  /**
   * Set on an ACTION_DOWN that hits the editable shape and non-null until the gesture ends; the
   * drag listeners also set it to null themselves.
   */
  private DragGesture activeGesture;

  public HandleOverlayView(
      Context context, DoodleEditor controller, EditorHost host, Editor tool) {
    super(context, controller.getActivity());
    this.host = host;
    this.tool = tool;
    this.gestureHelper = new DragConfig(controller.getActivity());
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    // Example: at density 2 the outer stroke is 16 px, the dash stroke 8 px, the slop 80 px and
    // the handle radius 64 px.
    float density = getDensity();
    outerStrokeWidth = Math.round(density * OUTER_STROKE_DP);
    dashStrokeWidth = Math.round(density * DASH_STROKE_DP);
    touchSlop = Math.round(density * TOUCH_SLOP_DP);
    handleRadius = Math.round(density * HANDLE_RADIUS_DP);
    outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    outlinePaint.setStyle(Paint.Style.STROKE);
    outlinePaint.setStrokeWidth(outerStrokeWidth);
    outlinePaint.setColor(SHADOW_COLOR);
    dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    dashPaint.setStyle(Paint.Style.STROKE);
    dashPaint.setStrokeWidth(dashStrokeWidth);
    dashPaint.setColor(0xFFFFFFFF);
    // Dashes are 6 dp long with 4 dp gaps, scaled by density.
    dashPaint.setPathEffect(new DashPathEffect(new float[] {density * 6f, density * DASH_STROKE_DP}, 0f));
    // Every editor change repaints the overlay, because the handles are read from the live shape
    // on each draw.
    controller.getTaskListener().addListener(new ChangeNotifier.EditorListener() {
      @Override
      public void onChange(ChangeNotifier notifier, Object source, int flags) {
        invalidate();
      }
    });
  }

  /** Adds a line between two handle centres, shortened by the handle radius at both ends. */
  private void drawInsetLine(
      Path p, float x1, float y1, float x2, float y2, float rad) {
    float dx = x2 - x1;
    float dy = y2 - y1;
    // rad becomes the share of the segment's length that the radius covers. Example: from (0,0) to
    // (30,40) with rad 10, the length is 50, the offset is (6,8) and the line runs from (6,8) to
    // (24,32), so it touches each circle's rim.
    rad /= (float) Math.sqrt(dx * dx + dy * dy);
    dx *= rad;
    dy *= rad;
    p.moveTo(x1 + dx, y1 + dy);
    p.lineTo(x2 - dx, y2 - dy);
  }

  /**
   * Inclusive square test: true when the point (dx, dy) lies within tolerance of (x, y) on both
   * axes; the first two arguments are the tested point, not differences.
   */
  private boolean isNearPoint(float dx, float dy, float x, float y, float tolerance) {
    return dx >= x - tolerance && dx <= x + tolerance && dy >= y - tolerance && dy <= y + tolerance;
  }

  private static final boolean isNullOrEmpty(String s) {
    return s == null || s.length() == 0;
  }

  /**
   * Shifts the point so that (px, py) is the origin, multiplies it by the coefficients {cos, sin,
   * -sin, cos} of the rotation angle through BandSolver.multiplyVector, then shifts it back. With
   * px and py at zero it turns a displacement vector.
   */
  private static float[] rotatePoint(float x, float y, float rotation, float px, float py) {
    double rad = Math.toRadians(rotation);
    float c = (float)Math.cos(rad);
    float s = (float)Math.sin(rad);
    final float[] co = new float[] {c, s, -s, c};
    BandSolver solver = new BandSolver(co, false);
    float[] src = new float[] {x-px, y-py};
    float[] to = new float[2];
    solver.multiplyVector(src, to);
    to[0] += px;
    to[1] += py;
    return to;
  }

  private SketchView getSketchView() {
    return host.getSketchView();
  }

  @Override
  protected String getLogTag() {
    return "CT";
  }

  // Draw the visible editing guide/handles for the active shape, if applicable.
  @Override
  protected void onDraw(Canvas c) {
    // Draws nothing unless there is a document, an active layer and an active shape of kind 13
    // with one contour holding one segment of type 1 or 2.
    Document doc = tool.getSketch();
    if (doc == null) {
      return;
    }
    if (doc.getActiveLayer() == null) {
      return;
    }
    TileDrawable shape = doc.getActiveShape();
    if (shape == null || shape.getKind() != 13) {
      return;
    }
    Geometry g = shape.getGeometry();
    List<Contour> subpaths = g.getContours();
    if (subpaths.size() != 1) {
      return;
    }
    Contour contour = subpaths.get(0);
    List<CubicSegment> segments = contour.getSegments();
    if (segments.size() != 1) {
      return;
    }
    CubicSegment segment = segments.get(0);
    byte mode = segment.type;
    if (mode != 2 && mode != 1) {
      return;
    }
    SketchView view = tool.getSketchView();
    RectF bounds = TMP_BOUNDS;
    EditCodec.getShapeBounds(shape, bounds);
    float physicalExtra = outerStrokeWidth / 2f;
    // While the view is rescaling, the handles use the tool's scale times the view's rescale
    // factor; onTouchEvent always uses the tool's scale alone.
    float scale = view.isRescaling() ? tool.getScale() * view.getRescaleFactor() : tool.getScale();
    float rotation = EditCodec.getRotation(shape);
    // The stroke width is counted in only when the geometry's fill colour text is non-empty.
    float spacing = isNullOrEmpty(g.getFillColorText()) ? 0f : g.getStrokeWidth();
    // These edges are used only for the rotation centre, and the padding is added symmetrically,
    // so the centre stays at the scaled bounds' centre. Example: bounds 10..30, scale 2, padding 4
    // gives left 16 and right 64, so the centre is 40.
    float left = (bounds.left - spacing/2) * scale - physicalExtra;
    float top = (bounds.top - spacing/2) * scale - physicalExtra;
    float right = (bounds.right + spacing/2) * scale + physicalExtra;
    float bottom = (bounds.bottom + spacing/2) * scale + physicalExtra;
    float width = right - left;
    float height = bottom - top;
    // Integer division: an odd handleRadius loses its half pixel (63 gives 31), so each circle is
    // drawn with half the handle radius.
    float rad = handleRadius / 2;
    // Handle centres are shape coordinates times scale; the view's offset is applied to the canvas
    // below.
    float x0 = contour.startX*scale;
    float y0 = contour.startY*scale;
    float x1, y1;
    x1 = segment.x * scale;
    y1 = segment.y * scale;
    float x3, y3;
    x3 = segment.control1X * scale;
    y3 = segment.control1Y * scale;
    Path path = TMP_PATH;
    path.rewind();
    path.addCircle(x0, y0, rad, Path.Direction.CW);
    path.addCircle(x1, y1, rad, Path.Direction.CW);
    path.addCircle(x3, y3, rad, Path.Direction.CW);
    // The start joins control 1. The end joins control 1 for type 1, or control 2 for type 2 after
    // x3 and y3 are replaced below.
    drawInsetLine(path, x0, y0, x3, y3, rad);
    if (mode == 2) {
      x3 = segment.control2X * scale;
      y3 = segment.control2Y * scale;
      path.addCircle(x3, y3, rad, Path.Direction.CW);
    }
    drawInsetLine(path, x1, y1, x3, y3, rad);
    // The save and restore in finally keep the translate and rotate from reaching later drawing on
    // this canvas, even if drawing throws.
    c.save();
    try {
      c.translate(view.getLeft(), view.getTop());
      if (rotation != 0f) {
        c.rotate(rotation, left+width/2, top + height / 2);
      }
      // The wide grey stroke goes down first, then the narrower white dashes on top along the same
      // path.
      c.drawPath(path, outlinePaint);
      c.drawPath(path, dashPaint);
    } finally {
      c.restore();
    }
  }

  // Handles both hit-testing touches near the visible handles, and the resulting drag updates that
  // rewrite the underlying path control points/end points.
  @Override
  public boolean onTouchEvent(final MotionEvent e) {
    int action = e.getActionMasked();
    final float touchX, touchY;
    // While a gesture runs, every event goes to it and is consumed. The gesture is dropped on up,
    // pointer up, cancel, or when it reports finished or cancelled. The null test must come before
    // isFinished because a listener may clear activeGesture inside handleEvent.
    if (activeGesture != null) {
      activeGesture.handleEvent(e);
      if (action == MotionEvent.ACTION_UP
          || action == MotionEvent.ACTION_POINTER_UP
          || action == MotionEvent.ACTION_CANCEL
          || activeGesture == null
          || activeGesture.isFinished()
          || activeGesture.isCancelled()) {
        activeGesture = null;
      }
      return true;
    } else {
      // Only ACTION_DOWN can start a gesture; any other event without one returns false and is not
      // consumed.
      if (action != MotionEvent.ACTION_DOWN) {
        return false;
      }
      touchX = e.getX();
      touchY = e.getY();
    }
    View sketchView = getSketchView();
    final Document doc = AppServices.getCurrentDocument();
    if (doc != null) {
      final TileDrawable shape = (doc.getActiveShape());
      if (shape != null) {
        final float scale = tool.getScale();
        if (shape.getKind() == 13) {
          Geometry geom = shape.getGeometry();
          List<Contour> subpaths = geom.getContours();
          if (subpaths.size() == 1) {
            Contour subpath = subpaths.get(0);
            List<CubicSegment> segments = subpath.getSegments();
            if (segments.size() == 1) {
              CubicSegment seg = segments.get(0);
              byte mode = seg.type;
              if (mode == 2 || mode == 1) {
                final CubicSegment segment = seg;
                final Contour contour = subpath;
                // A fresh RectF here, not the shared TMP_BOUNDS used by onDraw.
                RectF bounds = EditCodec.getShapeBounds(shape, new RectF());
                final float rotDeg = EditCodec.getRotation(shape);
                // Converts the screen point to shape coordinates: removes the sketch view's
                // offset, divides by scale, then rotates by the shape's rotation about the centre
                // of its unscaled bounds.
                float dx = (touchX - sketchView.getLeft()) / scale;
                float dy = (touchY - sketchView.getTop()) / scale;
                float px, py;
                px = bounds.left+bounds.width()/2;
                py = bounds.top+bounds.height()/2;
                float[] to = rotatePoint(dx, dy, rotDeg, px, py);
                float x = to[0];
                float y = to[1];
                // touchSlop is in pixels, so it is divided by scale to compare in shape units; for
                // example, an 80 px slop at scale 2 allows 40 units on each axis.
                final float slop = touchSlop / scale;
                int kk = HANDLE_NONE;
                // Handles are tested in the order start, end, control 1, then control 2 (type 2
                // only); where boxes overlap, the earlier handle wins.
                if (isNearPoint(x, y, subpath.startX, subpath.startY, slop)) {
                  kk = HANDLE_FIRST;
                } else if (isNearPoint(x, y, segment.x, segment.y, slop)) {
                  kk = HANDLE_SECOND;
                } else if (isNearPoint(x, y, segment.control1X, segment.control1Y, slop)) {
                  kk = HANDLE_THIRD;
                } else if (mode == 2) {
                  if (isNearPoint(x, y, segment.control2X, segment.control2Y, slop)) {
                    kk = HANDLE_FOURTH;
                  }
                }
                if (kk == HANDLE_NONE) {
                  // A gesture in state 4 is handed to the host's zoom gesture; any other one
                  // clears the transient tool.
                  activeGesture =
                      new DragGesture(
                          e,
                          7,
                          gestureHelper,
                          new DragListener() {
                            // Set only when hitKind is 4, and onMove and onEnd read it only under
                            // that same test, so it is never read while null.
                            EditorHost.ZoomGesture zoomGesture;
                            int hitKind;

                            @Override
                            public void onEnd(DragGesture gesture) {
                              if (hitKind == HANDLE_FOURTH) {
                                zoomGesture.applyZoomStep(gesture);
                              }
                              activeGesture = null;
                            }

                            @Override
                            public void onMove(DragGesture gesture) {
                              if (hitKind == HANDLE_FOURTH) {
                                zoomGesture.applyZoom(gesture);
                              }
                            }

                            @Override
                            public void onBegin(DragGesture gesture) {
                              hitKind = gesture.state;
                              if (hitKind == HANDLE_FOURTH) {
                                zoomGesture = host.new ZoomGesture();
                                zoomGesture.beginDrag(gesture);
                              } else {
                                // activeGesture is cancelled and also cleared here, which is why
                                // onTouchEvent checks it for null after handleEvent.
                                activeGesture.cancel(false);
                                activeGesture = null;
                                tool.hideSketchTool();
                              }
                            }
                          });
                } else {
                  final int kind = kk;
                  activeGesture =
                      new DragGesture(
                          e,
                          2,
                          gestureHelper,
                          new DragListener() {
                            // Position of the grabbed handle when the drag begins, in shape
                            // coordinates; onMove adds the finger's total displacement to this
                            // value, not to the handle's current value.
                            float startX, startY;

                            @Override
                            public void onEnd(DragGesture gesture) {
                              activeGesture = null;
                            }

                            @Override
                            public void onMove(DragGesture gesture) {
                              // Displacement is measured from the ACTION_DOWN point kept in touchX
                              // and touchY, divided by scale and rotated about the origin because
                              // it is a vector. Example: at scale 2 and rotation 0, a finger moved
                              // 20 px right puts the handle 10 units right of its start.
                              float dx = gesture.currentX - touchX;
                              float dy = gesture.currentY - touchY;
                              dx /= scale;
                              dy /= scale;
                              float[] offset = rotatePoint(dx, dy, rotDeg, 0f, 0f);
                              float x = startX + offset[0];
                              float y = startY + offset[1];
                              // Writes straight into the live contour and segment, so the shape
                              // changes in place with no new geometry object; host.invalidate then
                              // repaints.
                              switch (kind) {
                                case HANDLE_FIRST:
                                  contour.startX = x;
                                  contour.startY = y;
                                  break;
                                case HANDLE_SECOND:
                                  segment.x = x;
                                  segment.y = y;
                                  break;
                                case HANDLE_THIRD:
                                  segment.control1X = x;
                                  segment.control1Y = y;
                                  break;
                                case HANDLE_FOURTH:
                                  segment.control2X = x;
                                  segment.control2Y = y;
                                  break;
                              }
                              host.invalidate();
                            }

                            @Override
                            public void onBegin(DragGesture gesture) {
                              // Records where the chosen handle starts, using the same cases as
                              // the switch in onMove.
                              switch (kind) {
                                case HANDLE_FIRST:
                                  startX = contour.startX;
                                  startY = contour.startY;
                                  break;
                                case HANDLE_SECOND:
                                  startX = segment.x;
                                  startY = segment.y;
                                  break;
                                case HANDLE_THIRD:
                                  startX = segment.control1X;
                                  startY = segment.control1Y;
                                  break;
                                case HANDLE_FOURTH:
                                  startX = segment.control2X;
                                  startY = segment.control2Y;
                                  break;
                              }
                            }
                          });
                }
                return true;
              }
            }
          }
        }
        // Not an editable handle target; let normal sketch interaction proceed.
        tool.hideSketchTool();
        return false;
      }
    }
    tool.hideSketchTool();
    return true;
  }
}
