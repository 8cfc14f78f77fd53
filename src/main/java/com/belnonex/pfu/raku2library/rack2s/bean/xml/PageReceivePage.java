/*
 * Mutable holder for one page record: scalar attributes plus four child lists of
 * PageReceivePageCont, PageReceivePageContInfo, PageReceivePagePart and PageReceivePageAnn, which
 * callers fill through the add methods and trim by index. No method validates or converts its
 * input. Each setter stores the value as given, and each getter returns the value last stored, or
 * the Java default (0, 0.0, null, false) if nothing was set. The list getters hand out the field's
 * own list, so edits made through them change this object, and the list setters replace that list
 * outright.
 */
package com.belnonex.pfu.raku2library.rack2s.bean.xml;

import java.util.ArrayList;
import java.util.List;

public class PageReceivePage {
	private int mID;
	private int mNum;
	private int mType;
	private int mLayout;
	private String mBackColor;
	private String mOcrTxtText;
	private String mCaption;
	private boolean mIsIndex = false;
	/**
	 * The page rectangle is float, while the rectangles in PageReceivePageAnn and
	 * PageReceivePagePart are double, so copying between them changes precision.
	 */
	private float mRectX;
	private float mRectY;
	private float mRectWidth;
	private float mRectHeight;
	/**
	 * Each child list starts as an empty ArrayList, so the add methods work on a new object right
	 * away; they throw NullPointerException only if a setter has stored null.
	 */
	private List<PageReceivePageCont> mConts = new ArrayList<PageReceivePageCont>();
	private List<PageReceivePageContInfo> mContInfo = new ArrayList<PageReceivePageContInfo>();
	/**
	 * The index height and position are double, unlike the float page rectangle above.
	 */
	private double mIndexHeight;
	private double mIndexPos;
	private String mIndexColor;
	/**
	 * This is held as an int, not a boolean, so any integer is accepted and stored unchanged.
	 */
	private int mUnreadIsUnread;
	private String mUnreadDate;
	private int mExtensionPostCardLottHit;
	private int mExtensionPostCardLottYear;
	private List<PageReceivePagePart> mParts = new ArrayList<PageReceivePagePart>();
	private List<PageReceivePageAnn> mAnns = new ArrayList<PageReceivePageAnn>();
	
	public int getID() {
		return mID;
	}
	public void setID(int mID) {
		this.mID = mID;
	}
	public int getNum() {
		return mNum;
	}
	public void setNum(int mNum) {
		this.mNum = mNum;
	}
	public int getType() {
		return mType;
	}
	public void setType(int mType) {
		this.mType = mType;
	}
	public int getLayout() {
		return mLayout;
	}
	public void setLayout(int mLayout) {
		this.mLayout = mLayout;
	}
	public String getBackColor() {
		return mBackColor;
	}
	public void setBackColor(String mBackColor) {
		this.mBackColor = mBackColor;
	}
	public String getOcrTxtText() {
		return mOcrTxtText;
	}
	public void setOcrTxtText(String mOcrTxtText) {
		this.mOcrTxtText = mOcrTxtText;
	}
	public String getCaption() {
		return mCaption;
	}
	public void setCaption(String mCaption) {
		this.mCaption = mCaption;
	}
	public boolean isIndex() {
		return mIsIndex;
	}
	public void setIsIndex(boolean mIsIndex) {
		this.mIsIndex = mIsIndex;
	}
	public float getRectX() {
		return mRectX;
	}
	public void setRectX(float mRectX) {
		this.mRectX = mRectX;
	}
	public float getRectY() {
		return mRectY;
	}
	public void setRectY(float mRectY) {
		this.mRectY = mRectY;
	}
	public float getRectWidth() {
		return mRectWidth;
	}
	public void setRectWidth(float mRectWidth) {
		this.mRectWidth = mRectWidth;
	}
	public float getRectHeight() {
		return mRectHeight;
	}
	public void setRectHeight(float mRectHeight) {
		this.mRectHeight = mRectHeight;
	}
	/**
	 * Returns the live list, not a copy, so adding or removing through it has the same effect as
	 * calling addCont or removeCont.
	 */
	public List<PageReceivePageCont> getConts() {
		return mConts;
	}
	/**
	 * Replaces the list reference, so the caller's list is then shared with this object; passing
	 * null makes addCont, removeCont and any loop over getConts throw.
	 */
	public void setConts(List<PageReceivePageCont> mConts) {
		this.mConts = mConts;
	}
	public void addCont(PageReceivePageCont mCont) {
		this.mConts.add(mCont);
	}
	/**
	 * The int parameter selects List.remove(int), so this deletes by position and shifts later
	 * entries down. For example, removing index 0 from three entries moves the old entries 1 and 2
	 * to positions 0 and 1. An index outside 0..size-1 throws IndexOutOfBoundsException.
	 */
	public void removeCont(int index) {
		this.mConts.remove(index);
	}
	/**
	 * The same live-list and replace-by-setter rules as for getConts apply here and to getParts
	 * and getAnns.
	 */
	public List<PageReceivePageContInfo> getContInfo() {
		return mContInfo;
	}
	public void setContInfo(List<PageReceivePageContInfo> contInfo) {
		this.mContInfo = contInfo;
	}
	public void addContInfo(PageReceivePageContInfo contInfo) {
		this.mContInfo.add(contInfo);
	}
	public void removeContInfo(int index) {
		this.mContInfo.remove(index);
	}
	public double getIndexHeight() {
		return mIndexHeight;
	}
	public void setIndexHeight(double mIndexHeight) {
		this.mIndexHeight = mIndexHeight;
	}
	public double getIndexPos() {
		return mIndexPos;
	}
	public void setIndexPos(double mIndexPos) {
		this.mIndexPos = mIndexPos;
	}
	public String getIndexColor() {
		return mIndexColor;
	}
	public void setIndexColor(String mIndexColor) {
		this.mIndexColor = mIndexColor;
	}
	public int getUnreadIsUnread() {
		return mUnreadIsUnread;
	}
	public void setUnreadIsUnread(int mUnreadIsUnread) {
		this.mUnreadIsUnread = mUnreadIsUnread;
	}
	public String getUnreadDate() {
		return mUnreadDate;
	}
	public void setUnreadDate(String mUnreadDate) {
		this.mUnreadDate = mUnreadDate;
	}
	public int getExtensionPostCardLottHit() {
		return mExtensionPostCardLottHit;
	}
	public void setExtensionPostCardLottHit(int mExtensionPostCardLottHit) {
		this.mExtensionPostCardLottHit = mExtensionPostCardLottHit;
	}
	public int getExtensionPostCardLottYear() {
		return mExtensionPostCardLottYear;
	}
	public void setExtensionPostCardLottYear(int mExtensionPostCardLottYear) {
		this.mExtensionPostCardLottYear = mExtensionPostCardLottYear;
	}
	public List<PageReceivePagePart> getParts() {
		return mParts;
	}
	public void setParts(List<PageReceivePagePart> mParts) {
		this.mParts = mParts;
	}
	public void addPart(PageReceivePagePart mPart) {
		this.mParts.add(mPart);
	}
	public void removePart(int index) {
		this.mParts.remove(index);
	}
	public List<PageReceivePageAnn> getAnns() {
		return mAnns;
	}
	public void setAnns(List<PageReceivePageAnn> mAnns) {
		this.mAnns = mAnns;
	}
	public void addAnn(PageReceivePageAnn mAnn) {
		this.mAnns.add(mAnn);
	}
	public void removeAnn(int index) {
		this.mAnns.remove(index);
	}
}
