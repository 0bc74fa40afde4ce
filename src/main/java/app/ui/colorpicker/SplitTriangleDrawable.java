/*
 * Fills its bounds with a black triangle and a white triangle split along a diagonal, reusing one
 * Path that is reset on every draw. Wide bounds put black top-left and white bottom-right; tall
 * bounds put white top-right and black bottom-left.
 */
package app.ui.colorpicker;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

@Deprecated
public class SplitTriangleDrawable extends Drawable {
    private final Paint paint;
    private final Path path;

    public SplitTriangleDrawable() {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the diagonal edge.
        this.paint = new Paint(1);
        this.paint.setStyle(Paint.Style.FILL);
        this.path = new Path();
    }

    @Override
    public void draw(Canvas canvas) {
        int width;
        int height;

        Path triangle = this.path;
        triangle.reset();
        // Points are relative to the canvas origin rather than to bounds.left and bounds.top, so
        // only the size of the bounds matters.
        triangle.moveTo(0.0f, 0.0f);
        Paint p = this.paint;
        Rect bounds = getBounds();
        width = bounds.right - bounds.left;
        height = bounds.bottom - bounds.top;

        // In the wide case the diagonal runs from bottom-left to top-right.
        if (width >= height) {
            triangle.lineTo(0.0f, (float) height);
            triangle.lineTo((float) width, 0.0f);
            triangle.close();
            p.setColor(0xFF000000);
            canvas.drawPath(triangle, p);

            triangle.reset();
            triangle.moveTo(0.0f, (float) height);
            triangle.lineTo((float) width, (float) height);
            triangle.lineTo((float) width, 0.0f);
            triangle.close();
            p.setColor(0xFFFFFFFF);
        } else {
            // In the tall case the diagonal runs from top-left to bottom-right; the second path is
            // left open, which the fill style still fills as closed.
            triangle.lineTo((float) width, 0.0f);
            triangle.lineTo((float) width, (float) height);
            triangle.close();
            p.setColor(0xFFFFFFFF);
            canvas.drawPath(triangle, p);

            triangle.reset();
            triangle.moveTo(0.0f, 0.0f);
            triangle.lineTo(0.0f, (float) height);
            triangle.lineTo((float) width, (float) height);
            p.setColor(0xFF000000);
        }

        // Draws whichever second triangle the branch built, in the color that branch set.
        canvas.drawPath(triangle, p);
    }

    @Override
    public int getOpacity() {
        // -1 is the value of PixelFormat.OPAQUE; the two triangles together cover the whole
        // bounds.
        return -1;
    }

    @Override
    public void setAlpha(int i) {
        // Unsupported
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Unsupported
    }
}
