/*
 * An ImageView that keeps a checked flag and adds state_checked to its drawable state while the
 * flag is set, so a state-list drawable can show it; setChecked and toggle refresh the drawable
 * state only when the flag actually changes.
 */
package com.belnonex.pfu.raku2library.rack2s.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * チェック状態を持つImageView（リスト行のオプションボタン）。
 * The checked state is shown through the drawable state {@code state_checked}.
 */
public class CheckableImageView extends ImageView implements Checkable {

	private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

	private boolean mChecked;

	public CheckableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is requested so that mergeDrawableStates has room to append
		// state_checked.
		final int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked) mergeDrawableStates(state, CHECKED_STATE_SET);
		return state;
	}
}
