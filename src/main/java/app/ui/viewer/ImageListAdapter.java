/*
 * Serves a list of Uris as the image grid's data. It rebinds recycled ImageCellView instances to a
 * new Uri, and creates a new cell only when there is nothing to reuse. setImageUris() swaps the
 * whole list reference and notifies the grid.
 */
package app.ui.viewer;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.List;

/** Adapter supplying the image cells of the ImageGridView */
public class ImageListAdapter extends BaseAdapter implements ListAdapter {
    private final ImageGridView host;
    /**
     * volatile makes a list set on another thread visible to the UI thread. The reference is
     * stored as given.
     */
    private volatile List<Uri> imageUris;

    public ImageListAdapter(ImageGridView host) {
        this.host = host;
    }

    public void setImageUris(List<Uri> imageUris) {
        this.imageUris = imageUris;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before any list is set the adapter reports zero items, so the grid does not call
        // getView().
        return (imageUris == null) ? 0 : imageUris.size();
    }

    @Override
    public Uri getItem(int position) {
        return imageUris.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Uri uri = imageUris.get(position);
        // Reusing the cell goes through setImage(), which cancels the old cell's pending load
        // before starting a new one.
        if (convertView instanceof ImageCellView) {
            ((ImageCellView) convertView).setImage(uri);
            return convertView;
        }
        return new ImageCellView(host.getContext(), host.getAppActivity(), host, uri);
    }
}
