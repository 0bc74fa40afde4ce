package ui.slider;

import android.content.Context;
import android.graphics.Canvas;

import app.core.AppActivity;

/**
 * All sizes are computed once from density and rounded to whole pixels.
 */
public class SecondarySlider extends AbstractSlider2 {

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
     *                <li>{@link #TICK_RIGHT} = vertical, right</li>
     *                <li>{@link #TICK_LEFT} = vertical, left</li>
     *                <li>{@link #TICK_TOP} = horizontal, top</li>
     *                <li>{@link #TICK_BOTTOM} = horizontal, bottom</li>
     *                </ul>
     */
    public SecondarySlider(final Context context, final AppActivity activity, final int flags) {

        this(context, activity, DEFAULT_BAR_THICKNESS, flags);
    }

    /**
     * Create a slider with the specified configuration.
     *
     * @param context The context.
     * @param flags   A bitmask indicating which tick marks are to be drawn:
     *                <ul>
     *                <li>{@link #TICK_RIGHT} = vertical, right</li>
     *                <li>{@link #TICK_LEFT} = vertical, left</li>
     *                <li>{@link #TICK_TOP} = horizontal, top</li>
     *                <li>{@link #TICK_BOTTOM} = horizontal, bottom</li>
     *                </ul>
     */
    public SecondarySlider(final Context context, final AppActivity activity, final int barThickness, final int flags) {

        super(context, activity);
        this.hashDivs = DEFAULT_HASH_DIV_COUNT;
        this.tickFlags = flags;
        final float scale = getDensity();
        // At density 2.625 a 12 dp bar is 31.5 and rounds to 32.
        this.barThickness = Math.round(barThickness * scale);
        this.thumbThickness = Math.round(DEFAULT_THUMB_THICKNESS * scale);
        // Length and thickness get the same rounded size, so the thumb is a circle and
        // getThumbShader skips its scaling matrix.
        this.thumbLength = Math.round(DEFAULT_THUMB_THICKNESS * scale);
        this.strokeWidth = Math.round(2 * scale);
    }

    @Override
    protected void drawHorizontalTickMarks(final Canvas canvas, final int w, final int h) {

        final int flags = this.tickFlags;

        // Ticks are drawn only when a horizontal flag is set and the count is positive, since the
        // hash-mark spacing divides by this count.
        if ((flags & (TICK_TOP | TICK_BOTTOM)) != 0) {

            final int hashDivCount = this.hashDivs;

            if (hashDivCount > 0) {

                drawHorizontalHashMarks(canvas, w, h, hashDivCount, flags);
            }
        }
    }

    @Override
    protected void drawVerticalTickMarks(final Canvas canvas, final int w, final int h) {

        final int flags = this.tickFlags;

        // The same rule applies with the left and right flags.
        if ((flags & (TICK_LEFT | TICK_RIGHT)) != 0) {

            final int hashDivCount = this.hashDivs;

            if (hashDivCount > 0) {

                drawVerticalHashMarks(canvas, w, h, hashDivCount, flags);
            }
        }
    }

    @Override
    protected void drawHorizontalBarLayer(final Canvas canvas, final int w, final int h) {

        drawHorizontalBar(canvas, w, h);
    }

    @Override
    protected void drawVerticalBarLayer(final Canvas canvas, final int w, final int h) {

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
    protected void drawHorizontalThumbLayer(final Canvas canvas, final int w, final int h) {

        drawHorizontalThumb(canvas, w, h);
    }

    @Override
    protected void drawVerticalThumbLayer(final Canvas canvas, final int w, final int h) {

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
