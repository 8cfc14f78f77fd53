package com.belnonex.pfu.raku2library.rack2s.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.pfu.raku2library.rack2s.activity.R;

/**
 * Smart ListView List layout.
 */
public class SmartListContentView {

	/**
	 * The ListView of Standard implementation.
	 */
	private ListView mList;
	/**
	 * The Collection's ListView attached view.
	 */
	private View mRoot;
	/**
	 * The view displayed during loading data, it always as the container of
	 * ListContentView.
	 */
	private View mProgressContainer;
	/**
	 * It always is the container of initialized ListView. all ListView is added
	 * to this.
	 */
	private ViewGroup mListContainer;
	/**
	 * The view displayed when the list is empty.
	 */
	private TextView mStandardEmptyView;
	/**
	 * The flag of controlling displaying a Progress view. false will always
	 * show progress view when loading data.
	 */
	private boolean mListShown = true;

	/**
	 * Inflate a the list content view.
	 * 
	 * @param context
	 * @return the content view as root of list.
	 */
	public static SmartListContentView inflate(Context context) {
		SmartListContentView scv = new SmartListContentView();
		// Inflating with no parent leaves the root without layout params, so they are set here to
		// fill the parent in both directions.
		scv.mRoot = LayoutInflater.from(context).inflate(
				R.layout.list_content, null);
		scv.mRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		// The list must use the framework id android.R.id.list in list_content; each of these
		// lookups yields null if its id is missing from the layout.
		scv.mList = (ListView) scv.mRoot.findViewById(android.R.id.list);
		scv.mProgressContainer = scv.mRoot
				.findViewById(R.id.progressContainer);
		scv.mListContainer = (ViewGroup) scv.mRoot
				.findViewById(R.id.listContainer);
		scv.mStandardEmptyView = (TextView) scv.mRoot
				.findViewById(R.id.internalEmpty);
		return scv;
	}

	/**
	 * Get List Content layout view(R.layout.list_content).
	 * 
	 * @return layout view
	 */
	public View getListContent() {
		return mRoot;
	}

	/**
	 * Get the ListView of Standard implementation.
	 * 
	 * @return ListView of Standard implementation.
	 */
	public ListView getListView() {
		return mList;
	}

	/**
	 * get the container Displays/Hides
	 * 
	 * @return Container view
	 */
	public ViewGroup getListContainer() {
		return mListContainer;
	}

	/**
	 * Get the progress view displayed during loading data.
	 * 
	 * @return progress view.
	 */
	public View getProgressContainer() {
		return mProgressContainer;
	}

	/**
	 * Get the view when the list is empty.
	 * 
	 * @return textview displayed when the list is empty.
	 */
	public TextView getStandardEmptyView() {
		return mStandardEmptyView;
	}

	/**
	 * Edit the state of the Displays/Hides of progress view.
	 * 
	 * @param shown
	 *            true is container show the list.
	 */
	public void setListShown(boolean shown) {
		// Acts only on a change of state. mListShown starts true, so setListShown(true) right
		// after inflate changes nothing and the layout's own initial visibility stays.
		if (mListShown != shown) {
			mListShown = shown;
			if (shown) {
				// GONE rather than INVISIBLE, so the hidden container takes no layout space.
				mProgressContainer.setVisibility(View.GONE);
				mListContainer.setVisibility(View.VISIBLE);
			} else {
				mProgressContainer.setVisibility(View.VISIBLE);
				mListContainer.setVisibility(View.GONE);
			}
		}
	}
}
