/*
 * Base background task for list operations, with one subclass per ListType chosen by getInstance.
 * Each lifecycle step forwards to the optional listener: onPreExecute, onProgressUpdate and
 * onPostExecute run on the UI thread, and onExecuted runs on the worker thread. doInBackground
 * hands the subclass a fresh result object for the same action to fill. A Raku2Exception is stored
 * in that result's bundle instead of propagating, so the listener receives a result either way.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;

import com.belnonex.pfu.raku2library.rack2s.bean.SmartAsyncTaskArgs;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItem;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.definition.AsyncTaskAction;
import com.belnonex.pfu.raku2library.rack2s.definition.ISmartListAsyncTaskListener;
import com.belnonex.pfu.raku2library.rack2s.definition.ListType;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAsyncTask extends
		AsyncTask<SmartAsyncTaskArgs<?>, Integer, SmartAsyncTaskArgs<?>> {

	protected ISmartListAsyncTaskListener mListener;
	protected Context mContext;
	protected Resources mResources;
	/**
	 * Set from the arguments just before the subclass work starts.
	 */
	protected AsyncTaskAction mAction;

	public static AbstractAsyncTask getInstance(Context context, ListType listType) {
		AbstractAsyncTask asyncTask = null;
		switch (listType) {
		case Cabinet:
			asyncTask = new CabinetAsyncTask(context);
			break;
		case Memo:
			asyncTask = new MemoAsyncTask(context);
			break;
		case Storage:
			asyncTask = new StorageAsyncTask(context);
			break;
		default:
			throw new IllegalArgumentException();
		}
		return asyncTask;
	}

	protected AbstractAsyncTask(Context context) {
		mContext = context;
		mResources = context.getResources();
	}

	public void setAsyncTaskListener(ISmartListAsyncTaskListener<?, ?, ?> listener) {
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
	protected void onProgressUpdate(Integer... progresses) {
		super.onProgressUpdate(progresses);
		// Forwards only the first value of each progress update and ignores an empty one.
		if (mListener != null && progresses.length > 0) {
			mListener.onProgressUpdate(progresses[0]);
		}
	}

	@Override
	protected void onPostExecute(SmartAsyncTaskArgs<?> result) {
		if (mListener != null) {
			mListener.onPostExecute(result);
		}
	}

	@Override
	protected SmartAsyncTaskArgs<?> doInBackground(SmartAsyncTaskArgs<?>... params) {
		// Only the first argument object is used.
		SmartAsyncTaskArgs<?> args = params[0];
		if (mListener != null) {
			mListener.onExecuted(args);
		}

		// エラー処理
		mAction = args.getAction();
		SmartAsyncTaskArgs<SmartListItem> results = new SmartAsyncTaskArgs<SmartListItem>(mAction);
		Bundle bundle = results.getBundle();
		try {
			doInBackground(args, results);
		} catch (Raku2Exception e) {
			// To tell a failure from an empty success, the listener must check the result bundle
			// for the "Exception" key.
			bundle.putSerializable("Exception", e);
		}
		return results;
	}

	/**
	 * バックグランド処理
	 *
	 * @throws Raku2Exception
	 */
	protected abstract void doInBackground(SmartAsyncTaskArgs args, SmartAsyncTaskArgs<SmartListItem> results)
			throws Raku2Exception;

	/**
	 * 選択された行のIDを返す
	 */
	protected List<String> getItemIds(ArrayList<SmartListItem> rows) {
		// Returns ids in row order, keeping null ids and duplicates as they occur.
		ArrayList<String> selections = new ArrayList<String>();
		for (SmartListItem row : rows) {
			selections.add(row.getId());
		}
		return selections;
	}
}
