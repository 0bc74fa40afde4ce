/*
 * Lifecycle-bound contract for installing, checking through a Boolean callback whether
 * installation is needed, and reporting availability.
 */
package app.stub;

import app.core.LifecycleHost;
import app.core.ResultCallback;

public interface ValueProvider extends LifecycleHost {

    void install(ResultCallback<?> callback);
    void checkInstallNeeded(ResultCallback<Boolean> callback);

    boolean isAvailable();

}
