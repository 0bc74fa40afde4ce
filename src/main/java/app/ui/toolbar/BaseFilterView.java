package app.ui.toolbar;

import android.content.Context;
import app.core.AppActivity;
import app.core.BaseLayout;
import app.doodle.editor.DoodleEditor;

public abstract class BaseFilterView extends BaseLayout {
    protected final DoodleEditor app;

    protected BaseFilterView(Context context, AppActivity a) {
        super(context, a);

        // Throws ClassCastException unless the activity's app is a DoodleEditor.
        app = (DoodleEditor)a.getAppController();
    }

    public DoodleEditor getDoodlyApp() {
        return app;
    }

    /** Redraws the view from the state it shows. **/
    public void refresh() {
        invalidate();
    }

    /** Hook: re-reads the state the pane shows; by default a refresh. **/
    public void refreshPane() {
        refresh();
    }
}
