/*
 * Builds one gallery card: the thumbnail centred at the top, an optional title from the item's
 * NoteEntry below it, and a StatusBar footer across the full width, all on a rounded fill drawn
 * with config.fillPaint. onMeasure fixes the width to config.itemWidth and stacks the children's
 * heights, and onLayout places them in the same order with the same paddings, so the two must
 * change together. bindThumb lets the adapter reuse the card for another item.
 */
package app.gallery.thumbs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.toolbar.BaseFilterView;
import app.net.message.NoteEntry;
import app.cache.wire.KeyedEntry;

class ThumbCell extends BaseFilterView {

  private static final int TEXT_SIZE_DP = 18;
  private static final int TEXT_COLOR = 0xFF606060;

  private TextView titleView;

  private final ThumbImageView thumbView;
  private final StatusBar footer;

  final DrawingPresenter config;

  /**
   * The child ThumbImageView reads this through getParent at draw and measure time, so it must
   * point at the item being shown.
   */
  ThumbItem item;

  private final RectF bounds = new RectF();

  ThumbCell(Context context, DrawingPresenter config, ThumbItem item) {
    super(context, config.getEditorSession());
    this.config = config;
    this.item = item;
    setWillNotDraw(false);

    thumbView = new ThumbImageView(context, config);
    addView(thumbView);

    footer = new StatusBar(context, activity, item);
    addView(footer);

    NoteEntry info = item.getInfo();
    if (null != info) applyInfo(info);
  }

  private TextView createLabel(Context context, String text) {
    TextView field = new TextView(context);
    field.setText(text);
    field.setTextSize(scaleValue(TEXT_SIZE_DP));
    field.setTextColor(TEXT_COLOR);
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    field.setLayoutParams(params);
    return field;
  }

  /**
   * Any earlier title is removed first, so rebinding to an item without a source name leaves no
   * stale label.
   */
  private void applyInfo(NoteEntry info) {
    if (null != titleView) {
      removeView(titleView);
      titleView = null;
      invalidate();
    }
    if (null != info) {
      KeyedEntry meta = info.source;
      if (null != meta && null != meta.name) {
        titleView = createLabel(getContext(), meta.name);
        titleView.setClickable(false);
        titleView.setFocusable(false);
        titleView.setFocusableInTouchMode(false);
        addView(titleView);
        invalidate();
      }
    }
  }

  /**
   * Removing and re-adding the thumbnail and footer, and then letting applyInfo add the title,
   * leaves the children in the order thumbnail, footer, title.
   */
  void bindThumb(ThumbItem item) {
    this.item = item;
    removeView(thumbView);
    removeView(footer);
    addView(thumbView);
    addView(footer);
    footer.bindItem(item);
    applyInfo(item.getInfo());
    thumbView.invalidate();
    invalidate();
    requestLayout();
  }

  @Override
  protected String getLogTag() {
    return "LIV";
  }

  @Override
  protected void onDraw(Canvas canvas) {
    RectF b = bounds;
    b.set(0, 0, getWidth(), getHeight());
    float r = 6f * getDensity();
    canvas.drawRoundRect(b, r, r, config.fillPaint);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int w = r - l;
    DrawingPresenter config = this.config;
    int ip = config.innerPadding;
    int sp = config.smallPadding;
    int p = config.padding;
    View tv = thumbView;
    // Centres the thumbnail: a 200 px cell with a 120 px thumbnail places it from 40 to 160.
    int left = (w - tv.getMeasuredWidth()) >> 1;
    int right = left + tv.getMeasuredWidth();
    int bottom = p + tv.getMeasuredHeight();
    tv.layout(left, p, right, bottom);
    if (null != titleView) {
      View timeView = titleView;
      int top2 = bottom + sp;
      int right2 = ip + timeView.getMeasuredWidth();
      int bottom2 = top2 + timeView.getMeasuredHeight();
      timeView.layout(ip, top2, right2, bottom2);
      bottom = bottom2;
    }
    int footerTop = sp + bottom;
    footer.layout(0, footerTop, w, footerTop + footer.getMeasuredHeight());
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    DrawingPresenter config = this.config;
    int w = config.itemWidth;
    int w2 = w - (2 * config.innerPadding);
    int tp = config.smallPadding;
    View tv = thumbView;
    View fv = footer;
    measureChild(tv, widthMeasureSpec, heightMeasureSpec);
    // The height sums the top padding, the thumbnail, the small padding plus the title if present,
    // and the small padding plus the footer. For example, padding 8, thumbnail 120, small padding
    // 4, title 20 and footer 30 give 186.
    int h = 0 + config.padding + tv.getMeasuredHeight();
    if (null != titleView) {
      View timeView = titleView;
      // 0x80000000 marks the width as an at-most measure spec
      measureChild(timeView, w2 | 0x80000000, 0);
      h += tp + timeView.getMeasuredHeight();
    }
    // The footer may take at most the full card width, while the title is limited to the width
    // inside the inner padding. A height spec of 0 leaves both heights unconstrained.
    measureChild(fv, w | 0x80000000, 0);
    h += tp + fv.getMeasuredHeight();
    setMeasuredDimension(w, h);
  }
}
