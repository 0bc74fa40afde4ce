/*
 * Builds the editor's toolbar view of seven buttons and arranges them as a row or a column. In
 * onMeasure it keeps the given size but replaces the longer dimension with barWidth, so a tall
 * spec gives a horizontal strip; onLayout then picks a horizontal or vertical layout from the
 * actual width and height. The stroke, fill and background buttons preview the editor's current
 * paint spec over a checker pattern, while the tool, settings, layers and tweak buttons draw
 * icons. A tap is recognized by each button's GestureDetector and posted to the active editor as
 * onMenuAction with the button's id. The toolbar and the three paint buttons listen on the shared
 * ChangeNotifier, and all buttons draw with paints and scratch objects owned by the toolbar.
 */
package app.ui.toolbar;

import app.AppServices;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.List;

import app.core.AppActivity;
import app.font.manager.FontManager;
import app.font.manager.IconGlyphs;
import app.doodle.editor.ChangeNotifier;
import app.doodle.editor.ChangeNotifier.EditorListener;
import app.image.filter.CachedImage;
import app.scene.ColorSpec;
import app.scene.ColorStop;
import app.scene.EditSession;
import app.scene.GradientModel;
import digital.homelife.powerdoodle.R;

/**
 * Toolbar buttons for the editor.
 * <p>
 * 图形编辑工具条
 */
class ToolBar extends BaseFilterView {
	private final ToolButton toolButton;
	private final SettingsButton settingsButton;
	private final LayersButton layersButton;
	private final TweakButton tweakButton;
	private final StrokeButton strokeButton;
	private final FillButton fillButton;
	private final BackgroundButton backgroundButton;

	private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Scratch path and rectangle reused by TweakButton.onDraw, which rewinds the path before each
	 * use, so drawing an icon allocates no new geometry.
	 */
	private final Path iconPath = new Path();
	private final RectF arcRect = new RectF();

	/**
	 * Values for orientation; getNormalBgPaint maps 1, 2 and 3 to the left, center and right
	 * gradient paints and any other value to the plain one.
	 */
	static final int ORIENTATION_NONE = 0;
	static final int ORIENTATION_LEFT = 1;
	static final int ORIENTATION_CENTER = 2;
	static final int ORIENTATION_RIGHT = 3;

	/**
	 * Ids passed to Editor.onMenuAction when a button is tapped; the stroke, fill and background
	 * buttons supply theirs inside their own constructors.
	 */
	static final int BTN_TOOL = 1;
	static final int BTN_TWEAK = 2;
	static final int BTN_LAYERS = 3;
	static final int BTN_SETTINGS = 4;
	static final int BTN_STROKE = 5;
	static final int BTN_FILL = 6;
	static final int BTN_BACKGROUND = 7;
	private static final int BUTTON_COUNT = 7;

	/**
	 * Idle icons use the accent color and pressed icons use yellow; text labels switch between
	 * white and yellow the same way.
	 */
	static final int ACCENT_COLOR = 0xFFFF9931;
	private static final int WHITE_COLOR = 0xFFFFFFFF;
	static final int YELLOW_COLOR = 0xFFFFFF00;
	private static final int HIGHLIGHT_COLOR = 0xFFFFFF00;

	private final Paint bgPaintNone;
	private final Paint bgPaintLeft;
	private final Paint bgPaintCenter;
	private final Paint bgPaintRight;
	private final Paint selectedBgPaint;
	private final Paint yellowFillPaint;
	private final Paint accentFillPaint;
	private final Paint accentStrokePaint;
	private final Paint yellowStrokePaint;
	/**
	 * One label paint shared by all buttons and center-aligned, so labels are drawn at x = width /
	 * 2; each button sets the color before it draws.
	 */
	private final Paint textPaint;
	/**
	 * Scratch metrics refilled by each onDraw before it is read, so layout math never sees values
	 * from another button's paint.
	 */
	private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

	/**
	 * Draws the icon for the editor's current tool id into a square of iconSize at the canvas
	 * origin, so ToolButton translates the canvas first.
	 */
	private final IconPainter toolRenderer;
	/**
	 * Notifier taken from the app when the toolbar is created; the toolbar and each paint button
	 * register with it in their constructors.
	 */
	private final ChangeNotifier editor = app.getTaskListener();

	/**
	 * Background of the whole bar; onLayout gives it the paint for the current orientation and the
	 * new size on every layout pass.
	 */
	private final RoundRectDrawable checkerDrawable;

	/**
	 * Read once at construction; when true, buttons move their icon up and draw a text label near
	 * the bottom edge.
	 */
	private final boolean isCompactLayout = app.isRotationLocked();

	/**
	 * Set through setOrientation; the bar background picks it up at the next onLayout, while
	 * buttons read it at their next draw through getNormalBgPaint.
	 */
	private int orientation;

	final static int BUTTON_SIZE_DP = 48;
	private final static int MAX_BUTTON_SIZE_DP = 60;
	private final static int ICON_SIZE_DP = 28;
	private final static int PADDING_DP = 6;
	private final static int DIVIDER_DP = 2;
	private static final int STROKE_WIDTH_DP = 2;
	private static final int BUTTON_ICON_DP = 28;
	private static final int TEXT_SIZE_DP = 10;
	private static final int SPACER_DP = 72;
	private static final int GAP_DP = 3;
	private static final int TOOL_ICON_DP = 28;
	private static final int LARGE_ICON_DP = 64;

	/**
	 * Pixel sizes computed once from dp values in the constructor; barWidth is both the bar's
	 * thickness and the smallest length a button may have along the bar.
	 */
	private final int barWidth;
	private final int buttonSize;
	private final int iconSize;
	private final int maxButtonWidth;
	private final int padding;
	private final int spacing;
	private final int strokeWidth;
	private final int textSizePx;
	private final int outlineWidth;
	/**
	 * Round caps and joins keep the ends of the layers lines and the tweak arc smooth at any
	 * stroke width.
	 */
	private final Paint strokePaint(int color, int strokeWidth) {
		Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(color);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		return strokePaint;
	}
	/**
	 * Turns a gradient model into a shader sized for a width by height box, returning null for a
	 * null model, a non-positive size or an unhandled mode. Mode 0 gives a linear gradient, modes
	 * 1 and 2 a radial one; all coordinates in the model are fractions of the box.
	 */
	private Shader gradientShader(GradientModel gradient, int width, int height) {
		if (gradient == null || width <= 0 || height <= 0) {
			return null;
		}
		List<ColorStop> stops;
		final byte kind = gradient.mode;
		// Mode 2 draws the same radial gradient as mode 1 but with the stop list passed through
		// EditCodec.mirrorStops first.
		if (kind != 2) {
			stops = gradient.getPoints();
		} else {
			stops = EditCodec.mirrorStops(gradient.getPoints());
		}
		// Each stop's weight becomes a position and its index field becomes the color, in list
		// order, as the Android gradient constructors expect.
		float[] offs = new float[stops.size()];
		int[] colors = new int[stops.size()];
		for (int i = 0; i < offs.length; ++i) {
			ColorStop stop = stops.get(i);
			offs[i] = stop.weight;
			colors[i] = stop.index;
		}
		Shader shader;
		if (kind == 0) {
			// Start point is (offsetX·width, offsetY·height) and end point is (offsetZ·width,
			// tilt·height), with CLAMP extending the end colors beyond them.
			shader = new LinearGradient(gradient.offsetX * width, gradient.offsetY * height,
					gradient.offsetZ * width, gradient.tilt * height, colors, offs, Shader.TileMode.CLAMP);
		} else if (kind == 1 || kind == 2) {
			// Radius is scaled by the box diagonal, so drift = 1 reaches the far corner; for a
			// 56×56 box the diagonal is about 79.2 px.
			final float radius = (float)Math.sqrt(width * width + height * height);
			shader = new RadialGradient(gradient.pan * width, gradient.speed * height,
					gradient.drift * radius,
					colors, offs, Shader.TileMode.CLAMP);
		} else {
			shader = null;
		}
		return shader;
	}
	/**
	 * Builds a shader from the session's cached image, stretched so the whole bitmap fills width
	 * by height; returns null when the image store has no image for the session.
	 */
	private Shader bitmapShader(EditSession session, int width, int height) {
		Shader shader = null;
		if (session != null && width > 0 && height > 0) {
			final CachedImage cimg = app.getImageStore().load(session, false);
			if (cimg == null) {
				return null;
			}
			final Bitmap bmp = cimg.bitmap;
			shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Matrix mat = new Matrix();
			shader.getLocalMatrix(mat);
			// Independent scales stretch the bitmap to the box, e.g. a 200×100 image in a 56×56
			// box gets 0.28 horizontally and 0.56 vertically.
			mat.setScale((float)width / bmp.getWidth(), (float)height / bmp.getHeight());
			shader.setLocalMatrix(mat);
		}
		return shader;
	}
	/**
	 * Four right triangles, one in each corner of a size×size square, each cut off by lines
	 * through the edge midpoints. With size 48 and s2 24 they leave a center diamond open, the
	 * exact shape trianglePath fills.
	 */
	private Path checkerPath(int size) {
		final int s2 = size / 2;
		Path path = new Path();
		path.moveTo(0, 0);
		path.lineTo(0, s2);
		path.lineTo(s2, 0);
		path.close();

		path.moveTo(s2, 0);
		path.lineTo(size, 0);
		path.lineTo(size, s2);
		path.close();

		path.moveTo(size, s2);
		path.lineTo(size, size);
		path.lineTo(s2, size);
		path.close();

		path.moveTo(s2, size);
		path.lineTo(0, size);
		path.lineTo(0, s2);
		path.close();

		return path;
	}
	/**
	 * Diamond whose four vertices are the midpoints of the square's edges, e.g. (0,24), (24,0),
	 * (48,24), (24,48) for size 48.
	 */
	private Path trianglePath(int size) {
		final int s2 = size / 2;
		Path path = new Path();
		path.moveTo(0, s2);
		path.lineTo(s2, 0);
		path.lineTo(size, s2);
		path.lineTo(s2, size);
		path.close();
		return path;
	}
	/**
	 * All sizes and paints are set before any button is created, because button constructors and
	 * draw code read them from the enclosing toolbar.
	 */
	ToolBar(Context context, AppActivity act) {
		super(context, act);

		setBackgroundColor(Color.BLACK);

		float density = getDensity();
		// At density 2, barWidth = 96, buttonSize = 56, iconSize = 48, maxButtonWidth = 120,
		// padding = 12 and spacing = 144.
		barWidth = Math.round(48 * density);
		buttonSize = Math.round(BUTTON_ICON_DP * density);
		iconSize = Math.round(24 * density);
		maxButtonWidth = Math.round(MAX_BUTTON_SIZE_DP * density);
		padding = Math.round(PADDING_DP * density);
		spacing = Math.round(SPACER_DP * density);
		this.strokeWidth = Math.round(STROKE_WIDTH_DP * density);

		float textSize = TEXT_SIZE_DP * density;
		textSizePx = Math.round(textSize);
		outlineWidth = Math.round(2 + density);

		toolRenderer = new IconPainter(context, app, iconSize, 0, strokeWidth, buttonSize);

		// Index 0 to 3 follows the orientation values, so getNormalBgPaint can pick among these
		// four paints.
		bgPaintNone   = app.getGradientPaint(0, barWidth);
		bgPaintLeft   = app.getGradientPaint(1, barWidth);
		bgPaintCenter = app.getGradientPaint(2, barWidth);
		bgPaintRight  = app.getGradientPaint(3, barWidth);

		selectedBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedBgPaint.setStyle(Paint.Style.FILL);
		selectedBgPaint.setColor(Color.BLACK);

		checkerDrawable = new RoundRectDrawable(bgPaintNone);

		accentStrokePaint = strokePaint(ACCENT_COLOR, strokeWidth);
		yellowStrokePaint = strokePaint(YELLOW_COLOR, strokeWidth);

		yellowFillPaint = solidPaint(ACCENT_COLOR);
		accentFillPaint = solidPaint(YELLOW_COLOR);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);

		// The checker drawable replaces the black color set above, with the plain paint until the
		// first onLayout.
		setBackgroundDrawable(checkerDrawable);

		toolButton       = new ToolButton(context, act, BTN_TOOL);
		layersButton     = new LayersButton(context, act, BTN_LAYERS);
		tweakButton      = new TweakButton(context, act, BTN_TWEAK);
		settingsButton   = new SettingsButton(context, act, BTN_SETTINGS);
		strokeButton     = new StrokeButton(context, act);
		fillButton       = new FillButton(context, act);
		backgroundButton = new BackgroundButton(context, act);

		addView(toolButton);
		addView(layersButton);
		addView(tweakButton);
		addView(settingsButton);
		addView(strokeButton);
		addView(fillButton);
		addView(backgroundButton);

		// Any change reported by the notifier repaints the tool button through refresh; the paint
		// buttons handle their own updates.
		editor.addListener(new EditorListener() {
			@Override
			public void onChange(ChangeNotifier notifier, Object source, int propId) {
				refresh();
			}
		});
	}
	private boolean isCompact() {
		return isCompactLayout;
	}

	/**
	 * Scales only the top alpha byte, keeping the RGB bits. For 0xFF000000 with alpha 0.5, a =
	 * round(255 × 0.5) = 128, giving 0x80000000; alpha exactly 1 returns the color unchanged.
	 */
	private static final int withAlpha(int color, float alpha) {
		if (alpha != 1) {
			int a = color >>> 24;
			a = Math.round(a * alpha);
			color &= 0xFFFFFF;
			color |= a << 24;
		}
		return color;
	}
	private final Paint solidPaint(int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		return paint;
	}

	/**
	 * Posts the editor call so it runs after the current touch event finishes; new Handler() binds
	 * to the looper of the calling thread, which here is the one delivering touches. Without an
	 * active editor only the repaint happens.
	 */
	private void refreshButton(final BaseButton button) {
		// Runs on a later pass of the message loop
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Editor activeEditor = getActiveEditor();
				if (activeEditor != null) {
					activeEditor.onMenuAction(button.buttonId);
				}
				button.invalidate();
			}
		});
	}

	/**
	 * Lays all seven buttons side by side, centered, in order background, fill, stroke, tool,
	 * settings, layers, tweak. When the app's device check is true, the centered-gap layout is
	 * used instead.
	 */
	private void layoutHorizontal(int width, int height) {
		if (app.isKindleFire()) {
			layoutHorizontalCentered(width, height);
			return;
		}

		final int avail = (width - padding * 2);
		final int bwidthMax = maxButtonWidth;
		final int bwidthMin = barWidth;

		// Button width is avail / 7 clamped to [barWidth, maxButtonWidth]; for width 1080 at
		// density 2, avail = 1056, 1056 / 7 = 150, clamped to 120.
		final int bwidth = Math.max(bwidthMin, Math.min(avail / 7, bwidthMax));

		int y1 = (height - barWidth) >> 1;
		int y2 = y1 + barWidth;

		// Row starts at (1080 - 7 × 120) / 2 = 120 in that example; if the minimum width does not
		// fit, x1 goes negative and the row is cut at both ends.
		int x1 = (width - bwidth * 7) >> 1;
		backgroundButton.layout(x1, y1, x1 + bwidth, y2);

		x1 += bwidth;
		fillButton.layout(x1, y1, x1 + bwidth, y2);

		x1 += bwidth;
		strokeButton.layout(x1, y1, x1 + bwidth, y2);

		x1 += bwidth;
		toolButton.layout(x1, y1, x1 + bwidth, y2);
		x1 += bwidth;
		settingsButton.layout(x1, y1, x1 + bwidth, y2);
		x1 += bwidth;
		layersButton.layout(x1, y1, x1 + bwidth, y2);
		x1 += bwidth;
		tweakButton.layout(x1, y1, x1 + bwidth, y2);
	}
	/**
	 * Stacks the buttons in one column barWidth wide, centered vertically, in order stroke, fill,
	 * background, tool, settings, layers, tweak. The ad-aware layout takes over when the device
	 * check is true and the ad loader is not visible.
	 */
	private void layoutVertical(int width, int height) {
		AppActivity act = activity;
		if (app.isKindleFire() && !act.getAdLoader().isVisible()) {
			layoutVerticalAd(width, height);
			return;
		}
		final int avail = (height - padding * 2);
		final int bheightMin = barWidth;
		final int bheightMax = maxButtonWidth;
		// Same clamp as the row layout, using the height: each button is between barWidth and
		// maxButtonWidth tall.
		final int bheight = Math.max(bheightMin, Math.min(avail / 7, bheightMax));

		int x1 = 0;
		int x2 = barWidth;
		int y1 = (height - bheight * 7) >> 1;

		strokeButton.layout(x1, y1, x2, y1 + bheight);
		y1 += bheight;
		fillButton.layout(x1, y1, x2, y1 + bheight);
		y1 += bheight;
		backgroundButton.layout(x1, y1, x2, y1 + bheight);

		y1 += bheight;
		toolButton.layout(x1, y1, x2, y1 + bheight);
		y1 += bheight;
		settingsButton.layout(x1, y1, x2, y1 + bheight);
		y1 += bheight;
		layersButton.layout(x1, y1, x2, y1 + bheight);
		y1 += bheight;
		tweakButton.layout(x1, y1, x2, y1 + bheight);
	}
	// The paint buttons go left of a centered gap, the others right of it
	private void layoutHorizontalCentered(int width, int height) {
		// At density 2 with width 1080: (1080 - 24 - 144) / 7 = 130, clamped to 120.
		final int bwidth = Math.max(barWidth,
				Math.min((width - padding * 2 - spacing) / 7, maxButtonWidth));

		int y1 = (height - barWidth) >> 1;
		int y2 = y1 + barWidth;

		// First button ends at the gap's left edge: (1080 - 144) / 2 = 468, so background spans
		// 348–468, then fill and stroke continue leftward to 108.
		int x1 = ((width - spacing) >> 1) - bwidth;
		backgroundButton.layout(x1, y1, x1 + bwidth, y2);

		x1 -= bwidth;
		fillButton.layout(x1, y1, x1 + bwidth, y2);

		x1 -= bwidth;
		strokeButton.layout(x1, y1, x1 + bwidth, y2);

		// Skips back over the three left buttons and the gap, so the tool button starts at 108 +
		// 360 + 144 = 612, the gap's right edge.
		x1 += bwidth * 3 + spacing;
		toolButton.layout(x1, y1, x1 + bwidth, y2);
		x1 += bwidth;
		settingsButton.layout(x1, y1, x1 + bwidth, y2);
		x1 += bwidth;
		layersButton.layout(x1, y1, x1 + bwidth, y2);
		x1 += bwidth;
		tweakButton.layout(x1, y1, x1 + bwidth, y2);
	}
	// Centers the gap between the button groups in the height left by the ad view
	private void layoutVerticalAd(int width, int height) {
		final int adHeight = activity.getMainLayout().getAdHeight();

		final int x1 = 0;
		final int x2 = barWidth;
		// The gap is centered in the height above the ad: with height 1000, adHeight 100 and
		// spacing 144, (1100 >> 1) - 100 = 450 is that center and y1 = 450 - 72 = 378 is the gap's
		// top.
		int y1 = ((height + adHeight) >> 1) - adHeight - (spacing >> 1);
		// Only three buttons must fit between padding and the gap, so the length is (378 - 12) / 3
		// = 122, clamped to 120.
		final int bheight = Math.max(barWidth, Math.min((y1 - padding) / 3, maxButtonWidth));

		y1 -= bheight;
		backgroundButton.layout(x1, y1, x2, y1 + bheight);
		y1 -= bheight;
		fillButton.layout(x1, y1, x2, y1 + bheight);
		y1 -= bheight;
		strokeButton.layout(x1, y1, x2, y1 + bheight);

		// Jumps from the top of the stroke button over the three buttons and the gap, so the tool
		// button starts at 18 + 360 + 144 = 522.
		y1 += bheight * 3 + spacing;
		toolButton.layout(x1, y1, x2, y1 + bheight);
		y1 += bheight;
		settingsButton.layout(x1, y1, x2, y1 + bheight);
		y1 += bheight;
		layersButton.layout(x1, y1, x2, y1 + bheight);
		y1 += bheight;
		tweakButton.layout(x1, y1, x2, y1 + bheight);
	}

	/**
	 * Returns null when the app has no edit view yet; callers skip the editor call or the icon in
	 * that case.
	 */
	private Editor getActiveEditor() {
		EditorLayout dh = app.getEditView();
		return dh == null ? null : dh.getEditor();
	}
	@Override
	protected String getLogTag() {
		return "FB";
	}
	@Override
	public void refresh() {
		toolButton.invalidate();
	}

	int getBarWidthPixels() {
		return barWidth;
	}
	Paint getNormalBgPaint() {
		switch (orientation) {
		case 1:
			return bgPaintLeft;
		case 2:
			return bgPaintCenter;
		case 3:
			return bgPaintRight;
		default:
			return bgPaintNone;
		}
	}
	int getOrientation() {
		return orientation;
	}

	Paint getSelectedBgPaint() {
		return selectedBgPaint;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final int width = right - left;
		final int height = bottom - top;

		checkerDrawable.setPaint(getNormalBgPaint());
		checkerDrawable.setSize(width, height);

		// A square view counts as horizontal, so the row layout is used when width equals height.
		if (width >= height) {
			layoutHorizontal(width, height);
		} else {
			layoutVertical(width, height);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		if (width <= height) {
			height = barWidth;
		} else {
			width = barWidth;
		}

		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * Base class of the toolbar buttons.
	 */
	private abstract class BaseButton extends app.ui.toolbar.BaseButton {
		/**
		 * Id sent to the editor when this button is tapped.
		 */
		final int buttonId;
		final GestureDetector gestureDetector;

		BaseButton(Context context, AppActivity act, int buttonId) {
			super(context, act);
			this.buttonId = buttonId;

			gestureDetector = createGestureDetector(context);
		}
		/**
		 * Pressed buttons get the black selected paint, idle ones the orientation gradient,
		 * filling the whole button.
		 */
		void drawBackground(Canvas canvas, boolean selected) {
			canvas.drawRect(0, 0, getWidth(), getHeight(),
					selected ? getSelectedBgPaint() : getNormalBgPaint());
		}
		private GestureDetector createGestureDetector(Context context) {
			return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent pos) {
					if (isSelected()) {
						return false;
					}
					setPressed(true);
					invalidate();
					return true;
				}
				@Override
				public boolean onSingleTapUp(MotionEvent pos) {
					setPressed(false);
					invalidate();
					final BaseButton button = BaseButton.this;
					button.getToolBar().refreshButton(button);
					return true;
				}
			});
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_UP) {
				setPressed(false);
				invalidate();
			}
			gestureDetector.onTouchEvent(event);
			return true;
		}
		final ToolBar getToolBar() {
			return ToolBar.this;
		}
	}

	@SuppressLint("DrawAllocation")
	private abstract class PaintButton extends BaseButton implements EditorListener {
		private static final int CHECKER_CELL_DP = 6;
		private static final int CHECKER_LIGHT = 0xFF999999;
		private static final int CHECKER_DARK = 0xFF666666;
		protected static final int CHECKER_SCALE = 2;

		/**
		 * Cache of the last spec and the shader built from it; a null selectedPaintSource makes
		 * onDraw fetch the spec again and rebuild the cache.
		 */
		Shader selectedShader;
		ColorSpec selectedPaintSource;
		final Paint strokePaintPart;
		final Paint fillPaintPart;
		final Shader patternShader;
		final int buttonSizePx;

		PaintButton(Context context, AppActivity act, int buttonId, int buttonSizePx) {
			super(context, act, buttonId);

			this.buttonSizePx = buttonSizePx;

			float density = getDensity();
			strokePaintPart = new Paint(Paint.ANTI_ALIAS_FLAG);
			strokePaintPart.setStyle(Paint.Style.STROKE);
			strokePaintPart.setStrokeWidth(2.0f * density);

			fillPaintPart = new Paint(Paint.ANTI_ALIAS_FLAG);
			fillPaintPart.setStyle(Paint.Style.FILL);

			strokePaintPart.setColor(Color.BLACK);
			fillPaintPart.setColor(Color.BLACK);

			// At density 2 a cell is 12 px and the pattern bitmap is 24×24, two cells each way,
			// which REPEAT tiling turns into an endless checkerboard.
			final int cellSize = Math.round(CHECKER_CELL_DP * density);
			final int scale = CHECKER_SCALE;
			final int patternSize = scale * cellSize;
			Bitmap patternBitmap = Bitmap.createBitmap(patternSize, patternSize, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(patternBitmap);
			final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);

			// The loops run up to buttonSizePx, past the bitmap's edge; those extra cells fall
			// outside the bitmap and are clipped.
			drawCheckerPattern(canvas, paint, buttonSizePx, cellSize);

			patternShader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

			editor.addListener(this);
		}
		/**
		 * A cell is light when its column and row parity match and dark otherwise, so cells (0,0)
		 * and (1,1) are light and (1,0) and (0,1) dark.
		 */
		private void drawCheckerPattern(final Canvas canvas, final Paint paint,
				final int buttonSizePx, final int squareLength) {
			boolean oddy = false;
			for (int y = 0; y < buttonSizePx; y += squareLength) {
				boolean oddx = false;
				for (int x = 0; x < buttonSizePx; x += squareLength) {
					paint.setColor((oddx == oddy) ? CHECKER_LIGHT : CHECKER_DARK);
					canvas.drawRect(x, y, x + squareLength, y + squareLength, paint);
					oddx = !oddx;
				}
				oddy = !oddy;
			}
		}
		@Override
		public abstract void onChange(ChangeNotifier notifier, Object source, int propertyId);
		/**
		 * Stores the spec and builds a shader for gradient (kind 3) and image-session (kind 5)
		 * specs, sized buttonSizePx square. A null spec or a kind 2 spec clears the shader; for
		 * any other kind the method returns before touching the shader.
		 */
		void setSourceStyle(ColorSpec spec) {
			final int size = buttonSizePx;
			selectedPaintSource = spec;
			if (spec == null) {
				selectedShader = null;
				return;
			}
			final int kind = spec.getKind();
			Shader shader;
			switch (kind) {
			case 3:
				GradientModel gradient = spec.getGradient();
				shader = ToolBar.this.gradientShader(gradient, size, size);
				break;
			case 5:
				EditSession session = spec.getSession();
				shader = ToolBar.this.bitmapShader(session, size, size);
				break;
			case 2:
				selectedShader = null;
				return;
			default:
				return;
			}
			selectedShader = shader;
		}
	}

	/**
	 * Shows the spec at index 2 in the four corner triangles of checkerPath.
	 */
	private class BackgroundButton extends PaintButton {
		final Path clipPath;
		private final String backgroundLabel;

		BackgroundButton(Context context, AppActivity act) {
			super(context, act, BTN_BACKGROUND, buttonSize);

			clipPath = checkerPath(iconSize);
			backgroundLabel = getResources().getString(R.string.func_btn_cpt_background);
		}
		@Override
		public void onChange(ChangeNotifier notifier, Object source, int propertyId) {
			switch (propertyId) {
			case 0:
			case 1:
			case 10:
				this.setSourceStyle(editor.getSpec(2));
				invalidate();
				break;
			default:
				break;
			}
		}
		@Override
		protected String getLogTag() {
			return "BPB";
		}
		@Override
		protected void onDraw(Canvas canvas) {
			final boolean selectedStatus = isPressed();
			drawBackground(canvas, selectedStatus);
			getDensity();
			final int width = getWidth();
			final int height = getHeight();
			final int size = iconSize;

			final int x1 = (width - size) >> 1;
			int y1;
			// In compact mode the label baseline sits height / 12 plus the descent above the
			// bottom, and the icon is raised by half the font height; for height 96, size 48 and a
			// 23 px font, y1 = (96 - 48 - 23) >> 1 = 12.
			if (isCompact()) {
				float divisor = 12.0f;
				final float spacePx = height / divisor;
				final Paint textPaint = ToolBar.this.textPaint;
				textPaint.setColor(selectedStatus ? ToolBar.YELLOW_COLOR : ToolBar.WHITE_COLOR);
				final Paint.FontMetrics metrics = fontMetrics;
				textPaint.getFontMetrics(metrics);
				final float fontHeight = metrics.descent - metrics.ascent;
				y1 = (height - size - Math.round(fontHeight)) >> 1;
				final int y2 = Math.round(height - spacePx - metrics.descent);
				canvas.drawText(
						backgroundLabel, width >> 1, y2, textPaint);
			} else {
				y1 = (height - size) >> 1;
			}

			canvas.translate(x1, y1);

			final Paint fillPaint = fillPaintPart;

			final int iconBlack = 0xFF000000;

			// The checker is drawn first so transparent paint shows it through; the shader is then
			// cleared so a plain color is not drawn with the pattern.
			fillPaint.setShader(patternShader);
			fillPaint.setColor(iconBlack);
			canvas.drawPath(clipPath, fillPaint);
			fillPaint.setShader(null);

			// If no spec has been cached yet, the current one is fetched and cached now; with no
			// spec at all only the checker is drawn.
			ColorSpec spec = selectedPaintSource;
			if (spec == null) {
				spec = editor.getSpec(2);
				this.setSourceStyle(spec);
			}
			if (spec != null) {
				int kind = spec.getKind();
				// Kind 2 draws its integer as a solid color; kinds 3 and 5 draw the cached shader
				// with black whose alpha is the model's scale, so the scale sets the opacity of
				// the shader.
				switch (kind) {
				case 2:
					fillPaint.setColor(spec.getInteger());
					break;
				case 3:
					final GradientModel gradient = spec.getGradient();
					fillPaint.setShader(selectedShader);
					final float alpha = gradient.scale;
					fillPaint.setColor(ToolBar.withAlpha(iconBlack, alpha));
					break;
				case 5:
					final EditSession session = spec.getSession();
					fillPaint.setShader(selectedShader);
					final float alpha1 = session.scale;
					fillPaint.setColor(ToolBar.withAlpha(iconBlack, alpha1));
					break;
				default:
					break;
				}

				canvas.drawPath(clipPath, fillPaint);
			}
			// Undoes the translation so later drawing on this canvas starts from the button's
			// origin.
			canvas.translate(-x1, -y1);
		}
	}

	/**
	 * Shows the spec at index 1 as a filled diamond over the checker.
	 */
	private class FillButton extends PaintButton {
		final Path fillPath;
		private final String fillLabel;

		FillButton(Context context, AppActivity act) {
			super(context, act, BTN_FILL, buttonSize);

			fillPath = trianglePath(iconSize);
			fillLabel = getResources().getString(R.string.func_btn_cpt_fill);
		}
		@Override
		public void onChange(ChangeNotifier notifier, Object source, int propertyId) {
			switch (propertyId) {
			case 0:
			case 3:
			case 12:
			case 6:
			case 7:
				this.setSourceStyle(editor.getSpec(1));
				invalidate();
				break;
			default:
				break;
			}
		}
		@Override
		protected String getLogTag() {
			return "FPB";
		}
		@Override
		protected void onDraw(Canvas canvas) {
			// Same steps as the background button's draw, with the diamond path and fill paint in
			// place of the corner triangles.
			final boolean selectedStatus = isPressed();
			drawBackground(canvas, selectedStatus);
			getDensity();
			final int width = getWidth();
			final int height = getHeight();
			final int size = iconSize;

			final int x1 = (width - size) >> 1;
			int y1;
			if (isCompact()) {
				float spacePx = height / 12.0f;
				final Paint textPaint = ToolBar.this.textPaint;
				textPaint.setColor(selectedStatus ? ToolBar.YELLOW_COLOR : ToolBar.WHITE_COLOR);
				final Paint.FontMetrics metrics = fontMetrics;
				textPaint.getFontMetrics(metrics);
				final float fontHeight = metrics.descent - metrics.ascent;
				y1 = (height - size - Math.round(fontHeight)) >> 1;
				final int y2 = Math.round(height - spacePx - metrics.descent);
				canvas.drawText(
						fillLabel, width >> 1, y2, textPaint);
			} else {
				y1 = (height - size) >> 1;
			}

			canvas.translate(x1, y1);

			final Paint fillPaint = fillPaintPart;

			final int iconBlack = 0xFF000000;

			fillPaint.setShader(patternShader);
			fillPaint.setColor(iconBlack);
			canvas.drawPath(fillPath, fillPaint);
			fillPaint.setShader(null);

			ColorSpec spec = selectedPaintSource;
			if (spec == null) {
				spec = editor.getSpec(1);
				this.setSourceStyle(spec);
			}
			if (spec != null) {
				int kind = spec.getKind();
				switch (kind) {
				case 2:
					int color = spec.getInteger();
					fillPaint.setColor(color);
					break;
				case 3:
					final GradientModel gradient = spec.getGradient();
					fillPaint.setShader(selectedShader);
					final float alpha = gradient.scale;
					fillPaint.setColor(ToolBar.withAlpha(iconBlack, alpha));
					break;
				case 5:
					final EditSession session = spec.getSession();
					fillPaint.setShader(selectedShader);
					final float alpha1 = session.scale;
					fillPaint.setColor(ToolBar.withAlpha(iconBlack, alpha1));
					break;
				default:
					break;
				}

				canvas.drawPath(fillPath, fillPaint);
			}
			canvas.translate(-x1, -y1);
		}
	}

	/**
	 * Shows the spec at index 0 as the outline of a diamond, using the 2 dp stroke paint instead
	 * of a fill.
	 */
	private class StrokeButton extends PaintButton {
		private final Path strokePathShape;
		private final String strokeLabel;

		StrokeButton(Context context, AppActivity act) {
			super(context, act, BTN_STROKE, buttonSize);

			strokePathShape = trianglePath(iconSize);
			strokeLabel = getResources().getString(R.string.func_btn_cpt_stroke);
		}
		@Override
		public void onChange(ChangeNotifier notifier, Object source, int propertyId) {
			switch (propertyId) {
			case 0:
			case 2:
			case 11:
			case 4:
			case 5:
			case 6:
			case 7:
				this.setSourceStyle(editor.getSpec(0));
				invalidate();
				break;
			default:
				break;
			}
		}
		@Override
		protected String getLogTag() {
			return "SPB";
		}
		@Override
		protected void onDraw(Canvas canvas) {
			final boolean selectedStatus = isPressed();
			drawBackground(canvas, selectedStatus);
			getDensity();
			final int width = getWidth();
			final int height = getHeight();
			final int size = iconSize;

			final int x1 = (width - size) >> 1;
			final int y1;
			if (isCompact()) {
				float spacePx = height / 12.0f;
				final Paint textPaint = ToolBar.this.textPaint;
				textPaint.setColor(selectedStatus ? ToolBar.YELLOW_COLOR : ToolBar.WHITE_COLOR);
				final Paint.FontMetrics metrics = fontMetrics;
				textPaint.getFontMetrics(metrics);
				final float fontHeight = metrics.descent - metrics.ascent;
				final int y2 = (height - size - Math.round(fontHeight)) >> 1;
				final int y3 = Math.round(height - spacePx - metrics.descent);
				canvas.drawText(
						strokeLabel, width >> 1, y3, textPaint);
				y1 = y2;
			} else {
				y1 = (height - size) >> 1;
			}

			canvas.translate(x1, y1);

			final Paint strokePaint = strokePaintPart;

			final int iconBlack = 0xFF000000;

			// The outline is first stroked with the checker, then stroked again with the spec's
			// color or shader, so only the 2 dp line shows the paint.
			strokePaint.setShader(patternShader);
			strokePaint.setColor(iconBlack);
			canvas.drawPath(strokePathShape, strokePaint);
			strokePaint.setShader(null);

			ColorSpec spec = selectedPaintSource;
			if (spec == null) {
				spec = editor.getSpec(0);
				this.setSourceStyle(spec);
			}
			if (spec != null) {
				int kind = spec.getKind();
				switch (kind) {
				case 2:
					int color = spec.getInteger();
					strokePaint.setColor(color);
					break;
				case 3:
					final GradientModel gradient = spec.getGradient();
					strokePaint.setShader(selectedShader);
					final float alpha = gradient.scale;
					strokePaint.setColor(ToolBar.withAlpha(iconBlack, alpha));
					break;
				case 5:
					final EditSession session = spec.getSession();
					strokePaint.setShader(selectedShader);
					final float alpha1 = session.scale;
					strokePaint.setColor(ToolBar.withAlpha(iconBlack, alpha1));
					break;
				default:
					break;
				}

				canvas.drawPath(strokePathShape, strokePaint);
			}
			canvas.translate(-x1, -y1);
		}
	}

	/**
	 * Shows the icon of the editor's current tool.
	 */
	private class ToolButton extends BaseButton {
		private final String toolLabel;

		ToolButton(Context context, AppActivity act, int buttonId) {
			super(context, act, buttonId);

			toolLabel = getResources().getString(R.string.func_btn_cpt_tool);
		}
		@Override
		protected String getLogTag() {
			return "TB";
		}
		@Override
		protected void onDraw(Canvas canvas) {
			final boolean selectedStatus = isPressed();
			drawBackground(canvas, selectedStatus);

			// Nothing but the background is drawn when there is no active editor or the tool id is
			// negative, including no label in compact mode.
			Editor editor = getActiveEditor();
			if (editor == null) return;

			int toolId = editor.getCurrentToolId();
			if (toolId < 0) return;

			getDensity();
			final int width = getWidth();
			final int height = getHeight();
			final int size = iconSize;
			final int x1 = (width - size) >> 1;
			final int y1;
			if (isCompact()) {
				float spacePx = height / 12.0f;
				final Paint textPaint = ToolBar.this.textPaint;
				textPaint.setColor(selectedStatus ? ToolBar.YELLOW_COLOR : ToolBar.WHITE_COLOR);
				final Paint.FontMetrics metrics = fontMetrics;
				textPaint.getFontMetrics(metrics);
				final float fontHeight = metrics.descent - metrics.ascent;
				final int y2 = (height - size - Math.round(fontHeight)) >> 1;
				final int y3 = Math.round(height - spacePx - metrics.descent);
				canvas.drawText(
						toolLabel, width >> 1, y3, textPaint);
				y1 = y2;
			} else {
				y1 = (height - size) >> 1;
			}

			canvas.translate(x1, y1);

			// Pressed state is passed on so the renderer can draw the highlighted icon.
			toolRenderer.drawIcon(toolId, selectedStatus, canvas);

			canvas.translate(-x1, -y1);
		}
	}

	/**
	 * Draws a gear glyph from the icon font, centered in a 32 dp box.
	 */
	private class SettingsButton extends BaseButton {
		final Paint glyphPaint;
		private final String settingsLabel;
		final char[] glyphChars;

		SettingsButton(Context context, AppActivity act, int buttonId) {
			super(context, act, buttonId);

			glyphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			final Paint paint = glyphPaint;
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);

			settingsLabel = getResources().getString(R.string.func_btn_cpt_settings);

			FontManager fontManager = AppServices.getFontManager();
			paint.setTypeface(fontManager.getFontAwesome(0));

			final char[] glyphChars = new char[1];
			final IconGlyphs registry = fontManager.getFontRegistry();
			// Looks up the glyph registered under "fa-cog" once, so onDraw only sets size and
			// color.
			glyphChars[0] = (char)registry.getGlyphChar(registry.indexOf("fa-cog"));
			this.glyphChars = glyphChars;
		}
		@Override
		protected String getLogTag() {
			return "SB";
		}
		@Override
		protected void onDraw(Canvas canvas) {
			final Paint.FontMetrics metrics = fontMetrics;

			final float density = getDensity();
			// The glyph box is 32 dp with a 24 dp font, larger than iconSize, so x1 and y1 are
			// computed from this size instead.
			final int size = Math.round(32 * density);
			final int fontsize = Math.round(24 * density);
			final int width = getWidth();
			final int height = getHeight();
			final boolean selectedStatus = isPressed();
			drawBackground(canvas, selectedStatus);
			final int x1 = (width - size) >> 1;
			final int y1;
			if (isCompact()) {
				float spacePx = height / 12.0f;
				final Paint textPaint = ToolBar.this.textPaint;
				textPaint.setColor(selectedStatus ? ToolBar.YELLOW_COLOR : ToolBar.WHITE_COLOR);
				textPaint.getFontMetrics(metrics);
				final float fontHeight = metrics.descent - metrics.ascent;
				final int y2 = (height - size - Math.round(fontHeight)) >> 1;
				final int y3 = Math.round(height - spacePx - metrics.descent);
				canvas.drawText(
						settingsLabel, width >> 1, y3, textPaint);
				y1 = y2;
			} else {
				y1 = (height - size) >> 1;
			}

			final Paint paint = glyphPaint;
			paint.setTextSize(fontsize);
			final int color = selectedStatus ? HIGHLIGHT_COLOR : ACCENT_COLOR;
			paint.setColor(color);
			paint.getFontMetrics(metrics);

			final float divisor = 2.0f;

			// Places the baseline so the glyph's ascent-to-descent span is centered in the box;
			// for size 64, ascent -44 and descent 12, (64 + 56) / 2 - 12 = 48, so the glyph spans
			// 4 to 60.
			final float fScalingFactor = (size + metrics.descent - metrics.ascent) / divisor;
			final int y2 = Math.round(fScalingFactor - metrics.descent);

			canvas.translate(x1, y1);
			canvas.drawText(glyphChars, 0, 1, size >> 1, y2, paint);
			canvas.translate(-x1, -y1);
		}
	}

	/**
	 * Draws three horizontal lines as the layers icon.
	 */
	private class LayersButton extends BaseButton {
		private final String layersLabel;

		LayersButton(Context context, AppActivity act, int buttonId) {
			super(context, act, buttonId);

			layersLabel = getResources().getString(R.string.func_btn_cpt_layers);
		}
		@Override
		protected String getLogTag() {
			return "LB";
		}
		@Override
		protected void onDraw(Canvas canvas) {
			getDensity();
			final int width = getWidth();
			final int height = getHeight();
			final int size = iconSize;
			final boolean selectedStatus = isPressed();
			final int x1 = (width - size) >> 1;
			drawBackground(canvas, selectedStatus);
			final int y1;
			if (isCompact()) {
				final float spacePx = height / 12.0f;
				final Paint textPaint = ToolBar.this.textPaint;
				textPaint.setColor(selectedStatus ? ToolBar.YELLOW_COLOR : ToolBar.WHITE_COLOR);
				Paint.FontMetrics metrics = fontMetrics;
				textPaint.getFontMetrics(metrics);
				float fontHeight = metrics.descent - metrics.ascent;
				final int y2 = (height - size - Math.round(fontHeight)) >> 1;
				final int y3 = Math.round(height - spacePx - metrics.descent);
				canvas.drawText(
						layersLabel, width >> 1, y3, textPaint);
				y1 = y2;
			} else {
				y1 = (height - size) >> 1;
			}

			canvas.translate(x1, y1);

			final Paint linePaint = selectedStatus ? yellowStrokePaint : accentStrokePaint;

			// Lines sit at the center and a third of the icon above and below it; for iconSize 48
			// that gives y = 8, 24 and 40.
			final int center = size >>> 1;
			final int separation = size / 3;

			final int x2 = 0;
			int y3 = center - separation;
			int x3 = x2 + size;
			canvas.drawLine(x2, y3, x3, y3, linePaint);

			y3 = center;
			canvas.drawLine(x2, y3, x3, y3, linePaint);

			y3 = center + separation;
			canvas.drawLine(x2, y3, x3, y3, linePaint);

			canvas.translate(-x1, -y1);
		}
	}

	/**
	 * Draws a circular arrow: a three-quarter arc with a triangular head at its top.
	 */
	private class TweakButton extends BaseButton {
		final int tweakRadius;
		private final String tweakLabel;
		static final int TWEAK_RADIUS_DP = 5;

		TweakButton(Context context, AppActivity act, int buttonId) {
			super(context, act, buttonId);

			float density = getDensity();
			tweakRadius = Math.round(TWEAK_RADIUS_DP * density);

			tweakLabel = getResources().getString(R.string.func_btn_cpt_tweak);
		}
		@Override
		protected String getLogTag() {
			return "UB";
		}
		@Override
		protected void onDraw(Canvas canvas) {
			final boolean selectedStatus = isPressed();
			drawBackground(canvas, selectedStatus);

			getDensity();
			final int width = getWidth();
			final int height = getHeight();
			final int size = iconSize;
			final int x1 = (width - size) >> 1;
			final int y1;
			if (isCompact()) {
				final float spacePx = height / 12.0f;
				final Paint textPaint = ToolBar.this.textPaint;
				textPaint.setColor(selectedStatus ? ToolBar.YELLOW_COLOR : ToolBar.WHITE_COLOR);
				Paint.FontMetrics metrics = fontMetrics;
				textPaint.getFontMetrics(metrics);
				final float fontHeight = metrics.descent - metrics.ascent;
				final int y2 = (height - size - Math.round(fontHeight)) >> 1;
				final int y3 = Math.round(height - spacePx - metrics.descent);
				canvas.drawText(
						tweakLabel, width >> 1, y3, textPaint);
				y1 = y2;
			} else {
				y1 = (height - size) >> 1;
			}

			canvas.translate(x1, y1);

			final Paint linePaint = selectedStatus ? yellowStrokePaint : accentStrokePaint;
			final Paint fillPaint = selectedStatus ? accentFillPaint : yellowFillPaint;

			final int midpoint = size >>> 1;
			// Insets the arc by half the head's radius so the arc stays inside the icon square.
			final float inset = tweakRadius / 2.0f;

			final float x2 = inset;
			final float y2 = inset;
			final float x3 = size - inset;
			final float y3 = size - inset;

			final RectF arcRect = ToolBar.this.arcRect;
			arcRect.set(x2, y2, x3, y3);

			// Android angles start at 3 o'clock and run clockwise, so 270° is the top; sweeping
			// 270° ends at 9 o'clock, leaving the top-left quarter open. The moveTo point equals
			// the arc's start, so arcTo adds no joining line.
			final float topAngleVertex = 270.0f;
			final float bottomAngleDegrees = 270.0f;
			final Path iconPath = ToolBar.this.iconPath;
			iconPath.rewind();
			iconPath.moveTo(midpoint, inset);
			iconPath.arcTo(arcRect, topAngleVertex, bottomAngleDegrees);
			canvas.drawPath(iconPath, linePaint);

			iconPath.rewind();
			// The head is a triangle pointing left with its tip tweakRadius left of the arc's top
			// point, covering the arc's start.
			iconPath.moveTo(midpoint, inset - tweakRadius);
			iconPath.lineTo(midpoint - tweakRadius, inset);
			iconPath.lineTo(midpoint, inset + tweakRadius);
			iconPath.close();
			canvas.drawPath(iconPath, fillPaint);

			canvas.translate(-x1, -y1);
		}
	}
}
