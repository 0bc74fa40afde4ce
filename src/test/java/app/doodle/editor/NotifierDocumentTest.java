package app.doodle.editor;

import static org.junit.Assert.assertEquals;

import app.AppServices;
import app.StartTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 11: the running editor's notifier writes to the Document the editor attached to it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifierDocumentTest {

    @Test
    public void aStrokeWidthSetThroughTheNotifierIsTheDocumentsAndIsHeard() throws Exception {
        // The editor is started as the app starts it, so the notifier has the editor's own
        // Document attached.
        final DoodleEditor app = (DoodleEditor) StartTest.start().get().getAppController();
        final ChangeNotifier notifier = app.getTaskListener();
        final List<Object> heard = new ArrayList<Object>();
        notifier.addListener((n, source, what) -> heard.addAll(Arrays.asList(n, source, what)));
        final Object pane = new Object();

        notifier.setStrokeWidth(12f, pane);

        // The width lands in the current Document, not only in the notifier.
        assertEquals(12f, AppServices.getCurrentDocument().getBrushSize(), 0f);
        assertEquals(Arrays.asList(notifier, pane, 4), heard);
    }
}
