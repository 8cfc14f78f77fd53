/*
 * Checks SugarSync credentials in the background, then carries out the requested step. A progress
 * dialog is shown first. The user name and password from the UI are used to log in, and the
 * manager is stored through setCloudManager. OpenSelectFolder starts the folder picker for a
 * result and passes it the logged-in manager. RegistStorage trims the folder path, fills in a
 * default display name, upserts the storage record, deletes the replaced record when its id
 * changed, and finishes the activity. A Raku2Exception from any step becomes an alert whose
 * message depends on the error code.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belnonex.pfu.raku2library.rack2s.accessor.StorageAccessor;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.activity.SelectSugarSyncFolderActivity;
import com.belnonex.pfu.raku2library.rack2s.cloud.CloudUtil;
import com.belnonex.pfu.raku2library.rack2s.cloud.DialogUtil;
import com.belnonex.pfu.raku2library.rack2s.cloud.SugarSyncManager;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;

public class SugarSyncSettingAsyncTask extends CustomAsyncTaskForCloud<SugarSyncSettingAsyncTask.ActionType, Integer, Void> {

    public enum ActionType {
        OpenSelectFolder, RegistStorage,
    }

    public SugarSyncSettingAsyncTask(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected Void doInBackground(ActionType... actionTypes) {

        // The dialog is shown before the try, so it also covers a failed login.
        showProgressDialog(0, null, getString(R.string.Authenticating), false);

        try {
            // UIから入力値を取得
            Bundle params = getUIParameters();
            String userName = params.getString("UserName");
            String password = params.getString("Password");

            // SugarSyncへの接続テストの結果、エラーがあればここで検知
            SugarSyncManager manager = new SugarSyncManager(getActivity());
            manager.setUserAccount(userName, password);
            // A failed login throws Raku2Exception, which skips both actions and goes straight to
            // the alert.
            manager.Login(true);
            setCloudManager(manager);

            // 後続処理のアクションを判定
            ActionType action = actionTypes[0];
            // Only the first action argument is read; an empty array would throw
            // ArrayIndexOutOfBoundsException here.
            switch (action) {
                case OpenSelectFolder:
                    // フォルダ選択画面を開く ※このあと、さらに後続処理(アクション)が決定
                    Intent intent = new Intent(getActivity(), SelectSugarSyncFolderActivity.class);
                    intent.putExtra("SugarSyncManager", manager);
                    getActivity().startActivityForResult(intent, 0);
                    break;
                case RegistStorage:
                    final String folderPath = params.getString("FolderName");
                    String displayName = params.getString("DisplayName");
                    String guestUrl = params.getString("GuestUrl");
                    String guestMailAddress = params.getString("GuestMailAddress");
                    String orgStorageId = params.getString("SyncroSourceId");

                    String cloudSyncUrl = folderPath;
                    // Every leading slash is removed, so "//Memo/Data" becomes "Memo/Data".
                    while (cloudSyncUrl.startsWith("/"))
                        cloudSyncUrl = cloudSyncUrl.substring(1);
                    // With no display name, that path gives "SugarSync(Memo/Data)".
                    if (CloudUtil.isEmpty(displayName))
                        displayName = "SugarSync(" + cloudSyncUrl + ")";

                    StorageAccessor accessor = StorageAccessor.getInstance(getActivity());
                    String storageId = accessor.upsertSyncSouceBySS(userName, cloudSyncUrl, displayName, guestUrl,
                            guestMailAddress, password);

                    // 登録成功したら、既存のストレージIDをクリア
                    if (!CloudUtil.isEmpty(orgStorageId) && !orgStorageId.equalsIgnoreCase(storageId)) {
                        accessor.deleteSyncSource(orgStorageId);
                    }
                    // 完了したら設定画面を閉じる
                    getActivity().finish();
                    break;
            }

        } catch (Raku2Exception raku2Exception) {
            int alertMessageId;
            Raku2Exception.Raku2Error errKey = raku2Exception.getErrorCode();
            // NETWORK_ERROR, CLOUD_AUTHENTICATION_ERROR, CLOUD_UNAVAILABLE_ERROR and
            // DB_EXCEEDED_MAX_SIZE each get their own message; every other code falls back to
            // AccessErrorMessageFormat.
            switch (errKey) {
                case NETWORK_ERROR:
                    // 通信異常
                    alertMessageId = R.string.UnknownErrorMsgFormat;
                    break;
                case CLOUD_AUTHENTICATION_ERROR:
                    alertMessageId = R.string.LoginErrorMessage;
                    break;
                case CLOUD_UNAVAILABLE_ERROR:
                    // ネットワーク切断中
                    alertMessageId = R.string.InternetProblemMsgFormat;
                    break;
                case DB_EXCEEDED_MAX_SIZE:
                    alertMessageId = R.string.ExecuteDuringDiskFull;
                    break;
                default:
                    // 何らからのアクセスエラー
                    alertMessageId = R.string.AccessErrorMessageFormat;
                    break;
            }

            DialogUtil.showAlertDialog(getActivity(), null, getString(alertMessageId),
                getString(R.string.OKAnswer));

            raku2Exception.printStackTrace();
        }
        // The task has no result value; the result of the work is the activity started, the
        // storage record saved or the alert shown.
        return null;
    }

}
