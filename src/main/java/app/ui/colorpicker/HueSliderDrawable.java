/*
 * Draws a hue and saturation slider through AbstractSlider's layer hooks. The bar is filled from a
 * bitmap in which hue changes across the bar's thickness and saturation falls from full to none
 * along its length; a thumb is drawn at the slider position. Bar and thumb sizes are fixed in
 * pixels at construction from the given dp thickness. The bitmap is built on the first bar draw
 * with a nonzero size, reused by later draws, and dropped on a configuration change. Each layer
 * method translates the canvas, draws fill then stroke, and translates back.
 */
package app.ui.colorpicker;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import app.core.AppActivity;
import app.slider.AbstractSlider;

public class HueSliderDrawable extends AbstractSlider {
    /**
     * Not read anywhere in this class.
     */
    private final static int DEFAULT_MARGIN = 5;
    private final int barThickness;
    private final int thumbLength;
    private final int thumbThickness;

    private BitmapShader cachedHueShader;

    /**
     * barThickness is in dp. With 20 dp and density 2, the bar is 40 px, thumbLength is round(30 ×
     * 2) = 60 px and thumbThickness is round(0.75 × 60) = 45 px.
     */
    public HueSliderDrawable(final Context ctx, final AppActivity mAct, final int barThickness) {
        super(ctx, mAct);
        final float density = getDensity();
        this.barThickness = Math.round(barThickness * density);
        thumbLength = Math.round((barThickness + 10) * density);
        thumbThickness = Math.round(0.75f * thumbLength);
    }

    private Shader createHueShader(final int w, final int h) {
        // Once built, the cached shader is returned whatever w and h are passed; only
        // onConfigurationChanged clears it.
        BitmapShader shader = this.cachedHueShader;
        if (shader != null) {
            return shader;
        }
        // When the view has no size yet, null is returned and nothing is cached, so a later draw
        // tries again.
        if (w <= 0 || h <= 0) {
            return null;
        }

        // End margins of half the thumb thickness hold solid colors, so the gradient spans only
        // the range the thumb's center can reach; with a 45 px thumb, round(22.5) gives 23 px.
        final int margin = Math.round(getThumbThickness() / 2.0f);
        final float[] hsv = new float[]{0.0f, 0.0f, 1.0f};
        final int[] colors;
        final int width;
        final int height;
        // The bitmap is always as long as the view and as thick as the bar, so only the
        // orientation decides the axes.
        if (w > h) {
            width = w;
            height = Math.round(getBarThickness());
            colors = new int[width * height];

            final int marginRight = width - margin;
            final int validWidth = width - (margin * 2);
            final float stepSat = 1.0f / (validWidth - 1);
            // Hue goes from 0 in the first row to 360 in the last row, across the bar's thickness.
            final float stepHue = 360.0f / (height - 1);
            for (int iY = 0; iY < height; iY++) {
                hsv[0] = iY * stepHue;
                hsv[1] = 1.0f;
                final int top = Color.HSVToColor(hsv);
                hsv[1] = 0.0f;
                final int bottom = Color.HSVToColor(hsv);

                float sat = 1.0f;
                final int offset = (iY * width);
                // The left margin repeats full saturation and the right margin zero saturation,
                // which is white since value stays 1.
                for (int iX = 0; iX < margin; iX++) {
                    colors[offset + iX] = top;
                }
                for (int iX = marginRight; iX < width; iX++) {
                    colors[offset + iX] = bottom;
                }
                // With w = 200 and margin = 23, columns 23 to 176 step saturation down by 1/153,
                // so column 176 reaches 0; Math.max keeps float drift from going below zero.
                for (int iX = margin; iX < marginRight; iX++) {
                    hsv[1] = Math.max(sat, 0.0f);
                    sat -= stepSat;
                    colors[offset + iX] = Color.HSVToColor(hsv);
                }
            }
        } else {
            width = Math.round(getBarThickness());
            height = h;
            colors = new int[width * height];

            final int marginBottom = height - margin;
            final int validHeight = height - (margin * 2);
            final float stepSat = 1.0f / (validHeight - 1);
            // Transposed layout: hue changes by column across the thickness, and saturation falls
            // from top to bottom.
            final float stepHue = 360.0f / (width - 1);
            for (int iX = 0; iX < width; iX++) {
                hsv[0] = iX * stepHue;
                hsv[1] = 1.0f;
                final int left = Color.HSVToColor(hsv);
                // With saturation left at 0, the bottom-margin loop fills those pixels with white.
                hsv[1] = 0.0f;

                float sat = 1.0f;
                for (int iY = 0; iY < margin; iY++) {
                    colors[(iY * width) + iX] = left;
                }
                for (int iY = marginBottom; iY < height; iY++) {
                    colors[(iY * width) + iX] = Color.HSVToColor(hsv);
                }
                for (int iY = margin; iY < marginBottom; iY++) {
                    hsv[1] = Math.max(sat, 0.0f);
                    sat -= stepSat;
                    colors[(iY * width) + iX] = Color.HSVToColor(hsv);
                }
            }
        }

        // Pixels are stored row by row, index y × width + x, which is the layout createBitmap
        // expects for this stride.
        final Bitmap bitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
        this.cachedHueShader = shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        return shader;
    }

    @Override
    protected void drawHorizontalTicks(final Canvas canvas, final int w, final int h) {
        // Horizontal tick marks are drawn only when one of the low two flag bits is set and the
        // division count is positive; vertical ticks below use the next two bits.
        if ((getFlags() & 0x3) != 0
                && getHashDivCount() > 0) {
            drawHorizontalTickMarks(canvas, w, h, getHashDivCount(), getFlags());
        }
    }

    @Override
    protected void drawVerticalTicks(final Canvas canvas, final int w, final int h) {
        if ((getFlags() & 0xC) != 0
                && getHashDivCount() > 0) {
            drawVerticalTickMarks(canvas, w, h, getHashDivCount(), getFlags());
        }
    }

    @Override
    protected void drawHorizontalBarLayer(final Canvas canvas, final int w, final int h) {
        final Path clip = createHorizontalBarPath(w, h);

        Paint fillPaint = getFillPaint();
        final Shader fillShader = createHueShader(w, h);
        // The opaque black color matters only for its alpha: with a shader set, the paint's alpha
        // still scales the shader's pixels.
        fillPaint.setShader(fillShader);
        fillPaint.setColor(0xFF000000);
        Paint strokePaint = getStrokePaint();
        strokePaint.setStrokeWidth(Math.round(2.0f * getDensity()));
        strokePaint.setShader(createBarShader(w, h));
        // Centers the bar across the view: h = 60 with a 40 px bar gives an offset of 10. The
        // reverse translate afterwards restores the canvas for the next layers.
        final float barPosY = (h - getBarThickness()) / 2.0f;
        canvas.translate(0.0f, +barPosY);
        canvas.drawPath(clip, fillPaint);
        canvas.drawPath(clip, strokePaint);
        canvas.translate(0.0f, -barPosY);
    }

    @Override
    protected void drawVerticalBarLayer(final Canvas canvas, final int w, final int h) {
        final Path clip = createVerticalBarPath(w, h);

        Paint fillPaint = getFillPaint();
        final Shader fillShader = createHueShader(w, h);
        fillPaint.setShader(fillShader);
        fillPaint.setColor(0xFF000000);
        Paint strokePaint = getStrokePaint();
        strokePaint.setStrokeWidth(Math.round(2.0f * getDensity()));
        strokePaint.setShader(createBarShader(w, h));
        final float barPosX = (w - getBarThickness()) / 2.0f;
        canvas.translate(+barPosX, 0.0f);
        canvas.drawPath(clip, fillPaint);
        canvas.drawPath(clip, strokePaint);
        canvas.translate(-barPosX, 0.0f);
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
    protected void drawHorizontalThumbLayer(final Canvas canvas, final int w, final int h) {
        final Path clip = createThumbPath(w, h);

        Paint fillPaint = getFillPaint();
        final Shader fillShader = createThumbShader(w, h);
        fillPaint.setShader(fillShader);
        fillPaint.setColor(0xFF000000);
        Paint strokePaint = getStrokePaint();
        // Outline is a 1 dp dark gray at half alpha, drawn after the fill so it stays visible.
        strokePaint.setColor(0x80303030);
        strokePaint.setStrokeWidth(Math.round(1.0f * getDensity()));
        // The thumb slides over w minus its own thickness, so position 0 puts its left edge at 0
        // and 1 puts its right edge at w; with w = 200, a 45 px thumb and 0.5, it starts at 77.5.
        final float thumbPosX = getThumbPos() * (w - getThumbThickness());
        final float thumbPosY = (h - getThumbLength()) / 2.0f;
        canvas.translate(+thumbPosX, +thumbPosY);
        canvas.drawPath(clip, fillPaint);
        canvas.drawPath(clip, strokePaint);
        canvas.translate(-thumbPosX, -thumbPosY);
    }

    @Override
    protected void drawVerticalThumbLayer(final Canvas canvas, final int w, final int h) {
        final Path clip = createThumbPath(w, h);

        Paint fillPaint = getFillPaint();
        final Shader fillShader = createThumbShader(w, h);
        fillPaint.setShader(fillShader);
        fillPaint.setColor(0xFF000000);
        Paint strokePaint = getStrokePaint();
        strokePaint.setColor(0x80303030);
        strokePaint.setStrokeWidth(Math.round(1.0f * getDensity()));
        final float thumbPosX = (w - getThumbLength()) / 2.0f;
        // Same as the horizontal case with the axes swapped: centered across the width and moved
        // down by the position times h minus the thumb thickness.
        final float thumbPosY = getThumbPos() * (h - getThumbThickness());
        canvas.translate(+thumbPosX, +thumbPosY);
        canvas.drawPath(clip, fillPaint);
        canvas.drawPath(clip, strokePaint);
        canvas.translate(-thumbPosX, -thumbPosY);
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clearing the cache makes the next bar draw rebuild the bitmap from the current size, and
        // invalidate() schedules that draw.
        this.cachedHueShader = null;
        invalidate();
    }
}
