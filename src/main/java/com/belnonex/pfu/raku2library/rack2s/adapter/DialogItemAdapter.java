/*
 * Backs a single-choice dialog list. Rows come from a string-array resource, and the row at
 * currentSelectedItem shows its radio button checked. setSelectedItem moves the mark and redraws
 * the list through notifyDataSetChanged.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belnonex.pfu.raku2library.rack2s.activity.R;

/**
 * DialogItemAdapter.
 *
 */
public class DialogItemAdapter extends BaseAdapter{

	/** コンテクスト. */
	private  Context context;
	
	/** 現在選択されたアイテム. */
	private int currentSelectedItem;
	
	/** 表示する文字アレイ. */
	private String [] strArrays;
	
	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 * @param position カレントポジション
	 * @param strArrayId 文字列配列のリソースID
	 */
	public DialogItemAdapter(Context context, int position, int strArrayId){
		this.context = context;
		this.strArrays = context.getResources().getStringArray(strArrayId);
		// The position is not range-checked; a value such as -1 leaves every row unchecked.
		this.currentSelectedItem = position;
	}

	/**
	 * アイテムの個数を返す.
	 * @see android.widget.BaseAdapter#getCount()
	 */
	@Override
	public int getCount() {
		//文字列アレイの個数を返す
		return (strArrays.length);
	}

	/**
	 * 該当するアイテム返す.
	 * @return 文字列アレイ
	 * @see android.widget.BaseAdapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		//文字列アレイを返す
		return (strArrays[position]);
	}

	/**
	 * ポジションをIDとして返す.
	 * @see android.widget.BaseAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		//ポジションの値を返す
		return position;
	}

	/**
	 * セレクトされたアイテムの設定.
	 * @param position ポジション
	 */
	public void setSelectedItem(int position) {
		this.currentSelectedItem = position;
		notifyDataSetChanged();
	}
	
	/**
	 * Viewの作成.
	 * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View v, final ViewGroup parent) {
		// リソースからレイアウトを取得
		v = LayoutInflater.from(context).inflate(R.layout.dialogitemview, null);
	    // A fresh layout is inflated for every row and the recycled view is ignored, so no checked
	    // state carries over from an earlier row.
	    final TextView filenametextview = (TextView)  v.findViewById(R.id.dialogitemtextview);
	    final RadioButton filenameradiobutton = (RadioButton) v.findViewById(R.id.dialogitemradiobutton);
	    // 選択されてたらチェック
	    if(position == this.currentSelectedItem){
	      // Only the selected row is checked here. Other rows are never set, so they keep the
	      // layout's initial state.
	      filenameradiobutton.setChecked(true);
	    }		
	    
	    filenametextview.setText(strArrays[position]);
		return v;
	}
}
