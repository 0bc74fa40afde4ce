package app.ui.toolbar;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import app.core.AppActivity;
import app.gallery.thumbs.MultiPaneLayout;
import app.help.HelpView;
import app.ui.widget.BackHandlerStack;

/**
 * Shows one of three panes at a time (0 editor, 1 gallery, 2 help), each full size. Back presses go
 * to the active pane: first to the handlers pushed for it, then to the handler set for it; back
 * that the gallery or help pane leaves unhandled returns to the editor.
 */
public class PaneManager extends BaseFilterView implements DrawingHandler {
    private final EditorLayout editView;
    private final MultiPaneLayout collectionView;
    private final HelpView helpView;
    /**
     * Index 0 is the editor: the fallback for unknown ids and where unhandled back goes.
     */
    private final SketchListener[] panes;
    private final SparseArray<DrawingHandler> bindings = new SparseArray<>();
    /**
     * One stack per pane id, made in the constructor; pushing or popping for any other pane
     * throws, since get returns null.
     */
    private final SparseArray<BackHandlerStack> stacks = new SparseArray<>();
    private SketchListener activePane;

    public PaneManager(Context context, AppActivity activity) {
        super(context, activity);
        editView = new EditorLayout(context, activity);
        collectionView = new MultiPaneLayout(context, activity);
        helpView = new HelpView(context, activity);
        panes = new SketchListener[] { editView, collectionView, helpView };
        // Every pane starts GONE, so measure and layout skip all but the active one.
        for (SketchListener pane : panes) {
            final View view = (View) pane;
            view.setVisibility(GONE);
            addView(view);
            stacks.put(pane.getMultiPaneViewId(), new BackHandlerStack());
        }
        // activePane is still null here, so nothing is hidden first.
        setActivePane(0);
    }

    @Override
    protected String getLogTag() {
        return "PaneManager";
    }

    public EditorLayout getEditView() {
        return editView;
    }

    public MultiPaneLayout getCollectionView() {
        return collectionView;
    }

    public HelpView getHelpView() {
        return helpView;
    }

    public SketchListener getActivePane() {
        return activePane;
    }

    public int getActivePaneId() {
        return (activePane == null) ? 0 : activePane.getMultiPaneViewId();
    }

    /** Unknown ids show the editor. **/
    public void setActivePane(int id) {
        SketchListener pane = panes[0];
        for (SketchListener p : panes) {
            if (p.getMultiPaneViewId() == id) {
                pane = p;
            }
        }
        restorePane(pane);
    }

    /** Shows the pane, hiding the one shown before. **/
    public void restorePane(SketchListener pane) {
        final SketchListener old = activePane;
        // Showing the already active pane again skips onSketchHidden but still calls
        // onSketchChanged and requests a layout.
        if (old != null && old != pane) {
            ((View) old).setVisibility(GONE);
            old.onSketchHidden(this);
        }
        activePane = pane;
        ((View) pane).setVisibility(VISIBLE);
        pane.onSketchChanged(this);
        requestLayout();
        // The activity bar shows the active pane's toolbar.
        final ToolbarState toolbar = app.getToolbar(pane.getMultiPaneViewId());
        if (toolbar != null) {
            toolbar.notifyChanged();
        }
    }

    /** Makes the pane the active one. **/
    public void attach(SketchListener pane) {
        restorePane(pane);
    }

    public void setBackHandler(SketchListener pane, DrawingHandler handler) {
        bindings.put(pane.getMultiPaneViewId(), handler);
    }

    public DrawingHandler findBinding(SketchListener pane) {
        return bindings.get(pane.getMultiPaneViewId());
    }

    public void removeBackHandler(SketchListener pane) {
        bindings.remove(pane.getMultiPaneViewId());
    }

    public void pushBackHandler(SketchListener pane, DrawingHandler handler) {
        stacks.get(pane.getMultiPaneViewId()).push(handler);
    }

    public DrawingHandler popBackHandler(SketchListener pane) {
        return stacks.get(pane.getMultiPaneViewId()).pop();
    }

    @Override
    public boolean handleBack() {
        final SketchListener pane = activePane;
        if (pane == null) {
            return false;
        }
        // Pushed handlers get the press before the bound one; only if neither takes it does a
        // gallery or help pane fall back to the editor.
        if (stacks.get(pane.getMultiPaneViewId()).handleBack()) {
            return true;
        }
        final DrawingHandler binding = findBinding(pane);
        if (binding != null && binding.handleBack()) {
            return true;
        }
        if (pane != panes[0]) {
            setActivePane(0);
            return true;
        }
        // Back that nothing takes in the editor is reported as not handled.
        return false;
    }

    /**
     * Releases all three panes, shown or not; their views stay attached.
     */
    public void destroy() {
        for (SketchListener pane : panes) {
            pane.release();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are used: every visible child is measured EXACTLY at this view's full
        // size, whatever mode the parent gave.
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);
        final int ws = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        final int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        for (int i = 0, n = getChildCount(); i < n; ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(ws, hs);
            }
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0, n = getChildCount(); i < n; ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Children are laid out in this view's own coordinates, so each starts at 0, 0.
                child.layout(0, 0, r - l, b - t);
            }
        }
    }
}
