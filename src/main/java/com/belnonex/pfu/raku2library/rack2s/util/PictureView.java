package com.belnonex.pfu.raku2library.rack2s.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.adapter.PictuerViewAdapter;

/**
 * ページ画像を表示するビュー。
 * <p>
 * The image is fitted into the view and turned clockwise by {@link #getRotateIdx()} quarter turns.
 * Drawing works in image-frame coordinates: a point (u, v) of the fitted, unrotated image frame
 * (which has the view's width and height swapped at 90 and 270 degrees) is the view point
 * (W - v, u) at 90 degrees, (W - u, H - v) at 180 and (v, H - u) at 270. onDraw leaves the canvas
 * in that frame, so a subclass draws after super.onDraw in the same coordinates.
 * <p>
 * The base image ({@link Model#getBaseImage()}, low resolution) is drawn first ({@link #getDrawable()});
 * a full-resolution cut of the visible part ({@link #getCutDrawable()}) is decoded in the background
 * by {@link PictuerViewAdapter} and drawn over it.
 */
public class PictureView extends View {

	/**
	 * Horizontal and vertical place (0 left/top, 1 centre, 2 right/bottom) of each position value
	 * of the attrs: center, up, rightUp, right, rightDown, down, leftDown, left, leftUp.
	 */
	private static final int[] ALIGN_H = {1, 1, 2, 2, 2, 1, 0, 0, 0};
	private static final int[] ALIGN_V = {1, 0, 0, 1, 2, 2, 2, 1, 0};

	private Model mModel;
	private int mImagePosition;
	private int mRotateIdx;
	private boolean mAdjustViewBounds;

	/** 縮小画像（全体） */
	private BitmapDrawable mDrawable;
	/** 表示領域の高解像度画像 */
	private BitmapDrawable mCutDrawable;

	/** The fit of the image in the unrotated frame. */
	private RetScale mFit = new RetScale();

	/** While true, no high-resolution cut is requested or taken. */
	private boolean mCutLock;
	/** Whether the loading text is shown. */
	private boolean mDispText;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** 画像切取り処理（ウィンドウにアタッチ中のみ） */
	private PictuerViewAdapter mCutter;

	private final Matrix mRotation = new Matrix();
	private final Rect mVisible = new Rect();

	public PictureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PictureView, defStyle, 0);
		mImagePosition = a.getInt(R.styleable.PictureView_imagePosition, 0);
		mAdjustViewBounds = a.getBoolean(R.styleable.PictureView_adjustViewBounds, false);
		mRotateIdx = a.getInt(R.styleable.PictureView_rotateIdx, 0) & 3;
		a.recycle();
		mTextPaint.setColor(Color.GRAY);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * Shows the model's image, or nothing for null. The view holds one reference to the model
	 * (AddRef) until another is set.
	 */
	public void setModel(Model model) {
		// A running decode of the old model must end before its images are released.
		if (mCutter != null) mCutter.cancel();
		if (model != null) model.AddRef();
		if (mModel != null) mModel.Release();
		mModel = model;
		setCutDrawable(null);
		mDrawable = (model == null || model.getBaseImage() == null) ? null
				: new BitmapDrawable(getResources(), model.getBaseImage());
		refresh();
		requestLayout();
		invalidate();
	}

	public Model getModel() {
		return mModel;
	}

	/**
	 * @param idx quarter turns clockwise, 0 to 3
	 */
	public void setRotateIdx(int idx) {
		mRotateIdx = idx & 3;
		setCutDrawable(null);
		refresh();
		if (mAdjustViewBounds) requestLayout();
		invalidate();
	}

	public int getRotateIdx() {
		return mRotateIdx;
	}

	public int getImagePosition() {
		return mImagePosition;
	}

	/** @return the base image, or null */
	public Drawable getDrawable() {
		return mDrawable;
	}

	/** @return the full-resolution cut of the visible part, or null */
	public Drawable getCutDrawable() {
		return mCutDrawable;
	}

	/**
	 * Stops (true) or resumes (false) the full-resolution cut, for example while the view slides.
	 * On resume the cut of the visible part is requested.
	 */
	public void setCutUpdateLock(boolean lock) {
		mCutLock = lock;
		if (!lock) requestCut();
	}

	/** Shows or hides the loading text. */
	public void setDispTextVisible(boolean visible) {
		mDispText = visible;
		invalidate();
	}

	/**
	 * The scale that fits an image into a frame, and the free space left of and above it, placed
	 * by the position (center, up, rightUp, ... as in the attrs).
	 */
	static RetScale calcuFitScale(int imagePosition, int frameW, int frameH, int imgW, int imgH) {
		RetScale ret = new RetScale();
		if (frameW <= 0 || frameH <= 0 || imgW <= 0 || imgH <= 0) return ret;
		ret.scale = Math.min((float) frameW / imgW, (float) frameH / imgH);
		ret.blankLeft = alignOffset(imagePosition, frameW - Math.round(imgW * ret.scale), true);
		ret.blankTop = alignOffset(imagePosition, frameH - Math.round(imgH * ret.scale), false);
		return ret;
	}

	/**
	 * The part of the free space that goes before content placed at the position.
	 */
	static int alignOffset(int position, int free, boolean horizontal) {
		if (position < 0 || position >= ALIGN_H.length) position = 0;
		return free * (horizontal ? ALIGN_H : ALIGN_V)[position] / 2;
	}

	/**
	 * Sets m to the map from image-frame to view coordinates for the rotation.
	 */
	static Matrix rotation(Matrix m, int rotateIdx, int viewW, int viewH) {
		m.setRotate(90 * (rotateIdx & 3));
		switch (rotateIdx & 3) {
		case 1: m.postTranslate(viewW, 0); break;
		case 2: m.postTranslate(viewW, viewH); break;
		case 3: m.postTranslate(0, viewH); break;
		default: break;
		}
		return m;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!mAdjustViewBounds || mModel == null) return;
		// The view shrinks to the fitted image on a side that is not fixed.
		boolean quarter = (mRotateIdx & 1) == 1;
		int iw = quarter ? mModel.getHeight() : mModel.getWidth();
		int ih = quarter ? mModel.getWidth() : mModel.getHeight();
		RetScale fit = calcuFitScale(0, getMeasuredWidth(), getMeasuredHeight(), iw, ih);
		if (fit.scale <= 0) return;
		setMeasuredDimension(
				MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? getMeasuredWidth() : Math.round(iw * fit.scale),
				MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? getMeasuredHeight() : Math.round(ih * fit.scale));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		refresh();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDispText) {
			canvas.drawText(getContext().getString(R.string.loading), getWidth() / 2f, getHeight() / 2f, mTextPaint);
		}
		canvas.concat(rotation(mRotation, mRotateIdx, getWidth(), getHeight()));
		if (mDrawable != null) mDrawable.draw(canvas);
		if (mCutDrawable != null) mCutDrawable.draw(canvas);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mCutter = new PictuerViewAdapter();
		mCutter.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mCutter != null) {
			mCutter.close();
			mCutter = null;
		}
	}

	/** Fits the image to the current size and asks for the cut of the visible part. */
	private void refresh() {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (mModel == null || w <= 0 || h <= 0) return;
		boolean quarter = (mRotateIdx & 1) == 1;
		mFit = calcuFitScale(mImagePosition, quarter ? h : w, quarter ? w : h, mModel.getWidth(), mModel.getHeight());
		if (mDrawable != null) {
			mDrawable.setBounds(mFit.blankLeft, mFit.blankTop,
					mFit.blankLeft + Math.round(mModel.getWidth() * mFit.scale),
					mFit.blankTop + Math.round(mModel.getHeight() * mFit.scale));
		}
		requestCut();
	}

	private void requestCut() {
		if (mCutter == null || mCutLock || mModel == null || mFit.scale <= 0) return;
		if (!getLocalVisibleRect(mVisible)) return;
		// 表示領域を画像フレームの座標に変換する
		Matrix toFrame = new Matrix();
		rotation(mRotation, mRotateIdx, getWidth(), getHeight()).invert(toFrame);
		RectF visible = new RectF(mVisible);
		toFrame.mapRect(visible);

		// The first cut is coarse; the cutter then refines it at half the sample size, that is at
		// the largest power of two that still fills the screen's pixels.
		int sample = 1;
		while (sample * 2 * mFit.scale <= 1f) sample <<= 1;

		PictuerViewAdapter.ImgCuterParam param = mCutter.obtainWork();
		param.mModel = mModel;
		param.mRes = getResources();
		param.mScale = mFit.scale;
		param.mSampleSize = sample * 2;
		param.mBlankLeft = mFit.blankLeft;
		param.mBlankTop = mFit.blankTop;
		param.mRotateIdx = mRotateIdx;
		visible.roundOut(param.mVisibleRect);
		param.mCallDone = mDoneImgCut;
		mCutter.postImgCut(param);
	}

	private void setCutDrawable(BitmapDrawable bd) {
		BitmapDrawable old = mCutDrawable;
		mCutDrawable = bd;
		if (old != null && old != bd) old.getBitmap().recycle();
	}

	/** Takes a finished cut on the main thread. */
	private final PictuerViewAdapter.DoneImgCut mDoneImgCut = new PictuerViewAdapter.DoneImgCut() {
		@Override
		public void doneImgCut(int cuttingLeft, int cuttingTop, float scale, int sampleSize, Bitmap bmp, BitmapDrawable bd) {
			// A cut made for another fit (zoom or rotation changed since) no longer lines up.
			if (mCutLock || mModel == null || scale != mFit.scale) {
				bmp.recycle();
				return;
			}
			float k = scale * sampleSize;
			bd.setBounds(cuttingLeft, cuttingTop,
					cuttingLeft + Math.round(bmp.getWidth() * k), cuttingTop + Math.round(bmp.getHeight() * k));
			setCutDrawable(bd);
			invalidate();
		}
	};

	/** The fit of an image in a frame ({@link #calcuFitScale}). */
	static class RetScale {
		float scale;
		int blankLeft;
		int blankTop;
	}

	/**
	 * 表示する画像のモデル。参照カウントで管理される。
	 */
	public interface Model {
		/** @return the whole image at low resolution */
		Bitmap getBaseImage();

		/** @return the width of the full-resolution image */
		int getWidth();

		/** @return the height of the full-resolution image */
		int getHeight();

		boolean isSupportRegionDecode();

		Bitmap decodeRegion(Rect rect, BitmapFactory.Options options);

		Bitmap getImage(BitmapFactory.Options options);

		void AddRef();

		void Release();
	}
}
