/*
 * Robolectric tests of the PC link screen, ConnectToPcActivity. Every test opens the screen
 * through the main screen's Connection tab, as openFromConnectionTab does. Each test builds a
 * fresh PcLinkHost over a temporary folder; its pc field plays the PC and its service field
 * exposes the running ConnectionManager. A test waits with PcLinkHost.waitFor until the status
 * text reads WaitingStatus, which is how the tests recognise an established link. It then has the
 * PC push binders or ask for memos and binders, or it sends network changes. Finally it checks
 * what the app stored through CabinetAccessor, FileManager and StorageAccessor, and what the PC
 * counted or marked. The static helpers openFromConnectionTab, awaitConnected and awaitDialog are
 * also reachable from other tests in the package.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.pfu.raku2library.rack2s.accessor.CabinetAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.StorageAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.file.FileManager;
import com.belnonex.pfu.raku2library.rack2s.bean.MarkerRect;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItem;
import com.belnonex.pfu.raku2library.rack2s.bean.db.BinderInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.db.DBManager;
import com.belnonex.pfu.raku2library.rack2s.net.ConnectionManager;
import com.belnonex.pfu.raku2library.rack2s.net.HostInfo;
import com.belnonex.pfu.raku2library.rack2s.net.PcLinkHost;
import com.belnonex.pfu.raku2library.rack2s.util.MarkerListManager;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import pcstub.StandInPc;

/** The PC screen, reached from the Connection tab's PC row, against the PC stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ConnectToPcActivityTest {

	/**
	 * Each test gets a new root folder, so data received or registered in one test cannot leak
	 * into the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PcLinkHost host;

	@Before
	public void setUp() throws Exception {
		// The host is rebuilt before every test, over that test's own temporary root.
		host = new PcLinkHost(tmp.getRoot(), null, 4);
	}

	@After
	public void tearDown() {
		// Runs after every test. In cancelLeavesTheBindersNotYetRegisteredWithTheirFiles it
		// releases the replacement host, because that test tears down the first host itself.
		host.tearDown();
	}

	/** Opens the PC screen as the Connection tab's PC row does. */
	public static ActivityController<ConnectToPcActivity> openFromConnectionTab() {
		// setup runs the full lifecycle. Item 2 is the Connection tab, and idling the main looper
		// lets the tab's fragment transaction run before findFragmentById looks for it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getActionBar().setSelectedNavigationItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		StorageFragment storage = (StorageFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
		ListView list = storage.getListView();
		// The PC row is the first child of the list. Robolectric only records the activity this
		// click starts, so the Intent is taken back and replayed into a new ConnectToPcActivity.
		list.getChildAt(0).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ConnectToPcActivity.class, intent).setup();
	}

	@Test
	public void findsThePcAndConnectsByItself() {
		ConnectToPcActivity activity = openFromConnectionTab().get();
		final TextView status = (TextView) activity.findViewById(R.id.txt_connection_status);
		final TextView name = (TextView) activity.findViewById(R.id.Txt_Connection_Name);

		// The status reads the WaitingStatus string only once the link to the PC is up.
		PcLinkHost.waitFor("the connection", () -> activity.getString(R.string.WaitingStatus).equals(status.getText().toString()));
		assertEquals("TEST-PC", name.getText().toString());
	}

	/**
	 * Renders the row afresh, with no view to reuse, and expects the row's view to be a TextView.
	 */
	private static String row(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	private static ConnectionListActivity openList(ConnectToPcActivity pcScreen) {
		// Clicking the connection name starts ConnectionListActivity. The looper is idled so that
		// the list's first content is in place before the caller reads it.
		pcScreen.findViewById(R.id.Txt_Connection_Name).performClick();
		Intent intent = shadowOf(pcScreen).getNextStartedActivity();
		ConnectionListActivity list = Robolectric.buildActivity(ConnectionListActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	@Test
	public void picksThePcFromTheRefreshedListAndDisconnects() {
		ConnectToPcActivity activity = openFromConnectionTab().get();
		final TextView status = (TextView) activity.findViewById(R.id.txt_connection_status);
		final String waiting = activity.getString(R.string.WaitingStatus);
		PcLinkHost.waitFor("the connection", () -> waiting.equals(status.getText().toString()));

		// rows: not connected, the PCs found, specify an IP address, refresh
		ConnectionListActivity screen = openList(activity);
		final ListView list = (ListView) screen.findViewById(R.id.ListView01);
		// the search clears the list of PCs as it asks again: the PC shows once it has answered
		PcLinkHost.waitFor("the PC in the list", () -> list.getCount() == 4);
		// the rows, some written in white and cyan, stand on a dark list in light text
		TypedValue background = new TypedValue();
		// With resolveRefs set to true, data holds the colour itself as an ARGB int, so its
		// luminance can be compared: below 0.2 counts as dark and above 0.8 as light.
		screen.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
		assertTrue(Color.luminance(background.data) < 0.2f);
		assertTrue(Color.luminance(((TextView) list.getAdapter().getView(0, null, list)).getCurrentTextColor()) > 0.8f);
		// Position 3 is the refresh row, the last of the four. The search then clears and refills
		// the list, so the test waits until four rows show again and row 1 is the PC.
		list.performItemClick(null, 3, 3);
		PcLinkHost.waitFor("the refreshed list", () -> list.getCount() == 4 && row(list, 1).startsWith("TEST-PC"));

		// Row 0 means "not connected". Choosing it takes the status off WaitingStatus and leaves
		// the service with no host to connect to.
		list.performItemClick(null, 0, 0);
		PcLinkHost.waitFor("the disconnection", () -> !waiting.equals(status.getText().toString()));
		assertNull(host.service.get().getHostInfoToConnect());

		// A fresh list screen is opened; picking row 1, the PC found, brings the link back.
		final ListView again = (ListView) openList(activity).findViewById(R.id.ListView01);
		PcLinkHost.waitFor("the PC in the list", () -> again.getCount() == 4);
		again.performItemClick(null, 1, 1);
		PcLinkHost.waitFor("the connection to the PC picked", () -> waiting.equals(status.getText().toString()));
	}

	@Test
	public void connectsToATypedIpAddressAndRefusesAMalformedOne() throws Exception {
		host.pc.stop(); // no PC answers until it is asked by its address
		ConnectToPcActivity activity = openFromConnectionTab().get();
		ConnectionListActivity screen = openList(activity);
		ListView list = (ListView) screen.findViewById(R.id.ListView01);

		// The position is counted from the end of the list, so the "specify an IP address" row is
		// hit whatever number of PCs the list shows; with the PC stopped, that number may be zero.
		list.performItemClick(null, list.getCount() - 2, 0);
		// Robolectric's showDialog asks only onCreateDialog(int); Android asks the (int, Bundle) form the screen has
		AlertDialog dialog = (AlertDialog) screen.onCreateDialog(1, null);
		dialog.show();
		// Called by hand with id 1, as Android would call it before the dialog shows, so that the
		// screen can prepare the dialog's fields.
		screen.onPrepareDialog(1, dialog, null);
		// The octet 256 lies outside 0 to 255, so the address is refused with
		// IncorrectIPAdressMsg.
		String[] octets = { "127", "0", "0", "256" };
		int[] fields = { R.id.EditText01, R.id.EditText02, R.id.EditText03, R.id.EditText04 };
		for (int i = 0; i < 4; i++) {
			((EditText) dialog.findViewById(fields[i])).setText(octets[i]);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the looper lets the error dialog appear before the test reads the latest alert.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.IncorrectIPAdressMsg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		host.startPc();
		octets[3] = "1";
		for (int i = 0; i < 4; i++) {
			((EditText) dialog.findViewById(fields[i])).setText(octets[i]);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final TextView status = (TextView) activity.findViewById(R.id.txt_connection_status);
		PcLinkHost.waitFor("the connection to 127.0.0.1", () -> activity.getString(R.string.WaitingStatus).equals(status.getText().toString()));
		// The service now targets the typed address.
		assertEquals("127.0.0.1", host.service.get().getHostInfoToConnect().getIPAddress());
	}

	@Test
	public void receivesTwoBindersThatShowInTheBindersTab() {
		ConnectToPcActivity activity = openFromConnectionTab().get();
		final TextView status = (TextView) activity.findViewById(R.id.txt_connection_status);
		PcLinkHost.waitFor("the connection", () -> activity.getString(R.string.WaitingStatus).equals(status.getText().toString()));

		host.pc.request(StandInPc.Action.PUSH);
		awaitBindersRegistered();

		final ListView list = bindersTab();
		// Each row becomes the texts of its TextViews, each followed by "|", then the binder's
		// page count, or -1 when the item is not a SmartListItem tagged with a BinderInfo.
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			Object tag = item instanceof SmartListItem ? ((SmartListItem) item).getTag() : null;
			rows.append(texts(list.getAdapter().getView(i, null, list)))
				.append(tag instanceof BinderInfo ? ((BinderInfo) tag).getPageCount() : -1).append('\n');
		}
		assertTrue(rows.toString(), rows.toString().contains("|Scans 1|Library > Cabinet|") && rows.toString().contains("|Scans 2|Library > Cabinet|"));
		// With limit -1, split keeps the empty piece at the end, so the count is pieces minus one.
		// For example, "a downloaded|2\nb downloaded|2\n" splits into three pieces, which gives 2
		// rows whose text ends in "downloaded" and that hold two pages.
		assertEquals(rows.toString(), 2, rows.toString().split("downloaded\\|2\n", -1).length - 1);
	}

	@Test
	public void cancelLeavesTheBindersNotYetRegisteredWithTheirFiles() throws Exception {
		host.tearDown();
		host = new PcLinkHost(tmp.newFolder(), null, 6); // three binders of two pages
		ConnectToPcActivity activity = openFromConnectionTab().get();
		awaitConnected(activity);
		host.pc.request(StandInPc.Action.PUSH);
		// FileManager records files that have been received but not yet registered. Each file is
		// dropped from that record once its binder is registered.
		FileManager received = FileManager.getInstance(host.context);
		// Polls every 50 ms. The assertion inside the loop fails the test once 30 seconds pass
		// without three files recorded.
		for (long end = System.currentTimeMillis() + 30000; received.getCountInDB() < 3; Thread.sleep(50)) {
			assertTrue("timed out waiting for the three files", System.currentTimeMillis() < end);
		}
		CabinetAccessor binders = CabinetAccessor.getInstance(host.context);
		// The session count is taken before Cancel, so that a later session shows that the link
		// has started again.
		int sessions = host.pc.getSessionCount();
		// holding the received files' database keeps the first file from being deleted once its binder is registered
		synchronized (DBManager.getInstance(host.context).openDatabase()) {
			PcLinkHost.waitFor("the first binder registered", () -> binders.getBinders((String[]) null).getBinderList().size() == 1);
			// The lock is still held while Cancel, the negative button of the Extracting dialog,
			// is pressed and the looper runs its handler. If no such dialog is showing,
			// shownDialog returns null and the test fails at this line.
			shownDialog(activity.getString(R.string.ExtractingMsg)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// the link starts again once the registration has ended
		PcLinkHost.waitFor("the registration ended", () -> host.pc.getSessionCount() > sessions);

		// Exactly one binder is registered, and the other two received files are still recorded.
		assertEquals(1, binders.getBinders((String[]) null).getBinderList().size());
		assertEquals(2, received.getCountInDB());

		// the next time the screen starts, the files left are registered
		openFromConnectionTab();
		// Registration of the files left over drains the record to zero, bringing the total of
		// registered binders to three.
		PcLinkHost.waitFor("the files left registered", () -> received.getCountInDB() == 0);
		assertEquals(3, binders.getBinders((String[]) null).getBinderList().size());
	}

	/** The progress dialog showing with this title; those of the files received may come after it. */
	private static ProgressDialog shownDialog(String title) {
		// Dialogs are checked in the order they were shown, and the first that is still showing
		// wins. String.valueOf turns a null title into "null" instead of throwing.
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()))) {
				return (ProgressDialog) dialog;
			}
		}
		return null;
	}

	/** Waits until the PC has sent two binders and the app has registered both and deleted the files. */
	private void awaitBindersRegistered() {
		// All three conditions must hold together: the PC sent two binders, two are registered,
		// and no received file is left on record.
		PcLinkHost.waitFor("the binders registered", () -> host.pc.getSentBinders().size() == 2
				&& CabinetAccessor.getInstance(host.context).getBinders((String[]) null).getBinderList().size() == 2
				&& FileManager.getInstance(host.context).getCountInDB() == 0);
	}

	/** Opens the Binders tab and waits until it lists two binders or more. */
	private static ListView bindersTab() {
		// A new MainActivity is opened on item 0, the Binders tab. The wait covers the list's
		// adapter, which may not yet be set or filled.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getActionBar().setSelectedNavigationItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		CabinetFragment binders = (CabinetFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
		final ListView list = binders.getListView();
		PcLinkHost.waitFor("the binders listed", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		return list;
	}

	/** Waits until the PC screen shows the link up, waiting for the PC's files. */
	public static void awaitConnected(ConnectToPcActivity activity) {
		final TextView status = (TextView) activity.findViewById(R.id.txt_connection_status);
		PcLinkHost.waitFor("the connection", () -> activity.getString(R.string.WaitingStatus).equals(status.getText().toString()));
	}

	/** Waits for a dialog with this message, other than the one given. */
	static AlertDialog awaitDialog(String message, AlertDialog other) {
		// The other dialog is excluded so that a new dialog with the same message, such as a
		// second retry prompt, is told apart from the one already handled.
		PcLinkHost.waitFor("the dialog \"" + message + "\"", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != other && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void retriesAndDeletesAReceivedFileThatFailsToRegister() throws Exception {
		ConnectToPcActivity activity = openFromConnectionTab().get();
		awaitConnected(activity);
		// a file received from the PC that is no binder, recorded and announced as the transfer thread does
		File broken = new File(PreferenceAccessor.getDataPath(host.context), "Binder900.zip");
		Files.write(broken.toPath(), "not a binder".getBytes("UTF-8"));
		// The HostInfo carries the PC's MAC address, name and address, so that the record matches
		// the connected PC.
		HostInfo from = new HostInfo();
		from.setMacAddress(host.pc.getMacAddress());
		from.setHostName("TEST-PC");
		from.setIPAddress("127.0.0.1");
		assertTrue(FileManager.getInstance(host.context).addFile(host.context, broken.getPath(), from));
		host.announceLastFileReceived();
		// The expected message is the format filled with a count of 1 and the Retry answer's text.
		String failed = String.format(activity.getString(R.string.DeleteExtractErrFileMsgFormat), 1, activity.getString(R.string.RetryAnswer));
		AlertDialog first = awaitDialog(failed, null);
		// The positive button retries. Because the file still fails to register, a second dialog
		// with the same message must appear.
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog second = awaitDialog(failed, first);
		// The negative button gives up, which must empty the file list, delete the file and bring
		// the link back to waiting.
		second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(FileManager.getFileList().isEmpty());
		assertFalse(broken.exists());
		awaitConnected(activity);
	}

	@Test
	public void showsTheNetworkInformation() throws Exception {
		WifiManager wifi = (WifiManager) host.context.getSystemService(Context.WIFI_SERVICE);
		// The Wi-Fi info is set on the shadow WifiManager before the screen opens, so that the
		// network screen can read the address and the SSID.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(info).setSSID("PcLinkNet");
		shadowOf(wifi).setConnectionInfo(info);
		ConnectToPcActivity activity = openFromConnectionTab().get();
		awaitConnected(activity);

		// The network menu item starts NetworkSettingActivity, whose Intent is replayed into a new
		// activity as in openFromConnectionTab.
		shadowOf(activity).clickMenuItem(R.id.network);
		NetworkSettingActivity screen = Robolectric.buildActivity(NetworkSettingActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Build.MANUFACTURER + " - " + Build.MODEL, text(screen, R.id.Txt_Terminal_Name));
		assertEquals("127.0.0.1", text(screen, R.id.txt_ip_address));
		assertEquals(info.getSSID(), text(screen, R.id.edittextSSID));
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void wifiOffStopsTheLinkAndWifiOnStartsItAgain() {
		ConnectToPcActivity activity = openFromConnectionTab().get();
		awaitConnected(activity);
		WifiManager wifi = (WifiManager) host.context.getSystemService(Context.WIFI_SERVICE);

		wifi.setWifiEnabled(false);
		// The broadcast reports that there is no connectivity. Idling the looper runs the
		// receivers, and deliverStartedServices is called after each broadcast has been handled.
		host.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		shadowOf(Looper.getMainLooper()).idle();
		host.deliverStartedServices();
		awaitDialog(activity.getString(R.string.CannotWiFiCommunicateMsg), null)
				.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertNull(host.service.get().getHostInfoToConnect());
		int sessions = host.pc.getSessionCount();

		wifi.setWifiEnabled(true);
		// The second broadcast reports a connected Wi-Fi network. The PC counting a new session
		// proves that the link started again.
		NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
				0, true, NetworkInfo.State.CONNECTED);
		host.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, up));
		shadowOf(Looper.getMainLooper()).idle();
		host.deliverStartedServices();
		awaitConnected(activity);
		assertTrue(host.pc.getSessionCount() > sessions);
	}

	@Test
	public void aStartWithoutAnActionStartsTheStoppedLink() {
		ConnectToPcActivity activity = openFromConnectionTab().get();
		awaitConnected(activity);
		activity.stopConnection();
		shadowOf(Looper.getMainLooper()).idle();
		int sessions = host.pc.getSessionCount();

		// The Intent names the service but carries no action; flags are 0 and the start id is 1. A
		// new session on the PC proves that this start brought the link back.
		host.service.get().onStartCommand(new Intent(host.context, ConnectionManager.class), 0, 1);
		PcLinkHost.waitFor("a new session", () -> host.pc.getSessionCount() > sessions);
	}

	/**
	 * Asks the PC for a pull, confirms the app's "send ... to TEST-PC?" dialog and waits until the
	 * app, having applied the PC's response, closes the link.
	 */
	private void pullAndConfirm(ConnectToPcActivity activity, StandInPc.Action action, int question) {
		// question is a string resource with one format slot, which is filled with the host name
		// TEST-PC.
		host.pc.request(action);
		awaitDialog(String.format(activity.getString(question), "TEST-PC"), null)
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait ends only when the PC has marked at least one memo or binder and the service
		// has dropped its host.
		PcLinkHost.waitFor("the link closed after the response", () -> host.pc.getMarkedMemoIds().size()
				+ host.pc.getMarkedBinderIds().size() > 0 && host.service.get().getHostInfoToConnect() == null);
	}

	@Test
	public void sendsNewMemosToThePcAndMarksThemSent() throws Exception {
		Context app = MemoHost.setUp();
		ConnectToPcActivity activity = openFromConnectionTab().get();
		// The memo is saved after the screen has opened, and isSendMemo then reports that there
		// are memos to send.
		String memoId = MemoHost.savedMemo(app, "For the PC");
		awaitConnected(activity);
		assertTrue(StorageAccessor.getInstance(app).isSendMemo());

		pullAndConfirm(activity, StandInPc.Action.MEMOS, R.string.confirmSendMemoDataMsgFormat);
		PcLinkHost.waitFor("the memos marked as sent", () -> !StorageAccessor.getInstance(app).isSendMemo());
		// The PC marked exactly the one memo saved by this test.
		assertEquals(java.util.Collections.singletonList(memoId), host.pc.getMarkedMemoIds());
	}

	@Test
	public void sendsABindersMarkersAndPageMemosBackToThePcAndMarksThemSent() throws Exception {
		ConnectToPcActivity activity = openFromConnectionTab().get();
		awaitConnected(activity);
		host.pc.request(StandInPc.Action.PUSH);
		awaitBindersRegistered();
		// the Binders tab's query with no filter (the tab itself, MainActivity, would empty the cache folder)
		CabinetAccessor viewer = CabinetAccessor.getInstance(host.context);
		// The first binder of the unfiltered query is the one whose first page receives a marker
		// and a page memo.
		BinderInfo binder = viewer.getBinders((String[]) null).getBinderList().get(0);

		// what the viewer does when a marker is drawn on the first page and its page memo written
		String pageId = viewer.getPageList(binder.getBinderId()).get(0).getId();
		MarkerListManager markers = new MarkerListManager(viewer);
		markers.loadMarkerList(pageId, 120, 170);
		markers.addMarker(new MarkerRect(null, 10, 20, 60, 50));
		viewer.upsertBinderMemo(binder.getBinderId(), pageId, "Check this page");
		// The marker and the page memo set the flag that says binder data is waiting to be sent.
		assertTrue(StorageAccessor.getInstance(host.context).isSendBinder());
		// The wait is for the link to stand at WaitingStatus again before the PC asks for binders.
		awaitConnected(activity);

		pullAndConfirm(activity, StandInPc.Action.BINDERS, R.string.confirmSendBinderDataMsgFormat);
		PcLinkHost.waitFor("the binder marked as sent", () -> !StorageAccessor.getInstance(host.context).isSendBinder());
		// The PC marked exactly the binder that was edited.
		assertEquals(java.util.Collections.singletonList(binder.getBinderId()), host.pc.getMarkedBinderIds());
	}

	/**
	 * Depth-first through the view tree. Each TextView adds its text followed by "|", and other
	 * leaf views add nothing. For example, a row holding "Scans 1" and "Library > Cabinet" gives
	 * "Scans 1|Library > Cabinet|".
	 */
	private static String texts(android.view.View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(texts(group.getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
