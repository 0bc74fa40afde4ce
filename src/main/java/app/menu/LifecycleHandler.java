/*
 * Callback that Menu calls on its owner to close the menu.
 */
package app.menu;

public interface LifecycleHandler {
    void onDismiss();
}
