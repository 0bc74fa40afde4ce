/*
 * Panel that hosts a scrolling list of layer rows above an options bar. The constructor turns the
 * dp constants into pixels once and builds the shared paints that child rows such as ToggleLayout
 * read directly. Measuring sizes the bar first and then gives the list enough height for every
 * layer, between a two-row minimum and the space that is left. Layout places the list at the top
 * and the bar below it. Scroll offsets reported by the container are cached for getListScrollY and
 * also wake the bar.
 */
package app.ui.layers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import app.doodle.editor.DoodleEditor;
import app.path.smoothing.ContainerView;
import app.scene.Layer;
import app.sketch.local.Document;
import app.ui.toolbar.BaseFilterView;

@SuppressWarnings("deprecation")
public class LayerListHost extends BaseFilterView implements ContainerView.OnScrollListener {

    /**
     * Used for the host and for the scroll container so the list has no visible seam.
     */
    static final int BACKGROUND_COLOR = 0xff696969;

    static final int GRAY_COLOR = 0xff808080;
    static final int BLACK_COLOR = 0xff000000;

    static final int LIGHT_STROKE_COLOR = 0xffff9931;
    static final int DARK_STROKE_COLOR = 0xffc0c0c0;
    static final int ACCENT_STROKE_COLOR = 0xffffff00;
    static final int ACCENT_DARK_STROKE_COLOR = 0xffc0c0c0;

    /**
     * Every *_DP value is multiplied by the display density and rounded in the constructor, so at
     * density 2, 2dp becomes 4px.
     */
    static final int STROKE_WIDTH_DP = 2;
    static final int PANEL_WIDTH_DP = 280;
    static final int ROW_HEIGHT_DP = 96;
    static final int ITEM_GAP_DP = 4;
    static final int ICON_GAP_DP = 8;

    private static final int BORDER_WIDTH_DP = 2;
    private static final int PADDING_DP = 6;

    private static final int SPACING_DP = 6;
    private static final int MARGIN_DP = 6;

    /**
     * Equals PANEL_WIDTH_DP minus PADDING_DP on each side (280 - 6 - 6), matching the width that
     * onLayout gives to the list and the bar.
     */
    static final int CONTENT_WIDTH_DP = 268;

    /**
     * Cap on the height that onMeasure uses, however tall the parent is.
     */
    static final int MAX_HEIGHT_DP = 600;
    static final int HEADER_HEIGHT_DP = 40;
    static final int BAR_HEIGHT_DP = 32;

    /**
     * ToggleLayout centers each row's preview within this width.
     */
    static final int TOGGLE_WIDTH_DP = 228;
    // --------------------------------------------------------------------
    // Layer document
    // --------------------------------------------------------------------
    final Document selectionStore;
    // --------------------------------------------------------------------
    // Dimensions
    // --------------------------------------------------------------------
    final int panelWidth;

    final int contentWidth;
    final int maxHeight;
    /**
     * Taken from BORDER_WIDTH_DP, so the top inset is 2dp while the bottom and side insets are
     * 6dp.
     */
    final int paddingTop;
    final int sidePadding;
    final int paddingBottom;
    final int listGap;

    final int rowHeight;
    final int itemGap;
    // --------------------------------------------------------------------
    // Layer row icon
    final int iconSize;
    final int toggleOffset;
    // --------------------------------------------------------------------
    // Toggle view
    final int toggleWidth;
    // --------------------------------------------------------------------
    final int strokeWidth;
    final int iconGap;
    // --------------------------------------------------------------------
    // Paints
    final Paint strokePaintLight;
    final Paint strokePaintDark;
    final Paint strokePaintAccent;
    final Paint strokePaintAccentDark;

    final Paint fillPaintLight;
    final Paint fillPaintBlack;
    final Paint fillPaintGray;
    final Paint fillPaintDarkGray;

    // --------------------------------------------------------------------
    // Tiled checkerboard background
    final Drawable backgroundDrawable;

    // --------------------------------------------------------------------
    // Host list view
    // --------------------------------------------------------------------
    final LayerListView gestureHandler;
    final LayerOptionsView bottomBar;
    private final ContainerView scrollContainer;
    /**
     * Last vertical offset reported by scrollContainer; it stays 0 until the first scroll.
     */
    private int scrollY;

    public LayerListHost(Context context, DoodleEditor editor) {
        super(context, editor.getActivity());
        this.selectionStore = editor.getHistoryManager();
        setBackgroundColor(BACKGROUND_COLOR);
        // At density 2.0, for example, panelWidth becomes 560px and rowHeight 192px.
        float density = getDensity();

        // --------------------------------------------------------------------
        // General paint data
        // --------------------------------------------------------------------
        panelWidth = Math.round(PANEL_WIDTH_DP * density);
        contentWidth = Math.round(CONTENT_WIDTH_DP * density);
        maxHeight = Math.round(MAX_HEIGHT_DP * density);
        paddingTop = Math.round(BORDER_WIDTH_DP * density);
        //--------------------------------------------------
        sidePadding = Math.round(PADDING_DP * density);
        paddingBottom = Math.round(PADDING_DP * density);
        listGap = Math.round(PADDING_DP * density);
        //--------------------------------------------------
        rowHeight = Math.round(ROW_HEIGHT_DP * density);
        itemGap = Math.round(ITEM_GAP_DP * density);
        //--------------------------------------------------
        iconSize = Math.round(BAR_HEIGHT_DP * density);
        toggleOffset = Math.round(HEADER_HEIGHT_DP * density);
        //--------------------------------------------------
        toggleWidth = Math.round(TOGGLE_WIDTH_DP * density);
        //--------------------------------------------------
        strokeWidth = Math.round(STROKE_WIDTH_DP * density);
        iconGap = Math.round(ICON_GAP_DP * density);
        //--------------------------------------------------
        strokePaintLight = createStrokePaint(LIGHT_STROKE_COLOR, strokeWidth);
        strokePaintDark = createStrokePaint(DARK_STROKE_COLOR, strokeWidth);
        strokePaintAccent = createStrokePaint(ACCENT_STROKE_COLOR, strokeWidth);
        strokePaintAccentDark = createStrokePaint(ACCENT_DARK_STROKE_COLOR, strokeWidth);
        //--------------------------------------------------
        fillPaintLight = createFillPaint(GRAY_COLOR);
        fillPaintBlack = createFillPaint(BLACK_COLOR);
        fillPaintGray = createFillPaint(0xff666666);
        fillPaintDarkGray = createFillPaint(0xff999999);
        //--------------------------------------------------
        backgroundDrawable = createBackgroundDrawable(context);

        // --------------------------------------------------------------------
        // View setup
        // --------------------------------------------------------------------
        gestureHandler = new LayerListView(context, editor, this);
        scrollContainer = new ContainerView(context);
        scrollContainer.addView(gestureHandler);
        scrollContainer.setBackgroundColor(BACKGROUND_COLOR);
        // Routes the container's scroll callbacks to onScrolled.
        scrollContainer.setScrollListener(this);
        addView(scrollContainer);
        bottomBar = new LayerOptionsView(context, editor, this);
        addView(bottomBar);
    }

    /**
     * Anti-aliased outline paint with round caps and joins so that short strokes end smoothly.
     */
    private Paint createStrokePaint(int color, int width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    /**
     * Builds a 2x2 checker tile: the whole tile is filled light, then the top-left and
     * bottom-right squares are painted dark. At density 2, size is 16px and the tile is 32px,
     * repeated on both axes.
     */
    private Drawable createBackgroundDrawable(Context context) {
        Resources resources = context.getResources();
        int size = Math.round(8f * getDensity());
        Bitmap bitmap = Bitmap.createBitmap(size << 1, size << 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffbbbbbb);
        canvas.drawRect(0, 0, size << 1, size << 1, paint);
        paint.setColor(0xff888888);
        canvas.drawRect(0, 0, size, size, paint);
        canvas.drawRect(size, size, size << 1, size << 1, paint);
        BitmapDrawable backgroundDrawable = new BitmapDrawable(resources, bitmap);
        Shader.TileMode mode = Shader.TileMode.REPEAT;
        backgroundDrawable.setTileModeXY(mode, mode);
        return backgroundDrawable;
    }

    private Paint createFillPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    @Override
    public void onScrolled(ContainerView view, int l, int t, int oldl, int oldt) {
        scrollY = t;
        bottomBar.onResume();
    }

    /**
     * Reports only whether the list view considers the item visible at dragY.
     */
    boolean handleDrag(Layer item, float dragY) {
        if (!gestureHandler.isItemVisible(item, dragY)) {
            return false;
        }

        return true;
    }

    @Override
    public void recycle() {
        bottomBar.recycle();
        gestureHandler.detachListener();
    }

    @Override
    public void onResume() {
        bottomBar.onResume();
        gestureHandler.refreshItems();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // ----------------------
        // Bottom bar parameters
        // ----------------------
        int barHeight = bottomBar.getMeasuredHeight();
        int barTop = (b - t) - barHeight;
        // ----------------------
        // List container
        // ----------------------
        int bottom = barTop - paddingTop - paddingBottom;
        int listHeight = bottom - listGap;
        scrollContainer.layout(sidePadding, paddingTop, panelWidth - sidePadding, listHeight + paddingTop);
        // ----------------------
        // Bottom bar
        // ----------------------
        int barBottom = barTop - paddingBottom;
        bottomBar.layout(sidePadding, barBottom, panelWidth - sidePadding, barHeight + barBottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height available inside the panel is the parent minus 20dp, capped at maxHeight and
        // minus the top and bottom padding.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int parentPadding = Math.round(getDensity() * 20f);
        int containerHeight = Math.min(parentHeight - parentPadding, maxHeight) - paddingTop - paddingBottom;
        // Minimum list height: two rows plus one gap, which is 392px at density 2.
        int verticalGap = (rowHeight << 1) + itemGap;
        // ----------------------
        // Bottom bar
        // ----------------------
        int barExactWidth = contentWidth | MeasureSpec.EXACTLY;
        int barExactHeight = (containerHeight - verticalGap - listGap) | MeasureSpec.AT_MOST;
        measureChild(bottomBar, barExactWidth, barExactHeight);
        int barHeight = bottomBar.getMeasuredHeight();
        // ----------------------
        // List view
        // ----------------------
        int count = selectionStore.getLayerCount();
        // Height for all rows with gaps between them; 0 layers gives -itemGap, which the Math.max
        // below raises to the two-row minimum.
        int availableHeight = count * rowHeight + (count - 1) * itemGap;
        // Clamped between the two-row minimum and the space left after the bar. For example, with
        // 3 layers at density 2 (592px) and 1072px free, the list gets 592px.
        int heightToMeasure = Math.max(verticalGap, Math.min(containerHeight - barHeight - listGap, availableHeight));
        int listExactWidth = contentWidth | MeasureSpec.EXACTLY;
        int listExactHeight = heightToMeasure | MeasureSpec.AT_MOST;
        measureChild(scrollContainer, listExactWidth, listExactHeight);
        // ----------------------
        // Host view
        // ----------------------
        int height = listGap + heightToMeasure + barHeight + paddingTop + paddingBottom;
        int width = panelWidth;
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected String getLogTag() {
        return "LP";
    }

    int getListScrollY() {
        return scrollY;
    }

    int getRowHeight() {
        return rowHeight;
    }

    int getContentWidth() {
        return contentWidth;
    }
}
