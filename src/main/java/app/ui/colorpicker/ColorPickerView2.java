/*
 * Builds a color-picking pane: a 7×7 swatch palette with three modes (a hue and brightness grid, a
 * gray ramp, and the document's favorites), a preview swatch, mode buttons, and sliders for alpha,
 * saturation and hue. The chosen color is held by a ColorSink. Palette taps and alpha-slider moves
 * write to it; refresh and a click on the preview read it back into slider positions and a mode.
 * The palette reads the browsed hue and saturation from the slider positions each time it draws,
 * so slider changes and drags only need to invalidate it. onMeasure must run before layout,
 * because it fixes paletteSize, which the palette's own measure, the wide layout and the drag math
 * all use.
 */
package app.ui.colorpicker;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import app.core.AppActivity;
import app.core.BaseLayout;
import app.doodle.editor.ChangeNotifier;
import app.doodle.editor.DoodleEditor;
import digital.homelife.powerdoodle.R;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.DragConfig;
import app.ui.toolbar.DragGesture;
import app.ui.toolbar.DragListener;
import app.ui.button.ButtonClient;
import app.ui.button.GradientButton;
import app.ui.chooser.BasePane;
import app.ui.chooser.BasePaneChooser;
import app.slider.ChangeListener;
import app.slider.GradientBar;
import app.net.message.ColorSet;
import app.util.ArcMath;
import app.util.FavoriteColors;

/**
 * The outer pane's getFillPaint and getStrokePaint, reached as ColorPickerView2.this, are shared
 * by the palette and preview drawing, so each draw sets the color and shader before it uses them.
 */
public class ColorPickerView2 extends BasePane {

    /**
     * Palette drawing and tap handling switch on these values, which equal MODE_BROWSE,
     * MODE_GRAYSCALE and MODE_FAVORITES, so either set can be compared with mode.
     */
    private static final int SELECTED_BROWSE = 0;
    private static final int SELECTED_GRAYSCALE = 1;
    private static final int SELECTED_FAVORITES = 2;
    /**
     * A saturation slider position p in 0..1 maps to saturation p*0.95+0.05, giving 0.05..1.0;
     * syncFromColor applies the inverse.
     */
    private static final float SATURATION_RANGE = 0.95F;
    private static final int[] HUE_RAMP;
    private static final float MIN_SATURATION = 0.05F;
    private static final int BACKGROUND_COLOR = -10461088;
    private static final  int CELL_SPACING_DP = 2;
    private static final int [] GRAY_RAMP;
    private static final int CELL_MIN_DP = 26;
    private static final int PALETTE_PADDING_DP = 3;
    private static final int BORDER_DP = 2;
    private static final int MARGIN_DP = 5;
    private static final int EDGE_MARGIN_DP = 5;
    private static final int LABEL_PADDING_DP = 4;
    private static final int BUTTON_SIZE_DP = 38;
    private static final int STAR_SIZE_DP = 22;
    private static final int INNER_MARGIN_DP = 8;
    private static final int SMALL_BUTTON_SIZE_DP = BUTTON_SIZE_DP;
    private static final int SWATCH_MARGIN_DP = 8;
    private static final float [] ALPHA_STEPS;
    private static final int SLIDER_SIZE_DP = 38;
    private static final int MODE_BROWSE = 0;
    private static final int MODE_GRAYSCALE = 1;
    private static final int MODE_FAVORITES = 2;

    /**
     * Number of hash divisions given to the alpha, saturation and hue sliders.
     */
    private static final int HASH_DIV_COUNT = 16;

    static {

        // Thirteen stops: red at 0° in the first and last slot, and 30°, 60° … 330° between them,
        // so a gradient over them wraps from red back to red.
        final int eHues = 13;
        HUE_RAMP = new int[eHues];
        HUE_RAMP[0] = 0xFF_FF0000;
        HUE_RAMP[eHues-1] = 0xFF_FF0000;
        float[] hsv = new float[] {0, 1.0F, 1.0F};

        for (int xHue = 1, ob = 30; xHue < eHues-1; xHue++, ob += 30) {
            hsv[0] = ob;
            HUE_RAMP[xHue] = 0xFF000000 | Color.HSVToColor(hsv);
        }


        // One gray per palette cell. Slot 48 gets 0, slot 47 gets ceil(5.33)=6, and so on up to
        // slot 1 at ceil(47×5.333)=251; slot 0 is then forced to pure white.
        GRAY_RAMP = new int[49];
        float fgray = 0;
        // The pre-decrement runs the body for i = 48 down to 1, while the gray level climbs by
        // 256/48 each step.
        for (int i = 49; --i > 0; fgray += 5.3333335F) {
            int igray = 0xff & (int) Math.ceil(fgray);
            GRAY_RAMP[i] = 0xFF000000 | igray << 16 | igray << 8 | igray;  //monochrome gradient, lightest to darkest
        }
        GRAY_RAMP[0] = 0xFFFFFFFF;
        // Seven brightness levels 1, 0.875 … 0.25, the same values drawHueGrid steps through row
        // by row, so a tap in row r reproduces the swatch drawn there.
        ALPHA_STEPS = new float[7];
        float alpha = 1;
        for (int i = 0; i < 7; i++, alpha -= 0.125F) {
            ALPHA_STEPS[i] = alpha;
        }
    }

    private final int cellSize;
    private final int marginLeft;
    private final int paddingLeft;
    private final int marginEdge;
    private final int buttonSizeSmall;
    private final int starSize;
    private final GradientButton gridButton;
    private final GradientButton starButton;
    private final GradientSlider gradientSlider;
    private final int swatchMargin;
    private final int sliderSize;
    /**
     * Side of the square palette in pixels. Only onMeasure writes it; the wide layout,
     * PaletteView.onMeasure and drag setup read it, so they rely on a measure pass having run
     * first.
     */
    private int paletteSize;
    private final int cellSpacing;
    private final int paletteMargin;
    private final int borderWidth;
    private final int buttonSize;
    private final int innerMargin;
    private final ButtonClient buttonClient;
    private final PaletteView paletteView;
    private final ColorPreview previewView;
    private final GradientBar alphaSlider;
    /**
     * Smallest palette sides that fit seven cells, six gaps and two margins; the height uses the
     * larger cell size.
     */
    private final int minPaletteWidth;
    private final int minPaletteHeight;
    private final HueSliderDrawable satSlider;
    private final ThumbSliderDrawable hueSlider;
    /**
     * Scratch rectangle shared by the outer and inner views' drawing code; each user sets it fully
     * before drawing.
     */
    private final RectF tempRect = new RectF();
    /**
     * One of the MODE_ values; it starts at 0, browse.
     */
    private int mode;
    private final ColorSink colorSink;
    private final int cellSizeLarge;
    private final  DoodleEditor editor;
    /**
     * Hue bar shader cached by createHueGradient at the size of its first call; cleared on
     * configuration change.
     */
    private LinearGradient hueGradient;

    public ColorPickerView2(Context context, DoodleEditor editor, BasePaneChooser chooser, ColorSink colorSink) {
        super(context, editor, chooser, 2);
        this.editor = editor;
        this.colorSink = colorSink;
        setBackgroundColor(BACKGROUND_COLOR);
        float density = getDensity();
        // Every pixel dimension is its dp constant times density, rounded; at density 2 a cell is
        // 52 px and a large cell is 62 px.
        cellSize = Math.round(CELL_MIN_DP * density);
        cellSizeLarge = Math.round((CELL_MIN_DP+5) * density);

        cellSpacing = Math.round(CELL_SPACING_DP * density);
        paletteMargin = Math.round(PALETTE_PADDING_DP * density);
        borderWidth = Math.round(BORDER_DP * density);
        marginLeft = Math.round(MARGIN_DP * density);
        paddingLeft = Math.round(LABEL_PADDING_DP * density);
        marginEdge = Math.round(EDGE_MARGIN_DP * density);
        buttonSize = Math.round(BUTTON_SIZE_DP * density);
        innerMargin = Math.round(INNER_MARGIN_DP * density);
        buttonSizeSmall = Math.round(SMALL_BUTTON_SIZE_DP * density);
        starSize = Math.round(STAR_SIZE_DP * density);
        swatchMargin = Math.round(SWATCH_MARGIN_DP * density);
        sliderSize = Math.round(SLIDER_SIZE_DP * density);
        // At density 2, with 4 px spacing and a 6 px margin, this gives 364+24+12 = 400 px wide
        // and 434+24+12 = 470 px high.
        minPaletteWidth = 7* cellSize + 6* cellSpacing + 2* paletteMargin;
        minPaletteHeight = 7* cellSizeLarge + 6* cellSpacing + 2* paletteMargin;
        paletteView = new PaletteView(context, activity);
        addView(paletteView);



        previewView = new ColorPreview(context, activity);
        addView(previewView);
        alphaSlider = new GradientBar(context, editor.getActivity(), HASH_DIV_COUNT);
        alphaSlider.setBaseColor(0xE0E0E0);
        alphaSlider.setReversePolarity(true);
        // Position 1 corresponds to alpha 255 in the listener below.
        alphaSlider.setPos(1);
        alphaSlider.setFlags(5);
        alphaSlider.setHashDivCount(HASH_DIV_COUNT);
        addView(alphaSlider);
        satSlider = new HueSliderDrawable(context, editor.getActivity(), HASH_DIV_COUNT);

        satSlider.setReversePolarity(true);
        satSlider.setPos(1);
        satSlider.setFlags(5);
        satSlider.setHashDivCount(HASH_DIV_COUNT);

        addView(satSlider);
        hueSlider = new ThumbSliderDrawable(context, editor.getActivity(), HASH_DIV_COUNT);
        addView(hueSlider);
        // Maps button ids 0, 1 and 2 to browse, grayscale and favorites. A button reads as active
        // when its mode is current, and a tap with any other id is ignored.
        buttonClient = new ButtonClient() {
            @Override
            public boolean isButtonActive(int id) {
                boolean result = false;
                switch (id) {
                case 0:
                    result = mode == MODE_BROWSE;
                    break;
                case 1:
                    result = mode == MODE_GRAYSCALE;
                    break;
                case 2:
                    result = mode == MODE_FAVORITES;
                    break;
                }
                return result;
            }

            @Override
            public void onButtonTapped(int id) {
                int newMode;
                switch(id) {
                case 0:
                    newMode = MODE_BROWSE;
                    break;
                case 1:
                    newMode = MODE_GRAYSCALE;
                    break;
                case 2:
                    newMode = MODE_FAVORITES;
                    break;
                default:
                    return;
                }
                setMode(newMode);
            }
        };
        gridButton = new GridButton(context, activity);
        gridButton.setButtonClient(buttonClient);
        addView(gridButton);
        starButton = new StarButton(context, activity);
        starButton.setButtonClient(buttonClient);
        addView(starButton);
        gradientSlider = new GradientSlider(context, activity);
        gradientSlider.setButtonClient(buttonClient);
        addView(gradientSlider);
        // Starts hidden because the pane starts in browse mode, where the hue and saturation
        // sliders take its place.
        BaseLayout.hide(gradientSlider);

        alphaSlider.addListener(new ChangeListener() {
            @Override
            public void onValueChanged(Object sender, float value, boolean isCompleted) {
                // Replaces only the alpha byte: value 0.5 rounds to 128, so 0x80 is placed over
                // the current RGB, taken from the sink or from its default.
                int alphaValue = Math.round(value * 255);
                int argb = (alphaValue << 24) | getArgbColor() & 0xFFFFFF;
                colorSink.setColor(argb);
            }
        });

        hueSlider.addListener(new ChangeListener() {
            @Override
            public void onValueChanged(Object sender, float value, boolean isCompleted) {
                // Only a completed change repaints. The palette rereads the slider position when
                // it draws, so the value itself is not used here.
                if (isCompleted) {
                    onBrowsedHueChanged(value);

                }
            }
        });

        satSlider.addListener(new ChangeListener() {
            @Override
            public void onValueChanged(Object sender, float value, boolean isCompleted) {
                if (isCompleted) {
                    onBrowsedSaturationChanged(value);
                }
            }
        });
        // Reasons 0 to 3 from any source other than this pane's sink re-sync the sliders and mode
        // from the stored color; other reasons are ignored.
        editor.getTaskListener().addListener(new ChangeNotifier.EditorListener() {
            @Override
            public void onChange(ChangeNotifier notifier, Object source, int reason) {
                if (source != colorSink) {
                    switch (reason) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        refresh();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Snaps to the nearest 5° and wraps: 357.6 / 5 = 71.52 rounds to 72, times 5 is 360, which
     * wraps to 0, so results lie in 0..355.
     */
    private float roundHue(float hue) {
        return (Math.round(hue / 5) * 5) % 360;
    }

    /**
     * Repaints only; the palette reads the hue from the slider itself.
     */
    private void onBrowsedHueChanged(float hue) {
        paletteView.invalidate();
    }

    /**
     * x steps over columns and y over rows. The last square may run past size when size is not a
     * multiple of cellSize.
     */
    private static void drawCheckerboard(Canvas canvas, Paint paint, int size, int cellSize) {

        int irow = 0;
        for (int x = 0; x < size; x += cellSize, irow++) {
            int y = 0;
            int icol = 0;
            while (y < size) {

                // Comparing row parity with column parity makes neighbouring squares alternate
                // between the two grays.
                boolean alt = ((irow & 1) == (icol++ & 1));
                int argb = alt ? 0xFF666666 : 0xFF999999;
                paint.setColor(argb);
                float y1 = y;
                y += cellSize;
                canvas.drawRect(x, y1, x + cellSize, y, paint);
            }
        }
    }

    /**
     * Builds the shader once and returns the cached one on later calls whatever size is passed, so
     * it must be cleared when sizes change, as onConfigurationChanged does. The stops are spread
     * evenly along the longer side, starting half a swatch margin in from each end: width 200 with
     * an 8 px half margin gives pos 0.04, spread 0.92 and a step of about 0.077.
     */
    private LinearGradient createHueGradient(int width, int height) {

        LinearGradient result = hueGradient;
        if (result == null) {
            int [] argb = HUE_RAMP;
            final int eHues = argb.length;
            float margin = swatchMargin / 2F;
            float [] hash = new float[eHues];
            if (width > height) {
                float pos = margin / width;
                float spread = 1 - 2 * pos;
                // 13 - 1 equals HUE_RAMP.length - 1, so the last stop lands at 1 - pos.
                float step = spread / (13 - 1);
                for (int i = 0; i < eHues; i++) {
                    hash[i] = pos;
                    pos += step;
                }
                result = new LinearGradient(0, 0, width, 0, argb, hash, Shader.TileMode.CLAMP);
            }
            else {
                float pos = margin / height;
                float spread = 1 - 2 * pos;
                float step = spread / (13 - 1);
                for (int i = 0; i < eHues; i++) {
                    hash[i] = pos;
                    pos += step;
                }
                result = new LinearGradient(0, 0, 0, height, argb, hash, Shader.TileMode.CLAMP);
            }
            hueGradient = result;
        }

        return hueGradient;
    }

    /**
     * Repaints only; the palette reads the saturation from the slider itself.
     */
    private void onBrowsedSaturationChanged(float sat) {
        paletteView.invalidate();
    }

    /**
     * Keeps the alpha set on the alpha slider and takes only the RGB from argb. It pushes the
     * result to the sink, then repaints the views that show it.
     */
    private void applyColor(int argb) {
        int alphaValue = Math.round(alphaSlider.getPos() * 255);
        int newArgb = ((alphaValue << 24) | argb & 0xFFFFFF);
        colorSink.setColor(newArgb);
        paletteView.invalidate();
        previewView.invalidate();
        alphaSlider.invalidate();

    }

    /**
     * Does nothing if the mode is unchanged. Browse shows the two sliders and hides the hue bar
     * button; the other modes do the reverse, so the two take the same area in turn.
     */
    private void setMode(int mode) {
        if (mode != this.mode) {
            this.mode = mode;
            switch (mode) {
            case MODE_BROWSE:
                BaseLayout.show(satSlider);
                BaseLayout.show(hueSlider);
                BaseLayout.hide(gradientSlider);
                break;
            case MODE_GRAYSCALE:
            case MODE_FAVORITES:
                BaseLayout.hide(satSlider);
                BaseLayout.hide(hueSlider);
                BaseLayout.show(gradientSlider);
                break;
            }
            invalidate();
            invalidateTree();
            paletteView.refresh();
        }
    }

    /**
     * Falls back to the sink's default when the sink holds no color.
     */
    private int getArgbColor() {
        Integer argb = colorSink.getColor();
        if (argb == null) {
            argb = colorSink.getDefaultColor();
        }
        return argb;
    }

    /**
     * Scales the slider position 0..1 to degrees and snaps it to 5°, so 0.5 gives 180.
     */
    private float getBrowsedHue() {
        float hue = hueSlider.getPos() * 360;
        return roundHue(hue);
    }

    /**
     * Position 0 gives 0.05 and position 1 gives 1.0.
     */
    private float getBrowsedSaturation() {
        float sat = satSlider.getPos() * SATURATION_RANGE + MIN_SATURATION;
        return sat;
    }

    private float[] getHsv() {
        float[] hsv = new float[3];
        Color.colorToHSV(getArgbColor(), hsv);
        return hsv;
    }

    /**
     * Hue of the current or default color, unrounded.
     */
    private float getRealHue() {
        float[] hsv = getHsv();
        float hue = hsv[0];
        return hue;
    }

    /**
     * Applies the same 5° snap as roundHue to the current color's hue.
     */
    private float getRoundedHue() {
        float hue = getHsv()[0];
        return (Math.round(hue / 5) * 5) % 360;
    }

    /**
     * Stores the snapped hue as a fraction of 360: 182° snaps to 180 and sets position 0.5.
     */
    private void setBrowsedHue(float hue) {
        hueSlider.setPos(roundHue(hue) / 360);
        paletteView.invalidate();
    }

    private void setBrowsedSaturation(float sat) {
        satSlider.setPos(sat);
        paletteView.invalidate();
    }

    /**
     * Reverses the slider mappings for the sink's color: saturation 0.525 gives position
     * (0.525-0.05)/0.95 = 0.5. Equal red, green and blue bytes select grayscale mode and any other
     * color selects browse mode, which also leaves favorites mode. With no color stored, nothing
     * changes.
     */
    private void syncFromColor() {
        Integer icolor = colorSink.getColor();
        if (icolor != null) {
            int argb = icolor;
            float[] hsv = new float[3];
            Color.colorToHSV(argb, hsv);
            setBrowsedHue(hsv[0]);
            float sat = (hsv[1] - MIN_SATURATION) / SATURATION_RANGE;
            setBrowsedSaturation(sat);
            int icomp1 = 0xFF & argb;
            int icomp2 = 0xFF & argb >> 8;
            int icomp3 = 0xFF & argb >> 16;
            setMode(icomp1 == icomp2 && icomp1 == icomp3 ? MODE_GRAYSCALE : MODE_BROWSE);  //gray scale
        }
    }

    /**
     * Places the palette at the left at paletteSize. The space to its right is split into three
     * button-wide columns with four equal gaps: preview, star and grid go along the top, with the
     * alpha, saturation and hue sliders beneath them.
     */
    @Override
    protected void layoutWide(int w, int h) {

        int margin = paddingLeft;
        View child = paletteView;

        int siz = paletteSize;
        int x = margin;
        int y = marginLeft;
        int cx = x + siz;
        int cy = y + siz;
        child.layout(x, y, cx, cy);

        // Free width after the palette, the left padding and three columns, shared among four
        // gaps.
        int sli_margin = (w - siz - paddingLeft - buttonSize * 3) / 4;
        // Slider height that makes the sliders end at the palette's bottom, since they start
        // innerMargin plus one button below its top.
        int ystep = (siz - buttonSizeSmall - innerMargin) ;
        int yax = y;
        x += siz + sli_margin; //starting free area
        previewView.layout(x, yax, x + sliderSize, sliderSize + yax);
        x += buttonSize + sli_margin;
        starButton.layout(x, yax, x + buttonSizeSmall, buttonSizeSmall + yax);
        x += buttonSize + sli_margin;
        gridButton.layout(x, yax, x + buttonSizeSmall, buttonSizeSmall + yax);
        yax += innerMargin + buttonSizeSmall;
        hueSlider.layout(x, yax, x + buttonSize, yax + ystep);

        // Arguments are evaluated left to right, so x moves one column left before x + buttonSize
        // is computed. The saturation slider lands under the star button, and the alpha slider,
        // next, under the preview.
        satSlider.layout(x -= buttonSize + sli_margin, yax, x + buttonSize, yax + ystep);

        alphaSlider.layout(x -= buttonSize + sli_margin, yax, x + buttonSize, yax + ystep);

        // Moves back to the star column, so the hue bar button spans the star and grid columns and
        // the gap between them.
        x += buttonSize + sli_margin;

        // Subtraction binds tighter than the shift, so this is (h - buttonSizeSmall) / 2, which
        // centres the button vertically.
        y = h - buttonSizeSmall >> 1;
        gradientSlider.layout(x, y, x + buttonSizeSmall * 2 + sli_margin, y + buttonSizeSmall);
    }

    /**
     * Places the palette at the top left at minPaletteHeight. A column to its right holds the
     * preview, alpha slider, star and grid, and two palette-wide slider rows sit below it with
     * equal gaps.
     */
    @Override
    protected void layoutNarrow(int w, int h) {
        int margin = paddingLeft;
        View child = paletteView;
        int x = margin;
        int y = marginLeft;

        int siz = minPaletteHeight;
        int cx = x + siz;
        int cy = y + siz;
        child.layout(x, y, cx, cy);

        int ax = paddingLeft;
        // Height left below the palette.
        int yax = h - marginLeft - siz;

        int ystep = buttonSize;
        // Three equal gaps around two slider rows of buttonSize each.
        int ysep = (yax - ystep * 2) / 3;
        // Centres the column in the width to the right of the palette.
        x = ax + siz + (w - siz - ax - buttonSize >> 1);
        yax = y;
        previewView.layout(x, yax, x + sliderSize, sliderSize + yax);
        yax += sliderSize + ysep;
        // Alpha slider height that makes its bottom line up with the palette's bottom; the star
        // and grid follow below that line.
        ystep = siz - sliderSize - ysep;
        alphaSlider.layout(x, yax, x + buttonSize, yax + ystep);
        yax += ystep + ysep;
        starButton.layout(x, yax, x + buttonSizeSmall, buttonSizeSmall + yax);
        yax += buttonSizeSmall + ysep;
        gridButton.layout(x, yax, x + buttonSizeSmall, buttonSizeSmall + yax);
        // the sliders sit below the palette, as wide as the palette
        int xbar = ax;
        yax = marginLeft + siz + ysep;
        cx = xbar + siz;
        cy = yax + buttonSize;
        satSlider.layout(xbar, yax, cx, cy);
        yax += buttonSize + ysep;
        cy = yax + buttonSize;
        hueSlider.layout(xbar, yax, cx, cy);
        xbar = (w - buttonSizeSmall * 2 - ysep) >> 1;
        // The right side is (ysep + buttonSizeSmall) >> 1, which centres the hue bar button over
        // the band of the two slider rows it replaces outside browse mode.
        yax -= ysep + buttonSizeSmall >> 1;
        cx = xbar + buttonSizeSmall * 2 + ysep;
        cy = yax + buttonSizeSmall;
        gradientSlider.layout(xbar, yax, cx, cy);

    }

    /**
     * Re-syncs the sliders and mode from the stored color before the repaints and the base
     * refresh.
     */
    @Override
    public void refresh() {
        syncFromColor();
        invalidate();
        invalidateTree();
        super.refresh();
    }

    @Override
    protected String getPropNameForTitle() {
        return getResources().getString(R.string.prop_name_color);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Drops the cached hue bar shader so it is rebuilt at the new size.
        hueGradient = null;
    }


    /**
     * Fixes paletteSize. It starts at minPaletteHeight and shrinks by 7 px while it exceeds the
     * height left between the top margin and the bottom edge margin, never going below
     * minPaletteWidth. At density 2, 470 with 430 px free shrinks to 428; with 300 px free it
     * stops at 400.
     */
    @Override
    protected void onMeasure(int xSpec, int ySpec) {
        super.onMeasure(xSpec, ySpec);

        getMeasuredWidth();
        int height = getMeasuredHeight();

        int z = marginLeft;
        int space = height - z - marginEdge;

        // shrink the palette until it fits the available height, but not below its minimum
        int siz = minPaletteHeight;
        while (siz > space && siz - 7 >= minPaletteWidth) {
            siz -= 7;
        }

        // Builds an AT_MOST spec by OR-ing the mode bits with the size; PaletteView.onMeasure
        // ignores the specs and uses paletteSize anyway.
        int sizSpec = MeasureSpec.AT_MOST | (paletteSize = siz);
        measureChild(paletteView, sizSpec, sizSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches the pane itself.
        return true;
    }


    /**
     * Preview swatch that draws the current color over a checkerboard when the color is missing or
     * not fully opaque; a click re-syncs the sliders and mode from the stored color.
     */
    private class ColorPreview extends BaseButton {

        private static final int CHECKER_SIZE_DP = 6;
        private final BitmapShader checkerShader;
        private LinearGradient highlightShader;

        ColorPreview(Context context, AppActivity activity) {
            super(context, activity);
            // Bitmap of two by two checker cells, which the shader repeats to fill any area.
            int cell = Math.round(CHECKER_SIZE_DP * getDensity());
            int sqsiz = cell * 2;
            Bitmap bmp = Bitmap.createBitmap(sqsiz, sqsiz, Bitmap.Config.ARGB_8888);
            Paint paint = ColorPickerView2.this.getFillPaint();
            Canvas canvas = new Canvas(bmp);
            drawCheckerboard(canvas, paint, sqsiz, cell);
            checkerShader = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    syncFromColor();
                }
            });
        }

        /**
         * Diagonal gradient from dark to light over the centre of the view (midpoint ± 1/16 of
         * each side), clamped so the top-left half reads dark and the bottom-right light. It is
         * cached at the size of the first draw.
         */
        private Shader createHighlightShader() {

            if (highlightShader == null) {
                int width = getWidth();
                int height = getHeight();
                float midX = width / 2F;
                float midY = height / 2F;
                float divX = width / 16F;
                float divY = height / 16F;
                highlightShader = new LinearGradient(midX - divX, midY - divY,
                    midX + divX, midY + divY, 0xFF383838, 0xFFA0A0A0, Shader.TileMode.CLAMP);
            }
            return highlightShader;
        }

        @Override
        protected String getLogTag() {
            return "PP";
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int xSize = getWidth();
            int ySize = getHeight();
            RectF r = tempRect;
            float pad = getDensity();
            // Inset by one density unit so the stroke stays inside the view; the corner radius
            // then becomes three units.
            r.set(pad, pad, xSize - pad, ySize - pad);
            pad *= 3;

            Paint paint = ColorPickerView2.this.getStrokePaint();
            Paint fill = ColorPickerView2.this.getFillPaint();
            Integer argb = colorSink.getColor();
            // Drawing the color over the checkerboard lets partial alpha show the pattern through.
            if (argb == null || (argb & 0xFF_000000) != 0xFF_000000) {
                fill.setShader(checkerShader);
                fill.setColor(0xFF000000);
                canvas.drawRoundRect(r, pad, pad, fill);
            }

            if (argb != null) {
                fill.setColor(argb);
                // The shared fill paint may still carry the checker shader, so the shader is
                // cleared before the solid color is drawn.
                fill.setShader(null);
                canvas.drawRoundRect(r, pad, pad, fill);
            }

            paint.setStrokeWidth(BORDER_DP * getDensity() * 0.75F);
            paint.setShader(createHighlightShader());
            paint.setColor(0xFF000000);
            canvas.drawRoundRect(r, pad, pad, paint);

        }
    }

    /**
     * Button that fills the path built from ArcMath.ringVertices, white normally and yellow while
     * pressed or selected.
     */
    private class StarButton extends GradientButton {

        private final Path starPath;

        StarButton(Context context, AppActivity activity) {
            super(context, activity, 2, 0);
            starPath = new Path();
            // The returned array is read as consecutive x, y pairs and joined into a closed path.
            // Subtraction binds before the shift, so the fourth argument is (starSize -
            // starSize/4) / 2.
            float[] pts = ArcMath.ringVertices(5, starSize >>> 3, starSize >>> 3, starSize - ((starSize >>> 2)) >>> 1, 0.4F);
            starPath.moveTo(pts[0], pts[1]);
            for (int i = 2, len = pts.length; i < len; i+= 2) {
                starPath.lineTo(pts[i], pts[i+1]);
            }
            starPath.close();
            gestureDetector = createGestureDetector(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            boolean down = isPressed() || isSelectedState();
            drawButton(canvas, down);
            Paint fill = getFillPaint();
            fill.setStyle(Paint.Style.FILL_AND_STROKE);
            fill.setStrokeWidth(2* getDensity());
            int color = 0xFFFFFFFF;
            if (down) {
                color = 0xFFFFF000;
            }

            fill.setColor(color);
            // Offsets by half the difference between button and star size to centre the starSize
            // box: at density 2, (76 - 44) >> 1 = 16 px.
            float pad = (buttonSizeSmall - starSize >> 1);
            canvas.translate(pad, pad);
            canvas.drawPath(starPath, fill);
            canvas.translate(-pad, -pad);
        }
    }

    /**
     * Button that draws a starSize square split into white, light gray, dark gray and black
     * quarters, with a translucent outline, centred the same way as the star.
     */
    private class GridButton extends GradientButton {

        GridButton(Context context, AppActivity activity) {
            super(context, activity, 1, 0);
            gestureDetector = createGestureDetector(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            boolean down = isPressed() || isSelectedState();

            drawButton(canvas, down);
            Paint paint = getFillPaint();
            int pad = buttonSizeSmall - starSize >> 1;
            canvas.translate(pad, pad);
            int size = starSize;
            int hsize = size >>> 1;
            int color = 0xFFFFFFFF;
            paint.setColor(color);
            canvas.drawRect(0, 0, hsize, hsize, paint);
            color = 0xFFA0A0A0;
            paint.setColor(color);
            canvas.drawRect(hsize, 0, size, hsize, paint);
            color = 0xFF606060;
            paint.setColor(color);
            canvas.drawRect(0, hsize, hsize, size, paint);
            color = 0xFF000000;
            paint.setColor(color);
            canvas.drawRect(hsize, hsize, size, size, paint);

            paint = getStrokePaint();
            paint.setColor(0xC0404040);
            paint.setStrokeWidth(Math.round(getDensity() * 2));
            canvas.drawRect(0, 0, size, size, paint);
            canvas.translate(-pad, -pad);
        }

    }

    /**
     * Button that draws the hue ramp as a bar, inset by swatchMargin along its longer side and 16
     * dp thick across it, centred in the button.
     */
    private class GradientSlider extends GradientButton {

        GradientSlider(Context context, AppActivity activity) {
            super(context, activity, 0, 0);
            gestureDetector = createGestureDetector(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            boolean down = isPressed() || isSelectedState();

            drawButton(canvas, down);
            Paint paint = getFillPaint();

            int x = getWidth();
            int y = getHeight();
            int INSET = swatchMargin;
            int size = Math.round(16 * getDensity());

            int ax, ay; //dimensions
            if (x > y) {
                ax = x - INSET * 2;
                ay = size;
            }
            else {
                ax = size;
                ay = y - INSET * 2;
            }
            // createHueGradient caches at its first size, so the bar keeps those stops until the
            // configuration changes.
            paint.setShader(createHueGradient(ax,  ay));
            // The shift binds after the subtraction: (x - ax) / 2 and (y - ay) / 2 centre the bar.
            int marX = x - ax >> 1;
            int marY = y - ay >> 1;
            RectF r = tempRect;
            r.set(0, 0, ax, ay);
            float rad = size / 4F;
            canvas.translate(marX, marY);
            canvas.drawRoundRect(r, rad, rad, paint);
            canvas.translate(-marX, -marY);
        }
    }

    /**
     * Square 7×7 swatch grid. It draws the cells for the current mode, turns taps into colors, and
     * turns horizontal or vertical drags into hue or saturation changes.
     */
    private class PaletteView extends BaseButton {

        private static final int SWATCH_BACKGROUND_COLOR = 0xFFB0B0B0;
        private final DragConfig touchTracker;
        private LinearGradient saturationShader;
        private LinearGradient hueShader;
        private DragGesture dragGesture;

        PaletteView(Context context, AppActivity activity) {
            super(context, activity);
            touchTracker = new DragConfig(activity);
        }

        /**
         * Light-to-dark diagonal across the middle of a cell, used for ordinary cell borders;
         * cached at the first cell size and cleared on configuration change.
         */
        private Shader createSaturationShader(int siz) {
            if (saturationShader == null) {
                float xMid = siz / 2F;
                float xDis = siz / 12F;
                saturationShader = new LinearGradient(xMid - xDis, xMid - xDis,
                    xMid + xDis, xMid + xDis, 0xFFF0F0F0, 0xFF202020, Shader.TileMode.CLAMP);
            }
            return saturationShader;
        }


        /**
         * Dark-to-light reverse of createSaturationShader, used for the selected cell's border.
         */
        private Shader createHueShader(int siz) {

            if (hueShader == null) {
                float xMid = siz / 2F;
                float xDis = siz / 12F;
                hueShader = new LinearGradient(xMid - xDis, xMid - xDis,
                    xMid + xDis, xMid + xDis, 0xFF202020, 0xFFF0F0F0, Shader.TileMode.CLAMP);
            }
            return hueShader;
        }

        /**
         * The cell side fits seven cells, six gaps and two margins into the shorter side. Columns
         * show the browsed hue offset by -15° to +15° in 5° steps, with 360 added before the
         * modulo, so hue 5 gives 350 in the first column. Rows step brightness from 1 down to
         * 0.25, and every cell uses the browsed saturation.
         */
        private void drawHueGrid(Canvas canvas) {


            float density = getDensity();
            int xSize = getWidth();
            int ySize = getHeight();
            int size = Math.min(xSize, ySize);
            int step = cellSpacing;
            int cell = paletteMargin;
            cell = (size - (cell<<1) - step * 6) / 7;
            Paint paint = ColorPickerView2.this.getFillPaint();
            Paint border = ColorPickerView2.this.getStrokePaint();
            int cellSize = cell;
            // Ordinary borders use createSaturationShader's light-to-dark gradient, and the
            // selected cell uses createHueShader's dark-to-light one.
            Shader saturationShader = createHueShader(cellSize);
            Shader hueShader = createSaturationShader(cellSize);

            border.setColor(0xFF_000000);
            border.setShader(hueShader);
            border.setStrokeWidth(BORDER_DP * density * 0.75F);

            Integer icolor = colorSink.getColor();
            // Only RGB is compared. With no color, the value 0xFFFFFFFF is larger than any masked
            // 24-bit color, so no cell is marked.
            int selColor = icolor == null ? 0xFFFFFFFF :  icolor & 0xFF_FFFFFF;
            int hue = (int) getBrowsedHue();
            float sat = getBrowsedSaturation();

            int artHue[] = new int[7];
            for (int i = 0; i < 7; i++) {
                artHue[i] = ((i - 3) * 5 + hue + 360) % 360;
            }

            float val = 1;
            float[] hsv = new float[] {0, sat, 0};
            int inc = step + cellSize;
            RectF roundRect = tempRect;
            float pad = (3 * density);
            // The same inset rectangle serves every cell: the canvas is translated to each cell's
            // corner and back.
            roundRect.set(density, density, cellSize - density, cellSize - density);

            for (int x = paletteMargin, icol = 0; icol < 7; icol++) {
                val = 1;
                for (int y = paletteMargin, irow = 0; irow < 7; irow++) {
                    hsv[0] = artHue[icol];
                    hsv[2] = val;
                    int color = Color.HSVToColor(hsv);
                    val -= 0.125F;
                    paint.setColor(color);
                    canvas.translate(x, y);
                    canvas.drawRoundRect(roundRect, pad, pad, paint);
                    // After the selected cell is marked, the border paint goes back to the
                    // ordinary shader and color for the remaining cells.
                    if ((color & 0xFFFFFF) == selColor) {
                        border.setShader(saturationShader);
                        border.setColor(0xFF000000);
                        canvas.drawRoundRect(roundRect, pad, pad, border);
                        border.setShader(hueShader);
                        border.setColor(0xFF_000000);
                    }
                    else {
                        canvas.drawRoundRect(roundRect, pad, pad, border);
                    }
                    canvas.translate(-x, -y);
                    y += inc;
                }
                x += inc;

            }
        }




        /**
         * Same grid geometry as drawHueGrid, filled row by row from GRAY_RAMP: white at the top
         * left, then darker step by step down to black at the bottom right.
         */
        private void drawGrayscale(Canvas canvas) {

            float density = getDensity();
            int xSize = getWidth();
            int ySize = getHeight();
            int size = Math.min(xSize, ySize);
            int step = cellSpacing;
            int cell = paletteMargin;
            cell = (size - (cell << 1) - step * 6) / 7;
            Paint paint = ColorPickerView2.this.getFillPaint();
            Paint border = ColorPickerView2.this.getStrokePaint();
            int cellSize = cell;
            Shader saturationShader = createHueShader(cellSize);
            Shader hueShader = createSaturationShader(cellSize);

            border.setColor(0xFF_000000);
            border.setShader(hueShader);
            border.setStrokeWidth(BORDER_DP * density * 0.75F);

            Integer icolor = colorSink.getColor();
            int selColor = icolor == null ? 0xFFFFFFFF : icolor & 0xFF_FFFFFF;

            int grayHash[] = GRAY_RAMP;
            int inc = step + cellSize;
            RectF roundRect = tempRect;
            float pad = (3 * density);
            roundRect.set(density, density, cellSize - density, cellSize - density);

            // The outer loop walks rows (y) and the inner loop columns (x); xi counts 0..48 in
            // reading order, matching the GRAY_RAMP[icol + irow * 7] lookup on a tap.
            for (int y = paletteMargin, icol = 0, xi = 0; icol < 7; icol++) {
                for (int x = paletteMargin, irow = 0; irow < 7; irow++, xi++) {

                    int color = grayHash[xi];
                    paint.setColor(color);
                    canvas.translate(x, y);
                    canvas.drawRoundRect(roundRect, pad, pad, paint);
                    if ((color & 0xFFFFFF) == selColor) {
                        border.setShader(saturationShader);
                        border.setColor(0xFF000000);
                        canvas.drawRoundRect(roundRect, pad, pad, border);
                        border.setShader(hueShader);
                        border.setColor(0xFF_000000);
                    }
                    else {
                        canvas.drawRoundRect(roundRect, pad, pad, border);
                    }
                    canvas.translate(-x, -y);
                    x += inc;
                }
                y += inc;

            }
        }


        /**
         * Draws the current document's favorite colors in reading order, up to 49. Cells past the
         * end of the list are outlined as empty slots. With no document or no favorites, nothing
         * is drawn over the background.
         */
        private void drawFavorites(Canvas canvas) {

            ColorSet colorSet = editor.getCurrentDocument();
            if (colorSet == null) {
                return;
            }
            FavoriteColors favs = colorSet.extra;
            if (favs == null) {
                logError("no favs array");
                return;
            }
            int cc = favs.size();
            float density = getDensity();
            int xSize = getWidth();
            int ySize = getHeight();
            int size = Math.min(xSize, ySize);
            int step = cellSpacing;
            int cell = paletteMargin;
            cell = (size - (cell << 1) - step * 6) / 7;
            Paint paint = ColorPickerView2.this.getFillPaint();
            Paint border = ColorPickerView2.this.getStrokePaint();
            int cellSize = cell;
            Shader saturationShader = createHueShader(cellSize);
            Shader hueShader = createSaturationShader(cellSize);

            border.setColor(0xFF_000000);
            border.setShader(hueShader);
            border.setStrokeWidth(BORDER_DP * density * 0.75F);

            Integer icolor = colorSink.getColor();
            int selColor = icolor == null ? 0xFFFFFFFF : icolor & 0xFF_FFFFFF;

            int inc = step + cellSize;
            RectF roundRect = tempRect;
            float pad = (3 * density);
            roundRect.set(density, density, cellSize - density, cellSize - density);

            int xi = 0;
            for (int y = paletteMargin, icol = 0; icol < 7; icol++) {
                for (int x = paletteMargin, irow = 0; irow < 7; irow++, xi++) {
                    canvas.translate(x, y);
                    if (xi < cc) {
                        int color = favs.get(xi);
                        paint.setColor(color);

                        canvas.drawRoundRect(roundRect, pad, pad, paint);
                        if ((color & 0xFFFFFF) == selColor) {
                            border.setShader(saturationShader);
                            border.setColor(0xFF000000);
                            canvas.drawRoundRect(roundRect, pad, pad, border);
                            border.setShader(hueShader);
                            border.setColor(0xFF_000000);
                        }
                        else {
                            canvas.drawRoundRect(roundRect, pad, pad, border);
                        }
                    }
                    else {
                        // Once xi passes the list size, every later cell is empty too, so the
                        // border paint is not restored here.
                        border.setColor(0xFF404040); //empty slot
                        border.setShader(null);
                        canvas.drawRoundRect(roundRect, pad, pad, border);
                    }
                    canvas.translate(-x, -y);
                    x += inc;
                }
                y += inc;

            }
        }


        @Override
        protected String getLogTag() {
            return "GD"; //palette
        }

        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            hueShader = null;
            saturationShader = null;
        }

        /**
         * Paints the rounded background, then the grid for the current mode; the SELECTED_ cases
         * match the MODE_ values.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            float density = getDensity();
            int size = getWidth();

            int size1 = size;
            int size2 = getHeight();

            RectF backgroundRect = tempRect;
            backgroundRect.set(0, 0, size1, size2);
            Paint fill = ColorPickerView2.this.getFillPaint();
            fill.setColor(SWATCH_BACKGROUND_COLOR);
            float pad = density * 6;
            canvas.drawRoundRect(backgroundRect, pad, pad, fill);


            switch (mode) {
            case SELECTED_BROWSE:
                drawHueGrid(canvas);
                break;
            case SELECTED_GRAYSCALE:
                drawGrayscale(canvas);
                break;
            case SELECTED_FAVORITES:
                drawFavorites(canvas);
                break;
            }


        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Always square at the paletteSize set by the outer onMeasure, whatever specs the
            // parent passes.
            setMeasuredDimension(paletteSize, paletteSize);
        }

        /**
         * Each down event starts a new DragGesture and cancels any unfinished one; later events go
         * to the live gesture, and every event is consumed.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                if (dragGesture != null) {
                    dragGesture.cancel(false);
                }
                // The listener's fields hold per-gesture state: axis is 0 until the drag direction
                // is decided, then 1 for horizontal or 2 for vertical. The hue, saturation and
                // cell pitch are captured at the start.
                dragGesture = new DragGesture(event, 3, touchTracker, new DragListener() {

                    final boolean wideLayout = ColorPickerView2.this.isWideLayout();
                    int axis;
                    float startHue;
                    float startSaturation;
                    float cell;
                    float inctot;
                    float breakevent;

                    @Override
                    public void onBegin(DragGesture dragGesture) {
                        if (dragGesture.state == 3) {
                            axis = 0;
                            startHue = getBrowsedHue();
                            startSaturation = getBrowsedSaturation();
                            // Cell side computed from paletteSize as in drawing. inctot, a cell
                            // plus half a gap, is the drag distance for each 5° hue step, and half
                            // of it is the distance an axis needs before it locks.
                            cell = (paletteSize - paletteMargin * 2 - cellSpacing * 6) / 7F;
                            inctot = cell + cellSpacing / 2F;
                            breakevent = inctot / 2;
                        }
                    }

                    @Override
                    public void onMove(DragGesture dragGesture) {
                        if (dragGesture.state == 3) {
                            float xamount = dragGesture.currentX - dragGesture.downX;
                            float yamount = dragGesture.currentY - dragGesture.downY;
                            float xAbamount = Math.abs(xamount);
                            float yAbamount = Math.abs(yamount);
                            switch (axis) {
                            case 0:
                                // Locks to the dominant axis once it has moved at least
                                // breakevent; until then nothing changes, and a tie counts as
                                // horizontal.
                                if (xAbamount >= yAbamount) {
                                    if (xAbamount >= breakevent) {
                                        axis = 1;
                                    }
                                }
                                else if (yAbamount >= breakevent) {
                                    axis = 2;
                                }
                                break;
                            case 1:
                                // Dragging right lowers the hue by 5° per inctot pixels: with
                                // inctot 52, 104 px right from 120° gives 110°. Negative results
                                // wrap by adding 360, and values past 360 wrap through roundHue's
                                // modulo.
                                int hue = (int) startHue;
                                float num = hue - xamount / inctot * 5;
                                while (num < 0) {
                                    num += 360;
                                }
                                setBrowsedHue(num);
                                break;
                            case 2:
                                // Dragging down by the full palette height lowers the value by one
                                // third; dragging up raises it.
                                float num1 = startSaturation - (yamount / paletteSize) / 3;
                                setBrowsedSaturation(num1);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onEnd(DragGesture dragGesture) {
                        PaletteView.this.dragGesture = null;
                        // In state 2, the down point picks a cell if it lies inside the view. The
                        // view is split into seven equal bands per axis, so on a 420 px view x =
                        // 130 gives column 130 / 60 = 2, clamped to 0..6.
                        if (dragGesture.state == 2) {
                            float x1 = dragGesture.downX;
                            float y1 = dragGesture.downY;
                            float x2 = getWidth();
                            float y2 = getHeight();
                            if (x1 >= 0 && x1 < x2 && y1 >= 0 && y1 < y2) {

                                int icol = Math.max(0, Math.min(6, (int) (x1 / (x2 / 7))));
                                int irow = Math.max(0, Math.min(6, (int) (y1 / (y2 / 7))));
                                switch (mode) {

                                case SELECTED_BROWSE:
                                    // Rebuilds the swatch drawn at that cell: hue offset by (icol
                                    // - 3) × 5°, the browsed saturation, and brightness
                                    // ALPHA_STEPS[irow].
                                    float[] hsv = new float[] {(((int) getBrowsedHue()) + (icol - 3) * 5 + 360) % 360, getBrowsedSaturation(), ALPHA_STEPS[irow]};
                                    applyColor(Color.HSVToColor(hsv)); //generate color
                                    break;
                                case SELECTED_GRAYSCALE:
                                    int color = GRAY_RAMP[icol + irow * 7];
                                    applyColor(color); //generate color
                                    break;
                                case SELECTED_FAVORITES:
                                    int index = icol + irow * 7;
                                    ColorSet colorSet = editor.getCurrentDocument();
                                    if (colorSet != null) {
                                        FavoriteColors array = colorSet.extra;
                                        // A tap on an empty favorite slot past the end of the list
                                        // chooses nothing.
                                        if (array != null && index < array.size()) {
                                            int color1 = array.get(index);
                                            applyColor(color1); //generate color
                                        }
                                    }
                                    break;
                                }
                                invalidate();
                            }
                        }

                    }
                });
            }
            else if (dragGesture != null) {
                dragGesture.handleEvent(event);
            }
            return true;
        }
    }


    /**
     * Holder of the picked color. getColor returns null when none is stored, getDefaultColor
     * supplies the fallback used by getArgbColor, and setColor receives full ARGB values from this
     * pane.
     */
    public interface ColorSink {
        void setColor(Integer color);

        boolean hasColor();

        Integer getDefaultColor();

        boolean isEnabled();

        Integer getColor();
    }


}
