/*
 * Shows the thumbnails of model.gridAdapter in a GridView whose column count and width are
 * computed from the pane size, with an overlay label that draws only while model.isEmptyList()
 * holds. onMeasure and onLayout both take a narrow path when the width is at most the height and a
 * wide path otherwise. Each path repeats the same column arithmetic, so setNumColumns gets the
 * same value in both passes. In the wide path the toolbar side from model.app.isRightToolbar()
 * sets the insets used to count columns. A tapped cell's position is passed to
 * model.selectListItem.
 */
package app.gallery.thumbs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.ui.toolbar.BaseFilterView;

class GridPane extends BaseFilterView {

    /**
     * The pane, the grid and the grid's cache color hint all use this one color.
     */
    static final int BACKGROUND_COLOR = 0xff222222;

    private static final int LABEL_SIZE_DP = 40;

    final DrawingPresenter model;
    private final GridView gridView;
    private final EmptyGridLabel emptyLabel;
    /**
     * Label text size in pixels: LABEL_SIZE_DP scaled by the display density, so 80 at density 2.
     */
    private final int labelSize;
    private final Paint labelPaint;

    GridPane(final Context context, final DrawingPresenter model) {
        super(context, model.getEditorSession());
        this.model = model;

        setBackgroundColor(BACKGROUND_COLOR);
        context.getResources();
        final int targetWidth =
                Math.round(getDensity() * LABEL_SIZE_DP);
        this.labelSize = targetWidth;

        // Cells are spaced model.strokeWidth apart in both directions and each column is
        // model.thumbnailSize wide. NO_STRETCH keeps columns at that width, so the grid width
        // computed in layout matches what the GridView draws.
        gridView = new GridView(getContext());
        gridView.setAdapter(model.gridAdapter);
        gridView.setBackgroundColor(BACKGROUND_COLOR);
        gridView.setCacheColorHint(BACKGROUND_COLOR);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setHorizontalSpacing(model.strokeWidth);
        gridView.setVerticalSpacing(model.strokeWidth);
        gridView.setColumnWidth(model.thumbnailSize);
        addView(gridView);

        // Added after the grid, so it is drawn on top of it.
        emptyLabel = new EmptyGridLabel(context);
        addView(emptyLabel);

        labelPaint = createLabelPaint();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                     final int position, final long id) {
                model.selectListItem(position);
            }
        });
    }

    private void layoutWide(final int w, final int h) {
        getResources().getDisplayMetrics();
        final float dp = getDensity();
        final int buttonSpacing = Math.round(dp * 4);
        final int l, t, r, b;

        final int minLeftInset, minRightInset;
        // With the toolbar on the right both insets are 8dp; otherwise the right inset grows to
        // 32dp, which can cost a column.
        boolean scaleDown = model.app.isRightToolbar();
        if (scaleDown) {
            minLeftInset = minRightInset =
                    Math.round(dp * 8);
        } else {
            minLeftInset = Math.round(dp * 8);
            minRightInset =
                    Math.round(dp * 32);
        }

        final int innerWidth = w - minLeftInset - minRightInset;
        final DrawingPresenter config = this.model;
        final int itemSize = config.thumbnailSize + config.strokeWidth;
        // Adding strokeWidth first accounts for the last column having no trailing gap. With
        // thumbnailSize 100, strokeWidth 4 and innerWidth 500: itemSize is 104, (500 + 4) / 104
        // gives 4 columns, and gridWidth is 4*100 + 3*4 = 412.
        final int thumbsPerRow = (innerWidth + config.strokeWidth) / itemSize;
        final int gridWidth = thumbsPerRow * config.thumbnailSize + (thumbsPerRow - 1) * config.strokeWidth;
        // Subtraction binds tighter than the shift, so this is (w - gridWidth) / 2. The grid is
        // centered across the full width w, and the insets only affect the column count; with w
        // 600 and gridWidth 412 the grid starts at 94.
        final int extraWidth = w - gridWidth >> 1;

        l = extraWidth;
        t = buttonSpacing;
        r = gridWidth + l;
        // Equals h - buttonSpacing, so the grid keeps a 4dp margin at top and bottom.
        b = h - buttonSpacing - buttonSpacing + t;

        gridView.setNumColumns(thumbsPerRow);
        gridView.layout(l, t, r, b);
    }

    /**
     * Counts columns across the full width with no side insets, then centers the grid the same way
     * layoutWide does.
     */
    private void layoutNarrow(final int w, final int h) {
        getResources().getDisplayMetrics();
        final float dp = getDensity();
        final int minLeftInset = Math.round(dp * 8);
        final int minTopInset = Math.round(dp * 16);
        final int l, t, r, b;

        final int innerWidth = w;
        final DrawingPresenter config = this.model;
        final int itemSize = config.thumbnailSize + config.strokeWidth;
        final int thumbsPerRow = (innerWidth + config.strokeWidth) / itemSize;
        final int gridWidth = thumbsPerRow * config.thumbnailSize + (thumbsPerRow - 1) * config.strokeWidth;
        final int extraWidth = w - gridWidth >> 1;

        l = extraWidth;
        t = minLeftInset;
        r = gridWidth + l;
        // Works out to h - 16dp, so the grid has an 8dp top margin and a 16dp bottom margin.
        b = h - minLeftInset - minTopInset + t;

        gridView.setNumColumns(thumbsPerRow);
        gridView.layout(l, t, r, b);
    }

    /**
     * Repeats layoutWide's column arithmetic, so the grid is measured with the column count it
     * will be laid out with.
     */
    private void measureWide(final int w, final int h) {
        final float dp = getDensity();
        final int buttonSpacing = Math.round(dp * 4);

        final int minLeftInset, minRightInset;
        boolean scaleDown = model.app.isRightToolbar();
        if (scaleDown) {
            minLeftInset = minRightInset =
                    Math.round(dp * 8);
        } else {
            minLeftInset = Math.round(dp * 8);
            minRightInset =
                    Math.round(dp * 32);
        }

        final int innerWidth = w - minLeftInset - minRightInset;
        final DrawingPresenter config = this.model;
        final int itemSize = config.thumbnailSize + config.strokeWidth;
        final int thumbsPerRow = (innerWidth + config.strokeWidth) / itemSize;
        final int gridWidth = thumbsPerRow * config.thumbnailSize + (thumbsPerRow - 1) * config.strokeWidth;

        gridView.setNumColumns(thumbsPerRow);
        // OR-ing AT_MOST with a size builds the same spec as MeasureSpec.makeMeasureSpec for any
        // size that fits the size bits. The height limit matches the span layoutWide gives the
        // grid.
        measureChild(gridView, View.MeasureSpec.AT_MOST | gridWidth,
                View.MeasureSpec.AT_MOST | h - buttonSpacing - buttonSpacing);
    }

    private void measureNarrow(final int w, final int h) {
        final float dp = getDensity();
        final int minLeftInset = Math.round(dp * 8);
        final int minTopInset = Math.round(dp * 16);

        final int innerWidth = w;
        final DrawingPresenter config = this.model;
        final int itemSize = config.thumbnailSize + config.strokeWidth;
        final int thumbsPerRow = (innerWidth + config.strokeWidth) / itemSize;
        final int gridWidth = thumbsPerRow * config.thumbnailSize + (thumbsPerRow - 1) * config.strokeWidth;

        gridView.setNumColumns(thumbsPerRow);
        // The height limit h - 24dp matches the span layoutNarrow gives the grid.
        measureChild(gridView, View.MeasureSpec.AT_MOST | gridWidth,
                View.MeasureSpec.AT_MOST | h - minLeftInset - minTopInset);
    }

    /**
     * Overlay laid over the whole pane; it draws nothing unless the model reports an empty list.
     */
    private class EmptyGridLabel extends View {

        EmptyGridLabel(final Context context) {
            super(context);
        }

        @Override protected void onDraw(final Canvas canvas) {
            if (model.isEmptyList()) {
                // The paint's CENTER alignment centers the text horizontally, and its baseline
                // sits one third of the way down; the paint is rebuilt on each draw.
                canvas.drawText("Empty.",
                        getWidth() / 2, getHeight() / 3, createLabelPaint());
            }
        }
    }

    /**
     * Builds a white, anti-aliased, centered fill paint of size labelSize, stretched 1.2 times
     * horizontally. It uses the font manager's default typeface for a fixed name, or SERIF when
     * that lookup returns null.
     */
    private Paint createLabelPaint() {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFffffff);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(labelSize);
        Typeface typeface = model.app.getFontManager().getDefaultTypeface("Theano Modern Regular");
        typeface = typeface != null ? typeface : Typeface.SERIF;
        paint.setTypeface(typeface);
        paint.setTextScaleX(1.2f);
        return paint;
    }

    void selectItem(final int index) {
        gridView.setSelection(index);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        final int w = right - left;
        final int h = bottom - top;
        emptyLabel.layout(0, 0, w, h);
        // A square pane counts as narrow; onMeasure applies the same test, so both passes agree on
        // the path.
        if (w <= h) {
            layoutNarrow(w, h);
        } else {
            layoutWide(w, h);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the size parts of the specs are used; their modes are ignored.
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);
        measureChild(emptyLabel, widthMeasureSpec, heightMeasureSpec);
        if (w <= h) {
            measureNarrow(w, h);
        } else {
            measureWide(w, h);
        }
    }

    @Override
    protected String getLogTag() {
        return "GF";
    }
}
