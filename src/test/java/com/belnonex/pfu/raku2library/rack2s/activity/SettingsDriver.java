/*
 * Static helpers that work the settings screen as a user would, shared by the data move and folder
 * picker tests. openSettings must come first: it builds MainActivity, drains the main looper,
 * calls AppState.joinWorkers and then opens EnvironmentActivity with the intent that the menu item
 * started. click finds a preference's row in the root adapter and taps it, and choose and type
 * build on it to work the dialog that the preference opens. Every helper that taps ends with idle,
 * so dialogs and posted work are in place before the next assertion. alert checks the latest
 * alert's message at once, while awaitAlert keeps running until that message shows.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.ListAdapter;

import com.belnonex.pfu.raku2library.rack2s.AppState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** For the tests: works the settings screen as the user does, from the main screen's menu. */
public final class SettingsDriver {

    /**
     * Private constructor: only the static helpers are used.
     */
    private SettingsDriver() {
    }

    /** The main screen, then its menu_settings. */
    public static ActivityController<EnvironmentActivity> openSettings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The looper is drained and the workers joined before the menu is clicked, so the main
        // screen's start-up work does not overlap the settings screen.
        idle();
        AppState.joinWorkers();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails here if the menu item started some other screen, instead of later with a confusing
        // cast or lookup error.
        assertEquals(EnvironmentActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<EnvironmentActivity> settings = Robolectric.buildActivity(EnvironmentActivity.class, intent).setup();
        idle();
        return settings;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the preference's row in the settings list. */
    @SuppressWarnings("deprecation")
    public static void click(EnvironmentActivity env, String key) {
        Preference preference = env.findPreference(key);
        ListAdapter rows = env.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are matched by identity with the object that findPreference returned; the
            // matching index i is the list row, so performItemClick(null, i, i) taps that row. If
            // no row matches, the loop ends and an AssertionError names the key.
            if (rows.getItem(i) == preference) {
                env.getListView().performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Opens a list preference and taps the entry. */
    public static void choose(EnvironmentActivity env, String key, int entry) {
        click(env, key);
        // getDialog returns the dialog that click just opened; it is cast to AlertDialog to reach
        // its list, and entry is an index into it, e.g. 1 for the SD card in sdcardtransfer.
        AlertDialog dialog = (AlertDialog) ((DialogPreference) find(env, key)).getDialog();
        dialog.getListView().performItemClick(null, entry, entry);
        idle();
    }

    /** Opens a text preference, types the text and taps OK. */
    public static void type(EnvironmentActivity env, String key, String text) {
        click(env, key);
        EditTextPreference preference = (EditTextPreference) find(env, key);
        // The text must be in the EditText before OK, because the preference reads it when the
        // positive button is handled.
        preference.getEditText().setText(text);
        press(preference.getDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * which is one of the DialogInterface.BUTTON_* constants; the cast requires an AlertDialog.
     */
    public static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    @SuppressWarnings("deprecation")
    public static Preference find(EnvironmentActivity env, String key) {
        return env.findPreference(key);
    }

    public static String summary(EnvironmentActivity env, String key) {
        // String.valueOf turns a null summary into "null" instead of throwing.
        return String.valueOf(find(env, key).getSummary());
    }

    /** The latest alert, which must show this message. */
    public static AlertDialog alert(int message) {
        return alert(RuntimeEnvironment.getApplication().getString(message));
    }

    public static AlertDialog alert(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Comparing through String.valueOf makes a missing message fail as "null" with a readable
        // diff.
        assertEquals(message, String.valueOf(shadowOf(dialog).getMessage()));
        return dialog;
    }

    public static void write(File file, String text) throws Exception {
        // Parent folders are created first; an existing file is overwritten.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** Runs the main looper until the latest alert shows this message, and returns it. */
    public static AlertDialog awaitAlert(final int message) throws Exception {
        // The condition also requires the dialog to be showing, so an earlier alert with the same
        // message that is already dismissed is not taken; the message id is resolved through the
        // dialog's own context.
        AppState.until(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && dialog.getContext().getString(message)
                    .equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
