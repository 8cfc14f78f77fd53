/*
 * Root wrapper that Simple XML fills from a Root element whose Bdrs child holds the entries, each
 * read as a Binder and stored as CloudData. getList returns that list as is, or null when the
 * object was built by the constructor and never deserialized.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Root")
public class BinderList extends CloudDataList {

	//---------------------------------------------------------------------
	// フィールド
	//---------------------------------------------------------------------
	/** バインダーリスト */
	@ElementList(inline = false, type = Binder.class)
	public ArrayList<CloudData> Bdrs;
	
	//---------------------------------------------------------------------
	// コンストラクタ
	//---------------------------------------------------------------------
	public BinderList() {
	}
	
	//---------------------------------------------------------------------
	// [抽象]メソッドのオーバーライド
	//---------------------------------------------------------------------
	// ついでに JavaDoc は継承されます。
	@Override
	protected ArrayList<CloudData> getList() {
		return Bdrs;
	}
}
