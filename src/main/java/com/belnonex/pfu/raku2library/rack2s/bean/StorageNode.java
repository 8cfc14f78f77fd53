/*
 * Tree node for a storage hierarchy that pairs a fixed StorageType with a SmartListItem. Every
 * accessor below forwards the id, thumbnail resource, title, summary and state to that item. Tree
 * structure comes from SmartTreeNode, and children() narrows its enumeration to StorageNode.
 */
package com.belnonex.pfu.raku2library.rack2s.bean;

import com.belnonex.pfu.raku2library.rack2s.definition.StorageType;

import java.util.Enumeration;

public final class StorageNode extends SmartTreeNode {

	private static final long serialVersionUID = -3422057840302629228L;
	private StorageType mType;
	private SmartListItem mItemData;

	public StorageNode(StorageType Type) {
		super();
		mType = Type;
		mItemData = new SmartListItem();
	}

	/**
	 * The cast is unchecked, so it holds only while every child added is a StorageNode; any other
	 * node type surfaces as a ClassCastException when an element is read as a StorageNode.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Enumeration<StorageNode> children() {
		return (Enumeration<StorageNode>) super.children();
	}

	public StorageType getType() {
		return mType;
	}

	public String getId() {
		return mItemData.getId();
	}

	public void setId(String id) {
		mItemData.setId(id);
	}

	public Integer getThumbnailResId() {
		return mItemData.getThumbnailResId();
	}

	public void setThumbnailResId(int textViewResourceId) {
		mItemData.setThumbnailResource(textViewResourceId);
	}

	public void setTilte(String text) {
		mItemData.setTitle(text);
	}

	public SmartText getTitle() {
		return mItemData.getTitle();
	}

	public void setSummary(String text) {
		mItemData.setSummary(text);
	}

	public SmartText getSummary() {
		return mItemData.getSummary();
	}

	public void setState(String text) {
		mItemData.setState(text);
	}

	public SmartText getState() {
		return mItemData.getState();
	}

}
