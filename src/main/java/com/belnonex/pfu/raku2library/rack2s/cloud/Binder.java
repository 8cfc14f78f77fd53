/*
 * Maps one binder element of an XML response onto CloudData through the Simple XML annotations:
 * field names serve as element names, unknown elements are ignored because the root is not strict,
 * and the two titles are read from the Text child of the first and second Title under Titles. The
 * string fields keep the raw text, and the overrides turn it into a display name and Date values
 * for the shared CloudData interface.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Bdr", strict = false)
public class Binder extends CloudData {

	//---------------------------------------------------------------------
	// フィールド
	//---------------------------------------------------------------------
	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;

	/** バインダーのパスワード文字列 */
	@Element(required = false)
	private String Pswd = null;

	/** バインダーの作成時間文字列 */
	@Element
	private String CrtTm = null;

	/** バインダーの最終更新時間文字列 */
	@Element
	private String UpdTm = null;

	/** バインダーのパス */
	@Element
	private String Path = null;

	/** 1つ目のタイトル情報 */
	@Element(name = "Text", required = false)
	@Path("Titles/Title[1]")
	private String Title1 = "";

	/** 2つ目のタイトル情報 */
	@Element(name = "Text", required = false)
	@Path("Titles/Title[2]")
	private String Title2 = "";

	//---------------------------------------------------------------------
	// [抽象]メソッドのオーバーライド
	//---------------------------------------------------------------------
	// ついでに JavaDoc は継承されます。
	@Override
	public DataType getType() {
		return DataType.BINDER;
	}

	@Override
	public String getName() {
		//TODO 正しそう？
		String join = " - ";
		// Joins with " - " only when both titles are non-empty: "A" and "B" give "A - B", while
		// "A" and "" give just "A".
		if (Title1.equalsIgnoreCase("") || Title2.equalsIgnoreCase("")){
			join = "";
		}

		return Title1 + join + Title2;
	}

	@Override
	public String getPath() {
		return Path;
	}

	@Override
	public Date getCrtTm() {
		return parseDate(CrtTm);
	}
	
	public String getCrtTmStr() {
		return CrtTm;
	}

	@Override
	public Date getUpdTm() {
		return parseDate(UpdTm);
	}
	
	/**
	 * 暗号化されたバインダーか否かを返却する。
	 * @return	true:暗号化されている false:暗号化されていない
	 */
	public boolean isEncrypted() {
		//TODO 決め打ちなのでいいのか？
		return (Pswd != null) && !Pswd.equalsIgnoreCase("");
	}
}
