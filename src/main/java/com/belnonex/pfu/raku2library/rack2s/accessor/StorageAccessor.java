/*
 * Keeps one shared accessor that links the app's SQLite tables to its folders of binder and memo
 * files for syncing. It builds MD5 ids for sync sources, libraries, cabinets, binders and pages,
 * and it packs unsent binder edits or memo folders into a zip under the cache root, reporting
 * progress to a listener. A received binder zip goes through binderUnzip, which checks space,
 * extracts, decrypts the password and parses the XML into binderData and pageData. registBinder
 * then reads those fields and writes all rows in one transaction, keeping a replaced binder folder
 * as "bk_<id>" so it can be restored. Response zips mark the listed memos and binders as sent. The
 * db handle, progress value and static root paths are shared state that each operation sets before
 * the helpers it calls use them.
 */
package com.belnonex.pfu.raku2library.rack2s.accessor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.StatFs;
import android.text.TextUtils;

import com.belnonex.pfu.raku2library.rack2s.accessor.db.AnnotationTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.db.BinderMemoTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.db.BinderTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.db.CabinetTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.db.ContExTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.db.LibraryTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.db.MemoTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.db.PageTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.db.SyncSourceTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.xml.BinderDataParser;
import com.belnonex.pfu.raku2library.rack2s.accessor.xml.BinderDataWriter;
import com.belnonex.pfu.raku2library.rack2s.accessor.xml.PageDataParser;
import com.belnonex.pfu.raku2library.rack2s.accessor.xml.ResponseDataParser;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.adapter.ProgressChangeListener;
import com.belnonex.pfu.raku2library.rack2s.bean.PcSendBinderInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.PcSendPageInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.RectData;
import com.belnonex.pfu.raku2library.rack2s.bean.SendFileInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.db.AnnotationInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.db.BinderInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.db.CabinetInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.db.LibraryInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.db.PageInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.db.SyncSourceInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.BinderDataPage;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.BinderDataPageAnn;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.BinderEditData;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.BinderReceiveData;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.PageReceiveData;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.PageReceivePage;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.PageReceivePageContInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.ResponseData;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.ResponseDataBinder;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.ResponseDataMemo;
import com.belnonex.pfu.raku2library.rack2s.common.MyLog;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception.Raku2Error;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition;
import com.belnonex.pfu.raku2library.rack2s.lib.RSADecrypter;
import com.belnonex.pfu.raku2library.rack2s.lib.ZipFileArchiverUnzip;
import com.belnonex.pfu.raku2library.rack2s.lib.ZipFileArchiverZip;
import com.belnonex.pfu.raku2library.rack2s.lib.dataComparisonlib;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;
import com.belnonex.pfu.raku2library.rack2s.util.FileUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;

public class StorageAccessor extends AbstractDBAccessor {
	static final String TAG = "StorageAccessor";
	/**
	 * Class prefixes put in front of the two strings that changeMd5 hashes, so the same inputs
	 * under different sync classes give different ids.
	 */
	private static final String SYNC_HEAD_PC = "楽2";
	private static final String SYNC_HEAD_SS = "SS";
	private static final String SYNC_HEAD_DB = "DB";
	/**
	 * Names inside a received binder zip: the binder XML sits at the top, BDR_DATA.zip expands
	 * into BDR_DATA, which holds the page XML and a PAGES folder of images.
	 */
	private static final String BINDER_XML = "rk_bdr_info.xml";
	private static final String PAGE_XML = "rk_pg.xml";
	private static final String BINDER_FOLDER = "BDR_DATA";
	private static final String PAGES_FOLDER = "PAGES";
	/**
	 * Head and tail of each outgoing binder XML name; createBinderXml puts a four-digit index
	 * between them, e.g. rk_binder0001.xml.
	 */
	private static final String SEND_BINDER_XML_NAME_H = "rk_binder";
	private static final String SEND_BINDER_XML_NAME_T = ".xml";
	/**
	 * Extra 1 MiB reserve added to every free-space check.
	 */
	private static final long XML_SIZE = 1024 * 1024;// XMLサイズは1MB固定とする
	/**
	 * Set by the constructor to the application context; the static copy helper needs it too, so
	 * it is static.
	 */
	private static Context context;
	/**
	 * Both root paths are assigned by receiveBinder and receiveResponse; isAvailableDisk,
	 * responseUnzip and the upsert helpers read them, so those entry points must run first.
	 */
	private static String storagePathRoot;
	private static String rootPath;
	/**
	 * MD5 of the device id, set by sendBinder and sendMemo before copy and
	 * getBinderEditDataByTable write it into outgoing XML.
	 */
	private static String deviceId;
	private static StorageAccessor mInstance = null;
	/**
	 * Polled between the steps of binderUnzip and registBinder; set by receiveCancel and cleared
	 * by receiveBinder.
	 */
	private static boolean isReceiveCancel = false;
	/**
	 * Filled by binderUnzip and read afterwards by registBinder, upsertBinder and upsertPage, so
	 * the parse must finish before registration starts.
	 */
	private BinderReceiveData binderData;
	private PageReceiveData pageData;
	/**
	 * Held only while an unzip may be running, so receiveCancel can stop it; set back to null when
	 * each unzip path ends.
	 */
	private ZipFileArchiverUnzip unzip;
	/**
	 * Running chapter and section numbers for index entries, reset at the start of each
	 * registBinder and advanced by upsertPage in page order.
	 */
	private int chapter;
	private int section;
	/**
	 * Result of the current send; createBinderXml also sets its over flag, so sendBinder must
	 * create it before calling that method.
	 */
	private SendFileInfo sendFileInfo;
	private ProgressChangeListener listener = null;
	/**
	 * Accumulated progress on a 0 to 100 scale, shared across the steps of one send or receive.
	 */
	private double progress = 0;
	/**
	 * Progress marks: sends fill 0 to 50 while collecting and 50 to 100 while zipping; binder
	 * receives reach 25 after the outer unzip, 50 after the page parse, then add up to 50 while
	 * pages are registered.
	 */
	private final double interval = 100;// 進捗を計算するための最大値
	private final double interval20 = 20;// 進捗を計算するための差分値
	private final double interval25 = 25;// 進捗を計算するための差分値
	private final double interval40 = 40;// 進捗を計算するための差分値
	private final double interval50 = 50;// 進捗を計算するための差分値
	private final double startProgress = 0;// 進捗の開始値
	/**
	 * Replaced by openDatabase at the start of each operation; helpers such as upsertPage use
	 * whatever handle and transaction it holds.
	 */
	private SQLiteDatabase db;
	/**
	 * One helper per table; every call is given the db handle explicitly.
	 */
	private MemoTableAccess memo;
	private CabinetTableAccess cabinet;
	private LibraryTableAccess library;
	private BinderTableAccess binder;
	private PageTableAccess page;
	private ContExTableAccess contEx;
	private BinderMemoTableAccess binderMemo;
	private AnnotationTableAccess annotation;
	private SyncSourceTableAccess syncSource;


	/**
	 * ストレージアクセサー
	 * 
	 */
	protected StorageAccessor(Context context) {
		// Passes the application context upward and stores it, so the long-lived singleton does
		// not keep the caller's context.
		super(context.getApplicationContext());
		StorageAccessor.context = context.getApplicationContext();
		memo = new MemoTableAccess();
		cabinet = new CabinetTableAccess();
		library = new LibraryTableAccess();
		binder = new BinderTableAccess();
		page = new PageTableAccess();
		contEx = new ContExTableAccess();
		binderMemo = new BinderMemoTableAccess();
		annotation = new AnnotationTableAccess();
		syncSource = new SyncSourceTableAccess();
	}

	/**
	 * インスタンスを取得
	 * 
	 * @return インスタンス
	 */
	public static StorageAccessor getInstance(Context context) {
		// Lazy and unsynchronized; the context from the first call is kept and later contexts are
		// ignored until clearInstance.
		if (mInstance == null) {
			mInstance = new StorageAccessor(context);
		}
		return mInstance;
	}

	/**
	 * ストレージ一覧を取得する（同期ソース管理から）
	 * 
	 * @return ストレージリスト（１件もない場合は空のリスト）
	 */
	public List<SyncSourceInfo> getStorageCloudList(){
		// Stays an empty list when the read throws, so callers get no null.
		List<SyncSourceInfo> storageCloudList = new ArrayList<SyncSourceInfo>();
		try{
			db = this.openDatabase();
			storageCloudList = syncSource.getSyncSourceCloud(db);
		}catch(Raku2Exception e){
			MyLog.e(TAG, "StorageCloud Read Error.", e);
		}
		return storageCloudList;
	}

	/**
	 * 同期ソースIDを取得する
	 * 
	 * @param syncroClassId
	 *            同期クラスID
	 * @param strings
	 *            MD5計算に必要なデータ
	 * @return 同期ソースID（エラー時はnull）
	 */
	public String getSyncroSourceId(int syncroClassId, String... strings) {
		// Yields null for an unknown class id or fewer than two strings, and then nothing is
		// looked up.
		String syncSourceId = changeMd5(syncroClassId, strings);
		if (TextUtils.isEmpty(syncSourceId)) {
			MyLog.e(TAG, "SyncSourceId Changed MD5 Error.");
			return null;
		}
		SyncSourceInfo syncSourceInfo = new SyncSourceInfo();
		try {
			db = this.openDatabase();
			// The lookup confirms the hashed id is registered; on a read error the fresh
			// SyncSourceInfo is kept and its id is returned instead.
			syncSourceInfo = syncSource.getSyncSourceBySyncroSourceId(db,
					syncSourceId);
		} catch (Raku2Exception e) {
			MyLog.e(TAG, "SyncSourceId Read Error.", e);
		}
		return syncSourceInfo.getSyncroSourceId();
	}

	/**
	 * Hashes prefix plus strings[0] plus strings[1] with no separator, e.g. ("ab", "c") and ("a",
	 * "bc") give the same hash; strings beyond the second are ignored.
	 */
	private String changeMd5(int syncroClassId, String... strings) {
		String str = null;
		switch (syncroClassId) {
		case Definition.ISyncroClassId.PC:
			if (strings.length < 2) {
				break;
			}
			str = SYNC_HEAD_PC + strings[0] + strings[1];
			break;
		case Definition.ISyncroClassId.DROPBOX:
			if (strings.length < 2) {
				break;
			}
			str = SYNC_HEAD_DB + strings[0] + strings[1];
			break;
		case Definition.ISyncroClassId.SUGARSYNC:
			if (strings.length < 2) {
				break;
			}
			str = SYNC_HEAD_SS + strings[0] + strings[1];
			break;
		default:
			break;
		}
		if (str != null) {
			str = CommonUtil.md5(str);
		}
		return str;
	}

	/**
	 * バインダーIDを取得する
	 * 
	 * @param syncroClassId
	 *            同期クラスID
	 * @param syncroId
	 *            同期ID
	 * @param rootPath
	 *            同期ソースとバインダーパスを結合した物
	 * @param crtTm
	 *            登録日時（書き出さずに一時ファイルにしている場合はDate型の情報をtoStringしたもの）
	 * @return バインダーID（エラー時はnull）
	 */
	public String getBinderId(int syncroClassId, String syncroId,
			String rootPath, Date crtTm) {
		// The combined path needs at least four segments: source path, library, cabinet and binder
		// path. For "src/lib/cab/bdr/x" the first four are used and "x" is dropped; fewer segments
		// return null.
		String[] rootPathArray = rootPath.split("/");
		if (rootPathArray.length < 4) {
			return null;
		}
		// Only strings[0] and strings[1] of the sync id lookup are used, so the source id hashes
		// the sync id with the first path segment.
		String syncSourceId = getSyncroSourceId(syncroClassId, syncroId,
				rootPathArray[0]);
		return getBinderId(syncSourceId, rootPathArray[1], rootPathArray[2],
				rootPathArray[3], crtTm);
	}

	/**
	 * バインダーIDを取得する
	 * 
	 * @param syncSourceId
	 *            同期ソースID
	 * @param libraryPathName
	 *            ライブラリー名
	 * @param cabinetPathName
	 *            キャビネット名
	 * @param path
	 *            バインダーパス
	 * @param crtTm
	 *            登録日時（書き出さずに一時ファイルにしている場合はDate型の情報をtoStringしたもの）
	 * @return バインダーID
	 */
	public String getBinderId(String syncSourceId, String libraryPathName,
			String cabinetPathName, String path, Date crtTm) {
		// Any empty part returns null without touching the database.
		String binderId = null;
		if (TextUtils.isEmpty(syncSourceId) || TextUtils.isEmpty(libraryPathName)
				|| TextUtils.isEmpty(cabinetPathName)
				|| TextUtils.isEmpty(path)) {
			return binderId;
		}
		BinderInfo binderInfo = new BinderInfo();
		try {
			db = this.openDatabase();
			// Rebuilds the id chain of registration: md5(md5(md5(source + library) + cabinet) +
			// path + time), which equals md5(cabinetId + path + time) with the ids from
			// upsertLibrary and upsertCabinet. crtTm must not be null, and its toString form is
			// what gets hashed.
			binderInfo = binder.getBinderByBinderId(db, CommonUtil
					.md5(CommonUtil.md5(CommonUtil.md5(syncSourceId
							+ libraryPathName) + cabinetPathName)
							+ path + crtTm.toString()));
		} catch (Raku2Exception e) {
			MyLog.e(TAG, "BinderId Read Error1.", e);
		}
		return binderInfo.getBinderId();
	}

	/**
	 * バインダーIDを取得する
	 * 
	 * @param syncSourceId
	 *            同期ソースID
	 * @param libraryPathName
	 *            ライブラリー名
	 * @param cabinetPathName
	 *            キャビネット名
	 * @param path
	 *            バインダーパス
	 * @param crtTm
	 *            登録日時
	 * @return バインダーID
	 */
	public String getBinderId(String syncSourceId, String libraryPathName,
			String cabinetPathName, String path, String crtTm) {
		// Same chain as the Date overload, but crtTm is appended exactly as given, so it must
		// match the creation-time text hashed in upsertBinder; PC binders hash the receive time in
		// milliseconds instead.
		String binderId = null;
		if (TextUtils.isEmpty(syncSourceId) || TextUtils.isEmpty(libraryPathName)
				|| TextUtils.isEmpty(cabinetPathName)
				|| TextUtils.isEmpty(path)) {
			return binderId;
		}
		BinderInfo binderInfo = new BinderInfo();
		try {
			db = this.openDatabase();
			binderInfo = binder.getBinderByBinderId(db, 
					CommonUtil.md5(CommonUtil.md5(CommonUtil.md5(syncSourceId + libraryPathName) + cabinetPathName) + path + crtTm));
		} catch (Raku2Exception e) {
			MyLog.e(TAG, "BinderId Read Error2.", e);
		}
		return binderInfo.getBinderId();
	}

	/**
	 * 未送信バインダーリストを取得する
	 * 
	 * @return 未送信バインダーリスト
	 */
	public List<String> getUnSyncBinderIdList() {
		// Only the binder ids are kept from the send records; an error leaves the list empty.
		List<String> binderIdList = new ArrayList<String>();
		List<PcSendBinderInfo> pcSendBinderList;
		try {
			db = this.openDatabase();
			pcSendBinderList = binder.getPcSendBinder(db);
			for (int i = 0; i < pcSendBinderList.size(); i++) {
				binderIdList.add((pcSendBinderList.get(i))
						.getBinderId());
			}
		} catch (Raku2Exception e) {
			MyLog.e(TAG, "UnSyncBinderId Read Error.", e);
		}
		return binderIdList;
	}

	/**
	 * 未送信メモリストを取得する
	 * 
	 * @return 未送信メモリスト
	 */
	public List<String> getUnSyncMemoIdList() {
		List<String> memoIdList = new ArrayList<String>();
		try {
			db = this.openDatabase();
			// An error keeps the empty list created above.
			memoIdList = memo.getPcSendMemo(db);
		} catch (Raku2Exception e) {
			MyLog.e(TAG, "UnSyncMemoId Read Error.", e);
		}
		return memoIdList;
	}

	/**
	 * ストレージを削除する（同期ソース管理）
	 * 
	 * @param syncSourceId
	 *            同期ソースID
	 * @throws Raku2Exception
	 */
	public void deleteSyncSource(String syncSourceId) throws Raku2Exception {
		// An empty id is a no-op rather than an error.
		if (TextUtils.isEmpty(syncSourceId)) {
			return;
		}
		try {
			try {
				db = this.openDatabase();
				db.beginTransaction();
				syncSource.deleteSyncSourceBySyncroSourceId(db, syncSourceId);
				db.setTransactionSuccessful();
			} catch (Raku2Exception e) {
				MyLog.e(TAG, "SyncSource Delete Error.", e);
				throw e;
			} finally {
				// endTransaction without setTransactionSuccessful rolls the delete back, so a
				// thrown Raku2Exception leaves the row in place.
				db.endTransaction();
			}
		} catch (SQLiteException e) {
			MyLog.e(TAG, "SyncSource Delete Error.", e);
			throw e;
		} catch (NullPointerException e) {
			MyLog.e(TAG, "SyncSource Delete Error.", e);
			throw e;
		}
	}

	/**
	 * 全データを削除する
	 * DB上限超過（DB_EXCEEDED_MAX_SIZE）エラーの場合 ファイルを削除してからDBを開き直して再度削除する
	 * 
	 * @return 再削除に失敗した場合false、それ以外はtrue
	 */
	public boolean deleteAllStorage() {
		// Clears every table and the storage, memo, cached memo and external cache folders. When
		// the first try hits DB_EXCEEDED_MAX_SIZE, it frees the folders first and repeats the
		// table deletes on a newly opened database.
		boolean bRtn = true;
		// Local root paths shadow the static fields, so this method does not change the paths
		// other operations use.
		String rootPath = CommonUtil.getRootPath(context);
		String storagePathRoot = rootPath
				+ CommonUtil.makeFolderName(context,
						"/files/Documents/Storages");
		// Parent of the external files dir; left empty when the platform returns null, and then
		// the cache folder is skipped.
		String ExternalFilesDir = "";
		File mExternalFilesDir = context.getExternalFilesDir(null);
		if (mExternalFilesDir != null) {
			ExternalFilesDir = mExternalFilesDir.getParent();
		}else{
			MyLog.e(TAG, "deleteAllStorage ExternalFilesDir is null in deleteAllStorage");
		}
		try {
			try {
				db = this.openDatabase();
				db.beginTransaction();
				// All nine table deletes share one transaction, so any failure rolls every table
				// back.
				cabinet.deleteAllCabinet(db);
				library.deleteAllLibrary(db);
				binder.deleteAllBinder(db);
				page.deleteAllPage(db);
				contEx.deleteAllContEx(db);
				binderMemo.deleteAllBinderMemo(db);
				annotation.deleteAllAnnotation(db);
				syncSource.deleteSyncSourceAll(db);
				memo.deleteAllMemo(db);
				
				if (new File(storagePathRoot).exists()) {
					FileUtil.remove(new File(storagePathRoot));
				}
				// メモフォルダの削除
				if (new File(rootPath + CommonUtil.makeFolderName(context, "/files/Documents/Memos")).exists()) {
					FileUtil.remove(new File(rootPath
							+ CommonUtil.makeFolderName(context, "/files/Documents/Memos")));
				}
				// キャッシュメモフォルダの削除
				if (new File(rootPath + CommonUtil.makeFolderName(context, "/files/Documents/Caches/Memos")).exists()) {
					FileUtil.remove(new File(rootPath
							+ CommonUtil.makeFolderName(context, "/files/Documents/Caches/Memos")));
				}
				//cache以下フォルダ削除
				if(ExternalFilesDir != ""){
					if (new File(ExternalFilesDir + CommonUtil.makeFolderName(context, "/cache")).exists()) {
						FileUtil.remove(new File(ExternalFilesDir
								+ CommonUtil.makeFolderName(context, "/cache")));
					}
				}
				db.setTransactionSuccessful();
			} catch (Raku2Exception e) {
				// Only the size error gets a second try; any other Raku2Exception ends with false.
				if (e.getErrorCode().equals(
						Raku2Error.DB_EXCEEDED_MAX_SIZE)) {
					// Ends the failed transaction, rolling it back, before the folders are deleted
					// to free space.
					db.endTransaction();
					if (new File(storagePathRoot).exists()) {
						FileUtil.remove(new File(storagePathRoot));
					}
					// メモフォルダの削除
					if (new File(rootPath
							+ CommonUtil.makeFolderName(context, "/files/Documents/Memos")).exists()) {
						FileUtil.remove(new File(rootPath
								+ CommonUtil.makeFolderName(context, "/files/Documents/Memos")));
					}
					// キャッシュメモフォルダの削除
					if (new File(rootPath
							+ CommonUtil.makeFolderName(context, "/files/Documents/Caches/Memos")).exists()) {
						FileUtil.remove(new File(rootPath
								+ CommonUtil.makeFolderName(context, "/files/Documents/Caches/Memos")));
					}
					//cache以下フォルダ削除
					if(ExternalFilesDir != ""){
						if (new File(ExternalFilesDir + CommonUtil.makeFolderName(context, "/cache")).exists()) {
							FileUtil.remove(new File(ExternalFilesDir
									+ CommonUtil.makeFolderName(context, "/cache")));
						}
					}
					// The reopened handle is stored in the db field, so the outer finally ends
					// this second transaction and not the first.
					db = this.openDatabase();
					db.beginTransaction();
					try {
						cabinet.deleteAllCabinet(db);
						library.deleteAllLibrary(db);
						binder.deleteAllBinder(db);
						page.deleteAllPage(db);
						contEx.deleteAllContEx(db);
						binderMemo.deleteAllBinderMemo(db);
						annotation.deleteAllAnnotation(db);
						syncSource.deleteSyncSourceAll(db);
						memo.deleteAllMemo(db);
						db.setTransactionSuccessful();
						bRtn = true;
					} catch (Raku2Exception e1) {
						// The original exception e is the one logged, not e1 from the retry.
						MyLog.e(TAG, "All Delete Error.", e);
						bRtn = false;
					} 
				} else {
					MyLog.e(TAG, "All Delete Error.", e);
					bRtn = false;
				}
			} finally {
				// Ends whichever transaction db holds now: the first one on the normal path, the
				// retry's one after a size error.
				db.endTransaction();
			}
		} catch (SQLiteException e) {
			MyLog.e(TAG, "deleteAllStorage Error.", e);
			throw e;
		} catch (NullPointerException e) {
			MyLog.e(TAG, "deleteAllStorage Error.", e);
			throw e;
		}
		return bRtn;
	}

	/**
	 * 入力されたバインダーパスワードが正しいかどうかの情報を取得する
	 * 
	 * @param binderId
	 *            バインダーID
	 * @param inputPassword
	 *            入力パスワード
	 * @return パスワードが一致する場合はtrue、一致しない場合はfalse
	 */
	public boolean isCorrectPassword(String binderId, String inputPassword) {
		// Returns false for empty input, a read error or an unknown binder. A binder with no
		// stored password accepts any non-empty input. Otherwise the MD5 of the input must equal
		// the stored value, which binderUnzip saves as the MD5 of the decrypted password.
		boolean bResult = false;
		if (TextUtils.isEmpty(inputPassword) || TextUtils.isEmpty(binderId)) {
			return bResult;
		}
		BinderInfo binderInfo = new BinderInfo();
		try {
			db = this.openDatabase();
			binderInfo = binder.getBinderByBinderId(db, binderId);
		} catch (Raku2Exception e) {
			MyLog.e(TAG, "BinderId Read Error1.", e);
			return bResult;
		}
		if (TextUtils.isEmpty(binderInfo.getBinderId())) {
			bResult = false;
		} else {
			if (TextUtils.isEmpty(binderInfo.getPassword())) {
				bResult = true;
			} else {
				if (CommonUtil.md5(inputPassword).equals(binderInfo.getPassword())) {
					bResult = true;
				}
			}
		}
		return bResult;
	}

  /**
   * 受信者へバインダー情報を送信する必要があるか否かの情報を取得する
   *
   * @return 送信する必要がある場合はtrue、ない場合はfalse
   */
  public boolean isSendBinder() {
    // True when at least one binder has a send record.
    List<String> binderIdList = getUnSyncBinderIdList();
    if (binderIdList.size() > 0) {
      return true;
    } else {
      return false;
    }
  }

	/**
	 * 受信者へメモ情報を送信する必要があるか否かの情報を取得する
	 * 
	 * @return 送信する必要がある場合はtrue、ない場合はfalse
	 */
	public boolean isSendMemo() {
		// True when at least one memo is still unsent.
		List<String> memoIdList = getUnSyncMemoIdList();
		if (memoIdList.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * バインダー情報を受信者へ送信する
	 * 
	 * @return 送信ファイルパス、送信情報
	 */
	public SendFileInfo sendBinder() {
		// A new SendFileInfo per call; createBinderXml writes its over flag through the field.
		sendFileInfo = new SendFileInfo();
		List<String> binderIdList = getUnSyncBinderIdList();
		// Hashed id that createBinderXml puts in each binder XML.
		deviceId = CommonUtil.md5(CommonUtil.getDeviceId(context));
		final String FUNC_NAME = "sendBinder";
		MyLog.performanceStart(TAG, FUNC_NAME, "");
		if (listener != null) {
			progress = startProgress;
			listener.progressChange((int) progress);
		}
		String sendBinderPathRoot;
		try {
			// Any Throwable while resolving the cache root ends the send with an error result.
			sendBinderPathRoot = CommonUtil
					.getRootPathCache(context, true)
					+ "/send/rk_binderData";
		} catch (Throwable e) {
			MyLog.e(TAG, "sendBinderPathRoot Error.", e);
			sendFileInfo.setError(true);
			return sendFileInfo;
		}
		// Removes the folder and zip left by an earlier send so old files are not packed again.
		FileUtil.remove(new File(sendBinderPathRoot));
		FileUtil.remove(new File(sendBinderPathRoot + ".zip"));
		// Nothing to send is reported as error plus noData, so callers can tell it apart from a
		// failure.
		if (binderIdList.size() == 0) {
			sendFileInfo.setError(true);
			sendFileInfo.setNoData(true);
			return sendFileInfo;
		} else {
			MyLog.performanceStart(TAG, FUNC_NAME, "createXml");
			try {
				// A false result stops the send; a thrown exception only flags the error and still
				// zips whatever XML was written.
				if (!createBinderXml(binderIdList)) {
					sendFileInfo.setError(true);
					return sendFileInfo;
				}
			} catch (Raku2Exception e) {
				MyLog.e(TAG, "XML Write Error.", e);
				sendFileInfo.setError(true);
			}
			MyLog.performanceEnd(TAG, FUNC_NAME, "createXml");
			MyLog.performanceStart(TAG, FUNC_NAME, "zip");
			// The zip step fills progress from 50 by 50 steps, finishing at 100.
			ZipFileArchiverZip zip = ZipFileArchiverZip.getInstance();
			zip.setProgressChangeListener(listener);
			zip.setInterval((int) interval50);
			zip.setStartProgress((int) interval50);
			String path = null;
			try {
				path = zip.zip(sendBinderPathRoot);
			} catch (Raku2Exception e) {
				MyLog.e(TAG, "ZIP compress Error.", e);
				sendFileInfo.setError(true);
			}
			sendFileInfo.setPath(path);
			MyLog.performanceEnd(TAG, FUNC_NAME, "zip");
			// The working folder is deleted only when a zip path came back; on failure it stays
			// until the next send clears it.
			if (!TextUtils.isEmpty(path)) {
				FileUtil.remove(new File(sendBinderPathRoot));
			}
			MyLog.performanceEnd(TAG, FUNC_NAME, "");
			return sendFileInfo;
		}

	}

	/**
	 * メモ情報を受信者へ送信する
	 * 
	 * @return 送信ファイルパス、送信情報
	 */
	public SendFileInfo sendMemo() {
		sendFileInfo = new SendFileInfo();
		// Same layout as sendBinder, but each memo folder is copied whole instead of being rebuilt
		// as XML.
		List<String> memoIdList = getUnSyncMemoIdList();
		deviceId = CommonUtil.md5(CommonUtil.getDeviceId(context));
		final String FUNC_NAME = "sendMemo";
		MyLog.performanceStart(TAG, FUNC_NAME, "");
		if (listener != null) {
			progress = startProgress;
			listener.progressChange((int) progress);
		}
		String path = null;
		String rootPath = null;
		String sendMemoPathRoot = null;
		try {
			rootPath = CommonUtil.getRootPathCache(
					context, true);
			sendMemoPathRoot = rootPath + "/send/rk_memoData";
		} catch (Throwable e) {
			MyLog.e(TAG, "sendMemoPathRoot Error.", e);
			sendFileInfo.setError(true);
			return sendFileInfo;
		}
		FileUtil.remove(new File(sendMemoPathRoot));
		FileUtil.remove(new File(sendMemoPathRoot + ".zip"));
		if (memoIdList.size() == 0) {
			sendFileInfo.setError(true);
			sendFileInfo.setNoData(true);
			return sendFileInfo;
		} else {
			MyLog.performanceStart(TAG, FUNC_NAME, "copy xml");
			String srcPath;
			StatFs cacheFile = null;
			long dirSize = 0;
			long directorySize = 0;
			// Adds memo folders one by one until the size cap or free space runs out.
			for (int i = 0; i < memoIdList.size(); i++) {
				srcPath = MemoAccessor.getMemoFilePath(context, Definition.EnumDirectory.ROOT,
						memoIdList.get(i));
				dirSize = FileUtil.getDirSize(srcPath);
				// Empty memo folders are skipped without adding to size or progress.
				if(dirSize==0){
					// サイズ0のメモはスキップする
					continue;
				}
				try {
					// Free space is read again for each memo, since every copy uses up cache
					// space.
					cacheFile = new StatFs(rootPath);
				} catch (Throwable e) {
					MyLog.e(TAG, "sendMemo StatFs Error.", e);
					sendFileInfo.setError(true);
					return sendFileInfo;
				}
				// 送信データの上限(1.5GB)と空き容量を確認
				if ((directorySize + dirSize > Definition.MAX_COMPRESS_SIZE)
						|| (directorySize + dirSize + XML_SIZE > (long) cacheFile
								.getAvailableBlocks()
								* cacheFile.getBlockSize())) {
					sendFileInfo.setOver(true);
					if (listener != null) {
						progress = interval50;
						listener.progressChange((int) progress);
					}
					break;
				}
				try {
					copy(srcPath,
							sendMemoPathRoot
									+ "/"
									+ String.format("memo%04d", i + 1),
							memoIdList.get(i));
					// Only memos actually copied count toward the size total.
					directorySize = directorySize + dirSize;
					if (listener != null) {
						// Each memo adds 50/n; skipped memos add nothing, so progress can stay
						// below 50 when the zip starts.
						progress = progress + (interval50 / memoIdList.size());
						listener.progressChange((int) progress);
					}
				} catch (Raku2Exception e) {
					MyLog.e(TAG, "Sendfile Copy Error.", e);
					sendFileInfo.setError(true);
					return sendFileInfo;
				}
			}
			MyLog.performanceEnd(TAG, FUNC_NAME, "copy xml");
			MyLog.performanceStart(TAG, FUNC_NAME, "zip");
			ZipFileArchiverZip zip = ZipFileArchiverZip.getInstance();
			zip.setProgressChangeListener(listener);
			zip.setInterval((int) interval50);
			// The zip continues from wherever the copy loop left progress.
			zip.setStartProgress((int) progress);
			try {
				path = zip.zip(sendMemoPathRoot);
			} catch (Raku2Exception e) {
				MyLog.e(TAG, "Zip compress Error.", e);
				sendFileInfo.setError(true);
			}
			MyLog.performanceEnd(TAG, FUNC_NAME, "zip");
			if (!TextUtils.isEmpty(path)) {
				FileUtil.remove(new File(sendMemoPathRoot));
			}
			sendFileInfo.setPath(path);
			MyLog.performanceEnd(TAG, FUNC_NAME, "");
			return sendFileInfo;
		}
	}

	/**
	 * ファイル・フォルダをコピーする（フォルダ階層構造ごとコピー）
	 * 
	 * @param srcPath
	 *            コピー元パス
	 * @param destPath
	 *            コピー先パス
	 * @param memoId
	 *            メモID
	 * @throws Raku2Exception
	 */
	private static void copy(String srcPath, String destPath, String memoId)
			throws Raku2Exception {
		// コピー元フォルダ
		File dir = new File(srcPath);

		// コピー先フォルダ
		File newdir = new File(destPath);
		// Creates the whole destination path, including parents, before any file is written.
		if (!newdir.exists()) {
			newdir.mkdirs();
		}

		// 配下のファイル・フォルダリストを取得
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			// ファイル・フォルダの種類をチェック
			if (files[i].isFile()) {
				// ファイルの場合は上書きでコピー
				String filesgetName = files[i].getName();
				// Destination names go through chgExtOpenFile, while source names are compared
				// against chgExtCloseFile forms, so on-disk names differ from copied names.
				String filesgetName_chg = CommonUtil.chgExtOpenFile(context, filesgetName);
				String memoid_chg = CommonUtil.chgExtCloseFile(context, memoId + ".jpg");
				String memoxml_chg = CommonUtil.chgExtCloseFile(context, "rk_memo.xml");
				// メモIDと同じ名前のファイルはコピーしない。
				if (filesgetName.equals(memoid_chg)) {
					continue;
				}
				// rk_memo.xmlの場合はdeviceIdを置換して作成
				if (filesgetName.equals(memoxml_chg)) {
					FileInputStream infile = null;
					FileOutputStream outfile = null;
					try {
						 infile = new
						 FileInputStream(files[i].getAbsolutePath());
						 outfile = new FileOutputStream(new
						 File(destPath+"/"+filesgetName_chg));
						 //コピー処理
						 byte data[] = new byte[infile.available()];
						 infile.read(data);
						 String str = new String(data);
						 str = str.replaceAll("###deviceId####", deviceId);
						 byte resourcesByte[] = str.getBytes();
						 outfile.write(resourcesByte);
						 // Closed here on success; closeStream in finally covers the exception
						 // path, and closing again has no effect.
						 infile.close();
						 outfile.close();
					} catch (IOException e1) {
						throw new Raku2Exception(e1, Raku2Exception.Raku2Error.FILE_WRITE_ERROR);
					} finally {
						closeStream(infile);
						closeStream(outfile);
					}
				} else {
					try {
						// All other files are copied byte for byte under the converted name.
						FileUtil.copy(files[i].getAbsolutePath(), destPath
								+ "/" + filesgetName_chg);
					} catch (IOException e) {
						throw new Raku2Exception(e,
								Raku2Exception.Raku2Error.FILE_WRITE_ERROR);
					}
				}
			} else {
				// フォルダの場合は再帰的にサブフォルダ・ファイルをコピー
				copy(files[i].getAbsolutePath(), destPath + "/"
						+ files[i].getName(), memoId);
			}
		}
	}

	/**
	 * バインダーXMLを作成する
	 * 
	 * @param binderIdList
	 * @return 成功時true、パスまたは空き容量の取得に失敗した場合false
	 * @throws Raku2Exception
	 */
	private boolean createBinderXml(List<String> binderIdList)
			throws Raku2Exception {
		// Writes one XML per binder id into the send folder until the folder reaches
		// MAX_COMPRESS_SIZE or free space runs short.
		boolean notify = false;
		long directorySize = 0;
		long fileSize = 0;
		if (listener != null) {
			notify = true;
		}
		String xmlPath;
		String rootPath;
		String sendBinderPathRoot;
		try {
			rootPath = CommonUtil.getRootPathCache(
					context, true);
			// Must match the path sendBinder zips, or the XML lands where nothing reads it.
			sendBinderPathRoot = rootPath + "/send/rk_binderData";
		} catch (Throwable e) {
			MyLog.e(TAG, "sendBinderPathRoot Error.", e);
			return false;
		}
		StatFs cacheFile = null;
		for (int i = 0; i < binderIdList.size(); i++) {
			try {
				// Free space is read again for each binder, as each written XML uses it up.
				cacheFile = new StatFs(rootPath);
			} catch (Throwable e) {
				MyLog.e(TAG, "createBinderXml StatFs Error.", e);
				return false;
			}
			// 送信フォルダの上限(1.5GB)と空き容量を確認
			if ((FileUtil.getDirSize(sendBinderPathRoot) < Definition.MAX_COMPRESS_SIZE)
					&& (directorySize + XML_SIZE <= (long) cacheFile
							.getAvailableBlocks()
							* cacheFile.getBlockSize())) {
				// Index i + 1 is used even for binders that produce no file, so file numbers can
				// have gaps.
				xmlPath = new StringBuffer(sendBinderPathRoot).append("/")
						.append(SEND_BINDER_XML_NAME_H).append(
								String.format("%04d", i + 1)).append(
								SEND_BINDER_XML_NAME_T).toString();
				BinderEditData binderEditData = getBinderEditDataByTable(binderIdList
						.get(i));
				// Binders with nothing to send come back without an id and produce no file, but
				// still advance progress.
				if (!TextUtils.isEmpty(binderEditData.getBinderInfoId())) {
					File file = new File(xmlPath);
					File fileDirs = file.getParentFile();
					if (!fileDirs.exists()) {
						fileDirs.mkdirs();
					}
					BinderDataWriter.write(file, binderEditData);
					fileSize = file.length();
					directorySize = directorySize + fileSize;
				}
				if (notify) {
					progress = progress + (interval50 / binderIdList.size());
					listener.progressChange((int) progress);
				}
			} else {
				// Stops early; the caller learns of the cut-off only through the over flag, since
				// true is still returned.
				sendFileInfo.setOver(true);
				if (notify) {
					progress = interval50;
					listener.progressChange((int) progress);
				}
				break;
			}
		}

		return true;
	}

	/**
	 * バインダーXMLのデータを作成する
	 * 
	 * @param binderId
	 * @return バインダーXML（rk_binder.xml）情報
	 * @throws Raku2Exception
	 */
	private BinderEditData getBinderEditDataByTable(String binderId)
			throws Raku2Exception {
		BinderEditData binderEditData = new BinderEditData();
		// Returns an empty object, without an id, in every case where there is nothing to send;
		// createBinderXml uses the missing id as its skip signal.
		if (TextUtils.isEmpty(binderId)) {
			return binderEditData;
		}
		db = this.openDatabase();
		// Skipped when the binder has neither memo rows nor annotation rows.
		if (binderMemo.countBinderMemoByBinderId(db, binderId) == 0
				&& annotation.countAnnotationByBinderId(db, binderId) == 0) {
			return binderEditData;
		}

		BinderInfo binderInfo = binder
				.getBinderByBinderId(db, binderId);
		if (TextUtils.isEmpty(binderInfo.getBinderId())) {
			return binderEditData;
		}

		// page here is the table helper field; the local page variable declared further down
		// shadows it only from that point on.
		List<PcSendPageInfo> pageInfoList = page.getPageByBinderId(
				db, binderId);
		if (pageInfoList.size() == 0) {
			return binderEditData;
		}

		CabinetInfo cabinetInfo = cabinet.getCabinetByCabinetId(
				db, binderInfo.getCabinetId());

		LibraryInfo libraryInfo = library.getLibraryByLibraryId(db,
				binderInfo.getLibraryId());

		SyncSourceInfo syncSourceInfo = syncSource.getSyncSourceBySyncroSourceId(db,
				binderInfo.getSyncroId());

		// Fixed format values written into every outgoing binder XML.
		binderEditData.setDataformatVersion("1");
		binderEditData.setDataformatPatch("1");
		binderEditData.setApplicationId(context.getPackageName());
		binderEditData.setApplicationVersion(context.getText(R.string.version)
				.toString());
		binderEditData.setDeviceId(deviceId);
		// Null text fields are written as empty strings so the writer never sees null.
		binderEditData
				.setBinderInfoKey(binderInfo.getOriginalBinderId() == null ? ""
						: binderInfo.getOriginalBinderId());
		binderEditData.setBinderInfoId(binderId);
		binderEditData
				.setBinderInfoStorageName(syncSourceInfo.getStorageName() == null ? ""
						: syncSourceInfo.getPCStorageName());
		binderEditData
				.setBinderInfoLibraryName(libraryInfo.getLibraryName() == null ? ""
						: libraryInfo.getLibraryName());
		binderEditData
				.setBinderInfoCabinetName(cabinetInfo.getCabinetName() == null ? ""
						: cabinetInfo.getCabinetName());
		binderEditData
				.setBinderInfoBinderName(binderInfo.getBinderName() == null ? ""
						: binderInfo.getBinderName());

		PcSendPageInfo pageInfo;
		BinderDataPage page;
		// Only pages that carry annotations or memo text are included.
		for (int i = 0; i < pageInfoList.size(); i++) {
			pageInfo = pageInfoList.get(i);
			if (pageInfo.isAnn() == true
					|| !TextUtils.isEmpty(pageInfo.getMemoText())) {
				page = new BinderDataPage();
				// The stored rect string is parsed back into numbers; its width and height fill
				// both the size fields and the rect fields.
				RectData rectData = new RectData(pageInfo.getPageRect());
				page.setNum(pageInfo.getPageNum());
				page.setSizeWidth((int) rectData.getWidth());
				page.setSizeHeight((int) rectData.getHeight());
				page.setRectX((int) rectData.getX());
				page.setRectY((int) rectData.getY());
				page.setRectWidth((int) rectData.getWidth());
				page.setRectHeight((int) rectData.getHeight());
				if (!TextUtils.isEmpty(pageInfo.getMemoText())) {
					page.setComment(pageInfo.getMemoText());
				}
				if (pageInfo.isAnn() == true) {
					// Still the table helper field here, since the local BinderDataPageAnn named
					// annotation is declared only a few lines below.
					List<AnnotationInfo> annotationList = annotation
							.getSendAnnotationByPageId(db,
									pageInfo.getPageId());
					if (annotationList.size() > 0) {
						AnnotationInfo annotationData;
						BinderDataPageAnn annotation;
						for (int j = 0; j < annotationList.size(); j++) {
							annotation = new BinderDataPageAnn();
							annotationData = annotationList.get(j);
							RectData annotationRectData = new RectData(
									annotationData.getAnnotationRect());
							// The annotation number fills both the id and the num fields.
							annotation.setId(annotationData
									.getAnnotationNumber());
							annotation.setBkColor(annotationData.getBkColor());
							annotation
									.setNum(annotationData.getAnnotationNumber());
							annotation.setRectX(annotationRectData.getX());
							annotation.setRectY(annotationRectData.getY());
							annotation.setRectWidth(annotationRectData
									.getWidth());
							annotation.setRectHeight(annotationRectData
									.getHeight());
							annotation.setType(annotationData
									.getAnnotationType());
							annotation.setZOrder(annotationData.getZOrder());
							page.addAnn(annotation);
						}
					}
				}
				binderEditData.addPage(page);
			}
		}
		return binderEditData;
	}

	/**
	 * 進捗通知リスナーをセットする
	 * 
	 * @param p
	 */
	public void setProgressChangeListener(ProgressChangeListener p) {
		// The listener is used by every send and receive and handed to the zip and unzip helpers;
		// null turns progress reporting off.
		listener = p;
	}

	/**
	 * バインダーを受信登録する
	 * 
	 * @param zipFilePath
	 *            バインダーZIPファイルのパス
	 * @param syncroClassId
	 *            同期クラスID
	 * @param strings
	 *            同期ソースIDの計算に必要なデータ
	 * @return バインダーID（エラーの場合はnull）
	 * @throws Raku2Exception
	 */
	public String receiveBinder(String zipFilePath, int syncroClassId, String... strings)
			throws Raku2Exception{
		final String FUNC_NAME = "receiveBinder";
		MyLog.performanceStart(TAG, FUNC_NAME, "");
		// 共通ルートパスの設定
		rootPath = CommonUtil.getRootPath(context);
		storagePathRoot = rootPath
				+ CommonUtil.makeFolderName(context,
						"/files/Documents/Storages");
		String binderId = null;
		String path = null;
		// Clears parse results from any earlier receive.
		binderData = new BinderReceiveData();
		pageData = new PageReceiveData();
		// A cancel is for the receive it reaches; one that came after the last receive ended is dropped.
		isReceiveCancel = false;
		try {
			// A null path means the zip or one of its parts was missing or rejected, and
			// registration is skipped.
			path = binderUnzip(zipFilePath);
			if (path != null && !isReceiveCancel) {
				binderId = registBinder(syncroClassId, path, strings);
			}
		} catch (Raku2Exception e) {
			// Any failure clears the cancel flag and deletes the extracted folder. Only
			// out-of-space and bad password format reach the caller; all other errors are logged
			// and return null.
			isReceiveCancel = false;
			if (!TextUtils.isEmpty(path) && new File(path).exists()) {
				FileUtil.remove(new File(path));
			}
			//容量不足/パスワード書式不正時のみ例外を投げる
			if(e.getErrorCode().equals(Raku2Error.EXCEEDED_MAX_SIZE) ||
					e.getErrorCode().equals(Raku2Error.PASSWORD_WRONG_FORMAT)){
				throw e;
			}else{
				MyLog.e(TAG, "BinderData Unzip-Parse Error.", e);
			}
			return binderId;
		}
		// The extracted folder is only a staging area; the data lives under storagePathRoot once
		// registered.
		if (path != null) {
			FileUtil.remove(new File(path));
		}
		// On cancel, the backup "bk_<id>" folder, if present, replaces the new binder folder,
		// matching the rows that registBinder rolled back.
		if (isReceiveCancel) {
			if (new File(new StringBuilder(storagePathRoot).append("/bk_")
					.append(binderId).toString()).exists()) {
				FileUtil.remove(new File(new StringBuilder(storagePathRoot)
						.append("/").append(binderId).toString()));
				new File(new StringBuilder(storagePathRoot).append("/bk_")
						.append(binderId).toString()).renameTo(new File(
						new StringBuilder(storagePathRoot).append("/").append(
								binderId).toString()));
			}
			isReceiveCancel = false;
		} else {
			// After a finished receive the backup of the replaced binder is no longer needed.
			FileUtil.remove(new File(new StringBuilder(storagePathRoot).append(
					"/bk_").append(binderId).toString()));
		}
		MyLog.performanceEnd(TAG, FUNC_NAME, "");
		return binderId;
	}

	/*
	 * バインダー受信に必要なディスクサイズがあるか確認する
	 */
	private boolean isAvailableDisk(File file) {

		// StatFs needs an existing path, so the storage folder is created before it is measured.
		File storageDir = new File(storagePathRoot);// アプリ用領域ストレージがあるか
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}

		// Measures the volume holding the zip, where extraction happens.
		StatFs cacheFile = new StatFs(file.getAbsolutePath());
		/*
		 * 解凍用のストレージとバインダー保存用のストレージを取得して、以下の条件に従うこと。 「解凍用の領域」＝ ZIPファイルサイズ*2 +
		 * XMLサイズ(1MB) 「保存用の領域」＝保存オプションが0の場合はZIPファイルサイズ + XMLサイズ(1MB)、 それ以外はZIPファイルサイズ*3 +
		 * XMLサイズ(1MB)
		 */

		// 解凍用の領域
		if ((long) cacheFile.getAvailableBlocks() * cacheFile.getBlockSize() < file
				.length() * 2 + XML_SIZE) {
			return false;
		}

		// 保存用の領域
		StatFs storageFile = new StatFs(storagePathRoot);
		if (PreferenceAccessor.getInstance(context).getInfo().getSaveOption() == Definition.STORAGE_INTERNAL) {
			if (((long) storageFile.getAvailableBlocks() * storageFile
					.getBlockSize() < file.length() + XML_SIZE)) {
				return false;
			}
		} else {
			if (((long) storageFile.getAvailableBlocks() * storageFile
					.getBlockSize() < file.length() * 3 + XML_SIZE)) {
				return false;
			}
		}

		return true;
	}

	/*
	 * バインダーZIPファイルを展開する
	 */
	private String binderUnzip(String zipFilePath) throws Raku2Exception {

		final String FUNC_NAME = "binderUnzip";
		MyLog.performanceStart(TAG, FUNC_NAME, "");

		// 展開先パス
		String path = zipFilePath
				.substring(0, zipFilePath.lastIndexOf("."));
		// Clears any folder left from an earlier extraction of the same zip.
		FileUtil.remove(new File(path));

		// zipファイル
		File zipFile = new File(zipFilePath);
		// zipファイルが存在しない場合
		if (!zipFile.exists()) {
			MyLog.e(TAG, "Zipfile is not found.");
			return null;
		}

		// 解凍用・保存用の空き容量を確認
		if (!isAvailableDisk(zipFile)) {
			MyLog.e(TAG, "No space for unzip/regist.");
			throw new Raku2Exception(
					Raku2Error.EXCEEDED_MAX_SIZE);
		}

		// Stored in the field so receiveCancel can stop it mid-extraction.
		unzip = new ZipFileArchiverUnzip();
		unzip.setProgressChangeListener(listener);
		if (listener != null) {
			progress = startProgress;
			listener.progressChange((int) progress);
		}
		try {
			unzip.setStartProgress((int) startProgress);
			unzip.prepare(zipFile, null);
			// The outer zip has no password; a non-zero result is treated as failure.
			if (unzip.unzip(path) != 0) {
				unzip = null;
				return null;
			}
			if (listener != null) {
				progress = interval25;
				listener.progressChange((int) progress);
			}
			String binderXmlPath = path + "/" + BINDER_XML;
			if (!new File(binderXmlPath).exists()) {
				// バインダー定義ファイルが存在しない
				MyLog.e(TAG, "binderXml is not found.");
				FileUtil.remove(new File(path));
				unzip = null;
				return null;
			}

			// Cancel is checked between steps; an unzip already running is stopped through
			// unzip.cancel instead.
			if (isReceiveCancel) {
				FileUtil.remove(new File(path));
				unzip = null;
				return null;
			}

			MyLog.performanceStart(TAG, FUNC_NAME, "binder_parse");
			BinderDataParser binderdata = new BinderDataParser("file://"
					+ binderXmlPath);
			binderData = binderdata.parse();
			MyLog.performanceEnd(TAG, FUNC_NAME, "binder_parse");
			String password = null;
			// An encrypted password is decrypted with RSADecrypter built from the eight values
			// CommonUtil.getParam returns, checked for format, and saved as its MD5 for
			// isCorrectPassword. The plain text is kept only to open the inner zip.
			if (!TextUtils.isEmpty(binderData.getPswd())) {
				MyLog.performanceStart(TAG, FUNC_NAME, "page_password");
				// パスワードを復号
				String[] param = CommonUtil.getParam();
				RSADecrypter decrypter = new RSADecrypter(param[0], param[1],
						param[2], param[3], param[4], param[5], param[6], param[7]);
				password = decrypter
						.decrypt(binderData.getPswd());
				// パスワード書式チェック
				if (!CommonUtil.checkCharacterFormat(password)) {
					MyLog.e(TAG, "Password is wrong format.");
					FileUtil.remove(new File(path));
					unzip = null;
					// Removes the extracted folder before throwing; receiveBinder passes this code
					// on to its caller.
					throw new Raku2Exception(Raku2Error.PASSWORD_WRONG_FORMAT);
				}
				binderData.setPswd(CommonUtil.md5(password));
				MyLog.performanceEnd(TAG, FUNC_NAME, "page_password");
			}

			// The page data is a second zip, BDR_DATA.zip, extracted into a BDR_DATA folder beside
			// it.
			String pagePath = path + "/" + BINDER_FOLDER;
			File pageZipFile = new File(pagePath + ".zip");
			if (!pageZipFile.exists()) {
				MyLog.e(TAG, "PageZipfile is not found.");
				FileUtil.remove(new File(path));
				unzip = null;
				return null;
			}

			MyLog.performanceStart(TAG, FUNC_NAME, "page_unzip");
			unzip.prepare(pageZipFile, password);
			// Continues the progress from the 25 reached after the outer unzip.
			unzip.setStartProgress((int) progress);
			int iRtn = unzip.unzip(pagePath);
			if (iRtn != 0) {
				FileUtil.remove(new File(path));
				unzip = null;
				return null;
			}
			MyLog.performanceEnd(TAG, FUNC_NAME, "page_unzip");

			// ページ定義ファイル
			String binderPageXmlPath = pagePath + "/" + PAGE_XML;
			if (!new File(binderPageXmlPath).exists()) {
				MyLog.e(TAG, "pageXml is not found.");
				FileUtil.remove(new File(path));
				unzip = null;
				return null;
			}

			if (isReceiveCancel) {
				FileUtil.remove(new File(path));
				unzip = null;
				return null;
			}

			MyLog.performanceStart(TAG, FUNC_NAME, "page_parse");
			// A local name equal to the field, so the result is stored through this.pageData.
			PageDataParser pageData = new PageDataParser("file://"
					+ binderPageXmlPath);
			this.pageData = pageData.parse();
			if (listener != null) {
				progress = interval50;
				listener.progressChange((int) progress);
			}
			MyLog.performanceEnd(TAG, FUNC_NAME, "page_parse");

			MyLog.performanceEnd(TAG, FUNC_NAME, "");
		} catch (ZipException e1) {
			MyLog.e(TAG, "Receive Zipfile Uncompress Error.", e1);
			unzip = null;
			throw new Raku2Exception(e1,
					Raku2Error.ZIP_UNCOMPRESS_ERROR);
		}
		unzip = null;

		return path;
	}

	/*
	 * 展開したバインダーを同期ソース・ライブラリ・キャビネット・バインダー・ページの順に登録する
	 */
	private String registBinder(int syncroClassId, String path, String... strings) {
		// Writes sync source, library, cabinet, binder and pages inside one transaction that
		// commits only after the last page. Any early return or error rolls everything back,
		// including the deletion of an older copy made in upsertBinder.
		String binderId = null;

		final String FUNC_NAME = "registBinder";
		MyLog.performanceStart(TAG, FUNC_NAME, "");
		try {
			try {
				db = this.openDatabase();
				db.beginTransaction();
				String syncroSourceId = null;
				// PC receives need the sync id and storage name, and create or update the source
				// from the binder XML's storage path. Other classes require the source to exist
				// already, as upsertSyncSouceByDB or upsertSyncSouceBySS register it.
				if (syncroClassId == Definition.ISyncroClassId.PC) {
					if (strings.length < 2){
						// Returning inside the try still runs the finally, so the uncommitted
						// transaction is rolled back.
						return null;
					}
					syncroSourceId = upsertSyncSourceByPC(strings[0], strings[1],
							binderData.getStoragePath(), binderData.getStoragePathName());
				} else {
					String syncSourceId = changeMd5(syncroClassId, strings);
					if (TextUtils.isEmpty(syncSourceId)) {
						MyLog.e(TAG, "SyncSourceId Changed MD5 Error.");
						return null;
					}
					syncroSourceId = syncSource.getSyncSourceBySyncroSourceId(db,
							syncSourceId).getSyncroSourceId();
				}
				if (syncroSourceId == null) {
					return null;
				}
				String libraryId = null;
				// Cancel is checked before each upsert, so a cancel stops registration at the next
				// step.
				if (!isReceiveCancel) {
					libraryId = upsertLibrary(syncroClassId, syncroSourceId, binderData.getLibraryPath(), binderData.getLibraryPathName());
				} else {
					return null;
				}
				String cabinetId = null;
				if (!isReceiveCancel) {
					cabinetId = upsertCabinet(syncroSourceId, libraryId, binderData.getCabinetPath(), binderData.getCabinetPathName());
				} else {
					return null;
				}
				if (!isReceiveCancel) {
					MyLog.performanceStart(TAG, FUNC_NAME, "upsertBinder");
					binderId = upsertBinder(syncroClassId, syncroSourceId, libraryId, cabinetId, path);
				} else {
					return null;
				}
				MyLog.performanceStart(TAG, FUNC_NAME, "upsertPage");
				// Counters restart so chapter and section numbers are per binder.
				chapter = 0;
				section = 0;
				int len = pageData.getPages().size();
				for (int i = 0; i < len; i++) {
					// A cancel during the page loop puts the backup folder back and returns null,
					// so the rolled-back rows and the folders match again.
					if (isReceiveCancel) {
						if (new File(new StringBuilder(storagePathRoot).append(
								"/bk_").append(binderId).toString()).exists()) {
							FileUtil.remove(new File(new StringBuilder(storagePathRoot)
									.append("/").append(binderId).toString()));
							new File(new StringBuilder(storagePathRoot).append(
									"/bk_").append(binderId).toString())
									.renameTo(new File(new StringBuilder(storagePathRoot)
											.append("/").append(binderId).toString()));
						}
						return null;
					}
					upsertPage(syncroSourceId, libraryId, cabinetId, binderId,
							pageData.getPages().get(i), path);
					if (listener != null) {
						// Pages share the upper 50 progress points evenly, ending near 100.
						progress = progress + (interval50 / len);
						listener.progressChange((int) progress);
					}
				}
				db.setTransactionSuccessful();
			} catch (Raku2Exception e) {
				MyLog.e(TAG, "BinderData Resist Error.", e);
				if (new File(new StringBuilder(storagePathRoot).append("/bk_")
						.append(binderId).toString()).exists()) {
					FileUtil.remove(new File(new StringBuilder(storagePathRoot)
							.append("/").append(binderId).toString()));
					new File(new StringBuilder(storagePathRoot).append("/bk_")
							.append(binderId).toString())
							.renameTo(new File(new StringBuilder(
									storagePathRoot).append("/").append(
											binderId).toString()));
				}
				binderId = null;
			} finally {
				db.endTransaction();
			}
		} catch (SQLiteException e) {
			MyLog.e(TAG, "BinderData Resist Error.", e);
			if (new File(new StringBuilder(storagePathRoot).append("/bk_")
					.append(binderId).toString()).exists()) {
				FileUtil.remove(new File(new StringBuilder(storagePathRoot)
						.append("/").append(binderId).toString()));
				new File(new StringBuilder(storagePathRoot).append("/bk_")
						.append(binderId).toString())
						.renameTo(new File(new StringBuilder(storagePathRoot)
								.append("/").append(binderId).toString()));
			}
			binderId = null;
		} catch (NullPointerException e) {
			MyLog.e(TAG, "BinderData Resist Error.", e);
			if (new File(new StringBuilder(storagePathRoot).append("/bk_")
					.append(binderId).toString()).exists()) {
				FileUtil.remove(new File(new StringBuilder(storagePathRoot)
						.append("/").append(binderId).toString()));
				new File(new StringBuilder(storagePathRoot).append("/bk_")
						.append(binderId).toString())
						.renameTo(new File(new StringBuilder(storagePathRoot)
								.append("/").append(binderId).toString()));
			}
			binderId = null;
		}
		MyLog.performanceEnd(TAG, FUNC_NAME, "");
		return binderId;
	}

	/**
	 * 受信者からの返信情報を登録する
	 * 
	 * @param path
	 *            返信データZIPファイルパス
	 * @throws Raku2Exception
	 */
	public void receiveResponse(String path) throws Raku2Exception {
		// Extracts a response zip, parses rk_response.xml, marks the listed memos and binders as
		// sent, then rebuilds the comparison key.
		unzip = new ZipFileArchiverUnzip();
		unzip.setProgressChangeListener(listener);

		final String FUNC_NAME = "receiveResponse";
		// 共通ルートパスの設定
		rootPath = CommonUtil.getRootPath(context);
		storagePathRoot = rootPath
				+ CommonUtil.makeFolderName(context,
						"/files/Documents/Storages");
		MyLog.performanceStart(TAG, FUNC_NAME, "unzip");
		String truePath = null;
		if (listener != null) {
			progress = startProgress;
			listener.progressChange((int) progress);
		}
		try {
			try {
				// A ZipException ends quietly, but the finally below still deletes the files;
				// out-of-space errors from responseUnzip reach the caller.
				truePath = responseUnzip(path);
			} catch (ZipException e1) {
				MyLog.e(TAG, "Unzip error.");
				unzip = null;
				return;
			}

			MyLog.performanceEnd(TAG, FUNC_NAME, "unzip");
			if (TextUtils.isEmpty(truePath)) {
				unzip = null;
				return;
			}
			if (listener != null) {
				progress = interval20;
				listener.progressChange((int) progress);
			}
			ResponseData responseData;
			MyLog.performanceStart(TAG, FUNC_NAME, "parse");
			try {
				ResponseDataParser responseDataParser = new ResponseDataParser(
						"file://" + truePath + "/rk_response.xml");
				responseData = responseDataParser.parse();
			} catch (Exception e) {
				MyLog.e(TAG, "Parse error.");
				// 解析失敗
				unzip = null;
				return;
			}
			MyLog.performanceEnd(TAG, FUNC_NAME, "parse");
			if (listener != null) {
				progress = interval40;
				listener.progressChange((int) progress);
			}
			MyLog.performanceStart(TAG, FUNC_NAME, "regist");
			// Memo marks add up to 60 points from 40, then binder marks add more, and progress is
			// then set to 100.
			if (responseData.getMemos().size() > 0) {
				responseParseMemo(responseData);
			}
			if (responseData.getBinders().size() > 0) {
				responseParseBinder(responseData);
				if (listener != null) {
					progress = interval;
					listener.progressChange((int) progress);
				}
			}
			
			// データ比較用キーを作成
			dataComparisonlib.createdataComparisonKey(context);
			
			MyLog.performanceEnd(TAG, FUNC_NAME, "regist");
		} finally {
			// Runs on every exit, so neither the extracted folder nor the zip is left behind.
			if (!TextUtils.isEmpty(truePath) && new File(truePath).exists()) {
				FileUtil.remove(new File(truePath));
			}
			if (!TextUtils.isEmpty(path) && new File(path).exists()) {
				FileUtil.remove(new File(path));
			}
			unzip = null;
		}
	}

	private String responseUnzip(String tempFile) throws Raku2Exception,
			ZipException {
		// zipを解凍する
		String path = tempFile.substring(0, tempFile
				.lastIndexOf("."));
		File file = new File(tempFile);
		// The volume holding the zip needs at least the zip's size free, e.g. 5 MB for a 5 MB zip.
		StatFs cacheFile = new StatFs(tempFile);
		if ((long) cacheFile.getAvailableBlocks()
				* cacheFile.getBlockSize() < file.length()) {
			MyLog.e(TAG, "No space for unzip.");
			throw new Raku2Exception(Raku2Error.EXCEEDED_MAX_SIZE);
		}

		File storageDir = new File(storagePathRoot);// アプリ用領域ストレージがあるか
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}
		// Storage needs only the 1 MiB reserve, since a response holds marks rather than page
		// data.
		StatFs storageFile = new StatFs(storagePathRoot);
		if ((long) storageFile.getAvailableBlocks()
				* storageFile.getBlockSize() < XML_SIZE) {
			MyLog.e(TAG, "No space for regist.");
			throw new Raku2Exception(Raku2Error.EXCEEDED_MAX_SIZE);
		}
		unzip.prepare(file, null);
		// The unzip result code is not checked; a missing XML shows up as a parse failure in
		// receiveResponse.
		unzip.unzip(path);
		// The zip is removed right after extraction; the finally in receiveResponse handles the
		// failure paths.
		file.delete();
		return path;
	}

	private void responseParseMemo(ResponseData responseData)
			throws Raku2Exception {
		// Only "success" entries are used, and an empty action counts as "mark". For (success,
		// mark), (success, empty) and (failure, mark), the first two ids are marked.
		String action;
		List<String> markList = new ArrayList<String>();
		for (int i = 0; i < responseData.getMemos().size(); i++) {
			ResponseDataMemo responseDataMemo = responseData.getMemos().get(i);
			if ("success".equals(responseDataMemo
					.getResult())) {
				if (TextUtils.isEmpty(responseDataMemo.getAction())) {
					action = "mark";
				} else {
					action = responseDataMemo.getAction();
				}
				if (action.equals("mark")) {
					markList.add(responseDataMemo.getId());
				}
			}
		}
		// All marks are written in one transaction by updateMemoMark, and only when there is at
		// least one.
		if (markList.size() > 0) {
			updateMemoMark(markList);
		}
	}

	private void responseParseBinder(ResponseData responseData)
			throws Raku2Exception {
		// Same rules as the memo version, applied to binder entries.
		String action;
		List<String> markList = new ArrayList<String>();
		for (int i = 0; i < responseData.getBinders().size(); i++) {
			ResponseDataBinder responseDataBinder = responseData.getBinders()
					.get(i);
			if ("success".equals(responseDataBinder
					.getResult())) {
				if (TextUtils.isEmpty(responseDataBinder.getAction())) {
					action = "mark";
				} else {
					action = responseDataBinder.getAction();
				}
				if (action.equals("mark")) {
					markList.add(responseDataBinder.getId());
				}
			}
		}
		if (markList.size() > 0) {
			updateBinderMark(markList);
		}
	}

	/**
	 * DB形式の同期ソースを登録する
	 * 
	 * @param syncroId
	 * @param path
	 * @param storageName
	 * @param accToken
	 * @param accSecret
	 */
	public String upsertSyncSouceByDB(String syncroId, String path,
			String storageName, String accToken, String accSecret) {
		// The id is md5 of the class prefix plus syncroId plus path, the same value
		// getSyncroSourceId looks up later.
		String syncSourceId = changeMd5(Definition.ISyncroClassId.DROPBOX, syncroId, path);
		if (syncSourceId == null) {
			return null;
		}

		SyncSourceInfo syncSourceInfo = new SyncSourceInfo();
		syncSourceInfo.setSyncroClassId(Definition.ISyncroClassId.DROPBOX);
		syncSourceInfo.setSyncroSourceId(syncSourceId);
		syncSourceInfo.setSyncroId(syncroId);
		syncSourceInfo.setStorageName(storageName);
		syncSourceInfo.setAccessToken(accToken);
		syncSourceInfo.setAccessTokenSecret(accSecret);
		syncSourceInfo.setRootPath(path);
		// Root path and path both get the given path.
		syncSourceInfo.setPath(path);
		
		// 同期ソース登録
		try {
			// Raku2Exceptions are only logged, so the id is returned even when nothing was stored.
			upsertSyncSource(syncSourceInfo);
		} catch (Raku2Exception e) {
			MyLog.e(TAG, "SyncSourceData Upsert Error.", e);
		}
		return syncSourceInfo.getSyncroSourceId();
	}

	/**
	 * SS形式の同期ソースを登録する
	 * 
	 * @param syncroId
	 * @param path
	 * @param storageName
	 * @param sharedUserId
	 * @param sharedUserName
	 * @param password
	 */
	public String upsertSyncSouceBySS(String syncroId, String path,
			String storageName, String sharedUserId, String sharedUserName,
			String password) {
		String syncSourceId = changeMd5(Definition.ISyncroClassId.SUGARSYNC, syncroId, path);
		if (syncSourceId == null) {
			return null;
		}

		SyncSourceInfo syncSourceInfo = new SyncSourceInfo();
		syncSourceInfo.setSyncroClassId(Definition.ISyncroClassId.SUGARSYNC);
		syncSourceInfo.setSyncroSourceId(syncSourceId);
		syncSourceInfo.setSyncroId(syncroId);
		syncSourceInfo.setStorageName(storageName);
		syncSourceInfo.setRootPath(path);
		// A null sharedUserId marks this account as owner; otherwise it is a guest and the shared
		// user fields are filled.
		if (sharedUserId == null) {
			syncSourceInfo.setSharedEnable(Definition.ISharedEnable.OWNER);
		} else {
			syncSourceInfo.setSharedEnable(Definition.ISharedEnable.GUEST);
			syncSourceInfo.setSharedUserId(sharedUserId);
			syncSourceInfo.setSharedUserName(sharedUserName);
		}
		syncSourceInfo.setPath(path);
		syncSourceInfo.setPassword(password);

		// 同期ソース登録
		try {
			upsertSyncSource(syncSourceInfo);
		} catch (Raku2Exception e) {
			MyLog.e(TAG, "SyncSource Upsert Error.", e);
		}
		return syncSourceInfo.getSyncroSourceId();
	}

	/*
	 * PC向け同期ソースを登録する
	 */
	private String upsertSyncSourceByPC(String syncroId, String storageName,
			String path, String storagePathName) throws Raku2Exception {
		// The id hashes syncroId with the binder XML's storage path, so each storage path of one
		// PC becomes its own source.
		String syncSourceId = changeMd5(Definition.ISyncroClassId.PC, syncroId, path);
		if (syncSourceId == null) {
			MyLog.e(TAG, "SyncSourceId Changed MD5 Error.");
			return null;
		}

		SyncSourceInfo syncSourceInfo = new SyncSourceInfo();
		syncSourceInfo.setSyncroClassId(Definition.ISyncroClassId.PC);
		syncSourceInfo.setSyncroSourceId(syncSourceId);
		syncSourceInfo.setSyncroId(syncroId);
		syncSourceInfo.setStorageName(storageName);
		syncSourceInfo.setPath(path);
		syncSourceInfo.setPCStorageName(storagePathName);

		// Uses the field db inside registBinder's open transaction, with no transaction of its
		// own, so a later rollback undoes this too.
		SyncSourceInfo localSyncSourceInfo = syncSource
				.getSyncSourceBySyncroSourceId(db, syncSourceInfo
						.getSyncroSourceId());
		if (TextUtils.isEmpty(localSyncSourceInfo.getSyncroSourceId())) {
			syncSource.insertSyncSource(db, syncSourceInfo);
		} else {
			syncSource.updateSyncSource(db, syncSourceInfo, syncSourceInfo
					.getSyncroClassId());
		}

		return syncSourceInfo.getSyncroSourceId();
	}

	/**
	 * 同期ソースを登録する
	 * 
	 * @param syncSourceInfo
	 * @throws Raku2Exception
	 */
	private void upsertSyncSource(SyncSourceInfo syncSourceInfo)
			throws Raku2Exception {
		// Opens its own transaction; a Raku2Exception from the lookup or write skips the commit
		// and propagates after rollback.
		if (TextUtils.isEmpty(syncSourceInfo.getSyncroSourceId())) {
			return;
		}
		try {
			db = this.openDatabase();
			db.beginTransaction();
			try {
				SyncSourceInfo localsyncSourceInfo = syncSource.getSyncSourceBySyncroSourceId(db, syncSourceInfo.getSyncroSourceId());
				if (TextUtils.isEmpty(localsyncSourceInfo.getSyncroSourceId())) {
					syncSource.insertSyncSource(db, syncSourceInfo);
				} else {
					syncSource.updateSyncSource(db, syncSourceInfo, syncSourceInfo.getSyncroClassId());
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (SQLiteException e) {
			MyLog.e(TAG, "upsertSyncSource Error.", e);
			throw e;
		} catch (NullPointerException e) {
			MyLog.e(TAG, "upsertSyncSource Error.", e);
			throw e;
		}
	}

	/**
	 * ページを登録する
	 */
	private String upsertPage(String syncroId, String libraryId,
			String cabinetId, String binderId,
			PageReceivePage recievePage, String path) throws Raku2Exception {
		// The page id hashes the binder id with the page's own id, so page ids are unique per
		// binder.
		String pageId = CommonUtil.md5(binderId
				+ recievePage.getID());

		int indexDisp = 0;
		int indexDispPgNum = 0;
		int indexType = 0;
		int indexIconType = 0;

		// Only the first index entry of the page updates the counters, and only when it is
		// displayed: a chapter entry adds one chapter and resets section, any other entry adds one
		// section. Entries chapter, section, section, chapter give (1,0), (1,1), (1,2), (2,0).
		if (recievePage.getConts().size() > 0
				&& recievePage.getConts().get(0).getDisp() == Definition.IContDisp.TRUE) {
			indexDisp = recievePage.getConts().get(0).getDisp();

			if (recievePage.getConts().get(0).getType() == Definition.IContType.CHAPTER) {
				chapter++;
				section = 0;
			} else {
				section++;
			}
		}
		// Page number, type and icon come from the first entry even when it is not displayed;
		// indexDisp then stays 0.
		if (recievePage.getConts().size() > 0) {
			indexDispPgNum = recievePage.getConts().get(0).getDispPgNum();
			indexType = recievePage.getConts().get(0).getType();
			indexIconType = recievePage.getConts().get(0).getIcon();
		}

		String pageRect = new RectData(recievePage.getRectX(), recievePage
				.getRectY(), recievePage.getRectWidth(), recievePage
				.getRectHeight()).getStrRect();
		String jpegFileName = null;
		// Only the first part's image is used as the page image.
		if (recievePage.getParts().size() > 0) {
			jpegFileName = recievePage.getParts().get(0).getImgName();
		}

		int isIndex = 0;
		if (recievePage.isIndex() == true) {
			isIndex = 1;
		}
		PageInfo pageInfo = new PageInfo(syncroId, libraryId, cabinetId,
				binderId, pageId, recievePage.getNum(), recievePage.getType(),
				recievePage.getCaption(), indexDisp, indexDispPgNum, indexType,
				chapter, section, indexIconType, recievePage.getOcrTxtText(),
				jpegFileName, recievePage.getUnreadIsUnread(), recievePage
						.getUnreadDate(), null, pageRect, isIndex);

		// The row is inserted before the image copy; if the copy fails, the thrown exception rolls
		// the insert back with the rest of registBinder.
		page.insertPage(db, pageInfo);

		// Creates the PAGES folder under the binder folder that upsertBinder made.
		FileUtil.makeDirectory(new StringBuffer(storagePathRoot)
				.append("/").append(binderId).toString(), "PAGES");
		try {
			// ファイル拡張子を変換
			String jpegFileName_chg = CommonUtil.chgExtCloseFile(context, jpegFileName);
			String srcPagesDir = new StringBuffer(path).append("/").append(
					BINDER_FOLDER).append("/").append(PAGES_FOLDER).toString();
			String destPagesDir = new StringBuffer(storagePathRoot).append("/")
					.append(binderId).append("/").append(PAGES_FOLDER)
					.toString();
			String srcFile = srcPagesDir + "/" + jpegFileName;
			String destFile = destPagesDir + "/" + jpegFileName_chg;
			// Rejects image names from the XML that would resolve outside the source or
			// destination PAGES folder, such as names with "../"; the IOException becomes
			// FILE_WRITE_ERROR.
			checkInsideFolder(srcPagesDir, srcFile);
			checkInsideFolder(destPagesDir, destFile);
			FileUtil.copy(srcFile, destFile);
		} catch (IOException e) {
			MyLog.e(TAG, "File Copy Error.", e);
			throw new Raku2Exception(e,
					Raku2Error.FILE_WRITE_ERROR);
		}

		PageReceivePageContInfo pageEX;
		List<PageReceivePageContInfo> contInfoEXList = recievePage
				.getContInfo();
		int indexEXID;
		String exCaption = null;
		// Each extra entry is stored as its own contEx row under the same page id and keeps
		// advancing the chapter and section counters in list order.
		for (int i = 0; i < contInfoEXList.size(); i++) {
			indexEXID = contInfoEXList.get(i).getID();
			pageEX = contInfoEXList.get(i);
			exCaption = pageEX.getCaptionEx();
			indexDispPgNum = contInfoEXList.get(i).getDispPgNum();
			indexType = contInfoEXList.get(i).getType();
			indexDisp = contInfoEXList.get(i).getDisp();
			if (indexDisp == Definition.IContDisp.TRUE) {
				if (contInfoEXList.get(i).getType() == Definition.IContType.CHAPTER) {
					chapter++;
					section = 0;
				} else {
					section++;
				}
			}
			indexIconType = contInfoEXList.get(i).getIcon();

			PageInfo pageInfoEX = new PageInfo(syncroId, libraryId, cabinetId,
					binderId, pageId, recievePage.getNum(), recievePage
							.getType(), exCaption, indexDisp, indexDispPgNum,
					indexType, chapter, section, indexIconType, null, null, 0,
					null, null, null, 0);

			contEx.insertContEx(db, pageInfoEX, indexEXID);
		}

		return pageId;
	}

	/**
	 * バインダー登録を行う
	 */
	private String upsertBinder(int syncroClassId, String syncroId, String libraryId,
			String cabinetId, String path) throws Raku2Exception {
		// 既に存在する場合は既存データを削除し、フォルダをバックアップ名に変更
		String binderId = null;
		// PC binder ids hash the current time, so each PC receive gets a new id. Other classes
		// hash the creation time from the XML, so receiving the same binder again finds and
		// replaces the earlier one.
		if (syncroClassId == Definition.ISyncroClassId.PC) {
			binderId = CommonUtil.md5(cabinetId + binderData.getPath() + new Date().getTime());
		} else {
			binderId = CommonUtil.md5(cabinetId + binderData.getPath() + binderData.getCrtTm());
		}
		BinderInfo binderInfo = binder.getBinderByBinderId(db, binderId);
		boolean isBackup = false;
		// For a replacement, the old rows are deleted inside the open transaction and the old
		// folder is renamed to "bk_<id>"; isBackup records whether the rename worked, so later
		// failures know whether to restore it.
		if (binderInfo.getBinderId() != null) {
			// 既存データ削除
			page.deletePageByBinderId(db, binderId);
			contEx.deleteContExByBinderId(db, binderId);
			binderMemo.deleteBinderMemoByBinderId(db, binderId);
			annotation.deleteAnnotationByBinderId(db, binderId);
			binder.deleteBinderByBinderId(db, binderId);
			isBackup = new File(storagePathRoot + "/" + binderId).renameTo(
					new File(storagePathRoot + "/bk_" + binderId));
		}

		String title = null;
		// Title entry 1, with entry 2 appended after " - " when present, e.g. "A" and "B" give "A
		// - B"; with no entry 1 the title stays null.
		if (binderData.getTitlesTitle().get(1) != null) {
			title = binderData.getTitlesTitleText(1);
			if (binderData.getTitlesTitle().get(2) != null) {
				title = title + " - "
						+ binderData.getTitlesTitleText(2);
			}
		}

		// Saved relative to the storage root as binderId/name; the copy below uses the converted
		// file name.
		String thumbnailName = binderId
				+ "/"
				+ binderData.getThumbnailName();

		// ストレージパス名がない場合はbdrInfoVersionにmonitorを入れる
		if(binderData.getStoragePathName() == null){
			binderData.setBdrInfoVersion("monitor");
		}
		// バインダー情報登録
		try {
			// Creation and update times are parsed from the XML text; the stored hashed password
			// and page count come from the two parse results.
			BinderInfo binderInfo1 = new BinderInfo(syncroId, libraryId,
					cabinetId, binderId, title, binderData.getDefType(),
					binderData.getBdrInfoVersion(), CommonUtil.parseDate(binderData.getCrtTm())
							.getTime(), CommonUtil.parseDate(
					binderData.getUpdTm()).getTime(), new Date().getTime(),
					binderData.getPath(), binderData.getPswd(), pageData
							.getBdrInfoPageNum(), binderData
							.getMaxPg(), binderData.getDirect(),
					thumbnailName, 0, binderData.getPosX(),
					binderData.getPosY(), binderData.getSyncID(), 1);

			binder.insertBinder(db, binderInfo1);
		} catch (Raku2Exception e) {
			// A failed insert puts the backup folder back before rethrowing, so the old files
			// match the rolled-back rows.
			if (isBackup) {
				FileUtil.remove(new File(storagePathRoot + "/" + binderId));
				new File(storagePathRoot + "/bk_" + binderId)
						.renameTo(new File(storagePathRoot + "/"
								+ binderId));
			}
			throw e;
		}
		FileUtil.makeDirectory(storagePathRoot, binderId);

		// ファイルコピー
		try {
			// ファイル拡張子を変換
			String thumbnailName_chg = new StringBuffer(path).append("/")
					.append(BINDER_FOLDER).append("/").append(
							binderData.getThumbnailName())
					.toString();
			String getThumbnailName_chg = CommonUtil.chgExtCloseFile(context,
					binderData.getThumbnailName());
			// The thumbnail is optional; a missing file is skipped without error.
			if (new File(thumbnailName_chg).exists()) {
				String destThumbnail = new StringBuffer(
						storagePathRoot).append("/").append(binderId).append(
						"/").append(getThumbnailName_chg).toString();
				// Both ends of the copy must stay inside their binder folders, so a thumbnail name
				// with path parts is refused.
				checkInsideFolder(new StringBuffer(path).append("/")
						.append(BINDER_FOLDER).toString(), thumbnailName_chg);
				checkInsideFolder(new StringBuffer(storagePathRoot)
						.append("/").append(binderId).toString(), destThumbnail);
				FileUtil.copy(thumbnailName_chg, destThumbnail);
			}
		} catch (IOException e) {
			MyLog.e(TAG, "File Copy Error.", e);
			if (isBackup) {
				FileUtil.remove(new File(storagePathRoot + "/" + binderId));
				new File(storagePathRoot + "/bk_" + binderId)
						.renameTo(new File(storagePathRoot + "/"
								+ binderId));
			}
			throw new Raku2Exception(e,
					Raku2Error.FILE_WRITE_ERROR);
		}

		return binderId;
	}

	/*
	 * ストリームを閉じる
	 */
	private static void closeStream(Closeable c) {
		// Null streams are ignored and close errors are only logged, so cleanup never throws.
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				MyLog.e(TAG, "Stream Close Error.", e);
			}
		}
	}

	/*
	 * ファイルパスが指定フォルダ配下にあるか確認する
	 */
	private static void checkInsideFolder(String baseDir, String target)
			throws IOException {
		// Canonical paths resolve ".." and symlinks before comparing. With base /s/PAGES, target
		// /s/PAGES/../x.jpg becomes /s/x.jpg and is rejected; the added separator also rejects the
		// base itself and siblings such as /s/PAGES2.
		String basePath = new File(baseDir).getCanonicalPath();
		String targetPath = new File(target).getCanonicalPath();
		if (!targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Invalid file name: " + target);
		}
	}

	// キャビネット登録
	private String upsertCabinet(String syncroId, String libraryId,
			String path, String pathName) throws Raku2Exception {
		// The id is md5(libraryId + path); an existing cabinet is only renamed, with a new update
		// time, when a non-null name differs.
		String cabinetId = CommonUtil.md5(libraryId + path);
		CabinetInfo cabinetInfo = cabinet.getCabinetByCabinetId(db, cabinetId);
		if (cabinetInfo.getCabinetId() == null) {
			// 新規登録
			cabinetInfo = new CabinetInfo(syncroId, libraryId, cabinetId, pathName,
					new Date().getTime(), new Date().getTime(), path, "", 0);
			cabinet.insertCabinet(db, cabinetInfo);
		} else {
			if (pathName != null && !pathName.equals(cabinetInfo.getCabinetName())) {
				// キャビネット名の変更
				cabinetInfo.setCabinetName(pathName);
				cabinetInfo.setUpdateDateTime(new Date());
				cabinet.updateCabinet(db, cabinetInfo, cabinetId);
			}
		}
		return cabinetId;
	}

	// ライブラリ登録
	private String upsertLibrary(int syncroClassId, String syncroId, String path,
			String pathName) throws Raku2Exception {
		// The id is md5(syncroId + path), the first link of the binder id chain; a null name never
		// renames an existing library.
		String libraryId = CommonUtil.md5(syncroId + path);
		LibraryInfo libraryInfo = library.getLibraryByLibraryId(db, libraryId);
		if (libraryInfo.getLibraryId() == null) {
			// 新規登録
			libraryInfo = new LibraryInfo(syncroClassId, syncroId, libraryId, pathName,
					new Date().getTime(), new Date().getTime(), path, "", 0);
			library.insertLibrary(db, libraryInfo);
		} else {
			if (pathName != null
					&& !pathName.equals(libraryInfo.getLibraryName())) {
				libraryInfo.setLibraryName(pathName);
				libraryInfo.setUpdateDateTime(new Date());
				library.updateLibrary(db, libraryInfo, libraryId);
			}
		}
		return libraryId;
	}

	/**
	 * メモの送信済フラグを更新する
	 * 
	 * @param memoIdList
	 * @throws Raku2Exception
	 */
	private void updateMemoMark(List<String> memoIdList) throws Raku2Exception {
		// Calls updateMemoMark with false for each non-empty id in one transaction; progress adds
		// 60/n per id, e.g. three memos add 20 each, taking 40 to 100.
		if (memoIdList.size() == 0) {
			return;
		}
		try {
			try {
				db = this.openDatabase();
				db.beginTransaction();
				for (int i = 0; i < memoIdList.size(); i++) {
					if (!TextUtils.isEmpty(memoIdList.get(i))) {
						memo.updateMemoMark(db, memoIdList.get(i), false);
					}
					if (listener != null) {
						progress = progress + (interval * 0.6 / memoIdList.size());
						listener.progressChange((int) progress);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (SQLiteException e) {
			MyLog.e(TAG, "updateMemoMark Error.", e);
			throw e;
		} catch (NullPointerException e) {
			MyLog.e(TAG, "updateMemoMark Error.", e);
			throw e;
		}
	}

	/**
	 * バインダーの送信済フラグを更新する
	 * 
	 * @param binderIdList
	 * @throws Raku2Exception
	 */
	private void updateBinderMark(List<String> binderIdList)
			throws Raku2Exception {
		if (binderIdList.size() == 0) {
			return;
		}
		try {
			try {
				db = this.openDatabase();
				db.beginTransaction();
				for (int i = 0; i < binderIdList.size(); i++) {
					if (!TextUtils.isEmpty(binderIdList.get(i))) {
						// Marks both the binder's memo rows and its annotation rows, matching the
						// two tables that getBinderEditDataByTable reads.
						binderMemo.updateBinderMemoMark(db, binderIdList.get(i));
						annotation.updateAnnotation(db, binderIdList.get(i));
					}
					if (listener != null) {
						progress = progress
								+ (interval * 0.6 / binderIdList.size());
						listener.progressChange((int) progress);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (SQLiteException e) {
			MyLog.e(TAG, "updateBinderMark Error.", e);
			throw e;
		} catch (NullPointerException e) {
			MyLog.e(TAG, "updateBinderMark Error.", e);
			throw e;
		}
	}

	/**
	 * バインダー受信をキャンセルする
	 */
	public void receiveCancel() {
		// Stops a running unzip and raises the flag that binderUnzip and registBinder check
		// between steps.
		if (unzip != null) {
			unzip.cancel();
		}
		isReceiveCancel = true;
	}

	/**
	 * The next getInstance builds a new accessor; static fields such as the context, root paths
	 * and cancel flag keep their values.
	 */
	public static void clearInstance() {
		mInstance = null;
	}
}
