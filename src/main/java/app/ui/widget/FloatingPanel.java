package app.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.core.AppActivity;
import app.core.AppConfig;
import app.core.BaseLayout;

/**
 * A floating panel that contains a body view and a title bar with a title.
 */
public class FloatingPanel extends BaseLayout implements Positionable
{
	public static final int PADDING_DP = 8;
	/**
	 * Bit flags combined with |. CLOSABLE or CONFIRM adds the title bar button, and CONFIRM
	 * selects the accept icon.
	 */
	public static final int FLAG_CLOSABLE = 0x1;
	public static final int FLAG_CONFIRM = 0x2;
	public static final int FLAG_DRAGGABLE = 0x4;
	/**
	 * Without padding and frame: padding is 0 and no background view is made.
	 */
	public static final int FLAG_NO_TITLE = 0x8;
	public static final int FLAG_HIDE_ON_CLOSE = 0x10;
	/**
	 * Lower bound on the measured width, e.g. 300 px at density 2.
	 */
	public static final int DEFAULT_WIDTH_DP = 150;
	private int originX; // left/top of the panel when the drag started
	private int originY;
	private final PanelBackground shadowView;
	private final TitleBar titleBar;
	private final int padding;
	private final int maxWidth;
	private CloseListener closeListener;


	private View body;
	private int dragStartX; // raw touch point where the drag started
	private int dragStartY;
	private final int flags;
	private boolean dragging;
	private Position position;
	private int frameBgColor;

	public FloatingPanel(Context context, AppActivity settings, String title, int flags)
	{
		this(context, settings, title, flags, null);
	}

	public FloatingPanel(Context context, AppActivity settings, String title, int flags, View body)
	{
		super(context, settings);

		this.flags = flags;
		AppConfig appConfig = settings.getAppConfig();

		context.getResources().getDisplayMetrics();

		float scale = getDensity();
		int maxWidth = Math.round(DEFAULT_WIDTH_DP * scale);

		this.maxWidth = maxWidth;

		frameBgColor = appConfig.getFrameBgColor();

		if((flags & FLAG_NO_TITLE) == 0)
		{
			// Padding also sets the shadow radius of the frame, so the shadow fits in the margin.
			padding = Math.round(PADDING_DP * scale);
			shadowView = new PanelBackground(context);
			addView(shadowView);
		}
		else
		{
			padding = 0;
			shadowView = null;
		}

		titleBar = new TitleBar(context, settings, this, title, flags);
		addView(titleBar);

		position = new Position();

		if(body != null)
		{
			setBody(body);
			if(shadowView != null && body instanceof PanelDragListener)
			{
				shadowView.paint.setColor(((PanelDragListener) body).getDialogFrameBackgroundColor());
			}
		}
	}

	private boolean isLastChild()
	{
		ViewParent p = getParent();

		// Later children draw on top, so the last child is the topmost panel.
		return p instanceof ViewGroup && ((ViewGroup) p).indexOfChild(this) + 1 == ((ViewGroup) p).getChildCount();
	}

	@Override
	public void setXY(float x, float y)
	{
		if(position == null)
		{
			position = new Position(x, y);
		}
		else
		{
			position.setXY(x, y);
		}
	}

	/**
	 * Does nothing unless the parent is a PositionListener; the panel only reports new bounds and
	 * the parent moves it.
	 */
	void handleDrag(MotionEvent ev)
	{
		if(!(getParent() instanceof PositionListener))
		{
			return;
		}

		PositionListener pl = (PositionListener) getParent();

		switch(ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				if((flags & FLAG_DRAGGABLE) != 0)
				{
					// Raw screen coordinates stay stable while the panel itself moves, unlike
					// view-relative ones.
					dragStartX = (int) ev.getRawX();
					dragStartY = (int) ev.getRawY();
					originX = getLeft();
					originY = getTop();
					dragging = true;

					bringToFront();
					if(body instanceof PanelDragListener)
					{
						((PanelDragListener) body).onDragStart(this);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			// A second finger ends the drag just like a release.
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				dragging = false;
				if(body instanceof PanelDragListener)
				{
					((PanelDragListener) body).onDragEnd(this);
				}
				break;
			case MotionEvent.ACTION_MOVE: {
				// Moves without a started drag, such as on a panel that is not draggable, are
				// ignored.
				if(!dragging)
				{
					return;
				}

				final int dx = (int) ev.getRawX() - dragStartX;
				final int dy = (int) ev.getRawY() - dragStartY;
				invalidate();
				// Origin (100,50) and a finger moved by (+20,-10) reports left/top (120,40) and
				// right/bottom of that plus the current size.
				pl.onPositionChanged(this, originX + dx, originY + dy, originX + dx + getWidth(), originY + dy + getHeight());
				invalidate();
			}
				break;
		}

	}
	@Override
	public void recycle()
	{

	}

	public View getBody()
	{
		return body;
	}

	public CloseListener getCloseListener()
	{
		return closeListener;
	}

	public int getFrameBgColor()
	{
		return frameBgColor;
	}

	@Override
	public Position getPosition()
	{
		return position;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Raises the panel on any touch reaching it but never intercepts, so children still
		// receive the event.
		if(!isLastChild()) // not yet the topmost child
		{
			bringToFront();
			if(shadowView != null)
			{
				shadowView.invalidate();
			}
			if(titleBar != null)
			{
				titleBar.invalidate();
			}
			if(body != null)
			{
				body.invalidate();
			}
		}
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		int w = right - left;
		int h = bottom - top;
		int contentViewTop = padding;

		if(shadowView != null)
		{
			shadowView.layout(0, 0, w, h);
		}

		titleBar.layout(padding, contentViewTop, w - padding, contentViewTop + titleBar.getMeasuredHeight());
		if(body != null)
		{
			int bodyWidth = body.getMeasuredWidth();
			int bodyHeight = body.getMeasuredHeight();
			// Shift binds looser than minus: body centred as (w - bodyWidth) / 2 but never left of
			// the padding; w 300, body 200 gives 50.
			int bodyLeft = Math.max(padding, w - bodyWidth >> 1);
			int bodyTop = contentViewTop + titleBar.getMeasuredHeight();
			body.layout(bodyLeft, bodyTop, bodyLeft + bodyWidth, bodyTop + bodyHeight);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpecs, int heightMeasureSpecs)
	{
		int specWidth = MeasureSpec.getSize(widthMeasureSpecs);
		int specHeight = MeasureSpec.getSize(heightMeasureSpecs);
		int titleHeight;
		int height;
		int width;
		View body;

		// Size ORed with AT_MOST builds the spec, relying on size and mode bits not overlapping.
		measureChild(titleBar, specWidth | MeasureSpec.AT_MOST, specHeight | MeasureSpec.AT_MOST);
		titleHeight = titleBar.getMeasuredHeight();
		width = padding + titleBar.getMeasuredWidth() + padding;
		// The measured width is never below maxWidth.
		width = Math.max(width, maxWidth);
		// Padding above and below plus the title height.
		height = padding + padding + titleHeight;

		if((body = this.body) != null)
		{
			// The body may use only the height left below the title.
			measureChild(body, specWidth | MeasureSpec.AT_MOST, (specHeight - titleHeight) | MeasureSpec.AT_MOST);
			width = Math.max(width, body.getMeasuredWidth() + padding + padding);
			height += body.getMeasuredHeight();
		}

		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(ev.getActionMasked() == MotionEvent.ACTION_DOWN && (flags & FLAG_DRAGGABLE) == 0 && getParent() instanceof PositionListener)
		{
			bringToFront(); // just bring it to the front - and consume the event
		}
		// Consumes every touch so nothing falls through to views behind the panel.
		return true;
	}

	@Override
	protected String getLogTag()
	{
		return "DF";
	}

	void close()
	{
		onBeforeClose();

		CloseListener l = closeListener;
		if(l != null)
		{
			l.onClosed(this);
			// Cleared after the call, so a repeated close does not notify again.
			closeListener = null;
		}

		// just hide, do not remove it.
		if((this.flags & FLAG_HIDE_ON_CLOSE) == 0)
		{
			invalidate();
			if(body != null)
			{
				body.invalidate();
			}
			View p = (View) getParent();
			if(p != null)
			{
				p.invalidate(this.getLeft(), getTop(), getRight(), getBottom());
			}
			setVisibility(View.GONE);
		}
		else
		{
			recycle();
		}
	}

	/**
	 * Removes the body view from this panel.
	 * 
	 * @return the body view previously assigned to the panel. The caller is responsible for "managing" the body view.
	 */
	public View removeBody()
	{
		View oldBody = this.body;
		if(oldBody != null)
		{
			removeView(oldBody);
			body = null;
		}
		return oldBody;
	}

	public void setBody(View view)
	{
		View oldBodyView = this.body;

		// Setting the current body again is a no-op.
		if(view != oldBodyView)
		{
			if(oldBodyView != null)
			{
				removeView(oldBodyView); // remove the old body view, if it was still set.
			}

			this.body = view;
			if(view != null)
			{
				addView(view);
			}
			// The icon is requested at the title bar's icon size, e.g. 64 px at density 2.
			if(view instanceof IconProvider)
			{
				IconProvider ip = (IconProvider) view;
				TitleBar tb = titleBar;
				tb.setIcon(ip.createIcon(tb.getIconDim()));
			}
			invalidate();
			requestLayout();
		}
	}

	public void setCloseListener(CloseListener closeListener)
	{
		this.closeListener = closeListener;
	}

	public void setFrameBgColor(int frameBgColor)
	{
		this.frameBgColor = frameBgColor;
		if(shadowView != null)
		{
			// Updates the frame paint directly; without a frame only the field changes.
			shadowView.paint.setColor(frameBgColor);
		}
	}

	@Override
	public void setPosition(Position position)
	{
		this.position = position;
	}

	public boolean isHideOnClose()
	{
		return (this.flags & FLAG_HIDE_ON_CLOSE) != 0;
	}

	protected void onBeforeClose()
	{

	}

	/**
	 * PanelDragListener callbacks
	 */
	public interface PanelDragListener
	{
		public void onDragStart(FloatingPanel dialog); // drag start

		public void onDragEnd(FloatingPanel dialog); // drag end

		public int getDialogFrameBackgroundColor();
	}

	/**
	 * Interface to provide an icon to show in the title bar.
	 */
	public interface IconProvider
	{
		/**
		 * Called when the view is set as a panel's body so that it can provide a bitmap icon for the title bar. The dimensions of the icon depend on the title bar's layout config.
		 * 
		 * @param dim
		 *        the width and height of the icon bitmap to create
		 * @return a bitmap for display in the title bar.
		 */
		Bitmap createIcon(int dim);
	}

	/**
	 * Callback interface that is called when the dialog is closed by the user.
	 */
	public interface CloseListener
	{
		void onClosed(FloatingPanel fragment);
	}

	/**
	 * Paints the frame background with a drop shadow behind the content view.
	 * 
	 */
	private class PanelBackground
	    extends View
	{
		private final Paint paint;

		public PanelBackground(Context c)
		{
			super(c);
			Paint p = paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setStyle(Style.FILL);
			p.setColor(body instanceof PanelDragListener ? ((PanelDragListener) body).getDialogFrameBackgroundColor() : frameBgColor);
			// Shadow blur radius equals padding, matching the inset used in onDraw.
			p.setShadowLayer(padding, 0, 0, 0x80000000);
		}

		@Override
		protected void onDraw(Canvas c)
		{
			int p = padding;
			// Inset by padding on every side leaves room for the shadow blur.
			c.drawRect(p, p, getWidth() - p, getHeight() - p, paint);
		}
	}

}
