/*
 * Extends the vertical scroll view so that each change of scroll position, once the base class has
 * handled it, is passed to a single optional listener.
 */
package app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class VScrollView extends ScrollView
{
    /**
     * ScrollListener.
     */
    public interface VScrollListener
    {
        /**
         * l and t are the new scroll origins in pixels, and oldL and oldT the previous ones. Only
         * t changes in ordinary vertical scrolling.
         */
        public void onScrolled(VScrollView v, int l, int t, int oldL, int oldT);
    }

    private VScrollListener scrollListener;

    public VScrollView(Context context)
    {
        super(context);
    }

    public VScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public VScrollListener getScrollListener()
    {
        return scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldL, int oldT)
    {
        // The base class handles the change before the listener is called.
        super.onScrollChanged(l, t, oldL, oldT);
        if(scrollListener != null)
        {
            scrollListener.onScrolled(this, l, t, oldL, oldT);
        }
    }
    /**
     * Only one listener is kept: setting another replaces it, and null stops the callbacks.
     */
    public void setScrollListener(VScrollListener scrollListener)
    {
        this.scrollListener = scrollListener;
    }
}
