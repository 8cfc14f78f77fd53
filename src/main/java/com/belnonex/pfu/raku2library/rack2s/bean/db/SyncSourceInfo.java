package com.belnonex.pfu.raku2library.rack2s.bean.db;

import android.text.TextUtils;

import com.belnonex.pfu.raku2library.rack2s.lib.RSADecrypter;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * 同期ソースの項目を定義するBean.
 */
public class SyncSourceInfo implements Serializable{

	/**
	 * Serialized instances carry only the instance fields. The stored password stays in its
	 * encrypted form.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Static, so one decrypter is shared by all instances and replaced whenever any instance is
	 * constructed. Java serialization skips static fields, so a deserialized instance uses
	 * whatever decrypter this process last built. If none was built, deserialization builds one.
	 */
	private static RSADecrypter rsa;
	private int mSyncroClassId = 0;
	private String mSyncroSourceId = null;
	private String mStorageName = null;
	private String mSyncroId = null;
	private int mSharedEnable = 0;
	private String mSharedUserId = null;
	private String mSharedUserName = null;
	private String mRootPath = null;
	private int mSortNo = 0;
	private String mAccessToken = null;
	private String mAccessTokenSecret = null;
	private String mPCStorageName = null;
	private String mPath = null;
	private String mPassword = null;

    // パスワード暗号化用のRSADecrypterを初期化する.
    public SyncSourceInfo() {
        // CommonUtil.getParam must return at least eight entries, or the next line throws
        // ArrayIndexOutOfBoundsException.
        String[] arRet = CommonUtil.getParam();

        rsa = new RSADecrypter(arRet[0], arRet[1], arRet[2], arRet[3], arRet[4], arRet[5], arRet[6], arRet[7]);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (rsa == null) {
            String[] arRet = CommonUtil.getParam();
            rsa = new RSADecrypter(arRet[0], arRet[1], arRet[2], arRet[3], arRet[4], arRet[5], arRet[6], arRet[7]);
        }
    }

    /**
     * 同期ソース情報をクラスに設定するコンストラクタ.
     * @param syncroClassId
     * @param syncroSourceId
     * @param storageName
     * @param syncroId
     * @param sharedEnable
     * @param sharedUserId
     * @param sharedUserName
     * @param rootPath
     * @param sortNo
     * @param accessToken
     * @param accessTokenSecret
     * @param PCStorageName
     * @param path
     * @param password
     */
	public SyncSourceInfo(int syncroClassId, String syncroSourceId, String storageName, String syncroId, int sharedEnable,
							String sharedUserId, String sharedUserName, String rootPath, int sortNo,
							String accessToken, String accessTokenSecret, String PCStorageName, String path, String password) {

        // Must stay first so the decrypter is ready. The password is assigned directly, bypassing
        // setPassword, so the value passed here must already be in encrypted form; getPassword
        // decrypts it.
        this();
		this.mSyncroClassId = syncroClassId;
		this.mSyncroSourceId = syncroSourceId;
		this.mStorageName = storageName;
		this.mSyncroId = syncroId;
		this.mSharedEnable = sharedEnable;
		this.mSharedUserId = sharedUserId;
		this.mSharedUserName = sharedUserName;
		this.mRootPath = rootPath;
		this.mSortNo = sortNo;
		this.mAccessToken = accessToken;
		this.mAccessTokenSecret = accessTokenSecret;
		this.mPCStorageName = PCStorageName;
		this.mPath = path;
		this.mPassword = password;
	}

	/**
	 * 同期ソース種類IDを取得する.
	 * @return
	 */
	public int getSyncroClassId() {
		return mSyncroClassId;
	}

	/**
	 * 同期ソース種類IDを設定する.
	 * @param syncroClassId
	 */
	public void setSyncroClassId(int syncroClassId) {
		this.mSyncroClassId = syncroClassId;
	}

	/**
	 * 同期ソースIDを取得する.
	 * @return
	 */
	public String getSyncroSourceId() {
		return mSyncroSourceId;
	}

	/**
	 * 同期ソースIDを設定する.
	 * @param syncroSourceId
	 */
	public void setSyncroSourceId(String syncroSourceId) {
		this.mSyncroSourceId = syncroSourceId;
	}

	/**
	 * ストレージ名を取得する.
	 * @return
	 */
	public String getStorageName() {
		return mStorageName;
	}

	/**
	 * ストレージ名を設定する.
	 * @param storageName
	 */
	public void setStorageName(String storageName) {
		this.mStorageName = storageName;
	}

	/**
	 * 同期IDを取得する
	 * @return
	 */
	public String getSyncroId() {
		return mSyncroId;
	}

	/**
	 * 同期IDを設定する.
	 * @param syncroId
	 */
	public void setSyncroId(String syncroId) {
		this.mSyncroId = syncroId;
	}

	/**
	 * 共有機能が有効か否かを取得する.
	 * @return
	 */
	public int getSharedEnable() {
		return mSharedEnable;
	}

	/**
	 * 共有機能の有効か否かを設定する.
	 * @param sharedEnable
	 */
	public void setSharedEnable(int sharedEnable) {
		this.mSharedEnable = sharedEnable;
	}

	/**
	 * 共有ユーザIDを取得する.
	 * @return
	 */
	public String getSharedUserId() {
		return mSharedUserId;
	}

	/**
	 * 共有ユーザIDをセットする.
	 * @param sharedUserId
	 */
	public void setSharedUserId(String sharedUserId) {
		this.mSharedUserId = sharedUserId;
	}

	/**
	 * 共有ユーザ名を取得する.
	 * @return
	 */
	public String getSharedUserName() {
		return mSharedUserName;
	}

	/**
	 * 共有ユーザ名を設定する.
	 * @param sharedUserName
	 */
	public void setSharedUserName(String sharedUserName) {
		this.mSharedUserName = sharedUserName;
	}

	/**
	 * ルートパスを取得する.
	 * @return
	 */
	public String getRootPath() {
		return mRootPath;
	}

	/**
	 * ルートパスを設定する.
	 * @param rootPath
	 */
	public void setRootPath(String rootPath) {
		this.mRootPath = rootPath;
	}

	/**
	 * ソート番号を取得する.
	 * @return
	 */
	public int getSortNo() {
		return mSortNo;
	}

	/**
	 * ソート番号を設定する.
	 * @param sortNo
	 */
	public void setSortNo(int sortNo) {
		this.mSortNo = sortNo;
	}

	/**
	 * アクセストークンを取得する.
	 * @return
	 */
	public String getAccessToken() {
		return mAccessToken;
	}

	/**
	 * アクセストークンを設定する.
	 * @param accessToken
	 */
	public void setAccessToken(String accessToken) {
		this.mAccessToken = accessToken;
	}

	/**
	 * アクセストークンシークレットを取得する.
	 * @return
	 */
	public String getAccessTokenSecret() {
		return mAccessTokenSecret;
	}

	/**
	 * アクセストークンシークレットを設定する.
	 * @param accessTokenSecret
	 */
	public void setAccessTokenSecret(String accessTokenSecret) {
		this.mAccessTokenSecret = accessTokenSecret;
	}

	/**
	 * PC同期のストレージ名を取得する.
	 * @return
	 */
	public String getPCStorageName() {
		return mPCStorageName;
	}

	/**
	 * PC同期のストレージ名を設定する.
	 * @param pCStorageName
	 */
	public void setPCStorageName(String pCStorageName) {
		this.mPCStorageName = pCStorageName;
	}

	/**
	 * 各同期ソースのパスを取得する.
	 * @return
	 */
	public String getPath() {
		return mPath;
	}

	/**
	 * 各同期ソースのパスを設定する.
	 * @param path
	 */
	public void setPath(String path) {
		this.mPath = path;
	}

	/**
	 * 各同期ソースのパスワードを復号して取得する.
	 * @return
	 */
	public String getPassword() {
    	// A null or empty stored value returns null and skips decryption.
    	String pass = null;
        if (!TextUtils.isEmpty(mPassword)) {
            pass = rsa.decrypt(mPassword);
        }
		return pass;
	}

	/**
	 * 暗号化されたままのパスワードを取得する.
	 * @return
	 */
	public String getPasswordDirect() {
        // Returns the stored encrypted form, for writing back without a decrypt and re-encrypt
        // round trip.
        return mPassword;
	}

	/**
	 * 各同期ソースのパスワードを暗号化して設定する.
	 * @param password
	 */
	public void setPassword(String password) {
        // Stores only the encrypted form. Unlike getPassword there is no empty check, so null or
        // empty input is passed to encrypt as is.
        this.mPassword = rsa.encrypt(password);
	}

}
