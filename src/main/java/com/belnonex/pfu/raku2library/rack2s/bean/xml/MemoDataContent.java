package com.belnonex.pfu.raku2library.rack2s.bean.xml;

import java.io.Serializable;

/**
 * メモXMLのサブBean（コンテンツ）<br/>
 * One &lt;content&gt; of a memo. Serializable because MemoData is. Equality is identity: the editor
 * removes the exact entry it holds, and several empty texts are alike by value.
 */
public class MemoDataContent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * コンテンツの種類（"text"、"image"、"pdf"）
     */
    private String mType;
    /**
     * テキスト、または画像・PDFのファイル名
     */
    private String mValue;

    /**
     * 種類を取得
     * @return 種類
     */
    public String getType() {
        return mType;
    }
    /**
     * 種類を設定
     * @param _type 種類
     */
    public void setType(String _type) {
        this.mType = _type;
    }
    /**
     * 値を取得
     * @return 値
     */
    public String getValue() {
        return mValue;
    }
    /**
     * 値を設定
     * @param _value 値
     */
    public void setValue(String _value) {
        this.mValue = _value;
    }
}
