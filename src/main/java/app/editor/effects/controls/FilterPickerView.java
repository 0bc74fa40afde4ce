/*
 * Lays out and draws a scrolling grid of filter buttons, one per index from
 * EffectController.copyOrder(), in that order. Each button paints its icon from the shared
 * FilterIconCache, a white label band, an outline while pressed, a check mark when the effect is
 * active, and a film-strip overlay when the filter is locked. Taps pass through each button's
 * GestureDetector to selectFilter, which shows the upgrade dialog for locked filters or toggles
 * the effect on the EffectController owned by the FilterPanel. Paints, the check rectangle and
 * font metrics belong to this view and are shared by every button, which reconfigures them at each
 * use. onMeasure and onLayout apply the same sizes: one column when the panel reports a wide
 * layout, otherwise two.
 */
package app.editor.effects.controls;

import app.AppServices;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.core.AppActivity;
import app.font.manager.FontManager;
import app.font.manager.IconGlyphs;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.BaseFilterView;
import digital.homelife.powerdoodle.R;

import java.util.ArrayList;
import java.util.List;

class FilterPickerView extends BaseFilterView
{
    //
    // Nested types
    //

    private class FilterButton extends BaseButton
    {
        /**
         * Index from copyOrder; drives the thumbnail, label, selected state and lock state of this
         * button.
         */
        final int filterIndex;

        final String label;

        private final GestureDetector gestureDetector;

        FilterButton(final Context context, final AppActivity app,
                     final int filterIndex)
        {
            super(context, app);

            this.filterIndex = filterIndex;
            // Label is resolved once here; an index with no case in getFilterName shows an empty
            // label.
            this.label = FilterPickerView.this.getFilterName(filterIndex);

            this.gestureDetector = this.createGestureDetector(context);
        }

        /**
         * onDown marks the button pressed so onDraw shows the outline; a completed tap clears it
         * and then selects the filter.
         */
        private GestureDetector createGestureDetector(final Context context)
        {
            return new GestureDetector(context,
                    new GestureDetector.SimpleOnGestureListener()
                    {
                        @Override
                        public boolean onDown(final MotionEvent e)
                        {
                            FilterButton.this.setPressed(true);
                            FilterButton.this.invalidate();

                            return true;
                        }

                        @Override
                        public boolean onSingleTapUp(final MotionEvent e)
                        {
                            FilterButton.this.setPressed(false);
                            FilterButton.this.invalidate();

                            FilterPickerView.this
                                    .selectFilter(FilterButton.this.filterIndex);

                            return true;
                        }
                    });
        }

        @Override
        protected String getLogTag()
        {
            return "FBT";
        }

        /**
         * Layers are drawn in order, each over the previous: icon, label band and text, press
         * outline, check box, lock overlay.
         */
        @Override
        protected void onDraw(final Canvas canvas)
        {
            final int filterIndex = this.filterIndex;

            final boolean selected = FilterPickerView.this
                    .isSelected(filterIndex);
            final boolean pressed = this.isPressed();
            final boolean locked = FilterPickerView.this.isLocked(filterIndex);

            final float density = this.getDensity();

            final int w = this.getWidth();
            final int h = this.getHeight();

            // Icon is drawn unscaled at the origin; it is 139 by 92 dp and buttons are 139 by 108
            // dp, which leaves exactly the 16 dp label band below it.
            canvas.drawBitmap(FilterPickerView.this.getThumbnail(filterIndex), 0,
                    0, FilterPickerView.this.bitmapPaint);

            final int labelHeightPx = Math.round(16f * density);

            final int top = h - labelHeightPx;
            canvas.drawRect(0, top, w, h, FilterPickerView.this.backgroundPaint);

            final int textSizePx = Math.round(12f * density);

            final Paint textPaint = FilterPickerView.this.labelPaint;
            textPaint.setTextSize(textSizePx);

            final Paint.FontMetrics tmpFontMetrics = FilterPickerView.this.fontMetrics;

            textPaint.getFontMetrics(tmpFontMetrics);

            // Baseline sits at the band's middle plus half the text size, less the descent, so the
            // glyphs are roughly centred vertically in the band.
            final int textY = top
                    + Math.round(((labelHeightPx + textSizePx) / 2f)
                            - tmpFontMetrics.descent);
            // With the label paint's CENTER alignment, half the width centres the text
            // horizontally.
            canvas.drawText(this.label, w >> 1, textY, textPaint);

            if (pressed)
            {
                final Paint strokePaint = FilterPickerView.this.getStrokePaint();
                strokePaint.setColor(SELECTED_COLOR);

                // The stroke is 2 dp wide and centred on the rectangle edge, so insetting by 1 dp
                // keeps the whole outline inside the button.
                canvas.drawRect(density, density, w - density, h - density,
                        strokePaint);
            }

            if (selected)
            {
                // Check box is a 20 dp rounded square placed 4 dp from the top-left corner.
                final int checkMarginPx = Math.round(4 * density);
                final int checkBoxSizePx = Math.round(CHECK_BOX_DP * density);

                final Paint fillPaint = FilterPickerView.this.getFillPaint();
                fillPaint.setColor(CHECK_BACKGROUND);

                final float rx = 3 * density;
                final float ry = 3 * density;

                final RectF checkRect = FilterPickerView.this.checkRect;
                checkRect.set(checkMarginPx, checkMarginPx, checkMarginPx
                        + checkBoxSizePx, checkMarginPx + checkBoxSizePx);
                canvas.drawRoundRect(checkRect, rx, ry, fillPaint);

                final int checkSizePx = Math
                        .round(16 * density);

                final Paint checkPaint = FilterPickerView.this.checkPaint;

                checkPaint.setTextSize(checkSizePx);
                checkPaint.getFontMetrics(tmpFontMetrics);

                // Centres the glyph baseline in the box the same way as the label, then nudges it
                // 1 dp down; the x position is nudged 1 dp right likewise.
                final int checkY = checkMarginPx
                        + Math.round((checkSizePx + checkBoxSizePx) / 2f
                                - tmpFontMetrics.descent)
                        + Math.round(1 * density);

                final int checkX = checkMarginPx
                        + (checkBoxSizePx >> 1)
                        + Math.round(1 * density);

                // Draws only the single check glyph held in the array.
                canvas.drawText(FilterPickerView.this.checkChars, 0, 1, checkX,
                        checkY, checkPaint);
            }

            if (locked)
            {
                // The overlay uses an opaque fill, so the film-strip shape fully covers the icon
                // where it paints.
                final Paint lockBgPaint = FilterPickerView.this.getFillPaint();

                lockBgPaint.setColor(LOCK_OVERLAY_COLOR);
                canvas.drawPath(FilterPickerView.this.createGridPath(),
                        lockBgPaint);
            }
        }

        /**
         * Clears the pressed state on release, cancel or a second pointer, because onSingleTapUp
         * does not fire for those and the outline would otherwise stay. Detector exceptions are
         * ignored, and returning true keeps the rest of the gesture coming to this button.
         */
        @Override
        public boolean onTouchEvent(final MotionEvent ev)
        {
            final int action = ev.getActionMasked();

            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_POINTER_DOWN
                    || action == MotionEvent.ACTION_POINTER_UP)
            {
                this.setPressed(false);

                this.invalidate();
            }

            try
            {
                this.gestureDetector.onTouchEvent(ev);
            }
            catch (final Exception e)
            {
                // Ignore and continue
            }

            return true;
        }
    }

    //
    // Constants
    //

    private static final int BLACK = 0xFF000000;

    static final int BACKGROUND_COLOR = 0xFFa0a0a0;

    private static final int CHECK_BACKGROUND = 0xD0000000;

    private static final int CHECK_BOX_DP = 20;

    private static final int CHECK_SIZE = 20;

    private static final int DEFAULT_SPACING = 2;

    private static final int HIGHLIGHT_COLOR = 0xFFFF9931;

    private static final int ICON_SIZE_DP = 16;

    private static final int LOCK_OVERLAY_COLOR = 0xFFc0c0c0;

    private static final int SELECTED_COLOR = 0xFFFF9931;

    private static final int SHADOW_RADIUS = 4;

    private static final int TEXT_HIGHLIGHT_COLOR = 0xFFFF9931;

    private static final int WHITE = 0xFFFFFFFF;

    private static final int YELLOW = 0xFFFFFF00;

    //
    // Fields
    //

    private final char[] checkChars;

    /**
     * Supplies the layout mode for measuring and the EffectController used for selection state and
     * toggling.
     */
    private final FilterPanel controller;

    private final Paint bitmapPaint;

    /**
     * Buttons in copyOrder order; onLayout places each by its position in this list.
     */
    private final List<FilterButton> buttons = new ArrayList<FilterButton>();

    private final Paint backgroundPaint;

    private final Paint fillPaint;

    private final Paint strokePaint;

    private final Paint labelPaint;

    private final Paint overlayBitmapPaint;

    private final Paint strokeOutlinePaint;

    private final Paint checkPaint;

    private final Paint lockPaint;

    private final Path tmpPath = new Path();

    private final RectF checkRect = new RectF();

    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

    private final char[] lockChars;

    /**
     * Lazily built lock overlay shape, sized from the density; dropped on configuration change.
     */
    private Path filmPath;

    private LinearGradient pressedGradient;

    private LinearGradient highlightGradient;

    /**
     * Creates every paint once, resolves the check and lock glyphs from the icon font registry,
     * then adds one child button per copyOrder index.
     */
    FilterPickerView(final Context context, final AppActivity app,
                     final FilterPanel controller)
    {
        super(context, app);

        this.controller = controller;

        this.setBackgroundColor(BACKGROUND_COLOR);

        final float density = this.getDensity();

        final FontManager fm = AppServices.getFontManager();
        final IconGlyphs registry = fm.getFontRegistry();

        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);

        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setStyle(Paint.Style.STROKE);

        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);

        this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint.setColor(WHITE);

        this.labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.labelPaint.setStyle(Paint.Style.FILL);
        this.labelPaint.setColor(BLACK);
        this.labelPaint.setTextAlign(Paint.Align.CENTER);

        this.overlayBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        this.overlayBitmapPaint.setStyle(Paint.Style.FILL);

        this.strokeOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.strokeOutlinePaint.setStyle(Paint.Style.STROKE);

        this.checkChars = new char[] { (char) registry.getGlyphChar(registry
                .indexOf("fa-check-square-o")) };

        this.checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.checkPaint.setTypeface(AppServices.getFontManager()
                .getFontAwesome(0));
        this.checkPaint.setStyle(Paint.Style.FILL);
        this.checkPaint.setColor(HIGHLIGHT_COLOR);
        this.checkPaint.setTextAlign(Paint.Align.CENTER);

        this.lockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.lockPaint.setStyle(Paint.Style.FILL);
        // Shadow blur scales with density so it looks the same size on every screen.
        this.lockPaint.setShadowLayer(SHADOW_RADIUS * density, 0, 0, 0xA0000000);
        this.lockPaint.setTextAlign(Paint.Align.CENTER);
        this.lockPaint.setTypeface(fm.getFontAwesome(0));

        this.lockChars = new char[] { (char) registry.getGlyphChar(registry
                .indexOf("fa-lock")) };

        final int[] copyOrder = EffectController.copyOrder();

        for (final int key : copyOrder)
        {
            final FilterButton button = new FilterButton(context, app, key);

            this.addView(button);

            this.buttons.add(button);
        }
    }

    /**
     * Built once from the first size passed: a gradient along a short diagonal around the centre
     * spanning an eighth of each side; for 160 by 96 it runs from (70, 42) to (90, 54). Later
     * sizes are ignored until a configuration change drops it.
     */
    private Shader createGradient(final int w, final int h)
    {
        if (this.pressedGradient == null)
        {
            this.pressedGradient = new LinearGradient(w / 2f - w / 16f, h / 2f
                    - h / 16f, w / 2f + w / 16f, h / 2f + h / 16f, 0xFFe0e0e0,
                    0xFF303030, Shader.TileMode.CLAMP);
        }

        return this.pressedGradient;
    }

    /**
     * When the shared pressedGradient field is still null, builds the same diagonal gradient with
     * the two colours swapped; otherwise returns whatever that field already holds.
     */
    private Shader createInvertedGradient(final int w, final int h)
    {
        if (this.pressedGradient == null)
        {
            this.pressedGradient = new LinearGradient(w / 2f - w / 16f, h / 2f
                    - h / 16f, w / 2f + w / 16f, h / 2f + h / 16f, 0xFF303030,
                    0xFFe0e0e0, Shader.TileMode.CLAMP);
        }

        return this.pressedGradient;
    }

    /**
     * Locked filters open the upgrade dialog instead of changing any effect; others switch the
     * effect on or off, which isSelected then reports on the next draw.
     */
    private void selectFilter(final int index)
    {
        if (this.isLocked(index))
        {
            AppServices.showUpgradeDialog();
        }
        else
        {
            this.getEffectController().toggleEffect(index);
        }
    }

    /**
     * Reads from the process-wide icon cache, so icons appear only after
     * FilterIconCache.generateFxIcons has filled it.
     */
    private Bitmap getThumbnail(final int idx)
    {
        final FilterIconCache db = AppServices.getFilterIcons();
        return db.getFxIcon(idx);
    }

    /**
     * Clears the shader and mask filter left by any earlier use of the shared fill paint; the
     * colour is not reset, so each caller sets it.
     */
    private Paint getFillPaint()
    {
        final Paint p = this.fillPaint;
        p.setStyle(Paint.Style.FILL);
        p.setShader(null);
        p.setMaskFilter(null);

        return p;
    }

    /**
     * Resets the shared stroke paint to a 2 dp round-capped line with no shader or mask before
     * each use.
     */
    private Paint getStrokePaint()
    {
        final Paint p = this.strokePaint;
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2f * this.getDensity());
        p.setShader(null);
        p.setMaskFilter(null);
        p.setStrokeCap(Paint.Cap.ROUND);

        return p;
    }

    /**
     * Maps a filter index to its button label string; any index not listed yields an empty string.
     */
    private String getFilterName(final int idx)
    {
        final Resources r = this.getResources();

        String str;

        switch (idx)
        {
            case 1:
                str = r.getString(R.string.filter_btn_bright_contrast);
                break;

            case 6:
                str = r.getString(R.string.filter_btn_color_balance);
                break;

            case 8:
                str = r.getString(R.string.filter_btn_sepia);
                break;

            case 7:
                str = r.getString(R.string.filter_btn_tint);
                break;

            case 13:
                str = r.getString(R.string.filter_btn_vignette);
                break;

            case 11:
                str = r.getString(R.string.filter_btn_sharpen);
                break;

            case 12:
                str = r.getString(R.string.filter_btn_emboss);
                break;

            case 4:
                str = r.getString(R.string.filter_btn_posterize);
                break;

            case 2:
                str = r.getString(R.string.filter_btn_grayscale);
                break;

            case 3:
                str = r.getString(R.string.filter_btn_threshold);
                break;

            case 5:
                str = r.getString(R.string.filter_btn_invert);
                break;

            case 9:
                str = r.getString(R.string.filter_btn_blur);
                break;

            case 10:
                str = r.getString(R.string.filter_btn_motion_blur);
                break;

            case 14:
                str = r.getString(R.string.filter_btn_temperature);
                break;

            default:
                str = "";
                break;
        }

        return str;
    }

    private boolean isSelected(final int i)
    {
        return this.getEffectController().hasEffect(i);
    }

    private boolean isLocked(final int i)
    {
        // A filter counts as locked whenever the app services report it as unsupported.
        return !AppServices.isSupported(i);
    }

    private EffectController getEffectController()
    {
        return this.controller.getEffectController();
    }

    /**
     * At density 1 the shape is 139 by 92: a border inset by 1, then frames between y 9.2 and
     * 82.8. The 120.6 wide inner span is split into 19 units of about 6.35: five frames of 3 units
     * with four 1-unit gaps, so the side margins equal the 9.2 top margin.
     */
    private Path createGridPath()
    {
        if (this.filmPath != null)
        {
            return this.filmPath;
        }

        final float density = this.getDensity();

        final float filmWidthPx = Math.round(139 * density);
        final float filmHeightPx = Math.round(92 * density);

        final Path path = new Path();

        // Outer border
        path.rewind();
        // The border runs clockwise on screen and each frame runs the other way, so under Path's
        // default winding fill the frames are left unfilled as windows.
        path.moveTo(density, density);
        path.lineTo(filmWidthPx - density, density);
        path.lineTo(filmWidthPx - density, filmHeightPx - density);
        path.lineTo(density, filmHeightPx - density);
        path.close();

        // Five film-strip frames inside the border
        final float yOffset = 0.1f * filmHeightPx;
        final float yBottom = filmHeightPx * 0.9f;
        final float elemWidth = (filmWidthPx - yOffset - yOffset) / 19f;
        final float elemSpacing = 3 * elemWidth;

        float xCoord = yOffset;

        for (int i = 0; i < 5; i++)
        {
            path.moveTo(xCoord, yOffset);
            path.lineTo(xCoord, yBottom);
            path.lineTo(xCoord + elemSpacing, yBottom);
            path.lineTo(xCoord + elemSpacing, yOffset);
            path.close();

            xCoord += elemSpacing + elemWidth;
        }

        this.filmPath = path;

        return path;
    }

    @Override
    protected String getLogTag()
    {
        return "FBP";
    }

    /**
     * Density-dependent caches are dropped so the gradients and the overlay shape are rebuilt at
     * the new size, then the view redraws and re-lays out its buttons.
     */
    @Override
    protected void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        this.pressedGradient = null;
        this.highlightGradient = null;
        this.filmPath = null;

        this.invalidate();
        this.requestLayout();
    }

    /**
     * Places 139 by 108 dp buttons with 4 dp gaps. In one column each button moves down; in two
     * columns an even index steps right and an odd index wraps to the next row. At density 1:
     * index 0 at (4, 4), 1 at (147, 4), 2 at (4, 116).
     */
    @Override
    protected void onLayout(final boolean changed, final int left,
                            final int top, final int right, final int bottom)
    {
        final float density = this.getDensity();
        final boolean stacked = this.controller.isWideLayout();

        final int buttonWidth = Math.round(139 * density);
        final int buttonHeight = Math.round(108 * density);
        final int viewW = Math.round(density * 4);

        final List<FilterButton> layout = this.buttons;
        final int layoutSize = layout.size();

        int x = viewW;
        int y = viewW;

        for (int i = 0; i < layoutSize; i++)
        {
            final FilterButton btn = layout.get(i);

            btn.layout(x, y, x + buttonWidth, y + buttonHeight);

            if (stacked)
            {
                y += buttonHeight + viewW;
            }
            else if ((i & 1) == 0)
            {
                x += buttonWidth + viewW;
            }
            else
            {
                y += buttonHeight + viewW;
                x = viewW;
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec)
    {
        final float density = this.getDensity();
        final boolean stacked = this.controller.isWideLayout();

        // Widths fit the buttons exactly: 4 + 139 + 4 = 147 dp for one column, and 4 + 139 + 4 +
        // 139 + 4 = 290 dp for two; the incoming measure specs are ignored.
        final int filterPanelWidth = Math.round((stacked ? 147 : 290)
                * density);
        final int buttonWidth = Math.round(139 * density);
        final int buttonHeight = Math.round(108 * density);
        final int viewW = Math.round(density * 4);

        int buttonCount = this.buttons.size();

        if (!stacked)
        {
            // Rounds up to whole rows in two-column mode, e.g. 11 buttons give 6 rows; at density
            // 1 the height is then 6 × 112 + 4 = 676 pixels.
            buttonCount++;
            buttonCount >>>= 1;
        }

        final int viewHeight = buttonCount * (buttonHeight + viewW) + viewW;

        this.setMeasuredDimension(filterPanelWidth, viewHeight);

        // Combines each button size with AT_MOST, which yields a valid spec as long as the size
        // fits in the size bits.
        final int bWidthSpec = buttonWidth | View.MeasureSpec.AT_MOST;
        final int bHeightSpec = View.MeasureSpec.AT_MOST | buttonHeight;

        final List<FilterButton> layout = this.buttons;

        for (final FilterButton button : layout)
        {
            this.measureChild(button, bWidthSpec, bHeightSpec);
        }
    }
}
