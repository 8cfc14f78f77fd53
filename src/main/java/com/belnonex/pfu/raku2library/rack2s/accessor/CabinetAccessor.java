/*
 * Reads and edits the cabinet hierarchy stored in SQLite: sync sources, libraries, cabinets,
 * binders, pages, page memos and annotations. One shared instance, created by getInstance and
 * dropped by clearInstance, owns one helper per table and passes each helper the handle that every
 * database-touching method first reopens into the shared db field. Read methods catch
 * Raku2Exception, log it and return an empty or partial result; the filter and binder views also
 * carry the exception. Writers run their table changes in one transaction, and all of them except
 * insertAnnotetion rethrow, while insertAnnotetion returns -1. The writers keep each page's icon
 * type in step with its memo and annotations, and the sort key from preferences orders every
 * binder list.
 */
package com.belnonex.pfu.raku2library.rack2s.accessor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.belnonex.pfu.raku2library.rack2s.accessor.db.AnnotationTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.db.BinderMemoTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.db.BinderTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.db.CabinetTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.db.ContExTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.db.LibraryTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.db.PageTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.db.SyncSourceTableAccess;
import com.belnonex.pfu.raku2library.rack2s.bean.FilterInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.FilterItem;
import com.belnonex.pfu.raku2library.rack2s.bean.RectData;
import com.belnonex.pfu.raku2library.rack2s.bean.ViewCabinet;
import com.belnonex.pfu.raku2library.rack2s.bean.ViewIndex;
import com.belnonex.pfu.raku2library.rack2s.bean.ViewPage;
import com.belnonex.pfu.raku2library.rack2s.bean.db.AnnotationInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.db.BinderInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.db.BinderMemoInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.db.LibraryInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.db.PageInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.db.SyncSourceInfo;
import com.belnonex.pfu.raku2library.rack2s.common.MyLog;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;
import com.belnonex.pfu.raku2library.rack2s.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class is final and its constructor is private, so instances come only from getInstance.
 */
public final class CabinetAccessor extends AbstractDBAccessor{

	/**
	 * Log tag passed to MyLog.e in every catch block below.
	 */
	static final String TAG = "CabinetAccessor";

	/**
	 * Shared instance handed out by getInstance; it is null until the first call and again after
	 * clearInstance.
	 */
	private static CabinetAccessor mInstance;
	/**
	 * The application context, used for the storage paths and the preference reads and writes.
	 */
	private Context context;

	/**
	 * Reassigned by openDatabase at the start of each database call, and the writers' finally
	 * blocks end the transaction on whatever handle this field then holds.
	 */
	private SQLiteDatabase db;
	private SyncSourceTableAccess syncSource;
	private CabinetTableAccess cabinet;
	private LibraryTableAccess library;
	private BinderTableAccess binder;
	private PageTableAccess page;
	private ContExTableAccess contEx;
	private BinderMemoTableAccess binderMemo;
	private AnnotationTableAccess annotation;

	/**
	 * Binder ordering passed to every binder list query; it is clamped to 0..2 only when it is set
	 * through setCabinetSortKey.
	 */
	private int sortKey=0;

	/**
	 * シングルトンパターン、ファクトリーメソッド
	 *
	 * @param context
	 * @return
	 */
	public static CabinetAccessor getInstance(Context context){
		// Only the first call's context is used; later calls return the same instance whatever
		// context they pass.
		if(mInstance == null){
			mInstance = new CabinetAccessor(context);
		}
		return mInstance;
	}

	/**
	 * コンストラクタ
	 *
	 * @param context
	 */
	private CabinetAccessor(Context context) {
		super(context.getApplicationContext());
		this.context = context.getApplicationContext();
		this.syncSource = new SyncSourceTableAccess();
		this.cabinet = new CabinetTableAccess();
		this.library = new LibraryTableAccess();
		this.binder = new BinderTableAccess();
		this.page = new PageTableAccess();
		this.contEx = new ContExTableAccess();
		this.binderMemo = new BinderMemoTableAccess();
		this.annotation = new AnnotationTableAccess();
		// The sort key is read once here, so a preference written by saveCabinetSortKey alone is
		// not seen until clearInstance and a new getInstance.
		this.sortKey = getCabinetSortKey(context);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * SyncSourceテーブルへのフィルタ情報
	 *
	 * @return フィルター情報
	 */
	public FilterInfo getFilter(){
		FilterInfo filterInfo = new FilterInfo();
		// The level is set before the read so that the result names the storage tier even when the
		// read fails and no filter list is set.
		filterInfo.setLevel(Definition.ILevel.STORAGE);
		try{
			db = openDatabase();
			//名前順でフィルター名リストを取得
			List<FilterItem> filter = syncSource.getFilterSyncSource(db);
			List<FilterItem> newFilter = new ArrayList<FilterItem>();
			// PC-class sources are always kept, and other sources only when getBinderCount at
			// STORAGE level is above 0; for example, a cloud source whose binders were all deleted
			// is dropped.
			for(FilterItem fi : filter){
				//ローカルの場合は表示
				if(fi.getSyncroClassId()==Definition.ISyncroClassId.PC){
					newFilter.add(fi);
				}
				//ローカル以外では配下にバインダーが存在する場合のみ表示
				else{
					if(binder.getBinderCount(db,Definition.ILevel.STORAGE ,fi.getId())>0){
						newFilter.add(fi);
					}
				}
			}
			filterInfo.setFilter(newFilter);
		}catch(Raku2Exception e){
			// On failure the exception travels inside the result instead of being thrown, and the
			// filter list is left unset.
			filterInfo.setException(e);
			MyLog.e(TAG, "SyncSourceTable Read Error.", e);
		}
		return filterInfo;
	}

	/**
	 * Libraryテーブルへのフィルタ情報
	 *
	 * @param syncSourceId
	 * @return フィルター情報
	 */
	public FilterInfo getFilter(String syncSourceId){
		FilterInfo filterInfo = new FilterInfo();
		try{
			// An empty syncroSourceId on the looked-up info is taken as no match, and the method
			// then returns getFilter()'s storage-level list instead of a library list.
			db = openDatabase();
			//idに一致するフィルター名を取得
			SyncSourceInfo info = syncSource.getSyncSourceBySyncroSourceId(db, syncSourceId);
			//フィルター名リストを取得
			if(TextUtils.isEmpty(info.getSyncroSourceId())){
				//一致しない場合はSyncSourceからの動線と同じ
				filterInfo = getFilter();
			}else{
				filterInfo.setLevel(Definition.ILevel.LIBRARY);
				filterInfo.setFilter(library.getFilterLibraryBySyncroId(db, syncSourceId));
				// A PC source is titled with its storage name combined with its PC storage name
				// through CommonUtil.toCombineValuse, and any other source with the storage name
				// alone.
				if(info.getSyncroClassId()==Definition.ISyncroClassId.PC){
					filterInfo.setFilterTitle(CommonUtil.toCombineValuse(info.getStorageName(), info.getPCStorageName()));
				}else{
					filterInfo.setFilterTitle(info.getStorageName());
				}
			}
		}catch(Raku2Exception e){
			filterInfo.setException(e);
			// A failure forces the level back to STORAGE, so the caller returns to the top tier
			// with the exception attached.
			filterInfo.setLevel(Definition.ILevel.STORAGE);
			MyLog.e(TAG, "LibraryTable Read Error.", e);
		}
		return filterInfo;
	}

	/**
	 * Cabinetテーブルへのフィルター情報
	 *
	 * @param syncSourceId
	 * @param libraryId
	 * @return フィルター情報
	 */
	public FilterInfo getFilter(String syncSourceId, String libraryId){
		FilterInfo filterInfo = new FilterInfo();
		try{
			db = openDatabase();
			//libraryIdに一致するライブラリ情報を取得
			LibraryInfo info = library.getLibraryByLibraryId(db, libraryId);
			//既存のsyncroSourceIdかチェック
			HashMap<String,String> map = syncSource.getExistKeys(db,syncSourceId);
			// The cabinet list is used only when getExistKeys finds exactly one source for the
			// given ID and the library lookup returns a non-empty libraryId; otherwise the result
			// is getFilter()'s storage-level list.
			if(map.size() == 1 && !TextUtils.isEmpty(info.getLibraryId())){
				filterInfo.setLevel(Definition.ILevel.CABINET);
				filterInfo.setFilter(cabinet.getFilterCabinetByLibraryId(db, libraryId));
				filterInfo.setFilterTitle(info.getLibraryName());
			}else{
				//一致しない場合はSyncSourceからの動線と同じ
				filterInfo = getFilter();
			}

		}catch(Raku2Exception e){
			filterInfo.setException(e);
			filterInfo.setLevel(Definition.ILevel.STORAGE);
			MyLog.e(TAG, "CabinetTable Read Error.", e);
		}
		return filterInfo;
	}

	/**
	 * Binderテーブルへの情報取得１
	 *
	 * @param syncSourceId
	 * @return ViewCabinetクラス(Binderリストを含む)
	 */
	public ViewCabinet getBinders(String... syncSourceId){
		ViewCabinet viewCabinet = new ViewCabinet();
		List<BinderInfo> bdrlist = new ArrayList<BinderInfo>();
		try{
			db = openDatabase();
			//syncSourceId未存在はローカル領域としてBinderを取得
			HashMap<String,String> map = syncSource.getExistKeys(db,syncSourceId);
			// When getExistKeys finds none of the given IDs, the local binder list is returned
			// without any sync titles.
			if(map.size() == 0){
				bdrlist = binder.getBinderToLocalBinder(db,sortKey);
				//isEditをセット
				setIsEdit(bdrlist);
				viewCabinet.setBinderList(bdrlist);
			}else{
				// Binders are filtered by the found keys only, and the map's values become the
				// sync titles; for example, passing IDs A and B where only A exists gives A's
				// binders and one title.
				bdrlist = binder.getBinderFilterSyncroId(db,sortKey,CommonUtil.toArrayKeys(map));
				//isEditをセット
				setIsEdit(bdrlist);
				viewCabinet.setSyncTitle(CommonUtil.toArrayValuse(map));
				viewCabinet.setBinderList(bdrlist);
				// Collects the IDs that getExistKeys did not find, and stops once it has as many
				// as the count difference; for example, with 3 IDs passed and 2 found it stops at
				// the first missing one.
				if(syncSourceId != null && map.size() != syncSourceId.length){
					List<String> warningIds = new ArrayList<String>();;
					for(String id : syncSourceId){
						if(!map.containsKey(id)){
							warningIds.add(id);
							if((syncSourceId.length - map.size()) == warningIds.size()){
								break;
							}
						}
					}
				}
			}
		}catch(Raku2Exception e){
			viewCabinet.setException(e);
			MyLog.e(TAG, "CabinetTable Read Error.", e);
		}
		return viewCabinet;
	}

	/**
	 * Binderテーブルへの情報取得２
	 *
	 * @param syncSourceId
	 * @param libraryId
	 * @return ViewCabinetクラス(Binderリストを含む)
	 */
	public ViewCabinet getBinders(String syncSourceId,String... libraryId){
		ViewCabinet viewCabinet = new ViewCabinet();
		List<BinderInfo> bdrlist = new ArrayList<BinderInfo>();
		try{
			db = openDatabase();
			HashMap<String,String> map = library.getExistKeys(db,libraryId);
			HashMap<String,String> syncMap = syncSource.getExistKeys(db,syncSourceId);
			// The filtered path needs exactly one known source and, when library IDs are given, at
			// least one known library; any other combination gives the local binder list with no
			// titles, and a null libraryId array skips the library check.
			if(syncMap.size() != 1 || (libraryId != null && map.size() == 0)){
				//不整合の場合は libraryId未存在と同じ動作
				bdrlist = binder.getBinderToLocalBinder(db,sortKey);
				//isEditをセット
				setIsEdit(bdrlist);
				viewCabinet.setBinderList(bdrlist);
			}else{
				// Filters by the single source ID and the found library keys; the source and
				// library titles come from the values of the two maps.
				bdrlist = binder.getBinderFilterLibraryId(db,sortKey,syncSourceId,CommonUtil.toArrayKeys(map));
				//isEditをセット
				setIsEdit(bdrlist);
				viewCabinet.setSyncTitle(CommonUtil.toArrayValuse(syncMap));
				viewCabinet.setLibTitle(CommonUtil.toArrayValuse(map));
				viewCabinet.setBinderList(bdrlist);
				// The same count-limited collection of missing IDs as in the source-level
				// overload, here over the library IDs.
				if(libraryId != null && map.size() != libraryId.length){
					List<String> warningIds = new ArrayList<String>();;
					for(String id : libraryId){
						if(!map.containsKey(id)){
							warningIds.add(id);
							if((libraryId.length - map.size()) == warningIds.size()){
								break;
							}
						}
					}
				}
			}
		}catch(Raku2Exception e){
			viewCabinet.setException(e);
			MyLog.e(TAG, "CabinetTable Read Error.", e);
		}
		return viewCabinet;
	}

	/**
	 * Binderテーブルへの情報取得３
	 *
	 * @param syncSourceId
	 * @param libraryId
	 * @param cabinetId
	 * @return ViewCabinetクラス(Binderリストを含む)
	 */
	public ViewCabinet getBinders(String syncSourceId,String libraryId,String... cabinetId){
		ViewCabinet viewCabinet = new ViewCabinet();
		List<BinderInfo> bdrlist = new ArrayList<BinderInfo>();
		try{
			db = openDatabase();
			HashMap<String,String> map = cabinet.getExistKeys(db,cabinetId);
			HashMap<String,String> syncMap = syncSource.getExistKeys(db,syncSourceId);
			HashMap<String,String> libMap = library.getExistKeys(db,libraryId);
			// Needs exactly one known source and exactly one known library, and at least one known
			// cabinet when cabinet IDs are given; otherwise the local binder list is returned with
			// no titles.
			if(syncMap.size() != 1 || libMap.size() != 1 || (cabinetId != null && map.size() == 0)){
				//不整合の場合は cabinetId未存在と同じ動作
				bdrlist = binder.getBinderToLocalBinder(db,sortKey);
				//isEditをセット
				setIsEdit(bdrlist);
				viewCabinet.setBinderList(bdrlist);
			}else{
				// Binders are filtered by the given source and library and the found cabinet keys,
				// and each tier's title list comes from its map's values.
				bdrlist = binder.getBinderFilterCabinetId(db,sortKey,syncSourceId,libraryId,CommonUtil.toArrayKeys(map));
				//isEditをセット
				setIsEdit(bdrlist);
				viewCabinet.setSyncTitle(CommonUtil.toArrayValuse(syncMap));
				viewCabinet.setLibTitle(CommonUtil.toArrayValuse(libMap));
				viewCabinet.setCabTitle(CommonUtil.toArrayValuse(map));
				viewCabinet.setBinderList(bdrlist);
				if(cabinetId != null && map.size() != cabinetId.length){
					List<String> warningIds = new ArrayList<String>();;
					for(String id : cabinetId){
						if(!map.containsKey(id)){
							warningIds.add(id);
							if((cabinetId.length - map.size()) == warningIds.size()){
								break;
							}
						}
					}
				}
			}
		}catch(Raku2Exception e){
			viewCabinet.setException(e);
			MyLog.e(TAG, "CabinetTable Read Error.", e);
		}
		return viewCabinet;
	}

	/**
	 * binderIdで対象のバインダーレコードを取得する<br>
	 *
	 * @param binderId
	 * @return バインダー情報
	 */
	public BinderInfo getBinderByBinderId(String binderId){
		// Starts from a blank BinderInfo so that a read failure returns that object rather than
		// null; isCorrectPassword treats a blank binderId as no match.
		BinderInfo binderInfo = new BinderInfo();
		try {
			db = openDatabase();
			binderInfo = binder.getBinderByBinderId(db, binderId);
		} catch (Raku2Exception e) {
			MyLog.e(TAG, "BinderTable Read Error.", e);
		}
		return binderInfo;
	}

	/**
	 * インデックスタブの表示用に配列を取得
	 *
	 * @param binderId
	 * @return インデックス情報リスト
	 */
	public List<ViewIndex> getIndex(String binderId){
		List<ViewIndex> indexList = new ArrayList<ViewIndex>();
		// A blank binderId gives an empty list without opening the database.
		if(TextUtils.isEmpty(binderId)) return indexList;
		ViewIndex viewIndex = null;
		try {
			db = openDatabase();
			List<PageInfo> pageInfoList = page.getIndexByBinderId(db, binderId);
			//表示ページ番号のカウント ページ番号を保持し比較
			int dispPageCounter = 0;
			// nowPageId holds the previous row's page number, so the counter advances once per
			// distinct page even when a page yields several rows; for example, ordinary rows with
			// page numbers 1, 1 and 2 get display numbers 1, 1 and 2.
			int nowPageId = 0;
			for (int index = 0; index < pageInfoList.size(); index++){
				PageInfo pageInfo = pageInfoList.get(index);
				// viewIndex is the pending icon entry of the previous page, and it is appended
				// only when a row from a different page arrives, so a page's icon entry follows
				// its caption entries.
				if(viewIndex != null){
					if(viewIndex.getPageNum() != pageInfo.getPageNum()){
						indexList.add(viewIndex);
						viewIndex = null;
					}
				}
				int dispPageNum;
				// Display number codes: an ordinary page with indexDispPgNum 1 gets the running
				// count, any other ordinary page gets -3 while still advancing the count, and an
				// index page gets -2 when its index is hidden and -1 otherwise.
				if(pageInfo.getIsIndex() == 0){
					if(pageInfo.getIndexDispPgNum() == 1){
						if(nowPageId != pageInfo.getPageNum()){
							dispPageCounter++;
						}
						dispPageNum = dispPageCounter;
					}else{
						if(nowPageId != pageInfo.getPageNum()){
							dispPageCounter++;
						}
						dispPageNum = -3;
					}
				}else if(pageInfo.getIndexDisp() == Definition.IContDisp.FALSE){
					dispPageNum = -2;
				}else{
					dispPageNum = -1;
				}
				nowPageId = pageInfo.getPageNum();
				// A row with a hidden index and no icon adds nothing, but its page number was
				// already recorded above, so the counting stays correct.
				if(pageInfo.getIndexDisp() == Definition.IContDisp.FALSE && pageInfo.getIndexIconType() == Definition.IIndexIConType.NOTHING) continue;
				// A visible index row adds its chapter, section and caption entry at once, with
				// icon type 0.
				if(pageInfo.getIndexDisp() == Definition.IContDisp.TRUE){
					boolean isDisp = (pageInfo.getIndexDispPgNum() == 1) ? true : false;
					indexList.add(new ViewIndex(pageInfo.getIndexChapter(), pageInfo.getIndexSection(),
							pageInfo.getCaption(),pageInfo.getPageNum(),dispPageNum,0,isDisp));
				}
				boolean irFlg = false;
				boolean irMemo = false;
				String memoText = "";
				// ANNOTATION produces an icon entry with empty text, while BINDERMEMO and PLURAL
				// also load the page memo as the entry text.
				switch (pageInfo.getIndexIconType()){
				case Definition.IIndexIConType.ANNOTATION:
					irFlg = true;
					break;
				case Definition.IIndexIConType.BINDERMEMO:
					irFlg = true;
					irMemo = true;
					break;
				case Definition.IIndexIConType.PLURAL:
					irFlg = true;
					irMemo = true;
					break;
				default:
					break;
				}
				boolean isDisp = (pageInfo.getIndexDispPgNum() == 1) ? true : false;
				if(irFlg){
					if(irMemo){
						BinderMemoInfo memo = binderMemo.getBinderMemoByPageId(db, pageInfo.getPageId());
						// Line separators in the memo become spaces, so the memo shows as one line
						// of text.
						memoText = memo.getMemoText().replace(System.getProperty("line.separator"), " ");
					}
					// A later icon row from the same page replaces this pending entry, so each run
					// of rows for one page adds at most one icon entry.
					viewIndex = new ViewIndex(0,0, memoText,pageInfo.getPageNum(),dispPageNum,pageInfo.getIndexIconType(),isDisp);
				}
			}
			// Appends the last page's pending icon entry, because no following row is left to
			// trigger it.
			if(viewIndex != null){
				indexList.add(viewIndex);
			}
		} catch (Raku2Exception e) {
			// On a read error, the entries built so far are returned.
			MyLog.e(TAG, "PageTable Read Error.", e);
		}
		return indexList;
	}

	/**
	 * ページ一覧をDBから取得<br>
	 * ViewPageに変換してListで返す<br>
	 *
	 * @param binderId
	 * @return ページ一覧情報
	 */
	public List<ViewPage> getPageList(String binderId){
		List<ViewPage> pageList = new ArrayList<ViewPage>();;
		if(TextUtils.isEmpty(binderId)) return pageList;
		// getPage already swallows read errors, so a failure gives an empty list here.
		List<PageInfo> pageInfoList = getPage(binderId);
		//表示ページ番号のカウント
		int dispPageCounter = 0;
		for (int index = 0; index < pageInfoList.size(); index++){
			PageInfo pageInfo = pageInfoList.get(index);
			// The low two bits of the icon type become the attribute, and bit value 4 is added for
			// index pages; for example, icon type 6 on an ordinary page gives 6 & 3 = 2, and on an
			// index page 2 | 4 = 6.
			int attribute = pageInfo.getIndexIconType() & 3;
			int dispPageNum;
			// Unlike getIndex, the counter advances once per ordinary row rather than per distinct
			// page number, and the -3 code is never used.
			if(pageInfo.getIsIndex() == 0){
				dispPageCounter++;
				dispPageNum = dispPageCounter;
			}else{
				attribute = attribute | 4;
				if(pageInfo.getIndexDisp() == Definition.IContDisp.FALSE){
					dispPageNum = -2;
				}else{
					dispPageNum = -1;
				}
			}
			pageList.add(new ViewPage(
					pageInfo.getPageId(),
					pageInfo.getPageNum(),
					dispPageNum,
					pageInfo.getCaption(),
					pageInfo.getJpegFileName(),
					attribute));
		}
		return pageList;
	}

	/**
	 * BinderToPageテーブルへの情報取得
	 *
	 * @param binderId
	 * @return PageInfoリスト
	 */
	private List<PageInfo> getPage(String binderId){
		List<PageInfo> pageInfoList = new ArrayList<PageInfo>();
		if(TextUtils.isEmpty(binderId)) return pageInfoList;
		try {
			db = openDatabase();
			pageInfoList = page.getPageByBinderId(db, binderId,null);
		} catch (Raku2Exception e) {
			MyLog.e(TAG, "BinderToPageTable Read Error.", e);
		}
		return pageInfoList;
	}

	/**
	 * Page(BinderToPage)テーブルへのPageInfo情報取得<br>
	 *
	 * @param pageId
	 * @return PageInfo
	 */
	public PageInfo getPageByPageId(String pageId) {
		// A blank pageId or a read error returns the freshly made empty PageInfo rather than null.
		PageInfo pageInfo = new PageInfo();
		if(TextUtils.isEmpty(pageId)) return pageInfo;
		try {
			db = openDatabase();
			pageInfo = page.getPageByPageId(db, pageId);
		} catch (Raku2Exception e) {
			MyLog.e(TAG, "PageTable Read Error.", e);
		}
		return pageInfo;
	}

	/**
	 * 指定ページのBinderMemo情報取得
	 *
	 * @param pageId
	 * @return BinderMemoInfo
	 */
	public BinderMemoInfo getBinderMemo(String pageId) {
		// Like getPageByPageId, this returns an empty BinderMemoInfo with a null pageId for blank
		// input or a failure, and upsertBinderMemo reads that null pageId as no memo.
		BinderMemoInfo binderMemoInfo = new BinderMemoInfo();
		if(TextUtils.isEmpty(pageId)) return binderMemoInfo;
		try {
			db = openDatabase();
			binderMemoInfo = binderMemo.getBinderMemoByPageId(db, pageId);
		} catch (Raku2Exception e) {
			MyLog.e(TAG, "BinderMemoTable Read Error.", e);
		}
		return binderMemoInfo;
	}

	/**
	 * 指定ページのAnnotation情報リスト取得
	 *
	 * @param pageId
	 * @return AnnotationInfoリスト
	 */
	public List<AnnotationInfo> getAnnotations(String pageId) {
		List<AnnotationInfo> annotationInfo = new ArrayList<AnnotationInfo>();
		// A blank pageId or a read error gives an empty list.
		if(TextUtils.isEmpty(pageId)) return annotationInfo;
		try {
			db = openDatabase();
			annotationInfo = annotation.getAnnotationByPageId(db, pageId);
		} catch (Raku2Exception e) {
			MyLog.e(TAG, "AnnotationTable Read Error.", e);
		}
		return annotationInfo;

	}

	/**
	 * バインダーテーブル読出後のリストに対して<br>
	 * テーブルAnnotation,テーブルBinderMemoに存在すれば重ね編集あり<br>
	 */
	private void setIsEdit(List<BinderInfo> bdrlist){
		try {
			db = openDatabase();
			for (int i = 0; i < bdrlist.size(); i++) {
				BinderInfo info = bdrlist.get(i);
				// A binder is marked when it has at least one annotation or one page memo, and the
				// memo count is queried only when the annotation count is 0. A read error leaves
				// the remaining binders unmarked.
				if(annotation.countAnnotationByBinderId(db, info.getBinderId()) > 0 ||
					binderMemo.countBinderMemoByBinderId(db, info.getBinderId()) > 0 ){
					//重ね編集あり
					info.setExtraIsEdit(true);
				}
			}
		} catch (Raku2Exception e) {
			MyLog.e(TAG, "BinderMemo/AnnotationTable Read Error.", e);
		}
	}

	/**
	 * バインダーの格納フォルダを返す
	 *
	 * {rootPath}/files/Documents/Storages/{binderId}/
	 *
	 * @param binderId バインダーID
	 * @return それぞれのバインダーの格納ディレクトリのパス
	 */
	public String getBinderFilePath(String binderId){
		return getBinderFilePath(binderId,false);
	}

	/**
	 * バインダーのページ格納フォルダを返す
	 *
	 * {rootPath}/files/Documents/Storages/{binderId}/PAGES/
	 *
	 * @param binderId バインダーID
	 * @return それぞれのバインダーのページ格納ディレクトリのパス
	 */
	public String getPagesFilePath(String binderId){
		return getBinderFilePath(binderId,true);
	}

	private String getBinderFilePath(String binderId,boolean pages){
		// A blank binderId gives null rather than a path.
		if(TextUtils.isEmpty(binderId)) return null;
		// Joins the root path, the folder name from CommonUtil.makeFolderName, "/", the binderId,
		// and then "/PAGES/" or "/"; for example, binder B yields a path ending in /B/PAGES/ for
		// its pages.
		return new StringBuilder().append(CommonUtil.getRootPath(context)).append(CommonUtil.makeFolderName(context,"/files/Documents/Storages")).append("/").append(binderId).append(pages ? "/PAGES/" : "/").toString();
	}

	/**
	 * Preferenceからセットしているソート情報値を取得
	 *
	 * @param context
	 * @return sortKey;
	 */
	public static int getCabinetSortKey(Context context){
		// The value comes from PreferenceAccessor's stored info and is not clamped here.
		PreferenceAccessor pa = PreferenceAccessor.getInstance(context);
		return pa.getInfo().getCabinetSort();
	}

	/**
	 * バインダーのパスワードが一致するか判定する<br>
	 * パスワード未設定のバインダーは一致とみなす
	 *
	 * @param binderId
	 * @param password
	 * @return
	 */
	public boolean isCorrectPassword(String binderId, String password){
		boolean isCorrect = false;
		// A blank password is always rejected, even for a binder that has no password.
		if(!TextUtils.isEmpty(password)){
			BinderInfo info = getBinderByBinderId(binderId);
			// A blank binderId from the lookup means an unknown binder or a read error, and the
			// result stays false.
			if(!TextUtils.isEmpty(info.getBinderId())){
				// A binder with no stored password accepts any non-blank input.
				if(TextUtils.isEmpty(info.getPassword())){
					isCorrect = true;
				}else{
					// The stored value is compared by equals with CommonUtil.md5 of the input.
					isCorrect = (CommonUtil.md5(password).equals(info.getPassword())) ? true : false;
				}
			}
		}
		return isCorrect;
	}

	/**
	 * ソートキーを0～2の範囲で設定する<br>
	 * 変更時はSharedPreferenceに保存<br>
	 *
	 * @param sortKey
	 */
	public void setCabinetSortKey(int sortKey){

		// Out-of-range values are clamped: -1 becomes 0 and 5 becomes 2.
		if(sortKey < 0){
			sortKey = 0;
		}else if(sortKey > 2){
			sortKey = 2;
		}
		// Preferences are written only when the clamped value differs from the one in memory.
		if(this.sortKey != sortKey){
			CabinetAccessor.saveCabinetSortKey(this.context, sortKey);
		}
		this.sortKey = sortKey;
	}


	/**
	 * ソートキーをPreferenceに保存する
	 *
	 * @param context
	 * @param sortKey
	 */
	public static void saveCabinetSortKey(Context context, int sortKey){
		// Writes through the shared PreferenceAccessor info object and persists it with
		// savePreferenceInfo; no instance's in-memory sortKey changes.
		PreferenceAccessor pa = PreferenceAccessor.getInstance(context);
		pa.getInfo().setCabinetSort(sortKey);
		pa.savePreferenceInfo();
	}

	/**
	 * 読後ページ保存<br>
	 *
	 * @param binderId
	 * @param lastReadPageNumber
	 * @throws Raku2Exception
	 */
	public void updateBinderLastReadPageNumber(String binderId, int lastReadPageNumber) throws Raku2Exception {
		// A blank binderId or a page number below 1 returns without any change; otherwise the page
		// number is stored with the current time in milliseconds.
		if(!TextUtils.isEmpty(binderId)&& lastReadPageNumber >= 1){
			try{
				db = openDatabase();
				db.beginTransaction();
				binder.updateBinderLastReadPageNumber(db, binderId, lastReadPageNumber, new Date().getTime());
				db.setTransactionSuccessful();
			}catch (Raku2Exception e) {
				MyLog.e(TAG, "BinderTable update Error.", e);
				throw e;
			}finally{
				try{
					// endTransaction runs whether or not setTransactionSuccessful was reached, so
					// a thrown Raku2Exception rolls the update back.
					db.endTransaction();
				}catch (SQLiteException e1) {
					MyLog.e(TAG, "BinderTable update Error.", e1);
					throw e1;
				}catch (NullPointerException e2){
					MyLog.e(TAG, "BinderTable update Error.", e2);
					throw e2;
				}
			}
			}
	}

	/**
	 * Annotationテーブルに新規オブジェクトをインサートする<br>
	 * 番号はページ内の最後のアノテーションの番号 ＋1 (無ければ1)<br>
	 *
	 * @param pageId ページID
	 * @param bLeft アノテーションの座標
	 * @param bTop アノテーションの座標
	 * @param bWidth アノテーションの幅
	 * @param bHeight アノテーションの高さ
	 * @return 追加したアノテーション番号 失敗時は-1
	 */
	public int insertAnnotetion(String pageId, double bLeft, double bTop, double bWidth, double bHeight){
		// Invalid input is rejected with -1 before the database is opened: a blank pageId, a
		// negative left or top, or a width or height of 0 or less.
		if(TextUtils.isEmpty(pageId) || bLeft < 0 || bTop < 0 || bWidth <= 0 || bHeight <= 0){
			return -1;
		}
		int returnValue;
		try{
			db = openDatabase();
			//Pageテーブルから対象情報を取得
			PageInfo pageInfo = page.getPageByPageId(db, pageId);
			//Annotationテーブルのページ紐づきレコードを取得
			List<AnnotationInfo> list = annotation.getAnnotationByPageId(db, pageId);
			int newAnnotationNumber;
			//最後のZOrder+1を新しい番号とする
			if(list.size() > 0){
				newAnnotationNumber = list.get(list.size()-1).getZOrder() + 1;
			}else{
				newAnnotationNumber = 1;
			}
			returnValue = newAnnotationNumber;
			// The reads above run before the transaction starts; only the insert and the icon
			// update run inside it.
			db.beginTransaction();
			//AnnotationInfo生成、IDはmd5(pageId+newAnnotationNumber)として登録
			AnnotationInfo newAnnotationInfo = new AnnotationInfo(
					pageInfo.getSyncroId(),
					pageInfo.getLibraryId(),
					pageInfo.getCabinetId(),
					pageInfo.getBinderId(),
					pageId,
					CommonUtil.md5(new StringBuilder().append(pageId).append(String.valueOf(newAnnotationNumber)).toString()),
					newAnnotationNumber,
					Definition.IAnnType.MARKER,
					new RectData(bLeft, bTop, bWidth, bHeight).getStrRect(),
					newAnnotationNumber,
					"#70DDA0DD",
					null,
					0,
					0);
			// The ID is the md5 of pageId followed by the new number, and the new number is passed
			// in two argument positions; the rectangle is stored as the string from
			// RectData.getStrRect.
			annotation.insertAnnotation(db, newAnnotationInfo);
			//Pagesテーブルの対象pageIDを検索したレコードのiconTypeをON
			switch(pageInfo.getIndexIconType()){
			case Definition.IIndexIConType.NOTHING:
				page.updatePageIconType(db, pageId, Definition.IIndexIConType.ANNOTATION);
				break;
			case Definition.IIndexIConType.BINDERMEMO:
				page.updatePageIconType(db, pageId, Definition.IIndexIConType.PLURAL);
				break;
			default:
				break;
			}
			db.setTransactionSuccessful();
		}catch (Raku2Exception e) {
			MyLog.e(TAG, "Page/AnnotationTable upsert Error.", e);
			// Returns -1, and the finally block still ends the open transaction, which rolls back
			// any insert already made.
			return -1;
		}finally{
			try{
				// inTransaction covers failures that happen before beginTransaction is reached.
				if(db.inTransaction()){
					db.endTransaction();
				}
			}catch (SQLiteException e) {
				MyLog.e(TAG, "Page/AnnotationTable upsert Error.", e);
				throw e;
			}catch (NullPointerException e){
				MyLog.e(TAG, "Page/AnnotationTable upsert Error.", e);
				return -1;
			}
		}
		return returnValue;
	}

	/**
	 * ページメモを登録・更新・削除する<br>
	 * 新規で空文字の場合は何もしない、既存で空文字の場合は削除する<br>
	 * 新規登録・削除時はページのアイコンタイプを更新する<br>
	 *
	 * @param binderId バインダーID
	 * @param pageId ページID
	 * @param pageMemoText ページメモ
	 */
	public void upsertBinderMemo(String binderId, String pageId, String pageMemoText) throws Raku2Exception {
		// Blank IDs return silently.
		if(TextUtils.isEmpty(binderId) || TextUtils.isEmpty(pageId)) return;
		//1pageにつき1ページメモレコードは担保する
		BinderMemoInfo info = getBinderMemo(pageId);
		boolean deleteFlg = false;
		try{
			db = openDatabase();
			boolean returnFlg = false;
			db.beginTransaction();
			// A null pageId means no memo exists yet: non-blank text is inserted with sync status
			// 0 and current create and update times, while blank text leaves everything untouched.
			if(info.getPageId() == null){
				//insert begin
				if(!TextUtils.isEmpty(pageMemoText)){
					info.setBinderId(binderId);
					info.setPageId(pageId);
					info.setCreateDateTime(new Date());
					info.setMemoText(pageMemoText);
					info.setSyncStatus(0);
					info.setUpdateDateTime(new Date());
					binderMemo.insertBinderMemo(db, info);
				}else{
					returnFlg = true;
				}
			}else{
				//update 空文字の場合は削除
				if(TextUtils.isEmpty(pageMemoText)){
					deleteFlg = true;
					binderMemo.deleteBinderMemoByBinderIdAndPageId(db, info.getBinderId(), info.getPageId());
				}else{
					info.setMemoText(pageMemoText);
					info.setUpdateDateTime(new Date());
					binderMemo.updateBinderMemo(db, info,info.getBinderId(), info.getPageId());
					returnFlg = true;
				}
			}
			// Only an insert or a delete reaches the icon update; returnFlg marks the no-op and
			// update paths.
			if(!returnFlg){
				PageInfo pageInfo = page.getPageByPageId(db, pageId);
				int iconType = Definition.IIndexIConType.NOTHING;
				// Adds or removes the memo part of the icon. An insert turns NOTHING into
				// BINDERMEMO and ANNOTATION into PLURAL, a delete turns BINDERMEMO into NOTHING
				// and PLURAL into ANNOTATION, and a type outside these four is written as NOTHING.
				switch (pageInfo.getIndexIconType()) {
				case Definition.IIndexIConType.NOTHING:
					iconType = (deleteFlg) ? Definition.IIndexIConType.NOTHING : Definition.IIndexIConType.BINDERMEMO;
					break;
				case Definition.IIndexIConType.ANNOTATION:
					iconType = (deleteFlg) ? Definition.IIndexIConType.ANNOTATION : Definition.IIndexIConType.PLURAL;
					break;
				case Definition.IIndexIConType.BINDERMEMO:
					iconType = (deleteFlg) ? Definition.IIndexIConType.NOTHING : Definition.IIndexIConType.BINDERMEMO;
					break;
				case Definition.IIndexIConType.PLURAL:
					iconType = (deleteFlg) ? Definition.IIndexIConType.ANNOTATION : Definition.IIndexIConType.PLURAL;
					break;
				default:
					break;
				}
				page.updatePageIconType(db, pageId, iconType);
			}
			db.setTransactionSuccessful();
		}catch (Raku2Exception e) {
			MyLog.e(TAG, "BinderMemo/PageTable upsert Error.", e);
			throw e;
		}finally{
			try{
				// When a Raku2Exception is rethrown, setTransactionSuccessful is never reached, so
				// this rolls back the memo change together with the icon change.
				db.endTransaction();
			}catch (SQLiteException e) {
				MyLog.e(TAG, "BinderMemo/PageTable upsert Error.", e);
				throw e;
			}catch (NullPointerException e){
				MyLog.e(TAG, "BinderMemo/PageTable upsert Error.", e);
				throw e;
			}
		}
	}

	/**
	 * バインダーメニューの削除処理
	 *
	 * @param binderIdList 削除するバインダーのバインダーIDのリスト
	 * @throws Raku2Exception
	 */
	public void deleteBinders(List<String> binderIdList) throws Raku2Exception {
		// A null or empty list returns at once.
		if(binderIdList == null || binderIdList.size() == 0) return;
		try {
			//ファイルの削除
			for (int index = 0; index < binderIdList.size(); index++) {
				// Binder folders are removed first and outside the transaction, so a database
				// rollback affects only the tables.
				FileUtil.remove(new File(getBinderFilePath(binderIdList.get(index))));
			}
			db = openDatabase();
			db.beginTransaction();
			// The three maps serve as sets of parent IDs touched by the deleted binders, with key
			// and value equal; only PC-class sync sources are collected, so other sources are not
			// removed here.
			HashMap<String,String> syncMap = new HashMap<String,String>();
			HashMap<String,String> libMap = new HashMap<String,String>();
			HashMap<String,String> cabMap = new HashMap<String,String>();
			int size = binderIdList.size();
			for (int index = 0; index < size; index++) {
				String binderId = binderIdList.get(index);
				// Each binder row is read first for its parent IDs; then its pages, ContEx rows,
				// page memos and annotations are deleted, and the binder row is deleted last.
				BinderInfo bi = binder.getBinderByBinderId(db, binderId);
				SyncSourceInfo si = syncSource.getSyncSourceBySyncroSourceId(db, bi.getSyncroId());
				if(si.getSyncroClassId()==Definition.ISyncroClassId.PC){
					syncMap.put(bi.getSyncroId(), bi.getSyncroId());
				}
				libMap.put(bi.getLibraryId(), bi.getLibraryId());
				cabMap.put(bi.getCabinetId(), bi.getCabinetId());
				//ページ情報
				page.deletePageByBinderId(db, binderId);
				//ContEx
				contEx.deleteContExByBinderId(db, binderId);
				//ページメモ
				binderMemo.deleteBinderMemoByBinderId(db, binderId);
				//アノテーション
				annotation.deleteAnnotationByBinderId(db, binderId);
				//バインダー
				binder.deleteBinderByBinderId(db, binderId);
			}
			//配下にバインダーが無くなったキャビネット・ライブラリ・同期元を削除
			for(Map.Entry<String, String> key : cabMap.entrySet()){
				// Parents are pruned after all binders are gone, from cabinets up through
				// libraries to PC sources; each one is deleted when getBinderCount at its level is
				// 0, so deleting both binders of a cabinet removes that cabinet.
				if(binder.getBinderCount(db,Definition.ILevel.CABINET,key.getKey()) == 0){
					cabinet.deleteCabinetByCabinetId(db, key.getKey());
				}
			}
			for(Map.Entry<String, String> key : libMap.entrySet()){
				if(binder.getBinderCount(db,Definition.ILevel.LIBRARY,key.getKey()) == 0){
					library.deleteLibraryByLibraryId(db, key.getKey());
				}
			}
			for(Map.Entry<String, String> key : syncMap.entrySet()){
				if(binder.getBinderCount(db,Definition.ILevel.STORAGE,key.getKey()) == 0){
					syncSource.deleteSyncSourceBySyncroSourceId(db, key.getKey());
				}
			}
			// There is no catch here, so a Raku2Exception propagates and the finally block rolls
			// back every row deletion.
			db.setTransactionSuccessful();
		}finally{
			try{
				// db can still be null if no database was ever opened before this call failed.
				if(db != null && db.inTransaction()){
					db.endTransaction();
				}
			}catch (SQLiteException e) {
				MyLog.e(TAG, "deleteBinders Error.", e);
				throw e;
			}catch (NullPointerException e){
				MyLog.e(TAG, "deleteBinders Error.", e);
				throw e;
			}
		}

	}

	/**
	 * アノテーションの削除
	 *
	 * @param annotationNumber アノテーション番号
	 * @param pageId ページID
	 * @throws Raku2Exception
	 */
	public void deleteAnnotation(int annotationNumber, String pageId)throws Raku2Exception{
		if(TextUtils.isEmpty(pageId)) return;
		try{
			db = openDatabase();
			db.beginTransaction();
			boolean onlyOneDeleteFlg = false;
			//該当するページのAnnotationデータが1件以下の場合はフラグON
			List<AnnotationInfo> list = annotation.getAnnotationByPageId(db, pageId);
			// The count is taken before the delete, and a page with at most one annotation is
			// treated as losing its last one: PLURAL becomes BINDERMEMO and every other type
			// becomes NOTHING.
			if(list.size() <= 1){
				onlyOneDeleteFlg = true;
			}
			//アノテーションを削除
			annotation.deleteAnnotationByAnnotationNumberAndPageId(db, annotationNumber, pageId);
			//Pageテーブルのレコードに対するiconTypeの修正
			if(onlyOneDeleteFlg){
				PageInfo pageInfo = page.getPageByPageId(db, pageId);
				page.updatePageIconType(db, pageId,(pageInfo.getIndexIconType()==Definition.IIndexIConType.PLURAL) ? Definition.IIndexIConType.BINDERMEMO : Definition.IIndexIConType.NOTHING);
			}
			// The delete and the icon change commit together or roll back together in the finally
			// block below.
			db.setTransactionSuccessful();
		}catch (Raku2Exception e) {
			MyLog.e(TAG, "AnnotationTable delete Error.", e);
			throw e;
		}finally{
			try{
				db.endTransaction();
			}catch (SQLiteException e) {
				MyLog.e(TAG, "AnnotationTable delete Error.", e);
				throw e;
			}catch (NullPointerException e){
				MyLog.e(TAG, "AnnotationTable delete Error.", e);
				throw e;
			}
		}
	}


	/**
	 * 本クラスの破棄<br>
	 * クラスメソッドとしてstaticで設置<br>
	 */
	public static void clearInstance(){
		// The next getInstance builds a fresh instance, which rereads the sort key from
		// preferences.
		mInstance = null;
	}


}
