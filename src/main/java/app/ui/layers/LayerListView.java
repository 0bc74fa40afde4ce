package app.ui.layers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import app.doodle.editor.DoodleEditor;
import app.scene.Layer;
import app.sketch.local.Document;
import app.ui.toolbar.BaseFilterView;

/**
 * Column of layer rows inside the host's scroll container, the top layer first. A tap on a row
 * selects its layer; a row dragged after a long press moves its layer to where it is dropped.
 */
public class LayerListView extends BaseFilterView implements Document.DocumentListener {

    private final LayerListHost host;
    private final Document selectionStore;
    private final GestureDetector gestureDetector;

    /** The row under the finger, from ACTION_DOWN until the touch ends. */
    private ToggleLayout touchedRow;
    private float downY;
    private boolean dragging;

    public LayerListView(Context context, DoodleEditor editor, LayerListHost host) {
        super(context, editor.getActivity());
        this.host = host;
        this.selectionStore = editor.getHistoryManager();
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                touchedRow.select();
                refreshRows();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                dragging = true;
                // The scroll container must not take the drag over.
                getParent().requestDisallowInterceptTouchEvent(true);
                touchedRow.bringToFront();
            }
        });
        refreshItems();
    }

    /** Layers from top to bottom: the document lists them bottom first. */
    private List<Layer> topFirst() {
        List<Layer> layers = selectionStore.getLayers();
        List<Layer> rows = new ArrayList<>();
        if (layers != null) {
            for (int i = layers.size() - 1; i >= 0; i--) {
                rows.add(layers.get(i));
            }
        }
        return rows;
    }

    /** Listens to the document, so the rows follow added, removed and changed layers. */
    void attachListener() {
        selectionStore.addLayerListener(this);
    }

    /** Stops following the document; refreshItems listens again. */
    void detachListener() {
        selectionStore.removeLayerListener(this);
    }

    /** Builds one row per layer again. */
    void refreshItems() {
        attachListener();
        removeAllViews();
        for (Layer layer : topFirst()) {
            addView(new ToggleLayout(getContext(), app, host, layer));
        }
        requestLayout();
        invalidate();
    }

    /**
     * Whether the layer's row lies inside the visible part of the scrolled list, dragY being a
     * height inside that visible part.
     */
    boolean isItemVisible(Layer item, float dragY) {
        int index = topFirst().indexOf(item);
        if (index < 0) {
            return false;
        }
        int step = host.rowHeight + host.itemGap;
        int top = index * step - host.getListScrollY();
        return dragY >= top && dragY < top + host.rowHeight;
    }

    /**
     * Touches of a row: a tap selects its layer; after a long press the row follows the finger and
     * its layer moves to the place where it is dropped.
     */
    boolean onItemTouch(ToggleLayout row, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchedRow = row;
            downY = event.getRawY();
            dragging = false;
        }
        if (touchedRow != row) {
            return true;
        }
        gestureDetector.onTouchEvent(event);
        float dy = event.getRawY() - downY;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    row.setTranslationY(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dropRow(row, dy);
                }
                touchedRow = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                row.setTranslationY(0);
                touchedRow = null;
                requestLayout();
                break;
        }
        return true;
    }

    /** Moves the row's layer to the row place nearest to where it was dropped. */
    private void dropRow(ToggleLayout row, float dy) {
        row.setTranslationY(0);
        List<Layer> rows = topFirst();
        int from = rows.indexOf(row.item);
        int step = host.rowHeight + host.itemGap;
        int to = Math.max(0, Math.min(rows.size() - 1, from + Math.round(dy / step)));
        if (from >= 0 && to != from) {
            // Back in bottom-first order: the layer goes right after the layer below its new row,
            // or first when it becomes the bottom row.
            List<Layer> others = new ArrayList<>(rows);
            others.remove(row.item);
            Layer below = to < others.size() ? others.get(to) : null;
            selectionStore.moveLayer(row.item, below);
        }
        else {
            requestLayout();
        }
    }

    private void refreshRows() {
        for (int i = 0; i < getChildCount(); i++) {
            ((ToggleLayout) getChildAt(i)).refresh();
        }
    }

    @Override
    public void onLayersChanged() {
        refreshItems();
        host.bottomBar.onResume();
    }

    @Override
    public void onLayerUpdated(Layer layer) {
        refreshRows();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
        int height = Math.max(0, count * host.rowHeight + (count - 1) * host.itemGap);
        setMeasuredDimension(host.getContentWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are placed in child order; a dragged row was brought to the front, so the order is
        // taken from the document instead.
        int step = host.rowHeight + host.itemGap;
        List<Layer> rows = topFirst();
        for (int i = 0; i < getChildCount(); i++) {
            ToggleLayout row = (ToggleLayout) getChildAt(i);
            int top = Math.max(0, rows.indexOf(row.item)) * step;
            row.layout(0, top, row.getMeasuredWidth(), top + row.getMeasuredHeight());
        }
    }

    @Override
    protected String getLogTag() {
        return "LL";
    }
}
