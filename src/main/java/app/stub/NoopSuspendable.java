/*
 * SplashListener whose onShow and loadFonts do nothing; lifecycle hooks come empty from NoopBase.
 */
package app.stub;

import app.core.AppActivity;

/**
 * Showing and font loading are ignored.
 */
public class NoopSuspendable extends NoopBase implements SplashListener {

    public NoopSuspendable( AppActivity host) {
        super(host);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void loadFonts() {

    }

}
