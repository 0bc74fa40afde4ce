/*
 * A square touch button that draws a tinted bitmap icon centered above a text label and reports
 * taps to a ButtonListener by its index. The constructor tints one drawable twice through
 * UiUtil.tint, giving a normal and a pressed bitmap. onPause recycles both bitmaps, and onDraw
 * re-tints any recycled one before use, so the button survives pause cycles. Touches go to a
 * GestureDetector: a down sets the pressed state, and a single tap clears it and notifies the
 * listener. onTouchEvent also clears the pressed state on release, cancel and second-finger
 * events.
 */
package app.ui.crop.controls;

import static app.ui.widget.Metrics.BUTTON_SIZE_DP;
import static app.ui.widget.Metrics.TEXT_SIZE_DP;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.core.AppActivity;
import app.core.BaseView;
import app.ui.widget.UiUtil;

public class BitmapButton extends BaseView {

    /**
     * A negative dp offset pulls the label up toward the icon. It is turned into pixels with the
     * density at draw time, for example -3 at density 2 gives -6 px.
     */
    private static final int TEXT_OFFSET_DP = -3;

    /**
     * Sent back through onButtonPress so that one listener can tell several buttons apart.
     */
    private final int index;
    private final String label;
    private final ButtonTheme colors;

    /**
     * Kept so that onDraw can rebuild bitmaps after onPause has recycled them.
     */
    private final Drawable iconDrawable;
    /**
     * Not final, because onDraw replaces it with a fresh tint once it has been recycled.
     */
    private Bitmap normalBitmap;
    private Bitmap pressedBitmap;
    private final Paint textPaint;
    /**
     * Reused on every draw, so no metrics object is allocated per frame.
     */
    private final Paint.FontMetrics metrics = new Paint.FontMetrics();
    private final Paint fillPaint;

    private final GestureDetector gestures;
    private ButtonListener buttonListener;

    public BitmapButton(
            Context context, AppActivity activity,
            int index, int drawableId, int labelId, ButtonTheme colors) {

        super(context, activity);
        this.index = index;
        this.colors = colors;
        Resources res = context.getResources();
        this.label = res.getString(labelId);
        // The same drawable is tinted twice, with the normal and the pressed icon color.
        Drawable zeroDrawable = res.getDrawable(drawableId);
        this.normalBitmap = UiUtil.tint(zeroDrawable, colors.getNormalIcon());
        this.pressedBitmap = UiUtil.tint(zeroDrawable, colors.getPressedIcon());
        this.iconDrawable = zeroDrawable;
        this.gestures = createGestureDetector(context);
        float density = getDensity();
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        // The text size is TEXT_SIZE_DP times density, so 10 dp at density 2 gives 20 px.
        textPaint.setTextSize(TEXT_SIZE_DP * density);
        textPaint.setTextAlign(Paint.Align.CENTER);

        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    private GestureDetector createGestureDetector(Context context) {
        return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Marks the view pressed and redraws at once, so the pressed colors show while the
                // finger is still down.
                setPressed(true);
                invalidate();
                return super.onDown(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Clears the pressed state before calling the listener, so the listener runs with
                // the button already back in its normal state.
                setPressed(false);
                invalidate();
                notifyClick();
                return true;
            }
        });
    }

    private void notifyClick() {
        // A local copy, so the null check and the call use the same listener even if
        // setButtonListener runs in between.
        ButtonListener listener = this.buttonListener;
        if (listener != null) {
            listener.onButtonPress(index);
        }
    }

    //----------------------------------------------------------------------------------------------
    // ANDROID LIFECYCLE METHODS
    //----------------------------------------------------------------------------------------------

    @Override
    public void onPause() {
        super.onPause();
        // Frees the pixel memory of both bitmaps while paused and skips any already recycled.
        // onDraw relies on isRecycled to rebuild them.
        Bitmap bkg = normalBitmap;
        if (bkg != null && !bkg.isRecycled()) {
            normalBitmap.recycle();
        }
        bkg = pressedBitmap;
        if (bkg != null && !bkg.isRecycled()) {
            pressedBitmap.recycle();
        }
    }

    //----------------------------------------------------------------------------------------------
    // UTILITY METHODS
    //----------------------------------------------------------------------------------------------

    @Override
    protected String getLogTag() {
        return "IB";
    }

    public ButtonListener getButtonListener() {
        return buttonListener;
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

        // A color of 0 (fully transparent) skips the fill and leaves whatever lies behind the
        // view.
        int bkgColor = (isPressed ? colors.getPressedBackground() : colors.getNormalBackground());

        if (bkgColor != 0) {
            canvas.drawColor(bkgColor);
        }

        // Rebuilds bitmaps recycled by onPause before reading their size or drawing them.
        if (normalBitmap.isRecycled()) {
            normalBitmap = UiUtil.tint(iconDrawable, colors.getNormalIcon());
        }
        if (pressedBitmap.isRecycled()) {
            pressedBitmap = UiUtil.tint(iconDrawable, colors.getPressedIcon());
        }
        Bitmap iconBmp = isPressed ? pressedBitmap : normalBitmap;
        int w = iconBmp.getWidth();
        int h = iconBmp.getHeight();
        Paint textPaint = this.textPaint;
        textPaint.setColor(isPressed ? colors.getPressedContent() : colors.getNormalContent());
        Paint.FontMetrics metrics = this.metrics;
        textPaint.getFontMetrics(metrics);
        int fontOffset = Math.round(TEXT_OFFSET_DP * getDensity());
        // Icon height plus offset plus text height. For example: icon 64, offset -6, ascent -19,
        // descent 5 give 64 - 6 + 24 = 82 px.
        int contentHeight = h + fontOffset + Math.round(metrics.descent - metrics.ascent);
        // Centers the icon-and-label block. A view 96 px high gives (96 - 82) >> 1 = 7. The
        // arithmetic shift keeps the value negative when the content is taller than the view.
        int top = (viewH - contentHeight) >> 1;
        canvas.drawBitmap(iconBmp, (viewW - w) >> 1, top, null);
        // The baseline sits at -ascent below the text top, which is fontOffset below the icon
        // bottom. With the example: 7 + 64 - 6 + 19 = 84.
        canvas.drawText(label, viewW >>> 1, top + h + fontOffset - metrics.ascent, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always a square of BUTTON_SIZE_DP times density, ignoring the parent's specs. For
        // example 48 dp at density 2 gives 96 px.
        int dim = Math.round(BUTTON_SIZE_DP * getDensity());
        setMeasuredDimension(dim, dim);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Release, cancel or a second finger going down or up clears the pressed look, so it
        // cannot stick when no single tap follows. Other actions leave it unchanged.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                setPressed(false);
                invalidate();
        }
        // Any exception from the detector is swallowed, so a touch event never throws out of this
        // view.
        try {
            this.gestures.onTouchEvent(event);
        } catch (Exception e) {
            // Ignore errors from the gesture detector
        }
        // Always returns true, so the view keeps getting the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    //----------------------------------------------------------------------------------------------
    // GETTER/SETTER METHODS
    //----------------------------------------------------------------------------------------------

    public void setButtonListener(ButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

}
