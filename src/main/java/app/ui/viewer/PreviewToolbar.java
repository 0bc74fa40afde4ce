/*
 * Shows a preview of the host's current edit session and lets the user change its picture settings
 * through buttons, two vertical sliders and drags on the preview itself. Every change follows one
 * path: read the host's current EditSession, copy it with EditCodec.copyText, change the copy, and
 * pass it to applySettings with a callback that redraws this toolbar and its image panel on
 * success. No edit state is kept here; every draw and gesture reads the session fresh from the
 * host. Change events from the global notifier call refreshState, which moves the sliders to match
 * the session. The children are created in the constructor and placed by onLayout in either a wide
 * or a narrow arrangement.
 */
package app.ui.viewer;

import app.AppServices;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

import app.core.AppActivity;
import app.core.ResultCallback;
import app.doodle.editor.ChangeNotifier;
import app.image.filter.CachedImage;
import digital.homelife.powerdoodle.R;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.BaseFilterView;
import app.ui.toolbar.DragConfig;
import app.ui.toolbar.DragGesture;
import app.ui.toolbar.DragListener;
import app.ui.toolbar.EditCodec;
import app.path.smoothing.BitmapTinter;
import app.slider.AbstractSlider;
import app.slider.ChangeListener;
import app.slider.GradientBar;
import app.slider.LogScale;
import app.scene.EditSession;
import app.scene.GradientTransform;
import app.scene.StopTransform;

/**
 * The child views are fixed for the toolbar's lifetime. The shared Paint and RectF fields are
 * changed in place by several draw methods, so each user sets every property it relies on before
 * drawing.
 */
public class PreviewToolbar extends BaseFilterView {

  /**
   * Button ids that togglePaintFlag and hasPaintFlag map onto bits of EditSession.level.
   * BUTTON_NEW_IMAGE maps to no bit and opens the editor panel instead.
   */
  private static final int BUTTON_DOUBLE_FLAG = 3;
  private static final int BUTTON_SINGLE_FLAG = 4;
  private static final int BUTTON_FULL_SCREEN = 5;
  private static final int BUTTON_FRAME = 6;
  private static final int BUTTON_NEW_IMAGE = 1;
  private static final int SECOND_SLOT = 2;
  private static final int THIRD_SLOT = 3;
  private static final int FOURTH_SLOT = 4;
  private static final int GRID_COUNT = 3;
  private static final int BACKGROUND_COLOR = -10461088;
  private static final int BUTTON_SIZE_DP = 38;
  private static final int WIDE_ICON_DP = 112;
  private static final int ROTATE_RADIUS_DP = 28;
  private static final int TOP_MARGIN_DP = 4;
  private static final int SIDE_MARGIN_DP = 4;
  private static final int INNER_MARGIN_DP = 4;
  private static final int GAP_DP = 7;
  private static final int ROW_GAP_DP = 8;
  private static final int ARC_SLIDER_DP = 38;
  private static final int GLYPH_SIZE_DP = 24;
  private static final int SMALL_GAP_DP = 3;
  private static final int STROKE_WIDTH_DP = 2;
  private static final int HANDLE_SIZE_DP = 16;
  private static final int THICK_STROKE_DP = 2;
  private static final int BAR_THICKNESS_DP = 14;
  private static final int OPAQUE_BLACK = -16777216;
  private static final int ICON_TINT_PRESSED = -1056964864;
  private static final int ICON_TINT_NORMAL = -1056964609;
  private static final int ACCENT_COLOR = -9408400;
  private static final int DARK_PANEL_COLOR = -12566464;
  private static final int SELECTED_FLAG = 1;
  private static final int PAINT_FLAG_TWO = 2;
  /**
   * Flags 3 are ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG together, so the button icons are drawn
   * smoothed and filtered.
   */
  private static final Paint bitmapPaint = new Paint(3);
  /**
   * About 0.5523, the usual constant for approximating a quarter circle with a cubic Bézier;
   * createArrowPath doubles it and uses it for quadratic control points.
   */
  private static final float BEZIER_CONTROL = (float)(Math.sqrt(2.0) - 1.0) * 4.0f / 3.0f;
  /**
   * Shared by every applySettings call here, so any accepted change redraws both the toolbar and
   * the image panel. A failure leaves the views as they are.
   */
  private final ResultCallback<CachedImage> listener = new ResultCallback<CachedImage>() {
    @Override public void onFailure(int code, String message) {}
    @Override public void onSuccess(CachedImage image) { PreviewToolbar.this.invalidate(); PreviewToolbar.this.notifyChanged(); }
  };
  private final RectF clipRect = new RectF();
  private final Path clipPath = new Path();
  /**
   * Supplies the host that owns the current EditSession, and the wide-layout flag that onLayout
   * reads.
   */
  private final ImagePickerView model;
  private final int iconSize;
  private final int topMargin;
  private final int sideMargin;
  private final int innerMargin;
  private final int gap;
  private final int rowGap;
  private final int buttonSize;
  private final int glyphSize;
  private final int smallGap;
  private final int strokeWidth;
  private final int handleSize;
  private final int thickStrokeWidth;
  private final int rotateRadius;
  private final int arcSliderWidth;
  private final LinearGradient gradientShader;
  private final Paint borderPaint;
  private final Paint backgroundPaint;
  private final Paint thickBorderPaint;
  private final Paint shadowPaint;
  private final Paint fillPaint;
  private final Paint outlinePaint;
  private final NewImageButton newImageButton;
  private final ToolButton fullScreenButton;
  private final ToolButton gridButton;
  private final ImagePanel imagePanel;
  private final ArcSlider arcSlider;
  private final GradientBar rotateSlider;

  /**
   * Each size field is a dp constant times the display density, rounded to whole pixels. At
   * density 2, for example, iconSize is 224 px, buttonSize 76 px and rotateRadius 56 px.
   */
  public PreviewToolbar(Context ctx, AppActivity activity, ImagePickerView model) {
    super(ctx, activity);
    this.model = model;
    this.setBackgroundColor(-10461088);
    final float density = this.getDensity();
    this.iconSize = Math.round(112.0f * density);
    final float marginPx = 4.0f * density;
    this.sideMargin = this.topMargin = Math.round(marginPx);
    this.innerMargin = Math.round(marginPx);
    this.gap = Math.round(7.0f * density);
    this.rowGap = Math.round(8.0f * density);
    final float buttonPx = 38.0f * density;
    this.buttonSize = Math.round(buttonPx);
    this.glyphSize = Math.round(24.0f * density);
    this.smallGap = Math.round(3.0f * density);
    final float strokePx = 2.0f * density;
    this.strokeWidth = Math.round(strokePx);
    this.handleSize = Math.round(16.0f * density);
    this.thickStrokeWidth = Math.round(strokePx);
    this.rotateRadius = Math.round(28.0f * density);
    this.arcSliderWidth = Math.round(buttonPx);
    final float cx = this.buttonSize / 2.0f;
    // Runs from the top to the bottom of one button, in button-local coordinates, so
    // drawBackground can apply it to any ToolButton without a matrix.
    this.gradientShader = new LinearGradient(cx, 0.0f, cx, this.buttonSize, -10987432, -12961222, Shader.TileMode.CLAMP);
    this.borderPaint = new Paint(1);
    this.borderPaint.setStyle(Paint.Style.STROKE);
    this.borderPaint.setStrokeWidth(this.strokeWidth);
    this.backgroundPaint = new Paint(1);
    this.backgroundPaint.setStyle(Paint.Style.FILL);
    this.thickBorderPaint = new Paint(1);
    this.thickBorderPaint.setStyle(Paint.Style.STROKE);
    this.thickBorderPaint.setStrokeWidth(this.thickStrokeWidth);
    this.shadowPaint = new Paint(1);
    this.shadowPaint.setStyle(Paint.Style.FILL);
    this.fillPaint = new Paint(1);
    this.fillPaint.setStyle(Paint.Style.FILL);
    this.outlinePaint = new Paint(1);
    this.outlinePaint.setStyle(Paint.Style.STROKE);
    this.newImageButton = new NewImageButton(ctx, activity);
    this.addView(this.newImageButton);
    // The frame glyph is built once at glyph size, and GridButton centres it in its own bounds
    // when drawing.
    Path framePath = this.createFramePath(this.glyphSize);
    this.gridButton = new GridButton(ctx, activity, BUTTON_FRAME, framePath);
    this.addView(this.gridButton);
    this.fullScreenButton = new FullScreenButton(ctx, activity, BUTTON_FULL_SCREEN, R.drawable.ic_action_full_screen);
    this.addView(this.fullScreenButton);
    this.imagePanel = new ImagePanel(ctx, activity);
    this.addView(this.imagePanel);
    (this.arcSlider = new ArcSlider(ctx, activity)).setReversePolarity(true);
    this.addView(this.arcSlider);
    (this.rotateSlider = new GradientBar(ctx, activity, 14)).setFlags(4);
    this.rotateSlider.setBaseColor(14737632);
    this.rotateSlider.setReversePolarity(true);
    this.addView(this.rotateSlider);
    // Both slider listeners act only when fromUser is true. refreshState moves the sliders with
    // setPos, and those moves must not be written back into the session.
    this.rotateSlider.addListener(new ChangeListener() {
      @Override
      public void onValueChanged(Object slider, float value, boolean fromUser) {
        if(fromUser) PreviewToolbar.this.setLevel(value);
      }
    });
    this.arcSlider.addListener(new ChangeListener() {
      @Override
      public void onValueChanged(Object slider, float value, boolean fromUser) {
        if(fromUser) PreviewToolbar.this.applyScale(value);
      }
    });
    // Registered last, once every child exists, because a notification calls refreshState, which
    // touches the sliders and the image panel.
    AppServices.getNotifier().addListener(PreviewToolbar.createEditorListener(this));
  }
  /**
   * Holds the toolbar only weakly, so the global notifier does not keep a dropped toolbar alive.
   */
  private static ChangeNotifier.EditorListener createEditorListener(final PreviewToolbar toolbar) {
    // The anonymous listener holds only this reference, so the notifier's list does not keep the
    // toolbar reachable after the view is dropped.
    final WeakReference<PreviewToolbar> ref = new WeakReference<PreviewToolbar>(toolbar);
    return new ChangeNotifier.EditorListener() {
      @Override
      public void onChange(ChangeNotifier notifier, Object source, int what) {
        final PreviewToolbar self = ref.get();
        // A cleared reference means the toolbar has been collected, and the event is dropped.
        // Events whose source is this toolbar are also skipped.
        if(self == null || source == self) return;
        // Only event codes 0 to 3 resync the view; any other code is ignored.
        switch(what) {
        case 0:
        case 1:
        case 2:
        case 3:
          self.refreshState();
        }
      }
    };
  }
  /**
   * Returns the rotation stored in the session's GradientTransform, or 0 when there is no session.
   * ImagePanel's drag captures this value at touch-down as its base angle.
   */
  private float getLevel(EditSession edit) { return edit != null ? EditCodec.getRotation(edit.target) : 0; }
  /**
   * Redraws the image panel, which shows the current session; the toolbar itself is redrawn by the
   * caller.
   */
  private void notifyChanged() { this.imagePanel.invalidate(); }
  /**
   * Despite its name, this writes the rotate slider's value into EditSession.scale, which
   * ImagePanel.onDraw passes to BitmapTinter.applyAlpha when it sets the image paint's colour.
   * Nothing happens when the host has no session.
   */
  private void setLevel(final float rotMul) {
    EditSession edit = this.model.getHost().getCurrentSettings();
    if(edit == null) return;
    // The host's session is copied before being changed, so the object the host returned is left
    // as it was until applySettings takes the new one.
    edit = EditCodec.copyText(edit);
    edit.scale = rotMul;
    this.model.getHost().applySettings(edit, this.listener);
    this.invalidate();
    this.notifyChanged();
  }
  /**
   * Places a top row of arc slider, image panel and rotate slider, centred horizontally, with the
   * buttons in a second row. For example, at density 1 with w = 400: the panel spans 144 to 256,
   * the arc slider 99 to 137 and the rotate slider 263 to 301, with a 7 px gap on each side. The
   * button row starts at y = 4 + 112 + 8 = 124.
   */
  private void layoutWide(final int w, final int h) {
    final int bS = this.buttonSize;
    final int iconSz = this.iconSize;
    // Subtraction binds tighter than the shift, so this is (w - iconSz) / 2, the left edge of a
    // centred panel.
    int x = w - iconSz >> 1;
    int y = this.topMargin;
    this.imagePanel.layout(x, y, x + iconSz, y + iconSz);
    final int rotR = this.arcSliderWidth;
    int arcX = x - (rotR + this.gap);
    this.arcSlider.layout(arcX, y, arcX + rotR, y + iconSz);
    final int rotR2 = this.arcSliderWidth;
    // Steps from the arc slider's left edge over the slider, the panel and two gaps to reach the
    // rotate slider's left edge.
    arcX += rotR2 + iconSz + this.gap * 2;
    this.rotateSlider.layout(arcX, y, arcX + rotR2, y + iconSz);
    y += iconSz + this.rowGap;
    int lx = this.sideMargin + this.gap;
    this.newImageButton.layout(lx, y, lx + bS, y + bS);
    // The grid button sits against the right margin, and the full-screen button is placed one gap
    // and one button width to its left.
    int rx = w - this.sideMargin - bS;
    this.gridButton.layout(rx, y, rx + bS, y + bS);
    rx -= this.gap + bS;
    this.fullScreenButton.layout(rx, y, rx + bS, y + bS);
  }
  /**
   * relativeTo is the session captured when the drag began. Every move therefore rebuilds the
   * rotation from that same base rather than adding to the previous move's result.
   */
  private void setTint(final EditSession relativeTo, final float newFactor) {
    EditSession edit = EditCodec.copyText(relativeTo);
    GradientTransform tX = edit.target;
    // A session with no GradientTransform gets a new one, so the first edit can store a rotation,
    // translation or scale.
    if(tX == null) { tX = new GradientTransform(); edit.target = tX; }
    EditCodec.setRotation(tX, newFactor);
    this.model.getHost().applySettings(edit, this.listener);
    this.invalidate();
    this.notifyChanged();
  }
  /**
   * Stores the drag offset, given as a fraction of the frame size, in the transform copied from
   * the touch-down session, then applies it and redraws.
   */
  private void setOffset(final EditSession relativeTo, final float offsetX, final float offsetY) {
    EditSession edit = EditCodec.copyText(relativeTo);
    GradientTransform tX = edit.target;
    if(tX == null) { tX = new GradientTransform(); edit.target = tX; }
    EditCodec.setTranslation(tX, offsetX, offsetY);
    this.model.getHost().applySettings(edit, this.listener);
    this.invalidate();
    this.notifyChanged();
  }
  /**
   * Turns the arc slider position into a scale factor on a logarithmic curve. refreshState uses
   * the matching inverse to place the slider back from the stored scale.
   */
  private void applyScale(final float rotMul) {
    EditSession edit = this.model.getHost().getCurrentSettings();
    if(edit == null) return;
    edit = EditCodec.copyText(edit);
    GradientTransform tX = edit.target;
    if(tX == null) { tX = new GradientTransform(); edit.target = tX; }
    final float rot = LogScale.interpolateLog(rotMul, -3, 3);
    // The same factor goes to both axes, so slider changes keep the picture's aspect ratio.
    // Per-axis scales can still differ when they are set elsewhere, as ImagePanel reads ambient
    // and diffuse separately.
    EditCodec.setScale(tX, rot, rot);
    this.model.getHost().applySettings(edit, this.listener);
    this.invalidate();
    this.notifyChanged();
  }
  /**
   * Here x holds vertical positions and y horizontal ones, the reverse of their usual roles. At
   * density 1 with w = 400: the new-image button sits at (4,4), the grid button at left 358, top
   * 4, and the full-screen button below it at top 4 + 3 + 38 = 45.
   */
  private void layoutNarrow(final int w, final int h) {
    final int bS = this.buttonSize;
    int x = this.topMargin;
    int y = this.sideMargin;
    this.newImageButton.layout(y, x, y + bS, x + bS);
    y = w - this.sideMargin - bS;
    x = this.topMargin;
    this.gridButton.layout(y, x, y + bS, x + bS);
    x += this.smallGap + bS;
    this.fullScreenButton.layout(y, x, y + bS, x + bS);
    final int iconSz = this.iconSize;
    x = this.topMargin;
    // The unsigned shifts halve each value separately, so an odd width or icon size can shift the
    // panel by one pixel compared with layoutWide.
    int imgX = (w >>> 1) - (iconSz >>> 1);
    this.imagePanel.layout(imgX, x, imgX + iconSz, x + iconSz);
    // place rotate slider on the right side:
    int rotX = imgX + (iconSz + this.gap);
    this.rotateSlider.layout(rotX, x, rotX + this.arcSliderWidth, x + iconSz);
    // place arc slider on the left side:
    final int rotR = this.arcSliderWidth;
    // Moves from the rotate slider's left edge back across one slider width, the panel and two
    // gaps, leaving the arc slider one gap to the left of the panel, at 99 in the example above.
    rotX -= rotR + iconSz + this.gap * 2;
    this.arcSlider.layout(rotX, x, rotX + rotR, x + iconSz);
  }
  /**
   * A button shows as active when its bits are set in the session's level. BUTTON_DOUBLE_FLAG
   * counts as active if either bit 0x4 or bit 0x8 is set.
   */
  private boolean hasPaintFlag(final int nth) {
    final int flags = this.getPaintFlags();
    switch(nth) {
    case BUTTON_DOUBLE_FLAG: return 0 != (flags & 0xc);
    case BUTTON_SINGLE_FLAG: return 0 != (flags & 0x10);
    case BUTTON_FULL_SCREEN: return 0 != (flags & 2);
    case BUTTON_FRAME: return 0 != (flags & 0x20);
    }
    return false;
  }
  private void togglePaintFlag(final int nth) { //add/remove
    // The new-image button has no flag: it asks the host to open its editor panel and returns
    // before any level bits are read.
    if(BUTTON_NEW_IMAGE == nth) { this.model.getHost().openEditorPanel(); this.invalidate(); this.notifyChanged(); return; }
    int flags = this.getPaintFlags();
    switch(nth) {
    // Bits 0x4 and 0x8 toggle as a pair. If neither is set both are set; if either one is set both
    // are cleared.
    case BUTTON_DOUBLE_FLAG: flags = (flags & 0xc) == 0 ? flags | 0xc : flags & ~0xc; break;
    case BUTTON_SINGLE_FLAG: flags ^= 0x10; break;
    // After flipping bit 0x2, bit 0x20 is forced to its opposite. For example, level 0x3c becomes
    // 0x3e, and because 0x2 is now set, 0x20 is cleared, giving 0x1e.
    case BUTTON_FULL_SCREEN: flags ^= 2; flags = (flags & 2) == 0 ? flags | 0x20 : flags & ~0x20; break;
    // The mirror of the full-screen case: flipping 0x20 forces 0x2 to its opposite. From 0x1e this
    // gives 0x3e, then 0x3c.
    case BUTTON_FRAME: flags ^= 0x20; flags = (flags & 0x20) == 0 ? flags | 2 : flags & ~2; break;
    // Ids outside the four flag cases change no bits and only redraw.
    default: this.invalidate(); this.notifyChanged(); return; // non-flag property
    }
    this.applyPaintFlags(flags);
    this.invalidate();
    this.notifyChanged();
  }
  /**
   * Builds a circle of radius maxW/3 at the centre of a maxW square, with four ticks that run from
   * the middle of each edge inward by the same length.
   */
  private Path createCrosshairPath(final int maxW) {
    final float s = maxW / 3.0f;
    final Path p = new Path();
    final float centerX = maxW >>> 1, m2 = maxW;
    p.addCircle(centerX, centerX, s, Path.Direction.CCW);
    p.moveTo(centerX, 0);
    p.lineTo(centerX, s);
    p.moveTo(0, centerX);
    p.lineTo(s, centerX);
    p.moveTo(centerX, m2);
    p.lineTo(centerX, m2 - s);
    p.moveTo(m2, centerX);
    p.lineTo(m2 - s, centerX);
    return p;
  }
  /**
   * A missing session reads as no flags, so every button draws in its normal state.
   */
  private int getPaintFlags() {
    final EditSession edit = this.model.getHost().getCurrentSettings();
    return edit == null ? 0 : edit.level;
  }
  /**
   * Builds a frame glyph of two centred rectangles. For maxW = 24: the outer one is 24 by 18 at
   * (0,3) to (24,21), and the inner one is 12 by 9 at (6,7) to (18,16).
   */
  private Path createFramePath(final int maxW) {
    final Path path = new Path();
    final int h = Math.round(maxW * 0.75f);
    // Shifts bind after subtraction, so x is (maxW - maxW) >> 1, which is 0, and y is (maxW - h)
    // >> 1.
    int x = maxW - maxW >> 1, y = maxW - h >> 1;
    path.addRect(x, y, x + maxW, y + h, Path.Direction.CW);
    x = maxW - (maxW >> 1) >> 1;
    y = maxW - (h >> 1) >> 1;
    path.addRect(x, y, x + (maxW >> 1), y + (h >> 1), Path.Direction.CW);
    return path;
  }
  /**
   * Builds a 3 by 3 grid of squares separated by 3 dp gaps. At density 1 with maxW = 24, each
   * square is (24 - 6) / 3 = 6 px and the squares start at 0, 9 and 18.
   */
  private Path createGridPath(final int maxW) {
    final float gap = Math.round(3.0f * this.getDensity()), s = (maxW - gap * 2.0f) / 3.0f;
    float x = 0.0f, y = 0.0f;
    final Path path = new Path();
    for(int r = 0; r < 3; ++r) {
      x = 0.0f;
      for(int c = 0; c < 3; ++c) {
        path.addRect(x, y, x + s, y + s, Path.Direction.CW);
        x += gap + s;
      }
      y += gap + s;
    }
    return path;
  }
  /**
   * Called only from togglePaintFlag. Unlike the other setters, it does not redraw here; the
   * caller does.
   */
  private void applyPaintFlags(final int newFlags) {
    final EditSession edit = this.model.getHost().getCurrentSettings();
    if(edit == null) return;
    final EditSession editSession = EditCodec.copyText(edit);
    // Bits 0x4, 0x8 and 0x10 are ORed into every level written here, whatever the toggle produced.
    editSession.level = newFlags | 0x1c; // these bits are always set
    this.model.getHost().applySettings(editSession, this.listener);
  }
  /**
   * Redraws first, then moves the sliders with setPos. The slider listeners ignore these moves
   * because they are not from the user.
   */
  private void refreshState() {
    this.invalidate(); this.notifyChanged();
    EditSession edit = this.model.getHost().getCurrentSettings();
    if(null == edit) {
      // With no session, the sliders fall back to fixed positions: 1 for the rotate slider and 0.5
      // for the arc slider.
      this.rotateSlider.setPos(1);
      this.arcSlider.setPos(0.5f);
      return;
    }
    this.rotateSlider.setPos(edit.scale);
    // Entry type 0 holds the scale. Its ambient (X) value drives the arc slider, and a missing
    // entry reads as 1, an unscaled picture.
    final StopTransform sT = EditCodec.findEntry(edit.target, (byte) 0);
    final float rotMul = null != sT ? sT.ambient : 1;
    this.arcSlider.setPos(LogScale.inverseInterpolateLog(rotMul, -3, 3));
  }
  /**
   * Entry point for the base class, which resynchronises the sliders and redraws.
   */
  @Override public void refresh() { this.refreshState(); }
  /**
   * ImagePanel.onDraw leaves a bitmap shader and colour on this shared paint, so the style, shader
   * and mask filter are reset before each use.
   */
  protected Paint getFillPaint() {
    final Paint pF = this.fillPaint;
    pF.setStyle(Paint.Style.FILL);
    pF.setShader(null);
    pF.setMaskFilter(null);
    return pF;
  }
  /**
   * 60 is 0x3c: bit 0x20 plus the 0x1c bits that applyPaintFlags ORs into every level it writes.
   */
  int getInitialImagePaintFlags() { return 60; }
  /**
   * Resets the shared outline paint to a 2 dp round-capped stroke with no shader. ImagePanel then
   * changes its width and shader while drawing.
   */
  protected Paint getStrokePaint() {
    final Paint sP = this.outlinePaint;
    sP.setStyle(Paint.Style.STROKE);
    sP.setStrokeWidth(2.0f * this.getDensity());
    sP.setShader(null);
    sP.setMaskFilter(null);
    sP.setStrokeCap(Paint.Cap.ROUND);
    return sP;
  }
  /**
   * The wide arrangement is used only when both the model asks for it and AppServices reports a
   * large screen; otherwise the narrow one is used.
   */
  @Override protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
    final int w = r - l, h = b - t;
    if(this.model.isWideLayout() && AppServices.isLargeScreen())
      this.layoutWide(w, h);
    else
      this.layoutNarrow(w, h);
  }
  @Override protected String getLogTag() { return "ICO"; }
  /**
   * Shows one drawable in two tints. The tinted look appears while the button is held or while its
   * flag is set in the session.
   */
  private class FullScreenButton extends ToolButton {
    /**
     * Both tinted bitmaps are made once in the constructor, so onDraw only picks one.
     */
    final Bitmap normalBitmap, pressedBitmap; final GestureDetector gestureDetector;
    public FullScreenButton(Context ctx, AppActivity activity, int nth, int glyphId) {
      super(ctx, activity, nth);
      final Drawable networkG = getResources().getDrawable(glyphId);
      this.normalBitmap = BitmapTinter.colorizeDrawable(networkG, ICON_TINT_NORMAL);
      this.pressedBitmap = BitmapTinter.colorizeDrawable(networkG, ICON_TINT_PRESSED);
      this.gestureDetector = this.createDetector(ctx);
    }
    private GestureDetector createDetector(Context ctx) {
      return new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
        @Override public boolean onDown(MotionEvent event) {
          FullScreenButton.this.setPressed(true);
          FullScreenButton.this.invalidate();
          return true;
        }
        @Override public boolean onSingleTapUp(MotionEvent event) {
          FullScreenButton.this.setPressed(false);
          FullScreenButton.this.invalidate();
          PreviewToolbar.this.togglePaintFlag(FullScreenButton.this.buttonId);
          return true;
        }
      });
    }
    @Override protected void onDraw(Canvas canvas) {
      // Falls back to the session's flag state, so the button stays lit after the finger lifts
      // whenever its bit is set.
      final boolean pressed = this.isPressed() || PreviewToolbar.this.hasPaintFlag(this.buttonId);
      this.drawBackground(canvas, pressed);
      final Bitmap bitmap = pressed ? this.pressedBitmap : this.normalBitmap;
      canvas.drawBitmap(bitmap, this.getWidth() - bitmap.getWidth() >> 1, this.getHeight() - bitmap.getHeight() >> 1, PreviewToolbar.bitmapPaint);
    }
    /**
     * Lifting, cancelling or adding a second pointer clears the pressed look before the event
     * reaches the detector. A tap then only reaches togglePaintFlag through onSingleTapUp.
     */
    @Override public boolean onTouchEvent(MotionEvent ev) {
      switch(ev.getActionMasked()) {
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_UP: case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_POINTER_DOWN:
        this.setPressed(false);
        this.invalidate();
      }
      // Exceptions thrown by the gesture detector are swallowed. The method returns true for every
      // event, so the button keeps receiving the rest of the stream.
      try { this.gestureDetector.onTouchEvent(ev); } catch(final Exception e) {}
      return true;
    }
  }
  /**
   * Draws the path it was given, centred at glyph size. While filled is false, the path is stroked
   * with the shared border paint.
   */
  private class GridButton extends ToolButton {
    final Path gridPath; boolean filled;
    final GestureDetector gestureDetector;
    public GridButton(Context ctx, AppActivity activity, int nth, Path gridPath) {
      super(ctx, activity, nth);
      this.gridPath = gridPath; this.gestureDetector = this.createDetector(ctx);
    }
    private GestureDetector createDetector(Context ctx) {
      return new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
        @Override public boolean onDown(MotionEvent event) {
          GridButton.this.setPressed(true);
          GridButton.this.invalidate();
          return true;
        }
        @Override public boolean onSingleTapUp(MotionEvent event) {
          GridButton.this.setPressed(false);
          GridButton.this.invalidate();
          PreviewToolbar.this.togglePaintFlag(GridButton.this.buttonId);
          return true;
        }
      });
    }
    @Override protected void onDraw(Canvas canvas) {
      final boolean pressed = this.isPressed() || PreviewToolbar.this.hasPaintFlag(this.buttonId);
      this.drawBackground(canvas, pressed);
      // The glyph's top-left corner is (size - glyphSize) / 2 on each axis; the shift applies
      // after the subtraction.
      final int w = this.getWidth(), h = this.getHeight(), x = w - PreviewToolbar.this.glyphSize >> 1, y = h - PreviewToolbar.this.glyphSize >> 1;
      final Paint paint;
      // The filled case clears the shader, because drawBackground may have left the shared
      // background paint's shader changed.
      if(this.filled) {
        paint = PreviewToolbar.this.backgroundPaint;
        paint.setShader(null);
      } else {
        paint = PreviewToolbar.this.borderPaint;
        paint.setStrokeWidth(PreviewToolbar.this.strokeWidth);
      }
      paint.setColor(pressed ? ICON_TINT_PRESSED : ICON_TINT_NORMAL);
      // The canvas is translated back by the same amount afterwards, so later drawing on this
      // canvas is not offset.
      canvas.translate(x, y);
      canvas.drawPath(this.gridPath, paint);
      canvas.translate(-x, -y);
    }
    @Override public boolean onTouchEvent(MotionEvent ev) {
      switch(ev.getActionMasked()) {
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_UP: case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_POINTER_DOWN:
        this.setPressed(false);
        this.invalidate();
      }
      try { this.gestureDetector.onTouchEvent(ev); } catch(final Exception e) {}
      return true;
    }
  }
  /**
   * Base for the square toolbar buttons. Each subclass is handled by id in togglePaintFlag and
   * hasPaintFlag.
   */
  private abstract class ToolButton extends BaseButton {
    final int buttonId;
    ToolButton(Context ctx, AppActivity activity, int buttonId) { super(ctx, activity); this.buttonId = buttonId; }
    @Override protected String getLogTag() { return "ICPB"; }
    /**
     * Draws a 3 dp border and then a filled rounded rectangle over the same rect, inset 1.5 dp.
     * Only the border's outer half remains visible. The fill uses the vertical gradient when the
     * button is not pressed, and a flat colour when it is.
     */
    void drawBackground(final Canvas canvas, final boolean pressed) {
      final int w = this.getWidth(), h = this.getHeight();
      final float density = this.getDensity();
      final int s = PreviewToolbar.this.buttonSize;
      final Paint paint = PreviewToolbar.this.backgroundPaint;
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(OPAQUE_BLACK);
      if(pressed)
        paint.setShader(null);
      else
        paint.setShader(PreviewToolbar.this.gradientShader);
      final float inset = 1.5f * density;
      PreviewToolbar.this.clipRect.set(inset, inset, w - inset, h - inset);
      // The corner radius follows the button size: at buttonSize 38 it is about 3.2 px.
      final float rx = s / 12.0f;
      final Paint bP = PreviewToolbar.this.borderPaint;
      bP.setColor(-11513776);
      bP.setStrokeWidth(density * 3.0f);
      bP.setShader(null);
      canvas.drawRoundRect(PreviewToolbar.this.clipRect, rx, rx, bP);
      canvas.drawRoundRect(PreviewToolbar.this.clipRect, rx, rx, paint);
      // The shader is cleared after drawing because backgroundPaint is shared with GridButton's
      // filled glyph.
      paint.setShader(null);
    }
    /**
     * Always measures at exactly buttonSize by buttonSize, whatever the parent offers; onLayout
     * then sets the final bounds.
     */
    @Override protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
      this.setMeasuredDimension(PreviewToolbar.this.buttonSize, PreviewToolbar.this.buttonSize);
    }
  }
  private class InfoButton extends BaseButton {
    final int slot;
    public InfoButton(Context ctx, AppActivity activity, int slot) { super(ctx, activity); this.slot = slot; }
    @Override protected String getLogTag() { return "ICPI"; }
    @Override protected void onDraw(final Canvas canvas) {
      final int w = this.getWidth(), h = this.getHeight();
    }
  }
  /**
   * Draws the preview: a checkerboard, then the session's cached bitmap placed by its scale,
   * offset and rotation entries, then rotation-hint marks, and finally a gradient border. A drag
   * on the panel rotates the picture, or moves it when the drag starts near the centre.
   */
  private class ImagePanel extends BaseButton {
    private static final int CHECKER_LIGHT = -6710887;
    private static final int CHECKER_DARK = -10066330;
    private static final int HANDLE_WIDTH_DP = 10;
    private static final int STAR_SIZE_DP = 40;
    private static final int STAR_INSET_DP = 5;
    private static final int MODE_OFFSET = 1;
    private static final int MODE_ROTATE = 2;
    /**
     * A checkerboard tile shader, built once in the constructor and drawn under the picture so
     * transparent areas show.
     */
    private final Shader shader;
    private final Paint paint; private final Matrix matrix = new Matrix();
    private final DragConfig touchHelper;
    private DragGesture eventTracker;
    private LinearGradient gradient;
    private Path cachedRotatePath;
    private Path cachedStarPath;
    ImagePanel(Context ctx, AppActivity activity) {
      super(ctx, activity); this.getDensity();
      this.paint = new Paint(3);
      this.paint.setStyle(Paint.Style.FILL);
      this.touchHelper = new DragConfig(activity);
      this.shader = this.createTileShader();
    }
    /**
     * Builds a four-pointed star centred on (maxW/2, maxW/2). At density 1 its tips are 20 px from
     * the centre, its arms are 10 px wide and each tip's shoulders lie 5 px in. The first result
     * is cached whatever maxW is, until a configuration change clears the cache.
     */
    private Path createStarPath(final int maxW) {
      if(null != this.cachedStarPath) return this.cachedStarPath;
      final float centerX = maxW >>> 1, d = this.getDensity();
      final float s = Math.round(40.0f * d), k = Math.round(10.0f * d) / 2.0f, pad = Math.round(5.0f * d), h = s / 2.0f;
      final Path starPath = new Path();
      final float leftX = centerX - h, rightX = centerX + h;
      final float nearLeftX = leftX + pad, nearRightX = rightX - pad, innerLeftX = centerX - k, innerRightX = centerX + k;
      final float topY = centerX - h, bottomY = centerX + h;
      final float nearTopY = topY + pad, nearBottomY = bottomY - pad, innerTopY = centerX - k, innerBottomY = centerX + k;
      starPath.moveTo(leftX, centerX);
      starPath.lineTo(nearLeftX, innerTopY);
      starPath.lineTo(innerLeftX, innerTopY);
      starPath.lineTo(innerLeftX, nearTopY);
      starPath.lineTo(centerX, topY);
      starPath.lineTo(innerRightX, nearTopY);
      starPath.lineTo(innerRightX, innerTopY);
      starPath.lineTo(nearRightX, innerTopY);
      starPath.lineTo(rightX, centerX);
      starPath.lineTo(nearRightX, innerBottomY);
      starPath.lineTo(innerRightX, innerBottomY);
      starPath.lineTo(innerRightX, nearBottomY);
      starPath.lineTo(centerX, bottomY);
      starPath.lineTo(innerLeftX, nearBottomY);
      starPath.lineTo(innerLeftX, innerBottomY);
      starPath.lineTo(nearLeftX, innerBottomY);
      starPath.close();
      this.cachedStarPath = starPath;
      return starPath;
    }
    /**
     * Builds one curved arrow in the top-left corner. For maxW = 112, radius is 33.6 and usta is
     * 8.4: an outer curve runs from (0,33.6) to (33.6,0), a barb goes out to (37.8,4.2), an inner
     * curve comes back to (8.4,33.6), and a second barb to (4.2,37.8) closes the shape.
     */
    private Path createArrowPath(final int maxW) {
      if(null != this.cachedRotatePath) return this.cachedRotatePath;
      final Path path = new Path(); final RectF rect = new RectF();
      final float h = maxW * 0.6f, radius = h / 2.0f, roofW = 0.75f * h, roofH = roofW / 2.0f;
      final float usta = radius - roofH, cph = radius * PreviewToolbar.BEZIER_CONTROL * 2.0f, cpuh = roofH * PreviewToolbar.BEZIER_CONTROL * 2.0f;
      path.moveTo(0, radius);
      // Quadratic curves approximate quarter arcs here. The control point sits inside the corner
      // by radius times about 1.1.
      path.quadTo(radius - cph, radius - cph, radius, 0);
      path.lineTo(radius + usta / 2.0f, usta / 2.0f);
      path.lineTo(radius, usta);
      path.quadTo(radius - cpuh, radius - cpuh, usta, radius);
      path.lineTo(usta / 2.0f, radius + usta / 2.0f);
      path.close();
      this.cachedRotatePath = path;
      return path;
    }
    /**
     * The tile is two cells square: a light fill with dark top-left and bottom-right cells. At
     * density 1 it is a 16 by 16 bitmap with 8 px cells, repeated on both axes.
     */
    private BitmapShader createTileShader() {
      // indicating transparency with a checkerboard
      final int cellSz = Math.round(8 * this.getDensity()), halfCS = cellSz << 1;
      final Bitmap transparencyPattern = Bitmap.createBitmap(halfCS, halfCS, Bitmap.Config.ARGB_8888);
      final Canvas buf = new Canvas(transparencyPattern);
      final Paint fillPaint = new Paint();
      fillPaint.setStyle(Paint.Style.FILL);
      fillPaint.setColor(-6710887);
      buf.drawRect(0.0f, 0.0f, (float)halfCS, (float)halfCS, fillPaint);
      fillPaint.setColor(-10066330);
      buf.drawRect(0.0f, 0.0f, (float)cellSz, (float)cellSz, fillPaint);
      buf.drawRect((float)cellSz, (float)cellSz, (float)halfCS, (float)halfCS, fillPaint);
      return new BitmapShader(transparencyPattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }
    /**
     * Built lazily from the current size. Because the gradient spans only 1/16 of the size around
     * the centre and is clamped, the border is mostly its two end colours, split along a diagonal.
     * onConfigurationChanged clears it so it is rebuilt.
     */
    private Shader getGradientShader() {
      if(null == this.gradient) {
        final float w = this.getWidth(), h = this.getHeight(), cx = w / 2.0f, cy = h / 2.0f, rx = w / 32.0f, ry = h / 32.0f;
        this.gradient = new LinearGradient(cx - rx, cy - ry, cx + rx, cy + ry, -13092808, -6250336, Shader.TileMode.CLAMP);
      }
      return this.gradient;
    }
    @SuppressLint("DrawAllocation")
    @Override protected void onDraw(final Canvas canvas) {
      final int w = this.getWidth(), h = this.getHeight();
      final Paint paint = PreviewToolbar.this.getFillPaint();
      final Paint strokePaint = PreviewToolbar.this.getStrokePaint();
      final float d = this.getDensity();
      // Insets by one pixel of density so the border stroke stays inside the view.
      PreviewToolbar.this.clipRect.set(d, d, w - d, h - d);
      final float r = 4.0f * d;
      paint.setShader(this.shader);
      paint.setColor(OPAQUE_BLACK);
      canvas.drawRoundRect(PreviewToolbar.this.clipRect, r, r, paint);
      final EditSession edit = PreviewToolbar.this.model.getHost().getCurrentSettings();
      if(edit != null) {
        // The cache lookup passes false, and a null result skips the picture and marks, leaving
        // the checkerboard and border.
        final CachedImage cIEntry = AppServices.getImageCache().load(edit, false);
        if(cIEntry != null) {
          final Bitmap bitmap = cIEntry.bitmap;
          final int flags = edit.level;
          final int bw = bitmap.getWidth(), bh = bitmap.getHeight();
          final GradientTransform tX = edit.target;
          final StopTransform sT = EditCodec.findEntry(tX, (byte) 3);
          final StopTransform sS = EditCodec.findEntry(tX, (byte) 0);
          final StopTransform sO = EditCodec.findEntry(tX, (byte) 2);
          final float nW, nH;
          // Example: a 112 by 112 panel with a 200 by 100 bitmap. With flag 0x2 the factors are
          // 0.56 and 1.12. Without it, both are max(0.56, 1.12) = 1.12, giving a 224 by 112 frame
          // that is cropped left and right.
          if(0 != (flags & 2)) {
            // scaled to fit, no regard for aspect ratio distortion
            nW = w / (float)bw;
            nH = h / (float)bh;
          } else {
            // zoomed to fill, clip whichever dimension doesnt fit
            nW = nH = Math.max(w / (float)bw, h / (float)bh);
          }
          final float scaleMulX, scaleMulY;
          if(null == sS) {
            // not scaled, only filled:
            scaleMulX = scaleMulY = 1;
          } else {
            // user wants to further scale image linearly:
            scaleMulX = sS.ambient;
            scaleMulY = sS.diffuse;
          }
          // The frame size includes the user's scale. In the example, with ambient and diffuse 2
          // the frame is 448 by 224, so dx = -168 and dy = -56 centre it on the panel.
          final float frameW = nW * scaleMulX * bw, frameH = nH * scaleMulY * bh;
          // Negative values mean the frame is larger than the panel and overhangs it by that much
          // on each side.
          final float dx = (w - frameW) / 2, dy = (h - frameH) / 2;
          final Shader sp = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
          final Matrix matrix = new Matrix();
          matrix.setScale(nW * scaleMulX, nH * scaleMulY);
          final float oX, oY;
          if(null != sO) {
            // offset is relative to the scaled frame size
            oX = sO.ambient * frameW;
            oY = sO.diffuse * frameH;
          } else
            oX = oY = 0;
          // The pivot is chosen so that after the translation below it lands on dx + frameW/2,
          // which is w/2. The rotation therefore always turns about the panel centre, whatever the
          // offset.
          if(null != sT) matrix.postRotate(sT.specular, frameW / 2 - oX, frameH / 2 - oY);
          // Order matters: scale first, then rotate about the frame-space pivot, then translate by
          // the centring gap plus the offset. An offset of ambient 0.25 on a 448 px frame moves
          // the picture 112 px.
          matrix.postTranslate(dx + oX, dy + oY); //apply scale and rotate, then do linear translation
          sp.setLocalMatrix(matrix);
          paint.setShader(sp);
          paint.setFilterBitmap(true);
          // With a shader set, the paint's alpha scales the drawn bitmap, so EditSession.scale,
          // which the rotate slider sets, fades the picture over the checkerboard.
          paint.setColor(BitmapTinter.applyAlpha(OPAQUE_BLACK, edit.scale));
          canvas.drawRoundRect(PreviewToolbar.this.clipRect, r, r, paint);
          // The arrow and star paths are cached at the panel width from their first call.
          final Path starPath = this.createArrowPath(w);
          final float hX = w / 2.0f;
          paint.setColor(1627389951);
          paint.setShader(null);
          strokePaint.setColor(1616928864);
          strokePaint.setShader(null);
          strokePaint.setStrokeWidth(d);
          final int step = Math.round(8.0f * d);
          canvas.save();
          // Draws the arrow in all four corners. Each pass shifts it in by step, draws fill and
          // outline, shifts back, and then turns the canvas 90 degrees about the centre. save and
          // restore undo the turns.
          for(int i = 0; i < 4; ++i) {
            canvas.translate(step, step);
            canvas.drawPath(starPath, paint);
            canvas.drawPath(starPath, strokePaint);
            canvas.translate(-step, -step);
            canvas.rotate(90, hX, hX);
          }
          canvas.restore();
          // The star is drawn last, unrotated, in the middle, with the same fill and outline
          // colours as the arrows.
          final Path cachedRotatePath = this.createStarPath(w);
          canvas.drawPath(cachedRotatePath, paint);
          canvas.drawPath(cachedRotatePath, strokePaint);
        }
      }
      // The border is drawn even when there is no session, so the empty checkerboard is still
      // framed.
      strokePaint.setStrokeWidth(Math.round(d * 2.0f));
      strokePaint.setShader(this.getGradientShader());
      strokePaint.setColor(OPAQUE_BLACK);
      canvas.drawRoundRect(PreviewToolbar.this.clipRect, r, r, strokePaint);
    }
    @Override protected String getLogTag() { return "PP"; }
    /**
     * The cached gradient and paths depend on size and density, so all three are dropped and
     * rebuilt on the next draw after a configuration change.
     */
    @Override protected void onConfigurationChanged(final Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      this.gradient = null; this.cachedRotatePath = this.cachedStarPath = null;
      this.invalidate(); this.requestLayout();
    }
    /**
     * While a gesture is active, every event goes to its tracker. A new tracker starts only on
     * ACTION_DOWN with a session present; otherwise the event is not consumed.
     */
    @Override public boolean onTouchEvent(final MotionEvent e) {
      final int action = e.getActionMasked();
      final DragGesture eT = this.eventTracker;
      if(null != eT) {
        eT.handleEvent(e);
        // The tracker is released on the first pointer lifting, or once it reports that it is
        // finished or cancelled, so the next touch-down starts fresh.
        if(MotionEvent.ACTION_UP == action || MotionEvent.ACTION_POINTER_UP == action || null != this.eventTracker && (this.eventTracker.isFinished() || this.eventTracker.isCancelled()))
          this.eventTracker = null;
        return true;
      }
      if(MotionEvent.ACTION_DOWN != action) return false;
      final EditSession edit = PreviewToolbar.this.model.getHost().getCurrentSettings();
      if(edit == null) return false;
      // The session captured here is the base for every move in this gesture, through setTint and
      // setOffset.
      final StopTransform sS = EditCodec.findEntry(edit.target, (byte) 0);
      // Scale is captured at touch down so offset deltas can be divided by it. For example, at
      // scale 2 with flag 0x2, a drag across the full panel width moves the offset by 0.5 of the frame.
      final float scaleX = sS == null ? 1.0f : sS.ambient, scaleY = sS == null ? 1.0f : sS.diffuse;
      final int w = this.getWidth(), h = this.getHeight();
      // Offsets are fractions of the frame as onDraw sizes it: without flag 0x2 the image covers
      // the panel, so the frame is larger than the panel on one axis.
      final CachedImage cI = AppServices.getImageCache().load(edit, false);
      // cover is 0 when the cached image is missing or flag 0x2 stretches the picture. The span
      // then falls back to the panel size. In the 112 px panel with a 200 by 100 bitmap and no
      // flag, cover is 1.12 and spanX is 224 times scaleX.
      final float cover = null == cI || 0 != (edit.level & 2) ? 0 : Math.max(w / (float)cI.bitmap.getWidth(), h / (float)cI.bitmap.getHeight());
      final float spanX = (0 == cover ? w : cI.bitmap.getWidth() * cover) * scaleX, spanY = (0 == cover ? h : cI.bitmap.getHeight() * cover) * scaleY;
      final DragListener refsHolder = new DragListener() {
        int mode;
        float startLevel, touchX, touchY, centerX, centerY, baseOffsetX, baseOffsetY, startPointX, startPointY, startAngle;
        @Override public void onBegin(final DragGesture eT) {
          // The centre is the panel's middle, which is also the rotation pivot used in onDraw.
          this.centerX = w >>> 1; this.centerY = h >>> 1;
          this.touchX = e.getX(); this.touchY = e.getY();
          final float dx = this.touchX - this.centerX, dy = this.touchY - this.centerY;
          final float r = (float)Math.sqrt(dx * dx + dy * dy);
          // determine mode at time of touch
          this.mode = r <= PreviewToolbar.this.rotateRadius ? ImagePanel.MODE_OFFSET : ImagePanel.MODE_ROTATE;
          // The rotation at touch-down is read once. Rotate moves add to it, and offset moves undo
          // it when mapping touch points.
          this.startLevel = PreviewToolbar.this.getLevel(edit);
          if(this.mode == ImagePanel.MODE_ROTATE) {
            // rotation gesture: store the initial angle from center to touch point
            this.startAngle = EditCodec.angleBetween(this.touchX, this.touchY, this.centerX, this.centerY);
          } else {
            // offset gesture: store the initial offset so we can apply deltas from this base
            final StopTransform sO = EditCodec.findEntry(edit.target, (byte) 2);
            this.baseOffsetX = sO == null ? 0.0f : sO.ambient;
            this.baseOffsetY = sO != null ? sO.diffuse : 0.0f;
            // apply inverse rotation so start location is not affected by current rotation:
            float[] startPoint = EditCodec.rotatePoint(this.touchX, this.touchY, -this.startLevel, this.centerX, this.centerY, new float[2]);
            this.startPointX = startPoint[0];
            this.startPointY = startPoint[1];
          }
        }
        // The tracker field is also cleared from onTouchEvent; whichever path runs first releases
        // it.
        @Override public void onEnd(final DragGesture eT) { ImagePanel.this.eventTracker = null; }
        @Override public void onMove(final DragGesture eT) {
          switch(this.mode) {
          case ImagePanel.MODE_ROTATE:
            final float angle = EditCodec.angleBetween(eT.currentX, eT.currentY, this.centerX, this.centerY);
            // add the angular delta to the starting rotation value
            final float finalAngle = this.startAngle - angle;
            PreviewToolbar.this.setTint(edit, finalAngle + this.startLevel);
            break;
          case ImagePanel.MODE_OFFSET:
            // apply inverse rotation so end location is not affected by current rotation:
            final float[] endPoint = EditCodec.rotatePoint(eT.currentX, eT.currentY, -this.startLevel, this.centerX, this.centerY, new float[2]);
            // map pixel motion to proportional scaled/rotated image frame space, compensating arbitrary scale:
            final float dX = (endPoint[0] - this.startPointX) / spanX;
            final float dY = (endPoint[1] - this.startPointY) / spanY;
            // clamp offsets to reasonable range:
            final float maxMove = 0.5f;
            // The offset from the touch-down base is held within ±0.5 of the frame on each axis,
            // which keeps the frame centre from passing the panel's edge.
            final float finalX = Math.max(-maxMove, Math.min(maxMove, this.baseOffsetX + dX));
            final float finalY = Math.max(-maxMove, Math.min(maxMove, this.baseOffsetY + dY));
            PreviewToolbar.this.setOffset(edit, finalX, finalY);
            break;
          default:
            return;
          }
          ImagePanel.this.invalidate();
        }
      };
      this.eventTracker = new DragGesture(e, 2, this.touchHelper, refsHolder);
      return true;
    }
  }
  /**
   * A vertical-only slider: the horizontal draw hooks do nothing. In vertical use it draws the
   * base bar, a wedge marker, a 24 dp thumb and tick marks.
   */
  private static class ArcSlider extends AbstractSlider {
    private static final int ARC_WIDTH_DP = 14;
    private final float thumbLengthPx;
    private final float barThicknessPx;
    private final float thumbThicknessPx;
    ArcSlider(Context ctx, AppActivity activity) {
      super(ctx, activity);
      final float d = this.getDensity();
      this.barThicknessPx = Math.round(14.0f * d);
      // The thumb is square, 24 dp on each side.
      this.thumbThicknessPx = this.thumbLengthPx  = Math.round(3 * 8.0f * d);
    }
    @Override protected float getThumbLength() { return this.thumbLengthPx; }
    @Override protected float getThumbThickness() { return this.thumbThicknessPx; }
    @Override protected float getBarThickness() { return this.barThicknessPx; }
    @Override protected void drawHorizontalBarLayer(final Canvas canvas, final int w, final int h) {
    }
    @Override protected void drawVerticalBarLayer(final Canvas canvas, final int w, final int h) {
      this.drawVerticalBar(canvas, w, h);
      this.drawArcHandle(canvas, w, h);
    }
    @Override protected void drawHorizontalThumbLayer(final Canvas canvas, final int w, final int h) {
    }
    @Override protected void drawVerticalThumbLayer(final Canvas canvas, final int w, final int h) {
      this.drawVerticalThumb(canvas, w, h);
    }
    @Override protected void drawHorizontalTicks(final Canvas canvas, final int w, final int h) {
    }
    @Override protected void drawVerticalTicks(final Canvas canvas, final int w, final int h) {
      this.drawVerticalTickMarks(canvas, w, h, 10, 8);
    }
    /**
     * Fills a wedge down the bar. It begins as a rounded cap the bar's width, minus 2 dp, across
     * the top and narrows to a point at the bottom centre, 1 dp above the edge.
     */
    private void drawArcHandle(final Canvas canvas, final int w, final int h) {
      final Paint fP = this.getFillPaint();
      fP.setColor(-6250336);
      final Path p = this.path;
      final RectF rect = this.rect;
      p.rewind();
      final float d = this.getDensity();
      final float barW = this.barThicknessPx - d * 2.0f;
      final float cx = (w - barW) / 2.0f;
      // The oval is half a thumb high. With start 180 and sweep 180, arcTo traces its upper half
      // from the left edge over the top to the right edge.
      rect.set(cx, 0.0f, barW + cx, this.thumbThicknessPx * 0.5f);
      p.moveTo(cx, this.thumbThicknessPx * 0.5f);
      p.arcTo(rect, 180.0f, 180.0f);
      // Closing back to the start at the bar's left edge turns the arc and this line into a single
      // filled shape.
      p.lineTo(w / 2.0f, h - d);
      p.close();
      canvas.drawPath(p, fP);
    }
  }
  /**
   * The horizontal counterpart of ArcSlider: a 12 dp bar and a 24 dp square thumb with tick marks.
   * The vertical hooks do nothing.
   */
  private static class LinearSlider extends AbstractSlider {
    private final float thumbLengthPx;
    private final float barThicknessPx;
    private final float thumbThicknessPx;
    private final float strokeInsetPx;
    LinearSlider(Context ctx, AppActivity activity) {
      super(ctx, activity);
      final float d = this.getDensity();
      this.barThicknessPx = Math.round(12.0f * d);
      this.thumbThicknessPx = this.thumbLengthPx  = Math.round(24.0f * d);

      this.strokeInsetPx = Math.round(d * 2.0f);
    }
    @Override protected float getThumbLength() { return this.thumbLengthPx; }
    @Override protected float getThumbThickness() { return this.thumbThicknessPx; }
    @Override protected float getBarThickness() { return this.barThicknessPx; }
    @Override protected void drawHorizontalBarLayer(final Canvas canvas, final int w, final int h) { this.drawHorizontalBar(canvas, w, h); }
    @Override protected void drawVerticalBarLayer(final Canvas canvas, final int w, final int h) {}
    @Override protected void drawHorizontalThumbLayer(final Canvas canvas, final int w, final int h) { this.drawHorizontalThumb(canvas, w, h); }
    @Override protected void drawVerticalThumbLayer(final Canvas canvas, final int w, final int h) {}
    @Override protected void drawHorizontalTicks(final Canvas canvas, final int w, final int h) {
      this.drawHorizontalTickMarks(canvas, w, h, 10, 1);
    }
    @Override protected void drawVerticalTicks(final Canvas canvas, final int w, final int h) {}
  }
  /**
   * Unlike the other ToolButtons, its pressed look comes only from the touch, since it has no
   * level bit. A tap reaches togglePaintFlag with BUTTON_NEW_IMAGE, which opens the host's editor
   * panel.
   */
  private class NewImageButton extends ToolButton {
    final Bitmap normalBitmap, pressedBitmap; final GestureDetector gestureDetector;
    public NewImageButton(Context ctx, AppActivity activity) {
      super(ctx, activity, BUTTON_NEW_IMAGE);
      final Drawable networkG = getResources().getDrawable(R.drawable.ic_action_new_picture);
      // Both tints are made once from the same drawable: -1 for the normal look and -256 for the
      // pressed one.
      this.normalBitmap = BitmapTinter.colorizeDrawable(networkG, -1);
      this.pressedBitmap = BitmapTinter.colorizeDrawable(networkG, -256);
      this.gestureDetector = this.createDetector(ctx);
    }
    private GestureDetector createDetector(Context ctx) {
      return new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
        @Override public boolean onDown(MotionEvent event) {
          NewImageButton.this.setPressed(true);
          NewImageButton.this.invalidate();
          return true;
        }
        @Override public boolean onSingleTapUp(MotionEvent event) {
          NewImageButton.this.setPressed(false);
          NewImageButton.this.invalidate();
          PreviewToolbar.this.togglePaintFlag(NewImageButton.this.buttonId);
          return true;
        }
      });
    }
    @Override protected void onDraw(Canvas canvas) {
      // Only the live touch state is used here; hasPaintFlag is not consulted.
      final boolean pressed = this.isPressed();
      this.drawBackground(canvas, pressed);
      final int w = this.getWidth(), h = this.getHeight();
      final Bitmap bitmap = pressed ? this.pressedBitmap : this.normalBitmap;
      canvas.drawBitmap(bitmap, this.getWidth() - bitmap.getWidth() >> 1, this.getHeight() - bitmap.getHeight() >> 1, PreviewToolbar.bitmapPaint);
    }
    @Override public boolean onTouchEvent(MotionEvent ev) {
      switch(ev.getActionMasked()) {
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_UP: case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_POINTER_DOWN:
        this.setPressed(false);
        this.invalidate();
      }
      try { this.gestureDetector.onTouchEvent(ev); } catch(final Exception e) {}
      return true;
    }
  }
}
