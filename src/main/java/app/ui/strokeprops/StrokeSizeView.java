/*
 * Draws a pane of 20 preset stroke widths as a grid of bevelled cells, each holding a dot whose
 * diameter matches its width, and lets a tap pick one. The layout depends on the editor: landscape
 * combined with compact gives 4 rows of 5, anything else gives 5 rows of 4. selectAt and onDraw
 * use the same test, so the cell that is hit matches the cell that is drawn. A tap seen by the
 * gesture detector maps to a cell, writes that width to the shared ChangeNotifier with this view
 * as source, and redraws. Changes from elsewhere with aspect 0 or 4 also redraw. The constructor
 * registers the view as a listener, and recycle must be called to unregister it.
 */
package app.ui.strokeprops;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.doodle.editor.ChangeNotifier;
import app.doodle.editor.DoodleEditor;
import app.ui.chooser.BasePane;
import app.ui.chooser.BasePaneChooser;

import digital.homelife.powerdoodle.R;

// Pane with a 1-2-3-4-5-6-7-8-10-12-14-16-20-24-28-32-40-48-56-64 size matrix
@Deprecated 
public class StrokeSizeView extends BasePane implements ChangeNotifier.EditorListener {

    private static final int BACKGROUND_COLOR = 0xFF404040;
    private static final int GRID_LINE_COLOR = 0xFFC8C8C8;   
    private static final int BLACK_COLOR = 0xFF000000;
    private static final int SHADOW_COLOR = 0xFFE0E0E0;
    private static final int EDGE_COLOR = 0xFFA0A0A0;
    private static final int SELECTED_COLOR = 0xFF404040;
    private static final int HIGHLIGHT_COLOR = 0xE1000000; 
    private static final int TRANSPARENT_COLOR = 0x00000000;
   
    private final DoodleEditor editor;
    private final ChangeNotifier model;
    private final int outlineWidth;
    private final Paint outlinePaint;

    private final int dotStrokeWidth;
    private final int dotPadding;
    private final Paint linePaint;
    private final Paint dotPaint;
    private final Paint borderPaint;
    private final Paint fillPaint2;
   
    private final int gridTop;
    private final int gridLeft;
    private final int cellWidth;
    private final int cellHeight;
    private final int bigDotSize;

    private final int gridStartY;
    private final int gridStartX;
    private final int cellStepX;
    private final int cellStepY;
    private final int wideDotSize;    

    /**
     * The wide grid is 4 rows of 5 columns and the narrow grid is 5 rows of 4. Both give 20 cells,
     * one per SIZE_VALUES entry, indexed row by row.
     */
    private static final int GRID_ROWS_WIDE = 4;
    private static final int NARROW_ROWS = 5;
    private static final int GRID_COLS_WIDE = 5;
    private static final int GRID_COLS_NARROW = 4;
    private static final int GRID_LEFT_DP = 1;
    private static final int GRID_TOP_DP = 2;
    private static final int WIDE_GRID_TOP_DP = 4;
    private static final int WIDE_GRID_LEFT_DP = 5;
    private static final int DOT_PADDING_DP = 4;
    private static final int OUTLINE_WIDTH_DP = 2;

    private static final int WIDE_CELL_WIDTH = 72;
    private static final int WIDE_CELL_HEIGHT = 74;
    private static final int NARROW_CELL_WIDTH = 67;
    private static final int NARROW_CELL_HEIGHT = 68;
    private static final int DOT_SPACING = 58;
    private static final int DOT_SIZE_BASE = 68;
    private static final int DOT_OFFSET = 2;
        
    /**
     * The sizes are in ascending order; setSelectedSize relies on this to round up to the first
     * entry that is at least the requested value.
     */
    private static final int[] SIZE_VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 10, 12, 14, 16, 20, 24, 28, 32, 40, 48, 56, 64};
        
    private final GestureDetector gestureDetector;

    public StrokeSizeView(Context context, DoodleEditor editor, BasePaneChooser session) {
        super(context, editor, session, 1);

        this.editor = editor;
        model = editor.getTaskListener();

        float dip = getDensity();
        // The offsets are in dp as well: the narrow grid starts at (1, 2) dp and the wide grid at
        // (5, 4) dp.
        int value = Math.round(2.0f * dip);
        gridTop = value;
        value = Math.round(1.0f * dip);
        gridLeft = value;

        value = Math.round(2.0f * dip);
        dotStrokeWidth = value;
        value = Math.round(4.0f * dip); 
        gridStartY = value;
        value = Math.round(5.0f * dip);
        gridStartX = value;
        value = Math.round(4.0f * dip);
        dotPadding = value;
        value = Math.round(2.0f * dip); 
        outlineWidth = value;

        // The fields take these sizes by use rather than by name: 74 dp is the wide column step,
        // 58 dp the wide row step, 72 dp the narrow column step, 67 dp the narrow row step, and 68
        // dp the height of the last row in either layout.
        value = Math.round(WIDE_CELL_WIDTH * dip);
        cellWidth = value;
        value = Math.round(WIDE_CELL_HEIGHT * dip);
        cellStepX = value;
        value = Math.round(NARROW_CELL_WIDTH * dip); 
        cellStepY = value;
        value = Math.round(NARROW_CELL_HEIGHT * dip);
        bigDotSize = value;
        value = Math.round(DOT_SPACING * dip);
        cellHeight = value;
        value = Math.round(DOT_SIZE_BASE * dip);
        wideDotSize = value;

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(0xFF696969);  
        outlinePaint.setStrokeWidth(outlineWidth);  

        fillPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint2.setStyle(Paint.Style.FILL);
        fillPaint2.setColor(0xFFFF9931);  
      
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(Math.max(1, Math.round(dip)));
        borderPaint.setColor(BLACK_COLOR);  
   
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
                
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);

        // Registered here and removed in recycle; without that call the model keeps notifying a
        // discarded view.
        model.addListener(this);
      
        // Self listeners
        gestureDetector = createGestureDetector(context);

        // Enable onDraw()
        setWillNotDraw(false);

        setBackgroundColor(BACKGROUND_COLOR);
    }
                        
    private GestureDetector createGestureDetector(Context context) {
        return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            // The press position is stored so that a tap selects the cell where the finger went
            // down, not where it lifted.
            int downX;
            int downY;

            @Override
            public boolean onDown(MotionEvent event) {
                downX = Math.round(event.getX());
                downY = Math.round(event.getY());
                return super.onDown(event);
            }
                
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                selectAt(downX, downY);
                return true;
            }
        });
    }

    @Override
    public void onChange(ChangeNotifier notifier, Object source, int aspect) {
        // Skips its own writes, which already invalidated the view when they were made.
        if (source == this) {
            return;
        }
        // Aspects 0 and 4 redraw to show the current stroke width; all other aspects are ignored.
        switch (aspect) {
        case 0:
        case 4:
            onResume();
            break;
        }
    }

    @Override
    public void recycle() {
        this.model.removeListener(this);
    }

    @Override
    public void onResume() {
        invalidate();
    }

    @Override
    protected String getLogTag() {
        return "SSPP";
    }

    @Override
    protected String getPropNameForTitle() {
        return getResources().getString(R.string.prop_name_size);
    }

    public int getSelectedSize() {
        // The model width is rounded to the nearest integer, so 7.6 reads as 8.
        return Math.round(model.getStrokeWidth());
    }

    public void setSelectedSize(int value) {
        // index ends up holding the matched size, not a position. Requests of 9 give 10, 64 gives
        // 64, and 0 or less gives 1. A request of 100 matches nothing, so it falls back to the
        // last entry, 64.
        int index = -1;
        int size;
        for (int v : SIZE_VALUES) {
            if (v >= value) {
                index = v;
                break;
            }
        }
        if (index < 0) {
            index = SIZE_VALUES[SIZE_VALUES.length - 1];
        }
        size = index;
        // The model is written and the view redrawn only when the chosen size differs from the
        // current width.
        if (size != model.getStrokeWidth()) {
            model.setStrokeWidth(size, this);
            invalidate();
        }
    }

    private void selectAt(int x, int y) {
        int offsetY, offsetX, index;
        if (isWideLayout2()) {
            offsetY = gridStartY;
            offsetX = gridStartX;
            // Worked example at density 1: a tap at x 163, y 65 gives column (163-5)/74 = 2 and
            // row (65-4)/58 = 1, so index 1*5+2 = 7, which selects size 8. Clamping keeps taps
            // outside the grid on the nearest edge cell.
            int cellIndexY = Math.max(0, Math.min(GRID_ROWS_WIDE - 1, (y - offsetY) / cellHeight));
            int cellIndexX = Math.max(0, Math.min(GRID_COLS_WIDE - 1, (x - offsetX) / cellStepX));
            index = cellIndexY * (GRID_COLS_WIDE);
            index += cellIndexX;
        } else {
            offsetY = gridTop;
            offsetX = gridLeft;
            int cellIndexY = Math.max(0, Math.min(NARROW_ROWS - 1, (y - offsetY) / cellStepY));
            int cellIndexX = Math.max(0, Math.min(GRID_COLS_NARROW - 1, (x - offsetX) / cellWidth));
            index = cellIndexY * GRID_COLS_NARROW;
            index += cellIndexX;
        }

        // Thanks to the clamping, index always lies in 0..19.
        int size = SIZE_VALUES[index];

        if (model.getStrokeWidth() != size) {
            model.setStrokeWidth(size, this);
            invalidate();
        }
    }
        
    @Override
    protected void onDraw(Canvas canvas) {

        if (isWideLayout2()) {
            drawWideGrid(canvas);
        } else {
            drawNarrowGrid(canvas);
        }
    }

    private boolean isWideLayout2() {
        // The wide grid is used only when the editor is both landscape and compact.
        return editor.isLandscape() && editor.isCompactLayout();
    }

    private void drawWideGrid(Canvas canvas) {

        int index = 0;

        int left = gridStartX;
        int right;
        int gap = cellStepX;
        int top = gridStartY;
        int stepY = cellHeight;

        // The width is rounded so it can be compared with the integer sizes; a width not in the
        // list highlights no cell.
        int selection = Math.round(model.getStrokeWidth());

        float hx = getDensity();

        int countX = GRID_COLS_WIDE - 1;
        int countY = GRID_ROWS_WIDE - 1;

        for (int y = 0; y <= countY; y++) {

            int w;
            // The last row is drawn taller, 68 dp instead of the 58 dp step, while the row top
            // still advances by the step.
            if (y == countY) {
                w = wideDotSize;
            } else {
                w = stepY;
            }

            right = left;

            for (int x = 0; x <= countX; x++) {
                int size = SIZE_VALUES[index++];
                // The radius is half of size times density, so the dot's diameter equals the size
                // in dp; 64 at density 2 gives a 64 px radius.
                float radius = (size * hx) / 2.0f;
                drawDot(canvas, right, top, gap, w, radius, (size == selection), hx);
                right += gap;
            }
            top += stepY;
        }
    }

    private void drawDot(Canvas canvas, int x, int y, int w, int h, float radius, boolean selected, float hx) {

        // Drawing happens in cell-local coordinates; the opposite translate at the end restores
        // the canvas for the next cell.
        canvas.translate(x, y);
        // A selected cell is filled black and its dot is drawn in HIGHLIGHT_COLOR.
        if (selected) {
            dotPaint.setColor(BLACK_COLOR);
            canvas.drawRect(0, 0, w, h, dotPaint);
            dotPaint.setColor(HIGHLIGHT_COLOR);
        } else {
            dotPaint.setColor(GRID_LINE_COLOR);
            canvas.drawRect(0, 0, w, h, dotPaint);
            linePaint.setStrokeWidth(hx);

            // Unselected cells get a bevel made of two-line edges: SHADOW_COLOR along the top and
            // left, EDGE_COLOR along the bottom and right, each line as wide as the density.
            linePaint.setColor(SHADOW_COLOR);
            canvas.drawLine(0, 0, w, 0, linePaint);
            canvas.drawLine(0, 1, w, 1, linePaint);
            canvas.drawLine(0, 0, 0, h, linePaint);
            canvas.drawLine(1, 0, 1, h, linePaint);

            linePaint.setColor(EDGE_COLOR);
            canvas.drawLine(0, h, w, h, linePaint);
            canvas.drawLine(1, h - 1, w, h - 1, linePaint);
            canvas.drawLine(w, 0, w, h, linePaint);
            canvas.drawLine(w - 1, 1, w - 1, h, linePaint);

            dotPaint.setColor(TRANSPARENT_COLOR);
            canvas.drawCircle( (w >>> 1) + hx, (h >>> 1) + hx, radius, dotPaint);

            dotPaint.setColor(SELECTED_COLOR);
        }
        canvas.drawCircle(w >>> 1, h >>> 1, radius, dotPaint);
        canvas.translate( -x, -y);
    }

    private void drawNarrowGrid(Canvas canvas) {
        int index = 0;

        int left = gridLeft;
        int right;
        int gap = cellWidth;
        int top = gridTop;
        int stepY = cellStepY;

        int selection = Math.round(model.getStrokeWidth());

        float hx = getDensity();

        int countY = NARROW_ROWS - 1;
        // countX holds the column count itself, so the loop bound countX - 1 still gives 4
        // columns.
        int countX = GRID_COLS_NARROW;

        for (int y = 0; y <= countY; y++) {

            int h;
            if (y == countY) {
                h = bigDotSize;
            } else {
                h = stepY;
            }

            right = left;

            for (int x = 0; x <= countX - 1; x++) {
                int size = SIZE_VALUES[index++];
                float radius = (size * hx) / 2.0f;
                drawDot(canvas, right, top, gap, h, radius, (size == selection), hx);
                right += gap;
            }
            top += stepY;
        }
    }

    @Override
        public boolean onTouchEvent(MotionEvent event) {

            // Every event goes to the detector first, which turns a completed tap into selectAt.
            gestureDetector.onTouchEvent(event);

            int action = event.getActionMasked();

            switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL: 
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // The pressed state is cleared and the view redrawn when a pointer lifts, the
                // gesture is cancelled, or a second pointer goes down.
                setPressed(false);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
            default:
            }
            // Returning true for every event, ACTION_DOWN included, keeps this view receiving the
            // rest of the gesture, so the detector can see the tap complete.
            return true;
        }        

}
