/*
 * Fills a list from typed items: update replaces the content according to an AsyncTaskAction, the
 * item methods bind SmartListItem data to views, and switchActionMode changes the selection mode.
 */
package com.belnonex.pfu.raku2library.rack2s.definition;

import android.view.View;

import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItem;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItemView;

import java.util.ArrayList;

/**
 * リストに情報を配置するアダプタが実装するインターフェース<br>
 * <div><b>NOTES:</b><br>
 * 	   ・update   ...  リストの内容を更新<br>
 * 	   ・switchActionMode   ...  アクションモード切り替え<br>
 *	   ・getSelectedItemsCount ... 選択したアイテム数を取得<br>
 * 				</div>
 * 
 * @param <T> リストのアイテムのデータタイプ
 *
 */
public interface ISmartListAdapter<T> {
	//--------------------------------------------------------------------------
	//					Methods
	//--------------------------------------------------------------------------

	T getItem(int id);

	/**
	 * The caller passes the action together with the item list, so one method covers deletes,
	 * refreshes and dummy creation.
	 */
	void update(AsyncTaskAction asyncTaskAction, ArrayList<T> arrayList);

	void initSmartListItem(View viewItem);

	void setSmartListItem(SmartListItemView smartListItemView, SmartListItem smartListItem);

	int getSelectedItemsCount();

	/**
	 * A final on an interface parameter does not bind implementations, which may declare the
	 * parameter without it.
	 */
	void switchActionMode(final boolean isActionMode);
}
