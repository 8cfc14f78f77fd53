/*
 * Each test first resets the app to a fresh start and receives three binders the way the PC link
 * does. It then calls the CabinetAccessor singleton directly. The sort key is read back through
 * the static getter, which takes only a context. The filter is walked from storage id to library
 * id. Only Bravo's and Alpha's returned ids are kept, for the password test.
 */
package com.belnonex.pfu.raku2library.rack2s.accessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belnonex.pfu.raku2library.rack2s.ReceivedBinders;
import com.belnonex.pfu.raku2library.rack2s.PhoneHost;
import com.belnonex.pfu.raku2library.rack2s.bean.FilterInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.FilterItem;
import com.belnonex.pfu.raku2library.rack2s.bean.db.BinderInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules under the Binders tab: sort keys, filter levels and the binder password, on three
 * binders the PC sent: Bravo (Library 1 / Cabinet 1), Alpha (Library 2 / Cabinet 9, locked with
 * "secret") and Charlie (Library 1 / Cabinet 2).
 */
@RunWith(RobolectricTestRunner.class)
public class CabinetAccessorTest {

	private Context context;
	private CabinetAccessor ca;
	private String bravo, alpha;

	@Before
	public void setUp() throws Exception {
		// Dropping the singletons keeps binders and settings from an earlier test out. The
		// launcher start must come next, since it gives MyLog its context before any app code
		// runs.
		context = PhoneHost.setUp();
		PhoneHost.startedFromLauncher();
		bravo = ReceivedBinders.receive(context, ReceivedBinders.binder(context, "Bravo", 1, null).in("Library 1", "Cabinet 1"));
		alpha = ReceivedBinders.receive(context, ReceivedBinders.binder(context, "Alpha", 1, "secret").in("Library 2", "Cabinet 9"));
		ReceivedBinders.receive(context, ReceivedBinders.binder(context, "Charlie", 1, null).in("Library 1", "Cabinet 2"));
		ca = CabinetAccessor.getInstance(context);
	}

	@Test
	public void sortKeyIsKeptWithinTheThreeOrdersAndSaved() {
		// A key above the range is clamped to 2. The expected order at 2 follows library, then
		// cabinet: Library 1/Cabinet 1, then Library 1/Cabinet 2, then Library 2/Cabinet 9.
		ca.setCabinetSortKey(9);
		assertEquals(2, CabinetAccessor.getCabinetSortKey(context));
		assertEquals(List.of("Bravo", "Charlie", "Alpha"), titles(ca.getBinders().getBinderList()));
		// A negative key is clamped to 0. The expected order is the receive order (Bravo, Alpha,
		// Charlie) reversed.
		ca.setCabinetSortKey(-1);
		assertEquals(0, CabinetAccessor.getCabinetSortKey(context));
		assertEquals(List.of("Charlie", "Alpha", "Bravo"), titles(ca.getBinders().getBinderList()));
	}

	@Test
	public void filterGoesFromStoragesToLibrariesToCabinetsAndFallsBackToStorages() {
		FilterInfo storages = ca.getFilter();
		assertEquals(0, storages.getLevel());
		// There is one entry, because every binder came from the same storage.
		assertEquals(1, storages.getFilter().size());
		String storage = storages.getFilter().get(0).getId();

		FilterInfo libraries = ca.getFilter(storage);
		assertEquals(1, libraries.getLevel());
		assertEquals(List.of("Library 1", "Library 2"), names(libraries));
		// Index 0 is Library 1, as the name check above shows, and it holds Bravo and Charlie.
		String library1 = libraries.getFilter().get(0).getId();

		FilterInfo cabinets = ca.getFilter(storage, library1);
		assertEquals(2, cabinets.getLevel());
		assertEquals("Library 1", cabinets.getFilterTitle());
		assertEquals(List.of("Cabinet 1", "Cabinet 2"), names(cabinets));

		// An unknown id at either level drops back to the storage list, level 0.
		assertEquals(0, ca.getFilter("no such storage").getLevel());
		assertEquals(0, ca.getFilter(storage, "no such library").getLevel());
	}

	@Test
	public void passwordMustMatchALockedBinders() {
		// The password is matched exactly as typed, so both the empty string and a different case
		// fail.
		assertFalse(ca.isCorrectPassword(alpha, ""));
		assertFalse(ca.isCorrectPassword(alpha, "Secret"));
		assertTrue(ca.isCorrectPassword(alpha, "secret"));
		// A binder with no password accepts any input.
		assertTrue(ca.isCorrectPassword(bravo, "anything"));
		// An unknown binder id gives false rather than an exception.
		assertFalse(ca.isCorrectPassword("no such binder", "secret"));
	}

	private static List<String> titles(List<BinderInfo> binders) {
		List<String> titles = new ArrayList<>();
		for (BinderInfo b : binders) {
			titles.add(b.getBinderName());
		}
		return titles;
	}

	private static List<String> names(FilterInfo info) {
		List<String> names = new ArrayList<>();
		// The items are iterated as Object, so each one is cast to FilterItem to read its name.
		for (Object item : info.getFilter()) {
			names.add(((FilterItem) item).getName());
		}
		return names;
	}
}
