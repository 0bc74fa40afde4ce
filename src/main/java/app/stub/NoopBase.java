/*
 * Base class for the no-op stubs: it keeps the host activity for subclasses and gives onCreate2,
 * onPause, onResume and onDestroy empty bodies.
 */
package app.stub;

import android.os.Bundle;

import app.core.AppActivity;
import app.core.LifecycleHost;

public class NoopBase implements LifecycleHost {

    protected final AppActivity host;
    protected NoopBase( AppActivity host ) {
        this.host = host;
    }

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

}
