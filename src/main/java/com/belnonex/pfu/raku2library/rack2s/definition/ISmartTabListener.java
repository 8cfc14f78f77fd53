package com.belnonex.pfu.raku2library.rack2s.definition;

import android.os.Bundle;

/* 
 * アクティビティに Fragment を切り替えて配置するための TabListener に実装するインターフェース
 */

public interface ISmartTabListener {
	//--------------------------------------------------------------------------
	//					Methods
	//--------------------------------------------------------------------------
	// タブの表示内容が切り替えられたときに呼ばれる
	public void onTabContentChanged(Bundle params);

}
