package app.doodle.editor;

import android.renderscript.RenderScript;

import app.core.AppActivity;

/**
 * The editor's current task, holding the RenderScript context the image filters share;
 * DoodleEditor starts one in onCreate and cancels it on pause, which releases the context.
 */
public final class FilterTask {
    private final AppActivity activity;
    private RenderScript renderScript;
    private volatile boolean cancelled;

    public FilterTask(final AppActivity activity) {
        this.activity = activity;
    }

    /**
     * Made on first use; throws when the device gives no RenderScript context.
     */
    public synchronized RenderScript getRenderScript() {
        // Locked so that threads asking at once share one context rather than each making one.
        if (renderScript == null) {
            renderScript = RenderScript.create(activity);
        }
        return renderScript;
    }

    public synchronized void cancel() {
        cancelled = true;
        // Reset to null after destroy, so a second cancel doesn't destroy the context again.
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }
}
