package com.belnonex.pfu.raku2library.rack2s.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belnonex.pfu.raku2library.rack2s.BinderPackage;
import com.belnonex.pfu.raku2library.rack2s.PhoneHost;
import com.belnonex.pfu.raku2library.rack2s.util.PageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.function.BooleanSupplier;

/** The page viewer, opened on a received binder with the intent that the Binders tab sends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSwitcherActivityTest {

	private Context context;
	private String binder;
	private ActivityController<ImageSwitcherActivity> controller;
	private ImageSwitcherActivity viewer;

	@Before
	public void setUp() throws Exception {
		BinderPackage.resetApp();
		context = PhoneHost.setUp();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		BinderPackage p = new BinderPackage("Book");
		p.pages = 5;
		binder = p.receive(context);
	}

	@After
	public void tearDown() throws Exception {
		BinderPackage.resetApp();
	}

	private void open() {
		Intent intent = new Intent(context, ImageSwitcherActivity.class);
		intent.putExtra(ImageSwitcherActivity.INTENTPARAM_DATATYPE, 1);
		intent.putExtra(ImageSwitcherActivity.INTENTPARAM_DATAID, binder);
		controller = Robolectric.buildActivity(ImageSwitcherActivity.class, intent).setup();
		viewer = controller.get();
		waitFor(() -> page().getModel() != null);
	}

	@Test
	public void explore() {
		open();
		System.out.println("count " + text(R.id.previewpagecount) + " end " + text(R.id.previewpageendright) + " title " + text(R.id.previewtitle));
		System.out.println("model " + page().getModel().getWidth() + "x" + page().getModel().getHeight() + " view " + page().getWidth() + "x" + page().getHeight());
	}

	private PageView page() {
		return (PageView) ((ViewSwitcher) viewer.findViewById(R.id.switcher)).getCurrentView().findViewById(R.id.img0);
	}

	private String text(int id) {
		return ((TextView) viewer.findViewById(id)).getText().toString();
	}

	private static void waitFor(BooleanSupplier condition) {
		long end = SystemClock.uptimeMillis() + 5000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end + 100000);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
