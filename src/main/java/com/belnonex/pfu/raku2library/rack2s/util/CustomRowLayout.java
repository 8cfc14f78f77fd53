/*
 * A RelativeLayout with no added behavior; it declares only the (Context, AttributeSet)
 * constructor used for XML inflation.
 */
package com.belnonex.pfu.raku2library.rack2s.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * XMLレイアウトから使う行用のRelativeLayout.
 */
public final class CustomRowLayout extends RelativeLayout {

	public CustomRowLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

}
