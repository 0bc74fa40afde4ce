package app.editor.effects.controls;

import static app.StartTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import app.AppServices;
import app.doodle.editor.ChangeNotifier;
import app.image.filter.FilterEffects;
import app.image.filter.RenderScriptFilter;
import app.scene.ColorSpec;
import app.scene.EditSession;
import app.scene.Effect;
import app.scene.EffectType;
import app.ui.chooser.FillPane;
import app.ui.chooser.PaneChooserTest;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Filters on an image fill through the fill chooser's effects panel. The RenderScript bitcode is a
 * stand-in, so a script filter cannot be made and the filter code falls back. No pixels are read:
 * native graphics with the image store's background decoding stalls the test JVM here.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterEffectsPanelTest {

    private View root;
    private Bitmap image;

    @Before
    public void start() throws Exception {
        // The last event time is shared between tests, so it is cleared before and after each one.
        PaneChooserTest.clearLastEventTime();
        root = PaneChooserTest.startSketch();
        // A 40 x 30 image, matching the size given to the EditSession below.
        image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(200, 100, 50));
    }

    @After
    public void stop() throws Exception {
        PaneChooserTest.clearLastEventTime();
    }

    private static void settle(BooleanSupplier done) throws InterruptedException {
        // This waits at most 150 rounds of about 10 ms, roughly 1.5 s, then returns without
        // failing; callers check the state themselves.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void effectsOnAnImageFillWorkOnACopyAndAFailedScriptFilterLeavesTheFill() throws Exception {
        ChangeNotifier notifier = AppServices.getNotifier();
        // the image the picker stored, set as the fill the way the picker sets it
        Uri uri = AppServices.getImageCache().addBitmap(image);
        EditSession plain = new EditSession(uri.toString(), 40, 30);
        // Slot 1 is the fill, told with kind 3 in ChangeNotifierTest.
        notifier.setSpec(1, new ColorSpec(plain), null);
        EffectController effects = find(find(root, FillPane.class), FilterPanel.class).getEffectController();

        // invert is a script filter: the chain fails, the load reports it and the fill is kept
        effects.toggleEffect(EffectController.EFFECT_INVERT);
        // A failed filter changes nothing to wait for, so this always runs the full 1.5 s before
        // checking.
        settle(() -> false);
        assertSame(plain, notifier.getSpec(1).getSession());

        // greyscale is an intrinsic: the filtered copy of the session becomes the fill
        effects.toggleEffect(EffectController.EFFECT_GRAYSCALE);
        settle(() -> notifier.getSpec(1).getSession() != plain);
        EditSession filtered = notifier.getSpec(1).getSession();
        assertEquals(1, filtered.getRules().size());
        assertEquals(EffectType.GRAYSCALE, filtered.getRules().get(0).mode);
        // The filtered copy keeps the image's URI as its title; the original session gets no
        // rules.
        assertEquals(uri.toString(), filtered.title);
        assertFalse(plain.hasRules());
    }

    @Test
    public void scriptFiltersHandTheInputBackAndTheChainGivesNullOrTheInputWithoutEffects() {
        RenderScriptFilter filters = AppServices.getImageCache().getFilter();
        // Without a script filter, invert and posterize return the same bitmap instance.
        assertSame(image, filters.invert(image));
        assertSame(image, filters.posterize(image, 8));

        EditSession session = new EditSession("local:a.jpg", 40, 30);
        assertSame(image, filters.applyFilter(image, session));
        session.getRules().add(new Effect(EffectType.INVERT));
        // A chain with an effect that cannot run yields null; with no effects it returns the
        // input.
        assertNull(filters.applyFilter(image, session));
    }
}
