/*
 * Runs the main tabbed screen. onCreate picks a tab adapter by platform level and adds three tabs,
 * with icons only below Honeycomb. It then adds a notification footer, stores any tab index passed
 * in the launching intent, and checks the data-migration state. The tab position is stored by the
 * adapter's saveIndex in onPause and initTabPosition, and restored with loadIndex in onResume.
 * finish() is overridden to ask for confirmation, so real closing goes through appEnd or
 * super.finish(). Tab fragments reach the footer through onNotify and onTabContentChanged, which
 * show or hide its text.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.file.FileManager;
import com.belnonex.pfu.raku2library.rack2s.adapter.MainAdapter;
import com.belnonex.pfu.raku2library.rack2s.adapter.MainAdapterBase;
import com.belnonex.pfu.raku2library.rack2s.adapter.MainAdapterV11;
import com.belnonex.pfu.raku2library.rack2s.common.MyLog;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition;
import com.belnonex.pfu.raku2library.rack2s.definition.INotifiable;
import com.belnonex.pfu.raku2library.rack2s.definition.ISmartTabListener;
import com.belnonex.pfu.raku2library.rack2s.lib.DataMove;
import com.belnonex.pfu.raku2library.rack2s.lib.Initlib;
import com.belnonex.pfu.raku2library.rack2s.lib.dataComparisonlib;
import com.belnonex.pfu.raku2library.rack2s.util.BuildExt;
import com.belnonex.pfu.raku2library.rack2s.util.ListFragment;

public class MainActivity extends FragmentActivity implements ISmartTabListener, INotifiable {

	private AlertDialog dlg ;
	/**
	 * Dialog id passed to showDialog in finish() and built in onCreateDialog.
	 */
	private static final int DIALOG_END_YES_NO = 0;
	
	private MainAdapterBase mAdapter;

	private ViewGroup mCustomeArea;
	private TextView mNotification;

	private Resources mResources;

	/**
	 * Static, so it is shared by every instance; it is assigned in checkData once no data move
	 * blocks it.
	 */
	private static PreferenceAccessor pa = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState means the framework restores no fragments, so
		// the tabs are always rebuilt by createView.
		super.onCreate(null);
		MyLog.setContext(this.getApplicationContext());
        
		// プログレスバー
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		// Must follow requestWindowFeature, which throws once content has been set.
		setContentView(R.layout.activity_main);

		mAdapter = createAdapter();

		// Must be set before createView, because createTabs and getTabIcon read mResources.
		mResources = getResources();

		createView();

		// The result is ignored here; checkData acts through its own dialogs or by restarting a
		// transfer.
		checkData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Runs again when the user returns from another activity such as the settings screen,
		// since migration state may have changed there.
		checkData();

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (dlg != null) {
			dlg.dismiss();
		}
	}
	@Override
	protected void onStart() {
		// Cleanup runs on a new background thread each time the activity becomes visible, so file
		// work does not block the UI thread.
		super.onStart();
		// Cloudキャッシュファイルの掃除
		new Thread()
		{
			public void run()
			{
				//キャッシュファイルクリーンアップ処理
				FileManager.getInstance(MainActivity.this).clearCacheFile(MainActivity.this, true);
				Initlib.removeSysAppTrashFolder(MainActivity.this);
			}
		}.start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onNewIntent runs before onResume, so an index stored here is the one onResume then
		// selects.
		initTabPosition(intent);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_smart_main, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_settings: {
				startActivity(new Intent(this, EnvironmentActivity.class));
				break;
			}
			case R.id.menu_about: {
				startActivity(new Intent(this, InformationActivity.class));
				break;
			}
		}
		// Handled items still return whatever the superclass returns.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		
		// Any finish() call, including default Back handling that ends in finish(), shows the exit
		// confirmation instead of closing.
		showDialog(DIALOG_END_YES_NO);
	}
	
	public void appEnd() {
		// Bypasses the overridden finish() and really closes the activity.
		super.finish();
	}

	/**
	 * With managed dialogs this runs once per id; later showDialog calls reuse the cached dialog.
	 * An unknown id yields null.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case DIALOG_END_YES_NO:
			// finishするかを聞くダイアログ
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setMessage(getText(R.string.confirmExitApplication));
			ab.setPositiveButton(getText(R.string.OKAnswer),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							appEnd();
						}
					});
			// A null listener makes Cancel only dismiss the dialog.
			ab.setNegativeButton(getText(R.string.CancelAnswer), null);
			dialog = ab.create();
		}

		return dialog;
	}
	private void createView() {
		createTabs();
		setCustomArea();
		// Must run after createTabs, because saveIndex needs the adapter already holding its tabs.
		initTabPosition(getIntent());
	}

	/**
	 * データ移行用、データ比較キーの存在チェック関数
	 * @return データ比較キーのステータス
	 */
	private boolean checkData(){

        boolean result = false;
        // Returns the activity currently running a data move, or null when none is running.
        Activity datamoveOnActivity = EnvironmentActivity.getRunningDataMoveOnActivity(MainActivity.this);
        if( (datamoveOnActivity != null) ){
            if( datamoveOnActivity != MainActivity.this ){
                // Another activity is moving data: it waits up to 3000 ms for that move to abort.
                // If that fails, a non-cancelable dialog appears whose OK calls super.finish(),
                // skipping the exit confirmation.
                Boolean onResult = EnvironmentActivity.abortJoinAsyncDataMove(MainActivity.this, 3000L);
                if( false == onResult ){
                    new AlertDialog.Builder(MainActivity.this)
                    .setTitle(R.string.environment_settings_saveoption_label)
                    .setMessage(R.string.msg_wait_and_retry)
                    .setCancelable(false)
                    .setPositiveButton(R.string.OKAnswer, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.super.finish();
                        }
                    })
                    .show();
                    return result;
                }
            } else {    // datamoveOnActivity == MainActivity.this
                // Do Nothing
                return result;
            }
        }

		// 設定ファイルの利用準備
		pa = PreferenceAccessor.getInstance(MainActivity.this) ;
		// 移行ステータスキー
		DataMove.getInstance(MainActivity.this);
		// The three outcomes are: key matches, key creation failed, or no key. Only MATCH can make
		// the result true.
		switch (dataComparisonlib.chkdataComparisonKey(MainActivity.this)) {
		// 成功(元端末 OR 先端末)
		case Definition.ComparisonStatus.MATCH:
			int status = PreferenceAccessor.getInstance(MainActivity.this).getInfo().getTransferStatus();
			// ステータスが初期値に変更されていなく、
			// 進行中のステータス値ではない場合は再送、再受信を行う
			if ((status != Definition.ITransferStatus.NONE) && (status < Definition.ITransferStatus.SETTINGS)) {
				int saveOption = pa.getInfo().getSaveOptionNext();
				// データ移行再開処理
				EnvironmentActivity.restartTransfer(saveOption,MainActivity.this);
			} else {
				//ステータスを初期値に戻す
				DataMove.setStatusKey(Definition.ITransferStatus.NONE) ;
				result = true;
			}
			break;
		// 作成失敗
		case Definition.ComparisonStatus.UN_MATCH:
			// Both error cases show the same title. They differ only in the message and the final
			// flag.
			dataComparisonlib.dataComparisonKeyError(MainActivity.this, R.string.environment_settings_initialize_mode,
					R.string.msg_comparison_init_failed, this, true);
			break;
		// 該当データ未存在
		case Definition.ComparisonStatus.NOT_FOUND:
			dataComparisonlib.dataComparisonKeyError(MainActivity.this, R.string.environment_settings_initialize_mode,
					R.string.msg_comparison_init_notfound, this, false);
			break;
		}
		return result;
	}
    private MainAdapterBase createAdapter() {

        // Both adapters draw into android.R.id.tabcontent; only the class differs by platform
        // level.
        return BuildExt.isAboveHoneyComb()
                        ? new MainAdapterV11(this, android.R.id.tabcontent)
                        : new MainAdapter(this, android.R.id.tabcontent);
    }

	private void createTabs() {

		String cabinetTitle = mResources.getString(R.string.cabinet);
		String memoTitle = mResources.getString(R.string.memo);
		String StorageTitle = mResources.getString(R.string.Connection);

        // From Honeycomb up, tabs get no icon (null). Below it, each tab gets a pressed/selected
        // state icon from getTabIcon.
        boolean isAboveV11 = BuildExt.isAboveHoneyComb(); 
        
		// タブアイコン定義用変数
		Drawable drawableCabinet = isAboveV11 ? null : getTabIcon(CabinetFragment.class);
		Drawable drawableMemo = isAboveV11 ? null : getTabIcon(MemoFragment.class);
		StateListDrawable stateListDrawableStorage = isAboveV11 ? 
		                                      null : getTabIcon(StorageFragment.class);
		// 各タブごとにアイコン設定し、それぞれの該当画面クラスと紐づける。
		mAdapter.addTab(cabinetTitle, drawableCabinet,
				CabinetFragment.class);
		// The order of these addTab calls (Cabinet, Memo, Storage) fixes the indices used by
		// saveIndex, loadIndex and CurrentTabIndex.
		mAdapter.addTab(memoTitle, drawableMemo, 
		                MemoFragment.class);
		mAdapter.addTab(StorageTitle, stateListDrawableStorage,
				StorageFragment.class);
	}

	@Override
	protected void onPause() {
		// Saving here pairs with loadIndex in onResume, so the same tab comes back after the
		// activity is paused.
		super.onPause();

		// 最後に表示していた位置を保存
		mAdapter.saveIndex(mAdapter.getSelectedNavigationIndex());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 最後に表示していた位置を取り戻す
		if(mAdapter != null){
		    // Selects the index saved in onPause or, after a launch carrying CurrentTabIndex, the
		    // one initTabPosition wrote.
		    mAdapter.setSelectedNavigationItem(mAdapter.loadIndex());
		}
	}

	/**
	 * 対象intentに格納されている表示位置を取り戻す
	 * @param intent 対象のintent
	 */
	private void initTabPosition(Intent intent) {

		if (intent != null){
			// Without the extra, the previously saved index is left untouched. The default applies
			// only if the extra exists but is not an int.
			if(intent.hasExtra("CurrentTabIndex")){
			    int tabIndex = intent.getIntExtra("CurrentTabIndex", Definition.TAB_INDEX_CABINET) ;
				// 最後に表示していた位置を保存
				mAdapter.saveIndex(tabIndex);
			}
		}

	}

	/**
	 * 対象intentに表示位置を指定して、アプリを表示する。
	 * @param context 対象のactivity
	 * @param tabIndex 表示位置
	 */
	public static void open(Activity context, int tabIndex) {

		Bundle bundle = new Bundle();
		// Uses the same key that initTabPosition reads back.
		bundle.putInt("CurrentTabIndex", tabIndex);

		open(context, bundle);
	}
	


	/**
	 * 表示位置がbundleに指定されたアプリを表示する。
	 * @param context 対象のactivity
	 *  @param bundle アプリの起動パラメータ
	 */
	public static void open(Activity context, Bundle bundle) {

		Intent okIntent = new Intent(context, MainActivity.class);
		okIntent.putExtras(bundle);

		context.startActivity(okIntent);
		// If context is itself a MainActivity, this is the overridden finish() and shows the exit
		// confirmation rather than closing.
		context.finish();

	}

	
	/**
	* 処理概要   :タブのアイコンを取得する
	* @param  tabClass :アイコンを取得するタブの画面クラス
	*/
	private StateListDrawable getTabIcon(
			Class<? extends ListFragment> tabClass) {
			
		StateListDrawable drawable = new StateListDrawable();
		int selected = -1;
		int unselected = -1;
		
		if (tabClass == CabinetFragment.class) {
		    selected = R.drawable.ic_tab_cabinet_selected;
		    unselected = R.drawable.ic_tab_cabinet_unselected;
		} else if (tabClass == MemoFragment.class) {
			selected = R.drawable.ic_tab_memo_selected;
		    unselected = R.drawable.ic_tab_memo_unselected;
		} else if (tabClass == StorageFragment.class) {
		    selected = R.drawable.ic_tab_connect_to_selected;
		    unselected = R.drawable.ic_tab_connect_to_unselected;
		} else {
		    // Any other class gets no icon.
		    return null;
		}
		drawable.addState(new int[]{android.R.attr.state_pressed}, mResources.getDrawable(selected));
        drawable.addState(new int[]{android.R.attr.state_selected}, mResources.getDrawable(selected));
        // StateListDrawable uses the first matching state. The empty state set must therefore stay
        // last, as the fallback, so pressed or selected show the selected image.
        drawable.addState(new int[0], mResources.getDrawable(unselected));
        return drawable;
	}

	@Override
	public void onTabContentChanged(Bundle bundle) {
		// Forwards the change to the currently selected tab, then hides the footer because a null
		// message hides it.
		mAdapter.onTabContentChanged(mAdapter.getSelectedNavigationIndex(), bundle);
		raiseNotifyArea(null);
	}
	
	/**
	 * [Back][Event]
	 * ・Back キーが押された場合の処理。
	 * タブの画面がCloudListFragmentBaseならその処理に委ねる。
	 * それ以外は onBackPressed()を呼出す。
	 */
	@Override
	public void onBackPressed() {
	    // A CloudListFragmentBase shown in the tab area handles Back itself; otherwise default
	    // handling leads to finish() and its confirmation.
	    Fragment fragment  = SmartFragmentHelper.findFragmentById(this, android.R.id.tabcontent);
        if(fragment != null && fragment instanceof CloudListFragmentBase){
            ((CloudListFragmentBase)fragment).onBackPressed();
        }else{
	    super.onBackPressed();
        }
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
	 *  常駐フッタを生成
	 */
	private void setCustomArea() {

		mCustomeArea = (ViewGroup) findViewById(android.R.id.custom);

		mNotification = (TextView) LayoutInflater.from(this).inflate(
				R.layout.widget_notification, null);

		// Clears the container so it holds only the notification view, even if layout content was
		// already there.
		mCustomeArea.removeAllViews();
		mCustomeArea.addView(mNotification);
	}
	
	/**
	 * 通知エリアにメッセージを表示する
	 * 
	 * @param notification
	 *            表示するメッセージ。空の場合は通知エリアを隠す
	 */
	private void raiseNotifyArea(String notification) {

		if (mNotification != null) {
			// Null or empty text hides the footer and resets its text to R.string.none.
			if ((notification != null) && (notification.length() > 0)) {
				mNotification.setText(notification);
				mNotification.setVisibility(View.VISIBLE);
			} else {
				mNotification.setText(getText(R.string.none));
				mNotification.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onNotify(Bundle bundle) {
		if (mNotification != null) {
			// A missing "params" key gives null, which hides the footer.
			String param = bundle.getString("params");
			raiseNotifyArea(param);
		}
	}

	
}
