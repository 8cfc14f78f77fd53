/*
 * Inflates a tree row from R.layout.smart_tree_item and attaches a holder to it as its tag. The
 * holder keeps the row's expand/collapse toggle, its indent spacer and its content container.
 * newInstance empties the container and, if given one, places a caller-supplied view inside it.
 * setIndent then sizes the spacer from the node's depth.
 */
package com.belnonex.pfu.raku2library.rack2s.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.belnonex.pfu.raku2library.rack2s.activity.R;

public class SmartTreeNodeView {
	/**
	 * 内容容器
	 */
	public ViewGroup Container;
	/**
	 * 展开/折叠按钮
	 */
	public ToggleButton Expander;
	/**
	 * 缩进空白栏
	 */
	public View Space;

	/**
	 * 设置树的空白栏目
	 * 
	 * @param level
	 */
	public void setIndent(int level) {
		// Width grows by 48 pixels per level, and the height stays 48. For example, level 3 gives
		// 144 by 48, and level 0 gives zero width. New RelativeLayout params carry no alignment
		// rules.
		Space.setLayoutParams(new RelativeLayout.LayoutParams(level * 48, 48));

	}

	public static View newInstance(Context context, ViewGroup listRow, View view) {
		// The parent supplies layout params, but the row is not attached to it.
		View treeItemView = LayoutInflater.from(context).inflate(R.layout.smart_tree_item, listRow, false);

		SmartTreeNodeView snv = new SmartTreeNodeView();

		snv.Expander = (ToggleButton) treeItemView.findViewById(R.id.treeExpander);
		snv.Container = (ViewGroup) treeItemView.findViewById(R.id.treeContentContainer);
		snv.Space = treeItemView.findViewById(R.id.treeSpace);

		snv.Container.removeAllViews();
		if (view != null) {
			// The view must not already have a parent, or addView throws IllegalStateException.
			snv.Container.addView(view);
		}

		treeItemView.setTag(snv);
		return treeItemView;
	}

	public static View newInstance(Context context, ViewGroup listRow) {
		return newInstance(context, listRow, null);
	}
}
