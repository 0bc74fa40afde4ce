/*
 * Hosts the tile picker: a TilePreview, a TileGridView inside a ScrollView, and a TcpFlagsView
 * toolbar, all given the same Callbacks. It places them side by side (layoutWide) or stacked
 * (layoutNarrow), using dp sizes converted once in the constructor, and forwards refresh and
 * recycle to each child. The grid and preview reach their siblings through getToolbarView and
 * getGridView only while selecting or drawing, which is after construction.
 */
package app.ui.tcpflags;

import android.content.Context;
import android.widget.ScrollView;

import app.doodle.editor.DoodleEditor;
import app.ui.chooser.BasePane;
import app.ui.chooser.BasePaneChooser;
import app.scene.TcpSettings;
import digital.homelife.powerdoodle.R;

public class TileSetPane extends BasePane {
    /**
     * Sizes in dp; only some are converted to pixels in the constructor.
     */
    static final int WIDE_WIDTH_DP = 290;
    static final int TITLE_WIDTH_DP = 191;
    static final int UNUSED_HEIGHT_DP = 42;
    static final int TOOLBAR_HEIGHT_DP = 84;

    static final int GRID_WIDTH_DP = 290;
    static final int PREVIEW_WIDTH_DP = 187;
    static final int PREVIEW_HEIGHT_DP = 48;

    static final int GRID_TOP_WIDTH_DP = 290;
    static final int UNUSED_WIDTH_DP = 187;
    static final int SCROLL_HEIGHT_DP = 208;

    static final int TILE_SIZE_DP = 47;
    static final int SPACING_DP = 2;
    static final int TOP_GAP_DP = 4;

    private final DoodleEditor editor;

    private final TilePreview previewView;
    final int previewWidth;
    final int previewHeight;

    private final TcpFlagsView toolbarView;
    final int toolbarOffset;
    final int toolbarWidth;
    final int toolbarHeight;

    private final ScrollView scrollView;
    final int scrollHeight;

    /**
     * getTileSize returns a mode value that the children compare against change types and against
     * 10, 11 and 12. onTileSelected gets null for the all tile. getSelectedTile is read back by
     * the grid's refresh.
     */
    public interface Callbacks {
        int getTileSize();

        boolean isEnabled();

        void onTileSelected(TcpSettings tcpSettings,
                            Object source);

        TcpSettings getSelectedTile();
    }

    private final TileGridView gridView;
    final int gridWidth;
    final int gridColumnWidth;
    final int titleWidth;
    final int gridTopWidth;

    public TileSetPane(Context context, DoodleEditor editor,
                       BasePaneChooser paneChooser,
                       Callbacks callbacks) {
        super(context, editor, paneChooser, 5);
        setBackgroundColor(0xff404040);
        this.editor = editor;

        float density = getDensity();
        // Some fields share a dp constant: gridWidth and gridTopWidth both come from
        // GRID_TOP_WIDTH_DP, toolbarWidth equals previewWidth, and toolbarOffset equals
        // previewHeight.
        this.gridColumnWidth =
                Math.round(GRID_WIDTH_DP * density);
        this.toolbarHeight =
                Math.round(TOOLBAR_HEIGHT_DP * density);
        this.previewWidth = Math.round(PREVIEW_WIDTH_DP * density);
        this.gridWidth = Math.round(GRID_TOP_WIDTH_DP * density);
        this.scrollHeight =
                Math.round(SCROLL_HEIGHT_DP * density);
        this.titleWidth = Math.round(TITLE_WIDTH_DP * density);
        this.gridTopWidth = Math.round(GRID_TOP_WIDTH_DP * density);
        this.previewHeight = Math.round(PREVIEW_HEIGHT_DP * density);
        this.toolbarWidth = Math.round(PREVIEW_WIDTH_DP * density);
        this.toolbarOffset = Math.round(PREVIEW_HEIGHT_DP * density);

        // The preview is created before the grid, which it reads only in onDraw.
        previewView = new TilePreview(context, editor, this, callbacks);

        gridView = new TileGridView(context, editor, this, callbacks);

        toolbarView = new TcpFlagsView(context, editor, this, callbacks);

        scrollView = new ScrollView(context);
        scrollView.addView(gridView);

        addView(previewView);
        addView(scrollView);
        addView(toolbarView);
    }

    /**
     * The left column holds the scroll view, titleWidth wide, from 4 dp down to the bottom. The
     * right column starts after 2 dp of spacing: the preview runs from 0 to toolbarOffset and the
     * toolbar from there to the bottom. Example at density 1, 480 by 300: scroll x 0–191, y 4–300;
     * right column x 193–480; preview y 0–48; toolbar y 48–300.
     */
    @Override
    protected void layoutWide(int width, int height) {
        float density = getDensity();
        int top = TOP_GAP_DP;
        int bottom = height;
        int right = titleWidth;
        top = Math.round(top * density);
        scrollView.layout(0, top, right, bottom);

        int spacing = Math.round(density * SPACING_DP);
        int offsetRight = width - (right + spacing);

        right += spacing;
        bottom = 0;
        top = bottom;
        TilePreview previewView = this.previewView;
        previewView.layout(right, bottom,
                right + offsetRight, top + toolbarOffset);

        int toolbarTop = top + toolbarOffset;
        int bottomDelta = height - toolbarOffset;

        toolbarView.layout(right, toolbarTop,
                right + offsetRight, toolbarTop + bottomDelta);
    }

    /**
     * Children are recycled before super so each removes its notifier listener.
     */
    @Override
    public void recycle() {
        toolbarView.recycle();
        gridView.recycle();
        previewView.recycle();
        super.recycle();
    }

    /**
     * Stacks the views top to bottom. At density 1: preview 290 by 48 at y 0–48, toolbar 290 by 84
     * at y 48–132, scroll view 290 by 208 at y 132–340.
     */
    @Override
    protected void layoutNarrow(int width, int height) {
        int right = 0;
        int top = 0;
        previewView.layout(right, top,
                right + gridTopWidth, previewHeight + top);

        int y = top + previewHeight;
        right = 0;
        int left = right;
        int toolbarHeight = this.toolbarHeight;
        toolbarView.layout(left, y,
                right + gridColumnWidth, y + toolbarHeight);

        y += toolbarHeight;
        right = 0;
        scrollView.layout(right, y,
                right + gridWidth, y + scrollHeight);
    }

    @Override
    public void refresh() {
        toolbarView.refresh();
        gridView.refresh();
        previewView.refresh();
        super.refresh();
    }

    @Override
    protected String getPropNameForTitle() {
        return getResources().getString(R.string.prop_name_pattern);
    }

    /**
     * The scroll view is measured first so the grid inside it has its size before the base pane
     * measures.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(this.scrollView, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    TcpFlagsView getToolbarView() {
        return toolbarView;
    }

    /**
     * Refreshes before the pane is shown, so every child matches the callbacks' current selection.
     */
    @Override
    protected void setPaneSelected(boolean selected) {
        if (selected) {
            refresh();
        }
        super.setPaneSelected(selected);
    }

    TileGridView getGridView() {
        return gridView;
    }

    TilePreview getPreviewView() {
        return previewView;
    }
}
