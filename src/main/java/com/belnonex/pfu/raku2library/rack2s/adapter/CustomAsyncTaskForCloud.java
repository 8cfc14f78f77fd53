/*
 * Adds a CloudManager slot to CustomAsyncTask. Each read of the slot rebinds the manager to the
 * task's current activity.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belnonex.pfu.raku2library.rack2s.cloud.CloudManager;

/**
 * CloudManagerをセット・取得できるCustomAsyncTaskの派生クラス
 */
public abstract class CustomAsyncTaskForCloud<Params, Progress, Result> extends CustomAsyncTask<Params, Progress, Result> {

	/** クラウドマネージャー. */
	private CloudManager _cloudManager = null;
	
	/**
	 * Constructor.
	 * @param fragment Fragment
	 */
	public CustomAsyncTaskForCloud(Fragment fragment) {
		super(fragment);
	}

	/**
	 * Constructor.
	 * @param activity Activity
	 */
	public CustomAsyncTaskForCloud(FragmentActivity activity) {
		super(activity);
	}

	/**
	 * CloudManagerをセットします.
	 * 
	 * @param cloudManager
	 */
	public void setCloudManager(CloudManager cloudManager) {
		_cloudManager = cloudManager;
	}

	/**
	 * CloudManagerを取得します.
	 * 
	 * @return CloudManager
	 */
	public CloudManager getCloudManager() {
		// setCloudManager must be called first, because the field starts null and is dereferenced
		// here.
		_cloudManager.setContext(getActivity());
		return _cloudManager;
	}
}
