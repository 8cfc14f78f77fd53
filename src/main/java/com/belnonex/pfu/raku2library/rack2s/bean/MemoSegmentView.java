/*
 * Inflates one memo editor segment and wraps its thumbnail container, rotatable image, delete
 * button and text input in a holder. The holder is kept as the root view's tag so callers reach
 * the parts through getTag().
 */
package com.belnonex.pfu.raku2library.rack2s.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.util.RotatableImageView;
import com.belnonex.pfu.raku2library.rack2s.util.SmartEditText;

/**
 * View holder for one segment of the memo editor.
 */
public class MemoSegmentView {

	private RotatableImageView mThumb;
	private ViewGroup mThumbContent;
	private ImageButton mDeleteButton;
	private SmartEditText mInput;
	
	public RotatableImageView getThumb()
	{
		return mThumb;
	}

	public void setThumb(RotatableImageView t)
	{
		this.mThumb = t;
	}

	public ViewGroup getThumbContent()
	{
		return mThumbContent;
	}

	public void setThumbContent(ViewGroup t)
	{
		this.mThumbContent = t;
	}

	public ImageButton getDeleteButton()
	{
		return mDeleteButton;
	}

	public void setDeleteButton(ImageButton b)
	{
		this.mDeleteButton = b;
	}

	public SmartEditText getInput()
	{
		return mInput;
	}

	public void setInput(SmartEditText s)
	{
		this.mInput = s;
	}

	public static View inflate(LayoutInflater inflater)
	{
		// Inflated without a parent, so the caller decides where the returned view is attached.
		View view = inflater.inflate(R.layout.memo_editor_segment, null);
		MemoSegmentView holder = new MemoSegmentView();
		// The container and input are found by the framework ids android.R.id.primary and
		// android.R.id.inputArea, while the image and button use app ids. If the layout lacks any
		// of them, the matching getter returns null.
		holder.setThumbContent((ViewGroup)view.findViewById(android.R.id.primary));
		holder.setInput((SmartEditText)view.findViewById(android.R.id.inputArea));
		holder.setThumb((RotatableImageView)view.findViewById(R.id.segment_image));
		holder.setDeleteButton((ImageButton)view.findViewById(R.id.segment_image_delete_button));
		
		view.setTag(holder);
		
		return view;
	}
}
