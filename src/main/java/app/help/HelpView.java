/*
 * Shows the bundled help site in a WebView that fills a filter pane. The constructor turns on
 * JavaScript and zoom and exposes a HelpJsBridge as the script object "Launcher", so page script
 * can call launch(url) to open a link through the activity as a VIEW intent. The page is loaded
 * only on the first onSketchChanged() call. refreshEditor() removes and destroys the WebView, and
 * onLayout() keeps a padded strip clear along the top or one side.
 */
package app.help;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import app.AppServices;
import app.core.AppActivity;
import app.ui.toolbar.BaseFilterView;
import app.ui.toolbar.PaneManager;
import app.ui.toolbar.SketchListener;

public class HelpView extends BaseFilterView implements SketchListener {
    private static final int MAX_WIDTH_DP = 800;

    private final WebView webView;
    private final int paddingPx;
    private final int maxWidthPx;
    private boolean helpLoaded;

    @SuppressLint("SetJavaScriptEnabled")
    public HelpView(Context context, AppActivity activity) {
        super(context, activity);
        float density = getDensity();
        // 48 dp in pixels. For example, at density 2 this is 96 px, and onLayout() uses it as the
        // one margin it applies.
        paddingPx = Math.round(48 * density);
        maxWidthPx = Math.round(MAX_WIDTH_DP * density);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.WHITE);
        webView = new WebView(context);
        addView(webView);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new HelpWebClient());
        WebSettings wSettings = webView.getSettings();
        wSettings.setJavaScriptEnabled(true);
        wSettings.setBuiltInZoomControls(true);
        // The bridge keeps this view so that launch() can reach getAppActivity(). Page script must
        // use the exact name "Launcher".
        webView.addJavascriptInterface(new HelpJsBridge(this), "Launcher");
    }

    @Override
    public void onSketchChanged(PaneManager manager) {
        invalidate();
        // helpLoaded makes the asset load happen once. Later calls only invalidate, so the page
        // the user has navigated to stays shown.
        if (!helpLoaded) {
            webView.loadUrl("file:///android_asset/helpsite/index.html");
            helpLoaded = true;
        }
    }

    @Override
    public void onSketchHidden(PaneManager manager) {
    }

    @Override
    public int getMultiPaneViewId() {
        return 2;
    }

    @Override
    public void refreshEditor() {
        try {
            // The WebView is detached before it is destroyed. Any exception from either call is
            // swallowed, so refreshEditor() never throws.
            removeView(webView);
            webView.destroy();
        }
        catch (Exception ex) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Keep a margin at the top in portrait, and at the left or right side in landscape.
        int width = right - left;
        int height = bottom - top;
        int leftMargin = 0;
        int rightMargin = 0;
        int topMargin = 0;
        // Landscape is judged by the laid-out box being wider than it is tall. For example, a
        // 1200x800 box with a right toolbar at density 2 gives the WebView the rectangle 0,0 to
        // 1104,800.
        if (width > height) {
            if (AppServices.isRightToolbar()) {
                rightMargin = paddingPx;
            } else {
                leftMargin = paddingPx;
            }
        } else {
            topMargin = paddingPx;
        }
        webView.layout(leftMargin, topMargin, width - rightMargin, height);
    }

    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        measureChild(webView, wSpec, hSpec);
        // The measured size is exactly the WebView's own. The margin is taken out only at layout
        // time, not here.
        setMeasuredDimension(webView.getMeasuredWidth(), webView.getMeasuredHeight());
    }

    @Override
    protected String getLogTag() {
        return "HV";
    }

    /**
     * Setting any WebViewClient keeps link navigation inside this WebView instead of passing it to
     * another app. Both overrides only delegate to the base class.
     */
    private class HelpWebClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }
}
