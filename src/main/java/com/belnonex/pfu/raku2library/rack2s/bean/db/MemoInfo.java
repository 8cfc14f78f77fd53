/*
 * Carries one memo entry for list display: an id, a type, a title, a file path, creation and
 * update times, a sync status, a PDF page count and the last page read. It is Serializable, and
 * each field is a String, a primitive or a Date, so a whole instance can be written to an object
 * stream. Times come in as epoch milliseconds and are stored as Date objects.
 */
package com.belnonex.pfu.raku2library.rack2s.bean.db;

import java.io.Serializable;
import java.util.Date;

/**
 * 一覧表示アイテム用Bean.
 */
public class MemoInfo implements Serializable{

	/**
	 * Fixed stream version; objects written with one value can only be read back by a class
	 * declaring the same value, so keep it unless older serialized data may be discarded.
	 */
	private static final long serialVersionUID = 4158723868158359460L;

	private String mMemoId = null;
    private int mMemoType = 0;
    private String mMemoTitle = null;
    private String mFilePath = null;
    private Date mCreateDateTime = null;
    private Date mUpdateDateTime = null;
    private int mSyncStatus = 0;
    private int mPdfPageCount = 0;
    /**
     * Starts at 1 while the page count starts at 0, so a new empty instance reports last page 1 of
     * 0 pages until both are set.
     */
    private int mLastReadPageNumber = 1;

    // Empty constructor.
    public MemoInfo() {
    	super();
    }

	/**
	 * Parameters share names with the fields, so each assignment needs this. to reach the field;
	 * the two long times become Date objects, so 0 becomes the epoch start.
	 */
	public MemoInfo(
			String mMemoId,
			int mMemoType,
			String mMemoTitle,
			String filePath,
			long   mCreateDateTime,
			long   mUpdateDateTime,
			int    mSyncStatus,
			int    mPdfPageCount,
			int	   mLastReadPageNumber) {
		this.mMemoId = mMemoId;
		this.mMemoType = mMemoType;
		this.mMemoTitle = mMemoTitle;
		this.mFilePath = filePath;
		this.mCreateDateTime = new Date(mCreateDateTime);
		this.mUpdateDateTime = new Date(mUpdateDateTime);
		this.mSyncStatus = mSyncStatus;
		this.mPdfPageCount = mPdfPageCount;
		this.mLastReadPageNumber = mLastReadPageNumber;
	}

	public String getMemoId() {
		return mMemoId;
	}

	public void setMemoId(String mMemoId) {
		this.mMemoId = mMemoId;
	}

	public int getMemoType() {
		return mMemoType;
	}

	public void setMemoType(int mMemoType) {
		this.mMemoType = mMemoType;
	}

	public String getMemoTitle() {
		return mMemoTitle;
	}

	public void setMemoTitle(String mMemoTitle) {
		this.mMemoTitle = mMemoTitle;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public void setFilePath(String filePath) {
		this.mFilePath = filePath;
	}

	public Date getCreateDateTime() {
		return mCreateDateTime;
	}

	/**
	 * Throws NullPointerException if the create time was never set, since it calls getTime on the
	 * stored Date.
	 */
	public long getCreateDateTimeToLong() {
		return mCreateDateTime.getTime();
	}

	public void setCreateDateTime(Date createDateTime) {
		this.mCreateDateTime = createDateTime;
	}

	public Date getUpdateDateTime() {
		return mUpdateDateTime;
	}

	/**
	 * Same as the create-time getter: a null update time makes this throw NullPointerException.
	 */
	public long getUpdateDateTimeToLong() {
		return mUpdateDateTime.getTime();
	}

	public void setUpdateDateTime(Date updateDateTime) {
		this.mUpdateDateTime = updateDateTime;
	}

	public int getSyncStatus() {
		return mSyncStatus;
	}

	public void setSyncStatus(int syncStatus) {
		this.mSyncStatus = syncStatus;
	}

	public int getPdfPageCount() {
		return mPdfPageCount;
	}

	public void setPdfPageCount(int mPdfPageCount) {
		this.mPdfPageCount = mPdfPageCount;
	}

	public int getLastReadPageNumber() {
		return mLastReadPageNumber;
	}

	public void setLastReadPageNumber(int mLastReadPageNumber) {
		this.mLastReadPageNumber = mLastReadPageNumber;
	}

}
