/*
 * Draws a 7 by 7 grid of color swatches and turns a tap on a swatch into a color choice on the
 * shared ColorPickerView model. onDraw reads the model's colorset to pick one of three layouts: 1
 * shows the fixed grayscale table, 2 shows the selected profile's favorite colors, and any other
 * value shows hues around the model's browsed hue against fixed saturation levels. onTouchEvent
 * maps the same cell geometry back to a color, passes it to model.applyArgb and redraws. Each draw
 * helper outlines every cell it draws and gives the cell matching the model's current RGB a
 * different light edge.
 */
package app.ui.colorpicker;

import app.AppServices;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import app.doodle.editor.DoodleEditor;
import app.ui.toolbar.BaseButton;

import app.net.message.ColorSet;

import app.util.FavoriteColors;

@Deprecated
public class ColorGridView extends BaseButton {
    /**
     * Sizes are in dp and are converted to pixels once, in the constructor.
     */
    private static final int CELL_SIZE_DP = 34;
    private static final int CELL_PADDING_DP = 3;
    private static final int BACKGROUND_COLOR = 0xFFB0B0B0;
    private static final int EDGE_WIDTH_DP = 2;
    private static final int DIM_GRAY_LEVEL = 0xF4;
    static final int GRAY_LEVEL = 0xF4;
    /**
     * Row saturations fall from full to one tenth; SATURATION_LEVELS lists them in row order, with
     * the top row first.
     */
    private static final float SATURATION_LEVEL_0 = 1.0f;
    private static final float SATURATION_LEVEL_1 = 0.71428573f;
    private static final float SATURATION_LEVEL_2 = 0.53571427f;
    private static final float SATURATION_LEVEL_3 = 0.4f;
    private static final float SATURATION_LEVEL_4 = 0.2857143f;
    private static final float SATURATION_LEVEL_5 = 0.18571427f;
    private static final float SATURATION_LEVEL_6 = 0.1f;
    /**
     * Filled by the static block: index 0 is white, and indices 48 down to 1 run from black upward
     * in steps of about 5.33, so the grid reads light to dark in row-major order.
     */
    private static final int[] GRAYSCALE_COLORS = new int[49];
    private static final float[] SATURATION_LEVELS;

    static {
        int gray;
        float gf;

        {
            gf = 0.0f;

            // Walks indices 48 down to 1; the pre-decrement stops before 0, which is set to white
            // afterwards.
            int index = GRAYSCALE_COLORS.length;

            while (--index > 0) {
                // The ceiling of the running float gives index 48 the level 0, index 47 gets
                // ceil(5.33) = 6, and index 1 gets about ceil(47 x 5.33) = 251; the mask keeps the
                // level in one byte.
                gray = ((int) Math.ceil(gf)) & 0xFF;
                // Copies the level into the red, green and blue bytes with full alpha, so level 6
                // becomes 0xFF060606.
                GRAYSCALE_COLORS[index] = 0xFF000000 | (gray << 16) | (gray << 8) | gray;
                gf += 5.3333335f;
            }

            // Reuses gray to hold opaque white for the first cell.
            gray = 0xFFFFFFFF;
            GRAYSCALE_COLORS[0] = gray;
        }

        SATURATION_LEVELS = new float[]{
                SATURATION_LEVEL_0, SATURATION_LEVEL_1, SATURATION_LEVEL_2, SATURATION_LEVEL_3,
                SATURATION_LEVEL_4, SATURATION_LEVEL_5, SATURATION_LEVEL_6};
    }

    /**
     * Supplies the current color, the browsed hue and value, and the colorset mode, and receives
     * the colors picked here.
     */
    private final ColorPickerView model;

    private final Paint darkEdgePaint;
    private final int dimension;
    private final int edgeWidth;
    private final Paint cellPaint;
    private final Paint lightEdgePaint;
    private final Paint backgroundPaint;
    private final int cellPadding;
    private final int cellSize;

    /**
     * Constructs a color grid view.
     *
     * @param context The context;
     * @param p The editor.
     * @param m The color browser model.
     */
    public ColorGridView(final Context context, final DoodleEditor p, final ColorPickerView m) {
        super(context, p.getActivity());

        this.model = m;

        final Resources res = context.getResources();
        final DisplayMetrics disp = res.getDisplayMetrics();
        final float density = this.getDensity();

        // Example at density 2: cellSize 68, cellPadding 6 and edgeWidth 4, so dimension = 68 x 7
        // + 6 x 2 = 488 pixels square.
        this.cellSize = Math.round(CELL_SIZE_DP * density);
        this.cellPadding = Math.round(CELL_PADDING_DP * density);
        this.edgeWidth = Math.round(EDGE_WIDTH_DP * density);
        this.dimension = this.cellSize * 7 + this.cellPadding * 2;
        this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.backgroundPaint.setColor(BACKGROUND_COLOR);
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.cellPaint.setStyle(Paint.Style.FILL);
        // Both edge paints stroke at edgeWidth; the dark one outlines every cell, and the light
        // one draws the highlight edges over that outline.
        this.lightEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.lightEdgePaint.setColor(0xFFFFFFFF);
        this.lightEdgePaint.setStyle(Paint.Style.STROKE);
        this.lightEdgePaint.setStrokeWidth(this.edgeWidth);
        this.lightEdgePaint.setStrokeCap(Paint.Cap.SQUARE);
        this.lightEdgePaint.setStrokeJoin(Paint.Join.BEVEL);
        this.darkEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.darkEdgePaint.setColor(0xFF000000);
        this.darkEdgePaint.setStyle(Paint.Style.STROKE);
        this.darkEdgePaint.setStrokeWidth(this.edgeWidth);
        this.darkEdgePaint.setStrokeCap(Paint.Cap.SQUARE);
        this.darkEdgePaint.setStrokeJoin(Paint.Join.BEVEL);

        // The view asks its LinearLayout parent for a square of dimension pixels, which onDraw and
        // onTouchEvent also use as the grid extent.
        setLayoutParams(new LinearLayout.LayoutParams(this.dimension, this.dimension));
    }

    /**
     * Quantizes a floating hue, in [0, 360), to an integer multiple of 5.
     *
     * @param hsv hue saturation value array.
     * @return the quantized hue.
     */
    static int quantizeHue(final float[] hsv) {
        // Example: hue 358 gives 358 / 5 = 71.6, which rounds to 72; times 5 that is 360, and %
        // 360 wraps it to 0, so results lie in [0, 355].
        return Math.round(hsv[0] / 5.0f) * 5 % 360;
    }

    private void selectColor(final int argb) {
        // All three grid modes report a pick through this single call into the model.
        this.model.applyArgb(argb);
    }

    private void drawHueGrid(final Canvas canvas) {
        final int cellSize = this.cellSize;
        final int cellPadding = this.cellPadding;
        // Cells start at twice the padding, and each is that much narrower than its pitch, which
        // leaves gaps between swatches.
        final int shift = cellPadding << 1;
        final int dim = cellSize - shift;
        final int edgeWidth = this.edgeWidth;

        final Paint cellPaint = this.cellPaint;
        final Paint lightPaint = this.lightEdgePaint;
        final Paint darkPaint = this.darkEdgePaint;

        // Alpha is dropped so that the selected-cell test compares only RGB.
        final int rgb = this.model.getArgbColor() & 0xFFFFFF;

        final int selHue = (int) this.model.getBrowsedHue();
        // The browsed value becomes the HSV brightness of every cell, so only hue and saturation
        // vary across the grid.
        final float selSat = this.model.getBrowsedValue();

        final int[] hueSet = new int[7];

        for (int i = 0; i < 7; ++i) {
            // Columns span the browsed hue from minus 15 to plus 15 in steps of 5; adding 360
            // before % 360 keeps the result non-negative, e.g. hue 5 gives 350 for column 0 and 20
            // for column 6.
            hueSet[i] = (selHue + (i - 3) * 5 + 360) % 360;
        }

        final float[] satSet = SATURATION_LEVELS;

        final float[] hsv = new float[]{0.0f, 0.0f, selSat};
        int right;
        int left;
        int top;
        int bottom;
        int currentHue;

        // The outer loop steps columns along x by hue, and the inner loop steps rows along y by
        // saturation, matching the row and column lookup in onTouchEvent.
        for (int h = 0, x = shift; h < 7; ++h, x += cellSize) {

            hsv[0] = hueSet[h];

            for (int s = 0, y = shift; s < 7; ++s, y += cellSize) {

                hsv[1] = satSet[s];
                currentHue = Color.HSVToColor(hsv);
                cellPaint.setColor(currentHue);

                right = x + dim;
                bottom = y + dim;

                canvas.drawRect(x, y, right, bottom, cellPaint);

                canvas.drawRect(x, y, right, bottom, darkPaint);
                // The cell equal to the current color gets light lines on its bottom and right
                // edges; every other cell gets them on its top and left edges, stopped edgeWidth
                // short of the far corner.
                if ((currentHue & 0xFFFFFF) == rgb) {
                    canvas.drawLine(x + 1, bottom, right, bottom, lightPaint);
                    top = y + 1;
                    left = right;
                } else {
                    left = x;
                    top = y;
                    canvas.drawLine(left, top, right - edgeWidth, top, lightPaint);
                    bottom -= edgeWidth;
                    right = left;
                }
                // Draws the second light edge from the endpoints chosen above: the right edge for
                // the selected cell, the left edge otherwise.
                canvas.drawLine(left, top, right, bottom, lightPaint);
            }
        }

    }

    /**
     * Draws a grid of favorite colors.
     *
     * @param canvas The canvas to draw on.
     */
    private void drawFavoritesGrid(final Canvas canvas) {
        // Without a selected profile or a favorites list, only the background painted by onDraw
        // stays visible.
        final ColorSet store = AppServices.getSelectedProfile();
        if (store == null) return;

        final FavoriteColors favsArr = store.extra;
        if (favsArr == null) { this.logDebug("no favs array"); return; }

        final int cellSize = this.cellSize;
        final int cellPadding = this.cellPadding;
        final int shift = cellPadding << 1;
        final int dim = cellSize - shift;
        final int edgeWidth = this.edgeWidth;

        final Paint cellPaint = this.cellPaint;
        final Paint lightPaint = this.lightEdgePaint;
        final Paint darkPaint = this.darkEdgePaint;

        final int count = favsArr.size();
        final int rgb = this.model.getArgbColor() & 0xFFFFFF;

        int right;
        int left;
        int top;
        int bottom;
        int currentColor;

        // Favorites fill row by row, left to right, with i as a running index; once i reaches
        // count, the remaining cells stay empty, and entries past the 49th are never shown.
        for (int h = 0, y0 = shift, i = 0; h < 7; ++h, y0 += cellSize) {

            for (int s = 0, x0 = shift; s < 7; ++s, x0 += cellSize) {
                if (i < count) {
                    currentColor = favsArr.get(i);
                    cellPaint.setColor(currentColor);

                    ++i;

                    right = x0 + dim;
                    bottom = y0 + dim;
                    canvas.drawRect(x0, y0, right, bottom, cellPaint);

                    canvas.drawRect(x0, y0, right, bottom, darkPaint);
                    // Uses the same highlight rule as the hue grid: the selected cell is lit on
                    // its bottom and right edges, the others on their top and left edges.
                    if ((currentColor & 0xFFFFFF) == rgb) {
                        canvas.drawLine(x0 + 1, bottom, right, bottom, lightPaint);
                        top = y0 + 1;
                        left = right;
                    } else {
                        left = x0;
                        top = y0;
                        canvas.drawLine(left, top, right - edgeWidth, top, lightPaint);
                        bottom -= edgeWidth;
                        right = left;
                    }
                    canvas.drawLine(left, top, right, bottom, lightPaint);
                }
            }
        }
    }

    private void drawGrayscaleGrid(final Canvas canvas) {
        final int cellSize = this.cellSize;
        final int cellPadding = this.cellPadding;
        final int shift = cellPadding << 1;
        final int dim = cellSize - shift;
        final int edgeWidth = this.edgeWidth;

        final Paint cellPaint = this.cellPaint;
        final Paint lightPaint = this.lightEdgePaint;
        final Paint darkPaint = this.darkEdgePaint;

        final int rgb = this.model.getArgbColor() & 0xFFFFFF;
        final int[] grayArr = GRAYSCALE_COLORS;

        int right;
        int left;
        int top;
        int bottom;
        int currentColor;

        // i walks GRAYSCALE_COLORS in row-major order, so white sits top-left and black, index 48,
        // sits bottom-right.
        for (int h = 0, y0 = shift, i = 0; h < 7; ++h, y0 += cellSize) {

            for (int s = 0, x0 = shift; s < 7; ++s, x0 += cellSize) {

                currentColor = grayArr[i];
                cellPaint.setColor(currentColor);

                ++i;

                right = x0 + dim;
                bottom = y0 + dim;
                canvas.drawRect(x0, y0, right, bottom, cellPaint);

                canvas.drawRect(x0, y0, right, bottom, darkPaint);
                if ((currentColor & 0xFFFFFF) == rgb) {
                    canvas.drawLine(x0 + 1, bottom, right, bottom, lightPaint);
                    top = y0 + 1;
                    left = right;
                } else {
                    left = x0;
                    top = y0;
                    canvas.drawLine(left, top, right - edgeWidth, top, lightPaint);
                    bottom -= edgeWidth;
                    right = left;
                }
                canvas.drawLine(left, top, right, bottom, lightPaint);
            }
        }
    }

    @Override
    protected String getLogTag() {
        return "CG";
    }

    public int getCellPadding() {
        return this.cellPadding;
    }

    public int getCellSize() {
        return this.cellSize;
    }

    public int getDimension() {
        return this.dimension;
    }

    public int getEdgeWidth() {
        return this.edgeWidth;
    }

    @Override
    public void refresh() {
        // invalidate schedules onDraw with the latest model state before the base class refresh
        // runs.
        invalidate();
        super.refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int size = this.dimension;
        // Colorset values are 1 for grayscale, 2 for favorites and anything else for the hue grid;
        // onTouchEvent branches the same way.
        final int mode = this.model.getColorset();

        // The background fills the whole square first and shows through the gaps between cells and
        // through unfilled favorite cells.
        canvas.drawRect(0.0f, 0.0f, size, size, this.backgroundPaint);

        if (mode == 1) {
            // grayscale
            drawGrayscaleGrid(canvas);
        } else if (mode == 2) {
            // favorites
            drawFavoritesGrid(canvas);
        } else {
            // default to hue
            drawHueGrid(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();

        // Only a touch-down selects a color; moves and ups fall through to the return.
        if (action == MotionEvent.ACTION_DOWN) {
            final int index = event.getActionIndex();
            final int poff = this.cellPadding;
            final int side = this.cellSize;
            final int dimen = this.dimension;
            final int mode = this.model.getColorset();

            final float x = event.getX(index);
            final float y = event.getY(index);

            // Coordinates are clamped to [padding, dimension - 2 x padding] and the column is
            // capped at 6, so taps in the margins pick the nearest edge cell. Example at density
            // 2: x = 480 clamps to 476, and (476 - 6) / 68 = 6; x = 0 clamps to 6, giving column
            // 0.
            final int maxCoord = dimen - (poff << 1);
            final int trueX = Math.max(poff, Math.min(maxCoord, Math.round(x)));
            final int trueY = Math.max(poff, Math.min(maxCoord, Math.round(y)));

            final int col = Math.min(6, (trueX - poff) / side);
            final int row = Math.min(6, (trueY - poff) / side);
            final int bmArgb;
            final float[] hsv;

            if (mode == 1) {
                // examine grayscale grid
                bmArgb = GRAYSCALE_COLORS[row * 7 + col];
                // The row-major index matches the order used by drawGrayscaleGrid.
                selectColor(bmArgb);
            } else if (mode == 2) {
                // examine favorites
                final int favIdx = row * 7 + col;

                // A tap on an empty favorite cell, or with no profile or list, selects nothing but
                // still triggers the redraw below.
                final ColorSet controller = AppServices.getSelectedProfile();

                if (controller != null) {
                    final FavoriteColors favsArr = controller.extra;
                    if (favsArr != null && favIdx < favsArr.size()) {
                        bmArgb = favsArr.get(favIdx);
                        selectColor(bmArgb);
                    }
                }
            } else {
                // default to hue grid
                final int hue = ((int) this.model.getBrowsedHue() + (col - 3) * 5 + 360) % 360;
                // Recomputes the tapped cell's color as drawHueGrid does: the column gives the hue
                // offset, the row the saturation, and the model's browsed value the brightness.
                final float sat = SATURATION_LEVELS[row];
                final float bri = this.model.getBrowsedValue();
                hsv = new float[]{hue, sat, bri};
                bmArgb = Color.HSVToColor(hsv);
                selectColor(bmArgb);
            }

            // Redraws so that the highlight follows the newly selected color.
            invalidate();
        }

        // Returning true for every event keeps the whole gesture directed to this view.
        return true;
    }
}
