/*
 * Holds one page's record in memory: the sync, library, cabinet and binder ids it belongs to, its
 * own id and number, and display data such as a caption, index settings, OCR text, a JPEG file
 * name, read state, an original page id, a rectangle string and an index flag. Unlike the other
 * record beans here, it keeps the read time as a String and converts nothing; each getter returns
 * exactly what was stored. The fields are private, so the full constructor and the setters are the
 * only ways values get in.
 */
package com.belnonex.pfu.raku2library.rack2s.bean.db;

public class PageInfo {

	private String mSyncroId = null;
	private String mLibraryId = null;
	private String mCabinetId = null;
	private String mBinderId = null;
	private String mPageId = null;
	/**
	 * All int fields default to 0, including mUnread and mIsIndex, which are plain ints rather
	 * than booleans, so any int can be stored in them.
	 */
	private int mPageNum = 0;
	private int mPageType = 0;
	private String mCaption = null;
	private int mIndexDisp = 0;
	private int mIndexDispPgNum = 0;
	private int mIndexType = 0;
	private int mIndexChapter = 0;
	private int mIndexSection = 0;
	private int mIndexIconType = 0;
	private String mOCRText = null;
	private String mJpegFileName = null;
	private int mUnread = 0;
	/**
	 * Stored as given; no date parsing or format check happens here.
	 */
	private String mReadDatetime = null;
	private String mOriginalPageId = null;
	private String mPageRect = null;
	private int mIsIndex = 0;

    // Empty constructor.
    public PageInfo() {
    	super();
    }

	/**
	 * Takes all 21 values in field order. Several ints sit next to each other (pageNum and
	 * pageType, then six index values), so swapping two of them still compiles and stores the
	 * wrong data; match each argument to the parameter list when calling.
	 */
	public PageInfo(String syncroId, String libraryId, String cabinetId, String binderId, String pageId, int pageNum, int pageType, String caption, int indexDisp,
			int indexDispPgNum, int indexType, int indexChapter, int indexSection, int indexIconType, String OCRText, String jpegFileName, int unread, String readDatetime,
			String originalPageId, String pageRect, int isIndex) {
		mSyncroId = syncroId;
		mLibraryId = libraryId;
		mCabinetId = cabinetId;
		mBinderId = binderId;
		mPageId = pageId;
		mPageNum = pageNum;
		mPageType = pageType;
		mCaption = caption;
		mIndexDisp = indexDisp;
		mIndexDispPgNum = indexDispPgNum;
		mIndexType = indexType;
		mIndexChapter = indexChapter;
		mIndexSection = indexSection;
		mIndexIconType = indexIconType;
		mOCRText = OCRText;
		mJpegFileName = jpegFileName;
		mUnread = unread;
		mReadDatetime = readDatetime;
		mOriginalPageId = originalPageId;
		mPageRect = pageRect;
		mIsIndex = isIndex;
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

	public int getPageNum() {
		return mPageNum;
	}

	public void setPageNum(int mPageNum) {
		this.mPageNum = mPageNum;
	}

	public int getPageType() {
		return mPageType;
	}

	public void setPageType(int mPageType) {
		this.mPageType = mPageType;
	}

	public String getCaption() {
		return mCaption;
	}

	public void setCaption(String mCaption) {
		this.mCaption = mCaption;
	}

	public int getIndexDisp() {
		return mIndexDisp;
	}

	public void setIndexDisp(int mIndexDisp) {
		this.mIndexDisp = mIndexDisp;
	}

	public int getIndexDispPgNum() {
		return mIndexDispPgNum;
	}

	public void setIndexDispPgNum(int mIndexDispPgNum) {
		this.mIndexDispPgNum = mIndexDispPgNum;
	}

	public int getIndexType() {
		return mIndexType;
	}

	public void setIndexType(int mIndexType) {
		this.mIndexType = mIndexType;
	}

	public int getIndexChapter() {
		return mIndexChapter;
	}

	public void setIndexChapter(int mIndexChapter) {
		this.mIndexChapter = mIndexChapter;
	}

	public int getIndexSection() {
		return mIndexSection;
	}

	public void setIndexSection(int mIndexSection) {
		this.mIndexSection = mIndexSection;
	}

	public int getIndexIconType() {
		return mIndexIconType;
	}

	public void setIndexIconType(int mIndexIconType) {
		this.mIndexIconType = mIndexIconType;
	}

	public String getOCRText() {
		return mOCRText;
	}

	/**
	 * The parameter keeps its capitalised name OCRText; the value is stored without trimming or
	 * length checks.
	 */
	public void setOCRText(String OCRText) {
		this.mOCRText = OCRText;
	}

	public String getJpegFileName() {
		return mJpegFileName;
	}

	public void setJpegFileName(String mJpegFileName) {
		this.mJpegFileName = mJpegFileName;
	}

	public int getUnread() {
		return mUnread;
	}

	public void setUnread(int mUnread) {
		this.mUnread = mUnread;
	}

	public String getReadDatetime() {
		return mReadDatetime;
	}

	public void setReadDatetime(String mReadDatetime) {
		this.mReadDatetime = mReadDatetime;
	}

	public String getOriginalPageId() {
		return mOriginalPageId;
	}

	public void setOriginalPageId(String mOriginalPageId) {
		this.mOriginalPageId = mOriginalPageId;
	}

	public String getPageRect() {
		return mPageRect;
	}

	/**
	 * The rectangle is kept as one String; this class does not parse or validate its format.
	 */
	public void setPageRect(String mPageRect) {
		this.mPageRect = mPageRect;
	}

	/**
	 * Returns whatever int was stored, 0 by default; nothing here limits it to 0 or 1.
	 */
	public int getIsIndex() {
		return mIsIndex;
	}

	public void setIsIndex(int mIsIndex) {
		this.mIsIndex = mIsIndex;
	}
}
