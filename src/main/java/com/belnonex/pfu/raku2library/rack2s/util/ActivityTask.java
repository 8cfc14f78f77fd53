package com.belnonex.pfu.raku2library.rack2s.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The activities that are open now. BaseActivity adds itself on create and removes itself on
 * destroy; the connection service finishes them all when it ends. Entries are weak, so an activity
 * that never removed itself is not kept alive.
 */
public class ActivityTask {

	private static ActivityTask mInstance = null;

	private final ArrayList<WeakReference<Activity>> mActivities = new ArrayList<WeakReference<Activity>>();

	private ActivityTask() {
	}

	public static synchronized ActivityTask getInstance() {
		if (mInstance == null) {
			mInstance = new ActivityTask();
		}
		return mInstance;
	}

	public synchronized void addActivity(Activity activity) {
		mActivities.add(new WeakReference<Activity>(activity));
	}

	/**
	 * Removing an activity that was never added does nothing.
	 */
	public synchronized void deleteActivity(Activity activity) {
		Iterator<WeakReference<Activity>> it = mActivities.iterator();
		while (it.hasNext()) {
			Activity a = it.next().get();
			if (a == null || a == activity) {
				it.remove();
			}
		}
	}

	/**
	 * @return true when an open activity is an instance of the class
	 */
	public synchronized boolean isExistClassInstance(Class<?> cls) {
		for (WeakReference<Activity> ref : mActivities) {
			Activity a = ref.get();
			if (a != null && cls.isInstance(a)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Finishes every open activity and empties the list.
	 */
	public void exit() {
		ArrayList<WeakReference<Activity>> list;
		synchronized (this) {
			list = new ArrayList<WeakReference<Activity>>(mActivities);
			mActivities.clear();
		}
		for (WeakReference<Activity> ref : list) {
			Activity a = ref.get();
			if (a != null && !a.isFinishing()) {
				a.finish();
			}
		}
	}
}
