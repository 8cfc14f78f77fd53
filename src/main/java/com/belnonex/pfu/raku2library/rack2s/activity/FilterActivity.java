/*
 * Hosts a FilterFragment full-screen, built from FilterParams carried in the launching Intent
 * under the MemoId extra. onCreate reads the params and finds or adds the fragment, and all menu,
 * key and back handling is then forwarded to it. The back menu item is shown only while the
 * fragment's FilterAdapter is below its top level, and the filter item applies the current
 * selection. Other screens start this activity through the static open method.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.belnonex.pfu.raku2library.rack2s.adapter.FilterAdapter;
import com.belnonex.pfu.raku2library.rack2s.util.BuildExt;

import java.io.Serializable;

public class FilterActivity extends FragmentActivity {
	/**
	 * Used as the fragment tag, so a retained FilterFragment is found again after the activity is
	 * recreated.
	 */
	private static final String TAG = "FilterActivity";

	private FilterFragment mFilter;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, hence before
		// super.onCreate and the fragment transaction.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		mFilter = setFilterFragment(getFilterParams());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_fragment_filter, menu);

		// バージョンを確認してMenuを非表示/表示する
		if (BuildExt.isAboveHoneyComb()) {
			// On these versions the back item is removed entirely, so onPrepareOptionsMenu finds
			// no back item and leaves visibility alone.
			menu.removeItem(R.id.menu_back);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (mFilter.getListView().getAdapter() instanceof FilterAdapter) {
			final int level = ((FilterAdapter) mFilter.getListView().getAdapter()).getLevel();
			final MenuItem back = menu.findItem(R.id.menu_back);
			if (back != null) {
				// Hidden at level 0 and shown at any deeper level.
				back.setVisible(level != 0);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
		case R.id.menu_back: {
			onBackPressed();
			break;
		}
		case R.id.menu_filter: {
			if (mFilter != null) {
				// Passing false saves the adapter's current storage, library and selected ids
				// instead of clearing the filter.
				mFilter.filterBinders(false);
			}
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * FilterFragmentを取得し、無ければ生成して追加する
	 */
	private FilterFragment setFilterFragment(final FilterFragment.FilterParams params) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		final FilterFragment filter;
		// A FilterFragment already registered under the tag is reused, and reattached if it was
		// detached. Anything else under the tag is removed, and a fresh fragment built from the
		// Intent params is added to the window content.
		if (fragment instanceof FilterFragment) {
			filter = (FilterFragment) fragment;
			if (fragment.isDetached()) {
				ft.attach(filter);
			}
		} else {
			if (fragment != null) {
				ft.remove(fragment);
			}
			filter = FilterFragment.instantiate(this, params);
			ft.add(android.R.id.content, filter, TAG);
		}
		ft.commit();
		return filter;
	}

	/**
	 * Intentから FilterParams を取得する
	 */
	private FilterFragment.FilterParams getFilterParams() {
		Serializable memoId = getIntent().getSerializableExtra("MemoId");
		final FilterFragment.FilterParams params;
		// A missing or differently typed extra falls back to default params: not in dialog mode,
		// single choice, no path and no selection.
		if (memoId instanceof FilterFragment.FilterParams) {
			params = (FilterFragment.FilterParams) memoId;
		} else {
			params = new FilterFragment.FilterParams();
		}
		return params;
	}

	/**
	 * [機 能] FilterActivityを開く<br>
	 * [解 説] context からFilterActivityをstartActivity()する。<br>
	 * 
	 * @param context
	 *            startActivity()するための親Activity
	 * @param params
	 *            FiterActivityに渡す情報
	 */
	public static void open(FragmentActivity context, FilterFragment.FilterParams params) {
		Intent intent = new Intent(context, FilterActivity.class);
		intent.putExtra("MemoId", params);
		context.startActivity(intent);
	}

	/* (非 Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final boolean result;
		// The back key is consumed here so it takes the same path as the menu back item instead of
		// the default activity finish.
		if (BuildExt.isBackPressed(keyCode, event)) {
			onBackPressed();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The fragment decides whether back steps up a level or saves the unfiltered result and
		// finishes this activity.
		if (mFilter != null) {
			mFilter.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
