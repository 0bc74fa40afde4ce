/*
 * Shows a CharGridPicker as the dialog body and, when the dialog is about to close, commits any
 * edit still pending in the app's editor.
 */
package app.ui.dialog;

import android.content.Context;

import app.core.AppActivity;
import app.ui.toolbar.BaseDialog;
import app.ui.toolbar.Editor;
import b.a.a.d.f.picker.CharGridPicker;

/** Panel hosting the picker view; commits pending editor changes. */
public class EditorSheetPanel extends BaseDialog {
	private final CharGridPicker editorView;
	
	public EditorSheetPanel(Context context, AppActivity activity, String dialogId, int dialogFlags) {
		super(context, activity, dialogId, dialogFlags);
		editorView = new CharGridPicker(context, activity);
		setBody(editorView);
	}
	
	/**
	 * Runs before the dialog closes so that an unconfirmed edit is confirmed rather than left
	 * pending; nothing happens when no edit is pending.
	 */
	@Override protected void onBeforeDismiss() {
		Editor editor = app.getEditView().getEditor();
		if(editor.hasPendingEdit())
			editor.handleConfirm();
	}
}
