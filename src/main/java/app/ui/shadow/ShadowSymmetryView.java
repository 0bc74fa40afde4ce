package app.ui.shadow;

import app.AppServices;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

import app.core.AppActivity;
import app.font.manager.FontManager;
import app.font.manager.IconGlyphs;
import app.doodle.editor.ChangeNotifier;
import digital.homelife.powerdoodle.R;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.BaseFilterView;
import app.scene.ShadowParams;
import app.util.ResourceUtils;

/**
 * A filter panel with two horizontal rows of buttons.  The top row
 * selects one of four shadow presets (none, two offset shadows and a
 * glow).  The bottom row selects one of four symmetry modes.  Buttons
 * are drawn on a grey gradient and their icons turn yellow when the
 * corresponding preset or mode is active.
 */
public class ShadowSymmetryView extends BaseFilterView {

    // View size constants used for computing measured dimensions.
    private static final int VIEW_WIDTH = 300;
    private static final int MAX_WIDTH = 300;
    private static final int MIN_HEIGHT = 200;

    // Colour constants.
    private static final int COLOR_BLACK = 0xFF000000;
    private static final int COLOR_ORANGE = 0xFFFF9931;
    private static final int COLOR_YELLOW = 0xFFFFFF00;
    private static final int COLOR_LIGHT_GRAY = 0xFFC0C0C0;
    private static final int COLOR_TEXT_GRAY = 0xFFE8E8E8;

    // Text metrics for the row labels and button glyphs.
    private static final int LABEL_TEXT_SIZE = 17;
    private static final int BUTTON_SIZE = 38;
    private static final int ICON_SIZE = 24;
    private static final int SHADOW_RADIUS = 4;
    private static final int ICON_STROKE_WIDTH = 2;

    // Spacing constants.
    private static final int LABEL_COLUMN_WIDTH = 110;
    private static final int ICON_TEXT_SIZE = 20;
    private static final int BUTTON_CORNER_BASE = 16;
    private static final int LINE_STROKE_FACTOR = 2;

    // Button indices: 1..4 are shadow presets, 5..8 are symmetry modes.
    private static final int SHAPE_NONE_INDEX   = 1;
    private static final int SHAPE_BLUR_INDEX   = 2;
    private static final int SHAPE_OFFSET_INDEX = 3;
    private static final int EDITOR_INDEX_1     = 4;
    private static final int EDITOR_INDEX_2     = 5;
    private static final int EDITOR_INDEX_3     = 6;
    private static final int EDITOR_INDEX_4     = 7;
    private static final int EDITOR_INDEX_5     = 8;
    private static final int SYMMETRY_INDEX     = 6;
    private static final int PRESET_INDEX_A     = 6;
    private static final int PRESET_INDEX_B     = 6;
    private static final int GAP_SIZE = 10;
    private static final int COLOR_BACKGROUND = 0xFF606060;

    private final ChangeNotifier editor = AppServices.getNotifier();
    private final Paint strokePaint;
    private final Paint fillPaint;
    private final Paint textPaint;
    private final RectF bounds = new RectF();
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    private final char[] lockGlyph;
    private final String shadowLabel;
    private final String symmetryLabel;
    private LinearGradient gradient;

    private final ShapeButton shapeButtonNone;
    private final ShapeButton shapeButtonBlur;
    private final ShapeButton shapeButtonOffset;
    private final ShapeButton shapeButtonDrop;
    private final EditorToggleButton editorButton1;
    private final EditorToggleButton editorButton2;
    private final EditorToggleButton editorButton3;
    private final EditorToggleButton editorButton4;

    public ShadowSymmetryView(Context context, AppActivity activity) {
        super(context, activity);
        // A ViewGroup skips onDraw by default, and the row labels are drawn in onDraw, so drawing
        // must be turned back on.
        this.setBackgroundColor(COLOR_BACKGROUND);
        this.setWillNotDraw(false);
        float density = getDensity();
        Resources resources = getResources();
        shadowLabel = resources.getString(R.string.settings_label_shadow);
        symmetryLabel = resources.getString(R.string.settings_label_symmetry);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTextAlign(Paint.Align.LEFT);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        // The glyph shadow radius is given in dp and scaled, so the halo looks the same size at
        // every density.
        textPaint.setShadowLayer((float) SHADOW_RADIUS * density, 0f, 0f, 0xA0000000);
        textPaint.setTextAlign(Paint.Align.CENTER);
        FontManager fontManager = AppServices.getFontManager();
        textPaint.setTypeface(fontManager.getFontAwesome(0));
        IconGlyphs iconGlyphs = fontManager.getFontRegistry();
        // The lock glyph is looked up once here, and every locked button reuses the same
        // one-character array.
        lockGlyph = new char[] { (char) iconGlyphs.getGlyphChar(iconGlyphs.indexOf("fa-lock")) };
        // Shadow preset buttons, indices 1..4.
        shapeButtonNone = new ShapeButton(context, activity, SHAPE_NONE_INDEX);
        addView(shapeButtonNone);
        shapeButtonBlur = new ShapeButton(context, activity, SHAPE_BLUR_INDEX);
        addView(shapeButtonBlur);
        shapeButtonOffset = new ShapeButton(context, activity, SHAPE_OFFSET_INDEX);
        addView(shapeButtonOffset);
        shapeButtonDrop = new ShapeButton(context, activity, EDITOR_INDEX_1);
        addView(shapeButtonDrop);
        // Symmetry mode buttons, indices 5..8.
        editorButton1 = new EditorToggleButton(context, activity, EDITOR_INDEX_2);
        addView(editorButton1);
        editorButton2 = new EditorToggleButton(context, activity, EDITOR_INDEX_3);
        addView(editorButton2);
        editorButton3 = new EditorToggleButton(context, activity, EDITOR_INDEX_4);
        addView(editorButton3);
        editorButton4 = new EditorToggleButton(context, activity, EDITOR_INDEX_5);
        addView(editorButton4);
        // Refresh this view when another source reports change reason 0 or 6.
        editor.addListener(createEditorListener(this));
    }

    private static ChangeNotifier.EditorListener createEditorListener(ShadowSymmetryView owner) {
        final WeakReference<ShadowSymmetryView> ref = new WeakReference<ShadowSymmetryView>(owner);
        return new ChangeNotifier.EditorListener() {
            @Override
            public void onChange(ChangeNotifier notifier, Object source, int reason) {
                ShadowSymmetryView view = ref.get();
                // Changes this view makes itself are passed with itself as the source and are
                // skipped here, so only outside changes with reason 0 or 6 trigger a refresh.
                if (view != null && source != view && (reason == 0 || reason == 6)) {
                    view.onResume();
                }
            }
        };
    }

    /**
     * Returns true when the button corresponding to the given index should
     * appear active.  For shape buttons the active state reflects the
     * current preset; for editor buttons it reflects the selected
     * symmetry mode.
     */
    private boolean isButtonActive(int index) {
        boolean active = false;
        switch (index) {
            case SHAPE_NONE_INDEX:
            case SHAPE_BLUR_INDEX:
            case SHAPE_OFFSET_INDEX:
            case EDITOR_INDEX_1:
                active = isPresetActive(index);
                break;
            case EDITOR_INDEX_2:
            case EDITOR_INDEX_3:
            case EDITOR_INDEX_4:
            case EDITOR_INDEX_5:
                // Symmetry buttons 5..8 map to editor indices 0..3. For example, button 7 selects
                // index 7 - 5 = 2.
                active = AppServices.getMultiPane().getEditView().getEditor().getActivePane() == index - EDITOR_INDEX_2;
                break;
        }
        return active;
    }

    /**
     * Handles a tap on one of the shadow or symmetry buttons.  Applies the
     * nominated shadow preset or selects the corresponding symmetry mode;
     * a locked mode shows the lock message instead.
     */
    private void onControlTapped(int index) {
        boolean applied = true;
        switch (index) {
            case SHAPE_NONE_INDEX: {
                applyShadowPreset(index);
                break;
            }
            case SHAPE_BLUR_INDEX:
            case SHAPE_OFFSET_INDEX:
            case EDITOR_INDEX_1: {
                applyShadowPreset(index);
                break;
            }
            case EDITOR_INDEX_2:
            case EDITOR_INDEX_3:
            case EDITOR_INDEX_4:
            case EDITOR_INDEX_5: {
                // The same index shift as above is used for the unlock check, so button 5 asks
                // about mode 0.
                if (!isEditorLocked(index)) {
                    AppServices.getMultiPane().getEditView().getEditor().setActivePane(index - EDITOR_INDEX_2);
                } else {
                    // A locked tap changes nothing, so it is not counted as applied and no redraw
                    // follows.
                    applied = false;
                    AppServices.showUpgradeDialog();
                }
                break;
            }
            default:
                applied = false;
                break;
        }
        // Update the display when a change has been applied.
        if (applied) {
            invalidate();
            invalidateTree();
        }
    }

    /**
     * Returns the cached vertical gradient from medium grey at the top to
     * dark grey at the bottom.  The same gradient is used for all button
     * backgrounds.
     */
    private LinearGradient createGradient(int size) {
        // The gradient runs vertically from y = 0 to y = size at a fixed x. It is built from the
        // first size it is given and then reused for every button, until a configuration change
        // clears it.
        int center = size >> 1;
        LinearGradient shader;
        if (gradient == null) {
            shader = new LinearGradient(center, 0, center, size, 0xFF585858, 0xFF3A3A3A, Shader.TileMode.CLAMP);
            gradient = shader;
        } else {
            shader = gradient;
        }
        return shader;
    }

    /**
     * Configures and returns the fill paint.  Resets any drawing modifiers
     * so that the paint is ready for fill operations.
     */
    private Paint getFillPaint() {
        // Reconfigure the reusable paint for drawing filled shapes.
        Paint paint = fillPaint;
        // The fill paint is shared by the labels, the button fills and the icons, so leftover
        // shader or mask state is cleared every time it is fetched.
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(null);
        paint.setMaskFilter(null);
        return paint;
    }

    /**
     * Configures and returns the stroke paint.  The stroke width is set to
     * two pixels scaled for density.  No shader or mask is applied.
     */
    private Paint getStrokePaint() {
        // Reconfigure the reusable paint for drawing strokes.
        Paint paint = strokePaint;
        float density = this.getDensity();
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width is reset on every fetch because callers widen it, for example to 3 dp
        // for the button border.
        paint.setStrokeWidth((float) LINE_STROKE_FACTOR * density);
        paint.setShader(null);
        paint.setMaskFilter(null);
        paint.setStrokeCap(Paint.Cap.ROUND);
        return paint;
    }

    /**
     * Determines whether the preset indicated by the button index is
     * currently active based on the editor's shadow parameters.
     */
    private boolean isPresetActive(int index) {
        // Each check below reads only the shadow's offsets and blur, never its colour or tint.
        ShadowParams shadow = editor.getShadow();
        // Each preset is checked by its own helper.
        boolean active = false;
        if (index == SHAPE_NONE_INDEX) {
            active = isNoShadowPreset(shadow);
        } else if (index == SHAPE_BLUR_INDEX) {
            active = isDropShadowPreset(shadow);
        } else if (index == SHAPE_OFFSET_INDEX) {
            active = isRaisedShadowPreset(shadow);
        } else if (index == EDITOR_INDEX_1) {
            active = isRecessedShadowPreset(shadow);
        }
        return active;
    }

    /**
     * Helper returning true when the supplied shadow parameters represent
     * the "no shadow" preset.  This condition is satisfied when either
     * parameters are null or all offsets and blur are zero.
     */
    private boolean isNoShadowPreset(ShadowParams shadow) {
        // A null shadow counts as no shadow. That is what the no-shadow preset stores, because
        // applyShadowPreset leaves the value null.
        return shadow == null || (shadow.red == 0f && shadow.green == 0f && shadow.blue == 0f);
    }

    /** Helper returning true when the shadow parameters represent the
     * preset with both offsets positive.
     */
    private boolean isDropShadowPreset(ShadowParams shadow) {
        // This matches any shadow with both offsets positive, not only the exact 5/5 values stored
        // by the preset.
        return shadow != null && shadow.red > 0f && shadow.green > 0f;
    }

    /** Helper returning true when the shadow parameters represent the
     * preset with a negative x offset and a positive y offset.
     */
    private boolean isRaisedShadowPreset(ShadowParams shadow) {
        boolean result = false;
        if (shadow != null) {
            // This matches a negative x offset and a positive y offset, which mirrors the preset
            // above.
            result = shadow.red < 0f && shadow.green > 0f;
        }
        return result;
    }

    /** Helper returning true when the shadow parameters represent the
     * glow preset (blur without offsets).
     */
    private boolean isRecessedShadowPreset(ShadowParams shadow) {
        boolean result = false;
        if (shadow != null) {
            // Nonzero blur with zero offsets keeps this preset exclusive of the no-shadow check,
            // which requires zero blur.
            result = shadow.blue != 0f && shadow.red == 0f && shadow.green == 0f;
        }
        return result;
    }

    /**
     * Returns true when the symmetry mode of the button at the given index
     * is locked.  Locked buttons are drawn in grey with a lock glyph.
     */
    private boolean isEditorLocked(int index) {
        return !AppServices.isUnlocked(index - EDITOR_INDEX_2);
    }

    /**
     * Builds the shadow parameters for the given preset (null for no
     * shadow) and stores them in the editor.
     */
    private void applyShadowPreset(int index) {
        getDensity();
        ShadowParams shadow = null;
        // Build the desired shadow for the selected preset.
        if (index == SHAPE_BLUR_INDEX) {
            shadow = new ShadowParams();
            shadow.size = 0x70000000;
            shadow.red = 5f;
            shadow.green = 5f;
            shadow.blue = 5f;
        } else if (index == SHAPE_OFFSET_INDEX) {
            shadow = new ShadowParams();
            shadow.size = 0x70000000;
            shadow.red = -5f;
            shadow.green = 5f;
            shadow.blue = 5f;
        } else if (index == EDITOR_INDEX_1) {
            shadow = new ShadowParams();
            shadow.size = 0xA0000000;
            shadow.blue = 10f;
        }
        // Give the shadow a fresh id.
        if (shadow != null) {
            // Only a real shadow gets an id. The no-shadow preset stays null.
            shadow.data = ResourceUtils.randomUuidBytes();
        }
        // This view is passed as the source so its own listener ignores this change.
        editor.setShadow(shadow, this);
    }

    @Override
    protected void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
        // The cached gradient is dropped so the next draw rebuilds it with the button size for the
        // new configuration.
        gradient = null;
        this.invalidate();
        this.requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw the two row labels directly.  Compute baseline positions to
        // position the text near the vertical centre of each button row.
        float density = getDensity();
        int margin = Math.round(6.0F * density);
        int top = Math.round(6.0F * density);
        int space = Math.round((float) GAP_SIZE * density);
        int buttonSize = Math.round((float) BUTTON_SIZE * density);
        Paint paint = getFillPaint();
        paint.setColor(COLOR_TEXT_GRAY);
        paint.setTextSize((float) LABEL_TEXT_SIZE * density);
        Paint.FontMetrics metrics = fontMetrics;
        paint.getFontMetrics(metrics);
        // This is the full text height from ascent to descent, in pixels.
        int offset = Math.round(metrics.descent - metrics.ascent);
        // The text block is centred on the first button row. The baseline is the row centre plus
        // half the text height, minus the descent.
        int base = top + Math.round(((float)(offset + buttonSize) / 2.0F) - metrics.descent);
        canvas.drawText(shadowLabel, margin, base, paint);
        // The second label moves down by one button plus the row gap, matching bottomRow in
        // onLayout.
        base += buttonSize + space;
        canvas.drawText(symmetryLabel, margin + 0, base + 0, paint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lay out the buttons in a fixed grid of two rows of four, to the
        // right of the label column.
        float density = getDensity();
        // Example at density 2: cell = 76, gap = 8, labelRight = 220, left = 12. That gives
        // columns at 232, 316, 400 and 484, and the last button ends at 560.
        int cell = Math.round((float) BUTTON_SIZE * density);
        int gap = Math.round(4.0F * density);
        int labelRight = Math.round((float) LABEL_COLUMN_WIDTH * density);
        int left = Math.round(6.0F * density);
        int topRow = Math.round(6.0F * density);
        int space = Math.round(density * (float) GAP_SIZE);
        // At density 2 the bottom row starts at 12 + 20 + 76 = 108.
        int bottomRow = topRow + (space + cell);
        // The first button column sits after the left margin plus the label column width.
        int col2 = left + labelRight;
        int col3 = col2 + cell + gap;
        int col4 = col3 + cell + gap;
        int col5 = col4 + cell + gap;
        int topRowTop = topRow;
        int topRowBottom = topRow + cell;
        int bottomRowTop = bottomRow;
        int bottomRowBottom = bottomRow + cell;
        // Position shape buttons along the top row.
        shapeButtonNone.layout(col2, topRowTop, col2 + cell, topRowBottom);
        shapeButtonBlur.layout(col3, topRowTop, col3 + cell, topRowBottom);
        shapeButtonOffset.layout(col4, topRowTop, col4 + cell, topRowBottom);
        shapeButtonDrop.layout(col5, topRowTop, col5 + cell, topRowBottom);
        // Align editor buttons with the shape columns on the bottom row.
        editorButton1.layout(col2, bottomRowTop, col2 + cell, bottomRowBottom);
        editorButton2.layout(col3, bottomRowTop, col3 + cell, bottomRowBottom);
        editorButton3.layout(col4, bottomRowTop, col4 + cell, bottomRowBottom);
        editorButton4.layout(col5, bottomRowTop, col5 + cell, bottomRowBottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSpec = View.MeasureSpec.getSize(heightMeasureSpec);
        // The width is fixed; the height is the available height clamped
        // between the minimum height and the width.
        float density = getDensity();
        // The measured width is always 300 dp, whatever the width spec allows.
        float preferred = (float) VIEW_WIDTH * density;
        int preferredPx = Math.round(preferred);
        // The height is the spec height clamped to the range 200 dp to 300 dp. At density 1, a
        // spec of 250 gives 250, a spec of 500 gives 300, and a spec of 150 still gives 200, which
        // is more than offered.
        int heightPx = Math.max(Math.round((float) MIN_HEIGHT * density), Math.min(preferredPx, heightSpec));
        setMeasuredDimension(preferredPx, heightPx);
    }

    @Override
    protected String getLogTag() {
        return "SP";
    }


    /**
     * A base class for the buttons.  It draws the background rounded
     * rectangle, filled with a gradient unless the button is active, and
     * reports taps to the enclosing view.
     */
    private abstract class PressableButton extends BaseButton {

        /**
         * Button index: 1..4 for shadow presets, 5..8 for symmetry modes.
         */
        final int index;

        private final GestureDetector gestureDetector;

        PressableButton(Context context, AppActivity activity, int index) {
            super(context, activity);
            this.index = index;
            this.gestureDetector = createGestureDetector(context);
        }

        @Override
        protected String getLogTag() {
            return "ICPB";
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Each button is always measured as a square of BUTTON_SIZE dp, ignoring the specs.
            int size = Math.round(this.getDensity() * (float) BUTTON_SIZE);
            setMeasuredDimension(size, size);
        }

        /**
         * Handles a touch event on the button.  The pressed state is
         * cleared when the touch ends or another pointer goes up or down;
         * taps are delivered to ShadowSymmetryView by the gesture detector.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            // The pressed highlight is cleared when the gesture ends or a second pointer goes up
            // or down. Otherwise a multi-touch gesture could leave the button looking pressed.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_POINTER_DOWN) {
                setPressed(false);
                invalidate();
            }
            try {
                gestureDetector.onTouchEvent(event);
            } catch (Exception ignored) { }
            // Returning true for every event keeps the whole gesture stream coming to this button,
            // so the detector can see the up that completes a tap.
            return true;
        }

        /**
         * Draws the background for a button.  When active the grey
         * gradient is replaced by a plain black fill.  The rectangle is
         * drawn with rounded corners.
         */
        void drawButtonBackground(Canvas canvas, boolean active) {
            int width = getWidth();
            int height = getHeight();
            float density = getDensity();
            int size = Math.round(getDensity() * (float) BUTTON_SIZE);
            Paint fill = getFillPaint();
            // The fill is black. When inactive, the gradient shader replaces the colour; when
            // active, plain black shows.
            fill.setColor(COLOR_BLACK);
            if (!active) {
                fill.setShader(createGradient(size));
            } else {
                fill.setShader(null);
            }
            // Draw the rounded rectangle inset by half a stroke width to
            // prevent clipping.  The corner radius is a twelfth of the
            // button size.
            RectF rect = bounds;
            float inset = 1.5F * density;
            // At density 2 the size is 76, so the corner radius is about 6.33 px.
            float radius = (float) size / 12.0F;
            rect.set(inset, inset, width - inset, height - inset);
            Paint stroke = getStrokePaint();
            stroke.setColor(0xFF505050);
            stroke.setStrokeWidth(density * 3.0F);
            stroke.setShader(null);
            // The border is drawn first and the fill over it, so only the outer half of the 3 dp
            // stroke stays visible.
            canvas.drawRoundRect(rect, radius, radius, stroke);
            canvas.drawRoundRect(rect, radius, radius, fill);
            // The shader is cleared so the shared fill paint does not carry the gradient into icon
            // drawing.
            fill.setShader(null);
        }

        private GestureDetector createGestureDetector(Context context) {
            return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent event) {
                    // Pressing only marks the button pressed. The action runs in onSingleTapUp.
                    setPressed(true);
                    invalidate();
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    setPressed(false);
                    invalidate();
                    // The tap is forwarded with this button's index, which onControlTapped maps to
                    // a preset or a symmetry mode.
                    ShadowSymmetryView.this.onControlTapped(index);
                    return true;
                }
            });
        }
    }

    /** Button representing one of the four shadow presets.  Draws a dot,
     * with a line or halo showing the shadow of the preset.
     */
    private class ShapeButton extends PressableButton {
        ShapeButton(Context context, AppActivity activity, int index) {
            super(context, activity, index);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            boolean active = isPressed() || isButtonActive(index);
            drawButtonBackground(canvas, active);
            int width = getWidth();
            int height = getHeight();
            float density = getDensity();
            int iconSize = Math.round((float) ICON_SIZE * density);
            float halfSize = iconSize / 2.0F;
            // Subtraction binds tighter than the shift, so this is (width - iconSize) / 2. For
            // example, (76 - 48) >> 1 = 14.
            int left = width - iconSize >> 1;
            int top = height - iconSize >> 1;
            Paint paint = getFillPaint();
            Paint stroke = getStrokePaint();
            float lineWidth = density * 3.0F;
            float inset = halfSize * 1.0F;
            // diag equals halfSize / sqrt(2), so the 45-degree line is halfSize long. At density
            // 2, halfSize = 24 gives a diag of about 16.97.
            float diag = (float) Math.sqrt(inset * inset / 2.0F);
            // Icon coordinates below are relative to the top-left of the centred icon square.
            canvas.translate(left, top);
            if (index != SHAPE_NONE_INDEX) {
                if (index == SHAPE_BLUR_INDEX) {
                    stroke.setStrokeWidth((float) LINE_STROKE_FACTOR * lineWidth);
                    // The RGB of the state colour is kept and its alpha is replaced with 0x80,
                    // giving a half-transparent shadow line.
                    stroke.setColor((active ? COLOR_YELLOW : COLOR_ORANGE) & 0x00FFFFFF | 0x80000000);
                    canvas.drawLine(halfSize, halfSize, halfSize + diag, halfSize + diag, stroke);
                } else if (index == SHAPE_OFFSET_INDEX) {
                    stroke.setStrokeWidth((float) LINE_STROKE_FACTOR * lineWidth);
                    stroke.setColor((active ? COLOR_YELLOW : COLOR_ORANGE) & 0x00FFFFFF | 0x80000000);
                    canvas.drawLine(halfSize, halfSize, halfSize - diag, halfSize + diag, stroke);
                } else if (index == EDITOR_INDEX_1) {
                    // The glow preset is shown as a half-transparent disc twice the dot radius,
                    // drawn under the solid dot.
                    paint.setColor((active ? COLOR_YELLOW : COLOR_ORANGE) & 0x00FFFFFF | 0x80000000);
                    canvas.drawCircle(halfSize, halfSize, lineWidth * 2.0F, paint);
                }
            }
            // The solid dot is drawn for every preset, including no shadow, on top of any shadow
            // mark.
            paint.setColor(active ? COLOR_YELLOW : COLOR_ORANGE);
            canvas.drawCircle(halfSize, halfSize, lineWidth, paint);
            // The canvas is shifted back by hand because no save and restore is used around the
            // translate.
            canvas.translate(-left, -top);
        }
    }

    /** Button selecting one of the four symmetry modes.  When the mode is
     * locked the icon is grey and a lock glyph is drawn.
     */
    private class EditorToggleButton extends PressableButton {
        EditorToggleButton(Context context, AppActivity activity, int index) {
            super(context, activity, index);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            boolean active = isPressed() || isButtonActive(index);
            drawButtonBackground(canvas, active);
            boolean locked = isEditorLocked(index);
            int width = getWidth();
            int height = getHeight();
            float density = getDensity();
            int iconSize = Math.round((float) ICON_SIZE * density);
            float halfSize = iconSize / 2.0F;
            // As above, this is (width - iconSize) / 2 because subtraction binds before the shift.
            int left = width - iconSize >> 1;
            int top = height - iconSize >> 1;
            // Determine the stroke colour based on state.
            Paint paint = getStrokePaint();
            int colour;
            if (locked) {
                // A locked mode is drawn grey even while active or pressed. Only the lock glyph
                // keeps the state colour.
                colour = COLOR_LIGHT_GRAY;
            } else if (active) {
                colour = COLOR_YELLOW;
            } else {
                colour = COLOR_ORANGE;
            }
            paint.setColor(colour);
            // Draw the corresponding symmetry lines.
            canvas.translate(left, top);
            // The first symmetry button falls through every branch and shows only the enclosing
            // square.
            if (index == EDITOR_INDEX_3) {
                // Vertical axis.
                canvas.drawLine(halfSize, 0, halfSize, iconSize, paint);
            } else if (index == EDITOR_INDEX_4) {
                // Horizontal axis.
                canvas.drawLine(0, halfSize, iconSize, halfSize, paint);
            } else if (index == EDITOR_INDEX_5) {
                // Both axes.
                canvas.drawLine(halfSize, 0, halfSize, iconSize, paint);
                canvas.drawLine(0, halfSize, iconSize, halfSize, paint);
            }
            // Draw the enclosing square.
            canvas.drawRect(0, 0, iconSize, iconSize, paint);
            // Draw a lock glyph if the mode is locked.  Vertically
            // centre the glyph within the square.
            if (locked) {
                Paint lockPaint = textPaint;
                lockPaint.setColor(active ? COLOR_YELLOW : COLOR_ORANGE);
                lockPaint.setTextSize((float) ICON_TEXT_SIZE * density);
                Paint.FontMetrics metrics = fontMetrics;
                lockPaint.getFontMetrics(metrics);
                // The glyph's text block is centred in the icon square, using the same formula as
                // the row labels.
                int y = Math.round((iconSize + metrics.descent - metrics.ascent) / 2.0F - metrics.descent);
                // Only the first character is drawn, centred horizontally because the text paint
                // aligns to the centre.
                canvas.drawText(lockGlyph, 0, 1, iconSize / 2.0F, y, lockPaint);
            }
            // The translate is undone so later drawing on this canvas is not shifted.
            canvas.translate(-left, -top);
        }
    }
}
