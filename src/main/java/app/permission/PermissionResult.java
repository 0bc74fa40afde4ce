package app.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents the results of a permission request
 *
 */
public class PermissionResult {

    private final Map<String, PermissionState> grants;

    /**
     * Constructor
     * @param permissions The permissions requested
     * @param grantResults The results of the grant request
     */
    public PermissionResult(String[] permissions, int[] grantResults) {

        // grantResults must be at least as long as permissions or this throws; extra entries are
        // ignored, and a repeated name keeps its last result.
        Map<String, PermissionState> grants = new HashMap<>(permissions.length);

        for (int i = 0; i < permissions.length; i++) {
            grants.put(permissions[i], new PermissionState(permissions[i], grantResults[i]));
        }

        this.grants = grants;

    }

    /**
     * Returns true only if all requested permissions were granted.
     * @return true if every permission was granted; false otherwise
     */

    public boolean allGranted() {

        // An empty result counts as all granted.
        for (PermissionState grant: grants.values()) {
            if (!grant.isGranted()) return false;
        }

        return true;

    }

    /**
     * Returns true if the named permission was granted
     * @param permission The permission to test
     * @return true if it was granted; false otherwise
     */

    public boolean isGranted(String permission) {

        // A name that was not part of the request reads as not granted.
        PermissionState grant = grants.get(permission);
        return grant != null && grant.isGranted();

    }

    /**
     * Gets a list of PermissionStates.
     * @return The list of PermissionStates
     */
    public List<PermissionState> getGrants() {
        // Returns a fresh list in hash order, not request order; changes to it do not affect this
        // result.
        return new ArrayList<>(grants.values());
    }
}
