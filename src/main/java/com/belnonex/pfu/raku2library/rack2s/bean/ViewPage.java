/*
 * Display data for one page, with the annotation, binder memo and index states packed as bits in
 * mFlags. setDispPageNum keeps the index bit in step with the displayed page number, while the
 * other two bits have their own setters. The constructor takes flags as given and does not derive
 * any bit from dispPageNum.
 */
package com.belnonex.pfu.raku2library.rack2s.bean;

public class ViewPage {

	/**
	 * Each constant is a distinct single bit, so the three combine with OR and each one is tested
	 * by masking.
	 */
	public static final int FLAG_ANNOTATION = 0x0001;
	public static final int FKAG_BINDERMEMO = 0x0002;
	public static final int FKAG_INDEXPAGE = 0x0004;

	public static final int DISPPAGE_INDEX_FRONT = -1;
	public static final int DISPPAGE_INDEX_BACK = -2;

	private String mId;
	private int mPageNum;
	private int mDispPageNum;
	private String mTitle;
	private String mJpgFileName;
	private int mFlags = 0;

	public ViewPage() {
	}

	public ViewPage(String id, int pageNum, int dispPageNum, String title,
			String fileName, int flags) {
		this();
		mId = id;
		mPageNum = pageNum;
		mDispPageNum = dispPageNum;
		mTitle = title;
		mJpgFileName = fileName;
		mFlags = flags;
	}

	public String getId() {
		return mId;
	}

	public void setId(String mId) {
		this.mId = mId;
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

		// Example: with flags 0x0003, setting -2 gives 0x0007 and isIndex() becomes true; setting
		// 5 afterwards clears only that bit, back to 0x0003.
		if (mDispPageNum == DISPPAGE_INDEX_FRONT
				|| mDispPageNum == DISPPAGE_INDEX_BACK) {
			mFlags |= FKAG_INDEXPAGE;
		} else {
			mFlags = mFlags & ~FKAG_INDEXPAGE;
		}
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getJpgFileName() {
		return mJpgFileName;
	}

	public void setJpgFileName(String mJpgFileName) {
		this.mJpgFileName = mJpgFileName;
	}

	public boolean isAnnotation() {
		// True only when this bit is set; the other bits don't affect the result.
		return ((mFlags & FLAG_ANNOTATION) == FLAG_ANNOTATION) ? true : false;
	}

	public void setIsAnnotation(boolean mIsAnnotation) {

		if (mIsAnnotation) {
			mFlags |= FLAG_ANNOTATION;
		} else {
			mFlags = mFlags & ~FLAG_ANNOTATION;
		}
	}

	public boolean isBinderMemo() {
		return ((mFlags & FKAG_BINDERMEMO) == FKAG_BINDERMEMO) ? true : false;
	}

	public void setIsBinderMemo(boolean mIsBinderMemo) {

		if (mIsBinderMemo) {
			mFlags |= FKAG_BINDERMEMO;
		} else {
			mFlags = mFlags & ~FKAG_BINDERMEMO;
		}
	}

	public boolean isIndex() {
		return ((mFlags & FKAG_INDEXPAGE) == FKAG_INDEXPAGE) ? true : false;
	}

}
