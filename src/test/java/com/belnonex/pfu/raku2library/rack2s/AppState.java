package com.belnonex.pfu.raku2library.rack2s;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** For the tests: waits for the app's worker threads and for what they post to the main looper. */
public final class AppState {

	private AppState() {
	}

	/**
	 * Runs the main looper until the condition holds: the app's worker threads post their results
	 * to it and wait on its dialogs.
	 */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000L;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10L);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the threads that the app started with new Thread() (named Thread-n). */
	public static void joinWorkers() throws Exception {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().matches("Thread-\\d+")) {
				thread.join(10000L);
			}
		}
	}
}
