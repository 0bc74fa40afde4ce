/*
 * Fills the rectangle from (0,0) to a stored width and height with a caller-supplied paint. The
 * drawable's own bounds are not used for drawing, so the size must be given through the
 * constructor or setSize.
 */
package app.ui.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A drawable that fills a rectangle with a given paint.
 * 
 */
public class RectDrawable
    extends Drawable
{
	private Paint paint;
	/**
	 * Width and height stay zero with the one-argument constructor, so nothing visible is drawn
	 * until setSize is called.
	 */
	private float width;
	private float height;

	public RectDrawable(Paint paint)
	{
		this.paint = paint;
	}

	public RectDrawable(Paint paint, float width, float height)
	{
		this.paint = paint;
		this.width = width;
		this.height = height;
	}

	public float getHeight()
	{
		return height;
	}

	/**
	 * Nothing is invalidated here, so the new size appears only at the next draw.
	 */
	public void setSize(float width, float height)
	{
		this.width = width;
		this.height = height;
	}

	public void setPaint(Paint paint)
	{
		this.paint = paint;
	}

	public Paint getPaint()
	{
		return paint;
	}

	public float getWidth()
	{
		return width;
	}

	@Override
	public void draw(Canvas canvas)
	{
		// The rectangle always starts at the canvas origin, whatever bounds were set.
		canvas.drawRect(0, 0, width, height, paint);
	}

	@Override
	public int getOpacity()
	{
		// Opaque is reported whatever alpha the paint has.
		return PixelFormat.OPAQUE;
	}

	@Override
	public void setAlpha(int alpha)
	{

	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{

	}
}
