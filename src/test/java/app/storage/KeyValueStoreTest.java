package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.StartupChainTest.ShellActivity;
import app.net.message.NoteEntry;
import app.net.message.QueuedUpload;
import b.a.a.c.cache.CacheResult;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KeyValueStoreTest {

    private ActivityController<ShellActivity> activity;
    private KeyValueStore store;

    /** The store the activity's LifecycleStorage creates and starts. */
    @Before
    public void start() {
        activity = Robolectric.buildActivity(ShellActivity.class).setup();
        store = activity.get().getKeyValueStore();
    }

    @After
    public void stop() {
        // Ends the activity, and with it the store its lifecycle started, before the next test
        // builds a new one.
        activity.pause().stop().destroy();
    }

    private static NoteEntry note(String title, long stamp) {
        NoteEntry n = new NoteEntry();
        n.title = title;
        n.stamp = stamp;
        // The title's bytes, read back as text below.
        n.data = title.getBytes();
        return n;
    }

    @Test
    public void notesAndQueueKeepTheirKeysApart() {
        for (String k : new String[] {"c", "a", "b"}) {
            // Inserted out of order; each stamp is the key's char code, so 'b' checks as its own
            // stamp.
            assertTrue(store.insert("notes", k, note("note " + k, k.charAt(0))).isOk());
        }
        store.insert("queue.send.wifi", "a", new QueuedUpload(null, "http://localhost/1"));
        store.insert("queue.send.wifi", "z", new QueuedUpload(null, "http://localhost/2"));

        NoteEntry b = store.getByKey("notes", "b", NoteEntry.class).value;
        assertEquals("note b", b.title);
        assertEquals('b', b.stamp);
        assertEquals("note b", new String(b.data));
        assertEquals("http://localhost/1", store.getByKey("queue.send.wifi", "a", QueuedUpload.class).value.url);

        // Keys come back sorted; a null start lists from the beginning.
        assertEquals(Arrays.asList("a", "b", "c"), store.listKeys("notes", null, 10).value);
        // The start key is excluded: after "a" with a limit of 1 only "b" comes back.
        assertEquals(Arrays.asList("b"), store.listKeys("notes", "a", 1).value);
        // An empty start lists from the beginning too, and only this namespace's keys appear.
        assertEquals(Arrays.asList("a", "z"), store.listKeys("queue.send.wifi", "", 10).value);
        // Long.MIN_VALUE as the lowest id lists all three notes.
        assertEquals(3, store.listIds("notes", Long.MIN_VALUE, 10).value.size());
    }

    @Test
    public void upsertReplacesAnExistingKeyAndInsertsANewOne() {
        long id = store.upsert("notes", "k", note("first", 1)).value;
        // An upsert of an existing key keeps its id and replaces the value.
        assertEquals(id, (long) store.upsert("notes", "k", note("second", 2)).value);
        NoteEntry n = store.getByKey("notes", "k", NoteEntry.class).value;
        assertEquals("second", n.title);
        assertEquals(2, n.stamp);
        assertEquals("second", store.getById(id, NoteEntry.class).value.title);

        store.upsert("notes", "m", note("other", 3));
        assertEquals(Arrays.asList("k", "m"), store.listKeys("notes", null, 10).value);
    }

    @Test
    public void deleteByKeyRemovesOnlyThatKey() {
        store.insert("notes", "x", note("x", 1));
        store.insert("queue.send.prio", "x", new QueuedUpload(null, "u"));
        // True means a row was removed.
        assertTrue(store.deleteByKey("notes", "x").value);

        CacheResult<NoteEntry> gone = store.getByKey("notes", "x", NoteEntry.class);
        assertEquals(CacheResult.STATUS_NOT_FOUND, gone.status);
        // A second delete of the same key answers not found.
        assertEquals(CacheResult.STATUS_NOT_FOUND, store.deleteByKey("notes", "x").status);
        // The same key under another namespace is kept.
        assertEquals("u", store.getByKey("queue.send.prio", "x", QueuedUpload.class).value.url);
    }
}
