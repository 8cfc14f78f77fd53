/*
 * Mutable holder for one annotation record: a number, type and subtype, a double-precision
 * rectangle with z-order and rotation, text with alignment and font settings, a target type and
 * content string, and frame and border settings. Every field is private with a plain getter and
 * setter pair. Nothing is validated, converted or derived, so a value read back is exactly the one
 * last set, or the Java default (0, 0.0, null) if none was.
 */
package com.belnonex.pfu.raku2library.rack2s.bean.xml;

public class PageReceivePageAnn {
	private int mNumber;
	private int mType;
	private int mSubType;
	private double mRectX;
	private double mRectY;
	private double mRectWidth;
	private double mRectHeight;
	private int mZOrder;
	/**
	 * Colour values here and in mFontColor and mBorderColor are kept as raw strings with no format
	 * check, so any parsing is up to the code that reads them.
	 */
	private String mBkColor;
	private int mRotation;
	/**
	 * The two alignment codes are independent ints with no range check.
	 */
	private int mTxtAlign;
	private int mTxtAlignTB;
	private String mText;
	private String mFontFace;
	private String mFontColor;
	/**
	 * The font size is float, while the rectangle above is double.
	 */
	private float mFontSize;
	/**
	 * The font style flags are ints, not booleans, so any integer is accepted and stored
	 * unchanged.
	 */
	private int mFontBold;
	private int mFontItalic;
	private int mFontStrike;
	private int mFontUndr;
	private int mFontCharSet;
	/**
	 * The target type and target content are set separately, and nothing here keeps them
	 * consistent with each other.
	 */
	private int mTgtType;
	private String mTgtCont;
	/**
	 * The frame width and border width are separate float fields with no link between them.
	 */
	private int mFrmType;
	private float mFrmWidth;
	private String mBorderColor;
	private float mBorderWidth;
	
	public int getNumber() {
		return mNumber;
	}
	public void setNumber(int mNumber) {
		this.mNumber = mNumber;
	}
	public int getType() {
		return mType;
	}
	public void setType(int mType) {
		this.mType = mType;
	}
	public int getSubType() {
		return mSubType;
	}
	public void setSubType(int mSubType) {
		this.mSubType = mSubType;
	}
	/**
	 * Rectangle values are returned unchanged, with no rounding, clamping or unit conversion in
	 * this class.
	 */
	public double getRectX() {
		return mRectX;
	}
	public void setRectX(double mRectX) {
		this.mRectX = mRectX;
	}
	public double getRectY() {
		return mRectY;
	}
	public void setRectY(double mRectY) {
		this.mRectY = mRectY;
	}
	public double getRectWidth() {
		return mRectWidth;
	}
	public void setRectWidth(double mRectWidth) {
		this.mRectWidth = mRectWidth;
	}
	public double getRectHeight() {
		return mRectHeight;
	}
	public void setRectHeight(double mRectHeight) {
		this.mRectHeight = mRectHeight;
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
	public int getRotation() {
		return mRotation;
	}
	public void setRotation(int mRotation) {
		this.mRotation = mRotation;
	}
	public int getTxtAlign() {
		return mTxtAlign;
	}
	public void setTxtAlign(int mTxtAlign) {
		this.mTxtAlign = mTxtAlign;
	}
	public int getTxtAlignTB() {
		return mTxtAlignTB;
	}
	public void setTxtAlignTB(int mTxtAlignTB) {
		this.mTxtAlignTB = mTxtAlignTB;
	}
	public String getText() {
		return mText;
	}
	public void setText(String mText) {
		this.mText = mText;
	}
	public String getFontFace() {
		return mFontFace;
	}
	public void setFontFace(String mFontFace) {
		this.mFontFace = mFontFace;
	}
	public String getFontColor() {
		return mFontColor;
	}
	public void setFontColor(String mFontColor) {
		this.mFontColor = mFontColor;
	}
	public float getFontSize() {
		return mFontSize;
	}
	public void setFontSize(float mFontSize) {
		this.mFontSize = mFontSize;
	}
	public int getFontBold() {
		return mFontBold;
	}
	public void setFontBold(int mFontBold) {
		this.mFontBold = mFontBold;
	}
	public int getFontItalic() {
		return mFontItalic;
	}
	public void setFontItalic(int mFontItalic) {
		this.mFontItalic = mFontItalic;
	}
	public int getFontStrike() {
		return mFontStrike;
	}
	public void setFontStrike(int mFontStrike) {
		this.mFontStrike = mFontStrike;
	}
	public int getFontUndr() {
		return mFontUndr;
	}
	public void setFontUndr(int mFontUndr) {
		this.mFontUndr = mFontUndr;
	}
	public int getFontCharSet() {
		return mFontCharSet;
	}
	public void setFontCharSet(int mFontCharSet) {
		this.mFontCharSet = mFontCharSet;
	}
	public int getTgtType() {
		return mTgtType;
	}
	public void setTgtType(int mTgtType) {
		this.mTgtType = mTgtType;
	}
	public String getTgtCont() {
		return mTgtCont;
	}
	public void setTgtCont(String mTgtCont) {
		this.mTgtCont = mTgtCont;
	}
	public int getFrmType() {
		return mFrmType;
	}
	public void setFrmType(int mFrmType) {
		this.mFrmType = mFrmType;
	}
	public float getFrmWidth() {
		return mFrmWidth;
	}
	public void setFrmWidth(float mFrmWidth) {
		this.mFrmWidth = mFrmWidth;
	}
	public String getBorderColor() {
		return mBorderColor;
	}
	public void setBorderColor(String mBorderColor) {
		this.mBorderColor = mBorderColor;
	}
	public float getBorderWidth() {
		return mBorderWidth;
	}
	public void setBorderWidth(float mBorderWidth) {
		this.mBorderWidth = mBorderWidth;
	}
}
