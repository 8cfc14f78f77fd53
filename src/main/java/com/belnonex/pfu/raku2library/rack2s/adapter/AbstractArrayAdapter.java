/*
 * Base list adapter that binds SmartListItem rows to row views and tracks a multi-selection by
 * item id. The static factory picks the concrete subclass from the ListType. getView calls two
 * subclass hooks: initSmartListItem for one-time setup of a new row and setSmartListItem for
 * per-item binding. Because the selection is stored as ids, it follows items rather than
 * positions, and leaving action mode clears it. execute starts a new AbstractAsyncTask of the same
 * ListType, and its result is fed back through update to delete or reload rows.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartAsyncTaskArgs;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItem;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItemView;
import com.belnonex.pfu.raku2library.rack2s.definition.AsyncTaskAction;
import com.belnonex.pfu.raku2library.rack2s.definition.ISmartCheckable;
import com.belnonex.pfu.raku2library.rack2s.definition.ISmartListActionModeListener;
import com.belnonex.pfu.raku2library.rack2s.definition.ISmartListAdapter;
import com.belnonex.pfu.raku2library.rack2s.definition.ISmartListAsyncTaskListener;
import com.belnonex.pfu.raku2library.rack2s.definition.ListType;
import com.belnonex.pfu.raku2library.rack2s.util.BuildExt;

import java.util.ArrayList;

public abstract class AbstractArrayAdapter extends ArrayAdapter<SmartListItem>
	implements ISmartListAdapter<SmartListItem>, ISmartCheckable<SmartListItem> {

	protected static final int SMART_LIST_ITEM_STYLE = R.layout.smart_list_item_checkable;

	protected ISmartListActionModeListener mActionModeListener;
	protected ISmartListAsyncTaskListener<?, ?, ?> mAsyncTaskListener;
	/**
	 * Holds ids of selected items. setSelection never adds a null id, and it checks isSelected
	 * first so the same id is not added twice.
	 */
	protected ArrayList<String> mSelectedIds = new ArrayList<String>();
	protected LayoutInflater mInflater;
	protected Context mContext;
	protected Resources mResource;
	protected int mListItemHeight;
	protected Drawable mListItemBackground;
	protected ListType mListType;

	protected AbstractArrayAdapter(Context context) {
		super(context, SMART_LIST_ITEM_STYLE);
		this.mContext = context;
		this.mResource = context.getResources();
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Maps Cabinet, Memo and Storage to their adapters and throws IllegalArgumentException for any
	 * other ListType.
	 */
	public static AbstractArrayAdapter newInstance(Context context, ListType listType) {
		AbstractArrayAdapter adapter = null;
		switch (listType) {
		case Cabinet:
			adapter = new CabinetArrayAdapter(context);
			break;
		case Memo:
			adapter = new MemoArrayAdapter(context);
			break;
		case Storage:
			adapter = new StorageArrayAdapter(context);
			break;
		default:
			throw new IllegalArgumentException();
		}
		return adapter;
	}

	public void setAsyncTaskListener(ISmartListAsyncTaskListener<?, ?, ?> listener) {
		this.mAsyncTaskListener = listener;
	}

	public void setActionModeListener(ISmartListActionModeListener listener) {
		mActionModeListener = listener;
	}

	public abstract ListType getListType();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		synchronized (this) {
			// Only a freshly inflated row gets the background and the initSmartListItem setup,
			// because a recycled row already has them. Anything that varies per item must be set
			// in setSmartListItem instead.
			if (convertView == null) {
				convertView = SmartListItemView.inflate(mInflater);

				// 背景の設定
				if (mListItemBackground != null) {
					BuildExt.setBackground(convertView, mListItemBackground);
				}

				// 初期化
				initSmartListItem(convertView);
			}

			// The cast relies on SmartListItemView.inflate storing the holder as the view's tag.
			final SmartListItemView holder = (SmartListItemView) convertView.getTag();

			final SmartListItem smartListItem = getItem(position);

			if (smartListItem != null) {
				holder.getTitle().setText(smartListItem.getTitle());
				holder.getSummary().setText(smartListItem.getSummary());
				holder.getState().setText(smartListItem.getState());

				// 編集モード（チェックボックス）
				if (mActionModeListener != null) {
					// The check mark and selected background show only when action mode is on and
					// this item is selected. In action mode an unselected row gets GONE rather
					// than an unchecked box.
					boolean isActionMode = mActionModeListener.isActionMode() && isSelected(smartListItem);
					int visible = isActionMode ? View.VISIBLE : View.GONE;

					holder.getCheckMark().setChecked(isActionMode);
					((View) holder.getCheckMark()).setVisibility(visible);
					holder.getSelectedBackground().setVisibility(visible);
				}

				// Runs after the shared text is set, so a subclass can replace the thumbnail and
				// add its own state icons.
				setSmartListItem(holder, smartListItem);
			}

			return convertView;
		}
	}

	@Override
	public void setSmartListItem(SmartListItemView holder, SmartListItem smartListItem) {
		holder.getThumb().setImageResource(smartListItem.getThumbnailResId());
	}

	/**
	 * アイテムが選択されたか判定する
	 */
	public boolean isSelected(SmartListItem item) {
		// An item with no id always counts as unselected.
		if (item != null && item.getId() != null) {
			return mSelectedIds.contains(item.getId());
		}
		return false;
	}

	/**
	 * アイテムを選択する
	 */
	public void setSelection(int position, boolean isSelected) {

		SmartListItem item = getItem(position);
		if (item != null) {

			final String id = item.getId();
			boolean valueBefore = isSelected(item);
			boolean isChanged = false;

			// Example: if id "a" is unselected, setSelection(p, true) adds "a". A second identical
			// call matches neither branch and changes nothing.
			if (valueBefore && !isSelected) {
				// 選択を解除
				mSelectedIds.remove(id);
				isChanged = true;
			} else if (!valueBefore && isSelected && id != null) {
				// 選択する
				mSelectedIds.add(id);
				isChanged = true;
			}

			// The list is redrawn only on a real change.
			if (isChanged) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * 選択されたアイテムを取得する
	 */
	public ArrayList<SmartListItem> getSelectedItems() {

		ArrayList<SmartListItem> selectedItems = new ArrayList<SmartListItem>();
		final int count = getCount();

		// Scans the current items in position order, so a stored id whose item is not in the list
		// is not returned.
		for (int i = 0; i < count; i++) {
			SmartListItem item = getItem(i);
			if (isSelected(item)) {
				selectedItems.add(item);
			}
		}
		return selectedItems;
	}

	/**
	 * 選択 アイテムの数を取得する
	 */
	public int getSelectedItemsCount() {
		// Counts the stored ids directly rather than scanning the items as getSelectedItems does.
		return mSelectedIds.size();
	}

	/**
	 * アクションモードを切り替える
	 */
	public void switchActionMode(boolean isActionMode) {
		// Leaving action mode drops the whole selection, while entering it keeps the selection.
		// Both cases redraw so that getView shows or hides the check marks.
		if (!isActionMode) {
			mSelectedIds.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * 非同期処理
	 */
	public void execute(SmartAsyncTaskArgs<?> args) {
		if (args != null) {
			// Creates a new task on every call and attaches the current listener before starting
			// it. Null args start nothing.
			AbstractAsyncTask asyncTask = AbstractAsyncTask.getInstance(mContext, getListType());
			asyncTask.setAsyncTaskListener(mAsyncTaskListener);
			asyncTask.execute(args);
		}
	}

	/**
	 * リストの更新
	 */
	public void update(AsyncTaskAction action, ArrayList<SmartListItem> result) {
		switch (action) {
		case Delete:
			// Delete removes each returned row, then leaves action mode, which also clears the
			// selection.
			for (final SmartListItem row : result) {
				remove(row);
			}
			switchActionMode(false);
			break;
		case Refresh:
			// Refresh replaces the whole contents with the result, keeping the result's order.
			clear();
			for (SmartListItem row : result) {
				add(row);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 指定したアイテムを削除する
	 */
	public void removeAll(ArrayList<SmartListItem> rows) {
		// Nothing is removed here. The rows disappear only when update later receives Delete with
		// the task's result.
		final SmartListItem[] items = new SmartListItem[rows.size()];
		rows.toArray(items);
		execute(new SmartAsyncTaskArgs<SmartListItem>(AsyncTaskAction.Delete, items));
	}
}
