/*
 * Builds a dialog whose body is a SketchSizeView for the given export file, and forwards an
 * image-size listener to that view.
 */
package app.ui.dialog;

import android.content.Context;

import app.core.AppActivity;
import app.doodle.editor.DoodleEditor;
import app.sketch.local.ExportFile;
import app.ui.toolbar.BaseDialog;
import app.sizing.SketchSizeView;

/** Panel hosting the sketch size view. */
public class SketchPanel extends BaseDialog {
	private final SketchSizeView sketchView;
	
	public SketchPanel(Context context, AppActivity activity, String name, ExportFile file) {
		super(context, activity, name, 0);
		// The activity's app controller must be a DoodleEditor; any other controller makes this
		// cast throw ClassCastException.
		DoodleEditor editor = (DoodleEditor) activity.getAppController();
		sketchView = new SketchSizeView(context, editor);
		setBody(sketchView);
		// The save spec is applied after the view has been installed as the body.
		sketchView.setSketchSaveSpec(file);
	}
	
	public void setImageSizeListener(SketchSizeView.SizeListener listener) {
		sketchView.setImageSizeListener(listener);
	}
}
