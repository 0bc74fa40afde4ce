/*
 * Hosts a GridView of ImageCellView cells fed by ImageListAdapter, and holds the drawing state
 * those cells share: corner radius, cell size, fill and stroke paints, a scratch RectF and Matrix,
 * and two border gradients built on first use. A click on a cell looks up its Uri and forwards it
 * to the ImagePickerView's selectImage(), and cells ask the same picker whether their Uri is
 * selected. onMeasure() recomputes cellDim from the available width before measuring the GridView,
 * so cells pick up the new size when they next measure and draw.
 */
package app.ui.viewer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.AppServices;
import app.core.AppActivity;
import app.ui.toolbar.BaseFilterView;

import java.util.List;

/** Class that displays the grid of pick-able images. */
public class ImageGridView extends BaseFilterView {
    /** Background color to show around the grid elements. */
    static final int BACKGROUND_COLOR = 0xffa0a0a0;
    private static final int LARGE_COLUMN_COUNT = 4;
    private static final int SMALL_COLUMN_COUNT = 3;

    private static final int GRID_COLUMNS = 4;
    private static final int NARROW_COLUMN_COUNT = 3;
    private static final int WIDE_COLUMN_COUNT = 3;

    /**
     * Both factors are in dp. The spacing value also becomes the cell corner radius.
     */
    private static final int SPACING_FACTOR = 4;

    private static final int PADDING_FACTOR = 4;
    private final GridView gridView;
    private final ImageListAdapter adapter;

    /** Width and height of each cell. */
    private int cellDim;
    private final Paint strokePaint;
    private final Paint fillPaint;
    private final float cellCornerRadius;
    private final ImagePickerView listener;
    private final RectF tempRectF = new RectF();
    private final Matrix imageShaderMatrix = new Matrix();

    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final int leftMargin;
    private final int rightMargin;

    private LinearGradient normalBorderShader;
    private LinearGradient selectedBorderShader;

    public ImageGridView(Context context, AppActivity activity, ImagePickerView host) {
        super(context, activity);
        setBackgroundColor(BACKGROUND_COLOR);
        listener = host;
        float density = getDensity();
        float padding = density * PADDING_FACTOR;
        float spacing = density * SPACING_FACTOR;
        horizontalSpacing = Math.round(spacing);
        // verticalSpacing is used only as the grid's top offset in onLayout(). The GridView's own
        // row gap is set from horizontalSpacing further down.
        verticalSpacing = Math.round(density * 3);
        leftMargin = Math.round(density * 3);
        rightMargin = Math.round(padding);
        cellCornerRadius = spacing;

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(Math.round(density));
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        adapter = new ImageListAdapter(this);
        gridView = new GridView(context);
        gridView.setAdapter(adapter);
        // With NO_STRETCH the columns keep exactly the set width. This 64 dp width is replaced in
        // onMeasure() once the real width is known.
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(GRID_COLUMNS);
        gridView.setColumnWidth(Math.round(density * 64));
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setVerticalSpacing(horizontalSpacing);
        gridView.setBackgroundColor(BACKGROUND_COLOR);
        gridView.setCacheColorHint(BACKGROUND_COLOR);
        addView(gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemSelected(position);
            }
        });
    }

    private void onItemSelected(int position) {
        Uri uri = adapter.getItem(position);
        // A null entry in the list is ignored instead of being selected.
        if (uri != null) {
            listener.selectImage(uri);
        }
    }

    boolean isSelected(Uri uri) {
        return listener.isImageSelected(uri);
    }

    float getCellCornerRadius() {
        return cellCornerRadius;
    }

    int getCellDim() {
        return cellDim;
    }

    Paint getCellFillPaint() {
        return fillPaint;
    }

    Paint getCellStrokePaint() {
        return strokePaint;
    }

    Matrix getImageShaderMatrix() {
        return imageShaderMatrix;
    }

    /**
     * Built once from the current cellDim and then cached. The ramp runs diagonally over a short
     * span around the cell centre, and CLAMP gives the top-left of the border the first color and
     * the bottom-right the second. For example, cellDim 150 gives a ramp from 70,70 to 80,80.
     */
    Shader getNormalBorderShader() {
        if (normalBorderShader == null) {
            float cellDim2 = cellDim / 2.0f;
            float gDim = cellDim / 30.0f;
            normalBorderShader = new LinearGradient(cellDim2 - gDim, cellDim2 - gDim,
                    cellDim2 + gDim, cellDim2 + gDim, 0xffe0e0e0, 0xff303030,
                    Shader.TileMode.CLAMP);
        }
        return normalBorderShader;
    }

    Shader getSelectedBorderShader() {
        // Same geometry with the two colors swapped, so a selected cell's border shading is
        // inverted.
        if (selectedBorderShader == null) {
            float cellDim2 = cellDim / 2.0f;
            float gDim = cellDim / 30.0f;
            selectedBorderShader = new LinearGradient(cellDim2 - gDim, cellDim2 - gDim,
                    cellDim2 + gDim, cellDim2 + gDim, 0xff303030, 0xffe0e0e0,
                    Shader.TileMode.CLAMP);
        }
        return selectedBorderShader;
    }

    RectF getTempRectF() {
        return tempRectF;
    }

    @Override
    protected void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Clearing both shaders makes them rebuild from the cellDim that the next measure pass
        // computes.
        normalBorderShader = null;
        selectedBorderShader = null;
        // Column widths are updated by onMeasure().
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Coordinates are relative to this view. The grid starts leftMargin in and verticalSpacing
        // down, and stops rightMargin short of the right edge.
        gridView.layout(leftMargin, verticalSpacing, right-left-rightMargin, bottom-top);
    }

    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        int wSize = MeasureSpec.getSize(wSpec);
        if (isWideLayout()) {
            // The width left after the margins and the gaps between columns is divided evenly, and
            // the remainder is dropped. For example, 1000 px at density 2 gives (1000 - 6 - 8 -
            // 2*8) / 3 = 323 px.
            cellDim = (wSize - leftMargin - rightMargin - (horizontalSpacing * (WIDE_COLUMN_COUNT - 1))) / WIDE_COLUMN_COUNT;
            gridView.setColumnWidth(cellDim);
            gridView.setNumColumns(WIDE_COLUMN_COUNT);
        } else {
            // Same split over four columns. For example, 720 px at density 2 gives (720 - 6 - 8 -
            // 3*8) / 4 = 170 px.
            cellDim = (wSize - leftMargin - rightMargin - (horizontalSpacing * (GRID_COLUMNS - 1))) / GRID_COLUMNS;
            gridView.setColumnWidth(cellDim);
            gridView.setNumColumns(GRID_COLUMNS);
        }
        // The GridView is measured with this view's own specs, without the margins taken off.
        measureChild(gridView, wSpec, hSpec);
        super.onMeasure(wSpec, hSpec);
    }

    @Override
    protected String getLogTag() {
        return "IGP";
    }

    boolean isWideLayout() {
        // The wide three-column layout needs both a landscape orientation and a large screen.
        return isLandscape() && AppServices.isLargeScreen();
    }

    void setImageList(List<Uri> uriList) {
        adapter.setImageUris(uriList);
    }
}
