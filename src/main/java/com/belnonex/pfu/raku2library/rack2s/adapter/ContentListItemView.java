/*
 * Holds the four child views of one table-of-contents row, so they are found once per inflated
 * layout instead of on every bind.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnonex.pfu.raku2library.rack2s.activity.R;

/**
 * 目次リストの表示Item.
 */
class ContentListItemView {
	/** Prefixの値. */
	TextView Prefix;
	/** アイコン. */
	ImageView Icon;
	/** テキスト. */
	TextView Text;
	/** ページ番号. */
	TextView PageNumber;
	
	/**
	 * Constructor.
	 */
	private ContentListItemView() {
	}
	
	/**
	 * レイアウトの取得.
	 * @param context App context
	 * @return View
	 */
	public static View getInstance(Context context) {
        // The layout is inflated without a parent, so its layout params are set here: full width,
        // and the height from smart_content_item_height.
        View content = LayoutInflater.from(context).inflate(R.layout.smart_content_item, null);
        int height = (int)content.getResources().getDimension(R.dimen.smart_content_item_height);
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height));
        ContentListItemView viewer = new ContentListItemView();
        viewer.Prefix = (TextView)content.findViewById(R.id.contentNumber);
        viewer.Icon = (ImageView)content.findViewById(R.id.contentIcon);
        viewer.Text = (TextView)content.findViewById(R.id.contentText);
        viewer.PageNumber = (TextView)content.findViewById(R.id.contentPageNumber);
        // The holder is stored as the view's tag, and readers get it back with getTag() and a
        // cast. The private constructor means only this method creates one.
        content.setTag(viewer);
        return content;
	}
}
