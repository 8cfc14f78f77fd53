package com.belnonex.pfu.raku2library.rack2s.bean.xml;

/**
 * バインダーXMLのサブBean（アノテーション）
 *
 */
public class BinderDataPageAnn {
    /**
     * ID
     */
    private int mId;
    /**
     * ページ順序番目
     */
    private int mNum;
    /**
     * アノテーションのタイプ
     */
    private int mType;
    /**
     * X座標
     */
    private double mRectX;
    /**
     * Y座標
     */
    private double mRectY;
    /**
     * 幅
     */
    private double mRectWidth;
    /**
     * 高さ
     */
    private double mRectHeight;
    /**
     * Z座標
     */
    private int mZOrder;
    /**
     * 背景色
     */
    private String mBkColor;
    
    /**
     * IDを取得
     * @return ID
     */
    public int getId() {
        // No constructor sets anything, so every numeric field reads 0 and mBkColor reads null
        // until its setter is called.
        return mId;
    }
    /**
     * IDを設定
     * @param _id ID
     */
    public void setId(int _id) {
        this.mId = _id;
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
     * タイプを取得
     * @return タイプ
     */
    public int getType() {
        return mType;
    }
    /**
     * タイプを設定
     * @param _type タイプ
     */
    public void setType(int _type) {
        this.mType = _type;
    }
    /**
     * X座標を取得
     * @return X座標
     */
    public double getRectX() {
        // Placement is kept as double, unlike the int rectangle of BinderDataPage. Casting to int
        // drops the fraction, so 12.7 becomes 12.
        return mRectX;
    }
    /**
     * X座標を設定
     * @param _rectX X座標
     */
    public void setRectX(double _rectX) {
        this.mRectX = _rectX;
    }
    /**
     * Y座標を取得
     * @return Y座標
     */
    public double getRectY() {
        return mRectY;
    }
    /**
     * Y座標を設定
     * @param _rectY Y座標
     */
    public void setRectY(double _rectY) {
        this.mRectY = _rectY;
    }
    /**
     * アノテーション対象画像に配置される位置の幅を取得（表示用）
     * @return アノテーション対象画像に配置される位置の幅
     */
    public double getRectWidth() {
        return mRectWidth;
    }
    /**
     * アノテーション対象画像に配置される位置の幅を設定（表示用）
     * @param _rectWidth アノテーション対象画像に配置される位置の幅
     */
    public void setRectWidth(double _rectWidth) {
        this.mRectWidth = _rectWidth;
    }
    /**
     * アノテーション対象画像に配置される位置の高さを取得（表示用）
     * @return アノテーション対象画像に配置される位置の高さ
     */
    public double getRectHeight() {
        return mRectHeight;
    }
    /**
     * アノテーション対象画像に配置される位置の高さを設定（表示用）
     * @param _rectHeight アノテーション対象画像に配置される位置の高さ
     */
    public void setRectHeight(double _rectHeight) {
        this.mRectHeight = _rectHeight;
    }
    /**
     * Z座標を取得
     * @return Z座標
     */
    public int getZOrder() {
        // Nothing here checks Z order for range or uniqueness, so two annotations may share one
        // value.
        return this.mZOrder;
    }
    /**
     * Z座標を設定
     * @param _zOrder Z座標
     */
    public void setZOrder(int _zOrder) {
        this.mZOrder = _zOrder;
    }
    /**
     * 背景色を取得
     * @return 背景色
     */
    public String getBkColor() {
        // The color string is stored as given, with no format check, and null is allowed.
        return mBkColor;
    }
    /**
     * 背景色を設定
     * @param _bkColor 背景色
     */
    public void setBkColor(String _bkColor) {
        this.mBkColor = _bkColor;
    }
    
}
