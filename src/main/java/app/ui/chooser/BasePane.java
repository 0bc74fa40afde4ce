package app.ui.chooser;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import app.doodle.editor.DoodleEditor;
import app.ui.toolbar.BaseFilterView;

/**
 * Pane embedded in a BasePaneChooser.
 */
public abstract class BasePane extends BaseFilterView {
  /**
   * Icon kinds passed to createIconBitmap; the values have no meaning beyond telling the icons
   * apart.
   */
  public static final int PANE_TYPE_1 = 1;
  public static final int PANE_TYPE_2 = 2;
  public static final int PANE_TYPE_3 = 3;
  public static final int PANE_TYPE_4 = 4;
  public static final int PANE_TYPE_5 = 5;
  public static final int PANE_TYPE_6 = 6;
  public static final int PANE_TYPE_7 = 7;
  public static final int PANE_TYPE_8 = 8;

  /** Used as the height in the narrow layout. */
  public static final int WIDE_WIDTH_DP = 340;

  /** Width in the narrow layout. */
  public static final int NARROW_WIDTH_DP = 290;

  /** Height bounds in the wide layout. */
  public static final int MIN_HEIGHT_DP = 210;
  public static final int MAX_HEIGHT_DP = 250;


  public static final int EXTRA_WIDE_WIDTH_DP = 380;

  private final Paint fillPaint;
  private final Paint strokePaint;

  protected final BasePaneChooser owner;
  protected final int paneId;

  protected final int narrowWidth;
  protected final int wideWidth;
  protected final int extraWideWidth;

  @Deprecated
  protected final int mediumWidth;
  protected final int minHeight;
  protected final int maxHeight;

  protected BasePane(
      Context context,
      DoodleEditor editor,
      BasePaneChooser owner,
      int paneId) {
    super(context, editor.getActivity());
    this.owner = owner;
    this.paneId = paneId;

    // Converts dp to pixels. At density 2.0 this gives narrow 580, wide 680, extra wide 760 and
    // height 420..500.
    float density = getDensity();
    narrowWidth = Math.round(NARROW_WIDTH_DP * density);
    wideWidth = Math.round(WIDE_WIDTH_DP * density);
    extraWideWidth = Math.round(EXTRA_WIDE_WIDTH_DP * density);
    // Deliberately equal to maxHeight, since it is computed from MAX_HEIGHT_DP.
    mediumWidth = Math.round(MAX_HEIGHT_DP * density);
    minHeight = Math.round(MIN_HEIGHT_DP * density);
    maxHeight = Math.round(MAX_HEIGHT_DP * density);

    // reused graphics objects
    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint.setStyle(Paint.Style.FILL);

    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(Math.round(2 * getDensity()));
  }

  protected void setPaneSelected(boolean selectedPane) {
    // base implementation does nothing
  }

  protected abstract String getPropNameForTitle();

  /**
   * Positions the visible UI elements in the "wide" window size.
   * This is called from onLayout.
   * @param panelWidth the total width of the pane
   * @param panelHeight the total height of the pane
   */
  protected void layoutWide(int panelWidth, int panelHeight) {
    // default implementation does nothing
  }

  /**
   * Positions the visible UI elements in the "narrow" window size.
   * This is called from onLayout.
   */
  protected void layoutNarrow(int panelWidth, int panelHeight) {
    // default implementation does nothing
  }

  /**
   * Gets a reusable paint for fill operations.
   */
  protected Paint getFillPaint() {
    // The paint is shared, so any shader or mask filter a caller set is cleared before it is
    // handed out again.
    Paint result = fillPaint;
    result.setStyle(Paint.Style.FILL);
    result.setShader(null);
    result.setMaskFilter(null);
    return result;
  }

  protected Paint getStrokePaint() {
    Paint result = strokePaint;
    result.setStyle(Paint.Style.STROKE);
    // Reset on every call, because a caller may have changed the width of the shared paint.
    result.setStrokeWidth(2 * getDensity());
    result.setShader(null);
    result.setMaskFilter(null);
    return result;
  }

  public int getPaneId() {
    return paneId;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    int width = right - left;
    int height = bottom - top;
    if (isWideLayout()) {
      layoutWide(width, height);
    } else {
      layoutNarrow(width, height);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The size the parent offers for the width is read but ignored; the pane always asks for its
    // fixed width.
    View.MeasureSpec.getSize(widthMeasureSpec);
    int imposedHeight = View.MeasureSpec.getSize(heightMeasureSpec);
    int preferredWidth;
    int preferredHeight;

    if (isWideLayout()) {
      preferredWidth = extraWideWidth;
      // The height the parent imposes is clamped to [minHeight, maxHeight]. At density 2.0, an
      // offered 300 becomes 420 and an offered 600 becomes 500.
      preferredHeight = Math.min(maxHeight, Math.max(imposedHeight, minHeight));
    } else {
      preferredWidth = narrowWidth;
      preferredHeight = wideWidth;
    }

    setMeasuredDimension(
        preferredWidth,
        preferredHeight);
  }

  @Override
  protected String getLogTag() {
    return "PP";
  }

  /**
   * Wide means landscape and compact together. Landscape on its own still uses the narrow layout.
   */
  public boolean isWideLayout() {
    return app.isLandscape() && app.isCompactLayout();
  }
}
