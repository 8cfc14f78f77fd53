package com.belnonex.pfu.raku2library.rack2s.bean.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * バインダーXMLのBean（取得用）
 * 
 */
public class BinderReceiveData {
    // バインダー情報
    /**
     * X座標
     */
    private int mPosX;
    /**
     * Y座標
     */
    private int mPosY;
    /**
     * バインダの定型文
     */
    private int mDefType;
    /**
     * タイトル情報の集合
     */
    private HashMap<Integer, String> mTitlesTitle;
    /**
     * ページ画像の配置を設定
     */
    private int mPageSettingsLayout;
    /**
     * タブの表示切替
     */
    private int mTitlesDisp;
    /**
     * タブの管理情報表示の切り替え
     */
    private int mMngInfosDisp;
    
    
    // スパイン情報
    /**
     * スパインタイプ
     */
    private int mSpineType;
    /**
     * スパインカラー
     */
    private String mSpineColor;
    /**
     * スパインラベル
     */
    private String mSpineLabel;
    /**
     * スパイン画像表示の有無
     */
    private int mSpineImageDisp;
    /**
     * スパイン画像表示の位置
     */
    private int mSpineImagePos;
    /**
     * スパイン画像ファイル名
     */
    private String mSpineImageFName;
    
    
    // バインダーファイル本体から来る情報
    /**
     * 作成日時
     */
    private String mCrtTm;
    /**
     * 更新日時
     */
    private String mUpdTm;
    /**
     * 認証パス
     */
    private String mPath;
    /**
     * 認証パスワード
     */
    private String mPswd;
    /**
     * 同期ID
     */
    private String mSyncID;
    /**
     * 表紙の表示方法設定
     */
    private int mViewTp;
    /**
     * バインダーの保存元パス
     */
    private String mStoragePath;
    /**
     * バインダーの保存元パス表示名
     */
    private String mStoragePathName;
    /**
     * バインダーの保存先ライブラリPath
     */
    private String mLibraryPath;
    /**
     * バインダーの保存先ライブラリPath表示名
     */
    private String mLibraryPathName;
    /**
     * バインダーの保存先キャビネットPath
     */
    private String mCabinetPath;
    /**
     * バインダーの保存先キャビネットPath表示名
     */
    private String mCabinetPathName;
    /**
     * サムネイル画像名
     */
    private String mThumbnailName;
    /**
     * 作成時の画像の原稿種別
     */
    private int mDirect;
    /**
     * 画像枚数
     */
    private int mMaxPg;
    /**
     * メタデータの項目１
     */
    private String mItem1;
    /**
     * メタデータの項目２
     */
    private String mItem2;
    /**
     * メタデータの項目３
     */
    private String mItem3;
    /**
     * メタデータの項目４
     */
    private String mItem4;
    /**
     * メタデータの項目５
     */
    private String mItem5;
    /**
     * メタデータの項目６
     */
    private String mItem6;
    /**
     * メタデータの項目７
     */
    private String mItem7;
    /**
     * メタデータの項目８
     */
    private String mItem8;
    /**
     * メタデータの項目９
     */
    private String mItem9;
    /**
     * メタデータの項目１０
     */
    private String mItem10;
    /**
     * メタデータの項目１１
     */
    private String mItem11;
    /**
     * メタデータの項目１２
     */
    private String mItem12;
    /**
     * メタデータの項目１３
     */
    private String mItem13;
    /**
     * メタデータの項目１４
     */
    private String mItem14;
    /**
     * メタデータの項目１５
     */
    private String mItem15;
    /**
     * メタデータの項目１６
     */
    private String mItem16;
    /**
     * メタデータの項目１７
     */
    private String mItem17;
    /**
     * メタデータの項目１８
     */
    private String mItem18;
    /**
     * メタデータの項目１９
     */
    private String mItem19;
    /**
     * メタデータの項目２０
     */
    private String mItem20;
    /**
     * 画像品質
     */
    private int mImgQuality;
    /**
     * 管理情報の集合
     */
    private List<BinderReceiveMngInfo> mMngInfos;
    /**
     * キーワード情報の集合
     */
    private List<BinderReceiveKeywd> mKeywds;
    /**
     * ゴミ箱に入れる前のオリジナルの場所を保持(廃棄ファイルの復元用)
     */
    private String mTrashOrgLocation;
    /**
     * 元バインダXmlのバインダ情報バージョン
     */
    private String mBdrInfoVersion;

    /**
     * コンストラクタ
     */
    public BinderReceiveData() {
        // All three collections start empty and non-null. Every other field starts at 0 or null
        // until its setter is called.
        mTitlesTitle = new HashMap<Integer, String>();
        mMngInfos = new ArrayList<BinderReceiveMngInfo>();
        mKeywds = new ArrayList<BinderReceiveKeywd>();
    }
    
    /**
     * X座標を取得
     * @return X座標
     */
    public int getPosX() {
        // Positions are ints with no range check, so negative values are stored as given.
        return mPosX;
    }
    /**
     * X座標を設定
     * @param _posX X座標
     */
    public void setPosX(int _posX) {
        mPosX = _posX;
    }
    /**
     * Y座標を取得
     * @return Y座標
     */
    public int getPosY() {
        return mPosY;
    }
    /**
     * Y座標を設定
     * @param _posY Y座標
     */
    public void setPosY(int _posY) {
        this.mPosY = _posY;
    }
    /**
     * 定型文タイプを取得
     * @return 定型文タイプ
     */
    public int getDefType() {
        return mDefType;
    }
    /**
     * 定型文タイプを設定
     * @param _defType 定型文タイプ
     */
    public void setDefType(int _defType) {
        this.mDefType = _defType;
    }
    /**
     * ページ画像の配置を取得
     * @return ページ画像の配置
     */
    public int getPageSettingsLayout() {
        // Layout, display switches, spine type and similar int settings are stored as given. No
        // value range is enforced anywhere in this class.
        return mPageSettingsLayout;
    }
    /**
     * ページ画像の配置を設定
     * @param _pageSettingsLayout ページ画像の配置
     */
    public void setPageSettingsLayout(int _pageSettingsLayout) {
        mPageSettingsLayout = _pageSettingsLayout;
    }
    /**
     * 表紙の表示方法設定を取得
     * @return 表紙の表示方法設定
     */
    public int getViewTp() {
        return mViewTp;
    }
    /**
     * 表紙の表示方法設定を設定
     * @param _viewTp 表紙の表示方法設定
     */
    public void setViewTp(int _viewTp) {
        this.mViewTp = _viewTp;
    }
    /**
     * 作成日時を取得
     * @return 作成日時
     */
    public String getCrtTm() {
        // Times are kept as strings, with no parsing or format check, so any text is accepted,
        // including null.
        return mCrtTm;
    }
    /**
     * 作成日時を設定
     * @param _crtTm 作成日時
     */
    public void setCrtTm(String _crtTm) {
        this.mCrtTm = _crtTm;
    }
    /**
     * 更新日時を取得
     * @return 更新日時
     */
    public String getUpdTm() {
        return mUpdTm;
    }
    /**
     * 更新日時を設定
     * @param _updTm 更新日時
     */
    public void setUpdTm(String _updTm) {
        this.mUpdTm = _updTm;
    }
    /**
     * 認証パスを取得
     * @return 認証パス
     */
    public String getPath() {
        return mPath;
    }
    /**
     * 認証パスを設定
     * @param _path 認証パス
     */
    public void setPath(String _path) {
        this.mPath = _path;
    }
    /**
     * 認証パスワードを取得
     * @return 認証パスワード
     */
    public String getPswd() {
        return mPswd;
    }
    /**
     * 認証パスワードを設定
     * @param _pswd 認証パスワード
     */
    public void setPswd(String _pswd) {
        this.mPswd = _pswd;
    }
    /**
     * 同期IDを取得
     * @return 同期ID
     */
    public String getSyncID() {
        return mSyncID;
    }
    /**
     * 同期IDを設定
     * @param _syncID 同期ID
     */
    public void setSyncID(String _syncID) {
        this.mSyncID = _syncID;
    }
    /**
     * タブの表示切替を取得
     * @return タブの表示切替
     */
    public int getTitlesDisp() {
        return mTitlesDisp;
    }
    /**
     * タブの表示切替を設定
     * @param _titlesDisp タブの表示切替
     */
    public void setTitlesDisp(int _titlesDisp) {
        this.mTitlesDisp = _titlesDisp;
    }
    /**
     * タイトルの集合を取得
     * @return タイトルの集合
     */
    public HashMap<Integer, String> getTitlesTitle() {
        // Returns the live map, not a copy. Changes made through it bypass addTitlesTitle but have
        // the same effect on later lookups.
        return this.mTitlesTitle;
    }
    /**
     * タイトルを追加
     * @param _pos タイトルの配置順番
     * @param _title タイトル文字列
     */
    public void addTitlesTitle(int _pos, String _title) {
        // A position holds at most one title, so adding at an existing position replaces the
        // earlier text. For example, addTitlesTitle(2, "A") then addTitlesTitle(2, "B") leaves one
        // entry, 2 -> "B". A fresh new Integer still matches the existing key because Integer keys
        // compare by value.
        if (mTitlesTitle.containsKey(new Integer(_pos))) {
            // 既存のキーを消す
            mTitlesTitle.remove(new Integer(_pos));
        }
        // Keys are positions, not list indices, so gaps are allowed: titles at 0 and 5 give a map
        // of size 2. A null title is stored as a value.
        this.mTitlesTitle.put(new Integer(_pos), _title);
    }
    /**
     * タイトルを取得
     * @param _pos タイトルの配置順番
     * @return タイトル文字列
     */
    public String getTitlesTitleText(int _pos) {
        // Returns null both when no title exists at the position and when null was stored there.
        // Use containsKey on getTitlesTitle to tell the two apart.
        return this.mTitlesTitle.get(new Integer(_pos));
    }
    /**
     * スパインタイプを取得
     * @return スパインタイプ
     */
    public int getSpineType() {
        return mSpineType;
    }
    /**
     * スパインタイプを設定
     * @param _spineType スパインタイプ
     */
    public void setSpineType(int _spineType) {
        mSpineType = _spineType;
    }
    /**
     * スパインカラーを取得
     * @return スパインカラー
     */
    public String getSpineColor() {
        return mSpineColor;
    }
    /**
     * スパインカラーを設定
     * @param _spineColor スパインカラー
     */
    public void setSpineColor(String _spineColor) {
        this.mSpineColor = _spineColor;
    }
    /**
     * スパインラベルを取得
     * @return スパインラベル
     */
    public String getSpineLabel() {
        return mSpineLabel;
    }
    /**
     * スパインラベルを設定
     * @param _spineLabel スパインラベル
     */
    public void setSpineLabel(String _spineLabel) {
        this.mSpineLabel = _spineLabel;
    }
    /**
     * スパイン画像表示有無を取得
     * @return スパイン画像表示有無
     */
    public int getSpineImageDisp() {
        return mSpineImageDisp;
    }
    /**
     * スパイン画像表示有無を設定
     * @param _spineImageDisp スパイン画像表示有無
     */
    public void setSpineImageDisp(int _spineImageDisp) {
        this.mSpineImageDisp = _spineImageDisp;
    }
    /**
     * スパイン画像表示位置を取得
     * @return スパイン画像表示位置
     */
    public int getSpineImagePos() {
        return mSpineImagePos;
    }
    /**
     * スパイン画像表示位置を設定
     * @param _spineImagePos スパイン画像表示位置
     */
    public void setSpineImagePos(int _spineImagePos) {
        this.mSpineImagePos = _spineImagePos;
    }
    /**
     * スパイン画像ファイル名を取得
     * @return スパイン画像ファイル名
     */
    public String getSpineImageFName() {
        return mSpineImageFName;
    }
    /**
     * スパイン画像ファイル名を設定
     * @param _spineImageFName スパイン画像ファイル名
     */
    public void setSpineImageFName(String _spineImageFName) {
        this.mSpineImageFName = _spineImageFName;
    }
    /**
     * 管理情報の表示切替を取得
     * @return 管理情報の表示切替
     */
    public int getMngInfosDisp() {
        return mMngInfosDisp;
    }
    /**
     * 管理情報の表示切替を設定
     * @param _mngInfosDisp 管理情報の表示切替
     */
    public void setMngInfosDisp(int _mngInfosDisp) {
        this.mMngInfosDisp = _mngInfosDisp;
    }
    /**
     * 管理情報の集合を取得
     * @return 管理情報の集合
     */
    public List<BinderReceiveMngInfo> getMngInfos() {
        // Returns the live list, not a copy, so edits through it change this object.
        return this.mMngInfos;
    }
    /**
     * 管理情報の集合を設定
     * @param _mngInfos 管理情報の集合
     */
    public void setMngInfos(List<BinderReceiveMngInfo> _mngInfos) {
        // Stores the caller's list itself, so later changes on either side are shared. After
        // setMngInfos(null), addMngInfo and removeMngInfo throw NullPointerException.
        this.mMngInfos = _mngInfos;
    }
    /**
     * 管理情報を追加
     * @param _mngInfo 管理情報
     */
    public void addMngInfo(BinderReceiveMngInfo _mngInfo) {
        // Appends at the end. The list index is not tied to the entry's own position value, and
        // nothing here keeps the two in step.
        this.mMngInfos.add(_mngInfo);
    }
    /**
     * 管理情報の削除
     * @param _pos 管理情報の配置順番
     */
    public void removeMngInfo(int _pos) {
        // Removes by index and shifts later entries down by one: removing 0 from [m0, m1] leaves
        // [m1]. An index outside 0..size-1 throws IndexOutOfBoundsException.
        this.mMngInfos.remove(_pos);
    }
    /**
     * キーワードの集合を取得
     * @return キーワードの集合
     */
    public List<BinderReceiveKeywd> getKeywds() {
        // Returns the live list, not a copy, so edits through it change this object.
        return this.mKeywds;
    }
    /**
     * キーワードの集合を設定
     * @param _keywds キーワードの集合
     */
    public void setKeywds(List<BinderReceiveKeywd> _keywds) {
        // Stores the caller's list itself. After setKeywds(null), addKeywd and removeKeywd throw
        // NullPointerException.
        this.mKeywds = _keywds;
    }
    /**
     * キーワードを追加
     * @param _keywd キーワード
     */
    public void addKeywd(BinderReceiveKeywd _keywd) {
        // Appends at the end. Duplicates and null are kept, and no check for an existing keyword
        // takes place.
        this.mKeywds.add(_keywd);
    }
    /**
     * キーワードの削除
     * @param _pos キーワードの配置順番
     */
    public void removeKeywd(int _pos) {
        // Removes by index, not by object, and shifts later keywords down by one. An index outside
        // 0..size-1 throws IndexOutOfBoundsException.
        this.mKeywds.remove(_pos);
    }
    /**
     * 画像の原稿種別を取得
     * @return 画像の原稿種別
     */
    public int getDirect() {
        return mDirect;
    }
    /**
     * 画像の原稿種別を設定
     * @param _direct 画像の原稿種別
     */
    public void setDirect(int _direct) {
        this.mDirect = _direct;
    }
    /**
     * 画像枚数を取得
     * @return 画像枚数
     */
    public int getMaxPg() {
        // The page count is kept on its own. Nothing here ties it to any list size, so callers
        // must keep it in step themselves.
        return mMaxPg;
    }
    /**
     * 画像枚数を設定
     * @param _maxPg 画像枚数
     */
    public void setMaxPg(int _maxPg) {
        this.mMaxPg = _maxPg;
    }
    /**
     * メタデータ項目１を取得
     * @return メタデータ項目１
     */
    public String getItem1() {
        // The twenty metadata items are independent strings with no length or content rules here.
        // Each one is null until set.
        return mItem1;
    }
    /**
     * メタデータ項目１を設定
     * @param _item1 メタデータ項目１
     */
    public void setItem1(String _item1) {
        this.mItem1 = _item1;
    }
    /**
     * メタデータ項目２を取得
     * @return メタデータ項目２
     */
    public String getItem2() {
        return mItem2;
    }
    /**
     * メタデータ項目２を設定
     * @param _item2 メタデータ項目２
     */
    public void setItem2(String _item2) {
        this.mItem2 = _item2;
    }
    /**
     * メタデータ項目３を取得
     * @return メタデータ項目３
     */
    public String getItem3() {
        return mItem3;
    }
    /**
     * メタデータ項目３を設定
     * @param _item3 メタデータ項目３
     */
    public void setItem3(String _item3) {
        this.mItem3 = _item3;
    }
    /**
     * メタデータ項目４を取得
     * @return メタデータ項目４
     */
    public String getItem4() {
        return mItem4;
    }
    /**
     * メタデータ項目４を設定
     * @param _item4 メタデータ項目４
     */
    public void setItem4(String _item4) {
        this.mItem4 = _item4;
    }
    /**
     * メタデータ項目５を取得
     * @return メタデータ項目５
     */
    public String getItem5() {
        return mItem5;
    }
    /**
     * メタデータ項目５を設定
     * @param _item5 メタデータ項目５
     */
    public void setItem5(String _item5) {
        this.mItem5 = _item5;
    }
    /**
     * メタデータ項目６を取得
     * @return メタデータ項目６
     */
    public String getItem6() {
        return mItem6;
    }
    /**
     * メタデータ項目６を設定
     * @param _item6 メタデータ項目６
     */
    public void setItem6(String _item6) {
        this.mItem6 = _item6;
    }
    /**
     * メタデータ項目７を取得
     * @return メタデータ項目７
     */
    public String getItem7() {
        return mItem7;
    }
    /**
     * メタデータ項目７を設定
     * @param _item7 メタデータ項目７
     */
    public void setItem7(String _item7) {
        this.mItem7 = _item7;
    }
    /**
     * メタデータ項目８を取得
     * @return メタデータ項目８
     */
    public String getItem8() {
        return mItem8;
    }
    /**
     * メタデータ項目８を設定
     * @param _item8 メタデータ項目８
     */
    public void setItem8(String _item8) {
        this.mItem8 = _item8;
    }
    /**
     * メタデータ項目９を取得
     * @return メタデータ項目９
     */
    public String getItem9() {
        return mItem9;
    }
    /**
     * メタデータ項目９を設定
     * @param _item9 メタデータ項目９
     */
    public void setItem9(String _item9) {
        this.mItem9 = _item9;
    }
    /**
     * メタデータ項目１０を取得
     * @return メタデータ項目１０
     */
    public String getItem10() {
        return mItem10;
    }
    /**
     * メタデータ項目１０を設定
     * @param _item10 メタデータ項目１０
     */
    public void setItem10(String _item10) {
        this.mItem10 = _item10;
    }
    /**
     * メタデータ項目１１を取得
     * @return メタデータ項目１１
     */
    public String getItem11() {
        return mItem11;
    }
    /**
     * メタデータ項目１１を設定
     * @param _item11 メタデータ項目１１
     */
    public void setItem11(String _item11) {
        this.mItem11 = _item11;
    }
    /**
     * メタデータ項目１２を取得
     * @return メタデータ項目１２
     */
    public String getItem12() {
        return mItem12;
    }
    /**
     * メタデータ項目１２を設定
     * @param _item12 メタデータ項目１２
     */
    public void setItem12(String _item12) {
        this.mItem12 = _item12;
    }
    /**
     * メタデータ項目１３を取得
     * @return メタデータ項目１３
     */
    public String getItem13() {
        return mItem13;
    }
    /**
     * メタデータ項目１３を設定
     * @param _item13 メタデータ項目１３
     */
    public void setItem13(String _item13) {
        this.mItem13 = _item13;
    }
    /**
     * メタデータ項目１４を取得
     * @return メタデータ項目１４
     */
    public String getItem14() {
        return mItem14;
    }
    /**
     * メタデータ項目１４を設定
     * @param _item14 メタデータ項目１４
     */
    public void setItem14(String _item14) {
        this.mItem14 = _item14;
    }
    /**
     * メタデータ項目１５を取得
     * @return メタデータ項目１５
     */
    public String getItem15() {
        return mItem15;
    }
    /**
     * メタデータ項目１５を設定
     * @param _item15 メタデータ項目１５
     */
    public void setItem15(String _item15) {
        this.mItem15 = _item15;
    }
    /**
     * メタデータ項目１６を取得
     * @return メタデータ項目１６
     */
    public String getItem16() {
        return mItem16;
    }
    /**
     * メタデータ項目１６を設定
     * @param _item16 メタデータ項目１６
     */
    public void setItem16(String _item16) {
        this.mItem16 = _item16;
    }
    /**
     * メタデータ項目１７を取得
     * @return メタデータ項目１７
     */
    public String getItem17() {
        return mItem17;
    }
    /**
     * メタデータ項目１７を設定
     * @param _item17 メタデータ項目１７
     */
    public void setItem17(String _item17) {
        this.mItem17 = _item17;
    }
    /**
     * メタデータ項目１８を取得
     * @return メタデータ項目１８
     */
    public String getItem18() {
        return mItem18;
    }
    /**
     * メタデータ項目１８を設定
     * @param _item18 メタデータ項目１８
     */
    public void setItem18(String _item18) {
        this.mItem18 = _item18;
    }
    /**
     * メタデータ項目１９を取得
     * @return メタデータ項目１９
     */
    public String getItem19() {
        return mItem19;
    }
    /**
     * メタデータ項目１９を設定
     * @param _item19 メタデータ項目１９
     */
    public void setItem19(String _item19) {
        this.mItem19 = _item19;
    }
    /**
     * メタデータ項目２０を取得
     * @return メタデータ項目２０
     */
    public String getItem20() {
        return mItem20;
    }
    /**
     * メタデータ項目２０を設定
     * @param _item20 メタデータ項目２０
     */
    public void setItem20(String _item20) {
        this.mItem20 = _item20;
    }
    /**
     * サムネイル画像のファイル名を取得
     * @return サムネイル画像のファイル名
     */
    public String getThumbnailName() {
        return mThumbnailName;
    }
    /**
     * サムネイル画像のファイル名を設定
     * @param _thumbnailName サムネイル画像のFile名
     */
    public void setThumbnailName(String _thumbnailName) {
        this.mThumbnailName = _thumbnailName;
    }
    /**
     * バインダーの保存元パスを取得
     * @return バインダーの保存元パス
     */
    public String getStoragePath() {
        return mStoragePath;
    }
    /**
     * バインダーの保存元パスを設定
     * @param _storagePath バインダーの保存元パス
     */
    public void setStoragePath(String _storagePath) {
        this.mStoragePath = _storagePath;
    }
    /**
     * バインダーの保存元パス表示名を取得
     * @return バインダーの保存元パス表示名
     */
    public String getStoragePathName() {
        return mStoragePathName;
    }
    /**
     * バインダーの保存元パス表示名を設定
     * @param _storagePathName バインダーの保存元パス表示名
     */
    public void setStoragePathName(String _storagePathName) {
        this.mStoragePathName = _storagePathName;
    }
    /**
     * バインダーの保存先ライブラリPathを取得
     * @return バインダーの保存先ライブラリPath
     */
    public String getLibraryPath() {
        return mLibraryPath;
    }
    /**
     * バインダーの保存先ライブラリPathを設定
     * @param _libraryPath バインダーの保存先ライブラリPath
     */
    public void setLibraryPath(String _libraryPath) {
        this.mLibraryPath = _libraryPath;
    }
    /**
     * バインダーの保存先ライブラリPath表示名を取得
     * @return バインダーの保存先ライブラリPath表示名
     */
    public String getLibraryPathName() {
        return mLibraryPathName;
    }
    /**
     * バインダーの保存先ライブラリPath表示名を設定
     * @param _libraryPathName バインダーの保存先ライブラリPath表示名
     */
    public void setLibraryPathName(String _libraryPathName) {
        this.mLibraryPathName = _libraryPathName;
    }
    /**
     * バインダーの保存先キャビネットPathを取得
     * @return バインダーの保存先キャビネットPath
     */
    public String getCabinetPath() {
        return mCabinetPath;
    }
    /**
     * バインダーの保存先キャビネットPathを設定
     * @param _cabinetPath バインダーの保存先キャビネットPath
     */
    public void setCabinetPath(String _cabinetPath) {
        this.mCabinetPath = _cabinetPath;
    }
    /**
     * バインダーの保存先キャビネットPath表示名を取得
     * @return バインダーの保存先キャビネットPath表示名
     */
    public String getCabinetPathName() {
        return mCabinetPathName;
    }
    /**
     * バインダーの保存先キャビネットPath表示名を設定
     * @param _cabinetPathName バインダーの保存先キャビネットPath表示名
     */
    public void setCabinetPathName(String _cabinetPathName) {
        this.mCabinetPathName = _cabinetPathName;
    }
    /**
     * 画像品質を取得
     * @return 画像品質
     */
    public int getImgQuality() {
        return mImgQuality;
    }
    /**
     * 画像品質を設定
     * @param _imgQuality 画像品質
     */
    public void setImgQuality(int _imgQuality) {
        this.mImgQuality = _imgQuality;
    }
    /**
     * ごみ箱に入れる前のオリジナルの場所(廃棄ファイル復元時に使用)を取得
     * @return ごみ箱に入れる前のオリジナルの場所
     */
    public String getTrashOrgLocation() {
        // A plain holder that stays null until set. Nothing here checks that the stored location
        // still exists.
        return mTrashOrgLocation;
    }
    /**
     * ごみ箱に入れる前のオリジナルの場所(廃棄ファイル復元時に使用)を設定
     * @param _trashOrgLocation ごみ箱に入れる前のオリジナルの場所
     */
    public void setTrashOrgLocation(String _trashOrgLocation) {
        this.mTrashOrgLocation = _trashOrgLocation;
    }
    /**
     * 元バインダXmlのバインダ情報バージョンを取得
     * @return 元バインダXmlのバインダ情報バージョン
     */
    public String getBdrInfoVersion() {
        // Kept as a string, and no version comparison happens in this class.
        return mBdrInfoVersion;
    }
    /**
     * 元バインダXmlのバインダ情報バージョンを設定
     * @param _bdrInfoVersion 元バインダXmlのバインダ情報バージョン
     */
    public void setBdrInfoVersion(String _bdrInfoVersion) {
        this.mBdrInfoVersion = _bdrInfoVersion;
    }
    
}
