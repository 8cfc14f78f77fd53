/*
 * Edits one SugarSync storage setting, using the fragment's argument Bundle as the store for its
 * form values. onResume copies the DisplayName, UserName, Password and FolderName keys into the
 * views, and onPause, saving and folder selection copy the views back into the same Bundle. Saving
 * checks user name, password and folder in that order and starts SugarSyncSettingAsyncTask to
 * register the storage. Folder selection checks the credentials first, then starts the same task
 * to open the folder chooser. Values from an existing SyncSourceInfo or from a folder result are
 * merged into the Bundle and appear on the next resume.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belnonex.pfu.raku2library.rack2s.adapter.SugarSyncSettingAsyncTask;
import com.belnonex.pfu.raku2library.rack2s.bean.db.SyncSourceInfo;
import com.belnonex.pfu.raku2library.rack2s.cloud.CloudUtil;
import com.belnonex.pfu.raku2library.rack2s.cloud.DialogUtil;
import com.belnonex.pfu.raku2library.rack2s.cloud.SugarSyncManager;

public class SugarSyncSettingFragment extends Fragment {

  /**
   * An empty Bundle is attached at construction so every method below can write into
   * getArguments() without a null check; as the fragment's arguments it is also kept when the
   * fragment is recreated.
   */
  public SugarSyncSettingFragment(){
    // UI設定項目の保持ハンドラを設定
    setArguments(new Bundle());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
    // メニュー表示設定
    setHasOptionsMenu(true);
    
    View view = inflater.inflate(R.layout.cloud_setting_sugarsync_fragment, container, false);
    
    return view;
  }
  /*
   * (非 Javadoc)
   * @see android.support.v4.app.Fragment#onResume()
   */
  @Override
  public void onResume() {
    super.onResume();
    
    // UIの表示
    Bundle uiParameter = getArguments();
    // A key that was never set yields null here.
    CloudUtil.setText(getView(), R.id.edittext_displayname_sugarsync, uiParameter.getString("DisplayName"));
    CloudUtil.setText(getView(), R.id.edittext_username_sugarsync, uiParameter.getString("UserName"));
    CloudUtil.setText(getView(), R.id.edittext_password_sugarsync, uiParameter.getString("Password"));
    CloudUtil.setText(getView(), R.id.literal_selectfolder_sugarsync, uiParameter.getString("FolderName"));
  }
  
  @Override
  public void onPause() {
    super.onPause();
    // Saving the current field text on pause lets onResume restore the user's edits after another
    // screen, such as the folder chooser, returns.
    loadUIParameters();
  }
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Clears items already in the host menu so only the save item is shown.
    menu.clear();
    inflater.inflate(R.menu.menu_sugarsync_save, menu);
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;
    if (R.id.menu_sugarsync_save == item.getItemId()) {
      // UI項目をロード
      Bundle uiParameter = loadUIParameters();

      // 確定処理
      if (CloudUtil.isEmpty(uiParameter.getString("UserName"))) {
        DialogUtil.showAlertDialog(getActivity(), getString(R.string.Non_inputMsg),
            getString(R.string.InputAddressMsg), getString(R.string.OKAnswer));
      } else if (CloudUtil.isEmpty(uiParameter.getString("Password"))) {
        DialogUtil.showAlertDialog(getActivity(), getString(R.string.Non_inputMsg),
            getString(R.string.InputPaswordMsg), getString(R.string.OKAnswer));
      } else if (CloudUtil.isEmpty(uiParameter.getString("FolderName"))) {
        DialogUtil.showAlertDialog(getActivity(), getString(R.string.Non_inputMsg),
            getString(R.string.Non_SelectFolderMsg), getString(R.string.OKAnswer));
      } else {
        SugarSyncSettingAsyncTask task = new SugarSyncSettingAsyncTask(this);
        task.setUIParameters(uiParameter);
        task.execute(SugarSyncSettingAsyncTask.ActionType.RegistStorage);
        // True is returned only when the task started; other item ids go to the superclass.
        result = true;
      }
    }else {
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  /**
   * フォルダ選択メソッド
   * 設定情報のフォルダ項目タップ時の処理、各フォルダ表示に対応するメソッドを呼び出す
   * @param view　[IN]SugarSyncのフォルダ項目のView ※利用しない
   */
  public void openSugarSyncFolderList(View view) {
    
 // UI項目をロード
    Bundle uiParameter = loadUIParameters();
    String username = uiParameter.getString("UserName");
    String password = uiParameter.getString("Password");
    
    if (CloudUtil.isEmpty(username)) {
      DialogUtil.showAlertDialog(getActivity(), getString(R.string.Non_inputMsg),
          getString(R.string.InputAddressMsg), getString(R.string.OKAnswer));
    } else if (CloudUtil.isEmpty(password)) {
      DialogUtil.showAlertDialog(getActivity(), getString(R.string.Non_inputMsg),
          getString(R.string.InputPaswordMsg), getString(R.string.OKAnswer));
    } else {
      
      // SugarSync のアカウントを設定
      SugarSyncManager sugarSyncManager = new SugarSyncManager(getActivity());
      sugarSyncManager.setUserAccount(username, password);
      
      // 選択フォルダ表示
      SugarSyncSettingAsyncTask task = new SugarSyncSettingAsyncTask(this);
      // The task receives the whole Bundle, including the entered credentials.
      task.setUIParameters(uiParameter);
      task.execute(SugarSyncSettingAsyncTask.ActionType.OpenSelectFolder);
    }
  }
  
  public void setSugarSyncFolder(Intent intent) {
    
    Bundle result = intent.getExtras();
    Bundle uiParameters = getArguments();
    // Keys from the result overwrite matching entries, such as a chosen folder, and other entries
    // are kept; the views are updated on the next onResume.
    uiParameters.putAll(result);
  }

  public void setUIParameters(SyncSourceInfo syncSourceInfo) {

    Bundle uiParameters = getArguments();
    uiParameters.putString("DisplayName", syncSourceInfo.getStorageName());
    uiParameters.putString("UserName", syncSourceInfo.getSyncroId());
    uiParameters.putString("Password", syncSourceInfo.getPassword());
    // A slash is prefixed to the root path, so a root path of Docs is shown as /Docs.
    uiParameters.putString("FolderName", "/" + syncSourceInfo.getRootPath());
    // These last three keys have no view, so loadUIParameters leaves them untouched and they reach
    // the task unchanged.
    uiParameters.putString("GuestUrl", syncSourceInfo.getSharedUserId());
    uiParameters.putString("GuestMailAddress", syncSourceInfo.getSharedUserName());
    uiParameters.putString("SyncroSourceId", syncSourceInfo.getSyncroSourceId());
  }

  private Bundle loadUIParameters() {

    // Only the four view-backed keys are overwritten, and the same arguments Bundle is returned,
    // so callers and the fragment share one state object.
    Bundle uiParameters = getArguments();
    uiParameters.putString("DisplayName", CloudUtil.getText(getView(), R.id.edittext_displayname_sugarsync));
    uiParameters.putString("UserName", CloudUtil.getText(getView(), R.id.edittext_username_sugarsync));
    uiParameters.putString("Password", CloudUtil.getText(getView(), R.id.edittext_password_sugarsync));
    uiParameters.putString("FolderName", CloudUtil.getText(getView(), R.id.literal_selectfolder_sugarsync));
    return uiParameters;
  }
}
