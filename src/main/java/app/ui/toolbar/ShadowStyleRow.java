/*
 * Builds a single labelled row: a text label followed by a drop-down spinner filled from a
 * string-array resource, inside an inner RowLayout that is this view's only direct child. The
 * outer onMeasure measures the label first and stores its width in labelWidth, which
 * RowLayout.onLayout later reads to place the spinner, so a measure pass must come before layout.
 * RowLayout aligns the label and spinner on a shared baseline and centres them vertically in a
 * fixed-height strip. The outer view reserves three strip heights and places the strip just below
 * a small top padding.
 */
package app.ui.toolbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import app.doodle.editor.ChangeNotifier;
import app.doodle.editor.DoodleEditor;
import digital.homelife.powerdoodle.R;

@Deprecated
public class ShadowStyleRow extends BaseFilterView {
    private static final int GRAY_COLOR = -8355712;
    private static final int BACKGROUND_COLOR = -11513776;

    private static final int PADDING_DP = 8;
    private static final int GAP_DP = 4;
    private static final int TOP_PADDING_DP = 1;
    private static final int ROW_HEIGHT_DP = 48;
    private static final int MIN_CONTROL_WIDTH_DP = 200;
    private static final int MIN_WIDTH_DP = 240;

    private static final int TEXT_COLOR = -26319;
    private static final int TEXT_SIZE = 18;

    private static final int SPARE_L = 18;
    private static final int SPARE_T = 10;
    private static final int SPARE_M = 18;
    private static final int SPARE_S = 10;

    private final Editor editor;
    private final ChangeNotifier changeNotifier;

    private final TextView label;
    private final Spinner spinner;
    private final RowLayout rowLayout;

    /**
     * The pixel sizes below are the *_DP constants multiplied by the display density and rounded
     * once in the constructor; at density 2.0 a 48 dp row becomes 96 px.
     */
    private final int minWidth;
    private final int padding;
    private final int gap;
    /**
     * Written by onMeasure, not the constructor, and read by RowLayout.onLayout; it stays 0 until
     * the first measure pass.
     */
    private int labelWidth;
    private final int topPadding;
    private final int minControlWidth;
    private final int rowHeight;


    public ShadowStyleRow(Context context, DoodleEditor editor, Editor callback) {
        super(context, editor.getActivity());
        this.editor = callback;
        changeNotifier = editor.getTaskListener();
        float density = getDensity();
        minWidth = Math.round(MIN_WIDTH_DP * density);
        padding = Math.round(PADDING_DP * density);
        gap = Math.round(GAP_DP * density);
        topPadding = Math.round(TOP_PADDING_DP * density);
        minControlWidth = Math.round(MIN_CONTROL_WIDTH_DP * density);
        rowHeight = Math.round(ROW_HEIGHT_DP * density);

        label = createLabel(context, R.string.label_shadow);
        spinner = createSpinner(context, R.array.arr_shadow_style2);
        // enforceMinWidth is false, so the spinner keeps its own measured width instead of being
        // widened to minControlWidth.
        rowLayout = new RowLayout(context, label, spinner, false);
        addView(rowLayout);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Views without a text baseline report -1 from getBaseline; using the measured height instead
     * treats their bottom edge as the baseline, so such a view lines up bottom-to-baseline with
     * the label.
     */
    private static int baselineOf(View v) {
        int baseline = v.getBaseline();
        if (baseline <= 0) {
            baseline = v.getMeasuredHeight();
        }
        return baseline;
    }

    /**
     * Returns 0 for an empty argument list instead of reading views[0].
     */
    private static int maxMeasuredWidth(View... views) {
        int length = views.length;
        if (length == 0) {
            return 0;
        }
        int maxWidth = views[0].getMeasuredWidth();
        for (int i = 1; length > i; i++) {
            maxWidth = Math.max(maxWidth, views[i].getMeasuredWidth());
        }
        return maxWidth;
    }

    private TextView createLabel(Context context, int labelResId) {
        TextView view = new TextView(context);
        // The colon is appended in code, so the string resource holds only the bare label text.
        view.setText(context.getResources().getString(labelResId) + ":");
        view.setTextSize(activity.scaleTextSize(this, TEXT_SIZE));
        view.setTextColor(TEXT_COLOR);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private Spinner createSpinner(Context context, int arrResId) {
        // The closed spinner draws its item with the app's own text layout, while the open list
        // uses the platform's standard drop-down row.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, arrResId, R.layout.dialog_spinner_text_view);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = new Spinner(context);
        spinner.setAdapter(adapter);
        return spinner;
    }

    @Override
    public void refresh() {
    }

    @Override
    protected String getLogTag() {
        return "CSP";
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The strip spans the full width, starts topPadding below the top and is exactly rowHeight
        // tall, whatever height the parent gives this view.
        int top = topPadding;
        rowLayout.layout(0, top, r - l, top + rowHeight);
    }

    @Override
    protected void onMeasure(int origWidthSpec, int origHeightSpec) {
        measureChild(label, origWidthSpec, origHeightSpec);
        // Measured before measureChildren so that labelWidth is ready; the same label is measured
        // again inside RowLayout with the same specs.
        labelWidth = maxMeasuredWidth(label);
        measureChildren(origWidthSpec, origHeightSpec);
        int measuredWidth = maxMeasuredWidth(rowLayout);
        // Three strip slots are reserved even though only one row is laid out; at density 2.0 this
        // is (2 + 96) * 3 = 294 px.
        int measuredHeight = (topPadding + rowHeight) * 3;
        // The width never falls below minWidth (240 dp), even when the label and spinner are
        // narrower.
        setMeasuredDimension(Math.max(minWidth, measuredWidth), measuredHeight);
    }

    private class RowLayout extends ViewGroup {
        final TextView label;
        final View control;
        final boolean enforceMinWidth;

        /**
         * Only the four-argument constructor is usable; this one always throws.
         */
        public RowLayout(Context context) {
            super(context);
            throw new UnsupportedOperationException();
        }

        RowLayout(Context context, TextView label, View control, boolean enforceMinWidth) {
            super(context);
            setBackgroundColor(BACKGROUND_COLOR);
            this.label = label;
            this.control = control;
            this.enforceMinWidth = enforceMinWidth;
            addView(label);
            addView(control);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int labelBaseline = baselineOf(label);
            int controlBaseline = baselineOf(control);
            // The lower of the two baselines wins, and the other child is pushed down by the
            // difference. A label baseline of 20 and a spinner baseline of 30 give a baseline of
            // 30, so the label moves down 10 px and the spinner 0.
            int baseline = Math.max(labelBaseline, controlBaseline);
            int controlDeltaY = baseline - controlBaseline;
            int acc = gap;
            int labelHeight = Math.max(label.getMeasuredHeight(), control.getMeasuredHeight());
            // Centres the taller child in the strip: a 96 px strip with a 60 px tall spinner gives
            // deltaY = 18.
            int deltaY = ((b - t) - labelHeight) / 2;
            label.layout(acc, (baseline - labelBaseline) + deltaY, label.getMeasuredWidth() + acc, label.getMeasuredHeight() + (baseline - labelBaseline) + deltaY);
            // Advances by the width stored in the outer onMeasure, not the label's current
            // measured width, plus one gap.
            acc += labelWidth + gap;
            control.layout(acc, deltaY + controlDeltaY, acc + (enforceMinWidth ? Math.max(minControlWidth, control.getMeasuredWidth()) : control.getMeasuredWidth()), control.getMeasuredHeight() + (deltaY + controlDeltaY));
        }

        @Override
        protected void onMeasure(int origWidthSpec, int origHeightSpec) {
            measureChild(label, origWidthSpec, origHeightSpec);
            measureChild(control, origWidthSpec, origHeightSpec);
            int controlWidth = enforceMinWidth ? Math.max(minControlWidth, control.getMeasuredWidth()) : control.getMeasuredWidth();
            // Three gaps: one before the label, one between label and control, and one after the
            // control. The height works out to the same value as rowHeight.
            setMeasuredDimension(label.getMeasuredWidth() + controlWidth + (gap * 3), Math.round(ROW_HEIGHT_DP * getDensity()));
        }
    }
}
