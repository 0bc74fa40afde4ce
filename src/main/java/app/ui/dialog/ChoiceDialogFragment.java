/*
 * Shows a two-option dialog. Its body is a ChoiceDialogView, built in onCreateView from the title
 * and labels that newInstance stored in the fragment arguments. The fragment holds its own
 * listener until the view exists and then hands it to the view. From then on, getChoice and
 * getChoiceListener read from the view. On dismissal it first tells the host's controller, then
 * reports -1 to the view's listener, if one is set.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.AppActivity;
import app.doodle.editor.DoodleEditor;
import app.ui.dialog2.ChoiceDialog;

public class ChoiceDialogFragment extends DialogFragment implements ChoiceDialog {
    private ChoiceListener choiceListener;
    private AppActivity host;
    private String choice1;
    private String choice2;
    private String title;
    private ChoiceDialogView dialogView;

    public static ChoiceDialogFragment newInstance(
        String title,
        String choice1,
        String choice2
    ) {
        // The strings go into the arguments bundle rather than into fields because the framework
        // keeps a fragment's arguments when it recreates the fragment, and onCreate reads them
        // back from there.
        Bundle bundle=new Bundle();
        bundle.putString("title", title);
        bundle.putString("choice1", choice1);
        bundle.putString("choice2", choice2);
        ChoiceDialogFragment f=new ChoiceDialogFragment();
        f.setArguments(bundle);
        return f;
    }

    public synchronized String getChoice1() {
        return this.choice1;
    }

    public synchronized String getChoice2() {
        return this.choice2;
    }

    public synchronized String getTitle() {
        return this.title;
    }

    @Override
    public int getChoice() {
        ChoiceDialogView v=this.dialogView;
        // Before onCreateView has run there is no view, so the result is -1, the same value a new
        // view starts with.
        return (v==null?-1:v.getChoice());
    }

    @Override
    public ChoiceListener getChoiceListener() {
        ChoiceDialogView v=this.dialogView;
        return (v==null?this.choiceListener:v.getChoiceListener());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is not retained, so after recreation choiceListener, which is not in the
        // bundle, stays null until setChoiceListener is called again.
        this.setRetainInstance(false);
        this.setStyle(DialogFragment.STYLE_NO_TITLE,this.getTheme());
        // The activity must be an AppActivity, and onDismiss also needs its controller to be a
        // DoodleEditor, or the casts throw ClassCastException.
        this.host=((AppActivity)this.getActivity());
        Bundle b=this.getArguments();
        this.title=b.getString("title");
        this.choice1=b.getString("choice1");
        this.choice2=b.getString("choice2");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog=super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        this.dialogView=new ChoiceDialogView(
            this.getActivity(),this.host,this.title,
            this.choice1,this.choice2,8);
        // Copies a listener that was set before the view existed; after this, setChoiceListener
        // updates both places.
        this.dialogView.setChoiceListener(this.choiceListener);
        return this.dialogView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.host!=null) {
            DoodleEditor c=(DoodleEditor)this.host.getAppController();
            if (c!=null) {
                c.onDialogDismissed();
            }
        }
        // This runs on every dismissal, so a listener that already got 0 or 1 from a button press
        // still receives -1 when the dialog closes.
        if (this.dialogView!=null&&this.dialogView.getChoiceListener()!=null) {
            this.dialogView.getChoiceListener().onChoice(
                this.dialogView,-1);
        }
    }

    @Override
    public void setChoiceListener(ChoiceListener l) {
        this.choiceListener=l;
        if (this.dialogView!=null) {
            this.dialogView.setChoiceListener(l);
        }
    }
}
