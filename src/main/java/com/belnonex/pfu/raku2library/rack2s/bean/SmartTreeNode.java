package com.belnonex.pfu.raku2library.rack2s.bean;

import com.belnonex.pfu.raku2library.rack2s.definition.ISmartTreeNode;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * A generic tree node. A node may have a value (tag), a parent and an ordered
 * list of child nodes. If a node is removed from the tree, the links between
 * it and its former parent are cleared.
 * 
 */
public class SmartTreeNode implements ISmartTreeNode, Cloneable, Serializable {

	private static final long serialVersionUID = 6630849150711274479L;
	/**
	 * An enumeration that is always empty. This is used when an enumeration of
	 * a node without a child list is requested.
	 */
	public static final Enumeration<ISmartTreeNode> EMPTY_ENUMERATION = new Enumeration<ISmartTreeNode>() {
		public boolean hasMoreElements() {
			return false;
		}

		public ISmartTreeNode nextElement() {
			throw new NoSuchElementException("No more elements");
		}
	};
	/**
	 * the parent of the node, or null if this node has no parent
	 */
	private ISmartTreeNode mParent;

	/**
	 * the value for this node
	 */
	private transient Object mTag;

	/**
	 * true if this node is allowed to have child nodes - otherwise, false
	 */
	private boolean mAllowsChildren;

	/**
	 * the list of child nodes
	 */
	private Vector<ISmartTreeNode> mChildren = new Vector<ISmartTreeNode>();

	/**
	 * Creates a tree node that has no parent and no children.
	 * 
	 * @param tag
	 *            an Object that constitutes the node's value
	 * @param allowsChildren
	 *            if true, the node is allowed to have child nodes - otherwise,
	 *            it is always a leaf node
	 */
	public SmartTreeNode(Object tag, boolean allowsChildren) {
		// mTag is transient, so a deserialized node has a null tag. The parent, the flag and the
		// children are serialized.
		mTag = tag;
		mAllowsChildren = allowsChildren;
	}

	/**
	 * Creates a tree node with no parent, no children, initialized with a null
	 * value, and which allows children.
	 */
	public SmartTreeNode() {
		this(null, true);
	}

	/**
	 * Returns a shallow copy of this node without parent and children.
	 */
	protected Object clone() {
		SmartTreeNode newNode;
		try {
			// Object.clone copies every field, so the copy would share this node's child Vector
			// and parent. Both are cut loose below. children() and insert() accept the resulting
			// null list.
			newNode = (SmartTreeNode) super.clone();
			// Shallow copy -- the new node has no relatives
			newNode.mChildren = null;
			newNode.mParent = null;
		} catch (CloneNotSupportedException e) {
			// Should never happen, since we're Cloneable
			throw new Error(e.toString());
		}
		return newNode;
	}

	/**
	 * Returns the value of this node that is used for displaying.
	 * 
	 * @return a String representing the contents of the node.
	 */
	public String toString() {
		// A null tag prints as an empty string.
		return mTag == null ? "" : mTag.toString();
	}

	/**
	 * Returns this node's parent or null if this node has no parent.
	 * 
	 * @return this node's parent TreeNode, or null if this node has no parent
	 */
	public ISmartTreeNode getParent() {
		return this.mParent;
	}

	/**
	 * Sets this node's parent to newParent but does not change the parent's
	 * child array. This method is called from insert() and remove() to
	 * reassign a child's parent.
	 * 
	 * @param newParent
	 *            this node's new parent
	 */
	public void setParent(ISmartTreeNode newParent) {
		this.mParent = newParent;
	}

	/**
	 * Returns an enumeration of the receiver's children.
	 * 
	 * @return an Enumeration of TreeNode objects
	 */
	public Enumeration<? extends ISmartTreeNode> children() {
		// A null child list yields the shared, stateless EMPTY_ENUMERATION.
		return (mChildren == null) ? EMPTY_ENUMERATION : mChildren.elements();
	}

	/**
	 * Returns the child TreeNode at index childIndex. If this node has no
	 * child list, throws NullPointerException. If childIndex is out of bounds,
	 * throws ArrayIndexOutOfBoundsException.
	 * 
	 * @exception NullPointerException
	 *                if this node has no child list
	 * @exception ArrayIndexOutOfBoundsException
	 *                if childIndex is out of bounds
	 * @param childIndex
	 *            an int giving the index of the child in this node's child array
	 * @return the TreeNode at index childIndex
	 */
	public ISmartTreeNode getChildAt(int childIndex) {
		return mChildren.elementAt(childIndex);
	}

	/**
	 * Returns the number of children TreeNodes the receiver contains.
	 * 
	 * @return the number of children the receiver contains
	 */
	public int getChildCount() {
		return (mChildren == null) ? 0 : mChildren.size();
	}

	/**
	 * Returns the index of node in the receivers children. If the receiver does
	 * not contain node, returns -1.
	 * 
	 * @param aNode
	 *            the TreeNode to find under the receiver
	 * @return an int giving the index of the node in the receiver, or -1 if the
	 *         receiver does not contain node
	 * @exception IllegalAccessError
	 *                if aNode is null
	 * @see ISmartTreeNode#getIndex(ISmartTreeNode)
	 */
	public int getIndex(ISmartTreeNode aNode) {
		if (aNode == null) {
			// A null argument throws IllegalAccessError rather than returning -1.
			throw new IllegalAccessError();
		}
		// Membership is judged by the node's parent pointer. indexOf then finds its position in
		// the list.
		return !isNodeChild(aNode) ? -1 : mChildren.indexOf(aNode);
	}

	/**
	 * Resets whether or not this node allows to have children. If
	 * <code>allows</code> is false, all of this node's children are removed.
	 * 
	 * @param allows
	 *            true to allow children, false to remove all children and not
	 *            allow children
	 */
	public void setAllowsChildren(boolean allows) {
		if (!allows) {
			// Children are removed before the flag changes, and each removed child gets a null
			// parent.
			removeAllChildren();
		}
		mAllowsChildren = allows;
	}

	/**
	 * Returns true if this node is allowed to have children.
	 * 
	 * @return true if this node allows children
	 */
	public boolean getAllowsChildren() {
		return mAllowsChildren;
	}

	/**
	 * Sets the value for this node.
	 * 
	 * @param object
	 */
	public void setTag(Object object) {
		mTag = object;
	}

	/**
	 * Returns the value of this node.
	 * 
	 * @return the value Object at this node
	 */
	public Object getTag() {
		return mTag;
	}

	// Contact/Modify node operation
	/**
	 * Adds newChild to the receiver's children and sets newChild's parent to
	 * the node. The receiver adds newChild to the end of its children array.
	 * 
	 * @exception IllegalArgumentException
	 *                if newChild is null
	 * @param newChild
	 *            the TreeNode to add as a child of the receiver
	 */
	public void add(SmartTreeNode newChild) {
		if (newChild != null && newChild.getParent() == this) {
			// If newChild is already a child here, insert() first removes it, which shortens the
			// list by one. For example, with 3 children including newChild, 2 remain and it goes
			// back in at index 2, the end. A null newChild reaches insert(), which throws
			// IllegalArgumentException.
			insert(newChild, getChildCount() - 1);
		} else {
			insert(newChild, getChildCount());
		}
	}

	/**
	 * Adds child to the receiver at index. child will be messaged with
	 * setParent. Illegal if ``child'' is an ancestor of this node; this results
	 * in an undefined tree.
	 * 
	 * @exception IllegalArgumentException
	 *                if this node does not allow children, child is null or
	 *                child is an ancestor of this node
	 * @param child
	 *            the TreeNode to insert under the receiver
	 * @param index
	 *            the index in the receiver's child array at which to insert the
	 *            new child
	 * @exception ArrayIndexOutOfBoundsException
	 *                if the index was invalid
	 */
	public void insert(SmartTreeNode child, int index) {
		// isNodeAncestor counts this node itself, so a node cannot be inserted under itself or
		// under any of its descendants.
		if (!mAllowsChildren || (child == null) || isNodeAncestor(child)) {
			throw new IllegalArgumentException();
		}
		// Detaching from the old parent first keeps each node in one child list only. When the old
		// parent is this node, the index refers to the list after that removal.
		SmartTreeNode oldParent = (SmartTreeNode) child.getParent();
		if (oldParent != null) {
			oldParent.remove(child);
		}
		child.setParent(this);
		// A cloned node has a null child list, so it is created on first insert.
		if (mChildren == null) {
			mChildren = new Vector<ISmartTreeNode>();
		}
		mChildren.insertElementAt(child, index);
	}

	// Trim
	/**
	 * Removes the subtree rooted at this node from the tree, giving this node a
	 * null parent. Does nothing if this node is the root of its tree.
	 */
	public void removeFromParent() {
		SmartTreeNode parent = (SmartTreeNode) getParent();
		if (parent != null) {
			parent.remove(this);
		}
	}

	/**
	 * Removes all of the receiver's children, setting their parents to null.
	 */
	public void removeAllChildren() {
		// Walks from the last index down, so each removal leaves the indices still to visit
		// unshifted.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			remove(i);
		}
	}

	/**
	 * Removes the child at index from the receiver's children and sets its
	 * parent to null.
	 * 
	 * @param childIndex
	 *            the index in the receiver's child node array from which to
	 *            remove the node
	 * @exception ArrayIndexOutOfBoundsException
	 *                if there isn't a child node at index
	 */
	public void remove(int childIndex) {
		// The child is read before removal so its parent link can be cleared afterwards.
		SmartTreeNode child = (SmartTreeNode) getChildAt(childIndex);
		mChildren.removeElementAt(childIndex);
		child.setParent(null);
	}

	/**
	 * Removes child from the receiver's children and sets its parent to null.
	 * 
	 * @param child
	 *            the TreeNode to remove from the receiver
	 * @exception IllegalArgumentException
	 *                if child is null or is not a child of this node
	 */
	public void remove(SmartTreeNode child) {
		if (child == null || !isNodeChild(child)) {
			throw new IllegalArgumentException();
		}
		remove(getIndex(child));
	}

	// Discrimination/Distance
	/**
	 * Returns true if anotherNode is an ancestor of the receiver -- if it can
	 * be reached by messages to parent. Returns false if anotherNode is null.
	 * 
	 * @return true if anotherNode is an ancestor of the receiver
	 * @param anotherNode
	 *            the TreeNode to try as an ancestor
	 */
	public boolean isNodeAncestor(ISmartTreeNode anotherNode) {
		if (anotherNode == null) {
			return false;
		}

		// The walk starts at this node, so a node counts as its own ancestor.
		ISmartTreeNode ancestor = this;

		do {
			if (ancestor == anotherNode) {
				return true;
			}
		} while ((ancestor = ancestor.getParent()) != null);

		return false;
	}

	/**
	 * Returns true if the receiver has no parent.
	 * 
	 * @return true if the receiver has no parent
	 */
	public boolean isRoot() {
		return getParent() == null;
	}

	/**
	 * Returns true if the receiver is a leaf -- if it has no children.
	 * 
	 * @return true if the receiver is a leaf
	 */
	public boolean isLeaf() {
		return getChildCount() == 0;
	}

	/**
	 * Returns true if aNode is a child of this node. Returns false if this node
	 * is a leaf or if aNode is null.
	 * 
	 * @param aNode
	 *            the TreeNode to test as a child of the receiver
	 * @return true if aNode is a child of this node; false if aNode is null
	 */
	public boolean isNodeChild(ISmartTreeNode aNode) {
		if (aNode == null) {
			return false;
		} else if (getChildCount() == 0) {
			return false;
		} else {
			return aNode.getParent() == this;
		}
	}

	/**
	 * Returns the number of levels above this node -- the distance from the
	 * root to this node. If this node is the root, returns 0.
	 * 
	 * @return the number of levels above this node
	 */
	public int getLevel() {
		// Counts parent hops: the root gives 0 and its children give 1.
		int levels = 0;
		ISmartTreeNode node = this;

		while ((node = node.getParent()) != null) {
			levels++;
		}
		return levels;
	}

	/**
	 * Returns the path from the root, to get to this node. The last element in
	 * the path is this node.
	 * 
	 * @return an array of TreeNode objects giving the path, where the first
	 *         element in the path is the root and the last element is this node.
	 */
	public ISmartTreeNode[] getPath() {
		return getPathToRoot(this, 0);
	}

	/**
	 * Builds the parents of node up to and including the root node, where the
	 * original node is the last element in the returned array. The length of the
	 * returned array gives the node's depth in the tree.
	 * 
	 * @param aNode
	 *            the TreeNode to get the path for
	 * @param depth
	 *            an int giving the number of steps already taken towards the
	 *            root (on recursive calls), used to size the returned array
	 * @return an array of TreeNodes giving the path from the root to the
	 *         sppecified node
	 */
	protected ISmartTreeNode[] getPathToRoot(ISmartTreeNode aNode, int depth) {
		// Example, root -> a -> b, called on b with depth 0. b, a and root raise depth to 3, and
		// the null above root allocates an array of 3. On the way back, root fills index 3-3=0, a
		// fills 3-2=1 and b fills 3-1=2. Only a null node at depth 0 returns null.
		ISmartTreeNode[] retNodes;
		// This method recurses, traversing towards the root in order
		// size the array. On the way back, it fills in the nodes,
		// starting from the root and working back to the original node.

		/* Check for null, in case someone passed in a null node, or
		 they passed in an element that isn't rooted at root. */
		if (aNode == null) {
			if (depth == 0) {
				return null;
			} else {
				retNodes = new ISmartTreeNode[depth];
			}
		} else {
			depth++;
			retNodes = getPathToRoot(aNode.getParent(), depth);
			retNodes[retNodes.length - depth] = aNode;
		}
		return retNodes;
	}

	/**
	 * Returns the root of the tree that contains this node. The root is the
	 * ancestor with a null parent.
	 * 
	 * @return the root of the tree that contains this node
	 */
	public ISmartTreeNode getRoot() {
		ISmartTreeNode ancestor = this;
		ISmartTreeNode previous;

		do {
			// previous keeps the last non-null node, which is the root once the chain ends.
			previous = ancestor;
			ancestor = ancestor.getParent();
		} while (ancestor != null);

		return previous;
	}

	/**
	 * Returns the node that follows this node in a preorder traversal of this
	 * node's tree: the first child if there is one, otherwise the next sibling
	 * of this node or of the nearest ancestor that has one. Returns null if
	 * this node is the last node of the traversal.
	 */
	public SmartTreeNode getNextNode() {
		// Preorder: the first child if any, else the next sibling, else the next sibling of the
		// nearest ancestor that has one. After the last node it returns null.
		if (getChildCount() == 0) {
			// No children, so look for nextSibling
			SmartTreeNode nextSibling = getNextSibling();

			if (nextSibling == null) {
				SmartTreeNode aNode = (SmartTreeNode) getParent();

				do {
					if (aNode == null) {
						return null;
					}

					nextSibling = aNode.getNextSibling();
					if (nextSibling != null) {
						return nextSibling;
					}

					aNode = (SmartTreeNode) aNode.getParent();
				} while (true);
			} else {
				return nextSibling;
			}
		} else {
			return (SmartTreeNode) getChildAt(0);
		}
	}

	/**
	 * Returns this node's sibling immediately after it. Use getParent().
	 * getIndex(this) to determine this node's index.
	 * 
	 * @return this node's next sibling, or null if this node has no parent or
	 *         is its parent's last child
	 * @see #getParent
	 * @see #getIndex
	 */
	public SmartTreeNode getNextSibling() {
		SmartTreeNode myParent = (SmartTreeNode) getParent();
		SmartTreeNode retval;

		if (myParent == null) {
			retval = null;
		} else {
			// Each call searches the parent's children linearly, so stepping through n siblings
			// this way costs O(n²).
			retval = (SmartTreeNode) myParent.getChildAfter(this); // linear
			// search
		}

		// Throws Error if the parent's child list and this node's parent pointer disagree.
		if (retval != null && !isNodeSibling(retval)) { // sanity check
			throw new Error("child of parent is not a sibling");
		}

		return retval;
	}

	/**
	 * Returns the child in this node's child array that immediately follows
	 * aChild, which must be a child of this node. If aChild is the last child,
	 * returns null. This method performs a linear search of this node's
	 * children for aChild and is O(n) where n is the number of children; to
	 * traverse the entire array of children, use an enumeration instead.
	 * 
	 * @see #children
	 * @exception IllegalArgumentException
	 *                if aChild is null or is not a child of this node
	 * @return the child of this node that immediately follows aChild
	 */
	public ISmartTreeNode getChildAfter(ISmartTreeNode aChild) {
		if (aChild == null) {
			throw new IllegalArgumentException("argument is null");
		}

		// getIndex gives -1 for any node whose parent pointer is not this node.
		int index = getIndex(aChild); // linear search

		if (index == -1) {
			throw new IllegalArgumentException("node is not a child");
		}

		if (index < getChildCount() - 1) {
			return getChildAt(index + 1);
		} else {
			return null;
		}
	}

	/**
	 * Returns true if anotherNode is a sibling of (has the same parent as) this
	 * node. A node is its own sibling. If anotherNode is null, returns false.
	 * 
	 * @param anotherNode
	 *            the node to test as a sibling of this node
	 * @return true if anotherNode is a sibling of this node
	 */
	public boolean isNodeSibling(ISmartTreeNode anotherNode) {
		boolean retval;

		if (anotherNode == null) {
			retval = false;
		} else if (anotherNode == this) {
			retval = true;
		} else {
			ISmartTreeNode myParent = getParent();
			retval = (myParent != null && myParent == anotherNode.getParent());

			// A matching parent pointer must also pass the parent's isNodeChild check, otherwise
			// an Error is thrown.
			if (retval && !((SmartTreeNode) getParent()).isNodeChild(anotherNode)) {
				throw new Error("sibling has different parent");
			}
		}

		return retval;
	}
}
