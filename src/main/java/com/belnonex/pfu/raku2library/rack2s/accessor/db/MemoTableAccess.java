/*
 * Stores memo records in one SQLite table, "Memo", keyed by MemoId, and maps every SQLite or
 * null-pointer failure to a Raku2Exception with an error category. create builds the table, and
 * the other methods read, insert, update or delete rows through SQL strings that use bound
 * parameters. Read queries select rowid followed by every column, so setMemoInfo reads cursor
 * columns 1 to 9 in the order create declares them. SyncStatus links the writers to getPcSendMemo:
 * updateMemo and updateMemoMark(true) set it to 0, and getPcSendMemo lists the MemoIds whose
 * status is 0.
 */
package com.belnonex.pfu.raku2library.rack2s.accessor.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;

import com.belnonex.pfu.raku2library.rack2s.bean.db.MemoInfo;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MemoTableAccess {
	private static final String TABLE_NAME = "Memo";
	private static final String COLUMN_MEMOID = "MemoId";
	private static final String COLUMN_MEMOTYPE = "MemoType";
	private static final String COLUMN_MEMOTITLE = "MemoTitle";
	private static final String COLUMN_FILEPATH = "FilePath";
	private static final String COLUMN_CREATEDATETIME = "CreateDateTime";
	private static final String COLUMN_UPDATEDATETIME = "UpdateDatetime";
	private static final String COLUMN_SYNCSTATUS = "SyncStatus";
	private static final String COLUMN_PDFPAGECOUNT = "PdfPageCount";
	private static final String COLUMN_LASTREADPAGENUMBER = "LastReadPageNumber";
	
	/**
	 * Builds and runs CREATE TABLE with MemoId as the primary key, so a second insert with the
	 * same MemoId fails. This is the only method that is static, so it can run before any instance
	 * exists.
	 */
	public static void create(SQLiteDatabase db) throws Raku2Exception {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE ");
			sb.append(TABLE_NAME);
			sb.append(" (");
			sb.append(COLUMN_MEMOID + " TEXT,");
			sb.append(COLUMN_MEMOTYPE + " INTEGER,");
			sb.append(COLUMN_MEMOTITLE + " TEXT,");
			sb.append(COLUMN_FILEPATH + " TEXT,");
			sb.append(COLUMN_CREATEDATETIME + " LONG,");
			sb.append(COLUMN_UPDATEDATETIME + " LONG,");
			// A column left out of insertMemo takes its default here: SyncStatus 1 (not a sync
			// target), PdfPageCount 0 and LastReadPageNumber 1.
			sb.append(COLUMN_SYNCSTATUS + " INTEGER default 1,");
			sb.append(COLUMN_PDFPAGECOUNT + " INTEGER default 0,");
			sb.append(COLUMN_LASTREADPAGENUMBER + " INTEGER default 1, ");
			sb.append("PRIMARY KEY(");
			sb.append(COLUMN_MEMOID);
			sb.append("));");

			db.execSQL(sb.toString());
		} catch(SQLiteDiskIOException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
		} catch(SQLiteFullException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
		} catch(SQLiteException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_CREATE_ERROR);
		} catch(NullPointerException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_CREATE_ERROR);
		}
	}

	/**
	 * MemoId単位にMemoInfoを設定
	 * @param db
	 * @param memoId
	 * @return
	 * @throws Raku2Exception
	 */
	public MemoInfo getMemoByMemoId(SQLiteDatabase db, String memoId) throws Raku2Exception {
		// An empty or null memoId returns a MemoInfo made by the no-argument constructor, not
		// null, so callers get an object even when no lookup happens.
		MemoInfo memoInfo = new MemoInfo();
		if(TextUtils.isEmpty(memoId)) {
			return memoInfo;
		}

		Cursor c = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT rowid,* FROM ");
			sb.append(TABLE_NAME);
			sb.append(" WHERE ");
			sb.append(COLUMN_MEMOID);
			sb.append(" = ?;");
			c = db.rawQuery(sb.toString(), new String[]{ memoId });
			c.moveToFirst();
			final int LENGTH = c.getCount();
			// MemoId is the primary key, so the loop runs zero or one time. With zero rows the
			// default MemoInfo from above is returned.
			for(int i = 0; i < LENGTH; i++) {
				memoInfo = setMemoInfo(c);
				c.moveToNext();
			}
		} catch(SQLiteException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_READ_ERROR);
		} catch(NullPointerException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_READ_ERROR);
		} finally {
			if(c != null) {
				c.close();
			}
		}
		return memoInfo;
	}

	/**
	 * メモ一覧取得<br>
	 * 下記以外の場合は、更新日時の降順をデフォルトの条件とする。
	 * 0:更新日時の降順
	 * 1:タイトル順
	 * @param db
	 * @param sort
	 * @return
	 * @throws Raku2Exception
	 */
	public List<MemoInfo> getMemo(SQLiteDatabase db, int sort) throws Raku2Exception {
		// The sort code becomes an ORDER BY clause before any query runs. For example, sort 1
		// gives "SELECT rowid,* FROM Memo ORDER BY MemoTitle;".
		String strSort = checkSortKey(sort);

		ArrayList<MemoInfo> arrmiResult = new ArrayList<MemoInfo>();
		Cursor c = null;
		try {
			StringBuilder strSql = new StringBuilder();
			strSql.append("SELECT rowid,* FROM ");
			strSql.append(TABLE_NAME);
			strSql.append(strSort);
			strSql.append(";");
			// This query has no bound arguments. The only variable part is strSort, and it always
			// comes from the fixed strings in checkSortKey.
			c = db.rawQuery(strSql.toString(), null);
			c.moveToFirst();
			final int LENGTH = c.getCount();
			for(int i = 0; i < LENGTH; i++) {
				// memoInfoの生成を行う
				MemoInfo memoInfo = setMemoInfo(c);
				arrmiResult.add(memoInfo);
				c.moveToNext();
			}
		} catch(SQLiteException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_READ_ERROR);
		} catch(NullPointerException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_READ_ERROR);
		} finally {
			if(c != null) {
				c.close();
			}
		}
		return arrmiResult;
	}

	/**
	 * SyncStatusが0である情報を取得して返す
	 * @param db
	 * @return
	 * @throws Raku2Exception
	 */
	public List<String> getPcSendMemo(SQLiteDatabase db) throws Raku2Exception {
		// 未送信のリストを取得する
		ArrayList<String> arrmiResult = new ArrayList<String>();
		Cursor c = null;
		try {
			StringBuilder strSql = new StringBuilder();
			strSql.append("SELECT rowid, ");
			strSql.append(COLUMN_MEMOID + " FROM ");
			strSql.append(TABLE_NAME);
			// Selects only the rows whose SyncStatus is 0, meaning those marked by updateMemo or
			// updateMemoMark(true).
			strSql.append(" WHERE " + COLUMN_SYNCSTATUS + "=0;");
			c = db.rawQuery(strSql.toString(), null);
			c.moveToFirst();
			final int LENGTH = c.getCount();
			for(int i = 0; i < LENGTH; i++) {
				// Index 1 is MemoId, because index 0 holds the rowid that the query also selects.
				arrmiResult.add(c.getString(1));
				c.moveToNext();
			}
		} catch(SQLiteException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_READ_ERROR);
		} catch(NullPointerException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_READ_ERROR);
		} finally {
			if(c != null) {
				c.close();
			}
		}
		return arrmiResult;
	}

	/**
	 * 取得ソートの指定<br>
	 * 下記以外の場合は、更新日時の降順をデフォルトの条件とする。
	 * 0:更新日時の降順
	 * 1:タイトル順
	 * @param sort
	 * @return
	 */
	private String checkSortKey(int sort) {
		StringBuilder sb = new StringBuilder();
		sb.append(" ORDER BY ");
		// Codes 0 and 1 are the only distinct cases. Any other value, such as -1 or 5, takes the
		// same UpdateDatetime DESC order as 0, and MemoTitle uses SQLite's default ascending
		// order.
		switch(sort) {
		case 0:
			sb.append(COLUMN_UPDATEDATETIME);
			sb.append(" DESC");
			break;
		case 1:
			sb.append(COLUMN_MEMOTITLE);
			break;
		default:
			sb.append(COLUMN_UPDATEDATETIME);
			sb.append(" DESC");
			break;
		}
		return sb.toString();
	}

	/**
	 * Memoをテーブルへ追加する<br>
	 * 【必須項目】
	 * MemoId
	 * SyncStatus
	 * @param db
	 * @param memoInfo
	 * @throws Raku2Exception
	 */
	public void insertMemo(SQLiteDatabase db, MemoInfo memoInfo) throws Raku2Exception {
		try {
			// 必須項目チェック
			checkRequireParameter(memoInfo);

			StringBuilder sb = new StringBuilder();
			// Only six columns are named, so SyncStatus, PdfPageCount and LastReadPageNumber take
			// their table defaults of 1, 0 and 1 whatever memoInfo holds.
			sb.append("INSERT INTO " + TABLE_NAME + "(");
			sb.append(COLUMN_MEMOID + ", ");
			sb.append(COLUMN_MEMOTYPE + ", ");
			sb.append(COLUMN_MEMOTITLE + ", ");
			sb.append(COLUMN_FILEPATH + ", ");
			sb.append(COLUMN_CREATEDATETIME + ", ");
			sb.append(COLUMN_UPDATEDATETIME);
			sb.append(") VALUES(");
			// Five "?, " plus the final "?" give six placeholders. This count must match both the
			// column list and the bound array, or SQLite throws and the caller gets
			// DB_INSERT_ERROR.
			final int LENGTH = 6;
			for (int i = 0; i < LENGTH - 1; i++) {
				sb.append("?, ");
			}
			sb.append("?);");

			db.execSQL(sb.toString(), new Object[] {
					memoInfo.getMemoId(),
					memoInfo.getMemoType(),
					memoInfo.getMemoTitle(),
					memoInfo.getFilePath(),
					memoInfo.getCreateDateTimeToLong(),
					memoInfo.getUpdateDateTimeToLong()
			});
		} catch(SQLiteDiskIOException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
		} catch(SQLiteFullException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
		} catch(SQLiteException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_INSERT_ERROR);
		} catch(NullPointerException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_INSERT_ERROR);
		}
	}

	/**
	 * 各種情報の更新<br>
	 * 【必須項目】
	 * MemoId　inパラメータから取得する為、チェック不要
	 * MemoTitle
	 * MemoType
	 * @param db
	 * @param memoInfo
	 * @param strMemoId
	 * @throws Raku2Exception
	 */
	public void updateMemo(SQLiteDatabase db, MemoInfo memoInfo, String strMemoId)
			throws Raku2Exception {
		// MemoId以外の項目について
		// 受けがわとのインターフェースから指定される値のみ変更する
		if(TextUtils.isEmpty(strMemoId)) {
			// An empty id writes nothing and raises no error, so the caller cannot tell this case
			// from a successful update.
			return;
		}

		try {
			// 必須項目チェック
			CommonUtil.checkRequiredParameter(memoInfo.getMemoTitle(), COLUMN_MEMOTITLE);
			// Title, type and update time are checked before the SQL is built, so a failed check
			// leaves the row unchanged.
			CommonUtil.checkRequiredParameter(memoInfo.getMemoType(), COLUMN_MEMOTYPE);
			CommonUtil.checkRequiredParameter(memoInfo.getUpdateDateTimeToLong(), COLUMN_SYNCSTATUS);

			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE Memo SET ");
			sb.append(COLUMN_MEMOTITLE + " = ?, ");
			sb.append(COLUMN_MEMOTYPE + " = ?, ");
			sb.append(COLUMN_PDFPAGECOUNT + " = ?, ");
			sb.append(COLUMN_UPDATEDATETIME + " = ?, ");
			// Each edit sets SyncStatus to 0, which puts the memo back in the list that
			// getPcSendMemo returns.
			sb.append(COLUMN_SYNCSTATUS + " = 0");
			sb.append(" WHERE " + COLUMN_MEMOID + " = ?;");

			db.execSQL(sb.toString(), new Object[] {
					memoInfo.getMemoTitle(),
					memoInfo.getMemoType(),
					memoInfo.getPdfPageCount(),
					new Date().getTime(),
					strMemoId
			});
		} catch(SQLiteDiskIOException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
		} catch(SQLiteFullException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
		} catch(SQLiteException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_UPDATE_ERROR);
		} catch(NullPointerException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_UPDATE_ERROR);
		}
	}

	public void updateMemoLastReadPageNumber(SQLiteDatabase db, String strMemoId, int lastReadPageNumber)
			throws Raku2Exception {
		// Page numbers start at 1, matching the column default, so a page of 0 or less is ignored.
		// For example, (id, 0) returns without writing, while (id, 3) stores 3.
		if(TextUtils.isEmpty(strMemoId) || lastReadPageNumber <= 0) {
			return;
		}

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE Memo SET ");
			sb.append(COLUMN_LASTREADPAGENUMBER + " = ?");
			sb.append(" WHERE " + COLUMN_MEMOID + " = ?;");

			db.execSQL(sb.toString(), new Object[] {
					lastReadPageNumber,
					strMemoId
			});
		} catch(SQLiteDiskIOException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
		} catch(SQLiteFullException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
		} catch(SQLiteException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_UPDATE_ERROR);
		} catch(NullPointerException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_UPDATE_ERROR);
		}
	}


	/**
	 * 同期対象である場合は、対象のSyncStatusを0に<br>
	 * 同期対象でない場合は、対象のSyncStatusを1に<br>
	 * @param db
	 * @param memoId
	 * @param isSyncTarget
	 * @throws Raku2Exception
	 */
	public void updateMemoMark(SQLiteDatabase db, String memoId, boolean isSyncTarget) throws Raku2Exception {
		if(TextUtils.isEmpty(memoId)) {
			return;
		}

		try {
			// true maps to 0, which getPcSendMemo collects. false maps to 1, the same value as the
			// column default.
			int status = isSyncTarget ? 0 : 1;
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE Memo SET ");
			sb.append(COLUMN_SYNCSTATUS);
			sb.append("=");
			sb.append("? ");
			sb.append("WHERE ");
			sb.append(COLUMN_MEMOID);
			sb.append(" = ?;");

			db.execSQL(sb.toString(), new Object[] {
					status,
					memoId
			});
		} catch(SQLiteDiskIOException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
		} catch(SQLiteFullException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
		} catch(SQLiteException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_UPDATE_ERROR);
		} catch(NullPointerException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_UPDATE_ERROR);
		}
	}

	/**
	 * 対象MemoIdのMemoを削除する
	 * @param db
	 * @param memoId
	 * @throws Raku2Exception
	 */
	public void deleteMemoByMemoId(SQLiteDatabase db, String memoId) throws Raku2Exception {
		if(TextUtils.isEmpty(memoId)) {
			return;
		}

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM ");
			sb.append(TABLE_NAME);
			sb.append(" WHERE ");
			sb.append(COLUMN_MEMOID);
			sb.append(" = ?;");
			// Removes at most one row because MemoId is unique. An id with no matching row deletes
			// nothing and raises no error.
			db.execSQL(sb.toString(), new Object[]{ memoId });
		} catch(SQLiteDiskIOException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
		} catch(SQLiteFullException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
		} catch(SQLiteException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_DELETE_ERROR);
		} catch(NullPointerException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_DELETE_ERROR);
		}
	}

	public void deleteAllMemo(SQLiteDatabase db) throws Raku2Exception {
		try {
			String strSql = "DELETE FROM " + TABLE_NAME + ";";
			// Only the general SQLiteException is caught here, so disk-full and I/O failures,
			// which are its subclasses, are reported as DB_DELETE_ERROR rather than
			// DB_EXCEEDED_MAX_SIZE.
			db.execSQL(strSql);
		} catch(SQLiteException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_DELETE_ERROR);
		} catch(NullPointerException e) {
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_DELETE_ERROR);
		}
	}

	private void checkRequireParameter(MemoInfo memoInfo) throws Raku2Exception {
		// 必須項目チェック
		CommonUtil.checkRequiredParameter(memoInfo.getMemoId(), COLUMN_MEMOID);
		CommonUtil.checkRequiredParameter(memoInfo.getSyncStatus(), COLUMN_SYNCSTATUS);
	}

	private MemoInfo setMemoInfo(Cursor c) {
		// The indices follow the create column order shifted by one for rowid: 1 MemoId, 2
		// MemoType, 3 MemoTitle, 4 FilePath, 5 and 6 the create and update times, 7 SyncStatus, 8
		// PdfPageCount, 9 LastReadPageNumber. Inserting or reordering a column in create shifts
		// every index after it.
		MemoInfo memoInfo = new MemoInfo(
				c.getString(1),
				c.getInt(2),
				c.getString(3),
				c.getString(4),
				c.getLong(5),
				c.getLong(6),
				c.getInt(7),
				c.getInt(8),
				c.getInt(9)
				);
		return memoInfo;
	}
}
