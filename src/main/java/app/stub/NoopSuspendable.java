package app.stub;

import app.core.AppActivity;

/**
 * Show and hide notifications are ignored.
 */
public class NoopSuspendable extends NoopBase implements SplashListener {

    public NoopSuspendable( AppActivity host) {
        super(host);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

}
