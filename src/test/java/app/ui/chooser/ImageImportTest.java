package app.ui.chooser;

import static app.StartTest.find;
import static app.ui.chooser.PaneChooserTest.findNamed;
import static app.ui.chooser.PaneChooserTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import app.AppServices;
import app.StartTest;
import app.sketch.local.SketchStoreTest;
import app.scene.ColorSpec;
import app.ui.toolbar.CanvasChooser;
import app.ui.toolbar.ImageSourceView;
import com.elrilin.powerdoodle.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * An image picked from the fill chooser's image tab: the gallery's answer comes back to the
 * stopped editor, is cropped and imported as the fill, not as a drawing of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageImportTest {

    @Before
    @After
    public void clearGestureClock() throws ReflectiveOperationException {
        PaneChooserTest.clearLastEventTime();
    }

    @Test
    public void anImageFromTheFillPanesImageTabBecomesTheFill() throws Exception {
        // Mounted storage and both permissions, as SketchStoreTest.startApp sets them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainActivity> c = StartTest.start();
        View root = c.get().getWindow().getDecorView();
        ((ViewGroup) find(root, CanvasChooser.class)).getChildAt(0).performClick();
        PaneChooserTest.idle(0);
        PaneChooserTest.drawAndAccept(root, 100, 150, 100, 100);
        tap(findNamed(find(root, FillPane.class), "app.ui.viewer.PreviewToolbar$NewImageButton"), 5, 5);
        // the camera's button, then the gallery's
        ((ViewGroup) find(root, ImageSourceView.class)).getChildAt(1).performClick();
        // The pick request is kept so the result below answers this exact request.
        Intent pick = shadowOf(c.get()).getNextStartedActivityForResult().intent;

        // the gallery covers the editor, and answers with an image; the editor finishes when it
        // comes back within a second of its stop
        c.pause().stop();
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A 40 by 30 image; the fill's session width of 40 below comes from it.
        image.eraseColor(Color.rgb(200, 100, 50));
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Waits out that second, so the answer comes back later than the stop's window.
        Thread.sleep(1000);
        shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The result is delivered before the restart, as when the gallery finishes before the
        // editor returns.
        c.restart().start().resume();

        // the crop screen's accept button
        SketchStoreTest.settle(() -> findNamed(root, "app.image.transform.CropControlsView") != null);
        tap(((ViewGroup) findNamed(root, "app.image.transform.CropControlsView")).getChildAt(0), 5, 5);
        // the fill the next shape takes
        SketchStoreTest.settle(() -> AppServices.getSelectedProfile().second.getKind() == 5);
        ColorSpec fill = AppServices.getSelectedProfile().second;
        assertEquals(5, fill.getKind());
        assertEquals(40, fill.getSession().width);
        // of the drawing that was open, kept over the pause, not a drawing of the image's own
        SketchStoreTest.settle(() -> AppServices.getCurrentDocument().getSketch() != null);
        // A majorVersion of 720, not the image's 40, and the one shape drawn at the start show
        // that the drawing open before the pause is still the current one.
        assertEquals(720, AppServices.getCurrentDocument().getSketch().majorVersion);
        assertEquals(1, SketchStoreTest.shapes(AppServices.getCurrentDocument().getSketch()));
    }
}
