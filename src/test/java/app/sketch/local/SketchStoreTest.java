package app.sketch.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import app.StartTest;
import app.cache.wire.KeyedEntry;
import app.doodle.editor.DoodleEditor;
import app.scene.ColorSpec;
import app.scene.DrawingRecord;
import app.scene.Layer;
import app.scene.TileDrawable;
import app.scene.TileLayer;
import app.ui.chooser.PaneChooserTest;
import app.ui.dialog2.SdCardDialog;
import app.ui.toolbar.ActivityBarTest;
import app.ui.toolbar.CanvasChooser;
import app.ui.toolbar.LoadCallback;
import app.util.Utf8Codec;
import com.elrilin.powerdoodle.MainActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Saving a sketch through the editor's Document and LocalSketchStore, and reading it back.
 */
@RunWith(RobolectricTestRunner.class)
public class SketchStoreTest {
    /**
     * Full-alpha ARGB values; the SVG export writes them without alpha, as #3366cc and #112233.
     */
    public static final int FILL = 0xff3366cc, STROKE = 0xff112233;

    /** Starts the app with its storage mounted and granted, as hasStorage checks, and waits for the editor. */
    public static DoodleEditor startEditor() throws InterruptedException {
        return (DoodleEditor) startApp().get().getAppController();
    }

    /** startEditor's start; the activity's controller, to end it later. */
    public static ActivityController<MainActivity> startApp() throws InterruptedException {
        // Mounted storage and both storage permissions, the two things hasStorage checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity a = c.get();
        final DoodleEditor editor = (DoodleEditor) a.getAppController();
        // the background start-up has shown the editor, which then recovered a sketch or offers a new one
        settle(() -> editor.getMultiPane() != null && (editor.getHistoryManager().getSketch() != null
                || StartTest.find(a.getWindow().getDecorView(), CanvasChooser.class) != null));
        return c;
    }

    /** Runs the UI thread's posts until done holds, while the background threads work. */
    public static void settle(final BooleanSupplier done) throws InterruptedException {
        // At most 1500 rounds, each advancing the looper clock 10 ms and sleeping 10 ms of real
        // time for the background threads, so about 15 s before the test gives up.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            // the clock moves too, for the editor's wait for its layout
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // A last idle runs the posts that became due in the final round; the assertion fails the
        // test if done never held.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** One load or save answer. */
    public static class Answer implements LoadCallback {
        /**
         * Volatile so that settle's loop sees a write made on another thread.
         */
        public volatile boolean done;
        public String error;

        @Override public void onLoaded(Object result) { done = true; }
        /**
         * error is set before the volatile done, so a reader that sees done also sees the message.
         */
        @Override public void onError(String message) { error = message; done = true; }

        public Answer await() throws InterruptedException {
            settle(() -> done);
            return this;
        }
    }

    /** A new 400x300 sketch with one filled and stroked rectangle drawn the way the editor commits a shape. */
    public static Document drawSketch(final DoodleEditor editor) {
        final Document doc = editor.getHistoryManager();
        doc.newSketch(400, 300);
        final TileLayer rect = new TileLayer(50f, 40f, 100f, 60f, false);
        rect.fillColor = new ColorSpec(FILL);
        rect.strokeColor = new ColorSpec(STROKE);
        rect.strokeWidth = 4f;
        doc.setActiveShape(new TileDrawable(rect));
        doc.commitActiveShape();
        doc.getSketch().theme = new KeyedEntry((byte) 0, "a note");
        return doc;
    }

    /**
     * On a canvas picked in the chooser, the drawn sketch is saved with the bar's Save (the .d00d)
     * and closed out with Save Options' Done (thumbnail and note, then a new canvas); returns its id.
     */
    public static byte[] saveSketch(final DoodleEditor editor) throws InterruptedException {
        final View root = editor.getActivity().getWindow().getDecorView();
        StartTest.find(root, CanvasChooser.class).getChildAt(0).performClick();
        // Drawing starts only once Save is enabled, after the new canvas is ready.
        settle(() -> ActivityBarTest.find(root, "Save").isEnabled());
        drawSketch(editor);
        ActivityBarTest.find(root, "Save").performClick();
        settle(() -> ActivityBarTest.find(root, "Save Options") != null);
        // Read while Save Options is showing; Done then starts a new canvas with another id.
        final byte[] id = editor.getDocumentStore().getCurrentId();
        assertNotNull(id);
        ((View) ActivityBarTest.find(root, "Done").getParent()).performClick();
        settle(() -> StartTest.find(root, CanvasChooser.class) != null);
        return id;
    }

    public static File sketchFile(final DoodleEditor editor, final byte[] id) {
        // The sketch file is named by the id's text plus ".d00d".
        return editor.getToolByName("sketch-files").resolveFile(Utf8Codec.toText(id) + ".d00d");
    }

    @Test
    public void aSavedSketchReopensWithItsShape() throws InterruptedException {
        final DoodleEditor editor = startEditor();
        final byte[] id = saveSketch(editor);
        final Document doc = editor.getHistoryManager();
        // A different size is opened first, so the values checked below can only have come from
        // the file.
        doc.newSketch(200, 100);

        // The anonymous Answer starts the load in its initializer and then waits for the callback.
        assertNull(new Answer() {{ doc.loadSketchById(id, this); }}.await().error);
        final DrawingRecord back = doc.getSketch();
        // majorVersion and minorVersion hold the 400 and 300 that drawSketch passed to newSketch.
        assertEquals(400, back.majorVersion);
        assertEquals(300, back.minorVersion);
        // Two layers in all, and across them only the one shape drawn.
        assertEquals(2, back.getLayers().size());
        int shapes = 0;
        for (Layer layer : back.getLayers()) {
            shapes += layer.bounds.getChildren().size();
        }
        assertEquals(1, shapes);
        final TileLayer rect = doc.getActiveLayer().bounds.getChildren().get(0).getRect();
        assertEquals(50f, rect.originX, 0f);
        assertEquals(40f, rect.originY, 0f);
        assertEquals(100f, rect.width, 0f);
        assertEquals(60f, rect.height, 0f);
        assertEquals(4f, rect.strokeWidth, 0f);
        assertEquals(FILL, (int) rect.fillColor.getInteger());
        assertEquals(STROKE, (int) rect.strokeColor.getInteger());
        assertEquals("a note", editor.getDocumentStore().getNote(id).value.source.name);
    }

    @Test
    public void theActiveSketchIsReopenedAtTheNextStart() throws InterruptedException {
        final Document doc = drawSketch(startEditor());
        // Saved without Save Options' Done, so this sketch stays the active one.
        assertNull(new Answer() {{ doc.saveSketch(this); }}.await().error);
        // the process ends before the sketch is closed out; the next start recovers it
        final Document next = startEditor().getHistoryManager();
        settle(() -> next.getSketch() != null);
        assertEquals(400, next.getSketch().majorVersion);
        assertEquals(1, next.getActiveLayer().bounds.getChildren().size());
    }

    @Test
    public void aCutShortSketchFileIsNotOpened() throws Exception {
        final DoodleEditor editor = startEditor();
        final LocalSketchStore store = editor.getDocumentStore();
        final byte[] id = saveSketch(editor);
        // a file cut short, as a write that did not finish leaves it
        try (RandomAccessFile file = new RandomAccessFile(sketchFile(editor, id), "rw")) {
            // Halves the file, for example from 2000 bytes to 1000.
            file.setLength(file.length() / 2);
        }
        // The store itself reports the shortened file as a failure.
        assertTrue(store.readSketch(id).isFailure());
        // the documented fallback: the editor's load answers without an error and leaves no sketch open
        final Document doc = editor.getHistoryManager();
        doc.newSketch(200, 100);
        assertNull(new Answer() {{ doc.loadSketchById(id, this); }}.await().error);
        assertNull(doc.getSketch());
        // discarding the active sketch rereads its file: a corrupt one answers onError
        editor.getCurrentDocument().payload = id;
        assertNotNull(new Answer() {{ doc.discardSketch(this); }}.await().error);
    }

    /**
     * Counts shapes across all layers of the record.
     */
    public static int shapes(final DrawingRecord record) {
        int shapes = 0;
        for (Layer layer : record.getLayers()) {
            shapes += layer.bounds.getChildren().size();
        }
        return shapes;
    }

    @Test
    public void withoutStoragePermissionTheSketchIsNotClosedOut() throws Exception {
        final ActivityController<MainActivity> c = startApp();
        final DoodleEditor editor = (DoodleEditor) c.get().getAppController();
        final View root = c.get().getWindow().getDecorView();
        StartTest.find(root, CanvasChooser.class).getChildAt(0).performClick();
        PaneChooserTest.drawAndAccept(root, 100, 150, 100, 100);
        ActivityBarTest.find(root, "Save").performClick();
        settle(() -> ActivityBarTest.find(root, "Save Options") != null);
        final byte[] id = editor.getDocumentStore().getCurrentId();
        final Document doc = editor.getHistoryManager();
        // Write permission is taken away after Save and before Done, so only the close-out meets
        // the missing storage.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Save Options' Done closes the sketch out
        ((View) ActivityBarTest.find(root, "Done").getParent()).performClick();
        settle(() -> editor.getActivity().getFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SdCardDialog));
        // the sketch stays open and the active one, unfinished, and the user is told the storage is missing
        assertArrayEquals(id, editor.getDocumentStore().getCurrentId());
        assertEquals(1, shapes(doc.getSketch()));
        assertTrue(doc.isDirty());
        // No sketch was written to the sketch list.
        assertEquals(0, editor.getDocumentStore().listSketchNames().length);
    }
}
