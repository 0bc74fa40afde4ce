/*
 * Lists font names in a scrolling column of fixed-height rows, draws each name in its own
 * typeface, and keeps one row selected. The list comes from the font manager on first use, chosen
 * by the mode passed to the constructor, and is then cached. A tap on IndexView maps the
 * touch-down height to a row and calls select. select publishes that row's style-specific name to
 * the shared notifier, with this list as source. Change events 0 or 9 raised elsewhere call
 * refresh, which looks up the notifier's current font name, selects that row and scrolls it into
 * view.
 */
package b.a.a.d.f.picker;

import app.AppServices;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import app.font.manager.FontFamily;
import app.font.manager.FontManager;
import app.doodle.editor.ChangeNotifier;
import app.doodle.editor.DoodleEditor;
import app.ui.toolbar.BaseFilterView;

class IndexList extends BaseFilterView {
    static final int EDGE_INSET_DP = 5;
    static final int ITEM_HEIGHT_DP = 40;
    private static final int ITEM_PADDING_DP = 24;
    static final int ITEM_WIDTH_DP = 280;
    static final int MODE_FAMILIES = 1;
    static final int MODE_USER = 2;
    static final int TEXT_X_DP = 2;
    private final FontManager controller;
    private final IndexView indexView;
    private final int itemHeight;
    private final int itemPadding;
    private final int itemWidth;
    /**
     * Chooses which font list getSource loads: MODE_FAMILIES (1) or MODE_USER (2).
     */
    private final int mode;
    private final Paint highlightPaint;
    private final int edgeInset;
    /**
     * Row of the current choice, or -1 when the list was empty at construction.
     */
    private int selectedIndex;
    private final int textX;
    private final Paint strokePaint;
    private final ScrollView scrollView;
    /**
     * Cached list returned by getSource; it is filled on the first call and not reloaded by this
     * class.
     */
    private FontFamily typeface;

    private String getItemText(int index) {
        return getSource().getName(index);
    }

    private Typeface getItemTypeface(int index) {
        return getSource().getTypeface(index);
    }

    private int getItemCount() {
        return getSource().getCount();
    }

    /**
     * The first call loads the list for the mode and stores it: all families (with false passed)
     * for mode 1, or the user families for mode 2. Every later call returns the stored list, so
     * all item lookups share one list.
     */
    private FontFamily getSource() {
        FontFamily result = this.typeface;
        if (result == null) {
            int i = this.mode;
            if (i == 1) {
                result = this.controller.listFamilies(false);
            } else if (i == 2) {
                result = this.controller.listUserFamilies();
            }
            this.typeface = result;
        }
        return result;
    }

    IndexList(Context ctx, DoodleEditor editor, int mode) {
        super(ctx, editor.getActivity());
        setBackgroundColor(-4144960);
        this.controller = editor.getFontManager();
        this.mode = mode;
        float density = getDensity();
        this.itemPadding = Math.round(24.0f * density);
        this.itemWidth = Math.round(280.0f * density);
        this.itemHeight = Math.round(40.0f * density);
        this.textX = Math.round(2.0f * density);
        this.edgeInset = Math.round(density * 5.0f);
        this.highlightPaint = createFillPaint(-6710887);
        // Despite its name, this fill paint draws the row text: black, left-aligned, with a text
        // size of itemPadding (24 dp).
        this.strokePaint = createFillPaint(-16777216);
        this.strokePaint.setTextSize(this.itemPadding);
        this.strokePaint.setTextAlign(Paint.Align.LEFT);
        this.indexView = new IndexView(ctx);
        ScrollView scrollListView = new ScrollView(ctx);
        this.scrollView = scrollListView;
        scrollListView.addView(this.indexView);
        addView(this.scrollView);
        int itemCount = getItemCount();
        // Starts on the first row whenever there is one.
        this.selectedIndex = itemCount == 0 ? -1 : 0;
        editor.getTaskListener().addListener(new ChangeNotifier.EditorListener() {
            @Override
            public void onChange(ChangeNotifier notifier, Object source, int event) {
                // Events this list raised through select come back through this listener and are
                // ignored here.
                if (source == IndexList.this) {
                    return;
                }
                // Only events 0 and 9 resync the list, and only when another source raised them.
                if (event == 0 || event == 9) {
                    IndexList.this.refresh();
                }
            }
        });
    }

    private Paint createStrokePaint(int color, int strokeWidth) {
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    private Paint createFillPaint(int color) {
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    /**
     * This is the tap path; it publishes only when the row differs from the current one.
     */
    void selectIndex(int index) {
        select(index, false);
    }

    /**
     * Throws for any index outside 0..count − 1. With force set, the name is published again even
     * when the row is already selected. The name sent is the source's name for this row under the
     * notifier's current flags. This list is passed as the source, so its own listener skips the
     * event.
     */
    void select(int index, boolean force) {
        if (index < 0 || index >= getItemCount()) {
            throw new IndexOutOfBoundsException();
        }
        if (index != this.selectedIndex || force) {
            this.selectedIndex = index;
            invalidate();
            AppServices.getFontManager();
            ChangeNotifier changeNotifier = AppServices.getNotifier();
            changeNotifier.setSelection(getSource().getNameForStyle(index, changeNotifier.getFlags()), this);
        }
    }

    @Override
    public void refresh() {
        // Does nothing on an empty list. A name that is not in the list (negative index), or one
        // already at the selected row, leaves both selection and scroll unchanged.
        if (getItemCount() <= 0) {
            return;
        }
        ChangeNotifier changeNotifier = AppServices.getNotifier();
        AppServices.getFontManager();
        String fontName = changeNotifier.getFontName();
        int index = getSource().findIndex(fontName);
        if (index >= 0 && index != this.selectedIndex) {
            this.selectedIndex = index;
            // Keep two rows above the selection in view
            this.scrollView.scrollTo(0, Math.max(0, (index - 2) * this.itemHeight));
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The scroll view spans the full width, with edgeInset of space above and below it.
        this.scrollView.layout(0, this.edgeInset, right - left, bottom - top - this.edgeInset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The scroll view gets the parent's specs unchanged before the base class measures this
        // view.
        measureChild(this.scrollView, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected String getLogTag() {
        return "FLP";
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Content view inside the scroll view, as tall as all the rows together; it draws only the
     * rows that meet the clip.
     */
    private class IndexView extends View {
        final GestureDetector gestureDetector;
        private final Rect clipRect = new Rect();
        private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

        IndexView(Context ctx) {
            super(ctx);
            this.gestureDetector = createGestureDetector(ctx);
        }

        private GestureDetector createGestureDetector(Context ctx) {
            return new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
                float downY;

                @Override
                public boolean onDown(MotionEvent e) {
                    // The row is chosen from where the finger went down, not where it lifted.
                    // Returning true here lets the detector go on to report the tap.
                    this.downY = e.getY();
                    super.onDown(e);
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // For example, downY 130 with 40 px rows gives row 3. The result is capped at
                    // the last item and raised to at least 0.
                    int index = (int) (this.downY / IndexList.this.itemHeight);
                    int itemCount = IndexList.this.getItemCount();
                    int index2 = Math.min(itemCount - 1, index);
                    int clamped = Math.max(0, index2);
                    IndexList.this.selectIndex(clamped);
                    return true;
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Paint paint = IndexList.this.strokePaint;
            int itemHeight = IndexList.this.itemHeight;
            int textX = IndexList.this.textX;
            Paint.FontMetrics fontMetrics = this.fontMetrics;
            Rect rect = this.clipRect;
            // When getClipBounds reports an empty clip, the whole view is used instead.
            if (!canvas.getClipBounds(rect)) {
                rect.set(0, 0, getWidth(), getHeight());
            }
            int count = IndexList.this.getItemCount();
            // For example, a clip from 100 to 300 with 40 px rows gives rows 2 to 7, capped at the
            // last item.
            int topIndex = rect.top / itemHeight;
            int bottomIndex = rect.bottom / itemHeight;
            int min = Math.min(bottomIndex, count - 1);
            // The highlight is drawn before the text so the selected name sits on top of it, and
            // it is drawn whatever the clip.
            if (IndexList.this.selectedIndex >= 0) {
                int y = IndexList.this.selectedIndex * itemHeight;
                canvas.drawRect(0.0f, y, getWidth(), y + itemHeight, IndexList.this.highlightPaint);
            }
            int y2 = topIndex * itemHeight;
            for (int i = topIndex; i <= min; i++) {
                String text = IndexList.this.getItemText(i);
                Typeface typeface = IndexList.this.getItemTypeface(i);
                paint.setTypeface(typeface);
                // Metrics are read again for each row because each name has its own typeface.
                paint.getFontMetrics(fontMetrics);
                // Baseline offset that centres the text vertically in the row
                int height = (Math.round(fontMetrics.descent - fontMetrics.ascent) + itemHeight >> 1) - Math.round(fontMetrics.descent);
                canvas.drawText(text, textX, height + y2, paint);
                y2 += itemHeight;
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int count = IndexList.this.getItemCount();
            // Height is count × row height (12 fonts at 40 px give 480 px), so the scroll view can
            // reach every row.
            setMeasuredDimension(IndexList.this.itemWidth, count * IndexList.this.itemHeight);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            int action = ev.getActionMasked();
            // Up, cancel and secondary-pointer down or up clear the pressed state. Every event
            // still goes to the gesture detector, and its result is returned.
            switch (action) {
                case 1:
                case 3:
                case 5:
                case 6:
                    setPressed(false);
                    invalidate();
                    break;
            }
            return this.gestureDetector.onTouchEvent(ev);
        }
    }
}
