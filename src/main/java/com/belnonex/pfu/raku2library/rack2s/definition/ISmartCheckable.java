/*
 * Exposes which items of a list are checked and changes that state.
 */
package com.belnonex.pfu.raku2library.rack2s.definition;

import java.util.List;

/**
 * リストで選択されたアイテムのリストを渡す SmartCheckable インタフェース<br>
 * 
 * @param <T> チェックされたアイテムのデータタイプ
 */
public interface ISmartCheckable<T> {
	//--------------------------------------------------------------------------
	//					Methods
	//--------------------------------------------------------------------------
	List<T> getSelectedItems();
	int getSelectedItemsCount();
	boolean isSelected(T item);
	/**
	 * Selection is set by position, but isSelected is queried with the item itself.
	 */
	void setSelection(int location, boolean isChecked);

}
