package com.belnonex.pfu.raku2library.rack2s.definition;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/* 
 * アクティビティで Fragment を保持するための Adapter に実装するインターフェース
 */

public interface IMainAdapter {
	//--------------------------------------------------------------------------
	//					Methods
	//--------------------------------------------------------------------------

	/***
	 * アクティビティに配置されたタブの数を取得する<br />
	 * @return アクティビティに配置されたタブの数
	 */
	int getTabCount();

	/***
	 * 現在選択されているインデックスを取得する<br />
	 * @return 選択されているインデックス
	 */
	int getSelectedNavigationIndex();

	/***
	 * インデックスで指定されたタブに切り替える<br />
	 * @param index タブのインデックス
	 * @return true : 成功<br />
	 * 		  false :　失敗
	 */
	boolean setSelectedNavigationItem(int index);

	/***
	 * 新しいタブを追加する<br />
	 * @param tag ビューに配置されたタブに与えるタグ
	 * @param fragmentClass タブで保持しているフラグメント
	 */
	public <T extends Fragment> void addTab(String tag, Class<T> fragmentClass);

	/***
	 * 新しいタブを追加する<br />
	 * @param tag ビューに配置されたタブに与えるタグ
	 * @param icon ビューに配置されたタブに与えるアイコン
	 * @param fragmentClass フラグメントを表すオブジェクト
	 */
	public <T extends Fragment> void addTab(String tag, Drawable icon, Class<T> fragmentClass);

	/**
	 * Passes the index of the changed tab along with its parameters.
	 * ISmartTabListener.onTabContentChanged receives only the Bundle, so implementations here must
	 * keep the index within 0 to getTabCount() - 1.
	 */
	void onTabContentChanged(int changedTabIndex, Bundle params);
}
