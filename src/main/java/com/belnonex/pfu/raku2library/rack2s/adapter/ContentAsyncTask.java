/*
 * Fetches the table of contents for one key off the main thread and forwards each AsyncTask stage
 * to an optional listener. The worker calls CabinetAccessor.getIndex with the first parameter. The
 * resulting list reaches the listener as an array wrapped in SmartAsyncTaskArgs with the Refresh
 * action.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.content.Context;
import android.os.AsyncTask;

import com.belnonex.pfu.raku2library.rack2s.accessor.CabinetAccessor;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartAsyncTaskArgs;
import com.belnonex.pfu.raku2library.rack2s.bean.ViewIndex;
import com.belnonex.pfu.raku2library.rack2s.definition.AsyncTaskAction;
import com.belnonex.pfu.raku2library.rack2s.definition.ISmartListAsyncTaskListener;

import java.util.List;

/**
 * 目次.
 */
public class ContentAsyncTask extends AsyncTask<String, Integer, List<ViewIndex>> {

	/** CabinetAccessor. */
	private CabinetAccessor mAccessor;
	/** リスナ. */
	private ISmartListAsyncTaskListener<String, Integer, ViewIndex> mListener;
	
	/**
	 * Constructor.
	 * @param context App context
	 */
	public ContentAsyncTask(Context context) {
		mAccessor = CabinetAccessor.getInstance(context);
	}
	
	public void setAsyncTaskLisener(ISmartListAsyncTaskListener<String, Integer, ViewIndex> listener) {
		mListener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mListener != null) {
			mListener.onPreExecute();
		}
	}
	
	@Override
	protected List<ViewIndex> doInBackground(String... params) {
		if (mListener != null) {
			// onExecuted runs on the worker thread, not the main thread, and before the index
			// lookup starts.
			mListener.onExecuted(new SmartAsyncTaskArgs<String>(AsyncTaskAction.Refresh, params));
		}
		// With no parameters the result is null, which onPostExecute turns into an empty array.
		return params.length <= 0 ? null : mAccessor.getIndex(params[0]);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (mListener != null) {
			// Only the first progress value is forwarded to the listener.
			mListener.onProgressUpdate(values[0]);
		}
	}
	
	@Override
	protected void onPostExecute(List<ViewIndex> result) {
		super.onPostExecute(result);
		if (mListener != null) {
			ViewIndex[] arrTW = new ViewIndex[result == null ? 0 : result.size()];
			if (result != null) {
				result.toArray(arrTW);
			}
			mListener.onPostExecute(new SmartAsyncTaskArgs<ViewIndex>(AsyncTaskAction.Refresh, arrTW));
		}
	}
}
