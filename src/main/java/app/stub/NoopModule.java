/*
 * ModuleLifecycle with empty lifecycle hooks and no delegate.
 */
package app.stub;

import android.os.Bundle;

import b.a.a.c.upload.UploadClient;

public class NoopModule implements ModuleLifecycle {

    @Override
    public void onCreate2(Bundle savedInstanceState) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public UploadClient getDelegate() {
        // Callers of getDelegate must handle a missing UploadClient.
        return null;
    }


}
