/*
 * Gives a support-library Fragment access to its parent and root fragments.
 */
package com.belnonex.pfu.raku2library.rack2s.definition;

import android.support.v4.app.Fragment;

public interface ISmartPath {
	//--------------------------------------------------------------------------
	//					Methods
	//--------------------------------------------------------------------------
	public Fragment getParent();
	public Fragment getRoot();
}
