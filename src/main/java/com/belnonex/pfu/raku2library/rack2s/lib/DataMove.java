/*
 * Moves the app's data folders from the current storage root to the one chosen as next in
 * preferences, on a worker thread, and keeps a persisted transfer status. transfer waits for any
 * earlier background delete, resolves both roots, and measures the source size and file count. On
 * a START status it clears stale target folders and checks free space, then copies each listed
 * folder through exeCopy and copy and compares the file counts. Last, it switches the stored
 * current path and save option and deletes the old folders on a background thread. Errors open
 * modal dialogs on the UI thread while the worker blocks in a helper's daialogwait. The static
 * fields are shared by the single instance and the static setStatusKey.
 */
package com.belnonex.pfu.raku2library.rack2s.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;
import com.belnonex.pfu.raku2library.rack2s.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Most state lives in static fields, so setStatusKey and the cancel flag work only after
 * getInstance has set mContext and pa.
 */
public final class DataMove {
	
	/**
	 * Created once by getInstance; the static fields below are filled by its constructor.
	 */
	private static DataMove instance;
	// コンテキスト
	private static Context mContext = null;
	// プリファレンスアクセサのオブジェクト
	private static PreferenceAccessor pa = null;
	// 戻り値を設定する
	private static boolean ret = false;
	// ログ用のタグ
	private static String tag = null;
	
	// ステータスキーを設定する
	private static int statusKey = 0;
	// キャンセルを設定する
	private static boolean isTransferCancel = false;

	/**
	 * Used by the dialog helpers and incrementProgress; transfer sets it on entry and clears it on
	 * every exit.
	 */
	private Activity activity = null;
	/**
	 * Resource ids read by BackEnvironmentClass.run when it runs, so they are assigned just before
	 * the dialog is posted.
	 */
	private int idTitle = 0;
	private int idMessage = 0;
	/**
	 * A delete-list entry equal to this name also gets its comparison key file removed from the
	 * target.
	 */
	private String externalDirRoot = null;	// 外部ストレージのデータフォルダのルートフォルダのルートディレクトリ
	/**
	 * Null means no cleanup thread is running; the thread clears it when it ends, and volatile
	 * lets joinAsyncRemoveDataFolder see that from another thread.
	 */
	volatile Thread mThreadRemoveDataFolder = null;	// 不要ファイル削除スレッドを設定する

	/**
	 * Both waiters are reused across calls; callers set msgbtn[0] back to 0 before each dialog so
	 * that the next wait blocks again.
	 */
	private BackEnvironmentClass backEnvironment = new BackEnvironmentClass();
	private InitClass initClass = new InitClass();

	/**
	 * コンストラクタ
	 * @param context：コンテキスト
	 */
	private DataMove(Context context) {
		// The application context is kept rather than the passed one, so the static field does not
		// hold an activity.
		mContext = context.getApplicationContext();
		// プリファレンスオブジェクトを取得する
		pa = PreferenceAccessor.getInstance(mContext);
		// 外部ストレージのデータフォルダのルートフォルダのルートディレクトリを取得する
		externalDirRoot = mContext.getString(R.string.external_storage_root_dirname).toString();
	}

	/**
	 * インスタンス取得関数
	 * @param context コンテキスト
	 */
	public static DataMove getInstance(Context context){
		// The application context of the first caller is kept in a static field and shared by all later callers.
		if ( instance == null ){
			instance = new DataMove(context);
		}
		return instance;
	}

	/**
	 * キャンセルを設定する
	 * @param flg true:キャンセルする false:準備中
	 */
	public void setTransferCancel(boolean flg)
	{
		isTransferCancel = flg;
	}
	/**
	 * キャンセルを取得する
	 * @return true:キャンセルする false:準備中
	 */
	public boolean getTransferCancel()
	{
		return isTransferCancel;
	}

	/**
	 * 親アクティビティを取得する
	 * @return アクティビティ
	 */
	public Activity getActivity()
	{
		return activity;
	}
	/**
	 * 親アクティビティを設定する
	 * @param activity アクティビティ
	 */
	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * 保存先移行関数
	 * @param activity 親アクティビティ
	 * @param intTransferStatus ステータスキー
	 * @param progDlg 進捗ダイアログ
	 * @return true:成功 false:失敗
	 */
	public Boolean transfer( Activity activity, int intTransferStatus, ProgressDialog progDlg) throws Raku2Exception {
		// キャンセルを準備中に設定する
		isTransferCancel = false;

		// Byte total of all source folders; the copy loop lowers it as each folder is done.
		long targetSize = 0;		// 移行するファイル容量
		int targetNum = 0;		// 移行するファイル数
		// Summed from exeCopy and compared with targetNum after the copy loop.
		int copyedFileNum = 0;
		// 親アクティビティを設定する
		this.activity = activity;
		// データフォルダの移行
		Runnable runnableProgressIncrementer = null;
		// Progressが指定されたあとIncrementするときに必要
		if(progDlg != null) {
			// Posted to the UI thread once per copied file and once after the count check; it
			// stays null without a dialog, and incrementProgress then skips it.
			runnableProgressIncrementer = new Runnable() {
				public void run() {
					progDlg.incrementProgressBy(1);
				}
			};
		}

		// exeCopy sets the static ret to false before it throws, and the outer catch reads it to
		// decide whether to rethrow.
		ret = true;
		tag = "Transfer";

		try {
			StatFs stat;
			// ステータスキーをプリファレンスより取得して設定する
			statusKey = pa.getInfo().getTransferStatus();
			// 非同期のデータフォルダの削除の完了を待つ
			if ( joinAsyncRemoveDataFolder( 3000L) == false ){
				// エラーページの終了を待つ
				backEnvironment.msgbtn[0] = 0;
				idTitle = R.string.environment_settings_saveoption_label;
				idMessage = R.string.msg_wait_and_retry;
				// The dialog is built on the UI thread, and daialogwait then blocks this worker
				// until OK sets msgbtn[0] to 1.
				activity.runOnUiThread(backEnvironment);
				backEnvironment.daialogwait();

				Log.e(tag,"AsyncRemoveDataFolder doesn't end.");
				isTransferCancel = true;
				setStatusKey(Definition.ITransferStatus.NONE);
				return ret = false;
			}
			// 保存先(移行先)を取得する
			int saveOption = pa.getInfo().getSaveOptionNext();
			// 保存先(元データ参照)を取得する
			int saveOptionbefore = pa.getInfo().getSaveOption();

			// データフォルダ一覧(移行処理で削除を行う対象のみ)を取得する
			String[] array = CommonUtil.getFileTransferDelArray(activity);
			// 移行先のルートディレクトリパスを宣言する
			String toPath;
			// Only STORAGE_INTERNAL and STORAGE_EXTERNAL are accepted as target; any other value,
			// STORAGE_EXTERNAL_CUSTOM included, throws, and the outer catch reports it as
			// NOEXPECT_ERROR.
			switch ( saveOption ){
			// 内部ストレージ
			case Definition.STORAGE_INTERNAL:
				// The internal target root is the parent of the files directory.
				toPath = mContext.getFilesDir().getParent();
				break;
			// 外部ストレージ(外部ストレージ変更時)
			case Definition.STORAGE_EXTERNAL:
				String pathnext = CommonUtil.getCorrectPath( pa.getInfo().getStorageUserPath(), false );
				// The external target is the storage root plus an optional user sub-path: an empty
				// path gives the root itself, and "foo" gives root + "/foo"; getRootPath may
				// return empty, which is handled next.
				toPath = CommonUtil.getRootPath(
						Environment.getExternalStorageDirectory()
						+ (TextUtils.isEmpty(pathnext) ? "" : "/"+pathnext)
						, mContext, true );
				if( TextUtils.isEmpty(toPath) ){
					backEnvironment.msgbtn[0] = 0;
					idTitle = R.string.environment_settings_saveoption_label;
					idMessage = R.string.msg_transfer_topath_notfound;
					activity.runOnUiThread(backEnvironment);
					backEnvironment.daialogwait();

					Log.e(tag,"toPath not found.:"+toPath);

					isTransferCancel = true;
					setStatusKey(Definition.ITransferStatus.NONE);
					return ret = false;
				}
				break;
			default:
				throw new Raku2Exception(Raku2Exception.Raku2Error.NOEXPECT_ERROR);
			}
			// 移行元のルートディレクトリパスを宣言する
			String fromPath = pa.getInfo().getStorageCurrentPath();
			// 移行先移行元に変更があるか判定する
			if ( toPath.equals( fromPath ) ){
				// Same source and target root means there is nothing to move, so the status is
				// cleared and true is returned without copying.
				setStatusKey(Definition.ITransferStatus.NONE);
				return true;
			}
			if ( isTransferCancel ){
				return ret = false;
			}
			// 移行元データフォルダの容量をチェックするループ
			for ( int i = 0; i < Definition.FILE_TRANSFER_TARGET_LIST.length; i++){
		        try {
					// 移行元のファイルパスを生成する
					String fromPathTop = new StringBuilder(String.valueOf(fromPath))
						.append(CommonUtil.getSaveOptmakeFolder(mContext,saveOptionbefore,""))
						.append(Definition.FILE_TRANSFER_TARGET_LIST[i]).toString();
					// Source folder = fromPath + the folder prefix for the previous save option +
					// the list entry.
					File file = new File(fromPathTop);
					// A missing source folder is created rather than skipped, so the later listing
					// in exeCopy finds a directory.
					if ( file.exists() ){
						// ファイル容量の取得
						targetSize += CommonUtil.getDirSize(file);
						targetNum += CommonUtil.getFileNumInDir(file);
					}
					else
					{
						// ディレクトリが存在しない場合は作成する
						file.mkdirs();
					}

		        } catch (Exception e) {
					// This failure uses InitClass, whose run shows a different dialog through
					// dataComparisonlib, and it waits on InitClass's own msgbtn.
					initClass.msgbtn[0] = 0;
					activity.runOnUiThread(initClass);
					initClass.daialogwait();

			    Log.e(tag,new StringBuffer("Input Path Access Error:").append(fromPath).append("\n")
			    		.append("Status:").append(statusKey).append("\n")
			    		.append("Process：").append("Input Path Size Check").append("\n")
			    		.append(e.toString()).toString());
					return ret = false;
		        }
			}

			if ( isTransferCancel ){
				return ret = false;
			}

			// 進捗の最大値を設定する(ファイル数+完了処理分)
			if(progDlg != null) {
				// One step per file plus one for the finish: 40 files gives max 41, with 40 steps
				// from the copies and one after the status becomes COPY.
				final int num = targetNum + 1;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						progDlg.setMax(num);
						progDlg.setIndeterminate(false);
					}
				});
			}

			// 移行先の既存データフォルダを削除する
			if ( statusKey == Definition.ITransferStatus.START ){
				// Clearing the target and the first space check run only when the stored status
				// was START; any other stored status skips to copying into the existing target.
				for ( String delname : array ){
					if ( isTransferCancel ){
						return ret = false;
					}
					// 移行先にデータフォルダがすでに存在するかの判定を行う
					// 移行先のファイルパスを生成する
					String toDeleteListMake = CommonUtil.getSaveOptmakeFolder(mContext,saveOption,delname);
					// Path of the comparison key file inside the target data folder; it is removed
					// only for the entry matching externalDirRoot.
					String toDeleteCompMake = new StringBuilder(String.valueOf(CommonUtil.getSaveOptmakeFolder(mContext,saveOption,"")))
						.append("/")
						.append(".comparison_key").toString();
					// ファイルが存存するか判定する
					try {
						if( new File( new StringBuilder(toPath).append(toDeleteListMake).toString() ).exists() ) {
							FileUtil.remove(new File( new StringBuilder(toPath).append(toDeleteListMake).toString() ));
						}
					} catch (Exception e) {
						backEnvironment.msgbtn[0] = 0;
						idTitle = R.string.environment_settings_saveoption_label;
						idMessage = R.string.msg_transfer_access_failed;
						activity.runOnUiThread(backEnvironment);
						backEnvironment.daialogwait();

				    Log.e(tag,new StringBuffer("Output Path Delete Error:").append(toPath).append("\n")
				    		.append("Status:").append(statusKey).append("\n")
				    		.append("Process：").append("Output Path Delete").append("\n")
				    		.append(e.toString()).toString());
						return ret = false;
					}
					if ( isTransferCancel ){
						return ret = false;
					}
					if ( delname.equals( externalDirRoot ) ){
						try {
							if( new File( new StringBuilder(toPath).append(toDeleteCompMake).toString() ).exists() ) {
								FileUtil.remove(new File( new StringBuilder(toPath).append(toDeleteCompMake).toString() ));
							}
						}catch (Exception e) {
							backEnvironment.msgbtn[0] = 0;
							idTitle = R.string.environment_settings_saveoption_label;
							idMessage = R.string.msg_transfer_access_failed;
							activity.runOnUiThread(backEnvironment);
							backEnvironment.daialogwait();

					    Log.e(tag,new StringBuffer("Output Path Access Error:").append(toPath).append(toDeleteCompMake).append("\n")
					    		.append("Status:").append(statusKey).append("\n")
					    		.append("Process：").append("Output dataComparisonkeyFile Delete").append("\n")
					    		.append(e.toString()).toString());
							return ret = false;
						}
					}
				}

				if ( isTransferCancel ){
					return ret = false;
				}
				// 移行先の空容量の確認
				stat = new StatFs(toPath);
				// The long cast applies before the multiply, so the product does not overflow int:
				// 1,000,000 blocks of 4096 bytes is about 4.1 GB.
				if ( (long) stat.getAvailableBlocks() * stat.getBlockSize() < targetSize ){
					backEnvironment.msgbtn[0] = 0;
					idTitle = R.string.environment_settings_saveoption_label;
					idMessage = R.string.msg_transfer_capacity_failed;
					activity.runOnUiThread(backEnvironment);
					backEnvironment.daialogwait();

			    Log.e(tag,new StringBuffer("Output Path Access Error:").append(toPath).append("\n")
			    		.append("Status:").append(statusKey).append("\n")
			    		.append("Process：").append("Output Path Size Check").append("\n").toString());
					return ret = false;
				}
				// Recorded only after the target has been cleared and has enough room.
				setStatusKey(Definition.ITransferStatus.INIT);
			}
			if ( isTransferCancel ){
				return ret = false;
			}
			// データフォルダをコピーするループ
			for ( int i = 0; i < Definition.FILE_TRANSFER_TARGET_LIST.length; i++){
				if ( isTransferCancel ){
					return ret = false;
				}
				String fromTargetListMake = CommonUtil.getSaveOptmakeFolder(mContext,saveOptionbefore,Definition.FILE_TRANSFER_TARGET_LIST[i]);
				String toTargetListMake = CommonUtil.getSaveOptmakeFolder(mContext,saveOption,Definition.FILE_TRANSFER_TARGET_LIST[i]);

				if ( i > 0 ){
					// Each pass after the first subtracts the previous source folder's size, so
					// the check covers only the data still to copy: with 300 MB in total and 100
					// MB in the first folder, the second check needs 200 MB free.
					targetSize -= CommonUtil.getDirSize(new File( new StringBuilder(String.valueOf(fromPath)).append(CommonUtil.getSaveOptmakeFolder(mContext,saveOptionbefore,Definition.FILE_TRANSFER_TARGET_LIST[ i - 1] )).toString() ) );
				}
				stat = new StatFs(toPath);
				if ( (long) stat.getAvailableBlocks() * stat.getBlockSize() < targetSize ){
					backEnvironment.msgbtn[0] = 0;
					idTitle = R.string.environment_settings_saveoption_label;
					idMessage = R.string.msg_transfer_capacity_failed;
					activity.runOnUiThread(backEnvironment);
					backEnvironment.daialogwait();

					Log.e(tag,new StringBuffer("Output Path Access Error:").append(toPath).append("\n")
			    		.append("Status:").append(statusKey).append("\n")
			    		.append("Process：").append("Output Path Size Check").append("\n").toString());
					return ret = false;
		        }


				if ( isTransferCancel ){
					return ret = false;
				}

				// データフォルダ・ファイルのコピーを行う
				try {
					// Any exception from exeCopy, Raku2Exception included, is caught here, shows
					// the access-failed dialog and returns false.
					copyedFileNum += exeCopy(new StringBuilder(String.valueOf(fromPath)).append(fromTargetListMake).toString(),new StringBuilder(toPath).append(toTargetListMake).toString(),runnableProgressIncrementer);
		        } catch (Exception e) {
					backEnvironment.msgbtn[0] = 0;
					idTitle = R.string.environment_settings_saveoption_label;
					idMessage = R.string.msg_transfer_access_failed;
					activity.runOnUiThread(backEnvironment);
					backEnvironment.daialogwait();

			    Log.e(tag,new StringBuffer("Copy Folder Error:").append(toPath).append("\n")
			    		.append("Status:").append(statusKey).append("\n")
			    		.append("Process：").append("Data Folder Copy").append("\n")
			    		.append(e.toString()).toString());
					return ret = false;
		        }
			}
			if ( isTransferCancel ){
				return ret = false;
			}

			// Zero source files, or a count differing from the copied total (such as 40 against
			// 39), throws; since ret is still true, the outer catch rethrows it as NOEXPECT_ERROR.
			if((targetNum <= 0) || (targetNum != copyedFileNum)) {
			    Log.e(tag,new StringBuffer("Copy Error number of files:").append(fromPath).append("\n")
		    		.append("Status:").append(statusKey).append("\n")
			    		.append("from:" + targetNum).append("  ").append("to:" + copyedFileNum).toString());

				throw new Raku2Exception(Raku2Exception.Raku2Error.ACCESS_NOAUTHORITY_ERROR);
		    }

			// 設定ファイルの保存先を変更する。
			// 移行先データフォルダの参照先を切り替える
			setStatusKey(Definition.ITransferStatus.COPY);
			// This is the extra step reserved by setMax.
			incrementProgress(runnableProgressIncrementer);
			// ダイアログのボタンを無効化する
			if(progDlg != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// getButton may return null for a button the dialog lacks, hence the check
						// on each of the three.
						Button b1 = progDlg.getButton(DialogInterface.BUTTON_POSITIVE);
						// nullチェック
						if(b1 != null) {
							b1.setEnabled(false);
						}
						Button b2 = progDlg.getButton(DialogInterface.BUTTON_NEGATIVE);
						// nullチェック
						if(b2 != null) {
							b2.setEnabled(false);
						}
						Button b3 = progDlg.getButton(DialogInterface.BUTTON_NEUTRAL);
						// nullチェック
						if(b3 != null) {
							b3.setEnabled(false);
						}
					}
				});
			}
			if ( isTransferCancel ){
				return ret = false;
			}
			// 参照するデータフォルダの参照先を次回参照先に設定する
			pa.getInfo().setStorageCurrentPath( toPath);	// 次回起動時・サービス停止時の次回参照先に置き換える
			// The new current path and save option are written together by the savePreferenceInfo
			// call that follows.
			pa.getInfo().setSaveOption( saveOption);		// 同上
			pa.savePreferenceInfo();

			// The data path is recomputed from the updated preferences; the later setStatusKey
			// calls save the preferences again when the status changes.
			pa.getInfo().setDataPath(PreferenceAccessor.getDataPath(mContext));

			// comparisonkeyを生成する
			dataComparisonlib.createdataComparisonKey( activity );

			// データフォルダの削除・設定の復元を行う
			setStatusKey(Definition.ITransferStatus.SETTINGS);
			// バックグランドで残っている可能性があるデータフォルダを削除する
			asyncRemoveDataFolder( fromPath, saveOptionbefore, array);
			// DELETE is recorded once the cleanup thread has started, not when it finishes.
			setStatusKey(Definition.ITransferStatus.DELETE);
		} catch ( Exception e ) {
			// An exception is rethrown as NOEXPECT_ERROR only while ret is still true; otherwise
			// it is dropped and false is returned.
			if ( ret == true )
			{
			    Log.w(tag,"err:"+e.toString());
				ret = false;
				throw new Raku2Exception(Raku2Exception.Raku2Error.NOEXPECT_ERROR);
			}
		} finally {
			// Runs on every exit, so getActivity returns null between transfers.
			this.activity = null;
		}
		return ret;
	}

	/**
	 * ステータスキーを設定する
	 * @param prmStatusKey ステータスキー
	 */
	public static void setStatusKey( int prmStatusKey ){
		// Values outside 0..5 become NONE.
		if ( prmStatusKey < 0 ){
			prmStatusKey = Definition.ITransferStatus.NONE;
		}else if( prmStatusKey > 5){
			prmStatusKey = Definition.ITransferStatus.NONE;
		}
		// Preferences are written and saved only when the value differs from the cached statusKey;
		// the cache is updated in either case.
		if ( statusKey != prmStatusKey ){
			// ステータスキーを設定した上でプリファレンス情報を保存する
			pa.getInfo().setTransferStatus( prmStatusKey );
			pa.savePreferenceInfo();
		}
		statusKey = prmStatusKey;
	}
	
	/**
	 * サービス停止時の復帰を行う
	 * @return true
	 */
	public boolean restore(){
		// restore computes the root for the next save option, waits up to 15 s for any running
		// cleanup without checking the result, and then starts a cleanup on that root.
		String copyPath = null;				// 削除対象のデータフォルダのディレクトリ
		int saveOption = 0;			// 保存先
		// 移行処理で削除対象となるデータフォルダ名の一覧を取得する
		String[] array = CommonUtil.getFileTransferDelArray(activity);
		// プリファレンスオブジェクトを取得する
		pa = PreferenceAccessor.getInstance(mContext);
		// 保存先(次回参照先)を取得する
		saveOption = pa.getInfo().getSaveOptionNext();
		switch ( saveOption ){
		// 内部ストレージ
		case Definition.STORAGE_INTERNAL:
			copyPath = mContext.getFilesDir().getParent();
			break;
		// 外部ストレージ
		case Definition.STORAGE_EXTERNAL:
		case Definition.STORAGE_EXTERNAL_CUSTOM:
			String pathnext = CommonUtil.getCorrectPath( pa.getInfo().getStorageUserPath(), false );
			// Unlike transfer, this appends the external root folder name directly rather than
			// resolving the path through getRootPath.
			copyPath = new StringBuilder()
				.append(Environment.getExternalStorageDirectory())
				.append(TextUtils.isEmpty(pathnext) ? "" : ("/" + pathnext))
				.append(mContext.getString(R.string.external_storage_root_dirname))
				.toString();
			break;
		default:
			// Other save options leave copyPath null; new File(null) then throws in
			// asyncRemoveDataFolder, and its outer catch logs the failure to start.
			break;
		}
		// 非同期の削除処理の完了を待つ
		joinAsyncRemoveDataFolder( 15000L);
		// 次回参照先のデータフォルダの削除を行う(不要ファイル削除ルーチン)
		asyncRemoveDataFolder( copyPath, saveOption, array );
		return true;
	}

	/**
	 * 非同期のデータフォルダの削除を行う
	 * @param headPath 削除対象のディレクトリ
	 * @param saveOption 保存先
	 * @param array 削除を行うフォルダの一覧
	 */
	private void asyncRemoveDataFolder(final String headPath, final int saveOption , final String[] array){
    	try {
            // The cleanup thread starts only if headPath exists; otherwise nothing runs and the
            // field is left unchanged.
            final File restoreDir = new File(headPath);
            if(restoreDir.exists()) {
    	        mThreadRemoveDataFolder = new Thread() {
    		    	public void run() {
        		        try {
    	            		String temppath;
    	            		// 不要ファイル削除処理
    	            		for ( int i = 0; i < array.length; i++ ){
            					// Each delete-list folder is built with the same prefix rule that
            					// transfer used when the data was copied.
            					temppath = new StringBuilder(headPath)
            						.append(CommonUtil.getSaveOptmakeFolder(mContext,saveOption,array[i]))
            						.toString();
            					exeRemove(new File(temppath) );
        		            }
        					temppath = new StringBuilder(headPath)
    							.append(CommonUtil.getSaveOptmakeFolder(mContext,saveOption,""))
    							.append("/")
    							.append(".comparison_key").toString();
    						exeRemove(new File(temppath) );
        		            
        		            // SDカードデータディレクトリの場合ディレクトリ削除
        		            if ( saveOption != Definition.STORAGE_INTERNAL ){
        		                // On a non-internal root the whole root directory is removed after
        		                // its contents.
        		                exeRemove(restoreDir);
        		            }
            			    Log.i(tag,"Used file deletion processing completion.");
        		        } catch (Exception e) {
    	    		        Log.w(tag,"Used file deletion processing error:"+e.toString());
        		        }
        		        // Cleared even after an error, because the join helper treats null as
        		        // completion.
        		        mThreadRemoveDataFolder = null;
    		    	}
    	        };
    		    mThreadRemoveDataFolder.start();
            }
        } catch (Exception e) {
	        Log.w(tag,"Used file deletion startup error:"+e.toString());
        }
	}

	/**
	 * 非同期のデータフォルダ削除の完了を待つ
	 * @param millis 待ち時間
	 * @return true:完了 false:未完了
	 */
	private Boolean joinAsyncRemoveDataFolder( long millis) {
		// A local copy is taken so the thread's own clearing of the field cannot null the
		// reference between the check and the join.
		Thread thread = mThreadRemoveDataFolder;
		if ( thread != null){
			try {
		        thread.join(millis);
			} catch (InterruptedException e) {}
		}
		// True when no thread was running or it ended within millis; an interrupt ends the wait
		// early, and the result is still read from the field.
		return (mThreadRemoveDataFolder == null) ? true : false;
	}

	/**
	 * copy streams 4096-byte chunks and checks the cancel flag after each write; on cancel it
	 * deletes the partial target and returns normally without throwing.
	 */
	public void copy(String srcPath, String destPath) throws IOException {
		InputStream input = new FileInputStream(new File(srcPath));
		try {
			OutputStream output = new FileOutputStream(new File(destPath));
			try {
				byte[] buf = new byte[4096];
				while (true) {
					int n = input.read(buf);
					if (-1 == n) {
						break;
					}

					output.write(buf, 0, n);
					
					if (isTransferCancel)
					{
				        break;
					}
				}
			} finally {
				output.close();
			}
		} catch (IOException e) {
			// Any IOException, including one from opening the output, deletes the target before it
			// is rethrown; the input is closed in every case.
			new File(destPath).delete();
			throw e;
		} finally {
			input.close();
		}
		if (isTransferCancel)
		{
	        new File(destPath).delete();
			return;
		}
	}

	/**
	 * データフォルダの移行を行う
	 * @param refPath 移行元ファイルパス
	 * @param makePath 移行先ファイルパス
	 * @param runnableProgressIncrementer Incrementerのロジック
	 * @return コピーしたファイル数
	 */
	public int exeCopy(String refPath, String makePath, Runnable runnableProgressIncrementer) throws Raku2Exception{
		// exeCopy recurses: it creates makePath, lists refPath, copies files and descends into
		// directories, returning the total number of files copied.
		int copyedFileNum = 0;
		
		// 移行先の保存先を取得する
		int saveOption = pa.getInfo().getSaveOptionNext();
		// 移行先のフォルダを作成する
		try{
			File copyDir = new File(makePath);
			// コピー先のフォルダが存在しない場合は作成する
			if( !copyDir.exists() ) {
				copyDir.mkdirs();
			}
		} catch (Exception e) {
			// 移行先がアクセス不可の状態になっているためエラーとする
			ret = false;
	    Log.e(tag,new StringBuffer("Output Path Access Error:").append(makePath).append("\n")
	    		.append("Status:").append(statusKey).append("\n")
	    		.append("Process：").append("Output Path MkDirs").append("\n")
	    		.append(e.toString()).toString());
			throw new Raku2Exception(e,Raku2Exception.Raku2Error.ACCESS_NOAUTHORITY_ERROR);
		}
		// 参照するファイルパスのフォルダ構成を取得する
		File[] files = new File(refPath).listFiles();
		// listFiles returns null when refPath is not a readable directory; that case sets ret
		// false and throws.
		if ( files != null ) {
			// 参照先のフォルダの中身をベースに移行を行う
			StringBuffer toPath = new StringBuffer(makePath).append("/");
			// One buffer is reused for every child by truncating it back to this length: makePath
			// "/a" gives "/a/" (length 3), and each name is appended after it.
			int pathPoint = toPath.length();
			for ( int i = 0; i < files.length; i++) {
				// 移行処理をキャンセルする場合は処理を終了する
				if ( isTransferCancel ){
					// On cancel, the count copied so far is returned to the caller.
					return copyedFileNum;
				}

				toPath.setLength(pathPoint);
				toPath.append(files[i].getName());
				if ( files[i].isFile() ){
					// 移行先のファイルパスを生成する
					String strToFile = CommonUtil.getSaveOptChgFile(saveOption,toPath.toString());
					try {
						// ファイルをコピーする
						copy(files[i].getAbsolutePath() ,strToFile );
						// copy also returns normally when it is cancelled, so such a file is
						// counted here before the cancel check on the next pass ends the loop.
						copyedFileNum++;
						incrementProgress(runnableProgressIncrementer);
					} catch (IOException e) {
						ret = false;
				    Log.e(tag,new StringBuffer("Copy Error:").append(files[i].getAbsolutePath()).append("\n")
				    		.append("Status:").append(statusKey).append("\n")
				    		.append("Process：").append("Copy").append("\n")
				    		.append(e.toString()).toString());
						throw new Raku2Exception(e,Raku2Exception.Raku2Error.ACCESS_NOAUTHORITY_ERROR);
					}
				}else
				{
					// Subdirectories keep the plain joined path; getSaveOptChgFile is applied only
					// to file names.
					copyedFileNum += exeCopy( files[i].getAbsolutePath() ,toPath.toString(),runnableProgressIncrementer);
				}
			}
		} else {
			ret = false;
		    Log.e(tag,new StringBuffer("ref Path Access Error:").append(refPath).append("\n")
		    		.append("Status:").append(statusKey).append("\n")
		    		.append("Process：").append("ref Path listFiles").toString());
			throw new Raku2Exception(Raku2Exception.Raku2Error.ACCESS_NOAUTHORITY_ERROR);
		}
		return copyedFileNum;
	}

	/**
	 * exeRemove works depth first because File.delete fails on a non-empty directory; only the
	 * final delete's result is returned, and a child that fails is ignored.
	 */
	public boolean exeRemove(File file){
		// ファイルの場合は削除する
		if ( file.isFile() ){
			return file.delete();
		}
		// フォルダの場合は再帰処理で中身を削除してからフォルダを削除する
		if ( file.isDirectory() ) {
			String[] children = file.list();
			for ( int i = 0; i < children.length; i++) {
				exeRemove(new File(file, children[i]) );
			}
		}
        // A path that is neither a file nor a directory reaches here directly, and delete then
        // returns false.
        return file.delete();
	}

	/**
	 * データフォルダコピー時にIncrementerロジックを実行する
	 * @param runnableProgressIncrementer Incrementerのロジック
	 */
	public void incrementProgress(Runnable runnableProgressIncrementer)
	{
		if(runnableProgressIncrementer != null) {
			// Needs activity to be set, which holds only while transfer is running.
			activity.runOnUiThread(runnableProgressIncrementer);
		}
	}
	/**
	 * ダイアログの待ちクラス
	 */
	private class BackEnvironmentClass implements Runnable {
		/**
		 * The array is both the flag and the monitor: 0 means waiting, 1 means OK was pressed.
		 */
		public volatile int[] msgbtn = new int[1];
		public  void daialogwait(){
	        while (msgbtn[0] == 0) {
	            synchronized (msgbtn) {
	                // The flag is checked again under the lock, so a click that lands before
	                // wait() begins is not missed; the outer loop repeats after any wakeup while
	                // the flag is still 0.
	                if (msgbtn[0] == 0) {
	                    try {
	                        msgbtn.wait();
	                    }catch (InterruptedException ex) {
						    // An interrupt is logged and the loop keeps waiting.
						    Log.w(tag,"WorkerThread.wait()err:"+ex.toString());
	                    }
	                }
	            }
	        }
		}

		@Override
		public void run() {
	        // The title and message are read from the outer fields when this runs on the UI
	        // thread.
	        AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
	        dlg.setTitle(idTitle);
	        dlg.setMessage(idMessage);
	        dlg.setCancelable(false);
	        dlg.setPositiveButton(R.string.OKAnswer, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton){
		            dialog.cancel();
		            // The flag is set before notifyAll, so the woken worker sees 1 and leaves its
		            // loop.
		            msgbtn[0] = 1;
		            synchronized (msgbtn) {
		                msgbtn.notifyAll();
		            }
		        }
		    }).create();
	        dlg.show();
		}
	}

	/**
	 * 参照エラーの待ちクラス
	 */
	private class InitClass implements Runnable {
		/**
		 * Same wait protocol as BackEnvironmentClass, with a separate flag.
		 */
		public volatile int[] msgbtn = new int[1];
		public  void daialogwait(){
	        while (msgbtn[0] == 0){
	            synchronized (msgbtn) {
	                if (msgbtn[0] == 0) {
	                    try {
	                        msgbtn.wait();
	                    }catch (InterruptedException ex) {
	        			    Log.w(tag,"WorkerThread.wait()err:"+ex.toString());
	                    }
	                }
	            }
	        }
		}

		@Override
		public void run() {
			// msgbtn is handed to the called code; the worker stays in daialogwait until msgbtn[0]
			// becomes nonzero, and only code holding this array can set it.
			dataComparisonlib.accNoauthorityError(activity,R.string.environment_settings_initialize_mode,R.string.msg_comparison_init_notfound,activity,false,msgbtn);
		}
	}
}
