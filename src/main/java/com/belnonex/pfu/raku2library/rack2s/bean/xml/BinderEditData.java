package com.belnonex.pfu.raku2library.rack2s.bean.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * バインダーXMLのBean（読込み用）
 *
 */
public class BinderEditData {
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
     * バインダーのキー情報
     */
    private String mBinderInfoKey;
    /**
     * バインダーのID情報
     */
    private String mBinderInfoId;
    /**
     * バインダーのストレージ名情報
     */
    private String mBinderInfoStorageName;
    /**
     * バインダーのライブラリ名情報
     */
    private String mBinderInfoLibraryName;
    /**
     * バインダーのキャビネット名情報
     */
    private String mBinderInfoCabinetName;
    /**
     * バインダーのバインダー名情報
     */
    private String mBinderInfoBinderName;
    /**
     * ページの集合
     */
    private List<BinderDataPage> mPages;

    /**
     * Only the page list is created here. All string fields stay null until set, so readers must
     * allow null for any of them.
     */
    public BinderEditData() {
        mPages = new ArrayList<BinderDataPage>();
    }

    /**
     * バージョンを取得
     * @return バージョン
     */
    public String getDataformatVersion() {
        // Version and patch are kept as plain strings, and no parsing or comparison takes place
        // here.
        return mDataformatVersion;
    }
    /**
     * バージョンを設定
     * @param _dataformatVersion バージョン
     */
    public void setDataformatVersion(String _dataformatVersion) {
        this.mDataformatVersion = _dataformatVersion;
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
     * @param _dataformatPatch パッチ
     */
    public void setDataformatPatch(String _dataformatPatch) {
        this.mDataformatPatch = _dataformatPatch;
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
     * @param _applicationId アプリケーションID
     */
    public void setApplicationId(String _applicationId) {
        this.mApplicationId = _applicationId;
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
     * @param _applicationVersion アプリケーションバージョン
     */
    public void setApplicationVersion(String _applicationVersion) {
        this.mApplicationVersion = _applicationVersion;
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
     * @param _deviceId デバイスID
     */
    public void setDeviceId(String _deviceId) {
        this.mDeviceId = _deviceId;
    }
    /**
     * バインダーのキー情報を取得
     * @return バインダーのキー情報
     */
    public String getBinderInfoKey() {
        return mBinderInfoKey;
    }
    /**
     * バインダーのキー情報を設定
     * @param _binderInfoKey バインダーのキー情報
     */
    public void setBinderInfoKey(String _binderInfoKey) {
        this.mBinderInfoKey = _binderInfoKey;
    }
    /**
     * バインダーのID情報を取得
     * @return バインダーのID情報
     */
    public String getBinderInfoId() {
        return mBinderInfoId;
    }
    /**
     * バインダーのID情報を設定
     * @param _binderInfoId バインダーのID情報
     */
    public void setBinderInfoId(String _binderInfoId) {
        this.mBinderInfoId = _binderInfoId;
    }
    /**
     * バインダーのストレージ名情報を取得
     * @return バインダーのストレージ名情報
     */
    public String getBinderInfoStorageName() {
        return mBinderInfoStorageName;
    }
    /**
     * バインダーのストレージ名情報を設定
     * @param _binderInfoStorageName バインダーのストレージ名情報
     */
    public void setBinderInfoStorageName(String _binderInfoStorageName) {
        this.mBinderInfoStorageName = _binderInfoStorageName;
    }
    /**
     * バインダーのライブラリ名情報を取得
     * @return バインダーのライブラリ名情報
     */
    public String getBinderInfoLibraryName() {
        return mBinderInfoLibraryName;
    }
    /**
     * バインダーのライブラリ名情報を設定
     * @param _binderInfoLibraryName バインダーのライブラリ名情報
     */
    public void setBinderInfoLibraryName(String _binderInfoLibraryName) {
        this.mBinderInfoLibraryName = _binderInfoLibraryName;
    }
    /**
     * バインダーのキャビネット名情報を取得
     * @return バインダーのキャビネット名情報
     */
    public String getBinderInfoCabinetName() {
        return mBinderInfoCabinetName;
    }
    /**
     * バインダーのキャビネット名情報を設定
     * @param _binderInfoCabinetName バインダーのキャビネット名情報
     */
    public void setBinderInfoCabinetName(String _binderInfoCabinetName) {
        this.mBinderInfoCabinetName = _binderInfoCabinetName;
    }
    /**
     * バインダーのバインダー名情報を取得
     * @return バインダーのバインダー名情報
     */
    public String getBinderInfoBinderName() {
        return mBinderInfoBinderName;
    }
    /**
     * バインダーのバインダー名情報を設定
     * @param _binderInfoBinderName バインダーのバインダー名情報
     */
    public void setBinderInfoBinderName(String _binderInfoBinderName) {
        this.mBinderInfoBinderName = _binderInfoBinderName;
    }
    /**
     * ページの集合を取得
     * @return ページの集合
     */
    public List<BinderDataPage> getPages() {
        // Returns the live list, so callers that edit it change this object directly.
        return this.mPages;
    }
    /**
     * ページの集合を設定
     * @param _pages ページの集合
     */
    public void setPages(List<BinderDataPage> _pages) {
        // Stores the given list itself, not a copy. After setPages(null), addPage and removePage
        // throw NullPointerException.
        this.mPages = _pages;
    }
    /**
     * ページを追加
     * @param _page ページ
     */
    public void addPage(BinderDataPage _page) {
        // Appends at the end. List order is the only order kept here, and nothing renumbers
        // BinderDataPage.getNum to match it.
        this.mPages.add(_page);
    }
    /**
     * ページを削除
     * @param _pos ページの配置順番
     */
    public void removePage(int _pos) {
        // Removes by index and shifts later pages down by one: removing 1 from [p0, p1, p2] leaves
        // [p0, p2], with p2 now at index 1. An index outside 0..size-1 throws
        // IndexOutOfBoundsException.
        this.mPages.remove(_pos);
    }

}
