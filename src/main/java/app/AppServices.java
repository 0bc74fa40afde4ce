package app;

import android.content.res.AssetManager;

import app.core.AppActivity;
import app.doodle.editor.ChangeNotifier;
import app.doodle.editor.DoodleEditor;
import app.editor.effects.controls.FilterIconCache;
import app.font.manager.FontManager;
import app.image.filter.FilterEffects;
import app.net.message.ColorSet;
import app.sketch.local.Document;
import app.ui.toolbar.PaneManager;

/**
 * The running editor, for views that are not handed it. AppActivity attaches itself in onCreate
 * and detaches in onDestroy; every answer comes from the DoodleEditor the activity holds.
 */
public final class AppServices {

    /**
     * Null until attach and again after detach; then every getter below throws
     * NullPointerException, since each one dereferences it.
     */
    private static AppActivity activity;

    /**
     * Only static members, so no instance is ever made.
     */
    private AppServices() {
    }

    public static synchronized void attach(final AppActivity activity) {
        AppServices.activity = activity;
    }

    public static synchronized void detach() {
        activity = null;
    }

    /**
     * Read at each call, so an activity whose controller is not the editor can still attach.
     */
    private static DoodleEditor editor() {
        // A controller of another type fails here with ClassCastException at the getter call, not
        // at attach.
        return (DoodleEditor) activity.getAppController();
    }

    public static ChangeNotifier getNotifier() {
        return editor().getTaskListener();
    }

    public static FontManager getFontManager() {
        return editor().getFontManager();
    }

    public static FilterIconCache getFilterIcons() {
        return editor().getTipsHelper();
    }

    public static FilterEffects getImageCache() {
        return editor().getImageStore();
    }

    public static ColorSet getSelectedProfile() {
        return editor().getCurrentDocument();
    }

    public static ColorSet getDefaultProfile() {
        return editor().createDefaultDocument();
    }

    public static Document getCurrentDocument() {
        return editor().getHistoryManager();
    }

    public static int[] getGradientColors(final int index) {
        return editor().getPresetColors(index);
    }

    public static PaneManager getMultiPane() {
        return editor().getMultiPane();
    }

    /**
     * Goes to the activity itself, so it works whatever the controller's type, though it still
     * needs an attached activity.
     */
    public static AssetManager getAssets() {
        return activity.getAssets();
    }

    public static boolean isLandscape() {
        return editor().isLandscape();
    }

    public static boolean isCompactLayout() {
        return editor().isCompactLayout();
    }

    public static boolean isLargeScreen() {
        return editor().isAutoTablet();
    }

    public static boolean isEditFullscreen() {
        return editor().isEditFullscreen();
    }

    public static boolean isRightToolbar() {
        return editor().isRightToolbar();
    }

    /**
     * The premium state sets these bits: limited mode unlocks fewer.
     */
    public static boolean isUnlocked(final int mode) {
        return editor().isPaneAvailable(mode);
    }

    public static boolean isSupported(final int option) {
        return editor().isEffectAvailable(option);
    }

    public static void showUpgradeDialog() {
        editor().showColorDialog();
    }
}
