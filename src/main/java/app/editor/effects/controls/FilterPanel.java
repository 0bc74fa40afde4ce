/*
 * Android view group that shows the filter controls in three children: an effect list, a frame
 * holding a picker view, and an adjust drawer. onMeasure and onLayout size these children from
 * density-scaled constants, placing them side by side in the wide layout and stacked otherwise.
 * The panel owns an EffectController built from the editor and the host, and the children reach
 * the controller, host and drawer through package getters. A weakly held change listener
 * invalidates the panel when another source reports change ids 0 to 3.
 */
package app.editor.effects.controls;

import app.AppServices;
import android.content.Context;
import android.content.res.Configuration;

import java.lang.ref.WeakReference;

import app.core.ResultCallback;
import app.doodle.editor.ChangeNotifier;
import app.doodle.editor.DoodleEditor;
import digital.homelife.powerdoodle.R;
import app.image.filter.CachedImage;
import app.path.smoothing.ContainerView;
import app.ui.chooser.BasePane;
import app.ui.chooser.BasePaneChooser;
import app.scene.EditSession;

/**
 * Panel containing image filter controls.
 */
public class FilterPanel extends BasePane {
  /**
   * Sizes in unscaled units; the measure and layout code multiplies DRAWER_WIDTH,
   * DRAWER_WIDTH_SMALL and TOP_HEIGHT by getDensity().
   */
  static final int PADDING = 4;
  static final int HANDLE_WIDTH = 139;
  static final int HANDLE_HEIGHT = 139;
  static final int TITLE_HEIGHT = 92;
  static final int MARGIN = 16;
  static final int SMALL_MARGIN = 12;
  static final int ITEM_HEIGHT = 108;

  static final int PANEL_WIDTH = 290;
  static final int DRAWER_WIDTH_SMALL = 147;
  static final int DRAWER_WIDTH = 190;
  
  static final int PANEL_HEIGHT = 290;
  static final int LIST_WIDTH = 190;
  static final int TOP_HEIGHT = 128;
  
  static final int BACKGROUND_COLOR = 0xFF606060;
  
  /**
   * Supplies the current session (possibly null) and applies a replacement session; the cutoff
   * argument receives the controller or the panel, and the result arrives through the callback.
   */
  public interface EffectHost {
    boolean canEdit();
    EditSession getSession();
    void applyEdit(
        EditSession session,
        Object cutoff, 
        final ResultCallback<CachedImage> callback);
  }

  private final EffectHost host;
  private final EffectController effectController;

  /** Shared internal components. */
  private final ContainerView frame;

  private final TransformControlView effectList;
  private final EffectControlsView adjustDrawer;
  private final FilterPickerView balanceView;

  /** Creates a filter panel. */
  public FilterPanel(Context context, DoodleEditor editor, BasePaneChooser chooser, EffectHost host) {
    super(context, editor, chooser, 8);

    setBackgroundColor(BACKGROUND_COLOR);

    this.host = host;
    // Created before adjustDrawer is assigned, which is why the controller fetches the drawer
    // through the panel on each use.
    effectController = new EffectController(editor, this, host);
    effectList = new TransformControlView(context, editor.getActivity(), this);
    addView(effectList);

    balanceView = new FilterPickerView(context, editor.getActivity(), this);
    frame = new ContainerView(context);
    frame.addView(balanceView);
    frame.setBackgroundColor(0xFFA0A0A0);
    addView(frame);

    adjustDrawer = new EffectControlsView(context, editor.getActivity(), this);
    addView(adjustDrawer);

    // Only a weak reference is captured, so the notifier's listener does not keep the panel
    // reachable.
    AppServices.getNotifier().addListener(newChangeListener(new WeakReference<FilterPanel>(this)));
  }

  /** Creates a change listener that holds the panel only weakly. */
  private static ChangeNotifier.EditorListener newChangeListener(
      final WeakReference<FilterPanel> panelRef) {
    return new ChangeNotifier.EditorListener() {
      @Override
      public void onChange(ChangeNotifier notifier, Object source, int changeID) {
        FilterPanel panel = panelRef.get();
        // A collected panel makes the listener a no-op, and changes whose source is this panel are
        // ignored.
        if (panel != null && source != panel) {
          switch (changeID) {
            case 0:
            case 1:
            case 2:
            case 3:
              panel.invalidateTree();
              break;

            default:
              break;
          }
        }
      }
    };
  }

  @Override
  protected String getPropNameForTitle() {
    return getResources().getString(R.string.prop_name_filter);
  }

  /**
   * Places the effect list, the picker frame and the adjust drawer side by
   * side in the wide layout, and the list above the other two otherwise.
   */
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    int w = right - left;
    int h = bottom - top;
    float iscale = getDensity();
    if (isWideLayout()) {
      // left is the list view of effects
      final int lw = Math.round(iscale * DRAWER_WIDTH);
      final int iw = Math.round(iscale * DRAWER_WIDTH_SMALL);
      // With density 2 and width 1000: lw is 380, iw is 294, and pleft is 380 + (1000 - 380 - 294)
      // / 2 = 543, so the frame spans 543 to 837 while the drawer covers 380 to 1000.
      final int pleft = lw + (w - lw - iw) / 2;
      effectList.layout(0, 0, lw, h);
      // picker frame centered in the remaining space
      frame.layout(pleft, 0, pleft + iw, h);
      // adjust drawer fills the remaining space
      adjustDrawer.layout(lw, 0, w, h);
    } else {
      // In the stacked layout the list takes the top TOP_HEIGHT scaled band, for example 256
      // pixels at density 2, and the frame and drawer share the area below it.
      final int itemHeight = Math.round(TOP_HEIGHT * iscale);
      effectList.layout(0, 0, w, itemHeight);
      frame.layout(0, itemHeight, w, h);
      adjustDrawer.layout(0, itemHeight, w, h);
    }
  }


  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Requests a fresh measure and layout so the wide or stacked arrangement is chosen again for
    // the new configuration.
    invalidate();
    requestLayout();
  }


  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    super.onMeasure(widthSpec, heightSpec);
    int w = getMeasuredWidth();
    int h = getMeasuredHeight();
    int ww, wh, fw;
    float iscale = getDensity();
    if (isWideLayout()) {
      final int lw = Math.round(iscale * DRAWER_WIDTH);
      final int cw = Math.round(iscale * DRAWER_WIDTH_SMALL);
      ww = lw;
      wh = h;
      fw = cw;
      w = w - lw;
    } else {
      final int ieight = Math.round(TOP_HEIGHT * iscale);
      ww = w;
      wh = ieight;
      fw = w;
      h = h - ieight;
    }
    // OR-ing a size with MeasureSpec.AT_MOST builds an at-most spec, which relies on the size
    // fitting below the mode bits. In the wide layout the drawer gets the width left after the
    // list; in the stacked layout the frame and drawer get the height left below the list.
    measureChild(effectList, ww | MeasureSpec.AT_MOST, wh | MeasureSpec.AT_MOST);
    measureChild(frame, fw | MeasureSpec.AT_MOST, h | MeasureSpec.AT_MOST);
    measureChild(adjustDrawer, w | MeasureSpec.AT_MOST, h | MeasureSpec.AT_MOST);
  }

  EffectControlsView getAdjustDrawer() {
    return adjustDrawer;
  }

  void onEffectChosen(int id) {
    // Intentionally does nothing.
  }

  void setAdjustDrawerOpen(boolean open) {
    adjustDrawer.setPanelVisible(open);
  }

  EffectHost getEffectHost() {
	return host;
}

  EffectController getEffectController() {
    return effectController;
  }

  boolean isAdjustDrawerOpen() {
    return adjustDrawer.isPanelVisible();
  }
}
