/*
 * Holds a decoded bitmap, the URI it came from (null for downscaled and texture results), and its
 * width scale against the original image.
 */
package app.image.filter;

import android.graphics.Bitmap;
import android.net.Uri;

public class CachedImage {
    public final Uri uri;
    public final Bitmap bitmap;
    public final float scale;

    CachedImage(Uri uri, Bitmap bitmap, float scale) {
        this.uri = uri;
        this.bitmap = bitmap;
        this.scale = scale;
    }
}
