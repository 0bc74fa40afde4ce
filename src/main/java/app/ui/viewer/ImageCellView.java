/*
 * Draws one square cell of the image picker: a rounded rectangle filled with the cell's thumbnail
 * once it has loaded, or a plain color before that, plus a gradient border. The cell size, paints,
 * shaders, scratch rect and matrix all come from the owning ImageGridView and are shared by every
 * cell, so each draw sets every paint property it relies on. setImage() cancels any pending load,
 * records the Uri, invalidates and starts a new load through the image store. The load's callback
 * redraws the cell only if that Uri is still the current one.
 */
package app.ui.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;

import app.core.AppActivity;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.LoadCallback;

import java.util.concurrent.Future;

/** Class that displays an item in the list of pick-able images. */
public class ImageCellView extends BaseButton {
    private static final Paint placeholderPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final ImageGridView gridHost;
    /** Uri of the image from which this view creates a thumbnail bitmap. */
    private Uri imageUri;
    /** Pending result which provides the thumbnail bitmap. */
    private Future<Bitmap> pendingBitmap;

    public ImageCellView(Context context, AppActivity activity, ImageGridView gridHost, Uri uri) {
        super(context, activity);
        this.gridHost = gridHost;
        setImage(uri);
    }

    @Override
    protected String getLogTag() {
        return "IGC";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getDensity();
        int cellDim = gridHost.getCellDim();
        float radius = gridHost.getCellCornerRadius();
        boolean selected = gridHost.isSelected(imageUri);
        Paint fillPaint = gridHost.getCellFillPaint();
        Paint strokePaint = gridHost.getCellStrokePaint();
        RectF rect = gridHost.getTempRectF();
        // The rectangle is inset by one density unit on each side so the border stroke stays
        // inside the cell. For example, cellDim 150 at density 2 gives 2,2 to 148,148.
        rect.set(density, density, cellDim - density, cellDim - density);

        // Draw rounded rect background, filled with the thumbnail if it is ready.
        Bitmap thumbnail = null;
        if (pendingBitmap != null) {
            try {
                // Only a finished future is read, so get() never blocks drawing. A cancelled or
                // failed load throws here and falls back to the placeholder color.
                thumbnail = pendingBitmap.isDone() ? pendingBitmap.get() : null;
            } catch (Exception ex) {
                thumbnail = null;
            }
        }
        if (thumbnail == null) {
            // The placeholder is white for the selected image and black otherwise.
            int background = selected ? Color.WHITE : Color.BLACK;
            fillPaint.setColor(background);
            fillPaint.setShader(null);
        } else {
            int shaderWidth = thumbnail.getWidth();
            int shaderHeight = thumbnail.getHeight();
            float xScale = cellDim / (float) shaderWidth;
            float yScale = cellDim / (float) shaderHeight;
            // The larger scale makes the image cover the whole cell, cropping the overflow. For
            // example, a 300x200 thumbnail in a 150 px cell gives scales 0.5 and 0.75; 0.75 wins,
            // the image becomes 225x150 and is shifted by -37.5 px in x to centre it.
            float scale = Math.max(xScale, yScale);
            Matrix shaderMatrix = gridHost.getImageShaderMatrix();
            shaderMatrix.reset();
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate(
                    (cellDim - (float) shaderWidth * scale) / 2f,
                    (cellDim - (float) shaderHeight * scale) / 2f);
            BitmapShader shader = new BitmapShader(thumbnail,
                    BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            shader.setLocalMatrix(shaderMatrix);
            fillPaint.setShader(shader);
            // Opaque black is set so the shader draws at full alpha. A placeholder draw may have
            // left the shared paint set to white.
            fillPaint.setColor(Color.BLACK);
        }
        canvas.drawRoundRect(rect, radius, radius, fillPaint);

        // Draw rounded rect stroke.
        Shader topShader = selected ? gridHost.getSelectedBorderShader() :
                gridHost.getNormalBorderShader();
        strokePaint.setShader(topShader);
        strokePaint.setColor(Color.BLACK);
        // This replaces the 1 dp width the grid set on the shared stroke paint, so every cell
        // border is 2 dp.
        strokePaint.setStrokeWidth(Math.round(2 * density));
        canvas.drawRoundRect(rect, radius, radius, strokePaint);
    }

    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        int dim = gridHost.getCellDim();
        setMeasuredDimension(dim, dim);
    }

    /** Callback that updates the view when the bitmap becomes available. */
    private class ImageBitmapCallback implements LoadCallback {
        Uri uri;

        ImageBitmapCallback(Uri uri) {
            this.uri = uri;
        }

        @Override
        public void onLoaded(Object bitmap) {
            // A recycled cell may have been rebound to another Uri since this load began. A stale
            // result is then ignored.
            if (uri.equals(imageUri)) {
                invalidate();
                requestLayout();
            }
        }

        @Override
        public void onError(String error) {
        }
    }

    /**
     * Sets a new image, loading it if required.
     * @param uri   Uri of the image to show.
     */
    public void setImage(Uri uri) {
        if (pendingBitmap != null) {
            // Cancelling with interruption stops a recycled cell from keeping a load running for
            // an image it no longer shows.
            pendingBitmap.cancel(true);
            pendingBitmap = null;
        }
        imageUri = uri;
        invalidate();
        loadImage(uri);
    }

    /** Starts an async request to load the image. */
    private void loadImage(Uri uri) {
        LoadCallback callback = new ImageBitmapCallback(uri);
        // The thumbnail is requested at the cell size current when the load starts. A later change
        // of cellDim does not start a new load.
        pendingBitmap = gridHost.getDoodlyApp().getImageStore()
                .loadFuture(uri, gridHost.getCellDim(), callback);
    }
}
