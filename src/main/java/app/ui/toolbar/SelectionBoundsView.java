/*
 * Draws a dashed selection frame with ring-shaped corner handles around the active shape of the
 * edited document, and turns touches on it into dragging, corner resizing, rotation, pinch
 * scaling, or zooming when the touch lands outside. onDraw and onTouchEvent both place the shape's
 * bounds from EditCodec on screen by multiplying them by a display scale and offsetting them by
 * the sketch view's left and top. A touch-down picks a region with hitTestHandle and installs a
 * DragGesture whose listener edits the shape through the editor's tool and stores the result with
 * setActiveShape. Later events go to that gesture until it ends or is cancelled. Any editor change
 * notification invalidates the view so the frame is redrawn.
 */
package app.ui.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.doodle.editor.ChangeNotifier;
import app.doodle.editor.DoodleEditor;
import app.path.smoothing.BandSolver;
import app.scene.GradientTransform;
import app.scene.ShapeAttributes;
import app.scene.StopTransform;
import app.scene.TileDrawable;
import app.sketch.local.Document;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fills its parent in both directions, and both drawing and hit testing add the sketch view's left
 * and top to shape coordinates.
 */
public class SelectionBoundsView extends BaseButton {
   /**
    * Design sizes in dp. The constructor multiplies the matching literal values by the display
    * density, so 48 dp at density 2 becomes a touchAreaPx of 96.
    */
   static final int TOUCH_TARGET_DP = 48;
   static final int STROKE_WIDTH_DP = 8;
   /**
    * Half-transparent grey (alpha 0x80), used for the wide under-strokes that the white dashes and
    * crosses are drawn on top of.
    */
   private static final int SHADOW_COLOR = 0x80808080;
   private static final int WHITE = 0xFFFFFFFF;
   private static final int CORNER_HANDLE_DP = 7;
   private static final int DASH_GAP_DP = 4;
   private static final int HANDLE_STROKE_DP = 3;
   /**
    * Hit-test results. hitTestHandle returns these same numbers as literals, and the gesture
    * listener switches on them.
    */
   private static final int REGION_OUTSIDE = 0;
   private static final int REGION_INSIDE = 1;
   private static final int REGION_TOP_LEFT = 2;
   private static final int REGION_BOTTOM_LEFT = 3;
   private static final int REGION_BOTTOM_RIGHT = 4;
   private static final int REGION_TOP_RIGHT = 5;
   /**
    * Pixel sizes computed once from density in the constructor. touchAreaPx is both the finger
    * margin around the shape and the diameter of each corner ring.
    */
   private final int shadowWidth;
   private final int dashWidth;
   private final int touchAreaPx;
   private final int cornerStrokePx;
   private final int handleStrokePx;
   private final Paint shadowPaint;
   private final Paint dashPaint;
   private final Paint cornerPaint;
   private final Paint handlePaint;
   private final DragConfig gestureConfig;
   private final EditorHost sketchHost;
   private final Editor editorController;
   /**
    * Non-null while a gesture owns the touch stream. onTouchEvent and the listeners' onEnd and
    * onBegin methods reset it to null.
    */
   private DragGesture activeGesture;

   /**
    * The editor listener is registered for the lifetime of the notifier, so every change it
    * reports repaints this overlay.
    */
   public SelectionBoundsView(Context context, DoodleEditor canvas, EditorHost sketchHost, Editor editorController) {
      super(context, canvas.getActivity());
      this.sketchHost = sketchHost;
      this.editorController = editorController;
      this.gestureConfig = new DragConfig(canvas.getActivity());
      // -1 is MATCH_PARENT for both width and height.
      this.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
      float density = this.getDensity();
      this.shadowWidth = Math.round(8.0F * density);
      // Kept unrounded for the dash gap, but rounded for the dash stroke width.
      float dashGap = 4.0F * density;
      this.dashWidth = Math.round(dashGap);
      this.touchAreaPx = Math.round(48.0F * density);
      this.cornerStrokePx = Math.round(7.0F * density);
      this.handleStrokePx = Math.round(3.0F * density);
      // Flag 1 is Paint.ANTI_ALIAS_FLAG, set on all four paints.
      this.shadowPaint = new Paint(1);
      this.shadowPaint.setStyle(Paint.Style.STROKE);
      this.shadowPaint.setStrokeWidth(this.shadowWidth);
      this.shadowPaint.setColor(SHADOW_COLOR);
      this.dashPaint = new Paint(1);
      this.dashPaint.setStyle(Paint.Style.STROKE);
      this.dashPaint.setStrokeWidth(this.dashWidth);
      this.dashPaint.setColor(WHITE);
      // Dashes are 6 dp on and 4 dp off, starting at phase 0.
      this.dashPaint.setPathEffect(new DashPathEffect(new float[]{density * 6.0F, dashGap}, 0.0F));
      this.cornerPaint = new Paint(1);
      this.cornerPaint.setStyle(Paint.Style.STROKE);
      this.cornerPaint.setStrokeCap(Paint.Cap.ROUND);
      this.cornerPaint.setStrokeWidth(this.cornerStrokePx);
      this.cornerPaint.setColor(SHADOW_COLOR);
      this.handlePaint = new Paint(1);
      this.handlePaint.setStyle(Paint.Style.STROKE);
      this.handlePaint.setStrokeCap(Paint.Cap.ROUND);
      this.handlePaint.setStrokeWidth(this.handleStrokePx);
      this.handlePaint.setColor(WHITE);
      // Repaints on every notification, whatever the source or dirty flag.
      canvas.getTaskListener().addListener(new ChangeNotifier.EditorListener() {
         @Override
         public void onChange(ChangeNotifier notifier, Object source, int dirtyFlag) {
            SelectionBoundsView.this.invalidate();
         }
      });
   }

   @Override
   protected String getLogTag() {
      return "TB";
   }

   @SuppressLint("DrawAllocation")
   @Override
   protected void onDraw(Canvas canvas) {
      // Nothing is drawn unless the editor is in edit mode and a document, an active shape and an
      // active layer all exist.
      if (this.editorController.isEditMode()) {
         Document sketch = this.editorController.getSketch();
         if (sketch != null) {
            TileDrawable sprite = sketch.getActiveShape();
            if (sprite != null) {
               if (sketch.getActiveLayer() != null) {
                  // The translate and any rotation below are undone by restore in the finally
                  // block, even if a call in between throws.
                  canvas.save();

                  try {
                     SketchView sketchView = this.editorController.getSketchView();
                     canvas.translate((float)sketchView.getLeft(), (float)sketchView.getTop());
                     ShapeAttributes linkedSkin = sprite.getValue();
                     RectF spriteRect = new RectF();
                     EditCodec.getShapeBounds(sprite, spriteRect);
                     float halfStroke = (float)this.shadowWidth / 2.0F;
                     float displayScale;
                     // During a rescale animation, the view's rescale factor is multiplied into
                     // the editor scale, so the frame tracks the animated size.
                     if (sketchView.isRescaling()) {
                        displayScale = this.editorController.getScale() * sketchView.getRescaleFactor();
                     } else {
                        displayScale = this.editorController.getScale();
                     }

                     // The shape's stroke widens the frame only when a stroke color is set;
                     // otherwise the stroke width is ignored.
                     float skinStroke = linkedSkin.getStrokeColor() == null ? 0.0F : linkedSkin.getStrokeWidth();

                     float skinHalf = skinStroke / 2.0F;
                     // For example, with scale 2, rect left 10, stroke 4 (half 2) and shadowWidth
                     // 16 (half 8), displayLeft is 2*(10-2)-8 = 8. The other edges grow outward
                     // the same way.
                     float displayLeft = displayScale * (spriteRect.left - skinHalf) - halfStroke;
                     float displayTop = displayScale * (spriteRect.top - skinHalf) - halfStroke;
                     float displayRight = displayScale * (spriteRect.right + skinHalf) + halfStroke;
                     float displayBottom = displayScale * (spriteRect.bottom + skinHalf) + halfStroke;
                     float boxWidth = displayRight - displayLeft;
                     float boxHeight = displayBottom - displayTop;
                     // Radius of each corner ring, half the touch area; 48 px at density 2.
                     int touchRadius = this.touchAreaPx >>> 1;
                     Path frame = new Path();
                     RectF arcRect = new RectF();
                     frame.rewind();
                     // The path runs clockwise along each edge and leaves a gap of touchRadius at
                     // each end, which the corner arcs fill.
                     frame.moveTo(displayLeft + (float)touchRadius, displayTop);
                     frame.lineTo(displayRight - (float)touchRadius, displayTop);
                     arcRect.left = displayRight - (float)touchRadius;
                     arcRect.top = displayTop - (float)touchRadius;
                     arcRect.right = displayRight + (float)touchRadius;
                     arcRect.bottom = displayTop + (float)touchRadius;
                     // Each arcTo uses a square of side 2*touchRadius centred on a corner and
                     // sweeps 270 degrees, starting where the previous edge ended. This draws
                     // three quarters of a circle outside the box, so each corner shows a ring
                     // that the edges join.
                     frame.arcTo(arcRect, 180.0F, 270.0F);
                     frame.lineTo(displayRight, displayBottom - (float)touchRadius);
                     arcRect.top = displayBottom - (float)touchRadius;
                     arcRect.bottom = displayBottom + (float)touchRadius;
                     frame.arcTo(arcRect, 270.0F, 270.0F);
                     frame.lineTo(displayLeft + (float)touchRadius, displayBottom);
                     arcRect.left = displayLeft - (float)touchRadius;
                     arcRect.right = displayLeft + (float)touchRadius;
                     frame.arcTo(arcRect, 0.0F, 270.0F);
                     frame.lineTo(displayLeft, displayTop + (float)touchRadius);
                     arcRect.top = displayTop - (float)touchRadius;
                     arcRect.bottom = displayTop + (float)touchRadius;
                     frame.arcTo(arcRect, 90.0F, 270.0F);
                     frame.close();
                     GradientTransform topicSkin = linkedSkin.getTransform();
                     // Only the first mode-3 entry is used. Its specular value is the angle in
                     // degrees, and the canvas turns clockwise about the frame centre, so the
                     // frame and crosses follow the shape's rotation.
                     if (topicSkin != null && topicSkin.hasEntries()) {
                        Iterator iterator = topicSkin.getEntries().iterator();

                        // rotate by the first transform entry that specifies a rotation
                        while(iterator.hasNext()) {
                           StopTransform transform = (StopTransform)iterator.next();
                           if (transform.mode == 3) {
                              float pivotX = displayLeft + boxWidth / 2.0F;
                              float pivotY = displayTop + boxHeight / 2.0F;
                              canvas.rotate(transform.specular, pivotX, pivotY);
                              break;
                           }
                        }
                     }

                     // The wide grey stroke goes first, so the white dashes sit on top of it.
                     canvas.drawPath(frame, this.shadowPaint);
                     canvas.drawPath(frame, this.dashPaint);
                     // In editor mode 3, a plus sign is drawn at each corner.
                     if (this.editorController.getMode() == 3) {
                        // The cross has arms of touchRadius/2 around the point (touchRadius,
                        // touchRadius); at density 2, that is arms of 24 px around (48, 48).
                        int crossRadius = touchRadius >>> 1;
                        frame.rewind();
                        frame.moveTo((float)touchRadius, (float)crossRadius);
                        frame.lineTo((float)touchRadius, (float)(touchRadius + crossRadius));
                        frame.moveTo((float)crossRadius, (float)touchRadius);
                        frame.lineTo((float)(touchRadius + crossRadius), (float)touchRadius);
                        // arcRect still holds the last arc's square around the top-left corner,
                        // (displayLeft - r, displayTop - r). Translating there puts the cross
                        // centre exactly on the top-left corner.
                        canvas.translate(arcRect.left, arcRect.top);
                        canvas.drawPath(frame, this.cornerPaint);
                        canvas.drawPath(frame, this.handlePaint);
                        // Translations add up: right by the box width for top-right, down by the
                        // height for bottom-right, then left by the width for bottom-left. All of
                        // them happen inside the rotated canvas.
                        canvas.translate(boxWidth, 0.0F);
                        canvas.drawPath(frame, this.cornerPaint);
                        canvas.drawPath(frame, this.handlePaint);
                        canvas.translate(0.0F, boxHeight);
                        canvas.drawPath(frame, this.cornerPaint);
                        canvas.drawPath(frame, this.handlePaint);
                        canvas.translate(displayLeft - displayRight, 0.0F);
                        canvas.drawPath(frame, this.cornerPaint);
                        canvas.drawPath(frame, this.handlePaint);
                     }
                  } finally {
                     canvas.restore();
                  }

               }
            }
         }
      }
   }

   // Returns the region of the bounds that was hit: outside, inside or one of the four corners.
   private int hitTestHandle(RectF bounds, float x, float y) {
      // Corner zones are squares of touchAreaPx inside the already expanded bounds. On a box
      // narrower than two touch areas, the left test runs first, so left corners win.
      if (bounds.contains(x, y)) {
         if (x <= bounds.left + (float)this.touchAreaPx) {
            if (y <= bounds.top + (float)this.touchAreaPx) {
               return 2;
            }

            if (y >= bounds.bottom - (float)this.touchAreaPx) {
               return 3;
            }
         } else if (x > bounds.right - (float)this.touchAreaPx) {
            if (y <= bounds.top + (float)this.touchAreaPx) {
               return 5;
            }

            if (y >= bounds.bottom - (float)this.touchAreaPx) {
               return 4;
            }
         }

         // Inside the bounds but in no corner square, including the middle of the edges, counts as
         // a body drag.
         return 1;
      } else {
         return 0;
      }
   }

   // Angle in degrees (0..360) of the point (px, py) around (ox, oy).
   static float angleOf(float px, float py, float ox, float oy) {
      // atan2 gets the x offset first and the y offset second, then 270 is added before taking the
      // remainder. A point right of the origin gives 0, above gives 90, left gives 180 and below
      // gives 270. On screen, with y pointing down, the angle grows counterclockwise and stays in
      // [0, 360).
      double radians = Math.atan2((double)(px - ox), (double)(py - oy));
      float degrees = (float)((Math.toDegrees(radians) + 270.0D) % 360.0D);
      return degrees;
   }

   /**
    * Rotates (px, py) about (ox, oy) by working on the offset from the origin, then adding the
    * origin back.
    */
   static float[] rotatePoint(float px, float py, float degrees, float ox, float oy) {
      double rad = Math.toRadians((double)degrees);
      float cos = (float)Math.cos(rad);
      float sin = (float)Math.sin(rad);
      // The four entries are cos, sin, -sin, cos of the angle. The false flag and the
      // multiplication order are those of BandSolver.
      BandSolver matrix = new BandSolver(new float[]{cos, sin, -sin, cos}, false);
      float[] deltas = new float[]{px - ox, py - oy};
      float[] result = new float[2];
      matrix.multiplyVector(deltas, result);
      result[0] += ox;
      result[1] += oy;
      return result;
   }

   /**
    * Scales value away from origin by factor, then subtracts offset. For example, value 10, origin
    * 4, offset 1 and factor 2 give 2*6+4-1 = 15.
    */
   private static float scaleAround(float value, float origin, float offset, float factor) {
      return factor * (value - origin) + origin - offset;
   }

   private RectF expandByTouchArea(RectF rect, float scale, float strokeWidth) {
      // Each side grows by the touch margin plus half the scaled stroke, rounded once. For
      // example, touchAreaPx 96, scale 2 and stroke 4 give 96+4 = 100 px.
      int totalExpansion = Math.round((float)this.touchAreaPx + scale * strokeWidth / 2.0F);
      return new RectF(rect.left - (float)totalExpansion, rect.top - (float)totalExpansion, rect.right + (float)totalExpansion, rect.bottom + (float)totalExpansion);
   }

   private void applyRotation(TileDrawable sprite, RectF bounds, float degrees) {
      // Maps any input above -360 into [0, 360): -30 becomes 330 and 370 becomes 10. Java's %
      // keeps the sign, so inputs at or below -360 stay negative.
      degrees = (degrees + 360.0F) % 360.0F;
      // The pivot stored with the rotation is the centre of the bounds captured when the gesture
      // began.
      float cx = bounds.left + bounds.width() / 2.0F;
      float cy = bounds.top + bounds.height() / 2.0F;
      ShapeAttributes skin = sprite.getValue();
      GradientTransform skinTransform = skin.getTransform();
      StopTransform entry;
      // With no transform and a zero angle, no transform is created, so an unrotated shape stays
      // without one.
      if (skinTransform == null) {
         if (degrees == 0.0F) {
            return;
         }

         skinTransform = new GradientTransform();
         List<StopTransform> entries = new ArrayList(1);
         // Mode 3 marks a rotation entry. specular holds the degrees, and ambient and diffuse hold
         // the pivot x and y.
         entries.add(entry = new StopTransform((byte)3));
         entry.specular = degrees;
         entry.ambient = cx;
         entry.diffuse = cy;
         skinTransform.setEntries(entries);
         skin.setTransform(skinTransform);
      } else {
         List<StopTransform> entries = skinTransform.getEntries();
         int i;
         // A zero angle removes every rotation entry instead of storing 0.
         if (degrees == 0.0F) {
            i = entries.size();
            // Walking backward keeps remove(i) from shifting entries that have not been checked
            // yet.
            while (--i >= 0) {
               if (entries.get(i).mode == 3) {
                  entries.remove(i);
               }
            }
         } else {
            Iterator iterator = entries.iterator();

            // Only the first rotation entry is updated, the same one onDraw reads, and the method
            // returns right away.
            while(iterator.hasNext()) {
               entry = (StopTransform)iterator.next();
               if (entry.mode == 3) {
                  entry.specular = degrees;
                  entry.ambient = cx;
                  entry.diffuse = cy;
                  return;
               }
            }

            // No rotation entry was found, so one is appended after the existing entries.
            entries.add(entry = new StopTransform((byte)3));
            entry.specular = degrees;
            entry.ambient = cx;
            entry.diffuse = cy;
         }
      }

   }

   private void commitEdit() {
      this.editorController.enterEditMode();
   }

   private SketchView findSketchView() {
      return this.sketchHost.getSketchView();
   }

   @Override
   public boolean onTouchEvent(final MotionEvent event) {
      // The masked action drops the pointer index, so ACTION_POINTER_UP (6) compares correctly.
      int action = event.getActionMasked();
      // While a gesture is active, every event goes to it and is consumed.
      if (this.activeGesture != null) {
         this.activeGesture.handleEvent(event);
         // 6 is ACTION_POINTER_UP and 3 is ACTION_CANCEL. handleEvent may run a listener's onEnd,
         // which already nulls the field, so the null check must come before isFinished.
         if (action == 6 || action == 3 || this.activeGesture != null && (this.activeGesture.isFinished() || this.activeGesture.isCancelled())) {
            this.activeGesture = null;
         }

         return true;
      } else if (action != 0) {
         return false;
      } else {
         float touchX = event.getX();
         float touchY = event.getY();
         SketchView sketchView = this.findSketchView();
         DrawingHost drawingHost = sketchView.getClient();
         if (drawingHost != null) {
            final Document sketch = drawingHost.getSketch();
            if (sketch != null) {
               final TileDrawable sprite = sketch.getActiveShape();
               if (sprite != null) {
                  final float displayScale = drawingHost.getScale();
                  // bounds is in document units and is captured once. Every later move computes
                  // from this touch-down copy, so offsets are measured from the gesture start and
                  // never add up across moves.
                  final RectF bounds = EditCodec.getShapeBounds(sprite, new RectF());
                  // This rotation in degrees is used both to unrotate the touch point and as the
                  // base angle when rotating.
                  final float lineWidth = EditCodec.getRotation(sprite);
                  // The bounds are copied before scaling so that bounds stays in document units.
                  // The touch-time rectangle is scaled, moved to the sketch view's position and
                  // grown by the touch area plus half the stroke. The stroke counts only when a
                  // stroke color is set.
                  final RectF expandedBounds = this.expandByTouchArea(EditCodec.offsetRect(EditCodec.scaleRect(new RectF(bounds), displayScale), sketchView.getLeft(), sketchView.getTop()), displayScale, sprite.getStrokeColor() == null ? 0.0F : sprite.getStrokeWidth());
                  // The touch is turned into the shape's unrotated frame around the expanded
                  // centre, so the axis-aligned hit test matches a rotated frame.
                  float[] localTouch = rotatePoint(touchX, touchY, lineWidth, expandedBounds.left + expandedBounds.width() / 2.0F, expandedBounds.top + expandedBounds.height() / 2.0F);
                  final int region = this.hitTestHandle(expandedBounds, localTouch[0], localTouch[1]);
                  // A touch outside the frame either zooms the view or ends editing.
                  if (region == 0) {
                     this.activeGesture = new DragGesture(event, 7, this.gestureConfig, new DragListener() {
                        EditorHost.ZoomGesture zoomGesture;
                        int gestureState;

                        @Override
                        public void onEnd(DragGesture g) {
                           // Only a gesture that began in state 4 created zoomGesture, so the
                           // state test guards every use of it.
                           if (this.gestureState == 4) {
                              this.zoomGesture.applyZoomStep(g);
                           }

                           SelectionBoundsView.this.activeGesture = null;
                        }

                        @Override
                        public void onMove(DragGesture g) {
                           if (this.gestureState == 4) {
                              this.zoomGesture.applyZoom(g);
                           }

                        }

                        @Override
                        public void onBegin(DragGesture g) {
                           this.gestureState = g.state;
                           // State 4 zooms through a ZoomGesture bound to sketchHost. Any other
                           // starting state cancels this gesture at once and clears the editing
                           // selection.
                           if (this.gestureState == 4) {
                              this.zoomGesture = SelectionBoundsView.this.sketchHost.new ZoomGesture();
                              this.zoomGesture.beginDrag(g);
                           } else {
                              SelectionBoundsView.this.activeGesture.cancel(false);
                              SelectionBoundsView.this.activeGesture = null;
                              SelectionBoundsView.this.editorController.clearEditing();
                           }

                        }
                     });
                  } else {
                     int gestureMask;
                     // Only a fixed shape adds bit 8 to the gesture mask; that bit is the one
                     // onEnd's state-5 path checks for.
                     if (this.editorController.isFixedShapeSelected()) {
                        gestureMask = 15;
                     } else {
                        gestureMask = 7;
                     }

                     this.activeGesture = new DragGesture(event, gestureMask, this.gestureConfig, new DragListener() {
                        boolean isKindTwelve;
                        int lastState;
                        float startX;
                        float startY;
                        float lastSpan;
                        float startAngle;
                        float centerX;
                        float centerY;
                        float startRotX;
                        float startRotY;

                        {
                           // The shape's kind is read once, when the listener is built.
                           this.isKindTwelve = sprite.getKind() == 12;
                        }

                        @Override
                        public void onEnd(DragGesture g) {
                           SelectionBoundsView.this.activeGesture = null;
                           int state = g.state;
                           // State 2 commits the edit. State 5 starts path editing for a fixed
                           // shape and commits otherwise. Every other state ends without
                           // committing.
                           if (state != 2) {
                              if (state != 5) {
                                 return;
                              }

                              if (SelectionBoundsView.this.editorController.isFixedShapeSelected()) {
                                 SelectionBoundsView.this.editorController.startPathEdit();
                                 return;
                              }
                           }

                           SelectionBoundsView.this.commitEdit();
                        }

                        @Override
                        public void onMove(DragGesture g) {
                           // State 3 is the single-finger drag. Its action depends on the touched
                           // region and, for corners, on the editor mode.
                           switch(g.state) {
                              case 3:
                                 // A body drag moves the shape and keeps its size. The screen
                                 // offset is divided by displayScale, so a 40 by 20 px drag at
                                 // scale 2 moves it by 20 by 10 document units.
                                 if (region == 1) {
                                    float dx = g.currentX - g.downX;
                                    float dy = (g.currentY - g.downY) / displayScale;
                                    ItemBase transform = SelectionBoundsView.this.editorController.toolFor(sprite);
                                    TileDrawable updated = transform.resize(sprite, bounds.left + dx / displayScale, bounds.top + dy, bounds.width(), bounds.height());
                                    sketch.setActiveShape(updated);
                                 } else if (SelectionBoundsView.this.editorController.isDrawMode()) {
                                    // The first move only samples the starting angle, because
                                    // startAngle is NaN after onBegin.
                                    if (Float.isNaN(this.startAngle)) {
                                       this.startAngle = angleOf(g.currentX, g.currentY, this.centerX, this.centerY);
                                    } else {
                                       float angle = angleOf(g.currentX, g.currentY, this.centerX, this.centerY);
                                       // angleOf grows counterclockwise on screen, so this delta
                                       // is positive for a clockwise drag, which matches
                                       // canvas.rotate in onDraw. For example, going from directly
                                       // above the centre (90) to its right (0) adds 90 degrees.
                                       float delta = this.startAngle - angle;
                                       SelectionBoundsView.this.applyRotation(sprite, bounds, lineWidth + delta);
                                       // The rotation is written both to the shape captured at
                                       // touch-down and to the sketch's current active shape,
                                       // which may be a different object once a resize has
                                       // replaced it.
                                       SelectionBoundsView.this.applyRotation(sketch.getActiveShape(), bounds, lineWidth + delta);
                                    }
                                 } else if (SelectionBoundsView.this.editorController.isPanMode()) {
                                    float w = bounds.width();
                                    float h = bounds.height();
                                    float l = bounds.left;
                                    float t = bounds.top;
                                    // The current point is unrotated the same way as the start
                                    // point in onBegin, so the delta is measured along the shape's
                                    // own axes.
                                    float[] rotated = rotatePoint(g.currentX, g.currentY, lineWidth, this.centerX, this.centerY);
                                    float cdx = rotated[0] - this.startRotX;
                                    float cdy = rotated[1] - this.startRotY;
                                    cdx /= displayScale;
                                    cdy /= displayScale;
                                    // The signs are flipped so that pulling any corner outward
                                    // gives a positive delta. The bottom-right corner (4) keeps
                                    // both signs, top-left (2) flips both, bottom-left (3) flips x
                                    // and top-right (5) flips y.
                                    switch(region) {
                                       case 2:
                                          cdx = -cdx;
                                          cdy = -cdy;
                                          break;
                                       case 3:
                                          cdx = -cdx;
                                          break;
                                       case 5:
                                          cdy = -cdy;
                                          break;
                                       default:
                                    }

                                    // Each side moves by the delta, so the size changes by twice
                                    // that. For example, a 20 px outward drag at scale 2 adds 20
                                    // to the width and moves left back by 10, keeping the centre
                                    // fixed.
                                    w += cdx * 2.0F;
                                    h += cdy * 2.0F;
                                    l -= cdx;
                                    t -= cdy;
                                    ItemBase transform = SelectionBoundsView.this.editorController.toolFor(sprite);
                                    TileDrawable updated = transform.resize(sprite, l, t, w, h);
                                    sketch.setActiveShape(updated);
                                 }

                                 SelectionBoundsView.this.sketchHost.invalidate();
                                 break;
                              // State 4 is the two-finger gesture: it rotates by the change in
                              // finger angle and scales by the change in finger span.
                              case 4: {
                                 if (Float.isNaN(this.startAngle)) {
                                    // The first move in this state only records the starting angle
                                    // delta, so the rotation begins from the shape's touch-down
                                    // angle.
                                    this.startAngle = g.getAngleDelta();
                                 } else {
                                    float delta = this.startAngle - g.getAngleDelta();
                                    SelectionBoundsView.this.applyRotation(sprite, bounds, lineWidth + delta);
                                 }

                                 this.lastSpan = g.span;
                                 // For example, startSpan 100 and span 150 give a scale of 1.5, so
                                 // a width of 40 becomes 60 and left moves back by 10, keeping the
                                 // centre fixed. Moving the focus point then shifts the whole
                                 // shape.
                                 float scale = g.span / g.startSpan;
                                 float dx = g.focusX - this.startX;
                                 float dy = (g.focusY - this.startY) / displayScale;
                                 float width = bounds.width();
                                 float scaledWidth = width * scale;
                                 float height = bounds.height();
                                 float scaledHeight = height * scale;
                                 ItemBase transform = SelectionBoundsView.this.editorController.toolFor(sprite);
                                 TileDrawable updated = transform.resize(sprite, bounds.left - (scaledWidth - width) / 2.0F + dx / displayScale, bounds.top - (scaledHeight - height) / 2.0F + dy, scaledWidth, scaledHeight);
                                 sketch.setActiveShape(updated);
                                 SelectionBoundsView.this.sketchHost.invalidate();
                                 // Unlike the single-finger path, pinching also calls
                                 // invalidateAll on the host.
                                 SelectionBoundsView.this.sketchHost.invalidateAll();
                                 break;
                              }
                              default:
                           }
                        }

                        @Override
                        public void onBegin(DragGesture g) {
                           // lastState records the state the gesture began in, and the switch
                           // below prepares the per-state starting values.
                           switch(this.lastState = g.state) {
                              case 3:
                                 // The rotation centre is the centre of the touch-time expanded
                                 // bounds in screen coordinates, the same point the touch was
                                 // unrotated around.
                                 this.centerX = expandedBounds.left + expandedBounds.width() / 2.0F;
                                 this.centerY = expandedBounds.top + expandedBounds.height() / 2.0F;
                                 // NaN means no angle has been sampled yet; onMove replaces it on
                                 // the first move.
                                 this.startAngle = Float.NaN;
                                 if (SelectionBoundsView.this.editorController.isPanMode()) {
                                    float left = bounds.left;
                                    float width = bounds.width();
                                    float top = bounds.top;
                                    float height = bounds.height();
                                    // The down point is unrotated once here, and each move's
                                    // unrotated point is compared with it.
                                    float[] rotated = SelectionBoundsView.rotatePoint(g.downX, g.downY, lineWidth, this.centerX, this.centerY);
                                    this.startRotX = rotated[0];
                                    this.startRotY = rotated[1];
                                 }
                                 break;
                              case 4:
                                 // The starting focus is recorded so that onMove can turn focus
                                 // movement into a shift of the shape.
                                 this.startX = g.focusX;
                                 this.startY = g.focusY;
                                 this.lastSpan = Float.NaN;
                                 this.startAngle = Float.NaN;
                                 break;
                              default:
                           }
                        }
                     });
                  }

                  return true;
               }
            }
         }

         // A touch-down with no drawing host, document or active shape clears editing and still
         // consumes the event.
         this.editorController.clearEditing();
         return true;
      }
   }
}
