/*
 * Drawable that paints a rounded rectangle with the stored Paint and corner radius, from the
 * canvas origin to the stored width and height. draw reads these fields on each call, so setters
 * take effect on the next draw. The drawable's bounds are not used.
 */
package app.ui.toolbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundRectDrawable extends Drawable {

    private float width, height, radius;
    private final RectF rect = new RectF();
    private Paint paint;

    /**
     * Width, height and radius stay 0 until setSize and setRadius are called, so draw paints an
     * empty rectangle.
     */
    public RoundRectDrawable(Paint paint)
    {
        this.paint = paint;
    }

    public RoundRectDrawable(Paint paint, float width, float height, float radius)
    {
        this.paint = paint;
        this.width = width;
        this.height = height;
        this.radius = radius;

    }

    public float getHeight() {
        return height;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public Paint getPaint() {
        return paint;
    }

    public float getRadius() {
        return radius;
    }

    public float getWidth() {
        return width;
    }

    @Override
    public void draw(Canvas canvas) {

        // The single RectF is refilled on each draw rather than allocated during drawing.
        rect.left = 0;
        rect.top = 0;
        rect.right = width;
        rect.bottom = height;

        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    /**
     * Alpha requests have no effect; the drawn alpha comes from the Paint.
     */
    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        //ignore
    }

    @Override
    public int getOpacity() {
        // ignore
        return -1;
    }
}
