/*
 * Hosts any BaseDialog as the content of a title-less dialog fragment. The view must be handed
 * over with setDialogView before onCreateView. It is not saved in the arguments, so a fragment
 * recreated by the framework has none and falls back to the default view with a logged error. On
 * dismissal it tells the host activity, then the dialog view's close listener if one is set.
 */
package app.ui.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.core.AppActivity;
import app.core.AppController;
import app.ui.toolbar.BaseDialog;

public class DialogWrapperFragment
extends DialogFragment {
    private AppController host;
    private BaseDialog dialogView;

    public static DialogWrapperFragment newInstance() {
        DialogWrapperFragment f=new DialogWrapperFragment();
        return f;
    }

    public BaseDialog getDialogView() {
        return this.dialogView;
    }

    public void setDialogView(BaseDialog dialog) {
        this.dialogView=dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the soft keyboard hidden when the dialog first appears, so an editable body does
        // not raise it on its own.
        this.getDialog().getWindow()
            .setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(false);
        this.setStyle(
            DialogFragment.STYLE_NO_TITLE,this.getTheme());
        // The controller is captured here at creation; onDismiss reaches the activity back through
        // it.
        this.host=((AppActivity)this.getActivity()).getAppController();
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        if (this.dialogView==null) {
            Log.e("DWF","No dialog set for dialog wrapper");
            return super.onCreateView(inflater,container,savedInstanceState);
        }
        BaseDialog v=this.dialogView;
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.host!=null) {
            this.host.getActivity().onDialogDismissed();
        }
        if (this.dialogView!=null&&this.dialogView.getCloseListener()!=null) {
            this.dialogView.getCloseListener().onClose(this.dialogView);
        }
    }
}
