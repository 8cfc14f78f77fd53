/*
 * Maps one cabinet element of an XML response onto CloudData: the name comes from an attribute,
 * and the times and path come from child elements named after the fields. The root keeps Simple
 * XML's default strict mode, so, unlike Binder, a cabinet element with an unknown child fails to
 * deserialize.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Cab")
public class Cabinet extends CloudData {

	//---------------------------------------------------------------------
	// フィールド
	//---------------------------------------------------------------------
	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;

	/** キャビネット名 */
	@Attribute
	private String Name = null;

	/** キャビネット作成時間文字列 */
	@Element
	private String CrtTm = null;

	/** キャビネット最終更新時間文字列 */
	@Element
	private String UpdTm = null;

	/** キャビネットのパス */
	@Element
	private String Path = null;

	//---------------------------------------------------------------------
	// [抽象]メソッドのオーバーライド
	//---------------------------------------------------------------------
	// ついでに JavaDoc は継承されます。
	@Override
	public DataType getType() {
		return DataType.CABINET;
	}

	@Override
	public String getName() {
		return Name;
	}

	@Override
	public String getPath() {
		return Path;
	}

	@Override
	public Date getCrtTm() {
		// An unparsable CrtTm yields the current time through parseDate, so the returned date
		// cannot show that the text was bad.
		return parseDate(CrtTm);
	}

	@Override
	public Date getUpdTm() {
		return parseDate(UpdTm);
	}

}
