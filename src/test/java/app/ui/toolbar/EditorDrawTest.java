package app.ui.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.AppServices;
import app.StartTest;
import app.doodle.editor.DoodleEditor;
import app.scene.TileDrawable;
import app.scene.Widget;
import app.sketch.local.Document;
import app.ui.chooser.PaneChooserTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drawing on a 1024 x 1024 canvas as a user does: tools picked with the Tool button, shapes dragged
 * out and buttons tapped on the window, so EditorHost's own gesture handling runs.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorDrawTest {

    private View window;
    private Document doc;
    private List<TileDrawable> shapes;

    @Before
    @After
    public void clearGestureClock() throws ReflectiveOperationException {
        PaneChooserTest.clearLastEventTime();
    }

    /**
     * Starts the app and, once the splash has faded, picks the 1024 x 1024 canvas (the chooser's
     * third cell).
     */
    private DoodleEditor start() throws InterruptedException {
        final DoodleEditor app = (DoodleEditor) StartTest.start().get().getAppController();
        window = app.getActivity().getWindow().getDecorView();
        StartTest.waitOutSplash(window);
        tap(StartTest.find(window, CanvasChooser.class).getChildAt(2));
        doc = AppServices.getCurrentDocument();
        // The layer's live child list, so later checks see every change to it.
        shapes = doc.getActiveLayer().bounds.getChildren();
        return app;
    }

    /** Taps the middle of a view through the window. */
    private void tap(final View v) {
        final int[] at = new int[2];
        v.getLocationInWindow(at);
        PaneChooserTest.tap(window, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }

    /** The Tool button opens the picker in a dialog of its own; a tap on the tool's cell picks it. */
    private void pick(final int tool) {
        tap(StartTest.find(window, ToolBar.class).getChildAt(0));
        // The picker shows in a dialog window of its own, so its position and the tap are taken in
        // that dialog's view tree.
        final View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        final ToolPicker picker = StartTest.find(dialog, ToolPicker.class);
        final int[] at = new int[2];
        picker.getLocationInWindow(at);
        final float cell = picker.getWidth() / 6f;
        // Six square cells per row, each width / 6. Tool 13 is column 1, row 2: 1.5 and 2.5 cells
        // from the picker's corner.
        PaneChooserTest.tap(dialog, at[0] + (tool % 6 + 0.5f) * cell, at[1] + (tool / 6 + 0.5f) * cell);
    }

    private List<Integer> kinds() {
        // The kinds of the layer's shapes, in the order they were added.
        return shapes.stream().map(TileDrawable::getKind).collect(Collectors.toList());
    }

    @Test
    public void drawnShapesLandInTheLayerAndTheBarUndoesRedoesAndDiscards() throws Exception {
        final DoodleEditor app = start();
        final UndoRedoBar bar = StartTest.find(window, UndoRedoBar.class);
        // rectangle, ellipse and line: each drag leaves its shape in the layer
        pick(2);
        PaneChooserTest.drag(window, 20, 60, 80, 60);
        pick(5);
        PaneChooserTest.drag(window, 150, 100, 100, 60);
        pick(1);
        PaneChooserTest.drag(window, 40, 250, 200, 80);
        assertEquals(Arrays.asList(11, 4, 7), kinds());
        // These three tools close each shape as soon as its drag ends.
        assertNull(doc.getActiveShape());
        assertFalse(bar.isShown());
        // A snapshot, because shapes is the live list the checks compare against.
        final List<TileDrawable> drawn = new ArrayList<>(shapes);

        // a curve stays open with the undo/redo bar; undo twice takes it and the line off and opens
        // the ellipse, redo twice gives them back
        pick(7);
        PaneChooserTest.drag(window, 20, 380, 200, 0);
        final TileDrawable curve = doc.getActiveShape();
        assertTrue(bar.isShown());
        tap(bar.getChildAt(UndoRedoBar.BUTTON_UNDO));
        tap(bar.getChildAt(UndoRedoBar.BUTTON_UNDO));
        assertEquals(drawn.subList(0, 1), shapes);
        assertSame(drawn.get(1), doc.getActiveShape());
        tap(bar.getChildAt(UndoRedoBar.BUTTON_REDO));
        tap(bar.getChildAt(UndoRedoBar.BUTTON_REDO));
        assertEquals(drawn, shapes);
        assertSame(curve, doc.getActiveShape());

        // accept puts the curve in the layer once; discard drops the next one; Save keeps the four
        tap(bar.getChildAt(UndoRedoBar.BUTTON_ACCEPT));
        drawn.add(curve);
        assertEquals(drawn, shapes);
        PaneChooserTest.drag(window, 20, 420, 200, 0);
        tap(bar.getChildAt(UndoRedoBar.BUTTON_DISCARD));
        assertNull(doc.getActiveShape());
        // Child 0 of the activity bar is Save.
        tap(app.getContentView().getActivityBar().getChildAt(0));
        assertEquals(drawn, shapes);
    }

    @Test
    public void aCancelledDragLeavesNothingAndAShapeOpenedByUndoLetsTheCanvasGoOnceLeft() throws Exception {
        start();
        pick(2);
        PaneChooserTest.drag(window, 20, 60, 80, 60);
        // a drag the system cancels drops the shape it was drawing
        final long t = SystemClock.uptimeMillis();
        // A down and three moves reach (210, 160), then the gesture is cancelled there, 80 ms
        // after the down.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 100, 0));
        for (int i = 1; i <= 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 150 + 20 * i, 100 + 20 * i, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_CANCEL, 210, 160, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Only the rectangle from the first drag is left.
        assertEquals(1, shapes.size());
        assertNull(doc.getActiveShape());

        // the toolbar's undo opens the rectangle in its selection frame; a tap beside it puts it
        // back and takes the frame away, so the next drag draws
        final View frame = StartTest.find(window, SelectionBoundsView.class);
        // Child 2 of the toolbar is its undo.
        tap(StartTest.find(window, ToolBar.class).getChildAt(2));
        assertTrue(shapes.isEmpty());
        assertTrue(frame.isShown());
        // (300, 400) is well clear of the rectangle, which spans 20..100 by 60..120.
        PaneChooserTest.tap(window, 300, 400);
        assertEquals(1, shapes.size());
        assertFalse(frame.isShown());
        PaneChooserTest.drag(window, 150, 200, 80, 60);
        assertEquals(2, shapes.size());
    }

    @Test
    public void aLevelLineMovedInItsFrameStaysLevelWhereItWasDropped() throws Exception {
        start();
        pick(1);
        PaneChooserTest.drag(window, 40, 250, 200, 0);
        final Widget line = shapes.get(0).getLine();
        final float y = line.y;
        // the toolbar's undo opens it in its selection frame; a drag inside the frame moves it
        tap(StartTest.find(window, ToolBar.class).getChildAt(2));
        // Starts at (140, 250), the middle of the 40..240 line, and moves it 40 px down.
        PaneChooserTest.drag(window, 140, 250, 0, 40);
        PaneChooserTest.tap(window, 300, 400);
        // Equal y and height mean the line is still level; a larger y means it moved down.
        assertEquals(line.y, line.height, 0f);
        assertTrue(line.y > y);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStarIsDrawnInsideItsBoxAndLeavesNoTrailOnTheCanvas() throws Exception {
        start();
        // the first star of the picker, in the box 60,250 - 180,370 of the window
        pick(13);
        PaneChooserTest.drag(window, 60, 250, 120, 120);
        final Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // (300, 60) lies outside the star's box, so its colour stands for the empty canvas.
        final int blank = screen.getPixel(300, 60);
        assertNotEquals(blank, screen.getPixel(120, 310));
        // between its top and right points, right of the box, and where the drag began
        assertEquals(blank, screen.getPixel(150, 272));
        assertEquals(blank, screen.getPixel(220, 300));
        assertEquals(blank, screen.getPixel(60, 250));
    }

    /** A gesture as EditorHost hands it over: down, one move, the end. */
    private static void drag(final Editor editor, float x1, float y1, float x2, float y2) {
        // Calls the Editor directly, so neither EditorHost nor DragGesture's clock is involved.
        editor.handleTouchDown(x1, y1);
        editor.moveRegion(x1, y1, x2, y2);
        editor.handleConfirm();
    }

    @Test
    public void aShapeTakesItsPaneCellAndTheStyleAndOneOffTheCanvasIsDropped() throws Exception {
        final DoodleEditor app = start();
        final Editor editor = app.getEditView().getEditor();
        // limited: the quartered pane is refused, the halved one taken
        editor.setActivePane(3);
        // Pane 3 is refused, and the active pane stays 0.
        assertEquals(0, editor.getActivePane());
        editor.setActivePane(1);
        // The test instance is passed as the change's source.
        app.getTaskListener().setStrokeWidth(9f, this);
        editor.switchTool(Editor.TOOL_3);
        // The canvas side in view pixels, so the drags below are fractions of the canvas.
        final float side = 1024 * editor.getScale();

        // Drags from (0.6, 0.1) to (0.9, 0.3) of the side, inside the canvas.
        drag(editor, 0.6f * side, 0.1f * side, 0.9f * side, 0.3f * side);
        final TileDrawable right = shapes.get(0);
        assertEquals(Arrays.asList(1, 1), Arrays.asList(right.getMirror().width, right.getMirror().height));
        assertEquals(9f, right.getValue().getStrokeWidth(), 0f);
        // From 1.2 to 1.5 of the side lies wholly right of the canvas, so nothing is added and
        // nothing is left active.
        drag(editor, 1.2f * side, 0.1f * side, 1.5f * side, 0.3f * side);
        assertEquals(Collections.singletonList(right), shapes);
        assertNull(doc.getActiveShape());
    }
}
