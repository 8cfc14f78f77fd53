/*
 * Brackets a memo editor operation: onPreExecute fires before it starts, and onPostExecute
 * receives a result Bundle when it completes.
 */
package com.belnonex.pfu.raku2library.rack2s.definition;

import android.os.Bundle;

/**
 * メモエディタの処理の開始と完了を通知するインターフェース
 */
public interface IMemoEditorListener {
	//--------------------------------------------------------------------------
	//					Methods
	//--------------------------------------------------------------------------
	void onPreExecute();

	void onPostExecute(Bundle args);
}
