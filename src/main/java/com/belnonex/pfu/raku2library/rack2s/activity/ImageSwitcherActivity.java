/*
 * Full-screen page viewer that shows the pages held by a BinderActivityAdapter in a ViewSwitcher
 * with two children: one child is on screen while the other is filled with the next page and then
 * slid in. Flings, edge taps, the seek bar and the content window move the adapter's position, and
 * each move ends in updateViewPage, which refreshes the seek bar, page labels and title, fills the
 * hidden child through setNextPageImage and flips the switcher. mDisplayMode packs a rotation
 * index (bits 0-1) and a spread flag (bit 2), and changing the spread state rebuilds both children
 * through buildSwitcherChild. The adapter loads data asynchronously only between onResume and
 * onPause and reports back through the DataListener callbacks; it is handed to the next instance
 * across configuration changes in a RetainInstance. The nested listeners reach the activity
 * through WeakReference and return without effect once it has been collected.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.adapter.BinderActivityAdapter;
import com.belnonex.pfu.raku2library.rack2s.bean.ViewIndex;
import com.belnonex.pfu.raku2library.rack2s.bean.ViewPage;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition;
import com.belnonex.pfu.raku2library.rack2s.lib.dataComparisonlib;
import com.belnonex.pfu.raku2library.rack2s.util.BuildExt;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;
import com.belnonex.pfu.raku2library.rack2s.util.FloatLayout;
import com.belnonex.pfu.raku2library.rack2s.util.PageCommentLayout;
import com.belnonex.pfu.raku2library.rack2s.util.PageView;
import com.belnonex.pfu.raku2library.rack2s.util.RadioSelectSupv4Dialog;
import com.belnonex.pfu.raku2library.rack2s.util.UIHelper;

import java.lang.ref.WeakReference;

/**
 * Receives display mode choices from RadioSelectSupv4Dialog through onRadioDialogSelected and
 * loading progress from the adapter through the DataListener callbacks (onNoDataInfo,
 * onNoPagePath, onLoadDataInfo, onLoadPageList, onUpdatePage).
 */
public class ImageSwitcherActivity extends FragmentActivity implements RadioSelectSupv4Dialog.Events, BinderActivityAdapter.DataListener {

	//***************************************
	// Constant Definition
	//***************************************

    public static final String TAG = ImageSwitcherActivity.class.getSimpleName();

    /** I/F定義：Intentに渡すデータタイプのパラメータ名 */
    public static final String INTENTPARAM_DATATYPE = "DataType";
    /** I/F定義：Intentに渡すデータIDのパラメータ名 */
    public static final String INTENTPARAM_DATAID = "DataId";

    /** 画面の回転具合 */
    public static final int DISPMODE_ROTATE_SHIFT = 0;
    /**
     * The low two bits of mDisplayMode hold a rotation index from 0 to 3, one step per 90 degrees;
     * the rotate commands wrap by masking, so (0 - 1) & 0x3 gives 3.
     */
    public static final int DISPMODE_ROTATE_MASK = 0x3;
    public static final int DISPMODE_ROTATE_000 = 0;
    public static final int DISPMODE_ROTATE_090 = 1;
    public static final int DISPMODE_ROTATE_180 = 2;
    public static final int DISPMODE_ROTATE_270 = 3;
    /** 見開きモード */
    public static final int DISPMODE_SPREAD_MASK = 0x4;
    /**
     * Spread is ON when bit 2 is clear, so a mode of 0 means spread with no rotation and 0x4 | 1 =
     * 5 means a single page turned 90 degrees.
     */
    public static final int DISPMODE_SPREAD_SHIFT = 2;
    public static final int DISPMODE_SPREAD_ON = 0;
    public static final int DISPMODE_SPREAD_OFF = 0x4;

    /** フリック処理の速度しきい値 */
    public static final int FLICK_THRESHOLD = 250;
    /** タップ処理のエリアサイズ */
    public static final int TAP_THRESHOLD = 100;

    /** シークバーの解像度 */
    public static final int SEEKRESOLN = 1000;
    /** 画面切り替えアニメーションの種別 */
    private static final int ANIMATION_NONE = 0;
    /**
     * FORWARD slides the new page in from the right and the old one out to the left; BACKWARD does
     * the reverse.
     */
    private static final int ANIMATION_FORWARD = 1;
    private static final int ANIMATION_BACKWARD = 2;
    /**
     * Marker value that updateViewPage resolves to FORWARD or BACKWARD from the adapter's
     * IsMovedRightToLeft, so the direction follows the adapter's last move instead of the gesture.
     */
    private static final int ANIMATION_MODELSTATE = -1;

    /** スライドアニメーションの時間（ms） */
    public static final int SLIDE_DURATION = 200;

	//***************************************
	// Member variable, Local Class
	//***************************************

    /** グローバルな環境情報 */
    private Configuration mConfig;
    /** デバイスの画面情報 */
    private DisplayMetrics mMetrics;
	/** 見開きモード判定フラグ */
	private boolean		mIsSpread;
    /** テキスト情報 */
	private TextView	mTextviewFileName;
	/**
	 * Frame around the seek bar; it is set GONE for single image files and never shown again,
	 * because setSseekbarVisibility skips that data type.
	 */
	private LinearLayout mLinearSeekFrame;
	private TextView	mTextviewPageCount;
	/**
	 * In wide (spread) mode the centre label shows "-" and these two show the numbers of the left
	 * and right page; in single mode both are empty.
	 */
	private TextView	mTextviewPageCountLeft;
	private TextView	mTextviewPageCountRight;
	/**
	 * Labels at the two ends of the seek bar showing "1" and the page count; onLoadPageList swaps
	 * them when the adapter reads in reverse.
	 */
	private TextView	mTextviewPageEndLeft;
	private TextView	mTextviewPageEndRight;
    /** シークバー */
	private SeekBar		mSseekbar;
    /** 画像スイッチャー */
	private ViewSwitcher mSwitcher;
	/** ﾏｰｶｰ */
	private ImageView	mImageMarker;
	/**
	 * Button that ends marker editing on the current page view.
	 */
	private TextView	mImageMarkerEnd;
	/** ｺﾒﾝﾄ */
	private ImageView	mImageComment;
	/**
	 * Shown in place of mImageComment when the page has no memo or the view is wide; both buttons
	 * open the same comment editor.
	 */
	private ImageView	mImageCommentNone;
	/**
	 * Comment panel; while it is VISIBLE the viewer counts as comment editing in onKeyUp, onPause,
	 * onRetainCustomNonConfigurationInstance, onLoadPageList and createOptionMenu.
	 */
	private PageCommentLayout mCommentLayout;

    /** オプションメニュー */
    private Menu	mMenu;

    /** コンテンツウィンドウ */
    private ContentListView mContentWindow;
    /** コンテンツウィンドウの背景 */
    private int      mContentBackground;
    /** コンテンツウィンドウの位置 */
    private int      mContentLayout;

    /** 画面の回転および見開き状態 */
    private int     mDisplayMode;
    /** 見開きの場合のシークバー変換レート
     * シークにあわせて全ページを等分割する */
    private float	mSeekScale;
    /** 複数目次を表示しているポジション（行番号：通常ページになったら-1） */
    private int     mMultiIndexPosition = -1;
    /** 複数目次を表示しているキャプション（タイトルを書き換えるため） */
    private String  mMultiIndexCaption;

    /** 画面切り替え用の各種アニメーション */
    Animation	mLeftIn;
    /**
     * In and out slides for both directions; updateViewPage pairs mRightIn with mLeftOut for
     * forward moves and mLeftIn with mRightOut for backward moves.
     */
    Animation	mRightIn;
    Animation	mLeftOut;
    Animation	mRightOut;

    /**
     * Created with the activity so SwitcherChildMaker can attach it to every inflated child; one
     * instance serves both children, so its hidden-bars toggle state is shared between them.
     */
    GestureListener				mGestureListener	= new GestureListener( this );
    /**
     * Attached to the two out-animations only, so its end callback runs once per animated flip.
     */
    SlideAnimeListener			mSlideAnimeListener	= new SlideAnimeListener( this );
    /**
     * Holds the page list, the current position and the asynchronous image loading; it may be the
     * instance reused from the previous activity after a configuration change.
     */
    BinderActivityAdapter		mBinderActivityAdapter;

	//***************************************
	// Method
	//***************************************

	@Override public void onCreate(Bundle savedInstanceState) {
		// Window features requested below must be set before setContentView, which follows them in
		// this method.
		super.onCreate(savedInstanceState);

        // デフォルトのコンフィグ
        Resources resouces = getResources();
        // The orientation in mConfig decides both whether spread mode pairs pages and which child
        // layout is inflated; it is read only here, so a rotation affects the layout through
        // activity recreation.
        mConfig = resouces.getConfiguration();
        mMetrics = resouces.getDisplayMetrics();

        // Indeterminate progress in the title area serves as the loading spinner, and the action
        // bar overlays the page instead of pushing it down.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        BuildExt.setDisplayHomeAsUpEnabled(this, true);
        BuildExt.setBackgroundDrawable(this, new ColorDrawable(getResources().getColor(R.color.actionbar)));

		Window win = getWindow();
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);		// ソフトキーボードを常に非表示
		win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);								// 全画面表示
		win.setBackgroundDrawable(null);														// ビュー描画を軽くする
        // All findViewById calls below depend on this layout having been inflated first.
        setContentView(R.layout.switcher);

        // 各GUI部品を取得
        mTextviewFileName = (TextView) findViewById(R.id.previewtitle);
        mLinearSeekFrame = (LinearLayout) findViewById(R.id.previewseekframe);
        mTextviewPageCount = (TextView) findViewById(R.id.previewpagecount);
        mTextviewPageCountLeft = (TextView) findViewById(R.id.previewpagecountleft);
        mTextviewPageCountRight = (TextView) findViewById(R.id.previewpagecountright);
        mTextviewPageEndLeft = (TextView) findViewById(R.id.previewpageendleft);
        mTextviewPageEndRight = (TextView) findViewById(R.id.previewpageendright);
        mSseekbar = (SeekBar) findViewById(R.id.previewseekbar);
        mSwitcher = (ViewSwitcher) findViewById(R.id.switcher);
		mImageMarker = (ImageView)findViewById(R.id.previewmarkerbutton);
		mImageMarkerEnd = (TextView)findViewById(R.id.previewmarkerbuttonend);
		mImageComment = (ImageView)findViewById(R.id.previewcommentbutton);
		mImageCommentNone = (ImageView)findViewById(R.id.previewcommentbuttonnone);
		// The comment layout and the marker and comment buttons are wired up further down only for
		// binder data.
		mCommentLayout = (PageCommentLayout)findViewById(R.id.previewcommentlayout);

        // スイッチャーにセットするアニメーションを生成
		mLeftIn = AnimationUtils.loadAnimation(this, R.anim.left_in);
		mRightIn = AnimationUtils.loadAnimation(this, R.anim.right_in);
		mLeftOut = AnimationUtils.loadAnimation(this, R.anim.left_out);
		mRightOut = AnimationUtils.loadAnimation(this, R.anim.right_out);
		// All four slides are forced to SLIDE_DURATION regardless of the durations in the
		// animation resources.
		mLeftIn.setDuration(SLIDE_DURATION);
		mRightIn.setDuration(SLIDE_DURATION);
		mLeftOut.setDuration(SLIDE_DURATION);
		mRightOut.setDuration(SLIDE_DURATION);

		// A single DecelerateInterpolator instance is shared by all four animations.
		DecelerateInterpolator ip = new DecelerateInterpolator(0.9f);
		mLeftIn.setInterpolator(ip);
		mRightIn.setInterpolator(ip);
		mLeftOut.setInterpolator(ip);
		mRightOut.setInterpolator(ip);

		// Only the out-animations get the listener; whichever one a flip uses triggers the cleanup
		// in SlideAnimeListener.onAnimationEnd.
		mLeftOut.setAnimationListener(mSlideAnimeListener);
		mRightOut.setAnimationListener(mSlideAnimeListener);

        // IntentParam
        Intent intent = getIntent();
        // A missing type falls back to DATATYPE_NONE; a missing id stays null and is logged as an
        // empty string.
        int dataType = intent.getIntExtra(INTENTPARAM_DATATYPE, BinderActivityAdapter.DATATYPE_NONE);
        String dataId = intent.getStringExtra(INTENTPARAM_DATAID);
		Log.v(TAG, "IntentParam" + dataType + ":" + (dataId != null ? dataId : ""));

        // セーブした値を取得
        int dispmode;
        // Stays non-null whenever a RetainInstance came back, even when its adapter is rejected
        // below, so the retained display mode still applies.
        RetainInstance rc = null;
		// Returns the object built by onRetainCustomNonConfigurationInstance of the instance
		// destroyed by the configuration change, or null on a fresh start.
		Object obj = getLastCustomNonConfigurationInstance();
		if (obj != null) {
			// Exact class comparison, so only a RetainInstance from this activity is accepted.
			if (RetainInstance.class == obj.getClass()) {
				rc = (RetainInstance) obj;
                BinderActivityAdapter baa = rc.baa;
				// The retained adapter is reused only when it was opened for the same data type
				// and id; TextUtils.equals treats two null ids as equal.
				if(baa.getDataType() == dataType && TextUtils.equals(baa.getDataId(), dataId)){
					mBinderActivityAdapter = baa;
				}
			}
		}

        // セーブした値がない場合は生成して初期化
		if (mBinderActivityAdapter == null) {
			// A fresh adapter is built for a first start or when the retained one belonged to
			// other data.
			mBinderActivityAdapter = new BinderActivityAdapter(this, dataType, dataId);
		}

        // 表示モードを取得（表示モードは設定値を反映）
        if(!mBinderActivityAdapter.IsDataTypeBinderId()){
            // Non-binder data is always a single unrotated page (0x4 with rotation bits 0); for
            // binder data a retained mode restores both rotation and spread, while a fresh start
            // takes only the spread bit from the saved preference, so rotation begins at 0.
            dispmode = DISPMODE_SPREAD_OFF;
        }else if (rc != null) {
            // Restores rotation and spread exactly as they were before recreation.
            dispmode = rc.displayMode;
        } else {
        	// 見開きを設定値から取得
        	dispmode = PreferenceAccessor.getInstance(this).getInfo().getDispMode() & DISPMODE_SPREAD_MASK;
        }

        // 画面表示モードを設定
        setDispMode(dispmode);

        // スイッチャーの子供を生成
        buildSwitcherChild();

		// The spinner stays on until onNoDataInfo, onNoPagePath or onLoadPageList turns it off.
		setProgressBarIndeterminateVisibility(true);

		// A single image file has no pages to seek through, so the bar and its frame are removed
		// from the layout.
		if (mBinderActivityAdapter.IsDataTypeImagePath()) {
            mSseekbar.setVisibility(View.GONE);
            mLinearSeekFrame.setVisibility(View.GONE);
		}else{
	        // シークバーの処理割り当て
	        mSseekbar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
	        // シークバーの解像度
	        mSseekbar.setMax(SEEKRESOLN);
	        // シークバーのくぼみ設定。paddingLeft/Rightにサムの中心位置を設定すれば見た目的にくぼみが無くなる
	        if (mSseekbar.getPaddingLeft() <= 0) {
	            // Half the thumb offset is applied to both sides only when the layout gave no left
	            // padding.
	            int paddingWidth = mSseekbar.getThumbOffset() / 2;
	            mSseekbar.setPadding(paddingWidth, 0, paddingWidth, 0);
	        }
		}

		// Marker and comment handlers are attached only for binder data; for other types
		// setImageButtonVisibility keeps those buttons hidden.
		if(mBinderActivityAdapter.IsDataTypeBinderId()){
	        // マーカー処理関連のイベント割り当て
	        mImageMarker.setOnClickListener(new ImageMarkerClickListener(this));
	        mImageMarkerEnd.setOnClickListener(new ImageMarkerEndClickListener(this));
	        // コメント処理関連のイベント割り当て
	        ImageCommentClickListener icl = new ImageCommentClickListener(this);
	        mImageComment.setOnClickListener(icl);
	        mImageCommentNone.setOnClickListener(icl);
	        // コメントの表示サイズ指定
	        mCommentLayout.getLayoutParams().height = mMetrics.heightPixels / 3;
	        // コメント表示変更イベント
	        mCommentLayout.setOnShowChangeListener( new CommentShowChangeListener(this));
		}

		// コンテントウィンドウ
		mContentWindow = new ContentListView(this, dataId);
		// The content window is built for every data type, but createOptionMenu hides its menu
		// entry unless the data is a binder.
		mContentWindow.setOnItemClickListener( new ContentItemClickListener(this));
		// Before Honeycomb the window is a centred full dialog; from Honeycomb on it is anchored
		// at the top right under the action bar (see openContentView).
		mContentBackground = BuildExt.isAboveHoneyComb() ? R.drawable.dialog_bottom_holo_light : R.drawable.dialog_full_holo_light;
		mContentLayout = BuildExt.isAboveHoneyComb() ? Gravity.TOP|Gravity.RIGHT : Gravity.CENTER;
		mContentWindow.setBackgroundDrawable(getResources().getDrawable(mContentBackground));
	}

    @Override protected void onStart() {
        super.onStart();
        // A result of NOT_FOUND leaves the viewer through the normal back path.
        int resultChkdataComparisonlib = dataComparisonlib.chkdataComparisonKey(this);
        if(resultChkdataComparisonlib == Definition.ComparisonStatus.NOT_FOUND){
        	onBackPressed();
        	Log.w(TAG,"ComparisonKey is not found. onBackPressed is done.");
        }
    }

	/**
	 * The listener is attached before resume so callbacks from the loading that resume restarts
	 * reach this activity; onPause undoes both steps in reverse order.
	 */
	@Override protected void onResume() {
		super.onResume();

		// 各種イベントの設定
		mBinderActivityAdapter.setDataListener(this);

		//非同期の開始（これ呼ばないと何も進まない）
		mBinderActivityAdapter.resume();
	}

    /**
     * The same builder also serves onPrepareOptionsMenu before Honeycomb.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
    	return createOptionMenu(menu);
    }

	/**
	 * Before Honeycomb the menu is rebuilt each time it opens so it matches the current marker or
	 * comment editing state; from Honeycomb on, the edit listeners call invalidateOptionsMenu to
	 * get the same rebuild.
	 */
	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		if (BuildExt.isAboveHoneyComb()) {
			// Honeycombでは下からのスライドメニューなのでprepareは不要
		}else{
			menu.clear();
			return createOptionMenu(menu);
		}
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up on the action bar leaves the viewer.
		case android.R.id.home:
			onBackPressed();
			finish();
			break;
		case R.id.menu_page_rotate_l:
			rotateAddLeft90();
			break;
		case R.id.menu_page_rotate_r:
			rotateAddRight90();
			break;
		case R.id.menu_content:
			// The window is anchored to the popupMenuContainer view.
			openContentView(R.id.popupMenuContainer);
			break;
		case R.id.menu_spread:
			// The dialog is given the current mDisplayMode as its selection; the user's choice
			// comes back through onRadioDialogSelected.
			RadioSelectSupv4Dialog.show(getSupportFragmentManager(), R.layout.dialog_dispmode_spread, R.string.menu_spread, mDisplayMode);
			break;
		case R.id.menu_settings:
			startActivity(new Intent(this, EnvironmentActivity.class));
			break;
		case R.id.menu_about:
			startActivity(new Intent(this, InformationActivity.class));
			break;
		// Ends marker editing on the first page view of the child on screen.
		case R.id.menu_marker_close:
			((PageView) mSwitcher.getCurrentView().findViewById(R.id.img0)).endMarkerEdit();
			break;
		case R.id.menu_page_comment_close:
			mCommentLayout.hide();
			break;
		default:
			break;
		}
		// Every item, handled or not, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * findItem returns null when the item is not in the inflated menu, so a null item is ignored.
	 */
	private void setMenuIconDispModeSpread(MenuItem menuItem) {
		if(menuItem != null){
			if((mDisplayMode & DISPMODE_SPREAD_MASK) == DISPMODE_SPREAD_ON){
				menuItem.setIcon(R.drawable.ic_dispmode_spread_on);
			} else {
				menuItem.setIcon(R.drawable.ic_dispmode_spread_off);
			}
		}
	}

	/**
	 * Records the mode and tells the adapter whether to pair pages: wide only when the spread bit
	 * is ON and the stored configuration is landscape, so mode 0 in portrait gives single pages.
	 * It does not touch the views; callers rebuild them with buildSwitcherChild when the layout
	 * must change.
	 */
	private void setDispMode(int dispmode){
        mDisplayMode = dispmode;
        if((dispmode & DISPMODE_SPREAD_MASK) == DISPMODE_SPREAD_ON){
            mBinderActivityAdapter.setIsWide(mConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        } else {
        	mBinderActivityAdapter.setIsWide(false);
        }
	}

	/**
	 * setFactory makes ViewSwitcher create its two children through SwitcherChildMaker.makeView,
	 * and mIsSpread is then taken from the layout actually inflated, not from mDisplayMode: it is
	 * true only if a child has an img1 view.
	 */
	private void buildSwitcherChild() {
        // ViewSwitcher refuses more than two children, so the old ones must go before the factory
        // adds new ones.
        if(mSwitcher.getChildCount() > 0){
            mSwitcher.removeAllViews();
        }
        mSwitcher.setFactory(new SwitcherChildMaker(this));
        mIsSpread = null != mSwitcher.findViewById(R.id.img1);
	}

	/**
	 * Sizes the content window for the device, then shows it at mContentGravity-style placement
	 * chosen in onCreate.
	 */
	private void openContentView(int anchorResId) {
		Point menuSize = getContentWindowSize();
        mContentWindow.setContentWidth(menuSize.x);
        mContentWindow.setContentHeight(menuSize.y);
        View anchor = findViewById(anchorResId);
		Rect rect = new Rect();
		final Window win = getWindow();
		win.getDecorView().getWindowVisibleDisplayFrame(rect);
		final int contentViewTop = win.findViewById(android.R.id.content).getTop();
		// From Honeycomb on, the window is pushed down by the content view's top plus the action
		// bar height so it opens below the bar; earlier versions centre it with no offset.
		int yOffset = BuildExt.isAboveHoneyComb() ? contentViewTop + BuildExt.getActionBarHeight(this) : 0;
        mContentWindow.show(anchor, mContentLayout, 0, yOffset);
	}

    /**
     * コンテントウィンドウのサイズを取得（端末の解像度とハードウェアおよびOSに依存する）
     */
    private Point getContentWindowSize() {
        // ディスプレイサイズ取得
        Point displaySize = UIHelper.getDisplaySize(this);
        // レイアウトサイズ取得
        int layoutSize = UIHelper.getScreenLayoutSize(this);
        // 向き
        int orientation = UIHelper.getOrientation(this);

        // Both branches below overwrite x and y.
        Point menuSize = new Point(320, 450);
        // レイアウトがLARGEタイプ以上か判定
        if (layoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // Example: a large landscape screen of 1280x800 gives 640x533; a small portrait phone
            // of 480x800 gives 480x533.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横向きの場合は、幅を画面サイズの1/2、高さを2/3とする
                menuSize.x = displaySize.x / 2;
                // Multiplying before dividing keeps precision with integer arithmetic: 800 * 2 / 3
                // is 533, while 800 / 3 * 2 would be 532.
                menuSize.y = displaySize.y * 2 / 3;
            } else {
                // 縦向きの場合は、幅を画面サイズの2/3、高さを1/2とする
                menuSize.x = displaySize.x * 2 / 3;
                menuSize.y = displaySize.y / 2;
            }
        } else {
            // LARGE未満の場合は、幅を画面全体、高さを画面サイズの2/3とする
            menuSize.x = displaySize.x;
            menuSize.y = displaySize.y * 2 / 3;
        }
        return menuSize;
    }

	/**
	 * Detaches the listener and stops loading, the reverse of onResume.
	 */
	@Override protected void onPause() {
		super.onPause();

		// 各種イベントの解除
		mBinderActivityAdapter.setDataListener(null);

		// 非同期の停止
		mBinderActivityAdapter.pause();

		// コメントが入力中もしくは表示中ならキープ
		if(mCommentLayout.getVisibility() == View.VISIBLE){
			// The comment panel is asked to keep its state only while it is showing.
			mCommentLayout.keep();
		}
	}

	/**
	 * Hands the adapter, the display mode and the comment-editing state to the next instance so
	 * loading and position survive a configuration change.
	 */
	@Override public Object onRetainCustomNonConfigurationInstance() {
	    // RetainInstanceを返すと再生成時にも現在のインスタンスを保持する
		RetainInstance rc = new RetainInstance();
		rc.baa = mBinderActivityAdapter;
		rc.isCommentEditing = mCommentLayout.getVisibility() == View.VISIBLE;
		rc.displayMode = mDisplayMode;
		if(rc.isCommentEditing){
            // While the panel is open the page's memo flag is set from whether the panel holds
            // text, so the comment icon after recreation reflects text that is still being edited.
            rc.baa.getCurPageInfo().setIsBinderMemo(!(mCommentLayout.isEmpty()));
		}
		return rc;
	}

	/**
	 * Detaches listeners and drops view references; the adapter object itself may live on in a
	 * RetainInstance handed to the next instance.
	 */
	@Override protected void onDestroy() {
		super.onDestroy();

        mContentWindow.setOnItemClickListener(null);
        mContentWindow = null;

		mRightOut.setAnimationListener(null);
		mRightOut = null;
		mLeftOut.setAnimationListener(null);
		mLeftOut = null;
		mLeftIn = null;
		mRightIn = null;

        mCommentLayout.setOnShowChangeListener( null);
 		mCommentLayout = null;
 		mImageCommentNone.setOnClickListener(null);
		mImageCommentNone = null;
		mImageComment.setOnClickListener(null);
 		mImageComment = null;
		mImageMarkerEnd.setOnClickListener(null);
		mImageMarkerEnd = null;
		mImageMarker.setOnClickListener(null);
		mImageMarker = null;

        // Gesture listeners are removed from the children with the same exact-class test that
        // SwitcherChildMaker used when adding them.
        for(int idx = 0; idx < mSwitcher.getChildCount(); idx++){
            View child = mSwitcher.getChildAt(idx);
            if(child.getClass() == FloatLayout.class){
                FloatLayout fl = (FloatLayout) child;
                fl.setOnGestureListener(null);
            }
        }
        mSwitcher = null;

        mLinearSeekFrame = null;
		mTextviewPageCount = null;
		mTextviewPageCountLeft = null;
		mTextviewPageCountRight = null;
		mTextviewPageEndLeft = null;
		mTextviewPageEndRight = null;
		mTextviewFileName = null;
		mSseekbar = null;
		mMenu = null;
		mMetrics = null;
		mConfig = null;

		// The adapter's listener is cleared again here as well as in onPause before the reference
		// is dropped.
		mBinderActivityAdapter.setDataListener(null);
		mBinderActivityAdapter = null;
		mSlideAnimeListener = null;
		mGestureListener = null;
	}

	/**
	 * On release of Back, marker editing ends first, then an open comment panel is hidden; each
	 * consumes the key, and only when neither applies does the default Back handling run.
	 */
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Marker editing exists only in single-page layouts; ImageMarkerClickListener refuses
			// to start it in spread.
			if (mIsSpread == false) {
				PageView pv = (PageView) mSwitcher.getCurrentView().findViewById(R.id.img0);
				if (pv.isMarkerEdit()){
					pv.endMarkerEdit();
					return true;
				}
			}
			if (mCommentLayout.getVisibility() == View.VISIBLE) {
				mCommentLayout.hide();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * The adapter is only flagged here; how it reacts is left to the adapter.
	 */
	@Override public void onLowMemory() {
        mBinderActivityAdapter.setLowMemory(true);
		super.onLowMemory();
	}

    /**
     * Applies a new display mode from the dialog or from the rotate commands. The whole value,
     * rotation included, is saved to preferences, although onCreate reads back only the spread bit
     * on a fresh start. An unchanged mode does nothing; the method always returns true.
     */
    @Override public boolean onRadioDialogSelected(int idx, int tag, int val) {
    	int oldDispMode = mDisplayMode;
    	if(val != oldDispMode){
            PreferenceAccessor pManager = PreferenceAccessor.getInstance(this);
            pManager.getInfo().setDispMode(val);
            pManager.savePreferenceInfo();

    		setDispMode(val);

            int oldBareSpread = oldDispMode & DISPMODE_SPREAD_MASK;
            int newBareSpread = val & DISPMODE_SPREAD_MASK;

            // オプションメニュー（見開きのアイコン）状態を変更
            if(mMenu != null && oldBareSpread != newBareSpread){
            	MenuItem itemDispModeSpread = mMenu.findItem(R.id.menu_spread);
            	setMenuIconDispModeSpread(itemDispModeSpread);
            }

            // When spread was off before and stays off, only the rotation changed, so both
            // existing children are turned in place, e.g. 0x4 to 0x5 calls setRotateIdx(1). Any
            // change involving spread, including rotating while spread is on, rebuilds both
            // children so the matching spread or single layout is inflated.
            if(oldBareSpread != DISPMODE_SPREAD_ON && newBareSpread != DISPMODE_SPREAD_ON){
                // 見開きなしのままの回転の場合

                int rotateIdx = val & DISPMODE_ROTATE_MASK;

                View curView = mSwitcher.getCurrentView();
                View nextView = mSwitcher.getNextView();
                PageView curPv0 = (PageView) curView.findViewById(R.id.img0);
                PageView nextPv0 = (PageView) nextView.findViewById(R.id.img0);
                curPv0.setRotateIdx(rotateIdx);
                nextPv0.setRotateIdx(rotateIdx);
            }else{
                // 全体の再描画

                buildSwitcherChild();

                // The rebuilt children are empty, so the page is redrawn at once without a slide.
                updateViewPage(ANIMATION_NONE);
            }
    	}

		return true;
    }

	/**
	 * Rotation is decremented on the whole mode and then masked, while the spread bit is kept
	 * separately and ORed back, so a borrow cannot disturb it: mode 4 gives (3 & 3) = 3 and then 4
	 * | 3 = 7; mode 5 gives 4 | 0 = 4.
	 */
	void rotateAddLeft90(){
		int oldDispMode = mDisplayMode;
		int oldBareSpread = oldDispMode & DISPMODE_SPREAD_MASK;
		int newBareRotate = (oldDispMode-1) & DISPMODE_ROTATE_MASK;
		onRadioDialogSelected(0, 0, oldBareSpread|newBareRotate);
	}
	/**
	 * Same as rotateAddLeft90 with an increment: mode 7 gives (8 & 3) = 0 and then 4 | 0 = 4, so
	 * the carry out of the rotation bits is dropped.
	 */
	void rotateAddRight90(){
		int oldDispMode = mDisplayMode;
		int oldBareSpread = oldDispMode & DISPMODE_SPREAD_MASK;
		int newBareRotate = (oldDispMode+1) & DISPMODE_ROTATE_MASK;
		onRadioDialogSelected(0, 0, oldBareSpread|newBareRotate);
	}

	/**
	 * The adapter could not get the data itself: the spinner stops, "no data" is shown and the
	 * pages, seek bar, other labels and buttons are hidden.
	 */
	@Override public void onNoDataInfo() {
		setProgressBarIndeterminateVisibility(false);

		// データ情報が取得できない
		mTextviewPageCount.setText("no data");
		mTextviewPageCount.setVisibility(View.VISIBLE);
		mTextviewPageCountLeft.setVisibility(View.INVISIBLE);
		mTextviewPageCountRight.setVisibility(View.INVISIBLE);
		mTextviewPageEndLeft.setVisibility(View.INVISIBLE);
		mTextviewPageEndRight.setVisibility(View.INVISIBLE);
		mSwitcher.setVisibility(View.INVISIBLE);
		mSseekbar.setVisibility(View.INVISIBLE);
		setImageButtonVisibility(false);
	}

    /**
     * The data loaded but has no pages: same screen as onNoDataInfo with a different message.
     */
    @Override public void onNoPagePath() {
		setProgressBarIndeterminateVisibility(false);

		// データの中にページが1件もない
		mTextviewPageCount.setText("not exist image");
        mTextviewPageCount.setVisibility(View.VISIBLE);
		mTextviewPageCountLeft.setVisibility(View.INVISIBLE);
		mTextviewPageCountRight.setVisibility(View.INVISIBLE);
		mTextviewPageEndLeft.setVisibility(View.INVISIBLE);
		mTextviewPageEndRight.setVisibility(View.INVISIBLE);
		mSwitcher.setVisibility(View.INVISIBLE);
		mSseekbar.setVisibility(View.INVISIBLE);
		setImageButtonVisibility(false);
	}

    /**
     * Nothing is shown at this stage; the screen is built once the page list arrives in
     * onLoadPageList.
     */
    @Override public void onLoadDataInfo() {
	}

    /**
     * Called when the page list is ready. A negative end position means nothing loaded and
     * everything is blanked; otherwise the seek scale and end labels are set, any ongoing comment
     * or marker edit is preserved, and the current page is drawn.
     */
    @Override public void onLoadPageList() {
		setProgressBarIndeterminateVisibility(false);

		int endPos = mBinderActivityAdapter.getEndPos();
		// 終了ページが負の場合は、読み込まれたデータはない
		if (endPos < 0) {
            mTextviewPageCount.setText("no page");
            mTextviewPageCountLeft.setText("");
            mTextviewPageCountRight.setText("");
            mTextviewPageEndLeft.setText("");
            mTextviewPageEndRight.setText("");
			mSwitcher.setVisibility(View.INVISIBLE);
			setSseekbarVisibility(false);		// ｼｰｸﾊﾞｰとテキスト情報
            setImageButtonVisibility(false);	// ﾏｰｶｰ系ﾎﾞﾀﾝ
        } else {
        	// 終了ページはデータの内容によって動的に変わる
	        mSeekScale = (float)(SEEKRESOLN) / (float)(mBinderActivityAdapter.getEndPage() - 1);
            // The end label counts pages without index pages; a count of 0 blanks the "1" label
            // while the other label shows 0.
            int pageCount = mBinderActivityAdapter.getNoIndexPageCount();
            // Reverse reading puts page 1 at the right end of the bar.
            if(mBinderActivityAdapter.IsReverse()){
                mTextviewPageEndLeft.setText(String.valueOf(pageCount));
                mTextviewPageEndRight.setText(pageCount == 0 ? "" : "1");
            }else{
                mTextviewPageEndLeft.setText(pageCount == 0 ? "" : "1");
                mTextviewPageEndRight.setText(String.valueOf(pageCount));
            }

			boolean isMarkerEditing = false;
			boolean isCommentEditing = false;
			// Flipping once here makes the child being edited the hidden one, so the flip inside
			// updateViewPage brings that same child back on screen and the comment or marker edit
			// continues on it.
			if (mCommentLayout.getVisibility() == View.VISIBLE) {
				isCommentEditing = true;
				// 画面切り替え
				mSwitcher.showNext();
			} else if (mIsSpread == false) {
				View curView = mSwitcher.getCurrentView();
				PageView pv = (PageView) curView.findViewById(R.id.img0);
				if (pv.isMarkerEdit()) {
					isMarkerEditing = true;
					// 画面切り替え
					mSwitcher.showNext();
				}
			}

			// 画像ファイル単独の場合は、向きを考慮して表示（上下左右反転等の向きにあわせた表示）
			if (mBinderActivityAdapter.getDataType() == BinderActivityAdapter.DATATYPE_IMGFILE) {
				try {
					String filePath = mBinderActivityAdapter.getDataId();
					int orient = UIHelper.getOrientation(this, filePath);
					int rotateIdx = orient / 90;
					if(mIsSpread == false){
						PageView pv = (PageView) mSwitcher.getNextView().findViewById(R.id.img0);
						pv.setRotateIdx(rotateIdx);
					}
				// 向きの取得に失敗した場合はそのまま表示
				} catch (Throwable e) {
				}
			}

			// 画面切り替え
			updateViewPage(ANIMATION_MODELSTATE);

			// updateViewPage has just set the page title, so the edit title is put back when an
			// edit was in progress.
			if (BuildExt.isAboveHoneyComb()) {
				if (isMarkerEditing) {
					BuildExt.setTitle(this, getString(R.string.EditMarker));
				} else if (isCommentEditing) {
					BuildExt.setTitle(this, getString(R.string.EditPageMemo));
				}
			}
		}
	}

	/**
	 * Runs when the adapter has new images. Only page views on the visible child that still have
	 * no model are filled, so images already shown are not replaced; the spinner stays on while
	 * some page has info but no image yet.
	 */
	@Override public void onUpdatePage() {
		Boolean imgLoading = false;
        BinderActivityAdapter baa = mBinderActivityAdapter;
        View curView = mSwitcher.getCurrentView();

		if (mIsSpread) {
			PageView pv0 = (PageView) curView.findViewById(R.id.img0);
			if(pv0.getModel() == null){
				BinderActivityAdapter.ImgSet imgSetL = baa.getCurLeftImgSet();
				if(imgSetL != null){
					pv0.setDispTextVisible(false);
					pv0.setModel(imgSetL);
				}else{
					// Page info without an image means still loading; no page info at all means
					// that side is empty, e.g. a single first page in spread, and does not keep
					// the spinner running.
					imgLoading = imgLoading | (baa.getCurLeftPageInfo() != null);
				}
			}
			PageView pv1 = (PageView) curView.findViewById(R.id.img1);
			if(pv1.getModel() == null){
				BinderActivityAdapter.ImgSet imgSetR = baa.getCurRightImgSet();
				if(imgSetR != null){
					pv1.setDispTextVisible(false);
					pv1.setModel(imgSetR);
				}else{
					imgLoading = imgLoading | (baa.getCurRightPageInfo() != null);
				}
			}
		} else {
			PageView pv = (PageView) curView.findViewById(R.id.img0);
			if(pv.getModel() == null){
				BinderActivityAdapter.ImgSet imgSet = baa.getCurImgSet();
				if(imgSet != null){
					pv.setDispTextVisible(false);
					pv.setModel(imgSet);
					// The single-page child is laid out again once its image arrives.
					curView.requestLayout();
				}else{
					imgLoading = imgLoading | (baa.getCurPageInfo() != null);
				}
			}
		}

		setProgressBarIndeterminateVisibility(imgLoading);
	}

	/**
	 * The adapter returns false at the first or last page, and then nothing is redrawn; the same
	 * holds for showPrevious, showJump and showJumpIncludingExclusion.
	 */
	private void showNext(){
		boolean isMoved = mBinderActivityAdapter.next();
		if(isMoved){
			updateViewPage(ANIMATION_MODELSTATE);
		}
	}
	private void showPrevious(){
		boolean isMoved = mBinderActivityAdapter.previous();
		if(isMoved){
			updateViewPage(ANIMATION_MODELSTATE);
		}
	}
	private void showJump(int position){
		boolean isMoved = mBinderActivityAdapter.jumpPos(position);
		if(isMoved){
			updateViewPage(ANIMATION_MODELSTATE);
		}
	}
	/**
	 * Like showJump but through jumpPosIncludingExclusion; only the content window uses it.
	 */
	private void showJumpIncludingExclusion(int position){
		boolean isMoved = mBinderActivityAdapter.jumpPosIncludingExclusion(position);
		if(isMoved){
			updateViewPage(ANIMATION_MODELSTATE);
		}
	}

	/**
	 * Redraws for the adapter's current position: labels and seek bar first, then the title, then
	 * the animation choice, then the hidden child is filled and flipped in. The animation must be
	 * set before setNextPageImage, which looks at the out-animation to decide whether to lock the
	 * page views.
	 */
	private void updateViewPage(int animation) {
        // シークバー、テキスト情報
        int curPos = mBinderActivityAdapter.getCurrentPos();
        setPageCount(curPos);
        // タイトル
        setFileNameTitle(curPos);

        if(animation == ANIMATION_MODELSTATE){
            // The direction follows the adapter's last move, so in reverse reading a "next" page
            // can slide in from the left.
            animation = mBinderActivityAdapter.IsMovedRightToLeft() ? ANIMATION_FORWARD : ANIMATION_BACKWARD;
        }

        // 画面切り替え
        switch(animation){
        case ANIMATION_FORWARD:
    		mSwitcher.setInAnimation(mRightIn);
    		mSwitcher.setOutAnimation(mLeftOut);
        	break;
        case ANIMATION_BACKWARD:
    		mSwitcher.setInAnimation(mLeftIn);
    		mSwitcher.setOutAnimation(mRightOut);
        	break;
        default:
    		mSwitcher.setInAnimation(null);
    		mSwitcher.setOutAnimation(null);
        	break;
        }

        // 画面切り替え
        // 次ページの画像
        setNextPageImage(curPos);

        // With two children each showNext swaps which one is on screen.
        mSwitcher.showNext();

        // Marker buttons follow the seek bar, so bars hidden by a centre tap stay hidden after a
        // page turn.
        setImageButtonVisibility(mSseekbar.getVisibility() == View.VISIBLE);
    }

	/**
	 * Fills the hidden child for the adapter's current position. A page that has info but no image
	 * yet shows its text placeholder and turns the spinner on; a null image set leaves that side
	 * empty.
	 */
	private void setNextPageImage(int page) {
		Boolean imgLoading = false;
        BinderActivityAdapter baa = mBinderActivityAdapter;

		View nextView = mSwitcher.getNextView();
		if (mIsSpread) {
			PageView pv0 = (PageView) nextView.findViewById(R.id.img0);
            BinderActivityAdapter.ImgSet imgSetL = baa.getCurLeftImgSet();

            Boolean imgLNone = (imgSetL == null && baa.getCurLeftPageInfo() != null);
			imgLoading = imgLoading | imgLNone;
            pv0.setDispTextVisible(imgLNone);
			// The lock is set only for animated flips, because the release in SlideAnimeListener
			// runs from an out-animation end; a flip without animation would never release it.
			if(mSwitcher.getOutAnimation() != null){
				pv0.setCutUpdateLock(true);
			}
			pv0.setModel(imgSetL);
			PageView pv1 = (PageView) nextView.findViewById(R.id.img1);
            BinderActivityAdapter.ImgSet imgSetR = baa.getCurRightImgSet();

            Boolean imgRNone = (imgSetR == null && baa.getCurRightPageInfo() != null);
            imgLoading = imgLoading | imgRNone;
            pv1.setDispTextVisible(imgRNone);
			if(mSwitcher.getOutAnimation() != null){
				pv1.setCutUpdateLock(true);
			}
			pv1.setModel(imgSetR);

		} else {
			PageView pv = (PageView) nextView.findViewById(R.id.img0);
            BinderActivityAdapter.ImgSet imgSet = baa.getCurImgSet();

            Boolean imgNone = (imgSet == null && baa.getCurPageInfo() != null);
			imgLoading = imgLoading | imgNone;
            pv.setDispTextVisible(imgNone);
            if(mSwitcher.getOutAnimation() != null){
				pv.setCutUpdateLock(true);
			}
			pv.setModel(imgSet);
			nextView.requestLayout();
		}

        setProgressBarIndeterminateVisibility(imgLoading);
	}

	/**
	 * Writes the title to both the on-screen text view and the action bar.
	 */
	private void setFileNameTitle(String fileName){
		mTextviewFileName.setText(fileName);
		BuildExt.setTitle(this, fileName);
	}

	/**
	 * When the position is the one last chosen in the content window, that entry's caption is
	 * shown; any other position forgets the caption and shows the page title, so returning to the
	 * position later does not bring the caption back.
	 */
	private void setFileNameTitle(int pos){
		if(mMultiIndexPosition == pos){
			setFileNameTitle(mMultiIndexCaption == null ? "" : mMultiIndexCaption);
		}else{
			mMultiIndexPosition = -1;
			mMultiIndexCaption = null;

            ViewPage vp = mBinderActivityAdapter.getPageInfo(pos);
			setFileNameTitle(vp == null ? "" : vp.getTitle());
		}
	}

    /**
     * Single mode shows one number in the centre, with "index" for pages whose display number is 0
     * or less. Wide mode shows "-" in the centre and the pair's numbers left and right; the first
     * and last positions hold one page alone. Example, not reversed with endPage 10: position 0
     * shows its page on the right, 9 on the left, and 4 shows page 4 left and page 5 right;
     * reverse reading swaps sides.
     */
    private void setPageCountText(int position){
        int endPage = mBinderActivityAdapter.getEndPage();
        if(endPage <= 0){
            mTextviewPageCount.setText("");
            mTextviewPageCountLeft.setText("");
            mTextviewPageCountRight.setText("");

            return;
        }

        String pageNumStr1 = "";
        ViewPage vp1 = mBinderActivityAdapter.getPageInfo(position);
        if(vp1 != null){
            int pageNum1 = vp1.getDispPageNum();
            if(pageNum1 > 0){
                pageNumStr1 = String.valueOf(pageNum1);
            }else{
                pageNumStr1 = "index";
            }
        }

        if(mBinderActivityAdapter.IsWide() == false){
            mTextviewPageCount.setText(pageNumStr1);
            mTextviewPageCountLeft.setText("");
            mTextviewPageCountRight.setText("");
            return;
        }

        mTextviewPageCount.setText("-");
        boolean IsReverse = mBinderActivityAdapter.IsReverse();
        // At the edges of a spread the single page sits on the side where the book starts or ends.
        if((IsReverse == false && position == 0) || (IsReverse == true && position == endPage - 1)){
            mTextviewPageCountLeft.setText("");
            mTextviewPageCountRight.setText(pageNumStr1);
        }else if((IsReverse == true && position == 0) || (IsReverse == false && position == endPage - 1)){
            mTextviewPageCountLeft.setText(pageNumStr1);
            mTextviewPageCountRight.setText("");
        }else {
            String pageNumStr2 = "";
            ViewPage vp2 = mBinderActivityAdapter.getPageInfo(position+1);
            if(vp2 != null){
                int pageNum2 = vp2.getDispPageNum();
                if(pageNum2 > 0){
                    pageNumStr2 = String.valueOf(pageNum2);
                }else{
                    pageNumStr2 = "index";
                }
            }
            if(IsReverse){
                mTextviewPageCountLeft.setText(pageNumStr2);
                mTextviewPageCountRight.setText(pageNumStr1);
            }else{
                mTextviewPageCountLeft.setText(pageNumStr1);
                mTextviewPageCountRight.setText(pageNumStr2);
            }
        }

    }

    /*
     * 現在のページとシークバーの位置を設定
     *
     */
	private void setPageCount(int position) {
		// Example: scale 100, position 3 gives 300; in reverse reading the bar runs the other way
		// and shows 1000 - 300 = 700.
		int seeqPos = Math.round((float)position * mSeekScale);
		if(mBinderActivityAdapter.IsReverse()){
			seeqPos = SEEKRESOLN - seeqPos;
		}
		mSseekbar.setProgress(seeqPos);

        setPageCountText(position);
	}

    /*
     * ﾃｷｽﾄｺﾝﾄﾛｰﾙとｼｰｸﾊﾞｰの表示/非表示
     *
     */
	private void setSseekbarVisibility(boolean isSeekbarShow) {
		// ページ情報表示のみ扱う。イメージファイル単体の場合は除く
		if (mBinderActivityAdapter.IsDataTypeImagePath() == false) {
			// The method does nothing for single image files, so the GONE set in onCreate is never
			// replaced by VISIBLE or INVISIBLE.
			if(isSeekbarShow){
				mTextviewPageCount.setVisibility(View.VISIBLE);
                mTextviewPageCountLeft.setVisibility(View.VISIBLE);
                mTextviewPageCountRight.setVisibility(View.VISIBLE);
                mTextviewPageEndLeft.setVisibility(View.VISIBLE);
                mTextviewPageEndRight.setVisibility(View.VISIBLE);
				mSseekbar.setVisibility(View.VISIBLE);
				mLinearSeekFrame.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE keeps the views' space, so the page area does not change size when the
				// bars are toggled.
				mTextviewPageCount.setVisibility(View.INVISIBLE);
                mTextviewPageCountLeft.setVisibility(View.INVISIBLE);
                mTextviewPageCountRight.setVisibility(View.INVISIBLE);
                mTextviewPageEndLeft.setVisibility(View.INVISIBLE);
                mTextviewPageEndRight.setVisibility(View.INVISIBLE);
				mSseekbar.setVisibility(View.INVISIBLE);
				mLinearSeekFrame.setVisibility(View.INVISIBLE);
			}
		}
	}

    /*
     * 見開き状態チェック
     *
     */
    private AlertDialog.Builder checkSpreadView(){
        // Always returns a builder, unlike the other checks; spread view is read-only for markers
        // and comments, and the OK button only closes the dialog.
        return new AlertDialog.Builder(this).setMessage(getText(R.string.SetDataToSpreadViewErrorMsg))
                .setPositiveButton(getText(R.string.OKAnswer), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /*
     * マーカーやコメント操作前の目次情報チェック
     *
     */
    private AlertDialog.Builder checkIndexPageByMarkerComment(){
        // Returns null when the current page is not an index page, letting the caller go on; the
        // current page info must exist.
        ViewPage vp = mBinderActivityAdapter.getCurPageInfo();
        return !vp.isIndex() ? null :
            new AlertDialog.Builder(this).setMessage(getText(R.string.SetDataToIndexErrorMsg))
                    .setPositiveButton(getText(R.string.OKAnswer), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
    }

    /*
     * マーカーやコメント操作前の空き容量チェック
     *
     */
    private AlertDialog.Builder checkAvailableByMarkerComment(){
        // Returns null when there is enough free space, otherwise a dialog saying the disk is
        // full.
        return (CommonUtil.isAvailableSpace(this)) ? null :
            new AlertDialog.Builder(this).setMessage(
                    getText(R.string.ExecuteDuringDiskFull))
                    .setPositiveButton(getText(R.string.OKAnswer), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
    }

    /*
     * ﾏｰｶｰ系ﾎﾞﾀﾝ表示/非表示
     *
     */
    private void setImageButtonVisibility(boolean isSeekbarShow) {
        // Buttons are shown only when the bars are requested, the data is a binder, the current
        // page info exists and the position is not negative; otherwise all three are hidden.
        int pos = mBinderActivityAdapter.getCurrentPos();
        ViewPage vp = mBinderActivityAdapter.getCurPageInfo();
        if (isSeekbarShow && mBinderActivityAdapter.IsDataTypeBinderId() && vp != null && pos >= 0) {
            // ﾏｰｶｰはバインダーファイルのみ有効
            mImageMarker.setVisibility(View.VISIBLE);

            // コメント追加ボタンとコメントアイコンの制御（見開き時は非表示）
            if (vp.isBinderMemo() && !mBinderActivityAdapter.IsWide()) {
                mImageComment.setVisibility(View.VISIBLE);
                mImageCommentNone.setVisibility(View.INVISIBLE);
            } else {
                mImageComment.setVisibility(View.INVISIBLE);
                mImageCommentNone.setVisibility(View.VISIBLE);
            }
        } else {
            mImageMarker.setVisibility(View.INVISIBLE);
            mImageComment.setVisibility(View.INVISIBLE);
            mImageCommentNone.setVisibility(View.INVISIBLE);
        }
    }

	/**
	 * オプションメニュー生成
	 *
	 * @param menu
	 */
	private boolean createOptionMenu(Menu menu) {
		// The menu is stored so onRadioDialogSelected can update the spread icon later. One of
		// three menus is inflated: marker editing takes priority over comment editing, and the
		// normal menu hides the content, spread and rotate items for non-binder data.
		mMenu = menu;
		PageView pv = (PageView) mSwitcher.getCurrentView().findViewById(R.id.img0);
		if (pv.isMarkerEdit()) {
			getMenuInflater().inflate(R.menu.menu_activity_binder_viewer_marker, menu);
		} else if (mCommentLayout.getVisibility() == View.VISIBLE) {
			getMenuInflater().inflate(R.menu.menu_activity_binder_viewer_pagecomment, menu);
		} else {
			getMenuInflater().inflate(R.menu.menu_activity_binder_viewer, menu);

			MenuItem itemDispModeSpread = menu.findItem(R.id.menu_spread);
			MenuItem itemDispModeRotateL = menu.findItem(R.id.menu_page_rotate_l);
			MenuItem itemDispModeRotateR = menu.findItem(R.id.menu_page_rotate_r);

			if (mBinderActivityAdapter.IsDataTypeBinderId() == false) {
				MenuItem item = menu.findItem(R.id.menu_content);
				item.setVisible(false);

				itemDispModeSpread.setVisible(false);
				itemDispModeRotateL.setVisible(false);
				itemDispModeRotateR.setVisible(false);
            }else{
	            // 見開きアイコン
	            setMenuIconDispModeSpread(itemDispModeSpread);
            }
        }

		return true;
	}

    /**
     * Starts the viewer with the type and id that onCreate reads back from the Intent.
     */
    public static void open(Activity activity, int type, String id){
		Intent intent = new Intent(activity, ImageSwitcherActivity.class);
        intent.putExtra(INTENTPARAM_DATATYPE, type);
        intent.putExtra(INTENTPARAM_DATAID, id);
        activity.startActivity(intent);
    }

	/**
	 * Carried from one activity instance to the next across a configuration change.
	 */
	private static final class RetainInstance {
		BinderActivityAdapter baa;
        int		displayMode;
		boolean isCommentEditing;
	}

    /**
     * Picks the child layout from the rotation bits, using the spread variant only when the spread
     * bit is ON and the configuration is landscape, the same test setDispMode uses for wide mode.
     * Returns null once the activity has been collected.
     */
    private static final class SwitcherChildMaker implements ViewSwitcher.ViewFactory{
        private WeakReference<ImageSwitcherActivity> mWeakRefIsa;

        public SwitcherChildMaker(ImageSwitcherActivity isa){
            mWeakRefIsa = new WeakReference<ImageSwitcherActivity>(isa);
        }

        @Override public View makeView() {
            ImageSwitcherActivity isa = mWeakRefIsa.get();
            View v;
            if(isa == null){
                v = null;
            }else{
                LayoutInflater inflater = isa.getLayoutInflater();
                //mSwitcherはFrameLayout
                switch (isa.mDisplayMode & DISPMODE_ROTATE_MASK) {
                // Example: mode 1 in landscape inflates the 90-degree spread layout, while mode 1
                // in portrait or mode 5 anywhere inflates the 90-degree single layout.
                case DISPMODE_ROTATE_090:
                    if ((isa.mDisplayMode & DISPMODE_SPREAD_MASK) == DISPMODE_SPREAD_ON && isa.mConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        v = inflater.inflate(R.layout.switcher_child_spread_090, isa.mSwitcher, false);
                    } else {
                        v = inflater.inflate(R.layout.switcher_child_single_090, isa.mSwitcher, false);
                    }
                    break;
                case DISPMODE_ROTATE_180:
                    if ((isa.mDisplayMode & DISPMODE_SPREAD_MASK) == DISPMODE_SPREAD_ON && isa.mConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        v = inflater.inflate(R.layout.switcher_child_spread_180, isa.mSwitcher, false);
                    } else {
                        v = inflater.inflate(R.layout.switcher_child_single_180, isa.mSwitcher, false);
                    }
                    break;
                case DISPMODE_ROTATE_270:
                    if ((isa.mDisplayMode & DISPMODE_SPREAD_MASK) == DISPMODE_SPREAD_ON && isa.mConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        v = inflater.inflate(R.layout.switcher_child_spread_270, isa.mSwitcher, false);
                    } else {
                        v = inflater.inflate(R.layout.switcher_child_single_270, isa.mSwitcher, false);
                    }
                    break;
                // Rotation index 0.
                default:
                    if ((isa.mDisplayMode & DISPMODE_SPREAD_MASK) == DISPMODE_SPREAD_ON && isa.mConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        v = inflater.inflate(R.layout.switcher_child_spread_000, isa.mSwitcher, false);
                    } else {
                        v = inflater.inflate(R.layout.switcher_child_single_000, isa.mSwitcher, false);
                    }
                    break;
                }
                // Gestures are attached only when the inflated root is exactly a FloatLayout;
                // onDestroy removes them with the same test.
                if(v.getClass() == FloatLayout.class){
                    FloatLayout fl = (FloatLayout) v;
                    fl.setOnGestureListener(isa.mGestureListener);
                }
            }
            return v;
        }
    }

    /**
     * When an animated flip ends, the view that slid out is the switcher's hidden one: this
     * releases the update lock on the pages now shown, set by setNextPageImage, and clears the
     * models of the hidden child so it holds no images until it is filled again.
     */
    private static final class SlideAnimeListener implements Animation.AnimationListener{
        private WeakReference<ImageSwitcherActivity> mWeakRefIsa;

        public SlideAnimeListener(ImageSwitcherActivity isa){
            mWeakRefIsa = new WeakReference<ImageSwitcherActivity>(isa);
        }

        @Override public void onAnimationStart(Animation animation) {
        }

        @Override public void onAnimationRepeat(Animation animation) {
        }

        @Override public void onAnimationEnd(Animation animation) {
            ImageSwitcherActivity isa = mWeakRefIsa.get();
            if(isa != null){
                // アニメーションが終了したタイミングでDisplay可(mCutLock = false)にする

                FloatLayout fl = (FloatLayout)isa.mSwitcher.getNextView();
                // The listener does nothing when the switcher has no hidden child.
                if(fl != null){
                    View curView = isa.mSwitcher.getCurrentView();
                    PageView curPv0 = (PageView) curView.findViewById(R.id.img0);
                    curPv0.setCutUpdateLock(false);
                    if(isa.mIsSpread){
                        PageView curPv1 = (PageView) curView.findViewById(R.id.img1);
                        curPv1.setCutUpdateLock(false);
                    }

                    View nextView = isa.mSwitcher.getNextView();
                    PageView nextPv0 = (PageView) nextView.findViewById(R.id.img0);
                    // Emptied so setNextPageImage or onUpdatePage starts the next fill from a
                    // blank view.
                    nextPv0.setModel(null);
                    if(isa.mIsSpread){
                        PageView nextPv1 = (PageView) nextView.findViewById(R.id.img1);
                        nextPv1.setModel(null);
                    }
                }
            }
        }
    }

    /**
     * Dragging only previews the target page's numbers and title; the actual jump happens on
     * release. Progress becomes a position by reversing if needed and dividing by mSeekScale, then
     * assumptionPos maps it to a shown position. Example with scale 100: 349 gives round(3.49) =
     * 3; reversed, 1000 - 349 = 651 gives 7.
     */
    private static final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener{
        private WeakReference<ImageSwitcherActivity> mWeakRefIsa;

        public SeekBarChangeListener(ImageSwitcherActivity isa){
            mWeakRefIsa = new WeakReference<ImageSwitcherActivity>(isa);
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
            ImageSwitcherActivity isa = mWeakRefIsa.get();
			// Changes made by setPageCount through setProgress are not from the user and are
			// ignored, so setting the bar cannot start another preview; nothing happens before
			// pages have loaded.
			if (isa != null && fromUser && isa.mBinderActivityAdapter.getEndPos() >= 0) {
				if (progress >= 0 && progress <= SEEKRESOLN) {
					// mSeekScale is a float, so the division is done in floating point before
					// rounding.
					int seekPos = Math.round(((isa.mBinderActivityAdapter.IsReverse() ? SEEKRESOLN - progress : progress)/ isa.mSeekScale));
                    int newPos = isa.mBinderActivityAdapter.assumptionPos(seekPos);
					// テキスト情報のみを変更
                    isa.setPageCountText(newPos);
                    // タイトルも変更
                    isa.setFileNameTitle(newPos);
				}
			}
		}

        /**
         * On release the page really moves; if the adapter reports no move, nothing is redrawn.
         */
        @Override public void onStopTrackingTouch(SeekBar seekbar) {
            ImageSwitcherActivity isa = mWeakRefIsa.get();
            if(isa != null){
                // シーク位置に対応するページへ移動
                int i = seekbar.getProgress();
                if(isa.mBinderActivityAdapter.IsReverse()){
                    i = SEEKRESOLN - i;
                }
                int seekPos = Math.round((float) (i) / isa.mSeekScale);
                int newPos = isa.mBinderActivityAdapter.assumptionPos(seekPos);
                isa.showJump(newPos);
            }
        }
    }

    /**
     * One instance serves both switcher children; mBarStateHided starts false, meaning the bars
     * are visible, and flips on each centre tap.
     */
    private static final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private WeakReference<ImageSwitcherActivity> mWeakRefIsa;
        private boolean     mBarStateHided;

        public GestureListener(ImageSwitcherActivity isa){
            mWeakRefIsa = new WeakReference<ImageSwitcherActivity>(isa);
        }

        /**
         * Only horizontal flings count: vertical-dominant ones get 0 and fail the 250 px/s
         * threshold. A leftward fling (negative velocity) goes to the next page, and reverse
         * reading flips the sign. Example: vx -800, vy 100 gives next, or previous when reversed;
         * vx 200 is too slow and returns false.
         */
        @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            ImageSwitcherActivity isa = mWeakRefIsa.get();
            if(isa == null){
                return false;
            }

            // X方向に特定の速度以上でないとだめ
			float absX = Math.abs(velocityX);
			float absY = Math.abs(velocityY);
			float val = absX > absY ? velocityX : 0;
			if (val > FLICK_THRESHOLD || val < -FLICK_THRESHOLD) {
				if (isa.mBinderActivityAdapter.IsReverse()) {
					val = val * -1;
				}
				if (val < 0) {
					isa.showNext();
				} else {
	                // 前ページに移動
					isa.showPrevious();
				}
				return true;
			}
			return false;
		}

        /**
         * The edge zones are TAP_THRESHOLD density-independent pixels: at density 2.0 that is 200
         * px, so on a 1080 px wide screen a tap below x 200 goes back, above 880 goes forward
         * (swapped in reverse reading) and anything between toggles the bars.
         */
        @Override public boolean onSingleTapConfirmed(MotionEvent e) {
            ImageSwitcherActivity isa = mWeakRefIsa.get();
            if(isa == null){
                return false;
            }

			float threshold = TAP_THRESHOLD * isa.mMetrics.density;
			int displayLength = isa.mMetrics.widthPixels;
			float tapPoint = e.getX();

           	if (tapPoint < threshold) {
                // 前ページに移動
           		if (isa.mBinderActivityAdapter.IsReverse()) {
                    // 次のページに
					isa.showNext();
				} else {
					isa.showPrevious();
				}
            } else if (tapPoint > displayLength - threshold) {
                // 次ページに移動
            	if (isa.mBinderActivityAdapter.IsReverse()) {
                    // 前のページに移動
					isa.showPrevious();
				} else {
					isa.showNext();
				}
            } else {
                // The new state decides whether bars and buttons are hidden or shown.
                mBarStateHided = !mBarStateHided;
                if (mBarStateHided) {
                    BuildExt.setActionBarVisibility(isa, false);
                    // Low profile dims the system bars while the viewer bars are hidden.
                    BuildExt.setSystemUiVisibility(isa.getWindow(), View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    isa.setSseekbarVisibility(false);		// ｼｰｸﾊﾞｰとテキスト情報
                    isa.setImageButtonVisibility(false);	// ﾏｰｶｰ系ﾎﾞﾀﾝ
                }else{
                    BuildExt.setActionBarVisibility(isa, true);
                    BuildExt.setSystemUiVisibility(isa.getWindow(), View.SYSTEM_UI_FLAG_VISIBLE);
                    isa.setSseekbarVisibility(true);		// ｼｰｸﾊﾞｰとテキスト情報
                    isa.setImageButtonVisibility(true);	// ﾏｰｶｰ系ﾎﾞﾀﾝ
                }
            }

			// Every confirmed single tap is consumed.
			return true;
		}
	}

    /**
     * Checks run in order: spread view refuses, then an index page refuses, then low disk space
     * refuses; only when all pass does marker editing start on the current child's first page
     * view. One MarkerEditChangeListener is created per click listener and reused on every start.
     */
    private static final class ImageMarkerClickListener implements View.OnClickListener  {
        private WeakReference<ImageSwitcherActivity> mWeakRefIsa;
		private MarkerEditChangeListener mOnMarkerEditChangeListener;

        public ImageMarkerClickListener(ImageSwitcherActivity isa){
            mWeakRefIsa = new WeakReference<ImageSwitcherActivity>(isa);
			mOnMarkerEditChangeListener = new MarkerEditChangeListener(isa);
        }

        @Override public void onClick(View v) {
            ImageSwitcherActivity isa = mWeakRefIsa.get();
            if(isa == null){
                return;
            }

			if (isa.mIsSpread) {
				// 見開き時はREADONLY
				isa.checkSpreadView().show();
                return;
			} else {
                AlertDialog.Builder errDlg;
                errDlg = isa.checkIndexPageByMarkerComment();
                if(errDlg != null){
                    errDlg.show();
                    return;
                }

                errDlg = isa.checkAvailableByMarkerComment();
                if(errDlg != null){
                    errDlg.show();
                    return;
                }

                PageView pv = (PageView) isa.mSwitcher.getCurrentView().findViewById(R.id.img0);
				pv.setOnMarkerEditChangeListener(mOnMarkerEditChangeListener);
				pv.startMarkerEdit();
			}
		}
	}

    /**
     * Ends marker editing on the current child's first page view.
     */
    private static final class ImageMarkerEndClickListener implements View.OnClickListener{
        private WeakReference<ImageSwitcherActivity> mWeakRefIsa;

        public ImageMarkerEndClickListener(ImageSwitcherActivity isa){
            mWeakRefIsa = new WeakReference<ImageSwitcherActivity>(isa);
        }

        @Override public void onClick(View v) {
            ImageSwitcherActivity isa = mWeakRefIsa.get();
            if(isa == null){
                return;
            }

			PageView pv = (PageView) isa.mSwitcher.getCurrentView().findViewById(R.id.img0);
			pv.endMarkerEdit();
		}
	}

    /**
     * Hides bars and buttons while a marker is being edited and restores them afterwards. From
     * Honeycomb on the menu is rebuilt so createOptionMenu inflates the marker menu, and the title
     * and home buttons change; earlier versions show or hide a marker button bar instead.
     */
    private static final class MarkerEditChangeListener implements PageView.OnMarkerEditChangeListener {
        private WeakReference<ImageSwitcherActivity> mWeakRefIsa;

        public MarkerEditChangeListener(ImageSwitcherActivity isa){
            mWeakRefIsa = new WeakReference<ImageSwitcherActivity>(isa);
        }

		@Override
		public void onStartEdit() {
            ImageSwitcherActivity isa = mWeakRefIsa.get();
            if(isa == null){
                return;
            }

			// The content window is cleared when editing starts, as it is when the comment panel
			// opens.
			isa.mContentWindow.clear();

			isa.setSseekbarVisibility(false);		// ｼｰｸﾊﾞｰとテキスト情報
			isa.setImageButtonVisibility(false);	// ﾏｰｶｰ系ﾎﾞﾀﾝ

			if (BuildExt.isAboveHoneyComb()) {
				BuildExt.invalidateOptionsMenu(isa);
				BuildExt.setTitle(isa, isa.getString(R.string.EditMarker));
                BuildExt.setDisplayShowHomeEnabled(isa, false);
                BuildExt.setDisplayHomeAsUpEnabled(isa, false);
            } else {
                isa.findViewById(R.id.markerbuttonBar).setVisibility(View.VISIBLE);
            }
		}

		@Override
		public void onEndEdit() {
            ImageSwitcherActivity isa = mWeakRefIsa.get();
            if(isa == null){
                return;
            }

			isa.setSseekbarVisibility(true);		// ｼｰｸﾊﾞｰとテキスト情報
			isa.setImageButtonVisibility(true);	// ﾏｰｶｰ系ﾎﾞﾀﾝ

            if (BuildExt.isAboveHoneyComb()) {
				BuildExt.invalidateOptionsMenu(isa);
				// The title is taken from the current page info directly, so a caption chosen in
				// the content window is not restored.
				BuildExt.setTitle(isa, isa.mBinderActivityAdapter.getCurPageInfo().getTitle());
                BuildExt.setDisplayShowHomeEnabled(isa, true);
                BuildExt.setDisplayHomeAsUpEnabled(isa, true);
            } else {
                isa.findViewById(R.id.markerbuttonBar).setVisibility(View.GONE);
            }
		}
	}

    /**
     * Index entries store 1-based page numbers, so 5 becomes position 4; in spread an index entry
     * moves one further, to 5. The caption is remembered only after the jump, because the jump's
     * own title update compares with the previous remembered position and clears it; the final
     * setFileNameTitle then shows the caption.
     */
    private static final class ContentItemClickListener implements AdapterView.OnItemClickListener{
        private WeakReference<ImageSwitcherActivity> mWeakRefIsa;

        public ContentItemClickListener(ImageSwitcherActivity isa){
            mWeakRefIsa = new WeakReference<ImageSwitcherActivity>(isa);
        }

        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ImageSwitcherActivity isa = mWeakRefIsa.get();
            if(isa == null){
                return;
            }

	        ViewIndex index = isa.mContentWindow.getValue(position);
	        int newPosition = index.getPageNum() - 1;
	        // 実際のページが表示されるポジションに変更（見開きで目次ページの場合は+1）
	        if(isa.mIsSpread && index.getDispPageNum() <= 0){
	        	newPosition++;
	        }
	        isa.showJumpIncludingExclusion(newPosition);

	        isa.mContentWindow.dismiss();

	        isa.mMultiIndexPosition = newPosition;
	        isa.mMultiIndexCaption = index.getCaption();
	        isa.setFileNameTitle(newPosition);
        }
	}


	/**
	 * Shared by both comment buttons; runs the same checks as the marker button, then opens the
	 * panel for the current page with the data id, page id and position.
	 */
	private static final class ImageCommentClickListener implements View.OnClickListener{
        private WeakReference<ImageSwitcherActivity> mWeakRefIsa;

        public ImageCommentClickListener(ImageSwitcherActivity isa){
            mWeakRefIsa = new WeakReference<ImageSwitcherActivity>(isa);
        }

        @Override public void onClick(View v) {
            ImageSwitcherActivity isa = mWeakRefIsa.get();
            if(isa == null){
                return;
            }

            if (isa.mIsSpread) {
                // 見開き時はREADONLY
                isa.checkSpreadView().show();
            } else{
                AlertDialog.Builder errDlg;
                errDlg = isa.checkIndexPageByMarkerComment();
                if(errDlg != null){
                    errDlg.show();
                    return;
                }

                errDlg = isa.checkAvailableByMarkerComment();
                if(errDlg != null){
                    errDlg.show();
                    return;
                }

                int pagePosition = isa.mBinderActivityAdapter.getCurrentPos();
                ViewPage vp = isa.mBinderActivityAdapter.getPageInfo(pagePosition);
                isa.mCommentLayout.show(isa.mBinderActivityAdapter.getDataId(), vp.getId(), pagePosition, isa);
            }
        }
    }

    /**
     * Keeps the screen in step with the comment panel; the memo flag of the page is updated from
     * the position the panel reports, not from the current position.
     */
    private static final class CommentShowChangeListener implements PageCommentLayout.OnShowChangeListener{
        private WeakReference<ImageSwitcherActivity> mWeakRefIsa;

        public CommentShowChangeListener(ImageSwitcherActivity isa){
            mWeakRefIsa = new WeakReference<ImageSwitcherActivity>(isa);
        }

        @Override public void onShow() {
            ImageSwitcherActivity isa = mWeakRefIsa.get();
            if(isa == null){
                return;
            }

            isa.mContentWindow.clear();
            isa.setSseekbarVisibility(false);		// ｼｰｸﾊﾞｰとテキスト情報
            isa.setImageButtonVisibility(false);	// ﾏｰｶｰ系ﾎﾞﾀﾝ

            // Touch handling on the shown child is turned off so gestures cannot turn the page
            // while a comment is open; onHide turns it back on.
            FloatLayout fl = (FloatLayout)isa.mSwitcher.getCurrentView();
            fl.setTouchEventDisable(true);

            // Unlike the marker listener, the menu is rebuilt here on every API level.
            BuildExt.invalidateOptionsMenu(isa);
            if (BuildExt.isAboveHoneyComb()) {
            	BuildExt.setTitle(isa, isa.getString(R.string.EditPageMemo));
            }
            BuildExt.setDisplayShowHomeEnabled(isa, false);
            BuildExt.setDisplayHomeAsUpEnabled(isa, false);
        }

        @Override public void onHide(int pagePosition, boolean isCommentEmpty) {
            ImageSwitcherActivity isa = mWeakRefIsa.get();
            if(isa == null){
                return;
            }
            ViewPage vp = isa.mBinderActivityAdapter.getPageInfo(pagePosition);
            // A closed comment with text marks the page as having a memo; an empty one clears the
            // flag, and setImageButtonVisibility then chooses the icon from it.
            vp.setIsBinderMemo(!isCommentEmpty);

            isa.setSseekbarVisibility(true);		// ｼｰｸﾊﾞｰとテキスト情報
            isa.setImageButtonVisibility(true);	// ﾏｰｶｰ系ﾎﾞﾀﾝ

            FloatLayout fl = (FloatLayout)isa.mSwitcher.getCurrentView();
            fl.setTouchEventDisable(false);

            BuildExt.invalidateOptionsMenu(isa);

            if (BuildExt.isAboveHoneyComb()) {
                BuildExt.setTitle(isa, vp.getTitle());
            }
            BuildExt.setDisplayShowHomeEnabled(isa, true);
            BuildExt.setDisplayHomeAsUpEnabled(isa, true);
        }

        @Override public void onKeep(int pagePosition, boolean isCommentEmpty) {
            ImageSwitcherActivity isa = mWeakRefIsa.get();
            if(isa == null){
                return;
            }
            ViewPage vp = isa.mBinderActivityAdapter.getPageInfo(pagePosition);
            // Only the memo flag is updated when the panel is kept; bars, touch handling and the
            // menu stay as they are.
            vp.setIsBinderMemo(!isCommentEmpty);
        }
	}
}
