/*
 * An abstract square button that reserves an icon box above a centered label and leaves the icon's
 * pixels to subclasses through drawIcon. onDraw fills the background for the current state and
 * centers the icon box and label block vertically. It then moves and clips the canvas to the icon
 * box, calls drawIcon, restores the canvas and draws the label. A GestureDetector sets the pressed
 * state on down; a single tap clears it and reports the index to the ButtonListener.
 */
package app.ui.crop.controls;

import static app.ui.widget.Metrics.BUTTON_SIZE_DP;
import static app.ui.widget.Metrics.ICON_SIZE_DP;
import static app.ui.widget.Metrics.TEXT_SIZE_DP;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.core.AppActivity;
import app.core.BaseView;

public abstract class IconButton extends BaseView {

    /**
     * A negative dp offset that pulls the label up toward the icon box.
     */
    private static final int TEXT_OFFSET_DP = -3;

    /**
     * Protected, so subclasses can read the index, label and theme while drawing.
     */
    protected final int index;
    protected final String label;
    protected final ButtonTheme colors;

    private final Paint textPaint;
    private final Paint.FontMetrics metrics = new Paint.FontMetrics();
    private final Paint fillPaint;

    private final GestureDetector gestures;
    private ButtonListener buttonListener;

    protected IconButton(
            Context context, AppActivity activity,
            int index, int labelId, ButtonTheme colors) {

        super(context, activity);
        this.index = index;
        this.colors = colors;
        this.label = context.getResources().getString(labelId);
        this.gestures = createGestureDetector(context);
        float density = getDensity();
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(TEXT_SIZE_DP * density);
        textPaint.setTextAlign(Paint.Align.CENTER);

        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    private GestureDetector createGestureDetector(Context context) {
        return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                setPressed(true);
                invalidate();
                return super.onDown(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                setPressed(false);
                invalidate();
                notifyClick();
                return true;
            }
        });
    }

    private void notifyClick() {
        ButtonListener listener = this.buttonListener;
        if (listener != null) {
            listener.onButtonPress(index);
        }
    }

    /**
     * Called with the canvas origin at the icon box's top-left corner and clipped to getIconWidth
     * by getIconHeight pixels. Implementations can read isPressed to pick state colors.
     */
    protected abstract void drawIcon(Canvas canvas);

    //----------------------------------------------------------------------------------------------
    // UTILITY METHODS
    //----------------------------------------------------------------------------------------------

    public ButtonListener getButtonListener() {
        return buttonListener;
    }

    protected int getIconHeight() {
        // ICON_SIZE_DP times density, so 32 dp at density 2 gives 64 px. Subclasses may override
        // it to change the box that onDraw lays out.
        return Math.round(ICON_SIZE_DP * getDensity());
    }

    protected int getIconWidth() {
        return Math.round(ICON_SIZE_DP * getDensity());
    }

    //----------------------------------------------------------------------------------------------
    // OVERRIDDEN METHODS
    //----------------------------------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {

        int viewW = getWidth();
        int viewH = getHeight();
        boolean isPressed = isPressed();
        ButtonTheme colors = this.colors;

        int bkgColor = (isPressed ? colors.getPressedBackground() : colors.getNormalBackground());

        if (bkgColor != 0) {
            canvas.drawColor(bkgColor);
        }

        int w = getIconWidth();
        int h = getIconHeight();
        Paint textPaint = this.textPaint;
        textPaint.setColor(isPressed ? colors.getPressedContent() : colors.getNormalContent());
        Paint.FontMetrics metrics = this.metrics;
        textPaint.getFontMetrics(metrics);
        int fontOffset = Math.round(TEXT_OFFSET_DP * getDensity());
        int contentHeight = h + fontOffset + Math.round(metrics.descent - metrics.ascent);
        // Centers the icon box horizontally. A 96 px wide view with a 64 px icon gives left = 16.
        int left = (viewW - w) >> 1;
        int top = (viewH - contentHeight) >> 1;
        // save and restore keep the translation and the clip from reaching the label drawn
        // afterward.
        canvas.save();
        canvas.translate(left, top);
        canvas.clipRect(0, 0, w, h);
        drawIcon(canvas);
        canvas.restore();
        // The baseline equals top + h + fontOffset - ascent, so the text top sits fontOffset below
        // the icon box.
        canvas.drawText(label, viewW >>> 1, top + h + fontOffset - metrics.ascent, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always a square of BUTTON_SIZE_DP times density, whatever the parent's specs allow.
        int dim = Math.round(BUTTON_SIZE_DP * getDensity());
        setMeasuredDimension(dim, dim);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clears the pressed look when no single tap can follow: on release, on cancel, or on a
        // second finger.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                setPressed(false);
                invalidate();
        }
        // Detector exceptions are swallowed, and true is returned so the whole gesture keeps
        // arriving.
        try {
            this.gestures.onTouchEvent(event);
        } catch (Exception e) {
            // Ignore errors from the gesture detector
        }
        return true;
    }

    //----------------------------------------------------------------------------------------------
    // GETTER/SETTER METHODS
    //----------------------------------------------------------------------------------------------

    public void setButtonListener(ButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

}
