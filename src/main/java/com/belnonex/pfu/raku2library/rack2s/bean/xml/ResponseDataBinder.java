/*
 * Mutable holder of three strings, mId, mResult and mAction, each stored and returned unchanged by
 * its setter and getter; unset values read as null.
 */
package com.belnonex.pfu.raku2library.rack2s.bean.xml;

public class ResponseDataBinder {
	private String mId;
	private String mResult;
	private String mAction;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getResult() {
		return mResult;
	}

	public void setResult(String result) {
		this.mResult = result;
	}

	public String getAction() {
		return mAction;
	}

	public void setAction(String action) {
		this.mAction = action;
	}	

}
