/*
 * ValueProvider that never installs anything: install succeeds at once, checkInstallNeeded answers
 * false, and isAvailable is false.
 */
package app.stub;

import app.core.AppActivity;
import app.core.ResultCallback;

public class NoopValueProvider extends NoopBase implements ValueProvider {


    public NoopValueProvider( AppActivity host ) {
        super(host);
    }

    @Override
    public void install(ResultCallback<?> callback) {
        // Null is the only value a wildcard-typed callback can accept.
        callback.onSuccess(null);
    }

    @Override
    public void checkInstallNeeded(ResultCallback<Boolean> callback) {
        callback.onSuccess(false);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
