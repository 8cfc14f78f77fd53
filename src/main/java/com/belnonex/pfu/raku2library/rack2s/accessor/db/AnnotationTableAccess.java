/*
 * Wraps the Annotation table in SQLite: create builds it with a composite key of PageId and
 * AnnotationId, and the instance methods count, read, insert, flag and delete annotation rows
 * through SQL with bound arguments. Each method works on an already opened SQLiteDatabase passed
 * in by the caller and turns SQLite failures and NullPointerExceptions into Raku2Exception codes.
 * The insert, update and delete methods report full-storage and disk I/O errors as
 * DB_EXCEEDED_MAX_SIZE. Both read methods select rowid plus all columns and hand each cursor row
 * to setAnnotationInfo, which depends on the column order fixed in create. SyncStatus drives a
 * send cycle: inserted rows get its default 0, getSendAnnotationByPageId returns only those rows,
 * and updateAnnotation marks all rows of a binder as 1.
 */
package com.belnonex.pfu.raku2library.rack2s.accessor.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;

import com.belnonex.pfu.raku2library.rack2s.bean.db.AnnotationInfo;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception.Raku2Error;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class AnnotationTableAccess.
 * <p>
 * アノテーション情報へのアクセスクラス。<br>
 * </p>
 * <ul>
 * <li>countAnnotationByBinderId:BinderIdをキーにアノテーション情報を検索し、件数を取得する。</li>
 * <li>getAnnotationByPageId:PageIdをキーにアノテーション情報を検索し、全情報を取得する。</li>
 * <li>getSendAnnotationByPageId:PageIdをキーにSyncStatusが0(未送信)のアノテーション情報を検索し、全情報を取得する。</li>
 * <li>insertAnnotation:アノテーション情報をINSERTする。</li>
 * <li>updateAnnotation:BinderIdをキーにアノテーション情報をUPDATEする。(SyncStatus変更)</li>
 * <li>deleteAnnotationByAnnotationNumberAndPageId:AnnotationNumberとPageIdをキーにアノテーション情報をDELETEする。</li>
 * </ul>
 */
public class AnnotationTableAccess {
    /** アノテーション情報テーブル名 */
    private static final String TABLE_NAME = "Annotation";
    /** アノテーション情報テーブル カラム.同期用ID */
    private static final String COLUMN_SYNCROID = "SyncroId";
    /** アノテーション情報テーブル カラム.ライブラリID */
    private static final String COLUMN_LIBRARYID = "LibraryId";
    /** アノテーション情報テーブル カラム.キャビネットID */
    private static final String COLUMN_CABINETID = "CabinetId";
    /** アノテーション情報テーブル カラム.バインダID */
    private static final String COLUMN_BINDERID = "BinderId";
    /** アノテーション情報テーブル カラム.ページID */
    private static final String COLUMN_PAGEID = "PageId";
    /** アノテーション情報テーブル カラム.アノテーションID */
    private static final String COLUMN_ANNOTATIONID = "AnnotationId";
    /** アノテーション情報テーブル カラム.アノテーション番号 */
    private static final String COLUMN_ANNOTATIONNUMBER = "AnnotationNumber";
    /** アノテーション情報テーブル カラム.アノテーション種別 */
    private static final String COLUMN_ANNOTATIONTYPE = "AnnotationType";
    /** アノテーション情報テーブル カラム.領域座標 */
    private static final String COLUMN_ANNOTATIONRECT = "AnnotationRect";
    /** アノテーション情報テーブル カラム.Z軸情報 */
    private static final String COLUMN_ZORDER = "ZOrder";
    /** アノテーション情報テーブル カラム.背景色 */
    private static final String COLUMN_BKCOLOR = "BkColor";
    /** アノテーション情報テーブル カラム.枠線の色 */
    private static final String COLUMN_BORDERCOLOR = "BorderColor";
    /** アノテーション情報テーブル カラム.枠線の太さ */
    private static final String COLUMN_BORDERWIDTH = "BorderWidth";
    /** アノテーション情報テーブル カラム.同期状態 */
    private static final String COLUMN_SYNCSTATUS = "SyncStatus";

    /**
     * アノテーション情報テーブル(TABLE_NAME)を作成する。
     * @param db 内容DB
     * @throws Raku2Exception DBへのアクセスに失敗した場合
     */
    public static void create(SQLiteDatabase db) throws Raku2Exception {
        // There is no IF NOT EXISTS, so running this when the table already exists raises
        // SQLiteException, reported as DB_CREATE_ERROR. Unlike the other public methods here, it
        // is static and needs no instance.
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("CREATE TABLE ");
            stringBuilder.append(TABLE_NAME);
            stringBuilder.append(" (");
            // The order of these columns is the order SELECT rowid,* returns after rowid, so
            // setAnnotationInfo reads SyncroId at index 1 through SyncStatus at index 14; adding
            // or moving a column shifts those indexes.
            stringBuilder.append(COLUMN_SYNCROID + " TEXT,");
            stringBuilder.append(COLUMN_LIBRARYID + " TEXT,");
            stringBuilder.append(COLUMN_CABINETID + " TEXT,");
            stringBuilder.append(COLUMN_BINDERID + " TEXT,");
            stringBuilder.append(COLUMN_PAGEID + " TEXT,");
            stringBuilder.append(COLUMN_ANNOTATIONID + " TEXT,");
            stringBuilder.append(COLUMN_ANNOTATIONNUMBER + " INTEGER,");
            stringBuilder.append(COLUMN_ANNOTATIONTYPE + " INTEGER,");
            stringBuilder.append(COLUMN_ANNOTATIONRECT + " TEXT,");
            stringBuilder.append(COLUMN_ZORDER + " INTEGER,");
            stringBuilder.append(COLUMN_BKCOLOR + " TEXT,");
            stringBuilder.append(COLUMN_BORDERCOLOR + " TEXT,");
            stringBuilder.append(COLUMN_BORDERWIDTH + " INTEGER,");
            // This default is what marks a fresh row as unsent, because insertAnnotation never
            // writes this column.
            stringBuilder.append(COLUMN_SYNCSTATUS + " INTEGER default 0,");
            // A second row with the same PageId and AnnotationId breaks this key; the insert then
            // fails with a constraint error, which is a SQLiteException and so becomes
            // DB_INSERT_ERROR.
            stringBuilder.append("PRIMARY KEY(" + COLUMN_PAGEID + "," + COLUMN_ANNOTATIONID + ")");
            stringBuilder.append(");");
            db.execSQL(stringBuilder.toString());
        } catch (SQLiteFullException e) {
            // SQLiteFullException must be caught before its superclass SQLiteException; a disk I/O
            // error here is not singled out and ends up as DB_CREATE_ERROR.
            throw new Raku2Exception(e, Raku2Error.DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, Raku2Error.DB_CREATE_ERROR);
        } catch (NullPointerException e) {
            // A null db reaches this branch through the execSQL call.
            throw new Raku2Exception(e, Raku2Error.DB_CREATE_ERROR);
        }
    }

    /**
     * アノテーション情報取得(BinderId指定)<br>
     * アノテーション情報テーブルからBinderIdをキーにアノテーション情報を検索し、件数を取得する<br>
     *
     * @param db DB
     * @param binderId バインダID
     * @return アノテーション情報件数
     * @throws Raku2Exception DBへのアクセスに失敗した場合
     */
    public int countAnnotationByBinderId(SQLiteDatabase db, String binderId) throws Raku2Exception {
        // Stays 0 when binderId is null or empty, so that case returns 0 without querying.
        int count = 0;
        if (!TextUtils.isEmpty(binderId)) {
            Cursor c = null;
            try {
                StringBuilder sql = new StringBuilder();
                sql.append("SELECT COUNT(*) FROM " + TABLE_NAME);
                sql.append(" WHERE " + COLUMN_BINDERID + "=?;");
                c = db.rawQuery(sql.toString(), new String[] {binderId});
                // COUNT(*) always yields exactly one row, even with no match, so moving to the
                // first row and reading column 0 is valid; a binder with no annotations gives 0.
                c.moveToFirst();
                count = c.getInt(0);
            } catch (SQLiteException e) {
                throw new Raku2Exception(e, Raku2Error.DB_READ_ERROR);
            } catch (NullPointerException e) {
                throw new Raku2Exception(e, Raku2Error.DB_READ_ERROR);
            } finally {
                // Closing in finally releases the cursor both on success and when a read error is
                // rethrown.
                if (c != null) {
                    c.close();
                }
            }
        }
        return count;

    }

    /**
     * アノテーション情報取得(PageID指定)<br>
     * アノテーション情報テーブルからPageIdをキーにアノテーション情報を検索し、全情報を取得する<br>
     *
     * @param db DB
     * @param pageId ページID
     * @return アノテーション情報一覧
     * @throws Raku2Exception DBへのアクセスに失敗した場合
     */
    public List<AnnotationInfo> getAnnotationByPageId(SQLiteDatabase db, String pageId) throws Raku2Exception {
        // The result is an empty list, never null, when pageId is null or empty or no row matches.
        List<AnnotationInfo> list = new ArrayList<AnnotationInfo>();
        if (!TextUtils.isEmpty(pageId)) {
            Cursor c = null;
            try {
                StringBuilder sql = new StringBuilder();
                // rowid is selected first so the table columns start at index 1, as
                // setAnnotationInfo expects.
                sql.append("SELECT rowid,* FROM ");
                sql.append(TABLE_NAME);
                // Ascending ZOrder returns the lowest value first; rows stored with ZOrder 3, 1, 2
                // come back as 1, 2, 3.
                sql.append(" WHERE " + COLUMN_PAGEID + "=? ORDER BY " + COLUMN_ZORDER + " ASC;");
                c = db.rawQuery(sql.toString(), new String[] {pageId});
                c.moveToFirst();
                // The loop is driven by the row count, not by the result of moveToNext, so with
                // zero rows the cursor is never read.
                for (int i = 0, size = c.getCount(); i < size; i++) {
                    list.add(setAnnotationInfo(c));
                    c.moveToNext();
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
        return list;
    }

    /**
     * アノテーション情報取得(PageID指定)<br>
     * アノテーション情報テーブルからPageIdをキーにSyncStatusが0(未送信)のアノテーション情報を検索し、全情報を取得する<br>
     *
     * @param db DB
     * @param pageId ページID
     * @return アノテーション情報一覧
     * @throws Raku2Exception DBへのアクセスに失敗した場合
     */
    public List<AnnotationInfo> getSendAnnotationByPageId(SQLiteDatabase db, String pageId) throws Raku2Exception {
        // The result is an empty list when pageId is null or empty or every row of the page is
        // already marked.
        List<AnnotationInfo> list = new ArrayList<AnnotationInfo>();
        if (!TextUtils.isEmpty(pageId)) {
            Cursor c = null;
            try {
                StringBuilder sql = new StringBuilder();
                sql.append("SELECT rowid,* FROM ");
                sql.append(TABLE_NAME);
                sql.append(" WHERE " + COLUMN_PAGEID + "=?");
                // SyncStatus=0 keeps only rows that updateAnnotation has not yet set to 1 for
                // their binder; the ZOrder ordering matches getAnnotationByPageId.
                sql.append(" AND " + COLUMN_SYNCSTATUS + "=0 ORDER BY " + COLUMN_ZORDER + " ASC;");
                c = db.rawQuery(sql.toString(), new String[] {pageId});
                c.moveToFirst();
                for (int i = 0, size = c.getCount(); i < size; i++) {
                    list.add(setAnnotationInfo(c));
                    c.moveToNext();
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
        return list;
    }

    /**
     * アノテーション情報登録<br>
     * アノテーション情報テーブルにアノテーション情報を登録する<br>
     *
     * @param db DB
     * @param annotationInfo アノテーション情報
     * @throws Raku2Exception DBへのアクセスに失敗した場合
     */
    public void insertAnnotation(SQLiteDatabase db, AnnotationInfo annotationInfo) throws Raku2Exception {
        // The parameter check runs inside this try, so a null annotationInfo throws
        // NullPointerException on its first getter and surfaces as DB_INSERT_ERROR.
        try {
            // 入力パラメータチェック
            checkRequireParameter(annotationInfo);

            // SyncStatus is left out of the column list, so each inserted row takes the table
            // default 0 and counts as unsent.
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO " + TABLE_NAME + "(" + COLUMN_SYNCROID + ", " + COLUMN_LIBRARYID
                    + ", " + COLUMN_CABINETID + ", " + COLUMN_BINDERID + ", " + COLUMN_PAGEID
                    + ", " + COLUMN_ANNOTATIONID + ", " + COLUMN_ANNOTATIONNUMBER + ", " + COLUMN_ANNOTATIONTYPE
                    + ", " + COLUMN_ANNOTATIONRECT + ", " + COLUMN_ZORDER + ", " + COLUMN_BKCOLOR + ", "
                    + COLUMN_BORDERCOLOR + ", " + COLUMN_BORDERWIDTH);
            // The thirteen placeholders pair by position with the thirteen values in the array
            // below; adding a column means changing both lists.
            sql.append(") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?);");
            db.execSQL(sql.toString(), new Object[] {annotationInfo.getSyncroId(), annotationInfo.getLibraryId(),
                            annotationInfo.getCabinetId(), annotationInfo.getBinderId(), annotationInfo.getPageId(),
                            annotationInfo.getAnnotationId(), annotationInfo.getAnnotationNumber(),
                            annotationInfo.getAnnotationType(), annotationInfo.getAnnotationRect(),
                            annotationInfo.getZOrder(), annotationInfo.getBkColor(),
                            annotationInfo.getBorderColor(), annotationInfo.getBorderWidth()});
        } catch (SQLiteDiskIOException e) {
            // SQLiteDiskIOException and SQLiteFullException must be caught before their superclass
            // SQLiteException; both are reported as DB_EXCEEDED_MAX_SIZE.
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
     * アノテーション情報更新(BinderId指定)<br>
     * アノテーション情報テーブルからBinderIdをキーにアノテーション情報を更新する<br>
     *
     * @param db DB
     * @param binderId バインダID
     * @throws Raku2Exception DBへのアクセスに失敗した場合
     */
    public void updateAnnotation(SQLiteDatabase db, String binderId) throws Raku2Exception {
        // A null or empty binderId makes this call do nothing.
        if (!TextUtils.isEmpty(binderId)) {
            try {
                StringBuilder sql = new StringBuilder();
                // Sets SyncStatus to 1 on every row of the binder, across all pages, which drops
                // them from getSendAnnotationByPageId; a binder with no rows changes nothing and
                // raises no error.
                sql.append("Update " + TABLE_NAME + " Set " + COLUMN_SYNCSTATUS + "=1");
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
     * アノテーション情報削除(アノテーションNo. + PageID指定)<br>
     * アノテーション情報テーブルからAnnotationNumber+PageIDをキーにアノテーションを削除する<br>
     *
     * @param db DB
     * @param annotationNumber アノテーションNo
     * @param pageId ページID
     * @throws Raku2Exception DBへのアクセスに失敗した場合
     */
    public void deleteAnnotationByAnnotationNumberAndPageId(SQLiteDatabase db, int annotationNumber, String pageId)
            throws Raku2Exception {
        // Zero counts as no annotation number, so a call with (0, "p1") deletes nothing, and
        // neither does an empty pageId. Otherwise every row with both values is removed, which can
        // be more than one because AnnotationNumber is not part of the key.
        if ((annotationNumber != 0) && (!TextUtils.isEmpty(pageId))) {
            try {
                StringBuilder sql = new StringBuilder();
                sql.append("DELETE FROM " + TABLE_NAME);
                sql.append(" WHERE " + COLUMN_ANNOTATIONNUMBER + "=? AND " + COLUMN_PAGEID + "=?;");
                db.execSQL(sql.toString(), new Object[] {annotationNumber, pageId});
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
     * アノテーション情報削除(BinderId指定)<br>
     * アノテーション情報テーブルからBinderIdをキーにアノテーションを削除する<br>
     *
     * @param db DB
     * @param binderId バインダID
     * @throws Raku2Exception DBへのアクセスに失敗した場合
     */
    public void deleteAnnotationByBinderId(SQLiteDatabase db, String binderId) throws Raku2Exception {
        // Removes the binder's annotations on all its pages; a null or empty binderId skips the
        // statement.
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
     * アノテーション情報テーブル全行削除<br>
     * アノテーション情報テーブルの全行を削除する。<br>
     *
     * @param db DB
     * @throws Raku2Exception DBへのアクセスに失敗した場合
     */
    public void deleteAllAnnotation(SQLiteDatabase db) throws Raku2Exception {
        try {
            StringBuilder sql = new StringBuilder();
            // Without a WHERE clause every row is removed, while the table stays in place for
            // later inserts.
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
     * 引数のアノテーション情報のnull確認を行う<br>
     *
     * @param annotationInfo アノテーション情報Bean
     * @throws Raku2Exception nullの場合
     */
    private void checkRequireParameter(AnnotationInfo annotationInfo) throws Raku2Exception {
        // Each getter result is passed to CommonUtil.checkRequiredParameter together with its
        // column name; BkColor, BorderColor and BorderWidth are not passed.
        CommonUtil.checkRequiredParameter(annotationInfo.getSyncroId(), COLUMN_SYNCROID);
        CommonUtil.checkRequiredParameter(annotationInfo.getLibraryId(), COLUMN_LIBRARYID);
        CommonUtil.checkRequiredParameter(annotationInfo.getCabinetId(), COLUMN_CABINETID);
        CommonUtil.checkRequiredParameter(annotationInfo.getBinderId(), COLUMN_BINDERID);
        CommonUtil.checkRequiredParameter(annotationInfo.getPageId(), COLUMN_PAGEID);
        CommonUtil.checkRequiredParameter(annotationInfo.getAnnotationId(), COLUMN_ANNOTATIONID);
        CommonUtil.checkRequiredParameter(annotationInfo.getAnnotationNumber(), COLUMN_ANNOTATIONNUMBER);
        CommonUtil.checkRequiredParameter(annotationInfo.getAnnotationType(), COLUMN_ANNOTATIONTYPE);
        CommonUtil.checkRequiredParameter(annotationInfo.getAnnotationRect(), COLUMN_ANNOTATIONRECT);
        CommonUtil.checkRequiredParameter(annotationInfo.getZOrder(), COLUMN_ZORDER);
        CommonUtil.checkRequiredParameter(annotationInfo.getSyncStatus(), COLUMN_SYNCSTATUS);
    }

    /**
     * DBから取得したアノテーション情報を{@link AnnotationInfo}に格納する<br>
     *
     * @param c DBから取得した情報
     * @return 結果のアノテーション情報
     */
    private AnnotationInfo setAnnotationInfo(Cursor c) {
        // Indexes start at 1 because index 0 holds the selected rowid, which is not kept. The
        // order must match both the AnnotationInfo constructor and the column order in create, and
        // getInt(14) supplies SyncStatus.
        AnnotationInfo annotationInfo = new AnnotationInfo(c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), c.getString(6), c.getInt(7),
                        c.getInt(8), c.getString(9), c.getInt(10),
                        c.getString(11), c.getString(12), c.getInt(13), c.getInt(14));
        return annotationInfo;
    }
}
