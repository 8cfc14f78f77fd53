/*
 * Maps the Cabinet SQLite table to CabinetInfo and FilterItem objects. The static create method
 * builds the table. The instance methods then read rows by CabinetId or LibraryId, insert or
 * update one cabinet after checking its required fields, and delete by id, by library or all rows.
 * Every method uses the SQLiteDatabase passed in by the caller, and the class has no fields
 * besides constants, so opening, closing and transactions stay with the caller. SQLite failures
 * are rethrown as Raku2Exception: full-database and disk I/O failures become DB_EXCEEDED_MAX_SIZE,
 * and the rest become a create, read, insert, update or delete error.
 */
package com.belnonex.pfu.raku2library.rack2s.accessor.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;

import com.belnonex.pfu.raku2library.rack2s.bean.FilterItem;
import com.belnonex.pfu.raku2library.rack2s.bean.db.CabinetInfo;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CabinetTableAccess {
    private static final String TABLE_NAME = "Cabinet";

    /**
     * Column names shared by the CREATE, INSERT and UPDATE statements. Their order in create also
     * fixes the cursor indexes that setCabinetInfo reads, so adding or moving a column means
     * changing all of these places together.
     */
    private static final String COLUMN_SYNCROID = "SyncroId";
    private static final String COLUMN_LIBRARYID = "LibraryId";
    private static final String COLUMN_CABINETID = "CabinetId";
    private static final String COLUMN_CABINETNAME = "CabinetName";
    private static final String COLUMN_CREATEDATETIME = "CreateDateTime";
    private static final String COLUMN_UPDATEDATETIME = "UpdateDatetime";
    private static final String COLUMN_PATH = "Path";
    private static final String COLUMN_PASSWORD = "Password";
    private static final String COLUMN_SORTNO = "SortNo";

    /**
     * Issues one CREATE TABLE with no IF NOT EXISTS, so calling it when the table already exists
     * makes SQLite fail, and that failure surfaces as DB_CREATE_ERROR.
     */
    public static void create(SQLiteDatabase db) throws Raku2Exception {
        try {
            // The built text reads CREATE TABLE Cabinet (SyncroId TEXT,LibraryId TEXT,... SortNo
            // INTEGER,PRIMARY KEY(CabinetId)); SQLite accepts the LONG type name and gives the two
            // date columns numeric affinity, so stored long values stay integers.
            StringBuffer s = new StringBuffer("CREATE TABLE ").append(TABLE_NAME).append(" (");
            s.append(COLUMN_SYNCROID).append(" TEXT,");
            s.append(COLUMN_LIBRARYID).append(" TEXT,");
            s.append(COLUMN_CABINETID).append(" TEXT,");
            s.append(COLUMN_CABINETNAME).append(" TEXT,");
            s.append(COLUMN_CREATEDATETIME).append(" LONG,");
            s.append(COLUMN_UPDATEDATETIME).append(" LONG,");
            s.append(COLUMN_PATH).append(" TEXT,");
            s.append(COLUMN_PASSWORD).append(" TEXT,");
            s.append(COLUMN_SORTNO).append(" INTEGER,");
            // CabinetId is the only key, so inserting a second row with the same id fails in
            // insertCabinet with a constraint error that is reported as DB_INSERT_ERROR.
            s.append("PRIMARY KEY(").append(COLUMN_CABINETID).append("));");

            db.execSQL(s.toString());
        } catch (SQLiteFullException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_CREATE_ERROR);
        } catch (NullPointerException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_CREATE_ERROR);
        }
    }

    // 該当するCABINETIDのROWIDと項目を取得
    public HashMap<String, String> getExistKeys(SQLiteDatabase db, String...args) throws Raku2Exception {
        // Returns a map from CabinetId to CabinetName for each id in args that has a row; ids with
        // no row are simply absent, and a null or empty args returns an empty map without touching
        // the database.
        HashMap<String, String> hashMap = new HashMap<String, String>();

        if (args == null || args.length == 0) {
            return hashMap;
        }

        StringBuffer bf = new StringBuffer();
        // Builds an OR chain and doubles every quote so the value stays inside the SQL literal;
        // for args "a" and "b'c" the clause becomes CabinetId='a' OR CabinetId='b''c';.
        // String.valueOf turns a null element into the text null, which is then matched literally.
        for (int i = 0; i < args.length; i++) {
            if (i != 0) {
                bf.append(" OR ");
            }
            // シングルクォートをエスケープして埋め込む
            bf.append(COLUMN_CABINETID).append("=").append("'").append(String.valueOf(args[i]).replace("'", "''")).append("'");
        }
        bf.append(";");
        Cursor c = null;
        try {
            // Column 0 is rowid, so the loop reads the id from index 1 and the name from index 2.
            String sql = "SELECT rowid, " + COLUMN_CABINETID + ", " + COLUMN_CABINETNAME + " FROM " + TABLE_NAME + " WHERE " + bf.toString();
            c = db.rawQuery(sql, null);

            // 最初の一行へ移動
            c.moveToFirst();
            // With no matching rows the count is 0, so the loop never reads from the cursor even
            // though moveToFirst found no row.
            int count = c.getCount();
            // レコードを取得
            for (int i = 0; i < count; i++) {
                String key = c.getString(1);
                String value = c.getString(2);
                // CabinetId is the primary key, so each row has a distinct key, and an id repeated
                // in args still yields only one map entry.
                hashMap.put(key, value);
                c.moveToNext();
            }

        } catch (SQLiteException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_READ_ERROR);
        } catch (NullPointerException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_READ_ERROR);
        } finally {
            if (c != null) {
                // Closing in finally releases the cursor even when a read throws and the exception
                // is rewrapped.
                c.close();
            }
        }

        return hashMap;
    }

    //検索１：CabinetIdを指定して、Cabinetを検索する
    public CabinetInfo getCabinetByCabinetId(SQLiteDatabase db, String cabinetId) throws Raku2Exception {
        // An empty id and a lookup with no row both return a new default CabinetInfo rather than
        // null, so a null check cannot tell a caller that nothing was found.
        CabinetInfo cabinetInfo = new CabinetInfo();

        if (TextUtils.isEmpty(cabinetId)) {
            return cabinetInfo;
        }

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT rowid,* FROM Cabinet WHERE CabinetId=?;", new String[]{cabinetId});
            cursor.moveToFirst();

            // CabinetId is the key, so at most one row matches, and only that row is mapped.
            if (cursor.getCount() > 0) {
                cabinetInfo = setCabinetInfo(cursor);
            }

        } catch (SQLiteException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_READ_ERROR);
        } catch (NullPointerException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_READ_ERROR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cabinetInfo;
    }

    //検索２：LibraryIdを指定して、Cabinetを検索する
    public List<CabinetInfo> getCabinetByLibraryId(SQLiteDatabase db, String libraryId, String sortKey) throws Raku2Exception {
        // Returns every cabinet of the library as a list in the requested order; an empty
        // libraryId returns an empty list without a query.
        List<CabinetInfo> cabinetInfos = new ArrayList<>();

        if (TextUtils.isEmpty(libraryId)) {
            return cabinetInfos;
        }

        // sortKey is placed as-is after ORDER BY, so it has to be a column name or an ordering
        // expression. A null or empty value falls back to CabinetId, and for example "SortNo"
        // produces ... WHERE LibraryId=? ORDER BY SortNo;.
        if (TextUtils.isEmpty(sortKey)) {
            sortKey = COLUMN_CABINETID;
        }
        Cursor cursor = null;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT rowid,* FROM ");
            sql.append(TABLE_NAME);
            sql.append(" WHERE LibraryId=?");
            sql.append(" ORDER BY " + sortKey + ";");
            cursor = db.rawQuery(sql.toString(), new String[]{libraryId});

            cursor.moveToFirst();
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                // Each row is mapped before moveToNext, so the list follows the cursor order
                // produced by ORDER BY.
                CabinetInfo cabinetInfo = setCabinetInfo(cursor);
                cabinetInfos.add(cabinetInfo);
                cursor.moveToNext();
            }

        } catch (SQLiteException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_READ_ERROR);
        } catch (NullPointerException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_READ_ERROR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cabinetInfos;
    }

    //検索２：LibraryIdを指定して、Cabinetを検索する
    public List<FilterItem> getFilterCabinetByLibraryId(SQLiteDatabase db, String libraryId) throws Raku2Exception {
        // Builds filter entries from the id and name of each cabinet in the library, sorted by
        // CabinetName. Only those two columns are fetched, so setCabinetInfo's column indexes do
        // not apply here.
        List<FilterItem> filterSections = new ArrayList<FilterItem>();

        if (TextUtils.isEmpty(libraryId)) {
            return filterSections;
        }

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT rowid," + COLUMN_CABINETID + ", " + COLUMN_CABINETNAME + " FROM " + TABLE_NAME + " WHERE " + COLUMN_LIBRARYID + "=?" + " ORDER BY " + COLUMN_CABINETNAME + ";", new String[]{libraryId});

            cursor.moveToFirst();
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                // Index 1 is CabinetId and index 2 is CabinetName because index 0 holds rowid; the
                // first constructor argument is always 0.
                FilterItem filterItem = new FilterItem(0, cursor.getString(1), cursor.getString(2));
                filterSections.add(filterItem);
                cursor.moveToNext();
            }

        } catch (SQLiteException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_READ_ERROR);
        } catch (NullPointerException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_READ_ERROR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return filterSections;
    }

    /**
     * checkRequireParameter runs before the SQL is built, so whatever it throws stops the insert
     * before the database is touched and passes through these catches unchanged. A null
     * cabinetInfo fails inside that check and is reported as DB_INSERT_ERROR.
     */
    public void insertCabinet(SQLiteDatabase db, CabinetInfo cabinetInfo) throws Raku2Exception {
        try {
            // 必須項目のチェック
            checkRequireParameter(cabinetInfo);

            // SQL文
            StringBuffer s = new StringBuffer();
            s.append("INSERT INTO ");
            s.append(TABLE_NAME);
            s.append("(");
            // The nine columns here and the nine placeholders are bound by position to the Object
            // array below, so the column list, the placeholders and the array must keep the same
            // order.
            s.append(COLUMN_SYNCROID + ", ");
            s.append(COLUMN_LIBRARYID + ", ");
            s.append(COLUMN_CABINETID + ", ");
            s.append(COLUMN_CABINETNAME + ", ");
            s.append(COLUMN_CREATEDATETIME + ", ");
            s.append(COLUMN_UPDATEDATETIME + ", ");
            s.append(COLUMN_PATH + ", ");
            s.append(COLUMN_PASSWORD + ", ");
            s.append(COLUMN_SORTNO);
            s.append(") VALUES( ");
            s.append("?, ");
            s.append("?, ");
            s.append("?, ");
            s.append("?, ");
            s.append("?, ");
            s.append("?, ");
            s.append("?, ");
            s.append("?, ");
            s.append("?);");

            // Insert文をSQL
            db.execSQL(
                    s.toString(), new Object[]{
                            cabinetInfo.getSyncroId(),
                            cabinetInfo.getLibraryId(),
                            cabinetInfo.getCabinetId(),
                            cabinetInfo.getCabinetName(),
                            cabinetInfo.getCreateDateTimeToLong(),
                            cabinetInfo.getUpdateDateTimeToLong(),
                            cabinetInfo.getPath(),
                            cabinetInfo.getPassword(),
                            cabinetInfo.getSortNo()
                    }
            );

        } catch (android.database.sqlite.SQLiteDiskIOException ee) {
            // Disk I/O and full-database errors are both reported as DB_EXCEEDED_MAX_SIZE; both
            // are subclasses of SQLiteException, so they have to be caught before it.
            throw new Raku2Exception(ee, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteFullException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_INSERT_ERROR);
        } catch (NullPointerException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_INSERT_ERROR);
        }
    }

    /**
     * Matches the row by the cabinetId argument but writes every column from cabinetInfo,
     * CabinetId included, so a different id inside cabinetInfo changes that row's key. An empty
     * cabinetId returns without checking or writing, and a cabinetId with no row updates nothing
     * without raising an error.
     */
    public void updateCabinet(SQLiteDatabase db, CabinetInfo cabinetInfo, String cabinetId) throws Raku2Exception {
        if (TextUtils.isEmpty(cabinetId)) {
            return;
        }

        try {
            // 必須項目のチェック
            checkRequireParameter(cabinetInfo);

            // SQL文
            StringBuffer s = new StringBuffer();
            s.append("UPDATE ");
            s.append(TABLE_NAME);
            s.append(" SET ");
            s.append(COLUMN_SYNCROID + " = ?, ");
            s.append(COLUMN_LIBRARYID + " = ?, ");
            s.append(COLUMN_CABINETID + " = ?, ");
            s.append(COLUMN_CABINETNAME + " = ?, ");
            s.append(COLUMN_CREATEDATETIME + " = ?, ");
            s.append(COLUMN_UPDATEDATETIME + " = ?, ");
            s.append(COLUMN_PATH + " = ?, ");
            s.append(COLUMN_PASSWORD + " = ?, ");
            s.append(COLUMN_SORTNO + " = ?");
            s.append(" WHERE ");
            // This placeholder is bound to the tenth array element, the cabinetId argument, which
            // comes after the nine SET values.
            s.append(COLUMN_CABINETID + " = ?;");

            // Update文をSQL
            db.execSQL(
                    s.toString(),
                    new Object[]{
                            cabinetInfo.getSyncroId(),
                            cabinetInfo.getLibraryId(),
                            cabinetInfo.getCabinetId(),
                            cabinetInfo.getCabinetName(),
                            cabinetInfo.getCreateDateTimeToLong(),
                            cabinetInfo.getUpdateDateTimeToLong(),
                            cabinetInfo.getPath(),
                            cabinetInfo.getPassword(),
                            cabinetInfo.getSortNo(),
                            cabinetId
                    }
            );
        } catch (android.database.sqlite.SQLiteDiskIOException ee) {
            throw new Raku2Exception(ee, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteFullException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_UPDATE_ERROR);
        } catch (NullPointerException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_UPDATE_ERROR);
        }
    }

    // CabnetIdを指定して、該当のCabinetを削除する
    public void deleteCabinetByCabinetId(SQLiteDatabase db, String cabinetId) throws Raku2Exception {
        // A null or empty id skips the statement, and an id with no row deletes nothing without
        // raising an error.
        if (!TextUtils.isEmpty(cabinetId)) {
            try {
                db.execSQL("DELETE FROM Cabinet WHERE CabinetId=?;", new Object[]{cabinetId});
            } catch (android.database.sqlite.SQLiteDiskIOException ee) {
                throw new Raku2Exception(ee, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
            } catch (SQLiteFullException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
            } catch (SQLiteException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_DELETE_ERROR);
            } catch (NullPointerException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_DELETE_ERROR);
            }
        }
    }

    // LibraryIdを指定して、該当のCabinetを削除する
    public void deleteCabinetByLibraryId(SQLiteDatabase db, String libraryId) throws Raku2Exception {
        // Removes every cabinet of the library in one statement; ContEx rows are not touched here.
        if (!TextUtils.isEmpty(libraryId)) {
            try {
                db.execSQL("DELETE FROM Cabinet WHERE LibraryId=?;", new Object[]{libraryId});
            } catch (android.database.sqlite.SQLiteDiskIOException ee) {
                throw new Raku2Exception(ee, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
            } catch (SQLiteFullException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
            } catch (SQLiteException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_DELETE_ERROR);
            } catch (NullPointerException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_DELETE_ERROR);
            }
        }
    }

    // 全てのCabinetを削除する
    public void deleteAllCabinet(SQLiteDatabase db) throws Raku2Exception {
        try {
            // Deletes every row but keeps the table, so create is not needed again before the next
            // insert.
            db.execSQL("DELETE FROM Cabinet;");
        } catch (android.database.sqlite.SQLiteDiskIOException ee) {
            throw new Raku2Exception(ee, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteFullException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_DELETE_ERROR);
        } catch (NullPointerException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_DELETE_ERROR);
        }
    }

    // 必須項目チェック
    private void checkRequireParameter(CabinetInfo cabinetInfo) throws Raku2Exception {
        // Only SyncroId, LibraryId, CabinetId and CabinetName are checked; the dates, Path,
        // Password and SortNo are not checked here.
        CommonUtil.checkRequiredParameter(cabinetInfo.getSyncroId(), COLUMN_SYNCROID);
        CommonUtil.checkRequiredParameter(cabinetInfo.getLibraryId(), COLUMN_LIBRARYID);
        CommonUtil.checkRequiredParameter(cabinetInfo.getCabinetId(), COLUMN_CABINETID);
        CommonUtil.checkRequiredParameter(cabinetInfo.getCabinetName(), COLUMN_CABINETNAME);
    }

    // テーブルからカーソルを読み込み、CabinetInfoクラスにセットする
    private CabinetInfo setCabinetInfo(Cursor cursor) {
        // Expects a cursor from SELECT rowid,* that is positioned on a row, so the table columns
        // start at index 1 in create's order: the two dates come from indexes 5 and 6 and SortNo
        // from index 9.
        CabinetInfo cabinetInfo = new CabinetInfo(
                cursor.getString(1),  // Cursor[0]はROWID
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getLong(5),
                cursor.getLong(6),
                cursor.getString(7),
                cursor.getString(8),
                cursor.getInt(9)
        );

        return cabinetInfo;
    }

}
