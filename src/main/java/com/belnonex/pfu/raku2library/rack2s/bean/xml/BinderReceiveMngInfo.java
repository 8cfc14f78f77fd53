package com.belnonex.pfu.raku2library.rack2s.bean.xml;

/**
 * バインダーXMLのサブBean（管理情報）<br/>
 * 
 */
public class BinderReceiveMngInfo {
    /**
     * 管理情報の順序番目
     */
    private int mPos;
    /**
     * タイトル文字
     */
    private String mText;
    
    /**
     * 順序番目を取得
     * @return 順序番目
     */
    public int getmPos() {
        // Under JavaBeans naming this getter maps to a property "mPos", while setPos maps to
        // "pos". Callers must use getmPos to read it.
        return mPos;
    }
    /**
     * 順序番目を設定
     * @param _pos 順序番目
     */
    public void setPos(int _pos) {
        this.mPos = _pos;
    }
    /**
     * タイトル文字を取得
     * @return タイトル文字
     */
    public String getText() {
        return mText;
    }
    /**
     * タイトル文字を設定
     * @param _text タイトル文字
     */
    public void setText(String _text) {
        this.mText = _text;
    }
    
}
