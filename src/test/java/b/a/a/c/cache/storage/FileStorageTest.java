package b.a.a.c.cache.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.core.ResultCallback;
import app.core.StartupChainTest.ShellActivity;
import app.net.message.ColorSet;
import b.a.a.c.cache.CacheResult;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileStorageTest {

    /** Collects one callback, delivered through the activity's postResult. */
    static class Result<T> implements ResultCallback<T> {
        /**
         * done is written by the callback and polled by await, possibly from different threads.
         */
        volatile boolean done;
        int status;
        T value;

        @Override public void onFailure(int n, String s) { status = n; done = true; }
        @Override public void onSuccess(T result) { value = result; done = true; }

        Result<T> await() throws InterruptedException {
            // This is at most 200 rounds of 10 ms, about 2 s; each round runs the main looper so
            // that a posted result gets delivered.
            for (int i = 0; i < 200 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // When time runs out the test fails here instead of returning an unfinished Result.
            assertTrue(done);
            return this;
        }
    }

    @Test
    public void settingsSavedInTheBackgroundLoadBack() throws InterruptedException {
        ShellActivity a = Robolectric.buildActivity(ShellActivity.class).setup().get();
        FileStorage store = new FileStorage(a, new File(a.getFilesDir(), "sketch-cfg"), false);
        ColorSet props = new ColorSet();
        props.title = "mine";
        props.strokeWidth = 12.5f;
        props.maxLines = 3;
        props.expiry = 1234567890123L;
        props.getTags().addAll(Arrays.asList("a", "b"));

        Result<Object> saved = new Result<>();
        store.saveObjectAsync(props, "props", saved);
        assertEquals(CacheResult.STATUS_OK, saved.await().status);
        // A successful save leaves no props.tmp behind in the storage directory.
        assertFalse(new File(store.getDirectory(), "props.tmp").exists());

        Result<ColorSet> loaded = new Result<>();
        store.loadObjectAsync("props", ColorSet.class, loaded);
        ColorSet read = loaded.await().value;
        assertEquals("mine", read.title);
        assertEquals(12.5f, read.strokeWidth, 0f);
        assertEquals(3, read.maxLines);
        assertEquals(1234567890123L, read.expiry);
        // borderColor was not set above, so this checks that the field's default value comes back.
        assertEquals("#00f", read.borderColor);
        assertEquals(Arrays.asList("a", "b"), read.getTags());
    }

    @Test
    public void aMissingFileIsAFailure() throws InterruptedException {
        ShellActivity a = Robolectric.buildActivity(ShellActivity.class).setup().get();
        FileStorage store = new FileStorage(a, new File(a.getFilesDir(), "sketch-cfg"), false);

        // The synchronous load and the callback load must report the same NOT_FOUND status.
        assertEquals(CacheResult.STATUS_NOT_FOUND, store.loadObjectSafely("none", ColorSet.class).status);
        Result<ColorSet> missing = new Result<>();
        store.loadObjectAsync("none", ColorSet.class, missing);
        assertEquals(CacheResult.STATUS_NOT_FOUND, missing.await().status);
        // On failure onSuccess is never called, so value stays null.
        assertNull(missing.value);
    }
}
