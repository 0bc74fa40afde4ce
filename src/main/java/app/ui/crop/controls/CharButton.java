/*
 * Holds a single-character value, an integer code, a label, and colors and dp sizes for a square
 * button. Each setter stores its value and calls invalidate. The colors and sizes start from the
 * Metrics defaults. The class overrides no drawing, measuring or touch methods.
 */
package app.ui.crop.controls;

import android.content.Context;
import android.graphics.Paint;

import app.core.AppActivity;
import app.core.BaseView;
import app.ui.widget.Metrics;

public class CharButton extends BaseView {

    private final String label;
    private final char[] chars;
    private final Paint paint;
    private final int code;
    private int normalColor = Metrics.ACCENT_COLOR;
    private int selectedColor = Metrics.YELLOW_COLOR;
    private int dimDp = Metrics.BUTTON_SIZE_DP;
    private int innerDimDp = Metrics.INNER_ICON_DP;

    public CharButton(Context context, AppActivity activity, int code, String label, char value) {
        super(context, activity);
        this.code = code;
        this.label = label;
        this.chars = new char[]{value};
        // Both bitmap filtering and anti-aliasing are enabled on the one fill paint.
        this.paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected String getLogTag() {
        return "CB";
    }

    public int getDimDp() {
        return dimDp;
    }

    public int getInnerDimDp() {
        return innerDimDp;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * Only invalidate is called, not requestLayout, so a new size redraws the view but does not
     * measure it again by itself.
     */
    public void setDimDp(int dimDp) {
        this.dimDp = dimDp;
        invalidate();
    }

    public void setInnerDimDp(int innerDimDp) {
        this.innerDimDp = innerDimDp;
        invalidate();
    }

    /**
     * Changing a color likewise just schedules a redraw with the new value.
     */
    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        invalidate();
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        invalidate();
    }

}
