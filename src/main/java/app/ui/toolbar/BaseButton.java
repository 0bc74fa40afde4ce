/*
 * Abstract base for toolbar views: the constructor casts the activity's app controller to
 * DoodleEditor and keeps it in app, and refresh only invalidates, so the next draw repaints.
 */
package app.ui.toolbar;

import android.content.Context;
import app.core.AppActivity;
import app.core.BaseView;
import app.doodle.editor.DoodleEditor;

public abstract class BaseButton extends BaseView {
    protected final DoodleEditor app;

    protected BaseButton(Context context, AppActivity a) {
        super(context, a);

        app = (DoodleEditor)a.getAppController();
    }

    public DoodleEditor getDoodlyApp() {
        return app;
    }

    /** Redraws the view from the state it shows. **/
    public void refresh() {
        invalidate();
    }
}
