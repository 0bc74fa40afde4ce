/*
 * Lets callers read and replace the note text and the edit listener. Each accessor delegates to
 * the panel, so the panel holds the only copy of that state. The panel is built once in the
 * constructor from the initial text and listener and installed with setBody. The final field keeps
 * that same panel for the dialog's lifetime.
 */
package app.ui.dialog;

import android.content.Context;

import app.core.AppActivity;
import app.doodle.editor.DoodleEditor;
import app.ui.toolbar.BaseDialog;
import app.ui.toolbar.TextEditPanel;
import app.ui.toolbar.TextEditPanel.TextEditListener;

/**
 * Wraps a TextEditPanel as the dialog body. The host's controller must be a DoodleEditor, or the cast
 * fails.
 */
@Deprecated
public class NotesDialog
extends BaseDialog {
    private final TextEditPanel notesView;

    public NotesDialog(
        Context context,
        AppActivity host,
        String title,
        int maxRows,
        String initialText,
        TextEditListener editNoteListener
    ) {
        super(context,host,title,maxRows);
        this.notesView=new TextEditPanel(context,
            (DoodleEditor)host.getAppController(),initialText,editNoteListener);
        this.setBody(this.notesView);
    }

    public TextEditListener getEditNotesListener() {
        return this.notesView.getEditNotesListener();
    }

    public String getText() {
        return this.notesView.getText();
    }

    public void setEditNotesListener(TextEditListener l) {
        this.notesView.setEditNotesListener(l);
    }

    public void setText(String text) {
        this.notesView.setText(text);
    }
}
