/*
 * Holds one library's record in memory: a sync class id, sync and library ids, a name, creation
 * and update times, a path, a password and a sort number. Times enter the full constructor as
 * epoch milliseconds and are stored as Date objects. The ToLong getters read them back as
 * milliseconds.
 */
package com.belnonex.pfu.raku2library.rack2s.bean.db;

import java.util.Date;

public class LibraryInfo {

	/**
	 * Starts at 1 rather than 0, so an instance from the empty constructor reports class id 1
	 * until it is set; the full constructor overwrites it.
	 */
	private int mSyncroClassId = 1;
	private String mSyncroId = null;
	private String mLibraryId = null;
	private String mLibraryName = null;
	private Date mCreateDateTime = null;
	private Date mUpdateDateTime = null;
	private String mPath = null;
	private String mPassword = null;
	private int mSortNo = 0;
	
    // Empty constructor.
    public LibraryInfo() {
    	super();
    }

	public LibraryInfo(int syncroClassId, String syncroId, String libraryId, String libraryName, long createDateTime, long updateDateTime, String path, String password,
			int sortNo) {
		mSyncroClassId = syncroClassId;
		mSyncroId = syncroId;
		mLibraryId = libraryId;
		mLibraryName = libraryName;
		// Each time is wrapped in a new Date, so a create time of 0 is stored as the start of the
		// epoch rather than left null.
		mCreateDateTime = new Date(createDateTime);
		mUpdateDateTime = new Date(updateDateTime);
		mPath = path;
		mPassword = password;
		mSortNo = sortNo;
	}

	public int getSyncroClassId() {
		return mSyncroClassId;
	}

	public void setSyncroClassId(int mSyncroClassId) {
		this.mSyncroClassId = mSyncroClassId;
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

	public String getLibraryName() {
		return mLibraryName;
	}

	public void setLibraryName(String mLibraryName) {
		this.mLibraryName = mLibraryName;
	}

	public Date getCreateDateTime() {
		return mCreateDateTime;
	}

	/**
	 * Reads getTime from the stored Date, so the create time must be set first; with the empty
	 * constructor alone this throws NullPointerException.
	 */
	public long getCreateDateTimeToLong() {
		return mCreateDateTime.getTime();
	}

	public void setCreateDateTime(Date mCreateDateTime) {
		this.mCreateDateTime = mCreateDateTime;
	}

	public Date getUpdateDateTime() {
		return mUpdateDateTime;
	}

	/**
	 * Same rule as the create-time getter: a null update time makes this throw
	 * NullPointerException.
	 */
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
