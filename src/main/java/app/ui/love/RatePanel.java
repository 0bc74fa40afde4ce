/*
 * Shows a fixed-size floating panel that asks the user to review the app, with a logo and title
 * across the top, a message below them, and "later" and "review" buttons along the bottom. Each
 * button feeds touches to its own gesture detector, and a tap passes the button's action code (1
 * or 2) to handleAction, which calls the matching listener method. The panel and its inner views
 * share fillPaint, strokePaint, bounds and fontMetrics, so each draw must reset them through
 * getFillPaint and getStrokePaint before use. The panel consumes every touch it receives.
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
import android.view.View;
import android.widget.TextView;

import app.core.AppActivity;
import app.image.filter.CachedImage;
import digital.homelife.powerdoodle.R;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.BaseFilterView;

/**
 * Panel asking the user to review the app.
 * The user may review the app or choose to do it later.
 */
public class RatePanel extends BaseFilterView {
    	
    /**
     * Events that must be fired to the listener.
     */
    public interface RatePanelListener {
    	/** User pressed the review button */
    	public void onReview();
    	/** User pressed the later button */
    	public void onLater();
    }
	
	/** Size of the panel, including the drop shadow */
	private static final int PANEL_WIDTH = 340, PANEL_HEIGHT = 300;
	/** Size of the logo. */
	private static final int LOGO_SIZE = 104;
	/** Width of a button. */
	private static final int BUTTON_WIDTH = 120;
	/** Bottom gradient color and pressed color of the review button */
	private static final int REVIEW_COLOR_BOTTOM = 0xffdd8018;
	/** Top gradient color of the review button */
	private static final int REVIEW_COLOR_TOP = 0xffffe828;
	/** Bottom gradient color and pressed color of the later button */
	private static final int LATER_COLOR_BOTTOM = 0xff202020;
	/** Top gradient color of the later button */
	private static final int LATER_COLOR_TOP = 0xff808080;
	/** Color of the text */
	private static final int TEXT_COLOR = 0xffffffff;
	/** Semi-transparent black */
	private static final int HALF_BLACK = 0x80000000;
	/** Color of the title */
	private static final int TITLE_COLOR = 0xffff5500;
	/** Text size of the message */
	private static final int TEXT_SIZE = 18;
	/** Text size of the button labels */
	private static final int BUTTON_TEXT_SIZE = 18;
	/** Padding around the content */
	private static final int PADDING = 16;
	/** Stroke width and spacing */
	private static final int SPACING = 2;
	/** Size of shadow for FG */
	private static final int FG_SHADOW_SIZE = 1;
	/** Size of shadow for BG */
	private static final int BG_SHADOW_SIZE = 2;

	/** Gradient for the Canvas */
	private LinearGradient backgroundGradient;
	/** Reusable rectangle for drawing */
	private final RectF bounds = new RectF();
	/** Temporary object for computing font metrics. */
	private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
	
	/** Event listener that receives events from this component */
	private final RatePanelListener listener;
	/** Paint object used for fills and text - setStyle,textAlign is often changed */
	private final Paint fillPaint;
	/** Paint object used for stroke */
	private final Paint strokePaint;
	/** Paint object used for centered text */
	private final Paint textPaint;
	/** Logo image */
	private final LogoView logoView;
	/** Title of the panel */
	private final TitleView titleView;
	/** Informational text */
	private final TextView messageView;
	/** Review button */
	private final ButtonView reviewButton;
	/** Later button */
	private final ButtonView laterButton;

	public RatePanel(Context context, AppActivity activity, RatePanelListener listener) {
		super(context, activity);
		this.listener = listener;
		// A view group skips onDraw by default, so without this call the panel's rounded
		// background and border would never be drawn.
		setWillNotDraw(false);
		final float density = getDensity();
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		// This rounded width is replaced on every draw, because getStrokePaint sets the unrounded
		// density * SPACING.
		strokePaint.setStrokeWidth(Math.round(density * SPACING));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.CENTER);
		
		logoView = new LogoView(context, activity);
		this.addView(logoView);
		titleView = new TitleView(context, activity);
		this.addView(titleView);
		
		final Resources resources = this.getResources();
		// The message is the two string resources joined by a single space.
		final String t = resources.getString(R.string.pnl_text_1) + " " + resources.getString(R.string.pnl_text_2);
		
		TextView tv = new TextView(context);
		messageView = tv;
		addView(tv);
		tv.setText(t);
		tv.setTextSize(scaleValue(TEXT_SIZE));
		tv.setTextColor(0xffffffff);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		
		// The action codes 1 and 2 must match the cases in handleAction and in
		// ButtonView.getGradient and onDraw.
		reviewButton = new ButtonView(context, activity, 1, R.string.pnl_btn_review);
		this.addView(reviewButton);
		laterButton = new ButtonView(context, activity, 2, R.string.pnl_btn_later);
		this.addView(laterButton);
	}
	
	private LinearGradient createGradient(float w, float h) {
		if (backgroundGradient == null) {
			backgroundGradient = new LinearGradient(0, 0, w, h,
					 AppServices.getGradientColors(28),
					new float[] { 0f, 0.25f, 0.5f, 0.75f, 1f }, Shader.TileMode.CLAMP);
		}
		return backgroundGradient;
	}
	
	/**
	 * An action code other than 1 or 2 does nothing.
	 */
	private void handleAction(int action) {
		switch (action) {
		case 1: listener.onReview(); break;
		case 2: listener.onLater(); break;
		}
	}
	
	/**
	 * The panel and its buttons share this paint, and a button leaves a gradient shader on it, so
	 * style, shader and mask filter are reset here; color, typeface and alignment are not, so
	 * callers set them.
	 */
	private Paint getFillPaint() {
		final Paint paint = fillPaint;
		paint.setStyle(Paint.Style.FILL);
    paint.setShader(null);
    paint.setMaskFilter(null);
    return paint;
	}
	/**
	 * Resets the width because callers change it (4 * density for the panel border, 1.5 * density
	 * for buttons).
	 */
	private Paint getStrokePaint() {
		final Paint paint = strokePaint;
		paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(getDensity() * SPACING);
    paint.setShader(null);
    paint.setMaskFilter(null);
    return paint;
	}
	
    /**
     * If loading the font asset throws, the title falls back to the default bold typeface.
     */
    private Typeface loadTypeface() {
    	final AssetManager assets = AppServices.getAssets();
    	
    	try {
    		return Typeface.createFromAsset(assets, "etc/JungleFever.ttf");
    	} catch (Exception ex) {
    	}
    	
    	return Typeface.DEFAULT_BOLD;
    }
	
  @Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Sizes are derived from density, so the cached gradient is dropped and both layout and
		// drawing are redone.
		backgroundGradient = null;
		invalidate();
		invalidateTree();
		requestLayout();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		final int w = this.getWidth();
		final int h = this.getHeight();
		final float density = getDensity();
		
    final RectF bounds = this.bounds;
    final Paint paint = getFillPaint();
    paint.setColor(0xff000000);
    // The rectangle is inset by the blur radius so the shadow fits inside the view; at density 2
    // the inset is 16 px and the corner radius is 32 px.
    final int shadowSize = Math.round(8f * density);
    paint.setShadowLayer(shadowSize, 0f, 0f, 0xa0000000);
		bounds.set(
				shadowSize,
				shadowSize,
				w - shadowSize,
				h - shadowSize);
		canvas.drawRoundRect(bounds,
				4f * 4f * density, 4f * 4f * density, paint);
    // The shared paint must lose its shadow, or the buttons would later draw with it.
    paint.clearShadowLayer();

    final Paint strokePaint = this.getStrokePaint();
    strokePaint.setColor(0xffb0b0b0);
    strokePaint.setStrokeWidth(Math.round(4f * density));
    canvas.drawRoundRect(bounds, 4f * 4f * density, 4f * 4f * density, strokePaint);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final int w = right - left;
		final float density = getDensity();
		
		// Worked example at density 2: iconSize 208, padding 32, margin 4, iconSize2 146,
		// buttonHeight 96, buttonWidth 240, and with w = 680 buttonSpace = (680 - 64 - 480) / 3 =
		// 45.
		final int iconSize = Math.round(LOGO_SIZE * density);
		final int padding = Math.round(4f * 4f * density);
		final int margin = Math.round(2f * density);
		final int padding2 = padding << 1;
		final int iconSize2 = Math.round(iconSize * 0.7f);
		final int buttonHeight = Math.round(48f * density);
		final int buttonWidth = Math.round(BUTTON_WIDTH * density);
		// The width left over after padding and both buttons is split into three equal gaps: left
		// of, between and right of the buttons.
		final int buttonSpace = (w - padding2 - (buttonWidth << 1)) / 3;
		// This is the top edge of the buttons, for example 600 - 32 - 96 = 472 at density 2.
		final int topBase = bottom - top - padding - buttonHeight;
		
		logoView.layout(padding, padding, iconSize + padding, iconSize + padding);
		// Centers the shorter title band beside the logo, offset (208 - 146) >> 1 = 31 at density
		// 2; the right edge works out to w - padding.
		titleView.layout(
				iconSize + margin + padding,
				padding + ((iconSize - iconSize2) >> 1),
				iconSize + margin + padding + (w - iconSize - padding2 - margin),
				padding + iconSize2 + ((iconSize - iconSize2) >> 1));
		messageView.layout(
				padding,
				iconSize + padding + margin,
				w - padding,
				topBase - margin);
		
		// "Later" sits at padding + gap and "review" one more gap and button width to its right.
		laterButton.layout(
				padding + buttonSpace,
				topBase,
				padding + buttonSpace + buttonWidth,
				topBase + buttonHeight);
		reviewButton.layout(
				padding + buttonSpace + buttonSpace + buttonWidth,
				topBase,
				padding + buttonSpace + buttonSpace + buttonWidth + buttonWidth,
				topBase + buttonHeight);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final float density = getDensity();
		// The panel always takes this fixed density-scaled size, whatever the parent's measure
		// specs ask.
		final int w = Math.round(PANEL_WIDTH * density);
		final int h = Math.round(PANEL_HEIGHT * density);
		this.setMeasuredDimension(w, h);
		final int iconSize = Math.round(LOGO_SIZE * density);
		final int padding = Math.round(4f * 4f * density);
		final int margin = Math.round(SPACING * density);
		final int padding2 = padding << 1;
		final int iconSize2 = Math.round(iconSize * 0.7f);
		final int buttonHeight = Math.round(48f * density);
		
		final int textHeight = h - padding2 - margin - margin - iconSize - buttonHeight;
		// OR-ing the size with AT_MOST builds the measure spec directly, since the mode lives in
		// the top bits; at density 2 the text is limited to 616 by 600 - 64 - 4 - 4 - 208 - 96 =
		// 224.
		measureChild(messageView, (w - padding2) | View.MeasureSpec.AT_MOST, textHeight | View.MeasureSpec.AT_MOST);
	}
		
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true keeps touches that miss the buttons from reaching views behind the panel.
		return true;
	}

	@Override
	protected String getLogTag() {
		return null;
	}
	
  /**
   * Draws the logo bitmap.
   */
  private class LogoView extends BaseButton {
  	/**
     * Paint object for drawing bitmap.
     */
    private final Paint paint;
    /**
     * The source rect for drawing bitmap.
     */
    private final Rect srcRect = new Rect();
    /**
     * The destination rect for drawing bitmap.
     */
    private final Rect dstRect = new Rect();
  	
    /**
     * Logo bitmap, or null if it is not available.
     */
    private final Bitmap logo;
    
    protected LogoView(Context context, AppActivity activity) {
    	super(context, activity);
    	
  		final CachedImage cachedImage = AppServices.getImageCache().loadTexture(1);
    	// With no cached image the logo stays null and the view draws nothing.
    	this.logo = cachedImage == null? null : cachedImage.bitmap;
    	this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    	paint.setColor(0xff000000);
    }
    
    @Override
    protected String getLogTag() { return "PI"; }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	final int width = this.getWidth(), height = this.getHeight();
    	final Bitmap bitmap = this.logo;
    	if (bitmap == null) return;

    	final Rect srcRect = this.srcRect;
    	final Rect dstRect = this.dstRect;

    	// The whole bitmap is stretched to the view's bounds, so its aspect ratio is not kept.
    	srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    	dstRect.set(0, 0, width, height);
    	
    	canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    }
  }

  /**
   * Title component of this panel.
   */
  private class TitleView extends BaseButton {
  	/**
     * Value of the title.
     */
		private final String title;
		/**
		 * The paint object used to draw title.
		 */
		private final Paint paint;

    protected TitleView(Context context, AppActivity activity) {
    	super(context, activity);
    	this.title = getResources().getString(R.string.pnl_title);
    	this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	paint.setStyle(Paint.Style.FILL);
    	paint.setTypeface(loadTypeface());
    	paint.setColor(TITLE_COLOR);
    	paint.setTextAlign(Paint.Align.CENTER);
		}

    @Override
    protected String getLogTag() { return "PT"; }

    @Override
    protected void onDraw(Canvas canvas) {
    	final int w = this.getWidth(), h = this.getHeight();
    	final String title = this.title;
    	final Paint paint = this.paint;
    	// The text is sized to the view height, then stretched horizontally to fill the width; the
    	// scale is reset to 1 first so measureText returns the unscaled width.
    	paint.setTextSize(h);
    	paint.setTextScaleX(1f);
    	paint.setTextScaleX(w / paint.measureText(title));
    	paint.getFontMetrics(fontMetrics);
    	// ascent is negative, so this centers the glyph box vertically; with h = 60, ascent -30
    	// and descent 10 the baseline is (60 + 10 + 30) / 2 - 10 = 40.
    	canvas.drawText(title, w >> 1, Math.round((h + fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent), paint);
    }
  }
  
  /**
   * Button implementation.
   */
  private class ButtonView extends BaseButton {
  	/** Button gesture detector */
    private final GestureDetector gestureDetector;
  	/** Text to display on the button */
  	private final String label;
		/**
		 * Built lazily from the button size at first draw and cleared on configuration change.
		 */
		private LinearGradient gradient;
		/** Action of this button */
		final int action;
  	
  	ButtonView(Context context, AppActivity activity, int action, int label) {
    	super(context, activity);
    	this.action = action;
    	this.label = getResources().getString(label);
    	gestureDetector = createGestureDetector(context);
		}
  	
  	/**
	   * Constructs and returns gesture detector for this button
	   */
	  private GestureDetector createGestureDetector(Context context) {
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
					handleAction(action);
					return true;
    	}});
  	}
  	
  	/**
  	 * The gradient runs vertically from top color to bottom color down the button's center line;
  	 * it stays null for any action code other than 1 or 2.
  	 */
  	private LinearGradient getGradient() {
  		if (gradient == null) {
  			final int w = getWidth();
  			final int h = getHeight();
  			final int w2 = w >> 1;
  			if (action == 1) {
  				gradient = new LinearGradient(w2, 0, w2, h, 0xffffe828, 0xffdd8018, Shader.TileMode.CLAMP);
  			} else if (action == 2) {
  				gradient = new LinearGradient(w2, 0, w2, h, 0xff808080, 0xff202020, Shader.TileMode.CLAMP);
  			}
  		}
  		return gradient;
  	}
  	
    @Override
    protected String getLogTag() { return "TB"; }

  	@Override
  	protected void onConfigurationChanged(Configuration newConfig) {
  		super.onConfigurationChanged(newConfig);
  		
  		// Dropped so the next draw rebuilds it at the new size.
  		gradient = null;
  	}
		
  	@Override
		protected void onDraw(Canvas canvas) {
  		final boolean pressed = this.isPressed();
			final int w = this.getWidth();
			final int h = this.getHeight();
			final float density = getDensity();
			
			final Paint paint = getFillPaint();
			final Paint strokePaint = getStrokePaint();
			strokePaint.setColor(0xff404040);
			strokePaint.setStrokeWidth(1.5f * density);
	    final RectF bounds = RatePanel.this.bounds;
			// Insetting by one density unit keeps the stroke from being clipped at the view's
			// edges.
			bounds.set(density, density, w - density, h - density);
			
	    // A pressed button is filled with the flat bottom color; otherwise the gradient shader
	    // paints the fill.
	    if (pressed) {
	    	switch (action) {
	    	case 1: paint.setColor(0xffdd8018); break;
	    	case 2: paint.setColor(0xff202020); break;
	    	}
	    } else {
	    	paint.setColor(0xff000000);
	    	paint.setShader(getGradient());
	    }
			
	    canvas.drawRoundRect(bounds, 4f * density, 4f * density, paint);
	    canvas.drawRoundRect(bounds, 4f * density, 4f * density, strokePaint);
			// The shader is cleared before drawing the label so the text is not gradient-filled.
			paint.setShader(null);
	    
      paint.setTypeface(Typeface.DEFAULT_BOLD);
    	paint.setTextAlign(Paint.Align.CENTER);
    	paint.setTextSize(Math.round(18f * density));
    	paint.getFontMetrics(fontMetrics);
    	final int baseline = Math.round((h + fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent);
    	
    	// A dark copy one density unit higher is drawn under the white label as an offset shadow.
    	paint.setColor(0xff404040);
      canvas.drawText(label, w >> 1, baseline - density, paint);
    	paint.setColor(0xffffffff);
      canvas.drawText(label, w >> 1, baseline, paint);
	  }
  	
  	@Override
    public boolean onTouchEvent(MotionEvent ev) {
  		// This local hides the button's action field within this method; it holds the motion
  		// event's action.
  		final int action = ev.getActionMasked();
  		
      switch (action) {
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_POINTER_DOWN:
      case MotionEvent.ACTION_POINTER_UP:
      	// The pressed state is cleared here because the detector fires no tap-up for a cancel,
      	// extra pointers or a long press.
      	setPressed(false);
  			invalidate();
  			break;
      }
      
      // Exceptions from the detector are swallowed, and the button always consumes the event.
      try {
        gestureDetector.onTouchEvent(ev);
      } catch (Exception ignored) {
      }
      return true;
  	}
  }

}
