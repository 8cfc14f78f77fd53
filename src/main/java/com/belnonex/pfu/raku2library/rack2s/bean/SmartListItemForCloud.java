/*
 * A SmartListItem that also carries one SyncSourceInfo reference, stored and returned as given.
 */
package com.belnonex.pfu.raku2library.rack2s.bean;

import com.belnonex.pfu.raku2library.rack2s.bean.db.SyncSourceInfo;

public class SmartListItemForCloud extends SmartListItem {

	private static final long serialVersionUID = 1L;
	private SyncSourceInfo _syncSourceInfo;

	public void setSyncSourceInfo(SyncSourceInfo syncSourceInfo) {
		_syncSourceInfo = syncSourceInfo;
	}

	public SyncSourceInfo getSyncSourceInfo() {
		return _syncSourceInfo;
	}
}
