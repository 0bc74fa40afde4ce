package b.a.a.d.f.picker;

import static app.StartTest.find;
import static app.ui.chooser.PaneChooserTest.drag;
import static app.ui.chooser.PaneChooserTest.findNamed;
import static app.ui.chooser.PaneChooserTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.AppServices;
import app.scene.Feature;
import app.scene.TileDrawable;
import app.ui.chooser.PaneChooserTest;
import app.ui.dialog.EditorSheetPanel;
import app.ui.toolbar.ToolPicker;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The icon-glyph tool reached through the toolbar's Tool button, with the shipped Font Awesome face. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CharGridPickerTest {

    @Before
    @After
    public void clearGestureClock() throws Exception {
        PaneChooserTest.clearLastEventTime();
    }

    private static Bitmap draw(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static int[] pixels(Bitmap b, int x, int y, int w, int h) {
        int[] p = new int[w * h];
        b.getPixels(p, 0, w, x, y, w, h);
        return p;
    }

    @Test
    public void glyphToolPicksAFontAwesomeGlyphThatDrawsOnTheSketch() throws Exception {
        View root = PaneChooserTest.startSketch();
        // the Tool button opens the tool dialog; the glyph tool (26) is its last cell, row 3, column 4
        View button = findNamed(root, "app.ui.toolbar.ToolBar$ToolButton");
        tap(button, button.getWidth() / 2f, button.getHeight() / 2f);
        ToolPicker tools = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ToolPicker.class);
        int tool = tools.getWidth() / 6;
        tap(tools, 4.5f * tool, 3.5f * tool);

        // two unselected cells of the picker hold two different glyphs, not two missing-glyph boxes
        EditorSheetPanel panel = find(root, EditorSheetPanel.class);
        assertTrue(panel.isShown());
        View cells = findNamed(panel, CharGridPicker.class.getName() + "$CellGrid");
        int cell = cells.getWidth() / 6;
        Bitmap row = draw(cells, cells.getWidth(), cell);
        int[] second = pixels(row, cell, 0, cell, cell), third = pixels(row, 2 * cell, 0, cell, cell);
        assertFalse(Arrays.equals(second, third));
        tap(cells, 1.5f * cell, cell / 2f);
        int code = AppServices.getFontManager().getFontRegistry().getGlyphChar(1);
        assertEquals(code, AppServices.getNotifier().getGlyph().index);

        // the panel's close box, then a glyph box dragged out on the sketch
        int[] at = new int[2];
        panel.getLocationInWindow(at);
        tap(root, at[0] + panel.getWidth() - 15, at[1] + 15);
        assertFalse(panel.isShown());
        ShadowLog.clear();
        drag(root, 60, 100, 160, 160);
        // the end of the drag puts the glyph shape in the layer
        List<TileDrawable> shapes = AppServices.getCurrentDocument().getActiveLayer().bounds.getChildren();
        Feature glyph = shapes.get(shapes.size() - 1).getGlyph();
        assertEquals(code, glyph.owner.index);
        // the baseline centres the glyph's line in the box at the box height's metrics
        Paint paint = new Paint();
        paint.setTypeface(AppServices.getFontManager().getTypeface(glyph.owner.key, glyph.flags));
        paint.setTextSize(glyph.offsetY);
        Paint.FontMetrics fm = paint.getFontMetrics();
        assertEquals(glyph.opacity + (glyph.offsetY + fm.descent - fm.ascent) / 2 - fm.descent, glyph.rotation, 0.01f);
        int[] box = pixels(draw(root, root.getWidth(), root.getHeight()), 60, 100, 160, 160);
        int ink = 0;
        for (int p : box) {
            if (p != box[0]) ink++;
        }
        assertTrue(ink > 1000);
        // the renderer found the glyph's typeface
        assertFalse(ShadowLog.getLogsForTag("SP").stream().anyMatch(l -> l.msg.startsWith("Missing typeface")));
    }
}
