package app.ui.toolbar;

import android.content.Context;
import android.view.View;

import app.core.AppActivity;

/**
 * The editor screen: the activity bar on top and the pane manager below it. In edit fullscreen the
 * bar is hidden and the panes take the whole frame.
 */
public class EditorFrame extends BaseFilterView {
    static final int BAR_SIZE_DP = 48;

    /** The bar above the panes. **/
    public class ActivityBar extends BaseFilterView {
        ActivityBar(Context context, AppActivity activity) {
            super(context, activity);
            setBackgroundColor(0xFF303030);
        }

        @Override
        protected String getLogTag() {
            return "ActivityBar";
        }

        public void show() {
            BaseFilterView.show(this);
            EditorFrame.this.requestLayout();
        }

        public void hide() {
            BaseFilterView.hide(this);
            EditorFrame.this.requestLayout();
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
        }
    }

    private final ActivityBar activityBar;
    private final PaneManager multiPane;

    public EditorFrame(Context context, AppActivity activity) {
        super(context, activity);
        activityBar = new ActivityBar(context, activity);
        addView(activityBar);
        multiPane = new PaneManager(context, activity);
        addView(multiPane);
    }

    @Override
    protected String getLogTag() {
        return "EditorFrame";
    }

    public ActivityBar getActivityBar() {
        return activityBar;
    }

    public PaneManager getMultiPane() {
        return multiPane;
    }

    public void setEditFullscreen(boolean fullscreen) {
        multiPane.getEditView().setEditFullscreen(fullscreen);
        if (fullscreen) {
            activityBar.hide();
        } else {
            activityBar.show();
        }
    }

    public void destroy() {
        multiPane.destroy();
        removeAllViews();
    }

    private int getBarHeight() {
        return isVisible(activityBar) ? Math.round(BAR_SIZE_DP * getDensity()) : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);
        final int bar = getBarHeight();
        final int ws = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        if (bar > 0) {
            activityBar.measure(ws, MeasureSpec.makeMeasureSpec(bar, MeasureSpec.EXACTLY));
        }
        multiPane.measure(ws, MeasureSpec.makeMeasureSpec(Math.max(0, h - bar), MeasureSpec.EXACTLY));
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int bar = getBarHeight();
        if (bar > 0) {
            activityBar.layout(0, 0, r - l, bar);
        }
        multiPane.layout(0, bar, r - l, b - t);
    }
}
