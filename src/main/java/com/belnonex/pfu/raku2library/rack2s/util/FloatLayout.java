package com.belnonex.pfu.raku2library.rack2s.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.belnonex.pfu.raku2library.rack2s.activity.R;

/**
 * ページを拡大・移動して表示するレイアウト。
 * <p>
 * Its content (the children, laid out as in a FrameLayout) is laid out at ratio times the size of
 * this layout and moved, so a page view fits its image to the larger size itself. Pinch and
 * double tap zoom between minimumRatio and maximumRatio (double tap toggles between initialRatio
 * and dtapToggleRatio), a drag moves the content; content smaller than the layout sits at
 * positionOfSmall, content larger than it first shows positionOfLarge. Single taps, and flings
 * that the content cannot follow any further, go to the listener.
 * Touches that a child consumes stay with the child.
 */
public class FloatLayout extends FrameLayout {

	private final float mMinRatio;
	private final float mMaxRatio;
	private final float mInitialRatio;
	private final float mToggleRatio;
	private final int mPositionOfSmall;
	private final int mPositionOfLarge;

	/** 現在の倍率 */
	private float mRatio;
	/** Left and top of the content in this layout. */
	private int mOffsetX;
	private int mOffsetY;
	/** False until the content is placed for the current size. */
	private boolean mPlaced;

	private boolean mTouchDisable;
	private GestureDetector.SimpleOnGestureListener mListener;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;

	public FloatLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatLayout);
		mMinRatio = a.getFloat(R.styleable.FloatLayout_minimumRatio, 1f);
		mMaxRatio = a.getFloat(R.styleable.FloatLayout_maximumRatio, 4f);
		mInitialRatio = a.getFloat(R.styleable.FloatLayout_initialRatio, 1f);
		mToggleRatio = a.getFloat(R.styleable.FloatLayout_dtapToggleRatio, 2f);
		mPositionOfSmall = a.getInt(R.styleable.FloatLayout_positionOfSmall, 0);
		mPositionOfLarge = a.getInt(R.styleable.FloatLayout_positionOfLarge, 0);
		a.recycle();
		mRatio = clampRatio(mInitialRatio);
		Gestures gestures = new Gestures();
		mGestureDetector = new GestureDetector(context, gestures);
		mScaleDetector = new ScaleGestureDetector(context, gestures);
	}

	/** Takes single taps and flings; null for none. */
	public void setOnGestureListener(GestureDetector.SimpleOnGestureListener listener) {
		mListener = listener;
	}

	/** While true, every touch is ignored. */
	public void setTouchEventDisable(boolean disable) {
		mTouchDisable = disable;
	}

	/**
	 * Zooms to the ratio, kept within the limits, keeping the content point under (focusX, focusY)
	 * in place.
	 */
	void zoomTo(float ratio, float focusX, float focusY) {
		float r = clampRatio(ratio);
		mOffsetX = Math.round(focusX - (focusX - mOffsetX) * r / mRatio);
		mOffsetY = Math.round(focusY - (focusY - mOffsetY) * r / mRatio);
		mRatio = r;
		requestLayout();
	}

	private float clampRatio(float ratio) {
		return Math.max(mMinRatio, Math.min(mMaxRatio, ratio));
	}

	/** The left (or top) of content of size c in the layout of size s. */
	private int place(int offset, int s, int c, boolean horizontal) {
		if (c <= s) return PictureView.alignOffset(mPositionOfSmall, s - c, horizontal);
		return Math.max(s - c, Math.min(0, offset));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return !mTouchDisable && super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only gestures that no child took come here.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		super.onMeasure(MeasureSpec.makeMeasureSpec(Math.round(w * mRatio), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.round(h * mRatio), MeasureSpec.EXACTLY));
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mPlaced = false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int w = right - left;
		int h = bottom - top;
		int cw = Math.round(w * mRatio);
		int ch = Math.round(h * mRatio);
		if (!mPlaced) {
			mOffsetX = PictureView.alignOffset(mPositionOfLarge, w - cw, true);
			mOffsetY = PictureView.alignOffset(mPositionOfLarge, h - ch, false);
			mPlaced = true;
		}
		mOffsetX = place(mOffsetX, w, cw, true);
		mOffsetY = place(mOffsetY, h, ch, false);
		super.onLayout(changed, 0, 0, cw, ch);
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			c.layout(c.getLeft() + mOffsetX, c.getTop() + mOffsetY, c.getRight() + mOffsetX, c.getBottom() + mOffsetY);
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// A page that leaves the screen comes back at the initial zoom.
		if (changedView == this && visibility != VISIBLE) {
			mRatio = clampRatio(mInitialRatio);
			mPlaced = false;
			requestLayout();
		}
	}

	private class Gestures extends GestureDetector.SimpleOnGestureListener
			implements ScaleGestureDetector.OnScaleGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (mScaleDetector.isInProgress()) return false;
			mOffsetX = place(Math.round(mOffsetX - distanceX), getWidth(), Math.round(getWidth() * mRatio), true);
			mOffsetY = place(Math.round(mOffsetY - distanceY), getHeight(), Math.round(getHeight() * mRatio), false);
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A fling turns the page only once the content is at its edge in that direction.
			int minX = getWidth() - Math.round(getWidth() * mRatio);
			boolean atEdge = minX >= 0 || (velocityX < 0 ? mOffsetX <= minX : mOffsetX >= 0);
			return atEdge && mListener != null && mListener.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return mListener != null && mListener.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			zoomTo(mRatio != clampRatio(mInitialRatio) ? mInitialRatio : mToggleRatio, e.getX(), e.getY());
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			zoomTo(mRatio * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}
}
