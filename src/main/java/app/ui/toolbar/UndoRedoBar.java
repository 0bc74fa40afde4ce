/*
 * Shows a bar of five buttons—discard, undo, redo, redo all and accept—as children added in that
 * order, which is also their layout order. Each UndoRedoButton builds three tinted bitmaps once
 * and, on every draw, picks one by asking isActionEnabled, which reads the editor's current
 * Document, and by its own pressed state. Touches on an enabled button go to a GestureDetector,
 * and a single tap is forwarded as the button constant to the UndoRedoListener, if one is set.
 * onMeasure chooses a column in landscape and a row otherwise, and onLayout stacks the buttons
 * along the longer side.
 */
package app.ui.toolbar;

import app.AppServices;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import app.core.AppActivity;
import app.sketch.local.Document;
import digital.homelife.powerdoodle.R;

// Panel with buttons:
// Discard changes
// Undo
// Redo
// Redo All
// Accept changes
public class UndoRedoBar extends BaseFilterView {
    private static final String LOG_TAG = "URP";
    private static final int BUTTON_SIZE_DP = 56;
    private static final int BUTTON_PADDING_DP = 6;
    /**
     * Fill color of the bar's rounded background.
     */
    private static final int PRESSED_OVERLAY_COLOR = 0xc0000000;

    /**
     * Button ids: each is passed to UndoRedoButton as its icon type and is the value reported to
     * UndoRedoListener.onButton.
     */
    public static final int BUTTON_DISCARD = 0;
    public static final int BUTTON_UNDO = 1;
    public static final int BUTTON_REDO = 2;
    public static final int BUTTON_REDO_ALL = 3;
    public static final int BUTTON_ACCEPT = 4;

    private static final int STATE_NORMAL = 0;
    private static final int STATE_PRESSED = 1;
    private static final int STATE_DISABLED = 2;

    /**
     * A single bar button whose look and tap handling depend on whether its action is currently
     * enabled.
     */
    private class UndoRedoButton extends IconView {
        private final GestureDetector gestureDetector;
        private final Bitmap normalBitmap;
        private final Bitmap pressedBitmap;
        private final Bitmap disabledBitmap;

        UndoRedoButton(Context context, int iconType, AppActivity activity) {
            super(context, iconType, activity);
            Resources resources = context.getResources();
            Drawable source;
            switch(iconType) {
                case BUTTON_UNDO:
                    source = resources.getDrawable(R.drawable
                            .ic_action_undo);
                    break;
                case BUTTON_REDO:
                    source = resources.getDrawable(R.drawable
                            .ic_action_redo);
                    break;
                case BUTTON_REDO_ALL:
                    source = resources.getDrawable(R.drawable
                            .ic_action_redo_all);
                    break;
                case BUTTON_ACCEPT:
                    source = resources.getDrawable(R.drawable
                            .ic_action_accept);
                    break;
                // Any icon type other than the four above uses the discard drawable.
                default: /* BUTTON_DISCARD */
                    source = resources.getDrawable(R.drawable
                            .ic_action_discard);
                    break;
            }
            // The three state bitmaps are made from the same drawable with different colors, so
            // onDraw only has to choose one and never recolors.
            normalBitmap = toBitmap(source, 0xffff9931);
            pressedBitmap = toBitmap(source, 0xffffff00);
            disabledBitmap = toBitmap(source, 0xff888888);
            gestureDetector = createGestureDetector(context);
        }

        GestureDetector createGestureDetector(Context context) {
            return new GestureDetector(
                    context,
                    new GestureDetector.SimpleOnGestureListener() {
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
                            // Reports the tap only after clearing the pressed state, so the button
                            // is redrawn unpressed.
                            notifyButton(iconType);
                            return true;
                        }
                    });
        }

        @Override
        protected String getLogTag() {
            return LOG_TAG + "B"; // URPB
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Paint selectedPaint;
            Bitmap bitmap;
            // Enablement is checked again on each draw, so a disabled button shows the gray bitmap
            // even while pressed.
            int btnState = isActionEnabled(iconType)
                    ? (isPressed() ? STATE_PRESSED : STATE_NORMAL)
                    : STATE_DISABLED;
            switch(btnState) {
                case STATE_PRESSED:
                    selectedPaint = borderPaint;
                    bitmap = pressedBitmap;
                    break;
                case STATE_DISABLED:
                    selectedPaint = null;
                    bitmap = disabledBitmap;
                    break;
                default: /* STATE_NORMAL */
                    selectedPaint = null;
                    bitmap = normalBitmap;
                    break;
            }
            int w = getWidth();
            int h = getHeight();

            if(selectedPaint != null) {
                canvas.drawRect(0, 0, w, h, selectedPaint);
            }
            if(bitmap != null) {
                // The bitmap is centred; for example, a 112 px button with a 48 px bitmap draws it
                // at (32, 32).
                canvas.drawBitmap(bitmap, (w - bitmap.getWidth()) >> 1,
                        (h - bitmap.getHeight()) >> 1, null);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The pressed state is cleared here for every button, even a disabled one, whose
            // events never reach the detector.
            switch(ev.getActionMasked()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    setPressed(false);
                    invalidate();
                    break;
            }
            // A disabled button never sees onDown or onSingleTapUp, so it can neither show the
            // pressed look nor report a tap.
            if (isActionEnabled(iconType)) {
                gestureDetector.onTouchEvent(ev);
            }

            // Returning true keeps the rest of the gesture coming to this button after
            // ACTION_DOWN.
            return true;
        }
    }

    private final Editor editor;
    private final EditorHost panel;
    private final int buttonSize;
    private final int buttonPadding;

    private final UndoRedoButton discardButton;
    private final UndoRedoButton undoButton;
    private final UndoRedoButton redoButton;
    private final UndoRedoButton redoAllButton;
    private final UndoRedoButton acceptButton;

    private UndoRedoListener undoRedoListener;

    public UndoRedoBar(Context context, AppActivity activity, EditorHost panel, Editor editor) {
        super(context, activity);
        this.panel = panel;
        this.editor = editor;
        context.getResources().getDisplayMetrics();
        float dens = getDensity();
        buttonSize = Math.round(BUTTON_SIZE_DP * dens);
        buttonPadding = Math.round(BUTTON_PADDING_DP * dens);
        discardButton = new UndoRedoButton(context, BUTTON_DISCARD, activity);
        undoButton = new UndoRedoButton(context, BUTTON_UNDO, activity);
        redoButton = new UndoRedoButton(context, BUTTON_REDO, activity);
        redoAllButton = new UndoRedoButton(context, BUTTON_REDO_ALL, activity);
        acceptButton = new UndoRedoButton(context, BUTTON_ACCEPT, activity);

        addView(discardButton);
        addView(undoButton);
        addView(redoButton);
        addView(redoAllButton);
        addView(acceptButton);

        setBackgroundDrawable(createBackground(dens));
   }

    private Drawable createBackground(float dens) {
        // The background is sized for the horizontal bar: 5 × 56 + 2 × 6 = 292 dp wide and 56 + 2
        // × 6 = 68 dp high, with corners of 6 dp.
        int width = Math.round(292 * dens);
        int height = Math.round(68 * dens);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint pnt = new Paint(Paint.ANTI_ALIAS_FLAG);
        pnt.setColor(PRESSED_OVERLAY_COLOR);
        pnt.setStyle(Paint.Style.FILL);
        final float rx = 6 * dens;
        final float ry = 6 * dens;
        RectF rect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rect, rx, ry, pnt);
        return new BitmapDrawable(getResources(), bitmap);
    }

    private void notifyButton(int button) {
        if(undoRedoListener != null) {
            undoRedoListener.onButton(button);
        }
    }

    // return true of button should be displayed in enabled state
    private boolean isActionEnabled(int button) {
        // With no document every button is shown disabled; accept, and any id not listed, is
        // enabled whenever a document exists.
        Document document = editor.getSketch();
        if(document == null) return false;
        switch(button) {
            case BUTTON_DISCARD:
                return document.isShapeEditing();
            case BUTTON_UNDO:
                return document.isShapeEditing() || document.canUndo();
            case BUTTON_REDO:
            case BUTTON_REDO_ALL:
                return document.isShapeEditing() || document.canRedo();
        }

        return true;
    }

    public UndoRedoListener getUndoRedoListener() {
        return undoRedoListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int sz = buttonSize;
        final int mrg = buttonPadding;
        final int count = getChildCount();
        // The direction comes from the bounds actually given: taller than wide stacks the buttons
        // in a column, otherwise in a row. They sit edge to edge from the padding; at density 2
        // the row positions are 12, 124, 236, 348 and 460 px.
        if ((right - left) < (bottom - top)) {
            int y = mrg;
            for (int i = 0; i < count; i++) {
                View c = getChildAt(i);
                c.layout(mrg, y, mrg + sz, y + sz);
                y += sz;
            }
        } else {
            int x = mrg;
            for (int i = 0; i < count; i++) {
                View c = getChildAt(i);
                c.layout(x, mrg, x + sz, mrg + sz);
                x += sz;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w;
        int h;
        // The measure specs are ignored; at density 1, landscape gives 68 × 292 and portrait gives
        // 292 × 68.
        if (AppServices.isLandscape()) {
            w = buttonPadding * 2 + buttonSize;
            h = buttonPadding * 2 + buttonSize * 5;
        } else {
            h = buttonPadding * 2 + buttonSize;
            w = buttonPadding * 2 + buttonSize * 5;
        }

        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true; // all touch events are processed, prevent moving to underlying layout
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    public void setUndoRedoListener(UndoRedoListener undoRedoListener) {
        this.undoRedoListener = undoRedoListener;
    }

    public interface UndoRedoListener {
        void onButton(int button);
    }
}
