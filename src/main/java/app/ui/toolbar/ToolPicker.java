package app.ui.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import app.doodle.editor.DoodleEditor;

/**
 * Grid of the tool icons, drawn by {@link IconPainter}. A tap on a cell selects that tool and
 * tells the listener; a touch that moves past the touch slop selects nothing.
 */
public class ToolPicker extends BaseButton {

    /** The tool ids Editor.switchTool knows, in grid order. */
    private static final int[] TOOLS = {
            0, 1, 2, 3, 4, 5,
            6, 7, 8, 9, 10, 11,
            12, 13, 14, 15, 16, 17,
            18, 19, 20, 21, 26 };

    private static final int COLUMN_COUNT = 6;
    /** The icon size IconPainter draws at, in display-independent pixels. */
    private static final int CELL_SIZE_DP = 48;

    private final IconPainter painter;
    private final int cellSize;
    private final int rowCount;
    private final int touchSlop;

    /**
     * -1 means none; hasSelection tests for ids of 0 and up.
     */
    private int selectedTool = -1;
    private ToolChosenListener toolChosenListener;
    private boolean moved;
    private float downX, downY;

    public ToolPicker(Context context, DoodleEditor editor) {
        super(context, editor.getActivity());
        this.painter = new IconPainter(context, editor);
        // Same scale as the painter's, so each cell holds one icon exactly.
        this.cellSize = Math.round(CELL_SIZE_DP * activity.getDensityScale(getResources().getDisplayMetrics()));
        // Ceiling division: 23 tools in 6 columns need (23 + 5) / 6 = 4 rows, the last holding 5
        // icons.
        this.rowCount = (TOOLS.length + COLUMN_COUNT - 1) / COLUMN_COUNT;
        // In pixels, already scaled for the display, like the event coordinates it is compared
        // with.
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getSelectedTool() {
        return selectedTool;
    }

    public void setSelectedTool(int tool) {
        this.selectedTool = tool;
        invalidate();
    }

    public boolean hasSelection() {
        return selectedTool >= 0;
    }

    public ToolChosenListener getToolChosenListener() {
        return toolChosenListener;
    }

    public void setToolChosenListener(ToolChosenListener toolChosenListener) {
        this.toolChosenListener = toolChosenListener;
    }

    /** Whether the current touch has moved past the slop, so that its release is no tap. **/
    public void setMoved(boolean moved) {
        this.moved = moved;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < TOOLS.length; i++) {
            int x = (i % COLUMN_COUNT) * cellSize;
            int y = (i / COLUMN_COUNT) * cellSize;
            // The painter draws at the origin, so the canvas is moved to the cell and back.
            canvas.translate(x, y);
            painter.drawIcon(TOOLS[i], TOOLS[i] == selectedTool, canvas);
            canvas.translate(-x, -y);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are ignored; at density 2 cells are 96 px and the grid is 576 by 384 px.
        setMeasuredDimension(COLUMN_COUNT * cellSize, rowCount * cellSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each axis is tested alone, so a diagonal move can go further than the slop
                // before it counts.
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // The cast truncates toward zero, so a release just left of or above the grid
                    // still gives column or row 0; the sign tests below catch that.
                    int column = (int) (event.getX() / cellSize);
                    int row = (int) (event.getY() / cellSize);
                    int index = row * COLUMN_COUNT + column;
                    // Releases outside the grid or on the empty cells of the last row pick nothing.
                    if (event.getX() >= 0 && column < COLUMN_COUNT && event.getY() >= 0 && index < TOOLS.length) {
                        // The selection is updated before the listener runs, so getSelectedTool
                        // already returns the new tool.
                        setSelectedTool(TOOLS[index]);
                        if (toolChosenListener != null) {
                            toolChosenListener.onToolChosen(TOOLS[index]);
                        }
                    }
                }
                moved = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                moved = false;
                break;
        }
        // Always true, so this view keeps receiving the move and up events that follow a down.
        return true;
    }

    @Override
    protected String getLogTag() {
        return "TP";
    }
}
