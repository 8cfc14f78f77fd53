package com.belnonex.pfu.raku2library.rack2s.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.pfu.raku2library.rack2s.accessor.file.FileManager;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItem;
import com.belnonex.pfu.raku2library.rack2s.bean.db.BinderInfo;
import com.belnonex.pfu.raku2library.rack2s.net.PcLinkHost;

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

import pcstub.StandInPc;

/** The PC screen, reached from the Connection tab's PC row, against the PC stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ConnectToPcActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PcLinkHost host;

	@Before
	public void setUp() throws Exception {
		host = new PcLinkHost(tmp.getRoot(), null, 4);
	}

	@After
	public void tearDown() {
		host.tearDown();
	}

	/** Opens the PC screen as the Connection tab's PC row does. */
	static ActivityController<ConnectToPcActivity> openFromConnectionTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getActionBar().setSelectedNavigationItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		StorageFragment storage = (StorageFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
		ListView list = storage.getListView();
		list.getChildAt(0).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ConnectToPcActivity.class, intent).setup();
	}

	@Test
	public void findsThePcAndConnectsByItself() {
		ConnectToPcActivity activity = openFromConnectionTab().get();
		final TextView status = (TextView) activity.findViewById(R.id.txt_connection_status);
		final TextView name = (TextView) activity.findViewById(R.id.Txt_Connection_Name);

		PcLinkHost.waitFor("the connection", () -> activity.getString(R.string.WaitingStatus).equals(status.getText().toString()));
		assertEquals("TEST-PC", name.getText().toString());
	}

	private static String row(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	private static ConnectionListActivity openList(ConnectToPcActivity pcScreen) {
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
		assertEquals(4, list.getCount());
		list.performItemClick(null, 3, 3);
		PcLinkHost.waitFor("the refreshed list", () -> list.getCount() == 4 && row(list, 1).startsWith("TEST-PC"));

		list.performItemClick(null, 0, 0);
		PcLinkHost.waitFor("the disconnection", () -> !waiting.equals(status.getText().toString()));
		assertNull(host.service.get().getHostInfoToConnect());

		final ListView again = (ListView) openList(activity).findViewById(R.id.ListView01);
		PcLinkHost.waitFor("the PC in the list", () -> again.getCount() == 4);
		again.performItemClick(null, 1, 1);
		PcLinkHost.waitFor("the connection to the PC picked", () -> waiting.equals(status.getText().toString()));
	}

	@Test
	public void connectsToATypedIpAddressAndRefusesAMalformedOne() throws Exception {
		ConnectToPcActivity activity = openFromConnectionTab().get();
		host.pc.stop(); // no PC answers until it is asked by its address
		ConnectionListActivity screen = openList(activity);
		ListView list = (ListView) screen.findViewById(R.id.ListView01);

		list.performItemClick(null, list.getCount() - 2, 0);
		// Robolectric's showDialog asks only onCreateDialog(int); Android asks the (int, Bundle) form the screen has
		AlertDialog dialog = (AlertDialog) screen.onCreateDialog(1, null);
		dialog.show();
		screen.onPrepareDialog(1, dialog, null);
		String[] octets = { "127", "0", "0", "256" };
		int[] fields = { R.id.EditText01, R.id.EditText02, R.id.EditText03, R.id.EditText04 };
		for (int i = 0; i < 4; i++) {
			((EditText) dialog.findViewById(fields[i])).setText(octets[i]);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
		assertEquals("127.0.0.1", host.service.get().getHostInfoToConnect().getIPAddress());
	}

	@Test
	public void receivesTwoBindersThatShowInTheBindersTab() {
		ConnectToPcActivity activity = openFromConnectionTab().get();
		final TextView status = (TextView) activity.findViewById(R.id.txt_connection_status);
		PcLinkHost.waitFor("the connection", () -> activity.getString(R.string.WaitingStatus).equals(status.getText().toString()));

		host.pc.request(StandInPc.Action.PUSH);
		PcLinkHost.waitFor("the binders sent", () -> host.pc.getSentBinders().size() == 2);
		PcLinkHost.waitFor("the registration", () -> FileManager.getFileList().isEmpty());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getActionBar().setSelectedNavigationItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		CabinetFragment binders = (CabinetFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
		final ListView list = binders.getListView();
		PcLinkHost.waitFor("the binders listed", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			Object tag = item instanceof SmartListItem ? ((SmartListItem) item).getTag() : null;
			rows.append(texts(list.getAdapter().getView(i, null, list)))
				.append(tag instanceof BinderInfo ? ((BinderInfo) tag).getPageCount() : -1).append('\n');
		}
		assertTrue(rows.toString(), rows.toString().contains("|Scans 1|Library > Cabinet|") && rows.toString().contains("|Scans 2|Library > Cabinet|"));
		assertEquals(rows.toString(), 2, rows.toString().split("downloaded\\|2\n", -1).length - 1);
	}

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
