/*
 * Lists six storage kinds; ordinal() follows declaration order, so Root is 0.
 */
package com.belnonex.pfu.raku2library.rack2s.definition;

/**
 * ストレージ種別
 * 
 */
public enum StorageType {
	Root,
	DropBox,
	SugarSync,
	WebArchive,
	SharedFolder,
	Folder,
}
