/*
 * Keeps the app's settings in one shared PreferenceInfo backed by the private
 * "environment_setting" preferences. getInstance builds the singleton on its first call, storing
 * the application context and preferences and loading every key into the bean; later calls return
 * that instance whatever context they pass. Callers change the bean through getInfo and persist it
 * with savePreferenceInfo, which writes every key back, while clearPreferenceInfo wipes the stored
 * keys and resets the bean to defaults. The static helpers find and create the default receive
 * folder under the app's external cache.
 */
package com.belnonex.pfu.raku2library.rack2s.accessor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.belnonex.pfu.raku2library.rack2s.bean.PreferenceInfo;
import com.belnonex.pfu.raku2library.rack2s.common.MyLog;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import java.io.File;

public final class PreferenceAccessor {

	private static final String TAG = "PreferenceAccessor";

	/**
	 * All state is static: the bean, the preferences and the context are set once by getInstance
	 * and shared by every caller.
	 */
	private static PreferenceInfo mPreferenceInfo = null;
	private static SharedPreferences mSettings = null;
	private static PreferenceAccessor mInstance = null;
	private static Context mCtx = null;

	public static PreferenceAccessor getInstance(Context context) {

		if (mInstance == null) {
			// mCtx and mSettings are assigned before loadPreferenceInfo, which reads both.
			mCtx = context.getApplicationContext();
			mInstance = new PreferenceAccessor();
			mSettings = context.getSharedPreferences("environment_setting", Context.MODE_PRIVATE);
			loadPreferenceInfo();
		}

		return mInstance;
	}

	/**
	 * The bean is created here, inside getInstance and before loadPreferenceInfo fills it, so it
	 * is never null once getInstance has returned.
	 */
	private PreferenceAccessor(){
		mPreferenceInfo = new PreferenceInfo();
	}

	/**
	 * @desc 获取默认保存目录
	 */
	public static String getDataPath(Context context) {
		// Returns the external cache path plus "/receive", creating the folder when it is missing;
		// the result is empty when there is no external cache directory or any step throws.
		String dataPath = "";
		try {
			File sdDir = context.getExternalCacheDir();
			if(sdDir != null) {
				dataPath = sdDir.getAbsolutePath();
				dataPath += "/receive";
				File ssDataDirectory = new File(dataPath);
				if (!ssDataDirectory.exists())
				{
					ssDataDirectory.mkdirs();
				}
			}
		} catch (Throwable e) {
			Log.e(TAG, "Failed to get the directory to save files.", e);
			MyLog.e(TAG, "Failed to get the directory to save files.", e);
			e.printStackTrace();
	    	dataPath = "";
		}
		return dataPath;
	}
	/**
	 * Unlike getDataPath, checks that external storage is mounted, appends no subfolder and
	 * creates nothing; empty when storage is not mounted or the cache directory is null.
	 */
	public static String getCacheDir(Context context) {
		String dataPath = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
		if(sdCardExist){
			File sdDir = context.getExternalCacheDir();
			if(sdDir != null) {
				dataPath = sdDir.getAbsolutePath();
			}
		}
		return dataPath;
	}

	/**
	 * Base URL of a cloud service's API ("dropbox_url", "sugarsync_url"), which points the app at a
	 * local replacement; defaultUrl when the setting is not given.
	 */
	public static String getCloudUrl(Context context, String key, String defaultUrl) {
		// Reads the preferences directly, so it works before getInstance has been called.
		return context.getSharedPreferences("environment_setting", Context.MODE_PRIVATE).getString(key, defaultUrl);
	}

	/**
	 * Every key is read into locals before any bean setter runs, so an exception during the reads
	 * writes nothing to the bean; the catch then erases the stored keys and resets the bean
	 * through clearPreferenceInfo.
	 */
	public static void loadPreferenceInfo() {
		try {
			// Key names here must match savePreferenceInfo exactly; a key renamed on one side
			// reads back as its default.
			int waitTime = mSettings.getInt("response_waiting_time", Definition.DEFAULT_RESPONSE_WAIT_TIME);
			int recvPort = mSettings.getInt("receive_port", Definition.DEFAULT_RECEIVE_PORT_NUM);
			int sendPort = mSettings.getInt("connect_port", Definition.DEFAULT_CONNECT_PORT_NUM);
			Boolean autoUpdate = mSettings.getBoolean("auto_update", true);
			Boolean pdfOtherApplication = mSettings.getBoolean("pdf_other_application", false);

			String lastConnectIP = mSettings.getString("last_ip", "");
			String dataPath = mSettings.getString("file_path", "");
			// An empty stored path, or one that no longer exists on disk, is replaced by the
			// default receive folder; the replacement is only kept in storage at the next
			// savePreferenceInfo.
			if (dataPath == "") {
				dataPath = getDataPath(mCtx);
			}else{
				File sd = new File(dataPath);
				if(!sd.exists()){
					dataPath = getDataPath(mCtx);
				}
			}

			int dispMode = mSettings.getInt("DisplayMode", 0);
			int cabinetSort = mSettings.getInt("IBinderSort", Definition.IBinderSort.DOWNLOADED);
			int memoSort = mSettings.getInt("IMemoSort", Definition.IMemoSort.UPDATE);
			String storageId = mSettings.getString("com.belnonex.pfu.raku2library.rack2s.activiy.FilterParams.StorageId", null);
			String libraryId = mSettings.getString("com.belnonex.pfu.raku2library.rack2s.activiy.FilterParams.LibraryId", null);
			String filterSelected = mSettings.getString("com.belnonex.pfu.raku2library.rack2s.activiy.FilterParams.Selected", "");

			int currentTabIndex = mSettings.getInt("CurrentTabIndex", Definition.TAB_INDEX_CABINET);
			int tranferStatus = mSettings.getInt("transfer_status", Definition.ITransferStatus.NONE);

			int saveOption = mSettings.getInt("is_external_storage", Definition.STORAGE_INTERNAL);
			int saveOptionNext = mSettings.getInt("is_external_storage_next", Definition.STORAGE_INTERNAL);
			// The default root depends on saveOption read just above, so that key must be read
			// first: any value other than STORAGE_INTERNAL asks CommonUtil for the external root.
			String storageCurrentPath = mSettings.getString("storage_current_path", CommonUtil.getRootPath(mCtx, (saveOption != Definition.STORAGE_INTERNAL)));
			String storageUserPath = mSettings.getString("storage_users_path", null);
			String dataComparisonKey = mSettings.getString("data_comparison_key", null);

			mPreferenceInfo.setIPAddress(new String(lastConnectIP));
			mPreferenceInfo.setResponseWaitTime(waitTime);
			mPreferenceInfo.setAutoUpdate(autoUpdate);
			mPreferenceInfo.setRecvPort(recvPort);
			mPreferenceInfo.setSendPort(sendPort);
			mPreferenceInfo.setPdfOtherApplication(pdfOtherApplication);
			mPreferenceInfo.setDataPath(new String(dataPath));

			mPreferenceInfo.setDispMode(dispMode);
			mPreferenceInfo.setCabinetSort(cabinetSort);
			mPreferenceInfo.setMemoSort(memoSort);

			mPreferenceInfo.setStorageId(storageId);
			mPreferenceInfo.setLibraryId(libraryId);
			mPreferenceInfo.setFilterSelected(filterSelected);

			mPreferenceInfo.setCurrentTabIndex(currentTabIndex);
			mPreferenceInfo.setTransferStatus(tranferStatus);

			mPreferenceInfo.setStorageCurrentPath(storageCurrentPath);
			mPreferenceInfo.setStorageUserPath(storageUserPath);
			mPreferenceInfo.setSaveOption(saveOption);					// 保存先フォルダ選択状態(0:内部,1:外部)
			mPreferenceInfo.setSaveOptionNext(saveOptionNext);	// 次回起動時用保存先フォルダ選択状態
			mPreferenceInfo.setdataComparisonKey(dataComparisonKey);	// データ識別キー

		} catch (Throwable e) {
			MyLog.e(TAG, "Failed to loadPreferenceInfo.", e);
			clearPreferenceInfo();
		}
	}

	public PreferenceInfo getInfo() {
		return mPreferenceInfo;
	}

	/**
	 * Writes every bean field back under the keys loadPreferenceInfo reads; returns false without
	 * writing if getInstance has not run, or if any step throws.
	 */
	public boolean savePreferenceInfo() {
		boolean saved = false;

		if (mSettings != null && mPreferenceInfo != null) {
			try {
				SharedPreferences.Editor editor = mSettings.edit();

				editor.putString("last_ip",
						mPreferenceInfo.getIPAddress());
				editor.putString("file_path",
						mPreferenceInfo.getDataPath());
				editor.putInt("receive_port",
						mPreferenceInfo.getRecvPort());
				editor.putInt("response_waiting_time",
						mPreferenceInfo.getResponseWaitTime());
				editor.putInt("connect_port",
						mPreferenceInfo.getSendPort());
				editor.putBoolean("auto_update",
						mPreferenceInfo.getAutoUpdate());
				editor.putBoolean("pdf_other_application",
						mPreferenceInfo.getPdfOtherApplication());

				editor.putInt("DisplayMode",
						mPreferenceInfo.getDispMode());
				editor.putInt("IBinderSort",
						mPreferenceInfo.getCabinetSort());
				editor.putInt("IMemoSort",
						mPreferenceInfo.getMemoSort());

				editor.putString("com.belnonex.pfu.raku2library.rack2s.activiy.FilterParams.StorageId",
						mPreferenceInfo.getStorageId());
				editor.putString("com.belnonex.pfu.raku2library.rack2s.activiy.FilterParams.LibraryId",
						mPreferenceInfo.getLibraryId());
				editor.putString("com.belnonex.pfu.raku2library.rack2s.activiy.FilterParams.Selected",
						mPreferenceInfo.getFilterSelected());

				editor.putInt("CurrentTabIndex",
						mPreferenceInfo.getCurrentTabIndex());
				editor.putInt("transfer_status",
						mPreferenceInfo.getTransferStatus());

				editor.putString("storage_current_path",
						mPreferenceInfo.getStorageCurrentPath());
				editor.putString("storage_users_path",
						mPreferenceInfo.getStorageUserPath());
				editor.putInt("is_external_storage",
						mPreferenceInfo.getSaveOption());
				editor.putInt("is_external_storage_next",
						mPreferenceInfo.getSaveOptionNext());
				editor.putString("data_comparison_key",
						mPreferenceInfo.getdataComparisonKey());

				// commit writes synchronously; saved becomes true once it returns, whatever commit
				// itself returned.
				editor.commit();

				saved = true;
			} catch (Throwable e) {
		    	Log.e(TAG, "Failed to save preference.", e);
		    	MyLog.e(TAG, "Failed to save preference.", e);
				e.printStackTrace();
			}
		}

		return saved;
	}

	/**
	 * Erases every stored key, then resets the bean to the defaults loadPreferenceInfo uses for
	 * missing keys, with two differences: the IP address becomes null instead of empty, and the
	 * storage path becomes the app data folder instead of CommonUtil's root. The bean is reset
	 * even when erasing failed, in which case false is returned.
	 */
	public static boolean clearPreferenceInfo() {

		boolean bRet = true;
		try {
			SharedPreferences.Editor editor = mSettings.edit();
			editor.clear();
			editor.commit();

		} catch (Throwable e) {
	    	Log.e(TAG, "Failed to clear Preference.", e);
	    	MyLog.e(TAG, "Failed to clear Preference.", e);
			e.printStackTrace();
			bRet = false;
		}

		// Reset the in-memory settings to their defaults
		if (mPreferenceInfo != null) {
			mPreferenceInfo.setIPAddress(null);
			mPreferenceInfo.setResponseWaitTime(Definition.DEFAULT_RESPONSE_WAIT_TIME);
			mPreferenceInfo.setAutoUpdate(true);
			mPreferenceInfo.setRecvPort(Definition.DEFAULT_RECEIVE_PORT_NUM);
			mPreferenceInfo.setSendPort(Definition.DEFAULT_CONNECT_PORT_NUM);
			mPreferenceInfo.setPdfOtherApplication(false);

			// Only the bean changes here; the defaults reach storage at the next
			// savePreferenceInfo.
			String dataPath = getDataPath(mCtx);
			mPreferenceInfo.setDataPath(dataPath);

			mPreferenceInfo.setDispMode(0);
			mPreferenceInfo.setCabinetSort(Definition.IBinderSort.DOWNLOADED);
			mPreferenceInfo.setMemoSort(Definition.IMemoSort.UPDATE);

			mPreferenceInfo.setStorageId(null);
			mPreferenceInfo.setLibraryId(null);
			mPreferenceInfo.setFilterSelected("");

			mPreferenceInfo.setCurrentTabIndex(Definition.TAB_INDEX_CABINET);
			mPreferenceInfo.setTransferStatus(Definition.ITransferStatus.NONE);

			// The parent of the files directory is the app's private data folder.
			mPreferenceInfo.setStorageCurrentPath(mCtx.getFilesDir().getParent());
			mPreferenceInfo.setStorageUserPath(null);
			mPreferenceInfo.setSaveOption(Definition.STORAGE_INTERNAL);
			mPreferenceInfo.setSaveOptionNext(Definition.STORAGE_INTERNAL);
			mPreferenceInfo.setdataComparisonKey(null);
		}

		return bRet;
	}
}
