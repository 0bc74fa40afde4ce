package app.doodle.editor;

import app.core.AppActivity;

/**
 * The editor's current task; DoodleEditor starts one in onCreate and cancels it on pause.
 */
public final class FilterTask {
    private volatile boolean cancelled;

    public FilterTask(final AppActivity activity) {
    }

    public void cancel() {
        cancelled = true;
    }
}
