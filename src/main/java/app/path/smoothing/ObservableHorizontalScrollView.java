/*
 * A HorizontalScrollView that passes each scroll position change on to one optional listener. The
 * listener is called only after the platform's own onScrollChanged has run, so it sees the already
 * updated scroll state.
 */
package app.path.smoothing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports scroll changes to a listener.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

    public interface OnHorizontalScrollListener {
        void onScrolled(
            ObservableHorizontalScrollView scrollView,
            int dx, int dy, int oldDx, int oldDy);
    }

    /**
     * Holds one listener at a time. Setting a new one replaces the old, and setting null stops
     * notifications.
     */
    private OnHorizontalScrollListener scrollListener;

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public ObservableHorizontalScrollView(Context context,
                                          AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHorizontalScrollView(
            Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OnHorizontalScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener!=null) {
            // The dx and dy parameters receive the current horizontal and vertical scroll
            // positions, not differences. oldDx and oldDy receive the previous positions.
            scrollListener.onScrolled(this, x, y, oldX, oldY);
        }
    }

    public void setScrollListener(OnHorizontalScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
