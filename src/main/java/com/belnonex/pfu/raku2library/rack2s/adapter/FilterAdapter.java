/*
 * Backs a three-level list (storages, then libraries, then cabinets) whose rows can be marked as
 * selected. openDir either redraws from the cached items of the requested level or starts a
 * FilterAsyncTask. That task reports back through onPostExecute, which turns the FilterInfo into
 * list items, records the level and title, caches the items and redraws. Selected ids are kept in
 * mSelectedIds and pruned on every redraw to the rows still shown. saveFilterPath and
 * loadFilterPath store them in preferences as a JSON array, together with the storage and library
 * ids. A row's option button goes one level down, or toggles selection at cabinet level.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.activity.FilterFragment;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.bean.FilterInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.FilterItem;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartAsyncTaskArgs;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItem;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItemView;
import com.belnonex.pfu.raku2library.rack2s.definition.AsyncTaskAction;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition;
import com.belnonex.pfu.raku2library.rack2s.definition.ISmartListAsyncTaskListener;
import com.belnonex.pfu.raku2library.rack2s.util.CheckableImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * FilterAdapter は、FilterFragmentのアダッターです。
 *
 */
public class FilterAdapter extends ArrayAdapter<SmartListItem> implements ISmartListAsyncTaskListener<String, Void, FilterInfo> {

	/**
	 * Ids of checked rows; outside CHOICE_MODE_MULTIPLE every toggle clears it before adding.
	 */
	private ArrayList<String> mSelectedIds = new ArrayList<String>();
	private int mChoiceMode = ListView.CHOICE_MODE_SINGLE;
	
	/* スマートリスト */
	private ISmartListAsyncTaskListener<String, Void, SmartListItem> mListener;	
	private Context	mContext;	
	/**
	 * Static, so every instance shares it and each constructor overwrites it.
	 */
	private static int mListItemHeight;

	/**
	 * One of the Definition.ILevel values; openDir sets it before loading, and toList sets it
	 * again from the loaded result.
	 */
	private int mLevel;

	/**
	 * Per-level caches that let openDir redraw a level without querying again; opening a higher
	 * level clears the deeper caches.
	 */
	private ArrayList<SmartListItem> mStorages = new ArrayList<SmartListItem>();
	private ArrayList<SmartListItem> mLibraries = new ArrayList<SmartListItem>();
	private ArrayList<SmartListItem> mCabinets = new ArrayList<SmartListItem>();

	private String mFilterName;
	
	/**
	 * Titles of the storage and library opened last, shown again when their cached level is
	 * redrawn.
	 */
	private String mCurrentStorageName;
	private String mCurrentLibraryName;
	private String mParentName;

	private String mCurrentStorageId;
	private String mCurrentLibraryId;


	public FilterAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mContext = context;
		mFilterName = mContext.getString(R.string.menu_filter);

        Resources resources = context.getResources();
        mListItemHeight = (int)resources.getDimension(R.dimen.smart_list_item_min_height);
	}

	
	/**
	 * New views are set up once in initSmartListItem. The option button's tag is reset to the
	 * position on every call because recycled views move between rows and the click listener reads
	 * the position back from that tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		synchronized (this) {
			View view = convertView;
			if (view == null) {

				LayoutInflater inflator = LayoutInflater.from(getContext());
				view = SmartListItemView.inflate(inflator);
				
				initSmartListItem(view);
			}

			SmartListItemView listItem = (SmartListItemView) view.getTag();
			listItem.getOptionButton().setTag(position);

			SmartListItem item = getItem(position);
			if (item != null) {
				setSmartListItem(listItem, item);
			}
			return view;
		}

	}

	/**
	 * Gives the row a fixed height and attaches a separate click listener to each newly inflated
	 * view.
	 */
	private void initSmartListItem(View view) {
		
	    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mListItemHeight));
	    
		SmartListItemView listItem = (SmartListItemView) view.getTag();
		
		listItem.getTitle().setVisibility(View.VISIBLE);
		
		listItem.setOptionButtonClickable(true);
		listItem.setOptionButtonOnClickListener(new onOptionButtonClickListener());
	}


	/**
	 * At cabinet level the option button is made unclickable because there is no deeper level; the
	 * check mark and the selected background are visible only for selected rows.
	 */
	private void setSmartListItem(SmartListItemView listItem, SmartListItem item) {
		
		listItem.getTitle().setText(item.getTitle());
		listItem.getThumb().setImageResource(item.getThumbnailResId());

		int visibility;
		/* キャビネット階層では次の階層がない */
		boolean enablebOptionButton = (getLevel() != Definition.ILevel.CABINET) ? true : false;
		listItem.setOptionButtonClickable(enablebOptionButton);

		boolean checked = isSelected(item);
		visibility = (checked) ? View.VISIBLE : View.GONE;

		listItem.getCheckMark().setChecked(checked);
		((View) listItem.getCheckMark()).setVisibility(visibility);
		listItem.getSelectedBackground().setVisibility(visibility);

	}


	public void setAsyncTaskListener(ISmartListAsyncTaskListener<String, Void, SmartListItem> listener){
		mListener = listener;
	}


	/**
	 * A null argument leaves everything unchanged. A non-null one replaces the whole selection
	 * with params.Selected. The level is not changed; openDir decides what is shown.
	 */
	public void setParams(FilterFragment.FilterParams params) {

		if (params != null) {
			mChoiceMode = params.ChoiceMode;
			
			mCurrentStorageId = params.StorageId;
			mCurrentLibraryId = params.LibraryId;

			mSelectedIds.clear();
			if (params.Selected != null) {
				Collections.addAll(mSelectedIds, params.Selected);
			}
		}
	}


	public int getLevel() {
		return mLevel;
	}


	public String getTitle() {
		return mParentName;
	}
	

	public String getStorageId() {
		return mCurrentStorageId;
	}
	

	public String getLibraryId() {
		return mCurrentLibraryId;
	}
	

	/**
	 * Returns the adapter's own list, so changes made through it change the selection.
	 */
	public ArrayList<String> getSelectedIds(){
		return mSelectedIds;
	}

	
	public boolean isSelected(SmartListItem item) {
		return (item == null || item.getId() == null) ? false : mSelectedIds.contains(item.getId());
	}
	

	/**
	 * Chooses the level by which ids are null: no storage means the storage level, a storage alone
	 * means its libraries, and both ids mean cabinets. For each level, cached items are redrawn
	 * when the ids match the current ones and the cache is not empty; otherwise a new
	 * FilterAsyncTask is started and the ids are recorded.
	 */
	public void openDir(String storageId, String libraryId) {

		if (storageId == null) {

			mCurrentStorageId = null;
			mCurrentLibraryId = null;
			mLibraries.clear();
			mCabinets.clear();
			mLevel = Definition.ILevel.STORAGE;
			
			if (mStorages.size() > 0) {
				mParentName = mFilterName;
				refresh(mStorages.toArray(new SmartListItem[mStorages.size()]));
			} else {
				new FilterAsyncTask(mContext, this).query(null, null);
			}

		} else if (libraryId == null) {

			mCurrentLibraryId = null;
			mCabinets.clear();
			mLevel = Definition.ILevel.LIBRARY;

			if (storageId == mCurrentStorageId	&& mLibraries.size() > 0) {
				mParentName = mCurrentStorageName;
				refresh(mLibraries.toArray(new SmartListItem[mLibraries.size()]));
			} else {
				mCurrentStorageId = storageId;
				new FilterAsyncTask(mContext, this).query(storageId, null);
			}

		} else {

			mLevel = Definition.ILevel.CABINET;

			if (storageId == mCurrentStorageId && libraryId == mCurrentLibraryId && mCabinets.size() > 0) {
				mParentName = mCurrentLibraryName;
				refresh(mCabinets.toArray(new SmartListItem[mCabinets.size()]));
			} else {
				mCurrentStorageId = storageId;
				mCurrentLibraryId = libraryId;
				new FilterAsyncTask(mContext, this).query(storageId, libraryId);
			}
			
		}
	}


	/**
	 * Toggles the tapped row and redraws so that the check marks follow.
	 */
	public void onItemClick(View view, int position) {
		boolean checked = isSelected(getItem(position)); 
		setSelection(position, !checked);
		notifyDataSetChanged();
	}
	

	public void onPreExecute() {
		if(mListener != null){
			mListener.onPreExecute();
		}
	}


	/**
	 * Left empty; only the pre- and post-execute callbacks are used.
	 */
	public void onExecuted(SmartAsyncTaskArgs<String> smartAsyncTaskArgs) {
	}


	public void onProgressUpdate(Void progress) {
	}


	/**
	 * Takes the single FilterInfo that FilterAsyncTask wraps. toList sets mLevel from that result
	 * before the cache is chosen, so the items are stored under the level that was actually
	 * loaded.
	 */
	public void onPostExecute(SmartAsyncTaskArgs<FilterInfo> smartAsyncTaskArgs) {

		FilterInfo info = smartAsyncTaskArgs.getParams().get(0);
		SmartListItem[] items = toList(info);
		
		mParentName = info.getFilterTitle();
		saveParentName(info.getLevel(), mParentName);
		
		refresh(mLevel, items);
	}

	
	/**
	 * At storage level nothing happens, because there is no higher level.
	 */
	public void back() {

		switch(mLevel) {
		case Definition.ILevel.LIBRARY: 
			openDir(null, null);
			break;
		case Definition.ILevel.CABINET:		
			openDir(mCurrentStorageId, null);
			break;
		}
	}

	
	/**
	 * Switches on mLevel, which toList has just set to the loaded level. A library list's title is
	 * kept as the storage name and a cabinet list's title as the library name; any other level
	 * shows the filter menu name.
	 */
	private void saveParentName(int level, String parentName) {
		
		switch(mLevel) {
		case Definition.ILevel.LIBRARY: 
			mCurrentStorageName = parentName;
			break;
		case Definition.ILevel.CABINET:		
			mCurrentLibraryName = parentName;
			break;
		default:
			mParentName = mFilterName;
		}
	}
	

	/**
	 * Replaces the rows and keeps only the selected ids that are still shown; e.g. selected {a, b}
	 * and new rows a, c leave {a}. The listener is then told to refresh with the same items.
	 */
	private void refresh(SmartListItem[] items) {

		this.clear();

		ArrayList<String> newSelectedIds = new ArrayList<String>();
		for (SmartListItem item : items) {
			this.add(item);
			if (mSelectedIds.contains(item.getId())) {
				newSelectedIds.add(item.getId());
			}
		}
		
		mSelectedIds.clear();
		mSelectedIds.addAll(newSelectedIds);

		this.notifyDataSetChanged();
		if(mListener != null){
			mListener.onPostExecute(new SmartAsyncTaskArgs<SmartListItem>(AsyncTaskAction.Refresh, items));
		}
	}


	/**
	 * Caches a copy of the items for the given level; for an unknown level nothing is cached, but
	 * the items are still shown.
	 */
	private void refresh(int levelId, SmartListItem[] items) {
		
		switch(levelId) {
		case Definition.ILevel.STORAGE:
			mStorages.clear();
			mStorages.addAll(Arrays.asList(items));
			break;	
		case Definition.ILevel.LIBRARY:
			mLibraries.clear();
			mLibraries.addAll(Arrays.asList(items));
			break;
		case Definition.ILevel.CABINET: 
			mCabinets.clear();
			mCabinets.addAll(Arrays.asList(items));
			break;
		}
			
		refresh(items);
	}

	
	/**
	 * Library and cabinet rows get their level icon. At storage level getLevelIcon returns 0, so
	 * each row gets an icon from its syncro class instead. The FilterItem is kept as the row's
	 * tag.
	 */
	private SmartListItem[] toList(FilterInfo info) {
		
		SmartListItem[] smartItems = new SmartListItem[info.getFilter().size()];
		mLevel = info.getLevel();
		
		int iconId = getLevelIcon(info.getLevel());
		
		for(int j = 0 ; j < info.getFilter().size(); j++) {

			FilterItem item = info.getFilter().get(j);
			SmartListItem smartItem = new SmartListItem();

			smartItem.setId(item.getId());
			
			smartItem.setThumbnailResource((iconId == 0) ? getSyncroClassIcon(item.getSyncroClassId()) : iconId);
			smartItem.setTitle(item.getName());
			smartItem.setTag(item);

			smartItems[j] = smartItem;
		}

		return smartItems;
	}
	
	
	/**
	 * Returns 0 for the storage level and for unknown levels, which tells toList to use per-row
	 * icons.
	 */
	private int getLevelIcon(int levelId) {
		int resId = 0;
		
		switch(levelId) {
		case Definition.ILevel.LIBRARY:
			resId = R.drawable.ic_cloud_library;
			break;
		case Definition.ILevel.CABINET:
			resId = R.drawable.ic_cloud_cabinet;
			break;			
		}
		
		return resId;
	}
	
	
	/**
	 * Returns 0 for an unknown syncro class.
	 */
	private int getSyncroClassIcon(int syncroClassId) {
		int resId = 0;
		
		switch(syncroClassId) {
		case Definition.ISyncroClassId.PC:
			resId = R.drawable.ic_local_network;
			break;
		case Definition.ISyncroClassId.DROPBOX:
			resId = R.drawable.ic_dropbox;
			break;
		case Definition.ISyncroClassId.SUGARSYNC:
			resId = R.drawable.ic_sugarsync;
			break;
		}
		
		return resId;

	}


	/**
	 * RadioButtonやCheckboxの状態を反映させる。
	 * @param position 位置
	 * @param checked 選択状態
	 */
	private void setSelection(int position, boolean checked) {

		SmartListItem item = getItem(position);
			
		boolean isSelected = isSelected(item);

		// In single mode the list is emptied first. With a selected and b tapped, the result is
		// {b}. With a selected and a tapped again, clearing leaves it empty and the removal does
		// nothing.
		if (mChoiceMode != ListView.CHOICE_MODE_MULTIPLE) {
			mSelectedIds.clear();
		}
		
		if (checked && !isSelected && item.getId() != null) {
			mSelectedIds.add(item.getId());
		} else if (!checked && isSelected) {
			mSelectedIds.remove(item.getId());
		}

	}
	

	/**
	 * メニューの選択情報を保存する。
	 * @param storageId ストレージID
	 * @param libraryId 管理閲覧ID
	 * @param context コンテキスト
	 * @param selecteds 選択情報
	 */
	public static void saveFilterPath(Context context, String storageId, String libraryId, List<String> selecteds){

		PreferenceAccessor accessor = PreferenceAccessor.getInstance(context);
		accessor.getInfo().setStorageId(storageId);
		accessor.getInfo().setLibraryId(libraryId);
		
		// The selection is stored as a JSON array string, e.g. ["c1","c2"], and savePreferenceInfo
		// below writes all three values.
		JSONArray json = new JSONArray();
		for(String s : selecteds){
			json.put(s);
		}
		
		accessor.getInfo().setFilterSelected(json.toString());
		
		accessor.savePreferenceInfo();
	}
	
	
	/**
	 * メニューの選択情報を読み込む。
	 * @param context コンテキスト
	 * @return params
	 */
	public static FilterFragment.FilterParams loadFilterPath(Context context){
		PreferenceAccessor accessor = PreferenceAccessor.getInstance(context);
		FilterFragment.FilterParams params = new FilterFragment.FilterParams();
		params.StorageId = accessor.getInfo().getStorageId();
		params.LibraryId = accessor.getInfo().getLibraryId();
		
		// If the stored string does not parse as a JSON array, the exception is printed and
		// Selected keeps the value that new FilterParams gave it.
		try {
			String jsonStr = accessor.getInfo().getFilterSelected();
			JSONArray json = new JSONArray(jsonStr);
			
			params.Selected = new String[json.length()];
			for(int i = 0 ; i < json.length(); i++){
				params.Selected[i] = json.getString(i);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return params;
	}
	
	
	/**
	 * Reads the row position from the tag set in getView. Buttons made unclickable at cabinet
	 * level are skipped by the isClickable check.
	 */
	private class onOptionButtonClickListener implements View.OnClickListener {

		public void onClick(final View v) {

			if (v.isClickable()) {
				CheckableImageView optionButton = (CheckableImageView) v;
				if (optionButton != null) {

					int position = Integer.parseInt(v.getTag().toString());
					String id = getItem(position).getId();
					
					switch (mLevel) {
					case Definition.ILevel.STORAGE:
						openDir(id, null);
						break;
					case Definition.ILevel.LIBRARY:
						openDir(mCurrentStorageId, id);
						break;
					case Definition.ILevel.CABINET:				
						boolean checked = isSelected(getItem(position));
						setSelection(position, !checked);
						notifyDataSetChanged();
						break;
					default:
						break;
					}
					
				}
			}
		}
	}

}
