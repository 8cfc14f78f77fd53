/*
 * Crops the visible part of an image for a picture view on one background worker thread and hands
 * each result back through a Handler on the thread that built the adapter. A caller takes an
 * ImgCuterParam from obtainWork, fills its inputs and passes it to postImgCut. WorkerProc skips
 * stale params and decodes the region with execImgCut; for a coarse cut it also queues a second
 * pass at half the sample size. ToMainDoneCall keeps only the newest finished param and delivers
 * it to its DoneImgCut listener. The param then returns to a free list linked through mNextFree
 * and updated by compare-and-set.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.belnonex.pfu.raku2library.rack2s.util.OueuedThread;
import com.belnonex.pfu.raku2library.rack2s.util.PictureView;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Queues image-cut requests to one worker thread and keeps a free list of plain
 * ImgCuterParam instances for reuse.
 */
public class PictuerViewAdapter {
	public static final String	TAG	= PictuerViewAdapter.class.getSimpleName();
	
	/**
	 * Request kinds kept in procId: an ordinary cut, and the finer follow-up pass that doWork
	 * queues at half the sample size.
	 */
	private static final	int	PROCID_IMGCUT	 = 1;
	private static final	int	PROCID_IMGHICUT  = 2;

	WorkerProc								mWorkerProc		= new WorkerProc();
	/**
	 * Head of the free list; recycle pushes and obtainWork pops, both by compare-and-set, so
	 * params can be returned from any thread.
	 */
	AtomicReference<ImgCuterParam>	mRecycledHead   = new AtomicReference<ImgCuterParam>();
	
	/** 
	 * 画像切取り非同期処理を開始します。表示マネージャ起動時に呼び出しください。
	 */
	public void start()
	{
		mWorkerProc.start();
	}
	
	/**
	 * 画像切取り非同期処理を終了します。表示マネージャの終了時に呼び出しください。
	 */
	public void close()
	{
		mWorkerProc.close();
	}
	
	/**
	 * 表示画像の切取り処理を全てキャンセルします。<br>
	 * 実行中のデコードが中断されるまで待ちます。
	 */
	public void cancel()
	{
		mWorkerProc.clearRequest();
		mWorkerProc.cancel();
	}
	
	/**
	 * ワーク用の ImgCuterParamインスタンスの管理を簡素化するための関数です。<br>
	 *	内部リサイクルリストから、クリーンなインスタンスが返却されます。<br>
	 *	リストが空の場合は新しいインスタンスを生成します。
	 */
	public synchronized ImgCuterParam obtainWork()
	{
		// The method is synchronized, so only one pop runs at a time and no other pop can take
		// this head and push it back before the compare-and-set; pushes from recycle stay
		// lock-free and only make the compare-and-set fail and retry.
		for(;;) {
			ImgCuterParam oldHead = mRecycledHead.get();
			if (oldHead==null) return new ImgCuterParam();
			ImgCuterParam newHead = oldHead.mNextFree;
			if (mRecycledHead.compareAndSet(oldHead, newHead)) return oldHead;
		}
	}
	
	/**
	 * 内部リサイクルリストに ImgCuterParam を戻します。<br>
	 * その時点でクリーン化されます。<br>
	 * ImgCuterParam のサブクラスはリサイクルされません。
	 */
	public void recycle(ImgCuterParam param)
	{
		// reuseClear runs before the push, so a pooled param never holds a bitmap, listener, model
		// or raised cancel flag.
		if (ImgCuterParam.class==param.getClass()) {
			param.reuseClear();
			ImgCuterParam oldHead;
			// Link to the current head, then retry if another thread moved the head in between.
			do {
				oldHead = mRecycledHead.get();
				param.mNextFree = oldHead;
			} while(!mRecycledHead.compareAndSet(oldHead, param));
		}
	}
	
	public void postImgCut(ImgCuterParam param)
	{
		postImgCut(PROCID_IMGCUT, param);
	}
	
	/**
	 * リソースの回収を確実に行うため、ガーベッジコレクション時にも close() します。<br>
	 * <p>
	 * 表示マネージャの明示的終了は close()を呼び出してください。
	 */
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		// WorkerProc.close does its work only on the first call, so running it here after an
		// explicit close does nothing further.
		close();
	}
	
	void postImgCut(int procId, ImgCuterParam param)
	{
		// mHlr lets the worker queue follow-up passes and lets the param put itself back on this
		// adapter's free list.
		param.mHlr = this;
		param.procId = procId;
		mWorkerProc.request(param);
	}
	
	/**
	 * 画像切取りの完了通知を受け取るリスナ。<br>
	 * メインスレッドから呼び出されます。
	 */
	static public interface DoneImgCut
	{
		/**
		 * 画像切取りの完了通知。<br>
		 * 
		 * @param cuttingLeft 切り取られた画像を描画するスクリーン上の左端
		 * @param cuttingTop 切り取られた画像を描画するスクリーン上の上端
		 * @param scale スケールファクタ
		 * @param sampleSize 実際に使われたサンプリングサイズ
		 * @param bmp 切り出されたBitmap
		 * @param bd 切り出されたBitmapのDrawable
		 */
		public void doneImgCut(int cuttingLeft, int cuttingTop, float scale, int sampleSize, Bitmap bmp, BitmapDrawable bd);
	};
	
	/**
	 * 画像切取りパラメータ
	 */
	static public class ImgCuterParam {
		public PictureView.Model				mModel;
		public Resources							mRes;
		/**
		 * Screen pixels per image pixel; execImgCut divides screen distances by it to get image
		 * coordinates.
		 */
		public float									mScale;
		public int										mSampleSize;
		/**
		 * Screen position of the image's left edge (mBlankTop is the top edge); execImgCut
		 * measures the visible rectangle against these.
		 */
		public int										mBlankLeft;
		public int										mBlankTop;
		public int										mRotateIdx;
		public final Rect							mVisibleRect = new Rect();
		public DoneImgCut							mCallDone;
		PictuerViewAdapter						mHlr;
		ImgCuterParam									mNextFree;
		int												procId;
		/**
		 * mBmp  画像切り出し後のBitmapオブジェクト
		 * mBd   切り出したBitmapをDrawableとしたオブジェクト
		 */
		private Bitmap									mBmp;
		private BitmapDrawable						mBd;
		private int     								mCuttingLTop;   /// Actual cutting top on screen
		private int										mCuttingLeft;   /// Actual cutting left on screen
		private final Rect						    mDecodeRect = new Rect(); 
		/**
		 * Decode options owned by this param; their cancel flag lets another thread stop this
		 * decode, and their final inSampleSize is the sample size reported to the listener.
		 */
		final BitmapFactory.Options         mOptions = new BitmapFactory.Options();
		public ImgCuterParam() {
			enablePreferQualityOverSpeedOption();
		}
		
		/**
		 * Copies only the request inputs; options, result, adapter link and procId stay as they
		 * are, so a fresh param from obtainWork can be posted as a new request.
		 */
		public void copyFrom(ImgCuterParam src) {
			mModel		= src.mModel;
			mRes			= src.mRes;
			mScale		= src.mScale;
			mSampleSize	= src.mSampleSize;
			mBlankLeft	= src.mBlankLeft;
			mBlankTop	= src.mBlankTop;
			mRotateIdx	= src.mRotateIdx;
			mCallDone	= src.mCallDone;
			mVisibleRect.set(src.mVisibleRect);
		}
		
		
		public void cancel() {
			// If a decode then returns null, execImgCut ends without retrying.
			mOptions.mCancel = true;
		}
		
		/**
		 * パラメータをもとに画像を切り出す。
		 * このメソッドは直接呼び出しません。
		 */
		public void execImgCut()
		{
			// Works out the image region behind the visible rectangle, decodes only that region
			// when the model supports it, and records where on screen the result starts.
			final int   lImgWidth    = mModel.getWidth();
			final int   lImgHeight   = mModel.getHeight();
			final float lScale       = mScale;
			final Rect  lVRect       = mVisibleRect;
			int         lLeft        = mBlankLeft;
			int         lLTop        = mBlankTop;
			final Rect  lDecodeRect  = mDecodeRect;
			
			BitmapDrawable lBd      = null;

			lDecodeRect.set(0, 0, lImgWidth, lImgHeight);

			// 表示エリアの左上より外側にある部分はデコードしない
			int hemLeft = lVRect.left - lLeft;
			// Example: visible left 100, image left 40, scale 2.0 gives hemLeft 60, so 30 image
			// pixels are skipped and the cut starts on screen at 40 + 30 * 2.0 = 100; the start is
			// clamped to the image width.
			if(hemLeft>0) {
				int difl = (int) (hemLeft / lScale);
				lDecodeRect.left = (difl<lImgWidth) ? difl : lImgWidth;
				lLeft = (int) (lLeft + difl * lScale);
			}

			int hemTop = lVRect.top - lLTop;
			if(hemTop>0) {
				int difh = (int) (hemTop / lScale);
				lDecodeRect.top = (difh<lImgHeight) ? difh : lImgHeight;
				lLTop = (int) (lLTop + difh * lScale);
			}

			mCuttingLeft = lLeft;
			mCuttingLTop = lLTop;
			// 切取り予定領域をデコードのサイズとする
			int imgW = lVRect.right - lLeft;
			if(imgW<=0) imgW = 0;
			else imgW = (int) Math.ceil(imgW / lScale);
			if (lDecodeRect.width() > imgW) lDecodeRect.right = lDecodeRect.left + imgW;
			int imgH = lVRect.bottom - lLTop;
			if(imgH<=0) imgH = 0;
			else imgH = (int) Math.ceil(imgH / lScale);
			if (lDecodeRect.height()  > imgH) lDecodeRect.bottom = lDecodeRect.top + imgH;

			BitmapFactory.Options opts = mOptions;
			opts.inSampleSize = mSampleSize;
			/**
			   デコードサイズが 2048 を超える場合はサンプリングサイズを引き上げる
		    */
			{
				final int maxSz = 2048;
				int h = lDecodeRect.height();
				int w = lDecodeRect.width();
				// Example: a 5000 by 3000 region gives 2.44, rounded up to 3, then down to the
				// power of two 2; a factor of 13 becomes 8 and 20 becomes 16. The requested sample
				// size is only raised.
				if (h > maxSz || w > maxSz) {
					float scaleH = h / (float)maxSz;
					float scaleW = w / (float)maxSz;
					float scale = Math.max(scaleH, scaleW);
					int iscale = (int) Math.ceil(scale);
					if (iscale > 8) iscale = (iscale >> 3) << 3;
					else iscale = Integer.highestOneBit(iscale);
	
					if (opts.inSampleSize < iscale) opts.inSampleSize = iscale;
				}
			}
			// デコードに失敗した場合はサンプリングサイズを倍にして再試行する
			for(;;) {
				try {
					// Decodes on the same model are serialized.
					synchronized(mModel) {
						if(mModel.isSupportRegionDecode()) {
							mBmp = mModel.decodeRegion(lDecodeRect, opts);
						}
						else {
							mBmp = mModel.getImage(opts);
						}
					}
					if (mBmp!=null) break;
					// A null result after a cancel leaves mBmp null, so doWork recycles the param
					// instead of notifying.
					if (opts.mCancel) {
						return;
					}
				}
				catch(OutOfMemoryError e) { Log.w(TAG, "decodeRegion() OutOfMemoryError"); }
				catch(IllegalArgumentException e) { Log.w(TAG, "decodeRegion() IllegalArgumentException"); }
				catch(Exception e) { Log.e(TAG, e.toString()); }
				catch(Throwable e) { Log.e(TAG, e.toString()); }
				// Any failure, or a null result without a cancel, doubles the sample size and
				// tries again; left shifts reach 0 after at most 32 steps, which ends the loop
				// with no bitmap.
				opts.inSampleSize <<= 1;
				if (opts.inSampleSize==0) break;
			}
			if (mBmp!=null) {
				lBd = new BitmapDrawable(mRes, mBmp);
				lBd.setBounds(0, 0, lBd.getIntrinsicWidth(),
																	lBd.getIntrinsicHeight());
				mBd = lBd;
			}
		}
		
		public void notifyDone() {
			// The bitmap is handed to the listener and then forgotten, so reuseClear inside
			// recycle does not recycle it; with no listener it stays and is recycled there.
			DoneImgCut done = mCallDone;
			if (done!=null) {
				done.doneImgCut(mCuttingLeft, mCuttingLTop, mScale, mOptions.inSampleSize,
																			 mBmp, mBd);
				mBmp = null;
			}
			recycle();
		}
		
		public void recycle() {
			// A param that was never posted has no mHlr and is just dropped, and a repeat call
			// finds mHlr already null.
			PictuerViewAdapter hlr = mHlr;
			if (hlr!=null) {
				mHlr = null;
				hlr.recycle(this);
			}
		}
		
		void reuseClear()
		{
			mBd = null;
			if (mBmp!=null) {
				mBmp.recycle();
				mBmp=null;
			}
			mHlr = null;
			mCallDone = null;
			mNextFree = null;
			mModel = null;
			mRes = null;
			// Resets the cancel flag so a reused param can decode again; inputs such as scale and
			// rects are left for the next fill.
			mOptions.mCancel=false;
		}
		
		@SuppressLint("NewApi") private void enablePreferQualityOverSpeedOption() {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) mOptions.inPreferQualityOverSpeed = true;
		}
	};
	
	/**
	 * 画像切取りを実行するワーカースレッド。<p>
	 * 切取りが完了したパラメータはメインスレッドへ通知されます。
	 */
	private static class WorkerProc extends OueuedThread<ImgCuterParam>
	{
		/**
		 * Options of the running decode, or null when idle; the worker writes it and cancel reads
		 * it from other threads.
		 */
		volatile BitmapFactory.Options	mOptions;
		ToMainDoneCall	mToMainDoneCall;
		
		public WorkerProc() {
			super(PictuerViewAdapter.TAG);
			// ToMainDoneCall creates a Handler here, bound to the looper of the thread that
			// constructs the adapter.
			mToMainDoneCall = new ToMainDoneCall();
		}
	
		/**
		 * ワーカースレッドを終了し、実行中の切取りをキャンセルします。
		 */
		@Override
		synchronized public void close()
		{
			// mToMainDoneCall also marks the worker as open: only the first close stops the thread
			// and the decode, and nulling it keeps doWork from posting further results.
			if(mToMainDoneCall!=null) {
				super.close();
				cancel();
				mToMainDoneCall=null;
			}
		}
		
		/**
		 * 実行中のデコードを中断し、その終了を待ちます。<br>
		 * 未通知の完了イベントも破棄します。
		 */
		public void cancel()
		{
			BitmapFactory.Options option = mOptions;
			if (option!=null) {
				// Asks the running decode to stop, then waits until the worker moves mOptions off
				// this object; the worker clears it and calls notifyAll under the same lock, so
				// the check and wait cannot miss the wake-up.
				option.requestCancelDecode();
				synchronized(option) {
					while(mOptions==option) {
						try { option.wait(); }
						catch (InterruptedException e) {
							e.printStackTrace();
							// An interrupt ends the wait before the decode has stopped.
							break;
						}
					}
				}
			}
			// Drops a finished result that has not been delivered yet.
			mToMainDoneCall.clear();
		}
		
		/**
		 * 画像切取りを実行します。<br>
		 * 新しい要求が待っている場合は、古い要求を破棄します。<br>
		 * 通常の切取り要求では、半分のサンプリングサイズでの高画質切取りも追加で要求します。
		 */
		@Override
		protected void doWork(ImgCuterParam param)
		{
			if(param.procId==PROCID_IMGCUT) {
				// A newer ordinary request is queued, so this one is stale.
				if(hasRequest(PROCID_IMGCUT)) {
					param.recycle();
					return;
				}
				// A coarse cut also queues a copy at half the sample size as PROCID_IMGHICUT,
				// behind the current request.
				if(param.mSampleSize > 1) {
					PictuerViewAdapter master = param.mHlr;
					if(master!=null) {
						ImgCuterParam loadParam = master.obtainWork();
						loadParam.copyFrom(param);
						loadParam.mSampleSize >>= 1;
						master.postImgCut(PROCID_IMGHICUT, loadParam);
					}
				}
			}
			else if(param.procId==PROCID_IMGHICUT) {
				// The finer pass is dropped as soon as hasRequest reports other pending work.
				if(hasRequest()) {
					param.recycle();
					return;
				}
			}
			BitmapFactory.Options option = param.mOptions;
			// Publishing the options lets cancel interrupt this decode; clearing them under the
			// options lock wakes a waiting cancel.
			mOptions = option;
			param.execImgCut();
			synchronized(option) {
				mOptions = null;
				option.notifyAll();
			}
			// No drawable means the decode failed or was cancelled, so nothing is delivered.
			if (param.mBd==null) {
				param.recycle();
				return;
			}
			// Read once into a local because close may null the field from another thread.
			ToMainDoneCall call = mToMainDoneCall;
			if (call!=null) call.post(param);
		}

		boolean hasRequest(int what)
		{
			Iterator<ImgCuterParam> i = mQueue.iterator();
			while(i.hasNext()) {
				if (i.next().procId==what) return true;
			}
			return false;
		}
		
		/**
		 * ワーカースレッドの優先度をバックグラウンドに設定します。
		 */
		@Override
		protected void doPrevious()
		{
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		}
	}
	
	/**
	 * 画像切取りの完了通知をメインスレッドへ渡すためのクラス。<p>
	 * 未通知の完了イベントは最新の1件だけが保持されます。
	 */
	static class ToMainDoneCall implements Runnable {
		/**
		 * Newest undelivered param; a non-null value also means a run is already posted.
		 */
		AtomicReference<ImgCuterParam> mOrder;
		Handler	mToMainHandler;
		
		public ToMainDoneCall() {
			mOrder = new AtomicReference<ImgCuterParam>();
			mToMainHandler = new Handler();
		}
		
		/**
		 * 完了イベントをメインスレッドへ投げる。<br>
		 * すでに未通知のイベントが登録済みの場合は、そちらは recycle() されます。
		 *
		 * @param param 切取りが完了したパラメータ
		 */
		public void post(ImgCuterParam param) {
			// Only a post that finds the slot empty schedules run, so at most one run is pending;
			// later posts replace and recycle the waiting param. Posting null recycles it and
			// schedules nothing, and the posted run then finds null.
			ImgCuterParam oldParam = mOrder.getAndSet(param);
			if (oldParam!=null) {	// すでにpostされていた場合は、古いイベントは破棄する。
				oldParam.recycle();
			}
			else if (param!=null) mToMainHandler.post(this);
		}
		
		/**
		 * 未通知の完了イベントを破棄します。
		 */
		public void clear() {
			post(null);
		}
		
		@Override
		public void run() {
			try {
				// The slot is emptied before notifying, so a post made during the callback
				// schedules a fresh run.
				ImgCuterParam order = mOrder.getAndSet(null);
				if (order!=null) order.notifyDone();
			}
			catch(Throwable e) {
				Log.e(TAG, e.toString());
			}
		}
	}
}
