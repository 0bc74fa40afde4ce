package app.ui.toolbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A clickable container of one label view: it sizes to the label, centres it, and shows its
 * pressed state through its background.
 */
public class ActionButton extends ViewGroup {
    private final View label;

    public ActionButton(Context context, View label) {
        super(context);
        this.label = label;
        addView(label);
        setClickable(true);
        setFocusable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST lets the label be smaller than the space offered, never larger.
        label.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
        final int w = label.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        final int h = label.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps to an EXACTLY size and caps the wanted size at an AT_MOST size.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int w = label.getMeasuredWidth();
        final int h = label.getMeasuredHeight();
        // Centred; a label larger than the button overhangs both sides equally.
        final int left = ((r - l) - w) >> 1;
        final int top = ((b - t) - h) >> 1;
        label.layout(left, top, left + w, top + h);
    }
}
