package app.stub;

import app.core.LifecycleHost;

/**
 * Lifecycle host that is also told when it is shown and hidden.
 */
public interface SplashListener extends LifecycleHost {

    void onShow();
    void onHide();

}
