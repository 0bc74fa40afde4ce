package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.core.AppController;
import app.doodle.editor.DoodleEditor;
import app.license.LicenseDialog;
import app.ui.toolbar.CanvasChooser;
import com.elrilin.powerdoodle.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * MainActivity started as Android starts it, on the stand-ins: the licence answers "limited", the
 * premium state stays limited, and the editor comes up on its choose-canvas dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Starts MainActivity and runs the UI thread until the editor shows its canvas chooser. The
     * editor finishes at once when resumed within a second of an earlier one's stop: then it waits
     * and starts again.
     */
    public static ActivityController<MainActivity> start() throws InterruptedException {
        final ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        if (c.get().isFinishing()) {
            Thread.sleep(1000);
            return start();
        }
        // the editor loads in the background: allow for a busy machine
        for (int i = 0; i < 6000 && find(c.get().getWindow().getDecorView(), CanvasChooser.class) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** The first view of the type under the root. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(final View root, final Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                final T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void startsLimitedOnTheEditorAndDetachesOnDestroy() throws InterruptedException {
        final ActivityController<MainActivity> c = start();
        final MainActivity a = c.get();
        final DoodleEditor editor = (DoodleEditor) a.getAppController();

        // the licence chain ran through to the main screen, which shows the first-run statistics
        // notice and does not mark the session as kept: no licence dialog, no ad
        assertTrue(a.getSharedPreferences("main_prefs", 0).getBoolean("stats_notice_shown", false));
        assertFalse(AppController.isReady());
        assertFalse(a.getFragmentManager().findFragmentByTag("dialog1") instanceof LicenseDialog);
        assertEquals(0, a.getMainLayout().getAdHeight());
        // limited: mirror panes 0 and 1 only, also after a purchase is started
        a.getLifecycleCallbacks().start();
        assertTrue(editor.isPaneAvailable(1));
        assertFalse(editor.isPaneAvailable(2));
        assertFalse(AppServices.isUnlocked(3));
        // the edit pane is on screen, with the canvas chooser in its dialog host
        assertTrue(editor.getEditView().isShown());
        assertTrue(find(editor.getEditView(), CanvasChooser.class).isShown());
        assertEquals(editor.getTaskListener(), AppServices.getNotifier());

        c.pause().stop().destroy();
        // the open dialogs' dismissals arrive after the activity is gone
        shadowOf(Looper.getMainLooper()).idle();
        assertThrows(NullPointerException.class, AppServices::getNotifier);
        // a MainActivity resumed within a second of this stop would finish at once
        Thread.sleep(1000);
    }
}
