/*
 * Fills its bounds with the full hue circle at full saturation and value, one line per pixel
 * column or row. When the bounds are at least as wide as tall, hue runs left to right from 0°;
 * otherwise it runs bottom to top. The angle table is cached and reused while the size and
 * direction stay the same.
 */
package app.ui.colorpicker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class HueBarDrawable extends Drawable {

	private final Paint paint;
	
	private boolean reversed;
	
	private float[] hueAngles;
	
	public HueBarDrawable() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1);
	}
	
	/**
	 * Reuses the cached table only when both length and direction match. Example: resolution 4,
	 * inverted, gives a 90° step and values 270, 180, 90, 0 from index 0 upward.
	 */
	private float[] createHueAngles(int resolution, boolean inverts) {
		float[] tmp = hueAngles;
		if (tmp != null && tmp.length == resolution && inverts == reversed)
			return tmp;
		tmp = new float[resolution];
		float angle = 0, increment = 360f / resolution;
		int i;
		if (inverts)
			for (i = resolution; --i>=0; angle += increment)
				tmp[i] = angle;
		else
			for (i = 0; i<resolution; i++, angle += increment)
				tmp[i]=angle;
		reversed=inverts;
		return hueAngles=tmp;
	}

	@Override
	public void draw(Canvas canvas) {
		Paint p=paint;
		Rect outerRect=getBounds();
		int w = outerRect.right-outerRect.left, h = outerRect.bottom-outerRect.top,i;
		float[] hsv = new float[3];
		hsv[1]=1;
		hsv[2]=1;
		float[] tmp;
		if (w >= h) {
			// Horizontal
			tmp=createHueAngles(w, false);
			for (i=0; i<w; i++) {
				hsv[0]=tmp[i];
				// OR with 0xFF000000 forces full alpha on every line.
				p.setColor(Color.HSVToColor(hsv)|0xFF000000);
				canvas.drawLine(outerRect.left+i, outerRect.top, outerRect.left+i, outerRect.bottom, p);
			}
		} else {
			tmp=createHueAngles(h, true);
			for (i=0; i<h; i++) {
				hsv[0]=tmp[i];
				p.setColor(Color.HSVToColor(hsv)|0xFF000000);
				canvas.drawLine(outerRect.left, outerRect.top+i, outerRect.right, outerRect.top+i, p);
			}
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}

	@Override
	public void setAlpha(int alpha) {
		// Do nothing
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// Do nothing
	}

}
