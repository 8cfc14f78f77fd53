/*
 * Mutable holder for one part record with a wide, flat set of fields: number, type, image name, a
 * double rectangle, z-order, rotation and border; a source file ID; document fields; card contact
 * fields; back-side fields; post-card fields; and photo and movie strings. Each field has one
 * getter and one setter that store and return it unchanged. No method checks, derives or links
 * values, so any group that a given record leaves unset stays at the Java default of 0, 0.0 or
 * null.
 */
package com.belnonex.pfu.raku2library.rack2s.bean.xml;

public class PageReceivePagePart {
	private int mNumber;
	private int mType;
	/**
	 * The image name, mSrcFileID and their back-side counterparts are independent strings, and
	 * this class does not check that they match each other or name anything that exists.
	 */
	private String mImgName;
	/**
	 * The rectangle is double, as in PageReceivePageAnn, but unlike the float rectangle of
	 * PageReceivePage.
	 */
	private double mRectX;
	private double mRectY;
	private double mRectWidth;
	private double mRectHeight;
	private int mZOrder;
	private int mRotation;
	private String mBorderColor;
	private float mBorderWidth;
	/**
	 * This ID is held as a String, unlike the int ID in PageReceiveSrcFile, so comparing the two
	 * needs an explicit conversion.
	 */
	private String mSrcFileID;
	/**
	 * mDocumentPwdDisp and mDocumentScannerMode are plain ints with no range enforced here.
	 */
	private int mDocumentPwdDisp;
	private int mDocumentScannerMode;
	private String mDocumentScannerInfo;
	/**
	 * The contact strings below are stored verbatim: this class does no trimming, format check or
	 * normalisation of the phone, fax, email, zip code or URL values.
	 */
	private String mCardNameName;
	private String mCardNameNameKana;
	private String mCardCompanyName;
	private String mCardCompanyNameKana;
	private String mDepartment;
	private String mTitle;
	private String mZipCode;
	private String mAddress;
	private String mPhoneNumber1;
	private String mPhoneNumber2;
	private String mFaxNumber;
	private String mMobileNumber;
	private String mEmail;
	private String mURL;
	private String mCountry;
	private String mMemo;
	/**
	 * The last-modified date is a raw String, not a date type, so ordering or comparing dates
	 * means parsing it first.
	 */
	private String mLastModifiedDate;
	/**
	 * mActiveSide is a plain int, and nothing ties it to whether mImgName or mImgNameBackSide is
	 * filled.
	 */
	private int mActiveSide;
	private String mImgNameBackSide;
	private String mSrcFileBackSideID;
	/**
	 * The post-card side and year are ints, while the number, result, category and memo are
	 * strings, so only the strings can be null.
	 */
	private int mPostCardSide;
	private String mPostCardSenderName;
	private String mPostCardSenderNameKana;
	private String mPostCardNumber;
	private String mPostCardResult;
	private int mPostCardYear;
	private String mPostCardCateg;
	private String mPostCardMemo;
	/**
	 * The photo and movie values are plain strings. Because the setters store exactly what they
	 * are given, an empty string and null stay distinct.
	 */
	private String mPhoto;
	private String mMovie;
	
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
	public String getImgName() {
		return mImgName;
	}
	public void setImgName(String mImgName) {
		this.mImgName = mImgName;
	}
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
	public int getRotation() {
		return mRotation;
	}
	public void setRotation(int mRotation) {
		this.mRotation = mRotation;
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
	public String getSrcFileID() {
		return mSrcFileID;
	}
	public void setSrcFileID(String mSrcFileID) {
		this.mSrcFileID = mSrcFileID;
	}
	
	public int getDocumentPwdDisp() {
		return mDocumentPwdDisp;
	}
	public void setDocumentPwdDisp(int mDocumentPwdDisp) {
		this.mDocumentPwdDisp = mDocumentPwdDisp;
	}
	public int getDocumentScannerMode() {
		return mDocumentScannerMode;
	}
	public void setDocumentScannerMode(int mDocumentScannerMode) {
		this.mDocumentScannerMode = mDocumentScannerMode;
	}
	public String getDocumentScannerInfo() {
		return mDocumentScannerInfo;
	}
	public void setDocumentScannerInfo(String mDocumentScannerInfo) {
		this.mDocumentScannerInfo = mDocumentScannerInfo;
	}
	public String getCardNameName() {
		return mCardNameName;
	}
	public void setCardNameName(String mCardNameName) {
		this.mCardNameName = mCardNameName;
	}
	public String getCardNameNameKana() {
		return mCardNameNameKana;
	}
	public void setCardNameNameKana(String mCardNameNameKana) {
		this.mCardNameNameKana = mCardNameNameKana;
	}
	public String getCardCompanyName() {
		return mCardCompanyName;
	}
	public void setCardCompanyName(String mCardCompanyName) {
		this.mCardCompanyName = mCardCompanyName;
	}
	public String getCardCompanyNameKana() {
		return mCardCompanyNameKana;
	}
	public void setCardCompanyNameKana(String cardCompanyNameKana) {
		this.mCardCompanyNameKana = cardCompanyNameKana;
	}
	public String getDepartment() {
		return mDepartment;
	}
	public void setDepartment(String mDepartment) {
		this.mDepartment = mDepartment;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public String getZipCode() {
		return mZipCode;
	}
	public void setZipCode(String mZipCode) {
		this.mZipCode = mZipCode;
	}
	public String getAddress() {
		return mAddress;
	}
	public void setAddress(String mAddress) {
		this.mAddress = mAddress;
	}
	public String getPhoneNumber1() {
		return mPhoneNumber1;
	}
	public void setPhoneNumber1(String mPhoneNumber1) {
		this.mPhoneNumber1 = mPhoneNumber1;
	}
	public String getPhoneNumber2() {
		return mPhoneNumber2;
	}
	public void setPhoneNumber2(String mPhoneNumber2) {
		this.mPhoneNumber2 = mPhoneNumber2;
	}
	public String getFaxNumber() {
		return mFaxNumber;
	}
	public void setFaxNumber(String mFaxNumber) {
		this.mFaxNumber = mFaxNumber;
	}
	public String getMobileNumber() {
		return mMobileNumber;
	}
	public void setMobileNumber(String mMobileNumber) {
		this.mMobileNumber = mMobileNumber;
	}
	public String getEmail() {
		return mEmail;
	}
	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
	}
	public String getURL() {
		return mURL;
	}
	public void setURL(String mURL) {
		this.mURL = mURL;
	}
	public String getCountry() {
		return mCountry;
	}
	public void setCountry(String mCountry) {
		this.mCountry = mCountry;
	}
	public String getMemo() {
		return mMemo;
	}
	public void setMemo(String mMemo) {
		this.mMemo = mMemo;
	}
	/**
	 * Returns the string exactly as set, or null if it was never set.
	 */
	public String getLastModifiedDate() {
		return mLastModifiedDate;
	}
	public void setLastModifiedDate(String mLastModifiedDate) {
		this.mLastModifiedDate = mLastModifiedDate;
	}
	public int getActiveSide() {
		return mActiveSide;
	}
	public void setActiveSide(int mActiveSide) {
		this.mActiveSide = mActiveSide;
	}
	public String getImgNameBackSide() {
		return mImgNameBackSide;
	}
	public void setImgNameBackSide(String mImgNameBackSide) {
		this.mImgNameBackSide = mImgNameBackSide;
	}
	public String getSrcFileBackSideID() {
		return mSrcFileBackSideID;
	}
	public void setSrcFileBackSideID(String mSrcFileBackSideID) {
		this.mSrcFileBackSideID = mSrcFileBackSideID;
	}
	public int getPostCardSide() {
		return mPostCardSide;
	}
	public void setPostCardSide(int mPostCardSide) {
		this.mPostCardSide = mPostCardSide;
	}
	public String getPostCardSenderName() {
		return mPostCardSenderName;
	}
	public void setPostCardSenderName(String mPostCardSenderName) {
		this.mPostCardSenderName = mPostCardSenderName;
	}
	public String getPostCardSenderNameKana() {
		return mPostCardSenderNameKana;
	}
	public void setPostCardSenderNameKana(String mPostCardSenderNameKana) {
		this.mPostCardSenderNameKana = mPostCardSenderNameKana;
	}
	public String getPostCardNumber() {
		return mPostCardNumber;
	}
	public void setPostCardNumber(String mPostCardNumber) {
		this.mPostCardNumber = mPostCardNumber;
	}
	public String getPostCardResult() {
		return mPostCardResult;
	}
	public void setPostCardResult(String mPostCardResult) {
		this.mPostCardResult = mPostCardResult;
	}
	public int getPostCardYear() {
		return mPostCardYear;
	}
	public void setPostCardYear(int mPostCardYear) {
		this.mPostCardYear = mPostCardYear;
	}
	public String getPostCardCateg() {
		return mPostCardCateg;
	}
	public void setPostCardCateg(String mPostCardCateg) {
		this.mPostCardCateg = mPostCardCateg;
	}
	public String getPostCardMemo() {
		return mPostCardMemo;
	}
	public void setPostCardMemo(String mPostCardMemo) {
		this.mPostCardMemo = mPostCardMemo;
	}
	public String getPhoto() {
		return mPhoto;
	}
	public void setPhoto(String mPhoto) {
		this.mPhoto = mPhoto;
	}
	public String getMovie() {
		return mMovie;
	}
	public void setMovie(String mMovie) {
		this.mMovie = mMovie;
	}

}
