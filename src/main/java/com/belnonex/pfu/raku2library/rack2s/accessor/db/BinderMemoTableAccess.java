/*
 * Wraps the BinderMemo table in SQLite, which holds one memo text per BinderId and PageId pair,
 * with its creation and update times stored as numbers and a SyncStatus flag. Callers pass an open
 * SQLiteDatabase to each method, and SQLite or null-pointer failures come back as Raku2Exception
 * codes. Write methods report full-storage and disk I/O errors as DB_EXCEEDED_MAX_SIZE. SyncStatus
 * runs a send cycle: an insert leaves it at the default 0, updateBinderMemo resets it to 0 after
 * an edit, and updateBinderMemoMark sets all memos of a binder to 1. The read method selects rowid
 * plus all columns, and setBinderMemoInfo maps them by the positions fixed in create.
 */
package com.belnonex.pfu.raku2library.rack2s.accessor.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;

import com.belnonex.pfu.raku2library.rack2s.bean.db.BinderMemoInfo;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception.Raku2Error;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

/**
 * The Class BinderMemoTableAccess.
 * <p>
 * バインダメモ情報へのアクセスクラス。<br>
 * <ul>
 * <li>countBinderMemoByBinderId:バインダIDをキーにバインダメモ情報を検索し、件数を取得する。</li>
 * <li>getBinderMemoByPageId:ページIDをキーにバインダメモ情報を検索し、結果を取得する。</li>
 * <li>insertBinderMemo:バインダメモ情報をINSERTする。</li>
 * <li>updateBinderMemo:ユーザから指定されたバインダとページを対象に配置されているメモの情報を更新する。</li>
 * <li>deleteBinderMemoByBinderId:バインダＩＤをキーにバインダメモ情報を削除する。</li>
 * <li>deleteAllBinderMemo:バインダメモ情報テーブルの全行を削除する。</li>
 * </ul>
 * </p>
 * <p>注意：本クラスのトランザクション/コミット/ロールバック/closeは、呼び出し元でおこなう。</p>
 */
public class BinderMemoTableAccess {
    /** バインダーメモ情報テーブル名 */
    private static final String TABLE_NAME = "BinderMemo";
    /** バインダーメモ情報テーブル カラム.バインダーID */
    private static final String COLUMN_BINDERID = "BinderId";
    /** バインダーメモ情報テーブル カラム.ページID */
    private static final String COLUMN_PAGEID = "PageId";
    /** バインダーメモ情報テーブル カラム.メモテキスト */
    private static final String COLUMN_MEMOTEXT = "MemoText";
    /** バインダーメモ情報テーブル カラム.メモ生成日時 */
    private static final String COLUMN_CREATEDATETIME = "CreateDateTime";
    /** バインダーメモ情報テーブル カラム.メモ更新日時 */
    private static final String COLUMN_UPDATEDATETIME = "UpdateDateTime";
    /** バインダーメモ情報テーブル カラム.同期状態 */
    private static final String COLUMN_SYNCSTATUS = "SyncStatus";

    /**
     * バインダメモ情報テーブル(TABLE_NAME)を作成する。
     * @param db 内容DB
     * @throws Raku2Exception DBへのアクセスに失敗した場合
     */
    public static void create(SQLiteDatabase db) throws Raku2Exception {
        // There is no IF NOT EXISTS, so running this on a database that already has the table
        // fails as DB_CREATE_ERROR.
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("CREATE TABLE ");
            stringBuilder.append(TABLE_NAME);
            stringBuilder.append(" (");
            stringBuilder.append(COLUMN_BINDERID + " TEXT,");
            stringBuilder.append(COLUMN_PAGEID + " TEXT,");
            stringBuilder.append(COLUMN_MEMOTEXT + " TEXT,");
            // LONG is not a SQLite type name, so under SQLite's affinity rules these two columns
            // get NUMERIC affinity, and the bound long values are stored as integers.
            stringBuilder.append(COLUMN_CREATEDATETIME + " LONG,");
            stringBuilder.append(COLUMN_UPDATEDATETIME + " LONG,");
            // This default marks a freshly inserted memo as unsent, because insertBinderMemo does
            // not write this column.
            stringBuilder.append(COLUMN_SYNCSTATUS + " INTEGER default 0,");
            // Each binder and page pair holds at most one memo; a second insert for the same pair
            // fails as a constraint error reported as DB_INSERT_ERROR, and an existing memo is
            // changed with updateBinderMemo instead.
            stringBuilder.append("PRIMARY KEY(" + COLUMN_BINDERID + "," + COLUMN_PAGEID + ")");
            stringBuilder.append(");");
            db.execSQL(stringBuilder.toString());
        } catch (SQLiteFullException e) {
            // Only SQLiteFullException is separated from SQLiteException here; a disk I/O error
            // during creation ends up as DB_CREATE_ERROR.
            throw new Raku2Exception(e, Raku2Error.DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, Raku2Error.DB_CREATE_ERROR);
        } catch (NullPointerException e) {
            throw new Raku2Exception(e, Raku2Error.DB_CREATE_ERROR);
        }
    }

    /**
     * バインダーメモ件数取得(BinderId指定)<br>
     * バインダメモー情報テーブルからBinderIdをキーにバインダメモ情報を検索し、件数を取得する<br>
     *
     * @param db DB
     * @param binderId バインダID
     * @return メモ件数
     * @throws Raku2Exception DBへのアクセスに失敗した場合
     */
    public int countBinderMemoByBinderId(SQLiteDatabase db, String binderId) throws Raku2Exception {
        // Stays 0 for a null or empty binderId, which returns without querying.
        int count = 0;
        if (!TextUtils.isEmpty(binderId)) {
            Cursor c = null;
            try {
                StringBuilder sql = new StringBuilder();
                sql.append("SELECT COUNT(*) FROM " + TABLE_NAME);
                sql.append(" WHERE " + COLUMN_BINDERID + "=?;");
                c = db.rawQuery(sql.toString(), new String[] {binderId});
                // COUNT(*) always produces one row, so reading column 0 is valid even when no memo
                // matches.
                c.moveToFirst();
                count = c.getInt(0);
            } catch (SQLiteException e) {
                throw new Raku2Exception(e, Raku2Error.DB_READ_ERROR);
            } catch (NullPointerException e) {
                throw new Raku2Exception(e, Raku2Error.DB_READ_ERROR);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return count;

    }

    /**
     * バインダメモー情報取得(PageId指定)<br>
     * バインダメモー情報テーブルからPageIdをキーにバインダメモ情報を検索し、結果を取得する<br>
     *
     * @param db DB
     * @param pageId ページID
     * @return バインダメモー情報(該当なしの場合は空の情報)
     * @throws Raku2Exception DBへのアクセスに失敗した場合
     */
    public BinderMemoInfo getBinderMemoByPageId(SQLiteDatabase db, String pageId)
            throws Raku2Exception {
        // Starts as an empty BinderMemoInfo, so callers get an object rather than null when pageId
        // is null or empty or nothing matches.
        BinderMemoInfo binderMemoInfo = new BinderMemoInfo();
        if (!TextUtils.isEmpty(pageId)) {
            Cursor c = null;
            try {
                StringBuilder sql = new StringBuilder();
                sql.append("SELECT rowid,* FROM " + TABLE_NAME);
                // This filters on PageId alone, although the key is BinderId plus PageId. With
                // several matches only the cursor's first row is used, and with no ORDER BY which
                // row that is is not fixed.
                sql.append(" WHERE " + COLUMN_PAGEID + "=?;");
                c = db.rawQuery(sql.toString(), new String[] {pageId});
                c.moveToFirst();
                // Checking getCount guards the read, since an empty result leaves no row to map.
                if (c.getCount() > 0) {
                    binderMemoInfo = setBinderMemoInfo(c);
                }
            } catch (SQLiteException e) {
                throw new Raku2Exception(e, Raku2Error.DB_READ_ERROR);
            } catch (NullPointerException e) {
                throw new Raku2Exception(e, Raku2Error.DB_READ_ERROR);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return binderMemoInfo;
    }

    /**
     * バインダーメモ情報登録<br>
     * バインダメモ情報テーブルにバインダメモ情報を登録する。<br>
     *
     * @param db DB
     * @param binderMemoInfo バインダメモ情報
     * @throws Raku2Exception DBへのアクセスに失敗した場合
     */
    public void insertBinderMemo(SQLiteDatabase db, BinderMemoInfo binderMemoInfo) throws Raku2Exception {
        try {
            // 入力パラメータチェック
            checkRequireParameter(binderMemoInfo);

            StringBuilder sql = new StringBuilder();
            // SyncStatus is omitted, so a new memo takes the default 0.
            sql.append("INSERT INTO " + TABLE_NAME + "(" + COLUMN_BINDERID + ", "
                     + COLUMN_PAGEID + ", " + COLUMN_MEMOTEXT + ", " + COLUMN_CREATEDATETIME
                     + ", " + COLUMN_UPDATEDATETIME);
            // The five placeholders bind by position to the five values below; both times are
            // bound through the ToLong getters.
            sql.append(") VALUES(?, ?, ?, ?, ?);");
            db.execSQL(sql.toString(), new Object[] {
                            binderMemoInfo.getBinderId(), binderMemoInfo.getPageId(),
                            binderMemoInfo.getMemoText(),
                            binderMemoInfo.getCreateDateTimeToLong(),
                            binderMemoInfo.getUpdateDateTimeToLong()});
        } catch (SQLiteDiskIOException e) {
            // The two subclasses must be caught before SQLiteException; both mean storage trouble
            // and are reported as DB_EXCEEDED_MAX_SIZE.
            throw new Raku2Exception(e, Raku2Error.DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteFullException e) {
            throw new Raku2Exception(e, Raku2Error.DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, Raku2Error.DB_INSERT_ERROR);
        } catch (NullPointerException e) {
            throw new Raku2Exception(e, Raku2Error.DB_INSERT_ERROR);
        }
    }

    /**
     * バインダーメモ情報更新(ユーザから指定されたバインダーとページに配置されているメモの情報を更新する)<br>
     *
     * @param db DB
     * @param binderMemoInfo バインダメモ情報
     * @param binderId バインダーID
     * @param pageId ページID
     * @throws Raku2Exception DBへのアクセスに失敗した場合
     */
    public void updateBinderMemo(SQLiteDatabase db, BinderMemoInfo binderMemoInfo, String binderId, String pageId)
            throws Raku2Exception {
        // Both ids are needed: if either is null or empty nothing runs, and a pair with no stored
        // row updates nothing without error.
        if (!TextUtils.isEmpty(binderId) && !TextUtils.isEmpty(pageId)) {
            try {
                StringBuilder sql = new StringBuilder();
                // CreateDateTime is left unchanged, and SyncStatus returns to 0, so the edited
                // memo is unsent again until updateBinderMemoMark runs. binderMemoInfo supplies
                // only the text and the update time, and if it is null the resulting
                // NullPointerException becomes DB_UPDATE_ERROR.
                sql.append("UPDATE " + TABLE_NAME + " SET " + COLUMN_MEMOTEXT + " = ?, "
                         + COLUMN_UPDATEDATETIME + " = ?, " + COLUMN_SYNCSTATUS + "=0");
                sql.append(" WHERE " + COLUMN_BINDERID + " = ? AND " + COLUMN_PAGEID + " = ?;");
                db.execSQL(sql.toString(), new Object[] {
                                binderMemoInfo.getMemoText(),
                                binderMemoInfo.getUpdateDateTimeToLong(), binderId, pageId});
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
    }

    /**
     * バインダーメモ情報更新(指定バインダーのメモ情報を更新済みとする)
     *
     * @param db DB
     * @param binderId バインダーID
     * @throws Raku2Exception SQL例外
     */
    public void updateBinderMemoMark(SQLiteDatabase db, String binderId) throws Raku2Exception {
        // A null binderId skips the update.
        if ((binderId != null) && (binderId != "")) {
            try {
                StringBuilder sql = new StringBuilder();
                // Marks every memo of the binder, on all pages, with SyncStatus 1; a binder with
                // no memos changes nothing.
                sql.append("UPDATE " + TABLE_NAME + " SET " + COLUMN_SYNCSTATUS + "=1");
                sql.append(" WHERE " + COLUMN_BINDERID + "=?;");
                db.execSQL(sql.toString(), new Object[] {binderId});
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
    }

    /**
     * バインダメモー情報削除(ユーザから指定されたバインダーとページに配置されているメモを削除する)
     *
     * @param db DB
     * @param binderId バインダーID
     * @param pageId ページID
     * @throws Raku2Exception DBへのアクセスに失敗した場合
     */
    public void deleteBinderMemoByBinderIdAndPageId(SQLiteDatabase db, String binderId, String pageId)
            throws Raku2Exception {
        // This deletes at most one row, because the pair is the primary key; if either id is null
        // or empty the call does nothing.
        if (!TextUtils.isEmpty(binderId) && !TextUtils.isEmpty(pageId)) {
            try {
                StringBuilder sql = new StringBuilder();
                sql.append("DELETE FROM " + TABLE_NAME);
                sql.append(" WHERE " + COLUMN_BINDERID + "=? AND " + COLUMN_PAGEID + "=?;");
                db.execSQL(sql.toString(), new Object[] {binderId, pageId});
            } catch (SQLiteDiskIOException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
            } catch (SQLiteFullException e) {
                throw new Raku2Exception(e, Raku2Error.DB_EXCEEDED_MAX_SIZE);
            } catch (SQLiteException e) {
                throw new Raku2Exception(e, Raku2Error.DB_DELETE_ERROR);
            } catch (NullPointerException e) {
                throw new Raku2Exception(e, Raku2Error.DB_DELETE_ERROR);
            }
        }
    }

    /**
     * バインダメモー情報削除(ユーザから指定されたバインダーに配置されているメモを削除する)<br>
     *
     * @param db DB
     * @param binderId バインダーID
     * @throws Raku2Exception DBへのアクセスに失敗した場合
     */
    public void deleteBinderMemoByBinderId(SQLiteDatabase db, String binderId) throws Raku2Exception {
        // Removes the binder's memos on all pages; a null or empty binderId skips the statement.
        if (!TextUtils.isEmpty(binderId)) {
            try {
                StringBuilder sql = new StringBuilder();
                sql.append("DELETE FROM " + TABLE_NAME);
                sql.append(" WHERE " + COLUMN_BINDERID + "=?;");
                db.execSQL(sql.toString(), new Object[] {binderId});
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
    }

    /**
     * バインダメモ情報テーブル全行削除<br>
     * バインダメモ情報テーブルの全行を削除する。<br>
     *
     * @param db DB
     * @throws Raku2Exception DBへのアクセスに失敗した場合
     */
    public void deleteAllBinderMemo(SQLiteDatabase db) throws Raku2Exception {
        try {
            StringBuilder sql = new StringBuilder();
            // Without a WHERE clause every memo row is removed, while the table itself remains.
            sql.append("DELETE FROM " + TABLE_NAME + ";");
            db.execSQL(sql.toString());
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
     * 必須用パラメータチェック<br>
     * 引数のバインダメモ情報のnull確認を行う。<br>
     *
     * @param binderMemoInfo バインダメモ情報Bean
     * @throws Raku2Exception nullの場合
     */
    private void checkRequireParameter(BinderMemoInfo binderMemoInfo) throws Raku2Exception {
        // Each value goes to CommonUtil.checkRequiredParameter with its column name. This runs
        // inside insertBinderMemo's try, so a null binderMemoInfo fails on the first getter and
        // becomes DB_INSERT_ERROR.
        CommonUtil.checkRequiredParameter(binderMemoInfo.getBinderId(), COLUMN_BINDERID);
        CommonUtil.checkRequiredParameter(binderMemoInfo.getPageId(), COLUMN_PAGEID);
        CommonUtil.checkRequiredParameter(binderMemoInfo.getMemoText(), COLUMN_MEMOTEXT);
        CommonUtil.checkRequiredParameter(binderMemoInfo.getCreateDateTimeToLong(), COLUMN_CREATEDATETIME);
        CommonUtil.checkRequiredParameter(binderMemoInfo.getUpdateDateTimeToLong(), COLUMN_UPDATEDATETIME);
        CommonUtil.checkRequiredParameter(binderMemoInfo.getSyncStatus(), COLUMN_SYNCSTATUS);
    }

    /**
     * DBから取得したバインダーメモ情報を{@link BinderMemoInfo}に格納する
     *
     * @param c DBから取得した情報
     * @return 結果のバインダーメモ情報
     */
    private BinderMemoInfo setBinderMemoInfo(Cursor c) {
        // Index 0 is the rowid, so indexes 1 to 6 are BinderId, PageId, MemoText, CreateDateTime,
        // UpdateDateTime and SyncStatus in create's order. The two times are read with getLong so
        // values beyond int range are kept.
        BinderMemoInfo binderMemoInfo = new BinderMemoInfo(c.getString(1), c.getString(2),
                        c.getString(3), c.getLong(4), c.getLong(5), c.getInt(6));
        return binderMemoInfo;
    }
}
