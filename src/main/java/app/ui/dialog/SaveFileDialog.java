/*
 * A file-export form shown inside a BaseDialog, with three label-and-field rows (file name, file
 * type, image size) above Cancel and Share/Export buttons. SaveFormBody builds and lays out the
 * rows and buttons, and each LabeledRow places its label and field. The ButtonView in the size row
 * shows the spec's sample size and quality and reports taps through notifySave. The button
 * handlers pass results to the SaveListener, and confirming first writes the typed name and chosen
 * extension back into the ExportFile. labelWidth is shared state: SaveFormBody.onMeasure sets it,
 * and each LabeledRow.onLayout reads it, so fields in all rows start at the same x.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.AppActivity;
import app.core.AppUtils;
import digital.homelife.powerdoodle.R;
import app.sketch.local.ExportFile;
import app.ui.toolbar.ActionButton;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.BaseDialog;
import app.ui.toolbar.BaseFilterView;

public class SaveFileDialog extends BaseDialog {
    private static final int COLOR_GREY = 0xff808080;
    private static final int COLOR_DARK = 0xff505050;
    private static final int COLOR_CREAM = 0xFFFF9931;
    private static final int TEXT_SIZE_DP = 18;
    private static final int BUTTON_HEIGHT_DP = 40;
    private static final int BUTTON_TEXT_SIZE_DP = 18;
    private static final int LABEL_TEXT_SIZE_DP = 18;
    private static final int PADDING_LARGE_DP = 8;
    private static final int PADDING_SMALL_DP = 4;
    private static final int FIELD_WIDTH_DP = 240;
    private static final int ROW_HEIGHT_DP = 48;
    private static final int LINE_HEIGHT_DP = 1;

    public static final int TYPE_PNG = 0;
    public static final int TYPE_JPG = 1;
    public static final int SIZE_SMALL = 0;
    public static final int SIZE_NORMAL = 1;
    public static final int SIZE_LARGE = 2;

    private final SaveFormBody body;
    private final String sizeSmallLabel;
    private final String sizeNormalLabel;
    private final String sizeLargeLabel;

    /**
     * The widest of the three labels in pixels. It is written during SaveFormBody measurement and
     * read when the rows are laid out, so fields line up in a single column.
     */
    private int labelWidth;
    private final int paddingLarge;
    private final int paddingSmall;
    private final int lineHeight;
    private final int fieldWidth;
    private final int rowHeight;

    private ExportFile saveSpec;
    private SaveListener onSaveListener;

    public SaveFileDialog(Context context, AppActivity activity, String name, ExportFile spec, int direction) {
        super(context, activity, name, direction);

        Resources resources = context.getResources();
        resources.getDisplayMetrics();

        // Each dp constant is scaled to whole pixels. At density 2.0, PADDING_LARGE_DP 8 becomes
        // 16 px and ROW_HEIGHT_DP 48 becomes 96 px.
        float scale = getDensity();
        this.paddingLarge = Math.round(PADDING_LARGE_DP * scale);
        this.paddingSmall = Math.round(PADDING_SMALL_DP * scale);
        this.lineHeight = Math.round(LINE_HEIGHT_DP * scale);
        this.fieldWidth = Math.round(FIELD_WIDTH_DP * scale);
        this.rowHeight = Math.round(ROW_HEIGHT_DP * scale);

        this.sizeSmallLabel = resources.getString(R.string.img_size_small);
        this.sizeNormalLabel = resources.getString(R.string.img_size_normal);
        this.sizeLargeLabel = resources.getString(R.string.img_size_large);

        // The body must exist before setSaveSpec runs, because setSaveSpec writes the size text
        // into body.buttonView. That text also has to be set before the button is first measured.
        this.body = new SaveFormBody(context, this.activity, spec);
        setBody(body);
        setSaveSpec(spec);
    }

    /**
     * Reads measured sizes, so it is meaningful only after the views have been measured. An empty
     * argument list gives 0.
     */
    private static int maxHeightOf(View... views) {
        int count = views.length;
        if (count == 0) {
            return 0;
        }
        int max = views[0].getMeasuredHeight();
        for (int i = 1; i < count; i++) {
            max = Math.max(max, views[i].getMeasuredHeight());
        }
        return max;
    }

    private static int maxWidthOf(View... views) {
        int count = views.length;
        if (count == 0) {
            return 0;
        }
        int max = views[0].getMeasuredWidth();
        for (int i = 1; i < count; i++) {
            max = Math.max(max, views[i].getMeasuredWidth());
        }
        return max;
    }

    /**
     * Views with no text baseline report a non-positive value, so the bottom of the view is used
     * instead.
     */
    private static int baselineOf(View view) {
        int baseline = view.getBaseline();
        return baseline > 0 ? baseline : view.getMeasuredHeight();
    }

    /**
     * SIZE_NORMAL and any unrecognised value, such as 7, both map to the normal label.
     */
    private final String sizeLabel(int mode) {
        switch (mode) {
            case SIZE_SMALL:
                return sizeSmallLabel;
            case SIZE_LARGE:
                return sizeLargeLabel;
            default:
                return sizeNormalLabel;
        }
    }

    /**
     * Any failure while looking up the input service or hiding the keyboard is logged and
     * swallowed, so a button handler still goes on to notify its listener.
     */
    private void hideKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) app.getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception error) {
            Log.e("SF", "error hiding keyboard", error);
        }
    }

    /**
     * Reached from a single tap on the size button. It calls the listener without a null check, so
     * a listener must be set before that button can be tapped.
     */
    private void notifySave() {
        onSaveListener.onFileTapped(this);
    }

    /**
     * Re-applies the current spec so the size button text reflects any change made to the
     * ExportFile since it was last set.
     */
    @Override
    public void refreshPane() {
        setSaveSpec(saveSpec);
    }

    public SaveListener getOnSaveListener() {
        return onSaveListener;
    }

    public ExportFile getSaveSpec() {
        return saveSpec;
    }

    @Override
    protected String getLogTag() {
        return "SFD";
    }

    public void setOnSaveListener(SaveListener saveListener) {
        this.onSaveListener = saveListener;
    }

    /**
     * A null spec is stored, but the button keeps its previous text. A spec with sample size 1024
     * and quality 768 shows "1024 x 768". A layout request follows because the button's width is
     * measured from its text.
     */
    public void setSaveSpec(ExportFile exportFile) {
        this.saveSpec = exportFile;

        if (exportFile != null) {
            String sizeText = exportFile.getSampleSize() + " x " + exportFile.getQuality();
            body.buttonView.setText(sizeText);
            body.buttonView.invalidate();
            body.buttonView.requestLayout();
            body.requestLayout();
        }
    }

    /**
     * onCancel comes from the Cancel button. onConfirm comes from the confirm button, only when
     * the file name is not blank. onFileTapped comes from a single tap on the size button.
     */
    public interface SaveListener {
        void onCancel(SaveFileDialog dialog);

        void onConfirm(SaveFileDialog dialog);

        void onFileTapped(SaveFileDialog dialog);
    }

    /**
     * A rounded-rectangle button drawn directly on the canvas. Its width follows its text and its
     * height is fixed.
     */
    private class ButtonView extends BaseButton {
        static final int TEXT_WHITE = 0xFFFFFFFF;
        static final int FILL_BLUE = 0xFF606060;
        static final int FILL_GREY = 0xff808080;
        static final int CORNER_SMALL = 4;

        private final Rect textBounds = new Rect();
        private final RectF cornerRect = new RectF();

        final int buttonHeight;
        final int horizontalPad;
        final Paint fillPaint;
        final int cornerRadius;
        final Paint textPaint;
        final GestureDetector gestureDetector;
        String text;

        public ButtonView(Context context, AppActivity activity) {
            super(context, activity);

            getResources().getDisplayMetrics();
            float scale = getDensity();

            this.buttonHeight = Math.round(BUTTON_HEIGHT_DP * scale);
            // The horizontal padding on each side of the text reuses CORNER_SMALL, 4 dp, scaled to
            // pixels.
            this.horizontalPad = Math.round(CORNER_SMALL * scale);
            this.cornerRadius = Math.round(5 * scale);

            // Flag value 1 is Paint.ANTI_ALIAS_FLAG, so edges and glyphs are smoothed.
            this.textPaint = new Paint(1);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(TEXT_WHITE);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(Math.round(BUTTON_TEXT_SIZE_DP * scale));

            this.fillPaint = new Paint(1);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(FILL_BLUE);

            this.gestureDetector = createDetector(context);
        }

        private GestureDetector createDetector(Context context) {
            return new GestureDetector(context,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDown(MotionEvent e) {
                            setPressed(true);
                            invalidate();
                            super.onDown(e);
                            return true;
                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            setPressed(false);
                            invalidate();
                            notifySave();
                            return true;
                        }
                    });
        }

        public void setText(String label) {
            this.text = label;
        }

        @Override
        protected String getLogTag() {
            return "SB";
        }

        public String getText() {
            return text;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Both branches use the same Paint and only change its colour, so the pressed state
            // decides the fill on every draw.
            Paint targetPaint;
            if (isPressed()) {
                targetPaint = fillPaint;
                targetPaint.setColor(FILL_GREY);
            } else {
                targetPaint = fillPaint;
                targetPaint.setColor(FILL_BLUE);
            }
            Paint paint = textPaint;
            paint.setColor(TEXT_WHITE);

            int width = getWidth();
            int height = getHeight();
            Paint.FontMetrics metrics = textPaint.getFontMetrics();

            cornerRect.set(0, 0, width, height);
            canvas.drawRoundRect(cornerRect, cornerRadius, cornerRadius, fillPaint);

            int textHeight = Math.round(metrics.descent - metrics.ascent);
            // Addition binds tighter than the shift, so this is (height + textHeight) / 2 minus
            // the descent, which is the baseline for vertically centred text. With height 80,
            // ascent -28 and descent 7, textHeight is 35, (115 >> 1) is 57, and the baseline is
            // 50.
            int centerY = (height + textHeight >> 1) - Math.round(metrics.descent);

            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, width >>> 1, centerY, textPaint);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            // The measure specs are ignored. Width is the text bounds plus padding on both sides
            // (100 px of text with 8 px padding gives 116), and height is always buttonHeight. The
            // text must be non-null by the time this runs.
            textPaint.getTextBounds(getText(), 0, getText().length(), textBounds);
            setMeasuredDimension(textBounds.width() + horizontalPad * 2, buttonHeight);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            // The highlight is cleared here for lifting, cancelling or a second finger, because
            // the detector only clears it on a single tap. Without this, a long press or a drag
            // would leave the button looking pressed.
            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_POINTER_DOWN
                    || action == MotionEvent.ACTION_POINTER_UP) {
                setPressed(false);
                invalidate();
            }
            try {
                // Any exception thrown by the detector is treated as the event not being handled.
                return gestureDetector.onTouchEvent(event);
            } catch (Exception error) {
                return false;
            }
        }
    }

    private class LabeledRow extends ViewGroup {
        final TextView label;
        final View field;
        final boolean fullWidth;

        public LabeledRow(Context context) {
            super(context);
            throw new UnsupportedOperationException();
        }

        /**
         * Adds both children itself. The fill flag decides whether the field takes the fixed
         * fieldWidth or its own measured width.
         */
        LabeledRow(Context context, TextView labelView, View fieldView, boolean fill) {
            super(context);
            setBackgroundColor(COLOR_DARK);
            this.label = labelView;
            this.field = fieldView;
            this.fullWidth = fill;
            addView(labelView);
            addView(fieldView);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Subtraction binds tighter than the shift, so each child is centred vertically as
            // (height - childHeight) / 2. The field starts after the shared labelWidth plus two
            // small paddings, whatever the width of this row's own label.
            int height = bottom - top;
            int leftPad = paddingSmall;
            int fieldLeft = paddingSmall + labelWidth + paddingSmall;
            int labelTop = height - label.getMeasuredHeight() >> 1;

            label.layout(leftPad, labelTop, leftPad + label.getMeasuredWidth(),
                    labelTop + label.getMeasuredHeight());

            int fieldTop = height - field.getMeasuredHeight() >> 1;
            // Despite its name, this value is the field's width, not a right edge, and it is added
            // to fieldLeft.
            int fieldRight = fullWidth ? fieldWidth : field.getMeasuredWidth();
            field.layout(fieldLeft, fieldTop, fieldLeft + fieldRight,
                    fieldTop + field.getMeasuredHeight());
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            measureChild(label, widthSpec, heightSpec);
            measureChild(field, widthSpec, heightSpec);

            // Row width is three small paddings plus the label and field widths, and the height is
            // always 48 dp in pixels. labelWidth is not used here, so a row with a shorter label
            // measures narrower than it lays out.
            int fieldW = fullWidth ? fieldWidth : field.getMeasuredWidth();
            getResources().getDisplayMetrics();
            setMeasuredDimension(paddingSmall * 3 + label.getMeasuredWidth() + fieldW,
                    Math.round(ROW_HEIGHT_DP * getDensity()));
        }
    }

    private class SaveFormBody extends BaseFilterView {
        final TextView nameLabel;
        final TextView typeLabel;
        final TextView sizeLabel;
        final EditText nameField;
        final View typeSpinner;
        final ButtonView buttonView;
        final LabeledRow nameRow;
        final LabeledRow typeRow;
        final LabeledRow sizeRow;
        final ActionButton cancelButton;
        final ActionButton confirmButton;

        /**
         * The three rows are added explicitly, and createButton adds the two action buttons to
         * this view itself. Child order is therefore rows first, then cancel, then confirm.
         */
        public SaveFormBody(Context context, AppActivity activity, ExportFile spec) {
            super(context, activity);
            setBackgroundColor(COLOR_GREY);

            Resources resources = context.getResources();

            this.nameLabel = createLabel(context, R.string.label_file_name);
            this.typeLabel = createLabel(context, R.string.label_file_type);
            this.sizeLabel = createLabel(context, R.string.label_image_size);

            LayoutInflater inflater = this.activity.getLayoutInflater();
            this.nameField = (EditText) inflater.inflate(R.layout.filename_field, null);
            nameField.setText(spec.getFileName());
            nameField.setTextSize(scaleValue(TEXT_SIZE_DP));
            nameField.setLines(1);
            nameField.setTextColor(0xFF000000);
            nameField.setBackgroundColor(0xFFA0A0A0);
            nameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                }
            });

            this.typeSpinner = createTypeSpinner(context);
            this.buttonView = new ButtonView(context, this.activity);

            this.nameRow = new LabeledRow(context, nameLabel, nameField, true);
            this.typeRow = new LabeledRow(context, typeLabel, typeSpinner, false);
            this.sizeRow = new LabeledRow(context, sizeLabel, buttonView, false);

            addView(nameRow);
            addView(typeRow);
            addView(sizeRow);

            this.cancelButton = createButton(context, R.string.btn_cancel);
            // The confirm label is Share when the spec is enabled and Export otherwise.
            int confirmLabel = spec.isEnabled() ? R.string.btn_share : R.string.btn_export;
            this.confirmButton = createButton(context, confirmLabel);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard(nameField);
                    if (onSaveListener != null) {
                        onSaveListener.onCancel(SaveFileDialog.this);
                    }
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard(nameField);
                    // The typed name and the selected extension (".png", ".jpg" or ".svg") are
                    // written into the spec before the blank check, so they are stored even when
                    // the listener is not called.
                    spec.setFileName(nameField.getText().toString());
                    Spinner spinner = (Spinner) typeSpinner;
                    String item = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                    spec.setTitle(item);
                    // A blank name leaves the user in the dialog; the store takes none.
                    if (onSaveListener != null && !AppUtils.isBlank(spec.getFileName())) {
                        onSaveListener.onConfirm(SaveFileDialog.this);
                    }
                }
            });
        }

        /**
         * ".svg" is offered only when the app reports SVG support. In both cases positions 0 and 1
         * hold ".png" and ".jpg", the same values as TYPE_PNG and TYPE_JPG.
         */
        private Spinner createTypeSpinner(Context context) {
            String[] entries;
            if (app.isSvgSupported()) {
                entries = new String[]{".png", ".jpg", ".svg"};
            } else {
                entries = new String[]{".png", ".jpg"};
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    context, R.layout.dialog_spinner_text_view, entries);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Spinner spinner = new Spinner(context);
            spinner.setAdapter(adapter);
            return spinner;
        }

        private ActionButton createButton(Context context, int stringId) {
            String text = context.getResources().getString(stringId);
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextSize(scaleValue(BUTTON_TEXT_SIZE_DP));
            textView.setTextColor(0xffffffff);
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height.
            textView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
            ActionButton button = new ActionButton(context, textView);
            button.setBackgroundResource(R.drawable.std_2state_btn);
            addView(button);
            return button;
        }

        private TextView createLabel(Context context, int stringId) {
            TextView textView = new TextView(context);
            String text = context.getResources().getString(stringId);
            // A colon is appended to every label, so "Name" is shown as "Name:".
            textView.setText(text + ":");
            textView.setTextSize(scaleValue(LABEL_TEXT_SIZE_DP));
            textView.setTextColor(COLOR_CREAM);
            textView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
            return textView;
        }

        @Override
        protected String getLogTag() {
            return "SF";
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = right - left;
            int height = bottom - top;

            int offset = lineHeight;
            nameRow.layout(0, offset, width, rowHeight + offset);
            offset += lineHeight + rowHeight;

            typeRow.layout(0, offset, width, rowHeight + offset);
            offset += lineHeight + rowHeight;

            sizeRow.layout(0, offset, width, rowHeight + offset);
            offset += lineHeight + rowHeight;

            int half = width / 2;
            cancelButton.layout(0, offset, half - 1, height);
            confirmButton.layout(half, offset, width, height);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            measureChildren(widthSpec, heightSpec);

            // labelWidth must be set here, before the rows' onLayout runs, since they read it to
            // align their fields.
            labelWidth = maxWidthOf(nameLabel, typeLabel, sizeLabel);

            int rowWidth = maxWidthOf(nameRow, sizeRow, typeRow);
            int buttonWidth = maxWidthOf(cancelButton, confirmButton);

            // Width is the widest row or two of the widest button plus a gap, whichever is larger.
            // Height is four bands of line plus row: three rows and the button band, for example
            // (2 + 96) * 4 = 392 px.
            setMeasuredDimension(
                    Math.max(rowWidth, buttonWidth * 2 + paddingLarge),
                    (lineHeight + rowHeight) * 4);
        }
    }
}
