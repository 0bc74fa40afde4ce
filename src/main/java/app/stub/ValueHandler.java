/*
 * Lifecycle-bound contract with one verify call, which reports to a LicenseListener.
 */
package app.stub;

import app.core.LicenseListener;
import app.core.LifecycleHost;

public interface ValueHandler extends LifecycleHost {

    void verify( LicenseListener callback );

}
