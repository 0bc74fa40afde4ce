/*
 * Shows every glyph of the font registry as a six-column grid of square cells inside a scrolling
 * container, and lets a tap choose one as the current glyph. CellGrid draws the cells and turns a
 * finished drag gesture into a cell index. selectIndex then publishes that glyph through the
 * shared ChangeNotifier, passing the picker as the source. The notifier listener set up in the
 * constructor refreshes the picker when another source raises change id 0 or 13, and skips changes
 * the picker raised itself. The outer view caps its height and gives the container the space
 * inside its paddings and top border.
 */
package b.a.a.d.f.picker;

import app.AppServices;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import app.scene.FilterInfo;
import app.core.AppActivity;
import app.font.manager.FontManager;
import app.font.manager.IconGlyphs;
import app.doodle.editor.ChangeNotifier;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.BaseFilterView;
import app.ui.toolbar.DragConfig;
import app.ui.toolbar.DragGesture;
import app.ui.toolbar.DragListener;
import app.path.smoothing.ContainerView;

public class CharGridPicker extends BaseFilterView {
    private static final int BACKGROUND_COLOR = -3618616;
    private static final int BLACK = -16777216;
    private static final int BORDER_WIDTH_DP = 2;
    private static final int CELL_SIZE_ALT_DP = 48;
    private static final int CELL_SIZE_DP = 48;
    private static final int COLUMN_COUNT = 6;
    private static final int DARK_EDGE_COLOR = -6250336;
    private static final int GRID_WIDTH_DP = 298;
    private static final int HIGHLIGHT_COLOR = -11513776;
    private static final int LIGHT_EDGE_COLOR = -2039584;
    private static final int MAX_HEIGHT_DP = 380;
    private static final int PADDING_DP = 5;
    private static final int SCROLL_PADDING_DP = 5;
    private static final int SELECTED_TEXT_COLOR = -520093952;
    private static final int TEXT_COLOR = -12566464;
    private static final int TEXT_SIZE_DP = 32;
    /**
     * Last absolute vertical offset reported by the scroll container's listener, in pixels.
     */
    private int scrollY = 0;
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    /**
     * Shared notifier holding the current glyph; the selection is both read from it and written to
     * it.
     */
    private final ChangeNotifier controller = AppServices.getNotifier();
    private final FontManager settings = AppServices.getFontManager();
    /**
     * Glyph registry. Its count fixes rowCount and gridHeight once, in the constructor, because
     * both fields are final.
     */
    private final IconGlyphs charSet = this.settings.getFontRegistry();
    private final int cellWidth;
    private final int cellHeight;
    private final int borderWidth;
    private final int paddingX;
    private final int paddingY;
    private final int textSize;
    private final int gridPixelWidth;
    private final int maxHeight;
    private final int rowCount;
    private final int gridWidth;
    private final int gridHeight;
    private final Paint strokePaint;
    private final Paint fillPaint;
    private final Paint textPaint;
    private final CellGrid cellGrid;
    private final ContainerView scrollListView;

    public CharGridPicker(Context ctx, AppActivity activity) {
        super(ctx, activity);
        // Every size is a dp constant scaled by screen density and rounded once here; at density
        // 2, for example, a cell is 96 px and the text 64 px.
        float density = getDensity();
        float cellSize = 48.0f * density;
        this.cellWidth = Math.round(cellSize);
        this.cellHeight = Math.round(cellSize);
        this.borderWidth = Math.round(2.0f * density);
        float padding = 5.0f * density;
        this.paddingX = Math.round(padding);
        this.paddingY = Math.round(padding);
        this.textSize = Math.round(32.0f * density);
        this.gridPixelWidth = Math.round(298.0f * density);
        this.maxHeight = Math.round(density * 380.0f);
        // Ceiling division, so a partial last row still gets a row: 13 glyphs give (13 + 5) / 6 =
        // 3 rows, and 12 glyphs give 2.
        this.rowCount = (this.charSet.getCount() + 5) / 6;
        this.gridWidth = this.cellWidth * 6;
        this.gridHeight = this.rowCount * this.cellHeight;
        // Paint flag 1 is ANTI_ALIAS_FLAG; all three paints are shared by every cell drawn in
        // CellGrid.
        this.strokePaint = new Paint(1);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.fillPaint = new Paint(1);
        this.fillPaint.setStyle(Paint.Style.FILL);
        Paint paint = new Paint(1);
        this.textPaint = paint;
        paint.setStyle(Paint.Style.FILL);
        // Uses the font manager's typeface 0, centred horizontally so that drawText's x is the
        // cell's middle. Font metrics are read once here for the fixed text size and reused on
        // every draw.
        this.textPaint.setTypeface(this.settings.getFontAwesome(0));
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTextSize(this.textSize);
        this.textPaint.getFontMetrics(this.fontMetrics);
        this.cellGrid = new CellGrid(ctx, activity);
        ContainerView sv = new ContainerView(ctx);
        this.scrollListView = sv;
        sv.setScrollListener(new ContainerView.OnScrollListener() {
            @Override
            public void onScrolled(ContainerView cv, int absXd, int absYd, int relXd, int relYd) {
                CharGridPicker.this.scrollY = absYd;
            }
        });
        sv.addView(this.cellGrid);
        addView(sv);
        this.controller.addListener(new ChangeNotifier.EditorListener() {
            @Override
            public void onChange(ChangeNotifier notifier, Object source, int id) {
                // Skipping events whose source is this picker keeps its own setGlyph call from
                // coming back as a refresh. Only change ids 0 and 13 from other sources resync the
                // picker.
                if (source != CharGridPicker.this && (id == 0 || id == 13)) {
                    CharGridPicker.this.refresh();
                }
            }
        });
    }

    /**
     * Ignores indices outside the registry, such as a tap on an empty cell in a partial last row.
     * The stored glyph's index field holds a glyph character code, as both this comparison and
     * indexOf in CellGrid.onDraw treat it, so tapping the glyph already chosen publishes nothing.
     * Otherwise the entry is set with this picker as source, which the notifier listener then
     * skips, and both the picker and the inner grid are redrawn.
     */
    private void selectIndex(int index) {
        if (index >= 0 && index < this.charSet.getCount()) {
            int code = this.charSet.getGlyphChar(index);
            FilterInfo key = this.controller.getGlyph();
            if (key == null || key.index != code) {
                this.controller.setGlyph(this.charSet.getEntry(index), this);
                invalidate();
                afterSelection();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Places the container inside the horizontal padding, below a gap the size of the border
        // width and above the bottom padding. This matches the space that onMeasure offered it.
        this.scrollListView.layout(this.paddingX, this.borderWidth, right - left - this.paddingX, bottom - top - this.paddingY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the parent's offered size capped at 380 dp, whatever the measure mode. Width
        // is always the fixed 298 dp.
        int mh = Math.min(View.MeasureSpec.getSize(heightMeasureSpec), this.maxHeight);
        int mw = this.gridPixelWidth;
        // At density 1 the inner width is 298 − 2 × 5 = 288 px, exactly six 48 dp cells.
        int vw = mw - (this.paddingX * 2);
        int vh = mh - this.borderWidth - this.paddingY;
        // The scroll view may take at most the space inside the paddings
        measureChild(this.scrollListView, vw | View.MeasureSpec.AT_MOST, vh | View.MeasureSpec.AT_MOST);
        setMeasuredDimension(mw, mh);
    }

    /**
     * The picker itself was invalidated by the selection; the grid inside the scroll view is
     * redrawn here so the new selection shows.
     */
    private void afterSelection() {
        this.cellGrid.refresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes every touch that reaches the picker outside the grid, so such touches do not
        // pass to views behind it.
        return true;
    }

    @Override
    protected String getLogTag() {
        return "FA";
    }

    /**
     * Scrolled content view that draws the glyph cells at a fixed pixel size and maps taps to
     * cells. It reads its sizes, paints, registry and notifier from the enclosing picker.
     */
    private class CellGrid extends BaseButton {
        private final Rect clipRectBounds;
        /**
         * One drag configuration shared by every gesture. touchTracker is the gesture in progress
         * and is null between gestures.
         */
        private final DragConfig touchHelper;
        private DragGesture touchTracker;

        protected CellGrid(Context context, AppActivity activity) {
            super(context, activity);
            this.clipRectBounds = new Rect();
            this.touchHelper = new DragConfig(activity);
        }

        @Override
        protected String getLogTag() {
            return "BP";
        }

        @Override
        public void refresh() {
            invalidate();
        }

        /**
         * Moves the canvas origin to the cell, so the rectangle and edge lines use cell-local
         * coordinates, then moves it back at the end. Without the reverse translate, each later
         * cell would be offset by all the earlier ones. A selected cell is a plain black square.
         * Other cells get the background fill and double-line edges, drawn with a stroke one
         * density unit wide.
         */
        private void drawCell(Canvas canvas, int left, int top, int width, int height, boolean selected, float density) {
            Paint fill = CharGridPicker.this.fillPaint;
            Paint stroke = CharGridPicker.this.strokePaint;
            canvas.translate(left, top);
            if (selected) {
                fill.setColor(CharGridPicker.BLACK);
                canvas.drawRect(0.0f, 0.0f, width, height, fill);
            } else {
                fill.setColor(CharGridPicker.BACKGROUND_COLOR);
                canvas.drawRect(0.0f, 0.0f, width, height, fill);
                // Bevelled border: light top and left edges, dark bottom and right edges
                stroke.setStrokeWidth(density);
                stroke.setColor(CharGridPicker.LIGHT_EDGE_COLOR);
                canvas.drawLine(0.0f, 0.0f, width, 0.0f, stroke);
                canvas.drawLine(0.0f, 1.0f, width, 1.0f, stroke);
                canvas.drawLine(0.0f, 0.0f, 0.0f, height, stroke);
                canvas.drawLine(1.0f, 0.0f, 1.0f, height, stroke);
                stroke.setColor(CharGridPicker.DARK_EDGE_COLOR);
                canvas.drawLine(0.0f, height, width, height, stroke);
                canvas.drawLine(1.0f, height - 1, width, height - 1, stroke);
                canvas.drawLine(width, 0.0f, width, height, stroke);
                canvas.drawLine(width - 1, 1.0f, width - 1, height, stroke);
            }
            canvas.translate(-left, -top);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Only rows that meet the canvas clip are drawn, so scrolling a tall grid redraws just
            // the visible band.
            Rect tmpClip = this.clipRectBounds;
            canvas.getClipBounds(tmpClip);
            int clipTop = tmpClip.top;
            int clipBottom = tmpClip.bottom;
            getWidth();
            getHeight();
            int rowCount = CharGridPicker.this.rowCount;
            float density = getDensity();
            FilterInfo sel = CharGridPicker.this.controller.getGlyph();
            IconGlyphs cs = CharGridPicker.this.charSet;
            // Set to -1 when nothing is chosen, so no cell matches.
            int selectedIndex = sel == null ? -1 : cs.indexOf(sel.index);
            int cellWidth = CharGridPicker.this.cellWidth;
            int cellHeight = CharGridPicker.this.cellHeight;
            int halfCellWidth = cellWidth >> 1;
            Paint paint = CharGridPicker.this.textPaint;
            paint.setColor(CharGridPicker.TEXT_COLOR);
            char[] textBuffer = new char[1];
            Paint.FontMetrics fm = CharGridPicker.this.fontMetrics;
            // Baseline offset that centres the glyph vertically in a cell
            int textBaseline = Math.round((cellHeight + Math.round(fm.descent - fm.ascent) >> 1) - fm.descent);
            int itemCount = cs.getCount();
            int itemIndex = 0;
            int y = 0;
            // The row loop stops at the first row that starts at or below the clip bottom. Rows
            // above the clip are walked but not drawn, and itemIndex still advances by six for
            // each, so it stays equal to row × 6 + column.
            for (int row = 0; row < rowCount && y < clipBottom; row++, y += cellHeight) {
                boolean inClip = y < clipBottom && y + cellHeight > clipTop;
                int x = 0;
                for (int rowItem = 0; rowItem < 6; rowItem++, x += cellWidth, itemIndex++) {
                    // Cells past the last glyph in a partial last row are left empty.
                    if (inClip && itemIndex < itemCount) {
                        boolean isSelected = selectedIndex == itemIndex;
                        drawCell(canvas, x, y, cellWidth, cellHeight, isSelected, density);
                        textBuffer[0] = (char) cs.getGlyphChar(itemIndex);
                        int textY = y + textBaseline;
                        int textX = x + halfCellWidth;
                        // The selected glyph is drawn in its own colour and the paint is reset
                        // afterwards, because the same shared paint draws every other cell.
                        if (isSelected) {
                            paint.setColor(CharGridPicker.SELECTED_TEXT_COLOR);
                            canvas.drawText(textBuffer, 0, 1, textX, textY, paint);
                            paint.setColor(CharGridPicker.TEXT_COLOR);
                        } else {
                            canvas.drawText(textBuffer, 0, 1, textX, textY, paint);
                        }
                    }
                }
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Always the full grid size, whatever specs are offered; the container scrolls when
            // the grid is taller than the picker.
            setMeasuredDimension(CharGridPicker.this.gridWidth, CharGridPicker.this.gridHeight);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            int action = ev.getActionMasked();
            // ACTION_DOWN cancels any unfinished gesture and starts a new one. Every other action
            // is forwarded to the current gesture, or dropped when none is active.
            if (action == 0) {
                DragGesture touchTracker = this.touchTracker;
                if (touchTracker != null) {
                    touchTracker.cancel(false);
                }
                this.touchTracker = new DragGesture(ev, 1, this.touchHelper, new DragListener() {
                    @Override
                    public void onBegin(DragGesture dg) {
                    }

                    @Override
                    public void onEnd(DragGesture dg) {
                        // Clears the tracker first, so later events find no finished gesture. Only
                        // a gesture that ends in state 2 selects a cell.
                        CellGrid.this.touchTracker = null;
                        if (dg.state == 2) {
                            float x = dg.currentX;
                            float y = dg.currentY;
                            float w = CellGrid.this.getWidth();
                            float h = CellGrid.this.getHeight();
                            // A release outside the view selects nothing.
                            if (x < 0.0f || x >= w || y < 0.0f || y >= h) {
                                return;
                            }
                            // Cell size comes from the view's actual size, not the stored cell
                            // size. For example, with width 288, height 480 and 10 rows, a release
                            // at (100, 150) gives column 100 / 48 = 2 and row 150 / 48 = 3, so
                            // index 3 × 6 + 2 = 20.
                            float cellWidth = w / 6.0f;
                            float cellHeight = h / CharGridPicker.this.rowCount;
                            // The column is clamped to 0..5 and the row to 0..rowCount − 1, so a
                            // point on the far edge still maps to a real cell.
                            int index = Math.min((int) (x / cellWidth), 5);
                            int cellX = Math.max(0, index);
                            int index2 = Math.min((int) (y / cellHeight), CharGridPicker.this.rowCount - 1);
                            int cellY = Math.max(0, index2);
                            int index3 = (cellY * 6) + cellX;
                            CharGridPicker.this.selectIndex(index3);
                            // selectIndex redraws the grid only when the selection changes; this
                            // call redraws it after every accepted tap.
                            CellGrid.this.invalidate();
                        }
                    }

                    @Override
                    public void onMove(DragGesture dg) {
                    }
                });
            } else {
                DragGesture touchTracker2 = this.touchTracker;
                if (touchTracker2 != null) {
                    touchTracker2.handleEvent(ev);
                }
            }
            // Returns true for every action, so the grid keeps receiving the rest of the gesture.
            return true;
        }
    }
}
