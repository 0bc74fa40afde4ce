/*
 * Does the same background read as LoadDrawingTask but reports through a LoadCallback: success
 * applies the record and then calls onLoaded with null, failure calls onError with the combined
 * message instead of showing an error itself.
 */
package app.gallery.thumbs;

import b.a.a.c.cache.CacheResult;
import app.ui.toolbar.LoadCallback;
import app.scene.DrawingRecord;

class LoadItemTask implements Runnable {

    final DrawingPresenter presenter;
    final byte[] bytes;
    final LoadCallback callback;


    LoadItemTask(DrawingPresenter list, byte[] bytes, LoadCallback callback) {
        this.presenter = list;
        this.bytes = bytes;
        this.callback = callback;
    }

    @Override
    public void run() {
        final CacheResult rr = presenter.app.getDocumentStore().readSketch(bytes);

        // Success is tested here as status 0, where LoadDrawingTask calls isOk().
        if (rr.status == 0) {
            final DrawingRecord di = (DrawingRecord) rr.value;
            presenter.app.getImageStore().refreshFolders(di);

            presenter.app.runOnUi(new Runnable() {
                @Override
                public void run() {
                    presenter.dismissProgress();
                    presenter.applyLoadedDrawing(di, bytes);
                    // Called after applyLoadedDrawing so the callback already sees currentRecord
                    // set, which previewItem and loadForSharing rely on.
                    callback.onLoaded(null);
                }
            });
        }
        else
        {
            final String error = rr.message + " (" + rr.detail + ")";

            presenter.app.runOnUi(new Runnable() {
                @Override
                public void run() {
                    presenter.dismissProgress();
                    callback.onError(error);
                }
            });
        }
    }
}
