/*
 * Draws a bar of five square buttons (discard, new, a tool selector, a dashed contour button and
 * accept), laid out in a row or a column over a rounded background. Each button asks
 * isActionEnabled on every draw to pick its look. A tap passes through a GestureDetector to
 * dispatchAction, which repeats that check before calling ToolbarActions. The tool selector
 * instead toggles a drop-down popup of tool icons; picking one runs selectTool, which closes the
 * popup, stores the id on the selector and reports it to actions. lastToggleMillis blocks
 * reopening the popup within 100 ms of a dismissal.
 */
package app.ui.toolbar;

import app.AppServices;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import app.doodle.editor.DoodleEditor;
import app.path.smoothing.BitmapTinter;
import digital.homelife.powerdoodle.R;

public class ToolbarView extends BaseFilterView {
    static final int BAR_SIZE_DP = 56;
    static final int PADDING_DP = 6;
    static final int STROKE_DP = 2;
    static final int CORNER_DP = 13;

    private static final int ACCENT_COLOR = -26319;
    private static final int SELECTED_COLOR = -256; // android.graphics.Color.YELLOW;
    private static final int DISABLED_COLOR = -7829368; // android.graphics.Color.GRAY;

    /**
     * Action ids shared by the buttons, dispatchAction and isActionEnabled. The tool selector also
     * starts with ACTION_TOOL as its tool id, so that value doubles as a tool id.
     */
    private static final int ACTION_ACCEPT = 0;
    private static final int ACTION_TOOL = 1;
    private static final int ACTION_NEW = 4;
    private static final int ACTION_DISCARD = 5;

    /**
     * Draw states chosen in onDraw: disabled wins over pressed, and pressed applies only to an
     * enabled button.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_PRESSED = 1;
    private static final int STATE_DISABLED = 2;

    private static final int DIVIDER_COLOR = -1064793976;
    private static final int TRIANGLE_COLOR = DISABLED_COLOR;
    private static final int BACKGROUND_COLOR = -1073741824;

    private static final RectF TMP_RECT = new RectF();
    /**
     * A scratch path shared by every ToolIconButton draw; each use starts with rewind so that
     * segments from a previous icon are not drawn again.
     */
    private static final Path TMP_PATH = new Path();

    /**
     * Corner size in pixels (13 dp); ToolIconButton uses it as the leg length of the overflow
     * triangle.
     */
    private final int cornerSize;

    private final Paint fillLight;
    private final Paint fillDark;
    private final Paint strokeAccent;
    private final Paint strokeSelected;
    private final Paint strokeDisabled;
    private final Paint triangleFill;
    private final Paint divider;

    /**
     * The side of every square button in pixels, BAR_SIZE_DP times density; 56 dp at density 2.0
     * is 112 px.
     */
    private final int buttonSize;
    private final int padding;

    private final BitmapToolButton acceptButton;
    private final BitmapToolButton discardButton;
    private final BitmapToolButton newButton;
    private final DashedToolButton dashedButton;
    private final ToolIconButton toolButton;

    final ToolbarActions actions;
    final ToolSelectionListener selectionListener;

    /**
     * Non-null only while the overflow popup is showing; every dismissal path sets it back to
     * null.
     */
    private OverflowPopup overflowPopup;
    /**
     * Time of the last popup dismissal; toggleOverflow refuses to open a new popup within 100 ms
     * of it.
     */
    private long lastToggleMillis;

    public ToolbarView(Context context, DoodleEditor editor, ToolSelectionListener selectionListener, ToolbarActions actions) {
        super(context, editor.getActivity());
        this.selectionListener = selectionListener;
        this.actions = actions;
        float density = getDensity();
        int strokeWidth = Math.round(STROKE_DP * density);
        cornerSize = Math.round(CORNER_DP * density);
        fillLight = createFillPaint(-9408400);
        fillDark = createFillPaint(-16777216);
        strokeAccent = createStrokePaint(ACCENT_COLOR, strokeWidth);
        strokeSelected = createStrokePaint(SELECTED_COLOR, strokeWidth);
        strokeDisabled = createStrokePaint(DISABLED_COLOR, strokeWidth);
        triangleFill = createFillPaint(TRIANGLE_COLOR);
        divider = createStrokePaint(DIVIDER_COLOR, Math.round(density));
        buttonSize = Math.round(BAR_SIZE_DP * density);
        padding = Math.round(PADDING_DP * density);
        acceptButton = new BitmapToolButton(context, ACTION_ACCEPT, R.drawable.ic_action_accept);
        discardButton = new BitmapToolButton(context, ACTION_DISCARD, R.drawable.ic_action_discard);
        newButton = new BitmapToolButton(context, ACTION_NEW, R.drawable.ic_action_new);
        dashedButton = new DashedToolButton(context, ACTION_TOOL);
        toolButton = new ToolIconButton(context, ACTION_TOOL);
        // With overflowMode set, tapping this button toggles the popup instead of selecting its
        // tool. The popup's own ToolIconButtons keep overflowMode false and select on tap.
        toolButton.overflowMode = true;
        setBackgroundDrawable(createBackground(density));
        addView(discardButton);
        addView(newButton);
        addView(toolButton);
        addView(dashedButton);
        // Child order is the on-screen order, left to right or top to bottom, because onLayout
        // places children by index.
        addView(acceptButton);
    }

    private Paint createFillPaint(int color) {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    private Paint createStrokePaint(int color, int strokeWidth) {
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        // Round caps and joins give the short icon strokes rounded tips; the width passed in is
        // already scaled by density.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    private Drawable createBackground(float density) {
        // The bitmap is sized for six button widths plus padding on each side, with a corner
        // radius of PADDING_DP in pixels. At density 2.0 that is 696 by 136 px with 12 px corners.
        // As a view background the BitmapDrawable is stretched to the bar's bounds.
        int barWidth = Math.round((BAR_SIZE_DP * 6 + PADDING_DP * 2) * density);
        int barHeight = Math.round((BAR_SIZE_DP + PADDING_DP * 2) * density);
        Bitmap bitmap = Bitmap.createBitmap(barWidth, barHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(1);
        paint.setColor(BACKGROUND_COLOR);
        paint.setStyle(Paint.Style.FILL);
        RectF rectF = new RectF(0, 0, barWidth, barHeight);
        float rx = PADDING_DP * density;
        float ry = rx;
        canvas.drawRoundRect(rectF, rx, ry, paint);
        return new BitmapDrawable(getResources(), bitmap);
    }

    private void selectTool(int toolId) {
        // Closes the popup first, which also stamps lastToggleMillis.
        dismissOverflow();
        toolButton.toolId = toolId;
        toolButton.invalidate();
        // The same id is what getActiveToolId reports afterwards.
        actions.setKindFromCommand(toolId);
    }

    private void dismissOverflow() {
        if (overflowPopup != null) {
            overflowPopup.dismiss();
            overflowPopup = null;
            lastToggleMillis = System.currentTimeMillis();
        }
    }

    private void toggleOverflow() {
        if (overflowPopup == null) {
            // Opening is refused within 100 ms of the last dismissal; closing is never delayed.
            if (System.currentTimeMillis() - lastToggleMillis < 100) {
                return;
            }
            overflowPopup = createOverflowPopup();
            // Drops the popup below the tool button, shifted left by half a button and down by the
            // bar padding: at density 2.0 the x offset is -56 px and the y offset 12 px.
            overflowPopup.showAsDropDown(toolButton, buttonSize / -2, padding);
            return;
        }
        overflowPopup.dismiss();
        overflowPopup = null;
        lastToggleMillis = System.currentTimeMillis();
    }

    /**
     * Each case re-checks the same condition that isActionEnabled uses, so a tap that reaches a
     * disabled button changes nothing. Unknown ids match no case and do nothing.
     */
    private void dispatchAction(int actionId) {
        switch (actionId) {
            case ACTION_ACCEPT:
                if (actions.isPathLoaded()) {
                    actions.finishEditing();
                }
                break;
            case ACTION_DISCARD:
                if (actions.isSelectionReady()) {
                    actions.deleteSelected();
                }
                break;
            case ACTION_NEW:
                if (actions.canContinue()) {
                    actions.splitSelected();
                }
                break;
            case ACTION_TOOL:
                if (actions.hasOpenContour()) {
                    actions.closeContour();
                    return;
                }
                break;
        }
    }

    /**
     * Drives both drawing and touch acceptance; any id without a case counts as disabled.
     */
    private boolean isActionEnabled(int actionId) {
        switch (actionId) {
            case ACTION_ACCEPT:
                return actions.isPathLoaded();
            case ACTION_TOOL:
                return actions.hasOpenContour();
            case ACTION_DISCARD:
                return actions.isSelectionReady();
            case ACTION_NEW:
                return actions.canContinue();
            default:
                return false;
        }
    }

    /**
     * Reports the selector button's toolId, which starts at ACTION_TOOL and changes only through
     * selectTool.
     */
    int getActiveToolId() {
        return toolButton.toolId;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onMeasure(int origWidthSpec, int origHeightSpec) {
        int height;
        int width;
        // Orientation comes from AppServices, and the measure specs are ignored. Five button slots
        // lie along the long side, with padding at both ends; at density 2.0, portrait gives 584
        // by 136 px.
        if (AppServices.isLandscape()) {
            height = (buttonSize * 5) + (padding * 2);
            width = buttonSize + (padding * 2);
        } else {
            height = buttonSize + (padding * 2);
            width = (buttonSize * 5) + (padding * 2);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int buttonSize = this.buttonSize;
        int padding = this.padding;
        int x = padding;
        int y = padding;
        // Picks the column arrangement from the actual bounds rather than the orientation.
        // Children are placed by index at fixed buttonSize steps with no gaps, offset only by the
        // leading padding.
        if ((r - l) < (b - t)) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                getChildAt(i).layout(padding, y, padding + buttonSize, y + buttonSize);
                y += buttonSize;
            }
            return;
        }
        int count2 = getChildCount();
        for (int i2 = 0; i2 < count2; i2++) {
            getChildAt(i2).layout(x, padding, x + buttonSize, padding + buttonSize);
            x += buttonSize;
        }
    }

    @Override
    protected String getLogTag() {
        return "PEP";
    }

    /**
     * An icon button tinted into three precoloured bitmaps, one per draw state, so onDraw only
     * picks one and centres it.
     */
    private class BitmapToolButton extends View {
        final int actionId;
        private final Bitmap normalBitmap;
        private final Bitmap selectedBitmap;
        private final Bitmap disabledBitmap;
        private final GestureDetector gestureDetector;

        private BitmapToolButton(Context context) {
            super(context);
            throw new UnsupportedOperationException();
        }

        private BitmapToolButton(Context context, int actionId, int iconResId) {
            super(context);
            this.actionId = actionId;
            // All three tints are rendered from the same drawable, in the accent, selected and
            // disabled colours.
            Drawable drawable = getResources().getDrawable(iconResId);
            this.normalBitmap = BitmapTinter.colorizeDrawable(drawable, ToolbarView.ACCENT_COLOR);
            this.selectedBitmap = BitmapTinter.colorizeDrawable(drawable, ToolbarView.SELECTED_COLOR);
            this.disabledBitmap = BitmapTinter.colorizeDrawable(drawable, ToolbarView.DISABLED_COLOR);
            this.gestureDetector = createGestureDetector(context);
        }

        private GestureDetector createGestureDetector(Context context) {
            return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent event) {
                    setPressed(true);
                    invalidate();
                    // onTouchEvent ignores the detector's result and always returns true, so this
                    // return value does not affect event delivery.
                    return super.onDown(event);
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    setPressed(false);
                    setSelected(true);
                    invalidate();
                    // The action runs only on a single tap; a long press or a drag past the touch
                    // slop never reaches dispatchAction.
                    dispatchAction(actionId);
                    return false;
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Bitmap bitmap;
            Paint fillPaint = null;
            // Disabled (2) takes priority, otherwise pressed (1) or normal (0), matching the
            // STATE_* values.
            int currentState = ToolbarView.this.isActionEnabled(this.actionId) ? isPressed() ? 1 : 0 : 2;
            switch (currentState) {
                case 0:
                    bitmap = this.normalBitmap;
                    break;
                case 1:
                    fillPaint = ToolbarView.this.fillDark;
                    bitmap = this.selectedBitmap;
                    break;
                case 2:
                    bitmap = this.disabledBitmap;
                    break;
                default:
                    bitmap = null;
                    break;
            }
            int width = getWidth();
            int height = getHeight();
            if (fillPaint != null) {
                canvas.drawRect(0f, 0f, width, height, fillPaint);
            }
            if (bitmap != null) {
                // Shifting right by one halves the free space, centring the bitmap; a 112 px
                // button with a 48 px bitmap draws it at offset 32.
                canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) >> 1, (height - bitmap.getHeight()) >> 1, null);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            // Returning false on a down for a disabled action means this view gets no further
            // events for that gesture, so it never shows pressed.
            if (action == MotionEvent.ACTION_DOWN && !ToolbarView.this.isActionEnabled(this.actionId)) {
                return false;
            }
            // Clears the pressed look on release, on cancel, and when a second finger touches or
            // lifts, before the detector sees the event.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
                setPressed(false);
                invalidate();
            }
            gestureDetector.onTouchEvent(event);
            return true;
        }
    }

    /**
     * A vector-drawn button whose icon mixes solid strokes with a dashed segment, using paints
     * copied from the bar's stroke paints.
     */
    private class DashedToolButton extends View {
        final int actionId;
        private final Paint dashPaint;
        private final Paint dashPaintSelected;
        private final Paint dashPaintDisabled;
        private final GestureDetector gestureDetector;

        private DashedToolButton(Context context) {
            super(context);
            throw new UnsupportedOperationException();
        }

        private DashedToolButton(Context context, int actionId) {
            super(context);
            this.actionId = actionId;
            this.gestureDetector = createGestureDetector(context);
            float density = getDensity();
            // The copies keep the colour and width of the base stroke paints and add a dash of 2
            // dp on and 3 dp off; at density 2.0 that is 4 px dashes with 6 px gaps.
            this.dashPaint = new Paint(strokeAccent);
            this.dashPaint.setPathEffect(new DashPathEffect(new float[]{2.0f * density, density * 3.0f}, 0.0f));
            this.dashPaintSelected = new Paint(strokeSelected);
            this.dashPaintSelected.setPathEffect(new DashPathEffect(new float[]{2.0f * density, 3.0f * density}, 0.0f));
            this.dashPaintDisabled = new Paint(strokeDisabled);
            this.dashPaintDisabled.setPathEffect(new DashPathEffect(new float[]{2.0f * density, density * 3.0f}, 0.0f));
        }

        private GestureDetector createGestureDetector(Context context) {
            return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent event) {
                    setPressed(true);
                    invalidate();
                    return super.onDown(event);
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    setPressed(false);
                    setSelected(true);
                    invalidate();
                    dispatchAction(actionId);
                    return false;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches are accepted here even while the action is disabled; onDraw still shows the
            // disabled look, and dispatchAction ignores the tap.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                setPressed(false);
                invalidate();
            }
            gestureDetector.onTouchEvent(event);
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int currentState = ToolbarView.this.isActionEnabled(this.actionId) ? isPressed() ? STATE_PRESSED : STATE_NORMAL : STATE_DISABLED;
            Paint lineAccent = strokeAccent;
            Paint lineDashed = dashPaint;
            Paint fillColor = null;
            switch (currentState) {
                case STATE_PRESSED:
                    fillColor = fillDark;
                    lineAccent = strokeSelected;
                    lineDashed = dashPaintSelected;
                    break;
                case STATE_DISABLED:
                    lineAccent = strokeDisabled;
                    lineDashed = dashPaintDisabled;
                    break;
            }
            int length = buttonSize;
            // This local cornerSize, a quarter of the button, shadows the field of the same name.
            // At 112 px: cornerSize 28, step 7, halfWide 44 and maxXy 84; the four shifts divide
            // maxXy by 16, giving midOffsetH 5.
            int cornerSize = Math.round(length * 0.25f);
            int step = length / 16;
            int halfWide = (length * 2) / 5;
            int maxXy = length - cornerSize;
            int midOffsetH = (maxXy >>> 1) >>> 1 >>> 1 >>> 1;
            if (fillColor != null) {
                canvas.drawRect(0, 0, length, length, fillColor);
            }
            switch (actionId) {
                case ACTION_NEW:
                    // A horizontal stroke along y = cornerSize + maxXy/2 (70 at 112 px), broken by
                    // midOffsetH on each side of x = 70, with a dashed vertical line through that
                    // x.
                    canvas.drawLine(cornerSize, cornerSize + (maxXy >>> 1), (cornerSize + (maxXy >>> 1)) - midOffsetH, cornerSize + (maxXy >>> 1), lineAccent);
                    canvas.drawLine((cornerSize + (maxXy >>> 1)) + midOffsetH, cornerSize + (maxXy >>> 1), maxXy, cornerSize + (maxXy >>> 1), lineAccent);
                    canvas.drawLine(cornerSize + (maxXy >>> 1), cornerSize, cornerSize + (maxXy >>> 1), maxXy, lineDashed);
                    break;
                case ACTION_TOOL:
                    // At 112 px: three solid sides of a box spanning x 35 to 77 and y 28 to 84,
                    // then a dashed left side rising from the bottom to y 44, and two short
                    // strokes meeting at (35, 44) as an upward arrowhead.
                    canvas.drawLine(cornerSize + step, cornerSize, maxXy - step, cornerSize, lineAccent);
                    canvas.drawLine(maxXy - step, cornerSize, maxXy - step, maxXy, lineAccent);
                    canvas.drawLine(maxXy - step, maxXy, cornerSize + step, maxXy, lineAccent);
                    canvas.drawLine(cornerSize + step, maxXy, cornerSize + step, halfWide, lineDashed);
                    canvas.drawLine(cornerSize, halfWide + step, cornerSize + step, halfWide, lineAccent);
                    canvas.drawLine(cornerSize + (step * 2), halfWide + step, cornerSize + step, halfWide, lineAccent);
                    break;
            }
        }
    }

    /**
     * A square button showing an icon chosen by toolId. In overflowMode it also draws a bottom
     * divider and a corner triangle, and a tap opens or closes the popup instead of selecting a
     * tool.
     */
    private class ToolIconButton extends View {
        private boolean overflowMode;
        private final GestureDetector gestureDetector;
        private int toolId;

        ToolIconButton(Context context) {
            super(context);
            throw new UnsupportedOperationException();
        }

        private ToolIconButton(Context context, int toolId) {
            super(context);
            this.toolId = toolId;
            this.gestureDetector = createGestureDetector(context);
        }

        private GestureDetector createGestureDetector(Context context) {
            return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent event) {
                    setPressed(true);
                    invalidate();
                    return super.onDown(event);
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    setPressed(false);
                    setSelected(true);
                    invalidate();
                    // Popup items have overflowMode false and call selectTool with their own
                    // toolId, which updates the bar's selector button rather than this one.
                    if (overflowMode) {
                        toggleOverflow();
                    } else {
                        selectTool(toolId);
                    }
                    return false;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                setPressed(false);
                invalidate();
            }
            // Exceptions thrown while handling the gesture, including any from toggleOverflow or
            // selectTool, are dropped, and the event is still reported as handled.
            try {
                gestureDetector.onTouchEvent(event);
            } catch (Exception ignored) {

            }
            return true;
        }

        @Override
        protected void onMeasure(int origWidthSpec, int origHeightSpec) {
            // Always a fixed square, whatever the parent's specs.
            setMeasuredDimension(buttonSize, buttonSize);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Paint iconPaint;
            int corner = cornerSize;
            int buttonSize = ToolbarView.this.buttonSize;
            // At 112 px: cornerBase 28, middle 56, len 56, half 28, halfHalf 14 and halfHalfHalf
            // 7.
            int cornerBase = Math.round(buttonSize * 0.25f);
            int middle = buttonSize >>> 1;
            int len = buttonSize - (cornerBase << 1);
            int half = len >>> 1;
            int halfHalf = len >>> 2;
            int halfHalfHalf = len >>> 3;
            if (isPressed()) {
                iconPaint = strokeSelected;
            } else {
                iconPaint = strokeAccent;
            }
            switch (toolId) {
                case ACTION_TOOL:
                    // Tool id 1 draws a diagonal from (35, 35) to (77, 77) at 112 px.
                    canvas.drawLine(cornerBase + halfHalfHalf, cornerBase + halfHalfHalf, cornerBase + len - halfHalfHalf, cornerBase + len - halfHalfHalf, iconPaint);
                    break;
                case 7:
                    TMP_PATH.rewind();
                    TMP_PATH.moveTo(middle - halfHalfHalf, cornerBase + halfHalfHalf);
                    // Control points at the right and left edges bend the stroke into an S from
                    // near the top centre to near the bottom centre.
                    TMP_PATH.cubicTo(buttonSize, cornerBase + halfHalf, 0f, half + cornerBase + halfHalf, middle + halfHalfHalf, buttonSize - cornerBase - halfHalfHalf);
                    canvas.drawPath(TMP_PATH, iconPaint);
                    break;
                default:
                    // Any other id draws a question mark; with the paint's default left alignment
                    // the glyph starts at the centre x.
                    canvas.drawText("?", middle, buttonSize - cornerBase - halfHalfHalf, iconPaint);
                    break;
            }
            if (overflowMode) {
                // Uses the last pixel row and column so that the divider and the triangle stay
                // inside the view bounds.
                float last = buttonSize - 1;
                float first = 0f;
                canvas.drawLine(first, last, last, last, divider);
                TMP_PATH.rewind();
                // A right-angled triangle in the bottom-right corner with legs of cornerSize (13
                // dp), filled with the disabled colour.
                TMP_PATH.moveTo(buttonSize - corner, last);
                TMP_PATH.lineTo(last, last);
                TMP_PATH.lineTo(last, buttonSize - corner);
                TMP_PATH.close();
                canvas.drawPath(TMP_PATH, triangleFill);
            }
        }
    }

    OverflowPopup createOverflowPopup() {
        OverflowMenuLayout overflowMenuLayout = new OverflowMenuLayout(getContext());
        // Passing 0 is an UNSPECIFIED spec of size 0. OverflowMenuLayout ignores the specs and
        // sizes itself from its child count, so this call just fixes the popup size before it is
        // shown.
        overflowMenuLayout.measure(0, 0);
        OverflowPopup overflowPopup = new OverflowPopup(overflowMenuLayout, overflowMenuLayout.getMeasuredWidth(), overflowMenuLayout.getMeasuredHeight());
        // The popup is not focusable (the last constructor argument is false), but outside touches
        // dismiss it; the listener below then clears the reference and stamps the time.
        overflowPopup.setOutsideTouchable(true);
        overflowPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Covers dismissals that bypass dismissOverflow and toggleOverflow, such as an
                // outside touch.
                ToolbarView.this.overflowPopup = null;
                lastToggleMillis = System.currentTimeMillis();
            }
        });
        return overflowPopup;
    }

    private class OverflowPopup extends PopupWindow {
        OverflowPopup(OverflowMenuLayout content, int width, int height) {
            super(content, width, height, false);
        }
    }

    private class OverflowMenuLayout extends ViewGroup {
        /**
         * SLOT_A is 1, the same value as ACTION_TOOL, so the first item draws the diagonal icon;
         * the second item uses id 7, the curve.
         */
        static final int SLOT_A = 1;
        static final int SLOT_B = 2;
        final int gapPx;
        final int paddingPx;

        OverflowMenuLayout(Context context) {
            super(context);
            setBackgroundColor(-16777216);
            addView(new ToolIconButton(context, SLOT_A));
            addView(new ToolIconButton(context, 7));
            float density = getDensity();
            this.gapPx = Math.round(1f * density);
            this.paddingPx = Math.round(2f * density);
        }

        @Override
        protected void onMeasure(int origWidthSpec, int origHeightSpec) {
            int childCount = getChildCount();
            // With two children at density 2.0: 2 * 112 + 1 * 2 + 2 * 4 = 234 px wide and 112 + 8
            // = 120 px tall.
            setMeasuredDimension(((buttonSize * childCount) + ((childCount - 1) * gapPx)) + (paddingPx * 2),
                    buttonSize + (paddingPx * 2));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Children sit side by side starting at the padding, each one buttonSize plus a 1 dp
            // gap from the last.
            int slotSize = buttonSize + gapPx;
            int offsetX = paddingPx;
            int offsetY = paddingPx;
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                getChildAt(i).layout(offsetX, offsetY, offsetX + buttonSize, offsetY + buttonSize);
                offsetX += slotSize;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches that no item consumes, on the padding or in the gaps, close the popup.
            dismissOverflow();
            return true;
        }
    }
}
