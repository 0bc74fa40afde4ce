package app.permission;

/**
 * Represents a listener to notify of the result of a permissions request
 *
 */

public interface ResultCallback {

    /**
     * Invoked when results of the permissions request are available
     * @param req The PermissionRequest that initiated the callback
     * @param result The PermissionResult of the request
     */
    void onResult (PermissionRequest req, PermissionResult result);
}
