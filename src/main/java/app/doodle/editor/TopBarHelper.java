package app.doodle.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.core.AppActivity;
import app.core.Lifecycle;
import app.util.ResourceUtils;
import app.util.Utf8Codec;

/**
 * Install record and the rate and upgrade prompt schedule, kept in the "main_prefs" preferences.
 * Marking upgraded only silences the upgrade prompt; it unlocks nothing.
 */
final class TopBarHelper implements Lifecycle {
    /**
     * 86,400,000 ms, so the rate delay is 259,200,000 ms and the upgrade delay 604,800,000 ms.
     */
    private static final long DAY_MS = 24L * 60L * 60L * 1000L;
    /** Days after install before the first rate prompt, and between two prompts. **/
    private static final long RATE_DELAY_MS = 3 * DAY_MS;
    private static final long UPGRADE_DELAY_MS = 7 * DAY_MS;

    private static final String RATED_KEY = "rated";
    private static final String UPGRADED_KEY = "upgraded";
    private static final String RATE_SHOWN_TS_KEY = "rate_shown_ts";
    private static final String UPGRADE_SHOWN_TS_KEY = "upgrade_shown_ts";

    private final DoodleEditor app;

    TopBarHelper(final DoodleEditor app) {
        this.app = app;
    }

    private SharedPreferences getPrefs() {
        return app.getActivity().getSharedPreferences(DoodleEditor.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate2(final Bundle savedInstanceState) {
        final AppActivity activity = app.getActivity();
        final SharedPreferences prefs = getPrefs();
        final SharedPreferences.Editor editor = prefs.edit();
        // These stay empty and zero when the package can't be looked up.
        String versionName = "";
        int versionCode = 0;
        try {
            final PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Version stays unknown.
        }
        final long now = System.currentTimeMillis();
        // Install id, time and version are written only on the first run. The latest values are
        // written on every create.
        if (!prefs.contains(DoodleEditor.INSTALL_ID_KEY)) {
            editor.putString(DoodleEditor.INSTALL_ID_KEY, Utf8Codec.encodeBase64(ResourceUtils.randomUuidBytes(), 0, 16));
            editor.putLong(DoodleEditor.INSTALL_TS_KEY, now);
            editor.putString(DoodleEditor.INSTALL_VER_NAME_KEY, versionName);
            editor.putInt(DoodleEditor.INSTALL_VER_CODE_KEY, versionCode);
        }
        editor.putLong(DoodleEditor.LATEST_TS_KEY, now);
        editor.putString(DoodleEditor.LATEST_VER_NAME_KEY, versionName);
        editor.putInt(DoodleEditor.LATEST_VER_CODE_KEY, versionCode);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // isDue sees these values straight away.
        editor.apply();
    }

    private boolean isDue(final String doneKey, final String shownKey, final long delay) {
        final SharedPreferences prefs = getPrefs();
        if (prefs.getBoolean(doneKey, false)) {
            return false;
        }
        final long now = System.currentTimeMillis();
        // Installed on day 0 and never shown: the shown time defaults to 0, so since is the
        // install time and the rate prompt is due from day 3. Shown on day 10, it is due again
        // from day 13. A missing install time counts from now, so nothing is due.
        final long since = Math.max(prefs.getLong(DoodleEditor.INSTALL_TS_KEY, now), prefs.getLong(shownKey, 0L));
        // A clock set back before since gives a negative difference, so nothing is due.
        return now - since >= delay;
    }

    boolean shouldShowRatePrompt() {
        return isDue(RATED_KEY, RATE_SHOWN_TS_KEY, RATE_DELAY_MS);
    }

    boolean shouldShowUpgradePrompt() {
        return isDue(UPGRADED_KEY, UPGRADE_SHOWN_TS_KEY, UPGRADE_DELAY_MS);
    }

    void markRatePromptShown() {
        getPrefs().edit().putLong(RATE_SHOWN_TS_KEY, System.currentTimeMillis()).apply();
    }

    void markUpgradePromptShown() {
        getPrefs().edit().putLong(UPGRADE_SHOWN_TS_KEY, System.currentTimeMillis()).apply();
    }

    void markRated() {
        // Once this is set, the rate prompt is never due again, whatever the shown times.
        getPrefs().edit().putBoolean(RATED_KEY, true).apply();
    }

    void markUpgraded() {
        getPrefs().edit().putBoolean(UPGRADED_KEY, true).apply();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }
}
