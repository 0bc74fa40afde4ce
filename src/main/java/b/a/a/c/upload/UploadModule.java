/*
 * Ties one UploadClient, created here, to the host's module lifecycle, forwarding each of the four
 * lifecycle callbacks unchanged and exposing the client through getDelegate.
 */
package b.a.a.c.upload;

import android.os.Bundle;

import app.core.AppActivity;
import app.stub.ModuleLifecycle;

public class UploadModule implements ModuleLifecycle {

    private final AppActivity host;
    private final UploadClient client;

    public UploadModule(AppActivity host) {
        this.host = host;
        this.client = new UploadClient(host);
    }

    @Override
    public void onPause() {
        client.onPause();
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        client.onCreate2(savedInstanceState);
    }

    @Override
    public void onResume() {
        client.onResume();
    }

    @Override
    public void onDestroy() {
        client.onDestroy();
    }

    @Override
    public UploadClient getDelegate() {
        return client;
    }
}
