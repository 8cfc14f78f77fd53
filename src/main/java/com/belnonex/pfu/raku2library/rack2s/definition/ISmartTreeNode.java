/*
 * Describes a read-only tree node whose methods match those of Swing's TreeNode, typed to
 * ISmartTreeNode.
 */
package com.belnonex.pfu.raku2library.rack2s.definition;

import java.util.Enumeration;

/**
 * 
 * ツリーのノードを表すインターフェース
 *
 */
public interface ISmartTreeNode {
	//--------------------------------------------------------------------------
	//					Methods
	//--------------------------------------------------------------------------
	public Enumeration<? extends ISmartTreeNode> children();
	public ISmartTreeNode getParent();
	public int getChildCount();
	public ISmartTreeNode getChildAt(int index);
	public boolean getAllowsChildren();
	public boolean isLeaf();
	/**
	 * The method gives the position of a child among this node's children.
	 */
	public int getIndex(ISmartTreeNode treeNode);
}
