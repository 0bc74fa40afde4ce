/*
 * Loads the splash assets (two typefaces and a texture bitmap), decides when a SplashView goes on
 * top of the activity's main layout, and tears it down again. loadFonts clears the ready flag and
 * fills the shared asset fields. While that flag is still clear, onPause posts createSplashView to
 * the UI thread, and onResume or onShow set the flag again so that no view is created. The view
 * reads the assets through the package getters, and releaseViews drops them, stops the view's
 * timers and fade, and removes the top view. Each read and write of these fields runs inside a
 * synchronized method.
 */
package app.splash.ui;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;

import app.core.AppActivity;
import app.core.MainLayout;
import app.stub.SplashListener;
import app.doodle.editor.DoodleEditor;
import app.image.filter.CachedImage;

public class SplashPresenter implements SplashListener {
  private final AppActivity activity;

  private volatile Typeface calligraffitiFont, robotoFont;
  private volatile Bitmap podoImage;

  private volatile boolean started;

  private volatile boolean stopped;

  private volatile boolean ready;
  private SplashView splashView;

  public SplashPresenter(AppActivity activity) { this.activity = activity; }

  private synchronized void setPodoImage(Bitmap podoImage) { this.podoImage = podoImage; }

  @Override public void onCreate2(Bundle savedInstanceState) {
  }

  private synchronized void setCalligraffitiFont(Typeface calligraffitiFont) {
    this.calligraffitiFont = calligraffitiFont;
  }

  private synchronized void setReady(boolean ready) { this.ready = ready; }

  private synchronized void setRobotoFont(Typeface robotoFont) { this.robotoFont = robotoFont; }

  /**
   * Returns early if onResume or onShow has already set ready, or if the activity is shutting
   * down, so a runnable that runs late adds no view. The view's text layers read the fonts in
   * their constructors, so loadFonts must have run first for the custom typefaces to appear.
   */
  private synchronized void createSplashView() {
    if (isReady() || activity.isShuttingDown()) return;
    splashView = new SplashView(activity, activity, this);
    activity.getMainLayout().setTopView(splashView);
    splashView.scheduleIntro();
  }

  /**
   * Setting ready first makes a still-pending createSplashView return without building anything.
   */
  @Override public synchronized void onShow() {
    setReady(true);
    releaseViews();
  }

  @Override public synchronized void loadFonts() {
    // Cleared first so onPause can still schedule the splash while the assets load.
    setReady(false);
    if (activity.isShuttingDown()) return;
    // Load fonts.
    final AssetManager assets = activity.getAssets();
    setCalligraffitiFont(
        Typeface.createFromAsset(assets, "fonts/calligraffiti/Calligraffiti.ttf"));
    setRobotoFont(Typeface.createFromAsset(assets, "fonts/roboto/Roboto-Black.ttf"));
    final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
    // The texture ratio comes from the shorter screen side: a 1080x1920 display gives min 1080,
    // which is over 420, so 3; a 400x640 display gives 2.
    final int imageRatio = (Math.min(metrics.widthPixels, metrics.heightPixels) <= 420) ? 2 : 3;
    // A null texture leaves podoImage unchanged; the view then sizes its layout from a fixed
    // square and draws no image.
    final DoodleEditor fragment = (DoodleEditor) activity.getAppController();
    final CachedImage cachedImage = fragment.getImageStore().loadTexture(imageRatio);
    if (cachedImage != null) {
      setPodoImage(cachedImage.bitmap);
    }
  }

  @Override public void onResume() {
    setReady(true);
  }

  synchronized Typeface getCalligraffitiFont() { return calligraffitiFont; }

  synchronized Typeface getRobotoFont() { return robotoFont; }

  @Override public synchronized void onDestroy() {
    stopped = true;
  }

  /**
   * The splash is scheduled only while ready is clear, that is between loadFonts and the next
   * onResume or onShow; the creation goes through runOnUiThread and is checked again there.
   */
  @Override public synchronized void onPause() {
    started = true;
    if (activity.isShuttingDown()) return;
    if (!isReady()) {
      activity.runOnUiThread(new Runnable() {
        @Override public void run() { createSplashView(); }
      });
    }
  }

  synchronized Bitmap getPodoImage() { return podoImage; }

  synchronized boolean isReady() { return ready; }

  /**
   * Only the presenter's references are nulled; the view keeps its own cached copies. A null main
   * layout skips only the removal step, not the clearing or cancel.
   */
  synchronized void releaseViews() {
    podoImage = null;
    robotoFont = null;
    calligraffitiFont = null;
    if (splashView != null) {
      splashView.cancelFade();
      splashView = null;
    }
    final MainLayout mainLayout = activity.getMainLayout();
    if (mainLayout == null) return;
    mainLayout.removeTopView();
  }
}
