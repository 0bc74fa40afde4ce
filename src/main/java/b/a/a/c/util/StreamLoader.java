/*
 * Opens an InputStream for the content that a given Uri addresses.
 */
package b.a.a.c.util;

import android.net.Uri;

import java.io.InputStream;

public interface StreamLoader {
    InputStream openStream(Uri uri);
}
