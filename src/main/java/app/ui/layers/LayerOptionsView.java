package app.ui.layers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.doodle.editor.DoodleEditor;
import app.scene.Layer;
import app.sketch.local.Document;
import app.slider.BarSlider;
import app.slider.ChangeListener;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.BaseFilterView;
import digital.homelife.powerdoodle.R;

/**
 * Bar under the layer list with the layer actions on the active layer: add, duplicate, merge
 * down, delete and restore the last deleted layer. A button is drawn dark while its action is not
 * possible. A second row holds the active layer's opacity slider and its blend mode (the modes
 * SvgRenderer.layerPaint draws, 0 normal to 11 xor).
 */
public class LayerOptionsView extends BaseFilterView {

    /**
     * Action ids double as child indices: the buttons are added first, so children 0 to 4 are the
     * buttons, followed by the slider and the mode spinner.
     */
    private static final int ACTION_ADD = 0;
    private static final int ACTION_DUPLICATE = 1;
    private static final int ACTION_MERGE = 2;
    private static final int ACTION_DELETE = 3;
    private static final int ACTION_RESTORE = 4;
    private static final int ACTION_COUNT = 5;

    private final LayerListHost host;
    private final Document selectionStore;
    private final BarSlider opacitySlider;
    private final Spinner modeSpinner;

    public LayerOptionsView(Context context, DoodleEditor editor, LayerListHost host) {
        super(context, editor.getActivity());
        this.host = host;
        this.selectionStore = editor.getHistoryManager();
        for (int i = 0; i < ACTION_COUNT; i++) {
            addView(new OptionButton(context, i));
        }
        opacitySlider = new BarSlider(context, editor.getActivity(), 1);
        opacitySlider.addListener(new ChangeListener() {
            @Override
            public void onValueChanged(Object slider, float pos, boolean fromUser) {
                Layer layer = selectionStore.getActiveLayer();
                // Only moves made by the user are written, so a position set from code neither
                // changes the layer nor marks the drawing dirty.
                if (fromUser && layer != null) {
                    selectionStore.setLayerOpacity(layer, pos);
                    // setLayerOpacity only repaints; the drawing is saved with the new opacity.
                    selectionStore.markDirty();
                }
            }
        });
        addView(opacitySlider);
        modeSpinner = new Spinner(context);
        modeSpinner.setAdapter(ArrayAdapter.createFromResource(context, R.array.arr_layer_mode, R.layout.stroke_props_spinner_text_view));
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is the mode number; the range 0 to 11 fits a byte.
                selectionStore.setLayerMode(selectionStore.getActiveLayer(), (byte) position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        addView(modeSpinner);
    }

    /**
     * Decides both whether a button takes a tap and whether it is drawn dark.
     */
    private boolean isActionEnabled(int action) {
        Layer layer = selectionStore.getActiveLayer();
        switch (action) {
            case ACTION_ADD:
                return selectionStore.getLayers() != null;
            case ACTION_DUPLICATE:
                // Only a layer whose mode is 0 can be duplicated.
                return layer != null && layer.mode == 0;
            case ACTION_MERGE:
                return selectionStore.canMergeWithPrevious(layer);
            case ACTION_DELETE:
                return layer != null;
            case ACTION_RESTORE:
                return selectionStore.canRestoreLayer();
            default:
                return false;
        }
    }

    /**
     * Runs the action on the active layer, then brings the buttons and the lower controls up to
     * the new state.
     */
    private void performAction(int action) {
        Layer layer = selectionStore.getActiveLayer();
        switch (action) {
            case ACTION_ADD:
                // The new layer goes right above the active one and becomes the active layer.
                selectionStore.addLayer(layer);
                break;
            case ACTION_DUPLICATE:
                selectionStore.duplicateLayer(layer);
                break;
            case ACTION_MERGE:
                selectionStore.mergeDown(layer);
                break;
            case ACTION_DELETE:
                selectionStore.deleteLayer(layer);
                break;
            case ACTION_RESTORE:
                selectionStore.restoreLayer();
                break;
        }
        onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every button is redrawn, as its enabled state may have changed.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
        Layer layer = selectionStore.getActiveLayer();
        // The controls follow the active layer only when its mode is 0; otherwise they keep their
        // last values.
        if (layer != null && layer.mode == 0) {
            opacitySlider.setPos(layer.bounds.alpha);
            modeSpinner.setSelection(layer.weight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A row of square buttons, as high as the layer row icons, over the slider and the mode,
        // each half the width.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: an icon of 40 px and a gap of 8 give 48 px buttons and a bar 96 px high.
        int size = host.iconSize + host.iconGap;
        for (int i = 0; i < getChildCount(); i++) {
            int w = i < ACTION_COUNT ? size : width / 2;
            // OR-ing EXACTLY into the size gives the same spec as makeMeasureSpec for any size
            // below the mode bits.
            getChildAt(i).measure(w | MeasureSpec.EXACTLY, size | MeasureSpec.EXACTLY);
        }
        setMeasuredDimension(width, Math.min(2 * size, MeasureSpec.getSize(heightMeasureSpec)));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The buttons share the width evenly, each centred in its share.
        int count = ACTION_COUNT;
        // Example: 360 px wide gives shares of 72; a 48 px button sits 12 px into its share.
        int share = (r - l) / count;
        // After the loop this holds the last button's width, which is also the height of the
        // slider and mode row.
        int size = 0;
        for (int i = 0; i < count; i++) {
            size = getChildAt(i).getMeasuredWidth();
            int left = i * share + ((share - size) >> 1);
            getChildAt(i).layout(left, 0, left + size, size);
        }
        // The slider sizes itself square whatever it is given, so its half is set here.
        opacitySlider.layout(0, size, (r - l) / 2, 2 * size);
        modeSpinner.layout((r - l) / 2, size, r - l, 2 * size);
    }

    @Override
    protected String getLogTag() {
        return "LO";
    }

    /** One action button, drawn as a small outline symbol. */
    private class OptionButton extends BaseButton {
        private final int action;
        private final GestureDetector gestureDetector;

        OptionButton(Context context, int action) {
            super(context, LayerOptionsView.this.activity);
            this.action = action;
            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // A disabled button returns false on down, so it gets none of the rest of the
                    // touch and no tap.
                    return isActionEnabled(OptionButton.this.action);
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    performAction(OptionButton.this.action);
                    return true;
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            boolean enabled = isActionEnabled(action);
            // The host's paints are shared, so the style is set again on every draw.
            Paint paint = !enabled ? host.strokePaintDark
                    : isPressed() ? host.strokePaintAccent : host.strokePaintLight;
            paint.setStyle(Paint.Style.STROKE);
            float w = getWidth();
            float h = getHeight();
            float cx = w / 2f;
            float cy = h / 2f;
            // The symbol fills 60% of the smaller side: 48 px gives r = 14.4 and a symbol 28.8 px
            // across.
            float r = Math.min(w, h) * 0.3f;
            switch (action) {
                case ACTION_ADD:
                    canvas.drawLine(cx - r, cy, cx + r, cy, paint);
                    canvas.drawLine(cx, cy - r, cx, cy + r, paint);
                    break;
                case ACTION_DUPLICATE:
                    canvas.drawRect(cx - r, cy - r, cx + r * 0.4f, cy + r * 0.4f, paint);
                    canvas.drawRect(cx - r * 0.4f, cy - r * 0.4f, cx + r, cy + r, paint);
                    break;
                case ACTION_MERGE:
                    canvas.drawLine(cx, cy - r, cx, cy + r, paint);
                    canvas.drawLine(cx - r * 0.6f, cy + r * 0.4f, cx, cy + r, paint);
                    canvas.drawLine(cx + r * 0.6f, cy + r * 0.4f, cx, cy + r, paint);
                    canvas.drawLine(cx - r, cy + r, cx + r, cy + r, paint);
                    break;
                case ACTION_DELETE:
                    canvas.drawLine(cx - r, cy - r, cx + r, cy + r, paint);
                    canvas.drawLine(cx - r, cy + r, cx + r, cy - r, paint);
                    break;
                case ACTION_RESTORE:
                    // Starts at the left point and sweeps 270 degrees clockwise to the bottom; the
                    // arrow head sits at the start.
                    canvas.drawArc(cx - r, cy - r, cx + r, cy + r, 180f, 270f, false, paint);
                    canvas.drawLine(cx - r, cy, cx - r * 1.4f, cy - r * 0.4f, paint);
                    canvas.drawLine(cx - r, cy, cx - r * 0.6f, cy - r * 0.4f, paint);
                    break;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int actionMasked = event.getActionMasked();
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                // The pressed state changes the paint onDraw picks, so the view is redrawn below.
                setPressed(true);
            }
            else if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
                setPressed(false);
            }
            invalidate();
            return gestureDetector.onTouchEvent(event);
        }

        @Override
        protected String getLogTag() {
            return "LOB";
        }
    }
}
