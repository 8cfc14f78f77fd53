/*
 * Pairs an AsyncTaskAction with a growable list of typed parameters and a Bundle of its own.
 */
package com.belnonex.pfu.raku2library.rack2s.bean;

import android.os.Bundle;

import com.belnonex.pfu.raku2library.rack2s.definition.AsyncTaskAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmartAsyncTaskArgs <T>
{
	public SmartAsyncTaskArgs(AsyncTaskAction action)
	{
		mAction = action;
		mParams = new ArrayList<T>();
	}
	
	public SmartAsyncTaskArgs(AsyncTaskAction action, T... params)
	{
		mAction = action;
		// Arrays.asList is fixed-size, so copying it into an ArrayList lets addParam and addParams
		// grow the list later.
		mParams = new ArrayList<T>(Arrays.asList(params));
	}
	
	private AsyncTaskAction mAction;

	public AsyncTaskAction getAction()
	{
		return mAction;
	}

	private ArrayList<T> mParams;

	public void addParam(T param)
	{
		mParams.add(param);
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by the caller are seen by later readers.
	 */
	public ArrayList<T> getParams()
	{
		return mParams;
	}

	private Bundle mBundle = new Bundle();
	
	public Bundle getBundle()
	{
		return mBundle;
	}

	public void addParams(List<T> items)
	{
		mParams.addAll(items);
	}

}
