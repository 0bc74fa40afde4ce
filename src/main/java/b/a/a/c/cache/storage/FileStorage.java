/*
 * Keeps serialized objects and raw byte blobs as files named by key inside one directory, and
 * reports failures as CacheResult values instead of exceptions. Each save writes a sibling
 * "key.tmp" file and renames it over the target. Each load reads the whole file into memory and
 * decodes it with WireReader. The Safely methods check storage state first and then call the
 * throwing read and write methods. The Async variants run a Safely method on the host's background
 * runner and post its status and message to a callback. For external directories the state is
 * re-read from the platform on every check, while internal directories always count as writable.
 */
package b.a.a.c.cache.storage;

import android.os.Environment;
import android.util.Log;

import app.core.AppActivity;
import app.core.ResultCallback;
import b.a.a.c.cache.CacheResult;

import app.util.Buffer;
import app.util.IoUtil;
import app.util.OutputWriter;

import app.proto.wire.StreamValueWriter;
import app.proto.wire.WireReader;
import app.proto.wire.Writable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public class FileStorage {

    protected final AppActivity host;
    protected final File directory;
    /**
     * When false, getStorageState skips the platform query and reports writable.
     */
    protected final boolean external;

    public final static int STATE_WRITABLE = 0;
    public final static int STATE_READ_ONLY = 1;
    public final static int STATE_UNAVAILABLE = 2;

    public static final String ARCHIVE_DIR_NAME = "font-archive";
    public static final String IMPORT_DIR_NAME = "font-import";
    public static final String CONFIG_DIR_NAME = "font-lib-cfg";
    public static final String APP_DIR_NAME = "font-lib-app";
    public static final String USER_DIR_NAME = "font-lib-user";

    /**
     * Shared success result with a null value, returned by every successful save; its fields are
     * final, so all callers can share this one instance.
     */
    public static final CacheResult<Object> EMPTY_RESULT = new CacheResult<Object>(null);

    /**
     * Create a new storage object.
     *
     * @param host the host storage activity
     * @param directory path to directory containing archive files
     * @param external true if the directory is on external storage,
     *                 false if internal storage
     */
    public FileStorage(AppActivity host, File directory, boolean external) {
        this.host = host;
        this.directory = directory;
        this.external = external;
        // The directory is created only while storage is writable; on read-only or unmounted
        // external storage, construction leaves it untouched.
        if (isWritable()) {
            directory.mkdirs();
        }
    }

    /**
     * A plain file at this path is deleted first so that mkdirs can create a directory there,
     * along with any missing parents. Failures are only logged and the same File is returned
     * either way, so callers cannot assume the directory exists afterwards.
     */
    public static File ensureDirectory(File dir) {
        try {
            if (!dir.exists() || !dir.isDirectory()) {
                if (dir.exists() && dir.isFile()) {
                    if (! dir.delete()) {
                        Log.e("Storage", "unable to delete non-directory file " + dir.getAbsolutePath());
                    }
                }
                if (! dir.mkdirs()) {
                    Log.e("Storage", "unable to create dir " + dir.getAbsolutePath());
                }
            }
        }
        catch(Exception ex) {
            Log.e("Storage", "error creating directory", ex);
        }
        return dir;
    }

    public static File ensureSubdirectory(File parent, String name) {
        return ensureDirectory(new File(parent, name));
    }

    /**
     * Deletes depth-first, so each subdirectory is emptied before its own delete. The starting
     * directory itself is not deleted, which lets clearDirectory empty the storage root while
     * keeping it. listFiles returns null for a non-directory, which ends the recursion.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) deleteRecursively(child);
            child.delete();
        }
    }

    /**
     * Throws IllegalArgumentException for null, blank (for example "  ") or any name containing
     * "..", and otherwise returns the name unchanged. Keys for readObject, writeObject, writeBytes
     * and resolveFile pass through here.
     */
    private static String validateName(String name) {
        if (name == null || name.trim().length() == 0 ||
                name.indexOf("..") >= 0) {
            throw new IllegalArgumentException();
        }
        return name;
    }

    /**
     * Determines the state of storage.
     * @see #STATE_WRITABLE
     * @see #STATE_READ_ONLY
     * @see #STATE_UNAVAILABLE
     */
    public int getStorageState() {
        // Internal directories skip the platform query entirely.
        if (!external) {
            return STATE_WRITABLE;
        }
        // MEDIA_MOUNTED maps to writable and MEDIA_MOUNTED_READ_ONLY to read-only; every other
        // external state maps to unavailable.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return STATE_WRITABLE;
        }
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return STATE_READ_ONLY;
        }
        return STATE_UNAVAILABLE;
    }

    /** Returns true if storage is either writable or read-only, false if storage is unavailable */
    public boolean isAvailable() {
        return getStorageState() != STATE_UNAVAILABLE;
    }

    /** Returns true if storage is writable, false if read-only or unavailable */
    public boolean isWritable() {
        return getStorageState() == STATE_WRITABLE;
    }

    public synchronized CacheResult<Object> saveObjectSafely(Writable obj, String key) {
        // Both read-only and unavailable storage fail this check, and both are reported as
        // STATUS_STORAGE_READ_ONLY with an empty message and detail.
        if (!isWritable()) {
            return new CacheResult<Object>(CacheResult.STATUS_STORAGE_READ_ONLY, "", "");
        }
        try {
            // An invalid key makes writeObject throw IllegalArgumentException, which the catch
            // below reports as a write error, like any I/O failure.
            writeObject(obj, key);
            return EMPTY_RESULT;
        }
        catch(Exception ex) {
            logError("Error writing file", ex);
            return new CacheResult<Object>(
                    CacheResult.STATUS_WRITE_ERROR, "Error writing file", ex.getLocalizedMessage());
        }
    }

    public synchronized <T> CacheResult<T> loadObjectSafely(String key, Class<T> valueClass) {
        // Only the unavailable state blocks loading, so read-only external storage can still be
        // read.
        if (!isAvailable()) {
            return new CacheResult<T>(
                    CacheResult.STATUS_STORAGE_UNMOUNTED, "", "");
        }
        File file = new File(directory, key);
        // A missing file returns STATUS_NOT_FOUND without opening a stream.
        if (!file.exists()) {
            return new CacheResult<T>(CacheResult.STATUS_NOT_FOUND, "", "");
        }
        try {
            return new CacheResult<T>(readObject(key, valueClass));
        } catch (Exception ex) {
            logError("Error reading file " + file.getAbsolutePath(), ex);
            return new CacheResult<T>(
                    CacheResult.STATUS_READ_ERROR, "Error reading file", ex.getLocalizedMessage());
        }
    }

    public synchronized CacheResult<Object> saveBytesSafely(String key, byte[] data, int pos, int length) {
        if (!isWritable()) {
            return new CacheResult<Object>(CacheResult.STATUS_STORAGE_READ_ONLY, "", "");
        }
        try {
            writeBytes(key, data, pos, length);
            return EMPTY_RESULT;
        }
        catch(Exception ex) {
            logError("Error writing file", ex);
            return new CacheResult<Object>(
                    CacheResult.STATUS_WRITE_ERROR, "Error writing file", ex.getLocalizedMessage());
        }
    }

    /**
     * Save an object asynchronously and invoke the callback with the result.
     *
     * @param obj the object to save
     * @param key the file name to save under
     * @param callback success/fail callback
     */
    public void saveObjectAsync(final Writable obj, final String key,
                                final ResultCallback<Object> callback) {
        host.runInBackground(new Runnable() {
            @Override
            public void run() {
                CacheResult<Object> result = saveObjectSafely(obj, key);
                // A message is built only for failures; on success the callback gets a null
                // message, and for saves the value is always null.
                String msg = result.isFailure() ? result.toDisplayString() : null;
                host.postResult(callback, result.value, result.status, msg);
            }
        });
    }

    /**
     * Load an object asynchronously and invoke the callback with the result.
     *
     * @param key uniquely identifies the object to get
     * @param valueClass the data class
     * @param callback result/fail callback
     */
    public <T> void loadObjectAsync(final String key, final Class<T> valueClass,
                                    final ResultCallback<T> callback) {
        host.runInBackground(new Runnable() {
            @Override
            public void run() {
                CacheResult<T> result = loadObjectSafely(key, valueClass);
                String msg = result.isFailure() ? result.toDisplayString() : null;
                host.postResult(callback, result.value, result.status, msg);
            }
        });
    }

    public void saveBytesAsync(final String key, final byte[] data, final int pos, final int length,
                               final ResultCallback<Object> callback) {
        host.runInBackground(new Runnable() {
            @Override
            public void run() {
                CacheResult<Object> result = saveBytesSafely(key, data, pos, length);
                String msg = result.isFailure() ? result.toDisplayString() : null;
                host.postResult(callback, result.value, result.status, msg);
            }
        });
    }

    public String[] listFileNames(FilenameFilter filter) {
        // Unavailable storage and a null result from list both give an empty array, so callers
        // never receive null.
        if (!isAvailable()) return new String[0];
        String[] names = directory.list(filter);
        return (names != null) ? names : new String[0];
    }

    public File[] listFilesFiltered(FilenameFilter filter) {
        if (!isAvailable()) return new File[0];
        File[] files = directory.listFiles(filter);
        return (files != null) ? files : new File[0];
    }

    public File resolveFile(String name) {
        // Returns null when storage is unavailable, but throws IllegalArgumentException for an
        // invalid name; the file does not need to exist.
        if (!isAvailable()) return null;
        return new File(directory, validateName(name));
    }

    public synchronized <T> T readObject(String key, Class<T> valueClass) throws IOException {
        validateName(key);
        System.gc();
        File file = new File(directory, key);
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The whole file is buffered in one array sized from its length, and readFully fills
            // it before any decoding starts.
            byte[] data = new byte[(int) file.length()];
            IoUtil.readFully(in, data);
            Buffer buffer = new Buffer(data);
            WireReader input = new WireReader(buffer);
            return input.readGroup(valueClass);
        } finally {
            IoUtil.closeQuietly(in);
        }
    }

    public synchronized void writeObject(Writable obj, String key) throws IOException {
        validateName(key);
        System.gc();
        File file = new File(directory, key);
        // Bytes go to key + ".tmp" and are renamed onto the key only after a flush and close, so
        // the target holds either its previous content or the complete new content.
        File tempFile = new File(directory, key + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tempFile);
            OutputWriter writer = new OutputWriter(out);
            StreamValueWriter output = new StreamValueWriter(writer);
            output.writeRoot(obj);
            output.flush();
            out.flush();
            // Closing here, before the rename, makes sure every byte has reached the file; the
            // closeQuietly in finally then closes again, which does nothing for an already closed
            // FileOutputStream.
            out.close();
            // renameTo reports failure by returning false, so that result is turned into an
            // IOException for callers.
            if (!tempFile.renameTo(file)) {
                throw new IOException("Error renaming temp file");
            }
        } finally {
            IoUtil.closeQuietly(out);
        }
    }

    /**
     * Uses the same temp-file-and-rename scheme as writeObject, passing pos and length through to
     * IoUtil.writeFile.
     */
    public synchronized void writeBytes(String key, byte[] data, int pos, int length) throws IOException {
        validateName(key);
        File file = new File(directory, key);
        File tempFile = new File(directory, key + ".tmp");
        IoUtil.writeFile(tempFile, data, pos, length);
        if (!tempFile.renameTo(file)) {
            throw new IOException("Error renaming temp file");
        }
    }

    public boolean isExternal() {
        return external;
    }

    public boolean isInternal() {
        return !external;
    }

    public File getDirectory() {
        return directory;
    }

    public String[] listNames() {
        if (!isAvailable()) return new String[0];
        String[] names = directory.list();
        return (names != null) ? names : new String[0];
    }

    public File[] listFiles() {
        if (!isAvailable()) return new File[0];
        File[] files = directory.listFiles();
        return (files != null) ? files : new File[0];
    }

    /**
     * Subclasses can override this tag, which every logError, logWarning and logInfo call uses.
     */
    protected String getLogTag() {
        return "storage";
    }

    protected void logError(String message) {
        Log.e(getLogTag(), message);
    }

    protected void logError(String message, Throwable tr) {
        Log.e(getLogTag(), message, tr);
    }

    protected void logWarning(String message) {
        Log.w(getLogTag(), message);
    }

    protected void logWarning(String message, Throwable tr) {
        Log.w(getLogTag(), message, tr);
    }

    protected void logInfo(String message) {
        Log.i(getLogTag(), message);
    }

    protected void logInfo(String message, Throwable tr) {
        Log.i(getLogTag(), message, tr);
    }

    public boolean createNoMediaFile() {
        // Android's media scanner skips directories that contain a ".nomedia" file. Returns true
        // only when this call created the file; an existing marker or a write error gives false.
        File file = new File(directory, ".nomedia");
        if (!file.exists()) {
            try {
                FileOutputStream out = new FileOutputStream(file);
                out.write(0);
                out.flush();
                out.close();
                return true;
            } catch (Exception ex) {
                logWarning("Error creating file " + file.getAbsolutePath(), ex);
            }
        }
        return false;
    }

    /**
     * Synchronized like the read and write methods, so on the same instance it cannot run in the
     * middle of one of them.
     */
    public synchronized void clearDirectory() {
        deleteRecursively(directory);
    }

}
