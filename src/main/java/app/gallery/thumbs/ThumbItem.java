/*
 * Represents one gallery entry by file name, key and timestamp, along with its NoteEntry and a
 * weakly held thumbnail bitmap. getBitmap only reads the cache, loadBitmap fills it synchronously
 * from the document store, and requestBitmap loads the file asynchronously through the editor's
 * pending tool. Every method that touches the cache or info locks the item.
 */
package app.gallery.thumbs;

import android.graphics.Bitmap;

import app.doodle.editor.DoodleEditor;
import app.ui.toolbar.LoadCallback;

import app.net.message.NoteEntry;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

public class ThumbItem {

  public final String fileName;
  public final long timestamp;

  final byte[] key;

  private NoteEntry info;
  /**
   * The reference is weak, so the garbage collector may drop the bitmap, and the next loadBitmap
   * then reloads it.
   */
  private WeakReference<Bitmap> cachedBitmap;

  public ThumbItem(String fileName, byte[] key, long timestamp) {
    this.fileName = fileName;
    this.key = key;
    this.timestamp = timestamp;
  }

  public synchronized Bitmap getBitmap() {
    if (null == cachedBitmap) return null;
    Bitmap bitmap = cachedBitmap.get();
    if (null != bitmap) return bitmap;
    return null;
  }

  public synchronized Bitmap loadBitmap(DoodleEditor editor) {
    if (null != cachedBitmap) {
      Bitmap bitmap = cachedBitmap.get();
      if (null != bitmap) return bitmap;
    }
    Bitmap bitmap = editor.getDocumentStore().loadThumbnail(fileName);
    cachedBitmap = new WeakReference<>(bitmap);
    return bitmap;
  }

  public synchronized Future<Bitmap> requestBitmap(DoodleEditor editor, final LoadCallback callback) {
    // A cached bitmap is passed to the callback at once, and the file load below is started either
    // way.
    if (null != cachedBitmap) {
      Bitmap bitmap = cachedBitmap.get();
      if (null != bitmap) callback.onLoaded(bitmap);
    }
    final File file = editor.getToolByName("sketch-thumbs").resolveFile(fileName);
    return editor.getPendingTool().loadFile(file, new LoadCallback() {
      @Override
      public void onLoaded(Object result) {
        Bitmap bitmap = (Bitmap)result;
        callback.onLoaded(bitmap);
      }

      @Override
      public void onError(String error) {
        callback.onError(error);
      }
    });
  }

  public synchronized void setBitmap(Bitmap bitmap) {
    // Passing null clears the cache.
    cachedBitmap = null != bitmap ? new WeakReference<>(bitmap) : null;
  }

  public synchronized void setInfo(NoteEntry info) {
    this.info = info;
  }

  public synchronized NoteEntry getInfo() {
    return info;
  }
}
