/*
 * Describes one permission request: the permission names, whether they are required, and the title
 * and rationale text used for the explanation dialog. The constructor fills in defaults for null
 * text, so the getters never return null.
 */
package app.permission;

import java.util.Arrays;

public class PermissionRequest {

    private final String[] permissions;
    private final boolean required;
    private final String title;
    private final String rationale;

    public PermissionRequest (String[] permissions, boolean required, String title, String rationale) {

        if (permissions == null) throw new NullPointerException("permissions");
        // Rejecting an empty array means every request names at least one permission.
        if (permissions.length == 0) throw new IllegalArgumentException("permissions");

        this.permissions = Arrays.copyOf(permissions, permissions.length);
        this.required = required;
        this.title = (title == null) ? "Permissions" : title;
        // An empty rationale tells PermissionManager to skip the explanation dialog and ask the
        // system directly.
        this.rationale = rationale == null ? "" : rationale;

    }

    public String[] getPermissions() {
        return  permissions;
    }

    public String getRationale() {
        return rationale;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRequired() {
        return required;
    }
}
