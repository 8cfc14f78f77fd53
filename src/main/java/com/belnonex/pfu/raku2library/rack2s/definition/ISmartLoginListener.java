/*
 * Reports the outcome of a login, which IStorageListener.login hands over.
 */
package com.belnonex.pfu.raku2library.rack2s.definition;

public interface ISmartLoginListener {
	//--------------------------------------------------------------------------
	//					Methods
	//--------------------------------------------------------------------------
    void succeed();
    void fail();
}
