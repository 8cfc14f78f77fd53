package com.belnonex.pfu.raku2library.rack2s.cloud;

import java.util.ArrayList;

/** クラウドのデータリスト抽象クラス */
abstract class CloudDataList {

	//---------------------------------------------------------------------
	// 抽象メソッド
	//---------------------------------------------------------------------
	protected abstract ArrayList<CloudData> getList();
}
