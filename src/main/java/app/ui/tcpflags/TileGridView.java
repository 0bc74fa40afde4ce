/*
 * Shows a grid of square tile buttons: one "all" tile first, then one tile per ShapeItem in the
 * shape library. The chosen tile is reported to TileSetPane.Callbacks as a TcpSettings, or as null
 * for the all tile. Touches go from a TileView's onTouchEvent into the one shared GestureDetector,
 * whose tap handler calls setSelectedTile; that method combines the item with the toolbar's
 * current values. selectedTile and eventTile are shared by every TileView, and each tile's onDraw
 * reads selectedTile to pick its colors. The constructor registers a notifier listener that
 * re-reads the selection through refresh, so recycle must be called to detach it.
 */
package app.ui.tcpflags;

import app.AppServices;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.core.AppActivity;
import app.doodle.editor.ChangeNotifier;
import app.doodle.editor.DoodleEditor;
import app.sketch.local.Document;
import app.ui.shape.model.ShapeItem;
import app.ui.shape.model.ShapeLibrary;
import app.ui.shape.model.ShapeList;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.BaseFilterView;
import app.ui.toolbar.DrawingHost;
import app.ui.toolbar.SvgRenderer;
import app.scene.ColorSpec;
import app.scene.DrawingRecord;
import app.scene.TcpSettings;
import app.scene.TileDrawable;

import java.util.ArrayList;
import java.util.List;

public class TileGridView extends BaseFilterView
    implements ChangeNotifier.EditorListener {
    /**
     * Tile edge and inner drawing square in dp. The shape is centered in the inner square, which
     * at density 1 leaves (47 - 32) >> 1 = 7 px on each side.
     */
    private static final int TILE_SIZE_DP = 47;
    private static final int TILE_INSET_DP = 32;

    /**
     * Stroke width, after scaling by density, for shapes drawn as outlines.
     */
    private static final float BEVEL_DP = 0.0625f;

    private static final int STROKE_WIDTH_DP = 1;
    private static final int COLUMNS_SIX = 6;
    private static final int COLUMNS_FOUR = 4;

    /**
     * These hold the same raw values as SELECTED_FILL_COLOR and SELECTED_HIGHLIGHT_COLOR. The
     * first colors shapes on unselected tiles and the second colors the shape on the selected
     * tile.
     */
    private static final ColorSpec SELECTED_FILL_SPEC =
            new ColorSpec(-12566464);
    private static final ColorSpec SELECTED_HIGHLIGHT_SPEC =
            new ColorSpec(-520093952);

    private final ChangeNotifier notifier;
    private final ShapeList tileModel;
    private final TileSetPane tileSetPane;
    private final TileSetPane.Callbacks callbacks;

    /**
     * Measured width in the narrow layout; in the wide layout onMeasure uses gridHeight as the
     * width instead.
     */
    private final int gridWidth;
    private final int gridHeight;
    private final int tileSize;
    private final int tileInset;
    private final float bevelWidth;
    private final int strokeWidth;

    private static final int BACKGROUND_COLOR = -10461088;
    private static final int TILE_FILL_COLOR = -3618616;

    private static final int SELECTED_FILL_COLOR = -12566464;

    private static final int SELECTED_HIGHLIGHT_COLOR = -520093952;

    private static final int BODY_COLOR = -4144960;
    private static final int SHADOW_COLOR = -16777216;

    private static final int BEVEL_LIGHT_COLOR = -2039584;
    private static final int BEVEL_DARK_COLOR = -6250336;

    private final Paint bodyPaint;
    private final Paint shadowPaint;

    private final Paint dashPaint;
    private final Path dashPath;

    private final Paint outlinePaint;
    private final Paint fillPaint;

    /**
     * tiles holds allTile at position 0 and item i at position i + 1, so a tile's list position is
     * always its index plus one; refresh relies on this.
     */
    private final TileView allTile;
    private final List<TileView> tiles;
    private final GestureDetector gestureDetector;
    private final SvgRenderer tileRenderer;

    public TileGridView(Context context, DoodleEditor editor,
                        TileSetPane tileSetPane,
                        TileSetPane.Callbacks callbacks) {
        super(context, editor.getActivity());
        setBackgroundColor(BACKGROUND_COLOR);

        this.notifier = editor.getTaskListener();
        this.tileModel = ShapeLibrary.getLibrary();
        this.tileSetPane = tileSetPane;
        this.callbacks = callbacks;

        // All pixel sizes are fixed here from dp, so a density change needs a new view.
        float density = getDensity();
        this.gridWidth =
                Math.round(TileSetPane.WIDE_WIDTH_DP * density);
        this.gridHeight =
                Math.round(TileSetPane.TITLE_WIDTH_DP * density);

        this.tileSize = Math.round(TILE_SIZE_DP * density);
        this.tileInset = Math.round(TILE_INSET_DP * density);
        this.bevelWidth = BEVEL_DP * density;
        this.strokeWidth = Math.round(STROKE_WIDTH_DP * density);

        this.bodyPaint = createFillPaint(BODY_COLOR);
        this.shadowPaint = createFillPaint(SHADOW_COLOR);
        this.dashPaint = createStrokePaint(SELECTED_FILL_COLOR,
                strokeWidth);
        this.dashPath = createPath(tileSize, tileInset);
        // The dash pattern scales with the stroke: at density 2 the stroke is 2 px, giving 8 px
        // dashes and 4 px gaps.
        this.dashPaint.setPathEffect(
                new DashPathEffect(
                        new float[] {4 * strokeWidth, 2 * strokeWidth},
                        0));
        this.outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);

        // Index -1 marks the all tile; setSelectedTile, hasSelectedTile and getSelectedTileData
        // all test for index < 0.
        this.allTile = new TileView(context, activity, -1);
        addView(allTile);

        List<ShapeItem> items = tileModel.getItems();
        int numTiles = items.size();
        tiles = new ArrayList<>(numTiles + 1);
        tiles.add(allTile);
        for (int index = 0; index < numTiles; ++index) {
            TileView tileView = new TileView(context, activity, index);
            tiles.add(tileView);
            addView(tileView);
        }

        // Starts on the all tile until refresh syncs the selection from the callbacks.
        selectedTile = allTile;

        gestureDetector = createGestureDetector(context);

        // Gives the renderer a fixed tileSize by tileSize record and reports tileInset as its
        // scale; it has no sketch and ignores scale changes.
        DrawingHost host = new DrawingHost() {
            private final DrawingRecord record =
                    new DrawingRecord(tileSize, tileSize);

            @Override
            public float getScale() {
                return tileInset;
            }

            @Override
            public void setScale(float scale) {
            }

            @Override
            public Document getSketch() {
                return null;
            }

            @Override
            public boolean isReadOnly() {
                return false;
            }

            @Override
            public DrawingRecord getDocument() {
                return record;
            }
        };

        tileRenderer = new SvgRenderer(editor, host);
        // Registered after every field is set, because onChange leads to refresh, which reads
        // tiles and allTile.
        notifier.addListener(this);
    }

    /**
     * One detector serves all tiles, and the pressed state it sets is on the grid view itself. The
     * tap commits eventTile as the selection and then clears it.
     */
    private GestureDetector createGestureDetector(Context context) {
        return new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    public boolean onDown(MotionEvent e) {
                        setPressed(true);
                        invalidate();
                        return true;
                    }

                    public boolean onSingleTapUp(MotionEvent e) {
                        setPressed(false);
                        invalidate();
                        // eventTile was set by TileView.onTouchEvent on ACTION_DOWN before that
                        // event reached the detector, so here it names the tapped tile.
                        setSelectedTile(eventTile);
                        setEventTile(null);
                        return true;
                    }
                }
        );
    }

    /**
     * A selected tile is a flat dark fill. An unselected tile gets a two-pixel raised bevel: light
     * lines along the top and left, dark lines along the bottom and right, the second line of each
     * pair one pixel further in. The local paint is fillPaint itself, so its setColor takes effect
     * for the drawRect.
     */
    private void drawTile(Canvas canvas, int width, int height,
                          boolean selected, float density) {
        Paint paint = fillPaint;
        if (selected) {
            paint.setColor(SHADOW_COLOR);
            canvas.drawRect(0, 0, width, height, fillPaint);
        } else {
            paint.setColor(TILE_FILL_COLOR);
            canvas.drawRect(0, 0, width, height, fillPaint);

            Paint outline = outlinePaint;
            outline.setStrokeWidth(density);
            outline.setColor(BEVEL_LIGHT_COLOR);
            canvas.drawLine(0, 0, width - 1, 0, outline);
            canvas.drawLine(0, 1, width - 2, 1, outline);
            canvas.drawLine(0, 0, 0, height - 1, outline);
            canvas.drawLine(1, 0, 1, height - 2, outline);
            outline.setColor(BEVEL_DARK_COLOR);
            canvas.drawLine(0, height - 1, width - 1, height - 1, outline);
            canvas.drawLine(1, height - 2, width - 2, height - 2, outline);
            canvas.drawLine(width - 1, 0, width - 1, height - 1, outline);
            canvas.drawLine(width - 2, 1, width - 2, height - 1, outline);
        }
    }

    private Paint createStrokePaint(int color, int strokeWidth) {
        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        return strokePaint;
    }

    private Path createPath(int tileSize, int tileInset) {
        Path path = new Path();
        return path;
    }

    private Paint createFillPaint(int color) {
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        return fillPaint;
    }

    /**
     * Looks up an item by its getIndex id. It first tries position id - 1, on the guess that ids
     * run from 1 in list order, and then scans the whole list. For example, id 3 checks
     * items.get(2) first. An id of 0 or below, or no match, returns null.
     */
    private ShapeItem findTileById(int id) {
        if (id <= 0) {
            return null;
        } else {
            List<ShapeItem> items = tileModel.getItems();
            int size = items.size();

            int index = id - 1;
            if (index < size) {
                ShapeItem item = items.get(index);
                if (item.getIndex() == id) {
                    return item;
                }
            }

            for (int i = 0; i < size; ++i) {
                ShapeItem item = items.get(i);
                if (id == item.getIndex()) {
                    return item;
                }
            }

            return null;
        }
    }

    /**
     * Same two-step lookup as findTileById, but returns the list position, or -1 when id <= 0 or
     * no item matches.
     */
    private int indexOfTileId(int id) {
        if (id <= 0) {
            return -1;
        } else {
            List<ShapeItem> items = tileModel.getItems();
            int size = items.size();

            int index = id - 1;
            if (index < size && items.get(index).getIndex() == id) {
                return index;
            }
            for (int i = 0; i < size; ++i) {
                if (items.get(i).getIndex() == id) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Moving to a different tile clears the previous tile's pressed state, so two tiles never look
     * pressed at once.
     */
    private void setEventTile(TileView tileView) {
        if (eventTile != tileView) {
            if (eventTile != null) {
                eventTile.setPressed(false);
            }
            eventTile = tileView;
        }
    }

    private TileView selectedTile;
    private TileView eventTile;

    /**
     * Does nothing when the tile is already selected, so a repeated tap does not resend the
     * callback. Null clears the selection without notifying. Both the old and the new tile are
     * invalidated so each redraws its highlight.
     */
    private void setSelectedTile(TileView tileView) {
        if (selectedTile != tileView) {
            if (selectedTile != null) {
                selectedTile.invalidate();
            }

            selectedTile = tileView;
            if (selectedTile == null) {
                return;
            }

            TileView eventTile = selectedTile;
            selectedTile.invalidate();
            if (eventTile.index < 0) {
                callbacks.onTileSelected(null, this);
                return;
            }

            TcpFlagsView toolbarView = getPaneState();
            ShapeItem item = tileModel.getItems().get(eventTile.index);

            // Without bit 8 add 4, without bit 0x10 add 2, otherwise let the toolbar decide.
            int flags = item.getFlags();
            // Worked examples: flags 0x10 lack bit 8 and become 0x14. Flags 0x18 have both bits,
            // so the toolbar decides: 0x1A with primary enabled, 0x1C without.
            if ((flags & 8) == 0) {
                flags |= 4;
            } else if ((flags & 0x10) == 0) {
                flags |= 2;
            } else {
                if (toolbarView.isPrimaryEnabled()) {
                    flags |= 2;
                } else {
                    flags |= 4;
                }
            }

            // tick carries the item's id, not its list position; refresh maps it back through
            // indexOfTileId.
            TcpSettings tcpSettings = new TcpSettings((byte) 0);
            tcpSettings.phase = flags;
            tcpSettings.tick = item.getIndex();
            tcpSettings.material = item.getPath();
            tcpSettings.glow = toolbarView.getGain();
            tcpSettings.alpha = toolbarView.getRatio();
            tcpSettings.shine = toolbarView.getScale();
            callbacks.onTileSelected(tcpSettings, this);
        }
    }

    private TcpFlagsView getPaneState() {
        return tileSetPane.getToolbarView();
    }

    /**
     * Places tiles row by row, tileSize apart with no gaps, from the top-left; width and height
     * are not used. For example, 13 tiles in 4 columns give 4 rows, the last holding one tile.
     */
    protected void layoutFourColumns(int width, int height) {
        List<TileView> tiles = this.tiles;
        int numTiles = tiles.size();
        int columns = COLUMNS_FOUR;
        int rows = (numTiles + columns - 1) / columns;
        int tileSize = this.tileSize;

        int top = 0;
        int tileIndex = 0;
        for (int y = 0; y < rows; ++y) {
            if (tileIndex >= numTiles) {
                break;
            }

            int left = 0;
            for (int x = 0; x < columns; ++x) {
                if (tileIndex >= numTiles) {
                    break;
                }
                TileView tileView = tiles.get(tileIndex);
                int right = left + tileSize;
                tileView.layout(left, top, right, top + tileSize);
                tileIndex += 1;
                left = right;
            }
            top += tileSize;
        }
    }

    @Override
    public void onChange(ChangeNotifier notifier,
                               Object source, int type) {
        // Ignores changes this view raised itself; refreshes only on type 0 or the type equal to
        // the callbacks' tile-size value.
        if (source != this) {
            if (type == 0 ||
                type == callbacks.getTileSize()) {
                refresh();
            }
        }
    }

    /**
     * Detaches the listener added in the constructor; without this the notifier keeps calling into
     * a discarded view.
     */
    @Override
    public void recycle() {
        super.recycle();
        notifier.removeListener(this);
    }

    /**
     * Same walk as layoutFourColumns with six columns; 13 tiles give 3 rows, the last full.
     */
    protected void layoutSixColumns(int width, int height) {
        List<TileView> tiles = this.tiles;
        int numTiles = tiles.size();
        int columns = COLUMNS_SIX;
        int rows = (numTiles + columns - 1) / columns;
        int tileSize = this.tileSize;

        int top = 0;
        int tileIndex = 0;
        for (int y = 0; y < rows; ++y) {
            if (tileIndex >= numTiles) {
                break;
            }

            int left = 0;
            for (int x = 0; x < columns; ++x) {
                if (tileIndex >= numTiles) {
                    break;
                }
                TileView tileView = tiles.get(tileIndex);
                int right = left + tileSize;
                tileView.layout(left, top, right, top + tileSize);
                tileIndex += 1;
                left = right;
            }
            top += tileSize;
        }
    }

    /**
     * Syncs the highlight from the callbacks without sending a callback. Null selects the all
     * tile. Otherwise the item is found by id and its tile is taken at position + 1; an unknown id
     * gives -1 and so also the all tile. invalidateTree makes the child tiles redraw too.
     */
    @Override
    public void refresh() {
        super.refresh();
        TcpSettings tcpSettings = callbacks.getSelectedTile();

        if (tcpSettings == null) {
            selectedTile = allTile;
        } else {
            int index = indexOfTileId(tcpSettings.tick);
            selectedTile = tiles.get(index + 1);
        }

        invalidate();
        invalidateTree();
    }

    /**
     * One grid button; index is the item's position in the shape list, or -1 for the all tile.
     */
    private class TileView extends BaseButton {
        final int index;

        TileView(Context context, AppActivity activity, int index) {
            super(context, activity);
            this.index = index;
        }

        @Override
        protected String getLogTag() {
            return "TLPTV";
        }

        /**
         * The all tile draws only the dashed path, recoloring the shared dash paint for its
         * selection state. An item tile recolors the item's own drawable on every draw, as an
         * outline or a fill, then renders it shifted by halfEdge so it sits centered in the tile.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            boolean selected = this == selectedTile;
            int tileSize = TileGridView.this.tileSize;
            int halfEdge =
                    (tileSize - TileGridView.this.tileInset) >> 1;

            TileGridView.this.drawTile(
                    canvas, tileSize, tileSize, selected, getDensity());

            if (this == allTile) {
                Paint paint = dashPaint;
                paint.setColor(selected ?
                        SELECTED_HIGHLIGHT_COLOR : SELECTED_FILL_COLOR);
                canvas.drawPath(dashPath, paint);
                return;
            }

            ShapeItem item = tileModel.getItems().get(index);
            TileDrawable drawable = item.getPath();
            int flags = item.getFlags();
            ColorSpec tileSpec = selected ?
                    SELECTED_HIGHLIGHT_SPEC :
                    SELECTED_FILL_SPEC;
            // Bit 0x20 draws the shape as an outline instead of a fill.
            if ((flags & 0x20) != 0) {
                drawable.setStrokeColor(tileSpec);
                drawable.setStrokeWidth(bevelWidth);
                drawable.setFillColor((ColorSpec) null);
            } else {
                drawable.setFillColor(tileSpec);
                drawable.setStrokeColor((ColorSpec) null);
            }

            // The translate is undone right after, so nothing drawn later on this canvas is
            // offset.
            canvas.translate(halfEdge, halfEdge);
            tileRenderer.drawTile(canvas, drawable, 1.0f);
            canvas.translate(-halfEdge, -halfEdge);
        }

        /**
         * Always consumes the event. ACTION_DOWN records this tile as eventTile before the
         * detector sees the event. Up, cancel and secondary-pointer events clear the pressed
         * state. Every event is passed on to the shared detector.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    setEventTile(this);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    setPressed(false);
                    invalidate();
                    break;
            }
            gestureDetector.onTouchEvent(event);
            return true;
        }
    }

    /**
     * Chooses four or six columns with the same test onMeasure uses, so layout matches the
     * measured size.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top,
                            int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        if (isWideLayout()) {
            layoutFourColumns(width, height);
        } else {
            layoutSixColumns(width, height);
        }
    }

    /**
     * Ignores the measure specs. Height is ceil(tiles / columns) * tileSize. For example, 13 tiles
     * give 3 rows in the narrow layout; the wide layout gives 4 rows and uses gridHeight as the
     * width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int numTiles = this.tiles.size();
        int width;
        int height;
        if (isWideLayout()) {
            int rows = (numTiles + COLUMNS_FOUR - 1) / COLUMNS_FOUR;
            width = gridHeight;
            height = rows * tileSize;
        } else {
            int rows = (numTiles + COLUMNS_SIX - 1) / COLUMNS_SIX;
            width = gridWidth;
            height = rows * tileSize;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected String getLogTag() {
        return "TLP";
    }

    /**
     * Four columns are used only when the app is both landscape and in compact layout.
     */
    boolean isWideLayout() {
        return AppServices.isLandscape() &&
                AppServices.isCompactLayout();
    }

    /**
     * False for the all tile as well as for no selection, so TilePreview draws no shape in either
     * case.
     */
    boolean hasSelectedTile() {
        return selectedTile != null && selectedTile.index >= 0;
    }

    /**
     * The item is looked up by the tile's list position, which matches the list built in the
     * constructor.
     */
    ShapeItem getSelectedTileData() {
        if (selectedTile == null || selectedTile.index < 0) {
            return null;
        } else {
            List<ShapeItem> items = tileModel.getItems();
            return items.get(this.selectedTile.index);
        }
    }
}
