/*
 * Wraps a title bar view whose negative button, positive button and title text are found by the
 * framework ids button1, button2 and hint. Each setter does nothing when its view is missing, so a
 * null root makes every setter a no-op.
 */
package com.belnonex.pfu.raku2library.rack2s.bean;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SmartInnerTitle
{

	private View mRoot;
	private Button mNegativeButton;
	private Button mPositiveButton;
	private TextView mTitle;

	/**
	 * @param root
	 *            the title view; may be null.
	 */
	public SmartInnerTitle(View root)
	{
		mRoot = root;

		if (mRoot != null)
		{
			mNegativeButton = (Button) root.findViewById(android.R.id.button1);
			// Here button2 is the positive button and button1 the negative one.
			mPositiveButton = (Button) root.findViewById(android.R.id.button2);
			mTitle = (TextView) root.findViewById(android.R.id.hint);
		}
	}

	public void setVisibility(int v)
	{
		if (mRoot != null)
			mRoot.setVisibility(v);
	}

	public void setConfirmable(boolean isConfirmable)
	{
		if (mPositiveButton != null)
			mPositiveButton.setVisibility(isConfirmable ? View.VISIBLE
					: View.GONE);
	}

	public void setNegativeButton(CharSequence text, View.OnClickListener listener)
	{
		if (mNegativeButton != null)
		{
			mNegativeButton.setText(text);
			mNegativeButton.setOnClickListener(listener);
		}
	}

	public void setPositiveButton(CharSequence text, View.OnClickListener listener)
	{
		if (mPositiveButton != null)
		{
			mPositiveButton.setText(text);
			mPositiveButton.setOnClickListener(listener);
		}
	}

	/**
	 * Returns null when the root was null or the layout has no such button.
	 */
	public Button getNegativeButton()
	{
		return this.mNegativeButton;
	}

	public Button getPositiveButton()
	{
		return this.mPositiveButton;
	}

	public void setTitle(CharSequence text)
	{
		if (mTitle != null)
			mTitle.setText(text);
	}
}
