/*
 * Result holder for a cabinet view, carrying three title arrays, the binders to show and an
 * optional Raku2Exception together in one object. The arrays and the list are stored and returned
 * by reference, so callers share them with this object.
 */
package com.belnonex.pfu.raku2library.rack2s.bean;

import com.belnonex.pfu.raku2library.rack2s.bean.db.BinderInfo;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;

import java.util.ArrayList;
import java.util.List;

public class ViewCabinet {

	private String[] mSyncTitle = null;
	private String[] mLibTitle = null;
	private String[] mCabTitle = null;
	/**
	 * Starts as an empty list, so addBinderInfo works on a default-built object; the five-argument
	 * constructor and setBinderList replace it with the caller's list, and a null there makes
	 * addBinderInfo throw NullPointerException.
	 */
	private List<BinderInfo> mBinderInfoList = new ArrayList<BinderInfo>();
	private Raku2Exception mException;

	public ViewCabinet() {
	}

	public ViewCabinet(String[] SyncTitle, String[] LibTitle, String[] CabTitle,
			   Raku2Exception excpt, List<BinderInfo> lBinderInfo) {
		this();
		mSyncTitle = SyncTitle;
		mLibTitle = LibTitle;
		mCabTitle = CabTitle;
		mException = excpt;
		mBinderInfoList = lBinderInfo;
	}

	public List<BinderInfo> getBinderList() {
		return mBinderInfoList;
	}

	public void setBinderList(List<BinderInfo> lBinderInfo) {
		mBinderInfoList = lBinderInfo;
	}

	public Raku2Exception getException() {
		return mException;
	}

	public void setException(Raku2Exception ex) {
		mException = ex;
	}

	public void addBinderInfo(BinderInfo lBinderInfo) {
		mBinderInfoList.add(lBinderInfo);
	}

	public String[] getSyncTitle() {
		return mSyncTitle;
	}

	public void setSyncTitle(String[] Title) {
		mSyncTitle = Title;
	}

	public String[] getLibTitle() {
		return mLibTitle;
	}

	public void setLibTitle(String[] Title) {
		mLibTitle = Title;
	}

	public String[] getCabTitle() {
		return mCabTitle;
	}

	public void setCabTitle(String[] Title) {
		mCabTitle = Title;
	}

}
