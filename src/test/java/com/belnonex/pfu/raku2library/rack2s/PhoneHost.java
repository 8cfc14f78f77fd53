package com.belnonex.pfu.raku2library.rack2s;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host's part, for the start and the tests: sets up Robolectric's device as a phone has it.
 * External storage is mounted, every path has free space (Robolectric reports 0 bytes free until
 * told otherwise) and Wi-Fi is on. The XML shadow is registered in robolectric.properties.
 */
public final class PhoneHost {

	/** Free blocks of {@link ShadowStatFs#BLOCK_SIZE} bytes on every path: 4 GiB. */
	public static final int FREE_BLOCKS = 1 << 20;

	private PhoneHost() {
	}

	public static Context setUp() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/", 2 * FREE_BLOCKS, FREE_BLOCKS, FREE_BLOCKS);
		((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		return context;
	}
}
