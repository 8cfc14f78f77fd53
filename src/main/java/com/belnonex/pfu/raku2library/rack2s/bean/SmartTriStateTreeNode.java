package com.belnonex.pfu.raku2library.rack2s.bean;

import java.util.Enumeration;

/**
 * A tree node that TreeViewAdapter shows as a row, and that remembers whether its children are
 * shown (expanded) or hidden.
 */
public class SmartTriStateTreeNode extends SmartTreeNode {

	private static final long serialVersionUID = 1L;

	private boolean mExpanded = false;

	/**
	 * The cast is unchecked, as in StorageNode: the children are expected to be of this type.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Enumeration<SmartTriStateTreeNode> children() {
		return (Enumeration<SmartTriStateTreeNode>) super.children();
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	public void expand() {
		mExpanded = true;
	}

	public void collapse() {
		mExpanded = false;
	}
}
