package app.ui.toolbar;

/**
 * One action of a {@link ToolbarState}: an id, an enabled flag and the listener told when the
 * action is chosen.
 */
public final class ActionEvent {
    public interface ActionListener {
        void onActionSelected(ActionEvent action);
    }

    private final ToolbarState toolbar;
    private final int id;
    /**
     * False until setEnabled(true), so a new action ignores select.
     */
    private boolean enabled;
    private ActionListener listener;

    ActionEvent(ToolbarState toolbar, int id) {
        this.toolbar = toolbar;
        this.id = id;
    }

    public int getActionId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // The toolbar is notified on every call, even when the value does not change.
        this.enabled = enabled;
        toolbar.notifyChanged();
    }

    public ActionListener getListener() {
        return listener;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /** Tells the listener, if the action and its toolbar are enabled. **/
    public void select() {
        // Read once, so the null check and the call use the same listener.
        final ActionListener listener = this.listener;
        if (enabled && toolbar.isEnabled() && listener != null) {
            listener.onActionSelected(this);
        }
    }
}
