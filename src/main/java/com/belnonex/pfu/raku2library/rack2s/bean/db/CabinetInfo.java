/*
 * Holds one cabinet's record in memory: sync, library and cabinet ids, a name, creation and update
 * times, a path, a password and a sort number. The full constructor takes the times as epoch
 * milliseconds and wraps them in Date objects. The ToLong getters turn them back into
 * milliseconds, so a value of 1000 passed in comes back as 1000.
 */
package com.belnonex.pfu.raku2library.rack2s.bean.db;

import java.util.Date;

public class CabinetInfo {

	private String mSyncroId = null;
	private String mLibraryId = null;
	private String mCabinetId = null;
	private String mCabinetName = null;
	private Date mCreateDateTime = null;
	private Date mUpdateDateTime = null;
	private String mPath = null;
	private String mPassword = null;
	private int mSortNo = 0;

    // Empty constructor.
    public CabinetInfo() {
    	super();
    }

	/**
	 * Each argument goes to its field unchanged except the two times, which become new Date
	 * objects; any long is accepted, including 0 or negative values.
	 */
	public CabinetInfo(String syncroId, String libraryId, String cabinetId, String cabinetName, long createDateTime, long updateDateTime, String path, String password,
			int sortNo) {
		mSyncroId = syncroId;
		mLibraryId = libraryId;
		mCabinetId = cabinetId;
		mCabinetName = cabinetName;
		mCreateDateTime = new Date(createDateTime);
		mUpdateDateTime = new Date(updateDateTime);
		mPath = path;
		mPassword = password;
		mSortNo = sortNo;
	}

	public String getSyncroId() {
		return mSyncroId;
	}

	public void setSyncroId(String mSyncroId) {
		this.mSyncroId = mSyncroId;
	}

	public String getLibraryId() {
		return mLibraryId;
	}

	public void setLibraryId(String mLibraryId) {
		this.mLibraryId = mLibraryId;
	}

	public String getCabinetId() {
		return mCabinetId;
	}

	public void setCabinetId(String mCabinetId) {
		this.mCabinetId = mCabinetId;
	}

	public String getCabinetName() {
		return mCabinetName;
	}

	public void setCabinetName(String mCabinetName) {
		this.mCabinetName = mCabinetName;
	}

	public Date getCreateDateTime() {
		return mCreateDateTime;
	}

	/**
	 * Calls getTime on the stored Date, so on an instance made with the empty constructor this
	 * throws NullPointerException until setCreateDateTime has been given a non-null Date.
	 */
	public long getCreateDateTimeToLong() {
		return mCreateDateTime.getTime();
	}

	/**
	 * Keeps the caller's Date object itself, so later changes to that object also change this
	 * record's time.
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

	public void setUpdateDateTime(Date mUpdateDateTime) {
		this.mUpdateDateTime = mUpdateDateTime;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String mPath) {
		this.mPath = mPath;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String mPassword) {
		this.mPassword = mPassword;
	}

	public int getSortNo() {
		return mSortNo;
	}

	public void setSortNo(int mSortNo) {
		this.mSortNo = mSortNo;
	}

}
