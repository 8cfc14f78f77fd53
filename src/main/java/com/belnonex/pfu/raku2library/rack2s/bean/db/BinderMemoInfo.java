/*
 * Record for one memo tied to a binder and a page, holding its text, creation and update times and
 * a sync status. The long constructor turns epoch milliseconds into Date objects, and the ToLong
 * getters turn them back.
 */
package com.belnonex.pfu.raku2library.rack2s.bean.db;

import java.util.Date;

public class BinderMemoInfo {

	private String mBinderId = null;

	private String mPageId = null;

	private String mMemoText = null;

	private Date mCreateDateTime = null;

	private Date mUpdateDateTime = null;

	private int mSyncStatus = 0;

	/**
	 * Leaves both Dates null, so getCreateDateTimeToLong and getUpdateDateTimeToLong throw
	 * NullPointerException until the setters supply values.
	 */
	public BinderMemoInfo() {
	}

	public BinderMemoInfo(String BinderId, String PageId, String MemoText,
			long CreateDateTime, long UpdateDateTime, int SyncStatus) {

		mBinderId = BinderId;
		mPageId = PageId;
		mMemoText = MemoText;
		mCreateDateTime = new Date(CreateDateTime);
		mUpdateDateTime = new Date(UpdateDateTime);
		mSyncStatus = SyncStatus;
	}

	public String getBinderId() {
		return mBinderId;
	}

	public void setBinderId(String mBinderId) {
		this.mBinderId = mBinderId;
	}

	public String getPageId() {
		return mPageId;
	}

	public void setPageId(String mPageId) {
		this.mPageId = mPageId;
	}

	public String getMemoText() {
		return mMemoText;
	}

	public void setMemoText(String mMemoText) {
		this.mMemoText = mMemoText;
	}

	public Date getCreateDateTime() {
		return mCreateDateTime;
	}

	public long getCreateDateTimeToLong() {
		return mCreateDateTime.getTime();
	}

	/**
	 * Keeps the caller's Date object itself, so changing it afterwards changes what both creation
	 * getters report.
	 */
	public void setCreateDateTime(Date mCreateDateTime) {
		this.mCreateDateTime = mCreateDateTime;
	}

	public Date getUpdateDateTime() {
		return mUpdateDateTime;
	}

	public long getUpdateDateTimeToLong() {
		return mUpdateDateTime.getTime();
	}

	/**
	 * The same reference rule applies to the update time.
	 */
	public void setUpdateDateTime(Date mUpdateDateTime) {
		this.mUpdateDateTime = mUpdateDateTime;
	}

	public int getSyncStatus() {
		return mSyncStatus;
	}

	public void setSyncStatus(int mSyncStatus) {
		this.mSyncStatus = mSyncStatus;
	}

}
