/*
 * Reads and writes the Page table in SQLite, one row per PageId, by building SQL text in a
 * StringBuffer and running it on the SQLiteDatabase the caller passes in. Values come from method
 * arguments and are bound to ? placeholders, except the caller's sort text in the ordered binder
 * query. Read methods select rowid first and then the table columns, so setPageInfo turns each row
 * into a PageInfo by fixed positions 1 to 21. Those positions, the column order in create, the
 * explicit column list in getIndexByBinderId and the INSERT column list must all stay in step. The
 * class keeps no state, and each method turns SQLite and null-pointer failures into a
 * Raku2Exception with a code for the kind of operation.
 */
package com.belnonex.pfu.raku2library.rack2s.accessor.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;

import com.belnonex.pfu.raku2library.rack2s.bean.PcSendPageInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.db.PageInfo;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception.Raku2Error;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ページテーブルへのアクセス.<br>
 *
 */
public class PageTableAccess {

    /** テーブル名 */
    private static final String TABLE_NAME = "Page";

    /** シンクロID */
    private static final String COLUMN_SYNCROID = "SyncroId";

    /* ライブラリID */
    private static final String COLUMN_LIBRARYID = "LibraryId";

    /** キャビネットID */
    private static final String COLUMN_CABINETID = "CabinetId";

    /** バインダID */
    private static final String COLUMN_BINDERID = "BinderId";

    /** ページID */
    private static final String COLUMN_PAGEID = "PageId";

    /** ページ番号 */
    private static final String COLUMN_PAGENUM = "PageNum";

    /** ページ種別 */
    private static final String COLUMN_PAGETYPE = "PageType";

    /** キャプション */
    private static final String COLUMN_CAPTION = "Caption";

    /** インデックス表示 */
    private static final String COLUMN_INDEXDISP = "IndexDisp";

    /** 付箋表示頁数 */
    private static final String COLUMN_INDEXDISPPGNUM = "IndexDispPgNum";

    /** 付箋種別 */
    private static final String COLUMN_INDEXTYPE = "IndexType";

    /** 付箋章 */
    private static final String COLUMN_INDEXCHAPTER = "IndexChapter";

    /** 付箋節 */
    private static final String COLUMN_INDEXSECTION = "IndexSection";

    /** インデックスアイコン種別 */
    private static final String COLUMN_INDEXICONTYPE = "IndexIconType";

    /** OCR文字列 */
    private static final String COLUMN_OCRTEXT = "OCRText";

    /** JPEGファイル名 */
    private static final String COLUMN_JPEGFILENAME = "JpegFileName";

    /** 未読 */
    private static final String COLUMN_UNREAD = "Unread";

    /** 読み込み日時 */
    private static final String COLUMN_READDATETIME = "ReadDatetime";

    /** 原本ページID */
    private static final String COLUMN_ORIGINALPAGEID = "OriginalPageId";

    /** ページ矩形域 */
    private static final String COLUMN_PAGERECT = "PageRect";

    /** インデックスフラグ */
    private static final String COLUMN_ISINDEX = "IsIndex";

    /**
     * テーブルを作成する.<br>
     *
     * @param db データベース
     * @throws Raku2Exception 例外処理
     */
    public static void create(SQLiteDatabase db) throws Raku2Exception {

        // The column order written here fixes the order that "*" returns, and setPageInfo reads by
        // that position. A new column has to be added in the same place in this statement, in
        // insertPage, in the union in getIndexByBinderId and in setPageInfo. Because there is no
        // IF NOT EXISTS, running this when the table already exists throws SQLiteException, which
        // is reported as DB_CREATE_ERROR.
        try {

            // 128 is only an initial capacity; the buffer grows to hold the full statement.
            StringBuffer sql = new StringBuffer(128);

            sql.append("CREATE TABLE ");
            sql.append(TABLE_NAME);
            sql.append(" (");

            sql.append(COLUMN_SYNCROID + " TEXT,");
            sql.append(COLUMN_LIBRARYID + " TEXT,");
            sql.append(COLUMN_CABINETID + " TEXT,");
            sql.append(COLUMN_BINDERID + " TEXT,");
            sql.append(COLUMN_PAGEID + " TEXT,");
            sql.append(COLUMN_PAGENUM + " INTEGER,");
            sql.append(COLUMN_PAGETYPE + " INTEGER,");
            sql.append(COLUMN_CAPTION + " TEXT,");
            sql.append(COLUMN_INDEXDISP + " INTEGER,");
            sql.append(COLUMN_INDEXDISPPGNUM + " INTEGER,");
            sql.append(COLUMN_INDEXTYPE + " INTEGER,");
            sql.append(COLUMN_INDEXCHAPTER + " INTEGER,");
            sql.append(COLUMN_INDEXSECTION + " INTEGER,");
            sql.append(COLUMN_INDEXICONTYPE + " INTEGER,");
            sql.append(COLUMN_OCRTEXT + " TEXT,");
            sql.append(COLUMN_JPEGFILENAME + " TEXT,");
            sql.append(COLUMN_UNREAD + " INTEGER,");
            sql.append(COLUMN_READDATETIME + " TEXT,");
            sql.append(COLUMN_ORIGINALPAGEID + " TEXT,");
            sql.append(COLUMN_PAGERECT + " TEXT,");
            sql.append(COLUMN_ISINDEX + " INTEGER,");
            // PageId is the only primary key, so a second insert with the same page id fails, and
            // lookups and deletes by page id touch at most one row.
            sql.append("PRIMARY KEY(");
            sql.append(COLUMN_PAGEID);
            sql.append(")");

            sql.append(");");

            db.execSQL(sql.toString());

        } catch (SQLiteFullException e) {
            // This catch must come before the SQLiteException catch because SQLiteFullException is
            // a subclass of it; in the other order Java rejects the later catch as unreachable.
            throw new Raku2Exception(e, Raku2Error.DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, Raku2Error.DB_CREATE_ERROR);
        } catch (NullPointerException e) {
            // A null db reaches here as a NullPointerException from execSQL and is reported the
            // same way as an SQL error.
            throw new Raku2Exception(e, Raku2Error.DB_CREATE_ERROR);
        }

    }

    /**
     * ページIDに該当する付箋・ページ情報を取得する.<br>
     *
     * @param db データベース
     * @param pageId ページID
     * @return 付箋抽出結果
     * @throws Raku2Exception 例外処理
     */
    public PageInfo getPageByPageId(SQLiteDatabase db, String pageId)
            throws Raku2Exception {

        // Callers get this new PageInfo, never null, both when pageId is empty and when no row
        // matches, so "not found" must be judged from its fields.
        PageInfo info = new PageInfo();

        if (TextUtils.isEmpty(pageId)) {

            // 指定なし
            return info;
        }

        Cursor cursor = null;
        try {

            StringBuffer sql = new StringBuffer(256);

            sql.append("SELECT ");
            // rowid takes cursor index 0, so the table columns start at index 1 as setPageInfo
            // expects; removing it would shift every field by one.
            sql.append("rowid,");
            sql.append("*");
            sql.append(" FROM ");
            sql.append(TABLE_NAME);
            sql.append(" WHERE ");
            sql.append(COLUMN_PAGEID);
            sql.append("=?");
            sql.append(";");

            String[] selectionArgs = { pageId };
            // The page id is bound as a parameter, so quotes or other SQL characters in it are
            // treated as plain data.
            cursor = db.rawQuery(sql.toString(), selectionArgs);

            // With zero rows moveToFirst returns false and the count check skips reading; with the
            // primary key at most one row can match.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                info = setPageInfo(cursor);
            }

        } catch (SQLiteException e) {
            throw new Raku2Exception(e, Raku2Error.DB_READ_ERROR);
        } catch (NullPointerException e) {
            throw new Raku2Exception(e, Raku2Error.DB_READ_ERROR);
        } finally {
            // The cursor is closed on success and on every exception path; info is fully built
            // before this runs.
            if (cursor != null) {
                cursor.close();
            }
        }

        return info;
    }

    /**
     * バインダIDに紐づく、メモまたは注釈のあるページのリストを取得する.<br>
     *
     * @param db データベース
     * @param binderId バインダID
     * @return 付箋リスト
     * @throws Raku2Exception 例外処理
     */
    public List<PcSendPageInfo> getPageByBinderId(SQLiteDatabase db,
            String binderId) throws Raku2Exception {

        // An empty binderId gives an empty list without querying.
        List<PcSendPageInfo> infoList = new ArrayList<PcSendPageInfo>();

        if (TextUtils.isEmpty(binderId)) {

            // バインダ指定なし
            return infoList;
        }

        Cursor cursor = null;
        try {

            StringBuffer sql = new StringBuffer(256);

            sql.append("SELECT ");
            // A.* gives BinderId, PageId, PageNum, JpegFileName and PageRect at indexes 0 to 4;
            // Comment becomes index 5 and IsAnn index 6, the positions the constructor call below
            // reads.
            sql.append("A.*,");
            sql.append(" B.MemoText Comment");

            sql.append(", C.PageId IsAnn");

            sql.append(" FROM ");

            sql.append(" (SELECT");
            sql.append(" BinderId, PageId, PageNum, JpegFileName, PageRect");
            sql.append(" FROM Page");
            // SQLite identifiers are case-insensitive, so BinderID here names the same BinderId
            // column.
            sql.append("   WHERE BinderID = ?) A");

            sql.append(" LEFT OUTER JOIN ");
            // Only memo rows whose SyncStatus is 0 are joined; this subquery is not grouped, so a
            // page with several such memo rows appears once per memo row.
            sql.append(" (SELECT * FROM BinderMemo");
            sql.append("   WHERE SyncStatus=0 ");
            sql.append(") B");
            sql.append(" ON A.BinderId = B.BinderId");
            sql.append(" AND A.PageId = B.PageId");

            sql.append(" LEFT OUTER JOIN ");
            // Grouping by binder and page turns many annotations on one page into a single row, so
            // the join adds at most one row per page and IsAnn is just that page id or NULL.
            sql.append(" (SELECT BinderID, PageId FROM Annotation");
            sql.append("    WHERE SyncStatus=0");
            sql.append("    GROUP BY BinderId, PageId");
            sql.append(") C");
            sql.append(" ON A.BinderId = C.BinderId");
            sql.append(" AND A.PageId = C.PageId");

            sql.append(" WHERE");
            // Pages with neither a joined memo nor a joined annotation are dropped. For example, a
            // page with a memo and no annotation gives Comment equal to the memo text and IsAnn
            // NULL.
            sql.append(" B.PageId IS NOT NULL OR C.PageId IS NOT NULL");

            sql.append(" ORDER BY A.PageNum Asc;");

            String[] selectionArgs = { binderId };
            cursor = db.rawQuery(sql.toString(), selectionArgs);

            cursor.moveToFirst();
            int count = cursor.getCount();
            // The loop runs exactly getCount times, moving forward one row each pass after the row
            // has been read.
            for (int i = 0; i < count; i++) {

                // Arguments follow the cursor order: binder id, page id, page number as int, JPEG
                // file name, page rect, memo text, and a flag. The flag is true only when IsAnn
                // holds a non-empty value; a NULL IsAnn gives a null string, which
                // TextUtils.isEmpty treats as empty, so the flag is false.
                infoList.add(new PcSendPageInfo(cursor.getString(0), cursor
                        .getString(1), cursor.getInt(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), !TextUtils
                                .isEmpty(cursor.getString(6))));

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

        return infoList;
    }

    /**
     * バインダIDに紐づくページ・付箋のリストを取得する.<br>
     *
     * @param db データベース
     * @param binderId バインダID
     * @return 付箋リスト
     * @throws Raku2Exception 例外処理
     */
    public List<PageInfo> getIndexByBinderId(SQLiteDatabase db, String binderId)
            throws Raku2Exception {
        List<PageInfo> infoList = new ArrayList<PageInfo>();

        if (TextUtils.isEmpty(binderId)) {

            // バインダ指定なし
            return infoList;
        }

        Cursor cursor = null;
        try {

            StringBuffer sql = new StringBuffer(256);

            // Both branches of the UNION ALL return 23 columns in the same order: rowid, the 21
            // fields setPageInfo reads at indexes 1 to 21, and IndexIdx at index 22, which is only
            // used for sorting. Page rows get the constant 0 as IndexIdx.
            sql.append("SELECT");
            sql.append(" rowid,");
            sql.append(" SyncroId,  LibraryId, CabinetId, BinderId,");
            sql.append(" PageId, PageNum, PageType, Caption,");
            sql.append(" IndexDisp, IndexDispPgNum, IndexType, IndexChapter,");
            sql.append(" IndexSection, IndexIconType, OCRText, JpegFileName,");
            sql.append(" Unread, ReadDatetime, OriginalPageId, PageRect,");
            sql.append(" IsIndex, 0 as IndexIdx");
            sql.append(" FROM Page");
            sql.append(" WHERE BinderId = ?");
            sql.append(" UNION ALL");
            sql.append(" SELECT");
            sql.append(" rowid, SyncroId,  LibraryId, CabinetId, BinderId,");
            sql.append(" PageId, PageNum, PageType, Caption,");
            sql.append(" IndexDisp, IndexDispPgNum, IndexType, IndexChapter,");
            // ContEx rows have no OCR text, JPEG name, unread flag, read time, original page id,
            // page rect or index flag, so those positions are filled with null or 0 to keep the
            // columns lined up with the Page branch.
            sql.append(" IndexSection, IndexIconType, null, null, 0,");
            sql.append(" null, null, null, 0, IndexIdx");
            sql.append(" FROM ContEx");
            sql.append(" WHERE BinderId = ?");
            // This ORDER BY sorts the combined result. For example, a Page row and ContEx rows
            // with IndexIdx 1 and 2, all on PageNum 3, come out in the order Page row, IndexIdx 1,
            // IndexIdx 2; rows with equal PageNum and IndexIdx have no fixed order.
            sql.append(" ORDER BY PageNum,  IndexIdx;");
            // The binder id is supplied twice, once for the ? in each branch, in placeholder
            // order.
            String[] selectionArgs = { binderId, binderId };
            cursor = db.rawQuery(sql.toString(), selectionArgs);
            cursor.moveToFirst();
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                infoList.add(setPageInfo(cursor));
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

        return infoList;
    }

    /**
     * バインダIDに紐づくページリストを取得する.<br>
     * バインダIDに紐づく全てのページのリストを取得する。<br>
     *
     * @param db データベース
     * @param binderId バインダID
     * @param order ソート順
     * @return ページリスト
     * @throws Raku2Exception 例外処理
     */
    public List<PageInfo> getPageByBinderId(SQLiteDatabase db, String binderId,
            String order) throws Raku2Exception {

        List<PageInfo> infoList = new ArrayList<PageInfo>();

        if (TextUtils.isEmpty(binderId)) {

            // バインダ指定なし
            return infoList;
        }

        // Without a caller order, rows are sorted by page number.
        String orderString = "";
        if (TextUtils.isEmpty(order)) {
            orderString = COLUMN_PAGENUM;
        } else {
            orderString = order;
        }

        Cursor cursor = null;
        try {

            StringBuffer sql = new StringBuffer(256);

            sql.append("SELECT ");
            sql.append("rowid,");
            sql.append("*");
            sql.append(" FROM ");

            sql.append(TABLE_NAME); // Page
            sql.append("  WHERE ");
            sql.append(COLUMN_BINDERID);
            sql.append("=?");
            sql.append(" ORDER BY ");
            // The order text is appended to the SQL as it is, because a ? placeholder can only
            // stand for a value and not a column name. It must therefore be a valid ORDER BY
            // expression such as "PageNum DESC"; invalid text makes rawQuery throw
            // SQLiteException, which is reported as DB_READ_ERROR.
            sql.append(orderString);
            sql.append(";");

            String[] selectionArgs = { binderId };

            cursor = db.rawQuery(sql.toString(), selectionArgs);

            cursor.moveToFirst();
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {

                infoList.add(setPageInfo(cursor));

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

        return infoList;
    }

    /**
     * ページ情報を登録する.<br>
     *
     * @param db データベース
     * @param info ページ情報
     * @throws Raku2Exception 例外処理
     */
    public void insertPage(SQLiteDatabase db, PageInfo info)
            throws Raku2Exception {

        // checkRequireParameter throws Raku2Exception, which none of the catches below handle, so
        // its error reaches the caller unchanged. A null info throws NullPointerException there
        // and is reported as DB_INSERT_ERROR.
        try {

            // 必須パラメータチェック
            checkRequireParameter(info);

            StringBuffer sql = new StringBuffer(128);

            sql.append("INSERT INTO ");
            sql.append(TABLE_NAME);
            sql.append("(");
            sql.append(COLUMN_SYNCROID);
            sql.append(", ");
            sql.append(COLUMN_LIBRARYID);
            sql.append(", ");
            sql.append(COLUMN_CABINETID);
            sql.append(", ");
            sql.append(COLUMN_BINDERID);
            sql.append(", ");
            sql.append(COLUMN_PAGEID);
            sql.append(", ");
            sql.append(COLUMN_PAGENUM);
            sql.append(", ");
            sql.append(COLUMN_PAGETYPE);
            sql.append(", ");
            sql.append(COLUMN_CAPTION);
            sql.append(", ");
            sql.append(COLUMN_INDEXDISP);
            sql.append(", ");
            sql.append(COLUMN_INDEXDISPPGNUM);
            sql.append(", ");
            sql.append(COLUMN_INDEXTYPE);
            sql.append(", ");
            sql.append(COLUMN_INDEXCHAPTER);
            sql.append(", ");
            sql.append(COLUMN_INDEXSECTION);
            sql.append(", ");
            sql.append(COLUMN_INDEXICONTYPE);
            sql.append(", ");
            sql.append(COLUMN_OCRTEXT);
            sql.append(", ");
            sql.append(COLUMN_JPEGFILENAME);
            sql.append(", ");
            sql.append(COLUMN_UNREAD);
            sql.append(", ");
            sql.append(COLUMN_READDATETIME);
            sql.append(", ");
            sql.append(COLUMN_ORIGINALPAGEID);
            sql.append(", ");
            sql.append(COLUMN_PAGERECT);
            sql.append(", ");
            sql.append(COLUMN_ISINDEX);

            sql.append(")");
            sql.append(" VALUES(");
            // There are 21 placeholders, one for each column listed above and in the same order.
            sql.append(" ?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?");
            sql.append(");");

            // execSQL binds by position, so this array must follow the column list exactly;
            // swapping two entries would store the values in the wrong columns without any error.
            Object[] bindArgs = { info.getSyncroId(), info.getLibraryId(),
                    info.getCabinetId(), info.getBinderId(), info.getPageId(),
                    info.getPageNum(), info.getPageType(), info.getCaption(),
                    info.getIndexDisp(), info.getIndexDispPgNum(),
                    info.getIndexType(), info.getIndexChapter(),
                    info.getIndexSection(), info.getIndexIconType(),
                    info.getOCRText(), info.getJpegFileName(),
                    info.getUnread(), info.getReadDatetime(),
                    info.getOriginalPageId(),
                    info.getPageRect(),
                    info.getIsIndex()
            };

            // A PageId that is already stored breaks the primary key, and SQLite's constraint
            // exception, a subclass of SQLiteException, is reported as DB_INSERT_ERROR.
            db.execSQL(sql.toString(), bindArgs);

        } catch (SQLiteDiskIOException e) {
            // A disk I/O failure is reported with the same size-exceeded code as a full database.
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
     * ページID指定で、引数のindexIconTypeを書き込む.<br>
     *
     * @param db データベース
     * @param pageId ページID
     * @param indexIconType インデックスアイコン種別
     * @throws Raku2Exception 例外処理
     */
    public void updatePageIconType(SQLiteDatabase db, String pageId, int indexIconType)
            throws Raku2Exception {

        // An empty pageId returns without any update or error.
        if (TextUtils.isEmpty(pageId)) {

            // 指定なし
            return;
        }

        try {

            StringBuffer sql = new StringBuffer(256);

            sql.append("UPDATE ");
            sql.append(TABLE_NAME);
            sql.append(" SET ");
            sql.append(COLUMN_INDEXICONTYPE);
            sql.append(" = ?");
            sql.append(" WHERE ");
            sql.append(COLUMN_PAGEID);
            sql.append(" = ?");
            sql.append(";");

            // The icon type is bound first and the page id second, matching the SET placeholder
            // and then the WHERE placeholder.
            Object[] bindArgs = { indexIconType, pageId };

            // If no page has this id, no row changes and no error is raised; execSQL does not
            // report how many rows were affected.
            db.execSQL(sql.toString(), bindArgs);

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
     * バインダID指定でテーブルの情報を削除する.<br>
     *
     * @param db データベース
     * @param binderId バインダID
     * @throws Raku2Exception 例外処理
     */
    public void deletePageByBinderId(SQLiteDatabase db, String binderId)
            throws Raku2Exception {

        // The empty check keeps an unset binder id from running the delete at all.
        if (TextUtils.isEmpty(binderId)) {

            // 指定なし
            return;
        }

        try {

            StringBuffer sql = new StringBuffer(128);

            sql.append("DELETE FROM ");
            sql.append(TABLE_NAME);
            sql.append(" WHERE ");
            sql.append(COLUMN_BINDERID);
            sql.append("=?;");

            Object[] bindArgs = { binderId };

            // This removes every Page row of the binder. Memo, annotation and ContEx rows that the
            // read queries join or union with are not touched here.
            db.execSQL(sql.toString(), bindArgs);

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
     * ページID指定で、テーブルの情報を削除する.<br>
     *
     * @param db データベース
     * @param pageId ページID
     * @throws Raku2Exception 例外処理
     */
    public void deletePageByPageId(SQLiteDatabase db, String pageId)
            throws Raku2Exception {
        if (TextUtils.isEmpty(pageId)) {

            // 指定なし
            return;
        }

        try {

            StringBuffer sql = new StringBuffer(128);

            sql.append("DELETE FROM ");
            sql.append(TABLE_NAME);
            sql.append(" WHERE ");
            sql.append(COLUMN_PAGEID);
            sql.append("=?;");

            Object[] bindArgs = { pageId };

            // Because PageId is the primary key, this deletes at most one row, and a missing id is
            // not an error.
            db.execSQL(sql.toString(), bindArgs);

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
     * テーブルの情報をすべて削除する.<br>
     *
     * @param db データベース
     * @throws Raku2Exception 例外処理
     */
    public void deleteAllPage(SQLiteDatabase db) throws Raku2Exception {

        try {

            StringBuffer sql = new StringBuffer(128);

            sql.append("DELETE FROM ");
            sql.append(TABLE_NAME);
            sql.append(";");

            // This removes all rows but keeps the table, so create does not need to run again
            // before the next insert.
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
     * 必須パラメータのチェックを行う.<br>
     * 必須項目が空の場合、例外が発生する。<br>
     *
     * @param info ページ情報
     * @throws Raku2Exception 例外処理
     */
    private void checkRequireParameter(PageInfo info) throws Raku2Exception {
        // Only these seven identity, numbering and type fields are required; caption, index, OCR,
        // file, read and rect fields may be left unset. Checks run in this order, so the first
        // failing field is the one reported.
        CommonUtil.checkRequiredParameter(info.getSyncroId(), COLUMN_SYNCROID);
        CommonUtil.checkRequiredParameter(info.getLibraryId(), COLUMN_LIBRARYID);
        CommonUtil.checkRequiredParameter(info.getCabinetId(), COLUMN_CABINETID);
        CommonUtil.checkRequiredParameter(info.getBinderId(), COLUMN_BINDERID);
        CommonUtil.checkRequiredParameter(info.getPageId(), COLUMN_PAGEID);
        CommonUtil.checkRequiredParameter(info.getPageNum(), COLUMN_PAGENUM);
        CommonUtil.checkRequiredParameter(info.getPageType(), COLUMN_PAGETYPE);
    }

    /**
     * カーソルからページ情報をセットする.<br>
     * 先頭列(rowid)は使用しない。<br>
     *
     * @param cursor カーソル
     * @return ページ情報
     */
    private PageInfo setPageInfo(Cursor cursor) {

        // Index 0, rowid, is skipped, and indexes 1 to 21 follow the order in create: 1 SyncroId
        // through 5 PageId as strings, 6 PageNum and 7 PageType as ints, 8 Caption, 9 to 14 the
        // index fields as ints, 15 OCRText, 16 JpegFileName, 17 Unread, 18 to 20 strings, and 21
        // IsIndex. The cursor is not moved; callers advance it.
        return new PageInfo(cursor.getString(1), cursor.getString(2),
                cursor.getString(3), cursor.getString(4), cursor.getString(5),
                cursor.getInt(6), cursor.getInt(7), cursor.getString(8),
                cursor.getInt(9), cursor.getInt(10), cursor.getInt(11),
                cursor.getInt(12), cursor.getInt(13), cursor.getInt(14),
                cursor.getString(15), cursor.getString(16), cursor.getInt(17),
                cursor.getString(18), cursor.getString(19),
                cursor.getString(20), cursor.getInt(21));
    }
}
