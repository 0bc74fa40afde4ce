/*
 * Shows the explanation dialog for a permission request. PermissionManager builds the dialog,
 * calls setArgs with itself, the request's sequence number, the title and the rationale, and then
 * shows it. When the user presses the positive button, the dialog dismisses itself, tells the host
 * activity through onRationaleAccepted, and hands the sequence number back to the manager's
 * requestPending.
 */
package app.permission;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import app.core.AppActivity;
import digital.homelife.powerdoodle.R;

public class RationaleDialog extends DialogFragment {

    public static class RationaleArgs {

        private final PermissionManager manager;
        private final int requestCode;

        private final String title;
        private final String message;

        public RationaleArgs(PermissionManager manager, int requestCode, String title, String message) {

            this.manager = manager;
            this.requestCode = requestCode;

            this.title = title;
            this.message = message;
        }

    }

    /**
     * Held in a plain field rather than the fragment's argument bundle, so it is null when the
     * system recreates the fragment on its own.
     */
    private volatile RationaleArgs args;
    private static final String TAG="PDF";

    /**
     * Returns null until setArgs has been called; onCreateDialog checks args before calling it.
     */
    AppActivity getHostActivity() {
        if (args == null) return null;
        return args.manager.getHost();
    }
    /**
     * Sets the arguments for the dialog fragment
     */
    public void setArgs(RationaleArgs args) {
        this.args = args;
    }

    /**
     * Overridden for onCreateDialog.
     * @param savedInstanceState The current instance state.
     * @return The created Dialog object.
     */

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (args == null) {
            // Recreated by the system without arguments; nothing to show.
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }

        // The resource prefix is joined directly to the request's title, with no separator added.
        String titlePrefix = getHostActivity().getString( R.string.perm_dlg_title_prefix );

        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        builder.setTitle(titlePrefix + args.title)
            .setMessage(args.message)

            .setPositiveButton(getHostActivity().getString( R.string.perm_dlg_btn_label ), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // When the USER clicks OK, we let the system actually request grant

                    RationaleDialog.this.dismissAllowingStateLoss();
                    RationaleDialog.this.getHostActivity().onRationaleAccepted();
                    // The manager drops this call if it has moved on, because the code must equal
                    // the sequence number of its current request.
                    args.manager.requestPending(args.requestCode);

                }

            });

        return builder.create();

    }
}
