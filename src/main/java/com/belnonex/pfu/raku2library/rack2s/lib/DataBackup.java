/*
 * Copies the app's data directory tree to a fixed backup folder on external storage and copies it
 * back on restore. The singleton constructor resolves both paths once, from the first context
 * given. backup and restore share static success and log-tag fields, which the recursive exeCopy
 * clears or uses when a file copy fails. backup copies into a ".tmp" sibling first and replaces
 * the old backup only after a copy with no failures.
 */
package com.belnonex.pfu.raku2library.rack2s.lib;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;
import com.belnonex.pfu.raku2library.rack2s.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * データバックアップクラス
 */
public final class DataBackup {
	private static DataBackup instance = null;
	
	private static String rootPath = null;
	private static Context mContext = null;
	private static String copyPath = null;
	private static boolean success = false;
	private static String logTag = null;
	private static int statusKey = 0;
	private PreferenceAccessor preferenceAccessor;
	
	/**
	 * インスタンスを取得します。
	 * 
	 * @param context アプリケーションコンテキスト
	 * @return	インスタンス
	 */
	public static DataBackup getInstance(Context context) {
		// Later calls return the first instance and ignore their context argument.
		if(instance == null )
			instance = new DataBackup(context);
		return instance;
	}
	
	/**
	 * コンストラクタ<br>
	 * シングルトンクラスのためインスタンスの取得はgetInstanceメソッドを使用してください。
	 * 
	 * @param context　コンテキスト
	 */
	private DataBackup(Context context){
		mContext = context.getApplicationContext();
		// The parent of CommonUtil's root path is used, so the whole parent directory is backed up
		// and restored.
		rootPath =new File(CommonUtil.getRootPath(mContext, false)).getParent();
		copyPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Raku2Smart/backup/" ;
		preferenceAccessor = PreferenceAccessor.getInstance(mContext);
	}

	/**
	 * 業務データのバックアップを行う.<br>
	 * @return true:成功		false:失敗
	 */
	public boolean backup(){
		success = true;
		logTag = "Backup";

		File folder = new File(copyPath);
		File tmpFolder = new File(folder.getPath() + ".tmp");
		if( tmpFolder.exists() ){
			FileUtil.remove(tmpFolder);
		}
		
		// Any failed file sets success to false, so removing the temp folder here leaves the
		// previous backup untouched.
		exeCopy(rootPath, tmpFolder.getPath());
		if( !success ){
			FileUtil.remove(tmpFolder);
			return success;
		}
		
		// バックアップ用ディレクトリ内データを削除する
		if( folder.exists() ){
			FileUtil.remove(folder);
		}
		// The old backup is already deleted here, so the rename result decides the reported
		// outcome.
		success = tmpFolder.renameTo(folder);
		return success ;
	}
	
	/**
	 * 業務データを復旧する
	 * @return true:成功		false:失敗
	 */
	public boolean restore(){
		
		File restoreDir = new File(copyPath);
		if(!restoreDir.exists()){
			return false;
		}else{
			
			success = true;
			logTag = "Restore";
			
			// データフォルダ内データを削除する
			File folder = new File(rootPath);
			if( folder.exists() ){
				// Current data is deleted before copying, so a failed copy leaves partial data and
				// returns false.
				FileUtil.remove(folder);
			}
			
			exeCopy(copyPath, rootPath);
			
			return success;
		}
	}
	
	/**
	 * 指定パスのディレクトリをコピーする。
	 * @param refPath　コピー元パス
	 * @param makePath　コピー先パス
	 */
	private static void exeCopy(String refPath, String makePath){
		
		File makeDir = new File(makePath);
		makeDir.mkdirs();
		
			File[] files = new File(refPath).listFiles();
			if(files!=null){
				for( int i=0; i<files.length; i++ ){
					if( files[i].isFile() ){
						try {
							FileUtil.copy(files[i].getAbsolutePath(), makePath + "/" + files[i].getName());
						} catch ( IOException e) {
							Log.e(logTag, new StringBuffer().append("Copy Error:").append(files[i].getAbsolutePath()).append("\n").append(e.toString()).toString());
							// Copying continues with the remaining entries; the failure is only
							// recorded.
							success = false;
						}
					}else{
						// Any entry that is not a file is copied recursively as a directory of the
						// same name.
						exeCopy(files[i].getAbsolutePath(), makePath +"/" + files[i].getName());
					}
				}
			}
	}
	
}
