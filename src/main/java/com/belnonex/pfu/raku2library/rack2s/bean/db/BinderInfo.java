/*
 * Record for one binder: ids, name, type, path, timestamps, page counts, layout values and
 * last-read page, plus Extra fields that the long constructor never sets. Timestamps arrive in the
 * constructor as epoch milliseconds and are held as Date objects. The ToLong getters read them
 * back as milliseconds.
 */
package com.belnonex.pfu.raku2library.rack2s.bean.db;

import java.util.Date;

public class BinderInfo {

	private String mSyncroId = null;

	private String mLibraryId = null;

	private String mCabinetId = null;

	private String mBinderId = null;

	private String mBinderName = null;

	private int mBinderType = 0;

	private String mBinderVL = null;

	/**
	 * With the no-argument constructor the three Date fields stay null until a setter runs, and
	 * before then the matching ToLong getter throws NullPointerException.
	 */
	private Date mCreateDateTime = null;

	private Date mUpdateDateTime = null;

	private Date mDownloadDatetime = null;

	private String mPath = null;

	private String mPassword = null;

	/**
	 * Two separate counts; nothing here keeps mPageCount within mPageCapacity.
	 */
	private int mPageCount = 0;

	private int mPageCapacity = 0;

	private int mDirection = 0;

	private String mThumbnailPath = null;

	/**
	 * mSortNo, mPosX and mPosY are plain ints with no range check.
	 */
	private int mSortNo = 0;

	private int mPosX = 0;

	private int mPosY = 0;

	private String mOriginalBinderId = null;

	private int mLastReadPageNumber = 0;

	/**
	 * The Extra fields are not parameters of the long constructor, so they hold 0, null or false
	 * until their setters are called.
	 */
	private int mExtraSyncroClassId = 0;

	private String mExtraCabinetName = null;

	private String mExtraLibraryName = null;

	private String mExtraStorageName = null;

	private boolean mExtraIsEdit = false;

	/**
	 * Every field keeps its declared default: null for Strings and Dates, 0 for ints and false for
	 * mExtraIsEdit.
	 */
	public BinderInfo() {
	}

	/**
	 * Copies the 21 arguments into fields in order. Each of the three longs becomes a new Date, so
	 * 1500 yields a Date whose getTime() returns 1500, and 0 gives the epoch start rather than
	 * null.
	 */
	public BinderInfo(String SyncroId, String LibraryId, String CabinetId,
			String BinderId, String BinderName, int BinderType,
			String BinderVL, long CreateDateTime, long UpdateDateTime,
			long DownloadDatetime, String Path, String Password,
			int PageCount, int PageCapacity, int Direction,
			String ThumbnailPath, int SortNo, int PosX, int PosY,
			String OriginalBinderId, int LastReadPageNumber) {

		mSyncroId = SyncroId;
		mLibraryId = LibraryId;
		mCabinetId = CabinetId;
		mBinderId = BinderId;
		mBinderName = BinderName;
		mBinderType = BinderType;
		mBinderVL = BinderVL;
		mCreateDateTime = new Date(CreateDateTime);
		mUpdateDateTime = new Date(UpdateDateTime);
		mDownloadDatetime = new Date(DownloadDatetime);
		mPath = Path;
		mPassword = Password;
		mPageCount = PageCount;
		mPageCapacity = PageCapacity;
		mDirection = Direction;
		mThumbnailPath = ThumbnailPath;
		mSortNo = SortNo;
		mPosX = PosX;
		mPosY = PosY;
		mOriginalBinderId = OriginalBinderId;
		mLastReadPageNumber = LastReadPageNumber;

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

	public String getBinderId() {
		return mBinderId;
	}

	public void setBinderId(String mBinderId) {
		this.mBinderId = mBinderId;
	}

	public String getBinderName() {
		return mBinderName;
	}

	public void setBinderName(String mBinderName) {
		this.mBinderName = mBinderName;
	}

	public int getBinderType() {
		return mBinderType;
	}

	public void setBinderType(int mBinderType) {
		this.mBinderType = mBinderType;
	}

	public String getBinderVL() {
		return mBinderVL;
	}

	public void setBinderVL(String mBinderVL) {
		this.mBinderVL = mBinderVL;
	}

	public Date getCreateDateTime() {
		return mCreateDateTime;
	}

	/**
	 * Reverses the constructor's conversion by returning the stored Date's epoch milliseconds, so
	 * a number passed to the constructor comes back unchanged.
	 */
	public long getCreateDateTimeToLong() {
		return mCreateDateTime.getTime();
	}

	/**
	 * Stores the caller's Date object itself, so later changes to that Date show through
	 * getCreateDateTime and getCreateDateTimeToLong; passing null makes the ToLong getter throw.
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
	 * The same reference rule as setCreateDateTime applies to the update time.
	 */
	public void setUpdateDateTime(Date mUpdateDateTime) {
		this.mUpdateDateTime = mUpdateDateTime;
	}

	public Date getDownloadDatetime() {
		return mDownloadDatetime;
	}

	public long getDownloadDatetimeToLong() {
		return mDownloadDatetime.getTime();
	}

	/**
	 * The same reference rule applies here; a null makes getDownloadDatetimeToLong throw.
	 */
	public void setDownloadDatetime(Date mDownloadDatetime) {
		this.mDownloadDatetime = mDownloadDatetime;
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

	public int getPageCount() {
		return mPageCount;
	}

	public void setPageCount(int mPageCount) {
		this.mPageCount = mPageCount;
	}

	public int getPageCapacity() {
		return mPageCapacity;
	}

	public void setPageCapacity(int mPageCapacity) {
		this.mPageCapacity = mPageCapacity;
	}

	public int getDirection() {
		return mDirection;
	}

	public void setDirection(int mDirection) {
		this.mDirection = mDirection;
	}

	public String getThumbnailPath() {
		return mThumbnailPath;
	}

	public void setThumbnailPath(String mThumbnailPath) {
		this.mThumbnailPath = mThumbnailPath;
	}

	public int getSortNo() {
		return mSortNo;
	}

	public void setSortNo(int mSortNo) {
		this.mSortNo = mSortNo;
	}

	public int getPosX() {
		return mPosX;
	}

	public void setPosX(int mPosX) {
		this.mPosX = mPosX;
	}

	public int getPosY() {
		return mPosY;
	}

	public void setPosY(int mPosY) {
		this.mPosY = mPosY;
	}

	public String getOriginalBinderId() {
		return mOriginalBinderId;
	}

	public void setOriginalBinderId(String mOriginalBinderId) {
		this.mOriginalBinderId = mOriginalBinderId;
	}

	/**
	 * Stored as given, with no check against mPageCount.
	 */
	public int getLastReadPageNumber() {
		return mLastReadPageNumber;
	}

	public void setLastReadPageNumber(int mLastReadPageNumber) {
		this.mLastReadPageNumber = mLastReadPageNumber;
	}

	public int getExtraSyncroClassId() {
		return mExtraSyncroClassId;
	}

	public void setExtraSyncroClassId(int mExtraSyncroClassId) {
		this.mExtraSyncroClassId = mExtraSyncroClassId;
	}

	public String getExtraCabinetName() {
		return mExtraCabinetName;
	}

	public void setExtraCabinetName(String mExtraCabinetName) {
		this.mExtraCabinetName = mExtraCabinetName;
	}

	public String getExtraLibraryName() {
		return mExtraLibraryName;
	}

	public void setExtraLibraryName(String mExtraLibraryName) {
		this.mExtraLibraryName = mExtraLibraryName;
	}

	/**
	 * This setter is the only way to change mExtraIsEdit; the matching getter uses a get prefix
	 * rather than is.
	 */
	public void setExtraIsEdit(boolean isEdit) {
		mExtraIsEdit = isEdit;
	}

	public boolean getExtraIsEdit() {
		return mExtraIsEdit;
	}
	
	public String getExtraStorageName() {
		return mExtraStorageName;
	}

	public void setExtraStorageName(String extraStorageName) {
		this.mExtraStorageName = extraStorageName;
	}

}
