/*
 * Asks whether to leave the app with an alert that has Exit and Cancel buttons, and reports the
 * answer through an ExitCallback set with setListener. Both notify methods clear the listener
 * after calling it, so the callback hears at most one of onExit or onCancel. Pressing Exit calls
 * onExit, and the dismissal that follows finds the listener gone and sends nothing. Any other
 * dismissal calls onCancel on a listener that is still set.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import app.doodle.editor.DoodleEditor;

public class ExitConfirmDialogFragment extends DialogFragment {
    private DoodleEditor host;
    private ExitCallback listener;

    public static ExitConfirmDialogFragment newInstance() {
        ExitConfirmDialogFragment f=new ExitConfirmDialogFragment();
        return f;
    }

    private void notifyCancel() {
        if (this.listener!=null) {
            this.listener.onCancel();
            // Clearing the field is what stops the later onDismiss call from reporting a second
            // result.
            this.listener=null;
        }
    }

    private void notifyExit() {
        if (this.listener!=null) {
            this.listener.onExit();
            this.listener=null;
        }
    }

    public DoodleEditor getEditor() {
        return this.host;
    }

    public void setEditor(DoodleEditor host) {
        this.host=host;
    }

    public void setListener(ExitCallback cb) {
        this.listener=cb;
    }

    public ExitCallback getListener() {
        return this.listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (host == null) {
            // Recreated by the system without its editor; nothing to show.
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder builder=
            new AlertDialog.Builder(this.host.getActivity());
        builder.setTitle("Exit "+((this.host==null)?"Power Doodle":
            this.host.getActivity().getAppConfig().getAppName())+"?");
        builder.setPositiveButton("Exit",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog,int which) {
                notifyExit();
                host.onDialogDismissed();
            }
        });
        builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog,int which) {
                notifyCancel();
                host.onDialogDismissed();
            }
        });
        Drawable alertIcon=this.getResources().getDrawable(
            android.R.drawable.ic_dialog_alert);
        builder.setIcon(alertIcon);
        AlertDialog d=builder.create();
        // Fixes the window width at 300 units scaled by the activity's density factor, for example
        // 600px at a factor of 2, while the height follows the content.
        int w=Math.round(300.0f*this.host.getActivity().getDensityScale(this.host.getDisplayMetrics2()));
        d.getWindow().setLayout(w,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        return d;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reports cancel only when no button has already used up the listener, for example after a
        // back press.
        this.notifyCancel();
        if (this.host!=null) {
            this.host.onDialogDismissed();
        }
    }

    public static interface ExitCallback {
        public void onExit();
        public void onCancel();
    }
}
