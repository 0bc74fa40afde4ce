/*
 * Presents an ItemList to Android list widgets. getView recycles a ThumbnailView by rebinding it
 * to the item at the requested position. Count and items come straight from the list, and each id
 * is the position itself.
 */
package app.gallery.thumbs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

class ItemAdapter extends BaseAdapter implements ListAdapter {
    private final DrawingPresenter model;
    private final ItemList items;

    ItemAdapter(final DrawingPresenter model, final ItemList items) {
        this.model = model;
        this.items = items;
    }

    @Override
    public synchronized int getCount() {
        return items.getCount();
    }

    @Override
    public synchronized Object getItem(final int index) {
        return items.getItem(index);
    }

    @Override
    public synchronized long getItemId(final int index) {
        return index;
    }

    @Override
    public synchronized View getView(final int index, final View view, final ViewGroup container) {
        final ThumbItem item = items.getItem(index);
        // A recycled ThumbnailView is rebound, which cancels its pending load; any other view is
        // replaced with a new one.
        if (view instanceof ThumbnailView) {
            final ThumbnailView paneView = (ThumbnailView) view;
            paneView.setItemInfo(item);
            return paneView;
        }
        return new ThumbnailView(model.app.getActivity(), model, item);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
