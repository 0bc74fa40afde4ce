/*
 * A floating panel whose body is a gray area sized to the label text, with a ring of 12 colored
 * dots whose colors cycle while the panel is attached to a window. The constructor makes a
 * LabelView the body and puts a WheelView inside it; LabelView sizes itself from the label's text
 * bounds and places the wheel near its bottom. When attached, a 50 ms repeating task on the
 * activity's scheduler posts rotateTask to the UI thread. rotateTask advances the shared rotation
 * and invalidates both views. Detaching cancels the task.
 */
package app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import app.core.AppActivity;
import app.core.BaseLayout;
import app.core.BaseView;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** A wait panel showing a label above a spinning color wheel */
public class StatusMessage extends FloatingPanel {

    /**
     * Turned into the gap used in the width and in the wheel's vertical position.
     */
    private static final int TICK_DP = 8;
    private static final int TEXT_SIZE_DP = 18;
    private static final int TEXT_PADDING_DP = 16;
    private static final int SIZE_LARGE_DP = 120;
    private static final int MIN_WIDTH_DP = 160;
    private static final int SIZE_SMALL_DP = 40;
    private static final int WHEEL_DP = 64;
    private static final int BACKGROUND_COLOR = 0xFFF0F0F0;
    private static final int GRAY_COLOR = 0x80808080;
    private static final int BLUE_COLOR = 0xFF0000FF;

    private final int viewSize;
    private final int wheelSize;
    private final int minWidth;
    private final int textPadding;
    private final int gap;
    private final String label;
    private final LabelView labelView;
    private final WheelView wheel;
    private final RectF bounds = new RectF();
    private final Paint fillPaint;
    private final Paint strokePaint;
    private final Paint textPaint;
    private final Rect textBounds = new Rect();
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    /**
     * Written by rotateTask and read by WheelView.onDraw. It takes the values 0, 30, … 330.
     */
    private volatile int rotation;
    /**
     * Set when attached and cleared by stopTimer; it is null while no timer runs.
     */
    private volatile ScheduledFuture<?> timerFuture;
    private final Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            // The modulo keeps the hue inside 0 to 359, so 330 wraps to 0.
            rotation = (rotation + 30) % 360;
            wheel.invalidate();
            labelView.invalidate();
        }
    };

    public StatusMessage(Context context, AppActivity activity, String label) {
        super(context, activity, label, 0);
        this.label = label;
        float density = getDensity();
        // Uses a literal 80 dp, which becomes LabelView's fixed height, for example 160 px at
        // density 2.
        viewSize = Math.round(80 * density);
        wheelSize = Math.round(WHEEL_DP * density);
        minWidth = Math.round(MIN_WIDTH_DP * density);
        textPadding = Math.round(TEXT_PADDING_DP * density);
        gap = Math.round(TICK_DP * density);
        this.fillPaint = createFillPaint();
        this.strokePaint = createStrokePaint();
        this.textPaint = createFillPaint();
        textPaint.setTextSize(Math.round(TEXT_SIZE_DP * density));
        textPaint.setColor(BLUE_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Shadow blur and offsets are 2 dp each, in translucent black.
        textPaint.setShadowLayer(2 * density, 2 * density, 2 * density, 0x60000000);
        this.labelView = new LabelView(context, activity);
        // The wheel is a child of labelView, so LabelView.onLayout positions it.
        setBody(labelView);
        this.wheel = new WheelView(context, activity);
        labelView.addView(wheel);
    }

    //----------------------------------------------------------------------------------------------
    // UTILITY METHODS
    //----------------------------------------------------------------------------------------------

    private Paint getFillPaint() {
        // Resets the style, shader and mask filter on the single shared paint before each use, so
        // settings from an earlier draw do not carry over.
        Paint result = fillPaint;
        result.setStyle(Paint.Style.FILL);
        result.setShader(null);
        result.setMaskFilter(null);
        return result;
    }

    private Paint getStrokePaint() {
        Paint result = strokePaint;
        result.setStyle(Paint.Style.STROKE);
        result.setStrokeWidth(getDensity() * 2);
        result.setShader(null);
        result.setMaskFilter(null);
        return result;
    }

    private Paint createFillPaint() {
        Paint result = new Paint(Paint.ANTI_ALIAS_FLAG);
        result.setStyle(Paint.Style.FILL);
        return result;
    }

    private Paint createStrokePaint() {
        Paint result = new Paint(Paint.ANTI_ALIAS_FLAG);
        result.setStyle(Paint.Style.STROKE);
        result.setStrokeWidth(Math.round(2 * getDensity()));
        return result;
    }

    private void stopTimer() {
        // cancel(false) lets a run already in progress finish. Nulling the field makes a second
        // call do nothing.
        ScheduledFuture<?> future = timerFuture;
        if (future != null) {
            future.cancel(false);
            timerFuture = null;
        }
    }

    //----------------------------------------------------------------------------------------------
    // OVERRIDDEN METHODS
    //----------------------------------------------------------------------------------------------

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The scheduler thread only posts, so rotation changes and invalidate run on the UI
        // thread. At 30° per 50 ms the colors make a full cycle every 600 ms.
        this.timerFuture = activity.getScheduler().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(rotateTask);
            }
        }, 50, 50, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops posting redraws once the panel is no longer in a window.
        stopTimer();
    }

    @Override
    protected String getLogTag() {
        return "PWB";
    }

    //----------------------------------------------------------------------------------------------
    // CLASSES
    //----------------------------------------------------------------------------------------------

    private class WheelView extends BaseView {

        /**
         * An HSV triple with saturation and value fixed at 1; only the hue changes per dot.
         */
        private final float[] hues = new float[]{0, 1, 1};

        WheelView(Context context, AppActivity activity) {
            super(context, activity);
            setBackgroundColor(0xFF606060);
        }

        @Override
        protected String getLogTag() {
            return "AN";
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            float cx = viewWidth / 2f;
            float cy = viewHeight / 2f;
            int hue = rotation;
            float[] hsv = this.hues;
            // Each dot is drawn at (radius, radius) and the canvas turns about the center between
            // dots. At width 128 the dot sits about 50 px from the center (64, 64), with a radius
            // of 12.8.
            float radius = viewWidth / 4.5f;
            float dotRadius = viewWidth / 10f;
            Paint fillPaint = getFillPaint();
            canvas.save();

            // 12 steps of 30° make a full turn. The first dot takes the current rotation as its
            // hue, and each following dot is 30° further on.
            for (int numSpokes = 0; numSpokes < 12; numSpokes++) {
                hsv[0] = hue;
                hue += 30;
                hue %= 360;
                fillPaint.setColor(Color.HSVToColor(hsv));
                canvas.drawCircle(radius, radius, dotRadius, fillPaint);
                canvas.rotate(-30, cx, cy);
            }
            // Undoes the 12 rotations so later drawing on this canvas is unaffected.
            canvas.restore();
        }
    }

    private class LabelView extends BaseLayout {

        protected LabelView(Context context, AppActivity activity) {
            super(context, activity);
            setBackgroundColor(0xFF606060);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int wheelDim = wheelSize;
            int availWidth = right - left;
            int availHeight = bottom - top;
            // Centered horizontally, with the wheel's bottom gap plus 4 dp above the view's
            // bottom. At density 2: 160 - 16 - 128 - 8 gives top 8.
            int wheelLeft = (availWidth - wheelDim) >> 1;
            int wheelTop = availHeight - gap - wheelDim - Math.round(4 * getDensity());
            wheel.layout(wheelLeft, wheelTop, wheelLeft + wheelDim, wheelTop + wheelDim);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            textPaint.getTextBounds(label, 0, label.length(), textBounds);
            // The text width plus padding and gap on both sides, but never below minWidth. At
            // density 2, text 300 px gives 300 + 64 + 32 = 396.
            int w = Math.max(minWidth, textBounds.width() + (2 * textPadding) + (2 * gap));
            // The height is always viewSize, whatever the specs say.
            int h = viewSize;
            setMeasuredDimension(w, h);
        }

        @Override
        protected String getLogTag() {
            return "PP";
        }

    }

}
