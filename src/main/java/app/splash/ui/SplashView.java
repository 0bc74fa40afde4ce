/*
 * Draws a full-screen black splash of three stacked child layers (the app name over the
 * title_presents string, the texture bitmap, and an upper-case subtitle) and animates them in and
 * out. scheduleIntro posts timed steps that switch each layer on, then starts a two-second fade.
 * The fade's end or cancel calls onFinished, which hides the view and has the presenter release
 * it. Fonts and the bitmap come from the presenter and are cached here on first use. onLayout
 * scales the image to fit the padded screen and puts a text band above and below it, and touches
 * are swallowed until the fade is under way.
 */
package app.splash.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import app.core.AppActivity;
import app.core.BaseLayout;
import app.stub.LifecycleCallbacks;
import digital.homelife.powerdoodle.R;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.BaseFilterView;

public class SplashView extends BaseFilterView {
  /**
   * Stretches the bitmap over the layer's whole bounds; the paint's alpha, taken from imageAlpha,
   * sets the bitmap's opacity, so the bitmap stays invisible at the initial 0.
   */
  private class PodoImageLayer extends BaseButton {
    private float imageAlpha;
    private final Rect dstRect = new Rect(), srcRect = new Rect();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    protected PodoImageLayer(Context context, AppActivity activity) {
      super(context, activity);
      paint.setColor(COLOR_BLACK);
    }

    @Override protected void onDraw(Canvas canvas) {
      final int w = getWidth(), h = getHeight();
      final Bitmap bitmap = getPodoImage();
      if (bitmap == null) return;
      paint.setColor(withAlpha(COLOR_BLACK, imageAlpha));
      final Rect src = srcRect, dst = dstRect;
      src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
      dst.set(0, 0, w, h);
      canvas.drawBitmap(bitmap, src, dst, paint);
    }

    @Override protected String getLogTag() { return "PI"; }

    /**
     * Invalidates only on a real change, so animator updates that repeat a value cause no redraw.
     */
    void setImageAlpha(float imageAlpha) {
      if (imageAlpha != this.imageAlpha) {
        this.imageAlpha = imageAlpha;
        invalidate();
      }
    }
  }

  private class PodoTextLayer extends BaseButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float textAlpha;
    /**
     * Set and upper-cased by the title callbacks: the alternate subtitle when limited, the normal
     * one when unlocked; volatile so onDraw reads the latest write.
     */
    private volatile String subtitle;

    protected PodoTextLayer(Context context, final AppActivity activity) {
      super(context, activity);
      paint.setStyle(Paint.Style.FILL);
      paint.setTypeface(getPodoFont());
      paint.setColor(COLOR_WHITE);
      paint.setTextAlign(Paint.Align.CENTER);
      activity.getLifecycleCallbacks().addListener(new LifecycleCallbacks.TitleListener() {
        @Override public void onLimited() {
          subtitle = activity.getAppConfig().getAlternateSubtitle().toUpperCase();
        }

        @Override public void onUnlocked() {
          subtitle = activity.getAppConfig().getSubtitle().toUpperCase();
        }
      });
    }

    @Override protected void onDraw(Canvas canvas) {
      final int w = getWidth(), h = getHeight();
      final String text = this.subtitle;

      final Paint paint = this.paint;
      paint.setColor(withAlpha(COLOR_WHITE, textAlpha));
      // Text size equals the layer height; after measuring at scale 1 the horizontal scale becomes
      // w / length, so the string spans the width exactly, e.g. 300 px measured in a 600 px layer
      // gives scale 2.
      paint.setTextSize(h);
      paint.setTextScaleX(1.0f);
      final float length = paint.measureText(text);
      paint.setTextScaleX(w / length);

      final Paint.FontMetrics metrics = fontMetrics;
      paint.getFontMetrics(metrics);

      final float descent = metrics.descent;
      // Centers the ascent-to-descent box vertically: with h 200, ascent -150 and descent 40, (200
      // + 40 + 150) / 2 - 40 = 155, so the glyphs span 5 to 195.
      final float baseline = Math.round((h + descent - metrics.ascent) / 2.0f - descent);
      canvas.drawText(text, w >> 1, baseline, paint);
    }

    @Override protected String getLogTag() { return "PT"; }

    void setTextAlpha(float textAlpha) {
      if (textAlpha != this.textAlpha) {
        this.textAlpha = textAlpha;
        invalidate();
      }
    }
  }

  /**
   * Holds two lines in one layer: the app name in the top 70 percent of the height and the
   * title_presents string in the rest, both drawn with the presenter's Calligraffiti typeface.
   */
  private class TitleTextLayer extends BaseButton {
    private final String appName;
    private final String title;
    private final Paint paint;
    private float titleAlpha;

    TitleTextLayer(Context context, AppActivity activity) {
      super(context, activity);
      appName = activity.getAppConfig().getAppName();
      title = getResources().getString(R.string.title_presents);
      paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setStyle(Paint.Style.FILL);
      paint.setTypeface(getOvFont());
      paint.setColor(COLOR_LIGHT_GRAY);
      paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override protected void onDraw(Canvas canvas) {
      final int w = getWidth(), h = getHeight();
      final String text = appName;

      final Paint paint = this.paint;
      paint.setColor(withAlpha(COLOR_LIGHT_GRAY, titleAlpha));

      // For h 200, h1 is 140 and h2 is 60, giving text sizes of 112 for the name and 48 for the
      // second line.
      final int h1 = Math.round(0.7f * h);
      final int h2 = h - h1;

      paint.setTextSize(Math.round(0.8f * h1));
      paint.setTextScaleX(1.0f);

      final float length = paint.measureText(text);
      // The name is stretched to 97 percent of the width and drawn 2 percent of the width left of
      // center; the second line reuses this scaleX, so both lines share one horizontal stretch.
      final float scaleX = w * 0.97f / length;

      paint.setTextScaleX(scaleX);

      final Paint.FontMetrics metrics = fontMetrics;
      paint.getFontMetrics(metrics);

      final float x = Math.round(w / 2.0f - 0.02f * w);
      final float descent = metrics.descent;
      // Centers the name in a band of height h1 that starts 0.1h down, i.e. 20 px when h is 200.
      final float baseline = Math.round(0.1f * h + (h1 + descent - metrics.ascent) / 2.0f - descent);
      canvas.drawText(text, x, baseline, paint);

      final String text2 = title;
      paint.setTextSize(Math.round(0.8f * h2));
      paint.setTextScaleX(scaleX);

      paint.getFontMetrics(metrics);
      final float descent1 = metrics.descent;
      // The second band starts at 0.95 * h1, overlapping the name band by 5 percent of h1 (7 px
      // when h1 is 140).
      final float baseline1 = Math.round(0.95f * h1 + (h2 + descent1 - metrics.ascent) / 2.0f - descent1);
      canvas.drawText(text2, w >> 1, baseline1, paint);
    }

    @Override protected String getLogTag() { return "OT"; }

    void setTitleAlpha(float titleAlpha) {
      if (titleAlpha != this.titleAlpha) {
        this.titleAlpha = titleAlpha;
        invalidate();
      }
    }
  }

  private static final int COLOR_BLACK = 0xff000000;
  private static final int COLOR_LIGHT_GRAY = 0xffc0c0c0;
  private static final int COLOR_WHITE = 0xffffffff;
  /**
   * Padding on each side in density-independent units, turned into pixels with getTrueDensity.
   */
  private static final int PADDING_DP = 8;

  private final TitleTextLayer titleLayer;
  private final PodoImageLayer imageLayer;
  private final PodoTextLayer podoTextLayer;
  private final SplashPresenter presenter;

  /**
   * One FontMetrics object reused by both text layers on every draw instead of allocating one per
   * draw.
   */
  private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

  /**
   * Local copies of the presenter's assets, still held after presenter.releaseViews nulls its own.
   */
  private Bitmap podoImage;
  private Typeface ovFont, podoFont;

  /**
   * finished makes onFinished run once; touchConsumed starts true so onTouchEvent swallows touches
   * until the fade passes 20 percent.
   */
  private boolean finished, touchConsumed = true;
  private Handler handler;

  private ValueAnimator fadeAnimator;

  /**
   * Children are added as title, image, subtitle; the text layers read their typefaces during
   * construction.
   */
  public SplashView(Context context, AppActivity activity, SplashPresenter presenter) {
    super(context, activity);
    this.presenter = presenter;
    setBackgroundColor(COLOR_BLACK);
    titleLayer = new TitleTextLayer(context, activity);
    addView(titleLayer);
    imageLayer = new PodoImageLayer(context, activity);
    addView(imageLayer);
    podoTextLayer = new PodoTextLayer(context, activity);
    addView(podoTextLayer);
  }

  /**
   * Cancelling a running ValueAnimator fires onAnimationCancel, which for the fade animator leads
   * to onFinished.
   */
  private void cancelAnimator(Animator animator) {
    if (animator != null && animator.isRunning()) animator.cancel();
  }

  // Scales the alpha channel of the color by the given factor.
  private static int withAlpha(int color, float alpha) {
    // Example: black with 0.5 gives 255 * 0.5 = 127.5, rounded to 128, so 0x80000000; an alpha of
    // exactly 1 returns the color untouched.
    if (alpha != 1.0f) {
      final int a = color >>> 24;
      final int a0 = Math.round(a * alpha);
      color = (color & 0xffffff) | (a0 << 24);
    }
    return color;
  }

  private void layoutLandscape(int width, int height) {

    final Bitmap podoImage = getPodoImage();
    // Without a bitmap the image is sized as a square of 360 px on widths up to 420, otherwise 800
    // px.
    final int imageSize = podoImage == null
        ? (width <= 420 ? 360 : 800)
        : Math.max(podoImage.getWidth(), podoImage.getHeight());
    final float padding = PADDING_DP * getTrueDensity();
    final int inset = Math.round(padding) * 2;
    final float scale = Math.min(1f, (width - inset) / (float) imageSize);
    // The whole stack is the logo plus two bands of a quarter of its height each, 1.5 times the
    // logo height, so scale1 keeps it within the padded height. Example: 1920x1080, an 800x800
    // bitmap and density 3 (inset 48) give scale 1 and scale1 = 1032 / 1200 = 0.86, so the logo is
    // 688x688, the bands are 172 high, left is 616 and top is 24.
    final float scale1 = Math.min(1f, (height - inset) / (float) (imageSize * 1.5f));
    final float scale0 = Math.min(scale, scale1);
    final int logoWidth = Math.round(
        (podoImage == null ? imageSize : podoImage.getWidth()) * scale0);
    final int logoHeight = Math.round(
        scale0 * (podoImage == null ? imageSize : podoImage.getHeight()));
    // Each text band is a quarter of the logo height.
    final int halfTitleHeight = logoHeight >> 2;

    final int left = (width - logoWidth) >> 1;
    final int top = (height - (logoHeight + 2 * halfTitleHeight)) >> 1;
    // Title.
    final TitleTextLayer titleLayer = this.titleLayer;
    titleLayer.layout(left, top, left + logoWidth, top + halfTitleHeight);
    // Image.
    final PodoImageLayer imageLayer = this.imageLayer;
    imageLayer.layout(left, top + halfTitleHeight, left + logoWidth,
        top + halfTitleHeight + logoHeight);
    // Subtitle.
    final PodoTextLayer podoTextLayer = this.podoTextLayer;
    podoTextLayer.layout(left, top + halfTitleHeight + logoHeight, left + logoWidth,
        top + 2 * halfTitleHeight + logoHeight);
  }

  private void layoutPortrait(int width, int height) {
    final Bitmap podoImage = getPodoImage();
    final int imageSize = podoImage == null
        ? (width <= 420 ? 360 : 800)
        : Math.max(podoImage.getWidth(), podoImage.getHeight());
    final float padding = PADDING_DP * getTrueDensity();
    final int inset = Math.round(padding) * 2;
    final float scale = Math.min(1f, (width - inset) / (float) imageSize);
    final float scale1 = Math.min(1f, (height - inset) / (float) (imageSize * 1.5f));
    // Example: 1080x1920, an 800x800 bitmap and density 3 give scale and scale1 both 1, so the
    // logo is 800 with 200 px bands, left 140 and top 360; the title spans 360 to 560, the image
    // 560 to 1360 and the subtitle 1360 to 1560.
    final float scale0 = Math.min(scale, scale1);
    final int logoWidth = Math.round(
        (podoImage == null ? imageSize : podoImage.getWidth()) * scale0);
    final int logoHeight = Math.round(
        scale0 * (podoImage == null ? imageSize : podoImage.getHeight()));
    final int halfTitleHeight = logoHeight >> 2;

    final int left = (width - logoWidth) >> 1;
    final int top = (height - (logoHeight + 2 * halfTitleHeight)) >> 1;
    // Title.
    final TitleTextLayer titleLayer = this.titleLayer;
    titleLayer.layout(left, top, left + logoWidth, top + halfTitleHeight);
    // Image.
    final PodoImageLayer imageLayer = this.imageLayer;
    imageLayer.layout(left, top + halfTitleHeight, left + logoWidth,
        top + halfTitleHeight + logoHeight);
    // Subtitle.
    final PodoTextLayer podoTextLayer = this.podoTextLayer;
    podoTextLayer.layout(left, top + halfTitleHeight + logoHeight, left + logoWidth,
        top + 2 * halfTitleHeight + logoHeight);
  }

  private Typeface getOvFont() {
    // Only a non-null result is cached; a null from the presenter is fetched again on the next
    // call.
    if (ovFont != null) return ovFont;
    return ovFont = presenter.getCalligraffitiFont();
  }

  private Typeface getPodoFont() {
    if (podoFont != null) return podoFont;
    return podoFont = presenter.getRobotoFont();
  }

  private Bitmap getPodoImage() {
    if (podoImage != null) return podoImage;
    return podoImage = presenter.getPodoImage();
  }

  private float getTrueDensity() {
    final DisplayMetrics metrics = getResources().getDisplayMetrics();
    // Averages the physical x and y dpi and divides by 160 (sum over 320): 480 and 480 dpi give
    // 3.0, so 8 dp of padding becomes 24 px.
    return (metrics.xdpi + metrics.ydpi) / 320f;
  }

  /**
   * The animator reports both cancel and end for one cancelled run; the flag keeps the hide and
   * release to a single pass.
   */
  private void onFinished() {
    if (finished) return;
    finished = true;
    BaseLayout.hide(this);
    cancelAnimator(fadeAnimator);
    presenter.releaseViews();
  }

  private void startFadeIn() {
    final ValueAnimator animator = this.fadeAnimator = ValueAnimator.ofFloat(0f, 1f);
    animator.setDuration(2000);
    animator.setInterpolator(new LinearInterpolator());
    animator.addListener(new Animator.AnimatorListener() {
      @Override public void onAnimationCancel(Animator animation) {
        onFinished();
      }

      @Override public void onAnimationEnd(Animator animation) {
        onFinished();
      }

      @Override public void onAnimationRepeat(Animator animation) {}

      @Override public void onAnimationStart(Animator animation) {}
    });
    // Touches start reaching through once the fraction passes 0.2, which is 400 ms into the 2 s
    // fade.
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        final float fraction = animation.getAnimatedFraction();
        // Background, title and subtitle reach zero at fraction 0.5, one second in, while the
        // image fades linearly to zero at the end; at fraction 0.25 the text alpha is 0.5 and the
        // image alpha is 0.75.
        final float alpha = Math.max(0, 1f - fraction * 2);
        final int backgroundColor = withAlpha(COLOR_BLACK, alpha);
        setBackgroundColor(backgroundColor);
        titleLayer.setTitleAlpha(alpha);
        podoTextLayer.setTextAlpha(alpha);
        imageLayer.setImageAlpha(1f - fraction);
        // Enable touch events.
        if (fraction > 0.2f) touchConsumed = false;
      }
    });
    animator.start();
  }

  /**
   * Invalidating and requesting layout makes onLayout choose again between portrait and landscape
   * after the configuration change.
   */
  @Override protected void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
    invalidate();
    invalidateTree();
    requestLayout();
  }

  @Override protected String getLogTag() { return "PSV"; }

  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    final int width = right - left, height = bottom - top;
    // A square view is laid out as portrait.
    if (width <= height) {
      layoutPortrait(width, height);
    } else {
      layoutLandscape(width, height);
    }
  }

  /**
   * Returning true consumes each touch during the intro; once touchConsumed is false this view
   * leaves events unhandled.
   */
  @Override public boolean onTouchEvent(MotionEvent event) { return touchConsumed; }

  void cancelFade() {
    // Removes every pending intro step; the animator is cancelled only if onFinished has not run
    // yet, and that cancel in turn calls onFinished.
    if (handler != null) handler.removeCallbacksAndMessages(null);
    if (!finished) cancelAnimator(fadeAnimator);
  }

  void scheduleIntro() {
    // The handler binds to the calling thread's looper. The title appears at 500 ms, the image and
    // subtitle at 1000 ms, and the fade starts at 4000 ms; each alpha jumps straight to 1 rather
    // than animating.
    final Handler handler = this.handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override public void run() { titleLayer.setTitleAlpha(1f); }
    }, 500);
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        imageLayer.setImageAlpha(1f);
        podoTextLayer.setTextAlpha(1f);
      }
    }, 1000);
    handler.postDelayed(new Runnable() {
      @Override public void run() { startFadeIn(); }
    }, 4000);
  }
}
