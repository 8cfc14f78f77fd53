/*
 * Shows the cabinet list and keeps it in step with the saved sort mode and filter path. Each
 * reload sends one Refresh request, built from those settings, to the list adapter.
 * onActivityCreated reads the stored sort key and installs a custom list view before the
 * superclass setup. After that, onResume and the sort menu items trigger reloads. Tapping a row
 * opens the binder, going first through a login dialog when the adapter reports a password. When a
 * background task finishes, a Delete causes another reload, while other results are passed to the
 * activity if it implements INotifiable.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.belnonex.pfu.raku2library.rack2s.accessor.CabinetAccessor;
import com.belnonex.pfu.raku2library.rack2s.adapter.BinderActivityAdapter;
import com.belnonex.pfu.raku2library.rack2s.adapter.CabinetArrayAdapter;
import com.belnonex.pfu.raku2library.rack2s.adapter.FilterAdapter;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartAsyncTaskArgs;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItem;
import com.belnonex.pfu.raku2library.rack2s.definition.AsyncTaskAction;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition;
import com.belnonex.pfu.raku2library.rack2s.definition.INotifiable;
import com.belnonex.pfu.raku2library.rack2s.definition.ListType;
import com.belnonex.pfu.raku2library.rack2s.util.BuildExt;
import com.belnonex.pfu.raku2library.rack2s.util.SmartListView;

public class CabinetFragment extends AbstractListFragment {

	@Override
	public void onResume() {
		super.onResume();

		notifyDataSetChanged();
	}

	@Override
	protected void notifyDataSetChanged() {
		// The filter path is read again on every reload, so changes saved from the filter screen
		// take effect on the next resume.
		FilterFragment.FilterParams params = FilterAdapter.loadFilterPath(getActivity());
		String sortKey = String.valueOf(super.mListSortMode);
		// The request array holds the sort mode as text at index 0, the storage id at 1 and the
		// library id at 2, followed by any selected entries. For example, two selected entries
		// give a length of 5 with copies at 3 and 4, while a null selection gives a length of 3
		// and skips the copy.
		int length = 3 + (params.Selected == null ? 0 : params.Selected.length);
		String[] values = new String[length];
		values[0] = sortKey;
		values[1] = params.StorageId;
		values[2] = params.LibraryId;
		if (length > 3) {
			System.arraycopy(params.Selected, 0, values, 3, params.Selected.length);
		}
		getSmartAdapter().execute(new SmartAsyncTaskArgs<>(AsyncTaskAction.Refresh, values));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_activity_cabinet_list, menu);
	}

	@Override
	public boolean onCreateActionMenu(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.content_activity_cabinet_list, menu);
		// Each sort item is null-checked because the inflated action menu may lack it. The
		// listener only records the chosen mode.
		MenuItem sortTime	 = menu.findItem(R.id.menu_sort_time);
		MenuItem sortTitle	 = menu.findItem(R.id.menu_sort_title);
		MenuItem sortStorage = menu.findItem(R.id.menu_sort_storage);
		if (sortTime != null) {
			sortTime.setOnMenuItemClickListener(new onSortClick());
		}
		if (sortTitle != null) {
			sortTitle.setOnMenuItemClickListener(new onSortClick());
		}
		if (sortStorage != null) {
			sortStorage.setOnMenuItemClickListener(new onSortClick());
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_delete:
			deleteSelected();
			break;
		case R.id.menu_filter:
			FilterFragment.Builder builder = new FilterFragment.Builder(getActivity());
			builder.setShowsDialog(FilterFragment.isLargeLayout(getActivity()));
			FilterFragment.FilterParams lastParams = FilterAdapter.loadFilterPath(getActivity());
			builder.setPath(lastParams.StorageId, lastParams.LibraryId);
			builder.setSelectedItems(lastParams.Selected);
			builder.show();
			break;
		case R.id.menu_sort_time:
		case R.id.menu_sort_title:
		case R.id.menu_sort_storage:
			// Leaving action mode before re-sorting keeps a selection from carrying over into the
			// reloaded list.
			finishActionMode();
			mListSortMode = menuIdToSortMode(item.getItemId());
			notifyDataSetChanged();
			break;
		case R.id.menu_select:
			switchActionMode();
			break;
		default:
			break;
		}
		// Every branch, including delete and filter, still falls through to the superclass handler
		// for its return value.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onActionItemClicked(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_delete:
			deleteSelected();
			break;
		default:
			break;
		}
		// Only delete has an action here, but every action item is reported as handled.
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// The sort mode is loaded before the menu is invalidated and before the superclass setup,
		// so both of them see the stored value instead of the field's default.
		mListSortMode = CabinetAccessor.getCabinetSortKey(getActivity());

		BuildExt.invalidateOptionsMenu(getActivity());

		// カスタムSmartListViewオブジェクトを生成する。
		SmartListView listView = (SmartListView)
				LayoutInflater.from(getActivity()).inflate(R.layout.smart_list_view , null);
		// The dimension resource is truncated to whole pixels for the minimum row height.
		listView.setItemMinHeight((int)(getResources().getDimension(R.dimen.smart_list_item_height)));
		// カスタムSmartListViewオブジェクトを設定する。
		setListView(listView);

		// The custom list view is set before the superclass call, so the base setup works with it
		// and not with a default list.
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CabinetArrayAdapter adapter = (CabinetArrayAdapter)getSmartAdapter();
		// For a protected row, opening waits for the login listener. For an unprotected row, the
		// binder opens at once.
		if (adapter.hasPassword(position)) {
			LoginDialogBuilder builder = new LoginDialogBuilder(getActivity(),
					adapter.getItem(position).getId());
			builder.setOnLoginListener(onBinderClickListener(position));
			builder.show();
		}else {
			openBinder(position);
		}
	}

	/**
	 * The listener captures the row position and opens the binder only when login succeeded. A
	 * failed or cancelled login does nothing.
	 */
	private LoginDialogBuilder.OnLoginListener onBinderClickListener(final int position) {
		return new LoginDialogBuilder.OnLoginListener() {
			@Override
			public void done(boolean loggedIn) {
				if (loggedIn) {
					openBinder(position);
				}
			}
		};
	}

	private void openBinder(int position) {
		CabinetArrayAdapter adapter = (CabinetArrayAdapter)getSmartAdapter();
		SmartListItem bdr = adapter.getItem(position);
		// The binder is opened in the image viewer by its id, tagged with the binder data type.
		ImageSwitcherActivity.open(getActivity(), BinderActivityAdapter.DATATYPE_BINDER, bdr.getId());
	}

	@Override
	public boolean onPrepareActionMenu(Menu menu) {
		MenuItem delete = menu.findItem(R.id.menu_delete);
		MenuItem select = menu.findItem(R.id.menu_select);
		MenuItem sort = menu.findItem(R.id.menu_sort);
		MenuItem filter = menu.findItem(R.id.menu_filter);

		// For example, with 5 items and 2 selected, delete and sort are visible and select and
		// filter are hidden. With 0 items, all four are hidden.
		boolean haveItem = getSmartAdapter().getCount() > 0;
		boolean noSelected = getSmartAdapter().getSelectedItemsCount() <= 0;

		if (delete != null) {
			delete.setVisible(haveItem && !noSelected);
		}
		if (select != null) {
			select.setVisible(haveItem && noSelected);
		}
		// ソートメニュー
		if (sort != null) {
			// The sort button borrows the icon of the item for the current mode, so that item must
			// exist in the same menu.
			Drawable icon = menu.findItem(sortModeToMenuId(mListSortMode)).getIcon();
			sort.setIcon(icon);
			sort.setVisible(haveItem);
		}

		// フィルターメニュー
		if (filter != null) {
			filter.setVisible(haveItem && noSelected);
		}
		return true;
	}

	/**
	 * TITLE and LOCATION have their own items, and any other mode, DOWNLOADED included, maps to
	 * the time item.
	 */
	private int sortModeToMenuId(int sortMode) {
		int menuId = 0;
		switch (sortMode) {
		case Definition.IBinderSort.TITLE:
			menuId = R.id.menu_sort_title;
			break;
		case Definition.IBinderSort.LOCATION:
			menuId = R.id.menu_sort_storage;
			break;
		default:
			menuId = R.id.menu_sort_time;
			break;
		}
		return menuId;
	}

	/**
	 * This is the inverse of sortModeToMenuId: an unknown id falls back to DOWNLOADED, so the time
	 * item and DOWNLOADED map to each other in both directions.
	 */
	private int menuIdToSortMode(int menuId) {
		int sortMode = Definition.IBinderSort.DOWNLOADED;
		switch (menuId) {
		case R.id.menu_sort_title:
			sortMode = Definition.IBinderSort.TITLE;
			break;
		case R.id.menu_sort_storage:
			sortMode = Definition.IBinderSort.LOCATION;
			break;
		default:
			sortMode = Definition.IBinderSort.DOWNLOADED;
			break;
		}
		return sortMode;
	}

	@Override
	public ListType getListType() {
		return ListType.Cabinet;
	}

	/**
	 * Returning false leaves the click unconsumed, so the usual menu dispatch still runs after the
	 * mode is stored.
	 */
	private class onSortClick implements MenuItem.OnMenuItemClickListener{
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			mListSortMode = menuIdToSortMode(item.getItemId());
			return false;
		}
	}

	@Override
	public void onPostExecute(SmartAsyncTaskArgs args) {
		super.onPostExecute(args);

		// Once detached, the fragment skips the reload and notification.
		if (isDetached()) {
			return;
		}

		// After a delete, the list is reloaded from the adapter. Any other finished action hands
		// its result bundle to the activity, and only when the activity implements INotifiable.
		if (args.getAction() == AsyncTaskAction.Delete) {
			notifyDataSetChanged();
		} else if (getActivity() instanceof INotifiable){
			((INotifiable)getActivity()).onNotify(args.getBundle());
		}
	}

}
