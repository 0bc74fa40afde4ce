/*
 * Shows a floating panel of sliders for adjusting one image effect, with a cancel button at top
 * left and a confirm button at top right. selectEffect builds the panel that matches an effect id,
 * and ControlsPanel swaps it in. Each panel's constructor reads the host's current session to
 * place its sliders. Each user slider change maps the slider position to a parameter, writes it
 * into the session's rule of the matching EffectType and hands the session to the host's effect
 * holder through applyEdit. Confirm and cancel hide the panel and pass the selected id to the
 * host's effect controller. The outer view and its inner classes share two reusable paints, one
 * rectangle, one font-metrics object and a cached gradient, so each drawing method resets or sets
 * the paint state it relies on before using it.
 */
package app.editor.effects.controls;

import app.AppServices;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.core.AppActivity;
import app.core.ResultCallback;
import app.core.BaseLayout;
import app.font.manager.IconGlyphs;
import app.font.manager.FontManager;
import app.image.filter.CachedImage;
import app.scene.Effect;
import app.scene.EffectType;
import app.scene.EditSession;
import digital.homelife.powerdoodle.R;
import app.slider.BarSlider;
import app.slider.ChangeListener;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.BaseFilterView;
import app.ui.toolbar.EditCodec;

import java.util.List;

/**
 * Floating controls panel for live effect adjustments within the
 * filter-adjustment overlay.  Each effect type has its own panel view.
 */
class EffectControlsView extends BaseFilterView {

    // Border inset in dp
    private static final int PADDING_DP = 4;

    /**
     * Owner of the overlay; it supplies the effect holder and effect controller, takes the layout
     * orientation test and is invalidated after each successful edit.
     */
    private final FilterPanel host;
    /**
     * Action codes passed from IconButton to dispatchAction; the same value also picks the
     * button's glyph, with ACTION_CONFIRM getting the check icon and any other value the circled
     * cross.
     */
    private static final int ACTION_CONFIRM = 1;
    private static final int ACTION_CANCEL = 2;

    /**
     * Panel background, then the gray used for the panel border and for icons that are not
     * pressed, then the caption text color.
     */
    private static final int BACKGROUND_COLOR = 0xFF606060;
    private static final int STROKE_COLOR = 0xFFC0C0C0;
    private static final int TEXT_COLOR = 0xFFE0E0E0;

    /**
     * Sizes in dp, converted to pixels by multiplying by getDensity and rounding at each use, so
     * they follow the current screen density.
     */
    private static final int CAPTION_TEXT_SIZE_DP = 16;
    /**
     * Used by ControlsPanel as the pixel size of both action buttons, e.g. 76 px at density 2.
     */
    private static final int ROW_HEIGHT_DP = 38;
    /**
     * Used as the caption height under each slider, not as the slider height, which comes from
     * CONTROL_SIZE_DP.
     */
    private static final int SLIDER_HEIGHT_DP = 19;
    // Control (button) size in dp
    private static final int CONTROL_SIZE_DP = 38;
    // Icon text size
    private static final int ICON_TEXT_SIZE_DP = 22;
    private static final int EXTRA_TOP_DP = 12;

    /**
     * The one child of this view; it is added once in the constructor and then shown, hidden or
     * moved off-screen but never replaced.
     */
    private final ControlsPanel controls;
    /**
     * Id last passed to selectEffect, or -1 when that id had no panel; dispatchAction skips the
     * controller call when it is negative.
     */
    private int selectedEffect;

    // Reusable paint and objects — created once, mutated per frame.
    private final Paint fillPaint;
    /**
     * Shared by the border, the button outlines and, through getStrokePaint, reset to a 2dp stroke
     * on every fetch.
     */
    private final Paint strokePaint;
    /**
     * Scratch rectangle reused by every draw call in this file so no RectF is allocated per frame;
     * each user sets all four edges before drawing.
     */
    private final RectF bounds = new RectF();
    /**
     * Scratch metrics filled by IconButton and CaptionView just before each use to compute a
     * vertically centered baseline.
     */
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();


    @Override
    protected String getLogTag() {
        return "FAP";
    }

    // -- Configuration --

    EffectControlsView(Context ctx, AppActivity activity, FilterPanel host) {
        // The outer view draws nothing itself, so its background stays transparent and only the
        // ControlsPanel child paints.
        super(ctx, activity);
        setBackgroundColor(Color.TRANSPARENT);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Initial 2dp stroke, e.g. 4 px at density 2; getStrokePaint sets the same width again on
        // every call, so this value only matters until the first fetch.
        strokePaint.setStrokeWidth(Math.round(getDensity() * 2.0f));
        this.host = host;
        this.controls = new ControlsPanel(ctx, activity);
        // The panel is attached at once but starts hidden, so onLayout places it off-screen until
        // setPanelVisible(true) is called.
        addView(controls);
        BaseLayout.hide(controls);
    }

    // -- Event handlers --

    private void showPanel(BasePanel panel) {
        // A null panel clears the active panel and hides the controls; a non-null one both
        // installs and shows it.
        controls.setActivePanel(panel);
        setPanelVisible(panel != null);
    }

    /**
     * Both actions hide the panel first and then make one call on the host's controller keyed by
     * the selected id; any other action value does nothing.
     */
    private void dispatchAction(int action) {
        switch (action) {
            case ACTION_CONFIRM:
                setPanelVisible(false);
                if (selectedEffect >= 0) {
                    // On confirm the controller is given the selected id through
                    // removeDefaultEffect, skipped when no panel matched the last selection.
                    getHistory().removeDefaultEffect(selectedEffect);
                }
                break;
            case ACTION_CANCEL:
                setPanelVisible(false);
                if (selectedEffect >= 0) {
                    // On cancel the controller is given the selected id through removeEffectOfType
                    // instead.
                    getHistory().removeEffectOfType(selectedEffect);
                }
                break;
        }
    }

    // -- Helpers used by control panels --

    /** Return the host's effect holder. */
    FilterPanel.EffectHost getSourceHolder() {
        return host.getEffectHost();
    }

    /** Return the host's effect controller. */
    EffectController getHistory() {
        return host.getEffectController();
    }

    /** Return the persistent stroke paint, reset to default state. */
    private Paint getStrokePaint() {
        // The stroke paint is shared by the border and the button outline, and drawButton widens
        // it to 3dp, so width, style, shader and mask filter are reset here on every fetch; color
        // is left for the caller to set.
        Paint p = strokePaint;
        p.setStyle(Paint.Style.STROKE);
        // Restores the 2dp width that drawButton may have changed; e.g. at density 2 this is 4 px,
        // and unlike the constructor it is not rounded.
        p.setStrokeWidth(getDensity() * 2.0f); // 2dp stroke
        p.setShader(null);
        p.setMaskFilter(null);
        return p;
    }

    /** Return the persistent fill paint, cleared of leftover state. */
    private Paint getFillPaint() {
        // Only style, shader and mask filter are cleared; text settings such as typeface, size and
        // alignment persist, so CaptionView sets all of them itself before drawing.
        Paint p = fillPaint;
        p.setStyle(Paint.Style.FILL);
        p.setShader(null);
        p.setMaskFilter(null);
        return p;
    }

    /**
     * Built lazily by createGradient and reset to null in onConfigurationChanged, so it is rebuilt
     * after a density change.
     */
    private LinearGradient cachedGradient;

    /** Build the vertical gray gradient for button fill. Cached until the configuration changes. */
    private LinearGradient createGradient(int size) {
        // Horizontal position of the vertical gradient line; e.g. size 76 gives x = 38, running
        // from y 0 to y 76.
        float mid = size >> 1; // size/2
        // Only the first call uses its size argument; later calls return the stored shader
        // whatever size they pass, until a configuration change clears it.
        if (cachedGradient == null) {
            cachedGradient = new LinearGradient(mid, 0, mid, size,
                0xFF585858, 0xFF3A3A3A, Shader.TileMode.CLAMP);
        }
        return cachedGradient;
    }

    // -- Panel visibility --

    void setPanelVisible(boolean visible) {
        // Returning early when the state is unchanged avoids repeated invalidation and relayout on
        // redundant calls.
        boolean current = BaseLayout.isVisible(controls);
        if (visible == current) return;
        if (visible) BaseLayout.show(controls);
        else BaseLayout.hide(controls);
        // Both redraw calls and a relayout are needed, because visibility decides in onLayout
        // whether the controls sit on-screen or are pushed off-screen.
        invalidate();
        invalidateTree();
        requestLayout();
    }

    boolean isPanelVisible() {
        return BaseLayout.isVisible(controls);
    }

    @Override
    public void recycle() {
        // Hides the controls before the base teardown runs.
        setPanelVisible(false);
        // The panel is hidden first, so the base teardown runs with the controls already in their
        // hidden state.
        super.recycle();
    }

    /** Select which effect to edit (swaps in the right control panel). */
    void selectEffect(int effectId) {
        // Stored before the switch so dispatchAction sees the new id; the default branch
        // overwrites it with -1.
        this.selectedEffect = effectId;
        switch (effectId) {
            case 1:
                // Each call builds a fresh panel, so its constructor reads the session as it is
                // now; ControlsPanel then removes the previous panel because the new instance is
                // never identical to it.
                showPanel(new BrightnessContrastPanel(getContext(), activity));
                break;
            case 9:
                showPanel(new BlurPanel(getContext(), activity));
                break;
            case 3:
                showPanel(new ThresholdPanel(getContext(), activity));
                break;
            case 4:
                showPanel(new PosterizePanel(getContext(), activity));
                break;
            case 6:
                showPanel(new ColorBalancePanel(getContext(), activity));
                break;
            case 14:
                showPanel(new TemperaturePanel(getContext(), activity));
                break;
            case 8:
                showPanel(new SepiaPanel(getContext(), activity));
                break;
            // Ids with no case here clear the active panel, hide the controls and mark nothing as
            // selected.
            default:
                showPanel(null);
                selectedEffect = -1;
                break;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dropping the cached shader makes the next button draw rebuild it from the current
        // density-based button size.
        cachedGradient = null;
        invalidate();
        requestLayout();
    }

    // -- Layout --

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        // A visible panel covers this whole view; a hidden one keeps its size but moves just
        // outside the view's bounds.
        if (isPanelVisible()) {
            controls.layout(0, 0, w, h);
        } else {
            // Hide off-screen
            if (host.isWideLayout()) {
                controls.layout(-w, 0, 0, h);
            } else {
                controls.layout(0, -h, w, 0);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The controls child is measured with the same specs as this view, so it has a measured
        // size before onLayout gives it full width and height.
        measureChild(controls, widthMeasureSpec, heightMeasureSpec);
    }

    // ── Controls panel (icon buttons + effect-specific panel) ──

    private class ControlsPanel extends BaseFilterView {

        /**
         * Both buttons are children of this panel and are brought to the front whenever a new
         * effect panel is added, so they draw above it and get touches first.
         */
        private final IconButton confirmButton;
        private final IconButton cancelButton;

        ControlsPanel(Context ctx, AppActivity activity) {
            super(ctx, activity);
            setBackgroundColor(BACKGROUND_COLOR);
            // A ViewGroup skips onDraw by default; this flag lets the rounded border in drawBorder
            // be painted.
            setWillNotDraw(false);

            // The action code given here is what the button later passes to dispatchAction on a
            // tap.
            confirmButton = new IconButton(ctx, activity, ACTION_CONFIRM);
            addView(confirmButton);
            cancelButton = new IconButton(ctx, activity, ACTION_CANCEL);
            addView(cancelButton);
        }

        @Override
        protected String getLogTag() {
            return "DW";
        }

        // Active effect-specific control panel
        private BasePanel activePanel;

        @Override
        protected void onDraw(Canvas canvas) {
            drawBorder(canvas);
        }

        /**
         * Strokes a rounded rectangle inset from the panel edge by 1dp plus the 4dp padding.
         */
        protected void drawBorder(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            float density = getDensity();
            // At density 2 the inset is 2 px and the padding 8 px, so the rectangle sits 10 px in
            // on every side with a 10 px corner radius.
            int inset = Math.round(density); // 1dp
            int pad = Math.round(PADDING_DP * density);
            int offset = inset + pad;

            Paint p = getStrokePaint();
            p.setColor(STROKE_COLOR);
            // Set from scratch on each draw because the shared rectangle is also reused by
            // IconButton.
            bounds.set(offset, offset, w - offset, h - offset);
            float radius = density * 5.0f;
            canvas.drawRoundRect(bounds, radius, radius, p);
        }

        void setActivePanel(BasePanel panel) {
            // Passing the same instance again is a no-op; otherwise the old panel is removed
            // before the new one is added, so at most one effect panel is a child.
            if (panel == activePanel) return;
            if (activePanel != null) {
                removeView(activePanel);
            }
            activePanel = panel;
            if (activePanel != null) {
                addView(activePanel);
                // Bringing both buttons to the front keeps them drawn over the full-size effect
                // panel, and since touches go to children in reverse drawing order they also get
                // taps before the panel's touch-consuming onTouchEvent.
                bringChildToFront(confirmButton);
                bringChildToFront(cancelButton);
            }
            // A swap changes the children, so the panel is redrawn and laid out again to position
            // the new panel.
            invalidate();
            invalidateTree();
            requestLayout();
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l;
            int h = b - t;

            // At density 2, pad is 8, gutter is 8 + 6 = 14 and each button is 76 px square.
            int pad = Math.round(PADDING_DP * getDensity());
            // The gutter keeps the buttons 3dp further in than the border padding, so they sit
            // inside the drawn border.
            int gutter = pad + Math.round(3 * getDensity());
            int buttonSize = Math.round(ROW_HEIGHT_DP * getDensity());

            // Cancel button (top-left)
            int cancelLeft = gutter;
            // Cancel occupies the square from the gutter at top left; e.g. at density 2 that is
            // 14,14 to 90,90.
            int cancelTop = gutter;
            cancelButton.layout(cancelLeft, cancelTop,
                cancelLeft + buttonSize, cancelTop + buttonSize);

            // Confirm button (top-right)
            int confirmLeft = w - gutter - buttonSize;
            int confirmTop = gutter;
            // Confirm is mirrored on the right edge; e.g. for w = 400 at density 2 its left is 400
            // - 14 - 76 = 310.
            confirmButton.layout(confirmLeft, confirmTop,
                confirmLeft + buttonSize, confirmTop + buttonSize);

            // Active panel (fills remaining area)
            if (activePanel != null) {
                // The effect panel fills the padded area, the same area as the border, and so lies
                // under the buttons; the panels keep clear of the button row by centering their
                // sliders or, for color balance, by a minimum top.
                int px = pad;
                int py = pad;
                int pw = w - pad * 2;
                int ph = h - pad * 2;
                activePanel.layout(px, py, px + pw, py + ph);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Consuming every touch that no child took keeps taps on the panel background from
            // reaching views beneath the overlay.
            return true;
        }

    }

    /**
     * Rounded action button (confirm or cancel) drawn with an icon glyph.
     */
    private class IconButton extends BaseButton {

        /**
         * Holds ACTION_CONFIRM or ACTION_CANCEL; it picks the glyph at construction and is sent to
         * dispatchAction on a single tap.
         */
        private final int iconKind;
        private final GestureDetector gestureDetector;
        private final char[] iconChars;
        private final Paint iconPaint;

        protected IconButton(Context ctx, AppActivity activity, int iconKind) {
            super(ctx, activity);
            this.iconKind = iconKind;
            // The detector receives every event from onTouchEvent and turns it into pressed-state
            // changes and the tap action.
            this.gestureDetector = createGestureDetector(ctx);

            FontManager fm = AppServices.getFontManager();
            IconGlyphs fr = fm.getFontRegistry();
            // The glyph is found by name in the app's icon registry, and that index is then turned
            // into the character drawn with the icon typeface.
            int cp = fr.indexOf(iconKind == ACTION_CONFIRM ? "fa-check" : "fa-times-circle");
            int glyph = fr.getGlyphChar(cp);
            // One-character buffer so onDraw can draw the glyph with the char-array overload of
            // drawText.
            iconChars = new char[] { (char) glyph };
            iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            iconPaint.setStyle(Paint.Style.FILL);
            Typeface fa = fm.getFontAwesome(Typeface.NORMAL);
            iconPaint.setTypeface(fa);
            iconPaint.setTextAlign(Paint.Align.CENTER);
        }

        /**
         * A press lights the button in onDown; only a completed single tap, not a scroll or long
         * press, clears it and sends the action.
         */
        private GestureDetector createGestureDetector(Context ctx) {
            return new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true from onDown is what lets the detector go on to report
                    // onSingleTapUp for this gesture.
                    setPressed(true);
                    invalidate();
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    setPressed(false);
                    invalidate();
                    // Runs on the outer view, so a tap hides the panel and updates the controller
                    // just like dispatchAction(ACTION_CONFIRM or ACTION_CANCEL).
                    dispatchAction(iconKind);
                    return true;
                }
            });
        }

        @Override
        protected String getLogTag() {
            return "EB";
        }

        /** Draw the button background (stroke + fill). */
        void drawButton(Canvas canvas, boolean pressed) {
            int w = getWidth();
            int h = getHeight();
            float density = getDensity();
            // The gradient size comes from the 38dp control size, not the actual view height, e.g.
            // 76 px at density 2; the rectangle itself uses the real width and height.
            int size = Math.round(CONTROL_SIZE_DP * getDensity());

            Paint p = getFillPaint();
            p.setColor(0xFF000000);
            // A pressed button gets a flat opaque black fill; otherwise the gradient shader
            // replaces the color across the fill.
            if (pressed) {
                p.setShader(null);
            } else {
                p.setShader(createGradient(size));
            }
            // Insetting by 1.5dp lets the 3dp outline, centered on this edge, reach exactly to the
            // view border without being clipped.
            bounds.set(1.5f * density, 1.5f * density,
                w - 1.5f * density, h - 1.5f * density);
            // Corner radius scales with the control size, e.g. 76 / 12 = about 6.3 px at density
            // 2.
            float radius = size / 12.0f;

            // Stroke
            Paint sp = getStrokePaint();
            // This color and 3dp width hold only for this draw; the next getStrokePaint call
            // restores the 2dp width.
            sp.setColor(0xFF505050);
            sp.setStrokeWidth(3.0f * density);
            sp.setShader(null);
            // The outline is drawn before the fill, so the fill covers its inner half and only a
            // 1.5dp darker rim shows outside the button face.
            canvas.drawRoundRect(bounds, radius, radius, sp);
            // Fill
            canvas.drawRoundRect(bounds, radius, radius, p);
            // The shader is cleared after use because the fill paint is shared with CaptionView,
            // which would otherwise draw text with the gradient.
            p.setShader(null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Pressed state comes from the view's own flag, which the gesture listener sets and
            // onTouchEvent clears.
            boolean pressed = isPressed();
            drawButton(canvas, pressed);

            // Draw icon glyph centered
            int w = getWidth();
            int h = getHeight();
            float density = getDensity();
            int buttonSize = Math.min(w, h);
            // The glyph is sized from density, e.g. 44 px at density 2, and is not scaled to the
            // button size.
            int textSize = Math.round(ICON_TEXT_SIZE_DP * density);

            Paint p = this.iconPaint;
            p.setColor(pressed ? 0xC0FFFF00 : STROKE_COLOR);
            p.setTextSize(textSize);

            Paint.FontMetrics fm = EffectControlsView.this.fontMetrics;
            p.getFontMetrics(fm);
            // Baseline that centers the glyph's ascent-to-descent box vertically; e.g. h = 76,
            // ascent -40, descent 10 gives (76 + 10 + 40) / 2 - 10 = 53, so the glyph spans 13 to
            // 63 around the center 38.
            int cy = Math.round((h + fm.descent - fm.ascent) / 2f - fm.descent);
            canvas.drawText(iconChars, 0, 1, w / 2f, cy, p);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            // Lifting, cancelling or any second finger going down or up drops the pressed look
            // before the event reaches the detector.
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    // A tap still fires after this reset on ACTION_UP, because onSingleTapUp runs
                    // inside the detector call below.
                    setPressed(false);
                    invalidate();
                    break;
            }
            // Any exception thrown while the detector handles the event is caught and dropped, so
            // it does not leave this touch handler.
            try {
                gestureDetector.onTouchEvent(event);
            } catch (Exception e) {
                // ignore
            }
            // Always claiming the event keeps the whole gesture, up to ACTION_UP, coming to this
            // button.
            return true;
        }

    }

    /** Text label shown under a slider. */
    private class CaptionView extends BaseButton {

        private final String text;

        protected CaptionView(Context ctx, AppActivity activity, int textRes) {
            super(ctx, activity);
            // The string is looked up once here; a resource id with no string would throw during
            // construction.
            this.text = ctx.getResources().getString(textRes);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            float density = getDensity();

            Paint p = getFillPaint();
            // The shared fill paint keeps no text settings of its own, so typeface, color, scale,
            // size and alignment are all set here before measuring.
            p.setTypeface(Typeface.DEFAULT);
            p.setColor(TEXT_COLOR);
            // Scale is reset before measuring so a squeeze left from an earlier draw does not
            // distort the width check.
            p.setTextScaleX(1);
            p.setTextSize(Math.round(CAPTION_TEXT_SIZE_DP * density));
            p.setTextAlign(Paint.Align.CENTER);
            // Center text vertically
            Paint.FontMetrics fm = EffectControlsView.this.fontMetrics;
            p.getFontMetrics(fm);
            // Same centering as the icon baseline: half of height plus the text's full
            // ascent-to-descent box, less the descent.
            float captionCenterY = (h + fm.descent - fm.ascent) / 2f - fm.descent;
            int cy = Math.round(captionCenterY);
            float textW = p.measureText(text);
            // Text wider than the view is squeezed horizontally to fit; e.g. 400 px of text in a
            // 372 px view gets a scale of 0.93.
            if (textW > w) {
                p.setTextScaleX(w / textW);
            }
            canvas.drawText(text, w >> 1, cy, p);
            // Restores normal scale so later users of the shared fill paint are not squeezed.
            p.setTextScaleX(1);
        }

        @Override
        protected String getLogTag() {
            return "CP";
        }
    }

    /** Base class for effect-specific control panels. */
    private abstract class BasePanel extends BaseFilterView {

        protected BasePanel(Context ctx, AppActivity activity) {
            super(ctx, activity);
            // Lets panel subclasses draw, since a ViewGroup skips onDraw by default.
            setWillNotDraw(false);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Consume touches to prevent propagation to parent
            return true;
        }

        @Override
        protected String getLogTag() {
            return "AP";
        }
    }

    // ── Effect-specific control panels ──

    private class BrightnessContrastPanel extends BasePanel {

        final BarSlider brightnessSlider;
        final CaptionView brightnessCaption;
        final BarSlider contrastSlider;
        final CaptionView contrastCaption;

        /**
         * Builds two sliders with captions, connects each to the BRIGHTNESS_CONTRAST rule and
         * finally places both from the stored values.
         */
        protected BrightnessContrastPanel(Context ctx, AppActivity activity) {
            super(ctx, activity);

            brightnessSlider = new BarSlider(ctx, activity, 12, 1);
            brightnessSlider.setHashDivCount(24);
            brightnessSlider.setFireOnRelease(true);
            addView(brightnessSlider);

            brightnessCaption = new CaptionView(ctx, activity, R.string.adj_cap_brightness);
            addView(brightnessCaption);

            contrastSlider = new BarSlider(ctx, activity, 12, 1);
            contrastSlider.setHashDivCount(24);
            contrastSlider.setFireOnRelease(true);
            addView(contrastSlider);

            contrastCaption = new CaptionView(ctx, activity, R.string.adj_cap_contrast);
            addView(contrastCaption);

            // Only changes flagged as user-made send an edit; a change reported with userChange
            // false does nothing.
            brightnessSlider.addListener(new ChangeListener() {
                @Override
                public void onValueChanged(Object source, float value, boolean userChange) {
                    if (userChange) applyBrightness(value);
                }
            });

            contrastSlider.addListener(new ChangeListener() {
                @Override
                public void onValueChanged(Object source, float value, boolean userChange) {
                    if (userChange) applyContrast(value);
                }
            });

            // Runs after the listeners are added; if the session has no rules or no
            // BRIGHTNESS_CONTRAST rule, the sliders keep their initial position.
            refreshBrightness();
            refreshContrast();
        }

        private void applyBrightness(float sliderVal) {
            // Maps slider 0..1 onto -0.75..0.75; e.g. 0 gives -0.75, 0.5 gives 0 and 1 gives 0.75,
            // the inverse of refreshBrightness.
            float brightness = -0.75f + sliderVal * 1.5f;
            // The edit works on the session returned by EditCodec.copyText of the holder's
            // session, not on the holder's session itself.
            EditSession session = EditCodec.copyText(getSourceHolder().getSession());
            // Nothing is sent when there is no session or it has no rules.
            if (session == null || !session.hasRules()) return;
            List<Effect> effects = session.getRules();
            // Nothing is sent if the session has no BRIGHTNESS_CONTRAST rule, so a slider moved
            // then leaves the image unchanged.
            Effect ref = EffectController.find(effects, EffectType.BRIGHTNESS_CONTRAST);
            if (ref == null) return;
            ref.spacing = brightness;
            // The list entry is replaced by EditCodec.copyStyle of the edited rule at the same
            // index.
            effects.set(effects.indexOf(ref), EditCodec.copyStyle(ref));
            // The cache field is computed from the session after the rule change; computing it
            // before the assignment above would use the old value.
            session.cache = EditCodec.hashTextSpan(session);
            // The host is passed along with the session; on success the host view tree is
            // invalidated so the new image is drawn.
            getSourceHolder().applyEdit(session, host, new ResultCallback<CachedImage>() {
                @Override public void onSuccess(CachedImage result) { host.invalidateTree(); }
                // A failed edit is ignored; the slider stays at the new position even though the
                // image did not change.
                @Override public void onFailure(int code, String message) {}
            });
        }

        private void applyContrast(float sliderVal) {
            // Same -0.75..0.75 mapping as brightness, but written to the rule's padding field,
            // which refreshContrast reads back.
            float contrast = -0.75f + sliderVal * 1.5f;
            EditSession session = EditCodec.copyText(getSourceHolder().getSession());
            if (session == null || !session.hasRules()) return;
            List<Effect> effects = session.getRules();
            Effect ref = EffectController.find(effects, EffectType.BRIGHTNESS_CONTRAST);
            if (ref == null) return;
            // Brightness and contrast share one rule: brightness lives in spacing and contrast in
            // padding.
            ref.padding = contrast;
            effects.set(effects.indexOf(ref), EditCodec.copyStyle(ref));
            session.cache = EditCodec.hashTextSpan(session);
            getSourceHolder().applyEdit(session, host, new ResultCallback<CachedImage>() {
                @Override public void onSuccess(CachedImage result) { host.invalidateTree(); }
                @Override public void onFailure(int code, String message) {}
            });
        }

        private void refreshBrightness() {
            // Reads the holder's session directly since nothing is edited, only read.
            EditSession session = getSourceHolder().getSession();
            if (session == null || !session.hasRules()) return;
            Effect ref = EffectController.find(session.getRules(), EffectType.BRIGHTNESS_CONTRAST);
            if (ref == null) return;
            // Maps a stored value in -0.75..0.75 onto slider 0..1. A value of 0 gives 0.5 and -0.75
            // gives 0.
            brightnessSlider.setPos((0.75f + ref.spacing) / 1.5f);
        }

        private void refreshContrast() {
            EditSession session = getSourceHolder().getSession();
            if (session == null || !session.hasRules()) return;
            Effect ref = EffectController.find(session.getRules(), EffectType.BRIGHTNESS_CONTRAST);
            if (ref == null) return;
            // Inverse of applyContrast; e.g. padding 0.3 gives (0.75 + 0.3) / 1.5 = 0.7.
            contrastSlider.setPos((0.75f + ref.padding) / 1.5f);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l;
            int h = b - t;
            float density = getDensity();
            // Each slider is 38dp tall and 93% of the panel width; e.g. w = 400 at density 2 gives
            // a 372 by 76 px slider with left edge 14.
            int sliderH = Math.round(CONTROL_SIZE_DP * density);
            int sliderW = Math.round(w * 0.93f);
            int capH = Math.round(SLIDER_HEIGHT_DP * density);
            int capGap = Math.round(5 * density);
            int gap = Math.round(20 * density);
            int totalH = sliderH * 2 + gap;
            // The two sliders and the gap between them are centered vertically; e.g. h = 500,
            // totalH = 76 * 2 + 40 = 192 gives top 154. The caption heights are not part of
            // totalH.
            int top = (h - totalH) >> 1;
            int left = (w - sliderW) >> 1;
            brightnessSlider.layout(left, top, left + sliderW, top + sliderH);
            // Each caption starts 5dp above the slider's bottom, overlapping it; e.g. 154 + 76 -
            // 10 = 220, 38 px tall.
            int capTop = top + sliderH - capGap;
            brightnessCaption.layout(left, capTop, left + sliderW, capTop + capH);
            // The second slider starts a full gap below the first caption, e.g. 220 + 38 + 40 =
            // 298.
            int c2Top = capTop + capH + gap;
            contrastSlider.layout(left, c2Top, left + sliderW, c2Top + sliderH);
            int cap2Top = c2Top + sliderH - capGap;
            contrastCaption.layout(left, cap2Top, left + sliderW, cap2Top + capH);
        }
    }

    private class BlurPanel extends BasePanel {

        final BarSlider blurSlider;
        final CaptionView blurCaption;

        protected BlurPanel(Context ctx, AppActivity activity) {
            super(ctx, activity);

            blurSlider = new BarSlider(ctx, activity, 12, 1);
            blurSlider.setHashDivCount(24);
            blurSlider.setFireOnRelease(true);
            addView(blurSlider);

            blurCaption = new CaptionView(ctx, activity, R.string.adj_cap_blur);
            addView(blurCaption);

            blurSlider.addListener(new ChangeListener() {
                @Override
                public void onValueChanged(Object source, float value, boolean userChange) {
                    if (userChange) applyBlur(value);
                }
            });

            refreshBlur();
        }

        private void applyBlur(float sliderVal) {
            // Maps slider 0..1 onto 1..25; e.g. 0 gives 1, 0.5 gives 13 and 1 gives 25, kept in
            // the BLUR rule's spacing field.
            float blur = 1 + sliderVal * 24;
            EditSession session = EditCodec.copyText(getSourceHolder().getSession());
            if (session == null || !session.hasRules()) return;
            List<Effect> effects = session.getRules();
            Effect ref = EffectController.find(effects, EffectType.BLUR);
            if (ref == null) return;
            ref.spacing = blur;
            effects.set(effects.indexOf(ref), EditCodec.copyStyle(ref));
            session.cache = EditCodec.hashTextSpan(session);
            getSourceHolder().applyEdit(session, host, new ResultCallback<CachedImage>() {
                @Override public void onSuccess(CachedImage result) { host.invalidateTree(); }
                @Override public void onFailure(int code, String message) {}
            });
        }

        private void refreshBlur() {
            EditSession session = getSourceHolder().getSession();
            if (session == null || !session.hasRules()) return;
            Effect ref = EffectController.find(session.getRules(), EffectType.BLUR);
            // Inverse of applyBlur, e.g. spacing 13 gives (13 - 1) / 24 = 0.5; with no BLUR rule
            // the slider keeps its initial position.
            if (ref != null) blurSlider.setPos((ref.spacing - 1) / 24.0f);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l;
            int h = b - t;
            float density = getDensity();
            int sliderH = Math.round(CONTROL_SIZE_DP * density);
            int sliderW = Math.round(w * 0.93f);
            int capH = Math.round(SLIDER_HEIGHT_DP * density);
            int capGap = Math.round(5 * density);
            // One slider centered vertically with its caption hanging below it; e.g. h = 500 and a
            // 76 px slider gives top 212.
            int top = (h - sliderH) >> 1;
            int left = (w - sliderW) >> 1;
            blurSlider.layout(left, top, left + sliderW, top + sliderH);
            int capTop = top + sliderH - capGap;
            blurCaption.layout(left, capTop, left + sliderW, capTop + capH);
        }
    }

    private class ThresholdPanel extends BasePanel {

        final BarSlider thresholdSlider;
        final CaptionView thresholdCaption;

        protected ThresholdPanel(Context ctx, AppActivity activity) {
            super(ctx, activity);

            thresholdSlider = new BarSlider(ctx, activity, 12, 1);
            thresholdSlider.setHashDivCount(20);
            thresholdSlider.setFireOnRelease(true);
            addView(thresholdSlider);

            thresholdCaption = new CaptionView(ctx, activity, R.string.adj_cap_threshold);
            addView(thresholdCaption);

            thresholdSlider.addListener(new ChangeListener() {
                @Override
                public void onValueChanged(Object source, float value, boolean userChange) {
                    if (userChange) applyThreshold(value);
                }
            });

            refreshThreshold();
        }

        private void applyThreshold(float sliderVal) {
            // Maps slider 0..1 onto 24..232; e.g. 0.5 gives 24 + 104 = 128, stored in the
            // THRESHOLD rule's spacing field.
            float threshold = 24 + sliderVal * 208;
            EditSession session = EditCodec.copyText(getSourceHolder().getSession());
            if (session == null || !session.hasRules()) return;
            List<Effect> effects = session.getRules();
            Effect ref = EffectController.find(effects, EffectType.THRESHOLD);
            if (ref == null) return;
            ref.spacing = threshold;
            effects.set(effects.indexOf(ref), EditCodec.copyStyle(ref));
            session.cache = EditCodec.hashTextSpan(session);
            getSourceHolder().applyEdit(session, host, new ResultCallback<CachedImage>() {
                @Override public void onSuccess(CachedImage result) { host.invalidateTree(); }
                @Override public void onFailure(int code, String message) {}
            });
        }

        private void refreshThreshold() {
            EditSession session = getSourceHolder().getSession();
            if (session == null || !session.hasRules()) return;
            Effect ref = EffectController.find(session.getRules(), EffectType.THRESHOLD);
            // Inverse of applyThreshold, e.g. 128 gives (128 - 24) / 208 = 0.5.
            if (ref != null) thresholdSlider.setPos((ref.spacing - 24) / 208.0f);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l;
            int h = b - t;
            float density = getDensity();
            int sliderH = Math.round(CONTROL_SIZE_DP * density);
            int sliderW = Math.round(w * 0.93f);
            int capH = Math.round(SLIDER_HEIGHT_DP * density);
            int capGap = Math.round(5 * density);
            int top = (h - sliderH) >> 1;
            int left = (w - sliderW) >> 1;
            thresholdSlider.layout(left, top, left + sliderW, top + sliderH);
            int capTop = top + sliderH - capGap;
            thresholdCaption.layout(left, capTop, left + sliderW, capTop + capH);
        }
    }

    private class PosterizePanel extends BasePanel {

        final BarSlider levelSlider;
        final CaptionView levelCaption;

        protected PosterizePanel(Context ctx, AppActivity activity) {
            super(ctx, activity);

            levelSlider = new BarSlider(ctx, activity, 12, 1);
            levelSlider.setHashDivCount(16);
            levelSlider.setFireOnRelease(true);
            addView(levelSlider);

            levelCaption = new CaptionView(ctx, activity, R.string.adj_cap_posterize);
            addView(levelCaption);

            levelSlider.addListener(new ChangeListener() {
                @Override
                public void onValueChanged(Object source, float value, boolean userChange) {
                    if (userChange) applyLevels(value);
                }
            });

            refreshLevels();
        }

        private void applyLevels(float sliderVal) {
            // Maps slider 0..1 onto whole numbers 8..127; e.g. 0.5 gives 8 + Math.round(59.5) =
            // 68, and 1 gives 127.
            int levels = 8 + Math.round(sliderVal * 119);
            EditSession session = EditCodec.copyText(getSourceHolder().getSession());
            if (session == null || !session.hasRules()) return;
            List<Effect> effects = session.getRules();
            Effect ref = EffectController.find(effects, EffectType.POSTERIZE);
            if (ref == null) return;
            // The level count is stored in the POSTERIZE rule's lineCount field, which
            // refreshLevels reads back.
            ref.lineCount = levels;
            effects.set(effects.indexOf(ref), EditCodec.copyStyle(ref));
            session.cache = EditCodec.hashTextSpan(session);
            getSourceHolder().applyEdit(session, host, new ResultCallback<CachedImage>() {
                @Override public void onSuccess(CachedImage result) { host.invalidateTree(); }
                @Override public void onFailure(int code, String message) {}
            });
        }

        private void refreshLevels() {
            EditSession session = getSourceHolder().getSession();
            if (session == null || !session.hasRules()) return;
            Effect ref = EffectController.find(session.getRules(), EffectType.POSTERIZE);
            // Divides by 119.0f, so with levels 8..127 the slider position lands in 0..1.
            if (ref != null) levelSlider.setPos((ref.lineCount - 8) / 119.0f);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l;
            int h = b - t;
            float density = getDensity();
            int sliderH = Math.round(CONTROL_SIZE_DP * density);
            int sliderW = Math.round(w * 0.93f);
            int capH = Math.round(SLIDER_HEIGHT_DP * density);
            int capGap = Math.round(5 * density);
            int top = (h - sliderH) >> 1;
            int left = (w - sliderW) >> 1;
            levelSlider.layout(left, top, left + sliderW, top + sliderH);
            int capTop = top + sliderH - capGap;
            levelCaption.layout(left, capTop, left + sliderW, capTop + capH);
        }
    }

    private class ColorBalancePanel extends BasePanel {

        /**
         * Three color bars share the COLOR_BALANCE rule, each writing its own field: spacing,
         * padding and radius.
         */
        private static final int ROW_GAP_DP = 14;
        final BarSlider cyanRedSlider;
        final BarSlider magentaGreenSlider;
        final BarSlider yellowBlueSlider;

        protected ColorBalancePanel(Context ctx, AppActivity activity) {
            super(ctx, activity);

            // Each bar gets a color so the three axes can be told apart; this panel has no
            // captions.
            cyanRedSlider = new BarSlider(ctx, activity, 14, 1);
            cyanRedSlider.setBarColor(0xFFFF0000);
            cyanRedSlider.setHashDivCount(24);
            cyanRedSlider.setFireOnRelease(true);
            addView(cyanRedSlider);

            magentaGreenSlider = new BarSlider(ctx, activity, 14, 1);
            magentaGreenSlider.setBarColor(0xFF00FF00);
            magentaGreenSlider.setHashDivCount(24);
            magentaGreenSlider.setFireOnRelease(true);
            addView(magentaGreenSlider);

            yellowBlueSlider = new BarSlider(ctx, activity, 14, 1);
            yellowBlueSlider.setBarColor(0xFF0000FF);
            yellowBlueSlider.setHashDivCount(24);
            yellowBlueSlider.setFireOnRelease(true);
            addView(yellowBlueSlider);

            cyanRedSlider.addListener(new ChangeListener() {
                @Override
                public void onValueChanged(Object source, float value, boolean userChange) {
                    if (userChange) applyCyanRed(value);
                }
            });

            magentaGreenSlider.addListener(new ChangeListener() {
                @Override
                public void onValueChanged(Object source, float value, boolean userChange) {
                    if (userChange) applyMagentaGreen(value);
                }
            });

            yellowBlueSlider.addListener(new ChangeListener() {
                @Override
                public void onValueChanged(Object source, float value, boolean userChange) {
                    if (userChange) applyYellowBlue(value);
                }
            });

            refreshCyanRed();
            refreshMagentaGreen();
            refreshYellowBlue();
        }

        private void applyCyanRed(float sliderVal) {
            // Maps slider 0..1 onto -1..1; e.g. 0 gives -1, 0.5 gives 0 and 1 gives 1. The same
            // mapping is used by all three color sliders.
            float val = -1 + sliderVal * 2;
            EditSession session = EditCodec.copyText(getSourceHolder().getSession());
            if (session == null || !session.hasRules()) return;
            List<Effect> effects = session.getRules();
            Effect ref = EffectController.find(effects, EffectType.COLOR_BALANCE);
            if (ref == null) return;
            ref.spacing = val;
            effects.set(effects.indexOf(ref), EditCodec.copyStyle(ref));
            session.cache = EditCodec.hashTextSpan(session);
            getSourceHolder().applyEdit(session, host, new ResultCallback<CachedImage>() {
                @Override public void onSuccess(CachedImage result) { host.invalidateTree(); }
                @Override public void onFailure(int code, String message) {}
            });
        }

        private void applyMagentaGreen(float sliderVal) {
            float val = -1 + sliderVal * 2;
            EditSession session = EditCodec.copyText(getSourceHolder().getSession());
            if (session == null || !session.hasRules()) return;
            List<Effect> effects = session.getRules();
            Effect ref = EffectController.find(effects, EffectType.COLOR_BALANCE);
            if (ref == null) return;
            // Second axis, written to the COLOR_BALANCE rule's padding field.
            ref.padding = val;
            effects.set(effects.indexOf(ref), EditCodec.copyStyle(ref));
            session.cache = EditCodec.hashTextSpan(session);
            getSourceHolder().applyEdit(session, host, new ResultCallback<CachedImage>() {
                @Override public void onSuccess(CachedImage result) { host.invalidateTree(); }
                @Override public void onFailure(int code, String message) {}
            });
        }

        private void applyYellowBlue(float sliderVal) {
            float val = -1 + sliderVal * 2;
            EditSession session = EditCodec.copyText(getSourceHolder().getSession());
            if (session == null || !session.hasRules()) return;
            List<Effect> effects = session.getRules();
            Effect ref = EffectController.find(effects, EffectType.COLOR_BALANCE);
            if (ref == null) return;
            // Third axis, written to the COLOR_BALANCE rule's radius field.
            ref.radius = val;
            effects.set(effects.indexOf(ref), EditCodec.copyStyle(ref));
            session.cache = EditCodec.hashTextSpan(session);
            getSourceHolder().applyEdit(session, host, new ResultCallback<CachedImage>() {
                @Override public void onSuccess(CachedImage result) { host.invalidateTree(); }
                @Override public void onFailure(int code, String message) {}
            });
        }

        private void refreshCyanRed() {
            EditSession session = getSourceHolder().getSession();
            if (session == null || !session.hasRules()) return;
            Effect ref = EffectController.find(session.getRules(), EffectType.COLOR_BALANCE);
            // Inverse of the -1..1 mapping, e.g. spacing -0.5 gives (1 - 0.5) / 2 = 0.25.
            if (ref != null) cyanRedSlider.setPos((1 + ref.spacing) / 2.0f);
        }

        private void refreshMagentaGreen() {
            EditSession session = getSourceHolder().getSession();
            if (session == null || !session.hasRules()) return;
            Effect ref = EffectController.find(session.getRules(), EffectType.COLOR_BALANCE);
            if (ref != null) magentaGreenSlider.setPos((1 + ref.padding) / 2.0f);
        }

        private void refreshYellowBlue() {
            EditSession session = getSourceHolder().getSession();
            if (session == null || !session.hasRules()) return;
            Effect ref = EffectController.find(session.getRules(), EffectType.COLOR_BALANCE);
            if (ref != null) yellowBlueSlider.setPos((1 + ref.radius) / 2.0f);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l;
            int h = b - t;
            float density = getDensity();
            int sliderH = Math.round(CONTROL_SIZE_DP * density);
            int sliderW = Math.round(w * 0.93f);
            int gap = Math.round(14 * density);
            int totalH = sliderH * 3 + gap * 2;
            // Centers the three bars but never starts them higher than one button size plus 12dp,
            // which keeps them below the cancel and confirm buttons; e.g. at density 2 with h =
            // 400, (400 - 284) / 2 = 58 is raised to 76 + 24 = 100.
            int top = Math.max((h - totalH) >> 1, Math.round(CONTROL_SIZE_DP * density) + Math.round(12 * density));
            int left = (w - sliderW) >> 1;
            cyanRedSlider.layout(left, top, left + sliderW, top + sliderH);
            // Bars are stacked one bar height plus one gap apart; e.g. at density 2 with top 100
            // they start at 100, 204 and 308.
            magentaGreenSlider.layout(left, top + sliderH + gap, left + sliderW, top + sliderH * 2 + gap);
            yellowBlueSlider.layout(left, top + sliderH * 2 + gap * 2, left + sliderW, top + sliderH * 3 + gap * 2);
        }
    }

    private class TemperaturePanel extends BasePanel {

        final BarSlider temperatureSlider;
        final CaptionView temperatureCaption;

        protected TemperaturePanel(Context ctx, AppActivity activity) {
            super(ctx, activity);

            temperatureSlider = new BarSlider(ctx, activity, 12, 1);
            temperatureSlider.setHashDivCount(20);
            temperatureSlider.setFireOnRelease(true);
            addView(temperatureSlider);

            temperatureCaption = new CaptionView(ctx, activity, R.string.adj_cap_temperature);
            addView(temperatureCaption);

            temperatureSlider.addListener(new ChangeListener() {
                @Override
                public void onValueChanged(Object source, float value, boolean userChange) {
                    if (userChange) applyTemperature(value);
                }
            });

            refreshTemperature();
        }

        private void applyTemperature(float sliderVal) {
            // Maps slider 0..1 onto -0.15..0.15; e.g. 0.5 gives 0 and 1 gives 0.15, stored in the
            // TEMPERATURE rule's spacing field.
            float temp = -0.15f + sliderVal * 0.3f;
            EditSession session = EditCodec.copyText(getSourceHolder().getSession());
            if (session == null || !session.hasRules()) return;
            List<Effect> effects = session.getRules();
            Effect ref = EffectController.find(effects, EffectType.TEMPERATURE);
            if (ref == null) return;
            ref.spacing = temp;
            effects.set(effects.indexOf(ref), EditCodec.copyStyle(ref));
            session.cache = EditCodec.hashTextSpan(session);
            getSourceHolder().applyEdit(session, host, new ResultCallback<CachedImage>() {
                @Override public void onSuccess(CachedImage result) { host.invalidateTree(); }
                @Override public void onFailure(int code, String message) {}
            });
        }

        private void refreshTemperature() {
            EditSession session = getSourceHolder().getSession();
            if (session == null || !session.hasRules()) return;
            Effect ref = EffectController.find(session.getRules(), EffectType.TEMPERATURE);
            // Inverse of applyTemperature, e.g. spacing 0.075 gives (0.15 + 0.075) / 0.3 = 0.75.
            if (ref != null) temperatureSlider.setPos((0.15f + ref.spacing) / 0.3f);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l;
            int h = b - t;
            float density = getDensity();
            int sliderH = Math.round(CONTROL_SIZE_DP * density);
            int sliderW = Math.round(w * 0.93f);
            int capH = Math.round(SLIDER_HEIGHT_DP * density);
            int capGap = Math.round(5 * density);
            int top = (h - sliderH) >> 1;
            int left = (w - sliderW) >> 1;
            temperatureSlider.layout(left, top, left + sliderW, top + sliderH);
            int capTop = top + sliderH - capGap;
            temperatureCaption.layout(left, capTop, left + sliderW, capTop + capH);
        }
    }

    private class SepiaPanel extends BasePanel {

        final BarSlider shadeSlider;
        final CaptionView shadeCaption;
        final BarSlider saturationSlider;
        final CaptionView saturationCaption;

        protected SepiaPanel(Context ctx, AppActivity activity) {
            super(ctx, activity);

            shadeSlider = new BarSlider(ctx, activity, 12, 1);
            shadeSlider.setHashDivCount(20);
            shadeSlider.setFireOnRelease(true);
            addView(shadeSlider);

            shadeCaption = new CaptionView(ctx, activity, R.string.adj_cap_shade);
            addView(shadeCaption);

            saturationSlider = new BarSlider(ctx, activity, 12, 1);
            saturationSlider.setHashDivCount(20);
            saturationSlider.setFireOnRelease(true);
            addView(saturationSlider);

            saturationCaption = new CaptionView(ctx, activity, R.string.adj_cap_saturation);
            addView(saturationCaption);

            shadeSlider.addListener(new ChangeListener() {
                @Override
                public void onValueChanged(Object source, float value, boolean userChange) {
                    if (userChange) applyShade(value);
                }
            });

            saturationSlider.addListener(new ChangeListener() {
                @Override
                public void onValueChanged(Object source, float value, boolean userChange) {
                    if (userChange) applySaturation(value);
                }
            });

            refreshShade();
            refreshSaturation();
        }

        private void applyShade(float sliderVal) {
            // Maps slider 0..1 onto 0..0.5 for the SEPIA rule's spacing field; e.g. 0.6 gives 0.3.
            float shade = sliderVal * 0.5f;
            EditSession session = EditCodec.copyText(getSourceHolder().getSession());
            if (session == null || !session.hasRules()) return;
            List<Effect> effects = session.getRules();
            Effect ref = EffectController.find(effects, EffectType.SEPIA);
            if (ref == null) return;
            ref.spacing = shade;
            effects.set(effects.indexOf(ref), EditCodec.copyStyle(ref));
            session.cache = EditCodec.hashTextSpan(session);
            getSourceHolder().applyEdit(session, host, new ResultCallback<CachedImage>() {
                @Override public void onSuccess(CachedImage result) { host.invalidateTree(); }
                @Override public void onFailure(int code, String message) {}
            });
        }

        private void applySaturation(float sliderVal) {
            EditSession session = EditCodec.copyText(getSourceHolder().getSession());
            if (session == null || !session.hasRules()) return;
            List<Effect> effects = session.getRules();
            Effect ref = EffectController.find(effects, EffectType.SEPIA);
            if (ref == null) return;
            // The slider position is stored unchanged in the SEPIA rule's padding field, so its
            // range is 0..1.
            ref.padding = sliderVal;
            effects.set(effects.indexOf(ref), EditCodec.copyStyle(ref));
            session.cache = EditCodec.hashTextSpan(session);
            getSourceHolder().applyEdit(session, host, new ResultCallback<CachedImage>() {
                @Override public void onSuccess(CachedImage result) { host.invalidateTree(); }
                @Override public void onFailure(int code, String message) {}
            });
        }

        private void refreshShade() {
            EditSession session = getSourceHolder().getSession();
            if (session == null || !session.hasRules()) return;
            Effect ref = EffectController.find(session.getRules(), EffectType.SEPIA);
            // Inverse of applyShade, e.g. spacing 0.3 gives 0.3 / 0.5 = 0.6.
            if (ref != null) shadeSlider.setPos(ref.spacing / 0.5f);
        }

        private void refreshSaturation() {
            EditSession session = getSourceHolder().getSession();
            if (session == null || !session.hasRules()) return;
            Effect ref = EffectController.find(session.getRules(), EffectType.SEPIA);
            // Saturation needs no conversion because applySaturation stores the slider position as
            // it is.
            if (ref != null) saturationSlider.setPos(ref.padding);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l;
            int h = b - t;
            float density = getDensity();
            int sliderH = Math.round(CONTROL_SIZE_DP * density);
            int sliderW = Math.round(w * 0.93f);
            int capH = Math.round(SLIDER_HEIGHT_DP * density);
            int capGap = Math.round(5 * density);
            int gap = Math.round(20 * density);
            int totalH = sliderH * 2 + gap;
            // Same two-slider arrangement as brightness and contrast: the pair and one 20dp gap
            // are centered, with each caption overlapping its slider's bottom by 5dp.
            int top = (h - totalH) >> 1;
            int left = (w - sliderW) >> 1;
            shadeSlider.layout(left, top, left + sliderW, top + sliderH);
            int c1Top = top + sliderH - capGap;
            shadeCaption.layout(left, c1Top, left + sliderW, c1Top + capH);
            // The second slider starts a gap below the first caption; e.g. at density 2 with top
            // 154, the caption starts at 220 and the slider at 220 + 38 + 40 = 298.
            int s2Top = c1Top + capH + gap;
            saturationSlider.layout(left, s2Top, left + sliderW, s2Top + sliderH);
            int c2Top = s2Top + sliderH - capGap;
            saturationCaption.layout(left, c2Top, left + sliderW, c2Top + capH);
        }
    }
}
