/*
 * Plain record for one annotation row: ids for its place, number, type, rectangle, stacking order,
 * colours, border width and a sync status. Each field is set either by the fourteen-argument
 * constructor or by its one setter. Nothing here validates, parses or links the values.
 */
package com.belnonex.pfu.raku2library.rack2s.bean.db;

public class AnnotationInfo {

	/**
	 * The five ids up to mPageId are stored as given; this class does not check that they agree
	 * with each other or with mAnnotationId.
	 */
	private String mSyncroId = null;

	private String mLibraryId = null;

	private String mCabinetId = null;

	private String mBinderId = null;

	private String mPageId = null;

	private String mAnnotationId = null;

	private int mAnnotationNumber = 0;

	private int mAnnotationType = 0;

	/**
	 * Kept as text; any geometry format is left to the code that writes and reads it.
	 */
	private String mAnnotationRect = null;

	/**
	 * Stored as given; this class never compares or sorts annotations by it.
	 */
	private int mZOrder = 0;

	/**
	 * The colours are plain Strings as well, and stay null until set.
	 */
	private String mBkColor = null;

	private String mBorderColor = null;

	private int mBorderWidth = 0;

	private int mSyncStatus = 0;

	/**
	 * Leaves every String null and every int 0, so callers must fill the fields they need through
	 * the setters.
	 */
	public AnnotationInfo() {
	}

	/**
	 * Assigns each argument to its matching field; many neighbouring parameters share a type, so a
	 * caller that swaps two of them still compiles and stores wrong values.
	 */
	public AnnotationInfo(String SyncroId, String LibraryId, String CabinetId,
			String BinderId, String PageId, String AnnotationId,
			int AnnotationNumber, int AnnotationType, String AnnotationRect,
			int ZOrder, String BkColor, String BorderColor, int BorderWidth,
			int SyncStatus) {

		mSyncroId = SyncroId;
		mLibraryId = LibraryId;
		mCabinetId = CabinetId;
		mBinderId = BinderId;
		mPageId = PageId;
		mAnnotationId = AnnotationId;
		mAnnotationNumber = AnnotationNumber;
		mAnnotationType = AnnotationType;
		mAnnotationRect = AnnotationRect;
		mZOrder = ZOrder;
		mBkColor = BkColor;
		mBorderColor = BorderColor;
		mBorderWidth = BorderWidth;
		mSyncStatus = SyncStatus;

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

	public String getPageId() {
		return mPageId;
	}

	public void setPageId(String mPageId) {
		this.mPageId = mPageId;
	}

	public String getAnnotationId() {
		return mAnnotationId;
	}

	public void setAnnotationId(String mAnnotationId) {
		this.mAnnotationId = mAnnotationId;
	}

	public int getAnnotationNumber() {
		return mAnnotationNumber;
	}

	public void setAnnotationNumber(int mAnnotationNumber) {
		this.mAnnotationNumber = mAnnotationNumber;
	}

	public int getAnnotationType() {
		return mAnnotationType;
	}

	public void setAnnotationType(int mAnnotationType) {
		this.mAnnotationType = mAnnotationType;
	}

	public String getAnnotationRect() {
		return mAnnotationRect;
	}

	public void setAnnotationRect(String mAnnotationRect) {
		this.mAnnotationRect = mAnnotationRect;
	}

	public int getZOrder() {
		return mZOrder;
	}

	public void setZOrder(int mZOrder) {
		this.mZOrder = mZOrder;
	}

	public String getBkColor() {
		return mBkColor;
	}

	public void setBkColor(String mBkColor) {
		this.mBkColor = mBkColor;
	}

	public String getBorderColor() {
		return mBorderColor;
	}

	public void setBorderColor(String mBorderColor) {
		this.mBorderColor = mBorderColor;
	}

	public int getBorderWidth() {
		return mBorderWidth;
	}

	public void setBorderWidth(int mBorderWidth) {
		this.mBorderWidth = mBorderWidth;
	}

	public int getSyncStatus() {
		return mSyncStatus;
	}

	public void setSyncStatus(int mSyncStatus) {
		this.mSyncStatus = mSyncStatus;
	}

}
