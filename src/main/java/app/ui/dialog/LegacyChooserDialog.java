/*
 * Adapts a ModeSelectorView to BaseDialog's child-view provider interface. Icon creation and pane
 * refresh are forwarded to the chooser while one is held; when the field is null they return null
 * or do nothing. takeChooser hands the chooser to the caller and detaches it, after which the
 * dialog behaves as empty and a second call returns null.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;

import app.core.AppActivity;
import app.ui.chooser.ModeSelectorView;
import app.ui.toolbar.BaseDialog;

@Deprecated
public class LegacyChooserDialog
extends BaseDialog
implements BaseDialog.ChildViewProvider {
    private ModeSelectorView chooser;

    public LegacyChooserDialog(
        Context context,
        AppActivity host,
        String title,
        int rows
    ) {
        this(context, host, title, rows, null);
    }

    public LegacyChooserDialog(
        Context context,
        AppActivity host,
        String title,
        int rows,
        ModeSelectorView chooser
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

    public ModeSelectorView getChooser() {
        return this.chooser;
    }

    public ModeSelectorView takeChooser() {
        if (this.chooser!=null) {
            ModeSelectorView v=this.chooser;
            this.removeChildren();
            // The field is cleared after removeChildren, so later createIcon and refreshPane calls
            // take their null branches.
            this.chooser=null;
            return v;
        }
        else {
            return null;
        }
    }
}
