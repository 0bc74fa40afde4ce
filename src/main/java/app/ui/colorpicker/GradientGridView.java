/*
 * Draws the current document's gradient rules as a grid of rounded swatches and lets a tap pick
 * one. rebuildGradients turns each rule's stops into a LinearGradient held in the gradients list,
 * in rule order. onMeasure and onDraw fill that list when it is empty, and refresh and
 * configuration changes rebuild it. onDraw pairs list entries with rules by index and outlines the
 * one matching the pane's selected stop set with a different shader. A finished tap gesture is
 * mapped to a cell and handed to GradientPane.setSelectedGradient.
 */
package app.ui.colorpicker;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.doodle.editor.DoodleEditor;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.DragConfig;
import app.ui.toolbar.DragGesture;
import app.ui.toolbar.DragListener;

import app.net.message.ColorSet;
import app.scene.ColorStop;
import app.scene.GradientStopSet;

import java.util.ArrayList;
import java.util.List;

class GradientGridView extends BaseButton {

	private static final int COLUMNS_COMPACT = 4;

	private static final int COLUMNS_STANDARD = 6;

	private static final int GAP_SIZE = 3;

	private static final int PADDING_SIZE = 4;

	private static final int STROKE_WIDTH_DP = 2;

	static final int COMPACT_CELL_SIZE = 38;

	static final int DEFAULT_BACKGROUND = 0xFFA0A0A0;

	static final int DEFAULT_CELL_SIZE = 44;

	static final int COMPACT_GRID_WIDTH = 171;

	static final int GRID_HEIGHT = 213;

	static final int GRID_WIDTH = 286;

	static final int UNUSED_SPACING_A = 1;

	static final int UNUSED_SPACING_B = 3;

	static final int UNUSED_SPACING_C = 3;

	/**
	 * Stroke shaders built on first use and cleared on configuration changes, so the next draw
	 * rebuilds them.
	 */
	private LinearGradient darkGradient, lightGradient;

	/**
	 * Checkerboard tile painted under each swatch, so transparent parts of a gradient show it.
	 */
	private final Bitmap checkerBitmap;

	private final BitmapShader checkerShader;

	private final Paint strokePaint, fillPaint;

	private final DragConfig touchConfig;

	/**
	 * One gradient per rule of the current document, in the same order as getRules().
	 */
	private final List<LinearGradient> gradients;

	private final RectF cellRect;

	private final GradientPane pane;

	/**
	 * Pixel sizes from the dp constants times the display density; gap, padding and marginStart
	 * hold the same value.
	 */
	private final int gap, padding, marginStart, margin, cellSize, compactCellSize;

	/**
	 * Fixed grid sizes in pixels; compactGridWidth applies in compact landscape layout.
	 * GradientPane reads these for its narrow layout.
	 */
	final int gridWidth, gridHeight, compactGridWidth;

	private DragGesture activeTouch;

	public GradientGridView(Context context, DoodleEditor editor, GradientPane pane) {
		super(context, editor.getActivity());
		setBackgroundColor(DEFAULT_BACKGROUND);
		gradients = new ArrayList<LinearGradient>(128);
		this.cellRect = new RectF();
		touchConfig = new DragConfig(editor.getActivity());
		this.pane = pane;
		float v = getDensity();
		cellSize = Math.round(DEFAULT_CELL_SIZE * v);
		compactCellSize = Math.round(COMPACT_CELL_SIZE * v);
		// Example: at density 2, GAP_SIZE 3 gives 6 px for all three fields, and cellSize becomes
		// 88 px.
		marginStart = gap = padding = Math.round(GAP_SIZE * v);
		margin = Math.round(PADDING_SIZE * v);
		gridWidth = Math.round(GRID_WIDTH * v);
		gridHeight = Math.round(GRID_HEIGHT * v);
		compactGridWidth = Math.round(COMPACT_GRID_WIDTH * v);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		checkerBitmap = createCheckerboard(v, cellSize);
		// The tile is cellSize square, at least as large as any cell rectangle, so CLAMP's edge
		// stretching is never reached.
		checkerShader = new BitmapShader(checkerBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.TOP | android.view.Gravity.LEFT));
	}

	/**
	 * Paints 8 dp squares, dark where a square's column and row indices have equal parity and
	 * light otherwise; squares past the bitmap edge are clipped. Example: at density 2 the squares
	 * are 16 px, so an 88 px tile has six per side, the last cut to 8 px.
	 */
	private Bitmap createCheckerboard(float dp, int cellSize) {
		Bitmap b = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		int csr = Math.round(8 * dp), x, xb, y, yb;
		Paint light = new Paint();
		light.setStyle(Paint.Style.FILL);
		light.setColor(0xFF999999);
		Paint dark = new Paint();
		dark.setStyle(Paint.Style.FILL);
		dark.setColor(0xFF666666);
		for (x = xb = 0; x < cellSize; x++, xb += csr) {
			for (y = yb = 0; y < cellSize; y++, yb += csr)
				c.drawRect(xb, yb, xb + csr, yb + csr, (x & 1) == (y & 1) ? dark : light);
		}
		return b;
	}

	/**
	 * Light grey at the top-left and dark grey at the bottom-right, blending only along a short
	 * diagonal of cellSize/8 per axis around the cell center; CLAMP fills the rest with the end
	 * colors. Built once and reused until onConfigurationChanged clears it, whatever cellSize
	 * later calls pass.
	 */
	private Shader createLightShader(int cellSize) {
		return lightGradient != null ? lightGradient
				: (lightGradient = new LinearGradient(cellSize / 2f - cellSize / 16f, cellSize / 2f - cellSize / 16f,
						cellSize / 2f + cellSize / 16f, cellSize / 2f + cellSize / 16f, 0xFFE0E0E0, 0xFF303030,
						Shader.TileMode.CLAMP));
	}

	/**
	 * Same geometry as createLightShader with the colors swapped; onDraw uses it to outline the
	 * selected swatch.
	 */
	private Shader createDarkShader(int cellSize) {
		return darkGradient != null ? darkGradient
				: (darkGradient = new LinearGradient(cellSize / 2f - cellSize / 16f, cellSize / 2f - cellSize / 16f,
						cellSize / 2f + cellSize / 16f, cellSize / 2f + cellSize / 16f, 0xFF303030, 0xFFE0E0E0,
						Shader.TileMode.CLAMP));
	}

	private boolean isCompact() {
		return app.isCompactLayout() && app.isLandscape();
	}

	/**
	 * Without a current document nothing changes, and the list keeps its old entries.
	 */
	private void rebuildGradients() {
		ColorSet customSet = app.getCurrentDocument();
		if (customSet == null)
			return;
		// A 2 dp inset, rounded to whole pixels, taken from both sides. Example: density 2 gives
		// 4, so an 88 px cell gets an 80 px gradient span.
		float v = Math.round(2 * getDensity());
		float imgSize = (isCompact() ? compactCellSize : cellSize) - 2 * v;
		List<GradientStopSet> sourceGradients = customSet.getRules();
		List<LinearGradient> generatedGradients = gradients;
		// The list is refilled in the same order as getRules(); onDraw pairs entries by index,
		// so the two lists must stay parallel.
		generatedGradients.clear();
		// Each stop's index is used as the color and its weight as the offset; LinearGradient
		// needs at least two colors.
		for (GradientStopSet set : sourceGradients) {
			List<ColorStop> stops = set.getEntries();
			int i, s = stops.size();
			int[] colors = new int[s];
			float[] offsets = new float[s];
			for (i = 0; i < s; i++) {
				ColorStop stop = stops.get(i);
				colors[i] = stop.index;
				offsets[i] = stop.weight;
			}
			// The gradient runs from (0, 0) to (imgSize, imgSize) in cell coordinates, because
			// onDraw translates the canvas to each cell before drawing.
			generatedGradients.add(new LinearGradient(0, 0, imgSize, imgSize, colors, offsets, Shader.TileMode.CLAMP));
		}
	}

	@Override
	public void refresh() {
		rebuildGradients();
		invalidate();
		requestLayout();
		super.refresh();
	}

	@Override
	protected String getLogTag() {
		return "GG";
	}

	int getCellSize() {
		return cellSize;
	}

	int getGap() {
		return gap;
	}

	int getMarginStart() {
		return marginStart;
	}

	int getPadding() {
		return margin;
	}

	int getRowGap() {
		return padding;
	}

	int getStride() {
		return cellSize + gap;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		darkGradient = lightGradient = null;
		rebuildGradients();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		ColorSet customSet = app.getCurrentDocument();
		if (customSet == null)
			return;
		if (gradients.size() == 0)
			rebuildGradients();
		float density = getDensity();
		List<GradientStopSet> gradientSet = customSet.getRules();
		Paint cellGradient = strokePaint, checkerPaint = fillPaint;
		GradientStopSet selectedSet = pane.getSelectedStopSet();
		List<LinearGradient> renderedGradients = gradients;
		int i = 0, nc, nr, r, s = renderedGradients.size(), xb, yb, ci, cg;
		float cr;
		nc = isCompact() ? COLUMNS_COMPACT : COLUMNS_STANDARD;
		nr = (s + nc - 1) / nc;
		xb = marginStart;
		yb = padding;
		ci = isCompact() ? compactCellSize : cellSize;
		cg = gap + ci;
		cr = 5 * density;
		BitmapShader checker = checkerShader;
		Shader selectionShader = createDarkShader(ci);
		Shader hilightShader = createLightShader(ci);
		cellGradient.setShader(hilightShader);
		cellGradient.setColor(0xFFFFFFFF);
		cellGradient.setStrokeWidth(Math.round(STROKE_WIDTH_DP * density));
		// Inset by 1 dp on each side, so the centered 2 dp stroke ends at the cell edge.
		cellRect.set(1 * density, 1 * density, ci - 1 * density, ci - 1 * density);
		for (r = 0; r < nr; r++, yb += cg) {
			for (int c = 0, x = xb; c < nc; c++, x += cg) {
				// The last row may be partial; slots past the rule count are skipped.
				if (i < s) {
					LinearGradient thisFill = renderedGradients.get(i);
					GradientStopSet thisColor = gradientSet.get(i++);
					// The shared cellRect and the gradients all start at (0, 0), so the canvas is
					// moved to this cell and moved back afterwards.
					canvas.translate(x, yb);
					checkerPaint.setShader(checker);
					canvas.drawRoundRect(cellRect, cr, cr, checkerPaint);
					checkerPaint.setShader(thisFill);
					canvas.drawRoundRect(cellRect, cr, cr, checkerPaint);
					if (selectedSet != null && DoodleEditor.sameGradient(thisColor, selectedSet)) {
						// The dark shader is swapped in only for this outline, and the light one
						// is restored so later cells keep the default stroke.
						cellGradient.setShader(selectionShader);
						canvas.drawRoundRect(cellRect, cr, cr, cellGradient);
						cellGradient.setShader(hilightShader);
					} else
						canvas.drawRoundRect(cellRect, cr, cr, cellGradient);
					canvas.translate(-x, -yb);
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (gradients.size() == 0)
			rebuildGradients();
		ColorSet customSet = app.getCurrentDocument();
		if (customSet == null)
			setMeasuredDimension(0, 0);
		else {
			int c = customSet.getRules().size(), r, nc;
			boolean compact = isCompact();
			int side = compact ? compactCellSize : cellSize;
			nc = compact ? COLUMNS_COMPACT : COLUMNS_STANDARD;
			r = (c + nc - 1) / nc;
			setMeasuredDimension(compact ? compactGridWidth : gridWidth, //
					side * r + (r - 1) * gap + 2 * padding);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		DragGesture e;
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			if ((e = activeTouch) != null)
				e.cancel(false);
			activeTouch = new DragGesture(event, 1, touchConfig, new DragListener() {

				// The layout mode is captured when the gesture starts, so the tap is mapped with
				// the column count of that moment.
				final boolean compact = isCompact();

				@Override
				public void onEnd(DragGesture so) {
					activeTouch = null;
					if (so.state == 2) {
						// Map the touch point to a cell of the grid and select its gradient
						int which, c, bx, by, r, nc;
						float tx, ty;
						tx = so.currentX;
						ty = so.currentY;
						bx = compact ? compactGridWidth : gridWidth;
						nc = compact ? COLUMNS_COMPACT : COLUMNS_STANDARD;
						by = getHeight();
						List<GradientStopSet> customSet;
						// The loop body runs once; each failed check leaves through return. The
						// rules are read again here, so the current list is used.
						do {
							ColorSet baseClrs = app.getCurrentDocument();
							if (baseClrs == null)
								return;
							customSet = baseClrs.getRules();
							c = customSet.size();
							r = (c + nc - 1) / nc;
							if (tx < 0 || tx >= bx || ty < 0 || ty >= by)
								return;
							// The grid width is split evenly into columns and the view height into
							// rows, and both indices are clamped. Example: 286 px in six columns
							// is 47.7 px each, so tx 100 is column 2. A 144 px height in three
							// rows is 48 px each, so ty 60 is row 1, and the index is 1 * 6 + 2 =
							// 8.
							c = Math.max(0, Math.min(nc - 1, (int) (tx / (bx / (float) nc))));
							r = Math.max(0, Math.min(r - 1, (int) (ty / (by / (float) r))));
							which = r * nc + c;
							// A tap on an empty slot of a partial last row gives an index past the
							// end and is ignored.
							if (which < 0 || which >= customSet.size())
								return;
						} while (false);
						GradientStopSet changes = customSet.get(which);
						pane.setSelectedGradient(changes);
						invalidate();
						pane.invalidate();
						pane.refresh();
						((View) pane.getParent()).invalidate();
					}
				}

				@Override
				public void onMove(DragGesture gesture) {
				}

				@Override
				public void onBegin(DragGesture gesture) {
				}
			});
		} else if ((e = activeTouch) != null)
			e.handleEvent(event);
		return true;
	}

}
