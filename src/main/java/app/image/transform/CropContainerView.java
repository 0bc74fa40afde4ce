package app.image.transform;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.ViewGroup;

import app.core.AppActivity;
import app.core.BaseLayout;

/**
 * Root container of the crop screen. Four children are stacked:
 * <ol>
 *   <li>[CropBackdropView] — the whole bitmap, darkened.</li>
 *   <li>[CropFrameView] — the cropped region with grid, outline and touch handling.</li>
 *   <li>[CropControlsView] and [CropPanelEnd] — the two side panels.</li>
 * </ol>
 * All children share the same [BitmapTransformer] as [#cropState].
 *
 * Layout follows the device orientation:
 * <ul>
 *   <li>Landscape: panel | backdrop + frame | panel.</li>
 *   <li>Portrait: top-panel / backdrop + frame / bottom-panel.</li>
 * </ul>
 */
class CropContainerView extends BaseLayout {

    final BitmapTransformer cropState;
    final CropBackdropView backdrop;
    final CropFrameView frame;
    final CropControlsView startPanel;
    final CropPanelEnd endPanel;
    final int panelWidth;

    CropContainerView(Context context, AppActivity activity, BitmapTransformer cropState) {
        super(context, activity);
        this.cropState = cropState;
        setBackgroundColor(Color.BLACK);

        // The panel is 48 dp thick. That is its width in landscape and its height in portrait.
        panelWidth = Math.round(getDensity() * 48.0F);

        startPanel = new CropControlsView(context, activity, cropState);
        endPanel   = new CropPanelEnd(context, activity, cropState);
        backdrop   = new CropBackdropView(context, activity, cropState);
        frame      = new CropFrameView(context, activity, cropState);

        // The order of addView sets the drawing order: backdrop under frame, with both panels
        // drawn on top.
        addView(backdrop);
        addView(frame);
        addView(startPanel);
        addView(endPanel);
    }

    @Override protected String getLogTag() { return "EF"; }

    @Override
    public void onResume() {
        super.onResume();
        invalidate();
        invalidateTree();
    }

    @Override
    protected void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Measuring and layout both branch on isPortrait, so a change of orientation needs both to
        // run again.
        invalidate();
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int vW = r - l;
        final int vH = b - t;

        if (isPortrait()) layoutVertical(vW, vH);
        else              layoutHorizontal(vW, vH);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        final int vW = MeasureSpec.getSize(widthSpec);
        final int vH = MeasureSpec.getSize(heightSpec);
        final int pW = panelWidth;

        if (isPortrait()) {
            // Backdrop + frame take at most the room left after the two bars
            int childWidthSpec = MeasureSpec.makeMeasureSpec(vW, MeasureSpec.AT_MOST);
            // The central area is the height minus two panels. For example, 1920 - 2×96 gives
            // 1728.
            int childHeightSpec = MeasureSpec.makeMeasureSpec(vH - 2 * pW, MeasureSpec.AT_MOST);
            measureChild(backdrop, childWidthSpec, childHeightSpec);
            measureChild(frame,    childWidthSpec, childHeightSpec);

            int barWidthSpec = MeasureSpec.makeMeasureSpec(vW, MeasureSpec.AT_MOST);
            int barHeightSpec = MeasureSpec.makeMeasureSpec(pW, MeasureSpec.AT_MOST);
            measureChild(startPanel, barWidthSpec, barHeightSpec);
            measureChild(endPanel,   barWidthSpec, barHeightSpec);
        } else {
            // Backdrop + frame take at most the width left after the two bars
            int childWidthSpec = MeasureSpec.makeMeasureSpec(vW - 2 * pW, MeasureSpec.AT_MOST);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(vH, MeasureSpec.AT_MOST);
            measureChild(backdrop, childWidthSpec, childHeightSpec);
            measureChild(frame,    childWidthSpec, childHeightSpec);

            int barWidthSpec = MeasureSpec.makeMeasureSpec(pW, MeasureSpec.AT_MOST);
            int barHeightSpec = MeasureSpec.makeMeasureSpec(vH, MeasureSpec.AT_MOST);
            measureChild(startPanel, barWidthSpec, barHeightSpec);
            measureChild(endPanel,   barWidthSpec, barHeightSpec);
        }

        // The container always takes the full size it is offered, whatever the spec mode.
        setMeasuredDimension(vW, vH);
    }

    /** Landscape: the start panel goes right instead of left when the panels are swapped. */
    private void layoutHorizontal(int vW, int vH) {
        final int panel = panelWidth;
        final int overlayWidth = vW - 2 * panel;

        // Backdrop + frame occupy the central band
        backdrop.layout(panel, 0, panel + overlayWidth, vH);
        // The frame must get exactly the backdrop's bounds, because both fit the bitmap to their
        // own size.
        frame.layout(panel, 0, panel + overlayWidth, vH);

        // The swap setting is read only during layout, so changing it shows on the next layout
        // pass.
        final ViewGroup rightSide = PanelSettings.getInstance().isSwapped() ? startPanel : endPanel;
        final ViewGroup leftSide  = (rightSide == startPanel) ? endPanel : startPanel;
        leftSide.layout(0, 0, panel, vH);
        rightSide.layout(vW - panel, 0, vW, vH);
    }

    /** Portrait: top/bottom slots are fixed (top = start, bottom = end). */
    private void layoutVertical(int vW, int vH) {
        final int panel = panelWidth;
        backdrop.layout(0, panel, vW, vH - panel);
        frame.layout(0, panel, vW, vH - panel);
        startPanel.layout(0, 0, vW, panel);
        endPanel.layout(0, vH - panel, vW, vH);
    }
}
