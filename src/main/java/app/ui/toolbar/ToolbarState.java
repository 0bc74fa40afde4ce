package app.ui.toolbar;

import android.util.SparseArray;

import app.core.AppController;

/**
 * The action bar model of one pane: actions by id, made on first use, and an enabled flag for the
 * whole bar.
 */
public final class ToolbarState {
    private final SparseArray<ActionEvent> actions = new SparseArray<>();
    private final AppController app;
    private boolean enabled = true;
    private Runnable changeListener;

    public ToolbarState(AppController app) {
        this.app = app;
    }

    /**
     * Same id, same ActionEvent: the first call makes it and later calls return it.
     */
    public synchronized ActionEvent getAction(int id) {
        ActionEvent action = actions.get(id);
        if (action == null) {
            action = new ActionEvent(this, id);
            actions.put(id, action);
        }
        return action;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Notifies even when the flag does not change.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyChanged();
    }

    /** The listener runs on the UI thread after each change of an enabled flag. **/
    public void setChangeListener(Runnable listener) {
        changeListener = listener;
    }

    void notifyChanged() {
        // Read once, so the listener posted is the one just checked, even if another thread
        // replaces it meanwhile.
        final Runnable listener = changeListener;
        if (listener != null) {
            app.runOnUi(listener);
        }
    }

    /**
     * Ids with no action yet get one made; an empty list does nothing.
     */
    public void setActionsEnabled(boolean enabled, int... ids) {
        for (int id : ids) {
            getAction(id).setEnabled(enabled);
        }
    }
}
