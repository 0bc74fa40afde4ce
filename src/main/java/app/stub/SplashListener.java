package app.stub;

import app.core.LifecycleHost;

/**
 * The splash: loadFonts loads what it shows, onShow dismisses it.
 */
public interface SplashListener extends LifecycleHost {

    void onShow();
    void loadFonts();

}
