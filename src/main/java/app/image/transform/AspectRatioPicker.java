/*
 * Shows a fixed grid of preset aspect ratio tiles and reports the one the user taps. The picker
 * builds one RatioTile child per entry of RATIOS, sizes itself from the tile size, margin and gap,
 * and places the tiles row by row. A tap marks the tile selected and then calls selectTile, which
 * clears the previous tile and notifies the RatioListener. onResume instead moves the selection to
 * the transformer's current ratio without notifying anyone. All tiles draw with the picker's
 * shared paints, rect, gradient and font metrics, so each draw resets whatever it uses.
 */
package app.image.transform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.core.AppActivity;
import app.core.BaseLayout;
import app.core.BaseView;

/** Preset aspect ratio picker. */
class AspectRatioPicker extends BaseLayout
{
	/**
	 * COLUMN_COUNT times ROW_COUNT must equal RATIOS.length (3 x 4 = 12), because onLayout indexes
	 * tiles[i++] once per grid cell; with fewer ratios it would run off the array, and with more
	 * some tiles would never be placed.
	 */
	private static final int COLUMN_COUNT = 3;
	private static final int ROW_COUNT = 4;

	/** Preset aspect ratios. */
	private static final AspectRatio[] RATIOS = new AspectRatio[]
	{
		/* ROW 1 */
		AspectRatio.R_ANY,
		AspectRatio.R_3_4,
		AspectRatio.R_4_3,

		/* ROW 2 */
		AspectRatio.R_1_1,
		AspectRatio.R_9_16,
		AspectRatio.R_16_9,

		/* ROW 3 */
		AspectRatio.R_2_1,
		AspectRatio.R_3_1,
		AspectRatio.R_3_2,

		/* ROW 4 */
		AspectRatio.R_2_3,
		AspectRatio.R_4_5,
		AspectRatio.R_5_4,
	};

	/**
	 * LABEL_SIZE_DP sizes the ratio text such as "16:9", and SMALL_TEXT_DP sizes the optional name
	 * drawn below it.
	 */
	private static final int LABEL_SIZE_DP = 16;
	private static final int SMALL_TEXT_DP = 10;

	/** Width of a tile (in dp). */
	private static final int TILE_WIDTH_DP = 56;

	/** Height of a tile (in dp). */
	private static final int TILE_HEIGHT_DP = 48;

	/** Gap between tiles (in dp). */
	private static final int STROKE_WIDTH_DP = 3;

	/**
	 * Opaque ARGB colours for the picker background, the tile fills and the text, which turns
	 * yellow when a tile is selected or pressed.
	 */
	private static final int BACKGROUND_COLOR = 0xFF404040;
	private static final int BLACK = 0xFF000000;
	private static final int GRADIENT_START_COLOR = 0xFF585858;
	private static final int GRADIENT_END_COLOR = 0xFF3A3A3A;
	private static final int YELLOW = 0xFFFFFF00;
	private static final int LIGHT_GRAY = 0xFFF0F0F0;

	/**
	 * Shared by the picker and every tile; getFillPaint and getStrokePaint clear the shader and
	 * mask before handing them out, because an earlier tile draw may have left the gradient set.
	 */
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final RectF drawRect = new RectF();
	private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
	/**
	 * Built in tile-local coordinates, from the top to the bottom of one tile, so the same shader
	 * fits every tile, since each tile draws from its own origin.
	 */
	private final LinearGradient gradient;
	private final Paint labelPaint;
	/**
	 * Same order as RATIOS, which is also the row-major order used by onLayout.
	 */
	private final RatioTile[] tiles;
	private final int tileWidth;
	private final int tileHeight;
	private final int gap;
	private final int margin;
	private final int labelSize;
	private final int smallTextSize;
	/**
	 * May be null; it is only used to hide the picker on an outside touch.
	 */
	private final CropPanelEnd callbacks;
	/**
	 * Read only in onResume, to match the selection to the current ratio.
	 */
	private final BitmapTransformer ratioSource;

	private RatioListener ratioListener;
	/**
	 * Normally the one tile whose selected state is set; onResume leaves it null when no tile
	 * matches the transformer's ratio.
	 */
	private RatioTile selectedTile;

	AspectRatioPicker(Context context, AppActivity app,
		CropPanelEnd callbacks, BitmapTransformer ratioSource)
	{
		super(context, app);
		this.callbacks = callbacks;
		this.ratioSource = ratioSource;
		setWillNotDraw(false);

		final float density = getDensity();

		// Pixel sizes are rounded once here; at density 1.5, for example, a tile is 84 x 72, the
		// gap 4.5 rounds to 5 and the margin 7.5 rounds to 8.
		tileWidth = Math.round(TILE_WIDTH_DP * density);
		tileHeight = Math.round(TILE_HEIGHT_DP * density);
		gap = Math.round(STROKE_WIDTH_DP * density);
		margin = Math.round(5 * density);
		labelSize = Math.round(LABEL_SIZE_DP * density);
		smallTextSize = Math.round(SMALL_TEXT_DP * density);

		final float tw = (float) tileWidth;
		final float th = (float) tileHeight;

		gradient = new LinearGradient(tw / 2, 0, tw / 2, th,
			GRADIENT_START_COLOR, GRADIENT_END_COLOR, Shader.TileMode.CLAMP);
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setStyle(Paint.Style.FILL);
		// Only a starting size; each tile's onDraw sets the size again for each of its text lines.
		labelPaint.setTextSize(SMALL_TEXT_DP * density);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		tiles = new RatioTile[RATIOS.length];

		int i = 0;

		for(AspectRatio ratio: RATIOS)
		{
			// Reassigns the loop variable from RATIOS[i], which is the same element, so tiles[i]
			// always matches RATIOS[i].
			ratio = RATIOS[i];

			RatioTile button = new RatioTile(context, app, ratio);

			addView(tiles[i] = button);
			++i;
		}
		// The first tile (R_ANY) starts selected, and the listener is not told about it.
		selectedTile = tiles[0];
		selectedTile.setSelected(true);
	}

	private void notifyRatioChanged(AspectRatio ratio)
	{
		if(ratioListener != null)
			ratioListener.onRatioSelected(ratio);
	}

	/**
	 * Called by a tapped tile after it has marked itself selected, so only the old tile needs
	 * clearing; tapping the tile that is already selected neither deselects it nor notifies again.
	 */
	private void selectTile(final RatioTile newSelectedTile)
	{
		if(newSelectedTile != selectedTile)
		{
			if(selectedTile != null)
			{
				selectedTile.setSelected(false);
				selectedTile.invalidate();
			}
			selectedTile = newSelectedTile;

			if(newSelectedTile != null)
				notifyRatioChanged(newSelectedTile.ratio);
		}
	}

	private Paint getFillPaint()
	{
		final Paint p = fillPaint;

		p.setStyle(Paint.Style.FILL);
		p.setShader(null);
		p.setMaskFilter(null);

		return p;
	}

	/**
	 * The 2 dp width is a default; drawBackground overrides it with 3 dp.
	 */
	private Paint getStrokePaint()
	{
		final Paint p = strokePaint;

		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(2 * getDensity());
		p.setShader(null);
		p.setMaskFilter(null);
		p.setStrokeCap(Paint.Cap.ROUND);

		return p;
	}

	/**
	 * Sets the listener for the selected preset ratio.
	 */
	void setRatioListener(RatioListener ratioListener)
	{
		this.ratioListener = ratioListener;
	}

	/**
	 * Returns the listener for the selected preset ratio.
	 */
	RatioListener getRatioListener()
	{
		return ratioListener;
	}

	/**
	 * Selects the tile matching the current ratio of the transformer.
	 */
	@Override
	public void onResume()
	{
		/* Select tile according to current ratio. */

		final AspectRatio currentRatio = ratioSource.getScaleType();
		// This local copy hides the field, so the writes below go through this.selectedTile.
		final RatioTile selectedTile = this.selectedTile;

		/* Deselect old tile. */

		if(selectedTile != null)
		{
			// If the tile already matches, nothing is redrawn; in either case the listener is not
			// notified from here.
			if(selectedTile.ratio == currentRatio)
				return;
			selectedTile.setSelected(false);
			selectedTile.invalidate();
			this.selectedTile = null;
		}

		/* Select new tile. */

		for(RatioTile tile: tiles)
		{
			// When no tile matches, selectedTile stays null, and a later tap reaches selectTile
			// with no old tile to clear.
			if(tile.ratio == currentRatio)
			{
				this.selectedTile = tile;
				tile.setSelected(true);
				tile.invalidate();

				break;
			}
		}
	}

	@Override
	protected void onDraw(Canvas c)
	{
		final float radius = 6 * getDensity();
		final RectF drawRect = this.drawRect;

		drawRect.set(0, 0, getWidth(), getHeight());

		final Paint fill = getFillPaint();

		fill.setColor(BACKGROUND_COLOR);
		c.drawRoundRect(drawRect, radius, radius, fill);
	}

	@Override
	protected String getLogTag()
	{
		return null;
	}

	/**
	 * Tile positions follow from margin, tile size and gap: at density 1 (tile 56 x 48, gap 3,
	 * margin 5) the third column starts at x = 5 + 2 * 59 = 123 and the fourth row at y = 5 + 3 *
	 * 51 = 158.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		final RatioTile[] tiles = this.tiles;
		final int paddingX0 = margin;
		final int tileWidth = this.tileWidth;
		final int tileHeight = this.tileHeight;
		final int gap = this.gap;
		final int paddingY0 = margin;
		int x;
		int y;

		y = paddingY0;

		int i = 0;

		for(int row = 0; row < ROW_COUNT; ++row)
		{
			x = paddingX0;

			for(int column = 0; column < COLUMN_COUNT; ++column)
			{
				tiles[i++].layout(x, y, x + tileWidth, y + tileHeight);
				x += tileWidth + gap;
			}
			y += tileHeight + gap;
		}
	}

	/**
	 * The measure specs are ignored; at density 1 the size is 10 + 3 * 56 + 2 * 3 = 184 by 10 + 4
	 * * 48 + 3 * 3 = 211, which is the last tile's right and bottom edges (179, 206) plus the
	 * margin.
	 */
	@Override
	protected void onMeasure(int wSpec, int hSpec)
	{
		final int columns = COLUMN_COUNT;
		final int width = margin * 2 + tileWidth * columns + gap * (columns - 1);
		final int rows = ROW_COUNT;
		final int height = margin * 2 + tileHeight * rows + gap * (rows - 1);

		setMeasuredDimension(width, height);
	}

	/**
	 * Every event is consumed, so touches landing between tiles do not reach the views underneath.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		final int maskedAction = event.getActionMasked();

		if(maskedAction == MotionEvent.ACTION_OUTSIDE)
		{
			if(callbacks != null)
				callbacks.hideRatioPicker();
		}

		return true;
	}

	/**
	 * One grid cell: it draws its ratio text and optional name, and passes taps to the enclosing
	 * picker.
	 */
	private class RatioTile extends BaseView
	{
		private final AspectRatio ratio;
		private final String label;
		private final GestureDetector gestureDetector;

		protected RatioTile(Context context, AppActivity app, AspectRatio ratio)
		{
			super(context, app);
			this.ratio = ratio;

			// A label ID of 0 leaves label null, and onDraw then centres only the ratio text.
			final int labelTextId = ratio.getLabelResId();

			if(labelTextId == 0)
				label = null;
			else
				label = getResources().getString(labelTextId);
			gestureDetector = createGestureDetector(context);
		}

		private GestureDetector createGestureDetector(Context context)
		{
			final GestureDetector d = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener()
				{
					@Override
					public boolean onDown(MotionEvent e)
					{
						// An already selected tile gets no pressed highlight; if its tap still
						// completes, selectTile sees the same tile and does nothing.
						if(isSelected())
							return false;
						setPressed(true);
						invalidate();

						return true;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e)
					{
						setPressed(false);

						final RatioTile tile = RatioTile.this;

						// The tile selects itself before the picker clears the old one, so for a
						// moment both tiles are marked selected.
						tile.setSelected(true);
						invalidate();

						final AspectRatioPicker picker = tile.getPicker();

						picker.selectTile(tile);

						return true;
					}
				});

			return d;
		}

		/**
		 * Draws the stroke and then the fill over the same rect, which is inset by 1.5 dp; only
		 * the outer half of the 3 dp stroke stays visible, and its outer edge lands on the view
		 * edge. When highlight is false, the gradient shader replaces the black fill colour.
		 */
		void drawBackground(Canvas c, boolean highlight)
		{
			final int width = getWidth();
			final int height = getHeight();
			final float density = getDensity();
			final int tileWidth = AspectRatioPicker.this.tileWidth;
			final int tileHeight = AspectRatioPicker.this.tileHeight;
			final Paint fill = getFillPaint();

			fill.setColor(BLACK);

			if(highlight)
				fill.setShader(null);
			else
				fill.setShader(gradient);

			final RectF r = AspectRatioPicker.this.drawRect;

			r.set(1.5f * density, 1.5f * density, width - 1.5f * density, height - 1.5f * density);

			// The corner radius scales with the tile, about 4.7 px for a 56 px tile.
			final float radius = tileWidth / 12f;

			final Paint stroke = getStrokePaint();

			stroke.setColor(0xFF505050);
			stroke.setStrokeWidth(3 * density);
			stroke.setShader(null);
			c.drawRoundRect(r, radius, radius, stroke);
			c.drawRoundRect(r, radius, radius, fill);
		}

		@Override
		protected String getLogTag()
		{
			return "RB";
		}

		final AspectRatioPicker getPicker()
		{
			return AspectRatioPicker.this;
		}

		/**
		 * The one or two text lines are centred as a block. For example, with height 48, line
		 * heights 19 and 12 and descents 4 and 3, the top is (48 - 31) >> 1 = 8, the first
		 * baseline is 8 + 19 - 4 = 23 and the second is 27 + 12 - 3 = 36.
		 */
		@Override
		protected void onDraw(Canvas c)
		{
			final int width = getWidth();
			final int height = getHeight();
			// The horizontal centre, which works because labelPaint uses centre alignment.
			final int x = width >> 1;
			final float density = getDensity();
			final int labelSize = AspectRatioPicker.this.labelSize;
			final int smallTextSize = AspectRatioPicker.this.smallTextSize;
			final boolean state1 = isSelected();
			final boolean state2 = isPressed();
			final boolean selectedOrPressed = state1 || state2;

			drawBackground(c, selectedOrPressed);

			/* Determine how much of the vertical space the labels will need. */

			final Paint p = labelPaint;
			final Paint.FontMetrics fontMetrics = AspectRatioPicker.this.fontMetrics;

			p.setTextSize(labelSize);
			p.getFontMetrics(fontMetrics);

			int textHeight0 = Math.round(fontMetrics.descent - fontMetrics.ascent);
			float descent0 = fontMetrics.descent;
			int textHeight1 = 0;
			float descent1 = 0;

			if(label != null)
			{
				p.setTextSize(smallTextSize);
				p.getFontMetrics(fontMetrics);
				textHeight1 = Math.round(fontMetrics.descent - fontMetrics.ascent);
				descent1 = fontMetrics.descent;
			}

			final int textHeight = textHeight0 + textHeight1;
			// If the text is taller than the tile, this goes negative, and the shift rounds toward
			// negative infinity.
			final int tightBound0 = (height - textHeight) >> 1;
			final int baseline0Unbounded = tightBound0 + textHeight0;
			final int baseline0 = Math.round(baseline0Unbounded - descent0);

			p.setTextSize(labelSize);
			// The colour set here applies to both lines, since the second drawText only changes
			// the size.
			p.setColor(selectedOrPressed ? YELLOW : LIGHT_GRAY);
			c.drawText(ratio.getText(), x, baseline0, p);

			if(label != null)
			{
				final int baseline1Unbounded = baseline0Unbounded + textHeight1;
				final int baseline1 = Math.round(baseline1Unbounded - descent1);

				p.setTextSize(smallTextSize);
				c.drawText(label, x, baseline1, p);
			}
		}

		@Override
		protected void onMeasure(int wSpec, int hSpec)
		{
			final int width = tileWidth;
			final int height = tileHeight;

			setMeasuredDimension(width, height);
		}

		/**
		 * The pressed state is cleared on lift, cancel and extra-finger events before the detector
		 * runs, so an interrupted press does not stay highlighted. Exceptions thrown by the
		 * detector are swallowed, and the event is always consumed.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			final int maskedAction = event.getActionMasked();

			if(maskedAction == MotionEvent.ACTION_UP ||
				maskedAction == MotionEvent.ACTION_CANCEL ||
				maskedAction == MotionEvent.ACTION_POINTER_DOWN ||
				maskedAction == MotionEvent.ACTION_POINTER_UP)
			{
				setPressed(false);
				invalidate();
			}

			try
			{
				gestureDetector.onTouchEvent(event);
			}
			catch(Exception ex)
			{
				/* Ignore. */
			}

			return true;
		}
	}

	/**
	 * Receives the ratio of a tile the user tapped; it is not called for the initial selection or
	 * from onResume.
	 */
	interface RatioListener
	{
		void onRatioSelected(AspectRatio ratio);
	}
}
