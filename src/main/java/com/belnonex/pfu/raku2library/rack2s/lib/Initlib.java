/*
 * Static helpers that reset the app's stored data. allDataInit asks for confirmation; on OK,
 * runInit shows a progress dialog and starts a worker thread. That thread closes and drops the
 * storage, memo and cabinet accessors and the file manager, clears the preference info, moves the
 * listed data into a trash folder under the default save path and deletes it. It then posts a
 * Runnable back through a Handler to show the result. The static fields mStrMessage and mResult
 * carry the outcome from the worker thread to that Runnable, and every call shares them.
 * deleteSaveData and removeSysAppTrashFolder are separate entry points that delete save-path data
 * and the trash folder under the app's data directory.
 */
package com.belnonex.pfu.raku2library.rack2s.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.belnonex.pfu.raku2library.rack2s.accessor.CabinetAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.MemoAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.StorageAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.file.FileManager;
import com.belnonex.pfu.raku2library.rack2s.activity.EnvironmentActivity;
import com.belnonex.pfu.raku2library.rack2s.activity.MainActivity;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.bean.PreferenceInfo;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;
import com.belnonex.pfu.raku2library.rack2s.util.FileUtil;

import java.io.File;

/**
 * 
 * @class 初期化処理クラス<br>
 * 
 * 
 * <pre>
 * 特記事項：なし
 * </pre>
 */
public final class Initlib {

	/**
	 * TAG.
	 */
	static final String	TAG				= "Initlib";

	/**
	 * mStrMessage.
	 */
	static String mStrMessage = null;

	/**
	 * Result.
	 */
	static Boolean mResult = false;
	
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private Initlib() {

	}


	/**
	 * 
	 * @desc データ初期化確認ダイアログ<br>
	 *
	 * @param context アプリケーションコンテキスト
	 */
	public static void allDataInit(final Context context) {
		
		// The dialog cannot be dismissed by back or outside taps, so the user must choose: OK
		// starts runInit, Cancel only closes the dialog.
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setTitle(R.string.environment_settings_initialize_mode);
		dlg.setMessage(R.string.SettingInitMsg);
		dlg.setCancelable(false);
		dlg.setPositiveButton(R.string.OKAnswer,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						// 初期化処理（全ての登録情報初期化）
						Initlib.runInit(true,context);
					}
				}).setNegativeButton(R.string.CancelAnswer,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).create();
		// A Throwable from show is logged rather than thrown; in that case nothing is deleted,
		// because runInit only starts from the OK button.
		try {
			dlg.show();
		} catch (Throwable e) {
			Log.e(TAG, "error show allDataInit dialog.", e);
		}
		
	}
	
	/**
	 * データ初期化処理.
	 * 
	 * @param blnDeleteFlg
	 *            データ破棄の有無
	 * @param context
	 *            アプリケーションコンテキスト
	 */
	private static void runInit(final Boolean blnDeleteFlg,final Context context) {

		// 実行中状態表示
		final ProgressDialog progDailog = ProgressDialog.show(context, context.getResources().getString(
				R.string.environment_settings_initialize_mode), context.getResources().getString(
				R.string.environment_settings_db_update_progress),true);

		// 初期化結果初期化
		mResult = false;
		// The Handler binds to the calling thread's Looper, so showAlertMsg runs on that thread
		// (here the UI thread of the dialog click), not on the worker thread below.
		final Handler progressHandler = new Handler();
		// 結果を表示する
		final Runnable showAlertMsg = new Runnable() {
			public void run() {
				// 実行中表示の解除
				progDailog.dismiss();

				// Exact class comparison, so a subclass of EnvironmentActivity does not get
				// reloadSettings.
				if (context.getClass().equals(EnvironmentActivity.class)) {
					((EnvironmentActivity) context).reloadSettings();
				}

				// dialog
				if (Initlib.mStrMessage != null) {
					// The result dialog is shown only when a message was set. On OK, mStrMessage
					// is reset; MainActivity opens on the cabinet tab only after success, and that
					// requires context to be an Activity.
					try {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
						alertDialogBuilder
								.setMessage(Initlib.mStrMessage)
								.setTitle(R.string.environment_settings_initialize_mode).setCancelable(false)
								.setPositiveButton(R.string.OKAnswer, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
										Initlib.mStrMessage = null;
										if (mResult) {
											MainActivity.open((Activity) context, Definition.TAB_INDEX_CABINET);
										}
									}
								});
						alertDialogBuilder.show();
					} catch (Throwable e) {
						// If the dialog cannot be shown, the message is only logged and
						// mStrMessage keeps its value.
						Log.e(TAG, "error show result dialog.", e);
						Log.w(TAG,"unshowmsg:" + Initlib.mStrMessage);
					}
				}

			}

		};

		// データ初期化処理
		new Thread() {
			@Override
			public void run() {
				// Each close is wrapped separately, so a failure closing one database still lets
				// the others close and the reset go on.
				try {
					// 各Accessorごとに個別にcloseDatabaseを行う
					try {
						// ストレージDBのclose
						StorageAccessor.getInstance(context).closeDatabase();
					} catch (Throwable e) {
						// This text is replaced by the finished or failed message below whenever
						// the block ends normally or with an Exception.
						mStrMessage = e.getStackTrace().toString();
					}
					try {
						// メモDBのclose
						MemoAccessor.getInstance(context).closeDatabase();
					} catch (Throwable e) {
						mStrMessage = e.getStackTrace().toString();
					}
					try {
						// キャビネットDBのclose
						CabinetAccessor.getInstance(context).closeDatabase();
					} catch (Throwable e) {
						mStrMessage = e.getStackTrace().toString();
					}

					// The instances are cleared only after the close calls above, so those calls
					// act on the existing accessors.
					StorageAccessor.clearInstance();
					MemoAccessor.clearInstance();
					CabinetAccessor.clearInstance();
					FileManager.clearInstance();

					// 設定情報を取得
					PreferenceAccessor pa = PreferenceAccessor.getInstance(context);
					// The current save path is read from pi before clearPreferenceInfo, so the
					// pre-reset location is kept for the comparison below.
					PreferenceInfo pi = pa.getInfo();
					// 現在の保存先を退避する
					String lastSavePath = pi.getStorageCurrentPath();
					// Preference情報の破棄
					PreferenceAccessor.clearPreferenceInfo();

					// 初期化後のデフォルト保存場所
					String defSavePath = pi.getStorageCurrentPath();
					// システムアプリとしてのtrashデータを退避
					File sysTrashFolder = dataMoveToTrash(context, defSavePath);
					// trashにあるシステムアプリ関係のデータをすべて一括削除
					FileUtil.remove(sysTrashFolder);

					// もし、変更前の保存先とデフォルトの保存先が違うフォルダになった場合
					// 変更前の保存先も削除する
					if (!lastSavePath.equals(defSavePath)) {
						// When the pre-reset save path differs from the default one, the whole old
						// folder is deleted as well.
						FileUtil.remove(new File(lastSavePath));
					}
					
					// Reached only if no step after the closes threw; mResult was reset to false
					// at the start of runInit.
					mResult = true;

					mStrMessage = context.getResources().getString(
							R.string.environment_settings_initialize_finished);
				} catch (Exception e) {
					// Any Exception turns the result into the failure message, and mResult stays
					// false, so the cabinet tab is not opened.
					mStrMessage = context.getResources().getString(R.string.init_failed);
				} finally {
					// Posting in finally dismisses the progress dialog even when the reset fails.
					progressHandler.post(showAlertMsg);
				}
			}
		}.start();

	}    
	
    
	/**
	 * 
	 * @desc  保存先に保存したデータの削除処理<br>
	 *
	 * @param context アプリケーションコンテキスト
	 */
    public static void deleteSaveData(Context context) {
		// The names to delete come from the same list that dataMoveToTrash uses.
		String[] array = CommonUtil.getFileTransferDelArray(context);

		PreferenceAccessor pref = PreferenceAccessor.getInstance(context);
		PreferenceInfo info = pref.getInfo();
		int saveOption = info.getSaveOption();
		String savePath = info.getStorageCurrentPath();
		try {
			for (int i=0; i<array.length; i++) {
				// Each name is placed under the folder that getSaveOptmakeFolder builds for the
				// current save option, appended directly to savePath.
				FileUtil.remove(new File(savePath + CommonUtil.getSaveOptmakeFolder(context, saveOption, array[i])));
			}

			// 保存先から比較キーファイルも削除
			FileUtil.remove(new File(savePath + CommonUtil.getSaveOptmakeFolder(context, saveOption, "") + "/" +
							".comparison_key"));

			// 保存先オプションが0以外の場合は保存先フォルダも削除
			if (saveOption != Definition.STORAGE_INTERNAL) {
				// For any save option other than internal storage, the whole save folder is
				// removed too.
				FileUtil.remove(new File(savePath));
			}
		} catch (Exception e) {
			// A failure is only logged with the save path; deletions after the failing one are
			// skipped.
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("Save Path Access Error:" + savePath).append("\n");
			stringBuffer.append("Process：Save Path Delete").append("\n");
			stringBuffer.append(e.toString());
			Log.e(TAG, stringBuffer.toString());
		}
    }
    /**
     * ファイル操作用退避先を逐次作成<br>
     * @param context アプリケーションコンテキスト
     * @param savePath バッチ処理対象の上位パス<br>
     * @return バッチ処理対象のファイルが退避されたディレクトリのファイルオブジェクト<br>
     */ 
	private static File dataMoveToTrash(Context context,String savePath) {
		// The trash path is savePath/trash/, and strPointSysTrashPath marks its length. Each probe
		// cuts the buffer back to that length and appends a counter, for example savePath/trash/0,
		// then savePath/trash/1.
		StringBuffer sbSysTrashPath = new StringBuffer(savePath)
				.append(File.separatorChar).append("trash").append(File.separatorChar);
		int strPointSysTrashPath = sbSysTrashPath.length();
		// The counter is shared across all names, so each moved item gets a higher number than the
		// one before.
		int idxInTrash = 0;
		File sysTrashFolder = new File(sbSysTrashPath.toString());
		sysTrashFolder.mkdirs();
		// trash に移動させる対象のファイル（データベースオブジェクト含む）の名称一覧を取得
		String[] array = CommonUtil.getFileTransferDelArray(context);
		for (int iName = 0; iName < array.length; iName++) {
			// The name is appended to savePath with no separator added.
			File delSrcDir = new File(savePath + array[iName]);
			try {
				if (!delSrcDir.exists()) {
					continue;
				}
				// trash のファイル（ディレクトリ）名の重複回避
				boolean mvExec = false;
				// Probes numbers until it finds an unused entry. It tries renameTo once on that
				// entry and stops, whether or not the rename succeeds.
				while (true) {
					sbSysTrashPath.setLength(strPointSysTrashPath);
					sbSysTrashPath.append(idxInTrash++);
					File inTrash = new File(sbSysTrashPath.toString());
					if (!inTrash.exists()) {
						// ファイル退避
						mvExec = delSrcDir.renameTo(inTrash);
						break;
					}
				}
				// If the move into trash fails, the source is deleted where it is.
				if (!mvExec) {
					// trashへのファイル退避に失敗したら元ファイルを削除
					FileUtil.remove(delSrcDir);
				}
			} catch (Throwable e) {
				// 処理なし
				try{
					// After any Throwable, the source is deleted in place; a failure of that
					// delete is ignored too.
					FileUtil.remove(delSrcDir);
				}catch (Throwable e1){
					// 処理なし
				}
			}
		}
		// The trash folder is returned even if mkdirs failed; the caller deletes it whole.
		return sysTrashFolder;
	}
    
    
	/**
	 * 
	 * @desc システムアプリのtrashデータを一括削除<br>
	 *
	 * @param context アプリケーションコンテキスト
	 */
	public static void removeSysAppTrashFolder(Context context) {
		// The trash folder sits next to the files directory, under its parent directory.
		StringBuffer sbSysTrashPath = new StringBuffer(context.getFilesDir().getParent())
				.append(File.separatorChar).append("trash").append(File.separatorChar);
		File sysTrashFolder = new File(sbSysTrashPath.toString());
		if (sysTrashFolder.exists()) {
			FileUtil.remove(sysTrashFolder);
		}
	}    
	
}
