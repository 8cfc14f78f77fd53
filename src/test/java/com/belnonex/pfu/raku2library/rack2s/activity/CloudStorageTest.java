package com.belnonex.pfu.raku2library.rack2s.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.belnonex.pfu.raku2library.rack2s.PhoneHost;
import com.belnonex.pfu.raku2library.rack2s.accessor.StorageAccessor;

import cloudstub.LocalDropbox;
import cloudstub.LocalSugarSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The Connection tab's cloud jobs, run as the app reaches them, against the local Dropbox and
 * SugarSync replacements on 127.0.0.1 serving a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {

	private static final String TOKEN = "token-of-alice";
	private static final String MAIL = "alice@example.com";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;
	private LocalDropbox dropbox;
	private LocalSugarSync sugarSync;

	@Before
	public void setUp() throws Exception {
		context = PhoneHost.setUp();
		File dropboxRoot = tmp.newFolder("dropbox");
		CloudTree.write(new File(dropboxRoot, "alice/Docs"));
		Files.writeString(new File(dropboxRoot, "alice.token").toPath(), TOKEN);
		File sugarSyncRoot = tmp.newFolder("sugarsync");
		CloudTree.write(new File(sugarSyncRoot, MAIL + "/Docs"));
		Files.writeString(new File(sugarSyncRoot, MAIL + ".password").toPath(), "secret");
		dropbox = new LocalDropbox(dropboxRoot, 0);
		sugarSync = new LocalSugarSync(sugarSyncRoot, 0);
		context.getSharedPreferences("environment_setting", 0).edit()
				.putString("dropbox_url", dropbox.getBaseUrl())
				.putString("sugarsync_url", sugarSync.getBaseUrl()).commit();
	}

	@After
	public void tearDown() {
		dropbox.stop();
		sugarSync.stop();
	}

	@Test
	public void browseADropboxStorageDownToItsBinders() throws Exception {
		com.belnonex.pfu.raku2library.rack2s.common.MyLog.setContext(context);
		StorageAccessor.getInstance(context).upsertSyncSouceByDB("dbid:alice", "Docs", "My Dropbox", TOKEN, "");
		MainActivity main = openConnectionTab();

		tap(main, 1);
		await(() -> tabContent(main) instanceof CloudLibraryListFragment);
		assertEquals("Library One", rowText(main, 0));
		tap(main, 0);
		await(() -> tabContent(main) instanceof CloudCabinetListFragment);
		assertEquals("Cabinet One", rowText(main, 0));
		tap(main, 0);
		await(() -> tabContent(main) instanceof CloudBinderListFragment);
		assertEquals("Binder - One", rowText(main, 0));
		assertEquals("Locked - Two", rowText(main, 1));

		tap(main, 0);
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageSwitcherActivity.class.getName(), viewer.getComponent().getClassName());
	}

	/** Taps a row of the list that the Connection tab shows. */
	private void tap(MainActivity main, int position) {
		ListView list = ((android.support.v4.app.Fragment) tabContent(main)).getView().findViewById(android.R.id.list);
		list.performItemClick(null, position, 0);
	}

	private String rowText(MainActivity main, int position) {
		ListView list = tabContent(main).getView().findViewById(android.R.id.list);
		android.view.View row = list.getAdapter().getView(position, null, list);
		return ((android.widget.TextView) row.findViewById(R.id.custom_row_text1)).getText().toString();
	}

	private MainActivity openConnectionTab() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(context, MainActivity.class).putExtra("CurrentTabIndex", 2)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private StorageFragment storageFragment(MainActivity main) {
		return (StorageFragment) tabContent(main);
	}

	private Fragment tabContent(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
	}

	/** Runs the main looper until the condition holds, while the app's workers go on. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}
}
