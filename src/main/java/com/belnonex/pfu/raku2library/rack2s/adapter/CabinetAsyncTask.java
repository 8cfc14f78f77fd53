/*
 * Lists or deletes binders on a worker thread through CabinetAccessor, depending on mAction. For
 * Refresh, the parameters carry a sort key, a storage number, a library number and optional tags.
 * The matching ViewCabinet's binders become SmartListItem rows through toList, and its first
 * titles are joined into a path stored under "params" in the result bundle. For Delete, the items'
 * ids are removed and the same items are returned.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.content.Context;

import com.belnonex.pfu.raku2library.rack2s.accessor.CabinetAccessor;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartAsyncTaskArgs;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItem;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartText;
import com.belnonex.pfu.raku2library.rack2s.bean.ViewCabinet;
import com.belnonex.pfu.raku2library.rack2s.bean.db.BinderInfo;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.definition.AsyncTaskAction;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * キャビネット（バインダー一覧）の非同期タスク.
 */
public class CabinetAsyncTask extends AbstractAsyncTask{

	/** CabinetAccessor. */
	private static CabinetAccessor mAccessor;
	
	/**
	 * Constructor.
	 * @param context App context
	 */
	public CabinetAsyncTask(Context context) {
		super(context);
		// The accessor is a static field, so every construction replaces the one used by all
		// instances of this class.
		mAccessor = CabinetAccessor.getInstance(mContext);
	}

	@Override
	protected void doInBackground(SmartAsyncTaskArgs taskArgs, SmartAsyncTaskArgs<SmartListItem> result) throws Raku2Exception {
		switch (mAction) {
		case Refresh: {
			Object[] o = taskArgs.getParams().toArray();

			Object oSort = o[0];
			// A sort key that is not a String, including null, falls back to 0; a String that is
			// not numeric makes Integer.valueOf throw NumberFormatException.
			int sort = oSort instanceof String ? Integer.valueOf((String)oSort) : 0;
			mAccessor.setCabinetSortKey(sort);
			
			String stoNum = (String)o[1];
			String libNum = (String)o[2];
			
			// 4番目以降の引数はタグ.
			String[] tags = null;
			if (o.length > 3) {
				int len = o.length-3;
				tags = new String[len];
				// Parameters from index 3 on are tags; for example, five parameters give a
				// two-element array. The copy into String[] needs every such parameter to be a
				// String.
				System.arraycopy(o, 3, tags, 0, len);
			}
			
			ViewCabinet cabinet;
			// A null storage number lists all binders. A null library number narrows the list to
			// that storage. When both are set, the list narrows to that library.
			if (stoNum == null) {
				cabinet = mAccessor.getBinders(tags);
			} else if (libNum == null) {
				cabinet = mAccessor.getBinders(stoNum, tags);
			} else {
				cabinet = mAccessor.getBinders(stoNum, libNum, tags);
			}
			
			result.addParams(toList(mContext, cabinet.getBinderList()));
			String title1 = cabinet.getSyncTitle() != null ? cabinet.getSyncTitle()[0] : "";
			String title2 = cabinet.getLibTitle() != null ? cabinet.getLibTitle()[0] : "";
			String title3 = cabinet.getCabTitle() != null ? cabinet.getCabTitle()[0] : "";

			String title = CommonUtil.concat(" > ", true, title1, title2, title3);
			// When all three titles are empty, the header falls back to the all-binders label and
			// the saved filter path is cleared.
			if (title == null || title.length() == 0) {
				title = mResources.getString(R.string.AllBinder);
				FilterAdapter.saveFilterPath(mContext, null, null, new ArrayList<>());
			}
			result.getBundle().putString("params", title);
			break;
		}
		case Delete: {
			ArrayList<SmartListItem> ids = (ArrayList<SmartListItem>)taskArgs.getParams();
			// getItemIds takes the binder ids from the selected rows; the same row objects are
			// then put back into the result.
			mAccessor.deleteBinders(getItemIds(ids));
			result.addParams(ids);
			break;
		}
		default:
			break;
		}
	}
	


	/**
	 * バインダー情報をリスト項目に変換します.
	 * @param context App context
	 * @param talist バインダー情報
	 * @return リスト項目
	 */
	public List<SmartListItem> toList(Context context, List<BinderInfo> talist) {
		// Each BinderInfo becomes one row, in the same order. For example, library "A" and cabinet
		// "B" give the summary "A > B", and the BinderInfo itself is kept as the row tag.
		List<SmartListItem> list = new ArrayList<SmartListItem>(talist.size());
		
		for (BinderInfo info : talist) {
			SmartListItem item = new SmartListItem();
			item.setId(info.getBinderId());
			item.setTag(info);
			String summary = CommonUtil.concat(" > ", info.getExtraLibraryName(), info.getExtraCabinetName());
			String date = CommonUtil.concat(" ", CommonUtil.getFormatDate(context, info.getDownloadDatetime()), context.getResources().getText(R.string.Downloaded));
			item.setTitle(new SmartText(info.getBinderName()));
			item.setSummary(new SmartText(summary));
			item.setState(new SmartText(date));
			// サムネイルを現在の言語モードに応じた表示に変換します.
			String path = CommonUtil.chgExtCloseFile(context, info.getThumbnailPath());
			item.setThumbnailPath(path);
			list.add(item);
		}
		return list;
	}

	
}
