/*
 * PermissionPlugin that answers every call at once on the caller's thread: load reports a
 * dismissal, request reports acceptance, and isVisible is false.
 */
package app.stub;

import android.content.Context;

import app.core.AppActivity;

public class NoopPermissionPlugin extends NoopBase implements PermissionPlugin {

    public NoopPermissionPlugin( AppActivity host ) {
        super(host);
    }

    @Override
    public void load(Context res, PromptCallback callback) {
        // No view is produced, so the callback's onResult is never called.
        callback.onDismiss();
    }

    @Override
    public void request(PromptListener listener) {
        listener.onAccept();
    }

    @Override
    public boolean isVisible() {
        // No ad is ever shown.
        return false;
    }
}
