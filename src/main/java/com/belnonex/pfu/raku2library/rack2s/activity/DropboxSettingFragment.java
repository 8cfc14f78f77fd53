/*
 * Edits the display name and folder of a Dropbox sync source and starts a Dropbox login from the
 * options menu. The fragment's arguments Bundle is the shared store: setUIParameters fills it from
 * a SyncSourceInfo, onPause copies the edit fields into it, and onResume copies it back into the
 * fields. Choosing the authentication item checks that a folder was entered, then creates a
 * DropboxManager and calls Login. When the fragment next resumes with that manager present, a
 * DropboxSettingAsyncTask runs the post-login settings with the manager and the stored values.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belnonex.pfu.raku2library.rack2s.adapter.DropboxSettingAsyncTask;
import com.belnonex.pfu.raku2library.rack2s.bean.db.SyncSourceInfo;
import com.belnonex.pfu.raku2library.rack2s.cloud.CloudUtil;
import com.belnonex.pfu.raku2library.rack2s.cloud.DialogUtil;
import com.belnonex.pfu.raku2library.rack2s.cloud.DropboxManager;

/**
 * DropboxSettingFragment.java: Dropboxログイン画面
 */
public class DropboxSettingFragment extends Fragment
{
	/**
	 * Non-null only between starting a login and the next onResume that hands it to the settings
	 * task; onResume uses this to tell a return from login apart from a plain display.
	 */
	private DropboxManager _dropboxManager = null;

	/**
	 * コンストラクタ
	 */
	public DropboxSettingFragment() {
		// The arguments Bundle is created here because setUIParameters, loadUIParameters and
		// onResume all read or write it without a null check.
		this.setArguments(new Bundle());		// ＵＩパラメタ領域を生成
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.cloud_setting_dropbox_fragment, container, false);

		return view;
	}

	@Override //オーバライド
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		inflater.inflate(R.menu.menu_dropbox_authentication, menu);
	}

	@Override //オーバライド
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean returnValue = true;

		if (R.id.menu_dropbox_authentication == menuItem.getItemId()) {
			// Copies the current field values first, so the folder check sees what the user typed.
			Bundle data = this.loadUIParameters();
			// フォルダ入力チェック
			if (CloudUtil.isEmpty(data.getString("FolderName")) == true) {
				DialogUtil.showAlertDialog(getActivity(),
						this.getString(R.string.Non_inputMsg),	this.getString(R.string.Non_inputFolderNameMsg), this.getString(R.string.OKAnswer));
				// Returning false leaves the event unhandled and creates no manager, so onResume
				// stays on its plain field-filling path.
				return (false);			// 入力エラー
			}
			_dropboxManager = new DropboxManager(getActivity());
			_dropboxManager.Login(true);
		} else {
			returnValue = super.onOptionsItemSelected(menuItem);
		}
		return (returnValue);
	}

	@Override //オーバライド
	public void onResume() {
		super.onResume();
		if (_dropboxManager == null) {
			Bundle uiParameter = getArguments();
			CloudUtil.setText(getView(), R.id.edittext_displayname_dropbox, uiParameter.getString("DisplayName"));
			CloudUtil.setText(getView(), R.id.edittext_folder_dropbox, uiParameter.getString("FolderName"));
		} else {
			// ログイン後の設定処理を非同期で実行
			try
			{
				DropboxSettingAsyncTask taskDropboxLoginFinished = new DropboxSettingAsyncTask(this);
				taskDropboxLoginFinished.setCloudManager(_dropboxManager);
				taskDropboxLoginFinished.setUIParameters(this.getArguments());
				taskDropboxLoginFinished.execute();
				// Cleared only after execute returns, so one login runs the task once; if
				// construction or execute throws, the manager stays set and the next onResume
				// tries again.
				_dropboxManager = null;
			}
			catch (IllegalStateException e)
			{
				Log.i("DbAuthLog", "Error authenticating", e);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override //オーバライド
	public void onPause() {
		super.onPause();
		this.loadUIParameters();		// ＵＩパラメタ領域にＵＩ情報を保存
	}

// ----------------------------------------------------------------------------
//   外部メソッド
// ----------------------------------------------------------------------------
	/**
	 * ＵＩパラメタ領域に表示情報をセットする。
	 * @param selectedData 選択された同期ソース情報
	 */
	public void setUIParameters(SyncSourceInfo selectedData) {
		Bundle uiParameters = this.getArguments();
		uiParameters.putString("DisplayName", selectedData.getStorageName());
		// The stored folder always starts with a slash: a root path of Docs is kept as /Docs.
		uiParameters.putString("FolderName", "/" + selectedData.getRootPath());
		uiParameters.putString("SyncroSourceId", selectedData.getSyncroSourceId());
	}

// ----------------------------------------------------------------------------
//   内部メソッド
// ----------------------------------------------------------------------------
	/**
	 * ＵＩ情報をＵＩパラメタ領域に保存する。
	 * @return ＵＩ情報を保存したパラメタ領域
	 */
	private Bundle loadUIParameters() {
		// Despite its name, this writes the two edit fields into the arguments Bundle and returns
		// that same Bundle.
		Bundle	uiParameters = this.getArguments();
		uiParameters.putString("DisplayName", CloudUtil.getText(this.getView(), R.id.edittext_displayname_dropbox));
		uiParameters.putString("FolderName", CloudUtil.getText(this.getView(), R.id.edittext_folder_dropbox));
		return (uiParameters);
	}
}
