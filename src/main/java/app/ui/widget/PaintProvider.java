package app.ui.widget;

import android.graphics.Paint;

/**
 * Supplies the fill and stroke paints used for drawing.
 */
public interface PaintProvider
{
	/**
	 * 
	 * @return a fill paint object.
	 */
	public Paint getFillPaint();

	/**
	 * 
	 * @return a stroke paint object.
	 */
	public Paint getStrokePaint();
}
