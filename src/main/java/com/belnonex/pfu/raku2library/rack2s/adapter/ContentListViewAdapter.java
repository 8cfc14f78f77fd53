/*
 * Shows a table of contents as an indented list of ViewIndex rows. execute starts a
 * ContentAsyncTask carrying the listener given to setAsyncTaskListener. That listener receives the
 * results, and update replaces the adapter's contents with them. Each row is a SmartTreeNodeView
 * wrapping a ContentListItemView, filled with an icon, a chapter/section prefix, the caption and
 * the page number.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartAsyncTaskArgs;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartTreeNodeView;
import com.belnonex.pfu.raku2library.rack2s.bean.ViewIndex;
import com.belnonex.pfu.raku2library.rack2s.definition.ISmartListAsyncTaskListener;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

/**
 * 目次リストの表示アダプタ.
 */
public class ContentListViewAdapter extends ArrayAdapter<ViewIndex> {

	/**
	 * 目次のプレフィックスのフォーマット.
	 */
	private static final String FORMAT_CHAPTER_INFO = "%1s%1s%1s%1s";
	/** コンテクスト. */
	private Context mContext;
	/** リストタスクリスナー. */
	private ISmartListAsyncTaskListener<String, Integer, ViewIndex> mListener;

	//--------------------------------------------
	// コンストラクタ.
	//--------------------------------------------
	/**
	 * コンストラクタ.
	 * @param context アプリコンテクスト
	 */
	public ContentListViewAdapter(Context context) {
		this(context, R.layout.smart_tree_item);
	}
	/**
	 * コンストラクタ.
	 * @param context アプリコンテクスト
	 * @param textViewResourceIndexd レイアウトのリソースID
	 */
	private ContentListViewAdapter(Context context, int textViewResourceIndexd) {
		super(context, textViewResourceIndexd);
		mContext = context;
	}
	
	//--------------------------------------------
	// public method
	//--------------------------------------------
	public void execute(String params) {
		ContentAsyncTask task = new ContentAsyncTask(mContext);
		// setAsyncTaskListener must be called before execute, because the task takes the listener
		// here. With a null listener the fetched index reaches no one.
		task.setAsyncTaskLisener(mListener);
		task.execute(params);
	}
	
	
	
	//--------------------------------------------
	// Overrides ArrayAdapter
	//--------------------------------------------	
	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		if (convertview == null) {
            // New rows wrap the content view from getContentView; reused rows keep the holder
            // already stored in their tag.
            convertview = SmartTreeNodeView.newInstance(mContext, parent, getContentView());
		}
		ViewIndex nodeticket = getItem(position);
		setItemViewData((SmartTreeNodeView)convertview.getTag(), nodeticket);
		return convertview;
	}
	

	
	//--------------------------------------------
	// item view
	//--------------------------------------------
	/**
	 * ItemViewを取得します.
	 * @return コンテントのView（SmartTreeNodeView.newInstance()のparamで特化したものを使う為）
	 */
	public View getContentView() {
		return ContentListItemView.getInstance(mContext);
	}
	/**
	 * Itemviewを作り上げる.
	 * @param view ItemView
	 * @param index ViewIndex
	 */
	public void setContentView(SmartTreeNodeView view, ViewIndex index) {
		// viewの設定...左側に表示アイコン, テキスト,右にページ数
		ContentListItemView holder = (ContentListItemView)view.Container.getChildAt(0).getTag();
		Drawable drawable = getItemTypeIcon(index.getIndexIconType());
		holder.Icon.setImageDrawable(drawable);
		holder.Prefix.setText(getChapterInfo(index));
		holder.Text.setText(index.getCaption() != null ? CommonUtil.trim(index.getCaption()) : "");
		int pagenumber = index.getDispPageNum();
		// A page number of zero or below leaves the field blank.
		holder.PageNumber.setText(pagenumber > 0 ? pagenumber+"" : "");
	}
	
	public void setAsyncTaskListener(ISmartListAsyncTaskListener<String, Integer, ViewIndex> listener) {
		mListener = listener;
	}
	
	/**
	 * 一覧を更新します.
	 * @param args ViewIndexの一覧
	 */
	public void update(SmartAsyncTaskArgs<ViewIndex> args) {
		// Clearing first makes the list show exactly the given entries, in their given order.
		clear();
		for (ViewIndex viewIndex : args.getParams()) {
			add(viewIndex);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * アイテムの種類に応じたアイコンを返します.
	 * @param indexType アイテムタイプ（1:マーカー, 2:メモ, 3:マーカーとメモ）
	 * @return 該当するアイコンがない場合はnull
	 */
	private Drawable getItemTypeIcon(int indexType) {
		// Type 1 gives the marker icon, 2 the memo icon and 3 the combined icon. Any other value
		// yields null, so no icon is drawn.
		return (indexType == 2) ?
				mContext.getResources().getDrawable(R.drawable.ic_index_memo) :
					(indexType == 1) ?
							mContext.getResources().getDrawable(R.drawable.ic_index_marker) :
								(indexType == 3) ?
								mContext.getResources().getDrawable(R.drawable.ic_index_marker_and_memo) : null;
	}
	
	/**
	 * タイトルViewに表示するプレフィックスを取得します.
	 * @param index 
	 * @return STR or ""
	 */
	private String getChapterInfo(ViewIndex index) {
		String str = "";
		if (index != null) {
			String strChapter = index.getChapter() > 0 ? index.getChapter()+"" : "";
			String strSection = index.getSection() > 0 ? index.getSection()+"" : "";
			
			// Each %1s pads its argument to at least one character, so empty parts become spaces.
			// Chapter 3, section 2 gives "3.2."; chapter 3, section 0 gives "3." followed by two
			// spaces; both 0 give four spaces.
			str = String.format(FORMAT_CHAPTER_INFO, strChapter, (strChapter.equals("")) ? "" : ".",
					strSection, (strSection.equals("")) ? "" : ".");
		}
		return str;
	}
	
	/**
	 * リストの項目に値をセットします.
	 * @param nodeview Viewnode
	 * @param nodeticket Retainer node
	 */
	private synchronized void setItemViewData(SmartTreeNodeView nodeview, ViewIndex nodeticket) {
		// A row is indented one level only when both chapter and section are nonzero. For example,
		// chapter 2, section 0 stays at level 0.
		int level = (nodeticket.getChapter() == 0 || nodeticket.getSection() == 0) ? 0 : 1;
		nodeview.setIndent(level);
		// The tree expander is hidden and set checked on every row, so contents rows differ only
		// by their indent.
		nodeview.Expander.setVisibility(View.GONE);
		nodeview.Expander.setChecked(true);
	
		// 目次固有のviewの設定.
		setContentView(nodeview, nodeticket);
	}
	
}
