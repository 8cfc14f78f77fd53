/*
 * Builds a list from a LinearLayout inside an inflated ScrollView, adding one child view per
 * adapter item instead of recycling like a ListView. setAdapter registers an observer; each data
 * change reuses existing children as convertViews, appends views for new items and removes surplus
 * children. setListShown swaps visibility between the list and a progress view.
 */
package com.belnonex.pfu.raku2library.rack2s.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.belnonex.pfu.raku2library.rack2s.activity.R;

public class SmartLinearListView {

    private ScrollView mRoot;
    private LinearLayout mLinearLayout;
	private int mSelected;
	private ArrayAdapter<?> mAdapter;
	private DataSetObserver mDataSetObserver;


    private View mProgressContainer;
    /**
     * Starts true, so the first setListShown(true) changes nothing and the layout's initial
     * visibilities stand.
     */
    private boolean mListShown = true;

	public SmartLinearListView(Context context) {
		mRoot = (ScrollView) LayoutInflater.from(context).inflate(
                R.layout.smart_list_content, null);
		mLinearLayout = (LinearLayout) mRoot.findViewById(android.R.id.list);
		mDataSetObserver = getAdapterChangedListener();

        // プログレスバーを取得する。
        mProgressContainer = mRoot.findViewById(R.id.progressContainer);
	}

    public ScrollView getListContainer() {
        return mRoot;
    }

	public LinearLayout getListView() {
		return mLinearLayout;
	}

	public ArrayAdapter<?> getAdapter() {
		return mAdapter;
	}

    public View getProgressContainer() {
        return mProgressContainer;
    }

    public void setListShown(boolean shown)
    {
        // Repeated calls with the same state do nothing.
        if (mListShown != shown) {
            mListShown = shown;

            int progressVisibility = View.GONE;
            int contentVisibility = View.VISIBLE;
            if (shown) {
                progressVisibility = View.GONE;
                contentVisibility = View.VISIBLE;
            } else {
                progressVisibility = View.VISIBLE;
                contentVisibility = View.GONE;
            }
            mProgressContainer.setVisibility(progressVisibility);
            mLinearLayout.setVisibility(contentVisibility);
        }
    }

	public void setAdapter(ArrayAdapter<?> adapter) {
		// Unregistering stops changes in the previous adapter from rebuilding this layout.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		this.mAdapter = adapter;
		adapter.registerDataSetObserver(mDataSetObserver);
		// Triggers onChanged at once so rows are built for the new adapter.
		adapter.notifyDataSetChanged();
	}

	public View getSelectedView() {
		// mSelected defaults to 0; getChildAt returns null if there is no child at that index.
		return getListView().getChildAt(mSelected);
	}

	public void setSelection(int position) {
		// Out-of-range positions are ignored and the previous selection kept.
		if ((position >= 0) && (position < mAdapter.getCount())) {
			mSelected = position;
		}
	}

	public View findParentViewById(View child, int id) {
		View source = child;
		// Checks the child itself first, then each ancestor; returns null if none has the id.
		while (source != null) {
			if (source.getId() == id) {
				break;
			}
			source = (View) source.getParent();
		} 
		return source;
	}

    public View getImageSegment(View child) {
		// Rows are located by their ancestor carrying android.R.id.content.
		return findParentViewById(child, android.R.id.content);
	}

	public int indexOfChild(View child) {
		View v = getImageSegment(child);
		// LinearLayout.indexOfChild returns -1 when the found view is not a direct child of the
		// list.
		return getListView().indexOfChild(v);
	}

	private DataSetObserver getAdapterChangedListener() {
		return new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();

				final int count = mAdapter.getCount();

				final int viewCount = getListView().getChildCount();
				
				int position = 0;
				while (position < count) {
					View current = getListView().getChildAt(position);
					// The view returned by getView is inserted only where no child existed; for an
					// existing child the adapter must update it in place, since a different
					// returned view is not added.
					View updateView = mAdapter.getView(position, current, getListView());
					if (current == null) {
						getListView().addView(updateView, position);
					}
					position++;
				}
				// Always removes at the same index because later children shift down, e.g. 5
				// children and 3 items remove index 3 twice.
				for (int i = position; i < viewCount; i ++) {
					getListView().removeViewAt(position);
				}
			}
		};
	}
}
