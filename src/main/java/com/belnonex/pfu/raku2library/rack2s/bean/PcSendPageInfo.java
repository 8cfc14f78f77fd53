/*
 * Value holder for one page record: binder and page ids, a page number, a JPEG file name, a
 * rectangle and memo text kept as strings, and one flag.
 */
package com.belnonex.pfu.raku2library.rack2s.bean;

public class PcSendPageInfo {
	
	private String mBinderId = null;
	
	private String mPageId = null;
	
	private int mPageNum = 0;
	
	private String mJpegFileName = null;

	private String mPageRect = null;

	private String mMemoText = null;

	private boolean mIsAnn = false;
	
	/**
	 * Leaves every string null, the page number 0 and the flag false, for filling through the
	 * setters.
	 */
	public PcSendPageInfo(){};
	
	/**
	 * Copies all seven values in order; the rectangle and memo text are stored as given, without
	 * parsing.
	 */
	public PcSendPageInfo(			String  binderId,
									String  pageId,
									int     pageNum,
									String  jpegFileName,
									String  pageRect,
									String  memoText,
									boolean isAnn){
		mBinderId = binderId;
		
		mPageId = pageId;
		
		mPageNum = pageNum;
		
		mJpegFileName = jpegFileName;

		mPageRect = pageRect;

		mMemoText = memoText;

		mIsAnn = isAnn;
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

	public String getJpegFileName() {
		return mJpegFileName;
	}

	public void setJpegFileName(String mJpegFileName) {
		this.mJpegFileName = mJpegFileName;
	}

	public String getPageRect() {
		return mPageRect;
	}

	public void setPageRect(String mPageRect) {
		this.mPageRect = mPageRect;
	}

	public String getMemoText() {
		return mMemoText;
	}

	public void setMemoText(String mMemoText) {
		this.mMemoText = mMemoText;
	}

	public boolean isAnn() {
		return mIsAnn;
	}

	public void setIsAnn(boolean mIsAnn) {
		this.mIsAnn = mIsAnn;
	}
}
