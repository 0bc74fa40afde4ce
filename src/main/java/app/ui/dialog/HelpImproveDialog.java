/*
 * Shows a notice, with a single OK button, that anonymous usage statistics are collected and where
 * to turn collection off. The DismissCallback fires at most once because the OK handler and
 * onDismiss share the notified flag. Pressing OK notifies at once and the dismissal that follows
 * skips it; closing without OK notifies from onDismiss. The editor, set through setEditor,
 * supplies the app name and icon.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import app.doodle.editor.DoodleEditor;

public class HelpImproveDialog extends DialogFragment {
    private DoodleEditor host;
    // set once the callback has been told, so it is not notified twice
    private boolean notified;
    private DismissCallback callback;

    public static HelpImproveDialog newInstance() {
        HelpImproveDialog f=new HelpImproveDialog();
        return f;
    }

    public DoodleEditor getEditor() {
        return this.host;
    }

    public void setEditor(DoodleEditor host) {
        this.host=host;
    }

    public void setCallback(DismissCallback cb) {
        this.callback=cb;
    }

    public DismissCallback getCallback() {
        return this.callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (host == null) {
            // Recreated by the system without its editor; nothing to show.
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder builder=new AlertDialog.Builder(this.host.getActivity());
        // The app name is read once and inserted three times: once in the title and twice in the
        // message.
        final String n=this.host.getActivity().getAppConfig().getAppName();
        builder.setTitle("Help Improve "+n+"!");
        builder.setMessage("To help improve future versions, "
            +n+" collects anonymous usage statistics and uploads them periodically when a WiFi connection is available. The statistics contain no personally-identifiable information, and are used only in aggregate form. However, if you would rather not participate, you may disable collection on the  "
            +"Preferences"
            +" page, accessible from "+n+"'s menu.");
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set before the callback runs so that onDismiss, which follows the button click,
                // does not call it a second time.
                notified = true;
                // Like onDismiss, this call only notifies a callback that has been set.
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });
        builder.setIcon(this.host.getActivity().getAppIcon());
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.host!=null) {
            // The editor is told of every dismissal, whether or not OK was pressed and whether or
            // not a callback is set.
            this.host.onDialogDismissed();
        }
        if (this.callback!=null) {
            if (!notified) {
                notified = true;
                this.callback.onDismissed();
            }
        }
    }

    public static interface DismissCallback {
        public void onDismissed();
    }
}
