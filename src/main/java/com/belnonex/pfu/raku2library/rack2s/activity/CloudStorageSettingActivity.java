/*
 * Hosts the screen for linking a cloud account, placing a Dropbox or a SugarSync settings fragment
 * into one container according to which checkbox row is chosen. onCreate reads an optional
 * "SelectedItem" extra. Without it, the Dropbox form opens for a new entry. With it, the form for
 * the item's sync class id opens prefilled and the other row is hidden. The SugarSync fragment is
 * also kept in a field so that a button handler can forward to it. A successful result from a
 * launched activity goes to whichever SugarSync fragment is in the container. onStart closes the
 * screen when the comparison key is not found.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TableRow;

import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItemForCloud;
import com.belnonex.pfu.raku2library.rack2s.bean.db.SyncSourceInfo;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition;
import com.belnonex.pfu.raku2library.rack2s.lib.dataComparisonlib;
import com.belnonex.pfu.raku2library.rack2s.util.BuildExt;
import com.belnonex.pfu.raku2library.rack2s.util.UIHelper;

public class CloudStorageSettingActivity extends FragmentActivity {
    
    public static final String TAG = CloudStorageSettingActivity.class.getSimpleName();
    
    /**
     * Set only by selectSugarSyncSetting; openSugarSyncFolderList uses it.
     */
    SugarSyncSettingFragment _sugarsyncSetting = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_setting_list_activity);
        // A null value means a new registration rather than an edit.
        SmartListItemForCloud selectedItem = (SmartListItemForCloud) getIntent().getSerializableExtra("SelectedItem");
        
        // 新規の場合はDropbox設定、編集の場合は連携先の設定を表示
        if (selectedItem == null) {
            selectDropboxSetting(null);
        } else {
            SyncSourceInfo editData = selectedItem.getSyncSourceInfo();
            // Class ids other than these two leave the container empty.
            switch(selectedItem.getSyncSourceInfo().getSyncroClassId()) {
            case Definition.ISyncroClassId.DROPBOX:
                selectDropboxSetting(null, editData);
                break;
            case Definition.ISyncroClassId.SUGARSYNC:
                selectSugarSyncSetting(null, editData);
                break;
            }
        }
        
    }

    @Override
    protected void onStart() {
        // 画面の表示前に呼び出される 
        super.onStart();
        // 比較キーが無かった場合はこの画面を閉じる
        if(dataComparisonlib.chkdataComparisonKey(this) == Definition.ComparisonStatus.NOT_FOUND) {
            // No transaction here is added to the back stack, so going back finishes this
            // activity.
            onBackPressed();
            Log.w(TAG, "ComparisonKey is not found. onBackPressed is done.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // タイトルの表示を変更する 
        BuildExt.setDisplayHomeAsUpEnabled(this, true);
        BuildExt.setDisplayShowTitleEnabled(this, true);
        BuildExt.setTitle(this, getString(R.string.AccountSetting));
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if ( android.R.id.home == item.getItemId() ) {
            // The home (up) button finishes directly instead of going through onBackPressed.
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    /**
     * DropBoxの連携設定の表示
     * @param view
     */
    public void selectDropboxSetting(View view) {
        // Passing null edit data means a tap always takes the new-registration path.
        selectDropboxSetting(view, null);    
    }    
    /**
     * DropBoxの連携設定の表示
     * @param view
     */
    public void selectDropboxSetting(View view, SyncSourceInfo editData) {
        // 現在タップされたボックスのインスタンス取得
        CheckBox checkDropbox = (CheckBox) findViewById(R.id.checkbox_dropbox);
        // 処理を既に実行している場合には、処理を行わない
        if(checkDropbox.isChecked()) {
            // The checked state doubles as an "already shown" flag, so tapping the current row
            // again does not recreate the form and lose what was typed.
            return;
        }
        // キーボードを閉じる
        UIHelper.closeSoftKeyboard(this);
        DropboxSettingFragment dropboxSetting = new DropboxSettingFragment();
        // 新規登録の場合は他方のチェックを外し、編集の場合は他方の行を隠す
        if(editData == null) {
            CheckBox checkSugarSync = (CheckBox) findViewById(R.id.checkbox_sugarsync);
            // For a new entry the two checkboxes act like radio buttons, and unchecking the other
            // one lets it be chosen later.
            checkSugarSync.setChecked(false);
        } else {
            // The edit data is given to the fragment before the transaction, so the form opens
            // prefilled.
            dropboxSetting.setUIParameters(editData);
            TableRow tableRowSugarSync = (TableRow) findViewById(R.id.table_row_sugarsync);
            // When editing, the other service's row is hidden so the linked service cannot be
            // switched.
            tableRowSugarSync.setVisibility(View.GONE);
        }
        // ボタンの状態を変更
        checkDropbox.setChecked(true);

        // 追加でチェックされるので、Fragmentの入れ替え
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.cloud_setting_fragment, dropboxSetting);
        // The commit runs asynchronously and is not added to the back stack, so going back leaves
        // the activity instead of restoring the previous form.
        transaction.commit();
    }

    /**
     * SugarSyncの連携設定の表示
     * @param view
     */
    public void selectSugarSyncSetting(View view) {
        selectSugarSyncSetting(view, null);    
    }
    /**
     * SugarSyncの連携設定の表示
     * @param view
     */
    public void selectSugarSyncSetting(View view, SyncSourceInfo editData) {
        // 現在タップされたボックスのインスタンス取得
        CheckBox checkSugarSync = (CheckBox) findViewById(R.id.checkbox_sugarsync);
        // 処理を既に実行している場合には、処理を行わない
        if(checkSugarSync.isChecked()) {
            return;
        }
        // キーボードを閉じる
        UIHelper.closeSoftKeyboard(this);
                
        // Kept in the field so that openSugarSyncFolderList can reach this instance.
        _sugarsyncSetting = new SugarSyncSettingFragment();
        // 新規登録の場合は他方のチェックを外し、編集の場合は他方の行を隠す
        if(editData == null) {
            CheckBox checkDropbox = (CheckBox) findViewById(R.id.checkbox_dropbox);
            checkDropbox.setChecked(false);
        } else {
            _sugarsyncSetting.setUIParameters(editData);
            TableRow tableRowDropbox = (TableRow) findViewById(R.id.table_row_dropbox);
            tableRowDropbox.setVisibility(View.GONE);
        }
        // ボタンの状態を変更
        checkSugarSync.setChecked(true);

        // 追加でチェックされるので、Fragmentの入れ替え
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.cloud_setting_fragment, _sugarsyncSetting);
        transaction.commit();
        
    }

    /**
     * フォルダ表示ボタン押下時の処理
     */
    public void openSugarSyncFolderList(View view) {
        // The field stays null until selectSugarSyncSetting has passed its early return at least
        // once.
        _sugarsyncSetting.openSugarSyncFolderList(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Results other than RESULT_OK are ignored, so the folder setting stays unchanged.
        if (resultCode == RESULT_OK) {
            // Checks the fragment actually in the container, so a result that arrives while the
            // Dropbox form is shown is dropped.
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.cloud_setting_fragment);
            if (current instanceof SugarSyncSettingFragment) {
                ((SugarSyncSettingFragment) current).setSugarSyncFolder(result);
            }
        }
    }
}
