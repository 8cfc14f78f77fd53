package com.belnonex.pfu.raku2library.rack2s.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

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
}
