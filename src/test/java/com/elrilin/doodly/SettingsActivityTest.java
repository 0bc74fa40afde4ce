package com.elrilin.doodly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @SuppressWarnings("deprecation")
    @Test
    public void storesChosenToolbarPositionWhereTheAppReadsIt() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceScreen screen = activity.getPreferenceScreen();
        // The loop below takes a preference's index as its list row, which holds while each of the
        // five preferences is one row.
        assertEquals(5, screen.getPreferenceCount());
        ListPreference toolbarPos = (ListPreference) activity.findPreference(SettingsActivity.TOOLBAR_POS_KEY);
        assertEquals(SettingsActivity.POS_RIGHT, toolbarPos.getValue());

        // the user opens the toolbar position and picks "Left"
        ListView list = activity.getListView();
        // Populating creates the list's child views, so getChildAt(row) returns a view.
        shadowOf(list).populateItems();
        int row = -1;
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (screen.getPreference(i) == toolbarPos) row = i;
        }
        list.performItemClick(list.getChildAt(row), row, row);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The item is picked by the index of the value "Left" among the preference's values.
        shadowOf(dialog).clickOnItem(toolbarPos.findIndexOfValue("Left"));
        // the pick posts the dialog's dismiss to its window, which Robolectric leaves queued
        dialog.dismiss();
        // Running the looper lets the queued dismiss and the preference write happen before the
        // read below.
        shadowOf(Looper.getMainLooper()).idle();

        // The default POS_RIGHT comes back if nothing was stored, so this fails when the pick was
        // not saved.
        assertEquals("Left", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(SettingsActivity.TOOLBAR_POS_KEY, SettingsActivity.POS_RIGHT));
    }
}
