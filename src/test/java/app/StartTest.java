package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.core.AppController;
import app.doodle.editor.DoodleEditor;
import app.license.LicenseDialog;
import app.sketch.local.Document;
import app.splash.ui.SplashView;
import app.ui.toolbar.CanvasChooser;
import com.elrilin.powerdoodle.MainActivity;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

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
     * Starts MainActivity and runs the UI thread until the editor shows its canvas chooser under
     * the splash. The editor finishes at once when resumed within a second of an earlier one's
     * stop: then it waits and starts again.
     */
    public static ActivityController<MainActivity> start() throws InterruptedException {
        final ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Finishing at once means a stop less than a second ago; wait that out and build a new
        // one.
        if (c.get().isFinishing()) {
            Thread.sleep(1000);
            return start();
        }
        // the editor and the splash's fonts load in the background: allow for a busy machine
        final View window = c.get().getWindow().getDecorView();
        // Up to 6000 rounds of 10 ms, about a minute, until both the chooser and the splash are
        // found.
        for (int i = 0; i < 6000
                && (find(window, CanvasChooser.class) == null || find(window, SplashView.class) == null); i++) {
            // idleFor moves the paused main looper's clock and runs what falls due; the sleep
            // gives background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** Runs the UI thread until the splash has faded: it takes every touch until then, so a user waits. */
    public static void waitOutSplash(final View window) {
        for (int i = 0; i < 100 && find(window, SplashView.class) != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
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

        // the licence chain ran through to the main screen: no licence dialog (the first-run
        // statistics notice may show), no ad
        assertTrue(AppController.isReady());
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
        // the splash shows over the editor, then fades out by itself
        final View window = a.getWindow().getDecorView();
        assertTrue(find(window, SplashView.class).isShown());
        // Seven seconds of looper time covers the splash and its fade.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(find(window, SplashView.class));
        // leaving and coming back brings no second splash
        c.pause().stop();
        // Past the one-second window, so the restart does not finish at once.
        Thread.sleep(1000);
        c.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(window, SplashView.class));

        c.pause().stop().destroy();
        // the open dialogs' dismissals arrive after the activity is gone
        shadowOf(Looper.getMainLooper()).idle();
        // Once destroyed, getNotifier throws rather than return the editor's listener.
        assertThrows(NullPointerException.class, AppServices::getNotifier);
        // a MainActivity resumed within a second of this stop would finish at once
        Thread.sleep(1000);
    }

    /**
     * A pause right after a resume, while the editor's load runs: the load holds FilterEffects and
     * waits for the Document (refreshBuiltins, rebuildUriList) while the pause holds the Document
     * and clears the image slots (Document.onPause, resetState). The pause completes.
     */
    @Test
    public void pauseWhileTheEditorLoadsCompletes() throws InterruptedException {
        // Keeps this start more than a second after any earlier test's stop.
        Thread.sleep(1000);
        // Not resumed yet, so the load is posted only by c.resume() below.
        final ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start()
                .postCreate(null);
        final Document document = ((DoodleEditor) c.get().getAppController()).getHistoryManager();
        final Semaphore resumed = new Semaphore(0);
        final AtomicBoolean loadWaited = new AtomicBoolean();
        // the background thread waits until the resume has posted the load
        c.get().runInBackground(resumed::acquireUninterruptibly);
        final Thread pause = new Thread(() -> {
            // Takes the Document's lock before releasing the load, so the load blocks on it in
            // rebuildUriList.
            synchronized (document) {
                resumed.release();
                // Up to 1000 waits of 10 ms for the load thread to block.
                for (int i = 0; i < 1000 && !loadWaitsInRebuildUriList(); i++) {
                    LockSupport.parkNanos(10_000_000L);
                }
                loadWaited.set(loadWaitsInRebuildUriList());
                // Runs with the Document lock held while the load waits for it, the cross-wait the
                // test's comment describes.
                document.onPause();
            }
        });
        c.resume();
        pause.start();
        // Bounded at 20 s; a pause thread still alive then fails the assertion below instead of
        // hanging the test.
        pause.join(20000);
        assertTrue(loadWaited.get());
        assertFalse(pause.isAlive());
        c.pause().stop().destroy();
        Thread.sleep(1000);
    }

    private static boolean loadWaitsInRebuildUriList() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                // Matches any blocked thread with rebuildUriList anywhere on its stack, by method
                // name only.
                if (e.getMethodName().equals("rebuildUriList") && t.getKey().getState() == Thread.State.BLOCKED) {
                    return true;
                }
            }
        }
        return false;
    }
}
