/*
 * Base for items listed from a cloud service, serializable so instances can be stored or passed
 * whole. Subclasses supply type, name, path and two dates, usually by parsing stored text through
 * parseDate. This class adds an optional relative path that takes precedence over getPath and a
 * lazily created map of per-item string parameters.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud;

import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** クラウドのデータ情報を管理する抽象クラス */
public abstract class CloudData implements Serializable {

	//---------------------------------------------------------------------
	// フィールド
	//---------------------------------------------------------------------
	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;

	/** 個別のパラメータ情報 */
	private Map<String, String> _parameterMap = null;

	/**
	 * Stays null until setRelativePath is called; while it is null, getRelativePath falls back to
	 * the subclass's getPath.
	 */
	private String _relativePath = null;

	//---------------------------------------------------------------------
	// 列挙型
	//---------------------------------------------------------------------
	public enum DataType {
		SUGARSYNC_ROOT,
		SUGARSYNC_FOLDER,
		STORAGE,
		LIBRARY,
		CABINET,
		BINDER,
	}
	
	//---------------------------------------------------------------------
	// 抽象メソッド
	//---------------------------------------------------------------------
	/**
	 * 種別を取得する。<br>
	 * @return	種別
	 */
	public abstract DataType getType();
	
	/**
	 * 名称を取得する。<br>
	 * @return	名称
	 */
	public abstract String getName();
	
	/**
	 * パスを取得する。<br>
	 * @return	パス
	 */
	public abstract String getPath();
	
	/**
	 * 作成日付を取得する。<br>
	 * @return	作成日付
	 */
	public abstract Date getCrtTm();

	/**
	 * 最終更新日付を取得する。<br>
	 * @return	最終更新日付
	 */
	public abstract Date getUpdTm();
	
	//---------------------------------------------------------------------
	// メソッド
	//---------------------------------------------------------------------
	/**
	 * 関連するパスがあれば取得する。<br>
	 */
	public String getRelativePath() {
		return (_relativePath == null) ? getPath() : _relativePath;
	}

	protected void setRelativePath(String _path) {
		_relativePath = _path;
	}

	public void setParameter(String key, String value) {
		// The map is created on the first put, so an item with no parameters carries no map, and
		// getParameter then treats every key as missing.
		if (_parameterMap == null) {
			_parameterMap = new HashMap<String, String>();
		}
		_parameterMap.put(key, value);
	}

	public String getParameter(String key) {
		return (_parameterMap == null) ? null : _parameterMap.get(key);
	}

	/**
	 * 日付文字列を Date型に変換する。<br>
	 * 変換できない場合は現在日時を返す。
	 */
	protected Date parseDate(String dateString) {
		Date dt = CommonUtil.parseDate(dateString);
		// A null from CommonUtil.parseDate becomes the current time, so callers never get a null
		// Date but cannot tell a bad string from a real timestamp.
		return (dt == null) ? new Date() : dt;
	}
}
