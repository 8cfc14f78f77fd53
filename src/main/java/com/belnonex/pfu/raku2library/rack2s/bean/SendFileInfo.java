package com.belnonex.pfu.raku2library.rack2s.bean;

/**
 * File send completion check information.
 */
public class SendFileInfo {

	/**
	 * All flags start false and the path starts null until the sender fills them in.
	 */
	private boolean  mOver   = false; 
	private String   mPath   = null;
	private boolean  mNoData = false;
	private boolean  mError  = false;
	
	public SendFileInfo(){
		super();
	}
	
	/**
	 * true if the send is over.
	 */
	public boolean isOver()
	{
		return mOver;
	}
	
	/**
	 * Sets whether the send is over.
	 */
	public void setOver(boolean over)
	{
		this.mOver = over;
	}
	
	/**
	 * path.
	 */
	public String getPath()
	{
		return mPath;
	}
	
	/**
	 * PATH SET
	 */
	public void setPath(String mPath)
	{
		this.mPath = mPath;
	}
	
	/**
	 * true no data, false exist data
	 */
	public boolean isNoData()
	{
		return mNoData;
	}

	/**
	 * Sets whether there is no data.
	 */
	public void setNoData(boolean noData)
	{
		this.mNoData = noData;
	}

	/**
	 * ERROR true, NO ERROR false
	 */
	public boolean isError()
	{
		return mError;
	}
	
	/**
	 * SET ERROR
	 */
	public void setError(boolean error)
	{
		this.mError = error;
	}
}
