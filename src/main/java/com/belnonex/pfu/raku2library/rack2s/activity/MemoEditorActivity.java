/*
 * Hosts the memo editor fragment in android.R.id.content and passes it the MemoId from the intent
 * when present, or a null bundle otherwise. Back key, up navigation and onBackPressed all go to
 * the fragment's onBackPressed while a fragment exists. The camera menu item is shown only when a
 * camera was detected in onCreate. Camera and gallery items are forwarded to the fragment. Each
 * onStart leaves via Back if the data-comparison key is missing.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.belnonex.pfu.raku2library.rack2s.definition.Definition;
import com.belnonex.pfu.raku2library.rack2s.lib.dataComparisonlib;
import com.belnonex.pfu.raku2library.rack2s.util.BuildExt;

public class MemoEditorActivity extends FragmentActivity {

    private static final String TAG = "MemoEditorActivity";

	/**
	 * Container the editor fragment is added to, replacing the whole content area.
	 */
	private static final int CONTENT_ID = android.R.id.content;
	
    private IMemoEditor mFragment;
    private boolean mHasCamera;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    BuildExt.setDisplayHomeAsUpEnabled(this, true);
	    setContentView(R.layout.memo_editor);
	    
	    // The fragment is registered under TAG and receives getEditId's bundle.
	    mFragment = SmartFragmentHelper.add(this, MemoEditorFragment.class, CONTENT_ID, TAG, getEditId());
	    
	    // Read later by onPrepareOptionsMenu to show or hide the camera item.
	    mHasCamera = BuildExt.hasCamera(this);	    
	}
	
    @Override
    protected void onStart() {
        // Checked on every start, not only the first, so the check also applies when returning
        // from the camera or gallery.
        super.onStart();
        
    	// データ比較キーが存在しない場合
    	if (dataComparisonlib.chkdataComparisonKey(this) == Definition.ComparisonStatus.NOT_FOUND) {
    	    onBackPressed();   // onBackPressed()を強制的に呼び出し、前画面に戻る
    	    Log.w(TAG, "ComparisonKey is not found. onBackPressed is done.");
    	}
    }
    
    private Bundle getEditId(){
        // 第一階層で新規／更新データの判定
        Bundle bundle = null;
        Intent intent = getIntent();
        // Only with a MemoId is a bundle built; otherwise the fragment gets null.
        if (intent != null && intent.hasExtra("MemoId")) {
            bundle = new Bundle();
            String memo_Id = intent.getStringExtra("MemoId");
            bundle.putString("MemoId", memo_Id);
        }
        return bundle;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_memo_editor, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem menuItem = menu.findItem(R.id.menu_add_camera);
        // Guards against a menu layout that lacks the camera item.
        if(menuItem != null){
            menuItem.setVisible(mHasCamera);
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        switch (item.getItemId()) {
            // Up navigation goes through onBackPressed, so it behaves exactly like Back.
            case android.R.id.home:
                        // アップナビゲーションが押された
                        onBackPressed();
                        break;
        
            case R.id.menu_add_camera:
                        {
                            if (mFragment != null) {
                                mFragment.openCamera();
                            }
                        }
                        break;
            case R.id.menu_add_gallery:
                        {
                            if (mFragment != null) {
                                mFragment.openGallery();
                            }
                        }
                        break;
        }

        // The superclass is still called after handling each item.
        return super.onMenuItemSelected(featureId, item);
    }

	/**
     * 
     * [Back][Event]
     * ・戻るキーが押された場合の処理。
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A Back key is consumed and routed to onBackPressed.
		if(BuildExt.isBackPressed(keyCode, event)){
		    onBackPressed();
	        return true;		    
		}
		 return super.onKeyDown(keyCode, event);		
	}

    /**
     * [Back][Event]
     * ・Back キーが押された場合の処理。
     * 編集画面があればその処理に委ねる。
     * それ以外は onBackPressed()を呼出す。
     */
    @Override
    public void onBackPressed() {

        // The fragment alone decides how Back ends the editor; the default handling is used only
        // when there is no fragment.
        if(mFragment != null) {
            mFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
	
	
}
