/*
 * Adapter for the Cabinet list, which shows each item as a binder icon with state badges. The
 * constructor reads fixed sizes once from dimension resources, and initSmartListItem applies them
 * to each newly inflated row and sets the badge images. On every bind, setSmartListItem loads the
 * thumbnail from the item's path. It then uses the item's BinderInfo tag to choose the binder
 * background and sync icon and to show or hide the take-out, lock and edit badges.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItem;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItemView;
import com.belnonex.pfu.raku2library.rack2s.bean.db.BinderInfo;
import com.belnonex.pfu.raku2library.rack2s.definition.ListType;
import com.belnonex.pfu.raku2library.rack2s.util.UIHelper;

public class CabinetArrayAdapter extends AbstractArrayAdapter {

	// BinderThumbレイアウト
	private int mContentWidth;
	private int mContentHeight;
	private int mBinderThumbWidth;
	private int mBinderThumbHeight;
	private int mBinderThumbMarginRight;

	/**
	 * getDimension returns pixels as a float and the casts truncate, so 56.7 becomes 56. The
	 * transparent drawable set here becomes the background of each new row in getView.
	 */
	public CabinetArrayAdapter(Context container) {
		super(container);

		// リスト高さ
		mListItemHeight = (int) mResource.getDimension(R.dimen.smart_list_item_height);
		// 背景
		mListItemBackground = mResource.getDrawable(android.R.color.transparent);
		// Binderアイコン関係
		mBinderThumbWidth = (int) mResource.getDimension(R.dimen.smart_list_thumbnail_background_width);
		mBinderThumbHeight = (int) mResource.getDimension(R.dimen.smart_list_thumbnail_background_height);
		mContentWidth = (int) mResource.getDimension(R.dimen.smart_list_thumbnail_content_width);
		mContentHeight = (int) mResource.getDimension(R.dimen.smart_list_thumbnail_content_height);
		mBinderThumbMarginRight = (int) mResource.getDimension(R.dimen.smart_list_thumbnail_content_margin_right);
	}

	@Override
	public ListType getListType() {
		return ListType.Cabinet;
	}

	/**
	 * 初期化処理
	 */
	@Override
	public void initSmartListItem(View itemView) {

		// 高さ
		AbsListView.LayoutParams paramsListItem = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, mListItemHeight);
		// Fixes each row at mListItemHeight and makes it fill the list's width.
		itemView.setLayoutParams(paramsListItem);

		final SmartListItemView holder = (SmartListItemView) itemView.getTag();

		// タイトル
		holder.getTitle().setVisibility(View.VISIBLE);
		// サマリー
		holder.getSummary().setVisibility(View.VISIBLE);
		// 状態
		holder.getState().setVisibility(View.VISIBLE);
		// Thumb背景
		holder.getThumbBackground().setVisibility(View.VISIBLE);
		// 状態（セカンダリグループ）
		holder.getSecondaryStateContainer().setVisibility(View.VISIBLE);
		// 状態（プライマリグループ）
		holder.getPrimaryStateContainer().setVisibility(View.VISIBLE);

		// Thumbコンテナ
		LayoutParams paramsThumbContainer = (LayoutParams) holder.getThumbContainer().getLayoutParams();
		paramsThumbContainer.width = mBinderThumbWidth;
		paramsThumbContainer.height = mBinderThumbHeight;
		holder.getThumbContainer().setLayoutParams(paramsThumbContainer);

		// ステータスコンテナ（プライマリ）
		LayoutParams paramsTypeWrap = (LayoutParams) holder.getPrimaryStateContainer().getLayoutParams();
		// The primary state container spans the binder width plus the right margin, so 60 and 8
		// give 68 pixels.
		paramsTypeWrap.width = mBinderThumbWidth + mBinderThumbMarginRight;
		holder.getPrimaryStateContainer().setLayoutParams(paramsTypeWrap);

		// Thumb（ビルダーアイコン）
		LayoutParams paramsThumb = (LayoutParams) holder.getThumb().getLayoutParams();
		// Pins the thumbnail to the container's right edge, inset by the same margin and sized
		// smaller than the binder background around it.
		paramsThumb.alignWithParent = true;
		paramsThumb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsThumb.width = mContentWidth;
		paramsThumb.height = mContentHeight;
		paramsThumb.rightMargin = mBinderThumbMarginRight;
		holder.getThumb().setLayoutParams(paramsThumb);

		// Binderアイコンの左上 = 暗号化
		holder.getStateTopLeft().setImageResource(R.drawable.ic_lock);

		// Binderアイコンの右上 = 編集
		holder.getStateTopRight().setImageResource(R.drawable.ic_check);

		// ステータス（プライマリグループ）
		holder.getStateGroup()[0].setVisibility(View.VISIBLE);

		// ステータス（プライマリグループの右下）
		holder.getStateGroup()[1].setImageResource(R.drawable.ic_takeout);
	}

	/**
	 * Replaces the base class's resource-id thumbnail with a bitmap loaded from the item's
	 * thumbnail path. It requires the item's tag to be a BinderInfo.
	 */
	@Override
	public void setSmartListItem(SmartListItemView holder, SmartListItem data) {

		// サムネイル
		Bitmap bitmap = UIHelper.getBitmap(mContext, data.getThumbnailPath());
		holder.getThumb().setImageBitmap(bitmap);

		final BinderInfo row = (BinderInfo) data.getTag();
		// One value drives both lookups. For example, 3 picks both a matching background and a
		// matching icon, while 1 gets a sync icon but the default background.
		final int syncroClassId = row.getExtraSyncroClassId();
		// Binder背景
		holder.getThumbBackground().setImageResource(getBinderBackground(syncroClassId));
		// 同期先
		holder.getStateGroup()[0].setImageResource(getSyncroClassId(syncroClassId));
		// Binderアイコンの右下＝搬出
		int checkOutVisibility = (row.getOriginalBinderId() == null) ? View.GONE : View.VISIBLE;
		// Each badge is set to VISIBLE or GONE on every bind, because a recycled row still carries
		// the previous item's visibility.
		holder.getStateGroup()[1].setVisibility(checkOutVisibility);
		// Binderアイコンの左上 = 暗号化
		int passwordVisibility = (row.getPassword() == null) ? View.GONE : View.VISIBLE;
		holder.getStateTopLeft().setVisibility(passwordVisibility);
		// Binderアイコンの右上 = 編集
		int editVisibility = row.getExtraIsEdit() ? View.VISIBLE : View.GONE;
		holder.getStateTopRight().setVisibility(editVisibility);
	}

	/**
	 * Binderにパスワードが設定されているか判定
	 */
	public boolean hasPassword(int position) {
		final SmartListItem item = getItem(position);
		// Returns false for a null item, a missing tag, or a tag that is not a BinderInfo.
		if (item != null && item.getTag() != null && item.getTag() instanceof BinderInfo) {
			final BinderInfo binder = (BinderInfo) item.getTag();
			return (binder.getPassword() != null);
		}
		return false;
	}

	/**
	 * Binder背景を返す（2: Dropbox, 3: SugarSync）
	 */
	private int getBinderBackground(int value) {

		// Any value other than 2 or 3 keeps the default binder drawable.
		int resId = R.drawable.ic_binder_default;
		switch (value) {
		case 2:
			resId = R.drawable.ic_binder_dropbox;
			break;
		case 3:
			resId = R.drawable.ic_binder_sugarsync;
			break;
		}
		return resId;
	}

	/**
	 * 同期先アイコンを返す（1: ローカルネットワーク, 2: Dropbox, 3: SugarSync）
	 */
	private int getSyncroClassId(int value) {

		// Any value outside 1 to 3, such as 0, falls back to the no-image drawable.
		int resId = R.drawable.ic_noimage;
		switch (value) {
		case 1:
			resId = R.drawable.ic_local_network;
			break;
		case 2:
			resId = R.drawable.ic_dropbox;
			break;
		case 3:
			resId = R.drawable.ic_sugarsync;
			break;
		}
		return resId;
	}
}
