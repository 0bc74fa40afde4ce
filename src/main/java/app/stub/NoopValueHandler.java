/*
 * ValueHandler that completes verification at once, without checking anything.
 */
package app.stub;

import app.core.AppActivity;
import app.core.LicenseListener;

public class NoopValueHandler extends NoopBase implements ValueHandler {


    public NoopValueHandler( AppActivity host ) {
        super(host);
    }

    @Override
    public void verify(LicenseListener callback) {
        // Reports the fixed value 99 synchronously.
        callback.onComplete(99);
    }
}
