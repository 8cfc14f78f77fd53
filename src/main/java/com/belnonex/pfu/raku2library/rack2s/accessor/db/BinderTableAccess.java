/*
 * Stores binder records in the SQLite table "Binder" and turns its rows into BinderInfo beans,
 * with methods to create the table, insert, update the last-read page, delete, count and read
 * binders. Reads either select the Binder row alone, with rowid first, or join it to Library,
 * Cabinet and SyncSource rows to add display names. Both kinds of read decode rows through
 * setBinderInfo, which reads columns by position in the order create declares them. The filter
 * methods build extra WHERE text plus a sort clause from checkSortKey and pass it to
 * getBinderListExtra. SQLite and null-pointer failures are rethrown as Raku2Exception, with an
 * error kind chosen per operation.
 */
package com.belnonex.pfu.raku2library.rack2s.accessor.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;

import com.belnonex.pfu.raku2library.rack2s.bean.PcSendBinderInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.db.BinderInfo;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Its only fields are column-name constants, so an instance carries no state between calls; create
 * is static and needs no instance.
 */
public class BinderTableAccess {

    // テーブル名、及びカラム
    /** テーブル名 */
    private static final String TABLE_NAME = "Binder";
    /** 同期元ID列 */
    private static final String COLUMN_SYNCROID = "SyncroId";
    /** ライブラリID列 */
    private static final String COLUMN_LIBRARYID = "LibraryId";
    /** キャビネットID列 */
    private static final String COLUMN_CABINETID = "CabinetId";
    /** バインダID列 */
    private static final String COLUMN_BINDERID = "BinderId";
    /** バインダ名列 */
    private static final String COLUMN_BINDERNAME = "BinderName";
    /** 種別列 */
    private static final String COLUMN_BINDERTYPE = "BinderType";
    /** バージョン情報列 */
    private static final String COLUMN_BINDERVL = "BinderVL";
    /** 作成日時列 */
    private static final String COLUMN_CREATEDATETIME = "CreateDateTime";
    /** 更新日時列 */
    private static final String COLUMN_UPDATEDATETIME = "UpdateDateTime";
    /** ダウンロード日時列 */
    private static final String COLUMN_DOWNLOADDATETIME = "DownloadDatetime";
    /** パス列 */
    private static final String COLUMN_PATH = "Path";
    /** 開封パスワード列 */
    private static final String COLUMN_PASSWORD = "Password";
    /** ページ数列 */
    private static final String COLUMN_PAGECOUNT = "PageCount";
    /** ページ容量列 */
    private static final String COLUMN_PAGECAPACITY = "PageCapacity";
    /** リーダ表示方向列 */
    private static final String COLUMN_DIRECTION = "Direction";
    /** サムネイルパス列 */
    private static final String COLUMN_THUMBNAILPATH = "ThumbnailPath";
    /** ソート列 */
    private static final String COLUMN_SORTNO = "SortNo";
    /** ポジションX列 */
    private static final String COLUMN_POSX = "PosX";
    /** ポジションY列 */
    private static final String COLUMN_POSY = "PosY";
    /** 元バインダID列 */
    private static final String COLUMN_ORIGINALBINDERID = "OriginalBinderId";
    /** 前回閲読頁列 */
    private static final String COLUMN_LASTREADPAGENUMBER = "LastReadPageNumber";

    /**
     * バインダテーブル作成
     * @param db DB接続先
     * @throws Raku2Exception 例外
     */
    public static void create( SQLiteDatabase db ) throws Raku2Exception {

        try {
            StringBuilder strBld = new StringBuilder();

            // The column order declared here is the order setBinderInfo reads by index and
            // insertBinder binds by position. Adding or moving a column means changing all three
            // together.
            strBld.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
            strBld.append(COLUMN_SYNCROID).append(" TEXT,");
            strBld.append(COLUMN_LIBRARYID).append(" TEXT,");
            strBld.append(COLUMN_CABINETID).append(" TEXT,");
            strBld.append(COLUMN_BINDERID).append(" TEXT,");
            strBld.append(COLUMN_BINDERNAME).append(" TEXT,");
            strBld.append(COLUMN_BINDERTYPE).append(" INTEGER,");
            strBld.append(COLUMN_BINDERVL).append(" TEXT,");
            // SQLite has no LONG type. By its affinity rules this declared type gets NUMERIC
            // affinity, so the long date values bound by insertBinder are stored as integers.
            strBld.append(COLUMN_CREATEDATETIME).append(" LONG,");
            strBld.append(COLUMN_UPDATEDATETIME).append(" LONG,");
            strBld.append(COLUMN_DOWNLOADDATETIME).append(" LONG,");
            strBld.append(COLUMN_PATH).append(" TEXT,");
            strBld.append(COLUMN_PASSWORD).append(" TEXT,");
            strBld.append(COLUMN_PAGECOUNT).append(" INTEGER,");
            strBld.append(COLUMN_PAGECAPACITY).append(" INTEGER,");
            strBld.append(COLUMN_DIRECTION).append(" INTEGER,");
            strBld.append(COLUMN_THUMBNAILPATH).append(" TEXT,");
            strBld.append(COLUMN_SORTNO).append(" INTEGER,");
            strBld.append(COLUMN_POSX).append(" INTEGER,");
            strBld.append(COLUMN_POSY).append(" INTEGER,");
            strBld.append(COLUMN_ORIGINALBINDERID).append(" TEXT,");
            // The default applies only when an INSERT leaves this column out. insertBinder always
            // lists it, so the bean's own value is stored there.
            strBld.append(COLUMN_LASTREADPAGENUMBER).append(" INTEGER default 1, ");
            
            // BinderId is a TEXT primary key, so the table still keeps an implicit rowid, which
            // the "rowid,*" queries read as column 0. Inserting a second row with the same
            // BinderId raises a constraint exception, which is a SQLiteException.
            strBld.append("PRIMARY KEY(").append(COLUMN_BINDERID).append("));");

            db.execSQL(strBld.toString());

        } catch (SQLiteFullException e) {
            // SQLiteFullException is a subclass of SQLiteException, so it must be caught first. In
            // the other order it would be reported as a plain create error.
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_CREATE_ERROR);
        } catch ( NullPointerException e) {
            // A null db ends up here and is reported as a create error, not passed on as a raw
            // NullPointerException.
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_CREATE_ERROR);
        }

    }

   /**
     * バインダ情報を取得する.
     * @param db         DBオブジェクト.
     * @param binderId バインダID.
     * @return バインダ情報の Beanクラス.
     * @throws Raku2Exception 例外
     */
    public BinderInfo getBinderByBinderId(SQLiteDatabase db, String binderId) throws Raku2Exception {
        // When the id is empty or no row matches, this default-constructed bean is returned, never
        // null. Callers must tell "not found" apart from its field values.
        BinderInfo binderInfo = new BinderInfo();

        if (TextUtils.isEmpty(binderId) == false) {
            try {
                StringBuilder strBld = new StringBuilder();

                // "rowid,*" puts rowid at index 0 and the 21 table columns at indexes 1 to 21,
                // which is the layout setBinderInfo(c) expects with offset 0.
                strBld.append("SELECT rowid,* FROM ").append(TABLE_NAME).append(" WHERE ").append(COLUMN_BINDERID).append("=?;");

                Cursor c = db.rawQuery(strBld.toString(), new String[] { binderId });
                try {
                    c.moveToFirst();

                    // moveToFirst gives no row on an empty result, so the count check keeps
                    // getters from running on an empty cursor. BinderId is the primary key, so at
                    // most one row matches.
                    if (c.getCount() > 0) {
                        binderInfo = setBinderInfo(c);
                    }
                } finally {
                    // The cursor is closed in finally, so it is released even when decoding the
                    // row throws.
                    c.close();
                }
            } catch (SQLiteException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_READ_ERROR);
            } catch (NullPointerException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_READ_ERROR);
            }
        }
        return binderInfo;
    }
    
    /**
     * バインダ情報をカウントする.
     * @param db         DBオブジェクト.
     * @param level         検索対象の階層(0:同期元, 1:ライブラリ, 2:キャビネット)
     * @param id         ID
     * @return バインダのカウント.
     * @throws Raku2Exception 例外
     */
    public int getBinderCount(SQLiteDatabase db ,int level, String id) throws Raku2Exception{
        // level picks the column to filter on: 0 uses SyncroId, 1 uses LibraryId and 2 uses
        // CabinetId. An empty id returns 0 without running a query.
        int binderCount = 0;
        
        if (!TextUtils.isEmpty(id) ) { 
            try {
                String sql;
                switch( level ){
                    case 0:
                        sql = "SELECT count(" + COLUMN_BINDERID + ") FROM " + TABLE_NAME + " WHERE " + COLUMN_SYNCROID + "=?;";
                        break;
                    case 1:
                        sql = "SELECT count(" + COLUMN_BINDERID + ") FROM " + TABLE_NAME + " WHERE " + COLUMN_LIBRARYID + "=?;";
                        break;
                    case 2:
                        sql = "SELECT count(" + COLUMN_BINDERID + ") FROM " + TABLE_NAME + " WHERE " + COLUMN_CABINETID + "=?;";
                        break;
                    default:
                        // Any other level, for example 3 or -1, also returns 0 without touching
                        // the database.
                        return binderCount;                        
                }
                
                // The id is passed as a bound argument, not written into the SQL text.
                Cursor c = db.rawQuery(sql, new String[] { id });
                try {
                    c.moveToFirst();
                    // An aggregate count always gives exactly one row. count(BinderId) skips rows
                    // whose BinderId is NULL, and no matches yield 0.
                    if (c.getCount() > 0) {
                        binderCount = c.getInt(0);
                    }
                } finally {
                    c.close();
                }
                
            } catch (SQLiteException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_READ_ERROR);
            } catch (NullPointerException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_READ_ERROR);
            }
        }

        return binderCount;
    }

    /**
     * ダウンロード済みのバインダ情報を取得する.
     * @param db             DBオブジェクト.
     * @param prmSortKey            ソート時のキー
     * @return バインダ情報のリスト.
     * @throws Raku2Exception 例外
     */
    public List<BinderInfo> getBinderToLocalBinder(SQLiteDatabase db, int prmSortKey) throws Raku2Exception {
        // An empty list is returned when no row passes the filter.
        List<BinderInfo> binderList = new ArrayList<BinderInfo>();
        
        try {
            StringBuilder strBld = new StringBuilder();

            // Result layout: 0 rowid, 1 SyncroClassId, 2 LibraryName, 3 CabinetName, 4
            // StorageName, 5 PCStorageName, and then the Binder columns from index 6. That is why
            // setBinderInfo is called with offset 5: offset+1 = 6 is A.rowid, and the table
            // columns follow.
            strBld.append("SELECT A.rowid, B.SyncroClassId, B.LibraryName, C.CabinetName, D.StorageName, D.PCStorageName, A.* ");
            strBld.append("FROM ").append(TABLE_NAME).append(" A " );
            // Outer joins keep binders that have no matching Library, Cabinet or SyncSource row.
            // The joined columns are then NULL, and getString returns null for them.
            strBld.append("LEFT OUTER JOIN ");
            strBld.append("(SELECT LibraryId AS LibId, ");
            strBld.append("SyncroClassId, ");
            strBld.append("LibraryName FROM Library) AS B ");
            strBld.append("ON A.").append(COLUMN_LIBRARYID).append(" = B.LibId  ");
            strBld.append("LEFT OUTER JOIN ");
            strBld.append("(SELECT CabinetId AS CabId, ");
            strBld.append("CabinetName FROM Cabinet) AS C ");
            strBld.append("ON A.").append(COLUMN_CABINETID).append(" = C.CabId  ");
            strBld.append("LEFT OUTER JOIN ");
            strBld.append("(SELECT SyncroSourceId AS SyncId, ");
            strBld.append("StorageName, PCStorageName");
            strBld.append(" FROM SyncSource) AS D ");
            strBld.append("ON A.").append(COLUMN_SYNCROID).append(" = D.SyncId  ");
            // Rows are kept only when DownloadDatetime differs from ''. getBinderListExtra uses
            // the same condition, so the two methods return the same set of rows.
            strBld.append("WHERE ").append(COLUMN_DOWNLOADDATETIME);
            strBld.append("<>'' ");
            
            // Sort key 2 orders by the aliases B, C and A, which exist only because of the joins
            // above.
            strBld.append(checkSortKey(prmSortKey)).append(";");

            Cursor c = db.rawQuery(strBld.toString(), null);
            try {
                c.moveToFirst();
                int binderCount = c.getCount();
                // The loop runs getCount times, and each pass calls moveToNext. The cursor stays
                // in step with the counter without checking moveToNext's return value.
                for (int i=0; i < binderCount; i++){
                    BinderInfo binderinfo = setBinderInfo(c, 5);
                    binderinfo.setExtraSyncroClassId(c.getInt(1));
                    binderinfo.setExtraLibraryName(c.getString(2));
                    binderinfo.setExtraCabinetName(c.getString(3));
                    // SyncroClassId が 1 の場合は PC 側のストレージ名を使用
                    if( c.getInt(1) == 1 ){
                        binderinfo.setExtraStorageName(c.getString(5));
                    } else {
                        binderinfo.setExtraStorageName(c.getString(4));
                    }
                    // Only this method sets the edit flag to false. getBinderListExtra leaves it
                    // at the bean's default value.
                    binderinfo.setExtraIsEdit(false);
                    binderList.add(binderinfo);
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_READ_ERROR);
        } catch ( NullPointerException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_READ_ERROR);
        }

        return binderList;
    }

    /**
     * 指定同期元 / 対象ライブラリ / 対象キャビネット に属するバインダを取得する.
     * @param db                DBオブジェクト.
     * @param prmSortKey        ソート時のキー
     * @param prmSyncroId       対象ライブラリが所属する同期元
     * @param prmLibraryId      対象ライブラリのID
     * @param prmCabinetId      対象キャビネットのID
     * @return バインダ情報のリスト.
     * @throws Raku2Exception 例外
     */
    public List<BinderInfo> getBinderFilterCabinetId(
                            SQLiteDatabase db 
                            ,int prmSortKey 
                            ,String prmSyncroId
                            ,String prmLibraryId
                            ,String... prmCabinetId ) throws Raku2Exception {
        // The text built here is added after "WHERE DownloadDatetime<>'' ", so every condition
        // must begin with AND. Empty syncro or library IDs add no condition.
        StringBuffer bf = new StringBuffer();

        if( !TextUtils.isEmpty(prmSyncroId)){
            bf.append(" AND ").append(COLUMN_SYNCROID).append("=");
            // Each single quote is doubled so the ID stays inside its SQL string literal. For
            // example, a'b becomes 'a''b'.
            bf.append("'").append(prmSyncroId.replace("'", "''")).append("'");
        }
        
        if( !TextUtils.isEmpty(prmLibraryId)){
            bf.append(" AND ").append(COLUMN_LIBRARYID).append("=");
            bf.append("'").append(prmLibraryId.replace("'", "''")).append("'");
        }

        // isNext records whether a cabinet condition has been written. The first non-empty ID
        // opens " AND (", later ones add " OR ", and empty ones are skipped. For example,
        // {"c1","","c2"} gives " AND (CabinetId='c1' OR CabinetId='c2')".
        boolean isNext = false;
        for (int i = 0; i < prmCabinetId.length; i++) {
            if( !TextUtils.isEmpty(prmCabinetId[i])){
                if( isNext ){
                    bf.append(" OR ");
                } else {
                    bf.append(" AND (");
                }
                bf.append(COLUMN_CABINETID).append("=");
                bf.append("'").append(prmCabinetId[i].replace("'", "''")).append("'");
                isNext=true;
            }
        }
        // The parenthesis is closed only if one was opened. With no non-empty cabinet IDs there is
        // no cabinet filter, so every downloaded binder that matches the other filters is
        // returned.
        if( isNext == true){
            bf.append(")");
        }
        // The ORDER BY clause has to come after all WHERE conditions, so it is added last.
        bf.append(checkSortKey(prmSortKey));
        return getBinderListExtra(db, bf.toString() );
    }


    /**
     * 指定同期元 / 対象ライブラリ に属するバインダを取得する.
     * @param db                DBオブジェクト.
     * @param prmSortKey        ソート時のキー
     * @param prmSyncroId       対象ライブラリが所属する同期元
     * @param prmLibraryId      対象ライブラリのID
     * @return バインダ情報のリスト.
     * @throws Raku2Exception 例外
     */
    public List<BinderInfo> getBinderFilterLibraryId(
                            SQLiteDatabase db 
                            ,int prmSortKey 
                            ,String prmSyncroId
                            ,String... prmLibraryId ) throws Raku2Exception {
        // Same pattern as getBinderFilterCabinetId, one level up: an optional syncro filter
        // followed by an OR group of library IDs.
        StringBuffer bf = new StringBuffer();

        if( !TextUtils.isEmpty(prmSyncroId)){
            bf.append("AND ").append(COLUMN_SYNCROID).append("=");
            bf.append("'").append(prmSyncroId.replace("'", "''")).append("'");
        }
        
        // Empty library IDs are skipped. For example, ("L1", null) gives " AND (LibraryId='L1')".
        boolean isNext = false;
        for (int i = 0; i < prmLibraryId.length; i++) {
            if( !TextUtils.isEmpty(prmLibraryId[i])){
                if( isNext ){
                    bf.append(" OR ");
                } else {
                    bf.append(" AND (");
                }
                bf.append(COLUMN_LIBRARYID).append("=");
                bf.append("'").append(prmLibraryId[i].replace("'", "''")).append("'");
                isNext=true;
            }
        }
        // If no library ID was non-empty, no group is opened. Only the syncro filter, if any, then
        // applies.
        if( isNext == true){
            bf.append(")");
        }
        bf.append(checkSortKey(prmSortKey));
        return getBinderListExtra(db, bf.toString() );
    }

    /**
     * 指定同期元に属するバインダ情報を取得する.
     * @param db                DBオブジェクト.
     * @param prmSortKey        ソート時のキー
     * @param prmSyncroId       該当する同期元のID
     * @return バインダ情報のリスト.
     * @throws Raku2Exception 例外
     */
    public List<BinderInfo> getBinderFilterSyncroId(SQLiteDatabase db,int prmSortKey,String... prmSyncroId) 
                throws Raku2Exception {
        // With no arguments, or only empty ones, no condition is added. All downloaded binders are
        // then returned, in the chosen order.
        StringBuffer bf = new StringBuffer();
        boolean isNext = false;
        
        for (int i = 0; i < prmSyncroId.length; i++) {
            if( !TextUtils.isEmpty(prmSyncroId[i])){
                if( isNext ){
                    bf.append(" OR ");
                } else {
                    bf.append(" AND (");
                }
                bf.append(COLUMN_SYNCROID).append("=");
                // Quotes are doubled as in the other filter builders.
                bf.append("'").append(prmSyncroId[i].replace("'", "''")).append("'");
                isNext=true;
            }
        }
        if( isNext ){
            bf.append(")");
        }
        bf.append(checkSortKey(prmSortKey));

        return getBinderListExtra(db, bf.toString() );
    }
    
    /**
     * PCバインダ情報取得
     * @param db         DBオブジェクト.
     * @return PCバインダ情報の Beanクラスのリスト
     * @throws Raku2Exception 例外
     */
    public List<PcSendBinderInfo> getPcSendBinder(SQLiteDatabase db) throws Raku2Exception {
        // Lists binders that have annotations or memos with SyncStatus 0, together with how many
        // of each they have.
        List<PcSendBinderInfo> pcSendBinderList = new ArrayList<PcSendBinderInfo>();

        try {
            StringBuilder strBld = new StringBuilder();

            // Result columns: 0 BinderId, 1 annotation count, 2 memo count. The constructor call
            // below reads them in this order.
            strBld.append("SELECT A.").append(COLUMN_BINDERID).append(", B.AnnCnt, C.MemoCnt ");
            strBld.append("FROM ").append(TABLE_NAME).append(" A ");
            strBld.append("LEFT OUTER JOIN ");
            // Subquery B counts Annotation rows per binder whose SyncStatus is 0. Count(PageId)
            // skips rows whose PageId is NULL.
            strBld.append(" (SELECT BinderId, ");
            strBld.append("Count(PageId) AnnCnt ");
            strBld.append("FROM Annotation  ");
            // SyncStatus=0 のものだけを数える
            strBld.append(" WHERE SyncStatus");
            strBld.append("=0  ");
            strBld.append(" GROUP BY BinderId) B ");
            strBld.append("ON A.").append(COLUMN_BINDERID).append(" = B.BinderId ");
            strBld.append("LEFT OUTER JOIN ");
            // Subquery C counts BinderMemo rows in the same way, using the same SyncStatus 0
            // filter.
            strBld.append(" (SELECT BinderId, ");
            strBld.append("Count(PageId) MemoCnt ");
            strBld.append("FROM BinderMemo  ");
            strBld.append(" WHERE SyncStatus");
            strBld.append("=0  ");
            strBld.append(" GROUP BY BinderId) C ");
            strBld.append("ON A.").append(COLUMN_BINDERID).append(" = C.BinderId ");
            // A binder is kept if either count subquery matched it. It must also have a non-empty
            // OriginalBinderId (a NULL value gives a NULL length and is left out) and a non-null
            // DownloadDatetime.
            strBld.append("WHERE (B.BinderId IS NOT NULL ");
            strBld.append("OR C.BinderId IS NOT NULL) ");
            strBld.append("AND length(A.").append(COLUMN_ORIGINALBINDERID).append(") > 0 AND A.");
            strBld.append(COLUMN_DOWNLOADDATETIME).append(" IS NOT NULL;");

            Cursor c = db.rawQuery(strBld.toString(), null);

            try {
                c.moveToFirst();
                int pcSendBinderCount = c.getCount();
                // Same count-driven cursor walk as the other list readers. No matching rows leave
                // the list empty.
                for (int i = 0; i < pcSendBinderCount; i++) {
                    pcSendBinderList.add(new PcSendBinderInfo(c.getString(0), c.getInt(1), c.getInt(2)));

                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_READ_ERROR);
        } catch ( NullPointerException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_READ_ERROR);
        }

        return pcSendBinderList;
    }
    
    /**
     * バインダ情報を追加する
     * @param db          DBオブジェクト.
     * @param binderInfo  バインダ情報 Beanクラス.
     * @throws Raku2Exception 例外
     */
    public void insertBinder(SQLiteDatabase db, BinderInfo binderInfo) throws Raku2Exception{
        
        try{
            // The required-field check runs before the SQL is built, so a check that throws stops
            // the insert before the table changes. A null binderInfo throws a NullPointerException
            // here, which is reported as an insert error.
            checkRequireParameter(binderInfo);
            
            StringBuilder strBld = new StringBuilder();
            
            strBld.append("INSERT INTO ").append(TABLE_NAME).append("(");

            strBld.append(COLUMN_SYNCROID).append(", ");
            strBld.append(COLUMN_LIBRARYID).append(", ");
            strBld.append(COLUMN_CABINETID).append(", ");
            strBld.append(COLUMN_BINDERID).append(", ");
            strBld.append(COLUMN_BINDERNAME).append(", ");
            strBld.append(COLUMN_BINDERTYPE).append(", ");
            strBld.append(COLUMN_BINDERVL).append(", ");
            strBld.append(COLUMN_CREATEDATETIME).append(", ");
            strBld.append(COLUMN_UPDATEDATETIME).append(", ");
            strBld.append(COLUMN_DOWNLOADDATETIME).append(", ");
            strBld.append(COLUMN_PATH).append(", ");
            strBld.append(COLUMN_PASSWORD).append(", ");
            strBld.append(COLUMN_PAGECOUNT).append(", ");
            strBld.append(COLUMN_PAGECAPACITY).append(", ");
            strBld.append(COLUMN_DIRECTION).append(", ");
            strBld.append(COLUMN_THUMBNAILPATH).append(", ");
            strBld.append(COLUMN_SORTNO).append(", ");
            strBld.append(COLUMN_POSX).append(", ");
            strBld.append(COLUMN_POSY).append(", ");
            strBld.append(COLUMN_ORIGINALBINDERID).append(", ");
            strBld.append(COLUMN_LASTREADPAGENUMBER);
            // The 21 placeholders match the 21 listed columns. Values are bound by position from
            // the array below, so its order must match the column list exactly.
            strBld.append(") VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");

            db.execSQL(strBld.toString(),
                    new Object[] {
                        // 同期元ID
                        binderInfo.getSyncroId(),
                        // ライブラリID
                        binderInfo.getLibraryId(),
                        // キャビネットID
                        binderInfo.getCabinetId(),
                        // バインダID
                        binderInfo.getBinderId(),
                        // バインダ名
                        binderInfo.getBinderName(),
                        // バインダ種別
                        binderInfo.getBinderType(),
                        // バインダVL
                        binderInfo.getBinderVL(),
                        // 作成日時
                        binderInfo.getCreateDateTimeToLong(),
                        // 更新日時
                        binderInfo.getUpdateDateTimeToLong(),
                        // ダウンロード日時
                        binderInfo.getDownloadDatetimeToLong(),
                        // パス
                        binderInfo.getPath(),
                        // 開封パスワード
                        binderInfo.getPassword(),
                        // ページ数
                        binderInfo.getPageCount(),
                        // ページ容量
                        binderInfo.getPageCapacity(),
                        // リーダ表示方向
                        binderInfo.getDirection(),
                        // サムネイルパス
                        binderInfo.getThumbnailPath(),
                        // ソート順
                        binderInfo.getSortNo(),
                        // ポジションX
                        binderInfo.getPosX(),
                        // ポジションY
                        binderInfo.getPosY(),
                        // 元バインダID
                        binderInfo.getOriginalBinderId(),
                        // 前回閲読頁
                        binderInfo.getLastReadPageNumber(),
                        });
        }catch ( SQLiteDiskIOException e ){
            // A disk I/O failure is reported the same way as a full database, as the size error.
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
        }catch ( SQLiteFullException e ) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
        } catch ( SQLiteException e ) {
            // A duplicate BinderId causes a constraint exception, a SQLiteException subclass, and
            // is reported here as an insert error.
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_INSERT_ERROR);
        } catch ( NullPointerException e ) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_INSERT_ERROR);
        }
    }
    
    /**
     * バインダ情報の前回閲読頁を更新する
     * @param db          DBオブジェクト.
     * @param binderId バインダID.
     * @param pageNumber  ページナンバー.
     * @param updateTime  更新日時.
     * @throws Raku2Exception 例外
     */
    public void updateBinderLastReadPageNumber(SQLiteDatabase db, String binderId, int pageNumber,long updateTime ) throws Raku2Exception {

        // Nothing happens, and nothing is thrown, when the id is empty or pageNumber is not
        // positive. For example, pageNumber 0 is ignored.
        if (TextUtils.isEmpty(binderId) == false && pageNumber > 0) {
            try {
                StringBuilder strBld = new StringBuilder();

                strBld.append("UPDATE ").append(TABLE_NAME).append(" ");
                strBld.append("SET ").append(COLUMN_LASTREADPAGENUMBER).append(" = ?, ").append(COLUMN_UPDATEDATETIME).append(" = ? ");
                strBld.append("WHERE ").append(COLUMN_BINDERID).append(" = ?;");

                // The update time is written together with the page number. An id with no row
                // updates zero rows and raises no error.
                db.execSQL(strBld.toString(), new Object[] { pageNumber, updateTime, binderId });

            } catch (SQLiteDiskIOException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
            } catch (SQLiteFullException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
            } catch (SQLiteException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_UPDATE_ERROR);
            } catch ( NullPointerException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_UPDATE_ERROR);
            }
        }
    }
    
    /**
     * 指定バインダIDのバインダ情報を削除する.
     * @param db         DBオブジェクト.
     * @param binderId バインダID
     * @throws Raku2Exception 例外
     */
    public void deleteBinderByBinderId(SQLiteDatabase db, String binderId) throws Raku2Exception {

        // An empty id is ignored. Only rows in the Binder table are deleted by this statement.
        if (TextUtils.isEmpty(binderId) == false) {
            try {
                StringBuilder strBld = new StringBuilder();

                strBld.append("DELETE FROM ").append(TABLE_NAME).append(" WHERE ").append(COLUMN_BINDERID).append("=?;");

                db.execSQL(strBld.toString(), new Object[] { binderId });
            } catch (SQLiteDiskIOException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
            } catch (SQLiteFullException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
            } catch (SQLiteException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_DELETE_ERROR);
            } catch ( NullPointerException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_DELETE_ERROR);
            }
        }
    }
    
    /**
     * 指定キャビネットに属するバインダ情報を削除する.
     * @param db         DBオブジェクト.
     * @param cabinetId キャビネットID
     * @throws Raku2Exception 例外
     */
    public void deleteBinderByCabinetId(SQLiteDatabase db, String cabinetId) throws Raku2Exception {

        // Deletes every binder whose CabinetId matches. An empty cabinetId is ignored.
        if (TextUtils.isEmpty(cabinetId) == false) {
            try {
                StringBuilder strBld = new StringBuilder();

                strBld.append("DELETE FROM ").append(TABLE_NAME).append(" WHERE ").append(COLUMN_CABINETID).append("=?;");

                db.execSQL(strBld.toString(), new Object[] { cabinetId });
            } catch (SQLiteDiskIOException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
            } catch (SQLiteFullException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
            } catch (SQLiteException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_DELETE_ERROR);
            } catch ( NullPointerException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_DELETE_ERROR);
            }
        }
    }
    
    /**
     * Empties the Binder table but keeps the table itself. Only SQLiteException is caught by type,
     * so a full or failing disk is reported as a delete error rather than a size error.
     */
    public void deleteAllBinder(SQLiteDatabase db) throws Raku2Exception{
        try{
            db.execSQL("DELETE FROM " + TABLE_NAME + ";");
        } catch ( SQLiteException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_DELETE_ERROR);
        } catch ( NullPointerException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_DELETE_ERROR);
        } 
    }

    /**
     * バインダ情報の必須項目チェック
     * 
     * @param binderInfo バインダ情報の Beanクラス
     * @throws Raku2Exception 例外
     */
    private void checkRequireParameter(BinderInfo binderInfo) throws Raku2Exception {
        // Only these six fields are checked. Each value is passed with its column name, and the
        // remaining columns are stored as whatever the bean holds.
        CommonUtil.checkRequiredParameter(binderInfo.getSyncroId(), COLUMN_SYNCROID);
        CommonUtil.checkRequiredParameter(binderInfo.getLibraryId(), COLUMN_LIBRARYID);
        CommonUtil.checkRequiredParameter(binderInfo.getCabinetId(), COLUMN_CABINETID);
        CommonUtil.checkRequiredParameter(binderInfo.getBinderId(), COLUMN_BINDERID);
        CommonUtil.checkRequiredParameter(binderInfo.getBinderName(), COLUMN_BINDERNAME);
        CommonUtil.checkRequiredParameter(binderInfo.getBinderType(), COLUMN_BINDERTYPE);
    }
    
    
    /**
     * ソート判断
     */
    private String checkSortKey( int prmSortKey ){
        // Returns a clause that starts with " ORDER BY ", so it can be added directly after the
        // WHERE conditions.
        String strSortKey;
        
        strSortKey = " ORDER BY ";
        
        switch (prmSortKey){
        
            case 0:
                // Key 0 lists the most recently downloaded binders first.
                strSortKey = strSortKey + COLUMN_DOWNLOADDATETIME + " DESC";
                break;
            case 1:
                strSortKey = strSortKey + COLUMN_BINDERNAME;
                break;
            // Key 2 sorts by class, syncro ID, library name and then cabinet name. The qualified
            // names work only in the joined queries that define aliases A, B and C.
            case 2:
                strSortKey = strSortKey + 
                         "B.SyncroClassId, "
                        + "A." + COLUMN_SYNCROID + ", "
                        + "B.LibraryName, " 
                        + "C.CabinetName" ;
                break;
            // Any other key, for example 3 or -1, sorts by the stored SortNo.
            default:
                strSortKey = strSortKey + COLUMN_SORTNO;
                break;
        }
        
        return strSortKey;
    }
    
    /** バインダ情報の表示用ライブラリ名称などを連結させる */
    private List<BinderInfo> getBinderListExtra( SQLiteDatabase db ,String prmConditions) throws Raku2Exception{

        // prmConditions is added to the SQL text as it is. It must begin with AND conditions or
        // ORDER BY and carry any quoting it needs.
        List<BinderInfo> binderList = new ArrayList<BinderInfo>();
        
        try {
            StringBuilder strBld = new StringBuilder();

            // Same column layout and joins as getBinderToLocalBinder, so offset 5 and the
            // storage-name choice below work the same way.
            strBld.append("SELECT A.rowid, B.SyncroClassId, B.LibraryName, C.CabinetName, D.StorageName, D.PCStorageName, A.* ");
            strBld.append("FROM ").append(TABLE_NAME).append(" A " );
            strBld.append("LEFT OUTER JOIN ");
            strBld.append("(SELECT LibraryId AS LibId, ");
            strBld.append("SyncroClassId, ");
            strBld.append("LibraryName FROM Library) AS B ");
            strBld.append("ON A.").append(COLUMN_LIBRARYID).append(" = B.LibId  ");
            strBld.append("LEFT OUTER JOIN ");
            strBld.append("(SELECT CabinetId AS CabId, ");
            strBld.append("CabinetName FROM Cabinet) AS C ");
            strBld.append("ON A.").append(COLUMN_CABINETID).append(" = C.CabId  ");
            strBld.append("LEFT OUTER JOIN ");
            strBld.append("(SELECT SyncroSourceId AS SyncId, ");
            strBld.append("StorageName, PCStorageName");
            strBld.append(" FROM SyncSource) AS D ");
            strBld.append("ON A.").append(COLUMN_SYNCROID).append(" = D.SyncId  ");
            strBld.append("WHERE ").append(COLUMN_DOWNLOADDATETIME);
            strBld.append("<>'' ");
            
            strBld.append( prmConditions ).append(";");

            // No selection arguments are passed, because the filter values are already written
            // into the condition text.
            Cursor c = db.rawQuery(strBld.toString(), null);
            try {
                c.moveToFirst();
                int binderCount = c.getCount();
                for (int i=0; i < binderCount; i++){
                    BinderInfo binderinfo = setBinderInfo(c, 5);
                    binderinfo.setExtraSyncroClassId(c.getInt(1));
                    binderinfo.setExtraLibraryName(c.getString(2));
                    binderinfo.setExtraCabinetName(c.getString(3));
                    // SyncroClassId が 1 の場合は PC 側のストレージ名を使用
                    if( c.getInt(1) == 1 ){
                        binderinfo.setExtraStorageName(c.getString(5));
                    } else {
                        binderinfo.setExtraStorageName(c.getString(4));
                    }
                    binderList.add(binderinfo);
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_READ_ERROR);
        } catch ( NullPointerException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_READ_ERROR);
        }

        return binderList;
    }
    
    /**
     * Cursorからバインダ情報を読み込むメソッド
     * @param c    データベース検索結果
     * @return バインダ情報のBeanクラス
     */
    private BinderInfo setBinderInfo(Cursor c){
        // Offset 0 matches the "rowid,*" queries: index 0 (rowid) is skipped, and indexes 1 to 21
        // hold the table columns.
        return setBinderInfo( c, 0 );
    }
    
    /**
     * Cursorからバインダ情報を読み込むメソッド
     * @param c    データベース検索結果
     * @param prmOfset 列のオフセット
     * @return バインダ情報のBeanクラス
     */
    private BinderInfo setBinderInfo(Cursor c, int prmOfset){
        // Reads indexes offset+1 to offset+21 in the column order create declares, with int for
        // INTEGER columns and long for the three date columns. With offset 5 it reads indexes 6 to
        // 26 of the joined queries. The rowid is never copied into the bean.
        return new BinderInfo( c.getString(prmOfset+1), 
                c.getString(prmOfset+2), 
                c.getString(prmOfset+3), 
                c.getString(prmOfset+4),
                c.getString(prmOfset+5), 
                c.getInt(prmOfset+6), 
                c.getString(prmOfset+7),
                c.getLong(prmOfset+8), 
                c.getLong(prmOfset+9), 
                c.getLong(prmOfset+10), 
                c.getString(prmOfset+11),
                c.getString(prmOfset+12), 
                c.getInt(prmOfset+13), 
                c.getInt(prmOfset+14), 
                c.getInt(prmOfset+15), 
                c.getString(prmOfset+16),
                c.getInt(prmOfset+17), 
                c.getInt(prmOfset+18), 
                c.getInt(prmOfset+19),
                c.getString(prmOfset+20),
                c.getInt(prmOfset+21));
    }
}
