/*
 * An IconButton whose icon is a Path, filled, stroked or both depending on bit flags, in the icon
 * color of the current state. The path's coordinates are taken from the icon box's top-left
 * corner, because IconButton has already moved the canvas there.
 */
package app.ui.crop.controls;

import static app.ui.widget.Metrics.STROKE_DP;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import app.core.AppActivity;

public class PathButton extends IconButton {

    /**
     * The flags can be combined: FLAG_FILL | FLAG_STROKE (3) draws the fill and then the stroke.
     */
    public static final int FLAG_FILL = 0x01;
    public static final int FLAG_STROKE = 0x02;

    private final Path path;
    private final Paint fillPaint3;
    private final Paint strokePaint;

    public PathButton(
            Context context, AppActivity activity,
            int index, int labelId, ButtonTheme colors, Path path, int flags) {

        super(context, activity, index, labelId, colors);
        this.path = path;
        float density = getDensity();

        // The stroke width is STROKE_DP times density, rounded, so density 1.5 gives 3 px. Without
        // the bit the paint stays null and drawIcon skips the stroke.
        if ((flags & FLAG_STROKE) != 0) {
            Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(Math.round(STROKE_DP * density));
            this.strokePaint = strokePaint;
        } else {
            this.strokePaint = null;
        }

        // Without the fill bit the paint stays null; flags of 0 then draw no icon at all.
        if ((flags & FLAG_FILL) != 0) {
            Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            this.fillPaint3 = fillPaint;
        } else {
            this.fillPaint3 = null;
        }
    }

    @Override
    protected void drawIcon(Canvas canvas) {
        boolean isPressed = isPressed();
        Paint paint3 = this.fillPaint3;
        // The fill is drawn before the stroke, so the outline lies on top. Each paint's color is
        // set per draw from the pressed state.
        if (paint3 != null) {
            ButtonTheme colors = this.colors;
            paint3.setColor(isPressed ? colors.getPressedIcon() : colors.getNormalIcon());
            canvas.drawPath(path, fillPaint3);
        }
        paint3 = this.strokePaint;
        if (paint3 != null) {
            ButtonTheme colors = this.colors;
            int strokeColor = (isPressed ? colors.getPressedIcon() : colors.getNormalIcon());
            paint3.setColor(strokeColor);
            canvas.drawPath(path, strokePaint);
        }
    }

    @Override
    protected String getLogTag() {
        return "IB";
    }
}
