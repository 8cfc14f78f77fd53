/*
 * Mutable holder of four int codes, mDisp, mType, mDispPgNum and mIcon, with plain getters and
 * setters and no validation; unset fields read as 0.
 */
package com.belnonex.pfu.raku2library.rack2s.bean.xml;

public class PageReceivePageCont {
	private int mDisp;
	private int mType;
	private int mDispPgNum;
	private int mIcon;	

	public int getDisp() {
		return mDisp;
	}

	public void setDisp(int mDisp) {
		this.mDisp = mDisp;
	}

	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	public int getDispPgNum() {
		return mDispPgNum;
	}

	public void setDispPgNum(int mDispPgNum) {
		this.mDispPgNum = mDispPgNum;
	}

	public int getIcon() {
		return mIcon;
	}

	public void setIcon(int icon) {
		this.mIcon = icon;
	}

}
