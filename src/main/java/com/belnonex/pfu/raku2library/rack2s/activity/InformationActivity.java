/*
 * Information screen with three buttons: two hand web addresses from string resources to whatever
 * app handles ACTION_VIEW, and one starts HelpActivity with no extras, so it shows the default
 * help page. Each time the screen starts it checks the data-comparison status and leaves through
 * onBackPressed when it is NOT_FOUND; the action bar's home button leaves the same way.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.belnonex.pfu.raku2library.rack2s.definition.Definition;
import com.belnonex.pfu.raku2library.rack2s.lib.dataComparisonlib;
import com.belnonex.pfu.raku2library.rack2s.util.BuildExt;

public class InformationActivity extends Activity {
    /** ログ用タグ */
    public static final String TAG = InformationActivity.class.getSimpleName();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Viewの作成
		setContentView(R.layout.information);

		// ボタン押下時リスナの設定
		Button btnHomepage = (Button) findViewById( R.id.ButtonHomepage );

		btnHomepage.setOnClickListener(clickHomepageListener);

		Button btnHelp = (Button) findViewById( R.id.ButtonHelp );

		btnHelp.setOnClickListener(clickHelpListener);
		
		Button btnPrivacypolicy = (Button) findViewById( R.id.ButtonPrivacy );

		btnPrivacypolicy.setOnClickListener(clickPrivacypolicyListener);

        // ActionBarのホームボタンを有効にする
		BuildExt.setDisplayHomeAsUpEnabled(this, true);
	}

	/**
	 * 本画面呼び出時の処理.
	 */
	@Override
	protected void onStart() {
		super.onStart();

        // Preferenceにデータ連動キーが保存されているかを確認
        if (dataComparisonlib.chkdataComparisonKey(this)==Definition.ComparisonStatus.NOT_FOUND) {
            // データ連動キーが未保存の場合
            onBackPressed();
            // onBackPressed does not return early from this method, so the warning is still
            // logged.
            Log.w(TAG, "ComparisonKey is not found. onBackPressed is done.");
        }

	}

	/**
	 * The on options item selected.
	 *
	 * @param item
	 *            the item
	 * @return true, if successful
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean ret;

		// Up acts like Back; other items get the default handling, whose result is returned.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	// ホームページボタンのOnClickListner
	private View.OnClickListener clickHomepageListener = new View.OnClickListener() {
		private String url;
		private Uri uri;
		private Intent intent;
		@Override
		public void onClick(View v) {
			url = getString(R.string.homepage_Link).toString();
	        uri = Uri.parse(url);
	        // With ACTION_VIEW the system picks the app for the address; if none can handle it,
	        // startActivity throws ActivityNotFoundException, which nothing here catches.
	        intent = new Intent(Intent.ACTION_VIEW,uri);
	        // インテント発行
	        startActivity(intent);
		}
	};

	// ヘルプボタンのOnClickListner
	private View.OnClickListener clickHelpListener = new View.OnClickListener() {
		private Intent intent;
		@Override
		public void onClick(View v) {
			// Without extras HelpActivity loads its default page and has no initUrl chain.
			intent = new Intent(InformationActivity.this,HelpActivity.class);
	        // インテント発行
	        startActivity(intent);
		}
	};

	// プライバシーポリシーボタンのOnClickListner
	private View.OnClickListener clickPrivacypolicyListener = new View.OnClickListener() {
		private String url;
		private Uri uri;
		private Intent intent;
		@Override
		public void onClick(View v) {
			url = getString(R.string.privacypolicy_Link).toString();
	        uri = Uri.parse(url);
	        intent = new Intent(Intent.ACTION_VIEW,uri);
	        // インテント発行
	        startActivity(intent);
		}
	};
}
