package app.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

import app.core.AppActivity;
import app.core.BaseView;

/**
 * Backdrop behind the crop frame. Draws the whole bitmap, scaled down to fit the view with a
 * margin, darkened by a grey multiply filter. It handles no touch input.
 */
 class CropBackdropView extends BaseView {

    /**
     * Minimum margin (in dp) between the fitted bitmap and the view's edges.
     */
    private static final int BACKDROP_PAD_DP = 32;

    private final BitmapTransformer cropState;
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    private final int padding;
    private final Paint dimPaint;
    private float scale = 1.f;

    CropBackdropView(Context context, AppActivity activity, BitmapTransformer cropState) {
        super(context, activity);
        this.cropState = cropState;

        final float df   = getDensity();
        // This must equal FRAME_PAD_DP in CropFrameView, and the scale formula below must match
        // its formula, so the bright crop region lines up with these pixels.
        padding = Math.round(BACKDROP_PAD_DP * df);

        dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        dimPaint.setStyle(Paint.Style.FILL);
        // Multiply scales each colour channel by 0x70/0xff, about 0.44, which darkens everything
        // outside the crop.
        dimPaint.setColorFilter(
                new PorterDuffColorFilter(0xff707070, PorterDuff.Mode.MULTIPLY)
        );
    }

    @Override
    public void onResume() {
        invalidate();
        super.onResume();
    }

    @Override protected String getLogTag() { return "IP"; }

    @Override
    protected void onDraw(Canvas canvas) {
        final Bitmap bitmap = cropState.getBitmap();
        if (bitmap == null) return;
        // Fit the whole bitmap into the view, keeping the margin and never upscaling.
        final int pad = padding;
        final int vW = getWidth();
        final int vH = getHeight();
        final int bW = bitmap.getWidth();
        final int bH = bitmap.getHeight();
        final float scale = Math.min(
                1.0f,
                Math.min((float) Math.min(bW, vW - pad*2) / bW,
                         (float) Math.min(bH, vH - pad*2) / bH)
        );
        final int scW = Math.round(scale*bW);
        final int scH = Math.round(scale*bH);

        final int offX = (vW - scW) >> 1;
        final int offY = (vH - scH) >> 1;
        final Rect src = srcRect;
        final Rect dst = dstRect;
        // The whole bitmap is always drawn, whatever the current crop bounds.
        src.set(0, 0, bW, bH);
        dst.set(offX, offY, offX + scW, offY + scH);
        canvas.drawBitmap(bitmap, src, dst, dimPaint);
    }
}
