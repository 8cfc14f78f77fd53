package com.belnonex.pfu.raku2library.rack2s.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListAdapter;

import com.belnonex.pfu.raku2library.rack2s.AppState;
import com.belnonex.pfu.raku2library.rack2s.PhoneHost;
import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** G1-G4, G7, G8: the settings screen, opened from the main screen's options menu. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = (Application) PhoneHost.setUp();
        AppState.reset();
    }

    /** The main screen, then its menu_settings. */
    static ActivityController<EnvironmentActivity> openSettings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        AppState.joinWorkers();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EnvironmentActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<EnvironmentActivity> settings = Robolectric.buildActivity(EnvironmentActivity.class, intent).setup();
        idle();
        return settings;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the preference's row in the settings list. */
    @SuppressWarnings("deprecation")
    static void click(EnvironmentActivity env, String key) {
        Preference preference = env.findPreference(key);
        ListAdapter rows = env.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == preference) {
                env.getListView().performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Opens a list preference and taps the entry. */
    static void choose(EnvironmentActivity env, String key, int entry) {
        click(env, key);
        AlertDialog dialog = (AlertDialog) ((DialogPreference) find(env, key)).getDialog();
        dialog.getListView().performItemClick(null, entry, entry);
        idle();
    }

    /** Opens a text preference, types the text and taps OK. */
    static void type(EnvironmentActivity env, String key, String text) {
        click(env, key);
        EditTextPreference preference = (EditTextPreference) find(env, key);
        preference.getEditText().setText(text);
        press(preference.getDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    @SuppressWarnings("deprecation")
    static Preference find(EnvironmentActivity env, String key) {
        return env.findPreference(key);
    }

    static String summary(EnvironmentActivity env, String key) {
        return String.valueOf(find(env, key).getSummary());
    }

    /** The latest alert, which must show this message. */
    static AlertDialog alert(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(dialog.getContext().getString(message), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void settingsAreChangedAndKeptInEnvironmentSetting() throws Exception {
        ActivityController<EnvironmentActivity> controller = openSettings();
        EnvironmentActivity env = controller.get();
        assertEquals("58217", summary(env, "connect_port"));

        choose(env, "response_waiting_time", 2);
        assertEquals(env.getString(R.string.environment_settings_thirty_seconds), summary(env, "response_waiting_time"));
        click(env, "auto_update");
        type(env, "connect_port", "50000");
        type(env, "receive_port", "60000");
        click(env, "pdf_other_application");
        assertEquals("50000", summary(env, "connect_port"));
        controller.pause();

        SharedPreferences pre = env.getSharedPreferences("environment_setting", 0);
        assertEquals(30, pre.getInt("response_waiting_time", 0));
        assertFalse(pre.getBoolean("auto_update", true));
        assertEquals(50000, pre.getInt("connect_port", 0));
        assertEquals(60000, pre.getInt("receive_port", 0));
        assertTrue(pre.getBoolean("pdf_other_application", false));
        assertEquals(50000, PreferenceAccessor.getInstance(env).getInfo().getSendPort());

        // shown again the next time the screen opens
        controller.stop().destroy();
        env = Robolectric.buildActivity(EnvironmentActivity.class).setup().get();
        assertEquals("60000", summary(env, "receive_port"));
        assertEquals("30", ((ListPreference) find(env, "response_waiting_time")).getValue());
    }

    @Test
    public void portsOutside49152To65535AreRefused() throws Exception {
        EnvironmentActivity env = openSettings().get();
        for (String bad : new String[] { "49151", "65536", "port" }) {
            type(env, "connect_port", bad);
            press(alert(R.string.err_msg_conn_port_number_incorrect), DialogInterface.BUTTON_POSITIVE);
            assertEquals("58217", summary(env, "connect_port"));
            type(env, "receive_port", bad);
            press(alert(R.string.err_msg_recv_port_number_incorrect), DialogInterface.BUTTON_POSITIVE);
            assertEquals("55264", summary(env, "receive_port"));
        }
        type(env, "connect_port", "49152");
        assertEquals("49152", summary(env, "connect_port"));
        type(env, "receive_port", "65535");
        assertEquals("65535", summary(env, "receive_port"));
    }
}
