/*
 * Handles storage browsing: choosing and opening directories as StorageNode, logging in with an
 * ISmartLoginListener callback, and saving storage info.
 */
package com.belnonex.pfu.raku2library.rack2s.definition;

import com.belnonex.pfu.raku2library.rack2s.bean.StorageNode;

public interface IStorageListener {
	//--------------------------------------------------------------------------
	//					Methods
	//--------------------------------------------------------------------------
	public void getSelectedDirectory();
	public void openDirectoryChooser();
	public void openDirectory(StorageNode storageNode);
	public void login(ISmartLoginListener listener);
	public void saveStorageInfo();
}
