package app.help;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

/** JavaScript interface for the HelpView; accessed as JavaScript object "Launcher" */
class HelpJsBridge {
    private final HelpView hostView;

    HelpJsBridge(HelpView host) {
        hostView = host;
    }

    /**
     * Called from page script. It opens the URL with ACTION_VIEW, so the system chooses the app
     * that handles it.
     */
    @JavascriptInterface
    public void launch(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        hostView.getAppActivity().startActivity(intent);
    }
}
