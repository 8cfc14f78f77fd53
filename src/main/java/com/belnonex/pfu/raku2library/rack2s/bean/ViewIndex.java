/*
 * Plain holder for one index entry: chapter, section, caption, page numbers, icon type and a
 * page-number flag. Each value is set through the constructor or its own setter, with no checks or
 * derived values.
 */
package com.belnonex.pfu.raku2library.rack2s.bean;

public class ViewIndex {

	/**
	 * Negative sentinels for the displayed page number; this class never compares mDispPageNum
	 * with them, and the first two match ViewPage's constants of the same names.
	 */
	public static final int DISPPAGE_INDEX_FRONT = -1;
	public static final int DISPPAGE_INDEX_BACK = -2;
	public static final int DISPPAGE_NO_PAGE_COUNT = -3;

	private int mChapter;
	private int mSection;
	private String mCaption;
	private int mPageNum;
	private int mDispPageNum;
	private int mIndexIconType;
	/**
	 * Defaults to false with the no-argument constructor, just as the int fields default to 0 and
	 * the caption to null.
	 */
	private boolean mIsPageNum;

	public ViewIndex() {
	}

	public ViewIndex(int chapter, int section, String caption, int pageNum,
			int dispPageNum, int indexIconType, boolean isPageNum) {
		this();
		mChapter = chapter;
		mSection = section;
		mCaption = caption;
		mPageNum = pageNum;
		mDispPageNum = dispPageNum;
		mIndexIconType = indexIconType;
		mIsPageNum = isPageNum;
	}

	public int getChapter() {
		return mChapter;
	}

	public void setChapter(int mChapter) {
		this.mChapter = mChapter;
	}

	public int getSection() {
		return mSection;
	}

	public void setSection(int mSection) {
		this.mSection = mSection;
	}

	public String getCaption() {
		return mCaption;
	}

	public void setCaption(String mCaption) {
		this.mCaption = mCaption;
	}

	public int getPageNum() {
		return mPageNum;
	}

	public void setPageNum(int mPageNum) {
		this.mPageNum = mPageNum;
	}

	public int getDispPageNum() {
		return mDispPageNum;
	}

	public void setDispPageNum(int mDispPageNum) {
		this.mDispPageNum = mDispPageNum;
	}

	public int getIndexIconType() {
		return mIndexIconType;
	}

	public void setIndexIconType(int mIndexIconType) {
		this.mIndexIconType = mIndexIconType;
	}

	public boolean isPageNum() {
		return mIsPageNum;
	}

	public void setIsPageNum(boolean mIsPageNum) {
		this.mIsPageNum = mIsPageNum;
	}

}
