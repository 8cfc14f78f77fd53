/*
 * Opens a cloud binder in the background. It logs in through the cloud manager and finds the
 * binder's local id from its relative path and creation time. If a stored copy exists, a dialog
 * lets the user show it, cancel, or download it again. With no stored copy, or after choosing
 * update, it downloads the binder archive, imports it into local storage and deletes the archive.
 * An encrypted binder then needs a non-empty, correct password before the image viewer opens, and
 * each Raku2Exception becomes an alert and a false result.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belnonex.pfu.raku2library.rack2s.accessor.StorageAccessor;
import com.belnonex.pfu.raku2library.rack2s.activity.ImageSwitcherActivity;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.cloud.Binder;
import com.belnonex.pfu.raku2library.rack2s.cloud.CloudData;
import com.belnonex.pfu.raku2library.rack2s.cloud.CloudManager;
import com.belnonex.pfu.raku2library.rack2s.cloud.DialogUtil;
import com.belnonex.pfu.raku2library.rack2s.cloud.DropboxManager;
import com.belnonex.pfu.raku2library.rack2s.cloud.SugarSyncManager;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.util.FileUtil;

import java.io.File;

/**
 * バインダーをクラウドから読み込み、開くスレッド
 */
public class OpenCloudBinderAsyncTask extends CustomAsyncTaskForCloud<CloudData, Integer, Boolean>{
	/**
	 * Storage accessor bound to the activity, used for binder id lookup, archive import and
	 * password checks.
	 */
	private StorageAccessor		_accessor;
	/** リストを押下した位置データ */
	private Binder _cloudData = null;

	/**
	 * コンストラクタ。
	 * @param listener　Fragment
	 */
	public OpenCloudBinderAsyncTask(Fragment listener) {
		super(listener);
		_accessor = StorageAccessor.getInstance(getActivity());
	}

	/**
	 * コンストラクタ。
	 * @param listener　Activity
	 */
	public OpenCloudBinderAsyncTask(FragmentActivity listener) {
		super(listener);
		_accessor = StorageAccessor.getInstance(getActivity());
	}

	/**
	 * バインダーを開くバックグラウンド処理
	 *
	 * @param param
	 *            パラメータ(CloudData)
	 * @return 実行結果
	 */
	@Override
	protected Boolean doInBackground(CloudData... param) {
		// Binder type handed to the viewer; fixed at 1 in this task.
		int binderType = 1;
		// Starts as NEUTRAL so that, when no local binder id is found, the switch below downloads
		// without asking the user.
		DialogUtil.DialogEvent	result = DialogUtil.DialogEvent.NEUTRAL;
		// Only the first parameter is read, and it must be a Binder for this cast to succeed.
		_cloudData = (Binder)param[0];
		publishProgress(0);

		try {

			CloudManager manager = this.getCloudManager();
			manager.Login();
			int	syncServer = manager.getType();
			String userId = manager.getUserId();

			// The relative path must have at least four slash-separated parts; for "a/b/c/d", root
			// is "a", library "b", cabinet "c" and binder "d".
			String[] rPath = _cloudData.getRelativePath().split("/");

			String root = rPath[0];
			String library = rPath[1];
			String cabinet = rPath[2];
			String binder = rPath[3];

			String cloudName = root;

			// The root segment acts as the cloud name, which together with server type and user id
			// selects the sync source used for the binder lookup.
			String cloudSourceId = _accessor.getSyncroSourceId(syncServer, userId, cloudName);
			String binderId = _accessor.getBinderId(cloudSourceId, library, cabinet, binder, _cloudData.getCrtTmStr());

			// A non-null id means the binder is already stored locally, so the user decides
			// whether to reuse it or download it again.
			if (binderId != null) {
				result = DialogUtil.showConfirmDialog(this.getActivity(),this.getString(R.string.ActionSelect),
					this.getString(R.string.ConfirmRedownloadMsg),this.getString(R.string.ShowPage),
					this.getString(R.string.CancelAnswer), this.getString(R.string.UpdatePage));
			}

			switch(result){
			// Reuses the stored binder and skips the download.
			case OK:
				break;
			case NEUTRAL:
				//バインダーをキャッシュにダウンロード
				String zipFilename = null;
				this.showProgressDialog(1, this.getString(R.string.GetBinder), _cloudData.getName(), true);
				zipFilename = this.getCloudManager().downloadBinderData(_cloudData, this);

				//バインダーキャッシュを読み込む
				this.showProgressDialog(1, this.getString(R.string.ExtractingMsg), _cloudData.getName(), false);
				// Registers this task to receive the accessor's progress while the archive is
				// imported.
				_accessor.setProgressChangeListener(this);
				if (zipFilename != null) {
					try {

						// A different source value is passed for each manager class; any other
						// manager class leaves binderId as found by the lookup above.
						if( manager instanceof DropboxManager) {
							binderId = _accessor.receiveBinder(zipFilename, 2, userId, cloudName);
						} else if( manager instanceof SugarSyncManager) {
							binderId = _accessor.receiveBinder(zipFilename, 3, userId, cloudName);
						}

					} catch (Raku2Exception e) {
						// Deletes the downloaded archive before rethrowing, so the outer handler
						// reports the error.
						File zip = new File(zipFilename);
						if (zip.exists()) {
							FileUtil.remove(zip);
						}
						throw e;
					}
					// After a successful import the downloaded archive is deleted.
					File zip = new File(zipFilename);
					FileUtil.remove(zip);
				}
				break;
			case CANCEL:
					return false;
			// Any other dialog result ends the task as a success without opening the viewer.
			default:
					return true;
			}

			//暗号化されているか判定する
			if(_cloudData.isEncrypted()) {
				//入力ダイアログを表示し、パスワードを入力する
				result = DialogUtil.showPasswordDialog(this.getActivity(),
						this.getString(R.string.PassWordAlertTitle),
						_cloudData.getName(),
						this.getString(R.string.OKAnswer),
						this.getString(R.string.CancelAnswer));

				switch(result){
				case OK:
					//暗号化を解除するためのパスワードを取得する
					String passWord = DialogUtil.getPassword();
					//空文字列をチェック
					if (passWord.equalsIgnoreCase("")) {
						//空文字列の場合にエラー表示して終了
						DialogUtil.showAlertDialog(getActivity(), null,
							this.getString(R.string.NoPasswordMsg), this.getString(R.string.OKAnswer));
						return false;
					}

					//正しいパスワードか判定する
					boolean isPass = _accessor.isCorrectPassword(binderId, passWord);
					if(!isPass) {
						//パスワードが異なる場合にエラー表示して終了
						DialogUtil.showAlertDialog(getActivity(), null,
							this.getString(R.string.IncorrectPasswordMsg), this.getString(R.string.OKAnswer));
						return false;
					}
					break;
				// Cancelling the password dialog stops the task.
				default:
					return false;
				}
			}

			// Reached after a successful download or when the user keeps the stored binder, once
			// any password check has passed.
			ImageSwitcherActivity.open(this.getActivity(), binderType, binderId);

		} catch (Raku2Exception e) {
			int resourceId;
			//エラーが発生された場合のエラー表示
			switch(e.getErrorCode()) {
			case USER_CANCEL 					: return false;
			case DB_EXCEEDED_MAX_SIZE			: resourceId = R.string.RegistBinderDiskFull; break;
			case EXCEEDED_MAX_SIZE				: resourceId = R.string.DeviceSizeErrorMsg; break;
			case PASSWORD_WRONG_FORMAT			: resourceId = R.string.PasswordWrongFormat; break;
			case NETWORK_ERROR					: resourceId = R.string.UnknownErrorMsgFormat; break;
			case CLOUD_AUTHENTICATION_ERROR		: resourceId = R.string.LoginErrorMessage; break;
			case CLOUD_UNAVAILABLE_ERROR		: resourceId = R.string.InternetProblemMsgFormat; break;
			case CLOUD_DATA_READ_ERROR			:
			case CLOUD_DATA_CONVERT_ERROR 		: resourceId = R.string.AccessErrorMessageFormat; break;
			default								: resourceId = R.string.CloudCreateCacheErrorMsg; break;
			}

			DialogUtil.showAlertDialog(getActivity(), null,	this.getString(resourceId), this.getString(R.string.OKAnswer));
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
