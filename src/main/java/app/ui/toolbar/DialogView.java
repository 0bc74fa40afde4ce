package app.ui.toolbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows one dialog view, centred horizontally and placed slightly above the vertical centre. Setting
 * a new dialog removes the one shown before.
 */
public class DialogView extends ViewGroup {
    private View dialog;

    public DialogView(Context context) {
        super(context);
    }

    /**
     * A null view only removes the current dialog.
     */
    public void setDialog(View view) {
        final View old = dialog;
        if (old != null) {
            removeView(old);
        }
        dialog = view;
        if (view != null) {
            addView(view);
        }
        invalidate();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);
        final View v = dialog;
        if (v != null) {
            v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final View v = dialog;
        if (v != null) {
            final int width = v.getMeasuredWidth();
            final int height = v.getMeasuredHeight();
            final int left = ((r - l) - width) >> 1;
            // Raised by a sixteenth of the free height, never above the top. Example: 1000 high
            // with a 600 dialog gives 200 - 25 = 175. A dialog taller than the view starts at 0.
            final int top = Math.max(0, (((b - t) - height) >> 1) - (Math.abs((b - t) - height) >> 4));
            v.layout(left, top, left + width, top + height);
        }
    }
}
