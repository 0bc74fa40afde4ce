/*
 * Fills its parent with a dark frame that stacks three children: the editor host, the function
 * bar, and a dialog layer that starts hidden and is added last so it sits on top. The bar is
 * measured and placed by aspect ratio, across the bottom in portrait or along one side in
 * landscape. It is shown or hidden as sketch events arrive and as fullscreen editing turns on or
 * off. Dialogs go through setDialog and hideDialog, which swap the single view held by the dialog
 * layer. attachSketch registers this layout as a back handler with the multi-pane service and
 * detachSketch removes it, so the two calls pair up.
 */
package app.ui.toolbar;

import app.AppServices;
import android.animation.LayoutTransition;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import app.core.AppActivity;
import app.core.BaseLayout;

public class EditorLayout extends BaseFilterView implements SketchListener, ToolController {

  /**
   * Thickness of the function bar in density-independent units; at density 2.0 it becomes round(48
   * × 2.0) = 96 pixels.
   */
  static final int BAR_SIZE_DP = 48;

  /**
   * Last view passed to setDialog, or null if it was called with null; hideDialog leaves it as it
   * is.
   */
  private View dialog;
  private final EditorHost editor;
  private final ToolBar functionBar;
  private final DialogView dialogHost;

  public EditorLayout(Context context, AppActivity activity) {
    super(context, activity);
    setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT));
    setBackgroundColor(0xFF202020);
    
    editor = new EditorHost(context, activity, this);
    addView(editor);
    
    functionBar = new ToolBar(context, activity);
    addView(functionBar);
    
    dialogHost = new DialogView(context);
    addView(dialogHost);
    dialogHost.setVisibility(GONE);

    // A zero start delay makes children that become visible, such as the bar or the dialog layer,
    // animate in at once instead of waiting for the default delay.
    LayoutTransition transition = new LayoutTransition();
    transition.setStartDelay(LayoutTransition.APPEARING, 0);
    setLayoutTransition(transition);
  }

  private EditorLayout getActiveSketch() {
    return app.getEditView();
  }

  @Override
  public void setDialog(View view) {
    // The old dialog is removed before the new one is set, and the layer is made visible and
    // brought to the front even when view is null, which shows an empty layer.
    dialogHost.setDialog(null);
    dialog = view;
    if (view != null) {
      dialogHost.setDialog(view);
      view.requestLayout();
    }
    dialogHost.setVisibility(View.VISIBLE);
    dialogHost.bringToFront();
    dialogHost.requestLayout();
    requestLayout();
  }

  @Override
  public void onSketchChanged(PaneManager sb) {
    // Redraws on every change, but the bar is only toggled while an active edit view exists.
    invalidate();
    if (getActiveSketch() == null) {
      return;
    }
    if (AppServices.isEditFullscreen()) {
      hideBar();
    }
    else {
      showBar();
    }
  }

  @Override
  public void attachSketch(DrawingHandler binding) {
    // Registers this layout with the multi-pane service as the back handler for the given binding;
    // detachSketch undoes it.
    AppServices.getMultiPane().setBackHandler(this, binding);
  }

  @Override
  public void onSketchHidden(PaneManager sb) {
    if (getActiveSketch() == null) {
      return;
    }
    hideBar();
  }

  int getControlBarWidthPixels() {
    ToolBar bar = getFunctionBar();
    // Returns 0 rather than failing when the bar is null.
    return (bar == null) ? 0 : bar.getBarWidthPixels();
  }

  public Editor getEditor() {
    return editor.getEditor();
  }

  ToolBar getFuncBar() {
    return functionBar;
  }

  ToolBar getFunctionBar() {
    return functionBar;
  }

  @Override
  public int getMultiPaneViewId() {
    return 0;
  }

  @Override
  public DrawingHandler getSketchBinding() {
    return AppServices.getMultiPane().findBinding((SketchListener) this);
  }

  @Override
  public void hideDialog() {
    dialogHost.setDialog(null);
    dialogHost.setVisibility(View.GONE);
    requestLayout();
  }

  @Override
  public void refreshEditor() {
    editor.refreshAll();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Never intercepts, so every gesture reaches the editor, bar or dialog under the touch.
    return false;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    
    float scale = getDensity();
    int barSizePixels = Math.round(BAR_SIZE_DP * scale);

    int w = r - l;
    int h = b - t;

    // The dialog layer and editor each cover the whole frame; only the bar is placed by edge.
    dialogHost.layout(0, 0, w, h);
    editor.layout(0, 0, w, h);
    
    // Square frames count as portrait, matching onMeasure, where only w > h gives the bar its
    // narrow width.
    if (w <= h) {
      // bar along the bottom edge
      functionBar.setOrientation(1);
      functionBar.layout(0, h - functionBar.getMeasuredHeight(), w, h);
    }
    else {
      if (AppServices.isRightToolbar()) {
        // bar along the right edge
        functionBar.setOrientation(2);
        functionBar.layout(w - functionBar.getMeasuredWidth(), 0, w, h);
      }
      else {
        // bar along the left edge
        functionBar.setOrientation(3);
        functionBar.layout(0, 0, functionBar.getMeasuredWidth(), h);
      }
    }
  }

  @Override
  protected void onMeasure(int w, int h) {
    float scale = getDensity();

    w = MeasureSpec.getSize(w);
    h = MeasureSpec.getSize(h);

    // OR-ing a pixel size with AT_MOST builds a measure spec, which works because the size fits in
    // the low bits below the mode bits.
    measureChild(dialogHost, w | MeasureSpec.AT_MOST, h | MeasureSpec.AT_MOST);

    int barSizePixels = Math.round(BAR_SIZE_DP * scale);

    measureChild(editor, w | MeasureSpec.AT_MOST,
        h | MeasureSpec.AT_MOST);

    // In landscape the bar's width is capped at the bar size and its height at the frame; in
    // portrait the caps swap, e.g. on a 1080×1920 frame at density 2 the bar may be at most
    // 1080×96.
    if (w > h) {
      measureChild(functionBar,
          barSizePixels | MeasureSpec.AT_MOST, h | MeasureSpec.AT_MOST);
    } else {
      measureChild(functionBar,
          w | MeasureSpec.AT_MOST, barSizePixels | MeasureSpec.AT_MOST);
    }

    // The frame always takes the full size it is offered, whatever its children measured.
    setMeasuredDimension(w, h);
  }

  @Override
  protected String getLogTag() {
    return "EV";
  }

  public void detachSketch() {
    AppServices.getMultiPane().removeBackHandler(this);
  }

  void hideBar() {
    BaseLayout.hide(functionBar);
  }

  /**
   * Hides or shows the bar and the editor's chrome together so both follow the same fullscreen
   * state.
   */
  public void setEditFullscreen(boolean fullscreen) {
    
    if (fullscreen) {
      hideBar();
      editor.hideChrome();
    }
    else {
      showBar();
      editor.showChrome();
    }
  }

  @Override
  public boolean shouldDelayChildPressedState() {
    // Returning false shows children's pressed states at once instead of first waiting to rule out
    // a scroll.
    return false;
  }
  
  void showBar() {
    BaseLayout.show(functionBar);
  }

  /**
   * The editor's dialog layer was shown. Its dialogs keep clear of the function bar, so this
   * only lays the frame out again.
   */
  void onDialogLayerShown() {
    requestLayout();
  }

  /**
   * Like onDialogLayerShown, this only requests a new layout pass.
   */
  void onDialogLayerHidden() {
    requestLayout();
  }

  
}
