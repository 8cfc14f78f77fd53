/*
 * Root wrapper that Simple XML fills from a Root element whose Cabs child lists the entries, each
 * read as a Cabinet and stored as CloudData. getList returns that list as is, or null when the
 * object was built by the constructor and never deserialized.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Root")
public class CabinetList extends CloudDataList {

	//---------------------------------------------------------------------
	// フィールド
	//---------------------------------------------------------------------
	/** キャビネットリスト */
	@ElementList(inline = false, type = Cabinet.class)
	public ArrayList<CloudData> Cabs;

	//---------------------------------------------------------------------
	// コンストラクタ
	//---------------------------------------------------------------------
	public CabinetList() {
	}
	
	//---------------------------------------------------------------------
	// [抽象]メソッドのオーバーライド
	//---------------------------------------------------------------------
	// ついでに JavaDoc は継承されます。
	@Override
	protected ArrayList<CloudData> getList() {
		return Cabs;
	}
}
