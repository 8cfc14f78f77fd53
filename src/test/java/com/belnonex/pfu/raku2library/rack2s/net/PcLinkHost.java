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
		context.getSharedPreferences("environment_setting", 0).edit().putString("broadcast_ip", "127.0.0.1").commit();
		service = Robolectric.buildService(ConnectionManager.class).create();
		shadowOf((Application) context).setComponentNameAndServiceForBindService(
				new ComponentName(context, ConnectionManager.class), service.get().onBind(new Intent()));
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
	}

	/** Starts the PC stand-in (again). */
	public void startPc() throws IOException {
		pc = new StandInPc(images, "TEST-PC", password, null, 2, 58217, new File(dir, "pulled"));
		pc.start();
	}

	/** Hands the service the intents that the app started since the last call, as Android does. */
	public void deliverStartedServices() {
		Intent intent;
		while ((intent = shadowOf((Application) context).getNextStartedService()) != null) {
			service.get().onStartCommand(intent, 0, 1);
		}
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
		pc.stop();
		service.destroy();
		// the transfer thread, ending, may set the service searching again: a start and a stop
		// through the service end every thread it has, so that the next test finds the ports free
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		service.get().StartConnection();
		service.get().StopConnection();
		waitFor("the app's receive port", () -> {
			try (java.net.ServerSocket s = new java.net.ServerSocket(55264)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		});
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
