/*
 * Creates a KeyValueStore for the host in onCreate2 and forwards the remaining lifecycle callbacks
 * to it, so onCreate2 must run before they do.
 */
package app.storage;

import android.os.Bundle;

public class LifecycleStorage implements app.core.LifecycleHost {

    private final app.core.AppActivity host;

    /**
     * Null until onCreate2 runs, so getTracker returns null before that.
     */
    private volatile app.storage.KeyValueStore tracker;

    public LifecycleStorage(app.core.AppActivity host) {
        this.host = host;
    }

    @Override
    public void onPause() {
        this.tracker.onPause();
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        this.tracker = new app.storage.KeyValueStore(host);
        this.tracker.onCreate2(savedInstanceState);
    }

    @Override
    public void onResume() {
        this.tracker.onResume();
    }

    @Override
    public void onDestroy() {
        this.tracker.onDestroy();
    }

    public app.storage.KeyValueStore getTracker() {
        return tracker;
    }
}
