/*
 * Shows and edits the gradient currently selected in a GradientPane. The panel holds five
 * children: a preview that draws the gradient and lets a drag rotate a linear one, three mode
 * swatches (linear, radial, reflect), a GradientBar that sets the gradient's alpha multiplier, and
 * a PointerSlider that sets a log-scaled stop scale. Each edit passes the selected model through
 * EditCodec.copyPaintProps, changes the returned model, commits it with pane.commitGradient and
 * then redraws or refreshes. refresh and editor change events 0 to 3 run syncFromModel, which
 * pushes the model's values back into the sliders and swatches. Size and child placement switch
 * between a wide and a narrow arrangement, chosen by whether the app is in compact landscape.
 */
package app.ui.colorpicker;

import app.AppServices;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.core.AppActivity;
import app.doodle.editor.ChangeNotifier;
import app.doodle.editor.DoodleEditor;
import app.slider.AbstractSlider;
import app.slider.ChangeListener;
import app.slider.GradientBar;
import app.slider.LogScale;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.BaseFilterView;
import app.ui.toolbar.DragConfig;
import app.ui.toolbar.DragGesture;
import app.ui.toolbar.DragListener;
import app.ui.toolbar.EditCodec;

import app.scene.ColorStop;
import app.scene.GradientModel;
import app.scene.GradientTransform;
import app.scene.StopTransform;

import java.util.List;

/**
 * Owns the shared scratch paints and rects that the inner views borrow while drawing, so all
 * drawing must stay on the UI thread and each borrower must set every paint property it relies on.
 */
class GradientPickerView extends BaseFilterView {
	
	// Measured sizes in dp for the two layouts.
	static final int NARROW_HEIGHT_DP = 127;
	static final int NARROW_WIDTH_DP = 290;
	/**
	 * The wide arrangement, used only in compact landscape, is taller than it is wide because the
	 * swatch row sits below the preview.
	 */
	static final int WIDE_HEIGHT_DP = 244;
	static final int WIDE_WIDTH_DP = 202;
	
	private static final int GAP_DP = 4;
	
	private static final int PADDING_DP = 4;
	
	private static final int SPACING_DP = 3;
	
	private static final int STROKE_WIDTH_DP = 2;
	
	/**
	 * The preview is square: layoutWide uses previewWidth for both sides, and onDraw pivots its
	 * rotation arrows on (width/2, width/2).
	 */
	private static final int PREVIEW_WIDTH_DP = 112;
	
	private static final int PREVIEW_HEIGHT_DP = 112;
	
	private static final int SWATCH_SIZE_DP = 38;
	
	/**
	 * Used as sliderWidth, the laid-out width of both the pointer slider and the gradient bar.
	 */
	private static final int HANDLE_SIZE_DP = 38;
	
	/**
	 * Given to GradientBar as a raw dp value, but PointerSlider multiplies it by density itself.
	 */
	private static final int BAR_THICKNESS_DP = 14;
	
	/**
	 * Side of the mode symbol inside each swatch, and also the PointerSlider thumb length and
	 * thickness.
	 */
	private static final int INNER_SIZE_DP = 24;
	
	private static final int DIVIDER_DP = 3;

	/**
	 * Compared against the byte GradientModel.mode; swatch modes are cast to byte before they are
	 * stored.
	 */
	private static final int MODE_LINEAR = 0;
	
	private static final int MODE_RADIAL = 1;
	
	private static final int MODE_REFLECT = 2;
	
	private static final int BLACK = 0xFF000000;
	
	/**
	 * Yellow at alpha 0xC0, the opaque end of the active swatch symbols.
	 */
	private static final int SEMI_YELLOW = 0xC0FFFF00;
	
	private static final int SEMI_WHITE = 0xC0FFFFFF;
	
	static final int BACKGROUND_COLOR = 0xFF606060;

	private static final float SQRT2 = (float)Math.sqrt(2);

	/**
	 * Works out to about 0.5523. buildPath multiplies it by the radius to place the control point
	 * of each quadratic arc in the rotation arrow.
	 */
	private static final float ARC_FACTOR = (float)(Math.sqrt(2) - 1) * 4 / 3;

	/**
	 * Vertical-only slider: each horizontal drawing hook is left empty, and the bar layer draws a
	 * grey pointer over the bar.
	 */
	private static class PointerSlider extends AbstractSlider {

		private final float thumbLength;
		
		private final float thumbThickness;
		
		private final float barThickness;
		
		PointerSlider(Context context, AppActivity activity) {
			super(context, activity);
			float density = getDensity();
			// Rounded to whole pixels so the bar and thumb edges do not straddle pixel boundaries;
			// at density 2 the bar is 28 px and the thumb 48 px.
			barThickness = Math.round(density * BAR_THICKNESS_DP);
			thumbLength = thumbThickness = Math.round(density * INNER_SIZE_DP);
		}
		
		@Override
		protected float getBarThickness() {
			return barThickness;
		}

		@Override
		protected float getThumbLength() {
			return thumbLength;
		}

		@Override
		protected float getThumbThickness() {
			return thumbThickness;
		}

		@Override
		protected void drawHorizontalBarLayer(Canvas canvas, int width, int height) {
			// No horizontal version
		}

		@Override
		protected void drawVerticalBarLayer(Canvas canvas, int width, int height) {
			// The bar is drawn first so the pointer shape is painted over it.
			drawVerticalBar(canvas, width, height);
			drawPointer(canvas, width, height);
		}

		@Override
		protected void drawHorizontalTicks(Canvas canvas, int width, int height) {
			// No horizontal version
		}

		@Override
		protected void drawVerticalTicks(Canvas canvas, int width, int height) {
			drawVerticalTickMarks(canvas, width, height, 10, 8);
		}

		@Override
		protected void drawHorizontalThumbLayer(Canvas canvas, int width, int height) {
			// No horizontal version
		}

		@Override
		protected void drawVerticalThumbLayer(Canvas canvas, int width, int height) {
			drawVerticalThumb(canvas, width, height);
		}

		/**
		 * Draws a grey teardrop: a half-oval dome across the top and a point at the bottom centre.
		 * Example at density 2: thumbSize = 28 - 4 = 24, cy = 24, so the oval rect spans y 0..24.
		 * The arc runs from its left middle over the top to its right middle. The line then goes
		 * down to (width/2, height - 2), and close returns to (x, 24).
		 */
		private void drawPointer(Canvas canvas, int width, int height) {

			Paint paint = getFillPaint();
			paint.setColor(0xFFA0A0A0);
			paint.setFilterBitmap(true);

			// path and rect are reused fields of the slider, so rewind clears whatever shape the
			// last draw left in the path.
			Path path = this.path;
			RectF rect = this.rect;

			path.rewind();

			float density = getDensity();
			float thumbSize = barThickness - 2 * density;
			float x = (width - thumbSize)/2;
			float cy = thumbThickness * 0.5f;
			rect.set(x, 0, x + thumbSize, cy);
			path.moveTo(x, cy);
			path.arcTo(rect, 180, 180);
			path.lineTo(width / 2f, height - density);
			path.close();
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * Inner (non-static) class because it reads pane, dragConfig, swatchRect and the shared paints
	 * of the enclosing view.
	 */
	private class GradientPreview extends View {

		private final Paint gradientPaint;

		private final Shader checkerShader;

		private DragGesture dragGesture;

		/**
		 * Built lazily from the first width seen; onConfigurationChanged drops it so the next draw
		 * rebuilds it.
		 */
		private Path cachedPath;

		/**
		 * Depends on the view size at first use; cleared with cachedPath on configuration change.
		 */
		private LinearGradient borderGradient;

		GradientPreview(Context context) {
			super(context);
			this.gradientPaint = makeFillPaint(BLACK);
			this.checkerShader = createCheckerShader();
		}

		/**
		 * Builds a 2 by 2 cell tile: a light square with dark cells at top-left and bottom-right,
		 * repeated in both directions. At density 2 each cell is 16 px and the tile 32 px.
		 */
		private BitmapShader createCheckerShader() {
			int cellSize = Math.round(8 * getDensity());
			int patternSize = cellSize << 1;
			Bitmap bitmap = Bitmap.createBitmap(patternSize, patternSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);

			paint.setColor(0xFF999999);
			canvas.drawRect(0, 0, patternSize, patternSize, paint);

			paint.setColor(0xFF666666);
			canvas.drawRect(0, 0, cellSize, cellSize, paint);
			canvas.drawRect(cellSize, cellSize, patternSize, patternSize, paint);

			return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}

		/**
		 * Returns the cached arrow whenever one exists, even if width has changed since, so size
		 * changes only take effect after the cache is cleared. Example, width 224: a = 134.4, r =
		 * 67.2, inner = 50.4, offset = 16.8. The outer arc runs from (0, 67.2) to (67.2, 0). The
		 * head points out to (75.6, 8.4) and comes back to (67.2, 16.8). The inner arc returns to
		 * (16.8, 67.2), and the tail dips to (8.4, 75.6).
		 */
		private Path buildPath(int width) {
			Path path = this.cachedPath;
			if (path != null) {
				return path;
			}

			path = new Path();
			new RectF();
			float a = width * 0.6f;
			float r = a/2;
			float inner = 0.75f * a/2;
			float offset = r - inner;
			float outerArc = ARC_FACTOR * r * 2;
			float innerArc = inner * ARC_FACTOR * 2;

			// Outer arc, arrow head, inner arc back, tail
			path.moveTo(0, r);
			path.quadTo(r - outerArc, r - outerArc, r, 0);
			float half = offset / 2;
			path.lineTo(r + half, half);
			path.lineTo(r, offset);
			path.quadTo(r - innerArc, r - innerArc, offset, r);
			path.lineTo(half, r + half);
			path.close();
			this.cachedPath = path;
			return path;
		}

		/**
		 * The gradient spans only 1/16 of the width and height around the centre and CLAMP extends
		 * its ends, so the border is dark toward the top-left and light toward the bottom-right
		 * with a short blend across the middle.
		 */
		private Shader borderShader() {
			if (borderGradient == null) {
				// Gray fade
				float width = getWidth();
				float height = getHeight();
				float dx = width / 2f;
				float dy = height / 2f;
				borderGradient = new LinearGradient(dx - width / 32f, dy - height / 32f,
						dx + width / 32f, dy + height / 32f,
						0xFF383838, 0xFFA0A0A0, Shader.TileMode.CLAMP);
			}
			return borderGradient;
		}

		/**
		 * Reconfigures the single gradientPaint for the current model on every call. With no
		 * selected gradient it clears the shader and sets colour 0, so drawing with it shows
		 * nothing.
		 */
		private Paint updatePaint() {

			Paint paint = this.gradientPaint;
			GradientModel gradient = pane.getSelectedGradient();
			if (gradient == null) {
				paint.setShader(null);
				paint.setColor(0);
				return paint;
			}

			StopTransform stopTransform = EditCodec.findEntry(gradient.source, (byte)0);
			// Entry 0 of the model's transform supplies the horizontal (ambient) and vertical
			// (diffuse) scale; both default to 1 when there is no entry.
			float hScale = stopTransform == null ? 1 : stopTransform.ambient;
			float vScale = stopTransform == null ? 1 : stopTransform.diffuse;

			paint.setColor(BLACK);

			final int width = getWidth();
			final int height = getHeight();

			byte type = gradient.mode;
			List<ColorStop> stops = gradient.getPoints();
			if (type == MODE_REFLECT) {
				// Reflect mode draws with a radial shader, so the mirrored stop list is what
				// produces the reflection.
				stops = EditCodec.mirrorStops(stops);
			}

			// The points and colors arrays must have the same length N. Every stop color has its
			// alpha multiplied by gradient.scale.
			final int N = stops.size();
			float alpha = gradient.scale;

			float points[] = new float[N];
			int colors[] = new int[N];
			for (int i = 0; i < N; i++) {
				ColorStop stop = stops.get(i);
				points[i] = stop.weight;
				colors[i] = scaleAlpha(stop.index, alpha);
			}

			Shader shader;
			switch (type) {
				case MODE_LINEAR: {
					// Linear endpoints are stored as fractions of the view; they are multiplied by
					// width and height below.
					float startX = gradient.offsetX;
					float startY = gradient.offsetY;
					float endX = gradient.offsetZ;
					float endY = gradient.tilt;

					// Compensate for rotational offset
					float rotate = pane.getClientRotation();
					// With a client rotation, the start point is moved to the angle it had minus
					// that rotation, and the end is set to the start's 180 degree turn about (0.5,
					// 0.5), so the gradient stays centred.
					if (rotate != 0) {
						float angle = EditCodec.angleFromCenter(startX, startY) - rotate;
						float[] v = EditCodec.angleToGradientPoint(angle);
						startX = v[0];
						startY = v[1];

						v = EditCodec.rotatePoint(startX, startY, 180, 0.5f, 0.5f);
						endX = v[0];
						endY = v[1];
					}
					startX *= width * hScale;
					endX *= width * hScale;
					startY *= height * vScale;
					endY *= height * vScale;
					shader = new LinearGradient(startX, startY, endX, endY, colors, points, Shader.TileMode.CLAMP);
					if (hScale != 1 || vScale != 1) {
						// Center the scaled gradient in the view
						Matrix matrix = new Matrix();
						// Example: width 224, hScale 0.5, start 0 and end 1 give startX 0 and endX
						// 112, so the shader is shifted by (224 - 112) / 2 = 56 and spans 56..168.
						matrix.postTranslate((width - Math.abs(endX - startX))/2, (height - Math.abs(endY - startY))/2);
						shader.setLocalMatrix(matrix);
					}
					paint.setShader(shader);
				} break;
				case MODE_RADIAL:
				case MODE_REFLECT: {
					// Example: a 224 by 224 view with both scales 1 gives a radius of about 316.8.
					// A drift of 0.5 halves it to about 158.4, centred at (pan × width, speed ×
					// height).
					float radius = (float)Math.sqrt(width * width * hScale + height * height * vScale);
					float cx = width * gradient.pan;
					float cy = height * gradient.speed;
					radius *= gradient.drift;
					shader = new RadialGradient(cx, cy, radius, colors, points, Shader.TileMode.CLAMP);
					paint.setShader(shader);
				} break;
			}
			return paint;
		}

		@Override
		protected void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			// Both caches depend on the view size, so they are dropped here and rebuilt lazily on
			// the next draw.
			cachedPath = null;
			borderGradient = null;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			final GradientModel gradient = pane.getSelectedGradient();
			final int width = getWidth();
			final int height = getHeight();

			float density = getDensity();

			RectF rect = swatchRect;

			// Inset by 1 dp on every side so the 2 dp border stroke, centred on the rect edge,
			// stays inside the view.
			rect.set(density, density, width - density, height - density);
			float radius = 4 * density;
			// The checkerboard goes under the gradient only when some transparency can show
			// through: no gradient, an alpha multiplier below 1, or a stop with transparency.
			if (gradient == null || gradient.scale < 1 || EditCodec.hasTransparency(gradient)) {
				// Checkerboard
				Paint fill = getFillPaint();
				fill.setShader(checkerShader);
				fill.setColor(BLACK);
				canvas.drawRoundRect(rect, radius, radius, fill);
			}
			// Gradient
			canvas.drawRoundRect(rect, radius, radius, updatePaint());

			// Border
			Paint paint = getStrokePaint();
			paint.setStrokeWidth(Math.round(density * STROKE_WIDTH_DP));
			paint.setShader(borderShader());
			paint.setColor(BLACK);
			canvas.drawRoundRect(rect, radius, radius, paint);

			// Draws four rotation arrows, one per corner. Each pass shifts 8 dp in from the
			// corner, draws, shifts back, then turns 90 degrees about the centre. The shift is
			// undone before rotating so that every arrow gets the same inset. save and restore
			// drop the accumulated rotation.
			if (gradient != null && gradient.mode == MODE_LINEAR) {
				// Rotation indicators
				Paint fill = getFillPaint();
				Paint stroke = getStrokePaint();
				Path path = buildPath(width);

				float cx = width / 2f;
				fill.setColor(0x80FFFFFF);
				stroke.setColor(0x80606060);
				stroke.setStrokeWidth(density);
				int stripeWidth = Math.round(8 * density);
				canvas.save();
				for (int i = 0; i < 4; i++) {
					canvas.translate(stripeWidth, stripeWidth);
					canvas.drawPath(path, fill);
					canvas.translate(-stripeWidth, -stripeWidth);
					canvas.rotate(90, cx, cx);
				}
				canvas.restore();
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {

			final int action = event.getActionMasked();

			// While a gesture is held, every event goes to it and is consumed. The reference is
			// dropped on lift, or as soon as the gesture reports finished.
			if (dragGesture != null) {

				dragGesture.handleEvent(event);

				// Release gesture on lift, or once it reports finished
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
					dragGesture = null;
				} else if (dragGesture != null && dragGesture.isFinished()) {
					dragGesture = null;
				}
				return true;
			}

			// A gesture can only start on ACTION_DOWN; any other unclaimed event is left to the
			// parent.
			if (action != MotionEvent.ACTION_DOWN) {
				return false;
			}

			final GradientModel gradient = pane.getSelectedGradient();
			if (gradient == null) {
				return false;
			}

			// Linear mode starts a drag. Radial mode consumes the down without a gesture, so its
			// later events return false at the check above. Reflect mode does not consume the
			// down.
			switch (gradient.mode) {
				case MODE_LINEAR:
					dragGesture = new DragGesture(event, 2, dragConfig, new DragListener() {

						// The model as it was at touch-down; every move rebuilds from it, so the
						// rotation is measured from the gesture start and does not build up across
						// moves.
						GradientModel captured = gradient;

						float startAngle;

						float startLength;

						float touchAngle;

						float touchX;

						float touchY;

						float centerX;

						float centerY;

						@Override
						public void onBegin(DragGesture gesture) {
							// Records the start point's angle about the centre and its distance
							// ratio to the edge, so moves can change only the angle.
							startAngle = EditCodec.angleFromCenter(captured.offsetX, captured.offsetY);
							startLength = EditCodec.distanceRatioToEdge(captured.offsetX, captured.offsetY);
							int width = getWidth();
							int height = getHeight();
							centerX = width/2;
							centerY = height/2;
							touchX = event.getX();
							touchY = event.getY();

							// Fix the touch point angle at the starting drag position and keep it there.
							touchAngle = EditCodec.angleBetween(touchX, touchY, centerX, centerY);
						}

						@Override
						public void onMove(DragGesture gesture) {
							// The start point turns by the same angle that the finger has swept
							// around the centre since touch-down, keeps startLength as its
							// distance, and the end point is its 180 degree turn about (0.5, 0.5).
							float deltaAngle = EditCodec.angleBetween(gesture.currentX, gesture.currentY, centerX, centerY) - touchAngle;
							float[] v = EditCodec.angleToGradientPoint(deltaAngle + startAngle);
							v = EditCodec.scaleAroundCenter(v[0], v[1], startLength);
							GradientModel copied = EditCodec.copyPaintProps(captured, true);
							copied.offsetX = v[0];
							copied.offsetY = v[1];
							v = EditCodec.rotatePoint(v[0], v[1], 180, 0.5f, 0.5f);
							copied.offsetZ = v[0];
							copied.tilt = v[1];
							// Commits on every move so the canvas follows the drag live; refresh
							// then re-syncs the sliders and swatches.
							pane.commitGradient(copied);
							invalidate();
							refresh();
						}

						@Override
						public void onEnd(DragGesture gesture) {
							dragGesture = null;
						}
					});
					break;
				case MODE_REFLECT:
					return false;
			}
			return true;
		}
	}

	/**
	 * Square button of swatchSize, ignoring the measure specs, that remembers the gradient mode it
	 * stands for.
	 */
	private abstract class SwatchBase extends BaseButton {

		final int mode;

		SwatchBase(Context context, AppActivity activity, int mode) {
			super(context, activity);
			this.mode = mode;
		}

		/**
		 * Draws a 3 dp dark ring, then fills the same rounded rect. Active swatches fill plain
		 * black; idle ones use the vertical grey swatchGradient. Radius example: a 76 px swatch
		 * gives 76 / 12 ≈ 6.33 px.
		 */
		void drawFrame(Canvas canvas, boolean active) {

			final int width = getWidth();
			final int height = getHeight();
			final float density = getDensity();
			final float strokeWidth = 1.5f * density;
			final int size = swatchSize;

			// Fill
			Paint fill = GradientPickerView.this.getFillPaint();
			fill.setStyle(Paint.Style.FILL);
			fill.setColor(BLACK);
			if (active) {
				fill.setShader(null);
			} else {
				fill.setShader(swatchGradient);
			}

			RectF rect = swatchRect;
			rect.set(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);
			float radius = size / 12f;

			Paint stroke = GradientPickerView.this.getStrokePaint();
			stroke.setColor(0xFF505050);
			stroke.setStrokeWidth(3 * density);
			stroke.setShader(null);
			canvas.drawRoundRect(rect, radius, radius, stroke);
			canvas.drawRoundRect(rect, radius, radius, fill);
			// The fill paint is shared by every view in the panel, so the swatch gradient is
			// removed before it can reach another draw.
			fill.setShader(null);
		}

		@Override
		protected String getLogTag() {
			return "ICPB";
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			final int size = swatchSize;
			setMeasuredDimension(size, size);
		}
	}

	/**
	 * A swatch that selects its gradient mode when tapped.
	 */
	private class ModeSwatch extends SwatchBase {

		final GestureDetector gestureDetector;

		ModeSwatch(Context context, AppActivity activity, int mode) {
			super(context, activity, mode);
			this.gestureDetector = createGestureDetector(context);
		}

		private GestureDetector createGestureDetector(Context context) {
			return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

				@Override
				public boolean onDown(MotionEvent event) {
					// An already selected swatch does not take the pressed look.
					if (isSelected()) {
						return false;
					}
					setPressed(true);
					invalidate();
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent event) {
					setPressed(false);
					setSelected(true);
					invalidate();
					// selectSwatch writes the new mode to the model, so a tap is what changes the
					// gradient type.
					selectSwatch(ModeSwatch.this);
					return true;
				}
			});
		}

		@Override
		protected void onDraw(Canvas canvas) {
			final boolean active = isSelected() || isPressed();

			final int size = swatchSize;
			final int innerSize = GradientPickerView.this.innerSize;

			drawFrame(canvas, active);

			// Symbol
			float start, end;
			switch (mode) {
				case MODE_LINEAR:
					// Centres the inner symbol. At density 2: (76 - 48) >> 1 = 14, so the symbol
					// spans 14..62.
					start = (size - innerSize) >> 1;
					end = start + innerSize;
					canvas.drawRect(start, start, end, end,
							active ? linearActivePaint : linearIdlePaint);
					break;
				case MODE_RADIAL:
					start = (size - innerSize) >> 1;
					end = start + innerSize;
					canvas.drawRect(start, start, end, end,
							active ? radialActivePaint : radialIdlePaint);
					break;
				case MODE_REFLECT:
					start = (size - innerSize) >> 1;
					end = start + innerSize;
					canvas.drawRect(start, start, end, end,
							active ? mirrorActivePaint : mirrorIdlePaint);
					break;
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {

			final int action = event.getActionMasked();

			// The pressed look is cleared on lift, cancel and any second-finger event, before the
			// detector sees the event.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
					|| action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_POINTER_DOWN) {
				setPressed(false);
				invalidate();
			}

			try {
				this.gestureDetector.onTouchEvent(event);
			} catch (Exception e) {
				// ignore
			}

			// Always consumes the event so the swatch keeps receiving the whole touch stream.
			return true;
		}
	}

	/**
	 * Multiplies only the alpha byte of an ARGB colour and keeps RGB. Example: 0x80FF0000 with
	 * alpha 0.5 gives A = round(128 × 0.5) = 64, so 0x40FF0000. An alpha of exactly 1 returns the
	 * colour unchanged.
	 */
	private static final int scaleAlpha(int color, float alpha) {
		if (alpha == 1) {
			return color;
		}
		int A = Math.round((color >>> 24) * alpha);
		color = (color & 0xFFFFFF);
		color |= (A << 24);
		return color;
	}
	private final RectF tempRect = new RectF();
	
	/**
	 * Scratch rect shared by the preview and swatch draws; each sets it before use.
	 */
	private final RectF swatchRect = new RectF();
	private final ModeSwatch linearSwatch;
	private final ModeSwatch radialSwatch;
	private final ModeSwatch mirrorSwatch;
	private final GradientPane pane;
	private final PointerSlider pointerSlider;
	final int narrowHeight;
	final int narrowWidth;

	final int wideHeight;

	final int wideWidth;
	private final int innerSize;
	private final int spacing;
	private final int swatchSize;
	private final GradientPreview preview;
	private final Paint lightFill;
	private final Paint darkFill;
	private final Paint blackFill;
	private final Paint blackStroke;
	private final Paint linearActivePaint;
	private final Paint linearIdlePaint;
	private final Paint radialActivePaint;
	private final Paint radialIdlePaint;
	private final Paint mirrorActivePaint;
	private final Paint mirrorIdlePaint;
	private final int strokeWidth;
	private final int gap;
	private final int sliderWidth;
	private final int padding;
	private final DragConfig dragConfig;
	private final LinearGradient swatchGradient;
	private final GradientBar gradientBar;
	private final int previewWidth;
	private final int previewHeight;

	/**
	 * The swatch last picked through selectSwatch; syncFromModel changes swatch selected flags
	 * without updating this field.
	 */
	private ModeSwatch selectedSwatch;
	
	GradientPickerView(Context context, DoodleEditor editor, GradientPane pane) {
		super(context, editor.getActivity());
		setBackgroundColor(BACKGROUND_COLOR);

		this.pane = pane;
		// Shared by the preview's drag gestures.
		dragConfig = new DragConfig(activity);
		
		linearSwatch = new ModeSwatch(context, activity, MODE_LINEAR);
		radialSwatch = new ModeSwatch(context, activity, MODE_RADIAL);
		mirrorSwatch = new ModeSwatch(context, activity, MODE_REFLECT);
		
		lightFill = makeFillPaint(0xFFC0C0C0);
		darkFill = makeFillPaint(0xFF909090);
		blackFill = makeFillPaint(BLACK);
		blackStroke = makeStrokePaint(BLACK);

		final float density = getDensity();
		
		// Every dp size is converted to whole pixels once, here; layout and drawing use only these
		// pixel fields.
		narrowWidth = Math.round(density * NARROW_WIDTH_DP);
		narrowHeight = Math.round(density * NARROW_HEIGHT_DP);
		wideWidth = Math.round(density * WIDE_WIDTH_DP);
		wideHeight = Math.round(density * WIDE_HEIGHT_DP);
		strokeWidth = Math.round(density * STROKE_WIDTH_DP);
		spacing = Math.round(density * SPACING_DP);
		gap = Math.round(density * GAP_DP);
		padding = Math.round(density * PADDING_DP);
		
		sliderWidth = Math.round(density * HANDLE_SIZE_DP);
		
		previewWidth = Math.round(density * PREVIEW_WIDTH_DP);
		previewHeight = Math.round(density * PREVIEW_HEIGHT_DP);
		
		swatchSize = Math.round(density * SWATCH_SIZE_DP);
		innerSize = Math.round(density * INNER_SIZE_DP);
		
		// Linear
		linearActivePaint = linearPaint(SEMI_YELLOW, 0x00FFFF00, swatchSize, innerSize);
		linearIdlePaint = linearPaint(0xFFC0C0C0, 0xFF606060, swatchSize, innerSize);

		// Radial
		radialActivePaint = radialPaint(SEMI_YELLOW, 0x00FFFF00, swatchSize, innerSize);
		radialIdlePaint = radialPaint(SEMI_WHITE, 0x00FFFFFF, swatchSize, innerSize);

		// Mirror
		mirrorActivePaint = radialPaint3(0x00FFFF00, SEMI_YELLOW, 0x00FFFF00, swatchSize, innerSize);
		mirrorIdlePaint = radialPaint3(0x00FFFFFF, SEMI_WHITE, 0x00FFFFFF, swatchSize, innerSize);
		
		// Swatch background
		float half = swatchSize / 2f;
		swatchGradient = new LinearGradient(half, 0, half, swatchSize, 0xFF585858, 0xFF3A3A3A, Shader.TileMode.CLAMP);
		
		gradientBar = new GradientBar(context, editor.getActivity(), BAR_THICKNESS_DP);
		gradientBar.setFlags(5);
		gradientBar.setReversePolarity(true);
		gradientBar.setBaseColor(0xE0E0E0);
		addView(gradientBar);
		pointerSlider = new PointerSlider(context, activity);
		pointerSlider.setFlags(5);
		pointerSlider.setReversePolarity(true);

		// Starts the slider at its midpoint until syncFromModel sets it from the model.
		pointerSlider.setPos(0.5f);
		addView(pointerSlider);

		preview = new GradientPreview(context);
		addView(linearSwatch);
		addView(radialSwatch);
		addView(mirrorSwatch);
		addView(preview);
		
		gradientBar.addListener(new ChangeListener() {
			@Override
			public void onValueChanged(Object source, float value, boolean fromUser) {
				GradientModel gradient = pane.getSelectedGradient();
				if (gradient != null) {
					GradientModel intermediate = EditCodec.copyPaintProps(gradient, true);
					intermediate.scale = value;
					pane.commitGradient(intermediate);
					preview.invalidate();
					refresh();
				}
			}
		});
		
		pointerSlider.addListener(new ChangeListener() {
			@Override
			public void onValueChanged(Object source, float value, boolean fromUser) {
				// Only user drags are written back, so setPos calls from syncFromModel do not
				// commit to the model.
				if (fromUser) {
					onPointerMoved(value);
				}
			}
		});
		notifier = editor.getTaskListener();
		editorListener = new ChangeNotifier.EditorListener() {

			@Override
			public void onChange(ChangeNotifier notifier, Object source, int event) {
				// Events 0 to 3 resync the controls; other event codes are ignored.
				switch (event) {
					case 0:
					case 1:
					case 2:
					case 3:
						syncFromModel();
						break;
				}
			}
		};
		// Stays registered until recycle removes it.
		notifier.addListener(editorListener);
	}

	private final ChangeNotifier notifier;

	private ChangeNotifier.EditorListener editorListener;

	/**
	 * Returns the horizontal scale from entry 0 of the model's transform, or 1 when the model, its
	 * transform or that entry is missing.
	 */
	private float getStopScale(GradientModel model) {
		if (model == null) {
			return 1;
		}

		GradientTransform transform = model.source;
		if (transform == null) {
			return 1;
		}
		StopTransform stop0 = EditCodec.findEntry(transform, (byte)0);
		return stop0 == null ? 1 : stop0.ambient;
	}

	/**
	 * The shader runs diagonally from the symbol's top-left corner to its bottom-right corner.
	 */
	private Paint linearPaint(int color1, int color2, int size, int innerSize) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		int start = (size - innerSize) >> 1;
		int end = start + innerSize;
		paint.setShader(new LinearGradient(start, start, end, end, color1, color2, Shader.TileMode.CLAMP));
		return paint;
	}
	
	private Paint linearPaint3(int c0, int c1, int c2, int size, int innerSize) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		int[] colors = {c0, c1, c2};
		float[] stops = {0, 0.5f, 1};
		int start = (size - innerSize) >> 1;
		int end = start + innerSize;
		paint.setShader(new LinearGradient(start, start, end, end, colors, stops, Shader.TileMode.CLAMP));
		return paint;
	}
	
	/**
	 * Centres the shader in the swatch with a radius of half the symbol. Example: size 76, inner
	 * 48 gives radius 24 and centre 14 + 24 = 38.
	 */
	private Paint radialPaint(int center, int mid, int size, int innerSize) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		int radius = innerSize >>> 1;
		float c = ((size - innerSize) >> 1) + radius;
		paint.setShader(new RadialGradient(c, c, radius, center, mid, Shader.TileMode.CLAMP));
		return paint;
	}
	
	private Paint radialPaint3(int c0, int c1, int c2, int size, int innerSize) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		int radius = innerSize >>> 1;
		int[] colors = {c0, c1, c2};
		// The mirror symbol is transparent at the centre and the edge, with the solid colour as a
		// ring at 40% of the radius.
		float[] stops = {0, 0.4f, 1};
		float c = ((size - innerSize) >> 1) + radius;
		paint.setShader(new RadialGradient(c, c, radius, colors, stops, Shader.TileMode.CLAMP));
		return paint;
	}
	
	/**
	 * Uses the pane's returned copy of the model and gives it a transform if it has none. The
	 * slider value goes through LogScale.interpolateLog with bounds -3 and 3, and the same factor
	 * is written to both axes. syncFromModel inverts it with the same bounds, so the two must
	 * change together.
	 */
	private void onPointerMoved(float value) {
		GradientModel gradient = pane.getSelectedGradient();
		if (gradient != null) {
			gradient = EditCodec.copyPaintProps(gradient, true);
			GradientTransform transform = gradient.source;
			
			if (transform == null) {
				transform = new GradientTransform();
				gradient.source = transform;
			}
			float scale = LogScale.interpolateLog(value, -3, 3);
			EditCodec.setScale(transform, scale, scale);
			
			pane.commitGradient(gradient);
			preview.invalidate();
			refresh();
		}
	}
	
	/**
	 * Example at density 2, width 404: the preview spans x 90..314, y 8..232 and unit is 12. The
	 * pointer slider sits at 2..78 and the gradient bar at 326..402. The swatch row starts at y
	 * 256, with swatches at x 76, 164 and 252.
	 */
	private void layoutWide(float density, int width, int height) {
		// Preview on top
		int previewSize = previewWidth;
		int x1 = (width - previewSize) >> 1;
		int unit = spacing * 2;
		int y0 = padding;
		int y1 = y0 + previewSize;
		preview.layout(x1, y0, x1 + previewSize, y1);

		// Pointer slider on left, gradient bar on right
		int x0 = x1 - (sliderWidth + unit);
		pointerSlider.layout(x0, y0, x0 + sliderWidth, y1);
		x0 += sliderWidth + previewSize + 2 * unit;
		gradientBar.layout(x0, y0, sliderWidth + x0, y1);

		// Mode selection buttons below the preview
		y0 += previewSize + 2 * unit;
		x0 = (width - swatchSize * 3 - 2 * unit) >> 1;
		linearSwatch.layout(x0, y0, x0 + swatchSize, y0 + swatchSize);
		x0 += unit + swatchSize;
		radialSwatch.layout(x0, y0, x0 + swatchSize, y0 + swatchSize);
		x0 += unit + swatchSize;
		mirrorSwatch.layout(x0, y0, x0 + swatchSize, y0 + swatchSize);
	}

	/**
	 * unit splits the free space on each half evenly around the sliders. Example at density 2,
	 * width 580: unit = (290 - 8 - 76 - 112 - 76) >> 1 = 9. The preview spans 178..402, the
	 * swatches stack at x 496..572, the bar sits at 411..487 and the pointer slider at 93..169,
	 * each 9 px from the preview.
	 */
	private void layoutNarrow(float density, int width, int height) {
		// Preview on top
		int x0 = width - previewWidth;
		int x1 = x0 >> 1;

		int previewSize = previewWidth;
		int unit = ((width>>1) - gap - swatchSize - (previewSize >> 1) - sliderWidth) >> 1;
		int y0 = padding;
		preview.layout(x1, padding, x1 + previewSize, y0 + previewHeight);

		// Mode selection buttons on right
		int swatchX0 = width - gap - swatchSize;
		int swatchX1 = swatchX0 + swatchSize;
		linearSwatch.layout(swatchX0, y0, swatchX1, y0 + swatchSize);
		radialSwatch.layout(swatchX0, y0 + swatchSize + spacing, swatchX1, y0 + 2*swatchSize + spacing);
		mirrorSwatch.layout(swatchX0, y0 + 2*(swatchSize + spacing), swatchX1, y0 + 3*swatchSize + 2*spacing);

		// Gradient bar and pointer slider
		y0 = padding;
		x0 = swatchX0 - (sliderWidth + unit);
		gradientBar.layout(x0, y0, x0 + sliderWidth, y0 + previewHeight);
		pointerSlider.layout(x1 - unit - sliderWidth, y0, x1 - unit, y0 + previewHeight);
	}
	
	/**
	 * Deselects the previous swatch, then commits the chosen mode with valid geometry. Linear mode
	 * gets a 0,0 to 1,1 diagonal if its endpoints coincide and clears flag bit 1. Radial and
	 * reflect modes get centre 0.5, 0.5 and radius factor 0.5 if drift is not positive, and set
	 * that bit. A null swatch only clears the selection.
	 */
	private void selectSwatch(ModeSwatch swatch) {
		if (selectedSwatch != null) {
			selectedSwatch.setSelected(false);
		}
		selectedSwatch = swatch;
		if (swatch != null) {
			GradientModel gradient = pane.getSelectedGradient();
			if (gradient != null) {
				gradient = EditCodec.copyPaintProps(gradient, true);
				gradient.mode = (byte) swatch.mode;
				switch (gradient.mode) {
					case MODE_LINEAR:
						if (gradient.offsetX == gradient.offsetZ && gradient.offsetY == gradient.tilt) {
							// Start and end coincide. Default to a diagonal
							gradient.offsetX = 0;
							gradient.offsetY = 0;
							gradient.offsetZ = 1;
							gradient.tilt = 1;
						}
						gradient.flag &= ~1;
						break;
					case MODE_RADIAL:
					case MODE_REFLECT:
						if (gradient.drift <= 0) {
							// Default to using center/radius
							gradient.pan = 0.5f;
							gradient.speed = 0.5f;
							gradient.drift = 0.5f;
						}
						gradient.flag |= 1;
						break;
				}
				pane.commitGradient(gradient);
			}
		}
		invalidate();
	}

	/**
	 * onMeasure and onLayout both use this test, so the measured size always matches the
	 * arrangement used.
	 */
	private boolean usesCompactLandscape() {
		return AppServices.isCompactLayout() && AppServices.isLandscape();
	}

	private final Paint makeFillPaint(int color) {

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);

		return paint;
	}

	/**
	 * Stroke width is 2 dp, the same as the preview border.
	 */
	private final Paint makeStrokePaint(int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		float density = getDensity();
		paint.setStrokeWidth(STROKE_WIDTH_DP * density);
		return paint;
	}

	private void syncFromModel() {

		// Invalidates even when no gradient is selected, so the preview clears.
		invalidate();
		GradientModel gradient = pane.getSelectedGradient();
		if (gradient == null) {
			return;
		}
		gradientBar.setPos(gradient.scale);
		float scale = getStopScale(gradient);
		pointerSlider.setPos(LogScale.inverseInterpolateLog(scale, -3, 3));

		// Exactly one swatch is marked for each known mode; any other mode value leaves the swatch
		// states as they were.
		switch (gradient.mode) {
			case MODE_RADIAL:
				linearSwatch.setSelected(false);
				mirrorSwatch.setSelected(false);
				radialSwatch.setSelected(true);
				break;
			case MODE_REFLECT:
				linearSwatch.setSelected(false);
				mirrorSwatch.setSelected(true);
				radialSwatch.setSelected(false);
				break;
			case MODE_LINEAR:
				linearSwatch.setSelected(true);
				mirrorSwatch.setSelected(false);
				radialSwatch.setSelected(false);
				break;
		}
	}

	@Override
	public void recycle() {
		// Unregisters first so the notifier stops calling syncFromModel on a recycled view.
		notifier.removeListener(editorListener);
		super.recycle();
	}

	@Override
	public void refresh() {
		syncFromModel();
		super.refresh();
	}

	/**
	 * Resets the one shared fill paint; callers then set the colour and shader they need, and
	 * those settings last until the next reset.
	 */
	protected Paint getFillPaint() {
		Paint paint = blackFill;
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(null);
		paint.setMaskFilter(null);
		return paint;
	}

	/**
	 * Resets the shared stroke paint to a 2 dp round-capped stroke with no shader.
	 */
	protected Paint getStrokePaint() {
		Paint paint = blackStroke;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * getDensity());
		paint.setShader(null);
		paint.setMaskFilter(null);
		paint.setStrokeCap(Paint.Cap.ROUND);
		return paint;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final float density = getDensity();
		final int width = right - left;
		final int height = bottom - top;
		// Compact landscape gets the wide arrangement; every other configuration gets the narrow
		// one.
		if (usesCompactLandscape()) {
			layoutWide(density, width, height);
		} else {
			layoutNarrow(density, width, height);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width, height;
		if (usesCompactLandscape()) {
			width = wideWidth;
			height = wideHeight;
		} else {
			width = narrowWidth;
			height = narrowHeight;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected String getLogTag() {
		return "GC";
	}
}
