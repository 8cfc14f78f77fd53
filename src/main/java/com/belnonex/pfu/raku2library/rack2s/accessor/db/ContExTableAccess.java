/*
 * Stores page index rows in the ContEx SQLite table. The static create method defines the table.
 * insertContEx adds a row keyed by a page id and an index position, taking the other values from a
 * PageInfo and the position from the caller. Two delete methods remove rows by binder or all at
 * once, and there are no read methods. The class has no fields besides constants, uses the
 * caller's SQLiteDatabase, and rethrows SQLite errors as Raku2Exception codes, as
 * CabinetTableAccess does.
 */
package com.belnonex.pfu.raku2library.rack2s.accessor.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;

import com.belnonex.pfu.raku2library.rack2s.bean.db.PageInfo;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

public class ContExTableAccess {
    private static final String TABLE_NAME = "ContEx";

    /**
     * The CREATE and INSERT statements both list these fifteen columns in the same order, and
     * insertContEx binds its values by that position.
     */
    private static final String COLUMN_SYNCROID = "SyncroId";
    private static final String COLUMN_LIBRARYID = "LibraryId";
    private static final String COLUMN_CABINETID = "CabinetId";
    private static final String COLUMN_BINDERID = "BinderId";
    private static final String COLUMN_PAGEID = "PageId";
    private static final String COLUMN_INDEXIDX = "IndexIdx";
    private static final String COLUMN_PAGENUM = "PageNum";
    private static final String COLUMN_PAGETYPE = "PageType";
    private static final String COLUMN_CAPTION = "Caption";
    private static final String COLUMN_INDEXDISP = "IndexDisp";
    private static final String COLUMN_INDEXDISPPGNUM = "IndexDispPgNum";
    private static final String COLUMN_INDEXTYPE = "IndexType";
    private static final String COLUMN_INDEXCHAPTER = "IndexChapter";
    private static final String COLUMN_INDEXSECTION = "IndexSection";
    private static final String COLUMN_INDEXICONTYPE = "IndexIconType";

    /**
     * Runs one CREATE TABLE without IF NOT EXISTS, so an existing table makes SQLite fail and is
     * reported as DB_CREATE_ERROR. A full database maps to DB_EXCEEDED_MAX_SIZE because that catch
     * comes first.
     */
    public static void create(SQLiteDatabase db) throws Raku2Exception {
        try {
            // SQL文を生成
            StringBuffer s = new StringBuffer("CREATE TABLE ").append(TABLE_NAME).append(" (");
            s.append(COLUMN_SYNCROID).append(" TEXT,");
            s.append(COLUMN_LIBRARYID).append(" TEXT,");
            s.append(COLUMN_CABINETID).append(" TEXT,");
            s.append(COLUMN_BINDERID).append(" TEXT,");
            s.append(COLUMN_PAGEID).append(" TEXT,");
            s.append(COLUMN_INDEXIDX).append(" INTEGER,");
            s.append(COLUMN_PAGENUM).append(" INTEGER,");
            s.append(COLUMN_PAGETYPE).append(" INTEGER,");
            s.append(COLUMN_CAPTION).append(" TEXT,");
            s.append(COLUMN_INDEXDISP).append(" INTEGER,");
            s.append(COLUMN_INDEXDISPPGNUM).append(" INTEGER,");
            s.append(COLUMN_INDEXTYPE).append(" INTEGER,");
            s.append(COLUMN_INDEXCHAPTER).append(" INTEGER,");
            s.append(COLUMN_INDEXSECTION).append(" INTEGER,");
            s.append(COLUMN_INDEXICONTYPE).append(" INTEGER,");
            // The key is the pair PageId and IndexIdx, so one page can hold several rows as long
            // as each has a different IndexIdx. Inserting the same pair twice raises a constraint
            // error that is reported as DB_INSERT_ERROR.
            s.append("PRIMARY KEY(").append(COLUMN_PAGEID).append(",").append(COLUMN_INDEXIDX).append("));");

            // Create文をSQL
            db.execSQL(s.toString());
        } catch (SQLiteFullException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_CREATE_ERROR);
        } catch (NullPointerException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_CREATE_ERROR);
        }
    }

    /**
     * IndexIdx comes from indexEXID rather than from pageInfo, so the caller chooses the position.
     * For example, two calls for page P with indexEXID 0 and 1 store two rows, while a repeated 0
     * fails. checkRequireParameter runs first, so whatever it throws stops the insert before any
     * SQL runs.
     */
    public void insertContEx(SQLiteDatabase db, PageInfo pageInfo, int indexEXID) throws Raku2Exception {
        try {
            // 必須項目のチェック
            checkRequireParameter(pageInfo);

            // SQL文
            StringBuffer s = new StringBuffer();
            s.append("INSERT INTO ");
            s.append(TABLE_NAME);
            s.append("(");
            s.append(COLUMN_SYNCROID + ", ");
            s.append(COLUMN_LIBRARYID + ", ");
            s.append(COLUMN_CABINETID + ", ");
            s.append(COLUMN_BINDERID + ", ");
            s.append(COLUMN_PAGEID + ", ");
            s.append(COLUMN_INDEXIDX + ", ");
            s.append(COLUMN_PAGENUM + ", ");
            s.append(COLUMN_PAGETYPE + ", ");
            s.append(COLUMN_CAPTION + ", ");
            s.append(COLUMN_INDEXDISP + ", ");
            s.append(COLUMN_INDEXDISPPGNUM + ", ");
            s.append(COLUMN_INDEXTYPE + ", ");
            s.append(COLUMN_INDEXCHAPTER + ", ");
            s.append(COLUMN_INDEXSECTION + ", ");
            s.append(COLUMN_INDEXICONTYPE);
            s.append(") VALUES( ");
            // There are fifteen placeholders, one per column listed above, bound in order from the
            // Object array; indexEXID fills the sixth.
            s.append("?, ");
            s.append("?, ");
            s.append("?, ");
            s.append("?, ");
            s.append("?, ");
            s.append("?, ");
            s.append("?, ");
            s.append("?, ");
            s.append("?, ");
            s.append("?, ");
            s.append("?, ");
            s.append("?, ");
            s.append("?, ");
            s.append("?, ");
            s.append("?");
            s.append(");");

            // Insert文をSQL
            db.execSQL(
                    s.toString(),
                    new Object[]{
                            pageInfo.getSyncroId(),
                            pageInfo.getLibraryId(),
                            pageInfo.getCabinetId(),
                            pageInfo.getBinderId(),
                            pageInfo.getPageId(),
                            indexEXID,                 // IndexIdx
                            pageInfo.getPageNum(),
                            pageInfo.getPageType(),
                            pageInfo.getCaption(),
                            pageInfo.getIndexDisp(),
                            pageInfo.getIndexDispPgNum(),
                            pageInfo.getIndexType(),
                            pageInfo.getIndexChapter(),
                            pageInfo.getIndexSection(),
                            pageInfo.getIndexIconType()
                    }
            );
        } catch (android.database.sqlite.SQLiteDiskIOException ee) {
            // Disk I/O and full-database errors are subclasses of SQLiteException and are caught
            // ahead of it so they map to DB_EXCEEDED_MAX_SIZE. A null pageInfo or db lands in the
            // NullPointerException branch as DB_INSERT_ERROR.
            throw new Raku2Exception(ee, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteFullException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_INSERT_ERROR);
        } catch (NullPointerException e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.DB_INSERT_ERROR);
        }
    }

    // BinderIdを指定して、該当のContExを削除する
    public void deleteContExByBinderId(SQLiteDatabase db, String binderId) throws Raku2Exception {
        // A null or empty binderId skips the delete; otherwise every row of that binder is
        // removed, whatever its page or index.
        if (!TextUtils.isEmpty(binderId)) {
            try {
                db.execSQL("DELETE FROM ContEx WHERE BinderId=?;", new Object[]{binderId});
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

    // 全てのContExを削除する
    public void deleteAllContEx(SQLiteDatabase db) throws Raku2Exception {
        try {
            // Empties the table but keeps its definition, so insertContEx can follow without
            // calling create again.
            db.execSQL("DELETE FROM ContEx;");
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
    private void checkRequireParameter(PageInfo pageInfo) throws Raku2Exception {
        // Seven fields are checked. Caption and the index display, page number, type, chapter,
        // section and icon values are not checked here. PageNum and PageType go to the same helper
        // as the string ids.
        CommonUtil.checkRequiredParameter(pageInfo.getSyncroId(), COLUMN_SYNCROID);
        CommonUtil.checkRequiredParameter(pageInfo.getLibraryId(), COLUMN_LIBRARYID);
        CommonUtil.checkRequiredParameter(pageInfo.getCabinetId(), COLUMN_CABINETID);
        CommonUtil.checkRequiredParameter(pageInfo.getBinderId(), COLUMN_BINDERID);
        CommonUtil.checkRequiredParameter(pageInfo.getPageId(), COLUMN_PAGEID);
        CommonUtil.checkRequiredParameter(pageInfo.getPageNum(), COLUMN_PAGENUM);
        CommonUtil.checkRequiredParameter(pageInfo.getPageType(), COLUMN_PAGETYPE);
    }

}
