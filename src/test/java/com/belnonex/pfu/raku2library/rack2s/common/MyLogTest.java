/*
 * Checks the log file under the parent of filesDir at files/Documents/Caches/rk_Log.txt. It
 * expects header lines and one tab-separated line per error while logging is on, and no file once
 * log_mode is 0 in the default shared preferences. MainActivity has to be created before MyLog.e
 * is called.
 */
package com.belnonex.pfu.raku2library.rack2s.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.belnonex.pfu.raku2library.rack2s.PhoneHost;
import com.belnonex.pfu.raku2library.rack2s.activity.MainActivity;
import com.belnonex.pfu.raku2library.rack2s.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The log file that the app writes while logging is on. */
@RunWith(RobolectricTestRunner.class)
public class MyLogTest {

    private Application app;
    private File log;

    @Before
    public void setUp() throws Exception {
        // The value PhoneHost.setUp returns is used as the Application.
        app = (Application) PhoneHost.setUp();
        log = new File(app.getFilesDir().getParentFile(), "files/Documents/Caches/rk_Log.txt");
    }

    @Test
    public void errorsAreWrittenUnderAHeaderWhileLoggingIsOn() throws Exception {
        // the main screen hands MyLog its context
        Robolectric.buildActivity(MainActivity.class).create();
        // The format arguments fill %s, so the expected line reads "Failed to open m1.".
        MyLog.e("Test", "Failed to open %s.", "m1");
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text.startsWith(app.getString(R.string.environment_setting_sendlog_model) + " : "));
        assertTrue(text.contains(app.getString(R.string.build_version_name) + " : " + app.getString(R.string.build_version)));
        // The fields are separated by tabs and the line ends in CRLF; whatever comes before the
        // first tab is not checked.
        assertTrue(text.contains("\tTest\tFailed to open m1.\r\n"));

        // log_mode 0: logging is off
        log.delete();
        // commit writes synchronously, so the setting is stored before MyLog.e reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("log_mode", 0).commit();
        MyLog.e("Test", "not written");
        assertFalse(log.exists());
    }
}
