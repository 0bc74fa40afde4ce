/*
 * Adapts a FillPane to BaseDialog's child-view provider interface. It forwards icon creation and
 * pane refresh to the pane while the field is set, and returns null or does nothing otherwise.
 * takeChooser returns the held pane, calls removeChildren and clears the field, so a second call
 * returns null.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;

import app.core.AppActivity;
import app.ui.chooser.FillPane;
import app.ui.toolbar.BaseDialog;

@Deprecated
public class LegacyPickerDialog
extends BaseDialog
implements BaseDialog.ChildViewProvider {
    private FillPane chooser;

    public LegacyPickerDialog(
        Context context,
        AppActivity host,
        String title,
        int rows
    ) {
        this(context, host, title, rows, null);
    }

    public LegacyPickerDialog(
        Context context,
        AppActivity host,
        String title,
        int rows,
        FillPane chooser
    ) {
        super(context, host, title, rows);
        throw new UnsupportedOperationException();
    }

    @Override
    public View createIcon(int num) {
        if (this.chooser!=null) {
            return this.chooser.createIcon(num);
        }
        else {
            return null;
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void refreshPane() {
        if (this.chooser!=null) {
            this.chooser.onResume();
        }
    }

    public FillPane getChooser() {
        return this.chooser;
    }

    public FillPane takeChooser() {
        if (this.chooser!=null) {
            FillPane v=this.chooser;
            this.removeChildren();
            // release is empty, so this is the only member here that drops the reference to the
            // pane.
            this.chooser=null;
            return v;
        }
        else {
            return null;
        }
    }
}
