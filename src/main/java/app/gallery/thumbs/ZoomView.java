/*
 * Shows one PageView on a dark background, fits it to the view when a host is set, and lets the
 * user pinch to zoom around the fingers' focus. A DragGesture tracks each touch sequence. In its
 * state 4, a ZoomGesture moves and rescales the page through the page's rescale factor and commits
 * the final scale to the host when the gesture ends. placeChild and onLayout both clamp the page
 * so that at least margin pixels of it stay inside the view.
 */
package app.gallery.thumbs;

import app.AppServices;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import app.core.AppActivity;
import app.ui.toolbar.BaseFilterView;
import app.ui.toolbar.DragConfig;
import app.ui.toolbar.DragGesture;
import app.ui.toolbar.DragListener;
import app.ui.toolbar.DrawingHost;
import app.scene.DrawingRecord;

public class ZoomView extends BaseFilterView {

  private static final float MIN_SCALE = 1f / 16f;
  private static final float MAX_SCALE = 50f;
  private static final int MARGIN_DP = 128;
  private static final int BACKGROUND_COLOR = 0xff222222;

  private PageView page;

  private final DrawingPresenter config;
  private final DragConfig gestureDetector;

  private DragGesture touchTracker;
  private int gravity;
  private final int margin;

  public ZoomView(Context context, AppActivity activity, DrawingPresenter config) {
    super(context, activity);
    setBackgroundColor(BACKGROUND_COLOR);
    this.config = config;
    gestureDetector = new DragConfig(activity);
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    // This is 128 dp in pixels, for example 256 at density 2.
    margin = Math.round(MARGIN_DP * getDensity());
  }

  @Override
  protected String getLogTag() {
    return "PF";
  }

  private void placeChild(PageView page, int left, int top, int right, int bottom) {
    int viewWidth = getWidth();
    int viewHeight = getHeight();
    int width = right - left;
    int height = bottom - top;
    int m = margin;
    // Keeps left within [-width + m, viewWidth - m]. For example, a 1000 px view, a 600 px page
    // and a 128 px margin allow -472 to 872.
    left = Math.max(-width + m, Math.min(viewWidth - m, left));
    top = Math.max(-height + m, Math.min(viewHeight - m, top));
    right = left + width;
    bottom = top + height;
    page.layout(left, top, right, bottom);
  }

  /**
   * Snapshots the page's frame and host when created, so it is only built while a page exists.
   * Scaling is previewed through the page's rescale factor and is written to the host only in
   * onEnd.
   */
  private class ZoomGesture {
    final int pageLeft = page.getLeft();
    final int pageTop = page.getTop();
    final int pageWidth = page.getWidth();
    final int pageHeight = page.getHeight();
    final DrawingHost client = page.getClient();
    float fracX;
    float fracY;
    /**
     * Holds the latest span and stays NaN until the first scale step, so onEnd can tell whether
     * any scaling happened.
     */
    float startSpan;

    void onEnd(DragGesture d) {
      if (!Float.isNaN(startSpan)) {
        float startFactor = client.getScale();
        // The host scale is unchanged during the gesture, so the last span ratio times that scale,
        // clamped to [1/16, 50], becomes the new scale before stopRescale resets the factor to 1.
        float newFactor = (startSpan / d.startSpan) * startFactor;
        newFactor = Math.max(MIN_SCALE, Math.min(MAX_SCALE, newFactor));
        client.setScale(startFactor * (newFactor / startFactor));
      }
      page.stopRescale();
    }

    void onStart(DragGesture d) {
      // Records the focus as a fraction of the page: a focus x of 300 on a page at 100 that is 400
      // wide gives 0.5.
      fracX = (d.focusX - pageLeft) / pageWidth;
      fracY = (d.focusY - pageTop) / pageHeight;
      startSpan = Float.NaN;
      page.startRescale();
    }

    void onScale(DragGesture d) {
      startSpan = d.span;
      float newScale = (d.span / d.startSpan) * client.getScale();
      newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, newScale));
      float newScaleFactor = newScale / client.getScale();
      DrawingRecord record = client.getDocument();
      float newPageWidth = (record.majorVersion * newScale);
      float newPageHeight = (record.minorVersion * newScale);
      // Keeps the same page point under the focus. With host scale 1 and span ratio 2, an 800 px
      // wide record becomes 1600 wide, fracX 0.5 puts the point at 800, and a focus at 500 moves
      // the left edge to -300.
      float focusX = fracX * (newPageWidth);
      float focusY = fracY * (newPageHeight);
      float newX = d.focusX - focusX;
      float newY = d.focusY - focusY;
      int left = Math.round(newX);
      int top = Math.round(newY);
      int right = Math.round(newX + (newPageWidth));
      int bottom = Math.round(newY + (newPageHeight));
      invalidate();
      page.invalidate();
      page.updateRescaleFactor(newScaleFactor);
      placeChild(page, left, top, right, bottom);
      page.invalidate();
      invalidate();
    }
  }

  private void fitContent() {
    PageView page = this.page;
    DrawingHost client = page.getClient();
    if (null == client) return;
    DrawingRecord renderer = client.getDocument();
    float density = getDensity();
    int padding = Math.round(8f * density);
    int footerHeight = Math.round(48f * density);
    boolean isFullScreen = AppServices.isEditFullscreen();
    int width = getWidth();
    int height = getHeight();
    // Stored so that onLayout can detect an orientation change.
    gravity = (width <= height) ? 80 : 76;
    int vInset = 2 * padding;
    int hInset = 2 * padding;
    // top and left hold the space available for the page: the view's size less 8 dp of padding on
    // each side, with a 48 dp footer reserved at the bottom, or at the right in fullscreen.
    float top = height - vInset - (isFullScreen ? 0 : footerHeight);
    float left = width - hInset - (isFullScreen ? footerHeight : 0);

    // For example, a 1080 by 1920 view at density 2, not fullscreen, leaves 1048 by 1792. An 800
    // by 600 record then fits at scale 1.31 as about 1048 by 786, placed at x 16, y 567.
    float minScale = Math.min(left / renderer.majorVersion, top / renderer.minorVersion);
    client.setScale(minScale);

    int pictureWidth = (int)Math.floor(renderer.majorVersion * minScale);
    int pictureHeight = (int)Math.floor(renderer.minorVersion * minScale);

    int x = (width - pictureWidth) >> 1;
    int y = (height - pictureHeight) >> 1;
    page.layout(x, y, x + pictureWidth, y + pictureHeight);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    final PageView page = this.page;
    if (null == page) return;
    final DrawingHost client = page.getClient();
    int width = r - l;
    int height = b - t;
    int gravity = (width <= height) ? 80 : 76;
    // the orientation flipped: move the page around the new centre
    if (gravity != this.gravity) {
      this.gravity = gravity;
      if (null != client) {
        int dy = height / 2 - page.getLeft();
        int dx = width / 2 - page.getTop();
        int centerX = width / 2;
        int centerY = height / 2;
        int x = centerX - dy;
        int y = centerY - dx;
        page.layout(x, y, x + page.getWidth(), y + page.getHeight());
      }
    }
    // Resizes the page to the host scale, multiplied by the rescale factor during a gesture, and
    // clamps its position by the margin as placeChild does.
    if (null != client && null != client.getDocument()) {
      DrawingRecord renderer = client.getDocument();
      float newFactor = client.getScale();
      if (page.isRescaled()) {
        newFactor *= page.getRescaleFactor();
      }
      int childWidth = Math.round(newFactor * renderer.majorVersion);
      int childHeight = Math.round(newFactor * renderer.minorVersion);
      int m = margin;
      int childLeft = page.getLeft();
      int childTop = page.getTop();
      int newChildLeft = Math.max(-childWidth + m, Math.min(width - m, childLeft));
      int newChildTop = Math.max(-childHeight + m, Math.min(height - m, childTop));
      page.layout(newChildLeft, newChildTop, newChildLeft + childWidth, newChildTop + childHeight);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int childCount = getChildCount();
    for (int i = 0; i < childCount; ++i) {
      View view = getChildAt(i);
      // Each child gets the same specs; PageView computes its own size from the host scale.
      measureChild(view, widthMeasureSpec, heightMeasureSpec);
    }
  }

  void setClient(DrawingHost client) {
    // The old page is removed and its bitmap released before a new one is built.
    if (null != page) {
      removeView(page);
      page.recycle();
      page = null;
    }
    if (null != client && null != client.getDocument()) {
      page = new PageView(getContext(), app, client);
      addView(page);
    }
    invalidate();
    requestLayout();
    // Fits the page using the view's current width and height.
    if (null != client && null != client.getDocument()) fitContent();
  }

  @Override
  public void recycle() {
    super.recycle();
    if (null != page) {
      page.recycle();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    final int action = event.getActionMasked();
    if (null != touchTracker) {
      // Listener callbacks may clear the field while handleEvent runs, which is why a local copy
      // is used and the field is null-checked below.
      final DragGesture touchTracker = this.touchTracker;
      touchTracker.handleEvent(event);
      if (action == MotionEvent.ACTION_UP
        || action == MotionEvent.ACTION_POINTER_UP
        || action == MotionEvent.ACTION_CANCEL
        || (null != this.touchTracker
        && (this.touchTracker.isCancelled()
        || this.touchTracker.isFinished()))) {
        this.touchTracker = null;
      }
      return true;
    } else if (action == MotionEvent.ACTION_DOWN) {
      touchTracker = new DragGesture(event, 5, new DragConfig(activity), new DragListener() {
        int state;
        ZoomGesture gesture;

        @Override
        public void onEnd(DragGesture d) {
          touchTracker = null;
          // A gesture that began in state 2 and is still in state 2 at the end toggles the
          // presenter's mode; one that began in state 4 commits its zoom.
          if (state == 2) {
            if (d.state == 2) {
              config.toggleMode();
            }
          } else if (state == 4 && null != gesture) {
            gesture.onEnd(d);
          }
        }

        @Override
        public void onMove(DragGesture d) {
          if (d.state == 4 && null != gesture) {
            gesture.onScale(d);
          }
        }

        @Override
        public void onBegin(DragGesture d) {
          state = d.state;
          if (d.state == 4 && null != page) {
            gesture = new ZoomGesture();
            gesture.onStart(d);
          }
        }
      });
      return true;
    }
    return false;
  }
}
