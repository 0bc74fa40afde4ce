/*
 * Square panel for editing a note: a text field fills the top, and cancel and done buttons split
 * the bottom row. Its side is computed once in the constructor from the screen's shorter edge and
 * the density, and onMeasure and onLayout place the children from those cached sizes. Either
 * button hides the keyboard and reports to the NotesListener, passing the field's text on done;
 * with no listener set, the buttons do nothing.
 */
package app.ui.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import app.doodle.editor.DoodleEditor;
import digital.homelife.powerdoodle.R;

@Deprecated
public class NotesDialog extends BaseFilterView {
    /**
     * Text sizes go to setTextSize as they are; the other sizes are dp and are multiplied by
     * density in the constructor.
     */
    private static final int TEXT_SIZE = 18;
    private static final int BUTTON_TEXT_SIZE = 18;
    private static final int MIN_SIZE = 280;
    private static final int MAX_SIZE = 500;
    private static final int BUTTON_HEIGHT = 40;
    private static final int PADDING = 10;

    private NotesListener listener;

    private final ActionButton cancelButton, doneButton;
    private final EditText notesField;
    private final int dialogWidth, dialogHeight;
    private final int padding, buttonSize, editWidth, editHeight;

    public NotesDialog(Context context, DoodleEditor app, String text, NotesListener listener) {
        super(context, app.getActivity());

        this.listener = listener;

        setBackgroundColor(0XFF505050);

        DisplayMetrics m = app.getDisplayMetrics2();

        float density = getDensity();

        int ss = Math.min(m.widthPixels, m.heightPixels);

        // The side is the shorter screen edge clamped to MIN_SIZE..MAX_SIZE dp. At density 2 on a
        // 720x1280 screen the limits are 560 and 1000, so the side is 720; at density 3 on the
        // same screen the limits are 840 and 1500, so it is 840, wider than the screen.
        dialogWidth = Math.max((int)Math.floor(MIN_SIZE * density), Math.min((int)Math.floor(MAX_SIZE * density), ss));

        dialogHeight = dialogWidth;

        padding = (int)Math.floor(PADDING*density);
        buttonSize = (int)Math.floor(BUTTON_HEIGHT * density);

        // The field is the side minus padding on both edges, and shorter by one button height. At
        // side 720 and density 2: padding 20 and buttons 80, so the field is 680 by 600 and the
        // button row spans 640..720.
        editWidth = dialogHeight - padding*2;
        editHeight = editWidth - buttonSize;

        notesField = (EditText)app.getActivity().getLayoutInflater().inflate(R.layout.edit_notes_field, null);

        notesField.setTextSize(TEXT_SIZE);
        // A null text starts the field empty.
        notesField.setText(text == null ? "" : text);
        notesField.setTextColor(Color.BLACK);
        notesField.setBackgroundColor(0XFFA0A0A0);
        addView(notesField);

        cancelButton = createButton(context, R.string.btn_cancel);
        doneButton = createButton(context, R.string.btn_done);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
    }

    private ActionButton createButton(Context context, int res) {
        String titleText = context.getResources().getString(res);

        TextView title = new TextView(context);

        title.setText(titleText);
        title.setTextSize(BUTTON_TEXT_SIZE);
        title.setTextColor(Color.WHITE);
        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ActionButton button = new ActionButton(context, title);
        button.setBackgroundResource(R.drawable.std_2state_btn);
        addView(button);

        return button;

    }

    private void onCancel() {
        if (listener != null)
        {
            app.hideKeyboard(notesField);
            listener.onCancel();
        }
    }

    private void onDone() {
        if (listener != null)
        {
            app.hideKeyboard(notesField);
            listener.onDone(notesField.getText().toString());
        }
    }

    public NotesListener getEditNotesListener() {
        return listener;
    }

    public String getText()
    {
        return notesField.getText().toString();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int rw = r-l;
        int rh = b-t;

        int p = padding;

        notesField.layout(p, p, p + editWidth, p + editHeight);

        // The buttons take the bottom buttonSize pixels: cancel the left half and done the right
        // half of the actual width.
        int b_top = rh-buttonSize;
        int halfDialogWidth = rw/2;

        cancelButton.layout(0, b_top, halfDialogWidth, rh);
        doneButton.layout(halfDialogWidth, rh - buttonSize, rw, rh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // ORing a mode with a size gives the same spec as MeasureSpec.makeMeasureSpec for sizes
        // that fit below the mode bits.
        int emSpec = MeasureSpec.EXACTLY | editWidth;
        int ehSpec = MeasureSpec.EXACTLY | editHeight;
        measureChild(notesField, emSpec, ehSpec);

        int bsSpec = MeasureSpec.AT_MOST | buttonSize;

        measureChild(cancelButton, MeasureSpec.AT_MOST | dialogWidth/2, bsSpec);
        measureChild(doneButton, MeasureSpec.AT_MOST | dialogWidth/2, bsSpec);

        // Reports the fixed square size whatever the parent's specs allow.
        setMeasuredDimension(dialogWidth, dialogHeight);
    }

    @Override
    protected String getLogTag() {
        return "ENP";
    }

    public void setEditNotesListener(NotesListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        notesField.setText(text);
        invalidate();
    }

    public interface NotesListener {
        public void onCancel();
        public void onDone(String text);

    }
}
