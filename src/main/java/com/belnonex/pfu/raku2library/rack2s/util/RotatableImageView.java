package com.belnonex.pfu.raku2library.rack2s.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belnonex.pfu.raku2library.rack2s.activity.R;

/**
 * 画像を回転して表示するImageView。
 * <p>
 * The image is drawn turned clockwise by the angle about the centre, fitted (keeping its aspect)
 * to the view's box turned back by that angle.
 */
public class RotatableImageView extends ImageView {

	/** 回転角度（度） */
	private int mAngle;

	public RotatableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotatableImageView);
		mAngle = a.getInt(R.styleable.RotatableImageView_angle, 0);
		a.recycle();
	}

	/**
	 * The size of a w x h box turned by the angle: w and h swap at 90 and 270 degrees.
	 */
	public static Point rotate(int w, int h, int angle) {
		return (((angle % 180) + 180) % 180 == 90) ? new Point(h, w) : new Point(w, h);
	}

	/**
	 * @param angle degrees clockwise, a multiple of 90
	 */
	public void setAngle(int angle) {
		mAngle = angle;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		if (d == null || mAngle % 360 == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			super.onDraw(canvas);
			return;
		}
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		Point box = rotate(w, h, mAngle);
		float scale = Math.min((float) box.x / d.getIntrinsicWidth(), (float) box.y / d.getIntrinsicHeight());
		int dw = Math.round(d.getIntrinsicWidth() * scale);
		int dh = Math.round(d.getIntrinsicHeight() * scale);
		Rect oldBounds = d.copyBounds();
		int save = canvas.save();
		canvas.translate(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f);
		canvas.rotate(mAngle);
		d.setBounds(-dw / 2, -dh / 2, dw - dw / 2, dh - dh / 2);
		d.draw(canvas);
		d.setBounds(oldBounds);
		canvas.restoreToCount(save);
	}
}
