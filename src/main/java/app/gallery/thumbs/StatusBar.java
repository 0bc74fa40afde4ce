/*
 * Bar shown inside a ThumbCell, with the item's timestamp at the left and three right-aligned icon
 * buttons for open, share and preview. Each NavButton passes its touch stream to the cell's
 * DrawingPresenter popup handling. Through performAction, it calls the presenter's open, share or
 * preview method with the cell's item. Measuring, layout and the buttons all read the parent as a
 * ThumbCell, so the bar must be attached to one before those passes run. bindItem refreshes the
 * date text and clears every highlight when the cell is rebound.
 */
package app.gallery.thumbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.AppActivity;
import app.ui.toolbar.BaseFilterView;

import java.text.Format;
import java.util.Date;

class StatusBar extends BaseFilterView {

    /**
     * Icon button whose kind picks both the icon pair it draws and the presenter call it makes.
     */
    class NavButton extends View {

        private boolean highlighted;

        final int kind;

        /**
         * Always throws, so every usable button is built with a kind.
         */
        public NavButton(Context context) {
            super(context);
            throw new UnsupportedOperationException();
        }

        public NavButton(final Context context, final int kind) {
            super(context);
            this.kind = kind;
        }

        void setHighlighted(final boolean highlighted) {
            this.highlighted = highlighted;
        }

        boolean isHighlighted() {
            return highlighted;
        }

        /**
         * Clears the highlight first, then dispatches on kind; an unknown kind does nothing.
         */
        void performAction() {
            setHighlighted(false);
            final ThumbCell pane = getPane();
            switch (kind) {
                case KIND_OPEN: {
                    pane.config.openItem(pane.item);
                    break;
                }
                case KIND_SHARE: {
                    pane.config.loadForSharing(pane.item);
                    break;
                }
                case KIND_PREVIEW: {
                    pane.config.previewItem(pane.item);
                    break;
                }
                default: {
                    break;
                }
            }
        }

        @Override protected void onDraw(final Canvas canvas) {
            final DrawingPresenter config = getPane().config;
            final int w = getWidth();
            final int h = getHeight();
            final boolean sel = isHighlighted();

            // A highlighted button gets a background filled with borderPaint and the selected
            // variant of its icon.
            if (sel) {
                canvas.drawRect(0, 0, w, h, config.borderPaint);
            }
            final Bitmap image;
            switch (kind) {
                case KIND_OPEN: {
                    image = sel ?
                            config.editIconSelected : config.editIcon;
                    break;
                }
                case KIND_SHARE: {
                    image = sel ?
                            config.shareIconSelected : config.shareIcon;
                    break;
                }
                case KIND_PREVIEW: {
                    image = sel ?
                            config.saveIconSelected : config.saveIcon;
                    break;
                }
                default: {
                    image = null;
                    break;
                }
            }
            if (image != null) {
                // The shift applies after the subtraction, which centers the icon: a 112-pixel
                // button with a 32-pixel icon draws it at x 40.
                canvas.drawBitmap(image, w - image.getWidth() >> 1,
                        h - image.getHeight() >> 1, null);
            }
        }

        @Override public boolean onTouchEvent(final MotionEvent event) {
            final int a = event.getActionMasked();
            switch (a) {
                // A press starts the popup touch with this button. A release, a cancel or any
                // extra pointer ends it: the highlight is cleared, the button redraws, that final
                // event is passed on and the popup is reported dismissed, in that order. Other
                // actions, such as moves, are forwarded as they are.
                case MotionEvent.ACTION_DOWN:
                    getPane().config.startPopupTouch(
                            NavButton.this, event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    setHighlighted(false);
                    invalidate();
                    getPane().config.onPopupTouch(this, event);
                    getPane().config.onPopupDismissed(this);
                    break;
                default:
                    getPane().config.onPopupTouch(
                            NavButton.this, event);
                    break;
            }
            // Consuming every event keeps the rest of the gesture coming to this button.
            return true;
        }
    }

    private static final int KIND_OPEN = 0, KIND_SHARE = 1, KIND_PREVIEW = 2;

    static final int BAR_HEIGHT_DP = 40;

    static final int BUTTON_WIDTH_DP = 56;

    private static final int TEXT_SIZE_DP = 16;

    private final NavButton firstButton, secondButton, thirdButton;
    private final TextView dateText;

    private static final int ICON_SIZE_DP = 16;
    private static final int TEXT_COLOR = 0xFFc0c0c0;
    private static final int ACCENT_COLOR = 0xFF606060;
    /**
     * 86,400,000 ms fits in an int; the half day is 43,200,000.
     */
    private static final int DAY_MILLIS = 24 * 60 * 60 * 1000;
    private static final int HALF_DAY_MILLIS = DAY_MILLIS / 2;

    StatusBar(final Context context, final AppActivity app, final ThumbItem item) {
        super(context, app);

        dateText = new TextView(context);
        dateText.setTextSize(scaleValue(TEXT_SIZE_DP));
        dateText.setTextColor(TEXT_COLOR);
        dateText.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(dateText);

        firstButton = new NavButton(context, KIND_OPEN);
        secondButton = new NavButton(context, KIND_SHARE);
        thirdButton = new NavButton(context, KIND_PREVIEW);
        addView(firstButton);
        addView(secondButton);
        addView(thirdButton);

        // Runs after all children exist, since bindItem writes the date text and clears each
        // button's highlight.
        bindItem(item);
    }

    private ThumbCell getPane() {
        return (ThumbCell) getParent();
    }

    @Override protected String getLogTag() {
        return "LIB";
    }

    void bindItem(final ThumbItem item) {
        // Shows the time of day when the item is under 12 hours old, or under 24 hours old and on
        // the same day of the month; otherwise shows the date. At 15:00 on the 10th, a 04:00 stamp
        // from that day (11 hours) shows its time, while a 20:00 stamp from the 9th (19 hours)
        // shows the date. A timestamp in the future gives a negative difference and so also shows
        // the time.
        final long currentTime = System.currentTimeMillis();
        final Date now = new Date(currentTime);
        final Date timestamp = new Date(item.timestamp);
        final long timeDifference = currentTime - item.timestamp;
        final Format format;
        if (timeDifference < DAY_MILLIS &&
                (timeDifference < HALF_DAY_MILLIS ||
                        timestamp.getDate() == now.getDate())) {
            format = DateFormat.getTimeFormat(getContext());
        } else {
            format = DateFormat.getDateFormat(getContext());
        }
        String timeString = format.format(timestamp);
        // Folds a trailing " AM" or " PM" into a lowercase suffix, so "3:05 PM" becomes "3:05pm".
        if (timeString.endsWith(" AM")) {
            timeString = timeString.substring(
                    0, timeString.length() - 3) + "am";
        } else if (timeString.endsWith(" PM")) {
            timeString = timeString.substring(
                    0, timeString.length() - 3) + "pm";
        }
        dateText.setText(timeString);

        firstButton.setHighlighted(false);
        secondButton.setHighlighted(false);
        thirdButton.setHighlighted(false);

        invalidate();
        requestLayout();
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        final ThumbCell pane = getPane();
        final DrawingPresenter config = pane.config;
        getResources().getDisplayMetrics();
        final float dp = getDensity();

        final int w, h, l, t, r, b;

        final TextView text = dateText;
        w = text.getMeasuredWidth();
        h = text.getMeasuredHeight();
        l = config.innerPadding;
        // Centers the text vertically in the bar: with a bar 80 pixels tall and text 40 pixels
        // tall, t is 20.
        t = (b = bottom) - (r = top) - h >>> 1;

        text.layout(l, t, l + w, t + h);

        final int buttonHeight = Math.round(BAR_HEIGHT_DP * dp);
        final int buttonWidth = Math.round(BUTTON_WIDTH_DP * dp);

        // Buttons are laid out right to left from the right edge less innerPadding, each
        // buttonWidth wide and a full bar tall. With a 600-pixel bar, innerPadding 16 and
        // buttonWidth 112, the third spans 472-584, the second 360-472 and the first 248-360.
        int b1 = right - left - config.innerPadding - buttonWidth;
        thirdButton.layout(b1, 0, b1 + buttonWidth, buttonHeight);
        b1 -= buttonWidth;
        secondButton.layout(b1, 0, b1 + buttonWidth, buttonHeight);
        b1 -= buttonWidth;
        firstButton.layout(b1, 0, b1 + buttonWidth, buttonHeight);
    }

    @Override protected void onMeasure(final int widthMeasureSpec,
                                       final int heightMeasureSpec) {
        final ThumbCell pane = getPane();
        final DrawingPresenter config = pane.config;
        final float dp = getDensity();

        final int w, h;

        // The incoming specs are ignored: the bar is always the presenter's itemWidth wide and
        // 40dp tall.
        w = config.itemWidth;
        h = Math.round(BAR_HEIGHT_DP * dp);

        setMeasuredDimension(w, h);

        // A spec of 0 is UNSPECIFIED, so the WRAP_CONTENT text view is measured at its natural
        // size, which onLayout then reads.
        measureChild(dateText, 0, 0);
    }

}
