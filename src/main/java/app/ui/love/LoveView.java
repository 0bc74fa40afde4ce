/*
 * Draws a fixed-size dialog card and lays out its logo, title, message text, close button and four
 * action buttons at dp-based positions. Taps on the buttons go through their gesture detectors to
 * dispatchAction, which passes them to the Listener: the close type goes to onClose and the others
 * to onAction with their type code. onMeasure fixes the card size and measures only the message;
 * onLayout then places every child, and it reads the message's measured size, so it depends on
 * that measure pass. The fill paint, stroke paint, bounds and font metrics are shared by the card
 * and its inner child views, so each draw resets the paint state it depends on before using it. A
 * lifecycle listener shows or hides the upgrade button and triggers a redraw and relayout.
 */
package app.ui.love;

import app.AppServices;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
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
import app.core.BaseLayout;
import app.font.manager.FontManager;
import app.stub.LifecycleCallbacks;
import app.font.manager.IconGlyphs;
import app.image.filter.CachedImage;
import digital.homelife.powerdoodle.R;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.BaseFilterView;

/**
 * The Listener receives either onClose or onAction with one of the type constants below, never
 * both for a single tap.
 */
public class LoveView extends BaseFilterView {
	public interface Listener {
		void onAction(int type);
		void onClose();
	}

	private static final int cardWidthDp = 340;
	private static final int cardHeightDp = 300;
	private static final int buttonSizeDp = 104;
	private static final int iconSizeDp = 120;
	private static final int reviewColorEnd = 0xFFDD8018;
	private static final int reviewColorStart = 0xFFFFE828;
	private static final int darkColor = 0xFF202020;
	private static final int grayColor = 0xFF808080;
	private static final int whiteColor = 0xFFFFFFFF;
	/**
	 * Same bit pattern as the AT_MOST measure-spec mode, OR-ed into the message sizes in
	 * onMeasure.
	 */
	private static final int flagTopBit = 0x80000000;
	private static final int facebookBlue = 0xFF3B579D;
	private static final int twitterBlue = 0xFF5EA9DD;
	private static final int titleRed = 0xFFFF5500;
	private static final int messageTextSize = 17;
	private static final int titleTextSize = 18;
	private static final int paddingDp = 16;
	private static final int marginDp = 2;

	/**
	 * Action codes passed to Listener.onAction. typeClose is only ever routed to onClose.
	 */
	public static final int typeReview   = 1;
	public static final int typeFacebook = 2;
	public static final int typeTwitter  = 3;
	public static final int typeUpgrade  = 4;
	public static final int typeClose    = 5;

	/**
	 * Scratch rectangle and metrics shared by this view and its inner views. They hold no state
	 * between draws, so each drawer must set them before use.
	 */
	private final RectF bounds = new RectF();
	private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

	private final Listener listener;
	private final Paint fillPaint;
	private final Paint strokePaint;
	private final Paint textPaint;
	private final Paint iconPaint;

	private final LogoView logoView;
	private final TitleView titleView;
	private final TextView messageView;
	private final CloseButton closeButton;

	private final ActionButton reviewButton;
	private final ActionButton upgradeButton;
	private final ActionButton facebookButton;
	private final ActionButton twitterButton;

	private LinearGradient gradient;
	private boolean isRated;

	private final char[] facebookIcon;
	private final char[] twitterIcon;

	/**
	 * Builds the shared paints, resolves the two icon glyphs once, and adds the children in a
	 * fixed order. That order sets their drawing order, with later children drawn on top.
	 */
	public LoveView(Context context, AppActivity activity, Listener listener) {
		super(context, activity);
		this.listener = listener;

		// Without this, the view group skips onDraw, and the card background would not be painted.
		setWillNotDraw(false);
		final float density = getDensity();

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(Math.round(marginDp * density));

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.CENTER);

		iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		iconPaint.setStyle(Paint.Style.FILL);

		FontManager fontManager = AppServices.getFontManager();
		IconGlyphs fontRegistry = fontManager.getFontRegistry();
		iconPaint.setTypeface(fontManager.getFontAwesome(0));

		// The glyph code is looked up by name and cast to a single char, then kept in a
		// one-element array for drawText(char[], 0, 1, ...).
		facebookIcon = new char[] { (char) fontRegistry.getGlyphChar(fontRegistry.indexOf("fa-facebook-square")) };
		twitterIcon  = new char[] { (char) fontRegistry.getGlyphChar(fontRegistry.indexOf("fa-twitter")) };

		logoView = new LogoView(context, activity);
		addView(logoView);

		titleView = new TitleView(context, activity);
		addView(titleView);

		final String text_1 = getResources().getString(R.string.love_text_1);
		messageView = new TextView(context);
		addView(messageView);
		messageView.setText(text_1);
		messageView.setTextSize(scaleValue(messageTextSize));
		messageView.setTextColor(whiteColor);
		messageView.setTypeface(Typeface.DEFAULT_BOLD);

		closeButton = new CloseButton(context, activity);
		addView(closeButton);

		reviewButton = new ActionButton(context, activity, typeReview, R.string.love_btn_review);
		addView(reviewButton);

		upgradeButton = new ActionButton(context, activity, typeUpgrade, R.string.love_btn_upgrade);
		addView(upgradeButton);

		facebookButton = new ActionButton(context, activity, typeFacebook, R.string.love_btn_fb_like);
		addView(facebookButton);

		twitterButton = new ActionButton(context, activity, typeTwitter, R.string.love_btn_tw_follow);
		addView(twitterButton);

		// The upgrade button is shown on onLimited and hidden on onUnlocked. requestLayout is
		// needed because show and hide may change whether it takes part in layout.
		activity.getLifecycleCallbacks().addListener(new LifecycleCallbacks.TitleListener() {
			@Override
			public void onLimited() {
				isRated = true;
				BaseLayout.show(upgradeButton);
				invalidate();
				requestLayout();
			}

			@Override
			public void onUnlocked() {
				isRated = false;
				BaseLayout.hide(upgradeButton);
				invalidate();
				requestLayout();
			}
		});
	}

	/**
	 * Routes a button type to the listener. typeClose goes to onClose; every other value,
	 * including unknown ones, goes to onAction.
	 */
	private void dispatchAction(int type) {
		if (type == typeClose)
			listener.onClose();
		else
			listener.onAction(type);
	}

	@Override
	protected String getLogTag() {
		return null;
	}

	/**
	 * Returns the shared fill paint with its style, shader and mask filter reset. Colour, shadow
	 * layer, text size and text alignment are not reset, so callers must set or clear those
	 * themselves.
	 */
	private Paint getFillPaint() {
		final Paint paint = fillPaint;
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(null);
		paint.setMaskFilter(null);
		return paint;
	}

	/**
	 * Resets the shared stroke paint to a 2dp width with no shader. Callers then override the
	 * colour and usually the width.
	 */
	private Paint getStrokePaint() {
		final Paint paint = strokePaint;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(getDensity() * 2);
		paint.setShader(null);
		paint.setMaskFilter(null);
		return paint;
	}

	/**
	 * Loads the title font from the app assets. If that throws, the default bold typeface is used,
	 * so the method never returns null.
	 */
	private Typeface loadTypeface() {
		Typeface result = null;
		AssetManager asset = activity.getAssets();
		try {
			result = Typeface.createFromAsset(asset, "etc/JungleFever.ttf");
		} catch (Exception e) {
			result = Typeface.DEFAULT_BOLD;
		}
		return result;
	}

	@Override
	protected void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Clearing the cached gradient makes it get rebuilt lazily. invalidateTree and
		// requestLayout then redraw and reposition the children for the new configuration.
		gradient = null;
		invalidate();
		invalidateTree();
		requestLayout();
	}

	/**
	 * Paints a black rounded card inset by 8dp on every side, with a soft shadow in that margin,
	 * then outlines it with a 4dp gray stroke. At density 2 this gives a 16px inset, a 32px corner
	 * radius and an 8px border.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		final int width = getWidth();
		final int height = getHeight();
		final float density = getDensity();
		final float radius = 16 * density;
		final int margin = Math.round(8 * density);
		final RectF bounds = this.bounds;
		Paint paint;

		paint = getFillPaint();
		paint.setColor(0xFF000000);
		paint.setShadowLayer(margin, 0, 0, 0xA0000000);
		bounds.set(margin, margin, width - margin, height - margin);
		canvas.drawRoundRect(bounds, radius, radius, paint);
		// The shadow layer must be cleared here because getFillPaint does not reset it. Otherwise
		// the next user of the shared fill paint would draw a shadow too.
		paint.clearShadowLayer();

		paint = getStrokePaint();
		paint.setColor(0xFFB0B0B0);
		paint.setStrokeWidth(Math.round(4 * density));
		canvas.drawRoundRect(bounds, radius, radius, paint);
	}

	/**
	 * Places the logo at the top left and the title to its right, vertically centred on the logo.
	 * The message is centred below them, then two columns of buttons follow. At density 2 with W =
	 * 680: ICON_SIZE = 208, PADDING = 32, TITLE_W = 680 - 208 - 64 - 4 = 404, TITLE_H = 146, BUT_W
	 * = 240, SX = (680 - 480 - 64) / 3 = 45. So the left column starts at x = 77 and the right
	 * column at x = 362.
	 */
	@Override
	protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
		final int W = right - left;
		final int H = bottom - top;
		final float density = getDensity();
		final int ICON_SIZE = Math.round(buttonSizeDp * density);
		final int PADDING = Math.round(paddingDp * density);
		final int MARGIN = Math.round(marginDp * density);
		int l, t, w, h;

		final int TITLE_W = W - ICON_SIZE - 2 * PADDING - MARGIN;
		final int TITLE_H = Math.round(ICON_SIZE * 0.7f);
		final int BUT_H = Math.round(48 * density);
		final int BUT_W = Math.round(120 * density);
		final int SX = (W - BUT_W * 2 - 2 * PADDING) / 3;
		final int SY = Math.round(6 * density);

		// These are the message sizes from onMeasure. w is used to centre it horizontally, and h
		// pushes the buttons down below it.
		w = messageView.getMeasuredWidth();
		h = messageView.getMeasuredHeight();

		if (true) {
			final int CLOSE_SIZE = Math.round(32 * density);
			final int CLOSE_MARGIN = Math.round(12 * density);

			// The close button is a 32dp square placed 12dp in from the left and bottom edges of
			// the card.
			l = CLOSE_MARGIN;
			t = H - l - CLOSE_SIZE;
			closeButton.layout(l, t, l + CLOSE_SIZE, t + CLOSE_SIZE);
		}
		
		l = PADDING;
		t = PADDING;
		logoView.layout(l, t, l + ICON_SIZE, t + ICON_SIZE);

		l = PADDING + ICON_SIZE + MARGIN;
		t = PADDING + ((ICON_SIZE - TITLE_H) >> 1);
		titleView.layout(l, t, l + TITLE_W, t + TITLE_H);

		l = (W - w) >> 1;
		t = PADDING + ICON_SIZE;
		messageView.layout(l, t, l + w, t + h);

		l = PADDING + SX;
		// The first button row sits SY below the message. The second row is one button height plus
		// SY further down, in both columns.
		t = PADDING + ICON_SIZE + (h + SY);
		w = BUT_W;
		h = BUT_H;
		reviewButton.layout(l, t, l + w, t + h);

		upgradeButton.layout(l, t + SY + h, l + w, t + SY + h * 2);
		facebookButton.layout(l + SX + w, t, l + SX + w * 2, t + h);
		twitterButton.layout(l + SX + w, t + SY + h, l + SX + w * 2, t + SY + h * 2);
	}

	/**
	 * The card size is fixed at 340 x 300 dp whatever specs the parent gives. Only the message
	 * text is measured; the other children get their sizes purely from onLayout.
	 */
	@Override
	protected void onMeasure(int wSpec, int hSpec) {
		final float density = getDensity();
		final int w = Math.round(cardWidthDp * density);
		final int h = Math.round(cardHeightDp * density);

		setMeasuredDimension(w, h);

		final int ICON_SIZE = Math.round(buttonSizeDp * density);
		final int PADDING = Math.round(paddingDp * density);
		final int MARGIN = Math.round(marginDp * density);
		final int TITLE_H = Math.round(ICON_SIZE * 0.7f);
		final int BUT_H = Math.round(48 * density);

		final int ww = w - PADDING;
		// hh is the height left for the message after the padding, logo, margins and one button
		// row. At density 2 this gives 600 - 64 - 208 - 8 - 96 = 224, and ww = 648.
		final int hh = h - 2 * PADDING - ICON_SIZE - 2 * MARGIN - BUT_H;
		// the top bit marks an AT_MOST measure spec
		final int msg_w = ww & 0x7FFFFFFF | flagTopBit;
		final int msg_h = hh & 0x7FFFFFFF | flagTopBit;

		measureChild(messageView, msg_w, msg_h);
	}

	/**
	 * Consuming every touch stops taps on the card body from reaching views behind the dialog.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Draws cached texture 1, stretched over the whole view. If the cache returned nothing, it
	 * draws nothing.
	 */
	private class LogoView extends BaseButton {
		private final Paint imagePaint;
		private final Rect srcRect = new Rect();
		private final Rect dstRect = new Rect();
		private final Bitmap image;

		protected LogoView(Context context, AppActivity activity) {
			super(context, activity);
			final CachedImage cached = AppServices.getImageCache().loadTexture(1);
			image = cached == null ? null : cached.bitmap;
			imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			imagePaint.setColor(0xFF000000);
		}

		@Override
		protected String getLogTag() {
			return "PI";
		}

		@Override
		protected void onDraw(Canvas canvas) {
			final int w = getWidth();
			final int h = getHeight();
			final Bitmap image = this.image;
			final Paint paint = imagePaint;

			if (image == null) return;

			Rect srcRect = this.srcRect;
			Rect dstRect = this.dstRect;

			srcRect.set(0, 0, image.getWidth(), image.getHeight());
			dstRect.set(0, 0, w, h);

			canvas.drawBitmap(image, srcRect, dstRect, paint);
		}
	}

	/**
	 * Draws the title string in red, in the asset typeface from loadTypeface.
	 */
	private class TitleView extends BaseButton {
		private final Paint titlePaint;
		private final String title;

		protected TitleView(Context context, AppActivity activity) {
			super(context, activity);
			final Paint paint = titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			title = getResources().getString(R.string.love_title);
			paint.setStyle(Paint.Style.FILL);
			paint.setTypeface(loadTypeface());
			paint.setColor(titleRed);
			paint.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		protected String getLogTag() {
			return "PT";
		}

		@Override
		protected void onDraw(Canvas canvas) {
			final int w = getWidth();
			final int h = getHeight();
			final String text = this.title;
			final Paint.FontMetrics metrics = fontMetrics;
			final Paint paint = titlePaint;

			float x, y, th;

			// The text size equals the view height. The horizontal scale is reset to 1 before
			// measuring, because measureText reflects the current scale. The scale is then set so
			// the string exactly fills the width.
			paint.setTextSize(h);
			paint.setTextScaleX(1.0f);
			paint.setTextScaleX(w / paint.measureText(text));

			x = w >> 1;
			paint.getFontMetrics(metrics);
			th = metrics.descent - metrics.ascent;
			// Centres the text box vertically. ascent is negative, so descent - ascent is the full
			// text height, and subtracting descent turns the box bottom into a baseline.
			y = Math.round((h + th) / 2 - metrics.descent);

			canvas.drawText(text, x, y, paint);
		}
	}

	/**
	 * A rounded button for one action type. It uses a gradient fill when idle and a solid colour
	 * while pressed. A tap reports its type through dispatchAction.
	 */
	private class ActionButton extends BaseButton {
		final int type;
		private final GestureDetector gestureDetector;
		private final String label;
		private LinearGradient gradient;

		ActionButton(Context context, AppActivity activity, int type, int textRes) {
			super(context, activity);
			this.type = type;
			label = getResources().getString(textRes);
			gestureDetector = createDetector(context);
		}

		/**
		 * Builds the gradient once from the current size and caches it until a configuration
		 * change. It runs top to bottom along the centre line. Types without a case get null,
		 * which leaves the fill without a shader.
		 */
		private LinearGradient getGradient() {
			if (gradient == null) {
				final int w = getWidth();
				final int h = getHeight();
				final int x = w >> 1;
				final LinearGradient grad;
				final int type = this.type;

				switch (type) {
					case typeReview :
						grad = new LinearGradient(x, 0, x, h, 0xFFA0FFA0, 0xFF004000, Shader.TileMode.CLAMP);
						break;
					
					case typeUpgrade :
						grad = new LinearGradient(x, 0, x, h, reviewColorStart, reviewColorEnd, Shader.TileMode.CLAMP);
						break;

					case typeFacebook :
					case typeTwitter :
						grad = new LinearGradient(x, 0, x, h, 0xFFA0C0FF, 0xFF002040, Shader.TileMode.CLAMP);
						break;

					case typeClose :
						grad = new LinearGradient(x, 0, x, h, 0xFF808080, 0xFF202020, Shader.TileMode.CLAMP);
						break;

					default :
						grad = null;
						break;
				}

				gradient = grad;
			}

			return gradient;
		}

		@Override
		protected String getLogTag() {
			return "TB";
		}

		@Override
		protected void onConfigurationChanged(Configuration config) {
			super.onConfigurationChanged(config);
			gradient = null;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			final boolean pressed = isPressed();
			final int w = getWidth();
			final int h = getHeight();
			final float density = getDensity();
			final Paint paint = getFillPaint();
			final Paint stroke = getStrokePaint();
			stroke.setColor(0xFF404040);
			stroke.setStrokeWidth(1.5f * density);
			// Reuses the outer card's scratch rectangle, inset by 1dp so the 1.5dp stroke is not
			// clipped at the view edges.
			final RectF bounds = LoveView.this.bounds;
			bounds.set(density, density, w - density, h - density);
			final int type = this.type;
			int color;

			if (pressed) {
				switch (type) {
					case typeReview   : color = 0xFF008000; break;
					case typeUpgrade  : color = reviewColorEnd; break;
					case typeClose    : color = darkColor; break;
					default           : color = 0xFF000080; break;
				}

				paint.setColor(color);
			}
			else {
				// In the idle state the shader supplies the colour, so the black base colour only
				// shows if the gradient is null.
				paint.setColor(0xFF000000);
				paint.setShader(getGradient());
			}

			float r = 4 * density;
			canvas.drawRoundRect(bounds, r, r, paint);
			canvas.drawRoundRect(bounds, r, r, stroke);
			// The shader is cleared before drawing any text with the shared paint, so labels and
			// the icon tile come out in plain colours.
			paint.setShader(null);

			color = whiteColor;
			int px, iconSize;

			// Social buttons draw a white rounded tile, inset equally from the top and left,
			// holding the coloured icon glyph. The label then starts to the right of the tile,
			// left-aligned. At density 2 with h = 96: iconSize = 56, y = 20, so the label starts
			// at px = 96.
			if (type == typeFacebook || type == typeTwitter) {
				final Paint p = iconPaint;
				final char[] text;
				iconSize = Math.round(28 * density);
				final int gap = Math.round(24 * density);
				final int y = (h - iconSize) >> 1;
				px = y * 2 + iconSize;
				color = whiteColor;
				paint.setColor(color);
				paint.setTextAlign(Paint.Align.LEFT);
				bounds.set(y, y, y + iconSize, y + iconSize);
				r = density * 2;
				canvas.drawRoundRect(bounds, r, r, paint);

				if (type == typeFacebook) {
					text = facebookIcon;
					color = facebookBlue;
				}
				else {
					text = twitterIcon;
					color = twitterBlue;
				}

				p.setColor(color);
				p.setTextSize(gap);
				p.setTextAlign(Paint.Align.CENTER);
				final float x = y + iconSize * 0.5f;
				p.getFontMetrics(fontMetrics);
				// Uses the same baseline centring as the title, offset by y so the glyph is
				// centred in the tile and not in the whole button.
				final int iconY = y + Math.round((iconSize + fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent);
				canvas.drawText(text, 0, 1, x, iconY, p);
			}
			else {
				// Alignment must be set on every draw, because the shared fill paint keeps
				// whatever alignment the last button used.
				paint.setTextAlign(Paint.Align.CENTER);
				px = w >> 1;
			}

			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextSize(Math.round(titleTextSize * density));
			paint.getFontMetrics(fontMetrics);
			final int y = Math.round((h + fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent);

			// The label is drawn twice: first dark and 1dp higher as an outline, then white on top
			// at the centred baseline.
			paint.setColor(0xFF404040);
			canvas.drawText(label, px, y - density, paint);

			paint.setColor(whiteColor);
			canvas.drawText(label, px, y, paint);
		}

		/**
		 * onDown shows the pressed state. A completed single tap clears it and then dispatches
		 * this button's type.
		 */
		private GestureDetector createDetector(Context context) {
			return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					setPressed(true);
					invalidate();
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					setPressed(false);
					invalidate();
					dispatchAction(type);
					return true;
				}
			});
		}

		/**
		 * The pressed state is cleared on up, cancel, or any extra pointer before the detector
		 * runs. This keeps the button from staying highlighted when the gesture is not a tap.
		 * Exceptions from the detector are swallowed, and the event is always consumed.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_UP :
				case MotionEvent.ACTION_CANCEL :
				case MotionEvent.ACTION_POINTER_DOWN :
				case MotionEvent.ACTION_POINTER_UP :
					setPressed(false);
					invalidate();
			}

			try {
				gestureDetector.onTouchEvent(event);
			} catch (Exception e) {}

			return true;
		}
	}

	/**
	 * A round button showing a close glyph that always dispatches typeClose. Its red and white
	 * colours swap while it is pressed.
	 */
	private class CloseButton extends BaseButton {
		private final GestureDetector gestureDetector;
		private final Paint iconPaint;
		private final char[] closeIcon;

		private final int closeType = typeClose;

		protected CloseButton(Context context, AppActivity activity) {
			super(context, activity);
			gestureDetector = createDetector(context);

			FontManager fontManager = AppServices.getFontManager();
			IconGlyphs fontRegistry = fontManager.getFontRegistry();
			final int index = fontRegistry.indexOf("fa-times-circle-o");
			closeIcon = new char[] { (char) fontRegistry.getGlyphChar(index) };

			final Paint paint = iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setTypeface(fontManager.getFontAwesome(0));
			paint.setTextAlign(Paint.Align.CENTER);
		}

		private GestureDetector createDetector(Context context) {
			return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					setPressed(true);
					invalidate();
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					setPressed(false);
					invalidate();
					dispatchAction(closeType);
					return true;
				}
			});
		}

		@Override
		protected String getLogTag() {
			return "EB";
		}

		@Override
		protected void onDraw(Canvas canvas) {
			final boolean pressed = isPressed();
			final int w = getWidth();
			final int h = getHeight();
			final float density = getDensity();
			final float ctx = w / 2.0f;
			final float cty = h * 0.5f;
			// The circle leaves a 3dp margin on every side. For a 32dp square at density 2, radius
			// = (64 - 12) / 2 = 26.
			final float radius = (Math.min(w, h) - 6 * density) * 0.5f;
			final Paint.FontMetrics metrics = fontMetrics;
			final Paint paint = iconPaint;

			paint.setColor(pressed ? 0xFFFF0000 : 0xFFFFFFFF);
			canvas.drawCircle(ctx, cty, radius, paint);

			paint.setColor(pressed ? 0xFFFFFFFF : 0xFFFF0000);
			// The glyph is sized to the smaller side of the view and baseline-centred, the same
			// way as the title.
			paint.setTextSize(Math.min(w, h));
			paint.getFontMetrics(metrics);
			final float y = Math.round((h + metrics.descent - metrics.ascent) / 2 - metrics.descent);
			canvas.drawText(closeIcon, 0, 1, ctx, y, paint);
		}

		/**
		 * Touch handling matches ActionButton. The pressed state is cleared on up, cancel or any
		 * extra pointer, detector errors are ignored, and every event is consumed.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_UP :
				case MotionEvent.ACTION_CANCEL :
				case MotionEvent.ACTION_POINTER_DOWN :
				case MotionEvent.ACTION_POINTER_UP :
					setPressed(false);
					invalidate();
			}

			try {
				gestureDetector.onTouchEvent(event);
			} catch (Exception e) {}

			return true;
		}
	}
}
