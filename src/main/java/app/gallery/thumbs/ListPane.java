/*
 * Shows model.listAdapter in a ListView that is centered horizontally and no wider than
 * model.itemWidth. An overlay label draws only while model.isEmptyList() holds. Rows are separated
 * by transparent 10dp dividers, and a tapped row's position is passed to model.selectGridItem. The
 * list and the label get the same bounds in onLayout.
 */
package app.gallery.thumbs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.ui.toolbar.BaseFilterView;

class ListPane extends BaseFilterView {

    static final int BACKGROUND_COLOR = 0xff222222;

    private static final int LABEL_SIZE_DP = 40;

    final DrawingPresenter model;
    private final ListView listView;
    private final EmptyListLabel emptyLabel;
    private final int labelSize;
    private final Paint labelPaint;

    ListPane(final Context context, final DrawingPresenter model) {
        super(context, model.getEditorSession());
        this.model = model;

        setBackgroundColor(BACKGROUND_COLOR);
        final float dp = getDensity();
        final int targetWidth = Math.round(LABEL_SIZE_DP * dp);
        this.labelSize = targetWidth;

        listView = new ListView(getContext());
        listView.setAdapter(model.listAdapter);
        listView.setBackgroundColor(BACKGROUND_COLOR);
        // Color 0 is fully transparent, so the divider is empty space of the height set on the
        // next line.
        listView.setDivider(new ColorDrawable(0));
        listView.setDividerHeight(Math.round(dp * 10));
        listView.setCacheColorHint(BACKGROUND_COLOR);
        addView(listView);

        // Added after the list, so it is drawn on top of it.
        emptyLabel = new EmptyListLabel(context);
        addView(emptyLabel);

        labelPaint = createLabelPaint();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                     final int position, final long id) {
                model.selectGridItem(position);
            }
        });
    }

    private class EmptyListLabel extends View {

        EmptyListLabel(final Context context) {
            super(context);
        }

        @Override protected void onDraw(final Canvas canvas) {
            if (model.isEmptyList()) {
                // The paint's alignment centers the text horizontally, with its baseline at one
                // third of the height; the paint is rebuilt on each draw.
                canvas.drawText("Empty.",
                        getWidth() / 2, getHeight() / 3, createLabelPaint());
            }
        }
    }

    /**
     * White anti-aliased paint of size labelSize, stretched 1.2 times horizontally. It uses the
     * font manager's default typeface for a fixed name, or SERIF when none is returned.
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
        listView.setSelection(index);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        final int w = right - left;
        final int h = bottom - top;
        // The column is itemWidth wide unless the pane minus innerPadding on both sides is
        // narrower. With w 1000, innerPadding 16 and itemWidth 600: mw is 600, leftMargin is 200
        // and the right edge is mirrored at 800. An odd remainder is floored on the left, so w
        // 1001 gives 200 to 801.
        final int mw = Math.min(w - model.innerPadding * 2, model.itemWidth);
        final int a = w - mw;
        final int leftMargin = a >>> 1;
        final int rightMargin = w - leftMargin;
        listView.layout(leftMargin, 0, rightMargin, h);
        emptyLabel.layout(leftMargin, 0, rightMargin, h);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);
        // Measured with the full size as an upper bound; the horizontal limit is applied only in
        // onLayout.
        measureChild(listView,
                View.MeasureSpec.AT_MOST | w,
                View.MeasureSpec.AT_MOST | h);
    }

    @Override
    protected String getLogTag() {
        return "LF";
    }
}
