package app.ui.dialog;

import android.content.Context;

import app.core.AppActivity;
import app.doodle.editor.DoodleEditor;
import app.ui.toolbar.BaseDialog;
import app.ui.layers.LayerListHost;

/**
	ToolPanel:
	Contains the fixed tool pane.
	@see app.ui.layers.LayerListHost
*/
public class ToolPanel extends BaseDialog {
	/** The tool pane view. */
	private LayerListHost toolView;

	/**
		Creates a new ToolPanel.
		@param context the Context.
		@param activity the AppActivity.
	*/
	public ToolPanel(Context context, AppActivity activity, String name, int dialogFlags) {
		this(context, activity, name, dialogFlags, null);
	}

	/**
		Creates a new ToolPanel.
		@param context the Context.
		@param activity the AppActivity.
		@param toolPane the ToolPane.
	*/
	public ToolPanel(Context context, AppActivity activity, String name, int dialogFlags, LayerListHost toolPane) {
		super(context, activity, name, dialogFlags);
		// A supplied pane is reused; otherwise a new one is built, which needs the activity's
		// editor to be a DoodleEditor.
		toolView = (toolPane == null) ? new LayerListHost(context, (DoodleEditor) activity.getAppController()) : toolPane;
		this.setBody(toolView);
	}

	/** Intentionally does nothing. */
	@Override
	public void release() { }

	/**
		@see BaseDialog#refreshPane()
	*/
	@Override
	public void refreshPane() {
		// Skipped once detachBody has cleared the field.
		if(this.toolView != null)
			this.toolView.onResume();
	}

	/**
	 * Hands the body to the caller and clears the field; a second call returns null.
	 */
	public LayerListHost detachBody() {
		LayerListHost body = this.toolView;
		if(body == null) return null;
		this.setBody(null);
		this.toolView = null;
		return body;
	}
}
