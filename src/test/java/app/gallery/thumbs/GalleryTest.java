package app.gallery.thumbs;

import static app.sketch.local.SketchStoreTest.saveSketch;
import static app.sketch.local.SketchStoreTest.settle;
import static app.sketch.local.SketchStoreTest.shapes;
import static app.sketch.local.SketchStoreTest.sketchFile;
import static app.sketch.local.SketchStoreTest.startApp;
import static app.sketch.local.SketchStoreTest.startEditor;
import static app.ui.chooser.PaneChooserTest.drawAndAccept;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.view.View;

import app.StartTest;
import app.doodle.editor.DoodleEditor;
import app.sketch.local.Document;
import app.ui.toolbar.ActivityBarTest;
import app.ui.toolbar.CanvasChooser;
import app.util.Utf8Codec;
import com.elrilin.powerdoodle.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The gallery pane lists a saved sketch with its thumbnail and note, and opens it in the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void aSavedSketchIsListedWithItsThumbnailAndOpensInTheEditor() throws InterruptedException {
        final DoodleEditor editor = startEditor();
        final byte[] id = saveSketch(editor);
        final ItemList items = editor.getColorPicker();

        // Pane 1 is the gallery; it lists asynchronously, hence the wait.
        editor.getMultiPane().setActivePane(1);
        settle(() -> items.getCount() == 1);
        final ThumbItem item = items.getItem(0);
        // a new sketch has an opaque background, so its thumbnail is a JPEG
        assertEquals(Utf8Codec.toText(id) + ".jpg", item.fileName);
        assertArrayEquals(id, item.key);
        assertTrue(item.timestamp > 0);
        assertEquals("a note", item.getInfo().source.name);
        // the thumbnail's longer side is the editor's thumbnail width
        final Bitmap thumb = item.loadBitmap(editor);
        assertEquals(editor.getMaxWidth(), thumb.getWidth());
        // The height is the width scaled by 300/400; e.g. a width of 200 gives 150.
        assertEquals(Math.round(editor.getMaxWidth() * 300f / 400f), thumb.getHeight());

        final Document doc = editor.getHistoryManager();
        // A different sketch is opened first, so the wait below ends only once the gallery item
        // has loaded over it.
        doc.newSketch(200, 100);
        items.getModel().openItem(item);
        settle(() -> doc.getSketch() != null && doc.getSketch().majorVersion == 400);
        // Opening an item switches back to the editor pane 0.
        assertEquals(0, editor.getMultiPane().getActivePaneId());
        assertEquals(1, doc.getActiveLayer().bounds.getChildren().size());
    }

    @Test
    public void aThumbnailWhoseSketchFileIsGoneShowsAnErrorAndNoPreview() throws InterruptedException {
        final DoodleEditor editor = startEditor();
        assertTrue(sketchFile(editor, saveSketch(editor)).delete());
        final ItemList items = editor.getColorPicker();
        editor.getMultiPane().setActivePane(1);
        settle(() -> items.getCount() == 1);
        // Without its sketch file, the item shows timestamp 0 and has no info.
        assertEquals(0L, items.getItem(0).timestamp);
        assertNull(items.getItem(0).getInfo());

        items.getModel().selectListItem(0);
        settle(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error loading drawing: "));
        // The failed load leaves the model without a document.
        assertNull(items.getModel().getDocument());
    }

    @Test
    public void aChangedAndANeverSavedSketchComeBackAfterTheAppIsDestroyed() throws Exception {
        // a sketch saved with the bar's Save, then changed
        ActivityController<MainActivity> c = startApp();
        final View first = c.get().getWindow().getDecorView();
        StartTest.find(first, CanvasChooser.class).getChildAt(0).performClick();
        drawAndAccept(first, 100, 150, 100, 100);
        ActivityBarTest.find(first, "Save").performClick();
        settle(() -> ActivityBarTest.find(first, "Save Options") != null);
        // Back leaves Save Options without filing the sketch, so the next drawing is a change to
        // the saved one.
        c.get().onBackPressed();
        drawAndAccept(first, 300, 150, 100, 100);
        c.pause().stop().destroy();
        // a MainActivity resumed within a second of a stop finishes at once
        Thread.sleep(1000);

        // the next start reopens it with the change; Save Options' Done files it in the gallery
        c = startApp();
        final View second = c.get().getWindow().getDecorView();
        final Document reopened = ((DoodleEditor) c.get().getAppController()).getHistoryManager();
        // Two shapes: the saved one plus the change made after saving.
        assertEquals(2, shapes(reopened.getSketch()));
        ActivityBarTest.find(second, "Save").performClick();
        settle(() -> ActivityBarTest.find(second, "Save Options") != null);
        ((View) ActivityBarTest.find(second, "Done").getParent()).performClick();
        settle(() -> StartTest.find(second, CanvasChooser.class) != null);
        // a sketch never saved
        StartTest.find(second, CanvasChooser.class).getChildAt(0).performClick();
        drawAndAccept(second, 100, 150, 100, 100);
        c.pause().stop().destroy();
        Thread.sleep(1000);

        // it comes back open, and both are in the gallery
        final DoodleEditor editor = startEditor();
        // The reopened sketch is the never-saved one, with its single shape.
        assertEquals(1, shapes(editor.getHistoryManager().getSketch()));
        final ItemList items = editor.getColorPicker();
        editor.getMultiPane().setActivePane(1);
        settle(() -> items.getCount() == 2);
    }

    @Test
    public void exportedNotesCarryTheirSaveTimeAndTheWholeId() throws Exception {
        // Taken before the save, so the note's stamp cannot be earlier.
        final long before = System.currentTimeMillis();
        final DoodleEditor editor = startEditor();
        final byte[] id = saveSketch(editor);
        final ItemList items = editor.getColorPicker();
        editor.getMultiPane().setActivePane(1);
        settle(() -> items.getCount() == 1);

        final File notes = editor.getToolByName("ext-notes").resolveFile("notes.txt");
        ActivityBarTest.find(editor.getContentView().getActivityBar(), "Export notes").performClick();
        // Export is asynchronous; the toast reports the count of notes exported.
        settle(() -> "1 notes exported".equals(ShadowToast.getTextOfLatestToast()));
        final long stamp = editor.getDocumentStore().getNote(id).value.stamp;
        assertTrue(stamp >= before);
        final Date saved = new Date(stamp);
        final Context context = editor.getActivity();
        // Each line is the locale date, a space, the locale time, two spaces, then "ID: " and the
        // whole id.
        assertTrue(Files.readAllLines(notes.toPath()).contains(DateFormat.getDateFormat(context).format(saved)
                + " " + DateFormat.getTimeFormat(context).format(saved) + "  ID: " + Utf8Codec.toText(id)));
    }
}
