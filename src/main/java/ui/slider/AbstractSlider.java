/*
 * An abstract slider view that keeps a position from 0 to 1, draws a rounded bar, tick marks and a
 * round thumb, and reports drags to registered listeners. onDraw compares width with height and
 * then calls the horizontal or vertical background, track and overlay hooks that subclasses
 * supply. Those hooks can use the protected helpers here for bar paths, ticks, the thumb and
 * shaders. onTouchEvent turns touch coordinates into the thumb position along the axis set by
 * setSliderOrientation. The bar paths reuse one Path and RectF, and two Paint objects are reset by
 * their getters. Cached gradients and paths are dropped on configuration change.
 */
package ui.slider;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

import app.core.AppActivity;
import app.core.BaseView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSlider extends BaseView {
	
	/**
	 * Callbacks receive the slider as caller and the public position from getPos, so reversal is
	 * already applied.
	 */
	public static interface SliderListener {
		
		void onSliderCancel(Object caller, float pos);
		
		void onSliderRelease(Object caller, float pos);
		
		void onSliderChange(Object caller, float pos);
		
		void onSliderStart(Object caller, float pos);
		
	}
	
	public static final int FLAG_NONE = 0;
	
	public static final int FLAG_TOP = 1;
	
	public static final int FLAG_BOTTOM = FLAG_TOP;
	
	public static final int FLAG_LEFT = 2;
	
	public static final int FLAG_TICKS_LEFT = 4;
	
	public static final int FLAG_TICKS_RIGHT = 8;
	
	protected static final int DEFAULT_COLOR = 0xff282828;
	
	protected static final int DEFAULT_SPACING = 12;
	
	protected static final int DEFAULT_BAR_LENGTH = 24;
	
	protected static final int DEFAULT_BAR_THICKNESS = 24;
	
	protected static final int DEFAULT_STROKE_WIDTH = 2;
	
	protected static final int DEFAULT_HASH_DIV_COUNT = 10;
	
	private static final int DEFAULT_SIZE = 36;
	
	private static final int DEFAULT_TICK_COLOR = 0xffa0a0a0;

	/**
	 * Kept free of nulls and duplicates by addListener, so each registered listener is called once
	 * per event.
	 */
	private final List<SliderListener> listeners = new ArrayList(2);
	
	/**
	 * Scratch rectangle shared by the bar-path builders and getOvalPath, so only one of them
	 * should use it at a time.
	 */
	protected final RectF rect = new RectF();
	
	/**
	 * Shared path returned by both bar builders; each call resets it, so a previously returned
	 * path is overwritten.
	 */
	protected final Path path = new Path();
	
	private int flags;
	
	private int hashDivCount = DEFAULT_HASH_DIV_COUNT;
	
	private int orientation = 0;
	
	/**
	 * Internal thumb position saved at touch-down, so ACTION_CANCEL can put the thumb back there.
	 */
	private float previousPos;
	
	/**
	 * Position along the drawing axis in the range 0 to 1, stored with reversal applied; 0 is the
	 * left or top end.
	 */
	private float thumbPos;
	
	private int barColor = DEFAULT_COLOR;
	
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private final Paint strokePaint;
	
	private LinearGradient lightGradient;
	
	private LinearGradient darkGradient;
	
	private boolean reversed;
	
	private boolean fireOnRelease;
	
	private LinearGradient barShader;
	
	private Shader radialShader;
	
	private Path ovalPath;
	
	private BlurMaskFilter blurMaskFilter;
	
	protected AbstractSlider(Context context, AppActivity activity) {
		super(context, activity);
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(Math.round(getDensity() * DEFAULT_STROKE_WIDTH));
	}
	
	private void notifyCancel(float pos) {
		final List<SliderListener> listeners = this.listeners;
		for (SliderListener listener: listeners) {
			listener.onSliderCancel(this, pos);
		}
	}

	private void notifyChange(float pos) {
		final List<SliderListener> listeners = this.listeners;
		for (SliderListener listener: listeners) {
			listener.onSliderChange(this, pos);
		}
	}
	
	private void notifyRelease(float pos) {
		final List<SliderListener> listeners = this.listeners;
		for (SliderListener listener: listeners) {
			listener.onSliderRelease(this, pos);
		}
	}

	private void notifyStart(float pos) {
		final List<SliderListener> listeners = this.listeners;
		for (SliderListener listener: listeners) {
			listener.onSliderStart(this, pos);
		}
	}
	
	/**
	 * Builds a bar along the top edge between x = radius and x = width - radius, with each end
	 * capped by a half oval inside a rect that is radius wide and bar-thickness tall. The path
	 * starts at y = 0, and drawHorizontalBar moves it down to the centre.
	 */
	protected Path createHorizontalBarPath(int width, int height) {
		final Path path = this.path;
		final RectF rect = this.rect;
		final float radius = getThumbThickness() / 2f;
		final float thickness = getBarThickness();
		path.reset();
		path.moveTo(radius, 0);
		path.lineTo(width - radius, 0);
		rect.set(width - radius, 0, width, thickness);
		path.arcTo(rect, 270, 180);
		path.lineTo(radius, thickness);
		rect.set(0, 0, radius, thickness);
		path.arcTo(rect, 90, 180);
		path.close();
		return path;
	}
	
	/**
	 * Vertical counterpart of createHorizontalBarPath: the path runs down the left edge at x = 0,
	 * and its ends are half ovals inside rects that are bar-thickness wide and radius tall.
	 */
	protected Path createVerticalBarPath(int width, int height) {
		final Path path = this.path;
		final RectF rect = this.rect;
		final float radius = getThumbThickness() / 2f;
		final float thickness = getBarThickness();
		path.reset();
		path.moveTo(0, height - radius);
		path.lineTo(0, radius);
		rect.set(0, 0, thickness, radius);
		path.arcTo(rect, 180, 180);
		path.lineTo(thickness, height - radius);
		rect.set(0, height - radius, thickness, height);
		path.arcTo(rect, 0, 180);
		path.close();
		return path;
	}
	
	/**
	 * Fills the bar in barColor, then strokes its outline with the gradient from createBarShader.
	 * The canvas is translated by hand and translated back afterwards, so the bar is centred
	 * vertically: with height 72 and thickness 24, y = 24.5.
	 */
	protected void drawHorizontalBar(Canvas canvas, int width, int height) {
		final float density = getDensity();
		final Path path = createHorizontalBarPath(width, height);
		final float thickness = getBarThickness();
		
		final Paint fill = getFillPaint();
		// getFillPaint leaves the paint in FILL style, so the style is changed only after that
		// call.
		fill.setStyle(Paint.Style.FILL_AND_STROKE);
		fill.setStrokeWidth(Math.round(density));
		fill.setColor(barColor);
		
		final Paint stroke = getStrokePaint();
		stroke.setStrokeWidth(Math.round(DEFAULT_STROKE_WIDTH * getDensity()));
		stroke.setShader(createBarShader(width, height));
		final float y = (height - thickness + 1f) / 2f;
		canvas.translate(0, y);
		canvas.drawPath(path, fill);
		canvas.drawPath(path, stroke);
		canvas.translate(0, -y);
	}
	
	/**
	 * Same steps as drawHorizontalBar, except the bar is centred horizontally; with width 72 and
	 * thickness 24, x = 24.
	 */
	protected void drawVerticalBar(Canvas canvas, int width, int height) {
		final float density = getDensity();
		final Path path = createVerticalBarPath(width, height);
		final float thickness = getBarThickness();
		
		final Paint fill = getFillPaint();
		fill.setStyle(Paint.Style.FILL_AND_STROKE);
		fill.setStrokeWidth(Math.round(density));
		fill.setColor(barColor);
		
		final Paint stroke = getStrokePaint();
		stroke.setStrokeWidth(Math.round(DEFAULT_STROKE_WIDTH * getDensity()));
		stroke.setShader(createBarShader(width, height));
		final float x = (width - thickness) / 2f;
		canvas.translate(x, 0);
		canvas.drawPath(path, fill);
		canvas.drawPath(path, stroke);
		canvas.translate(-x, 0);
	}

	@Override
	protected String getLogTag() {
		return "ASL";
	}
	
	/**
	 * Null and an already registered listener are both ignored.
	 */
	public void addListener(SliderListener listener) {
		if ((null != listener) && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public int getBarColor() {
		return barColor;
	}
	
	/**
	 * The gradient runs top to bottom when the view is wider than tall, otherwise left to right.
	 * It is built once, so the size from the first call fixes it until onConfigurationChanged
	 * clears barShader.
	 */
	protected Shader createBarShader(int width, int height) {
		if (null == barShader) {
			if (width > height) {
				barShader = new LinearGradient(width * 0.5f, 0, width * 0.5f, height, 0xff505050, 0xffa0a0a0, Shader.TileMode.CLAMP);
			} else {
				barShader = new LinearGradient(0, height * 0.5f, width, height * 0.5f, 0xff505050, 0xffa0a0a0, Shader.TileMode.CLAMP);
			}
		}
		return barShader;
	}
	
	/**
	 * The radius is half the larger thumb side, and never below 0.01 because RadialGradient
	 * rejects a radius that is not positive. The shorter axis is scaled down through the local
	 * matrix, and its centre coordinate is divided by the same scale so it lands back in the
	 * middle. Example: thickness 24 and length 48 give ys = 1, xs = 0.5, r = 24 and cx = 24, which
	 * the scale brings to 12, the centre of the 24-wide oval.
	 */
	protected Shader createRadialShader(int width, int height) {
		Shader shader = this.radialShader;
		if (null == shader) {
			final float thickness, length;
			if (width > height) {
				thickness = getThumbThickness();
				length = getThumbLength();
			} else {
				thickness = getThumbLength();
				length = getThumbThickness();
			}
			float r = Math.max(thickness, length) * 0.5f;
			r = Math.max(0.01f, r);
			final float xs, ys;
			if (thickness < length) {
				ys = 1f;
				xs = (0f == length) ? 0f : (thickness / length);
			} else {
				xs = 1f;
				ys = (0f == thickness) ? 0f : (length / thickness);
			}
			float cx = 0.5f * thickness;
			float cy = 0.5f * length;
			if (xs == 1f) {
				if (0f != ys) {
					cy /= ys;
				}
			} else if (0f != xs) {
				cx /= xs;
			}
			shader = new RadialGradient(cx, cy, r, 0xffffff, 0xc0ffffff, Shader.TileMode.CLAMP);
			if (thickness != length) {
				final Matrix matrix = new Matrix();
				shader.getLocalMatrix(matrix);
				matrix.setScale(xs, ys);
				shader.setLocalMatrix(matrix);
			}
		}
		return shader;
	}
	
	protected abstract float getBarThickness();
	
	/**
	 * The fill paint is shared by every drawing helper, so each caller first gets it back in plain
	 * FILL with no shader or mask filter.
	 */
	protected Paint getFillPaint() {
		final Paint paint = fillPaint;
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(null);
		paint.setMaskFilter(null);
		return paint;
	}
	
	public int getFlags() {
		return flags;
	}

	public int getHashDivCount() {
		return hashDivCount;
	}
	
	/**
	 * Built once, as an oval at the origin sized to the thumb, with the sides swapped when the
	 * view is taller than wide. It is rebuilt only after onConfigurationChanged clears it.
	 */
	protected Path getOvalPath(int width, int height) {
		if (null == ovalPath) {
			ovalPath = new Path();
			final RectF rect = this.rect;
			float left, top, right, bottom;
			if (width > height) {
				left = top = 0;
				right = getThumbThickness();
				bottom = getThumbLength();
			} else {
				left = top = 0;
				right = getThumbLength();
				bottom = getThumbThickness();
			}
			rect.set(left, top, right, bottom);
			ovalPath.addOval(rect, Path.Direction.CW);
		}
		return ovalPath;
	}
	
	/**
	 * Converts the stored position back to the caller's frame, undoing the flip applied by setPos.
	 */
	public float getPos() {
		return reversed ? (1f - thumbPos) : thumbPos;
	}
	
	public int getSliderOrientation() {
		return orientation;
	}
	
	/**
	 * Resets the shared stroke paint; the width here is not rounded, so callers that want whole
	 * pixels set it again.
	 */
	protected Paint getStrokePaint() {
		final Paint paint = strokePaint;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DEFAULT_STROKE_WIDTH * getDensity());
		paint.setShader(null);
		paint.setMaskFilter(null);
		return paint;
	}
	
	protected abstract float getThumbLength();
	
	protected float getThumbPos() {
		return thumbPos;
	}
	
	protected abstract float getThumbThickness();
	
	protected abstract void drawHorizontalBackground(Canvas canvas, int width, int height);
	
	/**
	 * Draws hashDivCount + 1 ticks from the thumb's half thickness at one end to the same inset at
	 * the other. Example: width 240, thumb 24 and 10 divisions give a step of 21.6 and ticks at
	 * 12, 33.6, … 228. The end ticks and the middle one (i = 5) span the whole gap y0 from the
	 * edge to the thumb band, and the rest span half of it. The FLAG_TOP bit draws ticks above the
	 * band and the FLAG_LEFT bit draws them below it.
	 */
	protected void drawHorizontalTicks(Canvas canvas, int width, int height, int hashDivCount, int flags) {
		final float density = getDensity();
		final Paint paint = getStrokePaint();
		paint.setColor(DEFAULT_TICK_COLOR);
		paint.setStrokeWidth(Math.round(DEFAULT_STROKE_WIDTH * density));
		final float thumbHalfThickness = getThumbThickness() / 2f;
		final float len = getThumbLength();
		float x = thumbHalfThickness;
		final float step = (width - thumbHalfThickness * 2f) / hashDivCount;
		final int clipH = hashDivCount >> 1;
		final float y0 = (height - len) / 2f;
		final float y1 = y0 + len;
		final int count = hashDivCount + 1;
		final float smallHashLen = y0 / 2f;
		for (int i = 0; i < count; ++i, x += step) {
			final int xi = Math.round(x);
			final float hashLen = ((0 == i) || (hashDivCount == i) || (clipH == i)) ? y0 : smallHashLen;
			if (0 != (flags & FLAG_TOP)) {
				canvas.drawLine(xi, y0 - hashLen, xi, y0, paint);
			}
			if (0 != (flags & FLAG_LEFT)) {
				canvas.drawLine(xi, y1, xi, y1 + hashLen, paint);
			}
		}
	}
	
	protected abstract void drawHorizontalOverlay(Canvas canvas, int width, int height);
	
	protected abstract void drawHorizontalTrack(Canvas canvas, int width, int height);
	
	/**
	 * The thumb's left edge moves from 0 to width - w, so thumbPos 0.5 with width 240 and w 24
	 * gives x = 108. This matches the touch mapping in onTouchEvent.
	 */
	protected void drawHorizontalThumb(Canvas canvas, int width, int height) {
		final float w = getThumbThickness();
		final float x = thumbPos * (width - w);
		final float y = (height - w) / 2f;
		canvas.translate(x, y);
		drawThumb(canvas, w);
		canvas.translate(-x, -y);
	}
	
	public boolean isFireOnRelease() {
		return fireOnRelease;
	}
	
	public boolean isReversed() {
		return reversed;
	}	
	
	/**
	 * Clears every cached gradient, filter and path so they are rebuilt for the new density or
	 * size on the next draw.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		lightGradient = darkGradient = null;
		blurMaskFilter = null;
		ovalPath = null;
		radialShader = null;
		barShader = null;
		invalidate();
	}
	
	/**
	 * Only the view's shape picks the branch; when width equals height the vertical hooks run. The
	 * orientation field plays no part here.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		final int w = getWidth();
		final int h = getHeight();
		if (w > h) {
			drawHorizontalBackground(canvas, w, h);
			drawHorizontalTrack(canvas, w, h);
			drawHorizontalOverlay(canvas, w, h);
		} else {
			drawVerticalBackground(canvas, w, h);
			drawVerticalTrack(canvas, w, h);
			drawVerticalOverlay(canvas, w, h);
		}
	}
	
	/**
	 * The measure specs are ignored, and the view always reports a square of DEFAULT_SIZE scaled
	 * by density.
	 */
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int s = Math.round(DEFAULT_SIZE * getDensity());
		setMeasuredDimension(s, s);
	}
	
	/**
	 * Draws a circle of diameter w at the origin, filled with a dark-to-light gradient. A thin
	 * ring one density wide is inset by half its width so it stays inside the circle. A second
	 * ring, twice as wide, uses the reversed gradient. Both gradients are cached until a
	 * configuration change.
	 */
	protected void drawThumb(Canvas canvas, float w) {
		final float density = getDensity();
		final float strokeHalfWidth = density / 2f;
		final Paint strokePaint = getStrokePaint();
		final Paint fillPaint = getFillPaint();
		final float r = w / 2f;
		LinearGradient gradient = this.lightGradient;
		if (null == gradient) {
			gradient = new LinearGradient(r, 0, r, w, 0xff3a3a3a, 0xff5e5e5e, Shader.TileMode.CLAMP);
			this.lightGradient = gradient;
		}
		LinearGradient dg = this.darkGradient;
		if (null == dg) {
			dg = new LinearGradient(r, 0, r, w, 0xff5e5e5e, 0xff3a3a3a, Shader.TileMode.CLAMP);
			darkGradient = dg;
		}
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xff000000);
		fillPaint.setShader(gradient);
		canvas.drawCircle(r, r, r, fillPaint);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(0xff404040);
		strokePaint.setStrokeWidth(density);
		strokePaint.setShader(null);
		strokePaint.setMaskFilter(null);
		canvas.drawCircle(r, r, r - strokeHalfWidth, strokePaint);
		strokePaint.setColor(0xff000000);
		strokePaint.setStrokeWidth(2f * density);
		strokePaint.setShader(dg);
		canvas.drawCircle(r, r, r - density - strokeHalfWidth, strokePaint);
	}
	
	protected abstract void drawVerticalOverlay(Canvas canvas, int width, int height);
	
	/**
	 * Vertical counterpart of drawHorizontalTicks: the FLAG_TICKS_LEFT bit draws ticks left of the
	 * thumb band and the FLAG_TICKS_RIGHT bit draws them right of it.
	 */
	protected void drawVerticalTicks(Canvas canvas, int width, int height, int hashDivCount, int flags) {
		final float density = getDensity();
		final Paint paint = getStrokePaint();
		paint.setColor(DEFAULT_TICK_COLOR);
		paint.setStrokeWidth(Math.round(DEFAULT_STROKE_WIDTH * density));
		final float thumbHalfThickness = getThumbThickness() / 2f;
		final float len = getThumbLength();
		float y = thumbHalfThickness;
		final float step = (height - thumbHalfThickness * 2f) / hashDivCount;
		final int clipH = hashDivCount >> 1;
		final float x0 = (width - len) / 2f;
		final float x1 = x0 + len;
		final int count = hashDivCount + 1;
		final float smallHashLen = x0 / 2f;
		for (int i = 0; i < count; ++i, y += step) {
			final int yi = Math.round(y);
			final float hashLen = ((0 == i) || (hashDivCount == i) || (clipH == i)) ? x0 : smallHashLen;
			if (0 != (flags & FLAG_TICKS_LEFT)) {
				canvas.drawLine(x0 - hashLen, yi, x0, yi, paint);
			}
			if (0 != (flags & FLAG_TICKS_RIGHT)) {
				canvas.drawLine(x1, yi, x1 + hashLen, yi, paint);
			}
		}
	}
	
	protected abstract void drawVerticalTrack(Canvas canvas, int width, int height);
	
	/**
	 * The thumb's top edge moves from 0 to height - w, so position 0 is at the top.
	 */
	protected void drawVerticalThumb(Canvas canvas, int width, int height) {
		final float w = getThumbThickness();
		final float x = (width - w) / 2f;
		final float y = thumbPos * (height - w);
		canvas.translate(x, y);
		drawThumb(canvas, w);
		canvas.translate(-x, -y);
	}
	
	public void removeListener(SliderListener listener) {
		if (null != listener) {
			listeners.remove(listener);
		}
	}
	
	public void clearListeners() {
		listeners.clear();
	}
	
	public void setBarColor(int color) {
		if (color != barColor) {
			barColor = color;
			invalidate();
		}
	}
	
	public void setFireOnRelease(boolean fireOnRelease) {
		this.fireOnRelease = fireOnRelease;
	}
	
	/**
	 * No redraw is requested; the new flags take effect on the next draw.
	 */
	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	public void setHashDivCount(int hashDivCount) {
		this.hashDivCount = hashDivCount;
	}
	
	/**
	 * NaN and negative values become 0 and values above 1 become 1, and the result is then flipped
	 * when reversed. Example: reversed with setPos(0.25) stores 0.75. A redraw is requested only
	 * when the stored value changes.
	 */
	public void setPos(float pos) {
		if (Float.isNaN(pos) || pos < 0f) {
			pos = 0f;
		} else if (pos > 1f) {
			pos = 1f;
		}
		if (reversed) {
			pos = 1f - pos;
		}
		if (pos != thumbPos) {
			thumbPos = pos;
			invalidate();
		}
	}
	
	/**
	 * Mirrors the stored position so getPos returns the same value after the switch. For example,
	 * 0.3 is stored as 0.7 once reversed, and getPos still gives 0.3, while the thumb moves to the
	 * opposite side.
	 */
	public void setReversePolarity(boolean reversed) {
		if (reversed != this.reversed) {
			this.reversed = reversed;
			thumbPos = 1f - thumbPos;
			invalidate();
		}
	}
	
	/**
	 * 0 selects horizontal touch mapping; any other value maps the touch Y coordinate.
	 */
	public void setSliderOrientation(int orientation) {
		this.orientation = orientation;
		invalidate();
	}
	
	/**
	 * Returns false before layout, when either size is zero, so the event is not consumed.
	 * Otherwise every event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int w = getWidth();
		final int h = getHeight();
		if ((w > 0) && (h > 0)) {
			final int index = event.getActionIndex();
			final float thumbSize = getThumbThickness();
			final float thumbRadius = thumbSize / 2f;
			float x;
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				previousPos = thumbPos;
				notifyStart(getPos());
				// falls through to update the position
			case MotionEvent.ACTION_MOVE:
				if (orientation == 0) {
					final float range = w - thumbSize;
					final float minX = thumbRadius;
					final float maxX = w - thumbRadius;
					x = event.getX(index);
					x = Math.min(maxX, x);
					x = Math.max(minX, x);
					thumbPos = Math.max(0f, Math.min(1f, (x - thumbRadius) / range));
				} else {
					final float range = h - thumbSize;
					final float minY = thumbRadius;
					final float maxY = h - thumbRadius;
					x = event.getY(index);
					x = Math.min(maxY, x);
					x = Math.max(minY, x);
					thumbPos = Math.max(0f, Math.min(1f, (x - thumbRadius) / range));
				}
				invalidate();
				notifyChange(getPos());
				break;
			// Release reports the current position without changing it.
			case MotionEvent.ACTION_UP:
				notifyRelease(getPos());
				break;
			case MotionEvent.ACTION_CANCEL:
				// Restores the position saved at touch-down and redraws the thumb there.
				thumbPos = previousPos;
				invalidate();
				notifyCancel(getPos());
				break;
			}
			return true;
		}
		return false;
	}
	
	protected abstract void drawVerticalBackground(Canvas canvas, int width, int height);

}
