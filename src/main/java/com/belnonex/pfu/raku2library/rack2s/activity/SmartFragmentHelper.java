/*
 * Static helpers that switch which fragment fills one container of a support-library activity,
 * using fragment tags as keys. Selecting a tab detaches whatever is in the container and then
 * attaches or creates the tagged fragment. Unselecting detaches the tagged fragment and first ends
 * its action mode. Replacing unselects the current tag and then adds or reattaches a given
 * fragment. After a tab change, an activity that implements ISmartTabListener gets a bundle
 * holding KEY_TAB_STATE and KEY_TAB_CONTENT_ID, and each changing method commits its own
 * transaction.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belnonex.pfu.raku2library.rack2s.definition.ISmartListActionModeListener;
import com.belnonex.pfu.raku2library.rack2s.definition.ISmartPath;
import com.belnonex.pfu.raku2library.rack2s.definition.ISmartTabListener;

public class SmartFragmentHelper{

	/**
	 * onTabSelected treats a null id as "use the class name as the tag".
	 */
	public static final String EMPTY_ID   = null;

	public static final String KEY_TAB_STATE      = "SmartFragmentHelper.KEY_TAB_STATE";
	public static final String KEY_TAB_CONTENT_ID = "SmartFragmentHelper.KEY_TAB_CONTENT_ID";

	public static Fragment findFragmentById(FragmentActivity activity, int id)
	{
		FragmentManager fm = activity.getSupportFragmentManager();
		return fm.findFragmentById(id);
	}

	public static String onReplaceTabContent(FragmentActivity activity, int content, String currentId, Fragment fragment)
	{
		if(fragment == null)
		{
			return null;
		}
		else
		{
			onTabUnselected(activity ,currentId);

			// An untagged fragment is stored under its class name, so only one untagged instance
			// of each class can be tracked.
			String id = fragment.getTag() == null ? fragment.getClass().getName() : fragment.getTag();

			FragmentManager fm    = activity.getSupportFragmentManager();
			Fragment        frag  = fm.findFragmentByTag(id);
			FragmentTransaction ft = fm.beginTransaction();

			// If this same instance is already registered, it only needs to be reattached. A
			// different fragment under the same tag is removed first, so the tag stays unique.
			if(fragment == frag)
			{
				if (fragment.isDetached()) ft.attach(fragment);
			}
			else
			{
				if(frag != null)
				{
					ft.remove(frag);
					ft.add(content, fragment, id);
				}
				else
				{
					ft.add(content, fragment, id);
				}
			}

			ft.commit();

			//Communicate the event changes to Listener
			if(activity instanceof ISmartTabListener)
			{
				((ISmartTabListener) activity).onTabContentChanged(createBundle(true, fragment.getTag()));
			}
			return fragment.getTag();
		}
	}


	/**
	 * When the shown fragment implements ISmartPath, reselecting its tab goes back to its root
	 * fragment. Nothing happens if the root is null or is already the shown fragment.
	 */
	public static void onTabReselected(FragmentActivity activity, int content, String currentId) {
		FragmentManager fm    = activity.getSupportFragmentManager();
		Fragment        frag  = fm.findFragmentByTag(currentId);

		if(frag instanceof ISmartPath)
		{
			Fragment       root = ((ISmartPath) frag).getRoot();
			if(root != null && root != frag)
			{
				// currentId is detached first, and the root is then keyed by its own tag or class
				// name, not by currentId.
				onReplaceTabContent(activity, content, currentId, root);
			}
		}
	}

	public static String onTabSelected(FragmentActivity activity, int content, String id, Class<? extends Fragment> clz) {

		//TODO When use the tag for fragment, please consider
		//     there can be a multiple-activity for the app.
		id = (id == null ? clz.getName() : id);

		FragmentManager fm    = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		//check if there are another tab opened
		//and detach if any, Notice: id here is not 'tag'
		Fragment frag = fm.findFragmentById(content);
		// The other tab's fragment is detached rather than removed. It stays in the manager, so
		// selecting it later reattaches it with its state intact.
		if (frag != null && !id.equals(frag.getTag()))
		{
			ft.detach(frag);
		}

		//Get the fragment in 'tag'
		frag = fm.findFragmentByTag(id);
		if(frag == null)
		{
			// A new fragment receives the activity's intent extras as its arguments, which may be
			// null.
			frag = Fragment.instantiate(activity, clz.getName());
			Bundle bundle = null;
			if(activity.getIntent() != null)
			{
				bundle = activity.getIntent().getExtras();
			}
			frag.setArguments(bundle);
			ft.add(content, frag, id);
		}
		else
		{
			if (frag.isDetached()) ft.attach(frag);
		}

		ft.commit();

		//Communicate the event changes to Listener
		if(activity instanceof ISmartTabListener)
		{
			((ISmartTabListener) activity).onTabContentChanged(createBundle(true, frag.getTag()));
		}

		return frag.getTag();
	}

	public static void onTabUnselected(FragmentActivity activity, String id) {

		//TODO When use the tag for fragment, please consider
		//     there can be a multiple-activity for the app.
		FragmentManager fgmanager  = activity.getSupportFragmentManager();
		Fragment        fragment   = fgmanager.findFragmentByTag(id);

		FragmentTransaction fgtran = activity.getSupportFragmentManager().beginTransaction();
		// If no fragment has this tag, an empty transaction is still committed and the listener is
		// not called.
		if(fgtran != null && fragment != null)
		{
			if(fragment instanceof ISmartListActionModeListener)
			{
				ISmartListActionModeListener l = (ISmartListActionModeListener) fragment;
				// Any open action mode is ended before the detach.
				l.finishActionMode();
			}
			fgtran.detach(fragment);
		}
		fgtran.commit();

		//Communicate the event changes to Listener
		if(activity instanceof ISmartTabListener && fragment != null)
		{
			((ISmartTabListener) activity).onTabContentChanged(createBundle(false, fragment.getTag()));
		}
	}

	private static Bundle createBundle(boolean state, String id)
	{
		Bundle bundle = new Bundle();
		bundle.putBoolean(KEY_TAB_STATE, state);
		bundle.putString(KEY_TAB_CONTENT_ID, id);
		return bundle;
	}


	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T add(final FragmentActivity activity, final Class<T> clz, final int content, final String id, final Bundle bundle)
	{
		FragmentManager fm       = activity.getSupportFragmentManager();
		Fragment        frag     = fm.findFragmentByTag(id);
		Fragment        contento = fm.findFragmentById(content);
		FragmentTransaction fgtran = fm.beginTransaction();

		// Unlike tab switching, whatever is in the container is removed, not detached, so its
		// state is lost.
		if(contento != null  && contento != frag)
		{
			fgtran.remove(contento);
			contento = null;
		}

		// A fragment under this tag is reused only if its class is exactly clz. This makes the
		// cast at the end always succeed.
		if(frag != null && !frag.getClass().equals(clz))
		{
			fgtran.remove(frag);
			frag = null;
		}

		if(frag == null)
		{
			if(bundle == null)
			{
				frag = Fragment.instantiate(activity, clz.getName());
			}
			else
			{
				frag = Fragment.instantiate(activity, clz.getName(), bundle);
			}
			fgtran.add(content, frag, id);
		}
		else
		{
			if (frag.isDetached()) fgtran.attach(frag);
		}

		fgtran.commit();

		return clz.cast(frag);

	}

	/**
	 * Returns whether a fragment with this tag exists, and reattaches it if it is detached. A
	 * false result leaves the caller to create the fragment.
	 */
	public static boolean ensureFragment(FragmentActivity activity, String id)
	{
		FragmentManager fm   = activity.getSupportFragmentManager();
		Fragment        frag = fm.findFragmentByTag(id);
		if(frag == null)
		{
			return false;
		}
		else
		{
			if(frag.isDetached())
			{
				FragmentTransaction fgtran = fm.beginTransaction();
				fgtran.attach(frag);
				fgtran.commit();
			}
			return true;
		}
	}
}
