package com.belnonex.pfu.raku2library.rack2s.definition;

import com.belnonex.pfu.raku2library.rack2s.bean.SmartAsyncTaskArgs;

/**
 * リストの非同期処理の各段階で呼ばれるコールバックのインターフェース<br>
 *<br>
 * <div><b>NOTES:</b><br>
 * 　　Params : 実行時に渡す変数<br>
 * 　　Progress : 進捗として渡す変数<br>
 * 　　Result : 実行結果として渡す変数<br>
 * 				</div> <br>
 */
public interface ISmartListAsyncTaskListener<Params, Progress, Result>{
	//--------------------------------------------------------------------------
	//					Methods
	//--------------------------------------------------------------------------
	/**
	 * 非同期処理の実行時に呼ばれるコールバックメソッド<br>
	 * @param args 実行時のパラメータ
	 */
	void onExecuted(SmartAsyncTaskArgs<Params> args);

	/**
	 * 非同期処理の完了後に呼ばれるコールバックメソッド<br>
	 * @param args 実行結果
	 */
	void onPostExecute(SmartAsyncTaskArgs<Result> args);

	/**
	 * 実行前のコールバックメソッド<br>
	 */
	void onPreExecute();

	/**
	 * 進捗が更新されたタイミングで呼ばれるコールバックメソッド<br>
	 *	@param values 進捗を示す変数
	 *
	 */
	void onProgressUpdate(Progress values);
}
