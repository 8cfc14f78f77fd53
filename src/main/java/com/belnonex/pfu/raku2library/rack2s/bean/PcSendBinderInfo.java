/*
 * Value holder for a binder id and two counts. The no-argument constructor leaves the id null and
 * both counts zero, and setters store values as given.
 */
package com.belnonex.pfu.raku2library.rack2s.bean;

public class PcSendBinderInfo {
	
	private String mBinderId = null;
	
	private int mAnnCnt = 0;
	
	private int mMemoCnt = 0;

	public PcSendBinderInfo(){};
	
	public PcSendBinderInfo(String binderId,
							int    annCnt,
							int    memoCnt){
		mBinderId = binderId;
		mAnnCnt = annCnt;
		mMemoCnt = memoCnt;
	}
	
	public String getBinderId() {
		return mBinderId;
	}

	public void setBinderId(String mBinderId) {
		this.mBinderId = mBinderId;
	}

	public int getAnnCnt() {
		return mAnnCnt;
	}

	public void setAnnCnt(int mAnnCnt) {
		this.mAnnCnt = mAnnCnt;
	}

	public int getMemoCnt() {
		return mMemoCnt;
	}

	public void setMemoCnt(int mMemoCnt) {
		this.mMemoCnt = mMemoCnt;
	}
}
