package app.stub;

import android.os.Bundle;

import b.a.a.c.upload.UploadClient;

public class NoopModule implements ModuleLifecycle {

    @Override
    public void onCreate() {
    }

    @Override
    public void onRestoreState(Bundle savedState) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public UploadClient getDelegate() {
        // There is never a delegate; callers must handle null.
        return null;
    }


}
