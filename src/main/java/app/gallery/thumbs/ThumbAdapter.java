/*
 * Feeds the ItemList's ThumbItem entries to a list or grid, one ThumbCell per position. A recycled
 * ThumbCell is rebound with bindThumb instead of building a new cell. Count, item, ID and view
 * lookups are synchronized on the adapter.
 */
package app.gallery.thumbs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Adapter for displaying items.
 */
class ThumbAdapter extends BaseAdapter implements ListAdapter {

  private final DrawingPresenter config;
  private final ItemList source;

  ThumbAdapter(DrawingPresenter config, ItemList source) {
    this.config = config;
    this.source = source;
  }

  @Override
  public synchronized int getCount() {
    return source.getCount();
  }

  @Override
  public synchronized Object getItem(int position) {
    return source.getItem(position);
  }

  @Override
  public synchronized long getItemId(int position) {
    // IDs are positions, so an item's ID changes when entries before it are added or removed.
    return position;
  }

  @Override
  public synchronized View getView(int position, View convertView, ViewGroup parent) {
    ThumbItem thumb = source.getItem(position);
    if (convertView instanceof ThumbCell) {
      ThumbCell cell = (ThumbCell)convertView;
      cell.bindThumb(thumb);
      return cell;
    }
    return new ThumbCell(config.app.getActivity(), config, thumb);
  }

  @Override
  public int getViewTypeCount() {
    return 1;
  }
}
