/*
 * Robolectric tests that drive the page viewer with native graphics. Each test receives a
 * five-page binder, opens the viewer through the same static open call the Binders tab uses, and
 * acts on it with made-up touches, menu clicks and dialog taps. It then checks the page counter,
 * the stored preferences and what the cabinet accessor holds. Pages load on the viewer's worker,
 * so every step that changes the page is followed by waitFor, which idles the main looper until a
 * page model is set. open sets the controller field and close clears it, and tearDown closes any
 * viewer a test left running.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belnonex.pfu.raku2library.rack2s.ReceivedBinders;
import com.belnonex.pfu.raku2library.rack2s.PhoneHost;
import com.belnonex.pfu.raku2library.rack2s.accessor.CabinetAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.adapter.BinderActivityAdapter;
import com.belnonex.pfu.raku2library.rack2s.bean.ViewIndex;
import com.belnonex.pfu.raku2library.rack2s.util.PageView;
import com.belnonex.pfu.raku2library.rack2s.util.RadioSelectSupv4Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.function.BooleanSupplier;

/**
 * The page viewer, opened with the intent that the Binders tab sends, on a received binder of five
 * 600x800 pages, read from right to left, whose pages 1 and 3 are in its index.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSwitcherActivityTest {

	private Context context;
	private CabinetAccessor ca;
	/**
	 * Id returned by ReceivedBinders.receive, used for every accessor lookup on the binder.
	 */
	private String binder;
	/**
	 * Id of page 1, the page that opens first and where the marker and memo tests write.
	 */
	private String firstPage;
	/**
	 * Non-null only while a viewer is open; tearDown relies on this to close a viewer whose test
	 * failed midway.
	 */
	private ActivityController<ImageSwitcherActivity> controller;
	private ImageSwitcherActivity viewer;

	@Before
	public void setUp() throws Exception {
		context = PhoneHost.setUp();
		PhoneHost.startedFromLauncher();
		// Runs AsyncTask work on the calling thread, so tasks the viewer starts through AsyncTask
		// finish during the looper idles instead of on a pool.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Pages 1 and 3 carry captions, which the index test reads back as index rows; the other
		// three pages have none.
		binder = ReceivedBinders.receive(context, ReceivedBinders.binder(context, "Book", 5, null)
				.captions("Cover", null, "Chapter 1", null, null));
		ca = CabinetAccessor.getInstance(context);
		// Entry 0 of the page list is page 1, the page the viewer opens on.
		firstPage = ca.getPageList(binder).get(0).getId();
	}

	@After
	public void tearDown() throws Exception {
		// close would fail on a null controller, so only a viewer a test left open is closed here.
		if (controller != null) {
			close();
		}
	}

	@Test
	public void pagesForwardAndBackSeeksAndKeepsTheLastPageReadOnClose() {
		open();
		assertEquals("1", text(R.id.previewpagecount));
		// The counter starts at 1 and one forward fling gives 2; the two back flings give 1 and
		// then stay at 1, so flinging back on the first page does nothing.
		fling(1);
		assertEquals("2", text(R.id.previewpagecount));
		fling(-1);
		fling(-1);
		assertEquals("1", text(R.id.previewpagecount));

		// The binder reads from right to left: the seek bar's right end is its first page.
		SeekBar seek = (SeekBar) viewer.findViewById(R.id.previewseekbar);
		// On this right-to-left bar, a progress of 250 lands on page 4, as asserted below.
		seek.setProgress(250);
		// setProgress does not run the touch callbacks, so the stop-tracking callback is called by
		// hand; that callback is what makes the viewer jump.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		idle();
		assertEquals("4", text(R.id.previewpagecount));

		close();
		// The last page read is stored after close returns, so the database is polled before
		// reopening; the reopened viewer then starts on page 4.
		waitFor(() -> ca.getBinderByBinderId(binder).getLastReadPageNumber() == 4);
		open();
		assertEquals("4", text(R.id.previewpagecount));
	}

	@Test
	public void rotatesPagesLeftAndRight() {
		open();
		// One right turn moves the page's rotation index from 0 to 1.
		shadowOf(viewer).clickMenuItem(R.id.menu_page_rotate_r);
		waitFor(this::shown);
		assertEquals(1, page().getRotateIdx());
		// Two left turns from 1 reach 3: 1 goes to 0, then 0 wraps to 3, so the index stays within
		// 0 to 3.
		shadowOf(viewer).clickMenuItem(R.id.menu_page_rotate_l);
		shadowOf(viewer).clickMenuItem(R.id.menu_page_rotate_l);
		waitFor(this::shown);
		assertEquals(3, page().getRotateIdx());
		// The rotation is also written to preferences, whose display mode then reads 3.
		assertEquals(3, PreferenceAccessor.getInstance(context).getInfo().getDispMode());
	}

	@Test
	@Config(qualifiers = "land")
	public void switchesTheSpreadOffAndOnInLandscapeWhereMarkersAreRefused() {
		// In landscape the viewer opens as a spread, so the current view has the second page view
		// img1, and the marker button shows a refusal dialog instead of starting marker editing.
		open();
		assertNotNull(current().findViewById(R.id.img1));
		viewer.findViewById(R.id.previewmarkerbutton).performClick();
		assertEquals(context.getString(R.string.SetDataToSpreadViewErrorMsg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Row tags "1" and "0" of the spread dialog turn the spread off and on; each choice
		// rebuilds the view and is stored as the display mode.
		chooseSpread("1");
		assertNull(current().findViewById(R.id.img1));
		assertEquals(ImageSwitcherActivity.DISPMODE_SPREAD_OFF, PreferenceAccessor.getInstance(context).getInfo().getDispMode());
		chooseSpread("0");
		assertNotNull(current().findViewById(R.id.img1));
		assertEquals(ImageSwitcherActivity.DISPMODE_SPREAD_ON, PreferenceAccessor.getInstance(context).getInfo().getDispMode());
	}

	@Test
	public void jumpsThroughTheIndexWhichMarksPagesWithMarkers() {
		// A marker on page 2 (entry 1 of the page list) is stored before opening, so the index
		// gets a row for that page.
		ca.insertAnnotetion(ca.getPageList(binder).get(1).getId(), 10, 10, 50, 50);
		open();
		shadowOf(viewer).clickMenuItem(R.id.menu_content);
		idle();
		ListView index = CabinetFragmentTest.find(shadowOf(viewer.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
		// Three rows: the two captioned pages plus the marked page 2; row 1 carries the marker
		// icon and row 2 is Chapter 1.
		assertEquals(3, index.getAdapter().getCount());
		ImageView icon = CabinetFragmentTest.find(index.getAdapter().getView(1, null, index), ImageView.class);
		assertEquals(R.drawable.ic_index_marker, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("Chapter 1", ((ViewIndex) index.getAdapter().getItem(2)).getCaption());
		// Clicking row 2 jumps to page 3 and shows its caption in the title.
		index.performItemClick(null, 2, 2);
		idle();
		assertEquals("3", text(R.id.previewpagecount));
		assertEquals("Chapter 1", text(R.id.previewtitle));
	}

	@Test
	public void drawsAMarkerAndDeletesIt() {
		open();
		viewer.findViewById(R.id.previewmarkerbutton).performClick();
		assertTrue(page().isMarkerEdit());
		// the bar's title stays readable on the viewer's dark bar
		TextView title = CabinetFragmentTest.find(viewer.findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android")), TextView.class);
		assertEquals(context.getString(R.string.EditMarker), title.getText().toString());
		// A luminance above 0.8 means a near-white title color.
		assertTrue(Color.luminance(title.getCurrentTextColor()) > 0.8f);
		// Dragging from (60,100) to (200,300) draws one marker; page 1's icon type becomes 1, and
		// the index lists page 1 with that icon.
		drag(page(), 60, 100, 200, 300);
		assertEquals(1, ca.getAnnotations(firstPage).size());
		assertEquals(1, ca.getPageByPageId(firstPage).getIndexIconType());
		assertEquals(1, indexIcon(1));

		// A drag that starts and ends at (120,200), inside the new marker, has no movement and
		// opens the delete popup for that marker.
		drag(page(), 120, 200, 120, 200);
		TextView delete = CabinetFragmentTest.find(shadowOf(viewer.getApplication()).getLatestPopupWindow().getContentView(), TextView.class);
		assertEquals(context.getString(R.string.DeleteMarker), delete.getText().toString());
		delete.performClick();
		// Deleting the only marker sets the page's icon type back to 0.
		assertEquals(0, ca.getAnnotations(firstPage).size());
		assertEquals(0, ca.getPageByPageId(firstPage).getIndexIconType());

		shadowOf(viewer).clickMenuItem(R.id.menu_marker_close);
		assertFalse(page().isMarkerEdit());
	}

	@Test
	public void aPageHoldsAtMost99Markers() {
		// 99 stored markers fill page 1, so the next drawn marker is refused with a message naming
		// 99, and the count stays at 99.
		for (int i = 0; i < 99; i++) {
			ca.insertAnnotetion(firstPage, i, i, 10, 10);
		}
		open();
		viewer.findViewById(R.id.previewmarkerbutton).performClick();
		drag(page(), 60, 100, 200, 300);
		assertEquals(context.getString(R.string.MarkerCountMaxMsg, 99),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(99, ca.getAnnotations(firstPage).size());
	}

	@Test
	public void writesChangesAndDeletesAPageMemo() {
		// Writing "first" stores the memo, sets icon type 2 on page 1 and swaps the no-memo button
		// for the memo button.
		open();
		writeMemo(R.id.previewcommentbuttonnone, "first");
		assertEquals("first", ca.getBinderMemo(firstPage).getMemoText());
		assertEquals(2, ca.getPageByPageId(firstPage).getIndexIconType());
		assertEquals(2, indexIcon(1));
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.previewcommentbutton).getVisibility());

		writeMemo(R.id.previewcommentbutton, "second");
		assertEquals("second", ca.getBinderMemo(firstPage).getMemoText());

		// Saving empty text deletes the memo: the accessor then returns a memo whose page id is
		// null, the icon type drops to 0 and the no-memo button comes back.
		writeMemo(R.id.previewcommentbutton, "");
		assertNull(ca.getBinderMemo(firstPage).getPageId());
		assertEquals(0, ca.getPageByPageId(firstPage).getIndexIconType());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.previewcommentbuttonnone).getVisibility());
	}

	/**
	 * Opens the memo panel with the given button, types the text and closes the panel from the
	 * menu, which is the step the saves above depend on; the panel must be visible while editing
	 * and invisible after.
	 */
	private void writeMemo(int button, String text) {
		viewer.findViewById(button).performClick();
		idle();
		View layout = viewer.findViewById(R.id.previewcommentlayout);
		assertEquals(View.VISIBLE, layout.getVisibility());
		((EditText) layout.findViewById(R.id.commnetInput)).setText(text);
		shadowOf(viewer).clickMenuItem(R.id.menu_page_comment_close);
		idle();
		assertEquals(View.INVISIBLE, layout.getVisibility());
	}

	/** The index icon of the page with this page number, as the index lists it. */
	private int indexIcon(int pageNum) {
		// Entries with icon type 0 are skipped, so the result is the first nonzero icon listed for
		// that page number, or 0 if there is none.
		for (ViewIndex i : ca.getIndex(binder)) {
			if (i.getPageNum() == pageNum && i.getIndexIconType() != 0) {
				return i.getIndexIconType();
			}
		}
		return 0;
	}

	/**
	 * Opens the spread menu, taps the dialog row whose view tag matches, and waits until the
	 * rebuilt view shows a page again.
	 */
	private void chooseSpread(String row) {
		shadowOf(viewer).clickMenuItem(R.id.menu_spread);
		idle();
		// The choice dialog is a support DialogFragment found by its tag; its rows are found by
		// view tag inside the dialog's window.
		DialogFragment dialog = (DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag(RadioSelectSupv4Dialog.TAG);
		dialog.getDialog().getWindow().getDecorView().findViewWithTag(row).performClick();
		waitFor(this::shown);
	}

	private void open() {
		// the intent that the Binders tab sends for a tapped binder
		Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
		// Calling the viewer's static open on a plain activity lets the shadow capture the intent
		// it starts, and the viewer is then built from that intent.
		ImageSwitcherActivity.open(tab, BinderActivityAdapter.DATATYPE_BINDER, binder);
		Intent intent = shadowOf(tab).getNextStartedActivity();
		controller = Robolectric.buildActivity(ImageSwitcherActivity.class, intent).setup();
		viewer = controller.get();
		// A page model is only set once the worker has loaded the page, so the viewer cannot be
		// used before this returns.
		waitFor(this::shown);
	}

	private void close() {
		// Pause, stop and destroy run in lifecycle order; the last page read is stored during
		// these steps, as the first test checks.
		controller.pause().stop().destroy();
		controller = null;
		idle();
	}

	/** Whether the current view shows a page image (at the first position a spread shows only its right page). */
	private boolean shown() {
		PageView right = (PageView) current().findViewById(R.id.img1);
		return page().getModel() != null || right != null && right.getModel() != null;
	}

	private View current() {
		return ((ViewSwitcher) viewer.findViewById(R.id.switcher)).getCurrentView();
	}

	private PageView page() {
		return (PageView) current().findViewById(R.id.img0);
	}

	private String text(int id) {
		return ((TextView) viewer.findViewById(id)).getText().toString();
	}

	/** A fling across the page: 1 to the right, which turns this right-to-left binder's pages forward, -1 back. */
	private void fling(int direction) {
		View v = current();
		// The drag is 200 pixels through the view's centre: for a width of 480, direction 1 goes
		// from x 140 to 340 and direction -1 from 340 to 140.
		float from = v.getWidth() / 2f - direction * 100, to = v.getWidth() / 2f + direction * 100;
		drag(v, from, v.getHeight() / 2f, to, v.getHeight() / 2f);
		waitFor(this::shown);
	}

	/**
	 * Sends down, a move to the midpoint, a move to the end and up, 10 ms apart, so the view sees
	 * a moving gesture; equal start and end points give a drag with no movement.
	 */
	private static void drag(View v, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
		idle();
	}

	/**
	 * Runs every task that is due on the paused main looper, including results posted by the
	 * worker.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the viewer's worker thread has delivered what the condition needs. */
	private static void waitFor(BooleanSupplier condition) {
		// At most 500 rounds of 10 ms, about five seconds, with an idle each round; the final idle
		// and assertion fail the test with "timed out" if the condition never holds.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interruption fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
		idle();
		assertTrue("timed out", condition.getAsBoolean());
	}
}
