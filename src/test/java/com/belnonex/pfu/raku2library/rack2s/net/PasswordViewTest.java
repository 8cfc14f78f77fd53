/*
 * Checks that the service asks again after a wrong PC password and stores the right one. setUp
 * builds a PcLinkHost whose PC expects "Secret7". enter waits for the service to start
 * PasswordView and builds that activity from the started intent. It then runs the looper so the
 * dialog appears, checks that the dialog names the PC, and submits a password. The test enters two
 * passwords, waits for the connection, and checks the PC's session count and the stored hash.
 */
package com.belnonex.pfu.raku2library.rack2s.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.belnonex.pfu.raku2library.rack2s.activity.ConnectToPcActivity;
import com.belnonex.pfu.raku2library.rack2s.activity.ConnectToPcActivityTest;
import com.belnonex.pfu.raku2library.rack2s.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The PC's connection password, asked by the screen that the service starts, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordViewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PcLinkHost host;

	@Before
	public void setUp() throws Exception {
		host = new PcLinkHost(tmp.getRoot(), "Secret7", 4);
	}

	@After
	public void tearDown() {
		host.tearDown();
	}

	/** Waits for the service to start the password screen and types the password into its dialog. */
	private static void enter(ConnectToPcActivity pcScreen, String password) {
		PcLinkHost.waitFor("the password screen", () -> {
			// Peeks so that the intent stays queued for getNextStartedActivity below to take.
			Intent next = shadowOf(pcScreen).peekNextStartedActivity();
			return next != null && PasswordView.class.getName().equals(next.getComponent().getClassName());
		});
		Robolectric.buildActivity(PasswordView.class, shadowOf(pcScreen).getNextStartedActivity()).setup();
		// Runs the posted work so that the dialog is showing before getLatestAlertDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("TEST-PC", String.valueOf(shadowOf(dialog).getMessage()));
		((EditText) dialog.findViewById(R.id.EditText01)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void refusesAWrongPasswordAndStoresTheRightOneForThatPc() throws Exception {
		ConnectToPcActivity activity = ConnectToPcActivityTest.openFromConnectionTab().get();
		String mac = host.pc.getMacAddress();

		// Each enter call takes one started PasswordView intent, so the second call goes on only
		// once the service starts the screen again.
		enter(activity, "wrong");
		// refused: the PC answers with its password error and the service asks again
		enter(activity, "Secret7");
		ConnectToPcActivityTest.awaitConnected(activity);

		assertEquals(2, host.pc.getSessionCount());
		// The stored value is the MD5 of the password, not its text, and it is looked up by the
		// PC's MAC address.
		assertArrayEquals(PasswordManager.getMD5bytesFromString("Secret7"), new PasswordManager(host.context).getPassword(mac));
	}
}
