/*
 * Provides a pane for choosing a stroke width in two ways: a grid of twenty preset circles, and a
 * slider covering 1 to 250 with a numeric readout above it. Both controls go through
 * setStrokeSize, which writes to the editor's change notifier with the pane as the source. The
 * notifier listener therefore ignores the pane's own changes and only reacts to changes made
 * elsewhere. Every pixel dimension is computed once in the constructor by scaling the dp constants
 * by the display density. Measuring, layout, drawing and tap hit-testing each choose between a
 * wide grid of four rows by five columns and a tall grid of five rows by four columns, based on
 * isWideLayout.
 */
package app.ui.strokeprops;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.core.AppActivity;
import app.doodle.editor.ChangeNotifier;
import app.doodle.editor.DoodleEditor;
import digital.homelife.powerdoodle.R;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.BaseFilterView;
import app.ui.chooser.BasePane;
import app.ui.chooser.BasePaneChooser;
import app.path.smoothing.ContainerView;
import app.slider.BarSlider;
import app.slider.ChangeListener;

/**
 * Panel to pick the stroke size.
 *
 */
public class StrokeSizePicker extends BasePane {
    private static final int PAD_A = 5;
    private static final int PAD_B = 4;
    private static final int PAD_C = 4;

    private static final int PAD_D = 5;

    /**
     * Cell sizes are in dp and are converted to pixels in the constructor. The E/G/H values serve
     * the tall grid and the F/I/J values serve the wide grid; H and J are the heights of each
     * grid's last row.
     */
    private static final int CELL_E = 72;
    private static final int CELL_F = 74;
    private static final int CELL_G = 67;
    private static final int CELL_H = 68;
    private static final int CELL_I = 58;
    private static final int CELL_J = 68;

    private static final int STROKE_K = 2;
    private static final int STROKE_LINE_WIDTH = 1;

    private static final int MARGIN_M = 2;
    private static final int MARGIN_N = 4;
    private static final int MARGIN_O = 5;
    private static final int MARGIN_P = 4;
    private static final int MARGIN_Q = 2;

    private static final int COLOR_OUTLINE = 0xFFC8C8C8;
    private static final int COLOR_SHADOW = 0xFF000000;
    private static final int COLOR_LIGHT = 0xFFE0E0E0;
    private static final int COLOR_DARK = 0xFFA0A0A0;

    private static final int COLOR_BACKGROUND = 0xFF404040;

    private static final int COLOR_SELECTED = 0xE1000000;

    private static final int ZERO = 0x0;

    private static final int TITLE_HEIGHT = 44;
    private static final int TEXT_SIZE_Z = 14;
    private static final int TEXT_SIZE_A = 12;
    private static final int TEXT_SIZE_B = 48;
    private static final int TEXT_SIZE_C = 36;
    private static final int TEXT_SIZE_D = 20;
    private static final int TEXT_SIZE_E = 10;
    private static final int TEXT_SIZE_F = 24;
    private static final int TEXT_SIZE_G = 16;

    /**
     * The slider maps its 0..1 position onto the range 1..MAX_VALUE. Dividing by
     * MAX_VALUE_MINUS_ONE makes position 0 give 1 and position 1 give 250.
     */
    private static final int MAX_VALUE = 250;
    private static final int MAX_VALUE_MINUS_ONE = MAX_VALUE - 1;

    private static final int COLOR_DEFAULT = COLOR_BACKGROUND;

    private final DoodleEditor settings;
    private final ChangeNotifier property;

    private final SliderPanel slider;
    private final ContainerView scrollView;

    /** The possible values for stroke widths. */
    private static final int[] STROKE_SIZES = new int[] {
            1, 2, 3,  4,  5, 6, 7, 8, 10, 12, 14, 16, 20, 24, 28, 32, 40, 48, 56, 64, };

    /**
     * These are pixel values derived from the dp constants. Everything below depends on them being
     * fixed at construction, so a density change requires a new pane.
     */
    private final int gridTopA;
    private final int gridLeftA;
    private final int gridTopPad;
    private final int gridTopB;
    private final int gridLeftB;
    private final int gridBottomPad;
    private final int strokeWidthPx;
    private final int cellWidthA;
    private final int cellWidthB;
    private final int cellHeightA;
    private final int cellHeightB;
    private final int cellHeightC;
    private final int cellHeightD;
    private final int sliderHeight;
    private final int titleTop;
    private final int valueBoxWidth;
    private final int valueBoxHeight;
    private final int textSize;
    private final int sliderGap;
    private final int sidePadding;
    private final int titleSpacing;
    private final int portraitGridHeight;
    private final int landscapeGridHeight;
    private final int chromeHeight;
    private final int portraitTotalHeight;
    private final int landscapeTotalHeight;

    private final RectF textRect = new RectF();

    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

    public StrokeSizePicker(Context context, DoodleEditor settings, BasePaneChooser parent) {
        super(context, settings, parent, 1);
        this.settings = settings;
        this.property = settings.getTaskListener();

        setBackgroundColor(COLOR_BACKGROUND);

        // calculate scaled demension values.
        float density = getDensity();
        gridTopA = Math.round(MARGIN_M * density);
        gridLeftA = Math.round(STROKE_LINE_WIDTH * density);
        gridTopPad = Math.round(MARGIN_M * density);
        gridTopB = Math.round(MARGIN_N * density);
        gridLeftB = Math.round(MARGIN_O * density);
        gridBottomPad = Math.round(PAD_B * density);
        cellHeightB = Math.round(CELL_H * density);
        cellHeightD = Math.round(CELL_J * density);
        cellWidthA = Math.round(CELL_E * density);
        cellHeightC = Math.round(CELL_I * density);
        cellHeightA = Math.round(CELL_G * density);
        cellWidthB = Math.round(CELL_F * density);
        // The tall grid has four regular rows plus a taller fifth row, with padding above and
        // below. At density 1 this is 2 + 4*67 + 68 + 2 = 340 px.
        portraitGridHeight = gridTopA + (cellHeightA * 4) + cellHeightB + gridTopPad;
        // The wide grid has three regular rows plus a taller fourth row. At density 1 this is 4 +
        // 3*58 + 68 + 4 = 250 px.
        landscapeGridHeight = gridTopB + (cellHeightC * 3) + cellHeightD + gridBottomPad;
        sliderHeight = Math.round(TITLE_HEIGHT * density);
        titleTop = Math.round(TEXT_SIZE_A * density);
        valueBoxWidth = Math.round(TEXT_SIZE_B * density);
        valueBoxHeight = Math.round(TEXT_SIZE_C * density);
        textSize = Math.round(TEXT_SIZE_D * density);
        sliderGap = Math.round(TEXT_SIZE_E * density);
        sidePadding = Math.round(TEXT_SIZE_G * density);
        titleSpacing = Math.round(TEXT_SIZE_F * density);
        // This is the vertical space below the grid: a gap, the value box, a gap, the slider, and
        // trailing spacing. At density 1 it is 12 + 36 + 10 + 44 + 24 = 126 px, giving totals of
        // 466 (tall) and 376 (wide).
        chromeHeight = titleTop + valueBoxHeight + sliderGap + sliderHeight +
                titleSpacing;
        portraitTotalHeight = portraitGridHeight + chromeHeight;
        landscapeTotalHeight = landscapeGridHeight + chromeHeight;
        strokeWidthPx = Math.round(STROKE_K * density);

        // SliderPanel is an inner class and reads the dimension fields above, so it must be
        // created after they are all assigned.
        slider = new SliderPanel(context, activity);
        scrollView = new ContainerView(context);
        // Overscroll effects, scroll bars and fading edges are all turned off, so the container
        // shows only the panel itself.
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setHorizontalFadingEdgeEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setVerticalFadingEdgeEnabled(false);
        scrollView.addView(slider);

        addView(scrollView);

        // Refresh when another sender changes the property.
        this.property.addListener(new ChangeNotifier.EditorListener() {
            @Override
            public void onChange(ChangeNotifier notifier, Object source, int prop) {
                // setStrokeSize passes this pane as the source, so skipping it here prevents a
                // redundant refresh after the pane's own edits. Only property id 0 triggers a
                // refresh of the pane.
                if (source != StrokeSizePicker.this) {
                    switch (prop) {
                        case 0:
                            refresh();
                            break;
                    }
                }
            }});
    }

    /**
     * Result is used for the panel title.
     */
    @Override
    protected String getPropNameForTitle() {
        return getResources().getString(R.string.prop_name_size);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The container fills the whole pane. The panel inside it sets its own fixed size, which
        // the container may scroll.
        scrollView.layout(0, 0, right - left, bottom - top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The container is measured before the pane's own measurement so that its measured size is
        // ready when layout runs.
        measureChild(scrollView, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Stacks the swatch grid, the value readout box and the slider vertically. This panel's fixed
     * measured height is what the scroll container scrolls over.
     */
    private class SliderPanel extends BaseFilterView {
        private final SwatchGrid swatchGrid;
        private final BarSlider valueSlider;

        protected SliderPanel(Context context, AppActivity activity) {
            super(context, activity);

            this.setBackgroundColor(0xFF606060);

            // Needed so onDraw() is called.
            this.setWillNotDraw(false);

            swatchGrid = new SwatchGrid(context, activity);
            addView(swatchGrid);

            valueSlider = new BarSlider(context, activity, TEXT_SIZE_Z, 1);
            valueSlider.setHashDivCount(32);
            this.addView(valueSlider);
            valueSlider.addListener(new ChangeListener() {
                // Notify new value listener.
                @Override
                public void onValueChanged(Object sender, float value, boolean fromUser) {
                    // Positions set by refresh are ignored, so syncing the slider does not write
                    // back to the property. For a user value of 0.5, the stroke size is
                    // round(124.5) + 1 = 126.
                    if (fromUser) {
                        StrokeSizePicker.this.setStrokeSize(Math.round(MAX_VALUE_MINUS_ONE * value) + 1);
                    }
                }
            });
        }

        @Override
        public void refresh() {
            // This is the inverse of the listener's mapping: a width of 126 gives 125/249, about
            // 0.502, which maps back to 126.
            this.valueSlider.setPos(
                    (((float)property.getStrokeWidth()) - 1) /
                    (float) MAX_VALUE_MINUS_ONE);
            super.refresh();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The readout is computed from the slider position rather than the property, so it
            // tracks the slider while it is being dragged.
            String text = Integer.toString(Math.round(valueSlider.getPos() * MAX_VALUE_MINUS_ONE) + 1);
            int width = this.getWidth();
            float density = getDensity();
            // The box sits below the grid, whichever layout is active, plus the title gap.
            int top = titleTop + (StrokeSizePicker.this.isWideLayout() ? landscapeGridHeight : portraitGridHeight);
            // Shift binds more loosely than subtraction, so this evaluates to (width -
            // valueBoxWidth) / 2, which centres the box horizontally.
            int left = width - valueBoxWidth >> 1;

            Paint paint = StrokeSizePicker.this.getStrokePaint();
            paint.setStrokeWidth(Math.round(STROKE_K * density));
            RectF rect = textRect;
            rect.set(left, top, left + valueBoxWidth, top + valueBoxHeight);
            float cornerRound = 3.0f * density;
            canvas.drawRoundRect(rect, cornerRound, cornerRound, paint);

            paint = StrokeSizePicker.this.getFillPaint();
            Paint.FontMetrics metrics = fontMetrics;
            paint.setColor(0xFFC0C0C0);
            paint.setTextSize(Math.round(TEXT_SIZE_D * density));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.getFontMetrics(metrics);
            // Ascent is negative, so this centres the glyph extent within the box. For example,
            // with a box height of 36, ascent -19 and descent 5, the baseline is top + 25, and the
            // text spans from top + 6 to top + 30.
            float baseline = top + (valueBoxHeight - metrics.ascent + metrics.descent)/2.0f - metrics.descent;
            canvas.drawText(text, width / 2, Math.round(baseline), paint);
        }

        /**
         * Measure view dimensions for fixed size.
         *
         * @param widthMeasureSpec The width.
         * @param heightMeasureSpec The height.
         *
         * @see android.view.View#onMeasure(int, int)
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width;
            int height;

            // The size ignores the measure specs and is the same fixed value every time; only the
            // layout choice changes the height.
            if (StrokeSizePicker.this.isWideLayout()) {
                width = StrokeSizePicker.this.extraWideWidth;
                height = landscapeTotalHeight;
            } else {
                width = StrokeSizePicker.this.narrowWidth;
                height = portraitTotalHeight;
            }

            setMeasuredDimension(width, height);
        }

        /**
         * Layout child structure and content.
         *
         * @param changed True if dimensions are different from previous values.
         * @param left The position left.
         * @param top The position top.
         * @param right The position right.
         * @param bottom The position bottom.
         *
         * @see android.view.View#onLayout(boolean, int, int, int, int)
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int offset = 0;
            int width = right - left;

            // Layout panel.
            final int startX = 0;
            final int startY = 0;
            if (StrokeSizePicker.this.isWideLayout()) {
                swatchGrid.layout(startX, startY, startX + StrokeSizePicker.this.extraWideWidth, startY + landscapeGridHeight);
                offset += landscapeGridHeight;
            } else {
                swatchGrid.layout(startX, startY, startX + StrokeSizePicker.this.narrowWidth, startY + portraitGridHeight);
                offset += portraitGridHeight;
            }
            // The slider top is the grid height plus the title gap, the value box and the slider
            // gap. This matches the readout drawn in onDraw, which keeps the slider directly under
            // the box.
            top = offset + startY + titleTop + valueBoxHeight + sliderGap;
            left = sidePadding;
            // The variable now holds the slider's height rather than a right edge. Its width is
            // the panel width minus sidePadding on each side.
            right = sliderHeight;
            width = width - (sidePadding << 1);

            // Layout slider.
            valueSlider.layout(left, top, left + width, top + right);
        }

        @Override
        protected String getLogTag() {
            return "CM";
        }
    }

    /**
     * Set a new value for STROKE_SIZE and notify corresponding listener.
     *
     * @param value The new value.
     */
    private void setStrokeSize(int value) {
        // The check skips notifying listeners when the value is unchanged, for example when a tap
        // hits the already selected swatch.
        if (property.getStrokeWidth() != value) {
            this.property.setStrokeWidth(value, this);
            this.invalidate();
            // The slider is refreshed so that a swatch tap also moves the slider and updates the
            // readout.
            slider.refresh();
        }
    }

    /**
     * Converts a tap into a row and column using the regular cell height, and clamps both. A tap
     * inside the taller last row, or beyond the grid, therefore still lands in the last row or
     * column. The flattened index is at most 19, which matches the array length.
     */
    private void selectStrokeAt(int tappedX, int tappedY) {
        int column;
        int row;
        if (isWideLayout()) {
            // Taps that fall slightly above the grid top give a negative or zero quotient and are
            // clamped to row 0.
            row = Math.max(0, Math.min(3,
                    (tappedY - gridTopB) / cellHeightC));

            column = Math.max(0, Math.min(4,
                    (tappedX - gridLeftB) / cellWidthB));

            // For a wide layout at density 1, a tap at (200, 130) gives row 126/58 = 2 and column
            // 195/74 = 2. The index is 12, which selects a width of 20.
            column += row * 5;
        } else {
            row = Math.max(0, Math.min(4,
                    (tappedY - gridTopA) / cellHeightA));

            column = Math.max(0, Math.min(3,
                    (tappedX - gridLeftA) / cellWidthA));

            // For a tall layout at density 1, a tap at (100, 150) gives row 148/67 = 2 and column
            // 99/72 = 1. The index is 9, which selects a width of 12.
            column += row * 4;
        }

        setStrokeSize(STROKE_SIZES[column]);
    }

    /**
     * Draws each preset width as a circle in its own cell and highlights the one equal to the
     * current width. A single tap on the grid is reported to selectStrokeAt.
     */
    private class SwatchGrid extends BaseButton {
        private final GestureDetector gestureDetector;

        private final Paint strokePaint;
        private final Paint fillPaint;
        private final Paint outlinePaint;

        private GestureDetector createGestureDetector(Context context) {
            return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                int lastX;
                int lastY;

                @Override
                public boolean onDown(MotionEvent e) {
                    // The down position is stored because selectStrokeAt uses where the press
                    // started, not where the finger was lifted.
                    lastX = Math.round(e.getX());
                    lastY = Math.round(e.getY());

                    // The detector only tracks a gesture, and so can report onSingleTapUp, after a
                    // down event has been fed to it.
                    return super.onDown(e);
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    StrokeSizePicker.this.selectStrokeAt(lastX, lastY);
                    return true;
                }
            });
        }

        protected SwatchGrid(Context context, AppActivity activity) {
            super(context, activity);
            float density = getDensity();

            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(0xFF696969);
            strokePaint.setStrokeWidth(strokeWidthPx);

            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(0xFFFF9931);

            outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setStrokeWidth(Math.max(1, Math.round(density)));
            outlinePaint.setColor(0xFF000000);

            this.gestureDetector = createGestureDetector(context);
        }

        @Override
        protected String getLogTag() {
            return "CP";
        }

        @Override
        public void refresh() {
            invalidate();
            super.refresh();
        }

        private void drawWideSwatches(Canvas canvas) {
            int[] sizes = STROKE_SIZES;
            int count = sizes.length;
            int top = gridTopB;
            int left = gridLeftB;
            int height = cellHeightC;
            int heightLast = cellHeightD;
            int width = cellWidthB;
            float density = getDensity();

            // Only an exact match with a preset is highlighted, so a slider value such as 9
            // highlights no swatch.
            int targetValue = Math.round(property.getStrokeWidth());
            int column;

            // Grid uses 4 rows; the last one has its own height.
            for (int row = 0, index = 0; index < count; row++) {
                int heightCurrent = (row == 3) ? heightLast : height;
                int x = left;

                // Grid uses 5 columns.
                for (column = 0; column <= 4; column++) {
                    int size = sizes[index++];
                    drawSwatch(canvas, x, top, width, heightCurrent,
                            (float) size * density / 2f, size == targetValue, density);

                    x += width;
                }

                // Every row advances by the regular height. Only the final row uses heightLast, so
                // nothing is positioned after it.
                top += height;
            }
        }

        private void drawTallSwatches(Canvas canvas) {
            int[] sizes = STROKE_SIZES;
            int count = sizes.length;
            int top = gridTopA;
            int left = gridLeftA;
            int height = cellHeightA;
            int heightLast = cellHeightB;
            int width = cellWidthA;
            float density = getDensity();

            int targetValue = Math.round(property.getStrokeWidth());
            int column;

            // Grid uses 5 rows; the last one has its own height.
            for (int row = 0, index = 0; index < count; row++) {
                int heightCurrent = (row == 4) ? heightLast : height;
                int x = left;

                // Grid uses 4 columns.
                for (column = 0; column <= 3; column++) {
                    int size = sizes[index++];
                    drawSwatch(canvas, x, top, width, heightCurrent,
                            (float) size * density / 2f, size == targetValue, density);

                    x += width;
                }

                top += height;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (StrokeSizePicker.this.isWideLayout()) {
                drawWideSwatches(canvas);
            } else {
                drawTallSwatches(canvas);
            }
        }

        /**
         * Draws one cell in local coordinates. A selected cell gets a black background; any other
         * cell gets a grey background with a two-line bevel, light on the top and left and dark on
         * the bottom and right, plus an offset shadow circle.
         */
        private void drawSwatch(Canvas canvas,
                                  int left, int top,
                                  int width, int height,
                                  float radius,
                                  boolean fSelected,
                                  float density) {
            // The outer pane's shared paints are used here, and their colour and stroke width are
            // reset before every use because other draws change them.
            Paint fillPaint = StrokeSizePicker.this.getFillPaint();
            Paint strokePaint = StrokeSizePicker.this.getStrokePaint();

            // The canvas is translated to the cell origin and then undone at the end. Without the
            // reverse translation, every later swatch would be drawn offset by the sum of the
            // earlier origins.
            canvas.translate(left, top);

            // Draw swatch background.
            int color;
            if (fSelected) {
                fillPaint.setColor(COLOR_SHADOW);
                canvas.drawRect(0, 0, width, height, fillPaint);
                color = COLOR_SELECTED;
            } else {
                fillPaint.setColor(COLOR_OUTLINE);
                canvas.drawRect(0, 0, width, height, fillPaint);
                strokePaint.setStrokeWidth(density);
                strokePaint.setColor(COLOR_LIGHT);
                canvas.drawLine(0, 0, width, 0, strokePaint);
                canvas.drawLine(0, 1, width, 1, strokePaint);
                canvas.drawLine(0, 0, 0, height, strokePaint);
                canvas.drawLine(1, 0, 1, height, strokePaint);
                strokePaint.setColor(COLOR_DARK);
                canvas.drawLine(0, height, width, height, strokePaint);
                canvas.drawLine(1, height - 1, width, height - 1, strokePaint);
                canvas.drawLine(width, 0, width, height, strokePaint);
                canvas.drawLine(width - 1, 1, width - 1, height, strokePaint);

                // Draw shadow.
                fillPaint.setColor(ZERO);
                // The shadow circle is offset by one density unit to the right and down from the
                // main circle drawn afterwards.
                canvas.drawCircle((width >>> 1) + density, (height >>> 1) + density, radius, fillPaint);
                color = COLOR_DEFAULT;
            }

            // Draw swatch.
            fillPaint.setColor(color);
            // The circle is drawn last so it sits on top of the background, bevel and shadow.
            canvas.drawCircle(width >>> 1, height >>> 1, radius, fillPaint);

            canvas.translate(-left, -top);
        }

        /**
         * Handle input event.
         *
         * @param event The input.
         *
         * @see View#onTouchEvent(MotionEvent)
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // For gestures.
            this.gestureDetector.onTouchEvent(event);

            // For state management.
            switch (event.getActionMasked()) {
                // The pressed state is cleared when the gesture ends or a second finger changes
                // the touch. It is not set anywhere here.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    // Reset so can detect changes.
                    this.setPressed(false);
                    this.invalidate();
                    break;

                default:
            }

            // Required so ACTION_UP event is triggered.
            return true;
        }
    }
}
