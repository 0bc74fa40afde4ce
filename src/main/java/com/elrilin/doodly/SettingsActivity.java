/*
 * Shows the preference screen inflated from the preferences XML resource. It also exposes the
 * preference keys and the "Right" position value that other classes use to read the stored
 * settings.
 */
package com.elrilin.doodly;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import digital.homelife.powerdoodle.R;

public class SettingsActivity extends PreferenceActivity {
    public final static String TOOLBAR_POS_KEY = "pref_toolbar_pos";
    public final static String COLOR_CTL_POS_KEY = "pref_color_ctl_pos";
    public final static String USAGE_STATS_KEY = "pref_usage_stats";
    public final static String UI_MODE_KEY = "pref_ui_mode";
    public final static String BUTTON_CAPTIONS_KEY = "pref_button_captions";
    public final static String POS_RIGHT = "Right";

    /**
     * The suppression covers addPreferencesFromResource, a deprecated PreferenceActivity method.
     */
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		addPreferencesFromResource(R.xml.preferences);
    }
}
