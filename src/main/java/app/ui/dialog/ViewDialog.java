/*
 * A dialog whose body is a ShadowSymmetryView created from the supplied context and activity.
 */
package app.ui.dialog;

import android.content.Context;

import app.core.AppActivity;
import app.ui.shadow.ShadowSymmetryView;
import app.ui.toolbar.BaseDialog;

public class ViewDialog extends BaseDialog {
    final ShadowSymmetryView body;

    public ViewDialog(Context context, AppActivity activity, String title, int direction) {
        super(context, activity, title, direction);
        this.body = new ShadowSymmetryView(context, activity);
        setBody(this.body);
    }
}
