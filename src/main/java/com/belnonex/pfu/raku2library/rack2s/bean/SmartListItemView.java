/*
 * Builds a checkable list row from R.layout.smart_list_item_checkable and keeps references to its
 * child views in a holder object. inflate creates the row, looks up each child by id, stores the
 * result in a new SmartListItemView, and attaches that holder as the row's tag, so later code can
 * reach the children through getTag(). The option-button and check-mark helpers switch
 * clickability and visibility together. They depend on inflate having filled the fields.
 */
package com.belnonex.pfu.raku2library.rack2s.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.util.CheckableImageView;

/**
 * Smart ListView Item layout.
 */
public class SmartListItemView {

	/**
	 * Thumb Container
	 */
	private RelativeLayout mThumbContainer;
	/**
	 * Item Thumb Image
	 */
	private ImageView mThumb;
	/**
	 * Item Thumb background image
	 */
	private ImageView mThumbBackground;
	/**
	 * Secondary State image resource
	 */
	private ImageView[] mStateGroup = new ImageView[3];
	/**
	 * Secondary Container
	 */
	private ViewGroup mSecondaryStateContainer;
	/**
	 * Primary Container
	 */
	private ViewGroup mPrimaryStateContainer;
	/**
	 * Content Container
	 */
	private ViewGroup mContentContainer;
	/**
	 * Item Title
	 */
	private TextView mTitle;
	/**
	 * Item Summary
	 */
	private TextView mSummary;
	/**
	 * Item State
	 */
	private TextView mState;
	/**
	 * Item Selected Checkmark
	 */
	private Checkable mCheckMark;
	/**
	 * Item Selected Background
	 */
	private View mSelectedBackground;
	/**
	 * Primary State image resource
	 */
	private ImageView mStateTopLeft;
	/**
	 * Primary State image resource
	 */
	private ImageView mStateTopRight;
	/**
	 * Primary State image resource
	 */
	private ImageView mStateBottomLeft;
	/**
	 * Primary State image resource
	 */
	private ImageView mStateBottomRight;
	/**
	 * Option Button
	 */
	private CheckableImageView mOption;

	/**
	 * With a null parent, the row's root gets no layout params from the XML until a list adds it.
	 * Callers get back the row view, not the holder.
	 */
	public static View inflate(LayoutInflater inflater) {
		View listItemView = inflater.inflate(R.layout.smart_list_item_checkable, null);

		SmartListItemView sliv = new SmartListItemView();
		// Each cast throws ClassCastException if the layout holds another view type at that id,
		// and a missing id leaves the field null.
		sliv.setThumb((ImageView) listItemView.findViewById(R.id.item_thumbnail));
		sliv.setThumbBackground((ImageView) listItemView.findViewById(R.id.item_thumbnail_background));
		sliv.setSecondaryStateContainer((ViewGroup) listItemView.findViewById(R.id.item_state_secondary_container));
		sliv.setPrimaryStateContainer((ViewGroup) listItemView.findViewById(R.id.item_state_primary_container));
		sliv.setThumbContainer((RelativeLayout) listItemView.findViewById(R.id.item_thumbnail_container));
		sliv.setContentContainer((ViewGroup) listItemView.findViewById(R.id.item_content_container));
		sliv.setTitle((TextView) listItemView.findViewById(R.id.item_title));
		sliv.setSummary((TextView) listItemView.findViewById(R.id.item_content));
		sliv.setState((TextView) listItemView.findViewById(R.id.item_state));
		// Slots 0 to 2 match item_state_0 to item_state_2. Each slot of the fixed three-element
		// array is written once, through the array that getStateGroup returns.
		sliv.getStateGroup()[2] = (ImageView) listItemView.findViewById(R.id.item_state_2);
		sliv.getStateGroup()[1] = (ImageView) listItemView.findViewById(R.id.item_state_1);
		sliv.getStateGroup()[0] = (ImageView) listItemView.findViewById(R.id.item_state_0);
		// The four corner setters are private, so these references are set only here.
		sliv.setStateTopLeft((ImageView) listItemView.findViewById(R.id.item_state_left_top));
		sliv.setStateTopRight((ImageView) listItemView.findViewById(R.id.item_state_top_right));
		sliv.setStateBottomLeft((ImageView) listItemView.findViewById(R.id.item_state_bottom_left));
		sliv.setStateBottomRight((ImageView) listItemView.findViewById(R.id.item_state_right_bottom));
		// Kept as a Checkable, but the check-mark helpers cast it back to View, so the view at
		// item_checkmark must be both.
		sliv.setCheckMark((Checkable) listItemView.findViewById(R.id.item_checkmark));
		sliv.setSelectedBackground(listItemView.findViewById(R.id.item_selected_background));
		sliv.setOptionButton((CheckableImageView) listItemView.findViewById(R.id.item_option));

		// The tag is set after every field is filled, so a holder read back from the row is
		// complete. Casting getTag() to SmartListItemView recovers it.
		listItemView.setTag(sliv);

		return listItemView;
	}

	public ImageView getThumb() {
		return mThumb;
	}

	public void setThumb(ImageView thumb) {
		this.mThumb = thumb;
	}

	public ImageView getThumbBackground() {
		return mThumbBackground;
	}

	public void setThumbBackground(ImageView thumbBackground) {
		this.mThumbBackground = thumbBackground;
	}

	public TextView getTitle() {
		return mTitle;
	}

	public void setTitle(TextView mTitle) {
		this.mTitle = mTitle;
	}

	public TextView getSummary() {
		return mSummary;
	}

	public void setSummary(TextView mSummary) {
		this.mSummary = mSummary;
	}

	public TextView getState() {
		return mState;
	}

	public void setState(TextView mSubTitle) {
		this.mState = mSubTitle;
	}

	public Checkable getCheckMark() {
		return mCheckMark;
	}

	public void setCheckMark(Checkable mCheckMark) {
		this.mCheckMark = mCheckMark;
	}

	public View getSelectedBackground() {
		return mSelectedBackground;
	}

	public void setSelectedBackground(View mSelectedBackground) {
		this.mSelectedBackground = mSelectedBackground;
	}

	/**
	 * Returns the internal array, not a copy, so writes through it change this holder. inflate
	 * relies on this.
	 */
	public ImageView[] getStateGroup() {
		return mStateGroup;
	}

	public ViewGroup getSecondaryStateContainer() {
		return mSecondaryStateContainer;
	}

	public void setSecondaryStateContainer(ViewGroup mSecondaryStateContainer) {
		this.mSecondaryStateContainer = mSecondaryStateContainer;
	}

	public ViewGroup getPrimaryStateContainer() {
		return mPrimaryStateContainer;
	}

	public void setPrimaryStateContainer(ViewGroup mPrimaryStateContainer) {
		this.mPrimaryStateContainer = mPrimaryStateContainer;
	}

	public RelativeLayout getThumbContainer() {
		return mThumbContainer;
	}

	public void setThumbContainer(RelativeLayout mThumbContainer) {
		this.mThumbContainer = mThumbContainer;
	}

	public ViewGroup getContentContainer() {
		return mContentContainer;
	}

	public void setContentContainer(ViewGroup mContentContainer) {
		this.mContentContainer = mContentContainer;
	}

	public ImageView getStateTopLeft() {
		return mStateTopLeft;
	}

	private void setStateTopLeft(ImageView mStateTopLeft) {
		this.mStateTopLeft = mStateTopLeft;
	}

	public ImageView getStateTopRight() {
		return mStateTopRight;
	}

	private void setStateTopRight(ImageView mStateTopRight) {
		this.mStateTopRight = mStateTopRight;
	}

	public ImageView getStateBottomLeft() {
		return mStateBottomLeft;
	}

	private void setStateBottomLeft(ImageView mStateBottomLeft) {
		this.mStateBottomLeft = mStateBottomLeft;
	}

	public ImageView getStateBottomRight() {
		return mStateBottomRight;
	}

	private void setStateBottomRight(ImageView mStateBottomRight) {
		this.mStateBottomRight = mStateBottomRight;
	}

	/**
	 * Set Option button.
	 * 
	 * @param option
	 *            button
	 */
	public void setOptionButton(CheckableImageView option) {
		mOption = option;
	}

	/**
	 * Get Option button.
	 * 
	 * @return option button
	 */
	public CheckableImageView getOptionButton() {
		return mOption;
	}

	/**
	 * Set Option button clickable.
	 * 
	 * @param clickable
	 *            , If true Button displaying, Otherwise not.
	 */
	public void setOptionButtonClickable(boolean clickable) {
		// GONE removes the button from layout space rather than only hiding it. Passing false
		// makes it both unclickable and absent.
		mOption.setClickable(clickable);
		mOption.setVisibility(clickable?CheckableImageView.VISIBLE:CheckableImageView.GONE);
	}

	/**
	 * Set Option button Listener.
	 * 
	 * @param listener
	 */
	public void setOptionButtonOnClickListener(View.OnClickListener listener) {
		// Setting a click listener makes an Android view clickable again, so calling this after
		// setOptionButtonClickable(false) leaves the button clickable though still GONE.
		mOption.setOnClickListener(listener);
	}

	/**
	 * Set Check mark clickable.
	 * 
	 * @param clickable
	 *            , If true the check mark is displayed, Otherwise not.
	 */
	public void setCheckMarkClickable(boolean clickable) {
		((View) mCheckMark).setClickable(clickable);
		((View) mCheckMark).setVisibility(clickable?View.VISIBLE:View.GONE);
	}

	/**
	 * Set Check mark Listener.
	 * 
	 * @param listener
	 */
	public void setCheckMarkOnClickListener(View.OnClickListener listener) {
		((View) mCheckMark).setOnClickListener(listener);
	}
}
