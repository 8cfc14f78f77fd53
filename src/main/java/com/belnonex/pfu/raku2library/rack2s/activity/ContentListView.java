/*
 * Shows a popup list whose rows a ContentListViewAdapter loads in the background for a content key
 * fixed at construction. The constructor builds the list view, divider and adapter, and installs
 * the list as the popup content. Each show call starts the adapter's load with the key and then
 * opens the popup. The adapter's task callbacks hide the list in onPreExecute and, in
 * onPostExecute, hand the results to the adapter and reveal the list. Callers read rows back
 * through getValue and react to taps through setOnItemClickListener.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belnonex.pfu.raku2library.rack2s.adapter.ContentListViewAdapter;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartAsyncTaskArgs;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListContentView;
import com.belnonex.pfu.raku2library.rack2s.bean.ViewIndex;
import com.belnonex.pfu.raku2library.rack2s.definition.ISmartListAsyncTaskListener;
import com.belnonex.pfu.raku2library.rack2s.util.SmartPopupWindow;
import com.belnonex.pfu.raku2library.rack2s.util.UIHelper;

public class ContentListView extends SmartPopupWindow implements ISmartListAsyncTaskListener<String, Integer, ViewIndex> {
	
	//-------------------------------------
	// フィールド
	//-------------------------------------
	/**
	 * 表示UIを格納
	 */
	private SmartListContentView mContent;
	
	/**
	 * アダプター
	 */
	private ContentListViewAdapter mAdapter;
	
	/**
	 * Key passed to every adapter load; it is null when the one-argument constructor is used.
	 */
	private String mContentKey;
	
	public ContentListView(Context context) {
		this(context, null);
	}
	
	public ContentListView(Context context, String key) {
		super(context);
		this.mContentKey = key;
		initContentLayout(context);
	}
	
	/**
	 * Clamps a requested width to the display: on a display 1080 pixels wide, 1200 becomes
	 * MATCH_PARENT while 600 stays 600 pixels.
	 */
	public void setContentWidth(int width){
		ViewGroup.LayoutParams tempParam = mContent.getListContent().getLayoutParams();
        Point point = UIHelper.getDisplaySize(mContext);
        if(width >= point.x){
        	tempParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
        	tempParam.width = width;
        }
        mContent.getListContent().setLayoutParams(tempParam);
	}
	
	/**
	 * Same clamping as setContentWidth, measured against the display height instead.
	 */
	public void setContentHeight(int height){
		ViewGroup.LayoutParams tempParam = mContent.getListContent().getLayoutParams();
        Point point = UIHelper.getDisplaySize(mContext);
        if(height >= point.y){
        	tempParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
        	tempParam.height = height;
        }
        mContent.getListContent().setLayoutParams(tempParam);
	}
	
	@Override //オーバライド
	public void show(View group) {
		mAdapter.execute(mContentKey);
		super.show(group);
	}
	
	@Override //オーバライド
	public void show(View group, int gravity, int x, int y) {
		// Empties the adapter before reloading, which the anchor-only overload above does not do.
		mAdapter.clear();
		mAdapter.execute(mContentKey);
		super.show(group, gravity, x, y);
	}
	
	//-------------------------------------
	// 内部処理
	//-------------------------------------
	/**
	 * UIレイアウトの初期化
	 */
	private void initContentLayout(Context context) {
		mContent = SmartListContentView.inflate(context);
		mAdapter = new ContentListViewAdapter(context);
		// Registers this popup as the task listener, so onPreExecute and onPostExecute below drive
		// the list's loading state.
		mAdapter.setAsyncTaskListener(this);
		Drawable divider = context.getResources().getDrawable(android.R.drawable.divider_horizontal_bright);
		mContent.getListView().setDivider(divider);
		//リストにアダプタをセット
		mContent.getListView().setAdapter(mAdapter);
		//外観を設定
		setContent(mContent.getListContent());
	}
	
	@Override //ISmartListAsyncTaskListener
	public void onPreExecute() {
		mContent.setListShown(false);
	}

	@Override //ISmartListAsyncTaskListener
	public void onExecuted(SmartAsyncTaskArgs<String> e) {}
	@Override //ISmartListAsyncTaskListener
	public void onProgressUpdate(Integer progress) {}
	@Override //ISmartListAsyncTaskListener
	public void onPostExecute(SmartAsyncTaskArgs<ViewIndex> e) {
		// Results go to the adapter before the list is revealed, so the list appears already
		// filled.
		mAdapter.update(e);
		mContent.setListShown(true);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		mContent.getListView().setOnItemClickListener(listener);		
	}
	
	public ViewIndex getValue(int position) {
		return mAdapter.getItem(position);
	}
	
	public void clear() {
		mAdapter.clear();
	}
}
