/*
 * Folder node for SugarSync, built in code from a folder type and a name. It has no path or
 * timestamps, and those getters throw UnsupportedOperationException.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud;

import java.io.Serializable;
import java.util.Date;

public class SugarSyncFolder extends CloudData implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public enum FolderType {
		WEBARCHIVE,
		RECEIVEDSHARES
	}

	/**
	 * Set only by the constructor and read through getFolderType, which is visible to this package
	 * and to subclasses.
	 */
	private FolderType _folderType = null;
	
	private String Name = null;

	public SugarSyncFolder(FolderType inFolderType, String inName)
	{
		_folderType = inFolderType;
		Name = inName;
	}

	@Override
	public DataType getType() {
		return DataType.SUGARSYNC_FOLDER;
	}

	@Override
	public String getName() {
		return Name;
	}

	@Override
	public String getPath() {
		throw new UnsupportedOperationException(); 
	}
	
	protected FolderType getFolderType() {
		return _folderType;
	}

	@Override
	public Date getCrtTm() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Date getUpdTm() {
		throw new UnsupportedOperationException();
	}
}
