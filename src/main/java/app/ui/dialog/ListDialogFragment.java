/*
 * Presents a ListDialogView built in onCreateView from the title, items and button texts given
 * through the setters, which must be called before the fragment creates its view. None of these
 * values go into the arguments. A recreated fragment therefore builds a view with an empty list
 * and the default Cancel and Accept labels. The listener waits in a field until the view exists
 * and is then copied to it. On dismissal the controller is told and the view's listener receives
 * -1.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import app.core.AppActivity;
import app.doodle.editor.DoodleEditor;
import app.ui.dialog2.ChoiceDialog;
import app.ui.toolbar.ListItem;

public class ListDialogFragment
extends DialogFragment
implements ChoiceDialog {
    private ChoiceListener choiceListener;
    private AppActivity host;
    private String title;
    private String cancelText;
    private String acceptText;
    private List<ListItem> items;
    private int choice;
    private ListDialogView dialogView;

    public synchronized String getAcceptText() {
        return this.acceptText;
    }

    public synchronized void setAcceptText(String text) {
        this.acceptText=text;
    }

    public synchronized void setItems(List<ListItem> items) {
        this.items=items;
    }

    public synchronized String getCancelText() {
        return this.cancelText;
    }

    public synchronized void setCancelText(String s) {
        this.cancelText=s;
    }

    public synchronized List<ListItem> getItems() {
        return this.items;
    }

    public synchronized void setTitle(String title) {
        this.title=title;
    }

    public synchronized String getTitle() {
        return this.title;
    }

    @Override
    public int getChoice() {
        // Once the view exists, its choice is the one that counts.
        ListDialogView v=this.dialogView;
        return (v==null?NO_CHOICE:v.getChoice());
    }

    @Override
    public ChoiceListener getChoiceListener() {
        ListDialogView v=this.dialogView;
        return (v==null?this.choiceListener:v.getChoiceListener());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(false);
        this.setStyle(DialogFragment.STYLE_NO_TITLE,this.getTheme());
        // The activity must be an AppActivity, and onDismiss also casts its controller to
        // DoodleEditor.
        this.host=((AppActivity)this.getActivity());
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
        this.dialogView=new ListDialogView(
            this.getActivity(),this.host,this.title,this.items,
            this.cancelText,this.acceptText,0);
        // After this, setChoiceListener keeps the field and the view in step by updating both.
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
        // This is sent on every dismissal, so a listener that already received an item index or 99
        // also sees -1 afterwards.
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
