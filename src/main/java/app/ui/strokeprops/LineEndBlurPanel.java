/*
 * Builds a fixed-size panel with two rows: a spinner that picks one of two line-end presets and a
 * slider that sets blur, each placed beside its label. Spinner choices write line end, join and
 * miter values to the editor's shared ChangeNotifier. Slider drags hand a StrokeStyle, or null for
 * no blur, to the Host. Both writes pass this panel as source, so documentObserver skips them and
 * only refreshes the matching control for changes made elsewhere. The constructor registers
 * documentObserver, and recycle must be called to remove it.
 */
package app.ui.strokeprops;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.doodle.editor.ChangeNotifier;
import app.doodle.editor.DoodleEditor;
import app.slider.BarSlider;
import app.slider.ChangeListener;
import app.ui.chooser.BasePane;
import app.ui.chooser.BasePaneChooser;

import app.scene.StrokeStyle;
import digital.homelife.powerdoodle.R;

import app.util.ResourceUtils;

// Line end and blur panel
public class LineEndBlurPanel extends BasePane {

    /**
     * These sizes are in dp and become pixels in the constructor by multiplying by the display
     * density and rounding; at density 2.0 the 280 dp panel width becomes 560 px.
     */
    private static final int LABEL_WIDTH_DEFAULT = 280;
    private static final int HEIGHT_DEFAULT = 268;
    private static final int ROW_HEIGHT_DEFAULT = 48;
    private static final int MARGIN_LEFT = 4;
    private static final int MARGIN_TOP = 4;
    private static final int MARGIN_BOTTOM = 4;
    private static final int BACKGROUND_COLOR = 0xFF606060; 
    private static final int LABEL_TEXT_SIZE = 18;
    private static final int LABEL_TEXT_COLOR = 0xFFD0D0D0;
    private static final int SPINNER_WIDTH = 180;
    private static final int SPINNER_HEIGHT = 38;
    private static final int SPACING = 12;

    private final DoodleEditor editor;
    private final ChangeNotifier document;
    /**
     * Kept so that recycle removes the same listener instance that the constructor registered on
     * document.
     */
    private ChangeNotifier.EditorListener documentObserver;

    private final int panelWidth;
    private final int panelHeight;
    private final int rowHeight;
    private final int topMargin;
    private final int gap;
    private final int bottomMargin;
    /**
     * Not final because each onMeasure refills it from the line-end label's measured width, which
     * sets the control column for both rows.
     */
    private int labelWidth;
    private final int blurWidth;
    private final int blurHeight;

    private final Host host;
    private final TextView lineEndLabel;
    private final TextView blurLabel;
    private final Spinner lineEndSpinner;
    private final BarSlider blurSlider;
    private final LabeledRow lineEndRow;
    private final LabeledRow blurRow;
        
    /**
     * Host supplies and receives the blur StrokeStyle; setStrokeProps gets null when blur is zero,
     * and this panel as origin.
     */
    public interface Host {
        // May return null
        StrokeStyle getStrokeProps();

        void setStrokeProps(StrokeStyle props, Object origin);
    }    
        
    public LineEndBlurPanel(Context context, DoodleEditor editor, BasePaneChooser session, Host host) {
        super(context, editor, session, 6);

        this.editor = editor;
        this.host = host;
        document = editor.getTaskListener();

        setBackgroundColor(BACKGROUND_COLOR);

        float dip = getDensity();
        int value = Math.round(LABEL_WIDTH_DEFAULT * dip);
        panelWidth = value;
        value = Math.round(HEIGHT_DEFAULT * dip);
        panelHeight = value;

        value = Math.round(ROW_HEIGHT_DEFAULT * dip);
        rowHeight = value;

        value = Math.round(MARGIN_LEFT * dip);
        // topMargin takes the MARGIN_LEFT value and gap takes the MARGIN_TOP value. topMargin
        // offsets the first row from the panel top. gap is the label's left inset, the space
        // between label and control, and the amount trimmed from the blur row's right edge.
        topMargin = value;
        value = Math.round(MARGIN_TOP * dip);
        gap = value;
        value = Math.round(MARGIN_BOTTOM * dip);
        bottomMargin = value;

        value = Math.round(SPINNER_WIDTH * dip);
        blurWidth = value;
        value = Math.round(SPINNER_HEIGHT * dip);
        blurHeight = value;

        lineEndLabel = createLabel(context, R.string.label_line_end);
        blurLabel = createLabel(context, R.string.label_blur);

        lineEndSpinner = createSpinner(context, R.array.arr_line_end_style);

        blurSlider = new BarSlider(context, editor.getActivity(), 12, 1);
        blurSlider.setHashDivCount(20);
        // The slider starts at 0, meaning no blur, until refreshBlur below loads the host's
        // current style.
        blurSlider.setPos(0.0f);

        lineEndRow = new LabeledRow(context, lineEndLabel, lineEndSpinner);
        addView(lineEndRow);

        blurRow = new LabeledRow(context, blurLabel, blurSlider);
        addView(blurRow);

        // Data

        refreshLineEnd();
        // The listeners are attached only after this initial sync, so the values loaded by these
        // two calls are not written back through onLineEndSelected or applyBlur.
        refreshBlur();

        // Listeners

        lineEndSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onLineEndSelected(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        blurSlider.addListener(new ChangeListener() {

            @Override
            public void onValueChanged(Object origin, float value, boolean ongoing) {
                // Only changes flagged as ongoing apply a blur; a change reported with ongoing
                // false is ignored here.
                if (ongoing) {
                    applyBlur(value);
                }
            }
        });

        documentObserver = new ChangeNotifier.EditorListener() {

            @Override
            public void onChange(ChangeNotifier notifier, Object source, int aspect) {
                // Changes this panel made itself are skipped because its controls already show
                // them, which keeps its own writes from echoing back into a refresh.
                if (source == LineEndBlurPanel.this) {
                    return;
                }
                // Aspect 0 reloads both controls, 5 only the line-end spinner and 7 only the blur
                // slider; any other aspect is ignored.
                switch (aspect) {
                case 0:
                    onResume();
                    break;
                case 5:
                    refreshLineEnd();
                    break;
                case 7:
                    refreshBlur();
                    break;
                }
            }
        };
        document.addListener(documentObserver);
    }

    private TextView createLabel(Context context, int resourceId) {
        Resources res = context.getResources();
        TextView view = new TextView(context);
        // The label shows the string resource with a colon appended.
        view.setText(res.getString( (resourceId)) + ":");
        view.setTextSize(scaleValue(LABEL_TEXT_SIZE));
        view.setTextColor(LABEL_TEXT_COLOR);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * A positive value builds a new StrokeStyle on every call, with flag 0, weight equal to the
     * slider value and freshly generated random bytes in data. Zero or less sends null, which
     * refreshBlur later reads back as slider position 0.
     */
    private void applyBlur(float value) {
        StrokeStyle props = null;
        if (value > 0.0f) {
            props = new StrokeStyle();
            props.flag = 0;
            props.weight = value;
            props.data = ResourceUtils.randomUuidBytes();

        }
        host.setStrokeProps(props, this);
    }

    private Spinner createSpinner(Context context, int stringArrayResId) {

        // Items come from the string array; the closed spinner uses the app's text layout and the
        // open list uses the platform's simple dropdown item layout.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, stringArrayResId, R.layout.stroke_props_spinner_text_view);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = new Spinner(context);
        spinner.setAdapter(adapter);
        return spinner;
    }

    /**
     * A view with no baseline reports a value of zero or less, so its measured height is used
     * instead, which treats its bottom edge as the baseline for alignment.
     */
    private static int getBaselineOrHeight(View view) {
        int baseline = view.getBaseline();
        if (baseline <= 0) {
            baseline = view.getMeasuredHeight();
        }
        return baseline;
    }

    @Override
    public void recycle() {
        // Without this call document keeps a reference to documentObserver and goes on refreshing
        // this panel after it is discarded.
        document.removeListener(documentObserver);
    }

    @Override
    public void onResume() {
        refreshLineEnd();
        refreshBlur();
    }

    /**
     * Position 0 writes line end style 2 with join style 2. Position 1 writes line end style 3,
     * join style 1 and a miter limit of 7. Any other position writes nothing. Each write passes
     * this as source, so documentObserver ignores the resulting notification.
     */
    private void onLineEndSelected(int position) {
        switch (position) {
        case 0:
            document.setLineEndStyle( (byte) 2, this); 
            document.setLineJoinStyle( (byte) 2, this);
            break;
        case 1:
            document.setLineEndStyle( (byte) 3, this); 
            document.setLineJoinStyle( (byte) 1, this);
            document.setMiterLimit(7.0f, this);
            break;
        }
    }

    private void refreshLineEnd() {
        // The inverse of onLineEndSelected: line end style 2 maps to position 0 and every other
        // style maps to position 1.
        int lineEnd = 1;
        if (document.getLineEndStyle() == 2) {
            lineEnd = 0;
        }
        // The selection is set only when it differs, so a spinner that already matches is left
        // untouched.
        if (lineEndSpinner.getSelectedItemPosition() != lineEnd) {
            lineEndSpinner.setSelection(lineEnd);
        }
    }

    private void refreshBlur() {
        // A null style from the host means no blur and puts the slider at 0.
        StrokeStyle props = host.getStrokeProps();
        float value = 0.0f;
        if (props != null) {
            value = props.weight;
        }
        blurSlider.setPos(value);
    }

    @Override
    protected String getLogTag() {
        return "SPP";
    }

    @Override
    protected String getPropNameForTitle() {
        Resources res = getResources();
        return res.getString(R.string.prop_name_settings);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both rows are measured with the parent's specs, but the panel always reports the fixed
        // panelWidth by panelHeight, whatever the parent offers.
        measureChild(lineEndRow, widthMeasureSpec, heightMeasureSpec);
        measureChild(blurRow, widthMeasureSpec, heightMeasureSpec);

        // This must run before layout, because LabeledRow.onLayout positions every control from
        // labelWidth.
        labelWidth = lineEndLabel.getMeasuredWidth();

        setMeasuredDimension(panelWidth, panelHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int t = topMargin;
        // The rows stack with no gap: the line-end row starts at topMargin and the blur row starts
        // rowHeight below it, gap pixels narrower on the right.
        lineEndRow.layout(0, t, 0 + panelWidth, t + rowHeight);
        t += rowHeight;
        blurRow.layout(0, t, 0 + panelWidth - gap, t + rowHeight);
    }

    /**
     * LabeledRow pairs one label with one control in a row of fixed panelWidth by rowHeight size.
     * It reads the outer panel's gap, labelWidth, blurLabel and blurSlider.
     */
    private class LabeledRow extends ViewGroup {

        final TextView label;
        final View control;

        public LabeledRow(Context context) {
            super(context);
            // Only the three-argument constructor builds a usable row; this one always throws.
            throw new UnsupportedOperationException();
        }

        LabeledRow(Context context, TextView label, View control) {
            super(context);

            setBackgroundColor(BACKGROUND_COLOR);

            this.label = label;
            this.control = control;

            addView(label);
            addView(control);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Worked example of baseline alignment: in a 48 px row, take a label 24 px high with
            // baseline 19 and a control 38 px high with baseline 25. maxH is 38, so t = 5.
            // labelDelta 6 puts the label top at 11, and buttonDelta 0 leaves the control top at
            // 5, so both baselines land at 30.
            int h = bottom - top;

            int labelBaseline = getBaselineOrHeight(label);
            int buttonBaseline = getBaselineOrHeight(control);

            int maxBaseline = Math.max(labelBaseline, buttonBaseline);

            int labelDelta = maxBaseline - labelBaseline;
            int buttonDelta = maxBaseline - buttonBaseline;

            int l = gap;
            int maxH = Math.max(label.getMeasuredHeight(), control.getMeasuredHeight());
            int t = (h - maxH) >> 1;

            // The blur label skips baseline alignment and is centred vertically on its own within
            // the row height.
            if (label == blurLabel) {
                int labelTop = (h - label.getMeasuredHeight()) >> 1;
                label.layout(l, labelTop, l + label.getMeasuredWidth(), labelTop + label.getMeasuredHeight());
            } else {
                label.layout(l, t + labelDelta, l + label.getMeasuredWidth(), t + labelDelta + label
                        .getMeasuredHeight());
            }
            // Controls start at gap + labelWidth + gap, the same x in both rows.
            l += labelWidth + gap;

            // The blur slider gets the fixed blurWidth by blurHeight size at the shared top t,
            // instead of its measured size and baseline offset.
            if (control == blurSlider) {
                blurSlider.layout(l, t, l + blurWidth, t + blurHeight);
            } else {
                control.layout(l, t + buttonDelta, l + control.getMeasuredWidth(), t + buttonDelta + control
                        .getMeasuredHeight());
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChild(label, widthMeasureSpec, heightMeasureSpec);
            measureChild(control, widthMeasureSpec, heightMeasureSpec);

            setMeasuredDimension(panelWidth, rowHeight);
        }
    }

}
