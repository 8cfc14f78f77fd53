/*
 * Drives MainActivity's binder list under Robolectric, with binders handed over by ReceivedBinders
 * and AsyncTask bodies run inline so a list load has finished once the main looper is idled. Each
 * test builds the activity through openTab, which idles the looper and returns the CabinetFragment
 * in the tab content. Helpers then read titles from its adapter, rows from the SmartListItemView
 * kept in each row's tag, and the footer text under android.R.id.custom. The tests cover badges
 * and sorting, filtering through FilterActivity or a dialog on large screens, opening a plain and
 * a locked binder, deleting selected binders, and a list load that finishes after the activity is
 * recreated.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.pfu.raku2library.rack2s.ReceivedBinders;
import com.belnonex.pfu.raku2library.rack2s.PhoneHost;
import com.belnonex.pfu.raku2library.rack2s.accessor.CabinetAccessor;
import com.belnonex.pfu.raku2library.rack2s.adapter.AbstractArrayAdapter;
import com.belnonex.pfu.raku2library.rack2s.adapter.FilterAdapter;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The Binders tab of MainActivity, with three binders the PC sent (checked-out copies of its own):
 * Bravo (Library 1 / Cabinet 1), Alpha (Library 2 / Cabinet 9, locked) and Charlie (Library 1 /
 * Cabinet 2), in that order.
 */
@RunWith(RobolectricTestRunner.class)
public class CabinetFragmentTest {

	private Context context;
	/**
	 * Binder ids returned by ReceivedBinders.receive, used to check which binder the viewer was
	 * opened on or what the database still holds.
	 */
	private String bravo, alpha, charlie;
	/**
	 * The activity last built by openTab; footer, menu clicks and started-intent checks all read
	 * it, so it is replaced each time a test reopens the tab.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		context = PhoneHost.setUp();
		PhoneHost.startedFromLauncher();
		// Runs each AsyncTask body on the calling thread, so the list is filled by the time the
		// looper has been idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Binders are received in the order Bravo, Alpha, Charlie, and only Alpha gets a password;
		// the locked-row and login checks below depend on that.
		bravo = ReceivedBinders.receive(context, ReceivedBinders.binder(context, "Bravo", 1, null).in("Library 1", "Cabinet 1"));
		alpha = ReceivedBinders.receive(context, ReceivedBinders.binder(context, "Alpha", 1, "secret").in("Library 2", "Cabinet 9"));
		charlie = ReceivedBinders.receive(context, ReceivedBinders.binder(context, "Charlie", 1, null).in("Library 1", "Cabinet 2"));
	}

	@Test
	public void listsBindersWithBadgesAndSortsThem() {
		CabinetAccessor ca = CabinetAccessor.getInstance(context);
		// An annotation on Bravo's first page is what the top-right badge on Bravo's row is
		// checked against further down.
		ca.insertAnnotetion(ca.getPageList(bravo).get(0).getId(), 10, 10, 50, 50);
		CabinetFragment tab = openTab(null);
		// The default order is the reverse of receipt: Charlie, received last, comes first and
		// Bravo, received first, comes last.
		assertEquals(List.of("Charlie", "Alpha", "Bravo"), titles(tab));

		// Row 1 is Alpha, the locked binder: its summary joins library and cabinet with " > ", and
		// it shows the top-left badge and the second state icon but no top-right badge.
		SmartListItemView locked = row(tab, 1);
		assertEquals("Library 2 > Cabinet 9", locked.getSummary().getText().toString());
		assertEquals(View.VISIBLE, locked.getStateTopLeft().getVisibility());
		assertEquals(View.VISIBLE, locked.getStateGroup()[1].getVisibility());
		assertEquals(View.GONE, locked.getStateTopRight().getVisibility());
		// The first state icon is compared by the resource id its drawable was created from, which
		// Robolectric keeps on the drawable's shadow.
		assertEquals(R.drawable.ic_local_network, shadowOf(locked.getStateGroup()[0].getDrawable()).getCreatedFromResId());
		// Row 2 is Bravo, the annotated binder, so its two corner badges are the other way round.
		SmartListItemView edited = row(tab, 2);
		assertEquals(View.GONE, edited.getStateTopLeft().getVisibility());
		assertEquals(View.VISIBLE, edited.getStateTopRight().getVisibility());

		shadowOf(main).clickMenuItem(R.id.menu_sort_title);
		// Idling after each menu click lets posted work run before the titles are read.
		idle();
		assertEquals(List.of("Alpha", "Bravo", "Charlie"), titles(tab));
		shadowOf(main).clickMenuItem(R.id.menu_sort_storage);
		idle();
		// Sorting by storage orders Library 1 / Cabinet 1, Library 1 / Cabinet 2, then Library 2 /
		// Cabinet 9, which gives Bravo, Charlie, Alpha, and CabinetAccessor then reports sort key
		// 2.
		assertEquals(List.of("Bravo", "Charlie", "Alpha"), titles(tab));
		assertEquals(2, CabinetAccessor.getCabinetSortKey(context));
	}

	@Test
	public void filtersByLibraryAndClearsTheFilter() {
		CabinetFragment tab = openTab(null);
		assertEquals(context.getString(R.string.AllBinder), footer());

		FilterActivity filter = openFilter();
		FilterFragment fragment = (FilterFragment) filter.getSupportFragmentManager().findFragmentByTag("FilterActivity");
		ListView list = fragment.getListView();
		// The filter list starts with one row; clicking its option button raises the adapter to
		// level 1, where two library rows are listed.
		assertEquals(1, list.getAdapter().getCount());
		optionButton(list, 0).performClick();
		idle();
		assertEquals(1, ((FilterAdapter) list.getAdapter()).getLevel());
		assertEquals(2, list.getAdapter().getCount());
		// Choosing row 0 and confirming selects Library 1 and finishes FilterActivity; the intent
		// it started is handed to a new MainActivity.
		list.performItemClick(null, 0, 0);
		fragment.getInnerTitle().getPositiveButton().performClick();
		idle();
		assertTrue(filter.isFinishing());

		tab = openTab(shadowOf(filter).getNextStartedActivity());
		// Only the two Library 1 binders remain, and the footer ends with the library name.
		assertEquals(List.of("Charlie", "Bravo"), titles(tab));
		assertTrue(footer(), footer().endsWith(" > Library 1"));

		filter = openFilter();
		fragment = (FilterFragment) filter.getSupportFragmentManager().findFragmentByTag("FilterActivity");
		// Reopening the filter starts at level 1, the level of the saved choice.
		assertEquals(1, ((FilterAdapter) fragment.getListView().getAdapter()).getLevel());
		fragment.getInnerTitle().getNegativeButton().performClick();
		idle();
		// The first negative click only relabels that button to the All string; the second one
		// clears the filter, after which all three binders list again and the footer is back to
		// AllBinder.
		assertEquals(context.getString(R.string.All), fragment.getInnerTitle().getNegativeButton().getText().toString());
		fragment.getInnerTitle().getNegativeButton().performClick();
		idle();
		tab = openTab(shadowOf(filter).getNextStartedActivity());
		assertEquals(List.of("Charlie", "Alpha", "Bravo"), titles(tab));
		assertEquals(context.getString(R.string.AllBinder), footer());
	}

	@Test
	@Config(qualifiers = "large")
	public void filtersByStorageInADialogOnALargeScreen() {
		openTab(null);
		shadowOf(main).clickMenuItem(R.id.menu_filter);
		idle();
		assertNull(shadowOf(main).getNextStartedActivity());
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		assertEquals(0, ((FilterAdapter) list.getAdapter()).getLevel());
		// Row 0 at level 0 is picked, and button2, the dialog's negative button, then closes the
		// dialog and applies that choice.
		list.performItemClick(null, 0, 0);
		dialog.findViewById(android.R.id.button2).performClick();
		idle();
		assertFalse(dialog.isShowing());

		// The activity started after the dialog closes carries the storage filter, so the rebuilt
		// tab's footer names that storage.
		openTab(shadowOf(main).getNextStartedActivity());
		assertTrue(footer(), footer().contains("Stand-in PC"));
	}

	@Test
	public void opensABinderAndAsksALockedOneForItsPassword() {
		CabinetFragment tab = openTab(null);
		// Position 2 is Bravo, which has no password, so the viewer opens at once with data type 1
		// and Bravo's id.
		tab.getListView().performItemClick(null, 2, 0);
		assertViewerOpened(bravo);

		// Position 1 is the locked Alpha: a login dialog shows instead of the viewer.
		tab.getListView().performItemClick(null, 1, 0);
		idle();
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		// An empty and a wrong password each raise their own error message and leave the login
		// showing, and no activity is started until the right one is typed.
		assertPasswordRefused(login, "", R.string.NoPasswordMsg);
		assertPasswordRefused(login, "wrong", R.string.IncorrectPasswordMsg);
		assertNull(shadowOf(main).getNextStartedActivity());
		((EditText) login.findViewById(R.id.dialog_input)).setText("secret");
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertViewerOpened(alpha);
		assertFalse(login.isShowing());
	}

	@Test
	public void deletesSelectedBinders() {
		CabinetFragment tab = openTab(null);
		// The select item puts the list into action mode, where an item click adds the row to the
		// selection.
		shadowOf(main).clickMenuItem(R.id.menu_select);
		assertTrue(tab.isActionMode());
		tab.getListView().performItemClick(null, 1, 0);
		assertEquals(1, tab.getSelectedItemCount());
		// Delete asks for confirmation in an alert whose message is list_i_confirm_delete; the
		// positive button carries it out.
		tab.getActionModeMenu().performIdentifierAction(R.id.menu_delete, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.list_i_confirm_delete), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(List.of("Charlie", "Bravo"), titles(tab));
		CabinetAccessor ca = CabinetAccessor.getInstance(context);
		// After deletion Alpha's binder file is gone, its record has no binder id, its page list
		// is empty, and the filter under Bravo's syncro id holds a single entry.
		assertFalse(new File(ca.getBinderFilePath(alpha)).exists());
		assertNull(ca.getBinderByBinderId(alpha).getBinderId());
		assertTrue(ca.getPageList(alpha).isEmpty());
		assertEquals(1, ca.getFilter(ca.getBinderByBinderId(bravo).getSyncroId()).getFilter().size());
	}

	@Test
	public void aListThatFinishesAfterTheScreenIsRecreatedCrashesNothing() {
		// Collects AsyncTask bodies instead of running them, so the list load is still pending
		// when the activity is recreated.
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		// At least one load has to be held back, or the late finish would not be exercised.
		assertFalse(held.isEmpty());
		// the phone turns while the list loads: MainActivity handles no configuration change, so it is made anew
		Configuration landscape = new Configuration(context.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// After this call the controller holds the new instance, while the held tasks were queued
		// before it was made.
		controller.configurationChange(landscape);
		// Inline execution is restored before the held tasks run, so any task they start runs at
		// once as well.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (Runnable task : held) {
			task.run();
		}
		idle();
		main = controller.get();
		// The recreated activity's own list shows all three binders in the default order.
		assertEquals(List.of("Charlie", "Alpha", "Bravo"),
				titles((CabinetFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent)));
	}

	/**
	 * A null intent builds MainActivity as a normal launch; an intent from FilterActivity or from
	 * MainActivity's filter dialog carries the filter choice into the new instance.
	 */
	private CabinetFragment openTab(Intent intent) {
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return (CabinetFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
	}

	/**
	 * Clicks the filter item on the current main activity, checks that the started intent targets
	 * FilterActivity, and builds that activity from the same intent.
	 */
	private FilterActivity openFilter() {
		shadowOf(main).clickMenuItem(R.id.menu_filter);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FilterActivity.class.getName(), intent.getComponent().getClassName());
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
		idle();
		return filter;
	}

	private void assertViewerOpened(String binderId) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageSwitcherActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra(ImageSwitcherActivity.INTENTPARAM_DATATYPE, 0));
		assertEquals(binderId, intent.getStringExtra(ImageSwitcherActivity.INTENTPARAM_DATAID));
	}

	/**
	 * Types the password, submits it, checks and dismisses the error dialog, then checks the login
	 * is still showing so the next attempt can reuse it.
	 */
	private void assertPasswordRefused(AlertDialog login, String password, int message) {
		((EditText) login.findViewById(R.id.dialog_input)).setText(password);
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(message), shadowOf(error).getMessage().toString());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(login.isShowing());
	}

	private String footer() {
		return ((TextView) ((ViewGroup) main.findViewById(android.R.id.custom)).getChildAt(0)).getText().toString();
	}

	private static List<String> titles(CabinetFragment tab) {
		List<String> titles = new ArrayList<>();
		// Titles are read from the adapter's items rather than from drawn rows, so they follow
		// sort and filter order directly.
		AbstractArrayAdapter adapter = tab.getSmartAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(adapter.getItem(i).getTitle().toString());
		}
		return titles;
	}

	private static SmartListItemView row(CabinetFragment tab, int position) {
		// Builds a row with no view to reuse and returns the SmartListItemView the adapter keeps
		// in its tag.
		return (SmartListItemView) tab.getSmartAdapter().getView(position, null, tab.getListView()).getTag();
	}

	private static View optionButton(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		return ((SmartListItemView) adapter.getView(position, null, list).getTag()).getOptionButton();
	}

	/** The first view of the type in the tree under root, or null. */
	static <T extends View> T find(View root, Class<T> type) {
		// Depth-first and root first: the root itself is tested before its children, and the loop
		// stops at once for a view that is not a ViewGroup.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Runs all tasks queued on the paused main looper, so posted callbacks have run before the
	 * next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
