package app.stub;

import android.content.Context;

import app.core.AdView;
import app.core.LifecycleHost;

/**
 * A prompt plugin: the listener receives accept or reject, and the callback receives a view or a
 * dismissal.
 */
public interface PermissionPlugin extends LifecycleHost {

    interface PromptListener {
        void onAccept();
        void onReject();

    }

    interface PromptCallback {
        void onResult(AdView view);
        void onDismiss();
    }

    void setListener(PromptListener listener);

    void showPrompt(Context res, PromptCallback callback);


}
