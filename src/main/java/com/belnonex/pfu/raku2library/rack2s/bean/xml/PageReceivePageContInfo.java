/*
 * Mutable holder with the same four int codes as PageReceivePageCont, plus an int ID and a caption
 * string. Each setter stores its argument unchanged, and unset fields read as 0 or null.
 */
package com.belnonex.pfu.raku2library.rack2s.bean.xml;

public class PageReceivePageContInfo {
	private int mID;
	/**
	 * This is the only reference field, so it is the only one that can read as null.
	 */
	private String mCaptionEx;
	private int mDisp;
	private int mType;
	private int mDispPgNum;
	private int mIcon;
	
	public int getID() {
		return mID;
	}
	public void setID(int iD) {
		mID = iD;
	}
	public String getCaptionEx() {
		return mCaptionEx;
	}
	public void setCaptionEx(String captionEx) {
		mCaptionEx = captionEx;
	}
	public int getDisp() {
		return mDisp;
	}
	public void setDisp(int disp) {
		mDisp = disp;
	}
	public int getType() {
		return mType;
	}
	public void setType(int type) {
		mType = type;
	}
	public int getDispPgNum() {
		return mDispPgNum;
	}
	public void setDispPgNum(int dispPgNum) {
		mDispPgNum = dispPgNum;
	}
	public int getIcon() {
		return mIcon;
	}
	public void setIcon(int icon) {
		mIcon = icon;
	}
}
