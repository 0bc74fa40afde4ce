package app.ui.toolbar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.doodle.editor.DoodleEditor;
import app.util.Utf8Codec;
import com.elrilin.powerdoodle.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

/**
 * The editor's activity bar: its Save button saves the sketch into the sketch store, and while the
 * toolbar is disabled (no sketch yet, or a save in progress) its buttons fire nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityBarTest {

    /** Runs the UI thread's posts until done holds, while the background threads work. */
    private static void settle(final BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown text view with this text under v, or null. */
    public static TextView find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            final TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void saveButtonSavesTheSketchOnlyWhileTheBarIsEnabled() throws InterruptedException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        final DoodleEditor app = (DoodleEditor) a.getAppController();
        final View window = a.getWindow().getDecorView();
        settle(() -> find(window, "1024 x 1024") != null);
        final EditorFrame.ActivityBar bar = app.getContentView().getActivityBar();
        final TextView save = find(bar, "Save");

        // no sketch yet: the editor's actions are disabled and a tap saves nothing
        assertFalse(save.isEnabled());
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.getCurrentDocument().payload);

        ((View) find(window, "1024 x 1024").getParent()).performClick();
        settle(() -> save.isEnabled());
        assertTrue(save.isEnabled());
        save.performClick();
        settle(() -> find(window, "Save Options") != null);
        final byte[] saved = app.getCurrentDocument().payload;
        assertNotNull(saved);
        assertTrue(app.getToolByName("sketch-files").resolveFile(Utf8Codec.toText(saved) + ".d00d").isFile());

        // the bar stays disabled while the save options show: a second tap does not save again
        assertFalse(save.isEnabled());
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(saved, app.getCurrentDocument().payload);

        // back closes the options and enables the bar again
        a.onBackPressed();
        settle(() -> save.isEnabled());
        assertTrue(save.isEnabled());

        // the gallery pane shows its own actions in place of the editor's
        app.getMultiPane().setActivePane(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(bar, "Save"));
        assertNotNull(find(bar, "Grid"));
    }
}
