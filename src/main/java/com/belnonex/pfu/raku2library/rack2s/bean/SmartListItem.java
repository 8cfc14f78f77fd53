/*
 * Serializable data for one list row: an id, a free-form tag, title, summary and state texts, and
 * a thumbnail given either as a resource id or as a file path. The SmartText setters replace the
 * held object, while the CharSequence overloads write into the object already held. The two
 * thumbnail setters keep at most one source set, because each clears the other when it changes.
 */
package com.belnonex.pfu.raku2library.rack2s.bean;

import java.io.Serializable;

public class SmartListItem implements Serializable {

	private static final long serialVersionUID = 8343984489370614713L;
	
	/**
	 * Zero means "no thumbnail resource"; setThumbnailPath writes it to drop the resource source.
	 */
	public static final int EMPTY_RES_ID = 0;
	
	private String mId;
	private Object mTag;
	private SmartText mTitle = new SmartText();
	private SmartText mSummary = new SmartText();
	private SmartText mState = new SmartText();
	private int mThumbnailResId = 0;
	private String mThumbnailPath = null;
	

	public String getId() {
		return mId;
	}
	public void setId(String id) {
		this.mId = id;
	}
	public Object getTag() {
		return mTag;
	}
	public void setTag(Object mTag) {
		this.mTag = mTag;
	}
	public SmartText getTitle() {
		return mTitle;
	}
	public void setTitle(SmartText title) {
		this.mTitle = title;
	}
	/**
	 * Writes into the current mTitle object, so any other holder of that same SmartText sees the
	 * new text too.
	 */
	public void setTitle(CharSequence charSequence){
		mTitle.setText(charSequence);
	}
	public SmartText getSummary() {
		return mSummary;
	}
	public void setSummary(SmartText summary) {
		this.mSummary = summary;
	}
	public void setSummary(CharSequence charSequence) {
		mSummary.setText(charSequence);
	}
	public SmartText getState() {
		return mState;
	}
	public void setState(SmartText state) {
		this.mState = state;
	}
	public void setState(CharSequence text) {
		mState.setText(text);
	}
	
	/**
	 * Clears the path only when the id actually changes. For example, with a path set and id 0,
	 * calling this with 0 keeps the path.
	 */
	public void setThumbnailResource(int resId){
		if(mThumbnailResId != resId){
			mThumbnailPath = null;
			mThumbnailResId = resId;
		}
	}
	
	public void setThumbnailPath(String path){
		// A null path always passes this test, so setThumbnailPath(null) clears both the path and
		// the resource id.
		if(path == null || !path.equals(mThumbnailPath)){
			mThumbnailResId = EMPTY_RES_ID;
			mThumbnailPath  = path;
		}
	}
	
	public int getThumbnailResId(){
		return mThumbnailResId;
	}
	
	public String getThumbnailPath(){
		return this.mThumbnailPath;
	}
}
