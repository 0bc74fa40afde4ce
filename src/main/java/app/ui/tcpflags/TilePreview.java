/*
 * Draws a checkerboard preview box and, when the grid has an item tile selected, renders one
 * TileLayer over it through SvgRenderer. The constructor builds a private DrawingRecord: one Layer
 * whose bounds is a LayerGroup holding a TileDrawable that wraps tileLayer. onDraw therefore only
 * updates fields on tileLayer and layerGroup before drawing. Which notifier color and fill source
 * are used depends on callbacks.getTileSize(). The view listens to the shared ChangeNotifier and
 * only invalidates on relevant changes.
 */
package app.ui.tcpflags;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.doodle.editor.ChangeNotifier;
import app.doodle.editor.DoodleEditor;
import app.sketch.local.Document;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.DrawingHost;
import app.ui.toolbar.SvgRenderer;
import app.scene.ColorSpec;
import app.scene.DrawingRecord;
import app.scene.Layer;
import app.scene.LayerGroup;
import app.scene.TileDrawable;
import app.scene.TileLayer;

class TilePreview extends BaseButton
    implements ChangeNotifier.EditorListener {
    /**
     * Checker cell size and insets in dp, converted once in the constructor.
     */
    private static final int CELL_SIZE_DP = 8;
    private static final int PADDING_DP = 4;
    private static final int TOP_PADDING_DP = 0;
    private static final int BOTTOM_PADDING_DP = 4;

    private static final int BACKGROUND_COLOR = -12566464;

    private final ChangeNotifier notifier;
    private final TileSetPane tileSetPane;
    private final TileSetPane.Callbacks callbacks;

    private final SvgRenderer tileRenderer;

    private final int cellSize;
    private final int paddingLeft,
                      paddingTop,
                      paddingBottom;

    private final Paint lightPaint;
    private final Paint darkPaint;

    private final DrawingRecord record;
    private final LayerGroup layerGroup;
    private final TileLayer tileLayer;

    TilePreview(Context context, DoodleEditor editor,
                TileSetPane tileSetPane,
                TileSetPane.Callbacks callbacks) {
        super(context, editor.getActivity());
        setBackgroundColor(BACKGROUND_COLOR);

        this.notifier = editor.getTaskListener();
        this.tileSetPane = tileSetPane;
        this.callbacks = callbacks;

        float density = getDensity();
        this.cellSize = Math.round(CELL_SIZE_DP * density);
        this.paddingLeft = Math.round(PADDING_DP * density);
        this.paddingTop = Math.round(TOP_PADDING_DP * density);
        this.paddingBottom = Math.round(BOTTOM_PADDING_DP * density);
        this.lightPaint = createFillPaint(0xff666666);

        this.darkPaint = createFillPaint(0xff999999);

        this.record = new DrawingRecord();
        this.layerGroup = new LayerGroup();
        this.tileLayer = new TileLayer();

        // tileLayer is reached only through this TileDrawable, so later changes to its fields show
        // up in the renderer without rebuilding the record.
        this.layerGroup.getChildren().add(new TileDrawable(this.tileLayer));

        Layer layer = new Layer(1, (byte) 0);
        layer.bounds = layerGroup;
        record.getLayers().add(layer);

        // The host reports a fixed scale of 1 and always hands back this view's own record.
        tileRenderer = new SvgRenderer(editor, new DrawingHost() {
            @Override
            public float getScale() {
                return 1;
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
        });

        notifier.addListener(this);
    }

    private final Paint createPaint(int strokeColor, int strokeWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    /**
     * Picks the paint by column and row parity: cell (0,0) is light, (1,0) and (0,1) are dark, and
     * (1,1) is light. Edge cells may run past width or height; the clip set in onDraw trims them.
     */
    private void drawCheckerboard(Canvas canvas, int width, int height) {
        Paint lightPaint = this.lightPaint;
        Paint darkPaint = this.darkPaint;
        int size = cellSize;
        for (int x = 0, i = 0; x < width; ++i, x += size) {
            for (int y = 0, j = 0; y < height; ++j, y += size) {
                int cx = x + size;
                int cy = y + size;
                Paint paint = ((i & 1) == (j & 1)) ?
                        lightPaint : darkPaint;
                canvas.drawRect(x, y, cx, cy, paint);
            }
        }
    }

    private final Paint createFillPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    /**
     * Change types 1, 2 and 3 trigger a refresh here, in addition to the types TileGridView reacts
     * to.
     */
    private static boolean isStyleFlagSet(int type) {
        return type == 1 ||
                type == 2 ||
                type == 3;
    }

    private TileGridView getTileGridView() {
        return tileSetPane.getGridView();
    }

    @Override
    public void onChange(ChangeNotifier notifier,
                               Object source, int type) {
        if (source != this) {
            if (type == 0 ||
                type == callbacks.getTileSize() ||
                isStyleFlagSet(type)) {
                refresh();
            }
        }
    }

    /**
     * Detaches the listener the constructor registered.
     */
    @Override
    public void recycle() {
        notifier.removeListener(this);
    }

    @Override
    public void refresh() {
        invalidate();
    }

    @Override
    protected String getLogTag() {
        return "TPP";
    }

    /**
     * The horizontal offset comes from paddingTop (0 dp) and the vertical offset from paddingLeft
     * (4 dp). For example, a 187 by 48 view at density 1 gives left 0, top 4 and a drawing area of
     * 187 by 40. save and restore undo the translate and clip.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int left = paddingTop;
        int top = paddingLeft;
        int right = width - (left << 1);
        int bottom = height - (top + paddingBottom);
        canvas.save();
        canvas.translate(left, top);
        canvas.clipRect(0, 0, right, bottom);
        drawCheckerboard(canvas, right, bottom);
        if (getTileGridView().hasSelectedTile()) {
            DrawingRecord record = this.record;
            // Record and layer sizes use the full view size, not the clipped area.
            record.majorVersion = width;
            record.minorVersion = height;
            float w = width;
            layerGroup.posZ = w;
            float h = height;
            layerGroup.rotation = h;
            tileLayer.width = w;
            tileLayer.height = h;

            ColorSpec primarySpec = notifier.getSpec(2);
            // Values 10, 11 and 12 choose the fill color and source; any other value leaves the
            // settings from the previous draw. Only case 10 clears emissiveMap.
            switch (callbacks.getTileSize()) {
                case 10:
                    layerGroup.emissiveMap = null;
                    tileLayer.setFillColor(notifier.getSpec(2));
                    tileLayer.setFillSource(notifier.getTileSettings());
                    break;
                case 11:
                    layerGroup.emissiveMap = primarySpec;
                    tileLayer.setFillColor(notifier.getSpec(0));
                    tileLayer.setFillSource(notifier.getTcpSettingsSnapshot());
                    break;
                case 12:
                    layerGroup.emissiveMap = primarySpec;
                    tileLayer.setFillColor(notifier.getSpec(1));
                    tileLayer.setFillSource(notifier.getTcpSettings());
                    break;
            }

            tileRenderer.draw(canvas);
        }
        canvas.restore();
    }
}
