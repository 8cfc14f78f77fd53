package com.belnonex.pfu.raku2library.rack2s.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.belnonex.pfu.raku2library.rack2s.BinderPackage;
import com.belnonex.pfu.raku2library.rack2s.PhoneHost;
import com.belnonex.pfu.raku2library.rack2s.adapter.AbstractArrayAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The Binders tab of MainActivity: list, sort, filter, open and delete binders. */
@RunWith(RobolectricTestRunner.class)
public class CabinetFragmentTest {

	private Context context;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		BinderPackage.resetApp();
		context = PhoneHost.setUp();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() throws Exception {
		BinderPackage.resetApp();
	}

	private CabinetFragment openTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return (CabinetFragment) main.get().getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
	}

	@Test
	public void listsBinders() throws Exception {
		new BinderPackage("Bravo").receive(context);
		new BinderPackage("Alpha").in("Library 2", "Cabinet 9").receive(context);
		CabinetFragment tab = openTab();
		AbstractArrayAdapter a = tab.getSmartAdapter();
		assertEquals(2, a.getCount());
		System.out.println(a.getItem(0).getTitle() + " " + a.getItem(1).getTitle());
	}
}
