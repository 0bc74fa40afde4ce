/*
 * Builds the title strip of a FloatingPanel: a vertical gradient background, a centred title, an
 * optional icon on the left and, when the panel is closable or confirmable, a square button on the
 * right. Every touch on the bar goes to the panel's handleDrag, so the bar acts as the panel's
 * drag handle. A tap on the button calls the panel's close. The panel installs its body's icon
 * through setIcon, sized by getIconDim.
 */
package app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.AppActivity;
import app.core.AppConfig;
import digital.homelife.powerdoodle.R;
import app.core.BaseLayout;
import app.core.BaseView;

public class TitleBar extends BaseLayout
{
	public static final int TITLE_HEIGHT_DP = 42;
	public static final int ICON_SIZE_DP = 32;
	private static final int DEFAULT_HEIGHT_DP = 42;
	private static final int DEFAULT_TINT = 0xFF777777;
	private static final int SHADOW_COLOR = 0xFF000000;
	private static final int DEFAULT_TINT_ALT = 0xFF777777;
	private int acceptColor = 0xFFFF9931;
	private int cancelColor = 0xFFFFFF00;
	private static final int DEFAULT_ACCEPT_COLOR = 0xFFFF9931;
	private static final int DEFAULT_CHECK_COLOR_YELLOW = 0xFFFFFF00;
	private static final int DEFAULT_CANCEL_COLOR = 0xFF888888;
	private final FloatingPanel panel;
	private final int buttonSize;
	private final int iconDim;
	private final TextView titleView;
	private final int flags;
	private final ConfirmButton confirmButton;

	private TitleIcon icon;

	public TitleBar(Context context, AppActivity settings, FloatingPanel panel, String title, int flags)
	{
		super(context, settings);
		this.panel = panel;
		this.flags = flags;

		AppConfig appConfig = settings.getAppConfig();

		float scaleDensity = getDensity();
		// The bar height and the button edge come from the same dp value, so the button is a
		// square as tall as the bar. At density 2 both are 84px.
		int heightPixels = Math.round(DEFAULT_HEIGHT_DP * scaleDensity);
		int buttonSize = Math.round(DEFAULT_HEIGHT_DP * scaleDensity);

		setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{/* top = */appConfig.getTitleBarTopColor(), /* bottom = */appConfig.getTitleBarBottomColor()}));
		this.buttonSize = buttonSize;
		// The icon edge is in pixels. For example, 32dp at density 1.5 rounds to 48.
		this.iconDim = Math.round(ICON_SIZE_DP * scaleDensity);
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, heightPixels));

		titleView = new TextView(context);

		titleView.setText(title);
		titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		titleView.setTextColor(appConfig.getTitleTextColor());
		titleView.setTextSize(scaleValue(appConfig.getTitleTextSize()));
		addView(titleView);

		// Either flag adds the button. FLAG_CONFIRM chooses the accept image, and otherwise the
		// cancel image is used.
		if((flags & (FloatingPanel.FLAG_CLOSABLE | FloatingPanel.FLAG_CONFIRM)) != 0)
		{
			confirmButton = new ConfirmButton(context, settings, (flags & FloatingPanel.FLAG_CONFIRM) != 0);
			addView(confirmButton);
		}
		else
		{
			confirmButton = null;
		}
	}

	public int getIconDim()
	{
		return iconDim;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		int w = right - left;
		int h = bottom - top;
		TextView titleView = this.titleView;
		TitleIcon icon;

		if((icon = this.icon) != null)
		{
			int dim = iconDim;
			// Subtraction binds tighter than the shift, so this is (h - dim) / 2. At h = 84 and
			// dim = 64 the icon sits at (10,10), so it is centred vertically and inset from the
			// left by the same margin.
			int c = h - dim >> 1;
			icon.layout(c, c, c + dim, c + dim);
		}

		int tvw = titleView.getMeasuredWidth();
		int tvh = titleView.getMeasuredHeight();

		// The title is centred across the whole bar width, not just the space left of the button.
		int tvl = w - tvw >> 1;
		int tvt = h - tvh >> 1;

		titleView.layout(tvl, tvt, tvl + tvw, tvt + tvh);

		if(confirmButton != null)
		{
			int ac = buttonSize;
			// The button is pinned to the right edge, starting at the top, as a buttonSize square.
			confirmButton.layout(w - ac, 0, w, ac);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpecs, int heightMeasureSpecs)
	{
		int specWidth = MeasureSpec.getSize(widthMeasureSpecs);
		int specHeight = MeasureSpec.getSize(heightMeasureSpecs);
		int width = 0;
		// The height is fixed by TITLE_HEIGHT_DP whatever the parent's spec allows.
		int height = Math.round(TITLE_HEIGHT_DP * getDensity());
		int widestChild;

		// OR-ing AT_MOST into a size builds an at-most measure spec, because the mode sits in the
		// top bits above the size.
		measureChild(titleView, specWidth | MeasureSpec.AT_MOST, specHeight | MeasureSpec.AT_MOST);
		widestChild = titleView.getMeasuredWidth();

		if(confirmButton != null)
		{
			// Room for two button widths is reserved, so a title centred with equal margins clears
			// the right-hand button. A 100px title with 84px buttons gives 268px.
			widestChild += buttonSize * 2;
		}

		width = widestChild;

		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// The panel returns early unless its parent is a PositionListener, and it starts a drag
		// only when FLAG_DRAGGABLE is set. Returning true keeps the whole gesture coming to the
		// bar.
		panel.handleDrag(ev);
		return true;
	}

	@Override
	protected String getLogTag()
	{
		return "DH";
	}

	/**
	 * Any existing icon view is removed first, and a null bitmap only removes it. Layout is
	 * requested because onLayout is what positions the icon.
	 */
	public void setIcon(Bitmap b)
	{
		TitleIcon icon;
		if((icon = this.icon) != null)
		{
			removeView(icon);
			this.icon = null;
		}
		if(b != null)
		{
			this.icon = new TitleIcon(getContext(), b);
			addView(this.icon);
		}

		invalidate();
		requestLayout();
	}

	/**
	 * The view for the icon.
	 */
	private class TitleIcon
	    extends
	        View
	{
		final Bitmap b;

		TitleIcon(Context context, Bitmap b)
		{
			super(context);
			this.b = b;
		}

		@Override
		protected void onDraw(Canvas c)
		{
			final Bitmap b = this.b;
			// Centres the bitmap inside the icon view, using the same precedence as in onLayout.
			int l = getWidth() - b.getWidth() >> 1;
			int t = getHeight() - b.getHeight() >> 1;

			c.drawBitmap(b, l, t, null);
		}
	}

	private class ConfirmButton
	    extends
	        BaseView
	{
		private final GestureDetector gestureDetector;
		private final Bitmap acceptBitmap;
		private final Bitmap cancelBitmap;
		private final Paint fillPaint;
		private final Paint strokePaint;

		public ConfirmButton(Context context, AppActivity activity, boolean acceptButton)
		{
			super(context, activity);
			context.getResources().getDisplayMetrics();
			Resources resources = getResources();
			Drawable drawable = resources.getDrawable(acceptButton
			    ? R.drawable.ic_action_accept
			    : R.drawable.ic_action_cancel);

			// Both tinted bitmaps come from the one drawable chosen above. acceptColor is used for
			// the normal look and cancelColor for the pressed look.
			acceptBitmap = UiUtil.tint(drawable, acceptColor);
			cancelBitmap = UiUtil.tint(drawable, cancelColor);

			Paint fillPaint = this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			fillPaint.setStyle(Style.FILL);
			fillPaint.setColor(SHADOW_COLOR);

			Paint strokePaint = this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			strokePaint.setStyle(Style.STROKE);
			// The divider stroke is at least 1px even at densities below 1.
			strokePaint.setStrokeWidth(Math.max(1, Math.round(getDensity())));
			strokePaint.setColor(SHADOW_COLOR);

			gestureDetector = createGestureDetector(context);
		}

		private GestureDetector createGestureDetector(Context context)
		{
			return new GestureDetector(context, new SimpleOnGestureListener() {

				@Override
				public boolean onDown(MotionEvent e)
				{
					setPressed(true);
					invalidate();
					// SimpleOnGestureListener.onDown returns false, but onTouchEvent returns true
					// regardless, so the button still receives the rest of the gesture.
					return super.onDown(e);
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e)
				{
					setPressed(false);
					invalidate();
					// close runs onBeforeClose and then the close listener once, clearing it. It
					// then either sets the panel GONE or calls recycle, depending on
					// FLAG_HIDE_ON_CLOSE.
					panel.close();
					return true;
				}
			});
		}

		@Override
		protected String getLogTag()
		{
			return "CB";
		}

		@Override
		protected void onDraw(Canvas c)
		{
			int acceptColor;
			boolean pressed = isPressed() || isSelected();
			int iconSizeDP = buttonSize;
			// This local acceptColor shadows the field and acts as a pressed flag. A value of 1
			// draws the cancel-tinted bitmap over a filled square, and 0 draws the accept-tinted
			// bitmap alone.
			acceptColor = !pressed ? 0 : 1;
			final Bitmap b = acceptColor != 0 ? cancelBitmap : acceptBitmap;
			int x = iconSizeDP - b.getWidth() >> 1;
			int y = iconSizeDP - b.getHeight() >> 1;

			if(acceptColor != 0)
			{
				c.drawRect(0, 0, iconSizeDP, iconSizeDP, fillPaint);
			}
			c.drawBitmap(b, x, y, null);
			// A vertical line on the left edge divides the button from the title area.
			c.drawLine(0, 0, 0, iconSizeDP, strokePaint);
		}

		@Override
		protected void onMeasure(int widthMeasureSpecs, int heightMeasureSpecs)
		{
			// The measure specs are ignored, so the button is always buttonSize square.
			setMeasuredDimension(buttonSize, buttonSize);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev)
		{
			switch(ev.getActionMasked())
			{
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_POINTER_DOWN:
					setPressed(false);
					invalidate();
			}

			try
			{
				gestureDetector.onTouchEvent(ev);
			}
			catch(Exception e)
			{
				// Exceptions from the detector are swallowed, and the event still counts as
				// consumed.
				;
			}

			return true;
		}

	}
}
