/*
 * Lists the registered storages under a fixed header row; tapping the header opens the PC
 * connection screen, and tapping any other row opens that storage's remote listing. For a storage
 * row, the stored SyncSourceInfo becomes a Storage plus a cloud manager chosen by its sync class
 * id, and both go to OpenCloudDataListAsyncTask. The options menu and the action-mode menu share
 * the delete and edit handling. Edit and add both go through openStorageSettingEditor, which ends
 * action mode and checks free space before starting CloudStorageSettingActivity.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.belnonex.pfu.raku2library.rack2s.adapter.OpenCloudDataListAsyncTask;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItemForCloud;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItemView;
import com.belnonex.pfu.raku2library.rack2s.bean.db.SyncSourceInfo;
import com.belnonex.pfu.raku2library.rack2s.cloud.CloudData;
import com.belnonex.pfu.raku2library.rack2s.cloud.CloudManager;
import com.belnonex.pfu.raku2library.rack2s.cloud.DropboxManager;
import com.belnonex.pfu.raku2library.rack2s.cloud.Storage;
import com.belnonex.pfu.raku2library.rack2s.cloud.SugarSyncManager;
import com.belnonex.pfu.raku2library.rack2s.definition.ISmartPath;
import com.belnonex.pfu.raku2library.rack2s.definition.ListType;

public class StorageFragment extends AbstractListFragment implements ISmartPath {
  
  /**
   * フラグメントのイベントリスナー
   *
   */
  public interface OnRegisterStorageListener {

    /**
     * ストレージ追加が選択されたときに呼び出されるコールバックメソッド
     */
    public void onRegister();
  }
  /**
   * Called just before the editor opens for a new storage; when null, only the editor opens.
   */
  OnRegisterStorageListener mRegisterListener; 
  @Override
  public void onStart() {
    super.onStart();
      
    // 背景色を設定
    getListView().setBackgroundColor(
        getResources().getColor(android.R.color.darker_gray));
  }
  
  @Override
  public void onResume() {
    
    super.onResume();

    // 画面を再構築
    notifyDataSetChanged();
  }
  
  public ListType getListType() {
    return ListType.Storage;
  }

  @Override
  protected View getListHeader() {
    // The header is cached on the ListView under tag key -1, so it is inflated once and later
    // calls return the same view.
    View view = (View) getListView().getTag(-1);
    if (view == null) {
      view = SmartListItemView.inflate(getActivity().getLayoutInflater());
      // Returning true consumes long presses on the header so they do nothing.
      view.setOnLongClickListener(new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
          return true;
        }
      });

      SmartListItemView holder = (SmartListItemView) view.getTag();
      holder.getThumb().setImageResource(R.drawable.ic_local_network_connect);
      holder.getTitle().setText(getActivity().getString(R.string.SinRaku2Library));
      holder.getTitle().setVisibility(View.VISIBLE);

      view.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {

          // アクションモードの場合
          if (isActionMode()) {
            // In action mode the header is not selectable: a tap only ends the mode when nothing
            // is selected and is otherwise ignored.
            if (getSmartAdapter().getSelectedItemsCount() < 1) {
              // 選択アイテムが０の場合はアクションモードを抜ける
              finishActionMode();
            }

          // 通常モード
          } else {
            Intent intent = new Intent(getActivity(), ConnectToPcActivity.class);
            startActivity(intent);
          }
        }
      });
      
      getListView().setTag(-1, view);
    }

    return view;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_activity_storage, menu);
  }

  @Override
  public boolean onCreateActionMenu(MenuInflater inflater, Menu menu) {
    inflater.inflate(R.menu.content_activity_storage_list, menu);
    return true;
  }

  @Override
  public boolean onPrepareActionMenu(Menu menu) {
    // Each item may be missing from the inflated menu, hence the null checks below.
    MenuItem menuSelect = menu.findItem(R.id.menu_select);
    MenuItem menuEdit = menu.findItem(R.id.menu_edit);
    MenuItem menuDelete = menu.findItem(R.id.menu_delete);
    
    if(menuSelect != null) {
      // Select needs a non-empty list and no active action mode; edit needs exactly one selected
      // item; delete needs at least one. Example: with 2 selected, edit is hidden and delete is
      // shown.
      menuSelect.setVisible(getSmartAdapter().getCount() > 0 && !isActionMode());
    }
    
    if (menuEdit != null) {
      menuEdit.setVisible(getSmartAdapter().getSelectedItemsCount() == 1);
    }

    if (menuDelete != null) {
      menuDelete.setVisible(getSmartAdapter().getSelectedItemsCount() >= 1);
    }

    return true;
  }

  @Override
  public boolean onActionItemClicked(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.menu_delete:
      deleteSelected();
      break;

    case R.id.menu_edit:
      // Takes the first selection, relying on the edit item being visible only when exactly one
      // item is selected.
      openStorageSettingEditor((SmartListItemForCloud) getSmartAdapter().getSelectedItems().get(
          0));
      break;

    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.menu_delete:
      deleteSelected();
      break;

    case R.id.menu_edit:
      openStorageSettingEditor((SmartListItemForCloud) getSmartAdapter().getSelectedItems().get(
          0));
      break;

    case R.id.menu_add:
      // The listener is notified, then the editor opens with null, meaning no existing storage is
      // passed.
      if (mRegisterListener != null) mRegisterListener.onRegister();
      openStorageSettingEditor(null);
      break;
      
    case R.id.menu_select:
      switchActionMode();
      break;
    }

    // The super result is returned even when a case above handled the item.
    return super.onOptionsItemSelected(item);
  }

  private void openStorageSettingEditor(SmartListItemForCloud selectedItem) { 
    
    finishActionMode();
    // If the space check fails nothing is opened, although action mode has already ended.
    if(checkAvailableSpace(getActivity(), true)) {    
      Intent intentEdit = new Intent(getActivity(), CloudStorageSettingActivity.class);
      if(selectedItem != null) intentEdit.putExtra("SelectedItem", selectedItem);
      startActivity(intentEdit);
    }
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    // スペースチェック
    if(checkAvailableSpace(getActivity(), true)) {
    
      // ヘッダーヒット以外の場合
      if (!isHitHeader(position)) {
        
        // Adapter indexes exclude header rows: with one header, list position 3 maps to adapter
        // item 2.
        int headerCount = getListView().getHeaderViewsCount();
        SmartListItemForCloud smartListItem = (SmartListItemForCloud) getSmartAdapter().getItem(position-headerCount);

        SyncSourceInfo syncSourceInfo = smartListItem.getSyncSourceInfo();
        Storage storage = new Storage(syncSourceInfo.getStorageName(), syncSourceInfo.getRootPath());
        
        CloudManager cloudManager = null;
        // Id 2 sets the account from the sync id and the token pair; id 3 uses the sync id and
        // password and adds the shared user name as a storage parameter. Any other id leaves
        // cloudManager null, and the task still runs.
        switch (syncSourceInfo.getSyncroClassId()) {
          case 2: // Dropbox
            {
              DropboxManager dropboxManager = new DropboxManager(getActivity());
              String userId = syncSourceInfo.getSyncroId();
              String accessToken = syncSourceInfo.getAccessToken();
              String accessTokenSecret = syncSourceInfo.getAccessTokenSecret();
              
              dropboxManager.setUserAccount(userId, accessToken, accessTokenSecret);
              cloudManager = dropboxManager;
            }
            break;
          case 3: // SugarSync
            {
              SugarSyncManager sugarsyncManager = new SugarSyncManager(getActivity());
              String username = syncSourceInfo.getSyncroId();
              String password = syncSourceInfo.getPassword();
              sugarsyncManager.setUserAccount(username, password);
              cloudManager = sugarsyncManager;
              
              // ユーザーメルアドの設定
              storage.setParameter("primaryEmailAddress", syncSourceInfo.getSharedUserName());
            }
            break;
        }
        
        OpenCloudDataListAsyncTask task = new OpenCloudDataListAsyncTask(this);
        // The opened listing replaces the tab content container.
        task.setReplaceTargetId(android.R.id.tabcontent);
        task.setCloudManager(cloudManager);
        task.execute(new CloudData[]{storage});
      }
    }
  }  

  /**
   * No parent and itself as root mark this fragment as the top of the smart path.
   */
  public Fragment getParent() {
    return null;
  }

  public Fragment getRoot() {
    return this;
  }
}
