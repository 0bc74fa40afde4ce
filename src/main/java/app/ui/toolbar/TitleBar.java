/*
 * Header bar for a BaseDialog, with a gradient background and a centred title. It can also show an
 * icon view at the left, set through setIcon, and a square button at the right, chosen by flags.
 * Touches on the bar itself go to the dialog's handleDragTouch and are consumed, while a tap on
 * the button dismisses the dialog. Height is fixed at BAR_HEIGHT dp. Width is the title plus
 * margins, widened by two button widths when an icon or button is present.
 */
package app.ui.toolbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.core.AppActivity;
import digital.homelife.powerdoodle.R;

public class TitleBar extends BaseFilterView {
    /**
     * BAR_HEIGHT sets the measured height, while BUTTON_SIZE sets both the layout-params height
     * and the button square, so the two agree only while they are equal.
     */
    private static final int BAR_HEIGHT = 42;  // dp's
    public static final int BUTTON_SIZE = 42; // dp's
    public static final int ICON_SIZE = 32; // dp's
    private static final int PADDING = 8; // dp's
    private static final int TITLE_TEXT_SIZE = 20;

    private static final int TITLE_COLOR = 0XFFE0E0E0;

    private final TextView title;
    private final ConfirmButton button;
    /**
     * The owning dialog: it receives drag touches from the bar and is dismissed by the button.
     */
    private final BaseDialog listener;
    private final int flags;
    private final int buttonDim;
    private final int iconDim;
    private final int textMargin;
    private View icon;


    private static final int GRAYED_COLOR = 0XFF808080;

    public TitleBar(Context context, AppActivity a, BaseDialog listener, String titleText, int flags) {
        super(context, a);

        this.listener = listener;
        this.flags = flags;

        float d = getDensity();

        buttonDim = Math.round(BUTTON_SIZE * d);
        iconDim = Math.round(ICON_SIZE * d);
        textMargin = Math.round(PADDING * d);

        // Same value as buttonDim; used as the bar's layout height.
        int bh = Math.round(BUTTON_SIZE * d);

        setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0XFF585858, 0XFF3A3A3A}));

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bh));
        title = new TextView(context);
        title.setText(titleText);
        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setTextColor(TITLE_COLOR);
        title.setTextSize(scaleValue(TITLE_TEXT_SIZE));
        addView(title);

        // either of the two low bits shows the corner button; bit 2 picks the accept icon
        if ((flags & 3) != 0) {
            // flags 1 gives the cancel icon, 2 or 3 the accept icon, and 0 no button, which leaves
            // button null.
            this.button = new ConfirmButton(context, a, (flags & 2) != 0);

            addView(button);
        }
        else {
            button = null;
        }
    }

    /**
     * Draws its bitmap centred; image must be non-null because onDraw reads its size without a
     * check.
     */
    private class BitmapView extends View {
        final Bitmap image;

        BitmapView(Context c, Bitmap b) {
            super(c);
            image = b;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int dw = getWidth() - image.getWidth();
            int dh = getHeight() - image.getHeight();

            canvas.drawBitmap(image, dw >> 1, dh >> 1, null);
        }
    }

    public int getButtonDim() {
        return buttonDim;
    }

    public int getIconDim() {
        return iconDim;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int rw= r - l;
        int rh = b - t;

        if (icon != null) {
            int i = iconDim;
            // The icon is square and inset from the top and left by half the spare height: a bar
            // of 84 and an icon of 64 at density 2 give 10.
            int dw = rh-i >> 1;

            icon.layout(dw, dw, dw + i, dw + i);
        }

        int w = title.getMeasuredWidth();
        int h = title.getMeasuredHeight();
        // Centred in the full bar width, not between icon and button; at the measured width, the
        // padding added in onMeasure leaves buttonDim plus textMargin on each side.
        int dw = rw-w >> 1;
        int dh = rh-h >> 1;

        title.layout(dw, dh, dw+w, dh+h);

        if (button != null)
        {
            int f = buttonDim;

            button.layout(rw - f, 0, rw, f);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        float d = getDensity();
        // Height ignores heightMeasureSpec and is always BAR_HEIGHT dp.
        int mh = Math.round(BAR_HEIGHT * d);

        // ORing a size with AT_MOST equals MeasureSpec.makeMeasureSpec for sizes below the mode
        // bits.
        measureChild(title, w | MeasureSpec.AT_MOST, h | MeasureSpec.AT_MOST);

        if (icon != null)
            measureChild(icon, w | MeasureSpec.AT_MOST, h | MeasureSpec.AT_MOST);

        w = title.getMeasuredWidth() + textMargin * 2;

        // Room for a corner square on both sides keeps the centred title clear of them: a title of
        // 200 at density 2 with a button gives 200 + 32 + 168 = 400.
        if (button != null || icon != null)
            w += buttonDim * 2;

        setMeasuredDimension(w, mh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Touches that reach the bar go to the dialog's drag handling and are always consumed.
        listener.handleDragTouch(e);
        return true;
    }

    @Override
    protected String getLogTag() {
        return "DH";
    }

    /**
     * Square corner button; a tap on it dismisses the owning dialog whichever icon it shows.
     */
    private class ConfirmButton extends IconView {
        private final GestureDetector gestureDetector;
        private final Paint fillPaint;
        private final Paint strokePaint2;

        private final Bitmap normalIcon, pressedIcon;

        public ConfirmButton(Context context, AppActivity a, boolean accept) {
            super(context, 0, a);

            Resources r = context.getResources();
            Drawable d;

            int rid = accept ? R.drawable.ic_action_accept : R.drawable.ic_action_cancel;

            d = getResources().getDrawable(rid);

            normalIcon = toBitmap(d, 0xFFFF9931);
            pressedIcon = toBitmap(d, 0XFFffff00);

            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.BLACK);

            float density = getDensity();
            // The border width is the density rounded, at least 1 pixel: density 0.75 gives 1 and
            // density 2.625 gives 3.
            int sw = Math.max(1, Math.round(density));

            strokePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint2.setStyle(Paint.Style.STROKE);
            strokePaint2.setStrokeWidth(sw);
            strokePaint2.setColor(Color.BLACK);

            gestureDetector = createGestureDetector(context);
        }

        @Override
        protected String getLogTag() {
            return "DHCB";
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Selected draws the same as pressed: a black fill and the pressed icon.
            boolean pressed = isPressed() || isSelected();
            int w = buttonDim;
            Bitmap icon = pressed ? pressedIcon : normalIcon;

            // The icon is centred in the buttonDim square by halving the spare space.
            int dx = w - icon.getWidth();
            int dy = w - icon.getHeight();

            if (pressed)
                canvas.drawRect(0, 0, w, w, fillPaint);

            canvas.drawBitmap(icon, dx >> 1, dy >> 1, null);

            // A vertical line on the left edge separates the button from the title area.
            canvas.drawLine(0, 0, 0, w, strokePaint2);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measures to the size held by IconView, while layout in the bar uses buttonDim.
            setMeasuredDimension(this.size, this.size);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            int action = e.getActionMasked();
            // Press state is cleared on up, cancel and extra-pointer events, so a press that ends
            // without a tap does not stay highlighted.
            if (action == MotionEvent.ACTION_CANCEL ||
                    action == MotionEvent.ACTION_POINTER_DOWN ||
                    action == MotionEvent.ACTION_POINTER_UP ||
                    action == MotionEvent.ACTION_UP)
            {
                setPressed(false);
                invalidate();
            }

            try {
                gestureDetector.onTouchEvent(e);
            } catch (Exception exc) {
                // ignore
            }

            return true; // consume all touch events that land on button
        }

        private GestureDetector createGestureDetector(Context context) {
            return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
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

                    // Both the accept and cancel icons lead to dismiss; nothing else is reported.
                    listener.dismiss();
                    return true;
                }
            });
        }
    }

    /**
     * Replaces any current icon, and null just removes it. A relayout is requested so onMeasure
     * adds or drops the side padding.
     */
    void setIcon(View v)
    {
        if (icon != null) {
            removeView(icon);
            icon = null;
        }

        icon = v;

        if (icon != null)
            addView(icon);

        invalidate();
        requestLayout();
    }

    void setTitle(int res)
    {
        setTitle(getResources().getString(res));
    }

    void setTitle(String text)
    {
        title.setText(text);

        invalidate();
        invalidateTree();
    }

    void setTitleGrayed(boolean gray)
    {
        title.setTextColor(gray ? GRAYED_COLOR : TITLE_COLOR);
        title.invalidate();
        invalidate();
    }

}
