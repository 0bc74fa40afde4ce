/*
 * Decodes images on a fixed pool of three daemon threads and passes each result, with the caller's
 * callback, to host.deliverResult. loadUri chooses a decoder by URI scheme. "local" resolves a
 * .jpg through the "img-main" tool, and "builtin" reads from the "textures/" asset folder; both
 * are downsampled by a power of two toward a requested size. loadFile decodes a file at full
 * resolution. After shutdown, both load methods return null instead of a Future.
 */
package app.image.filter;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import app.doodle.editor.DoodleEditor;
import app.ui.toolbar.LoadCallback;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class BitmapLoader {

    public static final int LOCAL_SOURCE = 0;
    public static final int BUILTIN_SOURCE = 1;

    private final ExecutorService executor;
    private static final int THREAD_COUNT = 3;
    private final DoodleEditor host;

    public BitmapLoader(final DoodleEditor host) {
        this.host = host;
        // The pool creates its threads as tasks arrive, so the app name is read from the host at
        // that moment. Daemon threads keep an idle pool from holding the process open.
        this.executor = Executors.newFixedThreadPool(THREAD_COUNT, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                String name = host.getActivity().getAppConfig().getAppName();
                Thread thread = new Thread(r, name + " Image Loader");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Decodes in two passes: a bounds-only decode, then a full decode at the chosen sample size. A
     * non-"local" scheme or a path not ending in ".jpg" throws IllegalArgumentException, which
     * loadUri turns into an error message; a missing file yields null with no message.
     */
    private Bitmap decodeLocal(Uri uri, int maxSize) {
        String scheme = uri.getScheme();

        if (!"local".equals(scheme))
            throw new IllegalArgumentException();
        String ssp = uri.getSchemeSpecificPart();
        if (!ssp.endsWith(".jpg"))
            throw new IllegalArgumentException();
        File file = host.getToolByName("img-main").resolveFile(ssp);

        if (!file.exists()) return null;
        String path = file.getAbsolutePath();

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);

        // The limit becomes twice maxSize minus one, so halving stops once the longest side is
        // below twice maxSize. For maxSize 512 the limit is 1023, and a 3000x2000 image steps
        // 3000, 1500, 750 with ss ending at 4, giving about 750x500.
        maxSize = (maxSize << 1) - 1;
        int width = opt.outWidth;
        int height = opt.outHeight;
        int ss = 1;
        int size = Math.max(width, height);
        while (size > maxSize) {
            size >>= 1;
            ss <<= 1;
        }

        opt.inSampleSize = ss;
        opt.inJustDecodeBounds = false;
        opt.inPreferQualityOverSpeed = true;
        return BitmapFactory.decodeFile(path, opt);
    }

    /**
     * Uses the same sizing as decodeLocal, opening a fresh asset stream for each pass. Any
     * failure, including a missing asset, returns null instead of throwing.
     */
    private Bitmap decodeAsset(String path, int maxSize) {

        AssetManager m = host.getActivity().getAssets();
        try {
            // resize
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(m.open(path), null, opt);

            maxSize = (maxSize << 1) - 1;
            int width = opt.outWidth;
            int height = opt.outHeight;
            int ss = 1;
            int size = Math.max(width, height);
            while (size > maxSize) {
                size >>= 1;
                ss <<= 1;
            }

            opt.inSampleSize = ss;
            opt.inJustDecodeBounds = false;
            opt.inPreferQualityOverSpeed = true;
            return BitmapFactory.decodeStream(m.open(path), null, opt);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null once the executor is shut down, so callers must check it before using the
     * Future. A successful task delivers the bitmap with no message; when decoding throws, it
     * delivers null with an error message.
     */
    public Future<Bitmap> loadUri(final Uri uri, final int maxSize, final LoadCallback callback) {
        if (executor.isShutdown() || executor.isTerminated())
            return null;
        final String scheme = uri.getScheme();
        final String ssp = uri.getSchemeSpecificPart();

        return executor.submit(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                try {
                    Bitmap bmp = null;
                    if ("local".equals(scheme)) {
                        bmp = decodeLocal(uri, maxSize);
                    } else if ("builtin".equals(scheme)) {
                        bmp = decodeAsset("textures/" + ssp, maxSize);
                    } else {
                        // An unknown scheme is only logged, and the callback still receives a null
                        // bitmap with no error message.
                        Log.e("IL", "unknown scheme: " + scheme);
                    }
                    host.deliverResult(callback, bmp, null);
                    return bmp;
                } catch (Exception e) {
                    Log.e("IL", "error loading image " + ssp);
                    host.deliverResult(callback, null, "Error loading image");
                    return null;
                }
            }
        });
    }

    /**
     * Does no downsampling. BitmapFactory returns null for data it cannot decode, so such a file
     * reaches the callback as a null bitmap with no message.
     */
    public Future<Bitmap> loadFile(final File file, final LoadCallback callback) {
        if (executor.isShutdown() || executor.isTerminated())
            return null;

        return executor.submit(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                try {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inPreferQualityOverSpeed = true;
                    Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
                    host.deliverResult(callback, bmp, null);
                    return bmp;
                } catch (Exception e) {
                    Log.e("IL", "error loading image " + file.getAbsolutePath());
                    host.deliverResult(callback, null, "Error loading image");
                    return null;
                }
            }
        });
    }

    /**
     * Lets queued and running loads finish, and makes later load calls return null.
     */
    public void shutdown() {
        executor.shutdown();
    }
}
