/*
 * Square panel for editing text: a header row holds a cancel icon at the left, a centred title and
 * an accept icon at the right, with the text field below. Sizes are computed once in the
 * constructor from the shorter screen edge and the density, and onMeasure and onLayout reuse them.
 * Each header button is an inner EditActionButton that tracks its own press state. On a tap it
 * calls onAction with its action code, which hides the keyboard and reports to the
 * TextEditListener; with no listener set, taps do nothing.
 */
package app.ui.toolbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.doodle.editor.DoodleEditor;
import digital.homelife.powerdoodle.R;
import app.path.smoothing.BitmapTinter;

public class TextEditPanel extends BaseFilterView {
    /**
     * TEXT_SIZE and TITLE_TEXT_SIZE go to setTextSize as they are; MIN_SIZE, MAX_SIZE, BUTTON_SIZE
     * and PADDING are dp, multiplied by density in the constructor.
     */
    private static final int TEXT_SIZE = 18;
    private static final int MIN_SIZE = 280;
    private static final int MAX_SIZE = 500;
    private static final int BUTTON_SIZE = 40;

    private static final int HEADER_SIZE = 40;
    private static final int TITLE_TEXT_SIZE = 20;

    private static final int PADDING = 10;
    /**
     * Action codes given to each EditActionButton and routed by onAction; any other value is
     * ignored there.
     */
    private static final int ACTION_DONE = 1;
    private static final int ACTION_CANCEL = 2;

    private static final int ICON_COLOR = 0XFFFF9931;
    private static final int PRESSED_ICON_COLOR = 0XFFffff00;
    private final TextView title;

    private TextEditListener listener;

    private final EditActionButton cancelButton, doneButton;
    private final EditText notesField;
    private final int dialogWidth, dialogHeight;
    private final int padding, buttonSize, editWidth, editHeight;
    /**
     * Shared with the inner buttons, which fill their background with it while pressed.
     */
    final Paint fillPaint;

    public TextEditPanel(Context context, DoodleEditor app, String text, TextEditListener listener) {
        super(context, app.getActivity());

        this.listener = listener;

        setBackgroundColor(0XFF505050);

        DisplayMetrics m = context.getResources().getDisplayMetrics();

        float density = getDensity();

        int ss = Math.min(m.widthPixels, m.heightPixels);

        // The side is the shorter screen edge clamped to MIN_SIZE..MAX_SIZE dp: at density 1.5 on
        // a 480x800 screen the limits are 420 and 750, so the side is 480.
        dialogWidth = Math.max((int)Math.floor(MIN_SIZE * density), Math.min((int)Math.floor(MAX_SIZE * density), ss));

        dialogHeight = dialogWidth;

        padding = (int)Math.floor(PADDING *density);
        buttonSize = (int)Math.floor(BUTTON_SIZE * density);

        // Used as the field's exact measure spec. At side 480 and density 1.5: padding 15,
        // buttonSize 60, editWidth 450 and editHeight 390.
        editWidth = dialogHeight - padding*2;
        editHeight = editWidth - buttonSize;

        notesField = (EditText)app.getActivity().getLayoutInflater().inflate(R.layout.edit_notes_field, null);

        notesField.setTextSize(TEXT_SIZE);
        notesField.setText(text == null ? "" : text);
        notesField.setTextColor(Color.BLACK);
        notesField.setBackgroundColor(0XFFA0A0A0);
        addView(notesField);

        cancelButton = new EditActionButton(context, ACTION_CANCEL);
        addView(cancelButton);

        doneButton = new EditActionButton(context, ACTION_DONE);
        addView(doneButton);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);

        title = new TextView(context);
        title.setTextSize(TITLE_TEXT_SIZE);
        title.setTextColor(0XFFE0E0E0);
        title.setText("Edit Text");

        addView(title);
    }

    /**
     * Dispatches a button's action code; codes other than done and cancel do nothing.
     */
    private void onAction(int action) {
        switch (action) {
            case ACTION_DONE:
                onDone();
                break;
            case ACTION_CANCEL:
                onCancel();
                break;
        }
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

    public TextEditListener getEditNotesListener() {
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

        // Both buttons are buttonSize squares on the top edge, inset by padding: cancel from the
        // left, done from the right.
        cancelButton.layout(p, 0, p + buttonSize, 0 + buttonSize);

        int i = rw - padding;

        doneButton.layout(i - buttonSize, 0, i, 0 + buttonSize);

        int w = title.getMeasuredWidth();
        // Subtraction binds tighter than the shift, so this is (rw - w) / 2 and centres the title:
        // a width of 480 and a title of 120 give 180.
        int dx = rw - w >> 1;
        int dy = 0;

        title.layout(dx, dy, dx + title.getMeasuredWidth(), dy + buttonSize);

        i = buttonSize;
        p = padding;
        // The field runs from below the header plus padding to one button height above the bottom:
        // at side 480 and density 1.5, from 75 to 420.
        notesField.layout(p, i + p + 0, p + editWidth, rh - i);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // ORing a mode with a size equals MeasureSpec.makeMeasureSpec for sizes that fit below the
        // mode bits; the title and buttons may take at most half the side and one button height.
        int bsSpec = MeasureSpec.AT_MOST | buttonSize;

        measureChild(title, MeasureSpec.AT_MOST | dialogWidth/2, bsSpec);

        int emSpec = MeasureSpec.EXACTLY | editWidth;
        int ehSpec = MeasureSpec.EXACTLY | editHeight;
        measureChild(notesField, emSpec, ehSpec);

        measureChild(cancelButton, MeasureSpec.AT_MOST | dialogWidth /2, bsSpec);

        measureChild(doneButton, MeasureSpec.AT_MOST | dialogWidth/2, bsSpec);

        setMeasuredDimension(dialogWidth, dialogHeight);
    }

    @Override
    protected String getLogTag() {
        return "ENV";
    }

    public void setEditNotesListener(TextEditListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        notesField.setText(text);
        invalidate();
    }

    public interface TextEditListener {
        public void onCancel();
        public void onDone(String text);
    }

    private class EditActionButton extends View {
        private final Bitmap icon;
        private final Bitmap pressedIcon;

        private final GestureDetector gestureDetector;
        private final int action;

        /**
         * Only the constructor that takes an action code can build a button; this one throws.
         */
        public EditActionButton(Context context) {
            super(context);
            throw new UnsupportedOperationException();
        }

        EditActionButton(Context context, int action) {
            super(context);

            this.action = action;

            Resources r = context.getResources();
            Drawable d;

            // Every code except ACTION_CANCEL gets the accept icon.
            int rid = action != ACTION_CANCEL ? R.drawable.ic_action_accept : R.drawable.ic_action_cancel;

            d = r.getDrawable(rid);

            // Both tinted bitmaps are made once from the same drawable, so onDraw only chooses
            // between them.
            icon = BitmapTinter.colorizeDrawable(d, ICON_COLOR);
            pressedIcon = BitmapTinter.colorizeDrawable(d, PRESSED_ICON_COLOR);

            gestureDetector = createGestureDetector(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Bitmap i;
            Paint fill = null;

            if (isPressed()) {
                fill = fillPaint;
                i = pressedIcon;
            }
            else
                i = icon;

            int w = getWidth();
            int h = getHeight();

            if (fill != null)
                canvas.drawRect(0, 0, w, h, fill);

            // Centres the icon with the same subtract-then-shift rule: a 60-pixel button and a
            // 48-pixel icon give an offset of 6.
            if (i != null)
                canvas.drawBitmap(i, w - i.getWidth() >> 1, h - i.getHeight() >> 1, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            int a = e.getActionMasked();
            // Press state is cleared on up, cancel and extra-pointer events before the detector
            // sees them, so a press that ends without a tap does not stay highlighted.
            if (a == MotionEvent.ACTION_CANCEL ||
                    a == MotionEvent.ACTION_POINTER_DOWN ||
                    a == MotionEvent.ACTION_POINTER_UP ||
                    a == MotionEvent.ACTION_UP)
            {
                setPressed(false);
                invalidate();
            }

            try {
                gestureDetector.onTouchEvent(e);
            } catch (Exception exc) {
                // ignore
            }

            return true; // consume all touch events that land on button
        }

        GestureDetector createGestureDetector(Context context) {
            return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onDown(MotionEvent e) {
                    // Whatever onDown returns, onTouchEvent returns true, so the rest of the
                    // gesture still reaches the detector.
                    setPressed(true);
                    invalidate();
                    return super.onDown(e);
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    setPressed(false);
                    invalidate();

                    // Fires the panel action only on a completed single tap.
                    onAction(action);
                    return true;
                }
            });
        }
    }
}
