/*
 * A FloatingPanel with the given label whose body is an indeterminate ProgressBar, set up once in
 * the constructor.
 */
package app.ui.widget;

import android.content.Context;
import android.widget.ProgressBar;

import app.core.AppActivity;

public class ProgressButton extends FloatingPanel {

    public ProgressButton(Context context, AppActivity activity, String label) {
        super(context, activity, label, 0);
        ProgressBar wheel = new ProgressBar(context);
        wheel.setIndeterminate(true);

        setBody(wheel);
    }

}
