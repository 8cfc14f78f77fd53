package com.belnonex.pfu.raku2library.rack2s.bean;

import java.io.Serializable;

/**
 * One entry of a filter level: a storage, library or cabinet with its sync class, id and display
 * name. Serializable because it becomes the tag of a SmartListItem.
 */
public class FilterItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 1: PC, 2: Dropbox, 3: SugarSync; 0 below the storage level */
	private final int mSyncroClassId;
	private final String mId;
	private final String mName;

	public FilterItem(int syncroClassId, String id, String name) {
		mSyncroClassId = syncroClassId;
		mId = id;
		mName = name;
	}

	public int getSyncroClassId() {
		return mSyncroClassId;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}
}
