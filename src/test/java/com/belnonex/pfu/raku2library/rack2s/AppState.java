package com.belnonex.pfu.raku2library.rack2s;

import java.lang.reflect.Field;

/**
 * For the tests: forgets the app's process-wide singletons, which would otherwise keep the previous
 * test's context, preferences and folders (Robolectric gives each test a fresh application).
 */
public final class AppState {

	private AppState() {
	}

	public static void reset() throws Exception {
		clear("com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor", "mInstance");
		clear("com.belnonex.pfu.raku2library.rack2s.common.MyLog", "mContext");
	}

	private static void clear(String className, String fieldName) throws Exception {
		Field field = Class.forName(className).getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(null, null);
	}
}
