/*
 * Dialog whose body is an indeterminate ProgressBar under the given title, showing activity
 * without a known amount of progress.
 */
package app.ui.toolbar;

import android.content.Context;
import android.widget.ProgressBar;
import app.core.AppActivity;

public class LoadingPanel extends BaseDialog {

    public LoadingPanel(Context context, AppActivity a, String title) {
        super(context, a, title, 0);

        ProgressBar pb = new ProgressBar(context);

        pb.setIndeterminate(true);

        setBody(pb);
    }
}
