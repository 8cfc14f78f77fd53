/*
 * Drives the folder picker under Robolectric against folders made on the external storage
 * directory, and checks its listing, its navigation, the result it returns to the settings screen
 * and the checks its OK button runs. setUp builds the folder tree before each test, and open()
 * starts the picker with its AsyncTask work run inline, then drains the main looper. Rows and the
 * path view are only filled after that drain. For the same reason enter, ok and every back or home
 * click also idle the main looper before anything is read. The first test goes on from the
 * picker's result to a real move to the SD card, so it covers the whole path from the settings row
 * to the data on the card.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.pfu.raku2library.rack2s.PhoneHost;
import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Picking the folder on the SD card that the data moves to. */
@RunWith(RobolectricTestRunner.class)
public class SelectSavePathActivityTest {

    /**
     * Root of external storage as Robolectric reports it; expected paths are built from it, e.g.
     * sd.getPath() + "/Docs".
     */
    private File sd;

    @Before
    public void setUp() throws Exception {
        PhoneHost.setUp();
        sd = Environment.getExternalStorageDirectory();
        // mkdirs also creates Docs, so Docs holds exactly one subfolder, Scans; the first test
        // relies on this when it expects the rows inside Docs to be just ["Scans"].
        new File(sd, "Docs/Scans").mkdirs();
        new File(sd, "Photos").mkdirs();
        // A dot folder, so a test can check that names starting with "." are left out of the
        // listing.
        new File(sd, ".hidden").mkdirs();
        // A folder inside a directory named like the app's data folder; OK on it is expected to be
        // refused with err_transfer_pathchk_used.
        new File(sd, "DocumentFiler/databases").mkdirs();
        // Makes Old look as if it already holds the app's data, so OK on Old is expected to ask
        // chk_transfer_delete first.
        new File(sd, "Old/DocumentFiler").mkdirs();
    }

    private SelectSavePathActivity open() {
        // the intent EnvironmentActivity sends for directory_change
        return open(new Intent(RuntimeEnvironment.getApplication(), SelectSavePathActivity.class));
    }

    private SelectSavePathActivity open(Intent intent) {
        // the folder listing runs at once; its result still goes through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() runs create, start and resume, so the listing has been started by the time the
        // looper is drained.
        SelectSavePathActivity picker = Robolectric.buildActivity(SelectSavePathActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private static ListView list(Activity picker) {
        return (ListView) picker.findViewById(R.id.FileListView01);
    }

    private static String path(Activity picker) {
        return ((TextView) picker.findViewById(R.id.pathView)).getText().toString();
    }

    /** The folder names that the rows show. */
    private static List<String> rows(Activity picker) {
        ListView rows = list(picker);
        List<String> names = new ArrayList<String>();
        // Each row view is built fresh from the adapter with getView(i, null, rows), so the names
        // do not depend on which rows the ListView has laid out.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            names.add(((TextView) row.findViewById(R.id.folder_text)).getText().toString());
        }
        return names;
    }

    /** Taps the row that names the folder. */
    private static void enter(Activity picker, String name) {
        // The row index is passed as both position and id; if the folder is missing, the name
        // becomes the assertion message, so the failure says which folder was not listed.
        int i = rows(picker).indexOf(name);
        assertTrue(name, i >= 0);
        list(picker).performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void ok(Activity picker) {
        picker.findViewById(R.id.move).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFolderPickedFromTheSettingsIsWhereTheDataMoves() throws Exception {
        // The memo sits under the parent of filesDir, so the move at the end of this test has a
        // file to carry; it is expected back as Docs/DocumentFiler/.../rk_memo.rd3.
        File memo = new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(),
                "files/Documents/Memos/m1/rk_memo.xml");
        SettingsDriver.write(memo, "<memo/>");
        EnvironmentActivity env = SettingsDriver.openSettings().get();
        SettingsDriver.click(env, "directory_change");
        ShadowActivity.IntentForResult request = shadowOf(env).getNextStartedActivityForResult();
        SelectSavePathActivity picker = open(request.intent);

        // visible folders of the SD card, sorted
        List<String> names = rows(picker);
        // Checking Docs >= 0 first keeps a missing Docs (index -1) from passing the ordering
        // check.
        assertTrue(names.indexOf("Docs") >= 0 && names.indexOf("Docs") < names.indexOf("Photos"));
        assertFalse(names.contains(".hidden"));
        enter(picker, "Docs");
        assertEquals(sd.getPath() + "/Docs", path(picker));
        assertTrue(picker.findViewById(R.id.back).isEnabled());
        enter(picker, "Scans");
        // Back goes up one level, here from Docs/Scans to Docs, which the path and the rows then
        // confirm.
        picker.findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sd.getPath() + "/Docs", path(picker));
        assertEquals(Arrays.asList("Scans"), rows(picker));

        ok(picker);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result intent to the settings screen; the stored path is relative to
        // the card root, so picking sd/Docs stores "/Docs".
        shadowOf(env).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("/Docs", PreferenceAccessor.getInstance(env).getInfo().getStorageUserPath());

        // moving to the SD card now puts the data in that folder
        SettingsDriver.choose(env, "sdcardtransfer", 1);
        SettingsDriver.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        SettingsDriver.awaitAlert(R.string.msg_transfer_complete);
        assertTrue(new File(sd, "Docs/DocumentFiler/files/Documents/Memos/m1/rk_memo.rd3").exists());
    }

    @Test
    public void aSavedFolderThatIsGoneOpensTheCardWithoutAnError() {
        PreferenceAccessor pa = PreferenceAccessor.getInstance(RuntimeEnvironment.getApplication());
        // A saved folder that does not exist on the card; the picker is expected to fall back to
        // the card root without showing an alert.
        pa.getInfo().setStorageUserPath("/Gone");
        pa.savePreferenceInfo();
        SelectSavePathActivity picker = open();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(sd.getPath(), path(picker));
        assertTrue(rows(picker).contains("Photos"));
    }

    @Test
    public void okRefusesTheAppsOwnFolderAndAnUnwritableOneAndAsksBeforeReusingData() {
        SelectSavePathActivity picker = open();
        // The resource name is used as it is spelled in the resources.
        String title = picker.getString(R.string.environment_settings_saveoption_save_path_cusotm);

        // a folder inside the app's own data folder
        enter(picker, "DocumentFiler");
        enter(picker, "databases");
        ok(picker);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(alert).getTitle().toString());
        assertEquals(picker.getString(R.string.err_transfer_pathchk_used), shadowOf(alert).getMessage().toString());
        assertFalse(picker.isFinishing());
        // The alert is dismissed before the next case, so the next getLatestAlertDialog call sees
        // a new dialog rather than this one.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // a folder that can't be written to (here: gone from the card since it was listed)
        picker.findViewById(R.id.home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        enter(picker, "Photos");
        // Photos is deleted after it was listed and entered, so the picker still shows it while OK
        // finds it gone; it is empty, so delete succeeds.
        new File(sd, "Photos").delete();
        ok(picker);
        assertEquals(picker.getString(R.string.err_transfer_pathchk_write),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(picker.isFinishing());

        // a folder that already holds the app's data: asks first, OK takes it
        picker.findViewById(R.id.home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        enter(picker, "Old");
        ok(picker);
        alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(picker.getString(R.string.chk_transfer_delete), shadowOf(alert).getMessage().toString());
        assertFalse(picker.isFinishing());
        // Accepting the question finishes the picker with RESULT_OK and SAVE_PATH "/Old", again
        // relative to the card root.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("/Old", shadowOf(picker).getResultIntent().getStringExtra("SAVE_PATH"));
    }
}
