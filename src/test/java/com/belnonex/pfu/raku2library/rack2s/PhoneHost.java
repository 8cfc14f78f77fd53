package com.belnonex.pfu.raku2library.rack2s;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.belnonex.pfu.raku2library.rack2s.accessor.CabinetAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.MemoAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.StorageAccessor;
import com.belnonex.pfu.raku2library.rack2s.activity.MainActivity;
import com.belnonex.pfu.raku2library.rack2s.accessor.file.FileManager;
import com.belnonex.pfu.raku2library.rack2s.adapter.CustomAsyncTask;
import com.belnonex.pfu.raku2library.rack2s.bean.db.DBManager;
import com.belnonex.pfu.raku2library.rack2s.common.MyLog;
import com.belnonex.pfu.raku2library.rack2s.lib.DataMove;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, for the start and the tests: sets up Robolectric's device as a phone has it.
 * External storage is mounted, every path has free space (Robolectric reports 0 bytes free until
 * told otherwise) and Wi-Fi is on. The XML shadow is registered in robolectric.properties.
 * Robolectric keeps static fields from test to test where a phone starts a fresh process, so the
 * app's singletons are dropped first, their databases closed, with the tasks' shared progress dialog
 * and the log's context.
 */
public final class PhoneHost {

	/** Free blocks of {@link ShadowStatFs#BLOCK_SIZE} bytes on every path: 4 GiB. */
	public static final int FREE_BLOCKS = 1 << 20;

	private PhoneHost() {
	}

	public static Context setUp() {
		for (Class<?> singleton : new Class<?>[] { StorageAccessor.class, CabinetAccessor.class, MemoAccessor.class,
				FileManager.class, DBManager.class, PreferenceAccessor.class, DataMove.class }) {
			drop(singleton);
		}
		// the progress dialog that all the app's tasks share
		ReflectionHelpers.setStaticField(CustomAsyncTask.class, "_progDialog", null);
		// the log's context, which the app's start sets
		ReflectionHelpers.setStaticField(MyLog.class, "mContext", null);
		Context context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/", 2 * FREE_BLOCKS, FREE_BLOCKS, FREE_BLOCKS);
		((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		return context;
	}

	/**
	 * The app as its user has it after starting it from the launcher: MainActivity's start has run in
	 * this process (it gives MyLog its context), before the data that a test makes through the app's code.
	 */
	public static void startedFromLauncher() {
		Robolectric.buildActivity(MainActivity.class).create();
	}

	private static void drop(Class<?> singleton) {
		try {
			for (Field field : singleton.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
					field.setAccessible(true);
					Object instance = field.get(null);
					if (instance != null) {
						try {
							singleton.getMethod("closeDatabase").invoke(instance);
						} catch (NoSuchMethodException e) {
							// not a database
						}
						field.set(null, null);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
