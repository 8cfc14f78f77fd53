/*
 * Robolectric tests of the settings screen, EnvironmentActivity, driven through the SettingsDriver
 * helpers. These helpers open the screen, pick list entries, toggle and type into preferences, and
 * press buttons on the alerts that follow. Each test starts from the Application that
 * PhoneHost.setUp returns. It then checks three things: the summaries shown, the values kept in
 * the "environment_setting" SharedPreferences, and the effects of the initialize and clear-cache
 * actions on files and on the list of files received from the PC.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import static com.belnonex.pfu.raku2library.rack2s.activity.SettingsDriver.alert;
import static com.belnonex.pfu.raku2library.rack2s.activity.SettingsDriver.awaitAlert;
import static com.belnonex.pfu.raku2library.rack2s.activity.SettingsDriver.choose;
import static com.belnonex.pfu.raku2library.rack2s.activity.SettingsDriver.click;
import static com.belnonex.pfu.raku2library.rack2s.activity.SettingsDriver.find;
import static com.belnonex.pfu.raku2library.rack2s.activity.SettingsDriver.openSettings;
import static com.belnonex.pfu.raku2library.rack2s.activity.SettingsDriver.press;
import static com.belnonex.pfu.raku2library.rack2s.activity.SettingsDriver.summary;
import static com.belnonex.pfu.raku2library.rack2s.activity.SettingsDriver.type;
import static com.belnonex.pfu.raku2library.rack2s.activity.SettingsDriver.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;

import com.belnonex.pfu.raku2library.rack2s.PhoneHost;
import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.file.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The settings screen, opened from the main screen's options menu. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = (Application) PhoneHost.setUp();
    }

    @Test
    public void settingsAreChangedAndKeptInEnvironmentSetting() throws Exception {
        ActivityController<EnvironmentActivity> controller = openSettings();
        EnvironmentActivity env = controller.get();
        // 58217 is the connect port shown before any change. It is shown again after initialize,
        // in initializeErasesTheDataAndTheSettings.
        assertEquals("58217", summary(env, "connect_port"));

        // Entry index 2 shows thirty seconds and is stored as the int 30.
        choose(env, "response_waiting_time", 2);
        assertEquals(env.getString(R.string.environment_settings_thirty_seconds), summary(env, "response_waiting_time"));
        click(env, "auto_update");
        type(env, "connect_port", "50000");
        type(env, "receive_port", "60000");
        click(env, "pdf_other_application");
        assertEquals("50000", summary(env, "connect_port"));
        // The stored values are read only after pause, the point by which the test expects the
        // screen to have written them.
        controller.pause();

        SharedPreferences pre = env.getSharedPreferences("environment_setting", 0);
        assertEquals(30, pre.getInt("response_waiting_time", 0));
        assertFalse(pre.getBoolean("auto_update", true));
        assertEquals(50000, pre.getInt("connect_port", 0));
        assertEquals(60000, pre.getInt("receive_port", 0));
        assertTrue(pre.getBoolean("pdf_other_application", false));
        // The connect port is what PreferenceAccessor reports as its send port.
        assertEquals(50000, PreferenceAccessor.getInstance(env).getInfo().getSendPort());

        // shown again the next time the screen opens
        controller.stop().destroy();
        // After the old screen is destroyed, a new one shows the stored values; the list
        // preference keeps its value as the string "30".
        env = Robolectric.buildActivity(EnvironmentActivity.class).setup().get();
        assertEquals("60000", summary(env, "receive_port"));
        assertEquals("30", ((ListPreference) find(env, "response_waiting_time")).getValue());
    }

    @Test
    public void portsOutside49152To65535AreRefused() throws Exception {
        EnvironmentActivity env = openSettings().get();
        // 49151 and 65536 lie one step outside the range, and "port" is not a number. Each one
        // brings up its own error alert and leaves the defaults, 58217 and 55264, unchanged.
        for (String bad : new String[] { "49151", "65536", "port" }) {
            type(env, "connect_port", bad);
            press(alert(R.string.err_msg_conn_port_number_incorrect), DialogInterface.BUTTON_POSITIVE);
            assertEquals("58217", summary(env, "connect_port"));
            type(env, "receive_port", bad);
            press(alert(R.string.err_msg_recv_port_number_incorrect), DialogInterface.BUTTON_POSITIVE);
            assertEquals("55264", summary(env, "receive_port"));
        }
        // Both ends of the range, 49152 and 65535, are accepted.
        type(env, "connect_port", "49152");
        assertEquals("49152", summary(env, "connect_port"));
        type(env, "receive_port", "65535");
        assertEquals("65535", summary(env, "receive_port"));
    }

    @Test
    public void initializeErasesTheDataAndTheSettings() throws Exception {
        ActivityController<EnvironmentActivity> controller = openSettings();
        EnvironmentActivity env = controller.get();
        type(env, "connect_port", "50000");
        // Pausing and resuming stores the port, so the check after initialize shows that the
        // stored key itself was removed.
        controller.pause().resume();
        // The data folder is the parent of getFilesDir; the memo and the trash folder lie below
        // it.
        File root = app.getFilesDir().getParentFile();
        File memo = new File(root, "files/Documents/Memos/m1/rk_memo.xml");
        write(memo, "<memo/>");
        File received = new File(PreferenceAccessor.getDataPath(app), "Invoices.zip");
        write(received, "PK");
        // The file is recorded as received with no host, so the count can later be seen to drop to
        // zero.
        assertTrue(FileManager.getInstance(app).addFile(app, received.getPath(), null));

        click(env, "initialize_mode");
        press(alert(R.string.SettingInitMsg), DialogInterface.BUTTON_POSITIVE);
        AlertDialog done = awaitAlert(R.string.environment_settings_initialize_finished);
        assertFalse(memo.exists());
        assertFalse(new File(root, "trash").exists());
        assertFalse(env.getSharedPreferences("environment_setting", 0).contains("connect_port"));
        assertEquals("58217", summary(env, "connect_port"));
        // the list of files received from the PC is gone with the databases
        assertEquals(0, FileManager.getInstance(app).getCountInDB());

        // OK returns to the main screen
        press(done, DialogInterface.BUTTON_POSITIVE);
        Intent main = shadowOf(env).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from tab 0.
        assertEquals(0, main.getIntExtra("CurrentTabIndex", -1));
    }

    @Test
    public void clearCacheEmptiesBothCacheFolders() throws Exception {
        EnvironmentActivity env = openSettings().get();
        // One file goes in the internal cache's view folder and one in the external cache's send
        // folder, so that both folders are checked.
        File preview = new File(app.getCacheDir(), "view/m1.pdf");
        write(preview, "%PDF");
        File sent = new File(app.getExternalCacheDir(), "send/rk_memoData/m1/rk_memo.xml");
        write(sent, "<memo/>");

        click(env, "clear_cache");
        press(alert(R.string.environment_settings_initialize_clear_cache_confirm), DialogInterface.BUTTON_POSITIVE);
        awaitAlert(R.string.environment_settings_initialize_clear_cache_finished);
        assertFalse(preview.exists());
        assertFalse(sent.exists());
    }
}
