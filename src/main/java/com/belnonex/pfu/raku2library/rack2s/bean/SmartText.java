package com.belnonex.pfu.raku2library.rack2s.bean;

import java.io.Serializable;

/**
 * A mutable text that list rows show and SmartListItem carries. The text is kept as a String so
 * that the item stays serializable.
 */
public class SmartText implements CharSequence, Serializable {

	private static final long serialVersionUID = 1L;

	private String mText = "";

	public SmartText() {
	}

	public SmartText(CharSequence text) {
		setText(text);
	}

	/**
	 * A null text is kept as "".
	 */
	public void setText(CharSequence text) {
		mText = (text == null) ? "" : text.toString();
	}

	@Override
	public int length() {
		return mText.length();
	}

	@Override
	public char charAt(int index) {
		return mText.charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return mText.subSequence(start, end);
	}

	@Override
	public String toString() {
		return mText;
	}
}
