/*
 * Shows help pages in a full-screen WebView with back and forward buttons laid over it. A local
 * WebViewClient subclass drives page loading: each normal page finish loads the next numbered URL
 * from the intent, and a failed load of a URL with a fragment goes back, reloads the base URL,
 * then jumps to the fragment by script, with up to five tries. One Handler and one Runnable hide
 * the buttons, and touches and button clicks remove and re-post it, so only the latest countdown
 * hides them.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import java.lang.reflect.Field;

/**
 * Help viewer. It loads the default help page (a blank one when "noDefUrl" is true), then any
 * "initUrl0", "initUrl1", … extras in order.
 * The prev/next buttons hide themselves after a short delay.
 */
public class HelpActivity extends Activity {

	private WebView webView;
	private ImageButton btnPrev;
	private ImageButton btnNext;

	private Handler mHandler = new Handler();
	private Runnable mUpdateImageButton;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトルバーを消す
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Viewの作成
		this.setContentView(R.layout.help);

		// ステータスバー非表示
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		webView = (WebView) findViewById(R.id.webView);

		// 初期URLの順次読み込みと、アンカー付きURLの読み込み失敗時の再試行を行う
		class WebViewClientInitJmp extends WebViewClient {
			/**
			 * Index of the next initUrl extra. It grows only when that extra exists, so with
			 * initUrl0 and initUrl2 but no initUrl1 the chain stops after initUrl0.
			 */
			private int mJmpIdx = 0;
			/**
			 * Fragment waiting to be applied once its base page finishes; empty means the normal
			 * chaining mode.
			 */
			private String mAnchor = "";
			/**
			 * Counts fragment jumps tried; onReceivedError gives up once it reaches 5.
			 */
			private int mRetry = 0;
			@Override
			public void onPageFinished(final WebView view, final String url) {
				super.onPageFinished(view, url);
				// Example: with initUrl0 and initUrl1 set, the first finish loads initUrl0 (index
				// 0 to 1), its finish loads initUrl1 (1 to 2), and the next finish gets null for
				// initUrl2 and loads nothing more.
				if( mAnchor.equals("") ){
					Intent intent = getIntent();
					String nextUrlIntentKey = "initUrl"+mJmpIdx;
					String nextUrl = intent.getStringExtra(nextUrlIntentKey);
					if( nextUrl != null ){
						view.loadUrl(nextUrl);
						mJmpIdx++;
					}
					mRetry = 0;
				}else{
					// The base page of a failed fragment URL has loaded, so the fragment is set by
					// script 50 ms later instead of by a new load; clearing mAnchor right away
					// returns later finishes to chaining.
					final String nextUrl = "javascript:location.hash='"+mAnchor+"';";
					view.postDelayed(new Runnable() {
							@Override
							public void run(){mRetry++;webView.loadUrl( nextUrl );}
						}, 50L
					);
					mAnchor = "";
				}
			}
			@Override
			public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				// Failures on URLs without '#' are not retried; only the state is reset.
				int urlAnchorPos = failingUrl.indexOf("#");
				if( urlAnchorPos==-1 ){
					mAnchor = "";
					mRetry = 0;
				}else if( mRetry >= 5 ){
					mAnchor = "";
					mRetry = 0;
				}else{

					// Leaves the failing history entry; if the page returned to has no fragment,
					// horizontal scroll goes back to the left edge.
					view.stopLoading();
					view.goBack();

					String url = view.getUrl();
					int prevUrlAnchorPos = url.indexOf("#");
					if( prevUrlAnchorPos==-1 ){
						int scrX = view.getScrollX();
						if( scrX>0 ){
							view.scrollBy(-scrX, 0);
						}
					}

					// Splits at the first '#': "page.html#sec2" gives base "page.html" and anchor
					// "sec2".
					final String anchor = failingUrl.substring(urlAnchorPos+1);
					final String nextUrl = failingUrl.substring(0, urlAnchorPos);
					// The delayed load sets mAnchor first, so the base page's onPageFinished takes
					// the script branch.
					view.postDelayed(new Runnable() {
							@Override
							public void run(){mAnchor = anchor;webView.loadUrl(nextUrl);}
						}, 50L
					);
				}
			}
		}
		webView.setWebViewClient(new WebViewClientInitJmp());

		webView.setWebChromeClient(new WebChromeClient());
		WebSettings settings = webView.getSettings();
		// Needed for the location.hash jump done by the client above.
		settings.setJavaScriptEnabled(true);
		
		// Together these open pages zoomed out to the screen width.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		// Unless "noDefUrl" is true, the default help page is loaded, else a blank page. Its
		// finish is what starts the initUrl chain, because nothing else here loads a page.
		if( getIntent().getBooleanExtra("noDefUrl", false)==false ){
			webView.loadUrl(getResources().getString(R.string.HelpDocPathRaku2));
		}else{
			webView.loadUrl("about:blank");
		}

		// （ブラウザがPinch & Zoom をサポートしているか）
		webView.getSettings().setBuiltInZoomControls(true);

		// （画面の拡大ができるかどうかを決めます）
		webView.getSettings().setSupportZoom(true);

		webView.setHorizontalScrollBarEnabled(false);

        // （field を制御）
        //reflectionを利用して"mBuiltInZoomControls"を制御
        try {
            // Writes a private field of the settings object by reflection; on any exception the
            // public setter is used instead.
            final Field namefield = webView.getSettings().getClass().getDeclaredField("mBuiltInZoomControls");
            namefield.setAccessible(true);
            namefield.set(webView.getSettings(), false);		// （ズームボタンを表示しない）
        } catch (Exception e) {
            e.printStackTrace();
            webView.getSettings().setBuiltInZoomControls(false);		// （ズームボタンを表示しない）
        }

		// 戻るボタンの表示および処理
		btnPrev = (ImageButton) findViewById(R.id.imgBtnPrev);
		btnPrev.setOnClickListener(clickPrevListener);
		btnPrev.setVisibility(View.VISIBLE);

		// 進むボタンの表示および処理
		btnNext = (ImageButton) findViewById(R.id.imgBtnNext);
		btnNext.setOnClickListener(clickNextListener);
		btnNext.setVisibility(View.VISIBLE);

		// １秒経過したら、戻るおよび進むボタンを非表示にします。
		mUpdateImageButton = new Runnable()
		{
			public void run()
			{
				btnPrev.setVisibility(View.INVISIBLE);
				btnNext.setVisibility(View.INVISIBLE);
			}
		};

		mHandler.postDelayed(mUpdateImageButton, 1000L);
		
		webView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
            public boolean onTouch(View v, MotionEvent e)
            {
				// タップで、戻るおよび進むボタンを表示します。
				btnPrev.setVisibility(View.VISIBLE);
				btnNext.setVisibility(View.VISIBLE);
				
				// Removing first restarts the countdown, so repeated taps do not queue several
				// hides.
				mHandler.removeCallbacks(mUpdateImageButton);
				// ３秒経過したら、戻るおよび進むボタンを非表示にします。
				mHandler.postDelayed(mUpdateImageButton, 3000L);
				
	            // False leaves the touch unconsumed, so the WebView still scrolls, zooms and
	            // follows links.
	            return false;
            }
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 戻るボタンの処理
	private View.OnClickListener clickPrevListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Moves through the WebView history, then restarts the hide timer the same way a tap
			// does.
			webView.goBack();
			// ３秒経過したら、戻るおよび進むボタンを非表示にします。
			mHandler.removeCallbacks(mUpdateImageButton);
			mHandler.postDelayed(mUpdateImageButton, 3000L);
		}
	};
	
	// 進むボタンの処理
	private View.OnClickListener clickNextListener = new View.OnClickListener() {
		public void onClick(View v) {
			webView.goForward();
			// ３秒経過したら、戻るおよび進むボタンを非表示にします。
			mHandler.removeCallbacks(mUpdateImageButton);
			mHandler.postDelayed(mUpdateImageButton, 3000L);
		}
	};
	

}
