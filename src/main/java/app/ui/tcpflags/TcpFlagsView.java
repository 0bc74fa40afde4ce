/*
 * Builds a toolbar panel with three sliders (gain, ratio, scale) and two toggle buttons that edit
 * the numeric fields and the phase flags of the TcpSettings selected in the store. Each slider
 * drag or button tap builds adjusted settings from EditCodec.copyTransform3 and hands them to
 * store.onTileSelected with this view as the source. The constructor registers with the editor's
 * ChangeNotifier, and refresh re-reads the selection to reposition the sliders and to show or hide
 * the left toggle and the scale row. When no settings are selected, the flags of the grid's
 * selected ShapeItem, or a fixed default, drive visibility instead. The layout chooses a three-row
 * or a two-row arrangement from screen orientation and size, and the buttons and icons draw with
 * paints shared by the whole view.
 */
package app.ui.tcpflags;

import app.AppServices;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.core.BaseLayout;
import app.doodle.editor.ChangeNotifier;
import app.doodle.editor.DoodleEditor;
import app.slider.BarSlider;
import app.slider.ChangeListener;
import app.slider.LogScale;
import app.ui.shape.model.ShapeItem;
import app.ui.toolbar.BaseFilterView;
import app.ui.toolbar.EditCodec;
import app.scene.TcpSettings;

/**
 * The TCP adjustment view layout.
 */
class TcpFlagsView extends BaseFilterView implements ChangeNotifier.EditorListener {
    private static final int WHITE_COLOR = -1;
    private static final int BLACK_COLOR = -16777216;
    private static final int RED_COLOR = -5197648;
    private static final int GRAY_COLOR = -8355712;
    private static final int LIGHT_GRAY_COLOR = -7829368;
    /**
     * Lower and upper bounds passed to LogScale for the gain slider, both when writing glow from a
     * slider position and when turning glow back into a position in refresh.
     */
    private static final int MIN_GAIN = 2;
    private static final int MAX_GAIN = 9;
    private static final int BACKGROUND_COLOR = -10461088;
    private static final int PAINT_DARK_COLOR = -4144960;
    private static final int ICON_ONE_TYPE = 1;
    private static final int ICON_TWO_TYPE = 2;
    private static final int ICON_THREE_TYPE = 3;
    private static final int ICON_FOUR_TYPE = 4;
    private static final int ICON_FIVE_TYPE = 5;
    private static final int ICON_SIX_TYPE = 6;
    private static final int ICON_PRIMARY_TYPE = 1;
    private static final int ICON_SECONDARY_TYPE = 2;
    /**
     * Ratio spans (pos * 35 + 1) / 32, so slider position 0 gives 1/32 = 0.03125 and position 1
     * gives 36/32 = 1.125.
     */
    private static final int RATIO_RANGE = 35;
    /**
     * Scale spans pos * 15 / 32, so position 0 gives 0 and position 1 gives 15/32 = 0.46875.
     */
    private static final int SCALE_RANGE = 15;
    /**
     * Change type that always triggers a refresh in onChange, whatever the store's tile size is.
     */
    private static final int NONE = 0;

    // Bits of the settings and shape flags.
    private static final int TCP_PRIMARY = 0x02;
    /**
     * The toggles, refresh and the is...Enabled checks test these single bits in TcpSettings.phase
     * or in ShapeItem flags; the primary and secondary bits are meant to be exchanged by the left
     * toggle.
     */
    private static final int TCP_SECONDARY = 0x04;
    private static final int TCP_RATIO_DROP = 0x08;
    private static final int TCP_SWITCHABLE = 0x10;
    private static final int TCP_RATIO_SCALE = 0x20;
    private static final int TCP_CLEAR_MASK = 0x40;
    private static final int TCP_OVERRIDE = 0x80;

    /**
     * Editor notifier this view subscribes to in the constructor; recycle must be called to
     * unsubscribe it.
     */
    private final ChangeNotifier eventManager;
    /**
     * Source of the selected TcpSettings and the sink for every edit; a null selection turns every
     * edit into a no-op.
     */
    private final TileSetPane.Callbacks store;
    /**
     * Gives access to the grid view, whose selected ShapeItem is consulted whenever the store has
     * no selected settings.
     */
    private final TileSetPane host;
    /**
     * Pixel sizes below are fixed dp values multiplied by the screen density and rounded once in
     * the constructor; the layout and drawing code reads only these fields.
     */
    private final int width;
    private final int panelWidth;
    private final int height;
    private final int margin;
    private final int rowHeight;
    private final int buttonSize;
    private final int strokeWidth;

    private final int toggleWidth;
    private final int toggleHeight;
    private final int spacing;
    private final int hairline;
    private final int edgePadding;
    private final int sliderLength;

    private final ActionButton leftButton;
    private final ActionButton rightButton;

    private final BarSlider gainSlider;
    private final BarSlider ratioSlider;
    private final BarSlider scaleSlider;

    private final IconView iconType1;
    private final IconView iconType2;
    private final IconView iconType3;
    private final IconView iconType4;
    private final IconView iconType5;
    private final IconView iconType6;

    /**
     * Paints shared by every IconView and ActionButton; onDraw changes their colour, and in one
     * case their stroke width, so each draw sets what it needs before using them.
     */
    private final Paint iconFillPaint;
    private final Paint buttonFillPaint;
    private final Paint disabledPaint;
    private final Paint iconStrokePaint;
    private final Paint buttonStrokePaint;


    /**
     * Creates the paints, icons, sliders and buttons, wires the slider listeners and then
     * registers with the editor's notifier.
     */
    TcpFlagsView(Context context, DoodleEditor editor, TileSetPane tileGridView,
                    TileSetPane.Callbacks gridEditor) {
        super(context, editor.getActivity());
        setBackgroundColor(BACKGROUND_COLOR);

        this.eventManager = editor.getTaskListener();
        this.host = tileGridView;
        this.store = gridEditor;

        // At density 2 these give, for example, width 580, rowHeight 84, buttonSize 48 and
        // toggleWidth 128 pixels.
        final float density = getDensity();

        this.width = Math.round(290.0f * density);
        this.height = Math.round(84.0f * density);
        this.panelWidth = Math.round(187.0f * density);
        this.buttonSize = Math.round(24.0f * density);
        this.strokeWidth = Math.round(2.0f * density);
        this.margin = Math.round(8.0f * density);
        this.rowHeight = Math.round(42.0f * density);

        this.toggleWidth = Math.round(64.0f * density);
        this.toggleHeight = Math.round(32.0f * density);
        this.spacing = Math.round(8.0f * density);
        this.edgePadding = Math.round(0.0f * density);
        this.hairline = Math.round(1.0f * density);
        this.sliderLength = Math.round(36.0f * density);

        iconFillPaint = createFillPaint(PAINT_DARK_COLOR);
        iconStrokePaint = createStrokePaint(PAINT_DARK_COLOR, strokeWidth);
        buttonFillPaint =  createFillPaint(PAINT_DARK_COLOR);
        buttonStrokePaint = createStrokePaint(PAINT_DARK_COLOR, strokeWidth);
        disabledPaint = createFillPaint(LIGHT_GRAY_COLOR);

        // Each icon type chooses the shape drawn by IconView.onDraw; icons 2/1, 4/3 and 6/5 sit
        // left and right of the gain, ratio and scale sliders.
        this.iconType1 = new IconView(context, ICON_ONE_TYPE);
        this.iconType2 = new IconView(context, ICON_TWO_TYPE);
        this.iconType3 = new IconView(context, ICON_THREE_TYPE);
        this.iconType4 = new IconView(context, ICON_FOUR_TYPE);
        this.iconType5 = new IconView(context, ICON_FIVE_TYPE);
        this.iconType6 = new IconView(context, ICON_SIX_TYPE);

        addView(iconType2);
        addView(iconType1);
        addView(iconType4);
        addView(iconType3);
        addView(iconType6);
        addView(iconType5);

        // Initial positions apply until refresh loads real settings: ratio 0.75 maps to (26.25 +
        // 1) / 32 ≈ 0.852, and scale 1/15 maps to exactly 1/32.
        this.gainSlider = new BarSlider(context, editor.getActivity(), 1);
        this.gainSlider.setPos(0.5f);
        addView(gainSlider);

        // Row 2: ratio.
        this.ratioSlider = new BarSlider(context, editor.getActivity(), 1);
        this.ratioSlider.setPos(0.75f);
        addView(ratioSlider);

        // Row 3: scale.
        this.scaleSlider = new BarSlider(context, editor.getActivity(), 1);
        this.scaleSlider.setPos(1.0f / 15.0f);
        addView(scaleSlider);

        this.rightButton = new ActionButton(context, ICON_SECONDARY_TYPE);
        this.leftButton = new ActionButton(context, ICON_PRIMARY_TYPE);

        addView(rightButton);
        addView(leftButton);

        // Only positions reported with dragging set are written to the settings; other slider
        // notifications, such as those that may follow setPos in refresh, leave the settings
        // alone.
        gainSlider.addListener(new ChangeListener() {
            @Override
            public void onValueChanged(Object slider, float pos, boolean dragging) {
                if (dragging) setGain(pos);
            }
        });

        ratioSlider.addListener(new ChangeListener() {
            @Override
            public void onValueChanged(Object slider, float pos, boolean dragging) {
                if (dragging) setRatio(pos);
            }
        });

        scaleSlider.addListener(new ChangeListener() {
            @Override
            public void onValueChanged(Object slider, float pos, boolean dragging) {
                if (dragging) setScale(pos);
            }
        });

        // Registration comes last so that no notification reaches refresh before every control
        // exists.
        this.eventManager.addListener(this);
    }

    /**
     * Handles a tap on a toggle button.
     */
    private void onButtonClick(int mode) {
        // Mode is the ActionButton's type: the left button swaps the primary and secondary bits
        // and the right button flips the override bit; other values are ignored.
        switch (mode) {
            case ICON_PRIMARY_TYPE -> toggleSecondaryBits();
            case ICON_SECONDARY_TYPE -> toggleBit80();
        }
    }

    /**
     * Swaps the primary and secondary flags.
     */
    private void toggleSecondaryBits() {
        // Does nothing when no settings are selected; otherwise it submits new settings and
        // refreshes at once, because onChange skips changes whose source is this view.
        final TcpSettings ordinary = store.getSelectedTile();
        if (ordinary != null) {
            final int flags = ordinary.phase;
            final TcpSettings adjusted = EditCodec.copyTransform3(ordinary);
            // Java binds & before |, so this clears the primary bit and then sets the secondary
            // one: phase 0x12 becomes 0x14, and the next tap turns it back into 0x12.
            if ((flags & TCP_PRIMARY) != 0) {
                adjusted.phase = flags & ~TCP_PRIMARY | TCP_SECONDARY;
            } else if ((flags & TCP_SECONDARY) != 0) {
                adjusted.phase = flags & ~TCP_SECONDARY | TCP_PRIMARY;
            }
            store.onTileSelected(adjusted, this);
            refresh();
        }
    }


    /**
     * Toggles the override flag.
     */
    private void toggleBit80() {
        final TcpSettings ordinary = store.getSelectedTile();
        if (ordinary != null) {
            final int flags = ordinary.phase;
            final TcpSettings adjusted = EditCodec.copyTransform3(ordinary);
            // Tests the bit on the selected settings and flips it on the adjusted ones: phase 0x12
            // becomes 0x92, and 0x92 becomes 0x12.
            adjusted.phase = (flags & TCP_OVERRIDE) == 0 ? adjusted.phase | TCP_OVERRIDE :
                    adjusted.phase & ~TCP_OVERRIDE;
            store.onTileSelected(adjusted, this);
            refresh();
        }
    }

    /**
     * Called when changes have occurred in the editor.
     */
    @Override
    public void onChange(ChangeNotifier notifier, Object source, int type) {
        // Skips notifications carrying this view as source, which the setters and toggles pass to
        // onTileSelected, and reacts only to type NONE or a type equal to the store's tile size.
        if (source != this && (type == NONE || type == store.getTileSize())) {
            refresh();
        }
    }

    /**
     * Stops listening for editor changes.
     */
    @Override
    public void recycle() {
        // Must be called when the view is discarded; otherwise the notifier keeps a reference to
        // it and keeps calling onChange.
        this.eventManager.removeListener(this);
    }

    /**
     * Updates the controls from the current settings.
     */
    @Override
    public void refresh() {
        // Gets the flags that decide visibility either from the selected settings, which also
        // reposition all three sliders, or, failing that, from the grid selection; with no grid
        // selection it uses the default 0x28.
        final int secondMode;
        final TcpSettings ordinary = store.getSelectedTile();
        if (ordinary != null) {
            secondMode = ordinary.phase;
            // gain, ratio and scale
            final float gainPos = LogScale.inverseInterpolateLog(ordinary.glow, MIN_GAIN, MAX_GAIN);
            gainSlider.setPos(gainPos);
            ratioSlider.setPos(((ordinary.alpha * 32.0f) - 1.0f) / (float)RATIO_RANGE);
            scaleSlider.setPos((ordinary.shine * 32.0f) / (float)SCALE_RANGE);
        } else {
            final ShapeItem boxEntry = getGridView().getSelectedTileData();
            secondMode = boxEntry != null ? boxEntry.getFlags() : TCP_RATIO_DROP | TCP_RATIO_SCALE;
        }
        // Without the switchable bit the left toggle is hidden and the scale row is always shown;
        // the default 0x28 takes this path.
        if ((secondMode & TCP_SWITCHABLE) == 0) {
            BaseLayout.hide(leftButton);
            BaseLayout.show(iconType6);
            BaseLayout.show(iconType5);
            BaseLayout.show(scaleSlider);
        } else {
            BaseLayout.show(leftButton);
            // With the switchable bit, the scale row shows when the primary bit is set, or when
            // the secondary bit is clear and the ratio-scale bit is set; for example 0x12 shows it
            // and 0x14 hides it.
            final boolean enabled = (secondMode & TCP_PRIMARY) != 0
                    || ((secondMode & TCP_SECONDARY) == 0 && (secondMode & TCP_RATIO_SCALE) != 0);
            if (enabled) {
                BaseLayout.show(iconType6);
                BaseLayout.show(iconType5);
                BaseLayout.show(scaleSlider);
            } else {
                BaseLayout.hide(iconType6);
                BaseLayout.hide(iconType5);
                BaseLayout.hide(scaleSlider);
            }
        }

        // Both calls are needed: the toggle faces depend on the flags and must be drawn again even
        // when no visibility changed.
        invalidate();
        invalidateTree();
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        // Both layouts place children from the density-based fields and from zero offsets, with
        // the wide one used only on large screens in landscape.
        final int widthValue = right - left;
        final int heightValue = bottom - top;
        if (isWideLayout()) {
            layoutHorizontal(widthValue, heightValue);
        } else {
            layoutVertical(widthValue, heightValue);
        }
    }

    /**
     * Returns the toolbar title.
     */
    @Override
    protected String getLogTag() {
        return "TCP";
    }

    /**
     * Returns true when wide layout is active.
     */
    boolean isWideLayout() {
        // Both conditions must hold; a large screen in portrait, or a small one in landscape, gets
        // the vertical layout.
        return AppServices.isLandscape() && AppServices.isLargeScreen();
    }


    /**
     * Returns true when secondary bits are active.
     */
    boolean isSecondaryEnabled() {
        // With selected settings this tests the secondary bit; otherwise it tests the grid entry's
        // clear-mask bit (0x40), and with no selection at all it returns false.
        final TcpSettings ordinary = store.getSelectedTile();
        if (ordinary != null) {
            return (ordinary.phase & TCP_SECONDARY) != 0;
        } else {
            final ShapeItem boxEntry = getGridView().getSelectedTileData();
            if (boxEntry != null) {
                return (boxEntry.getFlags() & TCP_CLEAR_MASK) != 0;
            } else {
                return false;
            }
        }
    }


    /**
     * Returns true when the override bit is active.
     */
    boolean isOverrideEnabled() {
        // Only selected settings can carry the override bit here; the grid selection is not
        // consulted, so the right toggle draws its off face whenever the store is empty.
        final TcpSettings ordinary = store.getSelectedTile();
        if (ordinary != null) {
            final int flags = ordinary.phase;
            return (flags & TCP_OVERRIDE) != 0;
        } else {
            return false;
        }
    }

    /**
     * Returns true when primary bits are active.
     */
    boolean isPrimaryEnabled() {
        // With selected settings this tests the primary bit; otherwise the grid entry's
        // ratio-scale bit (0x20) stands in, and with no selection the result is false.
        // ActionButton.onDraw uses it to pick the left toggle's face.
        final TcpSettings ordinary = store.getSelectedTile();
        if (ordinary != null) {
            return (ordinary.phase & TCP_PRIMARY) != 0;
        } else {
            final ShapeItem boxEntry = getGridView().getSelectedTileData();
            if (boxEntry != null) {
                return (boxEntry.getFlags() & TCP_RATIO_SCALE) != 0;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns the current ratio value.
     */
    float getRatio() {
        final TcpSettings ordinary = store.getSelectedTile();
        // Without selected settings this returns the value the ratio slider would write, using the
        // same formula as setRatio: position 0.75 gives about 0.852.
        return ordinary == null ? (ratioSlider.getPos() * RATIO_RANGE + 1) / 32.0f : ordinary.alpha;
    }

    /**
     * Returns the current gain value.
     */
    float getGain() {
        final TcpSettings ordinary = store.getSelectedTile();
        // Without selected settings this converts the gain slider position with the same LogScale
        // bounds that setGain uses.
        return ordinary == null ? LogScale.interpolateLog(gainSlider.getPos(), MIN_GAIN, MAX_GAIN) : ordinary.glow;
    }

    /**
     * Returns the current scale value.
     */
    float getScale() {
        final TcpSettings ordinary = store.getSelectedTile();
        // Without selected settings this returns the value setScale would write for the current
        // slider position: position 1 gives 15/32.
        return ordinary == null ? scaleSlider.getPos() * SCALE_RANGE / 32.0f : ordinary.shine;
    }

    /**
     * Updates the ratio value.
     */
    private void setRatio(float ratioValue) {
        // Runs for every drag step. Each call submits a fresh adjustment based on the currently
        // selected settings, and nothing happens when none are selected.
        final TcpSettings ordinary = store.getSelectedTile();
        if (ordinary != null) {
            final TcpSettings adjusted = EditCodec.copyTransform3(ordinary);
            // A drag to position 0.5 stores alpha = (17.5 + 1) / 32 ≈ 0.578.
            adjusted.alpha = (ratioValue * RATIO_RANGE + 1) / 32.0f;
            store.onTileSelected(adjusted, TcpFlagsView.this);
        }
    }

    /**
     * Updates the gain value.
     */
    private void setGain(float gainValue) {
        final TcpSettings ordinary = store.getSelectedTile();
        if (ordinary != null) {
            final TcpSettings adjusted = EditCodec.copyTransform3(ordinary);
            // The gain is always limited to the bounds MIN_GAIN and MAX_GAIN passed here, and
            // refresh inverts it with the same bounds.
            adjusted.glow = LogScale.interpolateLog(gainValue, MIN_GAIN, MAX_GAIN);
            store.onTileSelected(adjusted, TcpFlagsView.this);
        }
    }

    /**
     * Updates the scale value.
     */
    private void setScale(float dropValue) {
        final TcpSettings ordinary = store.getSelectedTile();
        if (ordinary != null) {
            final TcpSettings adjusted = EditCodec.copyTransform3(ordinary);
            // A drag to position 0.5 stores shine = 7.5 / 32 ≈ 0.234.
            adjusted.shine = dropValue * SCALE_RANGE / 32.0f;
            store.onTileSelected(adjusted, TcpFlagsView.this);
        }
    }

    /**
     * Returns the grid view component.
     */
    private TileGridView getGridView() {
        return host.getGridView();
    }

    /**
     * Builds a stroke paint.
     */
    private Paint createStrokePaint(int color, int width) {
        // Round caps and joins give the icon crosses and button rings soft ends; the width is in
        // pixels, already scaled by density.
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    /**
     * Builds a fill paint.
     */
    private Paint createFillPaint(int color) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    /**
     * Lays out the view in horizontal mode.
     */
    private void layoutHorizontal(int widthValue, int heightValue) {
        // At density 1: inset 9 centres a 24-pixel icon in a 42-pixel row, the toggle top is 5,
        // the slider top is 3, and each slider is 187 - 48 = 139 wide.
        final int inset = (rowHeight - buttonSize) >> 1;
        final int toggleStartY = (rowHeight - toggleHeight) >> 1;
        final int inactiveWidth = panelWidth - 2 * buttonSize;
        final int inactiveSliderY = (rowHeight - sliderLength) >> 1;
        // Toggles share the first row, aligned to the panel's right edge: at density 1 the right
        // one spans x 123 to 187 and the left one spans 51 to 115, with an 8-pixel gap.
        final int rightToggleStart = panelWidth - edgePadding;
        rightButton.layout(rightToggleStart - toggleWidth, 0 + toggleStartY,
                rightToggleStart, 0 + toggleStartY + toggleHeight);
        leftButton.layout(rightToggleStart - (toggleWidth + spacing) - toggleWidth,
                0 + toggleStartY,
                rightToggleStart - (toggleWidth + spacing),
                0 + toggleStartY + toggleHeight);

        // Row 1: gain.
        int hcell = 0 + rowHeight;
        // Slider rows start one row down because the toggles take row 0; each row holds an icon, a
        // slider and a second icon placed end to end.
        iconType2.layout(0, hcell + inset, 0 + buttonSize,
                hcell + inset + buttonSize);
        gainSlider.layout(0 + buttonSize, hcell + inactiveSliderY,
                0 + buttonSize + inactiveWidth,
                hcell + inactiveSliderY + sliderLength);
        iconType1.layout(0 + buttonSize + inactiveWidth, hcell + inset,
                0 + buttonSize + inactiveWidth + buttonSize,
                hcell + inset + buttonSize);

        // Row 2: ratio.
        hcell += rowHeight;
        iconType4.layout(0, hcell + inset, 0 + buttonSize,
                hcell + inset + buttonSize);
        ratioSlider.layout(0 + buttonSize, hcell + inactiveSliderY,
                0 + buttonSize + inactiveWidth,
                hcell + inactiveSliderY + sliderLength);
        iconType3.layout(0 + buttonSize + inactiveWidth, hcell + inset,
                0 + buttonSize + inactiveWidth + buttonSize,
                hcell + inset + buttonSize);

        // Row 3: scale.
        hcell += rowHeight;
        iconType6.layout(0, hcell + inset, 0 + buttonSize,
                hcell + inset + buttonSize);
        scaleSlider.layout(0 + buttonSize, hcell + inactiveSliderY,
                0 + buttonSize + inactiveWidth,
                hcell + inactiveSliderY + sliderLength);
        iconType5.layout(0 + buttonSize + inactiveWidth, hcell + inset,
                0 + buttonSize + inactiveWidth + buttonSize,
                hcell + inset + buttonSize);
    }

    /**
     * Lays out the view in vertical mode.
     */
    private void layoutVertical(int widthValue, int heightValue) {
        // At density 1 each half is ((290 - 8) >> 1) - 48 = 93 pixels of slider, so the gain row
        // ends at x 141, before the left toggle at 154.
        final int inset = (rowHeight - buttonSize) >> 1;
        final int toggleStartY = (rowHeight - toggleHeight) >> 1;
        final int inactiveWidth = ((width - margin) >> 1) - buttonSize * 2;
        final int inactiveSliderY = (rowHeight - sliderLength) >> 1;
        final int rightToggleStart = width - edgePadding;

        // Row 1: gain.
        iconType2.layout(0, 0 + inset, 0 + buttonSize, 0 + inset + buttonSize);
        gainSlider.layout( 0 + buttonSize, 0 + inactiveSliderY,
                0 + buttonSize + inactiveWidth, 0 + inactiveSliderY + sliderLength);
        iconType1.layout(0 + buttonSize + inactiveWidth, 0 + inset,
                0 + buttonSize + inactiveWidth + buttonSize, 0 + inset + buttonSize);

        // Row 2: ratio and scale.
        int hcell = 0 + rowHeight;
        iconType4.layout(0, hcell + inset, 0 + buttonSize, hcell + inset + buttonSize);
        ratioSlider.layout(0 + buttonSize, hcell + inactiveSliderY,
                0 + buttonSize + inactiveWidth, hcell + inactiveSliderY + sliderLength);
        iconType3.layout(0 + buttonSize + inactiveWidth, hcell + inset,
                0 + buttonSize + inactiveWidth + buttonSize, hcell + inset + buttonSize);
        // The scale group starts at (290 + 8) >> 1 = 149, so its right icon ends at 149 + 24 + 93
        // + 24 = 290, which is the full width. The margin is the gap between the two halves.
        iconType6.layout((width + margin) >> 1, hcell + inset,
                ((width + margin) >> 1) + buttonSize, hcell + inset + buttonSize);
        scaleSlider.layout(((width + margin) >> 1) + buttonSize, hcell + inactiveSliderY,
                ((width + margin) >> 1) + buttonSize + inactiveWidth, hcell + inactiveSliderY + sliderLength);
        iconType5.layout( ((width + margin) >> 1) + buttonSize + inactiveWidth, hcell + inset,
                ((width + margin) >> 1) + buttonSize + inactiveWidth + buttonSize, hcell + inset + buttonSize);

        // Toggle buttons in the first row, aligned right.
        rightButton.layout(rightToggleStart - toggleWidth,
                0 + toggleStartY,
                rightToggleStart,
                0 + toggleStartY + toggleHeight);
        leftButton.layout(rightToggleStart - (toggleWidth + spacing) - toggleWidth,
                0 + toggleStartY,
                rightToggleStart - (toggleWidth + spacing),
                0 + toggleStartY + toggleHeight);
    }

    // Interactive controls with matching drawings and tap behavior.
    private class ActionButton extends View {
        final int mode;
        final GestureDetector gestureDetector;

        ActionButton(Context context, int mode) {
            super(context);
            this.mode = mode;
            this.gestureDetector = createGestureDetector(context);
        }

        /**
         * Creates a button interaction object.
         */
        private GestureDetector createGestureDetector(Context context) {
            // onDown must return true, or the detector never reports the single tap that triggers
            // onButtonClick.
            return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent event) {
                    setPressed(true);
                    invalidate();
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    setPressed(false);
                    invalidate();
                    onButtonClick(mode);
                    return true;
                }
            });
        }

        /**
         * Renders the view content.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            // Draws to the toggle's nominal size rather than the measured size; both layouts give
            // it exactly toggleWidth by toggleHeight. At density 1: halves of 32, dot centres at x
            // 16 and 48, and dot radius 11.2.
            final int width =  toggleWidth;
            final int height = toggleHeight;
            final int halfWidth = width >>> 1;
            final int fourthWidth = halfWidth >>> 1;
            final int dotX = halfWidth + fourthWidth;
            final int centerY = height >>> 1;
            final float dotRadius = fourthWidth * 0.7f;
            final Paint fillPaint = buttonFillPaint;
            final Paint strokePaint = buttonStrokePaint;
            switch (mode) {
                // The left toggle swaps its two halves' colours depending on isPrimaryEnabled, so
                // the filled red dot sits on the right when the primary bit is set and the ring is
                // on the left.
                case ICON_PRIMARY_TYPE -> {
                    if (isPrimaryEnabled()) {
                        fillPaint.setColor(WHITE_COLOR);
                        canvas.drawRect(0.0f, 0.0f, halfWidth, height, fillPaint);
                        strokePaint.setColor(BLACK_COLOR);
                        canvas.drawCircle(fourthWidth, centerY, dotRadius,
                                strokePaint);
                        fillPaint.setColor(GRAY_COLOR);
                        canvas.drawRect(halfWidth, 0.0f, width, height, fillPaint);
                        fillPaint.setColor(RED_COLOR);
                        canvas.drawCircle(dotX, centerY, dotRadius, fillPaint);
                    } else {
                        fillPaint.setColor(GRAY_COLOR);
                        canvas.drawRect(0.0f, 0.0f, halfWidth, height, fillPaint);
                        strokePaint.setColor(RED_COLOR);
                        canvas.drawCircle(fourthWidth, centerY, dotRadius,
                                strokePaint);
                        fillPaint.setColor(WHITE_COLOR);
                        canvas.drawRect(halfWidth, 0.0f, width, height, fillPaint);
                        fillPaint.setColor(BLACK_COLOR);
                        canvas.drawCircle(dotX, centerY, dotRadius, fillPaint);
                    }
                }
                // The right toggle shows its override state: with the bit set the left half is red
                // and both dots are rings; without it the left half is white.
                case ICON_SECONDARY_TYPE -> {
                    if (isOverrideEnabled()) {
                        fillPaint.setColor(RED_COLOR);
                        canvas.drawRect(0.0f, 0.0f, halfWidth, height, fillPaint);
                        strokePaint.setColor(GRAY_COLOR);
                        canvas.drawCircle(fourthWidth, centerY, dotRadius,
                                strokePaint);
                        fillPaint.setColor(BLACK_COLOR);
                        canvas.drawRect(halfWidth, 0.0f, width, height, fillPaint);
                        strokePaint.setColor(WHITE_COLOR);
                        canvas.drawCircle(dotX, centerY, dotRadius,
                                strokePaint);
                    } else {
                        fillPaint.setColor(WHITE_COLOR);
                        canvas.drawRect(0.0f, 0.0f, halfWidth, height, fillPaint);
                        strokePaint.setColor(BLACK_COLOR);
                        canvas.drawCircle(fourthWidth, centerY, dotRadius,
                                strokePaint);
                        fillPaint.setColor(GRAY_COLOR);
                        canvas.drawRect(halfWidth, 0.0f, width, height, fillPaint);
                        strokePaint.setColor(RED_COLOR);
                        canvas.drawCircle(dotX, centerY, dotRadius,
                                strokePaint);
                    }
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            final int action = event.getActionMasked();
            // Pressed state is cleared on release, on cancel and when a second finger comes down
            // or goes up. The detector is fed every event afterwards, and returning true keeps the
            // whole gesture routed to this button.
            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_POINTER_DOWN
                    || action == MotionEvent.ACTION_POINTER_UP) {
                setPressed(false);
                invalidate();
            }
            gestureDetector.onTouchEvent(event);
            return true;
        }
    }


    // Icons drawn beside the sliders.
    private class IconView extends View {
        final int mode;

        IconView(Context context, int mode) {
            super(context);
            this.mode = mode;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int iconSize = buttonSize;
            final Paint strokePaint = iconStrokePaint;
            final Paint fillPaint = iconFillPaint;
            switch (mode) {
                case ICON_ONE_TYPE -> {
                    // At buttonSize 24: outer = round(19.2) = 19 and inset (24 - 19) >> 1 = 2, so
                    // the square spans 2 to 21.
                    final int outer = Math.round(iconSize * 0.8f);
                    final int inset1 = (iconSize - outer) >> 1;
                    canvas.drawRect(inset1, inset1, inset1 + outer, inset1 + outer,
                            strokePaint);
                }
                case ICON_TWO_TYPE -> {
                    // At buttonSize 24: inner = round(7.2) = 7 and inset 8, giving a small centred
                    // square.
                    final int inner = Math.round(iconSize * 0.3f);
                    final int inset2 = (iconSize - inner) >> 1;
                    canvas.drawRect(inset2, inset2, inset2 + inner, inset2 + inner,
                            strokePaint);
                }
                case ICON_THREE_TYPE -> {
                    final int outer = Math.round(iconSize * 0.8f);
                    final int inset1 = (iconSize - outer) >> 1;
                    // A large filled dot, 0.4 of the square's size (7.6 at buttonSize 24), inside
                    // the outer square.
                    final float radius = outer * 0.4f;
                    final int centerOffset = iconSize >>> 1;
                    canvas.drawRect(inset1, inset1, inset1 + outer, inset1 + outer,
                            strokePaint);
                    canvas.drawCircle(centerOffset, centerOffset, radius,
                            fillPaint);
                }
                case ICON_FOUR_TYPE -> {
                    final int outer = Math.round(iconSize * 0.8f);
                    final int inset1 = (iconSize - outer) >> 1;
                    // Same square as the type 3 icon, but with a dot of 0.1 of the square's size
                    // (1.9 at buttonSize 24).
                    final float radius = outer * 0.1f;
                    final int centerOffset = iconSize >>> 1;
                    canvas.drawRect(inset1, inset1, inset1 + outer, inset1 + outer,
                            strokePaint);
                    canvas.drawCircle(centerOffset, centerOffset, radius,
                            fillPaint);
                }
                case ICON_FIVE_TYPE -> {
                    final int inset1 = (iconSize - Math.round(iconSize * 0.8f)) >> 1;
                    // Widens the shared stroke fourfold for a bold cross and restores it
                    // afterwards, since every other icon draws with the same paint.
                    strokePaint.setStrokeWidth(strokeWidth * 4);
                    canvas.drawLine(inset1, inset1, iconSize - inset1,
                            iconSize - inset1, strokePaint);
                    canvas.drawLine(inset1, iconSize, iconSize - inset1,
                            inset1, strokePaint);
                    strokePaint.setStrokeWidth(strokeWidth);
                }
                case ICON_SIX_TYPE -> {
                    // Same two lines as the type 5 icon, drawn at the normal stroke width.
                    final int inset1 = (iconSize - Math.round(iconSize * 0.8f)) >> 1;
                    canvas.drawLine(inset1, inset1, iconSize - inset1,
                            iconSize - inset1, strokePaint);
                    canvas.drawLine(inset1, iconSize, iconSize - inset1,
                            inset1, strokePaint);
                }
            }
        }
    }

}
