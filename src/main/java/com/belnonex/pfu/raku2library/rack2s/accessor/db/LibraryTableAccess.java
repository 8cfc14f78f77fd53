/*
 * Reads and writes rows of the Library table, where each row holds a library's sync class id, sync
 * id, library id, name, create and update times, path, password and sort number. Every query
 * selects rowid first, so table columns start at cursor index 1. setLibraryInfo turns a full row
 * into a LibraryInfo using the column order that create defines. Insert and update run
 * checkRequireParameter before building their statements. Each method turns SQLite failures and
 * NullPointerException into a Raku2Exception. A full database, and in the write methods a disk I/O
 * error, become DB_EXCEEDED_MAX_SIZE; other failures get an error kind for the operation. create
 * must have run before any other method is called.
 */
package com.belnonex.pfu.raku2library.rack2s.accessor.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;

import com.belnonex.pfu.raku2library.rack2s.bean.FilterItem;
import com.belnonex.pfu.raku2library.rack2s.bean.db.LibraryInfo;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception.Raku2Error;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Has no instance fields; every method takes the open database as an argument, so the caller owns
 * its lifecycle and any transaction around these calls.
 */
public class LibraryTableAccess {
	/**
	 * Used by every statement here; getLibrary also names the SyncSource table directly in its
	 * subquery.
	 */
	private static final String TABLE_NAME = "Library";

	/**
	 * The order in which create declares these columns is the order setLibraryInfo reads them
	 * after rowid, so adding or moving a column means changing both places.
	 */
	private static final String COLUMN_SYNCROCLASSID = "SyncroClassId";
	private static final String COLUMN_SYNCROID = "SyncroId";
	private static final String COLUMN_LIBRARYID = "LibraryId";
	private static final String COLUMN_LIBRARYNAME = "LibraryName";
	private static final String COLUMN_CREATEDATETIME = "CreateDateTime";
	private static final String COLUMN_UPDATEDATETIME = "UpdateDateTime";
	private static final String COLUMN_PATH = "Path";
	private static final String COLUMN_PASSWORD = "Password";
	private static final String COLUMN_SORTNO = "SortNo";

	public static void create(SQLiteDatabase db) throws Raku2Exception {
		StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TABLE ");
		buffer.append(TABLE_NAME);
		buffer.append(" (");
		buffer.append(COLUMN_SYNCROCLASSID);
		buffer.append(" INTEGER,");
		buffer.append(COLUMN_SYNCROID);
		buffer.append(" TEXT,");
		buffer.append(COLUMN_LIBRARYID);
		buffer.append(" TEXT,");
		buffer.append(COLUMN_LIBRARYNAME);
		buffer.append(" TEXT,");
		buffer.append(COLUMN_CREATEDATETIME);
		buffer.append(" LONG,");
		buffer.append(COLUMN_UPDATEDATETIME);
		buffer.append(" LONG,");
		buffer.append(COLUMN_PATH);
		buffer.append(" TEXT,");
		buffer.append(COLUMN_PASSWORD);
		buffer.append(" TEXT,");
		buffer.append(COLUMN_SORTNO);
		// The trailing comma is needed because the PRIMARY KEY table constraint follows the last
		// column definition.
		buffer.append(" INTEGER,");
		// Priteryキーの追加
		buffer.append(" PRIMARY KEY(");
		// LibraryId is the primary key, so two rows cannot share an id and a lookup by id returns
		// at most one row.
		buffer.append(COLUMN_LIBRARYID);
		buffer.append(")");
		buffer.append(");");
		try {
			db.execSQL(buffer.toString());
		} catch (SQLiteFullException e) {
			// SQLiteFullException extends SQLiteException, so it has to be caught first; Java
			// rejects a subclass catch placed after its superclass.
			throw new Raku2Exception(e, Raku2Error.DB_EXCEEDED_MAX_SIZE);
		} catch (SQLiteException e) {
			throw new Raku2Exception(e, Raku2Error.DB_CREATE_ERROR);
		} catch (NullPointerException e) {
			// A null db fails at execSQL with NullPointerException and is reported like any other
			// creation failure.
			throw new Raku2Exception(e, Raku2Error.DB_CREATE_ERROR);
		}
	}

	/**
	 * キーに合致するライブラリがDBに存在するか確認します。
	 * 
	 * @param db
	 *            データベースオブジェクト
	 * @param keys
	 *            キー
	 * @return 合致したライブラリからLibraryIdをkeyに、LibraryNameをvalueにしたHashMap。
	 * @throws Raku2Exception
	 */
	public HashMap<String, String> getExistKeys(SQLiteDatabase db, String... keys) throws Raku2Exception {
		// Maps each found LibraryId to its LibraryName; ids with no row are simply absent from the
		// map. Null or empty input returns an empty map without touching the database.
		HashMap<String, String> result = new HashMap<String, String>();
		if (keys == null || keys.length == 0) {
			return result;
		}

		// 検索条件
		StringBuffer key = new StringBuffer();
		int len = keys.length;
		for (int i = 0; i < len; i++) {
			if (i != 0) {
				key.append(" OR ");
			}
			// Each key is inlined as a quoted literal with single quotes doubled, e.g. keys {"a",
			// "it's"} give LibraryId='a' OR LibraryId='it''s';. String.valueOf turns a null
			// element into the text null. Duplicate keys add repeated OR terms, and the map keeps
			// one entry for them.
			key.append(COLUMN_LIBRARYID).append("='").append(String.valueOf(keys[i]).replace("'", "''")).append("'");
		}
		key.append(";");

		StringBuffer selectSQL = new StringBuffer();
		selectSQL.append("SELECT ");
		selectSQL.append("rowid");
		selectSQL.append(", ");
		selectSQL.append(COLUMN_LIBRARYID);
		selectSQL.append(", ");
		selectSQL.append(COLUMN_LIBRARYNAME);
		selectSQL.append(" FROM ");
		selectSQL.append(TABLE_NAME);
		selectSQL.append(" WHERE ");
		selectSQL.append(key.toString());

		Cursor cursor = null;
		try {
			// The column after rowid is LibraryId (index 1) and the next is LibraryName (index 2);
			// rowid at index 0 is not read.
			cursor = db.rawQuery(selectSQL.toString(), null);
			cursor.moveToFirst();
			// The loop runs exactly getCount times and advances after each read, so with zero rows
			// the body never runs even though moveToFirst found no row.
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				result.put(cursor.getString(1), cursor.getString(2));
				cursor.moveToNext();
			}
		} catch (SQLiteException e) {
			throw new Raku2Exception(e, Raku2Error.DB_READ_ERROR);
		} catch (NullPointerException e) {
			throw new Raku2Exception(e, Raku2Error.DB_READ_ERROR);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * LibraryIdに紐づくライブラリ情報を取得します。
	 * 
	 * @param db
	 *            データベースオブジェクト
	 * @param libraryId
	 *            ライブラリID
	 * @return ライブラリ情報
	 * @throws Raku2Exception
	 */
	public LibraryInfo getLibraryByLibraryId(SQLiteDatabase db, String libraryId) throws Raku2Exception {
		// Never returns null: an empty id or no matching row yields a default-constructed
		// LibraryInfo.
		LibraryInfo libraryInfo = new LibraryInfo();
		if (TextUtils.isEmpty(libraryId)) {
			return libraryInfo;
		}

		StringBuffer selectSQL = new StringBuffer();
		selectSQL.append("SELECT ");
		selectSQL.append("rowid");
		selectSQL.append(",");
		selectSQL.append("* FROM ");
		selectSQL.append(TABLE_NAME);
		selectSQL.append(" WHERE ");
		selectSQL.append(COLUMN_LIBRARYID);
		selectSQL.append("=");
		selectSQL.append("?");
		selectSQL.append(";");

		Cursor cursor = null;
		try {
			// The id is bound as a parameter, so its contents need no quoting.
			cursor = db.rawQuery(selectSQL.toString(), new String[] { libraryId });
			cursor.moveToFirst();
			// Only the first row is read, which covers every case because LibraryId is the primary
			// key.
			if (cursor.getCount() > 0) {
				libraryInfo = setLibraryInfo(cursor);
			}
		} catch (SQLiteException e) {
			throw new Raku2Exception(e, Raku2Error.DB_READ_ERROR);
		} catch (NullPointerException e) {
			throw new Raku2Exception(e, Raku2Error.DB_READ_ERROR);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return libraryInfo;
	}

	/**
	 * SyncroIdに紐づくライブラリ情報を取得します。
	 * 
	 * @param db
	 *            データベースオブジェクト
	 * @param syncroId
	 *            同期ソースID
	 * @param sortKey
	 *            ソートキー
	 * @return ライブラリ情報
	 * @throws Raku2Exception
	 */
	public List<LibraryInfo> getLibraryBySyncroId(SQLiteDatabase db, String syncroId, String sortKey)
			throws Raku2Exception {
		List<LibraryInfo> libraryInfoList = new ArrayList<LibraryInfo>();
		if (TextUtils.isEmpty(syncroId)) {
			return libraryInfoList;
		}

		if (TextUtils.isEmpty(sortKey)) {
			// Every row returned has this same SyncroId, so with this default the row order is
			// left to SQLite.
			sortKey = COLUMN_SYNCROID;
		}

		StringBuffer selectSQL = new StringBuffer();
		selectSQL.append("SELECT ");
		selectSQL.append("rowid");
		selectSQL.append(",");
		selectSQL.append("* FROM ");
		selectSQL.append(TABLE_NAME);
		selectSQL.append(" WHERE ");
		selectSQL.append(COLUMN_SYNCROID);
		selectSQL.append("=");
		selectSQL.append("? ORDER BY ");
		// The sort key is inserted as raw text because ORDER BY names cannot be bound parameters.
		// It must be a valid column expression, or rawQuery throws and the caller gets
		// DB_READ_ERROR.
		selectSQL.append(sortKey);
		selectSQL.append(";");

		Cursor cursor = null;
		try {
			// Only the SyncroId value is bound; the ORDER BY text was already fixed when the
			// string was built.
			cursor = db.rawQuery(selectSQL.toString(), new String[] { syncroId });
			cursor.moveToFirst();
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				libraryInfoList.add(setLibraryInfo(cursor));
				cursor.moveToNext();
			}
		} catch (SQLiteException e) {
			throw new Raku2Exception(e, Raku2Error.DB_READ_ERROR);
		} catch (NullPointerException e) {
			throw new Raku2Exception(e, Raku2Error.DB_READ_ERROR);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return libraryInfoList;
	}

	/**
	 * SyncroIdに紐づくライブラリのライブラリ名とライブラリIDをFilterItemとして取得します。
	 * 
	 * @param db
	 *            データベースオブジェクト
	 * @param syncroId
	 *            同期ソースID
	 * @return ライブラリ
	 */
	public List<FilterItem> getFilterLibraryBySyncroId(SQLiteDatabase db, String syncroId) throws Raku2Exception {
		// Builds lightweight list entries (id and name only) for one sync source, sorted by
		// LibraryName; an empty syncroId returns an empty list.
		List<FilterItem> libraryList = new ArrayList<FilterItem>();
		if (TextUtils.isEmpty(syncroId)) {
			return libraryList;
		}

		StringBuffer selectSQL = new StringBuffer();
		selectSQL.append("SELECT ");
		selectSQL.append("rowid, ");
		selectSQL.append(COLUMN_LIBRARYID);
		selectSQL.append(", ");
		selectSQL.append(COLUMN_LIBRARYNAME);
		selectSQL.append(" FROM ");
		selectSQL.append(TABLE_NAME);
		selectSQL.append(" WHERE ");
		selectSQL.append(COLUMN_SYNCROID);
		selectSQL.append("=");
		selectSQL.append("?");
		selectSQL.append(" ORDER BY ");
		selectSQL.append(COLUMN_LIBRARYNAME);
		selectSQL.append(";");

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectSQL.toString(), new String[] { syncroId });
			cursor.moveToFirst();
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				// Cursor index 1 is LibraryId and index 2 is LibraryName, because index 0 holds
				// rowid.
				libraryList.add(new FilterItem(0, cursor.getString(1), cursor.getString(2)));
				cursor.moveToNext();
			}
		} catch (SQLiteException e) {
			throw new Raku2Exception(e, Raku2Error.DB_READ_ERROR);
		} catch (NullPointerException e) {
			throw new Raku2Exception(e, Raku2Error.DB_READ_ERROR);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return libraryList;
	}

	/**
	 * パスが空の同期ソースに属するライブラリを取得します。
	 * 
	 * @param db
	 *            データベースオブジェクト
	 * @param sortKey
	 *            ソートキー
	 * @return パスが空の同期ソースに属するライブラリ
	 * @throws Raku2Exception
	 */
	public List<LibraryInfo> getLibrary(SQLiteDatabase db, String sortKey) throws Raku2Exception {
		// Without a sort key, rows are ordered by LibraryId.
		if (TextUtils.isEmpty(sortKey)) {
			sortKey = COLUMN_LIBRARYID;
		}

		List<LibraryInfo> libraryInfoList = new ArrayList<LibraryInfo>();
		StringBuffer selectSQL = new StringBuffer();
		selectSQL.append("SELECT ");
		selectSQL.append("rowid");
		selectSQL.append(",");
		selectSQL.append("* FROM ");
		selectSQL.append(TABLE_NAME);
		selectSQL.append(" WHERE ");
		selectSQL.append(COLUMN_SYNCROID);
		// The subquery matches this table's SyncroId against SyncroSourceId in SyncSource. The
		// SyncSource table must exist, or the query fails with DB_READ_ERROR.
		selectSQL.append(" in (SELECT SyncroSourceId FROM SyncSource");
		// length(NULL) is NULL rather than 0, so the ISNULL test is needed to include sources
		// whose Path is NULL as well as those whose Path is an empty string.
		selectSQL.append(" WHERE length(Path) = 0 OR Path ISNULL)");
		selectSQL.append(" ORDER BY ");
		selectSQL.append(sortKey);
		selectSQL.append(";");

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectSQL.toString(), null);
			cursor.moveToFirst();
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				libraryInfoList.add(setLibraryInfo(cursor));
				cursor.moveToNext();
			}
		} catch (SQLiteException e) {
			throw new Raku2Exception(e, Raku2Error.DB_READ_ERROR);
		} catch (NullPointerException e) {
			throw new Raku2Exception(e, Raku2Error.DB_READ_ERROR);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return libraryInfoList;
	}

	/**
	 * ライブラリを登録します。
	 * 
	 * @param db
	 *            データベースオブジェクト
	 * @param libraryInfo
	 *            ライブラリ情報
	 * @throws Raku2Exception
	 */
	public void insertLibrary(SQLiteDatabase db, LibraryInfo libraryInfo) throws Raku2Exception {
		StringBuffer updateSQL = new StringBuffer();
		try {
			// 必須項目チェック
			checkRequireParameter(libraryInfo);

			// Nine placeholders follow, one per column, bound in the same order as the column
			// list.
			updateSQL.append("INSERT INTO ");
			updateSQL.append(TABLE_NAME);
			updateSQL.append("(");
			updateSQL.append(COLUMN_SYNCROCLASSID);
			updateSQL.append(", ");
			updateSQL.append(COLUMN_SYNCROID);
			updateSQL.append(", ");
			updateSQL.append(COLUMN_LIBRARYID);
			updateSQL.append(", ");
			updateSQL.append(COLUMN_LIBRARYNAME);
			updateSQL.append(", ");
			updateSQL.append(COLUMN_CREATEDATETIME);
			updateSQL.append(", ");
			updateSQL.append(COLUMN_UPDATEDATETIME);
			updateSQL.append(", ");
			updateSQL.append(COLUMN_PATH);
			updateSQL.append(", ");
			updateSQL.append(COLUMN_PASSWORD);
			updateSQL.append(", ");
			updateSQL.append(COLUMN_SORTNO);
			updateSQL.append(")");
			updateSQL.append(" VALUES");
			updateSQL.append("(");
			updateSQL.append("?");
			updateSQL.append(",");
			updateSQL.append("?");
			updateSQL.append(",");
			updateSQL.append("?");
			updateSQL.append(",");
			updateSQL.append("?");
			updateSQL.append(",");
			updateSQL.append("?");
			updateSQL.append(",");
			updateSQL.append("?");
			updateSQL.append(",");
			updateSQL.append("?");
			updateSQL.append(",");
			updateSQL.append("?");
			updateSQL.append(",");
			updateSQL.append("?");
			updateSQL.append(");");
			// The bind array must stay in column-list order. Dates use the ToLong getters to match
			// the LONG columns. A LibraryId that already exists breaks the primary key; SQLite
			// raises an SQLiteException subclass, which is reported as DB_INSERT_ERROR.
			db.execSQL(updateSQL.toString(), new Object[] { libraryInfo.getSyncroClassId(), libraryInfo.getSyncroId(),
					libraryInfo.getLibraryId(), libraryInfo.getLibraryName(), libraryInfo.getCreateDateTimeToLong(),
					libraryInfo.getUpdateDateTimeToLong(), libraryInfo.getPath(), libraryInfo.getPassword(),
					libraryInfo.getSortNo() });
		} catch (SQLiteDiskIOException e) {
			// Disk I/O errors are reported the same way as a full database; both subclasses must
			// be caught before SQLiteException.
			throw new Raku2Exception(e, Raku2Error.DB_EXCEEDED_MAX_SIZE);
		} catch (SQLiteFullException e) {
			throw new Raku2Exception(e, Raku2Error.DB_EXCEEDED_MAX_SIZE);
		} catch (SQLiteException e) {
			throw new Raku2Exception(e, Raku2Error.DB_INSERT_ERROR);
		} catch (NullPointerException e) {
			// A null libraryInfo fails inside checkRequireParameter with NullPointerException and
			// ends up here as DB_INSERT_ERROR.
			throw new Raku2Exception(e, Raku2Error.DB_INSERT_ERROR);
		}
	}

	/**
	 * ライブラリを更新します。必須項目に不足がある場合は更新しません。
	 * 
	 * @param db
	 *            データベースオブジェクト
	 * @param libraryInfo
	 *            ライブラリ情報
	 * @param libraryId
	 *            ライブラリID
	 * @throws Raku2Exception
	 */
	public void updateLibrary(SQLiteDatabase db, LibraryInfo libraryInfo, String libraryId) throws Raku2Exception {
		// An empty target id returns silently and writes nothing.
		if (TextUtils.isEmpty(libraryId)) {
			return;
		}

		StringBuffer updateSQL = new StringBuffer();
		try {
			// Validates the new values before the statement is built, as insertLibrary does.
			checkRequireParameter(libraryInfo);

			updateSQL.append("UPDATE ");
			updateSQL.append(TABLE_NAME);
			updateSQL.append(" SET ");
			updateSQL.append(COLUMN_SYNCROCLASSID);
			updateSQL.append(" = ?, ");
			updateSQL.append(COLUMN_SYNCROID);
			updateSQL.append(" = ?, ");
			updateSQL.append(COLUMN_LIBRARYID);
			updateSQL.append(" = ?, ");
			updateSQL.append(COLUMN_LIBRARYNAME);
			updateSQL.append(" = ?, ");
			updateSQL.append(COLUMN_CREATEDATETIME);
			updateSQL.append(" = ?, ");
			updateSQL.append(COLUMN_UPDATEDATETIME);
			updateSQL.append(" = ?, ");
			updateSQL.append(COLUMN_PATH);
			updateSQL.append(" = ?, ");
			updateSQL.append(COLUMN_PASSWORD);
			updateSQL.append(" = ?, ");
			updateSQL.append(COLUMN_SORTNO);
			// The WHERE clause uses the libraryId argument, while SET writes libraryInfo's own
			// LibraryId. A different id in libraryInfo therefore changes the row's key, and fails
			// with DB_UPDATE_ERROR if that id is already taken.
			updateSQL.append(" = ? WHERE ");
			updateSQL.append(COLUMN_LIBRARYID);
			updateSQL.append(" = ?;");
			// Ten values are bound: the nine column values in SET order, then libraryId for the
			// WHERE clause. If no row matches, nothing changes and no error is raised.
			db.execSQL(updateSQL.toString(), new Object[] { libraryInfo.getSyncroClassId(), libraryInfo.getSyncroId(),
					libraryInfo.getLibraryId(), libraryInfo.getLibraryName(), libraryInfo.getCreateDateTimeToLong(),
					libraryInfo.getUpdateDateTimeToLong(), libraryInfo.getPath(), libraryInfo.getPassword(),
					libraryInfo.getSortNo(), libraryId });
		} catch (SQLiteDiskIOException e) {
			throw new Raku2Exception(e, Raku2Error.DB_EXCEEDED_MAX_SIZE);
		} catch (SQLiteFullException e) {
			throw new Raku2Exception(e, Raku2Error.DB_EXCEEDED_MAX_SIZE);
		} catch (SQLiteException e) {
			throw new Raku2Exception(e, Raku2Error.DB_UPDATE_ERROR);
		} catch (NullPointerException e) {
			throw new Raku2Exception(e, Raku2Error.DB_UPDATE_ERROR);
		}

	}

	/**
	 * LibraryIdに紐づくライブラリを削除します。
	 * 
	 * @param db
	 *            データベースオブジェクト
	 * @param libraryId
	 *            ライブラリID
	 * @throws Raku2Exception
	 */
	public void deleteLibraryByLibraryId(SQLiteDatabase db, String libraryId) throws Raku2Exception {
		// An empty id is a no-op rather than an error.
		if (TextUtils.isEmpty(libraryId)) {
			return;
		}

		StringBuffer selectSQL = new StringBuffer();
		selectSQL.append("DELETE FROM ");
		selectSQL.append(TABLE_NAME);
		selectSQL.append(" WHERE ");
		selectSQL.append(COLUMN_LIBRARYID);
		selectSQL.append("=");
		selectSQL.append("?");
		selectSQL.append(";");

		try {
			// Deleting an id that has no row changes nothing and does not throw.
			db.execSQL(selectSQL.toString(), new Object[] { libraryId });
		} catch (SQLiteDiskIOException e) {
			throw new Raku2Exception(e, Raku2Error.DB_EXCEEDED_MAX_SIZE);
		} catch (SQLiteFullException e) {
			throw new Raku2Exception(e, Raku2Error.DB_EXCEEDED_MAX_SIZE);
		} catch (SQLiteException e) {
			throw new Raku2Exception(e, Raku2Error.DB_DELETE_ERROR);
		} catch (NullPointerException e) {
			throw new Raku2Exception(e, Raku2Error.DB_DELETE_ERROR);
		}
	}

	/**
	 * SyncroIdに紐づくライブラリを削除します。
	 * 
	 * @param db
	 *            データベースオブジェクト
	 * @param syncroId
	 *            同期ソースID
	 * @throws Raku2Exception
	 */
	public void deleteLibraryBySyncroId(SQLiteDatabase db, String syncroId) throws Raku2Exception {
		// An empty syncroId is a no-op, so this never falls through to deleting every row.
		if (TextUtils.isEmpty(syncroId)) {
			return;
		}

		StringBuffer selectSQL = new StringBuffer();
		selectSQL.append("DELETE FROM ");
		selectSQL.append(TABLE_NAME);
		selectSQL.append(" WHERE ");
		selectSQL.append(COLUMN_SYNCROID);
		selectSQL.append("=");
		selectSQL.append("?");
		selectSQL.append(";");

		try {
			// Removes every library that belongs to the given sync source in a single statement.
			db.execSQL(selectSQL.toString(), new Object[] { syncroId });
		} catch (SQLiteDiskIOException e) {
			throw new Raku2Exception(e, Raku2Error.DB_EXCEEDED_MAX_SIZE);
		} catch (SQLiteFullException e) {
			throw new Raku2Exception(e, Raku2Error.DB_EXCEEDED_MAX_SIZE);
		} catch (SQLiteException e) {
			throw new Raku2Exception(e, Raku2Error.DB_DELETE_ERROR);
		} catch (NullPointerException e) {
			throw new Raku2Exception(e, Raku2Error.DB_DELETE_ERROR);
		}
	}

	/**
	 * 全ライブラリを削除します。
	 * 
	 * @param db
	 *            データベースオブジェクト
	 * @throws Raku2Exception
	 */
	public void deleteAllLibrary(SQLiteDatabase db) throws Raku2Exception {
		// Empties the table but keeps its definition, so create does not need to run again.
		StringBuffer selectSQL = new StringBuffer();
		selectSQL.append("DELETE FROM ");
		selectSQL.append(TABLE_NAME);
		selectSQL.append(";");

		try {
			db.execSQL(selectSQL.toString());
		} catch (SQLiteDiskIOException e) {
			throw new Raku2Exception(e, Raku2Error.DB_EXCEEDED_MAX_SIZE);
		} catch (SQLiteFullException e) {
			throw new Raku2Exception(e, Raku2Error.DB_EXCEEDED_MAX_SIZE);
		} catch (SQLiteException e) {
			throw new Raku2Exception(e, Raku2Error.DB_DELETE_ERROR);
		} catch (NullPointerException e) {
			throw new Raku2Exception(e, Raku2Error.DB_DELETE_ERROR);
		}
	}

	/**
	 * 必須項目がNULL,長さ0の場合にエラーとします。
	 * 
	 * @param libraryInfo
	 *            ライブラリ情報
	 * @throws Raku2Exception
	 */
	private void checkRequireParameter(LibraryInfo libraryInfo) throws Raku2Exception {
		// Only these four fields are checked; path, password, dates and sort number are written as
		// given, including null values.
		CommonUtil.checkRequiredParameter(libraryInfo.getSyncroClassId(), COLUMN_SYNCROCLASSID);
		CommonUtil.checkRequiredParameter(libraryInfo.getSyncroId(), COLUMN_SYNCROID);
		CommonUtil.checkRequiredParameter(libraryInfo.getLibraryId(), COLUMN_LIBRARYID);
		CommonUtil.checkRequiredParameter(libraryInfo.getLibraryName(), COLUMN_LIBRARYNAME);
	}

	/**
	 * カーソルからライブラリ情報を設定します。
	 * 
	 * @param cursor
	 *            読み込むカーソル
	 * @return ライブラリ情報
	 */
	private LibraryInfo setLibraryInfo(Cursor cursor) {
		// Expects a cursor from SELECT rowid,* that is positioned on a row. Index 0 is rowid, so 1
		// SyncroClassId, 2 SyncroId, 3 LibraryId, 4 LibraryName, 5 CreateDateTime, 6
		// UpdateDateTime, 7 Path, 8 Password and 9 SortNo. The three-column cursors in
		// getExistKeys and getFilterLibraryBySyncroId are never passed here.
		LibraryInfo libraryInfo = new LibraryInfo(cursor.getInt(1), cursor.getString(2), cursor.getString(3),
				cursor.getString(4), cursor.getLong(5), cursor.getLong(6), cursor.getString(7), cursor.getString(8),
				cursor.getInt(9));
		return libraryInfo;
	}

}
