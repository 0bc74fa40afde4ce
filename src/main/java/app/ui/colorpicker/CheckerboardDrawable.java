/*
 * Paints a color swatch preview: a grid of alternating gray squares, each 8 dp wide, with a linear
 * gradient of the base color on top that runs from transparent to opaque. setBaseColor only stores
 * the color. draw reads it and asks obtainGradient for a shader, which is reused while color,
 * width and height stay the same. It then fills the squares and the gradient rectangle in that
 * order, so the gradient is drawn over the squares.
 */
package app.ui.colorpicker;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import app.core.AppActivity;

public class CheckerboardDrawable extends Drawable {
    private final Paint lightPaint = new Paint();
    private final Paint darkPaint;
    private final Paint gradientPaint;
    /**
     * Cell edge in pixels: 8 dp times the activity's density scale, so a scale of 2 gives 16 px.
     */
    private final int cellSize;

    private int baseColor;

    //--------------------
    // 激安キャッシュ ( 下手
    // TODO : 要る？
    //--------------------
    private LinearGradient cachedGradient;
    /**
     * Together with cachedColor these form the cache key; cachedColor holds RGB only, with alpha
     * cleared.
     */
    private int cachedWidth;
    private int cachedHeight;
    private int cachedColor;

    public CheckerboardDrawable(final AppActivity mAct) {
        super();
        lightPaint.setStyle(Paint.Style.FILL);
        lightPaint.setColor(0xFF999999);
        darkPaint = new Paint();
        darkPaint.setStyle(Paint.Style.FILL);
        darkPaint.setColor(0xFF666666);
        gradientPaint = new Paint();
        gradientPaint.setStyle(Paint.Style.FILL);
        cellSize = Math.round(8.0f * mAct.getDensityScale(mAct.getResources().getDisplayMetrics()));
    }

    private LinearGradient obtainGradient(final int color, final int w, final int h) {
        // Alpha is dropped so that colors differing only in alpha share one gradient, e.g.
        // 0x80FF0000 and 0xFFFF0000 both give 0x00FF0000.
        final int base = color & 0x00FFFFFF;
        LinearGradient gradient = this.cachedGradient;
        if (gradient != null
                && base == this.cachedColor
                && w == this.cachedWidth
                && h == this.cachedHeight) {
            return gradient;
        }

        final int gc0 = base | 0x00000000;
        final int gc1 = base | 0xFF000000;
        // Wide or square bounds fade left to right from transparent to opaque; tall bounds run top
        // to bottom from opaque to transparent.
        if (w >= h) {
            gradient = new LinearGradient(0, 0, w, 0, gc0, gc1, Shader.TileMode.CLAMP);
        } else {
            gradient = new LinearGradient(0, 0, 0, h, gc1, gc0, Shader.TileMode.CLAMP);
        }
        this.cachedColor = base;
        this.cachedWidth = w;
        this.cachedHeight = h;
        this.cachedGradient = gradient;
        return gradient;
    }

    public int getBaseColor() {
        return baseColor;
    }

    /**
     * Nothing is invalidated here; the new color appears at the next draw, where obtainGradient
     * sees a different RGB and builds a new shader.
     */
    public void setBaseColor(final int rgb) {
        this.baseColor = rgb;
    }

    @Override
    public void draw(final Canvas canvas) {
        // Width and height come from the bounds, but every rectangle below is placed from origin
        // 0,0, not from bounds.left and bounds.top.
        final Rect bounds = getBounds();
        final int width = (bounds.right - bounds.left);
        final int height = (bounds.bottom - bounds.top);
        final int base = this.baseColor;

        //--------------------
        // 背景チェッカーパターン生成
        //--------------------
        gradientPaint.setShader(obtainGradient(base, width, height));
        final Paint light = this.lightPaint;
        final Paint dark = this.darkPaint;
        final int cellSize = this.cellSize;
        // iX and iY index columns and rows; cellTop is advanced inside the drawRect arguments, so
        // each rect's bottom becomes the next row's top. Equal parity picks dark: (0,0) is dark
        // and (1,0) is light.
        for (int iX = 0, cellLeft = 0; iX < width; iX++) {
            for (int iY = 0, cellTop = 0; iY < height; iY++) {
                canvas.drawRect(cellLeft, cellTop,
                        cellLeft + cellSize,
                        cellTop += cellSize,
                        (iX & 0x01) == (iY & 0x01) ? dark : light);
            }
            // cellLeft advances once per column, while the inner loop starts cellTop from 0 again
            // for each column.
            cellLeft += cellSize;
        }

        //--------------------
        // 背景グラデーション描画
        //--------------------
        canvas.drawRect(0, 0, width, height, gradientPaint);
    }

    @Override
    public void setAlpha(final int alpha) {
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
