/*
 * Adds a layer of rectangular markers over the shown page image: markers for the model's page id
 * are loaded in a background task and drawn over the image. While edit mode is on, markers are
 * dragged out, added and removed by touch. setModel and window attach start DbLoadTask, which
 * fills the shared MarkerListManager, and onTouchEvent ignores editing until that task has
 * finished. setScale keeps the image scale and blank margins that onDraw and onTouchEvent need to
 * convert between view pixels and page coordinates, and reruns on layout and rotation changes. A
 * tap on a marker opens a removal popup whose click deletes the remembered marker.
 */
package com.belnonex.pfu.raku2library.rack2s.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belnonex.pfu.raku2library.rack2s.accessor.CabinetAccessor;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.bean.MarkerRect;
import com.belnonex.pfu.raku2library.rack2s.common.MyLog;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition;

import java.util.List;

/**
 * ページ画像にマーカーを重ねて表示・編集するビュー。
 */
public class PageView extends PictureView {


	// *** variables ***
	
	public static final String TAG = "PageView";
	
	/** マーカー編集の状態を通知するイベントリスナー */
	private OnMarkerEditChangeListener mOnMarkerEditChangeListener;
	
	/** マーカー編集中のマーカーの矩形（ページ座標） */
	private MarkerRect mMarkerNowRect;

	/** マーカー編集中か否か */
	private boolean mIsMarkerEdit;

	/** マーカーのタッチ開始位置 x（画面座標） */
	private float mBeginRawX;

	/** マーカーのタッチ開始位置 y（画面座標） */
	private float mBeginRawY;

	/** マーカーのタッチ開始位置 x（ページ座標） */
	private double mBeginXDb;

	/** マーカーのタッチ開始位置 y（ページ座標） */
	private double mBeginYDb;
	
	/** 画像をスケーリングした倍率 */
	private float mImgScale;

	/** 画像の左方向の空き px */
	private int mImgBlankLeft;

	/** 画像の上方向の空き px */
	private int mImgBlankTop;

	/** マーカークリアポップアップ用のマーカー */
	private MarkerRect mMarkerRemoveRect = null;

	/**
	 * Fill paint shared by stored markers and the rectangle being dragged.
	 */
	private Paint mMarkerPaint;
	
	/**
	 * Markers of the current page in page coordinates, plus the page rectangle used to clamp
	 * touches; DbLoadTask locks on it while loading.
	 */
	private MarkerListManager mMarkerList;
	
	/**
	 * Load for the current model; null after detach until reattach or a new model.
	 */
	private DbLoadTask mLoadTask;
	
	/** マーカークリアポップアップ */
	private SmartPopupWindow mMarkerRemovePopup;
	
	/** 表示領域 */
	private Rect mVisibleRect = new Rect();
	
	
	// *** constract ***
	
	public PageView(Context context) {
		this(context, null, 0);
	}

	public PageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// The popup content is one text view whose click deletes mMarkerRemoveRect; the click
		// listener is removed on detach and restored on attach.
		mMarkerRemovePopup = new SmartPopupWindow(context);
		TextView popupText = new TextView(context);
		popupText.setText(context.getString(R.string.DeleteMarker));
		// mRemoveClickListener is set by its field initializer, which runs after super returns and
		// before this line, so it is not null here.
		popupText.setOnClickListener(mRemoveClickListener);
		mMarkerRemovePopup.setContent(popupText);
		mMarkerRemovePopup.setBackgroundDrawable(getResources().getDrawable(
						android.R.drawable.toast_frame));
		
		mMarkerPaint = new Paint();
		mMarkerPaint.setColor(Definition.MARKER_COLOR); // 半透明のプラム色
		
		mMarkerList = new MarkerListManager(CabinetAccessor.getInstance(context));
	}

	@Override
	public void setModel(final PictureView.Model model) {
		super.setModel(model);
		
		// A still-running load for the previous model is cancelled and the list cleared before the
		// redraw, so old markers do not appear on the new page; a new load starts only when a
		// model is present.
		if (mLoadTask != null && !mLoadTask.getStatus().equals(AsyncTask.Status.FINISHED))  {
			mLoadTask.cancel(true);
		}
		mMarkerList.clearMarker();
		invalidate();
		
		if (getModel() != null) {
			mLoadTask = new DbLoadTask(this);
			mLoadTask.execute(getModel());
		}
	}
	
	@Override
	public PageModel getModel() {
		return (PageModel) super.getModel();
	}
	
	@Override
	public void setRotateIdx(int val) {
		super.setRotateIdx(val);
		// Rotation swaps the width and height used for fitting, so scale and margins are
		// recomputed.
		setScale();
	}
	
	public void setOnMarkerEditChangeListener(OnMarkerEditChangeListener onMarkerEditChangeListener) {
		mOnMarkerEditChangeListener = onMarkerEditChangeListener;
	}
	
	public boolean isMarkerEdit() {
		return mIsMarkerEdit;
	}
	
	public void startMarkerEdit() {
		// Listeners hear only real changes of edit mode, so repeated calls do not repeat
		// callbacks.
		if (!isMarkerEdit()) {
			mIsMarkerEdit = true;
			if (mOnMarkerEditChangeListener != null) {
				mOnMarkerEditChangeListener.onStartEdit();
			}
		}
	}

	public void endMarkerEdit() {
		if (isMarkerEdit()) {
			mIsMarkerEdit = false;
			if (mOnMarkerEditChangeListener != null) {
				mOnMarkerEditChangeListener.onEndEdit();
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		setScale();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Markers are drawn only when the base view has a full or cut image and part of the view
		// is on screen; getLocalVisibleRect fills mVisibleRect in view coordinates.
		if (!((super.getDrawable() != null) || (super.getCutDrawable() != null))) return;
		if (!getLocalVisibleRect(mVisibleRect)) return;
		
		
		if (getModel() != null) {
			// All three being zero means setScale has not yet run with a model, for instance when
			// the model was set after the last layout.
			if (mImgScale == 0 && mImgBlankLeft == 0 && mImgBlankTop == 0) {
				setScale();
			}
		}
		
		int w = getWidth();
		int h = getHeight();
		
		// 回転に合わせて表示領域を変換する
		switch (super.getRotateIdx()) {
		// Markers are converted to view coordinates without rotation, so the visible rectangle is
		// moved into that unrotated frame: with w 100, h 200 and visible (0,0,100,80), index 1
		// gives (0,0,80,100).
		case 1: // 90°
			mVisibleRect.set(
					mVisibleRect.top, w - mVisibleRect.right,
					mVisibleRect.bottom, w - mVisibleRect.left
					);
			break;
		case 2: // 180°
			mVisibleRect.set(
					w - mVisibleRect.right, h - mVisibleRect.bottom,
					w - mVisibleRect.left, h - mVisibleRect.top
					);
			break;
		case 3: // 270°
			mVisibleRect.set(
					h - mVisibleRect.bottom, mVisibleRect.left,
					h - mVisibleRect.top, mVisibleRect.right
					);
			break;
		case 0:
			// Default
			break;
		}
		
		// マーカ描画
		if (mMarkerList != null && mMarkerList.getListSize() > 0) {
			// Each stored marker is scaled from page coordinates and cut to the visible rectangle;
			// markers wholly off screen are skipped.
			List<MarkerRect> rectList = mMarkerList.getList();
			
			for (int i=0; i<rectList.size(); i++) {
				MarkerRect r = MarkerListManager.getRectToView(
						rectList.get(i),
						mImgScale,
						mImgBlankLeft,
						mImgBlankTop);
				
				// 表示領域でクリッピング
				double left = r.left;
				double top = r.top;
				double right = r.right;
				double bottom = r.bottom;
				left = Math.max(left, mVisibleRect.left);
				top = Math.max(top, mVisibleRect.top);
				right = Math.min(right, mVisibleRect.right);
				bottom = Math.min(bottom, mVisibleRect.bottom);
				
				if (right - left <= 0 || bottom - top <= 0) continue;
				
				canvas.drawRect(
						(float) left, (float) top,
						(float) right, (float) bottom,
						mMarkerPaint);
			}
		}
		
		// マーカー編集中の描画
		if (mMarkerNowRect != null) {
			// The rectangle being dragged is drawn unclipped on top of the stored markers.
			MarkerRect viewNowRect = MarkerListManager.getRectToView(
					mMarkerNowRect,
					mImgScale,
					mImgBlankLeft,
					mImgBlankTop);
			canvas.drawRect(
					(float) viewNowRect.left, (float) viewNowRect.top,
					(float) viewNowRect.right, (float) viewNowRect.bottom,
					mMarkerPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final boolean imageNotReady = !((super.getModel() != null) && ((super.getDrawable() != null) || (super.getCutDrawable() != null)));
		// Also true when no load task exists, for example after detach, until the view is attached
		// again or a new model is set.
		final boolean markersNotLoaded = !(mLoadTask != null && mLoadTask.getStatus().equals(AsyncTask.Status.FINISHED));
		
		// Outside edit mode events are left to other handlers; in edit mode they are consumed even
		// while markers or image are not ready, so no drag starts on incomplete data.
		if (!mIsMarkerEdit) {
			return false;
		}
		if (markersNotLoaded || imageNotReady) {
			return true;
		}
		
		// マーカー最大数制限
		final int maxMarkerCnt = Definition.MARKER_MAX;
		
		// タッチの Dp からページ Db へ変換する。
		double x, y;
		// Converts the touch to page coordinates from the fitted scale, margins, rotation and view
		// size.
		x = MarkerListManager.getXToDb(event.getX(),
						event.getY(), mImgScale, mImgBlankLeft, super.getRotateIdx(), getWidth(), getHeight());
		y = MarkerListManager.getYToDb(event.getX(),
						event.getY(), mImgScale, mImgBlankTop, super.getRotateIdx(), getWidth(), getHeight());

		// ページの範囲外の場合は矯正して描画させる
		boolean isOverX = false;
		boolean isOverY = false;
		// Points outside the page rectangle are pulled to its edge so drags stay on the page; the
		// flags keep a tap outside the page from selecting a marker.
		final double pageRectLDb = mMarkerList.getPageRectDb().getX();
		final double pageRectTDb = mMarkerList.getPageRectDb().getY();
		final double pageRectRDb = mMarkerList.getPageRectDb().getWidth() + pageRectLDb;
		final double pageRectBDb = mMarkerList.getPageRectDb().getHeight() + pageRectTDb;
		if (x < pageRectLDb) {
			isOverX = true;
			x = pageRectLDb;
		} else if (x > pageRectRDb) {
			x = pageRectRDb;
			isOverX = true;
		}
		if (y < pageRectTDb) {
			isOverY = true;
			y = pageRectTDb;
		} else if (y > pageRectBDb) {
			y = pageRectBDb;
			isOverY = true;
		}

		switch (event.getAction()) {
		// The page position anchors the rectangle, and the raw screen position is kept to tell a
		// tap from a drag on ACTION_UP.
		case MotionEvent.ACTION_DOWN:
			mBeginXDb = x;
			mBeginYDb = y;
			mBeginRawX = event.getRawX();
			mBeginRawY = event.getRawY();

		break;
		case MotionEvent.ACTION_MOVE:
			// マーカーの最大数に達している場合は描画しない
			if (mMarkerList.getListSize() >= maxMarkerCnt) break;

			// The in-progress rectangle is reused across moves and passed through optimize after
			// each update before the redraw.
			if (mMarkerNowRect == null) {
				mMarkerNowRect = new MarkerRect();
			}
			// RectDb に設定
			mMarkerNowRect.left = mBeginXDb;
			mMarkerNowRect.top = mBeginYDb;
			mMarkerNowRect.right = x;
			mMarkerNowRect.bottom = y;
			mMarkerNowRect.optimize();

			invalidate();
		break;
		case MotionEvent.ACTION_UP:
			// Moving less than 10 screen pixels on both axes counts as a tap. A tap inside the
			// page looks up the marker there and shows the removal popup at the touch, rounded to
			// whole pixels. No marker is added.
			if (Math.abs(event.getRawX() - mBeginRawX) < 10
					&& Math.abs(event.getRawY() - mBeginRawY) < 10) {

				// クリア対象を探す
				if(!isOverX && !isOverY) {
					mMarkerRemoveRect = mMarkerList.getRect(x, y);
					
					if (mMarkerRemoveRect != null) {
						mMarkerRemovePopup.show(this, Gravity.TOP | Gravity.LEFT,
								(int) (event.getRawX() + 0.5f),
								(int) (event.getRawY() + 0.5f));
					}
				}

				// 編集中の矩形をクリア
				mMarkerNowRect = null;
				invalidate();
				break;
			}
			
			// Otherwise the drag becomes a marker, kept only if it is at least model width ×
			// MARKER_MIN_WIDTH_PERCENT / 100 wide and the matching share of the height tall.
			final MarkerRect rect = new MarkerRect(null, mBeginXDb, mBeginYDb, x, y);
			rect.optimize();
			mMarkerNowRect = null;

			// 最小の横・縦
			final float w = getModel().getWidth() * Definition.MARKER_MIN_WIDTH_PERCENT / 100;
			final float h = getModel().getHeight() * Definition.MARKER_MIN_HEIGHT_PERCENT / 100;
			if (rect.width() < w || rect.height() < h) {
				invalidate();
				break;
			}

			// マーカーの最大数をユーザに通知
			if (mMarkerList.getListSize() >= maxMarkerCnt) {
				AlertDialog.Builder builder = createAlertDialog(getContext(), R.string.MarkerCountMaxMsg, maxMarkerCnt);
				builder.show();
				break;
			}
			
			// ミリ座標で下のレイヤーに渡す。
			addMarker(rect);
		break;
		}

		return true;
	}

	/**
	 * (オーバーライド) デタッチされた
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clearing the popup listener and cancelling the load drops references to this view while
		// detached; nulling mLoadTask lets onAttachedToWindow start a fresh load.
		View content = mMarkerRemovePopup.getContent();
		content.setOnClickListener(null);
		
		if (mLoadTask != null) {
			mLoadTask.cancel(true);
		}
		mLoadTask = null;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restores the listener removed on detach and reloads markers, since detach cancelled the
		// previous load.
		mMarkerRemovePopup.getContent().setOnClickListener(mRemoveClickListener);
		
		if (getModel() != null && mLoadTask == null) {
			mLoadTask = new DbLoadTask(this);
			mLoadTask.execute(getModel());
		}
	}
	
	
	// *** fields ***

	private void setScale() {
			if (getModel() == null) {
				mImgScale = 0;
				mImgBlankLeft = 0;
				mImgBlankTop = 0;
				
			} else {
				// For 90° and 270° the available width and height are swapped so the page fits the
				// rotated area; padding is excluded.
				int fw, fh;
				if (super.getRotateIdx() == 0 || super.getRotateIdx() == 2) {
					fw = getWidth() - getPaddingLeft() - getPaddingRight();
					fh = getHeight() - getPaddingTop() - getPaddingBottom();
				} else {
					fh = getWidth() - getPaddingLeft() - getPaddingRight();
					fw = getHeight() - getPaddingTop() - getPaddingBottom();
				}
				
				// calcuFitScale supplies the scale and blank margins around the fitted image,
				// which the marker conversions in onDraw and onTouchEvent depend on.
				RetScale scaleSet = calcuFitScale(
						super.getImagePosition(), fw, fh, getModel().getWidth(), getModel().getHeight()
						);
				mImgScale = scaleSet.scale;
				mImgBlankLeft = scaleSet.blankLeft;
				mImgBlankTop = scaleSet.blankTop;
			}
	}


	static AlertDialog.Builder createAlertDialog(Context context, int msgResourceId, Object... params) {
		// Formats the message resource with params; the OK handler is empty, so pressing it only
		// closes the dialog.
		AlertDialog.Builder err = new AlertDialog.Builder(context)
			.setMessage(context.getString(msgResourceId, params))
			.setPositiveButton(context.getString(R.string.OKAnswer),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		return err;
	}

	/**
	 * マーカー情報（ミリ座標）を永続化する。
	 * 
	 * @param rect マーカーのミリ座標が設定されていること。
	 */
	private void addMarker(MarkerRect rect) {
		// Any failure shows the save error dialog, and unexpected throwables are also logged;
		// every path redraws to drop the dragged rectangle.
		try {
			mMarkerList.addMarker(rect);
		} catch (Raku2Exception e) {
			createAlertDialog(getContext(), R.string.MarkerDataSaveErrorMsg).show();
			invalidate();
			return;
		} catch (Throwable t) {
			MyLog.e(TAG, "Failed to add marker.", t);
			createAlertDialog(getContext(), R.string.MarkerDataSaveErrorMsg).show();
			invalidate();
			return;
		}
		invalidate();
	}
	
	/**
	 * マーカー情報を永続化データから削除する。
	 */
	private void deleteMarker(MarkerRect rect) {
		// On failure only the error dialog is shown and no redraw is requested.
		try {
			mMarkerList.deleteMarker(rect);
		} catch (Raku2Exception e) {
			createAlertDialog(getContext(), R.string.MarkerDeleteErrorMsg).show();
			return;
		} catch (Throwable t) {
			MyLog.e(TAG, "Failed to delete marker.", t);
			createAlertDialog(getContext(), R.string.MarkerDeleteErrorMsg).show();
			return;
		}
		invalidate();
	}

	
	// *** inner classes ***

	/** マーカー編集の状態を通知するイベントリスナー */
	public interface OnMarkerEditChangeListener {
		void onStartEdit();
		void onEndEdit();
	}
	
	/** 本文表示のモデルを表すインターフェイス。 */
	public interface PageModel extends Model {
		/** ページ ID を取得する。 */
		String getPageId();
	}

	/**
	 * マーカーの非同期ロード
	 */
	static class DbLoadTask extends AsyncTask<PageModel, Integer, Boolean> {

		/**
		 * Kept to reach the view's marker list and context.
		 */
		private PageView mView;
		
		private Throwable mThrowable;

		public DbLoadTask(PageView view) {
			mView = view;
		}

		@Override
		protected Boolean doInBackground(PageModel... arg0) {
			final PageModel model = arg0[0];
			mThrowable = null;

			// Skips the load when cancelled before it began.
			if (isCancelled()) return false;
			
			// ロード中はリストを弄らせない
			try {
				// Loading holds the list's lock, so other code synchronized on the same list waits
				// for it.
				synchronized (mView.mMarkerList) {
				mView.mMarkerList.loadMarkerList(model.getPageId(), model.getWidth(), model.getHeight()); 
				}
			} catch (Raku2Exception e) {
				mThrowable = e;
				return false;
			} catch (Throwable t) {
				MyLog.e(TAG, "Failed to load marker.", t);
				mThrowable = t;
				return false;
			}
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// As with any AsyncTask, this runs only if the task was not cancelled. A load error
			// shows a dialog, and a redraw is requested only when markers were found.
			if (mThrowable != null) {
				AlertDialog.Builder builder = PageView.createAlertDialog(mView.getContext(), R.string.MarkerDataLoadErrorMsg);
				builder.show();
			} else if (mView.mMarkerList.getListSize() != 0) {
				mView.invalidate();
			}
		}
	}
	
	// ****************************************
	// OnClickListener
	// ****************************************
	
	/** マーカークリアポップアップのクリックイベント */
	private View.OnClickListener mRemoveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Deletes the marker remembered by the last tap in onTouchEvent and closes the popup.
			deleteMarker(mMarkerRemoveRect);
			mMarkerRemovePopup.dismiss();
		}
	};
}
