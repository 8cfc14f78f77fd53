package com.belnonex.pfu.raku2library.rack2s.definition;

import android.os.Bundle;

/**
 * 通知を受け取ることができるフラグメントが実装すべきインターフェース<br>
 *
 */
public interface INotifiable {
	//--------------------------------------------------------------------------
	//					Methods
	//--------------------------------------------------------------------------
	/**
	 * 通知を表示するエントリーポイント<br>
	 * 
	 * @param args 通知内容を示すパラメータ
	 */
	void onNotify(Bundle args);
}
