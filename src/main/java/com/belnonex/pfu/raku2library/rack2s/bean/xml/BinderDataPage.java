package com.belnonex.pfu.raku2library.rack2s.bean.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * バインダーXMLのサブBean（ページ）
 *
 */
public class BinderDataPage {
    /**
     * ページ順序番目
     */
    private int mNum;
    /**
     * 横幅
     */
    private int mSizeWidth;
    /**
     * 縦幅
     */
    private int mSizeHeight;
    /**
     * ページ内の画像配置左上座標（表示用）
     */
    private int mRectX;
    /**
     * ページ内の画像配置左上座標（表示用）
     */
    private int mRectY;
    /**
     * ページ内の画像配置右下座標（表示用）
     */
    private int mRectWidth;
    /**
     * ページ内の画像配置右下座標（表示用）
     */
    private int mRectHeight;
    /**
     * コメント
     */
    private String mComment;
    
    /**
     * アノテーションの集合
     */
    private List<BinderDataPageAnn> mAnns;
    
    
    /**
     * Starts with an empty, non-null annotation list so addAnn and removeAnn work before setAnns
     * is ever called.
     */
    public BinderDataPage() {
        mAnns = new ArrayList<BinderDataPageAnn>();
    }
    
    /**
     * ページ順序番目を取得
     * @return ページ順序番目
     */
    public int getNum() {
        return mNum;
    }
    /**
     * ページ順序番目を設定
     * @param _num ページ順序番目
     */
    public void setNum(int _num) {
        mNum = _num;
    }
    /**
     * 横幅を取得
     * @return 横幅
     */
    public int getSizeWidth() {
        return mSizeWidth;
    }
    /**
     * 横幅を設定
     * @param _sizeWidth 横幅
     */
    public void setSizeWidth(int _sizeWidth) {
        mSizeWidth = _sizeWidth;
    }
    /**
     * 縦幅を取得
     * @return 縦幅
     */
    public int getSizeHeight() {
        return mSizeHeight;
    }
    /**
     * 縦幅を設定
     * @param _sizeHeight 縦幅
     */
    public void setSizeHeight(int _sizeHeight) {
        mSizeHeight = _sizeHeight;
    }
    /**
     * ページ内画像配置の左上座標（表示用）を取得
     * @return ページ内画像配置の左上座標（表示用）
     */
    public int getRectX() {
        return mRectX;
    }
    /**
     * ページ内画像配置の左上座標（表示用）を設定
     * @param _rectX ページ内画像配置の左上座標（表示用）
     */
    public void setRectX(int _rectX) {
        mRectX = _rectX;
    }
    /**
     * ページ内画像配置の左上座標（表示用）を取得
     * @return ページ内画像配置の左上座標（表示用）
     */
    public int getRectY() {
        return mRectY;
    }
    /**
     * ページ内画像配置の左上座標（表示用）を設定
     * @param _rectY ページ内画像配置の左上座標（表示用）
     */
    public void setRectY(int _rectY) {
        mRectY = _rectY;
    }
    /**
     * ページ内画像配置の右下座標（表示用）を取得
     * @return ページ内画像配置の右下座標（表示用）
     */
    public int getRectWidth() {
        return mRectWidth;
    }
    /**
     * ページ内画像配置の右下座標（表示用）を設定
     * @param _rectWidth ページ内画像配置の右下座標（表示用）
     */
    public void setRectWidth(int _rectWidth) {
        mRectWidth = _rectWidth;
    }
    /**
     * ページ内画像配置の右下座標（表示用）を取得
     * @return ページ内画像配置の右下座標（表示用）
     */
    public int getRectHeight() {
        return mRectHeight;
    }
    /**
     * ページ内画像配置の右下座標（表示用）を設定
     * @param _rectHeight ページ内画像配置の右下座標（表示用）
     */
    public void setRectHeight(int _rectHeight) {
        mRectHeight = _rectHeight;
    }
    /**
     * コメントを取得
     * @return コメント
     */
    public String getComment() {
        return mComment;
    }
    /**
     * コメントを設定
     * @param _comment コメント
     */
    public void setComment(String _comment) {
        mComment = _comment;
    }
    /**
     * アノテーションの集合を取得
     * @return アノテーションの集合
     */
    public List<BinderDataPageAnn> getAnns() {
        // Returns the live list, not a copy, so changes made through it change this page.
        return mAnns;
    }
    /**
     * アノテーションの集合を設定
     * @param _anns アノテーションの集合
     */
    public void setAnns(List<BinderDataPageAnn> _anns) {
        // Keeps the caller's list itself, so later changes on either side are shared. After
        // setAnns(null), addAnn and removeAnn throw NullPointerException.
        this.mAnns = _anns;
    }
    /**
     * アノテーションを追加
     * @param _ann アノテーション
     */
    public void addAnn(BinderDataPageAnn _ann) {
        // Appends at the end, so the new annotation's index is the old size. Duplicates and null
        // are kept as given.
        this.mAnns.add(_ann);
    }
    /**
     * アノテーションを削除
     * @param _pos アノテーションの配置順番
     */
    public void removeAnn(int _pos) {
        // Removes by index, not by object, and shifts later entries down: removing 0 from [a, b,
        // c] leaves [b, c]. An index outside 0..size-1 throws IndexOutOfBoundsException.
        this.mAnns.remove(_pos);
    }
    
}
