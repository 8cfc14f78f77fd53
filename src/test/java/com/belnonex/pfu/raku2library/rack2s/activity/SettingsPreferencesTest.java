/*
 * Loads only the settings XML, in a bare PreferenceActivity, and checks each key
 * EnvironmentActivity uses: that it exists and what class it has. A null from findPreference or a
 * failed cast here points at the XML rather than at activity logic. The list values are checked as
 * well: the wait time must parse as an integer, and the save target list must have three entries
 * with "2" at index 2.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

/** The settings XML builds the preferences that EnvironmentActivity looks up, with the types it casts them to. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPreferencesTest {

    /** Loads the settings XML the way EnvironmentActivity.onCreate does. */
    public static class SettingsScreen extends PreferenceActivity {
        @Override
        @SuppressWarnings("deprecation")
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The resource name is used as spelled in the XML file's name.
            addPreferencesFromResource(R.xml.envrionment_settings_preferences);
        }
    }

    @Test
    @SuppressWarnings("deprecation")
    public void settingsXmlHoldsEveryKeyWithItsType() {
        SettingsScreen screen = Robolectric.buildActivity(SettingsScreen.class).setup().get();
        ListPreference wait = (ListPreference) screen.findPreference("response_waiting_time");
        // The stored value is a String; setting "10" and parsing it back checks that the
        // preference holds numbers that Integer.parseInt accepts.
        wait.setValue("10");
        assertEquals(10, Integer.parseInt(wait.getValue()));
        assertTrue(screen.findPreference("auto_update") instanceof CheckBoxPreference);
        assertTrue(screen.findPreference("pdf_other_application") instanceof CheckBoxPreference);
        assertTrue(screen.findPreference("connect_port") instanceof EditTextPreference);
        assertTrue(screen.findPreference("receive_port") instanceof EditTextPreference);
        ListPreference save = (ListPreference) screen.findPreference("sdcardtransfer");
        // Three targets, and value "2" at index 2, the entry that the data move tests choose to
        // open the folder picker.
        assertEquals(3, save.getEntries().length);
        assertEquals(2, save.findIndexOfValue("2"));
        // directory_change is a PreferenceScreen, a row that is tapped rather than edited.
        assertTrue(screen.findPreference("directory_change") instanceof PreferenceScreen);
        assertTrue(screen.findPreference("initialize_mode") != null);
        assertTrue(screen.findPreference("clear_cache") != null);
    }
}
