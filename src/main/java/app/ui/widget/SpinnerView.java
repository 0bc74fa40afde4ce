/*
 * A layout holding one indeterminate ProgressBar, which measures itself as a fixed 80 dp square.
 * onMeasure offers the spinner at most that size less padding on both sides. onLayout then places
 * it as the largest centered square that fits the actual bounds less that padding, so the spinner
 * stays square even when the given bounds are not.
 */
package app.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import app.core.AppActivity;
import app.core.BaseLayout;

public class SpinnerView extends BaseLayout {

    private static final int SIZE_DP = 80;

    private static final int PADDING_DP = 6;

    private final ProgressBar spinner;

    public SpinnerView(Context context, AppActivity activity) {
        super(context, activity);
        this.spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        addView(spinner);
    }

    //----------------------------------------------------------------------------------------------
    // OVERRIDDEN METHODS
    //----------------------------------------------------------------------------------------------

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int availWidth = right - left;
        int availHeight = bottom - top;
        int padding = Math.round(PADDING_DP * getDensity());
        // The shorter side less padding on both sides. For example, 160 x 120 px at density 2:
        // padding 12, visibleDim 96, left (160 - 96) >> 1 = 32, top 12.
        int visibleDim = Math.min(availWidth, availHeight) - (padding * 2);
        int spinnerLeft = (availWidth - visibleDim) >> 1;
        int spinnerTop = (availHeight - visibleDim) >> 1;
        spinner.layout(spinnerLeft, spinnerTop, visibleDim + spinnerLeft, visibleDim + spinnerTop);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getDensity();
        int viewSize = Math.round(SIZE_DP * density);
        int padding = Math.round(PADDING_DP * density);
        // ORing AT_MOST with the size builds a measure spec with that cap. For example 160 - 24 =
        // 136 px at density 2.
        int spinnerSpec = View.MeasureSpec.AT_MOST | (viewSize - (padding * 2));
        measureChild(spinner, spinnerSpec, spinnerSpec);
        // The measured size ignores the parent's specs.
        setMeasuredDimension(viewSize, viewSize);
    }

    @Override
    protected String getLogTag() {
        return "PPB";
    }
}
