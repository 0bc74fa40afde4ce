/*
 * Wraps a CropView, built from the same context and activity, as the body of a BaseDialog; the
 * panel adds no behavior of its own.
 */
package app.ui.dialog;

import android.content.Context;

import app.core.AppActivity;
import app.ui.toolbar.BaseDialog;
import app.ui.love.CropView;

/** Panel hosting the crop view. */
public class CropPanel extends BaseDialog {
	final private CropView cropView;
	
	public CropPanel(Context context, AppActivity activity, String name, int dialogFlags) {
		super(context, activity, name, dialogFlags);
		cropView = new CropView(context, activity);
		setBody(cropView);
	}
}
