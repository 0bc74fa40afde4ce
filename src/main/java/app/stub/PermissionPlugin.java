package app.stub;

import android.content.Context;

import app.core.AdView;
import app.core.LifecycleHost;

/**
 * The ads: request asks for consent (the listener receives accept or reject), load asks for an ad
 * (the callback receives a view or a dismissal when there is none).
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

    void request(PromptListener listener);

    void load(Context res, PromptCallback callback);

    /**
     * Whether an ad is on screen.
     */
    boolean isVisible();


}
