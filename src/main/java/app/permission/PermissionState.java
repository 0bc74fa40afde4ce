package app.permission;

import android.content.pm.PackageManager;

/**
 * PermissionState represents the state of a permission grant.
 *
 */

public class PermissionState {

    private final String name;
    private final int result;

    /**
     * Constructor
     * @param key The name of the permission
     * @param value The result value for the permission grant
     */
    public PermissionState (String key, int value) {
        // Neither value is checked; the name is stored as given.
        this.name = key;
        this.result = value;
    }

    /**
     * Gets the name of the permission
     * @return The permission name
     */
    public String getName() {
        return name;
    }

    /**
     * Indicates whether the permission in question has been granted
     *
     * @return True if the permission was granted; false otherwise.
     */
    public boolean isGranted() {
        // Any value other than PERMISSION_GRANTED, including PERMISSION_DENIED, counts as not
        // granted.
        return this.result == PackageManager.PERMISSION_GRANTED;
    }
}
