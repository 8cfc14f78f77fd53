package com.belnonex.pfu.raku2library.rack2s.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belnonex.pfu.raku2library.rack2s.bean.SmartListContentView;

/**
 * A fragment that shows a list, as the support library's ListFragment does, whose list can be
 * replaced by a custom ListView ({@link #setListView(ListView)}).
 * <p>
 * The default content is {@code R.layout.list_content}; a subclass may return its own view from
 * onCreateView, which must hold a ListView with the id {@code android.R.id.list}.
 */
public class ListFragment extends Fragment {

	/** The list shown, null while the fragment has no view. */
	private ListView mList;

	/** The adapter, kept across views until set to null. */
	private ListAdapter mAdapter;

	/** Hands item clicks of the list on to {@link #onListItemClick}. */
	private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			onListItemClick((ListView) parent, v, position, id);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return SmartListContentView.inflate(getActivity()).getListContent();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		attachList((ListView) view.findViewById(android.R.id.list));
	}

	@Override
	public void onDestroyView() {
		mList = null;
		super.onDestroyView();
	}

	/**
	 * Called when an item of the list is clicked. Subclasses override it.
	 *
	 * @param l the list
	 * @param v the clicked row
	 * @param position the position of the row in the list
	 * @param id the row id of the item
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	/**
	 * Sets the adapter of the list. It is kept, and given to a list made later, until set to null.
	 */
	public void setListAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		if (mList != null) {
			mList.setAdapter(adapter);
		}
	}

	/**
	 * @return the list shown, or null while the fragment has no view.
	 */
	public ListView getListView() {
		return mList;
	}

	/**
	 * Puts the given list in place of the current one: same parent, position, layout parameters,
	 * id and empty view. From then on the list calls {@link #onListItemClick} and gets the adapter.
	 */
	public void setListView(ListView listView) {
		final ListView old = mList;
		if (old != null && old != listView && old.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) old.getParent();
			int index = parent.indexOfChild(old);
			parent.removeViewAt(index);
			listView.setId(android.R.id.list);
			parent.addView(listView, index, old.getLayoutParams());
			listView.setEmptyView(old.getEmptyView());
		}
		attachList(listView);
	}

	private void attachList(ListView list) {
		mList = list;
		if (list != null) {
			list.setOnItemClickListener(mOnClickListener);
			if (mAdapter != null) {
				list.setAdapter(mAdapter);
			}
		}
	}
}
