/*
 * Runs after the cloud login has finished. It reads the access token and user id from the cloud
 * manager, and the folder and title entered on the settings screen. It stores them as a sync
 * source and deletes the previous source if its id changed. It then opens MainActivity and closes
 * the current activity. A Raku2Exception is turned into an alert whose text depends on its error
 * code.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belnonex.pfu.raku2library.rack2s.accessor.StorageAccessor;
import com.belnonex.pfu.raku2library.rack2s.activity.MainActivity;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.cloud.CloudUtil;
import com.belnonex.pfu.raku2library.rack2s.cloud.DialogUtil;
import com.belnonex.pfu.raku2library.rack2s.cloud.DropboxManager;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;

/**
 * DropboxSettingAsyncTaskは、Dropboxの同期先設定をDBに保存するものである。
 */
public class DropboxSettingAsyncTask extends CustomAsyncTaskForCloud<Void, Integer, Void>{
	/**
	 * コンストラクタ
	 * 
	 * @param currentFragment 現在のFragment
	 */
	public DropboxSettingAsyncTask(Fragment currentFragment) {
		super(currentFragment);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		showProgressDialog(0, null, getString(R.string.ExtractingMsg), false);
		try {
			DropboxManager manager = (DropboxManager) getCloudManager();
			
			/* 認証完了 */
			manager.LoginFinished();
			
			/* トークンを取得 */
			String token = manager.getAccessToken();
			
			/* パラメータを取得 */
			Bundle parameters = getUIParameters();
			String displayName = parameters.getString("DisplayName");
			String path = parameters.getString("FolderName");
			String oldSourceId = parameters.getString("SyncroSourceId");
			
			/* タイトルを作る。*/
			while(path.startsWith("/")){
				// Removes one leading slash per pass until none is left, e.g. "//Docs" becomes
				// "Docs", so the default title is "Dropbox(Docs)"; a path made only of slashes
				// ends up empty.
				path = path.substring(1);
			}
			if(CloudUtil.isEmpty(displayName)) {
				displayName = "Dropbox(" + path + ")";
			}	
			/* UI画面で入力された情報を元に、DBに保存します。 */
			StorageAccessor accessor = StorageAccessor.getInstance(getActivity());
			// The returned id names the row that was written; the old source is deleted only when
			// the screen arrived with an id that differs from it ignoring case, so saving the same
			// source again keeps it.
			String newSyncroSourceId = accessor.upsertSyncSouceByDB(manager.getUserId(), path, displayName, token, "");
			
			/* 今と前で同期先が違ったら、前の同期先を削除する。 */ 
			if(!CloudUtil.isEmpty(oldSourceId) && !oldSourceId.equalsIgnoreCase(newSyncroSourceId)) {
				accessor.deleteSyncSource(oldSourceId);
			}
			
			/* しれっと、次の画面に遷移。 */
			Intent intent = new Intent(getActivity(), MainActivity.class);
			// setFlags replaces every flag on the intent with this single one.
			intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			getActivity().startActivity(intent);
			// Finishing the settings activity keeps Back from returning to it after MainActivity
			// opens.
			getActivity().finish();
			
		} catch (Raku2Exception e) {
			
			// Used for any error code not matched below.
			int messageId = R.string.AccessErrorMessageFormat;
			
			switch (e.getErrorCode()) {
			case NETWORK_ERROR:
				messageId = R.string.UnknownErrorMsgFormat;
				break;
			case CLOUD_AUTHENTICATION_ERROR:
				messageId = R.string.LoginErrorMessage;
				break;
			case CLOUD_UNAVAILABLE_ERROR:
				messageId = R.string.InternetProblemMsgFormat;
				break;
			case DB_EXCEEDED_MAX_SIZE:
				messageId = R.string.ExecuteDuringDiskFull;
				break;
			}
			
			DialogUtil.showAlertDialog(getActivity(), null, getString(messageId), getString(R.string.OKAnswer));
			e.printStackTrace();
		}
		
		// Nothing is returned because the result type is Void; all outcomes are shown on screen.
		return null;
	}
}
