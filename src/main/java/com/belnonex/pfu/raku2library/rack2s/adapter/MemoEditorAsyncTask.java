/*
 * Runs one create, read, update or delete of a memo through MemoAccessor on a background thread
 * and reports a Bundle to a listener. Each public method stores the action and its inputs and then
 * calls execute, so an instance serves one call only, as AsyncTask allows a single execution. The
 * Bundle always carries "Action"; Create and Read add the memo under "Result", and a
 * Raku2Exception from the accessor is stored under "Exception" instead of thrown.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.os.AsyncTask;
import android.os.Bundle;

import com.belnonex.pfu.raku2library.rack2s.accessor.MemoAccessor;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.MemoData;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.definition.IMemoEditorListener;

import java.util.ArrayList;
import java.util.List;

public class MemoEditorAsyncTask extends AsyncTask<Void, Void, Bundle> {
	private Action mAction;

	private IMemoEditorListener mListener;

	private MemoAccessor mAccessor;

	private MemoData mMemoData;

	private String mMemoId;

	public MemoEditorAsyncTask(MemoAccessor accessor,
			IMemoEditorListener listener) {
		mListener = listener;
		mAccessor = accessor;
	}

	public void create() {
		mAction = Action.Create;
		mMemoId = null;
		mMemoData = null;
		execute();
	}

	public void read(String memoId) {
		mAction = Action.Read;
		mMemoId = memoId;
		mMemoData = null;
		execute();
	}

	/**
	 * data must not be null; its own memo id decides which memo is saved.
	 */
	public void update(MemoData data) {
		mAction = Action.Update;
		mMemoId = data.getMemoId();
		mMemoData = data;
		execute();
	}

	public void delete(String memoId) {
		mAction = Action.Delete;
		mMemoId = memoId;
		mMemoData = null;
		execute();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (mListener != null) {
			mListener.onPreExecute();
		}
	}

	@Override
	protected Bundle doInBackground(Void... params) {
		Bundle data = new Bundle();
		data.putSerializable("Action", mAction);
		try {
			switch (mAction) {
			case Create:
				mMemoId = mAccessor.createMemo();
				mMemoData = mAccessor.getMemoData(mMemoId);
				data.putSerializable("Result", mMemoData);
				break;
			case Read:
				mMemoData = mAccessor.getMemoData(mMemoId);
				data.putSerializable("Result", mMemoData);
				break;
			case Update:
				mAccessor.save(mMemoId, mMemoData);
				break;
			case Delete:
				// The accessor deletes by list, so the single id is wrapped in one.
				List<String> memoIds = new ArrayList<String>();
				memoIds.add(mMemoId);
				mAccessor.deleteMemos(memoIds);
				break;
			}
		} catch (Raku2Exception ex) {
			data.putSerializable("Exception", ex);
		}
		return data;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);

		if (mListener != null) {
			mListener.onPostExecute(result);
		}
	}

	/**
	 * Stored under "Action" in the result Bundle so listeners can tell which operation finished.
	 */
	public enum Action {
		Create, Read, Update, Delete;
	}
}
