/*
 * Mutable holder for a response record: two int format numbers, a device ID string, and lists of
 * ResponseDataBinder and ResponseDataMemo. The lists start empty and have no setters, so they grow
 * through addBinder, addMemo or the live lists returned by the getters, and they are never
 * replaced.
 */
package com.belnonex.pfu.raku2library.rack2s.bean.xml;

import java.util.ArrayList;
import java.util.List;

public class ResponseData {
	private int mDetaformatVersion;
	private int mDataformatPatch;
	private String mDeviceId;
	private List<ResponseDataBinder> mBinders = new ArrayList<ResponseDataBinder>();
	private List<ResponseDataMemo> mMemos = new ArrayList<ResponseDataMemo>();

	public int getDetaformatVersion() {
		return mDetaformatVersion;
	}

	public void setDetaformatVersion(int detaformatVersion) {
		this.mDetaformatVersion = detaformatVersion;
	}

	public int getDataformatPatch() {
		return mDataformatPatch;
	}

	public void setDataformatPatch(int dataformatPatch) {
		this.mDataformatPatch = dataformatPatch;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public void setDeviceId(String deviceId) {
		this.mDeviceId = deviceId;
	}

	public List<ResponseDataBinder> getBinders() {
		return mBinders;
	}

	/**
	 * Appends in call order, with no check for duplicates or null, because ArrayList accepts both.
	 */
	public void addBinder(ResponseDataBinder binder) {
		this.mBinders.add(binder);
	}
	
	public List<ResponseDataMemo> getMemos() {
		return mMemos;
	}

	public void addMemo(ResponseDataMemo memo) {
		this.mMemos.add(memo);
	}
}
