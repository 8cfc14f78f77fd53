/*
 * Exercises the Connection tab's cloud storage screens against local Dropbox and SugarSync
 * servers, each serving a tree that CloudTree writes into a temporary folder. setUp points the app
 * at those servers through the environment_setting preferences. Each test either registers
 * storages directly through StorageAccessor or walks the setting, sign-in and folder-picker
 * activities, then checks what StorageAccessor holds. Because the app's network work runs on its
 * own threads, await idles the main looper and sleeps until a condition holds, and nextDialog
 * waits for a new, showing alert that is not a progress dialog. tearDown stops both servers after
 * each test.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.pfu.raku2library.rack2s.PhoneHost;
import com.belnonex.pfu.raku2library.rack2s.accessor.CabinetAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.StorageAccessor;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItemView;
import com.belnonex.pfu.raku2library.rack2s.bean.db.SyncSourceInfo;
import com.belnonex.pfu.raku2library.rack2s.host.LocalDropbox;
import com.belnonex.pfu.raku2library.rack2s.host.LocalSugarSync;
import com.dropbox.core.android.AuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The Connection tab's cloud jobs, run as the app reaches them, against the local Dropbox and
 * SugarSync replacements on 127.0.0.1 serving a temporary folder (see {@link CloudTree}).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {

	/**
	 * setUp writes this to the Dropbox account's token file, and storages registered directly
	 * reuse it as their access token.
	 */
	private static final String TOKEN = "token-of-alice";
	/**
	 * The SugarSync account: setUp names both its folder and its password file after it, and a
	 * registered storage uses it as its syncro id.
	 */
	private static final String MAIL = "alice@example.com";
	/** With a letter outside ASCII, as a user's password may have. */
	private static final String PASSWORD = "sécret";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;
	private LocalDropbox dropbox;
	private LocalSugarSync sugarSync;
	/**
	 * The alert the last nextDialog call returned, so the next call waits for a different one
	 * instead of returning it again.
	 */
	private AlertDialog lastDialog;

	@Before
	public void setUp() throws Throwable {
		context = PhoneHost.setUp();
		PhoneHost.startedFromLauncher();
		// Both accounts hold the same CloudTree under Docs, which is why registration and browsing
		// in either service expect a Docs root.
		File dropboxRoot = tmp.newFolder("dropbox");
		CloudTree.write(new File(dropboxRoot, "alice/Docs"));
		Files.writeString(new File(dropboxRoot, "alice.token").toPath(), TOKEN);
		File sugarSyncRoot = tmp.newFolder("sugarsync");
		CloudTree.write(new File(sugarSyncRoot, MAIL + "/Docs"));
		Files.writeString(new File(sugarSyncRoot, MAIL + ".password").toPath(), PASSWORD);
		dropbox = new LocalDropbox(dropboxRoot, 0);
		sugarSync = new LocalSugarSync(sugarSyncRoot, 0);
		// commit writes the preference synchronously, so the URL is in place before any activity
		// reads it.
		context.getSharedPreferences("environment_setting", 0).edit()
				.putString("dropbox_url", dropbox.getBaseUrl()).commit();
		sugarSyncUrl(sugarSync.getBaseUrl());
	}

	private void sugarSyncUrl(String url) {
		context.getSharedPreferences("environment_setting", 0).edit().putString("sugarsync_url", url).commit();
	}

	@After
	public void tearDown() {
		dropbox.stop();
		sugarSync.stop();
	}

	@Test
	public void listsTheRegisteredStorages() throws Exception {
		// Registered in the database before the tab opens, so the list shows them on its first
		// load.
		StorageAccessor.getInstance(context).upsertSyncSouceByDB("dbid:alice", "Docs", "My Dropbox", TOKEN, "");
		StorageAccessor.getInstance(context).upsertSyncSouceBySS(MAIL, "Docs", "My SugarSync", null, null, PASSWORD);

		MainActivity main = openConnectionTab();

		ListView list = storageFragment(main).getListView();
		// Row 0 is the SinRaku2Library entry, followed by the two registered storages in the order
		// they were added.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(context.getString(R.string.SinRaku2Library), storageTitle(list, 0));
		assertEquals("My Dropbox", storageTitle(list, 1));
		assertEquals("My SugarSync", storageTitle(list, 2));
	}

	@Test
	public void registersADropboxStorage() throws Exception {
		MainActivity main = openConnectionTab();
		storageFragment(main).onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
		ActivityController<CloudStorageSettingActivity> controller =
				Robolectric.buildActivity(CloudStorageSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		CloudStorageSettingActivity setting = controller.get();
		Fragment fragment = setting.getSupportFragmentManager().findFragmentById(R.id.cloud_setting_fragment);
		RoboMenuItem authenticate = new RoboMenuItem(R.id.menu_dropbox_authentication);

		fragment.onOptionsItemSelected(authenticate);
		// Authenticating with an empty folder field is refused with the Non_inputFolderNameMsg
		// dialog, before any sign-in starts.
		assertEquals(context.getString(R.string.Non_inputFolderNameMsg), message(nextDialog()));

		((EditText) setting.findViewById(R.id.edittext_folder_dropbox)).setText("/Docs");
		fragment.onOptionsItemSelected(authenticate);
		Intent signIn = shadowOf(setting).getNextStartedActivity();
		// The setting activity is paused while the sign-in runs and resumed only after
		// AuthActivity has finished, so it picks up the result on resume.
		controller.pause();
		// The sign-in is not rebuilt: the browser's redirect comes back to the SDK's AuthActivity.
		ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, signIn).setup();
		idle();
		// The redirect below has to carry the same state value that AuthActivity put into the URL
		// it opened.
		String state = shadowOf(auth.get()).getNextStartedActivity().getData().getQueryParameter("state");
		auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("db-YOUR_DROPBOX_APP_KEY://1/connect?oauth_token=oauth2:"
				+ "&oauth_token_secret=" + TOKEN + "&uid=1&state=" + state)));
		assertTrue(auth.get().isFinishing());
		controller.resume();

		// Registration runs off the main thread, so the test polls until the setting activity
		// finishes before reading the database.
		await(() -> setting.isFinishing());
		SyncSourceInfo source = onlyStorage();
		// Folder /Docs gives the storage name Dropbox(Docs) and the root path Docs, without the
		// leading slash.
		assertEquals("Dropbox(Docs)", source.getStorageName());
		assertEquals("Docs", source.getRootPath());
		assertEquals(TOKEN, source.getAccessToken());
		assertTrue(source.getSyncroId().startsWith("dbid:"));
	}

	@Test
	public void registersASugarSyncStoragePickingItsFolder() throws Exception {
		MainActivity main = openConnectionTab();
		storageFragment(main).onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
		ActivityController<CloudStorageSettingActivity> controller =
				Robolectric.buildActivity(CloudStorageSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		CloudStorageSettingActivity setting = controller.get();
		// Tapping the SugarSync row switches the form to its user name and password fields.
		setting.findViewById(R.id.table_row_sugarsync).performClick();
		idle();
		((EditText) setting.findViewById(R.id.edittext_username_sugarsync)).setText(MAIL);
		((EditText) setting.findViewById(R.id.edittext_password_sugarsync)).setText("wrong");

		// a server that closes each connection without a reply: an error shows, the sign-in does not go on without end
		try (ServerSocket closing = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			// Accepts connections in a loop and closes each at once; closing the server socket at
			// the end of the try block makes accept throw, which ends the thread.
			new Thread(() -> {
				try {
					while (true) {
						closing.accept().close();
					}
				} catch (IOException closed) {
					// the test is done with it
				}
			}).start();
			// The app is pointed at the closing server for this one attempt only; the URL goes
			// back to the local SugarSync server right after.
			sugarSyncUrl("http://127.0.0.1:" + closing.getLocalPort());
			setting.findViewById(R.id.button_selectfolder_sugarsync).performClick();
			// A connection closed without a reply shows UnknownErrorMsgFormat, not a login error.
			assertEquals(context.getString(R.string.UnknownErrorMsgFormat), message(nextDialog()));
		}
		sugarSyncUrl(sugarSync.getBaseUrl());

		setting.findViewById(R.id.button_selectfolder_sugarsync).performClick();
		// Against the local server, the wrong password yields LoginErrorMessage.
		assertEquals(context.getString(R.string.LoginErrorMessage), message(nextDialog()));

		((EditText) setting.findViewById(R.id.edittext_password_sugarsync)).setText(PASSWORD);
		setting.findViewById(R.id.button_selectfolder_sugarsync).performClick();
		// A one-element array lets the lambda keep the matching request, since a lambda can only
		// read effectively final locals.
		ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
		await(() -> {
			ShadowActivity.IntentForResult next = shadowOf(setting).getNextStartedActivityForResult();
			// Other started activities are skipped; only the SugarSync folder picker ends the
			// wait.
			if (next != null && next.intent.getComponent().getClassName().equals(SelectSugarSyncFolderActivity.class.getName())) {
				found[0] = next;
			}
			return found[0] != null;
		});
		ShadowActivity.IntentForResult pick = found[0];
		// The setting activity is paused and stopped while the picker runs, then receives the
		// picker's result and is restarted and resumed, the order it goes through behind another
		// activity.
		controller.pause().stop();
		SelectSugarSyncFolderActivity picker =
				Robolectric.buildActivity(SelectSugarSyncFolderActivity.class, pick.intent).setup().get();
		int container = R.id.cloud_select_sugarsyncfolder_container_type;
		// The picker first shows a CloudFolderListFragment; tapping its row 0 swaps in a
		// CloudStorageListFragment whose row 0 is Docs, and tapping that finishes the picker with
		// a result.
		await(() -> picker.getSupportFragmentManager().findFragmentById(container) instanceof CloudFolderListFragment);
		tap(picker.getSupportFragmentManager().findFragmentById(container), 0);
		await(() -> picker.getSupportFragmentManager().findFragmentById(container) instanceof CloudStorageListFragment);
		Fragment storages = picker.getSupportFragmentManager().findFragmentById(container);
		assertEquals("Docs", rowText(storages, 0));
		tap(storages, 0);
		assertTrue(picker.isFinishing());
		shadowOf(setting).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		controller.restart().resume();
		// The picked folder shows as /Docs; saving then stores SugarSync(Docs) as the name, the
		// account as syncro id and the password as typed, non-ASCII letter included.
		assertEquals("/Docs", ((TextView) setting.findViewById(R.id.literal_selectfolder_sugarsync)).getText().toString());

		setting.getSupportFragmentManager().findFragmentById(R.id.cloud_setting_fragment)
				.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sugarsync_save));
		await(() -> setting.isFinishing());
		SyncSourceInfo source = onlyStorage();
		assertEquals("SugarSync(Docs)", source.getStorageName());
		assertEquals(MAIL, source.getSyncroId());
		assertEquals(PASSWORD, source.getPassword());
	}

	@Test
	public void changesAStoragesSettings() throws Exception {
		StorageAccessor.getInstance(context).upsertSyncSouceBySS(MAIL, "Docs", "My SugarSync", null, null, PASSWORD);
		MainActivity main = openConnectionTab();
		StorageFragment storages = storageFragment(main);
		storages.onOptionsItemSelected(new RoboMenuItem(R.id.menu_select));
		// Position 1 is the registered SugarSync storage, because row 0 is the SinRaku2Library
		// entry.
		storages.getListView().performItemClick(null, 1, 0);
		storages.onActionItemClicked(new RoboMenuItem(R.id.menu_edit));
		CloudStorageSettingActivity setting = Robolectric.buildActivity(CloudStorageSettingActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		EditText name = setting.findViewById(R.id.edittext_displayname_sugarsync);
		assertEquals("My SugarSync", name.getText().toString());
		// Editing an existing SugarSync storage hides the Dropbox row of the form.
		assertEquals(View.GONE, setting.findViewById(R.id.table_row_dropbox).getVisibility());

		name.setText("Shared docs");
		setting.getSupportFragmentManager().findFragmentById(R.id.cloud_setting_fragment)
				.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sugarsync_save));

		await(() -> setting.isFinishing());
		// The rename changes the existing record: there is still exactly one storage, now with the
		// new name.
		assertEquals("Shared docs", onlyStorage().getStorageName());
	}

	@Test
	public void deletesStorages() throws Exception {
		StorageAccessor.getInstance(context).upsertSyncSouceByDB("dbid:alice", "Docs", "My Dropbox", TOKEN, "");
		StorageAccessor.getInstance(context).upsertSyncSouceBySS(MAIL, "Docs", "My SugarSync", null, null, PASSWORD);
		MainActivity main = openConnectionTab();
		StorageFragment storages = storageFragment(main);

		storages.onOptionsItemSelected(new RoboMenuItem(R.id.menu_select));
		// Rows 1 and 2 are the two cloud storages; row 0 is left unselected.
		storages.getListView().performItemClick(null, 1, 0);
		storages.getListView().performItemClick(null, 2, 0);
		storages.onActionItemClicked(new RoboMenuItem(R.id.menu_delete));
		nextDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Deletion finishes on a worker thread, so the database is polled until empty, then the
		// list until only row 0 is left.
		await(() -> StorageAccessor.getInstance(context).getStorageCloudList().isEmpty());
		await(() -> storages.getListView().getAdapter().getCount() == 1);
	}

	@Test
	public void browsesADropboxStorageAndOpensItsBinders() throws Exception {
		StorageAccessor.getInstance(context).upsertSyncSouceByDB("dbid:alice", "Docs", "My Dropbox", TOKEN, "");
		MainActivity main = openConnectionTab();

		String binderId = browseAndOpenTheFirstBinder(main);

		// A second open offers show / download again / cancel; "show" opens the stored copy.
		tap(tabContent(main), 0);
		// The binder is already stored from the first open, so this tap asks what to do instead of
		// opening it.
		AlertDialog choice = nextDialog();
		assertEquals(context.getString(R.string.ShowPage), choice.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals(context.getString(R.string.UpdatePage), choice.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
		assertEquals(context.getString(R.string.CancelAnswer), choice.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(binderId, viewerBinderId(main));

		// A password binder asks for its password before it opens.
		tap(tabContent(main), 1);
		AlertDialog ask = nextDialog();
		assertEquals("Locked - Two", message(ask));
		// The password field is found by searching the dialog's view tree for its first EditText.
		editText(ask.getWindow().getDecorView()).setText(CloudTree.PASSWORD);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String lockedId = viewerBinderId(main);
		// The viewer is opened on a binder id whose stored name is the cloud binder's name.
		assertEquals("Locked - Two", CabinetAccessor.getInstance(context).getBinderByBinderId(lockedId).getBinderName());
	}

	@Test
	public void browsesASugarSyncStorageAndOpensABinder() throws Exception {
		StorageAccessor.getInstance(context).upsertSyncSouceBySS(MAIL, "Docs", "My SugarSync", null, null, PASSWORD);
		// a file over 2 GB beside the binders, which the cabinet's folder lists
		try (RandomAccessFile big = new RandomAccessFile(new File(tmp.getRoot(), "sugarsync/" + MAIL + "/Docs/Lib1/Cab1/scan.pdf"), "rw")) {
			// 3L << 30 is 3,221,225,472 bytes, beyond Integer.MAX_VALUE of 2,147,483,647; the long
			// literal keeps the shift from overflowing int.
			big.setLength(3L << 30);
		}
		MainActivity main = openConnectionTab();

		// The test passes only if browsing still reaches and opens the first binder with that file
		// in the cabinet.
		browseAndOpenTheFirstBinder(main);
	}

	/** Connection tab → storage → library → cabinet → binder list; opens Bdr1; returns its id. */
	private String browseAndOpenTheFirstBinder(MainActivity main) throws Exception {
		// Row 0 of the storage list is the SinRaku2Library entry, so row 1 is the single
		// registered cloud storage.
		tap(tabContent(main), 1);
		// Each tap replaces the tab content once the listing arrives, so the test waits for the
		// next fragment type before reading rows.
		await(() -> tabContent(main) instanceof CloudLibraryListFragment);
		assertEquals("Library One", rowText(tabContent(main), 0));
		tap(tabContent(main), 0);
		await(() -> tabContent(main) instanceof CloudCabinetListFragment);
		assertEquals("Cabinet One", rowText(tabContent(main), 0));
		tap(tabContent(main), 0);
		await(() -> tabContent(main) instanceof CloudBinderListFragment);
		assertEquals("Binder - One", rowText(tabContent(main), 0));
		assertEquals("Locked - Two", rowText(tabContent(main), 1));

		tap(tabContent(main), 0);
		String binderId = viewerBinderId(main);
		assertEquals("Binder - One", CabinetAccessor.getInstance(context).getBinderByBinderId(binderId).getBinderName());
		return binderId;
	}

	/** Opens MainActivity on its Connection tab, once it lists the registered storages. */
	private MainActivity openConnectionTab() throws Exception {
		// The CurrentTabIndex extra set to 2 is what opens MainActivity on the Connection tab.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(context, MainActivity.class).putExtra("CurrentTabIndex", 2)).setup().get();
		int registered = StorageAccessor.getInstance(context).getStorageCloudList().size();
		// The adapter holds one item per registered storage only once the list has loaded, which
		// is what the wait checks.
		await(() -> storageFragment(main).getSmartAdapter().getCount() == registered);
		return main;
	}

	private StorageFragment storageFragment(MainActivity main) {
		return (StorageFragment) tabContent(main);
	}

	private Fragment tabContent(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
	}

	private SyncSourceInfo onlyStorage() {
		// Fails unless exactly one storage is registered, then returns it.
		List<SyncSourceInfo> sources = StorageAccessor.getInstance(context).getStorageCloudList();
		assertEquals(1, sources.size());
		return sources.get(0);
	}

	/** The binder id that the viewer was next opened with. */
	private String viewerBinderId(MainActivity main) throws Exception {
		// peek leaves the intent queued, so the get that follows reads the same one.
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageSwitcherActivity.class.getName(), viewer.getComponent().getClassName());
		assertNotNull(viewer.getStringExtra(ImageSwitcherActivity.INTENTPARAM_DATAID));
		return viewer.getStringExtra(ImageSwitcherActivity.INTENTPARAM_DATAID);
	}

	/** Taps a row of a cloud list. */
	private static void tap(Fragment list, int position) {
		((ListView) list.getView().findViewById(android.R.id.list)).performItemClick(null, position, 0);
	}

	private static String rowText(Fragment list, int position) {
		ListView view = list.getView().findViewById(android.R.id.list);
		// Builds the row afresh with no view to reuse and reads its custom_row_text1 view.
		View row = view.getAdapter().getView(position, null, view);
		return ((TextView) row.findViewById(R.id.custom_row_text1)).getText().toString();
	}

	private static EditText editText(View view) {
		// Depth-first and root first, returning the first EditText found, or null if the tree
		// holds none.
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String storageTitle(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// The title is read from the SmartListItemView that the adapter keeps in the row's tag.
		return ((SmartListItemView) row.getTag()).getTitle().getText().toString();
	}

	/** The next dialog shown, once it shows; progress dialogs aside. */
	private AlertDialog nextDialog() throws Exception {
		// The latest alert must be new, not a ProgressDialog, and already showing, or a leftover
		// or loading dialog would be returned.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != lastDialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		lastDialog = ShadowAlertDialog.getLatestAlertDialog();
		return lastDialog;
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while the app's workers go on. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 1200 rounds of 50 ms, about 60 seconds, and then fails through the final
		// assertTrue.
		for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
			idle();
			// Sleeping gives the app's worker threads time to progress between idles.
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}
}
