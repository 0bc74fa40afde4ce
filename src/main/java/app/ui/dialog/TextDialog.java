/*
 * A dialog whose body is a FontEditorView text editor. Either the caller supplies the editor or
 * the dialog builds its own. Before dismissal it commits any pending edit in the app's editor and
 * hides the soft keyboard. detachEditor hands the editor view back and leaves the dialog empty.
 */
package app.ui.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.core.AppActivity;
import b.a.a.d.f.picker.FontEditorView;
import app.ui.toolbar.BaseDialog;
import app.ui.toolbar.Editor;

public class TextDialog extends BaseDialog {
    private FontEditorView textEditor;

    public TextDialog(Context context, AppActivity activity, String title, int direction) {
        this(context, activity, title, direction, (FontEditorView) null);
    }

    public TextDialog(Context context, AppActivity activity, String title, int direction, final FontEditorView fontEditorView) {
        super(context, activity, title, direction);

        // Passing null, as the shorter constructor does, makes the dialog create its own editor
        // bound to the app.
        FontEditorView fe;
        if (fontEditorView == null) {
            fe = new FontEditorView(context, app);
        } else {
            fe = fontEditorView;
        }
        this.textEditor = fe;

        setBody(fe);
    }

    private void hideKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            Log.e("TextDialog", "error hiding keyboard", e);
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void refreshPane() {
        if (this.textEditor != null) {
            this.textEditor.refresh();
        }
    }

    @Override
    protected void onBeforeDismiss() {
        // A pending edit is confirmed first, so text typed in the dialog is committed rather than
        // lost when the dialog closes.
        Editor editor = app.getEditView().getEditor();
        if (editor.hasPendingEdit()) {
            editor.handleConfirm();
        }
        hideKeyboard(this);
        if (isShowing()) {
            release();
        }
    }

    /**
     * Removes the editor from the dialog body and forgets it. A second call returns null, and
     * hasEditor then reports false.
     */
    public FontEditorView detachEditor() {
        FontEditorView fe = this.textEditor;
        if (fe != null) {
            removeBody();
            this.textEditor = null;

            return fe;
        }
        return null;
    }

    public boolean hasEditor() {
        return this.textEditor != null;
    }
}
