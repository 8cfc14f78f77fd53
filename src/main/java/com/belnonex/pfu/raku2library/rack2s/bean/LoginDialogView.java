/*
 * Inflates the password dialog layout and keeps its hint text, progress bar and password input in
 * a holder. The holder is stored as the root view's tag, so callers reach those parts through
 * getTag() instead of repeated lookups.
 */
package com.belnonex.pfu.raku2library.rack2s.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnonex.pfu.raku2library.rack2s.activity.R;

public class LoginDialogView
{
	private TextView mHint;
	private ProgressBar mProgress;
	private EditText mInput;
	
	public TextView getHintView()
	{
		return mHint;
	}
	public void setHintView(TextView mHint)
	{
		this.mHint = mHint;
	}
	public ProgressBar getProgressBar()
	{
		return mProgress;
	}
	public void setProgressBar(ProgressBar mProgress)
	{
		this.mProgress = mProgress;
	}
	public EditText getPasswordInput()
	{
		return mInput;
	}
	public void setPasswordInput(EditText mInput)
	{
		this.mInput = mInput;
	}
	

	public static View inflate(Context context)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View inputView = 
			layoutInflater.inflate(R.layout.widget_dialog_password, null);
		
		LoginDialogView holder = new LoginDialogView();
		
		holder.setHintView((TextView)inputView.findViewById(R.id.dialog_hit));
		holder.setProgressBar((ProgressBar)inputView.findViewById(R.id.dialog_progress));
		holder.setPasswordInput((EditText)inputView.findViewById(R.id.dialog_input));
		
		// Callers cast getTag() back to LoginDialogView. A getter returns null if its id is not in
		// the layout, since findViewById yields null then.
		inputView.setTag(holder);
		
		return inputView;
	}
}
