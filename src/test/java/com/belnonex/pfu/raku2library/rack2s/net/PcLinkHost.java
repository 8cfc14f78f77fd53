package com.belnonex.pfu.raku2library.rack2s.net;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.belnonex.pfu.raku2library.rack2s.PhoneHost;

import pcstub.StandInPc;

/**
 * The host's part of the PC link tests: a phone with Wi-Fi on whose search goes to 127.0.0.1,
 * the app's ConnectionManager service as Android would bind and start it (Robolectric binds
 * no real service by itself), and the PC stand-in on 127.0.0.1 with a folder of page images.
 */
public class PcLinkHost {

	public final Context context;
	public final ServiceController<ConnectionManager> service;
	public StandInPc pc;
	private final File images;
	private final File dir;
	private final String password;

	public PcLinkHost(File dir, String password, int pages) throws IOException {
		context = PhoneHost.setUp();
		// the service's statics, as a fresh process has them
		ConnectionManager.m_builder = null;
		ConnectionManager.m_bDialog = null;
		ConnectionManager.m_bDiaBuilder = null;
		ConnectionManager.m_bWifi = true;
		// and a fresh AsyncTask queue (static too): a task that an earlier test left waiting would
		// hold back this test's registrations
		try {
			java.lang.reflect.Constructor<?> serial = Class.forName("android.os.AsyncTask$SerialExecutor").getDeclaredConstructor();
			serial.setAccessible(true);
			org.robolectric.util.ReflectionHelpers.callStaticMethod(android.os.AsyncTask.class, "setDefaultExecutor",
					org.robolectric.util.ReflectionHelpers.ClassParameter.from(java.util.concurrent.Executor.class, serial.newInstance()));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// a port free on this machine now, so that no other run's PC or app answers this one, and
		// above the ephemeral range (32768-60999 on Linux), which outgoing connections take from
		// while the app, between two searches, is not listening
		int receivePort = 0;
		for (java.util.Random random = new java.util.Random(); receivePort == 0;) {
			try (java.net.ServerSocket free = new java.net.ServerSocket(61000 + random.nextInt(4500))) {
				receivePort = free.getLocalPort();
			} catch (IOException taken) {
				// another one
			}
		}
		context.getSharedPreferences("environment_setting", 0).edit().putString("broadcast_ip", "127.0.0.1")
				.putInt("receive_port", receivePort).commit();
		this.dir = dir;
		this.password = password;
		images = new File(dir, "Scans");
		images.mkdirs();
		for (int i = 1; i <= pages; i++) {
			BufferedImage image = new BufferedImage(120, 170, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(40 * i, 90, 160));
			g.fillRect(0, 0, 120, 170);
			g.dispose();
			ImageIO.write(image, "jpg", new File(images, "page" + i + ".jpg"));
		}
		startPc();
		service = Robolectric.buildService(ConnectionManager.class).create();
		shadowOf((Application) context).setComponentNameAndServiceForBindService(
				new ComponentName(context, ConnectionManager.class), service.get().onBind(new Intent()));
	}

	/** Starts the PC stand-in (again, on the same search port). */
	public void startPc() throws IOException {
		pc = new StandInPc(images, "TEST-PC", password, null, 2, pc == null ? 0 : pc.getConnectPort(), new File(dir, "pulled"));
		pc.start();
		context.getSharedPreferences("environment_setting", 0).edit().putInt("connect_port", pc.getConnectPort()).commit();
	}

	/**
	 * Hands the service the intents that the app started since the last call and that Android
	 * resolves to it (by the manifest's intent filter where only an action is given).
	 */
	public void deliverStartedServices() {
		Intent intent;
		while ((intent = shadowOf((Application) context).getNextStartedService()) != null) {
			android.content.pm.ResolveInfo to = context.getPackageManager().resolveService(intent, 0);
			if (to != null && ConnectionManager.class.getName().equals(to.serviceInfo.name)) {
				service.get().onStartCommand(intent, 0, 1);
			}
		}
	}

	/** Tells the app's screens that the last file of a batch was received and recorded, as the transfer thread does. */
	public void announceLastFileReceived() {
		service.get().sendMsgToClients(android.os.Message.obtain(null, ConnectionManager.MSG_FILE_ADDED_LAST));
	}

	/** Runs the main looper until the condition holds, at most 30 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public void tearDown() {
		// the app first, so that it does not see the PC go and start looking for it again
		service.destroy();
		pc.stop();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
