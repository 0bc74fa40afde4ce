package ui.slider;

import android.content.Context;
import android.graphics.Canvas;

import app.core.AppActivity;

/**
 * All sizes are fixed at construction in whole pixels by rounding dp times density, and the thumb
 * is a 24 dp square.
 */
public class PrimarySlider extends AbstractSlider {

    private final float barThickness;

    private final float thumbThickness;

    private final float thumbLength;

    private final float strokeWidth;

    private final int tickFlags;

    private int hashDivs;

    /**
     * Create a slider with the specified configuration.
     *
     * @param context The context.
     * @param flags   A bitmask indicating which tick marks are to be drawn:
     *                <ul>
     *                <li>{@link #FLAG_TICKS_RIGHT} = vertical, right</li>
     *                <li>{@link #FLAG_TICKS_LEFT} = vertical, left</li>
     *                <li>{@link #FLAG_TOP} = horizontal, top</li>
     *                <li>{@link #FLAG_BOTTOM} = horizontal, bottom</li>
     *                </ul>
     */
    public PrimarySlider(final Context context, final AppActivity activity, final int flags) {

        // The bar defaults to 12 dp.
        this(context, activity, 12, flags);
    }

    /**
     * Create a slider with the specified configuration.
     *
     * @param context The context.
     * @param flags   A bitmask indicating which tick marks are to be drawn:
     *                <ul>
     *                <li>{@link #FLAG_TICKS_RIGHT} = vertical, right</li>
     *                <li>{@link #FLAG_TICKS_LEFT} = vertical, left</li>
     *                <li>{@link #FLAG_TOP} = horizontal, top</li>
     *                <li>{@link #FLAG_BOTTOM} = horizontal, bottom</li>
     *                </ul>
     */
    public PrimarySlider(final Context context, final AppActivity activity, final int barThickness, final int flags) {

        super(context, activity);
        this.hashDivs = 10;
        this.tickFlags = flags;
        final float scale = getDensity();
        // Rounded to whole pixels: at density 2.625 a 12 dp bar is 31.5 and becomes 32, and a 24
        // dp thumb becomes 63.
        this.barThickness = Math.round(barThickness * scale);
        this.thumbThickness = Math.round(24 * scale);
        this.thumbLength = Math.round(24 * scale);
        this.strokeWidth = Math.round(2 * scale);
    }

    @Override
    protected void drawHorizontalBackground(final Canvas canvas, final int w, final int h) {

        // Ticks are drawn only when a top or bottom flag is set and the division count is
        // positive, so zero or negative counts draw none.
        final int flags = this.tickFlags;

        if ((flags & (FLAG_TOP | FLAG_BOTTOM)) != 0) {

            final int hashDivCount = this.hashDivs;

            if (hashDivCount > 0) {

                drawHorizontalTicks(canvas, w, h, hashDivCount, flags);
            }
        }
    }

    @Override
    protected void drawVerticalBackground(final Canvas canvas, final int w, final int h) {

        // The same rule applies with the left and right flags.
        final int flags = this.tickFlags;

        if ((flags & (FLAG_TICKS_LEFT | FLAG_TICKS_RIGHT)) != 0) {

            final int hashDivCount = this.hashDivs;

            if (hashDivCount > 0) {

                drawVerticalTicks(canvas, w, h, hashDivCount, flags);
            }
        }
    }

    @Override
    protected void drawHorizontalTrack(final Canvas canvas, final int w, final int h) {

        drawHorizontalBar(canvas, w, h);
    }

    @Override
    protected void drawVerticalTrack(final Canvas canvas, final int w, final int h) {

        drawVerticalBar(canvas, w, h);
    }

    @Override
    protected float getBarThickness() {

        return this.barThickness;
    }

    @Override
    public int getHashDivCount() {

        return this.hashDivs;
    }

    @Override
    protected float getThumbLength() {

        return this.thumbLength;
    }

    @Override
    protected float getThumbThickness() {

        return this.thumbThickness;
    }

    @Override
    protected void drawHorizontalOverlay(final Canvas canvas, final int w, final int h) {

        drawHorizontalThumb(canvas, w, h);
    }

    @Override
    protected void drawVerticalOverlay(final Canvas canvas, final int w, final int h) {

        drawVerticalThumb(canvas, w, h);
    }

    /**
     * Takes effect on the next draw, because no redraw is requested here.
     */
    @Override
    public void setHashDivCount(final int value) {

        this.hashDivs = value;
    }
}
