/*
 * Builds a fixed-size promotional dialog: a shadowed rounded panel holding a logo, a
 * width-stretched title, a message and two gradient buttons, and reports which button was tapped
 * to a PromoActionListener. The constructor creates the children. onMeasure fixes the size from
 * screen density and measures only the message. onLayout places every child, and onDraw paints the
 * panel behind them. The inner views borrow the outer paints, bounds and font metrics as scratch
 * objects, which works because each onDraw sets what it needs before use. Button taps pass through
 * a GestureDetector into onAction, which turns the button's action id into a listener call.
 */
package app.ui.love;

import app.AppServices;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import app.core.AppActivity;
import app.image.filter.CachedImage;
import digital.homelife.powerdoodle.R;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.BaseFilterView;

public class PremiumPromoView
extends BaseFilterView {

	/**
	 * Dialog size in dp, multiplied by getDensity() in onMeasure; at density 2 the view measures
	 * 680x600 px whatever the parent offers.
	 */
	private static final int DIALOG_WIDTH = 340;
	private static final int DIALOG_HEIGHT = 300;
	/**
	 * Side of the square logo in dp; the title's height is derived as 70% of it.
	 */
	private static final int LOGO_SIZE = 104;

	/**
	 * Width of each button in dp; onLayout splits the leftover row width into equal gaps around
	 * the two buttons.
	 */
	private static final int BUTTON_WIDTH = 120;

	/**
	 * Vertical gradient for the upgrade button; the end colour doubles as its flat fill while
	 * pressed.
	 */
	private static final int GOLD_START_COLOR = 0xffffe828;
	private static final int GOLD_END_COLOR = 0xffdd8018;
	/**
	 * Same pair for the later button, also using the end colour when pressed.
	 */
	private static final int GRAY_START_COLOR = 0xff807f80;
	private static final int GRAY_END_COLOR = 0xff202020;

	private static final int WHITE = 0xffffffff;
	// Same bit as MeasureSpec.AT_MOST
	private static final int FLAG_BIT = 0x80000000;

	private static final int TITLE_COLOR = 0xffff5500;

	private static final int BUTTON_TEXT_SIZE = 18;

	private static final int TITLE_TEXT_SIZE = 18;

	/**
	 * In dp; also used as the panel's corner radius in onDraw.
	 */
	private static final int PADDING = 16;

	/**
	 * In dp; onLayout also uses it as the gap between children, and the panel border is drawn
	 * twice this wide.
	 */
	private static final int STROKE_WIDTH = 2;

	/**
	 * Action ids carried by each ActionButtonView; they pick its colours and the listener method
	 * that onAction calls.
	 */
	private static final int ACTION_UPGRADE = 1;

	private static final int ACTION_LATER = 2;


	/**
	 * Notified from onAction; the constructor stores it without a null check.
	 */
	private final PromoActionListener listener;

	private LinearGradient gradient;

	/**
	 * Scratch rectangle shared by this view's and the buttons' onDraw; each sets it fully before
	 * drawing.
	 */
	private final RectF bounds = new RectF();

	/**
	 * Scratch metrics filled by the button and title onDraw just before computing a baseline.
	 */
	private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

	private final Paint fillPaint;

	private final Paint strokePaint;

	private final Paint textPaint;

	private final LogoView logoView;

	private final TitleView titleView;

	private final TextView messageView;

	private final ActionButtonView upgradeButton;

	private final ActionButtonView laterButton;


	/**
	 * Children are added in the order logo, title, message, upgrade, later; onLayout positions all
	 * five, while onMeasure measures only the message.
	 */
	public PremiumPromoView(
			final Context context,
			final AppActivity activity,
			final PromoActionListener listener) {

		super(context, activity);

		this.listener = listener;

		// Setting this makes sure that onDraw() is called.
		this.setWillNotDraw(false);

		final float density = this.getDensity();

		this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.fillPaint.setStyle(Paint.Style.FILL);

		this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		// Rounded here, but getStrokePaint later resets it to the unrounded density times
		// STROKE_WIDTH.
		this.strokePaint.setStrokeWidth(Math.round(density * STROKE_WIDTH));

		this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.textPaint.setStyle(Paint.Style.FILL);
		this.textPaint.setTextAlign(Paint.Align.CENTER);

		this.logoView = new LogoView(context, activity);
		this.addView(this.logoView);

		this.titleView = new TitleView(context, activity);
		this.addView(this.titleView);

		final Resources resources = this.getResources();
		// The message is two string resources joined with one space.
		final String text =
				resources.getString(R.string.pnc_text_1) +
				" " +
				resources.getString(R.string.pnc_text_2);

		this.messageView = new TextView(context);
		this.addView(this.messageView);
		this.messageView.setText(text);
		this.messageView.setTextSize(this.scaleValue(TITLE_TEXT_SIZE));
		this.messageView.setTextColor(0xffffffff);
		this.messageView.setTypeface(Typeface.DEFAULT_BOLD);

		this.upgradeButton = new ActionButtonView(
			context,
			activity,
			ACTION_UPGRADE,
			R.string.pnc_btn_upgrade);

		this.addView(this.upgradeButton);

		this.laterButton = new ActionButtonView(
			context,
			activity,
			ACTION_LATER,
			R.string.pnc_btn_later);

		this.addView(this.laterButton);
	}


	/**
	 * Called once the user has tapped one of our buttons.
	 * 'action' identifies which button was used.
	 */
	private void onAction(final int action) {
		// Ids other than the two known actions are ignored.
		if (action == ACTION_UPGRADE)
			this.listener.onUpgrade();
		else if (action == ACTION_LATER)
			this.listener.onLater();
	}


	/**
	 * Resets only style, shader and mask filter; colour, text size, typeface, alignment and any
	 * shadow layer carry over from the last user, so callers set those themselves.
	 */
	private Paint getFillPaint() {

		final Paint paint = this.fillPaint;

		paint.setStyle(Paint.Style.FILL);
		paint.setShader(null);
		paint.setMaskFilter(null);

		return paint;
	}


	/**
	 * Restores the default width each time, so the doubled panel border or the buttons' 1.5 dp
	 * width does not leak into the next caller.
	 */
	private Paint getStrokePaint() {

		final Paint paint = this.strokePaint;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(this.getDensity() * STROKE_WIDTH);
		paint.setShader(null);
		paint.setMaskFilter(null);

		return paint;
	}


	/**
	 * Get the 'Jungle Fever' font used in the titles...
	 */
	private Typeface loadTitleFont() {

		// Any exception from loading the font asset falls through to the default bold face, so a
		// missing file still yields a usable title.
		final AssetManager assets = this.activity.getAssets();

		try {
			return Typeface.createFromAsset(assets, "etc/JungleFever.ttf");
		} catch (final Exception exception) {
			// fall back to the default bold face
		}

		return Typeface.DEFAULT_BOLD;
	}


	@Override
	protected String getLogTag() {
		return null;
	}//getFilterTag


	/**
	 * Sizes and the button gradients depend on density and view size, so a configuration change
	 * drops cached state and forces a fresh layout and draw.
	 */
	@Override
	protected void onConfigurationChanged(final Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		this.gradient = null;

		this.invalidate();
		this.invalidateTree();
		this.requestLayout();
	}


	@Override
	protected void onDraw(final Canvas canvas) {

		final int width = this.getWidth();
		final int height = this.getHeight();
		final float density = this.getDensity();

		final RectF bounds = this.bounds;
		final Paint fillPaint = this.getFillPaint();

		/*
		 * The drop-shadow...
		 */
		fillPaint.setColor(0xff000000);
		// The panel is inset by this blur spread so the shadow fits inside the view; at density 2
		// the spread is 16 px and a 680 px wide view gets a panel from x 16 to 664.
		final int shadowSpread = Math.round(density * 8);
		fillPaint.setShadowLayer(
			shadowSpread,
			0,
			0,
			0xa0000000);

		final float radius = density * PADDING;
		bounds.set(
			shadowSpread,
			shadowSpread,
			width - shadowSpread,
			height - shadowSpread);

		canvas.drawRoundRect(
			bounds,
			radius,
			radius,
			fillPaint);

		// The fill paint is shared and getFillPaint does not clear shadows, so leaving it set
		// would shadow everything the buttons draw later.
		fillPaint.clearShadowLayer();

		/*
		 * Now draw the dialog border...
		 */
		final Paint strokePaint = this.getStrokePaint();

		strokePaint.setColor(0xffb0b0b0);
		// Twice STROKE_WIDTH, so 4 dp, drawn over the same bounds as the fill.
		strokePaint.setStrokeWidth(Math.round(density * (STROKE_WIDTH << 1)));

		canvas.drawRoundRect(
			bounds,
			radius,
			radius,
			strokePaint);
	}


	/**
	 * Worked at density 1 with a 340x300 view: padding 16, logo 104, spread 2, buttons 120x48. The
	 * expanse is 308 - 240 = 68, giving a gap of 22, so the later button spans x 38..158 and the
	 * upgrade button 180..300, both at y 236..284. The title comes out at x 122..324 and y
	 * 31..104, because its right-edge sum reduces to width - padding. The message spans 16..324 by
	 * 122..234.
	 */
	@Override
	protected void onLayout(
			boolean changed,
			int left,
			int top,
			int right,
			int bottom) {

		final int width = right - left;

		final float density = this.getDensity();

		final int logoSize = Math.round(density * LOGO_SIZE);
		final int padding = Math.round(density * PADDING);
		final int spread = Math.round(density * STROKE_WIDTH);
		final int paddingTwice = padding << 1;
		final int rightEdge = width - paddingTwice;

		final int titleHeight = Math.round(logoSize * 0.7f);

		final int buttonHeight = Math.round(density * 48);
		final int buttonWidth = Math.round(density * BUTTON_WIDTH);
		final int expanse = rightEdge - buttonWidth * 2;
		final int space = expanse / 3;

		final int actionLeft = padding + space;
		// Measured from the view's own height (bottom - top), so buttons sit one padding above the
		// bottom edge.
		final int actionTop = bottom - top - padding - buttonHeight;
		final int actionBottom = buttonHeight + actionTop;

		/*
		 * The icon...
		 */
		this.logoView.layout(
			padding,
			padding,
			logoSize + padding,
			logoSize + padding);

		/*
		 * The title + 2 lines of text...
		 */
		this.titleView.layout(
			logoSize + spread + padding,
			((logoSize - titleHeight) >> 1) + padding,
			width - logoSize - paddingTwice - spread + logoSize + spread + padding,
			titleHeight + ((logoSize - titleHeight) >> 1) + padding);

		this.messageView.layout(
			padding,
			logoSize + padding + spread,
			width - padding,
			actionTop - spread);

		/*
		 * The buttons...
		 */
		this.laterButton.layout(
			actionLeft, actionTop,
			actionLeft + buttonWidth, actionBottom);

		this.upgradeButton.layout(
			actionLeft + space + buttonWidth, actionTop,
			actionLeft + space + buttonWidth + buttonWidth, actionBottom);
	}


	/**
	 * Ignores both incoming specs and always reports the density-scaled dialog size; only the
	 * message needs measuring because its text must wrap.
	 */
	@Override
	protected void onMeasure(
			final int widthMeasureSpec,
			final int heightMeasureSpec) {

		final float density = this.getDensity();

		final int width = Math.round(density * DIALOG_WIDTH);
		final int height = Math.round(density * DIALOG_HEIGHT);
		this.setMeasuredDimension(width, height);

		final int logoSize = Math.round(density * LOGO_SIZE);
		final int padding = Math.round(density * PADDING);
		final int spread = Math.round(density * STROKE_WIDTH);
		final int paddingTwice = padding << 1;

		final int titleHeight = Math.round(logoSize * 0.7f);
		// At density 1 this is 300 - 4 - 32 - 104 - 48 = 112, matching the 112 px height onLayout
		// gives the message; ORing with FLAG_BIT turns each size into an at-most spec so the text
		// wraps within it.
		final int messageHeight =
			height
		  - spread * 2
		  - paddingTwice
		  - logoSize
		  - Math.round(density * 48);

		/*
		 * The text...
		 */
		this.measureChild(this.messageView, (width - paddingTwice) | FLAG_BIT, messageHeight | FLAG_BIT);
	}


	/**
	 * Consumes touches on the panel outside the buttons too, so they do not reach views below.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {

		// Eat all clicks on the dialog box.
		return true;
	}


	/**
	 * Button that uses a gradient colour-fill to render its
	 * background when not pressed.
	 */
	private class ActionButtonView
	extends BaseButton {

		/**
		 * Resolved once from the resource id passed to the constructor.
		 */
		private final String label;

		private final GestureDetector detector;

		/**
		 * Cached per button and sized from its width and height at the first unpressed draw.
		 */
		private LinearGradient gradient;

		/**
		 * Depending on this value, we pick different
		 * gradients, and identify which button was clicked.
		 */
		final int action;


		/**
		 * The gesture detector is created here, so taps work from the first touch.
		 */
		ActionButtonView(
				final Context context,
				final AppActivity activity,
				final int action,
				final int resId) {

			super(context, activity);

			this.action = action;
			this.label = this.getResources().getString(resId);
			this.detector = this.createGestureDetector(context);
		}


		/**
		 * onDown must return true or the detector would not go on to report the single tap;
		 * onSingleTapUp clears the pressed look and hands this button's action to the outer
		 * onAction.
		 */
		private GestureDetector createGestureDetector(final Context context) {

			return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

				@Override
				public boolean onDown(final MotionEvent event) {

					ActionButtonView.this.setPressed(true);
					ActionButtonView.this.invalidate();
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent event) {

					ActionButtonView.this.setPressed(false);
					ActionButtonView.this.invalidate();

					onAction(ActionButtonView.this.action);
					return true;
				}});
		}


		/**
		 * Built lazily because the view has no size until laid out; it runs top to bottom at the
		 * horizontal centre. For an unknown action id it stays null, and the button fills plain
		 * black.
		 */
		private LinearGradient getGradient() {

			if (this.gradient == null) {
				final int width = this.getWidth();
				final int height = this.getHeight();
				final int centre = width >> 1;

				if (this.action == ACTION_UPGRADE) // gold-colour button...
					this.gradient =
						new LinearGradient(
							/* float x0 */ centre,
							/* float y0 */ 0,
							/* float x1 */ centre,
							/* float y1 */ height,
							/* int color0 */ GOLD_START_COLOR,
							/* int color1 */ GOLD_END_COLOR,
							/* TileMode tileMode */ Shader.TileMode.CLAMP);

				else if (this.action == ACTION_LATER) // grey-colour button...
					this.gradient =
						new LinearGradient(
							/* float x0 */ centre,
							/* float y0 */ 0,
							/* float x1 */ centre,
							/* float y1 */ height,
							/* int color0 */ GRAY_START_COLOR,
							/* int color1 */ GRAY_END_COLOR,
							/* TileMode tileMode */ Shader.TileMode.CLAMP);
			}

			return this.gradient;
		}


		@Override
		protected String getLogTag() {
			return "TB";
		}


		@Override
		protected void onConfigurationChanged(final Configuration newConfig) {

			super.onConfigurationChanged(newConfig);
			this.gradient = null; // will get re-made on next draw
		}


		/**
		 * Bounds are inset by one density unit so the 1.5 dp outline is not clipped. A pressed
		 * button draws flat in its end colour, otherwise in its gradient. The shader is cleared
		 * before the label so the text is not painted with the gradient.
		 */
		@Override
		protected void onDraw(final Canvas canvas) {

			final boolean pressed = this.isPressed();
			final int width = this.getWidth();
			final int height = this.getHeight();
			final float density = this.getDensity();

			final Paint fillPaint = PremiumPromoView.this.getFillPaint();
			final Paint strokePaint = PremiumPromoView.this.getStrokePaint();

			strokePaint.setColor(0xff404040);
			strokePaint.setStrokeWidth(1.5f * density);

			final RectF bounds = PremiumPromoView.this.bounds;
			bounds.set(
				density,
				density,
				width - density,
				height - density);

			if (pressed) {

				if (this.action == ACTION_UPGRADE)
					fillPaint.setColor(GOLD_END_COLOR);
				else if (this.action == ACTION_LATER)
					fillPaint.setColor(GRAY_END_COLOR);

			} else {
				fillPaint.setColor(0xff000000);
				fillPaint.setShader(this.getGradient());
			}

			final float radius = density * 4;

			canvas.drawRoundRect(
				bounds,
				radius,
				radius,
				fillPaint);

			canvas.drawRoundRect(
				bounds,
				radius,
				radius,
				strokePaint);

			fillPaint.setShader(null);
			fillPaint.setTypeface(Typeface.DEFAULT_BOLD);
			fillPaint.setTextAlign(Paint.Align.CENTER);
			fillPaint.setTextSize(Math.round(
				BUTTON_TEXT_SIZE * density));

			final Paint.FontMetrics fontMetrics = PremiumPromoView.this.fontMetrics;
			fillPaint.getFontMetrics(fontMetrics);

			// Centres the text box vertically; ascent is negative, so with height 96, ascent -28
			// and descent 8 the baseline is (96 + 8 + 28) / 2 - 8 = 58.
			final int textY = Math.round(
				(height + fontMetrics.descent - fontMetrics.ascent)
				/
				2.0f
				-
				fontMetrics.descent);

			// The shadow...
			fillPaint.setColor(0xff404040);
			// The grey copy sits one density unit above the white text and shows as a thin shadow
			// along its top edge.
			canvas.drawText(
				this.label,
				width >> 1, // centreX
				(float)textY - density, // baseLine
				fillPaint);

			// The text...
			fillPaint.setColor(0xffffffff);
			canvas.drawText(
				this.label,
				width >> 1, // centreX
				(float)textY, // baseLine
				fillPaint);
		}


		@Override
		public boolean onTouchEvent(final MotionEvent event) {

			final int action = event.getActionMasked();

			// Release, cancel or a second finger clears the pressed look here, since the detector
			// only clears it on a completed single tap.
			if (action == MotionEvent.ACTION_UP ||
					action == MotionEvent.ACTION_CANCEL ||
					action == MotionEvent.ACTION_POINTER_DOWN ||
					action == MotionEvent.ACTION_POINTER_UP) {

				this.setPressed(false);
				this.invalidate();
			}

			// Exceptions from the detector are swallowed, and the event is consumed either way.
			try {
				this.detector.onTouchEvent(event);
			} catch (final Exception exception) {
				// ignored
			}

			// Eat all touch events on this button...
			return true;
		}
	}


	/**
	 * Draws the premium icon scaled to the view's bounds.
	 */
	private class LogoView
	extends BaseButton {

		private final Rect srcRect = new Rect();

		private final Rect dstRect = new Rect();

		private final Bitmap icon;

		private final Paint paint;


		protected LogoView(
				final Context context,
				final AppActivity activity) {

			super(context, activity);

			// A null cache entry leaves the icon null, and onDraw then draws nothing.
			final CachedImage entry =
				AppServices.getImageCache().loadTexture(1);

			if (entry == null)
				this.icon = null;
			else
				this.icon = entry.bitmap;

			// Bitmap filtering smooths the icon when it is scaled to the view.
			this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

			this.paint.setColor(0xff000000);
		}


		@Override
		protected String getLogTag() {
			return "PI";
		}


		@Override
		protected void onDraw(final Canvas canvas) {

			final int width = this.getWidth();
			final int height = this.getHeight();
			final Bitmap bitmap = this.icon;

			if (bitmap == null)
				return;

			final Rect src = this.srcRect;
			final Rect dst = this.dstRect;

			src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			dst.set(0, 0, width, height);

			// Stretches the whole bitmap to the view's bounds without keeping its aspect ratio.
			canvas.drawBitmap(bitmap, src, dst, this.paint);
		}
	}


	/**
	 * Draws the title text, stretched to fill the view's width.
	 */
	private class TitleView
	extends BaseButton {

		private final String title;

		private final Paint paint;


		protected TitleView(
				final Context context,
				final AppActivity activity) {

			super(context, activity);

			this.title = this.getResources().getString(R.string.prem_feat_title);
			this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			this.paint.setStyle(Paint.Style.FILL);
			// Font is the asset face or the bold fallback from loadTitleFont.
			this.paint.setTypeface(PremiumPromoView.this.loadTitleFont());
			this.paint.setColor(TITLE_COLOR);
			this.paint.setTextAlign(Paint.Align.CENTER);
		}


		@Override
		protected String getLogTag() {
			return "PT";
		}


		@Override
		protected void onDraw(final Canvas canvas) {

			final int width = this.getWidth();
			final int height = this.getHeight();

			final String title = this.title;
			final Paint paint = this.paint;

			// Text size equals the view height; the scale is reset to 1 before measuring because
			// measureText uses the current scale. The new scale then makes the title exactly fill
			// the width: a 202 px view and a 404 px measurement give 0.5.
			paint.setTextSize((float)height);
			paint.setTextScaleX(1.0f);
			paint.setTextScaleX((float)width / paint.measureText(title));

			final Paint.FontMetrics fontMetrics = PremiumPromoView.this.fontMetrics;
			paint.getFontMetrics(fontMetrics);

			final int textY = Math.round(
				(height + fontMetrics.descent - fontMetrics.ascent) / 2.0f - fontMetrics.descent);

			canvas.drawText(
				title,
				(float)(width >> 1), // centreX
				 (float)textY, // baseLine
				paint);
		}
	}


	/**
	 * Informs the listener which of the two buttons was pushed.
	 */
	public interface PromoActionListener {

		/**
		 * Called when the gold upgrade button is tapped.
		 */
		void onUpgrade();

		/**
		 * Called when the grey later button is tapped.
		 */
		void onLater();
	}
}
