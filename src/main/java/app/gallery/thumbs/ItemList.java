/*
 * Keeps a copy of a filename array and turns each name into a ThumbItem on request, caching items
 * by the byte key decoded from the name. Items not yet cached come from the model's saveDrawing,
 * so setModel must be called before getItem. setFilenames replaces the names and empties the
 * cache, and all public methods synchronize on the list.
 */
package app.gallery.thumbs;

import android.util.Log;

import app.util.ByteString;
import app.util.Utf8Codec;

import java.util.HashMap;
import java.util.Map;

public class ItemList {
    private String[] filenames;
    private DrawingPresenter model;
    private final Map<ByteString, ThumbItem> itemCache = new HashMap<>(4096);

    private byte[] decodeFilename(final int index) {
        String name = filenames[index];
        // Drops a trailing .jpg or .png and one leading 'X' before handing the rest to
        // Utf8Codec.decodeHex, so "X0a1b.jpg" becomes "0a1b". A decoding exception is logged and
        // yields null.
        if (name.endsWith(".jpg") || name.endsWith(".png")) {
            name = name.substring(0, name.length() - 4);
        }
        if (name.charAt(0) == 'X') {
            name = name.substring(1);
        }

        try {
            return Utf8Codec.decodeHex(name);
        } catch (final Exception e) {
            Log.e("ILD", "error decoding filename " + name);
            return null;
        }
    }

    public synchronized int getCount() {
        if (filenames == null) {
            return 0;
        }
        return filenames.length;
    }

    public synchronized ThumbItem getItem(final int index) {
        final String filename = filenames[index];
        final byte[] bytes = decodeFilename(index);
        final ByteString key = ByteString.wrap(bytes);
        ThumbItem item = itemCache.get(key);
        if (item == null) {
            item = model.saveDrawing(filename, bytes);
            itemCache.put(key, item);
        }
        return item;
    }

    public synchronized void setModel(final DrawingPresenter model) {
        this.model = model;
    }

    public synchronized void setFilenames(final String[] filenames) {
        itemCache.clear();
        if (null != filenames) {
            this.filenames = filenames.clone();
        } else {
            this.filenames = new String[0];
        }
    }

    public synchronized DrawingPresenter getModel() {
        return model;
    }
}
