/*
 * Mutable holder that pairs an int ID with two name strings, mOrgName and mName; the setters store
 * values unchanged, and unset fields read as 0 or null.
 */
package com.belnonex.pfu.raku2library.rack2s.bean.xml;

public class PageReceiveSrcFile {
	private int mID;
	private String mOrgName;
	private String mName;
	
	public int getID() {
		return mID;
	}
	public void setID(int mID) {
		this.mID = mID;
	}
	public String getOrgName() {
		return mOrgName;
	}
	public void setOrgName(String mOrgName) {
		this.mOrgName = mOrgName;
	}
	public String getName() {
		return mName;
	}
	public void setName(String mName) {
		this.mName = mName;
	}
}
