/*
 * Root view that stacks a list pane, a grid pane and a zoomable detail pane in one rectangle,
 * showing one at a time, with a dialog overlay above them. It creates the shared DrawingPresenter
 * with itself as the second argument. showListFrame, showGridFrame and showDetailFrame each hide
 * the other two panes, and the model is attached to the detail pane only while that pane is shown.
 * Sketch callbacks resume or disable the model's frames, and the back handler is registered with
 * AppServices.getMultiPane under this view.
 */
package app.gallery.thumbs;

import app.AppServices;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.core.AppActivity;
import app.core.BaseLayout;
import app.ui.toolbar.BaseFilterView;
import app.ui.toolbar.DialogView;
import app.ui.toolbar.DrawingHandler;
import app.ui.toolbar.PaneManager;
import app.ui.toolbar.SketchListener;
import app.ui.toolbar.ToolController;

public class MultiPaneLayout extends BaseFilterView implements SketchListener, ToolController {

    private final DrawingPresenter model;

    /**
     * Width of the strip kept free for the toolbar: 48dp, which is 96 pixels at density 2.
     */
    private final int   paneInset;

    private final ListPane listPane;
    private final GridPane gridPane;
    private final ZoomView detailPane;

    private final DialogView dialogView;

    public MultiPaneLayout(final Context context, final AppActivity activity) {
        super(context, activity);
        model = new DrawingPresenter(activity, MultiPaneLayout.this);
        paneInset = Math.round(getDensity() * 48.0F);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(0xff222222);

        dialogView = new DialogView(context);

        // Children are added in drawing order. The list starts visible, the grid and detail pane
        // start hidden, and the dialog view, added last, sits above all panes.
        listPane = new ListPane(context, model);
        addView(listPane);

        gridPane = new GridPane(context, model);
        addView(gridPane);
        BaseLayout.hide(gridPane);

        detailPane = new ZoomView(context, activity, model);
        addView(detailPane);
        BaseLayout.hide(detailPane);

        addView(dialogView);
        BaseLayout.hide(dialogView);
    }

    @Override
    public void setDialog(final View view) {
        BaseLayout.show(dialogView);
        dialogView.setDialog(view);
        dialogView.bringToFront();
        invalidate();
        requestLayout();
    }

    @Override
    public void hideDialog() {
        // Clears the dialog content before hiding the overlay.
        dialogView.setDialog(null);
        BaseLayout.hide(dialogView);
        invalidate();
        requestLayout();
    }

    @Override
    public void onSketchChanged(final PaneManager root) {
        // Resumes the model's frames, then invalidates this view, the dialog, and every pane
        // together with its subtree.
        model.resumeFrames();
        invalidate();
        invalidateTree();
        dialogView.invalidate();
        listPane.invalidate();
        listPane.invalidateTree();
        gridPane.invalidate();
        gridPane.invalidateTree();
        detailPane.invalidate();
        detailPane.invalidateTree();
    }

    @Override
    public DrawingHandler getSketchBinding() {
        // The registry is keyed by this view; attachSketch stores the handler and
        // detachPresenter removes the entry.
        return AppServices.getMultiPane().findBinding((SketchListener) MultiPaneLayout.this);
    }

    @Override
    public void onSketchHidden(final PaneManager root) {
        model.disableFrames();
    }

    @Override
    public void attachSketch(final DrawingHandler drawing) {
        // Registers drawing as the back handler under this view; detachPresenter removes the same
        // entry.
        AppServices.getMultiPane().setBackHandler(MultiPaneLayout.this, drawing);
    }

    public void detachPresenter() {
        AppServices.getMultiPane().removeBackHandler(MultiPaneLayout.this);
    }

    void showGridFrame() {
        BaseLayout.hide(detailPane);
        BaseLayout.hide(listPane);
        BaseLayout.show(gridPane);
        // Drops the model from the detail pane while it is hidden; only showDetailFrame attaches
        // it.
        detailPane.setClient(null);
        invalidate();
        requestLayout();
    }

    void setActiveFrame(final int id) {
        // Ids 1, 2 and 3 select the list, grid and detail frames; any other id leaves the panes
        // unchanged.
        switch (id) {
            case 1: {
                showListFrame();
                break;
            }
            case 2: {
                showGridFrame();
                break;
            }
            case 3: {
                showDetailFrame();
                break;
            }
            default: {
                break;
            }
        }
    }

    int getActiveFrameId() {
        // Checks list, grid, then detail and returns the first visible pane's id, or 0 when none
        // is visible. These are the same ids setActiveFrame accepts.
        if (BaseLayout.isVisible(listPane)) {
            return 1;
        }
        if (BaseLayout.isVisible(gridPane)) {
            return 2;
        }
        if (BaseLayout.isVisible(detailPane)) {
            return 3;
        }
        return 0;
    }

    void setGridSelectedIndex(final int index) {
        gridPane.selectItem(index);
    }

    void setListSelectedIndex(final int index) {
        listPane.selectItem(index);
    }

    void showListFrame() {
        BaseLayout.hide(detailPane);
        BaseLayout.hide(gridPane);
        BaseLayout.show(listPane);
        detailPane.setClient(null);
        invalidate();
        requestLayout();
    }

    void showDetailFrame() {
        BaseLayout.hide(listPane);
        BaseLayout.hide(gridPane);
        BaseLayout.show(detailPane);
        detailPane.setClient(model);
        invalidate();
        requestLayout();
    }

    @Override
    public void refreshEditor() {
        // An editor refresh only pauses the detail pane.
        detailPane.onPause();
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // Never intercepts, so touches are always dispatched on to the children.
        return false;
    }

    // Reserves a paneInset strip: at the top in portrait, on the left or right in landscape.
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        final int l;
        final int t;
        final int r;
        final int b;
        final int w = right - left;
        final int h = bottom - top;
        int lf = 0, tf = 0, rf = 0;
        // In landscape with w 1920, h 1080 and paneInset 96, a left toolbar gives the rectangle
        // (96, 0, 1920, 1080) and a right toolbar gives (0, 0, 1824, 1080). In portrait the strip
        // is the top 96 pixels.
        if (w > h) {
            if (!AppServices.isRightToolbar()) {
                lf = paneInset;
            } else {
                rf = paneInset;
            }
        } else {
            tf = paneInset;
        }
        l = lf;
        t = tf;
        r = w - rf;
        b = h;
        dialogView.layout(l, t, r, b);
        listPane.layout(l, t, r, b);
        gridPane.layout(l, t, r, b);
        detailPane.layout(l, t, r, b);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child is measured against this view's full specs; the inset strip only comes into
        // play in onLayout.
        measureChild(dialogView, widthMeasureSpec, heightMeasureSpec);
        listPane.measure(widthMeasureSpec, heightMeasureSpec);
        measureChild(gridPane, widthMeasureSpec, heightMeasureSpec);
        measureChild(detailPane, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public int getMultiPaneViewId() {
        return 1;
    }

    @Override
    protected String getLogTag() {
        return "CV";
    }
}
