package com.belnonex.pfu.raku2library.rack2s.bean.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * ページXMLのBean（取得用）
 *
 */
public class PageReceiveData {
    /**
     * 元バインダXmlの最終更新日時
     */
    private String mBdrInfoUpdTm;
    /**
     * 格納ページ数
     */
    private int mBdrInfoPageNum;
    /**
     * バインダ情報バージョン
     */
    private String mBdrInfoVersion;
    /**
     * インポートした画像のリスト
     */
    private List<PageReceiveSrcFile> mSrcFiles;
    /**
     * ページ情報の集合
     */
    private List<PageReceivePage> mPages;
    
    /**
     * Both lists start empty and non-null. The update time and version stay null, and the page
     * count stays 0, until set.
     */
    public PageReceiveData() {
        mSrcFiles = new ArrayList<PageReceiveSrcFile>();
        mPages = new ArrayList<PageReceivePage>();
    }
    
    /**
     * 元バインダXmlの最終更新日時を取得
     * @return 元バインダXmlの最終更新日時
     */
    public String getBdrInfoUpdTm() {
        return mBdrInfoUpdTm;
    }
    /**
     * 元バインダXmlの最終更新日時を設定
     * @param _bdrInfoUpdTm 元バインダXmlの最終更新日時
     */
    public void setBdrInfoUpdTm(String _bdrInfoUpdTm) {
        this.mBdrInfoUpdTm = _bdrInfoUpdTm;
    }
    /**
     * ページ数を取得
     * @return ページ数
     */
    public int getBdrInfoPageNum() {
        return mBdrInfoPageNum;
    }
    /**
     * ページ数を設定
     * @param _bdrInfoPageNum ページ数
     */
    public void setBdrInfoPageNum(int _bdrInfoPageNum) {
        // Stored on its own. Nothing here keeps it equal to getPages().size(), so the two may
        // differ.
        this.mBdrInfoPageNum = _bdrInfoPageNum;
    }
    /**
     * バインダ情報バージョンを取得
     * @return バインダ情報バージョン
     */
    public String getBdrInfoVersion() {
        return mBdrInfoVersion;
    }
    /**
     * バインダ情報バージョンを設定
     * @param _bdrInfoVersion バインダ情報バージョン
     */
    public void setBdrInfoVersion(String _bdrInfoVersion) {
        this.mBdrInfoVersion = _bdrInfoVersion;
    }
    /**
     * インポートした画像のリストを取得
     * @return インポートした画像のリスト
     */
    public List<PageReceiveSrcFile> getSrcFiles() {
        return mSrcFiles;
    }
    /**
     * インポートした画像のリストを設定
     * @param _srcFiles インポートした画像のリスト
     */
    public void setSrcFiles(List<PageReceiveSrcFile> _srcFiles) {
        this.mSrcFiles = _srcFiles;
    }
    /**
     * インポートした画像の情報を追加
     * @param _srcFile インポートした画像情報
     */
    public void addSrcFile(PageReceiveSrcFile _srcFile) {
        this.mSrcFiles.add(_srcFile);
    }
    /**
     * インポートした画像の情報を削除
     * @param _pos 情報の配置順番
     */
    public void removeSrcFile(int _pos) {
        // Removes by index and shifts later entries down: removing 1 from [s0, s1, s2] leaves [s0,
        // s2].
        this.mSrcFiles.remove(_pos);
    }
    /**
     * ページ情報の集合を取得
     * @return ページ情報の集合
     */
    public List<PageReceivePage> getPages() {
        return mPages;
    }
    /**
     * ページ情報の集合を設定
     * @param _pages ページ情報の集合
     */
    public void setPages(List<PageReceivePage> _pages) {
        this.mPages = _pages;
    }
    /**
     * ページ情報を追加
     * @param _page ページ情報
     */
    public void addPage(PageReceivePage _page) {
        this.mPages.add(_page);
    }
    /**
     * ページ情報を削除
     * @param _pos ページの配置順番
     */
    public void removePage(int _pos) {
        // Same index rule as removeSrcFile. An index outside 0..size-1 throws
        // IndexOutOfBoundsException.
        this.mPages.remove(_pos);
    }
    
    
}
