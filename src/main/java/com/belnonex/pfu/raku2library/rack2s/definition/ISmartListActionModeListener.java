/*
 * Runs a list's action mode, covering entering and leaving it, row selection and counting, and the
 * android.view menu callbacks for creating, preparing and clicking actions.
 */
package com.belnonex.pfu.raku2library.rack2s.definition;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

/**
 * リストのアクションモードを扱うインターフェース
 */
public interface ISmartListActionModeListener {
	//--------------------------------------------------------------------------
	//					Methods
	//--------------------------------------------------------------------------
	boolean isActionMode();
	void startActionMode();
	void finishActionMode();
	int getSelectedItemCount();
	/**
	 * The method returns a boolean result from toggling a row, unlike setSelection in
	 * ISmartCheckable, which takes the new state explicitly.
	 */
	boolean toggleItemSelection(int position);
	boolean onCreateActionMenu(MenuInflater inflater, Menu menu);
	boolean onPrepareActionMenu(Menu menu);
	boolean onActionItemClicked(MenuItem item);
	void onItemCheckedStateChanged(int position, boolean checked);
	void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
