package app.ui.strokeprops;

import static app.StartTest.find;
import static app.ui.chooser.PaneChooserTest.drawRectangle;
import static app.ui.chooser.PaneChooserTest.findNamed;
import static app.ui.chooser.PaneChooserTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import app.AppServices;
import app.doodle.editor.ChangeNotifier;
import app.scene.ShapeAttributes;
import app.slider.BarSlider;
import app.ui.chooser.PaneChooserTest;
import app.ui.chooser.StrokePane;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stroke chooser's size swatches and line-end choice, in the running editor. */
@RunWith(RobolectricTestRunner.class)
public class StrokePropsPaneTest {

    private View root;
    private final List<Integer> heard = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Cleared before the sketch starts, since the static still holds the previous test's last
        // event time.
        PaneChooserTest.clearLastEventTime();
        root = PaneChooserTest.startSketch();
        AppServices.getNotifier().addListener((n, source, what) -> heard.add(what));
    }

    @After
    public void stop() throws Exception {
        PaneChooserTest.clearLastEventTime();
    }

    @Test
    public void sizeSwatchAndLineEndSetTheDocumentsStrokeAndTheNextShapeCarriesThem() {
        ChangeNotifier notifier = AppServices.getNotifier();
        StrokePane pane = find(root, StrokePane.class);
        // the tall grid is 4 columns of 72dp from x 1dp, rows of 67dp from y 2dp: row 1, column 2
        // is the seventh size, 7
        StrokeSizePicker sizes = find(pane, StrokeSizePicker.class);
        // The grid's sizes are in dp, so each tap position is scaled by the density.
        float d = sizes.getDensity();
        // Column 2 centre: 1 + 72 * 2 + 36 = 181 dp. Row 1 centre: 2 + 67 + 33 = 102 dp.
        tap(findNamed(sizes, StrokeSizePicker.class.getName() + "$SwatchGrid"), (1 + 72 * 2 + 36) * d, (2 + 67 + 33) * d);
        Spinner lineEnd = find(find(pane, LineEndBlurPanel.class), Spinner.class);
        // Selects position 1 by calling the listener directly, without opening the spinner.
        lineEnd.getOnItemSelectedListener().onItemSelected(lineEnd, null, 1, 1);
        // width is told as kind 4; end, join and miter as kind 5 (the other panes' line-end
        // spinners follow and set the same again)
        assertEquals(List.of(4, 5), heard.stream().distinct().collect(Collectors.toList()));
        assertEquals(7f, notifier.getStrokeWidth(), 0f);
        assertEquals(3, notifier.getLineEndStyle());

        // The rectangle is drawn after both picks, so it takes them from the document's stroke.
        ShapeAttributes shape = drawRectangle(root);
        assertEquals(7f, shape.getStrokeWidth(), 0f);
        assertEquals(3, shape.getStrokeCap());
        assertEquals(1, shape.getStrokeJoin());
        assertEquals(7f, shape.getMiterLimit(), 0f);

        // on the active shape, round ends set end and join 2 and leave the miter
        lineEnd.getOnItemSelectedListener().onItemSelected(lineEnd, null, 0, 0);
        assertEquals(2, shape.getStrokeCap());
        assertEquals(2, shape.getStrokeJoin());
        assertEquals(7f, shape.getMiterLimit(), 0f);
    }

    @Test
    public void theStrokePanesBlurBlursTheStrokeOfTheActiveShape() {
        ShapeAttributes shape = drawRectangle(root);
        View blur = find(find(find(root, StrokePane.class), LineEndBlurPanel.class), BarSlider.class);
        // A 200 by 40 layout puts the touch at (100, 20) in the slider's middle.
        blur.layout(0, 0, 200, 40);
        long t = SystemClock.uptimeMillis();
        blur.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        // The down alone is enough to set the blur; no move or up is sent.
        assertTrue(shape.getStrokeBlur().weight > 0);
        assertNull(shape.getFillBlur());
    }
}
