/*
 * Opens a screen for picking a folder on the SugarSync cloud service. openSugarSyncFolderList
 * takes the SugarSyncManager passed as a serializable intent extra and starts
 * OpenCloudDataListAsyncTask from a SugarSyncRoot, giving it the id of the container view it
 * targets.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belnonex.pfu.raku2library.rack2s.adapter.OpenCloudDataListAsyncTask;
import com.belnonex.pfu.raku2library.rack2s.cloud.CloudData;
import com.belnonex.pfu.raku2library.rack2s.cloud.SugarSyncManager;
import com.belnonex.pfu.raku2library.rack2s.cloud.SugarSyncRoot;

/**
 * Cloud上のフォルダを選択するクラス
 */
public class SelectSugarSyncFolderActivity extends FragmentActivity {

    /**
     * Activityが作成された際に呼ばれる
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cloud_select_sugarsyncfolder_activity);
        openSugarSyncFolderList();
    }

    public void openSugarSyncFolderList() {
        // SugarSyncManager取得
        final SugarSyncManager sugarSyncManager = (SugarSyncManager) getIntent().getSerializableExtra(
            "SugarSyncManager");

        final OpenCloudDataListAsyncTask task = new OpenCloudDataListAsyncTask(this);
        task.setReplaceTargetId(R.id.cloud_select_sugarsyncfolder_container_type);
        // SugarSyncManagerを渡す
        task.setCloudManager(sugarSyncManager);
        // トップ画面のAsyncTaskの実行
        task.execute(new CloudData[] { new SugarSyncRoot() });
    }
}
