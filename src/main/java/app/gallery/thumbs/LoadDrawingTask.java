/*
 * Reads one drawing by key from the LocalSketchStore on a worker thread and hands the outcome to
 * the DrawingPresenter on the UI thread. On success it refreshes the image store's folders for the
 * record, then hides the status and applies the record; on failure it hides the status and shows
 * the message and detail as an error.
 */
package app.gallery.thumbs;

import b.a.a.c.cache.CacheResult;
import app.sketch.local.LocalSketchStore;
import app.scene.DrawingRecord;

/**
 * Background task for loading drawings.
 *
 */
class LoadDrawingTask implements Runnable {

    final DrawingPresenter presenter;
    final byte[] bytes;


    LoadDrawingTask(DrawingPresenter list, byte[] bytes) {
        this.presenter = list;
        this.bytes = bytes;
    }

    @Override
    public void run() {
        final LocalSketchStore dm = presenter.app.getDocumentStore();
        final CacheResult rr = dm.readSketch(bytes);

        if (rr.isOk()) {
            final DrawingRecord di = (DrawingRecord) rr.value;
            presenter.app.getImageStore().refreshFolders(di);

            presenter.app.runOnUi(new Runnable() {
                @Override
                public void run() {
                    presenter.dismissProgress();
                    presenter.applyLoadedDrawing(di, bytes);
                }
            });
        }
        else {
            // Built off the UI thread as "message (detail)" so the posted runnable only has to
            // show it.
            final String error = rr.message + " (" + rr.detail + ")";

            presenter.app.runOnUi(new Runnable() {
                @Override
                public void run() {
                    presenter.dismissProgress();
                    presenter.showError("Error loading drawing", error);
                }
            });
        }
    }
}
