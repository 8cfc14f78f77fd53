/*
 * Loads one level of the filter tree off the UI thread. query records which ids are set and starts
 * the task. doInBackground picks the CabinetAccessor overload according to which ids are null, and
 * onPostExecute passes the result to the listener wrapped in a one-element array. An AsyncTask
 * runs only once, so FilterAdapter creates a new task for each query.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.content.Context;
import android.os.AsyncTask;

import com.belnonex.pfu.raku2library.rack2s.accessor.CabinetAccessor;
import com.belnonex.pfu.raku2library.rack2s.bean.FilterInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartAsyncTaskArgs;
import com.belnonex.pfu.raku2library.rack2s.definition.AsyncTaskAction;
import com.belnonex.pfu.raku2library.rack2s.definition.ISmartListAsyncTaskListener;

/**
 * FilterAsyncTaskは、SmartListItemを構築するためのAsyncTaskのラッパークラスです。
 *
 */
class FilterAsyncTask extends AsyncTask<Void, Void, FilterInfo> {

	private CabinetAccessor mAccessor;
	private ISmartListAsyncTaskListener<String, Void, FilterInfo> mListener;
	private String mStorageId;
	private String mLibraryId;

	
	/**
	 * Constractor
	 * 
	 * @param context
	 * @param listener
	 */
	public FilterAsyncTask(Context context,	ISmartListAsyncTaskListener<String, Void, FilterInfo> listener) {
		super();
		mAccessor = CabinetAccessor.getInstance(context);
		mListener = listener;
	}


	public void setAsyncTaskListener(ISmartListAsyncTaskListener<String, Void, FilterInfo> listener) {
		mListener = listener;
	}


	/**
	 * task on worker thread.
	 */
	@Override protected FilterInfo doInBackground(Void... params) {
		
		FilterInfo info;

		// With no storage id, every storage is loaded and the library id is ignored; a storage id
		// alone loads its libraries, and both ids load cabinets.
		if(mStorageId == null) {
			info = mAccessor.getFilter();
		} else if (mLibraryId == null) {
			info = mAccessor.getFilter(mStorageId);
		} else {
			info = mAccessor.getFilter(mStorageId, mLibraryId);
		}
		
		return info;
	}

	
	/**
	 * task on UI thread before worker thread.
	 */
	@Override protected void onPreExecute() {
		// Runs on the UI thread, so the listener can update views before loading starts.
		super.onPreExecute();
		if (mListener != null)
			mListener.onPreExecute();
	}


	/**
	 * task on UI thread after worker thread.
	 */
	@Override protected void onPostExecute(FilterInfo result) {
		// The result, which may be null, is wrapped in a one-element array because FilterAdapter
		// reads the element at index 0.
		super.onPostExecute(result);
		if (mListener != null)
			mListener.onPostExecute(new SmartAsyncTaskArgs<FilterInfo>(AsyncTaskAction.Refresh, new FilterInfo[]{result}));
	}


	/**
	 * The ids must be set before execute so that doInBackground sees them. execute has to be
	 * called on the UI thread and only once per instance.
	 */
	public void query(String storageId, String libraryId) {
		mStorageId = storageId;
		mLibraryId = libraryId;
		execute();
	}

}
