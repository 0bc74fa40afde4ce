/*
 * A ScrollView that passes each scroll position change on to one optional listener. The listener
 * is called only after the platform's own onScrollChanged has run.
 */
package app.path.smoothing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports scroll changes to a listener.
 */
public class ContainerView extends ScrollView {

    public interface OnScrollListener {
        void onScrolled(
            ContainerView scrollView,
            int dx, int dy, int oldDx, int oldDy);
    }

    /**
     * Holds one listener at a time. Setting a new one replaces the old, and setting null stops
     * notifications.
     */
    private OnScrollListener scrollListener;

    public ContainerView(Context context) {
        super(context);
    }

    public ContainerView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerView(
            Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener!=null) {
            // Arguments arrive as the current horizontal and vertical scroll positions, then the
            // previous ones.
            scrollListener.onScrolled(this, x, y, oldX, oldY);
        }
    }

    public void setScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
