/*
 * A dialog body slot meant to hold a StrokePane chooser, forwarding icon creation and state
 * refreshes to it whenever one is present. detachChooser hands the pane back to the caller and
 * leaves the dialog without one.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;

import app.core.AppActivity;
import app.ui.chooser.StrokePane;
import app.ui.toolbar.BaseDialog;

@Deprecated
public class ChooserDialog extends BaseDialog implements BaseDialog.ChildViewProvider {
    private StrokePane chooser;

    public ChooserDialog(Context context, AppActivity activity, String title, int direction) {
        this(context, activity, title, direction, null);
    }

    public ChooserDialog(Context context, AppActivity activity, String title, int direction,
            StrokePane view) {
        super(context, activity, title, direction);
        throw new UnsupportedOperationException();
    }

    /**
     * With no chooser present, this returns null instead of an icon view.
     */
    @Override
    public View createIcon(int style) {
        return this.chooser != null ? this.chooser.createIcon(style) : null;
    }

    @Override
    public void release() {
    }

    @Override
    public void refreshPane() {
        if (this.chooser != null) {
            this.chooser.refreshState();
        }
    }

    public StrokePane getChooser() {
        return chooser;
    }

    /**
     * Takes the view out of its parent before clearing the field. A second call, or a call with no
     * chooser present, returns null.
     */
    public StrokePane detachChooser() {
        StrokePane sp = this.chooser;
        if (sp != null) {
            removeFromParent();
            this.chooser = null;
            return sp;
        }
        return null;
    }
}
