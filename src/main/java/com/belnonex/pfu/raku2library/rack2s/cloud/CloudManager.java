/*
 * Base for per-service cloud clients: subclasses log in, list libraries, cabinets and binders as
 * CloudData, and download binder data, while this class keeps the Android context and a proxy
 * chosen once at construction. The constructor reads the preferred APN row for a proxy host and
 * port, falls back to the system default proxy if that lookup throws, and clears both values when
 * either is unusable. Subclasses read the result through getProxyHost and getProxyPort. The
 * context is transient, so after deserialization it is null until setContext is called again,
 * while the proxy values survive.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud;

import android.content.Context;
import android.database.Cursor;
import android.net.Proxy;
import android.net.Uri;

import com.belnonex.pfu.raku2library.rack2s.adapter.CustomAsyncTask;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

/** クラウドの親管理クラス */
public abstract class CloudManager implements Serializable {

	//---------------------------------------------------------------------
	// フィールド
	//---------------------------------------------------------------------
	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;

	/**
	 * Content URI of the telephony provider's preferred APN row, whose proxy and port columns are
	 * read in the constructor.
	 */
	private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	/** コンテキスト */
	private transient Context _context = null;

	/** プロキシホスト */
	private String _proxyHost = null;

	/** プロキシポート */
	private int _proxyPort = -1;

	//---------------------------------------------------------------------
	// コンストラクタ
	//---------------------------------------------------------------------
	public CloudManager(Context context) {
		_context = context;

		// Proxy情報を取得して値を保持しておく
		{
			_proxyHost = null;
			_proxyPort = -1;

			try {
				// Any exception from the query or from reading the cursor lands in the catch
				// below, which switches to the system default proxy.
				Cursor c = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);

				try {
					// An empty result leaves the host null and the port -1, which the check below
					// keeps as no proxy; the default proxy is used only when an exception occurs.
					if (c.getCount() > 0) {
						c.moveToFirst();
						int i = c.getColumnIndex("proxy");
						_proxyHost = c.getString(i);
						i = c.getColumnIndex("port");
						_proxyPort = c.getInt(i);
					}
				} finally {
					c.close();
				}
			
			} catch (Exception e) {
				// APN 情報が取得できない場合はシステムのデフォルトプロキシを使う
				_proxyHost = Proxy.getDefaultHost();
				_proxyPort = Proxy.getDefaultPort();
			}

			// ホストかポートが無効ならプロキシを使わない
			if ((_proxyHost == null) || "".equals(_proxyHost) || (_proxyPort <= 0)) {
				// For example, host "" with port 8080, or a set host with port 0, ends as null and
				// -1, meaning no proxy.
				_proxyHost = null;
				_proxyPort = -1;
			}
		}
	}
	
	//---------------------------------------------------------------------
	// 抽象メソッド
	//---------------------------------------------------------------------
	/**
	 * サービスにログインする。<br>
	 * 
	 * @param force 情報を退避したが、強制的に再ログインする場合は true
	 * @throws Raku2Exception ログインに失敗した場合や内部エラーが発生した場合
	 */
	public abstract void Login(boolean force) throws Raku2Exception;
	
	/**
	 * サービスにログインする。<br>
	 * 
	 * @throws Raku2Exception ログインに失敗した場合や内部エラーが発生した場合
	 */
	public abstract void Login() throws Raku2Exception;
	
	/**
	 *  クラウド管理の種別を取得する。<br>
	 * @return	種別
	 */
	public abstract int getType();
	
	/**
	 * ユーザ ID を取得する。<br>
	 * @return	ユーザ ID
	 */
	public abstract String getUserId();

	public abstract ArrayList<CloudData> getBinders(CloudData parent)
			throws Raku2Exception;
	public abstract ArrayList<CloudData> getCabinets(CloudData parent)
			throws Raku2Exception;
	public abstract ArrayList<CloudData> getLibraries(CloudData parent)
			throws Raku2Exception;
	public abstract ArrayList<CloudData> getCloudDatas(CloudData parent)
			throws Raku2Exception;
	public abstract String downloadBinderData(CloudData binder,
			CustomAsyncTask<?, ?, ?> task) throws Raku2Exception;
	
	//---------------------------------------------------------------------
	// メソッド
	//---------------------------------------------------------------------
	public void setContext(Context mContext) {
		this._context = mContext;
	}

	protected Context getContext() {
		return _context;
	}

	protected String getProxyHost() {
		return _proxyHost;
	}

	protected int getProxyPort() {
		return _proxyPort;
	}

	/**
	 * Copies the stream to its end in reads of up to 1024 bytes and returns all bytes; it does not
	 * close is, so the caller keeps ownership. An IOException is rethrown as a Raku2Exception with
	 * CLOUD_DATA_CONVERT_ERROR, and any bytes read so far are discarded.
	 */
	public static byte[] streamToBytes(InputStream is) throws Raku2Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		byte[] buf = new byte[1024];
		int len = 0;
		try {
			while( (len = is.read( buf,0,buf.length )) != -1 ){
				buffer.write( buf,0,len );
			}
			buffer.flush();
		} catch (IOException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.CLOUD_DATA_CONVERT_ERROR);
		}
		return buffer.toByteArray();
	}
}
