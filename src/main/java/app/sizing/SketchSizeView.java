/*
 * Lays out a fixed-size panel with two labelled number fields for an image width and height, plus
 * cancel and ok buttons, and keeps the two numbers in the proportion of the ExportFile passed to
 * setSketchSaveSpec. That call must come before any edit or button press, because it sets
 * sketchSpec and aspectRatio, which syncFields and both buttons read. Text and focus listeners
 * record in lastEdited which field the user is editing; when the other field or the ok button
 * takes over, syncFields rewrites the other field from the aspect ratio while updatingFields stops
 * the listeners from reacting to those writes. The chosen or reset size is reported through the
 * SizeListener.
 */
package app.sizing;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.doodle.editor.DoodleEditor;
import digital.homelife.powerdoodle.R;
import app.sketch.local.ExportFile;
import app.ui.toolbar.ActionButton;
import app.ui.toolbar.BaseFilterView;

/**
 * UI Elements for a save image size dialog
 *
 */

public class SketchSizeView extends BaseFilterView {


    // width and height fields, and the labels for those fields

    private final TextView widthLabel, heightLabel;
    /**
     * Both fields are inflated from the same layout resource and show "0000" until
     * setSketchSaveSpec writes the real values.
     */
    private final EditText widthField, heightField;

    // ok and cancel buttons
    private final ActionButton cancelButton, okButton;


    // used internally for layout
    private final int gap, padding;
    /**
     * Used both as this view's measured width and as the largest width offered to labels and
     * buttons in onMeasure.
     */
    private final int viewWidth;

    // dimensions of layout items
    private final int fieldWidth;
    private final int fieldHeight;
    /**
     * The panel is three rows tall, each row being rowHeight plus one gap.
     */
    private final int rowHeight; // approximate


    /**
     * default width for this view, in display-independent pixels
     */
    final static int VIEW_WIDTH_DP = 180;

    private final static int LABEL_COLOR = 0xFFFF9931;

    private final static int LABEL_TEXT_SIZE = 18, BUTTON_TEXT_SIZE = 18, FIELD_TEXT_SIZE = 18;

    /** approximate row height, in display-independent pixels */
    private final static int ROW_HEIGHT_DP = 48, GAP_DP = 1, PADDING_DP = 4;

    /** width of the number field, in display-independent pixels */
    private final static int FIELD_WIDTH_DP = 80;

    /** height of the number field, in display-independent pixels */
    private final static int FIELD_HEIGHT_DP = 40;


    private final static int MEMORY_LIMIT = 1024 * 1024;


    // =============================================================================================
    // Constructor
    // =============================================================================================

    public SketchSizeView(Context ctx, DoodleEditor doodleEditor) {
        super(ctx, doodleEditor.getActivity());

        final float density = getDensity();


        // Density-independent sizes are converted to pixels once here; at density 1.5 this gives a
        // row of 72, a gap of 2 (1.5 rounded), a width of 270 and a padding of 6.
        this.rowHeight = Math.round( ROW_HEIGHT_DP * density );
        this.gap = Math.round( GAP_DP * density );
        this.viewWidth = Math.round( VIEW_WIDTH_DP * density );
        this.padding = Math.round( PADDING_DP * density );

        this.widthLabel = createLabel(ctx, R.string.label_width );
        this.heightLabel = createLabel( ctx, R.string.label_height );

        // createField does not add the field to this view; the addView calls below do that.
        this.widthField = createField(doodleEditor, R.layout.four_digit_number_field);
        this.heightField = createField(doodleEditor, R.layout.four_digit_number_field);
        this.fieldWidth = Math.round(FIELD_WIDTH_DP * density);
        this.fieldHeight = Math.round(FIELD_HEIGHT_DP * density);



        // Unlike the labels and fields, createButton adds each button to this view itself, so the
        // buttons must not be added again, since Android rejects adding a child that already has a
        // parent.
        this.cancelButton = createButton( ctx, R.string.btn_cancel);
        this.okButton = createButton( ctx, R.string.btn_ok );


        this.addView( widthLabel );
        this.addView( widthField );
        this.addView( heightLabel );
        this.addView( heightField );

        // Each listener runs syncFields with the previous lastEdited before switching it, so a
        // change here first pushes the other field's pending edit across. Further keystrokes here,
        // with lastEdited already 'W', do nothing until focus moves or ok is pressed.
        widthField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // While this class itself writes field text, the listeners return early, so such
                // writes neither resync nor change lastEdited.
                if ( updatingFields ) return;
                if (lastEdited != 'W') {
                    syncFields();
                    lastEdited = 'W';
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,  int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count ) {}
        });

        // Mirrors the width watcher, using 'H'.
        heightField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged( Editable s) {
                if ( updatingFields ) return;
                if (lastEdited != 'H') {
                    syncFields();
                    lastEdited = 'H';
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,  int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count ) {}
        });


        // Fires on both gaining and losing focus and ignores hasFocus. Trace with aspectRatio 2:
        // after the user types 400 in the height field, lastEdited is 'H'; focusing the width
        // field runs syncFields, which writes round(400*2) = 800 into width, then sets lastEdited
        // to 'W'.
        widthField.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override public void onFocusChange( View v, boolean hasFocus ) {
                if ( updatingFields ) return;
                if (lastEdited != 'W') {
                    syncFields();
                    lastEdited = 'W';
                }
            }
        });


        // Same as the width focus listener, but for the height field.
        heightField.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override public void onFocusChange( View v, boolean hasFocus ) {
                if ( updatingFields ) return;
                if (lastEdited != 'H') {
                    syncFields();
                    lastEdited = 'H';
                }
            }
        });




        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick( View view ) {
                hideKeyboard(widthField);

                // These setText calls run with updatingFields true, so the watchers do not call
                // syncFields before lastEdited is cleared.
                updatingFields = true;
                try {
                    widthField.setText(Integer.toString(sketchSpec.getWidth()));
                    heightField.setText(Integer.toString(sketchSpec.getHeight()));
                } finally {
                    updatingFields = false;
                }
                // Clearing lastEdited makes the next ok press skip syncing and report the spec's
                // stored values unchanged.
                lastEdited = 0;

                if (sizeListener != null) sizeListener.onReset();

            }
        });

        okButton.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View view ) {
                    // lastEdited is 0 when nothing was edited since the spec was set or reset; the
                    // spec is then left as is and the listener gets its current values.
                    if ( lastEdited != 0 ) {
                        // Propagates the field being edited, so the pair parsed next is in
                        // proportion.
                        syncFields();

                        int w = parseField(widthField);
                        int h = parseField(heightField);

                        // Estimated memory at four bytes per pixel: 1920 x 1080 gives 8,294,400.
                        // For two four-digit values the product peaks at 4*9999*9999 =
                        // 399,920,004, which fits in an int.
                        int mem = 4 * w * h;

                        // On refusal the method returns before clearing lastEdited or hiding the
                        // keyboard, and the listener is not called.
                        if (!DoodleEditor.hasFreeMemory(mem)) {
                            showToast( "Dimensions too big for available memory");
                            return;
                        }
                        lastEdited = 0;
                        // The parsed width and height are stored through setSampleSize and
                        // setQuality, and the listener below reads them back through the matching
                        // getters.
                        sketchSpec.setSampleSize(w);
                        sketchSpec.setQuality(h);
                    }


                    hideKeyboard(widthField);

                    if (sizeListener != null)
                        sizeListener.onSizeChosen(sketchSpec.getSampleSize(), sketchSpec.getQuality());

            }
        } );
    }



    /**
     * Returns 0 for any text Integer.parseInt rejects, including an empty field; syncFields treats
     * 0 or less as a cue to restore the spec's value.
     */
    private int parseField( EditText field ) {
        int temp;
        try {
            temp = Integer.parseInt(textOf(field));
        } catch (Exception ex) {
            temp = 0;
        }
        return temp;
    }


    /**
     * Inflates with a null root, so inflation gives the field no parent layout params; onMeasure
     * and onLayout size it instead, and it is not added to this view here.
     */
    private EditText createField( DoodleEditor doodleEditor, int layoutResource ) {
        EditText widthField2 = (EditText) doodleEditor.getActivity().getLayoutInflater()
                .inflate(layoutResource, null);
        widthField2.setText( "0000" );
        widthField2.setTextSize( scaleValue(FIELD_TEXT_SIZE));
        widthField2.setLines(1);
        widthField2.setTextColor(Color.BLACK);
        widthField2.setBackgroundColor( 0xFFA0A0A0);
        return widthField2;
    }


    /**
     * Wraps the resolved string in a white TextView inside an ActionButton and adds the button to
     * this view before returning it.
     */
    private ActionButton createButton( Context ctx, int stringResource ) {
        String text = ctx.getResources().getString(stringResource);
        TextView textView1 = new TextView(ctx);
        textView1.setText(text);
        textView1.setTextSize(scaleValue( BUTTON_TEXT_SIZE ));
        textView1.setTextColor(0xFFFFFFFF);
        textView1.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        final ActionButton b = new ActionButton( ctx, textView1 );
        b.setBackgroundResource( R.drawable.std_2state_btn );
        addView(b);
        return b;
    }




    /**
     * Centres the toast and shifts it up by a third of the screen height; on a display 1920 pixels
     * tall the y offset is -640.
     */
    private void showToast( String msg ) {
        final Context context = getContext();
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int k = -(int) (metrics.heightPixels / 3);
        final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG );
        toast.setGravity( Gravity.CENTER | Gravity.CENTER, 0, k);
        toast.show();
    }


    /**
     * Appends ":" to the resource string and uses the label colour and scaled text size.
     */
    private TextView createLabel(Context ctx, int stringResource) {
        TextView textView = new TextView(ctx);
        textView.setText(ctx.getResources().getString(stringResource) + ":");
        textView.setTextSize(scaleValue(LABEL_TEXT_SIZE));
        textView.setTextColor(LABEL_COLOR);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }





    /**
     * Places children in three rows: labels at the left padding, fields one padding to the right
     * of the wider label, and both buttons sharing the third row. It reads the measured sizes, so
     * onMeasure must have run first.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l, height = b - t;
        int x = padding, y;

        // Using the wider of the two labels for the field column keeps both fields left-aligned.
        final int labelWidth = Math.max( widthLabel.getMeasuredWidth(), heightLabel.getMeasuredWidth());

        // labels are centred vertically within their rows
        y = ((rowHeight - widthLabel.getMeasuredHeight()) >> 1) + gap;
        widthLabel.layout(x, y, x + widthLabel.getMeasuredWidth(), y + widthLabel.getMeasuredHeight() );
        y += rowHeight + gap;
        heightLabel.layout(x, y, x + heightLabel.getMeasuredWidth(), y + heightLabel.getMeasuredHeight() );

        x += labelWidth + padding;
        widthField.layout(x, gap, x + fieldWidth, gap + fieldHeight );
        // The height field starts one row plus two gaps down, matching the second label row; at
        // rowHeight 96 and gap 2 its top is 100.
        y = rowHeight + gap + gap;
        heightField.layout(x, y, x + fieldWidth, y + fieldHeight);

        // The button row starts at 2*rowHeight + 3*gap and runs to the bottom, which leaves
        // exactly rowHeight for the buttons when the height from onMeasure is used.
        y += rowHeight + gap;
        // The width is split at width/2, and cancel ends one pixel short of it, leaving a
        // one-pixel seam.
        cancelButton.layout(0, y, (width/2) - 1, height);
        okButton.layout(width/2, y, width, height);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Size and mode are combined with |, which works because MeasureSpec keeps the mode in the
        // top two bits and the size below them. The parent's specs are ignored: the view always
        // reports viewWidth by three rows and three gaps, e.g. 360 x 294 at density 2.
        final int lenSpec = fieldWidth;
        final int height = fieldHeight;
        final int lableWidth;

        lableWidth = viewWidth;

        final int totalHeight = rowHeight * 3 + gap * 3;

        // Fields get exactly fieldWidth by fieldHeight; labels may take at most viewWidth and
        // buttons at most half of it, each at most one row tall.
        measureChild(widthField, lenSpec | MeasureSpec.EXACTLY, height | MeasureSpec.EXACTLY );
        measureChild(heightField, lenSpec | MeasureSpec.EXACTLY, height | MeasureSpec.EXACTLY);
        measureChild(widthLabel, lableWidth | MeasureSpec.AT_MOST, rowHeight | MeasureSpec.AT_MOST );
        measureChild(heightLabel, lableWidth | MeasureSpec.AT_MOST, rowHeight | MeasureSpec.AT_MOST );

        measureChild(cancelButton, ( lableWidth >>> 1) | MeasureSpec.AT_MOST, (rowHeight) | MeasureSpec.AT_MOST );
        measureChild(okButton, ((lableWidth)>>>1) | MeasureSpec.AT_MOST, (rowHeight) | MeasureSpec.AT_MOST );



        setMeasuredDimension( viewWidth, totalHeight );
    }


    /**
     * onReset follows the cancel button, and onSizeChosen follows an ok press that passes the
     * memory check.
     */
    public interface SizeListener {
        public void onReset();
        public void onSizeChosen( int w, int h );
    }

    private SizeListener sizeListener;


    private ExportFile sketchSpec;


    @Override
    protected String getLogTag() {
        return "ISCP";
    }


    /**
     * Width divided by height of the current spec, set in setSketchSaveSpec; a height multiplied
     * by it gives the matching width.
     */
    private float aspectRatio;

    /**
     * A null listener is allowed; both buttons then skip the callback.
     */
    public synchronized SizeListener getImageSizeListener() {
        return sizeListener;
    }

    public synchronized void setImageSizeListener( SizeListener listener) {
        this.sizeListener = listener;
    }

    /**
     * Rejects a null spec and any spec whose width or height is not positive, which also keeps
     * aspectRatio finite and above zero; 1920 x 1080 gives 1.7777778.
     */
    public void setSketchSaveSpec(ExportFile spec ) {
        if(spec == null)
            throw new IllegalArgumentException();

        this.sketchSpec = spec;

        if (spec.getWidth() <= 0 || spec.getHeight() <= 0) throw new IllegalArgumentException();

        aspectRatio = (float) spec.getWidth() / spec.getHeight();
        // A new spec means nothing has been edited yet.
        lastEdited = 0;

        // Writes the spec's size into the fields without triggering the listeners.
        updatingFields = true;

        try {
            widthField.setText("" + spec.getWidth());
            heightField.setText("" + spec.getHeight());
        } finally {
            updatingFields = false;
        }

    }

    /**
     * Set while this class writes field text; every text and focus listener returns early while it
     * is true.
     */
    private boolean updatingFields;
    private char lastEdited; // 'W' or 'H' or 0 for none yet.


    private String textOf( EditText field ) {
        return field.getText().toString();
    }


    /**
     * Failures are logged and swallowed, so a keyboard error does not stop a button action.
     */
    private void hideKeyboard( View view ) {
        try {
            final InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ex) {
            logWarn( "error hiding keyboard", ex );
        }

    }


    /**
     * Rewrites the field not being edited from the field named by lastEdited using aspectRatio,
     * and keeps the result to four digits; it does nothing when lastEdited is 0. updatingFields
     * stays true throughout, and the finally block resets it on every return.
     */
    private void syncFields() {
        updatingFields = true;
        try {
            if (lastEdited == 0) return;
            if (lastEdited == 'W') {

                int value = parseField(widthField);
                // An empty, unparseable or non-positive width is replaced by the spec's width,
                // which is also written back into the field.
                if (value <= 0) {
                    value = sketchSpec.getWidth();
                    widthField.setText(Integer.toString(value));
                    widthField.invalidate();
                    widthField.requestLayout();
                }


                // Height is width / aspectRatio, rounded; 1280 at aspectRatio 1.7777778 gives 720.
                value = Math.round(value / aspectRatio);

                // A height over 9999 would not fit four digits, so the width is cut to
                // floor(aspectRatio*9999) and the sync repeats. With aspectRatio 0.5 and width
                // 9000 the height would be 18000, so the width becomes 4999 and the height 9998.
                if (value > 9999) {

                    int temp = (int) Math.floor(aspectRatio * 9999f);
                    widthField.setText(Integer.toString(temp));
                    widthField.invalidate();
                    widthField.requestLayout();

                    // The recursive call resets updatingFields in its own finally, but the return
                    // right after it means no field is written while the flag is false.
                    syncFields();
                    return;
                }
                heightField.setText(Integer.toString(value));
                heightField.invalidate();
                heightField.requestLayout();
                return;
            }
            // Mirrors the width branch: width = round(height * aspectRatio), so 720 * 1.7777778
            // gives 1280.
            if (lastEdited == 'H') {
                int value = parseField(heightField);
                if (value <= 0) {
                    value = sketchSpec.getHeight();
                    heightField.setText(Integer.toString(value));
                    heightField.invalidate();
                    heightField.requestLayout();
                }

                value = Math.round( value * aspectRatio );
                // Over 9999 the height is cut to floor(9999 / aspectRatio) and the sync repeats.
                // With aspectRatio 2, a height of 6000 would give a width of 12000, so the height
                // becomes 4999 and the width 9998.
                if ( value > 9999 ) {
                    int temp = (int) Math.floor(9999f / aspectRatio);
                    heightField.setText(Integer.toString(temp));
                    heightField.invalidate();
                    heightField.requestLayout();
                    syncFields();
                    return;

                }

                widthField.setText(Integer.toString(value));
                widthField.invalidate();
                widthField.requestLayout();
                return;
            }

        } finally {
            updatingFields = false;

        }
    }



}
