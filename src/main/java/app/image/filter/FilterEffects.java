/*
 * Loads source images for edit sessions, either from bundled assets under "textures/" ("builtin"
 * URIs) or from JPEG files in the main image storage ("local" URIs), and runs each session's
 * filter through RenderScriptFilter. Results are cached at two levels. On disk, a filtered image
 * is named by the upper-case hex of the session hash, and large images also get reduced copies. In
 * memory, BitmapMemoryCache keys bitmaps by URI, by request or by slot, and each entry carries a
 * scale against the original width. A lookup tries memory first, then the reduced file, then the
 * full file, and finally rebuilds from the source, storing what it makes at each miss. Loading and
 * list methods are synchronized on this instance, and loadAsync's background task takes the same
 * lock. The class also keeps the combined list of local and built-in URIs, moves newly added
 * images to the front of the document's tags, and notifies listeners on the UI thread.
 */
package app.image.filter;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import app.core.AppActivity;
import app.core.AppUtils;
import app.core.Lifecycle;
import app.core.ResultCallback;
import b.a.a.c.bitmap.BitmapLoader;
import b.a.a.c.cache.storage.FileStorage;
import app.doodle.editor.DoodleEditor;
import app.io.json.JsonObject;
import app.io.json.JsonReader;
import app.io.json.JsonValueReader;
import app.net.message.ColorSet;
import app.scene.DrawingRecord;
import app.scene.EditSession;
import app.sketch.local.Document;
import app.ui.toolbar.EditCodec;
import app.ui.toolbar.LoadCallback;
import app.util.ByteDecoder;
import app.util.IoUtil;
import app.util.OutputWriter;
import app.util.Utf8Codec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

public class FilterEffects implements Lifecycle {

    /**
     * Cap on the recent local URIs that rememberLocal keeps in the current document's tags; once
     * an insert makes 25 entries, the oldest is dropped.
     */
    private static final int MAX_LOCAL_URIS = 24;
    private static final int MIN_CACHE_BYTES = 1024 * 1536;
    private static final int CACHE_2MB = 1024 * 2048;
    private static final int CACHE_3MB = 1024 * 3072;
    private static final int CACHE_4MB = 1024 * 4096;
    private static final int CACHE_5MB = 1024 * 5120;
    private static final int CACHE_10MB = 1024 * 10240;
    private static final int CACHE_16MB = 1024 * 16384;
    private static final int CACHE_8MB = 1024 * 8192;

    private final DoodleEditor app;
    private final BitmapMemoryCache memoryCache;
    /**
     * Built-in texture URIs, filled by refreshBuiltins; rebuildUriList appends all of them after
     * the local entries.
     */
    private final List<Uri> builtinUris = new ArrayList<Uri>(256);
    /**
     * Combined list: local URIs from the open sketch and from the document tags come first, then
     * every entry of builtinUris. getLocalUris depends on the built-ins being the tail.
     */
    private final List<Uri> recentUris = new ArrayList<Uri>(256);
    private final List<Callback> listeners = new ArrayList<Callback>();
    /**
     * Parsed texture index read by loadTexture; null when the configured JSON is blank.
     */
    private final JsonObject textureIndex;
    /**
     * Antialiasing and bitmap filtering make downscale draw a smoothed result rather than picking
     * nearest pixels.
     */
    private static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RenderScriptFilter filters;

    public FilterEffects(DoodleEditor app) {
        this.app = app;
        this.memoryCache = new BitmapMemoryCache(app);
        this.filters = new RenderScriptFilter(app);
        // The texture index is parsed once here, so config JSON read later is not seen by this
        // instance.
        this.textureIndex = parseTextureIndex(app);
    }

    private Bitmap applyFilter(Bitmap bitmap, EditSession session) {
        // Trims the memory cache for about three ARGB_8888 copies of the input (4 bytes per pixel,
        // times three) before the filter allocates its output.
        ensureMemory((long) (bitmap.getWidth() * 4 * bitmap.getHeight() * 3));
        return this.filters.applyFilter(bitmap, session);
    }

    /**
     * No sample size is set, so the whole file is decoded at full resolution as ARGB_8888;
     * maxBytes only sets how much the cache is trimmed first. Returns null when BitmapFactory
     * cannot decode the file.
     */
    private Bitmap decodeSampled(String filePath, int maxBytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferQualityOverSpeed = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        ensureMemory((long) maxBytes);
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Produces the filtered image for a session with rules. In the filter cache, HEX.jpg holds the
     * full-size result and HEX.ds.jpg a copy shrunk to cacheLimit. With fullSize the result is
     * always at scale 1; otherwise the cheapest copy found is returned with its scale. The store
     * flag governs only the paths that run the filter: in the reduced path, copies read back from
     * disk are cached anyway, while a full-size disk hit is returned uncached. Returns null on any
     * storage, decode or filter failure.
     */
    private CachedImage loadFiltered(EditSession session, boolean fullSize, boolean store) {
        FileStorage mainStorage = app.getToolByName("img-main");
        FileStorage filterCache = app.getToolByName("img-fi-cache");
        if (!filterCache.isWritable()) {
            app.getActivity().notifyStorageError();
            return null;
        }
        Uri uri = Uri.parse(session.title);
        // The hash is also stored on the session, where describe prints it; the same bytes name
        // both cache files.
        session.cache = EditCodec.hashTextSpan(session);
        String hexHash = Utf8Codec.encodeHexUpper(session.cache);
        String fileName;
        File file;
        // Full-size path: the result must be at scale 1, so neither the .ds.jpg file nor a reduced
        // source may be used.
        if (fullSize) {
            fileName = hexHash + ".jpg";
            file = filterCache.resolveFile(fileName);
            Bitmap bitmap;
            if (file.exists()) {
                bitmap = decodeSampled(file.getAbsolutePath(), BitmapLoader.getMaxCacheBytes());
                if (bitmap != null) {
                    return new CachedImage(Uri.parse(session.title), bitmap, 1.0F);
                }
            }
            // A memory copy of the source helps only if it is unscaled; a low-res copy (scale
            // below 1) is replaced by a full decode through loadForDisplay.
            CachedImage cached = memoryCache.getByUri(uri);
            if (cached == null || cached.scale < 1.0F) {
                cached = loadForDisplay(session);
            }
            if (cached == null) {
                return null;
            }
            Bitmap filtered = applyFilter(cached.bitmap, session);
            if (filtered == null) {
                return null;
            }
            // Failing to write the full-size file aborts with null even though a filtered bitmap
            // exists.
            if (!saveJpeg(filtered, filterCache, fileName)) {
                return null;
            }
            // downscale gives null when the filtered bitmap already fits cacheLimit, and the full
            // bitmap then goes into memory at scale 1. Otherwise the shrunk copy is written as
            // .ds.jpg and cached, while the caller still receives the full-size bitmap.
            CachedImage downscaled = downscale(filtered);
            if (downscaled == null) {
                if (store) {
                    memoryCache.putByRequest(session, filtered, 1.0F);
                }
                return new CachedImage(uri, filtered, 1.0F);
            }
            saveJpeg(downscaled.bitmap, filterCache, hexHash + ".ds.jpg");
            if (store) {
                memoryCache.putByRequest(session, downscaled.bitmap, downscaled.scale);
            }
            return new CachedImage(uri, filtered, 1.0F);
        }
        // Reduced path: try the .ds.jpg file first, then the full file, then filter the source.
        fileName = hexHash + ".ds.jpg";
        file = filterCache.resolveFile(fileName);
        Bitmap bitmap;
        if (file.exists()) {
            bitmap = decodeSampled(file.getAbsolutePath(), cacheLimit());
            if (bitmap != null) {
                float scale;
                // An unknown session width is read from the full filtered file, or failing that
                // from the original in main storage. Example: a 1024-pixel-wide .ds.jpg of a
                // 2000-pixel original gives scale 0.512.
                if (session.width <= 0) {
                    file = filterCache.resolveFile(hexHash + ".jpg");
                    if (!file.exists()) {
                        file = mainStorage.resolveFile(uri.getSchemeSpecificPart());
                    }
                    if (!file.exists()) {
                        return null;
                    }
                    ImageSize size = fileSize(file.getAbsolutePath());
                    if (size == null || size.width <= 0) {
                        return null;
                    }
                    scale = (float) bitmap.getWidth() / (float) size.width;
                } else {
                    scale = (float) bitmap.getWidth() / (float) session.width;
                }
                memoryCache.putByRequest(session, bitmap, scale);
                return new CachedImage(uri, bitmap, scale);
            }
        }
        // Also reached when the .ds.jpg exists but fails to decode.
        file = filterCache.resolveFile(hexHash + ".jpg");
        if (file.exists()) {
            bitmap = decodeSampled(file.getAbsolutePath(), BitmapLoader.getMaxCacheBytes());
            if (bitmap != null) {
                CachedImage downscaled = downscale(bitmap);
                if (downscaled != null) {
                    memoryCache.putByRequest(session, downscaled.bitmap, downscaled.scale);
                    return new CachedImage(uri, downscaled.bitmap, downscaled.scale);
                }
                memoryCache.putByRequest(session, bitmap, 1.0F);
                return new CachedImage(uri, bitmap, 1.0F);
            }
        }
        // Any cached source will do here, low-res included; the filter then runs at that
        // resolution.
        CachedImage cached = memoryCache.getByUri(uri);
        if (cached == null) {
            cached = loadByScheme(session);
        }
        if (cached == null) {
            return null;
        }
        Bitmap filtered = applyFilter(cached.bitmap, session);
        if (filtered == null) {
            return null;
        }
        // An unscaled source yields an unscaled result, so no width lookup is needed.
        if (cached.scale == 1.0F) {
            if (store) {
                memoryCache.putByRequest(session, filtered, 1.0F);
            }
            return new CachedImage(uri, filtered, 1.0F);
        }
        // For a reduced source, the scale is measured as the filtered width over the original
        // width; a missing or undecodable original gives null.
        float scale;
        if (session.width <= 0) {
            file = mainStorage.resolveFile(uri.getSchemeSpecificPart());
            if (!file.exists()) {
                return null;
            }
            ImageSize size = fileSize(file.getAbsolutePath());
            if (size == null || size.width <= 0) {
                return null;
            }
            scale = (float) filtered.getWidth() / (float) size.width;
        } else {
            scale = (float) filtered.getWidth() / (float) session.width;
        }
        if (store) {
            memoryCache.putByRequest(session, filtered, scale);
        }
        return new CachedImage(uri, filtered, scale);
    }

    private JsonObject parseTextureIndex(DoodleEditor editor) {
        String jsonString = editor.getActivity().getAppConfig().getTextureIndexJson();
        // A blank string gives null; otherwise the top-level value is cast to JsonObject, so a
        // non-object value throws ClassCastException out of the constructor.
        return AppUtils.isBlank(jsonString) ? null : (JsonObject) JsonValueReader.readValue(new JsonReader(new StringReader(jsonString)));
    }

    /**
     * Only "local" URIs are recorded. The string is removed and then reinserted at index 0, so it
     * appears once and first. The list is then cut to MAX_LOCAL_URIS and saved through the
     * document store.
     */
    private void rememberLocal(Uri uri) {
        if ("local".equals(uri.getScheme())) {
            ColorSet sm = app.getCurrentDocument();
            String uriStr = uri.toString();
            List<String> uris = sm.getTags();
            uris.remove(uriStr);
            uris.add(0, uriStr);
            while (uris.size() > MAX_LOCAL_URIS) {
                uris.remove(uris.size() - 1);
            }
            app.getDocumentStore().saveProps(sm);
        }
    }

    /**
     * Writes at JPEG quality 98 through a 16 KB buffer. On failure it logs, shows the message to
     * the user and returns false; callers that ignore the result (the low-res and .ds.jpg copies)
     * carry on with the in-memory bitmap.
     */
    private boolean saveJpeg(Bitmap bitmap, FileStorage storage, String fileName) {
        if (!storage.isWritable()) {
            app.getActivity().notifyStorageError();
            return false;
        }
        try {
            OutputWriter output = new OutputWriter(new FileOutputStream(storage.resolveFile(fileName)), 16384);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 98, output);
            output.flush();
            output.close();
            return true;
        } catch (Exception e) {
            Log.e("IM", "save error", e);
            app.getActivity().showMessage("Error saving image: " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Reads only the asset's header (inJustDecodeBounds), so no pixel memory is allocated; an
     * asset that cannot be opened gives null.
     */
    private ImageSize textureSize(Uri uri) {
        AssetManager assets = app.getActivity().getAssets();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(assets.open("textures/" + uri.getSchemeSpecificPart()), null, options);
            return new ImageSize(options.outWidth, options.outHeight);
        } catch (Exception e) {
            Log.e("IM", "error", e);
            return null;
        }
    }

    /**
     * Header-only read that never returns null; when the file cannot be decoded, BitmapFactory
     * leaves -1 in both sizes, which is why callers test width <= 0.
     */
    private ImageSize fileSize(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return new ImageSize(options.outWidth, options.outHeight);
    }

    /**
     * Returns null when the bitmap's ARGB_8888 byte size fits cacheLimit. Otherwise it draws the
     * bitmap scaled by the square root of the size ratio, so the copy lands at or just under the
     * limit. Example: 2000x1500 is 12,000,000 bytes; against 3,145,728 the ratio is 0.262144 and
     * the scale 0.512, giving about 1024x768.
     */
    private CachedImage downscale(Bitmap bitmap) {
        int limit = cacheLimit();
        int currentSize = bitmap.getWidth() * 4 * bitmap.getHeight();
        if (currentSize <= limit) {
            return null;
        }
        ensureMemory((long) (limit * 2));
        float scale = (float) Math.sqrt((double) limit / (double) currentSize);
        int newWidth = (int) Math.floor((float) bitmap.getWidth() * scale);
        int newHeight = (int) Math.floor((float) bitmap.getHeight() * scale);
        Bitmap scaled = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaled);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        canvas.drawBitmap(bitmap, matrix, PAINT);
        return new CachedImage(null, scaled, scale);
    }

    /**
     * Builds a one-line label such as "[builtin:paper.jpg 640x480 (2) 3F0A]": title, size, the
     * rule count when rules exist, and the hex of session.cache once loadFiltered has set it.
     */
    static String describe(EditSession session) {
        StringBuilder sb = new StringBuilder(128);
        sb.append('[').append(session.title).append(' ').append(session.width).append('x').append(session.height).append(' ');
        if (session.hasRules()) {
            sb.append('(').append(session.getRules().size()).append(") ");
        }
        byte[] cache = session.cache;
        if (cache != null) {
            sb.append(Utf8Codec.encodeHexUpper(cache));
        }
        return sb.append(']').toString();
    }

    /**
     * The tag list must change before rebuildUriList reads it, and listeners hear of the change
     * only after the list is rebuilt.
     */
    private void refreshUri(Uri uri) {
        rememberLocal(uri);
        rebuildUriList();
        notifyListeners();
    }

    /**
     * Decodes the whole asset, so the result and its memory entry are at scale 1; a failure to
     * open or decode gives null.
     */
    private synchronized CachedImage loadBuiltin(EditSession session) {
        Uri uri = Uri.parse(session.title);
        AssetManager assets = app.getActivity().getAssets();
        try {
            InputStream is = assets.open("textures/" + uri.getSchemeSpecificPart());
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (bitmap == null) {
                return null;
            }
            memoryCache.putByUri(uri, bitmap, 1.0F);
            return new CachedImage(uri, bitmap, 1.0F);
        } catch (Exception e) {
            Log.e("IM", "error", e);
            return null;
        }
    }

    /**
     * Source loader for reduced use: "local" goes to loadLocal, which may return a low-res copy,
     * and "builtin" to loadBuiltin; any other scheme gives null.
     */
    private CachedImage loadByScheme(EditSession session) {
        String scheme = Uri.parse(session.title).getScheme();
        switch (scheme) {
            case "local":
                return loadLocal(session);
            case "builtin":
                return loadBuiltin(session);
            default:
                return null;
        }
    }

    /**
     * Same as loadByScheme except that a local source is decoded unscaled from main storage and
     * not cached.
     */
    private CachedImage loadForDisplay(EditSession session) {
        String scheme = Uri.parse(session.title).getScheme();
        switch (scheme) {
            case "local":
                return loadMainOnly(session);
            case "builtin":
                return loadBuiltin(session);
            default:
                return null;
        }
    }

    /**
     * Needs both the main and the low-res storage to be writable. The low-res file is used only
     * when fillSize can supply the original width, since its scale comes from that width.
     * Otherwise the main file is decoded, and a copy too large for cacheLimit is shrunk, saved to
     * low-res storage under the same name and cached with its scale.
     */
    private CachedImage loadLocal(EditSession session) {
        FileStorage mainStorage = app.getToolByName("img-main");
        FileStorage lowResStorage = app.getToolByName("img-lores");
        if (!mainStorage.isWritable() || !lowResStorage.isWritable()) {
            app.getActivity().notifyStorageError();
            return null;
        }
        Uri uri = Uri.parse(session.title);
        String schemePart = uri.getSchemeSpecificPart();
        File file = lowResStorage.resolveFile(schemePart);
        if (file.exists()) {
            Bitmap bitmap = decodeSampled(file.getAbsolutePath(), cacheLimit());
            if (bitmap != null) {
                fillSize(session);
                if (session.width > 0) {
                    // Example: a 1024-wide low-res file of a 4096-wide original gives scale 0.25.
                    float scale = (float) bitmap.getWidth() / (float) session.width;
                    memoryCache.putByUri(uri, bitmap, scale);
                    return new CachedImage(uri, bitmap, scale);
                }
            }
        }
        file = mainStorage.resolveFile(schemePart);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = decodeSampled(file.getAbsolutePath(), BitmapLoader.getMaxCacheBytes());
        if (bitmap == null) {
            return null;
        }
        CachedImage downscaled = downscale(bitmap);
        if (downscaled == null) {
            memoryCache.putByUri(uri, bitmap, 1.0F);
            return new CachedImage(uri, bitmap, 1.0F);
        }
        saveJpeg(downscaled.bitmap, lowResStorage, schemePart);
        memoryCache.putByUri(uri, downscaled.bitmap, downscaled.scale);
        return new CachedImage(uri, downscaled.bitmap, downscaled.scale);
    }

    /**
     * Full-resolution decode at scale 1 that leaves the memory cache untouched; null when storage
     * is not writable, the file is missing or it cannot be decoded.
     */
    private CachedImage loadMainOnly(EditSession session) {
        FileStorage mainStorage = app.getToolByName("img-main");
        if (!mainStorage.isWritable()) {
            app.getActivity().notifyStorageError();
            return null;
        }
        Uri uri = Uri.parse(session.title);
        String schemePart = uri.getSchemeSpecificPart();
        File file = mainStorage.resolveFile(schemePart);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = decodeSampled(file.getAbsolutePath(), BitmapLoader.getMaxCacheBytes());
        return bitmap == null ? null : new CachedImage(uri, bitmap, 1.0F);
    }

    private void notifyListeners() {
        // One runnable is posted per listener, so onReady runs later on the UI thread, not inside
        // the caller's synchronized block.
        for (final Callback listener : listeners) {
            app.runOnUi(new Runnable() {
                public void run() {
                    listener.onReady(FilterEffects.this);
                }
            });
        }
    }

    /**
     * Maximum heap minus the bytes in use (total minus free), so heap the VM has not yet reserved
     * counts as available.
     */
    public static long availableMemory() {
        Runtime runtime = Runtime.getRuntime();
        long max = runtime.maxMemory();
        return max - (runtime.totalMemory() - runtime.freeMemory());
    }

    /**
     * Byte limit used by downscale and low-res decodes: three quarters of the max heap divided by
     * 32, clamped to 1.5–3 MiB. A 64 MiB heap gives 1,572,864 and a 96 MiB heap gives 2,359,296. A
     * 256 MiB heap computes 6,291,456 and is capped at 3,145,728.
     */
    public static int cacheLimit() {
        Runtime runtime = Runtime.getRuntime();
        long heapSize = runtime.maxMemory();
        float ratio = 0.75F;
        float cacheBytes = (float) heapSize * ratio / 32.0F;
        return Math.min(3145728, Math.max(1572864, Math.round(cacheBytes)));
    }

    /**
     * Builds 8 bytes from Long.MAX_VALUE minus the current time, so the value shrinks as time
     * passes. While main storage holds a .png file with that hex name, the last byte is
     * incremented, wrapping within the byte.
     */
    private byte[] newName() {
        byte[] buf = new byte[8];
        ByteDecoder.writeLong(Long.MAX_VALUE - System.currentTimeMillis(), buf, 0);
        FileStorage storage = app.getToolByName("img-main");
        while (storage.resolveFile(Utf8Codec.encodeHexUpper(buf) + ".png").exists()) {
            ++buf[7];
        }
        return buf;
    }

    /**
     * Stores a new image as local:HEX.jpg in main storage. Only if that write succeeds does it
     * write a low-res copy (when larger than cacheLimit) and fill the memory cache. refreshUri
     * then puts the URI first in the recent list and notifies listeners; a failed main save
     * returns null.
     */
    public synchronized Uri addBitmap(Bitmap bitmap) {
        String fileName = Utf8Codec.encodeHexUpper(newName()) + ".jpg";
        Uri uri = Uri.fromParts("local", fileName, null);
        if (!saveJpeg(bitmap, app.getToolByName("img-main"), fileName)) {
            return null;
        }
        CachedImage downscaled = downscale(bitmap);
        if (downscaled != null) {
            FileStorage lowResStorage = app.getToolByName("img-lores");
            saveJpeg(downscaled.bitmap, lowResStorage, fileName);
            memoryCache.putByUri(uri, downscaled.bitmap, downscaled.scale);
        } else {
            memoryCache.putByUri(uri, bitmap, 1.0F);
        }
        refreshUri(uri);
        return uri;
    }

    /**
     * Reads keys "t", "s" and "j" plus the index; without a texture index (parseTextureIndex gives
     * null for blank JSON) or any of the three it logs and returns null. The whole asset is
     * buffered, sized by openFd, and only the middle is decoded: a length of 10,000 with s=16 and
     * j=8 decodes 9,976 bytes from offset 16. The result has a null uri and is not cached.
     */
    public synchronized CachedImage loadTexture(int index) {
        JsonObject json = textureIndex;
        AssetManager assets = app.getActivity().getAssets();
        try {
            // Bytes to skip at the start and at the end of the texture asset
            int start = json.getInt("s" + index);
            int end = json.getInt("j" + index);
            AssetFileDescriptor afd;
            afd = assets.openFd(json.getString("t" + index));
            // openFd works only for assets stored uncompressed in the package; otherwise it throws
            // and the catch returns null.
            byte[] data = new byte[(int) afd.getLength()];
            IoUtil.readFully(assets.open(json.getString("t" + index)), data);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferQualityOverSpeed = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, start, data.length - start - end, options);
            return new CachedImage(null, bitmap, 1.0F);
        } catch (Exception e) {
            Log.e("IM", "load error", e);
            return null;
        }
    }

    /**
     * Main synchronous entry. A memory hit by request is accepted unless fullSize needs scale 1.
     * Sessions without rules load the plain source, through loadForDisplay for fullSize (uncached
     * for local files) and otherwise through loadByScheme. Sessions with rules go through
     * loadFiltered, with caching on.
     */
    public synchronized CachedImage load(EditSession session, boolean fullSize) {
        CachedImage cached = memoryCache.getByRequest(session);
        if (cached != null && (!fullSize || cached.scale == 1.0F)) {
            return cached;
        }
        if (!session.hasRules()) {
            return fullSize ? loadForDisplay(session) : loadByScheme(session);
        }
        return loadFiltered(session, fullSize, true);
    }

    public Future<Bitmap> loadFuture(Uri uri, int maxSize, LoadCallback callback) {
        // Delegates to the app's pending-load tool; this instance neither caches the result nor
        // takes its lock.
        return app.getPendingTool().loadUri(uri, maxSize, callback);
    }

    @Override
    public void onPause() {
        // Clears slot entries, drops every listener and trims the cache; listeners must register
        // again to be notified.
        pauseLoads();
        clearListeners();
        memoryCache.trimForOverhead();
    }

    /**
     * A memory hit by request is answered at once on the caller's thread and recorded in the slot.
     * Otherwise the work runs in the background under this instance's lock. The result is posted
     * with code 0 on success, or as null with code 1 and an empty message on failure.
     */
    public synchronized void loadAsync(final int slot, final EditSession session,
                                       final ResultCallback<CachedImage> callback) {
        CachedImage cached = memoryCache.getByRequest(session);
        if (cached != null) {
            memoryCache.putSlot(slot, session, cached.bitmap, cached.scale);
            callback.onSuccess(cached);
            return;
        }
        app.runInBackground(new Runnable() {
            public void run() {
                synchronized (FilterEffects.this) {
                    Uri uri = Uri.parse(session.title);
                    if (!session.hasRules()) {
                        CachedImage loaded = loadByScheme(session);
                        if (loaded != null) {
                            memoryCache.putSlot(slot, session, loaded.bitmap, loaded.scale);
                            app.postResult(callback, loaded, 0, null);
                            return;
                        } else {
                            app.postResult(callback, null, 1, "");
                            return;
                        }
                    }
                    CachedImage cached = memoryCache.getByUri(uri);
                    if (cached == null) {
                        cached = loadByScheme(session);
                    }
                    if (cached == null) {
                        app.postResult(callback, null, 1, "");
                        return;
                    }
                    // The filter runs at whatever resolution the source was found, and the result
                    // keeps the source's scale; it is stored only in the slot, not by request.
                    Bitmap filtered = filters.applyFilter(cached.bitmap, session);
                    if (filtered == null) {
                        app.postResult(callback, null, 1, "");
                        return;
                    }
                    memoryCache.putSlot(slot, session, filtered, cached.scale);
                    app.postResult(callback, new CachedImage(uri, filtered, cached.scale), 0, null);
                }
            }
        });
    }

    public void ensureMemory(long requiredBytes) {
        memoryCache.trimForMemory(requiredBytes);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
    }

    public synchronized void addListener(Callback listener) {
        // Null and duplicate listeners are ignored, so each one gets at most one onReady per
        // change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Warms caches for every source in the drawing's index. Each session with rules is filtered at
     * reduced size, writing disk files when new. If any session for the source is unfiltered, the
     * plain source is loaded unless it is already in memory, using the last such session found.
     */
    public synchronized void refreshFolders(DrawingRecord drawing) {
        for (Map.Entry<String, List<EditSession>> entry : EditCodec.buildStrokeIndex(drawing).entrySet()) {
            List<EditSession> sessions = entry.getValue();
            if (sessions.isEmpty()) {
                continue;
            }
            Uri uri = Uri.parse(entry.getKey());
            EditSession fallback = null;
            for (EditSession session : sessions) {
                if (session.hasRules()) {
                    loadFiltered(session, false, true);
                } else {
                    fallback = session;
                }
            }
            if (fallback != null && memoryCache.getByUri(uri) == null) {
                loadByScheme(fallback);
            }
        }
    }

    /**
     * Full-size counterpart of loadFiltered that only fills caches. It stops early if HEX.jpg
     * exists; otherwise it filters an unscaled source, writes .jpg and, for large results,
     * .ds.jpg, and always stores the result in memory. Unlike loadFiltered, it leaves
     * session.cache unset.
     */
    synchronized void preloadFiltered(EditSession session) {
        if (!session.hasRules()) {
            return;
        }
        Log.e("IM", "createFilteredIfNew()");
        FileStorage filterCache = app.getToolByName("img-fi-cache");
        if (!filterCache.isWritable()) {
            app.getActivity().notifyStorageError();
            return;
        }
        Uri uri = Uri.parse(session.title);
        byte[] hash = EditCodec.hashTextSpan(session);
        String hexHash = Utf8Codec.encodeHexUpper(hash);
        String fileName = hexHash + ".jpg";
        if (filterCache.resolveFile(fileName).exists()) {
            return;
        }
        CachedImage cached = memoryCache.getByUri(uri);
        if (cached == null || cached.scale < 1.0F) {
            cached = loadForDisplay(session);
        }
        if (cached == null) {
            return;
        }
        Log.e("IM", "  makeFilteredImage");
        Bitmap filtered = applyFilter(cached.bitmap, session);
        if (filtered == null) {
            return;
        }
        if (!saveJpeg(filtered, filterCache, fileName)) {
            return;
        }
        CachedImage downscaled = downscale(filtered);
        if (downscaled == null) {
            memoryCache.putByRequest(session, filtered, 1.0F);
        } else {
            saveJpeg(downscaled.bitmap, filterCache, hexHash + ".ds.jpg");
            memoryCache.putByRequest(session, downscaled.bitmap, downscaled.scale);
        }
    }

    @Override
    public void onResume() {
    }

    public synchronized void removeListener(Callback listener) {
        listeners.remove(listener);
    }

    /**
     * Fills missing dimensions from the image header. A session whose width and height are both
     * positive is left alone, as is any scheme other than "builtin" and "local".
     */
    public synchronized void fillSize(EditSession session) {
        if (session.width > 0 && session.height > 0) {
            return;
        }
        Uri uri = Uri.parse(session.title);
        ImageSize size;
        switch (uri.getScheme()) {
            case "builtin":
                size = textureSize(uri);
                if (size == null) {
                    return;
                }
                session.width = size.width;
                session.height = size.height;
                break;
            case "local":
                FileStorage mainStorage = app.getToolByName("img-main");
                // A local file needs the main storage only to be available, not writable.
                if (!mainStorage.isAvailable()) {
                    app.getActivity().notifyStorageError();
                    return;
                }
                String filePath = mainStorage.resolveFile(uri.getSchemeSpecificPart()).getAbsolutePath();
                // An undecodable file stores -1 in both dimensions, which later width > 0 checks
                // treat as unknown.
                size = fileSize(filePath);
                if (size == null) {
                    return;
                }
                session.width = size.width;
                session.height = size.height;
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        memoryCache.clearAll();
    }

    /**
     * Under the cache's lock, checks for a persistent slot. If there is none, slots are reinserted
     * at once and the callback fires on the caller's thread; otherwise the reinsert runs in the
     * background and the callback is posted with code 0.
     */
    public synchronized void clearCache(final ResultCallback<Object> callback) {
        synchronized (memoryCache) {
            if (!memoryCache.hasPersistentSlot()) {
                memoryCache.reinsertSlots();
                if (callback != null) {
                    callback.onSuccess(null);
                }
                return;
            }
        }
        app.runInBackground(new Runnable() {
            @Override
            public void run() {
                memoryCache.reinsertSlots();
                if (callback != null) {
                    app.postResult(callback, null, 0, null);
                }
            }
        });
    }

    /**
     * Takes the memory cache's lock only: Document calls this under its own lock, which the loader
     * waits for while it holds this instance's lock (refreshBuiltins).
     */
    public void pauseLoads() {
        memoryCache.clearSlots();
    }

    public synchronized void clearListeners() {
        listeners.clear();
    }

    /**
     * Creates an empty, uniquely named .jpg in the public Pictures directory with the configured
     * prefix; returns null when storage is missing or creation fails.
     */
    public synchronized File createImageFile() {
        AppActivity activity = app.getActivity();
        if (!activity.hasStorage()) {
            activity.notifyStorageError();
            return null;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String name = activity.getAppConfig().getImageFilePrefix();
        try {
            return File.createTempFile(name, ".jpg", dir);
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized List<Uri> getLocalUris() {
        // recentUris ends with all of builtinUris, so dropping that many entries from the end
        // leaves the local ones; 5 local plus 3 built-in entries give the first 5.
        return new ArrayList<Uri>(this.recentUris.subList(0, this.recentUris.size() - this.builtinUris.size()));
    }

    public RenderScriptFilter getFilter() {
        return this.filters;
    }

    public synchronized List<Uri> getBuiltinUris() {
        // Returns a copy of the whole combined list: local entries first, then built-ins.
        return new ArrayList<Uri>(this.recentUris);
    }

    /**
     * Drops all listeners, then refills the built-in list from .jpg names in the textures asset
     * folder. If listing throws, the previous built-in list is kept, and rebuildUriList runs
     * either way.
     */
    public synchronized void refreshBuiltins() {
        listeners.clear();
        AssetManager assets = app.getActivity().getAssets();
        try {
            String[] files = assets.list("textures");
            List<Uri> uris = builtinUris;
            uris.clear();
            for (String file : files) {
                if (file.endsWith(".jpg")) {
                    uris.add(Uri.fromParts("builtin", file, null));
                }
            }
        } catch (Exception e) {
            Log.e("IM", "error", e);
        }
        rebuildUriList();
    }

    public void clearMemory() {
        memoryCache.trimForOverhead();
    }

    /**
     * Result order: local URIs used in the open sketch, then the document's tags, each taken once
     * with the first occurrence winning, then every built-in. Only strings starting with "local"
     * are taken from the first two sources.
     */
    public synchronized void rebuildUriList() {
        List<Uri> uris = recentUris;
        uris.clear();
        Set<String> seen = new HashSet<String>(uris.size() * 2);
        List<Uri> drawingUris = new ArrayList<Uri>(32);

        Document document = app.getHistoryManager();
        if (document.isSketchLoaded()) {
            DrawingRecord drawing = document.getSketch();
            Map<String, List<EditSession>> textSpanMap = EditCodec.buildStrokeIndex(drawing);
            for (String uri : textSpanMap.keySet()) {
                if (uri != null && uri.startsWith("local")) {
                    if (seen.add(uri)) {
                        drawingUris.add(Uri.parse(uri));
                    }
                }
            }
        }

        ColorSet sm = app.getCurrentDocument();
        for (String uri : sm.getTags()) {
            if (uri != null && uri.startsWith("local")) {
                if (seen.add(uri)) {
                    drawingUris.add(Uri.parse(uri));
                }
            }
        }

        uris.addAll(drawingUris);
        uris.addAll(builtinUris);
        seen.clear();
    }

    /**
     * Dimensions from a header read; both are -1 when the file could not be decoded.
     */
    private static class ImageSize {
        final int height;
        final int width;

        ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Invoked on the UI thread after addBitmap changes the URI list.
     */
    public interface Callback {
        void onReady(FilterEffects fx);
    }
}
