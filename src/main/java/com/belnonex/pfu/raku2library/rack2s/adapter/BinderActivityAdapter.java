/*
 * Loads page images for a page viewer on a background thread and hands them to the UI through a
 * sliding, reference-counted cache. Navigation calls go to CacheMng, which moves the current
 * position, shifts the cached window, releases evicted images and posts an update when a visible
 * page is already loaded. WorkerThread first loads the page list for a binder, a PDF memo or a
 * single image file. It then repeatedly asks CacheMng for the nearest unloaded position, decodes
 * it and stores it with setImgSet. Results reach DataListener as messages on the main looper;
 * resume starts a worker and pause stops it and empties the cache.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belnonex.pfu.raku2library.rack2s.accessor.CabinetAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.MemoAccessor;
import com.belnonex.pfu.raku2library.rack2s.activity.ImageSwitcherActivity;
import com.belnonex.pfu.raku2library.rack2s.bean.ViewPage;
import com.belnonex.pfu.raku2library.rack2s.bean.db.BinderInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.db.MemoInfo;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition;
import com.belnonex.pfu.raku2library.rack2s.lib.Pdf2JpegListener;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;
import com.belnonex.pfu.raku2library.rack2s.util.PageNumberMan;
import com.belnonex.pfu.raku2library.rack2s.util.PageView;
import com.belnonex.pfu.raku2library.rack2s.util.PdfToJpegWorker;
import com.belnonex.pfu.raku2library.rack2s.util.UIHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Owns one CacheMng and one ToMainHandler for its whole life and at most one WorkerThread, which
 * resume creates and pause drops; the worker writes the page-list and path fields below, and the
 * getters read them.
 */
public class BinderActivityAdapter {
	
	public static final String TAG = BinderActivityAdapter.class.getSimpleName();
	
	// データタイプ
	public static final int DATATYPE_NONE = 0;	// データがない
	public static final int DATATYPE_BINDER = 1;	// バインダー
	public static final int DATATYPE_MEMOPDF = 2;	// メモ・PDF
	public static final int DATATYPE_IMGFILE = 3;	// 画像ファイル
	
	// 見開きは CacheNumPage*2+1 発生しうる
	private static final int CACHE_ONE_SIDE_RESERVE = 2;
	/**
	 * Largest slot count calcSetCacheSize can produce: single view keeps 2 pages each side plus
	 * the current one (5), spread mode doubles it, so (2 * 2 + 1) * 2 = 10; every eviction list is
	 * sized to this too.
	 */
	private static final int MAX_CACHE_SIZE = (CACHE_ONE_SIDE_RESERVE * 2 + 1) * 2;
	
	private CacheMng mCacheMng;	// キャッシュマネージャー
	Context mAppContext;
	/**
	 * One of the DATATYPE_ constants; WorkerThread.run chooses its loading routine from it, and
	 * any other value only produces MSG_NO_DATA_INFO.
	 */
	int mDataType;
	/**
	 * Binder or memo id for those types; for DATATYPE_IMGFILE it is the image file path itself.
	 */
	String mDataId;
	/**
	 * Set by getBinderInfo or getMemoInfo; each page's file path is this string with the page's
	 * file name appended directly.
	 */
	String mPageImgPath;
	/**
	 * Binder pages whose display number is neither -1 nor -2; for a memo, every page.
	 */
	int mNoIndexPageCount;
	/**
	 * Indexed by the position that counts excluded pages; a worker started by a later resume
	 * reuses it, and it stays null for image files.
	 */
	List<ViewPage> mListPage;
	/**
	 * Built on the activity's main looper, so listener callbacks run there even though the worker
	 * sends the messages.
	 */
	ToMainHandler mToMainHandler;
	/**
	 * Non-null only between resume and pause.
	 */
	private WorkerThread mWorkerThread;
	
	/**
	 * Memo's PDF path, filled by getMemoInfo and handed to PdfToJpegWorker by runMemo.
	 */
	String mPdfFullPath;
	
	public BinderActivityAdapter(ImageSwitcherActivity context, int dataType, String dataId){
		mAppContext = context.getApplicationContext();
		mDataType = dataType;
		mDataId = dataId;
		mToMainHandler = new ToMainHandler(context.getMainLooper());
		// The cache manager shares this handler so it can post MSG_UPDATE_PAGE itself when a
		// visible page finishes loading.
		mCacheMng = new CacheMng(mToMainHandler);
	}
	
	public void resume(){
		// キャッシュ管理を作成
		Log.d(TAG, "resume");
		// Each resume starts a fresh thread; if mListPage is already set, the worker reuses it and
		// only resends the load messages.
		mWorkerThread = new WorkerThread(this, mCacheMng);
		mWorkerThread.start();
	}
	
	public void pause(){
		Log.d(TAG, "pause");
		// キャッシュ管理をクローズ
		if(mWorkerThread != null){
			// close cancels any decode in progress and wakes the worker, which then saves the last
			// read page for binders and memos.
			mWorkerThread.close();
			mWorkerThread = null;
		}
		// Releases every cached image, while position, spread and exclusion state stay in CacheMng
		// for the next resume.
		mCacheMng.clear();
	}
	
	//---------------------------------------------------------------------------------------
	// 見開き状態を設定
	// Arguments:
	//		isWide			見開き状態
	//---------------------------------------------------------------------------------------
	public void setIsWide(boolean isWide){
		// 先に除外をクリアする
		if(mDataType == DATATYPE_BINDER){
			// Exclusion is switched only while spread mode is off: turning spread on disables
			// exclusion first, turning it off leaves spread first and then enables exclusion, so
			// binders use exclusion only in single-page view.
			if(isWide){
				mCacheMng.setUseExclude(!isWide);
				mCacheMng.setIsWide(isWide);
			}else{
				mCacheMng.setIsWide(isWide);
				mCacheMng.setUseExclude(!isWide);
			}
		}else{
			// Memos and image files never use exclusion, so only the spread mode changes.
			mCacheMng.setIsWide(isWide);
		}
		// A spread change can resize and empty the cache, so the worker is woken to refill it.
		wakeupCacheCheck();
	}
	
	//---------------------------------------------------------------------------------------
	// 画面の表示方向から見た「めくる方向」（右ひらき or 左ひらき） を設定する
	// Arguments:
	//		isReverse		   true：左ひらき，false:右ひらき
	//---------------------------------------------------------------------------------------
	public void setIsReverseByOppositeUi(boolean isReverse){
		// A change flips the current direction at once; while the flag stays set, later setInit
		// and setIsReverse calls have their argument inverted.
		mCacheMng.setIsReverseByOppositeUi(isReverse);
	}
	
	//---------------------------------------------------------------------------------------
	// OutOfMemory に備えて、メモリーを減らす状態に設定/解除 を行う
	// Arguments:
	//		isLowMemory			true / false
	//---------------------------------------------------------------------------------------
	public void setLowMemory(boolean isLowMemory){
		// Switching empties the cache and resizes it but does not wake the worker; makeImgSet also
		// calls this from the worker after an out-of-memory error, where the worker's own loop
		// refills the smaller cache.
		mCacheMng.setLowMemory(isLowMemory);
	}
	
	//---------------------------------------------------------------------------------------
	// ロウメモリー状態を取得する
	// Arguments:
	// Returns:
	//		true：lownemory / false：highmemory
	//---------------------------------------------------------------------------------------
	public boolean getLowMemory(){
		return mCacheMng.getLowMemory();
	}

	//---------------------------------------------------------------------------------------
	// データIDを取得
	// Arguments:
	// Returns:
	//		データID
	//---------------------------------------------------------------------------------------
	public String getDataId(){
		return mDataId;
	}
	
	//---------------------------------------------------------------------------------------
	// 現在のデータタイプを取得
	// Arguments:
	// Returns:
	//		データタイプ
	//---------------------------------------------------------------------------------------
	public int getDataType(){
		return mDataType;
	}
	
	//---------------------------------------------------------------------------------------
	// 現在のデータタイプがバインダーIDかを返す
	// Arguments:
	// Returns:
	//		バインダーIDの場合true / バインダーID以外の場合false
	//---------------------------------------------------------------------------------------
	public Boolean IsDataTypeBinderId(){
		return (mDataType == DATATYPE_BINDER ? true : false);
	}
	
	//---------------------------------------------------------------------------------------
	// 現在のデータタイプがメモーIDかを返す
	// Arguments:
	// Returns:
	//		メモーIDの場合true / メモーID以外の場合false
	//---------------------------------------------------------------------------------------
	public Boolean IsDataTypeMemoId(){
		return (mDataType == DATATYPE_MEMOPDF ? true : false);
	}
	
	//---------------------------------------------------------------------------------------
	// 現在のデータタイプがイメージパスかを返す
	// Arguments:
	// Returns:
	//		イメージパスの場合true / イメージパス以外の場合false
	//---------------------------------------------------------------------------------------
	public Boolean IsDataTypeImagePath(){
		return (mDataType == DATATYPE_IMGFILE ? true : false);
	}

	//---------------------------------------------------------------------------------------
	// 現在のページを取得
	// Arguments:
	// Returns:
	//		現在のページ
	//---------------------------------------------------------------------------------------
	public int getCurrentPage(){
		return mCacheMng.getCurPage();
	}
	
	//---------------------------------------------------------------------------------------
	// 現在のpositionを取得
	// Arguments:
	// Returns:
	//		現在のposition
	//---------------------------------------------------------------------------------------
	public int getCurrentPos(){
		return mCacheMng.getCurPos();
	}
	
	//---------------------------------------------------------------------------------------
	// 次頁へ移動。表示方向が右開きの場合は、次頁=進む、左開きの場合は、次頁=戻る になる
	// Arguments:
	// Returns:
	//		移動した場合true
	//---------------------------------------------------------------------------------------
	public boolean next(){
		// CacheMng.next moves the position, evicts images outside the new window and posts
		// MSG_UPDATE_PAGE if the new page is already cached.
		boolean isMoved = mCacheMng.next();
		wakeupCacheCheck();
		return isMoved;
	}

	//---------------------------------------------------------------------------------------
	// 前頁へ移動。表示方向が右開きの場合は、前頁=戻る、左開きの場合は、前頁=進む になる
	// Arguments:
	// Returns:
	//		移動した場合true
	//---------------------------------------------------------------------------------------
	public boolean previous(){
		boolean isMoved = mCacheMng.previous();
		wakeupCacheCheck();
		return isMoved;
	}
	
	//---------------------------------------------------------------------------------------
	// 指定ページへ移動。該当ページを表示可能な状態にする
	// Argumens:
	//		page_not_exclusion			指定ページ（除外ページを加味しない）
	// Returns:
	//---------------------------------------------------------------------------------------
	public boolean jumpPage(int page_not_exclusion){
		// CacheMng.jumpPage turns the 1-based page into position page - 1, so page 3 becomes
		// position 2.
		boolean isMoved = mCacheMng.jumpPage(page_not_exclusion);
		wakeupCacheCheck();
		return isMoved;
	}
	
	//---------------------------------------------------------------------------------------
	// 指定ポジションへ移動。該当ポジションを表示可能な状態にする
	// Argumens:
	//		position			指定ポジション
	// Returns:
	//---------------------------------------------------------------------------------------
	public boolean jumpPos(int position){
		boolean isMoved = mCacheMng.jumpPos(position);
		wakeupCacheCheck();
		return isMoved;
	}
	
	//---------------------------------------------------------------------------------------
	// 指定ポジション(除外ページを加味した値)へ移動。該当ポジションを表示可能な状態にする
	// Argumens:
	//		position			指定ポジション（除外ページを加味した値）
	// Returns:
	//---------------------------------------------------------------------------------------
	public boolean jumpPosIncludingExclusion(int position_ie){
		// The index is mapped into the current numbering first: with exclusion on and excluded
		// indices {0, 5}, index 7 becomes position 5.
		boolean isMoved = mCacheMng.jumpPosIncludingExclusion(position_ie);
		wakeupCacheCheck();
		return isMoved;
	}
	
	//---------------------------------------------------------------------------------------
	// 現在の表示画像がセットを取得（右開き、左開き設定に応じた裏表の２枚の画像となる）
	// Arguments:		None
	// Returns:			imgSet		see ImgSet
	//---------------------------------------------------------------------------------------
	public ImgSet getCurImgSet(){
		// Null until the current position's slot is loaded; the slot is the position modulo the
		// cache size.
		return mCacheMng.getCurImgSet();
	}
	
	//---------------------------------------------------------------------------------------
	// 現在の場合、表示左の画像セットを取得する
	// Arguments:
	// Returns:
	//---------------------------------------------------------------------------------------
	public ImgSet getCurLeftImgSet(){
		return mCacheMng.getCurLeftImgSet();
	}
	public ImgSet getCurRightImgSet(){
		return mCacheMng.getCurRightImgSet();
	}
	
	public ViewPage getCurPageInfo(){
		// mListPage is indexed with excluded pages counted, so the current position is converted
		// into that numbering.
		int posIe = mCacheMng.getCurPosIncludingExclusion();
		return getPageInfoIncludingExclusion(posIe);
	}
	
	public ViewPage getPageInfo(int pos){
		int posIe = mCacheMng.cnvPosToIncludingExclusionPos(pos);
		return getPageInfoIncludingExclusion(posIe);
	}
	
	public ViewPage getPageInfoIncludingExclusion(int posIe){
		// A local copy is used because the worker can assign mListPage at any time; null comes
		// back for negative, out-of-range or not-yet-loaded positions.
		final List<ViewPage> listPage = mListPage;
		return (posIe >= 0 && listPage != null && listPage.size() > posIe)?listPage.get(posIe):null;
	}
	
	public ViewPage getCurLeftPageInfo(){
		int posIe = mCacheMng.getCurLeftPosIncludingExclusion();
		return getPageInfoIncludingExclusion(posIe);
	}
	
	public ViewPage getCurRightPageInfo(){
		int posIe = mCacheMng.getCurRightPosIncludingExclusion();
		return getPageInfoIncludingExclusion(posIe);
	}
	
	public int assumptionPos(int moveNum){
		return mCacheMng.assumptionPos(moveNum);
	}

	public int getNoIndexPageCount(){
		return mNoIndexPageCount;
	}
	
	public int getEndPage(){
		return mCacheMng.getEndPage();
	}
	
	public int getEndPos(){
		return mCacheMng.getEndPos();
	}
	
	public boolean IsReverse(){
		return mCacheMng.IsReverse();
	}
	
	public boolean IsWide(){
		return mCacheMng.IsWide();
	}
	
	//---------------------------------------------------------------------------------------
	// 最後のnext()/previous() におけるpositionの移動方向を取得する
	// Arguments:	None
	// Returns:		true		右→左
	//				false		左→右
	//---------------------------------------------------------------------------------------
	public boolean IsMovedRightToLeft(){
		return mCacheMng.IsMovedRightToLeft();
	}

	public void setDataListener(DataListener listener){
		// The listener is held by the handler, so it can be replaced at any time, and messages
		// that arrive while it is null are dropped.
		mToMainHandler.setDataListener(listener);
	}
	
	private void wakeupCacheCheck(){
		// Does nothing between pause and resume; navigation then only moves positions, and the
		// next worker scans on its first pass anyway.
		if(mWorkerThread != null) mWorkerThread.check();
	}

	/**
	 * Called by ToMainHandler on the main looper, one method per message code.
	 */
	public static interface DataListener{
		public void onLoadDataInfo();
		public void onLoadPageList();
		public void onUpdatePage();
		public void onNoDataInfo();
		public void onNoPagePath();
	}
	
	/**
	 * One decoded page: a small preview bitmap plus either a region decoder for sharp
	 * sub-rectangles or the file path for full decodes. The cache holds one reference while the
	 * set sits in a slot, and Release frees the decoder and bitmap once the count reaches zero or
	 * below.
	 */
	public static class ImgSet implements PageView.PageModel{
		/**
		 * Set only when no region decoder could be created.
		 */
		String mImgFullPath;
		int mImgWidth;
		int mImgHeight;
		/**
		 * Preview decoded with calcSampleSize; a 2480 by 3508 scan gets sample size 8, about 310
		 * by 438 pixels.
		 */
		Bitmap mEarlyImages;
		BitmapRegionDecoder mRegionDecoder;
		String mPageId;
		/**
		 * Starts at 0; CacheMng.setImgSet adds the cache's reference when it stores the set.
		 */
		private final AtomicInteger mRefCount = new AtomicInteger(0);
		
		@Override
		public Bitmap getBaseImage(){
			return mEarlyImages;
		}
		
		@Override
		public int getWidth(){
			return mImgWidth;
		}
		
		@Override
		public int getHeight(){
			return mImgHeight;
		}
		
		@Override
		public boolean isSupportRegionDecode(){
			return mRegionDecoder != null;
		}
		
		@SuppressLint("NewApi")
		@Override
		public Bitmap decodeRegion(Rect rect, BitmapFactory.Options options){
			return (mRegionDecoder == null) ? null : mRegionDecoder.decodeRegion(rect, options);
		}
		
		@Override
		public Bitmap getImage(BitmapFactory.Options options){
			// Decodes the whole file on every call; the path is set only in the no-decoder case.
			return BitmapFactory.decodeFile(mImgFullPath, options);
		}
		
		@Override
		public void AddRef(){
			mRefCount.incrementAndGet();
		}
		
		@Override
		public void Release(){
			// A set that was never stored drops to -1 here, which also frees it, so an unstored
			// set is discarded with a single Release.
			final int ref = mRefCount.decrementAndGet();
			if(ref <= 0){
				if(mRegionDecoder != null){
					recycleBitmapRegionDecoder(mRegionDecoder);
					mRegionDecoder = null;
				}
				if(mEarlyImages != null){
					if(mEarlyImages.isRecycled() == false) mEarlyImages.recycle();
					mEarlyImages = null;
				}
			}
		}

		@Override
		public String getPageId(){
			return mPageId;
		}
	}

	/**
	 * PageNumberMan's position logic plus a ring of ImgSet slots for the window [mCacheFromPage,
	 * mCacheToPage] around the current position, where position p uses slot p % mCacheSize. State
	 * changes recompute the window under this object's lock and collect evicted sets in a local
	 * list; most release them after leaving the lock. The worker's needsLoadPos and setImgSet take
	 * the same lock.
	 */
	static class CacheMng extends PageNumberMan{
		/**
		 * Allocated at the largest size; only the first mCacheSize slots are used at a time.
		 */
		private final ImgSet[] mImgCache = new ImgSet[MAX_CACHE_SIZE];
		/**
		 * Pages kept on each side of the current one: 2, or 1 in low-memory mode, doubled in
		 * spread mode.
		 */
		private int mCacheOneSideSize = CACHE_ONE_SIDE_RESERVE;
		private int mCacheSize = cacheSize(mCacheOneSideSize);
		/**
		 * setInit sets these to MAX_VALUE and MIN_VALUE so the first window computation evicts
		 * nothing.
		 */
		private volatile int mCacheFromPage;
		private volatile int mCacheToPage;
		/**
		 * Offset where needsLoadPos resumes; reset to 0 whenever the window is recomputed or the
		 * cache cleared.
		 */
		private int mLoadPageHint;
		private boolean mIsReverseByOppositeUi;
		private boolean mLowMemory;
		// 一覧画像の除外機能（最初、最後を意味なくする機能）
		private boolean mUseExclude;
		// 除外機能を使う場合に、意味ないページを指定する
		private TreeSet<Integer> mExcludeSet = new TreeSet<Integer>();
		private ToMainHandler mToMainHandler;
		
		public CacheMng(ToMainHandler toMainHandler){
			mToMainHandler = toMainHandler;
		}
		
		@Override
		public void setInit(int endPage, boolean isWide, boolean isReverse){
			// Old images go first because the slots are about to mean positions of a new page
			// count.
			clear();
			// Exclusion restarts off; getBinderInfo turns it back on after recording the excluded
			// positions.
			mUseExclude = false;
			mExcludeSet.clear();
			if(mIsReverseByOppositeUi) isReverse = !isReverse;
			super.setInit(endPage, isWide, isReverse);
			// The size depends on the spread flag just given to super, so it is computed
			// afterwards.
			calcSetCacheSize();
			// With the sentinels both eviction loops in calcSetFromTo run zero times, which is why
			// a null eviction list is allowed here.
			mCacheFromPage = Integer.MAX_VALUE;
			mCacheToPage = Integer.MIN_VALUE;
			calcSetFromTo(null, 0);
		}
		
		@Override
		public void setEndPage(int endPage){
			final int curEnd = super.getEndPage();
			// Only shrinking proceeds: with end 20, setEndPage(15) continues while 20, 25 or -1
			// return at once.
			if((curEnd == endPage) || (endPage < 0) || (endPage > curEnd)) return;
			
			final ImgSet[] imgCache = mImgCache;
			final ImgSet[] delList = new ImgSet[MAX_CACHE_SIZE];
			final int delIdx;
			
			// cache clear
			{
				int localDelIdx = 0;
				synchronized(this){
					final int stop = endPage;
					// クリアするのは、新しい endpage 以降のものを必ず。（他はそのまま）
					for(int i = mCacheToPage; i > stop; i--){
						int idx = i % mCacheSize;
						ImgSet imgSet = imgCache[idx];
						if(imgSet != null){
							delList[localDelIdx++] = imgSet;
							imgCache[idx] = null;
						}
						mCacheToPage = i;
					}
					// calcSetFromTo clamps to getEndPos, so the new end is set before the window
					// is recomputed.
					super.setEndPage(endPage);
					localDelIdx = calcSetFromTo(delList, localDelIdx);
				}
				delIdx = localDelIdx;
			}
			
			// delList にあるものは ref が 1 になっているので、次手で必ずクローズされる
			releaseDelList(delList, delIdx);
			
			// 現在表示中のImage を先読み込みし終わったことを宣言する
			checkCurImageIsNotifiesUpdateMessage();
		}
		
		@Override
		public void setIsWide(boolean isWide){
			// Both the slot count and the position-to-slot mapping change, so the whole cache is
			// cleared rather than shifted.
			if(super.IsWide() != isWide){
				final ImgSet[] delList = new ImgSet[MAX_CACHE_SIZE];
				int delIdx = 0;
				
				// cache clear
				synchronized(this){
					// clear walks only the first mCacheSize slots, so it must run before
					// calcSetCacheSize; shrinking first would leave images in the upper slots
					// unreleased.
					clear();
					super.setIsWide(isWide);
					calcSetCacheSize();
					delIdx = calcSetFromTo(delList, delIdx);
				}
				
				// delList にあるものは ref が 1 になっているので、次手で必ずクローズされる
				releaseDelList(delList, delIdx);
			}
		}
		
		@Override
		public void setIsReverse(boolean isReverse){
			if(mIsReverseByOppositeUi) isReverse = !isReverse;
			super.setIsReverse(isReverse);
		}

		@Override
		public boolean next(){
			final ImgSet[] delList = new ImgSet[MAX_CACHE_SIZE];
			int delIdx = 0;
			
			// cache clear
			synchronized(this){
				// When super does not move, the window is unchanged, so nothing is evicted or
				// announced.
				boolean isMoved = super.next();
				if(isMoved == false) return false;
				delIdx = calcSetFromTo(delList, delIdx);
			}
			
			// delList にあるものは ref が 1 になっているので、次手で必ずクローズされる
			releaseDelList(delList, delIdx);
			
			// 現在表示中のImage を先読み込みし終わったことを宣言する
			checkCurImageIsNotifiesUpdateMessage();
			
			return true;
		}
		
		@Override
		public boolean previous(){
			final ImgSet[] delList = new ImgSet[MAX_CACHE_SIZE];
			int delIdx = 0;
			
			// cache clear
			synchronized(this){
				boolean isMoved = super.previous();
				if(isMoved == false) return false;
				delIdx = calcSetFromTo(delList, delIdx);
			}
			
			// delList にあるものは ref が 1 になっているので、次手で必ずクローズされる
			releaseDelList(delList, delIdx);
			
			// 現在表示中のImage を先読み込みし終わったことを宣言する
			checkCurImageIsNotifiesUpdateMessage();
			
			return true;
		}
		
		@Override
		public boolean jumpPage(int page){
			// Page 1 is position 0.
			return jumpPos(page - 1);
		}

		@Override
		public boolean jumpPos(int pos){
			final ImgSet[] delList = new ImgSet[MAX_CACHE_SIZE];
			int delIdx = 0;
			
			// cache clear
			synchronized(this){
				boolean isMoved = super.jumpPos(pos);
				if(isMoved == false) return false;
				delIdx = calcSetFromTo(delList, delIdx);
			}
			
			// delList にあるものは ref が 1 になっているので、次手で必ずクローズされる
			releaseDelList(delList, delIdx);
			
			// 現在表示中のImage を先読み込みし終わったことを宣言する
			checkCurImageIsNotifiesUpdateMessage();
			
			return true;
		}
		
		public boolean jumpPosIncludingExclusion(int pos_ie){
			int pos = cnvIncludingExclusionPosToPos(pos_ie);
			return jumpPos(pos);
		}
		
		//---------------------------------------------------------------------------------------
		// 画面の表示方向から見た「めくる方向」（右ひらき or 左ひらき） を設定する
		// Arguments:
		//		val					true：左ひらき，false:右ひらき
		// Returns:
		//		None
		//---------------------------------------------------------------------------------------
		public void setIsReverseByOppositeUi(boolean val){
			if(mIsReverseByOppositeUi != val){
				mIsReverseByOppositeUi = val;
				// Only the current direction flips here; the flag then makes setInit and
				// setIsReverse flip their arguments, keeping both paths consistent.
				super.setIsReverse(!super.IsReverse());
			}
		}
		
		//---------------------------------------------------------------------------------------
		// OutOfMemory に備えて、メモリーを減らす状態に設定/解除 を行う
		// Arguments:
		//		isLowMemory			true / false
		// Returns:
		//		None
		//---------------------------------------------------------------------------------------
		public void setLowMemory(boolean isLowMemory){
			if(mLowMemory != isLowMemory){
				// cache clear
				final ImgSet[] delList = new ImgSet[MAX_CACHE_SIZE];
				int delIdx = 0;
				synchronized(this){
					// Cleared while the old size is in effect so every used slot is released.
					clear();
					// Set before calcSetCacheSize, which then halves the reserve: 3 slots in
					// single view, 6 in spread.
					mLowMemory = isLowMemory;
					calcSetCacheSize();
					delIdx = calcSetFromTo(delList, delIdx);
				}
				
				// delList にあるものは ref が 1 になっているので、次手で必ずクローズされる
				releaseDelList(delList, delIdx);
			}
		}
		
		//---------------------------------------------------------------------------------------
		// ロウメモリー状態を取得する
		// Arguments:
		// Returns:
		//		true：lownemory / false：highmemory
		//---------------------------------------------------------------------------------------
		public boolean getLowMemory(){
			return mLowMemory;
		}

		public void addExcludePos(int pos){
			synchronized(this){
				// A duplicate index returns false and changes nothing.
				boolean result = mExcludeSet.add(pos);
				// While exclusion is off the index is only recorded; setUseExclude applies the
				// whole set later.
				if(result && mUseExclude){
					// Cached positions above the converted index now refer to the following page,
					// so they are dropped and the end shrinks by one.
					int cachePos = alwaysCnvIncludingExclusionPosToPos(pos);
					final ImgSet[] imgCache = mImgCache;
					final ImgSet[] delList = new ImgSet[MAX_CACHE_SIZE];
					int delIdx = 0;
					int i = mCacheToPage;
					while(i > cachePos){
						final int idx = i % mCacheSize;
						final ImgSet imgSet = imgCache[idx];
						if(imgSet != null){
							delList[delIdx++] = imgSet;
							imgCache[idx] = null;
						}
						i--;
					}
					super.setEndPage(super.getEndPage() - 1);
					delIdx = calcSetFromTo(delList, delIdx);
					
					// cleanup
					releaseDelList(delList, delIdx);
					checkCurImageIsNotifiesUpdateMessage();
				}
			}
		}

		public boolean setUseExclude(boolean enableExclude){
			boolean isCurPosChanged = false;
			if(mUseExclude != enableExclude){
				// cache clear
				final ImgSet[] delList = new ImgSet[MAX_CACHE_SIZE];
				int delIdx = 0;
				synchronized(this){
					// Read before any change: curPos is in the old numbering and the set size is
					// how far the end moves.
					final int curPos = super.getCurPos();
					final int curEnd = super.getEndPage();
					final int count = mExcludeSet.size();
					if(enableExclude){
						// Enabling maps the position before lowering the end; disabling raises the
						// end before mapping back, so the target never exceeds the end set at that
						// moment. With {0, 5} and 20 pages, enabling at position 7 jumps to 5 and
						// sets the end to 18.
						super.jumpPos(alwaysCnvIncludingExclusionPosToPos(curPos));
						super.setEndPage(curEnd - count);
					}else{
						super.setEndPage(curEnd + count);
						super.jumpPos(alwaysCnvPosToIncludingExclusionPos(curPos));
					}
					// Positions above the first excluded index refer to different pages in the two
					// numberings, so their cached images are dropped.
					if(mExcludeSet.isEmpty() == false){
						// clear cache after exclude
						final int firstExclude = mExcludeSet.first();
						// ここの途中にあることがかなりありうる
						for(int i = mCacheToPage; i > firstExclude; i--){
							final int idx = i % mCacheSize;
							ImgSet imgSet = mImgCache[idx];
							if(imgSet != null){
								delList[delIdx++] = imgSet;
								mImgCache[idx] = null;
							}
						}
					}
					mUseExclude = enableExclude;
					delIdx = calcSetFromTo(delList, delIdx);
				}
				
				// delList にあるものは ref が 1 になっているので、次手で必ずクローズされる
				releaseDelList(delList, delIdx);
				
				// 現在表示中のImage を先読み込みし終わったことを宣言する
				checkCurImageIsNotifiesUpdateMessage();
			}
			return isCurPosChanged;
		}
		
		public boolean IsUseExclude(){
			return mUseExclude;
		}
		
		public int getEndPosIncludingExclusion(){
			int pos = super.getEndPos();
			return cnvPosToIncludingExclusionPos(pos);
		}
		public int getCurPosIncludingExclusion(){
			int pos = super.getCurPos();
			return cnvPosToIncludingExclusionPos(pos);
		}
		public int getCurLeftPosIncludingExclusion(){
			int pos = super.getCurLeftPos();
			return cnvPosToIncludingExclusionPos(pos);
		}
		public int getCurRightPosIncludingExclusion(){
			int pos = super.getCurRightPos();
			return cnvPosToIncludingExclusionPos(pos);
		}
		public int cnvIncludingExclusionPosToPos(int pos_ie){
			// Identity while exclusion is off.
			return mUseExclude ? alwaysCnvIncludingExclusionPosToPos(pos_ie) : pos_ie;
		}
		public int cnvPosToIncludingExclusionPos(int pos){
			return mUseExclude ? alwaysCnvPosToIncludingExclusionPos(pos) : pos;
		}
		public boolean isExcludePos(int pos){
			return mExcludeSet.contains(pos);
		}
		
		public void clear(){
			final ImgSet[] imgCache = mImgCache;
			ImgSet imgSet;
			synchronized(this){
				// Only the slots of the current size are visited; callers that change the size
				// call this first.
				int i = mCacheSize;
				while(--i >= 0){
					imgSet = imgCache[i];
					if(imgSet != null){
						imgSet.Release();
						imgCache[i] = null;
					}
				}
				mLoadPageHint = 0;
			}
		}
		
		/**
		 * The returned set stays valid only while the cache holds it, unless the caller adds its
		 * own reference with AddRef.
		 */
		public synchronized ImgSet getCurImgSet(){
			final int pos = super.getCurPos();
			return (pos >= 0) ? mImgCache[pos % mCacheSize] : null;
		}
		
		public synchronized ImgSet getCurLeftImgSet(){
			final int pos = super.getCurLeftPos();
			return (pos >= 0) ? mImgCache[pos % mCacheSize] : null;
		}
		public synchronized ImgSet getCurRightImgSet(){
			final int pos = super.getCurRightPos();
			return (pos >= 0) ? mImgCache[pos % mCacheSize] : null;
		}

		int needsLoadPos(){
			synchronized(this){
				int i = super.getCurPos();
				int end = super.getEndPos();
				int p = mLoadPageHint;
				final int c = mCacheSize;
				// 現在位置から前後交互に未読み込みの位置を探す
				while(p < c){
					int j = (i + p);
					p *= -1;
					if(p >= 0) p++;
					// Positions before 0 or past the end are skipped but still advance the hint.
					if(j < 0 || j > end) continue;
					if(mImgCache[j % mCacheSize] == null){
						// The hint keeps the next offset, so a position whose load left the slot
						// empty is not tried again until the window is recomputed or the cache
						// cleared.
						mLoadPageHint = p;
						// Returned as an index into the page list, counting excluded pages.
						return cnvPosToIncludingExclusionPos(j);
					}
				}
				// With the hint at mCacheSize, later calls return -1 at once until the hint is
				// reset.
				mLoadPageHint = p;
			}
			return -1;
		}
		
		void setImgSet(int pos, ImgSet imgSet){
			synchronized(this){
				// The page-list index is converted back to a cache position.
				int cachePos = cnvIncludingExclusionPosToPos(pos);
				// Only positions still inside the window are stored, since navigation may have
				// moved it during decoding; anything else, null included, falls through.
				if(cachePos >= mCacheFromPage && cachePos <= mCacheToPage && imgSet != null){
					// This is the cache's reference; eviction drops it with Release.
					imgSet.AddRef();
					mImgCache[cachePos % mCacheSize] = imgSet;
					imgSet = null;
					if(mToMainHandler != null){
						// 表示位置のImage があたらしくコンプしたかどうかを先にチェックした後
						if(super.IsWide() == false){
							if(cachePos == super.getCurPos()){
								mToMainHandler.sendEmptyMessage(MSG_UPDATE_PAGE);
							}
						}else{
							if(cachePos == super.getCurLeftPos() || cachePos == super.getCurRightPos()){
								// 先読み終わったあたらしいpage がこの次手の表示ページに含まれるかチェックして、含まれていたら、コンプを宣言する
								mToMainHandler.sendEmptyMessage(MSG_UPDATE_PAGE);
							}
						}
					}
				}
			}
			// An unstored set still has count 0, so this Release frees its bitmap and decoder.
			if(imgSet != null){
				imgSet.Release();
			}
		}
		
		private void checkCurImageIsNotifiesUpdateMessage(){
			int i = super.getCurPos();
			// 先読み、最初、最後対応
			if(i != -1){
				// In spread mode the partner of position i is i + 1, except at the first and last
				// positions, which are checked by their own slot; if the slot is still empty,
				// setImgSet sends the update when the page arrives.
				if(i == 0 || super.IsWide() == false || i == super.getEndPos()){
					if(mImgCache[i % mCacheSize] != null){
						mToMainHandler.sendEmptyMessage(MSG_UPDATE_PAGE);
					}
				}else if(mImgCache[(i + 1) % mCacheSize] != null){
					mToMainHandler.sendEmptyMessage(MSG_UPDATE_PAGE);
				}
			}
		}
		
		private int calcSetFromTo(ImgSet[] delList, int delIdx){
			// The window moved, so the search restarts from the current page.
			mLoadPageHint = 0;
			final ImgSet[] imgCache = mImgCache;
			final int cacheSize = mCacheSize;
			final int cur = super.getCurPos();
			final int end = super.getEndPos();
			// At least cacheSize - 1 so the window stays full near the start, at most the last
			// position: with 5 slots and end 20, current 10 gives 12 and current 0 gives 4.
			final int newToPage = Math.min(end, Math.max(cacheSize - 1, cur + mCacheOneSideSize));
			
			// to
			for(int i = mCacheToPage; i > newToPage; i--){
				final int idx = i % cacheSize;
				final ImgSet imgSet = imgCache[idx];
				if(imgSet != null){
					delList[delIdx++] = imgSet;
					imgCache[idx] = null;
				}
			}
			mCacheToPage = newToPage;
			
			// Pulled back near the end to keep the window full: with 5 slots and end 20, current
			// 10 gives 8, window 8..12; current 20 gives 16.
			final int newFromPage = Math.max(0, Math.min(end - cacheSize + 1, cur - mCacheOneSideSize));
			
			// from
			for(int i = mCacheFromPage; i < newFromPage; i++){
				final int idx = i % cacheSize;
				ImgSet imgSet = imgCache[idx];
				if(imgSet != null){
					delList[delIdx++] = imgSet;
					imgCache[idx] = null;
				}
			}
			mCacheFromPage = newFromPage;
			
			return delIdx;
		}
		
		private void releaseDelList(ImgSet[] delList, int delIdx){
			// Every caller except addExcludePos runs this after leaving the lock.
			int i = delIdx;
			while(--i >= 0){
				ImgSet imgSet = delList[i];
				if(imgSet != null) imgSet.Release();
			}
		}
		
		private void calcSetCacheSize(){
			int reserve = CACHE_ONE_SIDE_RESERVE;
			// Unsigned shift halves the reserve: 2 becomes 1.
			if(mLowMemory) reserve = reserve >>> 1;
			int oneSideSize = cacheSize(reserve);
			// Spread doubles both: reserve 2 and size 5 become 4 and 10, or 2 and 6 in low-memory
			// mode.
			if(IsWide()){
				// 見開きは２倍
				reserve <<= 1;
				oneSideSize <<= 1;
			}
			mCacheOneSideSize = reserve;
			mCacheSize = oneSideSize;
		}

		/**
		 * Subtracts the excluded indices strictly below pos_ie. With {0, 5}: 7 becomes 5, and 5
		 * itself becomes 4, the same as 6.
		 */
		private int alwaysCnvIncludingExclusionPosToPos(int pos_ie){
			int h = 0;
			for(Integer pos: mExcludeSet){
				if(pos_ie <= pos) break;
				h++;
			}
			return pos_ie - h;
		}
		/**
		 * Steps over each excluded index at or below the running value. With {0, 5}: 4 becomes 5
		 * after skipping 0, then 6 after skipping 5.
		 */
		private int alwaysCnvPosToIncludingExclusionPos(int pos){
			for(Integer pos2: mExcludeSet){
				if(pos < pos2) break;
				pos++;
			}
			return pos;
		}
		
		/**
		 * Window width for a reserve: 2 gives 5, 1 gives 3.
		 */
		private static int cacheSize(int reserve){
			return (reserve * 2 + 1);
		}
	}
	
	/**
	 * Turns worker messages into DataListener calls on the given looper; an unknown message code
	 * raises AssertionError.
	 */
	static class ToMainHandler extends Handler{
		private DataListener mDataListener;
		public ToMainHandler(Looper looper){
			super(looper);
		}
		public void setDataListener(DataListener listener){
			mDataListener = listener;
		}
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case MSG_NO_DATA_INFO:
				if(mDataListener != null) mDataListener.onNoDataInfo();
				break;
			case MSG_LOAD_DATA_INFO:
				if(mDataListener != null) mDataListener.onLoadDataInfo();
				break;
			case MSG_NO_PAGE_PATH:
				if(mDataListener != null) mDataListener.onNoPagePath();
				break;
			case MSG_LOAD_PAGE_LIST:
				if(mDataListener != null) mDataListener.onLoadPageList();
				break;
			case MSG_UPDATE_PAGE:
				if(mDataListener != null) mDataListener.onUpdatePage();
				break;
			default:
				throw new AssertionError();
			}
		}
	}
	
	/**
	 * run picks a routine by data type, loads the page list, then fills the cache until close.
	 * check and close set a volatile flag and notify under this object's monitor, which the
	 * loading loops wait on.
	 */
	static class WorkerThread extends Thread{
		/**
		 * Shared by every decode on this thread, so close can cancel the decode in progress;
		 * makeImgSet checks mCancel afterwards.
		 */
		final BitmapFactory.Options mOptions = new BitmapFactory.Options();
		BinderActivityAdapter mBaa;
		CacheMng mCacheMng;
		/**
		 * Cleared by the worker before each scan, so a check arriving mid-scan causes one more
		 * pass.
		 */
		private volatile boolean mCheck;
		private volatile boolean mClose;
		
		WorkerThread(BinderActivityAdapter baa, CacheMng cacheMng){
			super(TAG);
			mBaa = baa;
			mCacheMng = cacheMng;
		}
		
		public synchronized void close(){
			if(mClose == false){
				mClose = true;
				mOptions.requestCancelDecode();
				notifyAll();
				// The loops use local copies, so a running scan is not disturbed; makeImgSet and
				// createThumb see null and skip their extra work.
				mCacheMng = null;
				mBaa = null;
			}
		}

		public synchronized void check(){
			mCheck = true;
			notifyAll();
		}
		
		@Override
		public void run(){
			BinderActivityAdapter baa = mBaa;
			if(baa == null) return;
			
			switch(baa.mDataType){
			case DATATYPE_BINDER:
				runBinder();
				break;
			case DATATYPE_MEMOPDF:
				runMemo();
				break;
			case DATATYPE_IMGFILE:
				runImage();
				break;
			default:
				// An unknown type ends the thread right after telling the UI.
				baa.mToMainHandler.sendEmptyMessage(MSG_NO_DATA_INFO);
				break;
			}
		}
		
		private void runBinder(){
			final BinderActivityAdapter baa = mBaa;
			final CacheMng cacheMng = mCacheMng;
			if(baa == null || cacheMng == null) return;
			
			final CabinetAccessor ca = CabinetAccessor.getInstance(baa.mAppContext);
			final List<ViewPage> listPage = getBinderInfo(ca);
			// Failures were already reported, or the binder has no pages; the thread ends without
			// saving a page.
			if(listPage == null) return;
			
			final String pageFolderPath = baa.mPageImgPath;
			final BitmapFactory.Options options = mOptions;
			final Rect intersectRect = new Rect();
			
			ImgSet imgSet;
			// Lets the first pass scan without waiting for a check.
			mCheck = true;
			while(mClose == false){
				synchronized(this){
					// check sets mCheck under this monitor, so testing it here before waiting
					// cannot miss a request; after waking, continue re-tests the flags.
					if(mClose || mCheck) { }
					else{
						try{
							wait();
						}catch(InterruptedException e){
							Log.w(TAG, "WorkerThread.wait()err:" + e.toString());
						}
						continue;
					}
				}
				
				mCheck = false;
				while(mClose == false){
					// The result indexes listPage directly, excluded pages counted.
					int pos = cacheMng.needsLoadPos();
					if(pos < 0) break;
					// 取り出す
					ViewPage vp = listPage.get(pos);
					String filePath = pageFolderPath + vp.getJpgFileName();
					String filePath_chg = CommonUtil.chgExtCloseFile(baa.mAppContext, filePath);
					// 取り出す
					imgSet = makeImgSet(filePath_chg, options, intersectRect, vp.getId());
					cacheMng.setImgSet(pos, imgSet);
				}
			}
			
			// Saved 1-based with excluded pages counted, the form getBinderInfo reads back.
			final int curPageIe = cacheMng.getCurPosIncludingExclusion() + 1;
			try{
				ca.updateBinderLastReadPageNumber(baa.mDataId, curPageIe);
			}catch(Raku2Exception e1){
				e1.printStackTrace();
			}
		}
		
		private void runMemo(){
			final BinderActivityAdapter baa = mBaa;
			final CacheMng cacheMng = mCacheMng;
			if(baa == null || cacheMng == null) return;

			final MemoAccessor ma = MemoAccessor.getInstance(baa.mAppContext);
			final List<ViewPage> listPage = getMemoInfo(ma);
			if(listPage == null) return;
			
			final String pageFolderPath = baa.mPageImgPath;
			final BitmapFactory.Options options = mOptions;
			final Rect intersectRect = new Rect();
			
			PdfToJpegWorker.PdfToJpegParam p2jParam = new PdfToJpegWorker.PdfToJpegParam();
			p2jParam.pdf = baa.mPdfFullPath;
			p2jParam.path = pageFolderPath;
			p2jParam.listener = new Pdf2JpegListener(){
				@Override
				public void processing(int page_no){ }
				
				@Override
				public void failed(int page_no, int rc){ }

				@Override
				public void completed(int page_no){
					// 完成したらすぐに見る
					final int pos = page_no - 1;
					final ViewPage vp = listPage.get(pos);
					final String filePath = pageFolderPath + vp.getJpgFileName();
					final ImgSet imgSet = makeImgSet(filePath, options, intersectRect, "");
					// setImgSet synchronizes on the cache, so it works from this callback as well
					// as from the loop below.
					cacheMng.setImgSet(pos, imgSet);
					// Page 1 also yields the memo thumbnail.
					if(pos == 0 && imgSet != null){
						createThumb(imgSet.getBaseImage(), ma);
					}
				}
			};
			final PdfToJpegWorker pdf2Jpeg = new PdfToJpegWorker(baa.mAppContext, p2jParam);
			try{
				ImgSet imgSet;
				do{
					mCheck = false;
					pdf2Jpeg.clearRequest();
					while(mClose == false){
						int pos = cacheMng.needsLoadPos();
						if(pos < 0) break;
						int page_no = pos;	// 0オリジンにする
						// + の人が先に要求されるので、それより前であるものは、処理済みという理屈になる
						final ViewPage vp = listPage.get(pos);
						final String filePath = pageFolderPath + vp.getJpgFileName();
						// An existing JPEG is decoded at once; a missing one is requested by
						// 1-based page number and cached by completed().
						if(IsFileExists(filePath)){
							imgSet = makeImgSet(filePath, options, intersectRect, "");
							cacheMng.setImgSet(pos, imgSet);
							if(page_no == 0 && imgSet != null){
								createThumb(imgSet.getBaseImage(), ma);
							}
						}else{
							page_no++;	// 1オリジンにする
							pdf2Jpeg.requestPage(page_no);
						}
					}
					// 変換スレッドを回す
					pdf2Jpeg.start();
					
					synchronized(this){
						// Waits for the next check or close; with no continue here, any wakeup
						// simply runs another pass.
						if(mClose || mCheck){ }
						else{
							try{
								wait();
							}catch(InterruptedException e){
								Log.w(TAG, "WorkerThread.wait()err:" + e.toString());
							}
						}
					}
				}while(mClose == false);
			}catch(Throwable e){
				// Any failure ends the loop; the converter is still closed and the page saved.
				Log.w(TAG, "runMemo err:" + e.toString());
			}finally{
				pdf2Jpeg.close();
			}
			
			// Memos have no exclusion, so the current page is saved as is; getMemoInfo passes it
			// back to jumpPage.
			final int curPage = cacheMng.getCurPage();
			try{
				ma.updateMemoLastReadPageNumber(baa.mDataId, curPage);
			}catch(Raku2Exception e1){
				e1.printStackTrace();
			}
		}
		
		final void createThumb(Bitmap baseImage, MemoAccessor ma){
			final BinderActivityAdapter baa = mBaa;
			if(baa == null) return;
			final String memoId = baa.getDataId();
			String thumbnailPath = CommonUtil.concat(File.separator, new CharSequence[] {
					ma.getMemoFilePath(memoId),
					memoId + ".jpg"
			});
			thumbnailPath = CommonUtil.chgExtCloseFile(baa.mAppContext, thumbnailPath);
			final File thumbFile = new File(thumbnailPath);
			// An existing thumbnail is never overwritten; otherwise the preview is scaled with
			// bounds 320 and 450 and written.
			if(thumbFile.exists() == false){
				Bitmap bitmap = UIHelper.ScaleBitmap(baseImage, 320, 450);
				try{
					UIHelper.writeToFile(baa.mAppContext, bitmap, Definition.THUMBNAILE_QUALITY, thumbFile);
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		
		private void runImage(){
			final BinderActivityAdapter baa = mBaa;
			final CacheMng cacheMng = mCacheMng;
			if(baa == null || cacheMng == null) return;
			
			final ToMainHandler toMainHandler = baa.mToMainHandler;
			// Sent before the file check, so a missing file yields MSG_LOAD_DATA_INFO then
			// MSG_NO_PAGE_PATH.
			toMainHandler.sendEmptyMessage(MSG_LOAD_DATA_INFO);
			final String filePath = baa.mDataId;
			if(IsFileExists(filePath) == false){
				toMainHandler.sendEmptyMessage(MSG_NO_PAGE_PATH);
				return;
			}

			cacheMng.setInit(1, false, false);
			toMainHandler.sendEmptyMessage(MSG_LOAD_PAGE_LIST);
			// Decoded once and the thread ends, so later checks do nothing and no page is saved.
			ImgSet imgSet = makeImgSet(filePath, mOptions, new Rect(), "");
			cacheMng.setImgSet(0, imgSet);
		}

		@Override
		protected void finalize() throws Throwable{
			super.finalize();
			// close is guarded by mClose, so a call after pause does nothing.
			close();
		}
		
		private List<ViewPage> getBinderInfo(final CabinetAccessor ca){
			final BinderActivityAdapter baa = mBaa;
			final CacheMng cacheMng = mCacheMng;
			if(baa == null || cacheMng == null) return null;

			final ToMainHandler toMainHandler = baa.mToMainHandler;
			// A list from an earlier worker is reused, with both load messages resent so the UI
			// sees the usual sequence.
			if(baa.mListPage != null){
				toMainHandler.sendEmptyMessage(MSG_LOAD_DATA_INFO);
				toMainHandler.sendEmptyMessage(MSG_LOAD_PAGE_LIST);
				return baa.mListPage;
			}
			
			final String binderId = baa.mDataId;
			try{
				BinderInfo bi = ca.getBinderByBinderId(binderId);
				// A missing binder or binder type 0 is reported as no data.
				if(bi == null || bi.getBinderType() == 0){
					toMainHandler.sendEmptyMessage(MSG_NO_DATA_INFO);
					return null;
				}
				toMainHandler.sendEmptyMessage(MSG_LOAD_DATA_INFO);
				final String bnderPath = ca.getPagesFilePath(binderId);
				if(bnderPath == null){
					toMainHandler.sendEmptyMessage(MSG_NO_PAGE_PATH);
					return null;
				}
				baa.mPageImgPath = bnderPath;
				final List<ViewPage> listPage = ca.getPageList(binderId);
				final int listSize = listPage.size();
				// An empty binder ends the worker without a message.
				if(listSize == 0) return null;
				
				int direction = bi.getDirection();
				// Read before setInit, which turns exclusion off, so both settings survive the
				// reload.
				boolean isWide = cacheMng.IsWide();
				boolean isUseExclude = cacheMng.IsUseExclude();
				// Any direction other than 1 is passed as reversed.
				cacheMng.setInit(listSize, isWide, (direction != 1));
				int noIndexPageCount = 0;
				for(int i = 0; i < listSize; i++){
					ViewPage vp = listPage.get(i);
					// お休みとグレーページは数えない
					switch(vp.getDispPageNum()){
					// -2 pages are recorded as excluded, -1 pages are neither excluded nor
					// counted, all others are counted.
					case -2:
						cacheMng.addExcludePos(i);
						break;
					case -1:
						break;
					default:
						noIndexPageCount++;
						break;
					}
				}
				int lastPageNumber = bi.getLastReadPageNumber();
				if(lastPageNumber > 0){
					// The stored number is 1-based with excluded pages counted: 8 jumps to index
					// 7; a larger number goes to index listSize.
					if(lastPageNumber <= listSize){
						cacheMng.jumpPosIncludingExclusion(lastPageNumber - 1);
					}else{
						cacheMng.jumpPosIncludingExclusion(listSize);
					}
				}
				// Re-enabling applies all recorded exclusions at once and remaps the position
				// jumped to above.
				cacheMng.setUseExclude(isUseExclude);
				
				baa.mListPage = listPage;
				baa.mNoIndexPageCount = noIndexPageCount;
				toMainHandler.sendEmptyMessage(MSG_LOAD_PAGE_LIST);
			}catch(Exception e){
				Log.w(TAG, "getBinderInfo err:" + e.toString());
				// mListPage is assigned only at the end of the try, so after an exception null is
				// returned.
				toMainHandler.sendEmptyMessage(MSG_NO_DATA_INFO);
			}
			
			return baa.mListPage;
		}
		
		private List<ViewPage> getMemoInfo(final MemoAccessor ma){
			final BinderActivityAdapter baa = mBaa;
			final CacheMng cacheMng = mCacheMng;
			if(baa == null || cacheMng == null) return null;

			final ToMainHandler toMainHandler = baa.mToMainHandler;
			if(baa.mListPage != null){
				toMainHandler.sendEmptyMessage(MSG_LOAD_DATA_INFO);
				toMainHandler.sendEmptyMessage(MSG_LOAD_PAGE_LIST);
				return baa.mListPage;
			}
			
			final String memoId = baa.mDataId;
			try{
				MemoInfo mi = ma.getPdfMemo(memoId);
				if(mi == null){
					toMainHandler.sendEmptyMessage(MSG_NO_DATA_INFO);
					return null;
				}
				toMainHandler.sendEmptyMessage(MSG_LOAD_DATA_INFO);
				final String cachePath = ma.getMemoPageCachePath(memoId);
				if(cachePath == null){
					toMainHandler.sendEmptyMessage(MSG_NO_PAGE_PATH);
					return null;
				}
				baa.mPageImgPath = cachePath;
				// The count comes from the memo record; page images may not exist yet, and runMemo
				// converts the missing ones.
				final int listSize = mi.getPdfPageCount();
				if(listSize <= 0) return null;
				// The memo title value serves as the PDF path; each page's title is its file name
				// after chgStorageFile.
				String pdfFullPath = mi.getMemoTitle();
				pdfFullPath = CommonUtil.chgExtCloseFile(baa.mAppContext, pdfFullPath);
				String pdfFile = new File(pdfFullPath).getName();
				final String title = CommonUtil.chgStorageFile(baa.mAppContext, pdfFile, Definition.FileExtChgStatus.BACKREPLACE);
				// Ids are zero-padded to four digits: page 12 gets id 0012 and file 0012.jpeg
				// before chgExtCloseFile.
				final DecimalFormat df = new DecimalFormat("0000");
				final List<ViewPage> listPage = new ArrayList<ViewPage>(listSize);
				for(int i = 0; i < listSize; i++){
					final int page = i + 1;	// 0origin-> 1origin
					final String pageId = df.format(page);
					String fileName = pageId + ".jpeg";
					fileName = CommonUtil.chgExtCloseFile(baa.mAppContext, fileName);
					listPage.add(new ViewPage(pageId, page, page, title, fileName, 0));
				}
				
				cacheMng.setInit(listSize, false, false);
				
				final int lastPageNumber = mi.getLastReadPageNumber();
				if(lastPageNumber > 0){
					if(lastPageNumber <= listSize){
						// Here the stored number goes to jumpPage as a 1-based page: 8 jumps to
						// position 7, and a larger number to the last page.
						cacheMng.jumpPage(lastPageNumber);
					}else{
						cacheMng.jumpPage(listSize);
					}
				}
				
				baa.mPdfFullPath = pdfFullPath;
				baa.mListPage = listPage;
				baa.mNoIndexPageCount = listPage.size();
				toMainHandler.sendEmptyMessage(MSG_LOAD_PAGE_LIST);
			}catch(Exception e){
				Log.w(TAG, "getMemoInfo err:" + e.toString());
				toMainHandler.sendEmptyMessage(MSG_NO_DATA_INFO);
			}
			
			return baa.mListPage;
		}
		
		private void closeSilently(Closeable c){
			if(c != null){
				try{
					c.close();
				}catch(Throwable e){}
			}
		}
		
		@SuppressLint("NewApi")
		private BitmapRegionDecoder requestCreateBitmapRegionDecoder(FileDescriptor fd, boolean isShareable){
			// BitmapRegionDecoder exists from API level 10; older platforms and any creation
			// failure return null, and makeImgSet falls back to full decodes.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1){
				try{
					return BitmapRegionDecoder.newInstance(fd, false);
				}catch(Throwable e){
					return null;
				}
			}else return null;
		}
		
		@SuppressLint("NewApi")
		final ImgSet makeImgSet(String filePath, BitmapFactory.Options options, Rect intersectRect, String pageId){
			ImgSet imgSet = null;
			FileInputStream input = null;
			
			try{
				imgSet = new ImgSet();
				imgSet.mPageId = pageId;
				input = new FileInputStream(filePath);
				FileDescriptor fd = input.getFD();
				BitmapRegionDecoder brd = requestCreateBitmapRegionDecoder(fd, false);
				imgSet.mRegionDecoder = brd;
				if(brd != null){
					final int w = brd.getWidth();
					final int h = brd.getHeight();
					imgSet.mImgWidth = w;
					imgSet.mImgHeight = h;
					intersectRect.set(0, 0, w, h);
					// The decoder's whole area is decoded once at reduced size as the preview.
					options.inSampleSize = calcSampleSize(w, h, 256);
					imgSet.mEarlyImages = brd.decodeRegion(intersectRect, options);
				}else{
					imgSet.mImgFullPath = filePath;
					// A bounds-only pass reads the size, then the same descriptor is decoded again
					// with the sample size.
					options.inJustDecodeBounds = true;
					options.inSampleSize = 0;
					BitmapFactory.decodeFileDescriptor(fd, null, options);
					options.inJustDecodeBounds = false;
					final int w = options.outWidth;
					final int h = options.outHeight;
					imgSet.mImgWidth = w;
					imgSet.mImgHeight = h;
					options.inSampleSize = calcSampleSize(w, h, 256);
					imgSet.mEarlyImages = BitmapFactory.decodeFileDescriptor(fd, null, options);
				}
			}catch(FileNotFoundException e){
				e.printStackTrace();
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				final BinderActivityAdapter baa = mBaa;
				// The first out-of-memory error switches the cache to low-memory mode, releasing
				// cached images and shrinking the window, and this page is dropped; if low memory
				// is already on, the partly filled set is returned as is.
				if(baa != null && baa.getLowMemory() == false){
					baa.setLowMemory(true);
					// 片方の処理だけ行う
					if(imgSet != null){
						imgSet.Release();
						imgSet = null;
					}
				}
			}catch(IOException e){
				e.printStackTrace();
			}catch(Throwable t){
				t.printStackTrace();
			}finally{
				closeSilently(input);
			}
			
			// Once close has requested cancel, any result is released and null returned.
			if(options.mCancel){
				if(imgSet != null) imgSet.Release();
				imgSet = null;
			}
			
			return imgSet;
		}
			
		private int calcSampleSize(int w, int h, int maxPixel){
			// From the larger ratio to maxPixel, rounded down to a power of two up to 8, or to a
			// multiple of 8 above it. With 256: 1200 by 1600 gives 6, then 4; 2480 by 3508 gives
			// 13, then 8; 300 by 200 gives 1.
			int initialSize = Math.max(w / maxPixel, h / maxPixel);
			
			int roundedSize;
			if(initialSize > 1){
				if(initialSize <= 8){
					roundedSize = Integer.highestOneBit(initialSize);
				}else{
					roundedSize = (initialSize / 8) * 8;
				}
			}else{
				roundedSize = 1;
			}
			return roundedSize;
		}
		
		/**
		 * An error while checking counts as missing.
		 */
		private boolean IsFileExists(String filePath){
			boolean result = false;
			try{
				File file = new File(filePath);
				if(file.exists()){
					result = true;
				}
			}catch(Throwable e){
				e.printStackTrace();
			}
			return result;
		}
	}
	
	@SuppressLint("NewApi")
	static void recycleBitmapRegionDecoder(BitmapRegionDecoder rd){
		// Skips platforms before API level 10 and decoders already recycled.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 && rd.isRecycled() == false) rd.recycle();
	}
	
	private static final int MSG_NO_DATA_INFO = 1;
	private static final int MSG_LOAD_DATA_INFO = 2;
	private static final int MSG_NO_PAGE_PATH = 3;
	private static final int MSG_LOAD_PAGE_LIST = 4;
	private static final int MSG_UPDATE_PAGE = 5;
	
}
