package app.ui.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.AppServices;
import app.StartTest;
import app.doodle.editor.DoodleEditor;
import app.scene.TileDrawable;
import app.sketch.local.Document;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A canvas chosen in the chooser, a rectangle drawn through the touch entry points EditorHost calls,
 * accepted, undone and redone with the undo/redo bar's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorDrawTest {

    private static void send(final View button, final int action) {
        final long now = SystemClock.uptimeMillis();
        final MotionEvent e = MotionEvent.obtain(now, now, action, 5, 5, 0);
        button.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A disabled button never shows pressed; the press is then cancelled. */
    private static boolean enabled(final View button) {
        send(button, MotionEvent.ACTION_DOWN);
        final boolean pressed = button.isPressed();
        send(button, MotionEvent.ACTION_CANCEL);
        return pressed;
    }

    private static void tap(final View button) {
        send(button, MotionEvent.ACTION_DOWN);
        send(button, MotionEvent.ACTION_UP);
    }

    /** A gesture as EditorHost hands it over: down, one move, up. */
    private static void drag(final Editor editor, float x1, float y1, float x2, float y2) {
        editor.handleTouchDown(x1, y1);
        editor.moveRegion(x1, y1, x2, y2);
        editor.dragShape(x1, y1, x2, y2);
    }

    @Test
    public void aDrawnRectangleLandsInTheActiveLayerAndUndoRedoTakeItOffAndBack() throws Exception {
        final DoodleEditor app = (DoodleEditor) StartTest.start().get().getAppController();
        final Editor editor = app.getEditView().getEditor();
        StartTest.find(app.getEditView(), CanvasChooser.class).getChildAt(2).performClick();
        final Document doc = AppServices.getCurrentDocument();
        assertEquals(1024, doc.getSketch().majorVersion);
        final UndoRedoBar bar = StartTest.find(app.getEditView(), UndoRedoBar.class);
        final View undo = bar.getChildAt(UndoRedoBar.BUTTON_UNDO);
        final View redo = bar.getChildAt(UndoRedoBar.BUTTON_REDO);
        assertFalse(enabled(undo));
        assertFalse(enabled(redo));

        editor.switchTool(Editor.TOOL_3);
        drag(editor, 20, 30, 140, 110);
        final TileDrawable shape = doc.getActiveShape();
        assertNotNull(shape);
        tap(bar.getChildAt(UndoRedoBar.BUTTON_ACCEPT));
        final List<TileDrawable> shapes = doc.getActiveLayer().bounds.getChildren();
        assertEquals(Collections.singletonList(shape), shapes);
        assertTrue(enabled(undo));
        assertFalse(enabled(redo));

        tap(undo);
        assertTrue(shapes.isEmpty());
        assertTrue(enabled(redo));
        tap(redo);
        assertEquals(Collections.singletonList(shape), shapes);
        assertFalse(enabled(redo));
    }

    @Test
    public void aShapeTakesItsPaneCellAndTheStyleAndOneOffTheCanvasIsDropped() throws Exception {
        final DoodleEditor app = (DoodleEditor) StartTest.start().get().getAppController();
        final Editor editor = app.getEditView().getEditor();
        StartTest.find(app.getEditView(), CanvasChooser.class).getChildAt(2).performClick();
        final Document doc = AppServices.getCurrentDocument();
        // limited: the quartered pane is refused, the halved one taken
        editor.setActivePane(3);
        assertEquals(0, editor.getActivePane());
        editor.setActivePane(1);
        app.getTaskListener().setStrokeWidth(9f, this);
        editor.switchTool(Editor.TOOL_3);
        final float side = 1024 * editor.getScale();

        drag(editor, 0.6f * side, 0.1f * side, 0.9f * side, 0.3f * side);
        final TileDrawable right = doc.getActiveShape();
        assertEquals(Arrays.asList(1, 1), Arrays.asList(right.getMirror().width, right.getMirror().height));
        assertEquals(9f, right.getValue().getStrokeWidth(), 0f);
        editor.onButton(UndoRedoBar.BUTTON_ACCEPT);
        drag(editor, 1.2f * side, 0.1f * side, 1.5f * side, 0.3f * side);
        editor.onButton(UndoRedoBar.BUTTON_ACCEPT);
        assertEquals(Collections.singletonList(right), doc.getActiveLayer().bounds.getChildren());
        assertNull(doc.getActiveShape());
    }
}
