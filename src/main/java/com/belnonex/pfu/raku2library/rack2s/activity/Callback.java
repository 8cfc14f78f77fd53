/*
 * Callbacks through which a cloud operation reports errors, reports files removed after a failed
 * extraction, and shows or hides the caller's connecting dialog.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

interface Callback {
	/**
	 * エラーメッセージを表示する。
	 */
	public void showErrorMsg(String messageText);
	/**
	 * 抽出（展開）に失敗したファイルをリストから削除する旨のメッセージを表示する。
	 */
	public void showDeleteExtractErrFileMsg(int filenum);
	/**
	 * 呼び出しアクティビティ側のクラウド接続中ダイアログを出力する。
	 */
	public void startConnection();
	/**
	 * 呼び出しアクティビティ側のクラウド接続中ダイアログを消去する。
	 */
	public void stopConnection();
}
