/*
 * Draws a checkbox as a stroked square border with a stroked check-mark path, and toggles it on a
 * single tap. Touches go through a GestureDetector: a down event marks the view pressed, and a
 * tap-up clears pressed, flips the state and then notifies the listener. Changes made through
 * setChecked, toggle or the style setters repaint, but only a tap notifies the listener. The
 * setters repaint only when the value actually changes.
 */
package app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;

import app.core.AppActivity;
import app.core.BaseView;

public class CheckboxView extends BaseView
{
	public static final int DEFAULT_CHECK_COLOR = 0xFFFFFF00;
	public static final int DEFAULT_BORDER_COLOR = 0xFF808080;
	public static final int MODE_NONE = 0;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	private int borderColor = DEFAULT_BORDER_COLOR;
	private int checkColor = DEFAULT_CHECK_COLOR;
	private final GestureDetector gestureDetector;
	private final Paint paint;
	/**
	 * Widths are stored in dp and turned into pixels with getDensity at every draw, so density
	 * changes apply without resetting them.
	 */
	private int borderWidthDP = 1;
	private int checkWidthDP = 2;
	private final Path checkPath = new Path();
	private boolean checked;
	private CheckboxListener checkboxListener;

	public CheckboxView(Context context, AppActivity settings)
	{
		super(context, settings);
		setBackgroundColor(Color.TRANSPARENT);

		// The detector is built once and reused for every touch event this view receives.
		gestureDetector = createGestureDetector(context);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Style.STROKE);
	}

	private GestureDetector createGestureDetector(Context context)
	{
		return new GestureDetector(context, new SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e)
			{
				super.onDown(e);

				setPressed(true);
				// onTouchEvent returns the detector's result, so returning true here is what keeps
				// the rest of the gesture coming to this view.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				setPressed(false);
				toggle();
				// The listener is notified after the toggle, so isChecked already gives the new
				// state.
				notifyListener();
				return true;
			}
		});
	}

	private void notifyListener()
	{
		CheckboxListener l = checkboxListener;
		if(l != null)
		{
			l.onCheckboxToggled(this);
		}
	}
	@Override
	protected String getLogTag()
	{
	    return "CB";
	}

	public int getBorderColor()
	{
		return borderColor;
	}

	public int getBorderWidthDP()
	{
		return borderWidthDP;
	}

	public int getCheckColor()
	{
		return checkColor;
	}

	public int getCheckWidthDP()
	{
		return checkWidthDP;
	}
	public CheckboxListener getCheckboxListener()
	{
		return checkboxListener;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public boolean toggle()
	{
		checked = !checked;
		invalidate();
		return checked;
	}

	@Override
	protected void onDraw(Canvas c)
	{
		int w = getWidth();
		int h = getHeight();
		float scale = getDensity();
		// The border stroke is centred on the rectangle's edges, so it is inset by half its width
		// to stay inside the view. For example, a 1dp border at density 2 gives a 2px stroke inset
		// by 1px.
		float borderSize = (borderWidthDP * scale);
		float halfBorderSize;
		int checkSize = Math.round(checkWidthDP * scale);
		Path checkPath;
		Paint paint;

		paint = this.paint;
		paint.setColor(borderColor);
		paint.setStrokeWidth(borderSize);

		final float d = halfBorderSize = borderSize / 2;

		c.drawRect(/* l */d, /* t */d, /* r */w - halfBorderSize, /* b */h - halfBorderSize, paint);

		if(checked)
		{
			checkPath = this.checkPath;
			// rewind clears the reused path without dropping its internal storage.
			checkPath.rewind();
			// The mark runs from (w/6, h/3) down to (2w/5, 2h/3) and up to the top-right corner,
			// using integer division. For w = h = 30 the points are (5,10), (12,20) and (30,0).
			checkPath.moveTo(w / 6, h / 3);
			checkPath.lineTo(w * 2 / 5, h * 2 / 3);
			checkPath.lineTo(w, 0);

			paint.setColor(checkColor);
			paint.setStrokeWidth(checkSize);
			c.drawPath(checkPath, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Any release, cancel or extra-pointer event clears the pressed look before the detector
		// runs, even when the gesture does not end in a tap.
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
			return gestureDetector.onTouchEvent(ev);
		}
		catch(Exception e)
		{
			// An exception from the detector is swallowed, and the event is still reported as
			// consumed.
			return true;
		}
	}

	public void setBorderColor(int borderColor)
	{
		if(borderColor != this.borderColor)
		{
			this.borderColor = borderColor;
			invalidate();
		}

	}

	public void setBorderWidthDP(int borderWidthDP)
	{
		if(borderWidthDP != this.borderWidthDP)
		{
			this.borderWidthDP = borderWidthDP;
			invalidate();
		}
	}

	public void setCheckColor(int checkColor)
	{
		if(checkColor != this.checkColor)
		{
			this.checkColor = checkColor;
			invalidate();
		}
	}

	public void setCheckWidthDP(int checkWidthDP)
	{
		if(checkWidthDP != this.checkWidthDP)
		{
			this.checkWidthDP = checkWidthDP;
			invalidate();
		}
	}
	public void setCheckboxListener(CheckboxListener checkboxListener)
	{
		this.checkboxListener = checkboxListener;
	}

	/**
	 * Unlike a tap, this never calls the listener.
	 */
	public void setChecked(boolean checked)
	{
		if(checked != this.checked)
		{
			this.checked = checked;
			invalidate();
		}
	}

	/**
	 * Checkbox selection listener interface.
	 */
	public interface CheckboxListener
	{
		/**
		 * Called when the check mark is toggled
		 * 
		 * @param checkbox
		 *        the checkbox that was toggled
		 */
		public void onCheckboxToggled(CheckboxView checkbox);
	}
}
