/*
 * Draws a hue slider on top of AbstractSlider: the bar is filled with a 13-stop hue gradient and
 * outlined with the bar shader, and the thumb is drawn at getThumbPos() along the free track
 * length. Separate methods draw the bar and thumb for horizontal and vertical orientation, with
 * the bar and thumb centered across the other axis. The hue gradient is cached until a
 * configuration change clears it.
 */
package app.ui.colorpicker;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import app.core.AppActivity;
import app.slider.AbstractSlider;

public class ThumbSliderDrawable extends AbstractSlider {

	private static final int DEFAULT_BORDER = 5;

	/**
	 * Hues from 0° to 360° in 30° steps. The loop fills entries 1 to 11, and both ends are set to
	 * red, so the gradient closes the circle.
	 */
	private static final int[] hueColors;
	
	static {
		hueColors = new int[13];
		int i, h;
		float[] nextHSV=new float[] { 0, 1, 1 };
		for (i=1, h = 30; i<12; i++, h += 30) {
			nextHSV[0]=h;
			hueColors[i]=Color.HSVToColor(nextHSV)|0xFF000000;
		}
		hueColors[0]=hueColors[12]=Color.RED;
	}
	
	private final int barThickness, thumbLength, thumbThickness;
	
	private LinearGradient cachedGradient;
	
	public ThumbSliderDrawable(Context context, AppActivity activity, int barWidthDp) {
		super(context, activity);
		float v = getDensity();
		barThickness = Math.round(barWidthDp * v);
		// Example: barWidthDp 20 at density 2 gives a 40 px bar, a 60 px thumb length and a 45 px
		// thumb thickness.
		thumbLength = Math.round((barWidthDp + 2 * DEFAULT_BORDER) * v);
		thumbThickness=Math.round(thumbLength*0.75f);
	}

	/**
	 * Returns the cached gradient if there is one, whatever w and h are, and returns null without
	 * caching for an empty size. Stops are spread evenly from r to 1 - r of the length, where r is
	 * half the thumb thickness. Example: thumb thickness 30 and w 300 give rscale 0.05, a step of
	 * 0.075 and offsets 0.05, 0.125 up to 0.95.
	 */
	private LinearGradient createThumbGradient(int w, int h) {
		LinearGradient locals = cachedGradient;

		if (locals != null)
			return locals;
		if (w<=0 || h<=0) return null;
		float r = getThumbThickness()/2f;
		float rscale, increment, currentPos;
		float[] offsets = new float[13];
		int i;
		// Equal sides take the vertical branch.
		if (w > h) {
			// Horizontal layout
			rscale = r / (float) w;
			increment = (1f - 2f * rscale) / 12f;
			for (i = 0, currentPos = rscale; i < 13; i++, currentPos += increment)
				offsets[i] = currentPos;
			return cachedGradient =new LinearGradient(0, 0, w, 0, 
					hueColors, offsets, Shader.TileMode.CLAMP);
		} else {
			// Vertical layout
			rscale = r / (float) h;
			increment = (1f - 2f * rscale) / 12f;
			for (i = 0, currentPos = rscale; i < 13; i++, currentPos += increment)
				offsets[i] = currentPos;
			return cachedGradient =new LinearGradient(0, 0, 0, h, 
					hueColors, offsets, Shader.TileMode.CLAMP);
		}
	}

	@Override
	protected float getBarThickness() {
		return barThickness;
	}

	@Override
	protected float getThumbLength() {
		return thumbLength;
	}

	@Override
	protected float getThumbThickness() {
		return thumbThickness;
	}

	@Override
	protected void drawHorizontalBarLayer(Canvas canvas, int w, int h) {
		Path barPath = createHorizontalBarPath(w, h);
		Paint fillPaint = getFillPaint(), strokePaint = getStrokePaint();
		// Black gives the paint full alpha; the shader supplies the hue colors.
		fillPaint.setShader(createThumbGradient(w, h));
		fillPaint.setColor(Color.BLACK);
		strokePaint.setStrokeWidth(Math.round(getDensity() * 2f));
		strokePaint.setShader(createBarShader(w, h));
		// Parses as (h - barThickness) >> 1, since minus binds tighter than the shift, which
		// centers the bar across the height. Example: h 60 and a 40 px bar give 10.
		int ty = h - barThickness >> 1;
		canvas.translate(0, ty);
		canvas.drawPath(barPath, fillPaint);
		canvas.drawPath(barPath, strokePaint);
		canvas.translate(0, -ty);
	}

	@Override
	protected void drawVerticalBarLayer(Canvas canvas, int w, int h) {
		Path barPath = createVerticalBarPath(w, h);
		Paint fillPaint = getFillPaint(), strokePaint = getStrokePaint();
		fillPaint.setShader(createThumbGradient(w, h));
		fillPaint.setColor(Color.BLACK);
		strokePaint.setStrokeWidth(Math.round(getDensity() * 2f));
		strokePaint.setShader(createBarShader(w, h));
		// Same centering across the width for the vertical bar.
		int tx = w - barThickness >> 1;
		canvas.translate(tx, 0);
		canvas.drawPath(barPath, fillPaint);
		canvas.drawPath(barPath, strokePaint);
		canvas.translate(-tx, 0);
	}

	@Override
	protected void drawVerticalTicks(Canvas canvas, int w, int h) {
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Drops the cached gradient so the next draw rebuilds it for the new size.
		cachedGradient=null;
		invalidate();
	}

	@Override
	protected void drawHorizontalTicks(Canvas canvas, int w, int h) {
	}

	@Override
	protected void drawHorizontalThumbLayer(Canvas canvas, int w, int h) {
		Path thumbPath=createThumbPath(w, h);
		
		Paint fillPaint=getFillPaint(), crossPaint=getStrokePaint();
		fillPaint.setShader(createThumbShader(w, h));
		fillPaint.setColor(Color.BLACK);
		// Half-transparent dark grey outline, 1 dp wide.
		crossPaint.setColor(0x80303030);
		crossPaint.setStrokeWidth(Math.round(getDensity()));
		float ntw=w-thumbThickness;
		// The position is scaled by the length minus the thumb thickness, so a position of 1 puts
		// the thumb's offset at w - thumbThickness.
		float pos=getThumbPos()*ntw;
		// Centers the thumb across the height, with the same (h - thumbLength) >> 1 parsing.
		float oy = h - thumbLength >> 1;
		canvas.translate(pos, oy);
		canvas.drawPath(thumbPath, fillPaint);
		canvas.drawPath(thumbPath, crossPaint);
		canvas.translate(-pos, -oy);
	}

	@Override
	protected void drawVerticalThumbLayer(Canvas canvas, int w, int h) {
		Path thumbPath=createThumbPath(w, h);
		
		Paint fillPaint=getFillPaint(), crossPaint=getStrokePaint();
		fillPaint.setShader(createThumbShader(w, h));
		fillPaint.setColor(Color.BLACK);
		crossPaint.setColor(0x80303030);
		crossPaint.setStrokeWidth(Math.round(getDensity()));
		float nth = h - getThumbThickness();
		float pos = getThumbPos()*nth;
		// Centers the thumb across the width for the vertical slider.
		float ox = w - thumbLength >> 1;
		canvas.translate(ox, pos);
		canvas.drawPath(thumbPath, fillPaint);
		canvas.drawPath(thumbPath, crossPaint);
		canvas.translate(-ox, -pos);
	}

}
