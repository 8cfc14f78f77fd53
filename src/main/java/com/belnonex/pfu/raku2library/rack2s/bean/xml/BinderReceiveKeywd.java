package com.belnonex.pfu.raku2library.rack2s.bean.xml;

/**
 * バインダーXMLのサブBean（キーワード）<br/>
 * The keyword counterpart of BinderReceiveMngInfo.
 */
public class BinderReceiveKeywd {
    /**
     * キーワードの番号
     */
    private int mNum;
    /**
     * キーワード文字
     */
    private String mText;

    /**
     * 番号を設定
     * @param _num 番号
     */
    public void setNum(int _num) {
        this.mNum = _num;
    }
    /**
     * キーワード文字を設定
     * @param _text キーワード文字
     */
    public void setText(String _text) {
        this.mText = _text;
    }
}
