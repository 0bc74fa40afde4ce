package app.sketch.local;

import static app.StartTest.find;
import static app.ui.chooser.PaneChooserTest.drawAndAccept;
import static app.ui.chooser.PaneChooserTest.findNamed;
import static app.ui.chooser.PaneChooserTest.screen;
import static app.ui.chooser.PaneChooserTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.Spinner;

import app.AppServices;
import app.StartTest;
import app.doodle.editor.DoodleEditor;
import app.scene.Layer;
import app.scene.TileDrawable;
import app.scene.TileLayer;
import app.slider.BarSlider;
import app.ui.chooser.PaneChooserTest;
import app.ui.layers.LayerOptionsView;
import app.ui.toolbar.CanvasChooser;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The layer actions of LayerOptionsView on the active layer of a new canvas: add, duplicate and
 * delete through the running editor's Document; its opacity slider and blend mode in the Layers
 * panel.
 */
@RunWith(RobolectricTestRunner.class)
public class LayersDocumentTest {

    /**
     * Runs before and after each test, so a gesture time left by another test never carries into
     * this one.
     */
    @Before
    @After
    public void clearGestureClock() throws ReflectiveOperationException {
        PaneChooserTest.clearLastEventTime();
    }

    /**
     * Sum of the three channels, 0 for black up to 765 for white; a higher sum is a lighter pixel.
     */
    private static int lightness(int colour) {
        return Color.red(colour) + Color.green(colour) + Color.blue(colour);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void halfOpacityFromTheLayersPanelRendersLighterAndTheSpinnerSetsTheMode() throws Exception {
        View root = PaneChooserTest.startSketch();
        drawAndAccept(root, 40, 60, 200, 200);
        int full = screen(root).getPixel(140, 160);
        // the toolbar's Layers button opens the panel (a dialog on this small screen)
        tap(findNamed(root, "app.ui.toolbar.ToolBar$LayersButton"), 5, 5);
        LayerOptionsView options = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LayerOptionsView.class);
        BarSlider opacity = find(options, BarSlider.class);
        // A tap at the slider's middle sets half opacity, as the next line checks.
        tap(opacity, opacity.getWidth() / 2f, opacity.getHeight() / 2f);
        Layer layer = AppServices.getCurrentDocument().getActiveLayer();
        assertEquals(0.5f, layer.bounds.alpha, 0.01f);
        // At half opacity more of what lies below shows through the shape, so the same pixel's
        // channel sum rises.
        assertTrue(lightness(screen(root).getPixel(140, 160)) > lightness(full));

        Spinner mode = find(options, Spinner.class);
        // The listener is called directly with position 1, and the layer's weight then takes that
        // index.
        mode.getOnItemSelectedListener().onItemSelected(mode, null, 1, 1);
        assertEquals(1, layer.weight);
    }

    @Test
    public void layersGoNextToTheirSourceTakeFreshLevelsAndOneAlwaysStays() throws Exception {
        final DoodleEditor app = (DoodleEditor) StartTest.start().get().getAppController();
        StartTest.find(app.getEditView(), CanvasChooser.class).getChildAt(0).performClick();
        final Document doc = AppServices.getCurrentDocument();
        final List<Layer> layers = doc.getLayers();
        final Layer first = layers.get(0);
        final Layer second = layers.get(1);
        // a new sketch has two layers, the upper active; a shape goes into it
        assertSame(second, doc.getActiveLayer());
        doc.setActiveShape(new TileDrawable(new TileLayer(10, 10, 50, 40, true)));
        doc.commitActiveShape();

        doc.duplicateLayer(second);
        final Layer copy = doc.getActiveLayer();
        // The copy goes right after its source, not at the end, and becomes the active layer.
        assertEquals(Arrays.asList(first, second, copy), layers);
        assertEquals(1, copy.bounds.getChildren().size());
        // The copied shape is a separate object, so editing one layer's shape leaves the other's
        // alone.
        assertNotSame(second.bounds.getChildren().get(0), copy.bounds.getChildren().get(0));

        final Layer added = doc.addLayer(first);
        assertSame(added, doc.getActiveLayer());
        assertEquals(Arrays.asList(first, added, second, copy), layers);
        // Levels follow creation order, not list order: the added layer sits second but takes
        // level 4, the next unused.
        assertEquals(Arrays.asList(1, 4, 2, 3), Arrays.asList(first.level, added.level, second.level, copy.level));

        // deleting the active layer activates the one that took its place, else the last
        doc.deleteLayer(added);
        // The added layer was at index 1; second moved into that place, so it becomes active.
        assertSame(second, doc.getActiveLayer());
        doc.selectLayer(copy);
        doc.deleteLayer(copy);
        // The copy was last, so the new last layer, second, becomes active.
        assertSame(second, doc.getActiveLayer());
        // Deleting a layer that is not active leaves the active one unchanged.
        doc.deleteLayer(first);
        assertSame(second, doc.getActiveLayer());
        doc.deleteLayer(second);
        // Deleting the only layer leaves a fresh one in its place, never an empty list.
        assertEquals(1, layers.size());
        assertSame(layers.get(0), doc.getActiveLayer());
        // The fresh layer takes level 5, after the highest level given so far; freed levels are
        // not used again.
        assertEquals(5, layers.get(0).level);
    }
}
