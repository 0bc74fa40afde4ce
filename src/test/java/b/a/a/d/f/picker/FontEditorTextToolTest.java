package b.a.a.d.f.picker;

import static app.StartTest.find;
import static app.ui.chooser.PaneChooserTest.drag;
import static app.ui.chooser.PaneChooserTest.findNamed;
import static app.ui.chooser.PaneChooserTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import app.AppServices;
import app.core.BaseLayout;
import app.scene.FilterConfig;
import app.ui.dialog.TextDialog;
import app.ui.chooser.PaneChooserTest;
import app.ui.toolbar.EditorHost;
import app.ui.toolbar.ToolPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The text tool with the text and font chosen in the font dialog, in the running editor. */
@RunWith(RobolectricTestRunner.class)
public class FontEditorTextToolTest {

    private View root;

    @Before
    public void start() throws Exception {
        // The gesture clock is cleared before the sketch starts, so the start-up taps are not
        // measured against an earlier test's events.
        PaneChooserTest.clearLastEventTime();
        root = PaneChooserTest.startSketch();
    }

    @After
    public void stop() throws Exception {
        PaneChooserTest.clearLastEventTime();
    }

    @Test
    public void textToolMakesAShapeWithTheTypedTextAndTheChosenFont() {
        // the text tool (21) shows the font dialog
        find(root, ToolPicker.class).getToolChosenListener().onToolChosen(21);
        FontEditorView dialog = find(root, FontEditorView.class);
        find(dialog, EditText.class).setText("Hello");
        // the system list starts with the generic families sans-serif, serif, monospace (rows of 40dp)
        BaseLayout fonts = (BaseLayout) findNamed(dialog, IndexList.class.getName());
        View list = findNamed(fonts, IndexList.class.getName() + "$IndexView");
        // At 40 dp per row, 60 dp falls in the second row (40 to 80 dp), which holds serif.
        tap(list, 10, 60 * fonts.getDensity());
        // the first style toggle is bold (1)
        findNamed(dialog, FontEditorView.class.getName() + "$StyleToggle").performClick();
        assertEquals("serif", AppServices.getNotifier().getFontName());
        assertEquals(1, AppServices.getNotifier().getFlags());

        // the box is drawn below the dialog; the toolbar's undo opens it again for editing
        drag(find(root, EditorHost.class), 20, 390, 260, 35);
        // the drag put the box in the layer; closing the dialog (its close box) leaves it there once
        TextDialog box = find(root, TextDialog.class);
        int[] at = new int[2];
        box.getLocationInWindow(at);
        tap(root, at[0] + box.getWidth() - 15, at[1] + 15);
        assertFalse(box.isShown());
        // Exactly one child means that closing the dialog did not add a second copy of the box.
        assertEquals(1, AppServices.getCurrentDocument().getActiveLayer().bounds.getChildren().size());
        find(root, ToolPicker.class).getToolChosenListener().onToolChosen(21);
        tap(findNamed(root, "app.ui.toolbar.ToolBar$TweakButton"), 5, 5);
        FilterConfig text = (FilterConfig) AppServices.getCurrentDocument().getActiveShape().getValue();
        assertEquals("Hello", text.text);
        assertEquals("serif", text.label);
        assertEquals(1, text.style);

        // while the box is active, the dialog edits it
        tap(list, 10, 100 * fonts.getDensity());
        find(dialog, EditText.class).setText("Bye");
        // text is the object read before these edits, so the dialog changes the shape's own
        // FilterConfig in place.
        assertEquals("monospace", text.label);
        assertEquals("Bye", text.text);
    }
}
