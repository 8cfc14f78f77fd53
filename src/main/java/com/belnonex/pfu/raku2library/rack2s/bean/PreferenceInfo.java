/*
 * Keeps the application's settings in memory. These cover connection values (address, ports,
 * response wait), the auto update and PDF flags, data and storage paths, sort orders, the selected
 * filter and tab, save options, transfer status and a comparison key. Fields start from Definition
 * constants or fixed literals, and each accessor reads or writes its field directly, with no check
 * or conversion. The title height is the only static field, so it is shared across all instances.
 */
package com.belnonex.pfu.raku2library.rack2s.bean;

import com.belnonex.pfu.raku2library.rack2s.definition.Definition;

public final class PreferenceInfo
{
	/**
	 * The default wait and both ports come from Definition; the setters accept any int with no
	 * range check.
	 */
	private int mResponseWaitTime = Definition.DEFAULT_RESPONSE_WAIT_TIME;
	private boolean mAutoUpdate = true;
	private int mSendPort = Definition.DEFAULT_CONNECT_PORT_NUM;
	private int mRecvPort = Definition.DEFAULT_RECEIVE_PORT_NUM;
	private boolean mPdfOtherApplication = false;
	/**
	 * Starts as an empty string, while the IP address below starts as null, so the two unset forms
	 * differ.
	 */
	private String mDataDir = "";
	private String mStrIPAddress = null;

	private int mLogMode = Definition.DEFAULT_LOG_MODE;
	/**
	 * The display mode starts at the literal 0 rather than at a Definition constant.
	 */
	private int mDispMode = 0;

	/**
	 * Both sort orders are plain ints, so any value can be set, not only the Definition constants.
	 */
	private int mCabinetSort = Definition.IBinderSort.DOWNLOADED;
	private int mMemoSort = Definition.IMemoSort.UPDATE;

	/**
	 * Both ids start null until set.
	 */
	private String mStorageId = null;
	private String mLibraryId = null;

	private String mFilterSelected = "";

	private int mCurrentTabIndex = Definition.TAB_INDEX_CABINET;
	/**
	 * Static, unlike every other field: setTitleHeight on one instance changes the value that
	 * every instance returns.
	 */
	private static int mTitleHeight = 0;
	
	/**
	 * Both save options start at internal storage and are stored independently, so setting one
	 * never changes the other.
	 */
	private int mSaveOption = Definition.STORAGE_INTERNAL;
	private int mSaveOptionNext = Definition.STORAGE_INTERNAL;
	private int mTransferStatus = Definition.ITransferStatus.NONE;

	/**
	 * Both paths start null, unlike mDataDir, which starts empty.
	 */
	private String mStorageCurrentPath = null;
	private String mStorageUserPath    = null;
	
	private String mdataComparisonKey = "";
	
	public void setIPAddress(String strIPAddress)
	{
		this.mStrIPAddress = strIPAddress;
	}
	
	public String getIPAddress()
	{
		return mStrIPAddress;
	}
	
	public void setResponseWaitTime(int nWaitTime)
	{
		this.mResponseWaitTime = nWaitTime;
	}
	
	public int getResponseWaitTime()
	{
		return mResponseWaitTime;
	}

	public void setAutoUpdate(boolean bAutoUpdate)
	{
		this.mAutoUpdate = bAutoUpdate;
	}
	
	public boolean getAutoUpdate()
	{
		return mAutoUpdate;
	}
	
	public void setSendPort(int nSendPort)
	{
		this.mSendPort = nSendPort;
	}
	
	public int getSendPort()
	{
		return mSendPort;
	}
	
	public void setRecvPort(int nRecvPort)
	{
		this.mRecvPort = nRecvPort;
	}
	
	public int getRecvPort()
	{
		return mRecvPort;
	}
	
	public void setPdfOtherApplication(boolean bPdfOtherApplication)
	{
		this.mPdfOtherApplication = bPdfOtherApplication;
	}
	
	public boolean getPdfOtherApplication()
	{
		return mPdfOtherApplication;
	}	
	
	public void setDataPath(String dataDir)
	{
		this.mDataDir = dataDir;
	}
	
	public String getDataPath()
	{
		return mDataDir;
	}	
	
	public int getTitleHeight() {
		return mTitleHeight;
	}
	
	public void setTitleHeight(int mTitleHeight) {
		// Assigns through the class name because the parameter has the same name as the static
		// field.
		PreferenceInfo.mTitleHeight = mTitleHeight;
	}
	
	public int getLogMode() {
		return mLogMode;
	}
	
	public void setLogMode(int mLogMode) {
		this.mLogMode = mLogMode;
	}

	public int getDispMode() {
		return mDispMode;
	}
	
	public void setDispMode(int mDispMode) {
		this.mDispMode = mDispMode;
	}

	public int getCabinetSort() {
		return mCabinetSort;
	}
	
	public void setCabinetSort(int mCabinetSort) {
		this.mCabinetSort = mCabinetSort;
	}
	
	public int getMemoSort() {
		return mMemoSort;
	}
	
	public void setMemoSort(int mMemoSort) {
		this.mMemoSort = mMemoSort;
	}

	public String getStorageId() {
		return mStorageId;
	}

	public void setStorageId(String mStorageId) {
		this.mStorageId = mStorageId;
	}

	public String getLibraryId() {
		return mLibraryId;
	}

	public void setLibraryId(String mLibraryId) {
		this.mLibraryId = mLibraryId;
	}

	public String getFilterSelected() {
		return mFilterSelected;
	}

	public void setFilterSelected(String mFilterSelected) {
		this.mFilterSelected = mFilterSelected;
	}

	public int getCurrentTabIndex() {
		return mCurrentTabIndex;
	}

	public void setCurrentTabIndex(int mCurrentTabIndex) {
		this.mCurrentTabIndex = mCurrentTabIndex;
	}

	/**
	 * @return the mTransferStatus
	 */
	public int getTransferStatus()
	{
		return mTransferStatus;
	}
	
	/**
	 * @param transferStatus the mTransferStatus to set
	 */
	public void setTransferStatus(int transferStatus)
	{
		this.mTransferStatus = transferStatus;
	}

	/**
	 * @return mStorageCurrentPath
	 */
	public String getStorageCurrentPath()
	{
		return mStorageCurrentPath;
	}
	
	/**
	 * @param StorageCurrentPath the mStorageCurrentPath to set
	 */
	public void setStorageCurrentPath(String StorageCurrentPath)
	{
		this.mStorageCurrentPath = StorageCurrentPath;
	}

	/**
	 * @return mSaveOption
	 */
	public int getSaveOption()
	{
		return mSaveOption;
	}
	
	/**
	 * @param SaveOption the mSaveOption to set
	 */
	public void setSaveOption(int SaveOption)
	{
		this.mSaveOption = SaveOption;
	}

	/**
	 * @return mSaveOptionNext
	 */
	public int getSaveOptionNext()
	{
		return mSaveOptionNext;
	}
	
	/**
	 * @param SaveOptionNext the mSaveOptionNext to set
	 */
	public void setSaveOptionNext(int SaveOptionNext)
	{
		this.mSaveOptionNext = SaveOptionNext;
	}
	
	/**
	 * @return mdataComparisonKey
	 */
	public String getdataComparisonKey()
	{
		return mdataComparisonKey;
	}
	
	/**
	 * @param Key the mdataComparisonKey to set
	 */
	public void setdataComparisonKey(String Key)
	{
		this.mdataComparisonKey = Key;
	}

	
	/**
	 * @return mStorageUserPath
	 */
	public String getStorageUserPath()
	{
		return mStorageUserPath;
	}
	
	/**
	 * @param StorageUserPath the mStorageUserPath to set
	 */
	public void setStorageUserPath(String StorageUserPath)
	{
		this.mStorageUserPath = StorageUserPath;
	}

}
