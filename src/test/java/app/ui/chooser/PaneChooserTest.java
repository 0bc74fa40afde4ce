package app.ui.chooser;

import static app.StartTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import app.AppServices;
import app.StartTest;
import app.doodle.editor.ChangeNotifier;
import app.scene.ColorSpec;
import app.scene.ShapeAttributes;
import app.sketch.local.SketchStoreTest;
import app.ui.colorpicker.ColorPickerView2;
import app.ui.tcpflags.TileGridView;
import app.ui.toolbar.CanvasChooser;
import app.ui.toolbar.DragGesture;
import app.ui.toolbar.EditorHost;
import app.ui.toolbar.ToolPicker;
import app.ui.toolbar.UndoRedoBar;
import app.ui.viewer.ImagePickerView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The colour choosers of the running editor (StrokePane slot 0, FillPane slot 1): a pick sets the
 * slot through the ChangeNotifier, and the next shape drawn carries it; gradients and patterns
 * show on the canvas.
 */
@RunWith(RobolectricTestRunner.class)
public class PaneChooserTest {

    /**
     * The view tree of the running editor, replaced by start() before each test.
     */
    private View root;
    private final List<Integer> heard = new ArrayList<>();

    /**
     * DragGesture ignores a press that comes within 40 ms after the last event it saw, kept in a
     * static; Robolectric winds the clock back for each test, so it is cleared before and after.
     */
    @Before
    @After
    public void clearGestureClock() throws ReflectiveOperationException {
        // Reset both before and after, so no test inherits another's last event time, whichever
        // order they run in.
        clearLastEventTime();
    }

    public static void clearLastEventTime() throws ReflectiveOperationException {
        // The field is private and static, so it is reached by reflection and set with a null
        // target.
        Field last = DragGesture.class.getDeclaredField("lastEventTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /**
     * Starts the app and, on the canvas sizes it offers first, starts an empty sketch once the
     * splash has faded.
     */
    public static View startSketch() throws InterruptedException {
        View root = StartTest.start().get().getWindow().getDecorView();
        StartTest.waitOutSplash(root);
        ((ViewGroup) find(root, CanvasChooser.class)).getChildAt(0).performClick();
        // With no time given, this runs only what the click posted that is already due; the clock
        // does not move.
        idle(0);
        return root;
    }

    @Before
    public void start() throws InterruptedException {
        root = startSketch();
        // Records the kind of every change in order. JUnit makes a new instance per test, so the
        // list starts empty each time.
        AppServices.getNotifier().addListener((n, source, what) -> heard.add(what));
    }

    static void idle(long ms) {
        // Advances Robolectric's main-looper clock and runs every task that falls due on the way;
        // the gestures below rely on this for their timing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The first view of the tree of that class (full name), depth first. */
    public static View findNamed(View v, String className) {
        // Compares the exact runtime class, so a subclass never matches; the "$" names let tests
        // reach nested classes they cannot import.
        if (v.getClass().getName().equals(className)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View t = findNamed(g.getChildAt(i), className);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Drags from (x, y) by (dx, dy) in five steps; no step is a tap. */
    public static void drag(View v, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // The down and every later event share t as their down time, so they read as one gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            idle(20);
            // The clock is moved 20 ms before each move so the event time matches it. With dx 150,
            // step 2 lands at x + 60.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        }
        // The up is stamped at t + 100, 20 ms after the fifth move.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Gives work posted by the gesture half a second to run before the caller checks.
        idle(500);
    }

    public static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, at the clock's own time.
        idle(50);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    /** Lays the pane's part out at its own or a given size, then taps it at (x, y). */
    private void tapIn(Class<? extends BasePaneChooser> paneType, String part, float x, float y) {
        View v = findNamed(find(root, paneType), part);
        // A zero spec both ways is UNSPECIFIED, so the part reports the size it wants.
        v.measure(0, 0);
        // At least 700 by 700, so palette taps up to (650, 650) land inside the part.
        v.layout(0, 0, Math.max(700, v.getMeasuredWidth()), Math.max(700, v.getMeasuredHeight()));
        tap(v, x, y);
    }

    private void pickColour(Class<? extends BasePaneChooser> paneType, int col, int row) {
        // Taps the middle of 100 px cells: column 3, row 6 is (350, 650).
        tapIn(paneType, ColorPickerView2.class.getName() + "$PaletteView", col * 100 + 50, row * 100 + 50);
    }

    /**
     * Chooses the rectangle tool (3) in the tool picker, drags a rectangle out on the sketch (it
     * lands in the layer) and opens it again for editing with the toolbar's undo button.
     */
    public static ShapeAttributes drawRectangle(View root) {
        // Calls the picker's listener directly rather than tapping a cell.
        find(root, ToolPicker.class).getToolChosenListener().onToolChosen(3);
        // Drags from (100, 150) to (250, 300) in the sketch view's own coordinates.
        drag(find(root, EditorHost.class), 100, 150, 150, 150);
        tap(findNamed(root, "app.ui.toolbar.ToolBar$TweakButton"), 5, 5);
        // Later checks read this same object after more picks and expect it to follow the active
        // shape.
        return AppServices.getCurrentDocument().getActiveShape().getValue();
    }

    /**
     * Drags a rectangle out through the window, from (x, y) of the sketch view by (dx, dy), and
     * accepts it with the undo/redo bar, once the splash has faded. DragGesture's clock is cleared
     * before and after.
     */
    public static void drawAndAccept(View root, float x, float y, float dx, float dy)
            throws ReflectiveOperationException {
        clearLastEventTime();
        StartTest.waitOutSplash(root);
        find(root, ToolPicker.class).getToolChosenListener().onToolChosen(3);
        int[] at = new int[2];
        // The drag goes to the root, so the sketch view's offset in the window is added to the
        // given point.
        find(root, EditorHost.class).getLocationInWindow(at);
        drag(root, at[0] + x, at[1] + y, dx, dy);
        tap(((ViewGroup) find(root, UndoRedoBar.class)).getChildAt(UndoRedoBar.BUTTON_ACCEPT), 5, 5);
        clearLastEventTime();
    }

    /** The sketch view as it draws itself on screen. */
    public static Bitmap screen(View root) {
        View host = find(root, EditorHost.class);
        // The sketch view must already be laid out, because createBitmap throws on a zero width or
        // height.
        Bitmap b = Bitmap.createBitmap(host.getWidth(), host.getHeight(), Bitmap.Config.ARGB_8888);
        host.draw(new Canvas(b));
        return b;
    }

    @Test
    public void strokeAndFillPicksSetTheirSlotsAndTheNextShapeCarriesThem() {
        ChangeNotifier notifier = AppServices.getNotifier();
        pickColour(StrokePane.class, 3, 6);
        tapIn(FillPane.class, "app.ui.colorpicker.GradientGridView", 10, 10);
        // the stroke is told as kind 2, the fill as kind 3
        assertEquals(List.of(2, 3), heard);
        ColorSpec stroke = notifier.getSpec(0), fill = notifier.getSpec(1);
        assertEquals(2, stroke.getKind());
        assertEquals(3, fill.getKind());

        ShapeAttributes shape = drawRectangle(root);
        assertEquals(stroke.getInteger(), shape.getStrokeColor().getInteger());
        assertEquals(3, shape.getFillColor().getKind());

        // with the shape active, a stroke pick recolours its stroke and leaves its fill
        pickColour(StrokePane.class, 1, 2);
        // The object taken before this pick now holds a different stroke, so it is the live
        // attributes of the active shape.
        assertNotEquals(stroke.getInteger(), shape.getStrokeColor().getInteger());
        assertEquals(notifier.getSpec(0).getInteger(), shape.getStrokeColor().getInteger());
        assertEquals(3, shape.getFillColor().getKind());
    }

    @Test
    public void turningOffStrokeThenFillLeavesTheShapeTheOldFillAsItsStroke() {
        ShapeAttributes shape = drawRectangle(root);
        pickColour(FillPane.class, 2, 3);
        int fill = shape.getFillColor().getInteger();
        find(root, StrokePane.class).setComponentVisible(false);
        assertNull(shape.getStrokeColor());
        find(root, FillPane.class).setComponentVisible(false);
        // a shape never has neither: the stroke takes the last fill
        assertNull(shape.getFillColor());
        assertEquals(fill, (int) shape.getStrokeColor().getInteger());
    }

    /** The default fill, and a preset picked over a plain fill (a new gradient), shade across the shape. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDefaultFillAndAGradientPresetShadeAcrossTheShape() throws Exception {
        drawAndAccept(root, 40, 60, 100, 100);
        pickColour(FillPane.class, 2, 3);
        tapIn(FillPane.class, "app.ui.colorpicker.GradientGridView", 10, 10);
        drawAndAccept(root, 170, 200, 100, 100);
        Bitmap sketch = screen(root);
        // Both pairs lie inside their shapes. The first spans 40..140 by 60..160; the second spans
        // 170..270 by 200..300.
        assertNotEquals(sketch.getPixel(55, 75), sketch.getPixel(125, 145));
        assertNotEquals(sketch.getPixel(185, 215), sketch.getPixel(255, 285));
    }

    /** A tile picked over a plain fill repeats across the shape: its diagonal holds more than one colour. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPatternFillShowsAsAPatternAcrossTheShape() throws Exception {
        pickColour(FillPane.class, 2, 3);
        // Taps the fourth tile of the fill pane's tile grid.
        tap(find(find(root, FillPane.class), TileGridView.class).getChildAt(3), 5, 5);
        drawAndAccept(root, 40, 60, 200, 200);
        Bitmap sketch = screen(root);
        Set<Integer> colours = new HashSet<>();
        // Samples run from (60, 80) to (219, 239), at least 20 px inside the 200 px box and off
        // its edges.
        for (int i = 20; i < 180; i++) colours.add(sketch.getPixel(40 + i, 60 + i));
        assertTrue(colours.size() > 1);
    }

    /** The fill's image tab offers the built-in textures; the one tapped fills the next shape with its image. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBuiltInTextureFromTheImageTabFillsTheNextShape() throws Exception {
        View fillButton = findNamed(root, "app.ui.toolbar.ToolBar$FillButton");
        tap(fillButton, 5, 5);
        FillPane fill = find(root, FillPane.class);
        // the image tab is the third
        tap(((ViewGroup) findNamed(fill, BasePaneChooser.class.getName() + "$TabStrip")).getChildAt(2), 5, 5);
        GridView grid = find(find(fill, ImagePickerView.class), GridView.class);
        assertEquals(3, grid.getAdapter().getCount());
        // the third, red, tapped through the window; its image loads, then Fill closes the chooser
        View cell = grid.getChildAt(2);
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        // Tapped at the cell's middle through the window, so the touch is routed as a user's would
        // be.
        tap(root, at[0] + cell.getWidth() / 2f, at[1] + cell.getHeight() / 2f);
        // Waits until slot 1's kind becomes 5 before the chooser is closed.
        SketchStoreTest.settle(() -> AppServices.getNotifier().getSpec(1).getKind() == 5);
        tap(fillButton, 5, 5);

        drawAndAccept(root, 40, 60, 150, 150);
        // (115, 135) is the middle of the shape, which spans 40..190 by 60..210.
        assertEquals(Color.rgb(0xC0, 0x30, 0x30), screen(root).getPixel(115, 135));
        tap(findNamed(root, "app.ui.toolbar.ToolBar$TweakButton"), 5, 5);
        ColorSpec shapeFill = AppServices.getCurrentDocument().getActiveShape().getValue().getFillColor();
        // Reopening the shape with the tweak button exposes its fill, whose session carries the
        // texture's title.
        assertEquals("builtin:red.jpg", shapeFill.getSession().title);
    }
}
