package com.belnonex.pfu.raku2library.rack2s.bean.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * メモXMLのBean
 *
 */
public class MemoData implements Serializable {
    /**
     * Changing this value makes instances serialized before the change fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1596193493950163446L;
    
    /**
     * バージョン
     */
    private String mDataformatVersion;
    /**
     * パッチ
     */
    private String mDataformatPatch;
    /**
     * アプリケーションID
     */
    private String mApplicationId;
    /**
     * アプリケーションバージョン
     */
    private String mApplicationVersion;
    /**
     * デバイスID
     */
    private String mDeviceId;
    /**
     * メモID
     */
    private String mMemoId;
    /**
     * メモタイプ
     */
    private String mMemoType;
    /**
     * メモ内容の集合
     */
    private List<MemoDataContent> mContents;

    /**
     * The contents list starts empty and non-null, and every string field stays null until set.
     * Serializing succeeds only if each MemoDataContent added is itself serializable.
     */
    public MemoData() {
        mContents = new ArrayList<MemoDataContent>();
    }
    
    /**
     * バージョンを取得
     * @return バージョン
     */
    public String getDataformatVersion() {
        return mDataformatVersion;
    }
    /**
     * バージョンを設定
     * @param dataformatVersion バージョン
     */
    public void setDataformatVersion(String dataformatVersion) {
        this.mDataformatVersion = dataformatVersion;
    }
    /**
     * パッチを取得
     * @return パッチ
     */
    public String getDataformatPatch() {
        return mDataformatPatch;
    }
    /**
     * パッチを設定
     * @param dataformatPatch パッチ
     */
    public void setDataformatPatch(String dataformatPatch) {
        this.mDataformatPatch = dataformatPatch;
    }
    /**
     * アプリケーションIDを取得
     * @return アプリケーションID
     */
    public String getApplicationId() {
        return mApplicationId;
    }
    /**
     * アプリケーションIDを設定
     * @param applicationId アプリケーションID
     */
    public void setApplicationId(String applicationId) {
        this.mApplicationId = applicationId;
    }
    /**
     * アプリケーションバージョンを取得
     * @return アプリケーションバージョン
     */
    public String getApplicationVersion() {
        return mApplicationVersion;
    }
    /**
     * アプリケーションバージョンを設定
     * @param applicationVersion アプリケーションバージョン
     */
    public void setApplicationVersion(String applicationVersion) {
        this.mApplicationVersion = applicationVersion;
    }
    /**
     * デバイスIDを取得
     * @return デバイスID
     */
    public String getDeviceId() {
        return mDeviceId;
    }
    /**
     * デバイスIDを設定
     * @param deviceId デバイスID
     */
    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }
    /**
     * メモIDを取得
     * @return メモID
     */
    public String getMemoId() {
        return mMemoId;
    }
    /**
     * メモIDを設定
     * @param memoId メモID
     */
    public void setMemoId(String memoId) {
        this.mMemoId = memoId;
    }
    /**
     * メモタイプを取得
     * @return メモタイプ
     */
    public String getMemoType() {
        return mMemoType;
    }
    /**
     * メモタイプを設定
     * @param memoType メモタイプ
     */
    public void setMemoType(String memoType) {
        this.mMemoType = memoType;
    }
    /**
     * メモ内容の集合を取得
     * @return メモ内容の集合
     */
    public List<MemoDataContent> getContents() {
        // Returns the live list, not a copy, so edits through it change this memo.
        return mContents;
    }
    /**
     * メモ内容の集合を設定
     * @param contents メモ内容の集合
     */
    public void setContents(List<MemoDataContent> contents) {
        // Stores the given list itself, so serialization also depends on that list's class. After
        // setContents(null), addContent and removeContent throw NullPointerException.
        this.mContents = contents;
    }
    /**
     * メモ内容を追加
     * @param content メモ内容
     */
    public void addContent(MemoDataContent content) {
        mContents.add(content);
    }
    /**
     * メモ内容を削除
     * @param pos メモ内容の配置順番
     */
    public void removeContent(int pos) {
        // Removes by index and shifts later contents down: removing 0 from [c0, c1] leaves [c1].
        // An index outside 0..size-1 throws IndexOutOfBoundsException.
        mContents.remove(pos);
    }

}
