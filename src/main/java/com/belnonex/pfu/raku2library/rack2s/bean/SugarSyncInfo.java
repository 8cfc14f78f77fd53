package com.belnonex.pfu.raku2library.rack2s.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Root 構造管理情報 */
public class SugarSyncInfo implements Serializable {
	
	/** Folder Name */
	public String Name;
	
	/** User Id */
	public String User = "";

	/** 子Folder */
	public List<SugarSyncInfo> Children;
	
	/** 親Folder */
	public final SugarSyncInfo Parent;
	
	/**
	 * Constructor  
	 * @param aParent 親Folder
	 */
	public SugarSyncInfo(SugarSyncInfo aParent) {
		// Children starts empty so folders can be added without a null check.
		this.Children = new ArrayList<SugarSyncInfo>();
		this.Parent= aParent;
	}
	
	/**
	 * Constructor
	 */
	@SuppressWarnings("unused")
	public SugarSyncInfo() {
		this(null);
	}
	
	/**
	 * SugarSync 対象Folder 判定 
	 * @return	対象folderの場合 true  対象folderでは無い場合 false
	 */
	public boolean isActiveFolder() {
		// Only a node built with no parent, the root, returns false. Every folder created under a
		// parent counts as a target.
		return Parent != null;
	}

}
