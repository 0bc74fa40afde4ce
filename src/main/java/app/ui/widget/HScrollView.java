/*
 * Extends the horizontal scroll view so that every change of scroll position is reported to at
 * most one listener, after the base class has handled it.
 */
package app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HScrollView extends HorizontalScrollView
{
    public interface HScrollListener
    {
        /**
         * l and t are the new scroll origins, and oldL and oldT are the previous ones, all in
         * pixels.
         */
        public void onScrolled(HScrollView v, int l, int t, int oldL, int oldT);
    }
    private HScrollListener scrollListener;

    public HScrollView(Context context)
    {
        super(context);
    }

    public HScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public HScrollListener getScrollListener()
    {
        return scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldL, int oldT)
    {
        // super runs first, so the listener sees the view after the base scroll handling.
        super.onScrollChanged(l, t, oldL, oldT);
        if(scrollListener != null)
        {
            scrollListener.onScrolled(this, l, t, oldL, oldT);
        }
    }

    /**
     * Only one listener is held: a new one replaces the old, and null stops the callbacks.
     */
    public void setScrollListener(HScrollListener scrollListener)
    {
        this.scrollListener = scrollListener;
    }

}
