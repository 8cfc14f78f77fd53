/*
 * Shows a tree of SmartTriStateTreeNode objects as a flat list. The adapter's item list holds the
 * visible nodes in depth-first order, one row each. Each row gets an indent for its node's level
 * and an expander toggle, and subclasses create and fill the rest of the row through the two
 * abstract hooks. Toggling an expander runs a listener tied to that row's node. The listener
 * expands or collapses the node, inserts or removes its descendant rows right after it, and then
 * refreshes the list.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartTreeNodeView;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartTriStateTreeNode;

import java.util.ArrayList;
import java.util.Collections;

public abstract class TreeViewAdapter extends ArrayAdapter<SmartTriStateTreeNode>
{
	/**
	 * Defaults to false, so every row's expander stays hidden until setExpandable(true) is called.
	 */
	private boolean mExpandable;
	public boolean isExpandable()
	{
		return mExpandable;
	}

	public void setExpandable(boolean expandable)
	{
		this.mExpandable = expandable;
	}

	public TreeViewAdapter(Context context)
	{
		this(context, R.layout.smart_tree_item);
	}
	
	private TreeViewAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		synchronized (this)
		{
			SmartTriStateTreeNode item = getItem(position);
			
			if(convertView==null)
				convertView = SmartTreeNodeView.newInstance(this.getContext(), parent, getContentView());
			
			// Relies on the row view's tag being the SmartTreeNodeView holder; a recycled row is
			// rebound here with the new item.
			setItemViewData((SmartTreeNodeView)convertView.getTag(), item);
		}

		return convertView;
	}	
	
	private synchronized void setItemViewData(SmartTreeNodeView itemView, SmartTriStateTreeNode item)
	{
		itemView.setIndent(item.getLevel());
		
		// A new listener per bind ties the expander to this item, so a recycled row does not
		// toggle the node it showed before.
		TreeViewItemExpanderChangeListener onExpanderChangeListener = new TreeViewItemExpanderChangeListener(item);
		
		itemView.Expander.setVisibility(
				item.isLeaf()==true||this.isExpandable()==false?
				View.GONE : View.VISIBLE);
		
		// The listener is attached before setChecked below, so the state change reaches this
		// item's listener and not an earlier one.
		itemView.Expander.setOnCheckedChangeListener(onExpanderChangeListener);
		// CompoundButton fires its listener only when the checked state actually changes. When the
		// state already matches, the listener is called directly. Either way, the item's
		// descendant rows are synced once per bind.
		if(itemView.Expander.isChecked()==item.isExpanded())
			onExpanderChangeListener.onCheckedChanged(itemView.Expander, item.isExpanded());
		itemView.Expander.setChecked(item.isExpanded());
		
		setContentView(itemView, item);
	}
	
	/**
	 * Supplies the content view handed to SmartTreeNodeView.newInstance when a row view is created
	 * for the first time.
	 */
	public abstract View getContentView();
	public abstract void setContentView(SmartTreeNodeView view, SmartTriStateTreeNode item);
	
	/**
	 * Inserts or removes a node's descendant rows in this adapter when its expander is toggled.
	 * */
	private final class TreeViewItemExpanderChangeListener implements CompoundButton.OnCheckedChangeListener
	{
		private final SmartTriStateTreeNode _item;
		
		private TreeViewItemExpanderChangeListener(SmartTriStateTreeNode item)
		{
			_item = item;
		}
		
		@Override
		public synchronized void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if(_item==null) return;
			
			if(isChecked)
			{
				_item.expand();
				this.expand(_item, getPosition(_item));
			}
			else
			{
				_item.collapse();
				this.collapse(_item);
			}
			
			TreeViewAdapter.this.notifyDataSetChanged();
		}
		
		/**
		 * Removes every row between current and the next node at the same or a higher level. If
		 * current has no next sibling, it climbs to the nearest ancestor that has one; if none has
		 * one, the end of the list is used. Example: rows A(0), A1(1), A2(2), B(3); collapsing A
		 * finds B at 3 and removes rows 2 then 1. Removing from the end keeps the lower indices
		 * valid during the loop.
		 */
		private void collapse(SmartTriStateTreeNode current)
		{
			int currentPosition = TreeViewAdapter.this.getPosition(current);
			
			SmartTriStateTreeNode nextNode = this.getNextSibling(current);
			
			while(nextNode==null && current.getParent()!=null)
			{
				nextNode = this.getNextSibling((SmartTriStateTreeNode)current.getParent());
				if(nextNode!=null)
					break;
				
				current = (SmartTriStateTreeNode)current.getParent();
			}
			
			int nextPosition = nextNode!=null? 
					TreeViewAdapter.this.getPosition(nextNode) : 
					TreeViewAdapter.this.getCount();
			
			for(int i=nextPosition-1;i>currentPosition;i--)
				TreeViewAdapter.this.remove(TreeViewAdapter.this.getItem(i));
		}
		
		/**
		 * Inserts children that are missing after the offset, and recurses into children that are
		 * expanded. Children already present only move the offset to their own row. Returns the
		 * position of the last row placed.
		 */
		private int expand(SmartTriStateTreeNode parent, int offset)
		{
			ArrayList<SmartTriStateTreeNode> children = Collections.list(parent.children());
			
			for(SmartTriStateTreeNode child : children)
			{
				int position = TreeViewAdapter.this.getPosition(child);
				
				if(position==-1)
				{
					TreeViewAdapter.this.insert(child, ++offset);
					if(child.isExpanded())
						offset = expand(child, offset);
				}
				else
					offset = position;
			}
			
			return offset;
		}
		
		/**
		 * For a node without a parent, scans the rows after it for the next row that also has no
		 * parent, returning null if none remains. For any other node, it asks the tree for the
		 * next sibling.
		 */
		private synchronized SmartTriStateTreeNode getNextSibling(SmartTriStateTreeNode current)
		{
			if(current.getParent()==null)
			{
				int offset = TreeViewAdapter.this.getPosition(current)+1,
					sum = TreeViewAdapter.this.getCount();
				
				while (offset<sum)
				{
					if(TreeViewAdapter.this.getItem(offset).getParent()==null)
						return TreeViewAdapter.this.getItem(offset);
					offset++;
				}
				
				return null;
			}
			
			return ((SmartTriStateTreeNode)current.getNextSibling());
		}
	}	
}
