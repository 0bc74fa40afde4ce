package app.doodle.editor;

import android.os.Bundle;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.AppActivity;
import app.core.AppController;
import app.core.Lifecycle;
import b.a.a.c.cache.storage.FileStorage;

/**
 * The app's named file stores, made on first use: names starting with "ext-" and the stores a user
 * puts files into or finds them in (exports, font imports) live in the external files directory,
 * the others in the internal one.
 */
public final class ToolStates implements Lifecycle {
    private static final String EXTERNAL_PREFIX = "ext-";
    private static final List<String> USER_STORES = Arrays.asList("sketch-export", FileStorage.IMPORT_DIR_NAME);

    private final AppController app;
    /**
     * Guarded by this through findTool. There is one store per name, kept for this object's life.
     */
    private final Map<String, FileStorage> stores = new HashMap<>();

    public ToolStates(final AppController app) {
        this.app = app;
    }

    public synchronized FileStorage findTool(final String name) {
        FileStorage store = stores.get(name);
        if (store == null) {
            final AppActivity activity = app.getActivity();
            // For example "ext-cache" and "sketch-export" go to external storage, and "thumbs"
            // goes to internal.
            final boolean external = name.startsWith(EXTERNAL_PREFIX) || USER_STORES.contains(name);
            final File root = external ? activity.getExternalFilesDir(null) : activity.getFilesDir();
            store = new FileStorage(activity, new File(root, name), external);
            stores.put(name, store);
        }
        return store;
    }

    /**
     * Stores are made lazily in findTool, so the lifecycle steps do nothing.
     */
    @Override
    public void onCreate2(final Bundle savedInstanceState) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }
}
