package app.ui.toolbar;

import static app.sketch.local.SketchStoreTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.StartTest;
import app.doodle.editor.DoodleEditor;
import app.ui.chooser.PaneChooserTest;
import app.ui.dialog.ExitConfirmDialogFragment;
import app.ui.dialog2.StatsConsentDialog;
import app.ui.love.LoveView;
import app.ui.love.RatePanel;
import app.util.Utf8Codec;
import com.elrilin.doodly.SettingsActivity;
import com.elrilin.powerdoodle.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The editor's activity bar: its Save button saves the sketch into the sketch store, and while the
 * toolbar is disabled (no sketch yet, or a save in progress) its buttons fire nothing. It reaches
 * the gallery and help panes and the app's menu; back returns to the editor and there asks before
 * the app exits.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityBarTest {

    /** The shown text view with this text under v, or null. */
    public static TextView find(View v, String text) {
        // isShown skips hidden copies of the same label. contentEquals compares the characters, so
        // styled text also matches.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        // Leaves fail the instanceof check and end the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            final TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** The open dialog fragment of that type, or null. */
    private static Fragment shown(Activity a, Class<?> type) {
        // Idles first so pending fragment transactions commit. isAdded leaves out fragments
        // already removed.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return f;
            }
        }
        return null;
    }

    /** Opens the bar's menu and taps its item with that text. */
    private static void chooseFromMenu(EditorFrame.ActivityBar bar, String text) {
        find(bar, "Menu").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is in a popup window, outside the activity's view tree, so it is reached
        // through the shadow.
        final View menu = shadowOf((Application) RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        // Taps the row that holds the item's text rather than the text view itself.
        PaneChooserTest.tap((View) find(menu, text).getParent(), 10, 10);
    }

    @Test
    public void barReachesGalleryHelpAndMenuAndBackAsksBeforeExit() throws InterruptedException {
        // Set before the app starts, so it sees mounted storage and both permissions granted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        final MainActivity a = StartTest.start().get();
        final View window = a.getWindow().getDecorView();
        final DoodleEditor app = (DoodleEditor) a.getAppController();
        final EditorFrame.ActivityBar bar = app.getContentView().getActivityBar();
        final PaneManager panes = app.getMultiPane();
        // gallery and help work on the canvas chooser
        find(bar, "Gallery").performClick();
        assertTrue(panes.getCollectionView().isShown());
        a.onBackPressed();
        assertTrue(panes.getEditView().isShown());
        find(bar, "Help").performClick();
        assertTrue(panes.getHelpView().isShown());
        a.onBackPressed();
        assertTrue(panes.getEditView().isShown());
        // Coming back from gallery or help does not ask to exit.
        assertNull(shown(a, ExitConfirmDialogFragment.class));

        // the editor's other actions come with a sketch: start one on the first canvas size
        ((ViewGroup) StartTest.find(window, CanvasChooser.class)).getChildAt(0).performClick();
        // Save becomes enabled only once the sketch has started.
        settle(() -> find(bar, "Save").isEnabled());
        chooseFromMenu(bar, "Settings");
        // Robolectric records the intent without starting the settings activity.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // the love dialog over the editor's save options: back closes the one, then the other,
        // then on the bare editor asks before the app exits
        find(bar, "Save").performClick();
        settle(() -> find(window, "Save Options") != null);
        chooseFromMenu(bar, "Like this app?");
        assertTrue(StartTest.find(window, LoveView.class).isShown());
        a.onBackPressed();
        assertNull(StartTest.find(window, LoveView.class));
        assertNotNull(find(window, "Save Options"));
        a.onBackPressed();
        assertNull(find(window, "Save Options"));
        assertNull(shown(a, ExitConfirmDialogFragment.class));
        a.onBackPressed();
        assertNotNull(shown(a, ExitConfirmDialogFragment.class));
        // The last back only asks; the activity keeps running.
        assertFalse(a.isFinishing());
    }

    @Test
    public void startPromptOutlastsTheLicenceChainAndLeavesBackToTheEditor() throws InterruptedException {
        // installed four days ago: the rate prompt is due at start
        RuntimeEnvironment.getApplication().getSharedPreferences("main_prefs", 0).edit()
                .putString("install_id", "x")
                .putLong("install_ts", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();
        final MainActivity a = StartTest.start().get();
        final View window = a.getWindow().getDecorView();
        // the chain's end shows the first-run statistics notice
        settle(() -> shown(a, StatsConsentDialog.class) != null);
        assertNotNull(shown(a, StatsConsentDialog.class));
        assertTrue(StartTest.find(window, RatePanel.class).isShown());

        // back closes the prompt; the next back reaches the editor, which asks before exit
        a.onBackPressed();
        assertNull(StartTest.find(window, RatePanel.class));
        assertNull(shown(a, ExitConfirmDialogFragment.class));
        a.onBackPressed();
        assertNotNull(shown(a, ExitConfirmDialogFragment.class));
    }

    @Test
    public void saveButtonSavesTheSketchOnlyWhileTheBarIsEnabled() throws InterruptedException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        final DoodleEditor app = (DoodleEditor) a.getAppController();
        final View window = a.getWindow().getDecorView();
        // Waits until the canvas chooser shows the 1024 x 1024 size.
        settle(() -> find(window, "1024 x 1024") != null);
        final EditorFrame.ActivityBar bar = app.getContentView().getActivityBar();
        final TextView save = find(bar, "Save");

        // no sketch yet: the editor's actions are disabled and a tap saves nothing
        assertFalse(save.isEnabled());
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A null payload means no save has happened.
        assertNull(app.getCurrentDocument().payload);

        ((View) find(window, "1024 x 1024").getParent()).performClick();
        settle(() -> save.isEnabled());
        assertTrue(save.isEnabled());
        save.performClick();
        settle(() -> find(window, "Save Options") != null);
        final byte[] saved = app.getCurrentDocument().payload;
        assertNotNull(saved);
        // The payload, read as UTF-8 text, is the saved file's base name; ".d00d" is appended to
        // find it.
        assertTrue(app.getToolByName("sketch-files").resolveFile(Utf8Codec.toText(saved) + ".d00d").isFile());

        // the bar stays disabled while the save options show: a second tap does not save again
        assertFalse(save.isEnabled());
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same array instance proves the second tap stored no new save.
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
