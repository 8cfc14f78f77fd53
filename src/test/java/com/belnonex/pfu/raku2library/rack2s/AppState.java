package com.belnonex.pfu.raku2library.rack2s;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belnonex.pfu.raku2library.rack2s.accessor.file.FileManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * For the tests: forgets the app's process-wide singletons, which would otherwise keep the previous
 * test's context, preferences, databases and folders (Robolectric gives each test a fresh
 * application), and waits for the app's worker threads.
 */
public final class AppState {

	private static final String APP = "com.belnonex.pfu.raku2library.rack2s.";

	private AppState() {
	}

	public static void reset() throws Exception {
		for (String accessor : new String[] { "accessor.StorageAccessor", "accessor.MemoAccessor",
				"accessor.CabinetAccessor", "bean.db.DBManager" }) {
			Field field = field(accessor, "mInstance");
			Object instance = field.get(null);
			if (instance != null) {
				try {
					instance.getClass().getMethod("closeDatabase").invoke(instance);
				} catch (Exception e) {
					// already closed
				}
				field.set(null, null);
			}
		}
		FileManager.clearInstance();
		field("accessor.PreferenceAccessor", "mInstance").set(null, null);
		field("lib.DataMove", "instance").set(null, null);
		field("common.MyLog", "mContext").set(null, null);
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

	private static Field field(String className, String fieldName) throws Exception {
		Field field = Class.forName(APP + className).getDeclaredField(fieldName);
		field.setAccessible(true);
		return field;
	}
}
