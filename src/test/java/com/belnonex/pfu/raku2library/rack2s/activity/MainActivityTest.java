/*
 * Robolectric tests of the main screen: its three action-bar tabs, the exit dialog on Back, the
 * removal of leftover files at start-up, and the check of a comparison key file against
 * preferences. Each test starts from PhoneHost.setUp and uses launch, which runs the full activity
 * set-up and then idles the main looper so work posted during creation has run before any
 * assertion.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.belnonex.pfu.raku2library.rack2s.PhoneHost;
import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.bean.PreferenceInfo;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app shell: tabs, the exit confirmation, the start-up clean-up and the data-comparison guard. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Context context;

	@Before
	public void setUp() {
		context = PhoneHost.setUp();
	}

	private ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void movesBetweenTheThreeTabsAndKeepsTheIndex() {
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		// Three tabs, and the third (index 2) is titled with the Connection string.
		assertEquals(3, activity.getActionBar().getTabCount());
		assertEquals(context.getString(R.string.Connection), activity.getActionBar().getTabAt(2).getText());

		activity.getActionBar().setSelectedNavigationItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Selecting a tab replaces the fragment in the tab content area once the looper idles:
		// index 1 shows MemoFragment and index 2 shows StorageFragment.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent) instanceof MemoFragment);
		activity.getActionBar().setSelectedNavigationItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent) instanceof StorageFragment);
		// Pausing writes the selected tab index to preferences; a fresh launch reads it and
		// selects tab 2 again.
		controller.pause();
		assertEquals(2, PreferenceAccessor.getInstance(context).getInfo().getCurrentTabIndex());

		MainActivity again = launch().get();
		assertEquals(2, again.getActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void backAsksBeforeClosing() {
		MainActivity activity = launch().get();

		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.confirmExitApplication), shadowOf(dialog).getMessage().toString());
		// The negative button dismisses the dialog and keeps the activity running; only the
		// positive button finishes it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void startUpRemovesTheTrashAndTheCloudCache() throws Exception {
		// A file in a trash folder next to the files directory, and a download zip in the external
		// cache's receive folder, both made before launch.
		File trash = new File(context.getFilesDir().getParent(), "trash/old");
		File download = new File(context.getExternalCacheDir(), "receive/downloadData.zip");
		assertTrue(trash.getParentFile().mkdirs() && trash.createNewFile());
		assertTrue(download.getParentFile().mkdirs() && download.createNewFile());

		launch();
		// The clean-up finishes after launch returns, so the test polls for up to five seconds
		// (100 checks 50 ms apart) until both are gone.
		for (int i = 0; i < 100 && (trash.getParentFile().exists() || download.exists()); i++) {
			Thread.sleep(50);
		}
		assertFalse(trash.getParentFile().exists());
		assertFalse(download.exists());
	}

	@Test
	public void aForeignComparisonKeyStopsTheStart() throws Exception {
		PreferenceAccessor accessor = PreferenceAccessor.getInstance(context);
		PreferenceInfo info = accessor.getInfo();
		String root = Environment.getExternalStorageDirectory().getPath();
		// Save option 1, with the storage path at the external storage root and this phone's key,
		// is written to preferences before launch.
		info.setSaveOption(1);
		info.setStorageCurrentPath(root);
		info.setdataComparisonKey("key of this phone");
		accessor.savePreferenceInfo();
		// The key file in the app's folder under that root holds a different key, so start-up
		// finds the keys do not match.
		File key = new File(root + CommonUtil.makeFolderName(context, ""), ".comparison_key");
		key.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(key)) {
			out.write("key of another phone".getBytes("UTF-8"));
		}

		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message names the app's folder with a trailing slash.
		String folder = root + CommonUtil.makeFolderName(context, "") + "/";
		assertEquals(context.getString(R.string.msg_comparison_init_failed, folder),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}
}
