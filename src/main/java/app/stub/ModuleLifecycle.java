/*
 * Lifecycle hooks plus an UploadClient delegate, which may be null.
 */
package app.stub;

import app.core.LifecycleHost;
import b.a.a.c.upload.UploadClient;

public interface ModuleLifecycle extends LifecycleHost {
    UploadClient getDelegate();
}
