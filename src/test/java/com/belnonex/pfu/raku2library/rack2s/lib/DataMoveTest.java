/*
 * Tests moving all data between the app's data folder and the SD card through the settings screen,
 * plus the start-up resume or rollback of a move that stopped partway. setUp writes four files of
 * different extensions into the memo, storage and cache folders, so every extension change is
 * exercised. Each test drives the settings with SettingsDriver, waits with awaitAlert for the
 * completion or rollback message, then checks the files and the environment_setting keys. Removing
 * the source copy continues after the alert, so those checks poll with AppState.until instead of
 * asserting at once.
 */
package com.belnonex.pfu.raku2library.rack2s.lib;

import static com.belnonex.pfu.raku2library.rack2s.activity.SettingsDriver.alert;
import static com.belnonex.pfu.raku2library.rack2s.activity.SettingsDriver.awaitAlert;
import static com.belnonex.pfu.raku2library.rack2s.activity.SettingsDriver.choose;
import static com.belnonex.pfu.raku2library.rack2s.activity.SettingsDriver.idle;
import static com.belnonex.pfu.raku2library.rack2s.activity.SettingsDriver.openSettings;
import static com.belnonex.pfu.raku2library.rack2s.activity.SettingsDriver.press;
import static com.belnonex.pfu.raku2library.rack2s.activity.SettingsDriver.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.belnonex.pfu.raku2library.rack2s.AppState;
import com.belnonex.pfu.raku2library.rack2s.PhoneHost;
import com.belnonex.pfu.raku2library.rack2s.activity.EnvironmentActivity;
import com.belnonex.pfu.raku2library.rack2s.activity.MainActivity;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.activity.SelectSavePathActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

/** Moving all data between internal storage and the SD card, and resuming a move. */
@RunWith(RobolectricTestRunner.class)
public class DataMoveTest {

    private Application app;
    /**
     * The app's data folder, the parent of filesDir.
     */
    private File root;
    /**
     * The DocumentFiler folder on the card, where a move to the card puts the data by default.
     */
    private File sd;
    private File memo;

    @Before
    public void setUp() throws Exception {
        app = (Application) PhoneHost.setUp();
        root = app.getFilesDir().getParentFile();
        sd = new File(Environment.getExternalStorageDirectory(), "DocumentFiler");
        // Also used as a marker: when its folder is gone, the internal copy has been removed.
        memo = new File(root, "files/Documents/Memos/m1/rk_memo.xml");
        write(memo, "<memo/>");
        write(new File(root, "files/Documents/Memos/m1/photo.jpg"), "jpg");
        write(new File(root, "files/Documents/Storages/b1/PAGES/p1.jpeg"), "jpeg");
        write(new File(root, "files/Documents/Caches/Memos/m1/PAGES/1.jpg"), "page");
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences("environment_setting", 0);
    }

    private static ProgressDialog progress() {
        // All shown dialogs are searched, because the latest one is the completion alert rather
        // than the progress dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                return (ProgressDialog) dialog;
            }
        }
        throw new AssertionError("no progress dialog");
    }

    /** The data, with the hidden extensions of external storage, and the key that marks it. */
    private void assertMovedToTheSdCard() throws Exception {
        // Each extension is expected to change on the card: .xml to .rd3, .jpg to .rd2 and .jpeg
        // to .rd1.
        assertTrue(new File(sd, "files/Documents/Memos/m1/rk_memo.rd3").exists());
        assertTrue(new File(sd, "files/Documents/Memos/m1/photo.rd2").exists());
        assertTrue(new File(sd, "files/Documents/Storages/b1/PAGES/p1.rd1").exists());
        assertTrue(new File(sd, "files/Documents/Caches/Memos/m1/PAGES/1.rd2").exists());
        assertEquals(1, prefs().getInt("is_external_storage", 0));
        assertEquals(sd.getPath(), prefs().getString("storage_current_path", null));
        // The key file on the card must match the stored data_comparison_key, and
        // chkdataComparisonKey is expected to return 0 after a good move.
        String key = new String(Files.readAllBytes(new File(sd, ".comparison_key").toPath()), "UTF-8");
        assertEquals(prefs().getString("data_comparison_key", null), key);
        assertEquals(0, dataComparisonlib.chkdataComparisonKey(app));
        // the internal copy is removed in the background
        AppState.until(() -> !memo.getParentFile().exists());
    }

    /** Picks the SD card in the settings and confirms the move. */
    private static void chooseTheSdCard(EnvironmentActivity env) {
        choose(env, "sdcardtransfer", 1);
        // The confirmation is formatted with the from and to names, here entries 0 and 1 of the
        // save path array.
        String[] entries = env.getResources().getStringArray(R.array.save_path_dialog_entries);
        press(alert(env.getString(R.string.environment_settings_transfer_confirm, entries[0], entries[1])),
                DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void movingToTheSdCardCopiesEverythingWithProgressAndANewComparisonKey() throws Exception {
        EnvironmentActivity env = openSettings().get();
        chooseTheSdCard(env);

        AlertDialog done = awaitAlert(R.string.msg_transfer_complete);
        ProgressDialog progress = progress();
        // one step a file, and one to finish
        assertTrue(progress.getMax() > 4);
        assertEquals(progress.getMax(), progress.getProgress());
        assertMovedToTheSdCard();

        // OK returns to the main screen
        press(done, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(),
                shadowOf(env).getNextStartedActivity().getComponent().getClassName());

        // and back to internal storage, with the usual extensions
        choose(env, "sdcardtransfer", 0);
        // The confirmation for the move back names save_path_storage and save_path_system rather
        // than the array entries.
        press(alert(env.getString(R.string.environment_settings_transfer_confirm, env.getString(R.string.save_path_storage),
                env.getString(R.string.save_path_system))), DialogInterface.BUTTON_POSITIVE);
        awaitAlert(R.string.msg_transfer_complete);
        assertTrue(memo.exists());
        assertTrue(new File(root, "files/Documents/Storages/b1/PAGES/p1.jpeg").exists());
        // A default of -1 makes a missing key fail instead of passing as 0.
        assertEquals(0, prefs().getInt("is_external_storage", -1));
        AppState.until(() -> !sd.exists());
    }

    @Test
    public void aMoveThatDoesNotFitCanBeCancelledAndIsRolledBack() throws Exception {
        EnvironmentActivity env = openSettings().get();
        // the SD card is full
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
        chooseTheSdCard(env);

        AlertDialog full = awaitAlert(R.string.msg_transfer_capacity_failed);
        // the user cancels the move while its message is up
        progress().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        press(full, DialogInterface.BUTTON_POSITIVE);

        awaitAlert(R.string.msg_transfer_delete);
        assertTrue(memo.exists());
        AppState.until(() -> !sd.exists());
        // All three keys must be back at 0: no move is pending and the data is internal.
        assertEquals(0, prefs().getInt("transfer_status", -1));
        assertEquals(0, prefs().getInt("is_external_storage", -1));
        assertEquals(0, prefs().getInt("is_external_storage_next", -1));
    }

    @Test
    public void aFolderChosenWhileTheDataIsOnTheSdCardIsWhereItMoves() throws Exception {
        // Puts the data on the card already: a file, the key file and preferences that point at
        // the card with a matching key.
        write(new File(sd, "files/Documents/Memos/m1/rk_memo.rd3"), "<memo/>");
        write(new File(sd, ".comparison_key"), "key");
        prefs().edit().putInt("is_external_storage", 1).putInt("is_external_storage_next", 1)
                .putString("storage_current_path", sd.getPath()).putString("data_comparison_key", "key").commit();
        File docs = new File(Environment.getExternalStorageDirectory(), "Docs");
        docs.mkdirs();
        EnvironmentActivity env = openSettings().get();
        // Entry 2 opens the folder picker instead of a confirmation.
        choose(env, "sdcardtransfer", 2);
        // the folder picker answers with the folder (SelectSavePathActivityTest works it)
        ShadowActivity.IntentForResult request = shadowOf(env).getNextStartedActivityForResult();
        assertEquals(SelectSavePathActivity.class.getName(), request.intent.getComponent().getClassName());
        // SAVE_PATH is relative to the card root; the confirmation then names the full path
        // docs.getPath().
        shadowOf(env).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SAVE_PATH", "/Docs"));
        press(alert(env.getString(R.string.environment_settings_transfer_confirm, env.getString(R.string.save_path_storage),
                docs.getPath())), DialogInterface.BUTTON_POSITIVE);

        awaitAlert(R.string.msg_transfer_complete);
        assertTrue(new File(docs, "DocumentFiler/files/Documents/Memos/m1/rk_memo.rd3").exists());
        // The data lands in Docs/DocumentFiler, and storage_current_path follows it there.
        assertEquals(new File(docs, "DocumentFiler").getPath(), prefs().getString("storage_current_path", null));
        assertEquals(0, dataComparisonlib.chkdataComparisonKey(app));
        // The old DocumentFiler folder at the card root is removed afterwards.
        AppState.until(() -> !sd.exists());
    }

    /** A move to the SD card that stopped after part of the copy (transfer_status 2). */
    private MainActivity startAfterAnInterruptedMove() throws Exception {
        write(new File(sd, "files/Documents/Memos/m1/rk_memo.rd3"), "<me");
        // transfer_status 2, with the data still internal and the card as the next target,
        // describes a move to the card that stopped partway.
        prefs().edit().putInt("transfer_status", 2).putInt("is_external_storage", 0)
                .putInt("is_external_storage_next", 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The workers are joined so that the start-up check has raised its msg_transfer_restart
        // alert before a test looks for it.
        AppState.joinWorkers();
        return main;
    }

    @Test
    public void anInterruptedMoveIsFinishedWhenTheAppStarts() throws Exception {
        startAfterAnInterruptedMove();
        press(alert(R.string.msg_transfer_restart), DialogInterface.BUTTON_POSITIVE);
        awaitAlert(R.string.msg_transfer_complete);
        assertMovedToTheSdCard();
        assertEquals("<memo/>", new String(Files.readAllBytes(new File(sd, "files/Documents/Memos/m1/rk_memo.rd3").toPath()), "UTF-8"));
    }

    @Test
    public void anInterruptedMoveRefusedWhenTheAppStartsIsRolledBack() throws Exception {
        startAfterAnInterruptedMove();
        // Refusing the resume triggers the rollback: the card copy is deleted and the status and
        // target are reset to 0.
        press(alert(R.string.msg_transfer_restart), DialogInterface.BUTTON_NEGATIVE);
        awaitAlert(R.string.msg_transfer_delete);
        AppState.until(() -> !sd.exists());
        assertTrue(memo.exists());
        assertEquals(0, prefs().getInt("transfer_status", -1));
        assertEquals(0, prefs().getInt("is_external_storage_next", -1));
    }
}
