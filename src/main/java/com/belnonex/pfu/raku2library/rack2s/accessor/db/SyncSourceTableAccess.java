/*
 * Stores and reads connection-source records in a single SQLite table whose primary key is the
 * pair of SyncroClassId and SyncroSourceId. The static create method builds the table, and the
 * instance methods run raw SQL against whichever SQLiteDatabase the caller passes in. Rows whose
 * class ID is 1 are treated as PC-management rows and all others as cloud rows, which decides both
 * the display name built for them and whether they are listed. Every method turns SQLite and
 * null-pointer failures into Raku2Exception with a DB error code, and reads close their cursor in
 * a finally block.
 */
package com.belnonex.pfu.raku2library.rack2s.accessor.db;

import static com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception.Raku2Error.DB_CREATE_ERROR;
import static com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception.Raku2Error.DB_DELETE_ERROR;
import static com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE;
import static com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception.Raku2Error.DB_INSERT_ERROR;
import static com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception.Raku2Error.DB_READ_ERROR;
import static com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception.Raku2Error.DB_UPDATE_ERROR;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;

import com.belnonex.pfu.raku2library.rack2s.bean.FilterItem;
import com.belnonex.pfu.raku2library.rack2s.bean.db.SyncSourceInfo;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * このクラスは、クラウド・PC・ローカル・ネットワークぺージの情報（SincSource）格納テーブルにテーブルにアクセスするクラスです。
 */
public class SyncSourceTableAccess {

    /** テーブル名 */
    private static final String TABLE_NAME = "SyncSource";

    /** 他機種で作成した接続元を判定するためのクラスID */
    private static final String COLUMN_SYNCROCLASSID = "SyncroClassId";

    /** 接続元の一意性を担保するためのID */
    private static final String COLUMN_SYNCROSOURCEID = "SyncroSourceId";

    /** ユーザーが識別するための名前 */
    private static final String COLUMN_STORAGENAME = "StorageName";

    /** SyncroID */
    private static final String COLUMN_SYNCROID = "SyncroId";

    /** ユーザーIDが共有されているか判断するためのフラグ（文字列はブーリアンなし） */
    private static final String COLUMN_SHAREDENABLE = "SharedEnable";

    /** ユーザーIDの共有が有効の場合のみ有効。このパラメータだけだと相手ユーザを一意に決定することはできない */
    private static final String COLUMN_SHAREDUSERID = "SharedUserId";

    /** ユーザーIDの共有が有効の場合のみ有効。内部での表示のみの目的で利用する */
    private static final String COLUMN_SHAREDUSERNAME = "SharedUserName";

    /** ルートパス（クラウドストレージはパスIDとして）（PC管理用は、ファイルサーバーパスとして保有します） */
    private static final String COLUMN_ROOTPATH = "RootPath";

    /** ソート番号 */
    private static final String COLUMN_SORTNO = "SortNo";

    /** OAuthのアクセストークン */
    private static final String COLUMN_ACCESSTOKEN = "AccessToken";

    /** OAuthのアクセストークンシークレット */
    private static final String COLUMN_ACCESSTOKENSECRET = "AccessTokenSecret";

    /** PC管理のストレージ名（PC名）。フィルターで使用するカラム */
    private static final String COLUMN_PCSTORAGENAME = "PCStorageName";

    /** PC管理のパス（URL形式）。PCとユーザーIDで一意であり、userID及びURLで一意とはならない */
    private static final String COLUMN_PATH = "Path";

    /** PC管理のパスワード */
    private static final Object COLUMN_PASSWORD = "Password";

    /*
     * テーブル構造　カラム名 / データ型 / PK・null / 内容 SyncroClassId INTEGER 1 他機種で作成した接続元を判定するためのクラスID
     * SyncroSourceId TEXT 1 接続元の一意性を担保するためのID StorageName TEXT ユーザーが識別するための名前 SyncroId TEXT
     * SharedEnable INTEGER ユーザーIDが共有されているか判断するためのフラグ（文字列はブーリアンなし） SharedUserId TEXT
     * ユーザーIDの共有が有効の場合のみ有効。このパラメータだけだと相手ユーザを一意に決定することはできない SharedUserName TEXT
     * ユーザーIDの共有が有効の場合のみ有効。内部での表示のみの目的で利用する RootPath TEXT ルートパス（クラウドストレージはパスIDとして） SortNo INTEGER
     * ソート番号 AccessToken TEXT OAuthのアクセストークン AccessTokenSecret TEXT
     * OAuthのアクセストークンシークレット PCStorageName TEXT PC管理のストレージ名（PC名）。フィルターで使用するカラム Path TEXT
     * PC管理のパス（URL形式）。PCとユーザーIDで一意であり、userID及びURLで一意とはならない Password TEXT PC管理のパスワード
     */

    /**
     * データベースの初期化処理
     *
     * @param db SQLiteDatabase
     * @throws Raku2Exception 自アプリで用意した例外
     */
    public static void create(final SQLiteDatabase db) throws Raku2Exception {
        // Runs the CREATE TABLE once, so calling this when the table already exists raises
        // SQLiteException and is reported as DB_CREATE_ERROR.
        try {
            // テーブル作成
            // DBテーブル名I"SyncSource"の作成
            StringBuilder sbSql = new StringBuilder();
            // The column order declared here is the order that "SELECT rowid, *" returns, so
            // setSyncSourceInfo's indexes 1 to 14 depend on it; inserting or reordering a column
            // here means updating that mapping too.
            sbSql.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
            sbSql.append(COLUMN_SYNCROCLASSID).append(" INTEGER,");
            sbSql.append(COLUMN_SYNCROSOURCEID).append(" TEXT,");
            sbSql.append(COLUMN_STORAGENAME).append(" TEXT,");
            sbSql.append(COLUMN_SYNCROID).append(" TEXT,");
            sbSql.append(COLUMN_SHAREDENABLE).append(" INTEGER,");
            sbSql.append(COLUMN_SHAREDUSERID).append(" TEXT,");
            sbSql.append(COLUMN_SHAREDUSERNAME).append(" TEXT,");
            sbSql.append(COLUMN_ROOTPATH).append(" TEXT,");
            sbSql.append(COLUMN_SORTNO).append(" INTEGER,");
            sbSql.append(COLUMN_ACCESSTOKEN).append(" TEXT,");
            sbSql.append(COLUMN_ACCESSTOKENSECRET).append(" TEXT,");
            sbSql.append(COLUMN_PCSTORAGENAME).append(" TEXT,");
            sbSql.append(COLUMN_PATH).append(" TEXT,");
            sbSql.append(COLUMN_PASSWORD).append(" TEXT,");
            // The key is composite, so the same SyncroSourceId may exist once per class ID;
            // methods that filter on SyncroSourceId alone can therefore touch several rows.
            sbSql.append("PRIMARY KEY(").append(COLUMN_SYNCROCLASSID);
            sbSql.append(",").append(COLUMN_SYNCROSOURCEID).append(")");
            sbSql.append(");");
            db.execSQL(sbSql.toString());
        } catch (SQLiteFullException e) {
            // SQLiteFullException is a subclass of SQLiteException, so it must be caught first;
            // reversed, the compiler rejects the unreachable catch.
            throw new Raku2Exception(e, DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, DB_CREATE_ERROR);
        } catch (NullPointerException e) {
            // A null db surfaces here as a NullPointerException from execSQL and is reported as a
            // creation error.
            throw new Raku2Exception(e, DB_CREATE_ERROR);
        }
    }

    /**
     * URL管理をもとに、Key：SyncroSourceID， Value：StorageNameのMapを取得します。
     *
     * @param db SQLiteDatabase
     * @param keys 検索対象のキー。これ以外のデータは取得しません。
     * @return 取得したMapクラス
     * @throws Raku2Exception 自アプリで用意した例外
     */
    public HashMap<String, String> getExistKeys(final SQLiteDatabase db, final String... keys)
            throws Raku2Exception {
        // A null or empty key array returns this empty map at once without touching the database.
        HashMap<String, String> ret = new HashMap<String, String>();

        // パラメータのチェック
        if (keys == null || keys.length == 0) {
            return ret;
        }

        // キー条件を設定
        StringBuffer bf = new StringBuffer();
        // One placeholder and one bound argument are produced per key, keeping the values out of
        // the SQL text.
        String[] args = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // For keys {"a", "b"} the loop builds "SyncroSourceId=? OR SyncroSourceId=?;" with
            // args {"a", "b"}.
            if (i != 0) {
                bf.append(" OR ");
            }
            bf.append(COLUMN_SYNCROSOURCEID).append("=?");
            // String.valueOf on a String argument resolves to the Object overload, so a null key
            // is bound as the text "null" rather than SQL NULL.
            args[i] = String.valueOf(keys[i]);
        }
        bf.append(";");

        StringBuilder sbSql = new StringBuilder();
        // Selected positions are 0 rowid, 1 SyncroClassId, 2 SyncroSourceId, 3 StorageName, 4
        // PCStorageName; the getInt and getString indexes below rely on this order.
        sbSql.append("SELECT rowid, ").append(COLUMN_SYNCROCLASSID).append(", ");
        sbSql.append(COLUMN_SYNCROSOURCEID).append(", ");
        sbSql.append(COLUMN_STORAGENAME).append(", ");
        sbSql.append(COLUMN_PCSTORAGENAME);
        sbSql.append(" FROM ").append(TABLE_NAME);
        sbSql.append(" WHERE ").append(bf.toString());

        Cursor c = null;
        try {
            // query実行
            c = db.rawQuery(sbSql.toString(), args);
            // 返却値を取得
            c.moveToFirst();
            // When nothing matches, the count is 0, the loop never reads the cursor, and an empty
            // map is returned.
            int cnt = c.getCount();
            for (int i = 0; i < cnt; i++) {
                int classId = c.getInt(1);
                // PC管理のデータ
                if (classId == 1) {
                    // For class 1 the value is CommonUtil.toCombineValuse of StorageName and
                    // PCStorageName; for other classes it is StorageName alone.
                    ret.put(c.getString(2), CommonUtil.toCombineValuse(c.getString(3), c.getString(4)));
                } else {
                    // The map is keyed by SyncroSourceId only, so if two class IDs share a source
                    // ID, the row read later replaces the earlier entry.
                    ret.put(c.getString(2), c.getString(3));
                }
                c.moveToNext();
            }
            return ret;
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, DB_READ_ERROR);
        } catch (NullPointerException e) {
            throw new Raku2Exception(e, DB_READ_ERROR);
        } finally {
            if (c != null) {
                // Closing in finally releases the cursor on success and after either exception is
                // converted.
                c.close();
            }
        }
    }

    /**
     * サインイン後のフィルター名を取得します。
     *
     * @param db SQLiteDatabase
     * @return サインイン後のフィルター名およびID一覧
     * @throws Raku2Exception 自アプリで用意した例外
     */
    public List<FilterItem> getFilterSyncSource(final SQLiteDatabase db) throws Raku2Exception {

        List<FilterItem> ret = new ArrayList<FilterItem>();

        // query作成
        StringBuilder sbSql = new StringBuilder();
        // Uses the same column positions as getExistKeys: 1 class ID, 2 source ID, 3 StorageName,
        // 4 PCStorageName.
        sbSql.append("SELECT rowid, ").append(COLUMN_SYNCROCLASSID).append(", ");
        sbSql.append(COLUMN_SYNCROSOURCEID).append(", ");
        sbSql.append(COLUMN_STORAGENAME).append(", ");
        sbSql.append(COLUMN_PCSTORAGENAME);
        sbSql.append(" FROM ").append(TABLE_NAME);
        // Sorting by class ID first groups rows by kind, then by their names, so the returned list
        // follows that order.
        sbSql.append(" Order By ");
        sbSql.append(COLUMN_SYNCROCLASSID).append(", ");
        sbSql.append(COLUMN_STORAGENAME).append(", ");
        sbSql.append(COLUMN_PCSTORAGENAME).append(";");

        Cursor c = null;
        try {
            // query実行
            c = db.rawQuery(sbSql.toString(), null);
            // 返却値を取得
            c.moveToFirst();
            int cnt = c.getCount();
            for (int i = 0; i < cnt; i++) {
                int classId = c.getInt(1);
                if (classId == 1) {
                    // PC管理のデータ
                    if (c.getString(4) != null) {
                        // c.getInt(1) is read again here, so the FilterItem carries the same class
                        // ID that chose this branch.
                        ret.add(new FilterItem(c.getInt(1), c.getString(2), CommonUtil.toCombineValuse(
                                c.getString(3), c.getString(4))));
                    }
                } else {

                    // Non-PC rows are listed only when StorageName is not null, and use it
                    // unchanged as the display text.
                    if (c.getString(3) != null) {
                        ret.add(new FilterItem(c.getInt(1), c.getString(2), c.getString(3)));
                    }
                }
                c.moveToNext();
            }

            return ret;
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, DB_READ_ERROR);
        } catch (NullPointerException e) {
            throw new Raku2Exception(e, DB_READ_ERROR);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * クラスIDに一致する接続元を取得します。
     *
     * @param db SQLiteDatabase
     * @param syncroClassId 接続元のクラスID
     * @return 接続元情報の一覧
     * @throws Raku2Exception 自アプリで用意した例外
     */
    public List<SyncSourceInfo> getSyncSourceBySyncroClassId(final SQLiteDatabase db,
            final int syncroClassId) throws Raku2Exception {

        List<SyncSourceInfo> ret = new ArrayList<SyncSourceInfo>();

        // パラメータのチェック
        if (syncroClassId == 0) {
            // Class ID 0 is treated as "no class" and yields an empty list without querying.
            return ret;
        }

        // query作成
        StringBuilder sbSql = new StringBuilder();
        // rowid comes first so that table columns start at index 1, which is what
        // setSyncSourceInfo expects.
        sbSql.append("SELECT rowid, * FROM ").append(TABLE_NAME);
        sbSql.append(" WHERE ").append(COLUMN_SYNCROCLASSID).append("=?;");

        Cursor c = null;
        try {
            // query実行
            c = db.rawQuery(sbSql.toString(), new String[] {
                String.valueOf(syncroClassId)
            });
            // 返却値を取得
            c.moveToFirst();
            // Each row is converted in query order; no ORDER BY is given, so the list order is
            // whatever SQLite returns.
            int cnt = c.getCount();
            for (int i = 0; i < cnt; i++) {
                ret.add(setSyncSourceInfo(c));
                c.moveToNext();
            }
            return ret;
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, DB_READ_ERROR);
        } catch (NullPointerException e) {
            throw new Raku2Exception(e, DB_READ_ERROR);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 自社クラウド接続元を接続元のIDによって検索する
     *
     * @param db SQLiteDatabase
     * @param syncroSourceId 接続元のパラメータ。ID
     * @return 接続元情報
     * @throws Raku2Exception 自アプリで用意した例外
     */
    public SyncSourceInfo getSyncSourceBySyncroSourceId(final SQLiteDatabase db,
            final String syncroSourceId) throws Raku2Exception {

        // A default SyncSourceInfo is returned both for an empty or null ID and when no row
        // matches, so callers get a non-null object in every non-exception case.
        SyncSourceInfo ret = new SyncSourceInfo();

        // パラメータのチェック
        if (TextUtils.isEmpty(syncroSourceId)) {
            return ret;
        }

        // query作成
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT rowid, * FROM ").append(TABLE_NAME);
        sbSql.append(" WHERE ").append(COLUMN_SYNCROSOURCEID).append("=?;");

        Cursor c = null;
        try {
            // query実行
            c = db.rawQuery(sbSql.toString(), new String[] {
                syncroSourceId
            });
            // 返却値を取得
            c.moveToFirst();
            // Only the first row is used; if several class IDs share this source ID, the others
            // are ignored.
            if (c.getCount() > 0) {
                ret = setSyncSourceInfo(c);
            }
            return ret;
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, DB_READ_ERROR);
        } catch (NullPointerException e) {
            throw new Raku2Exception(e, DB_READ_ERROR);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 自社クラウド接続元を全件取得します。
     *
     * @param db SQLiteDatabase
     * @return 接続元情報の一覧
     * @throws Raku2Exception 自アプリで用意した例外
     */
    public List<SyncSourceInfo> getSyncSourceCloud(final SQLiteDatabase db) throws Raku2Exception {

        // Unlike the class ID lookup, this reads the whole table and filters in Java.
        List<SyncSourceInfo> ret = new ArrayList<SyncSourceInfo>();

        // query作成
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT rowid, * FROM ").append(TABLE_NAME);
        // Ordering by SortNo means the returned list follows SortNo, with class 1 rows removed
        // from it.
        sbSql.append(" Order By ").append(COLUMN_SORTNO).append(";");

        Cursor c = null;
        try {
            // query実行
            c = db.rawQuery(sbSql.toString(), null);
            // 返却値を取得
            c.moveToFirst();
            int cnt = c.getCount();
            for (int i = 0; i < cnt; i++) {
                // Index 1 is SyncroClassId because rowid occupies index 0.
                int classId = c.getInt(1);
                // 自社クラウドの場合のみ取得する
                if (classId != 1) {
                    // Every class other than 1 is kept, so rows of any non-PC class appear here.
                    ret.add(setSyncSourceInfo(c));
                } // それ以外は取得しない
                c.moveToNext();
            }
            return ret;
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, DB_READ_ERROR);
        } catch (NullPointerException e) {
            throw new Raku2Exception(e, DB_READ_ERROR);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * DBにSSIDをもとに、一意のデータを挿入します。、
     *
     * @param db SQLiteDatabase
     * @param syncSourceInfo クラウド連携接続情報のデータ
     * @throws Raku2Exception 自アプリで用意した例外
     */
    public void insertSyncSource(final SQLiteDatabase db, final SyncSourceInfo syncSourceInfo)
            throws Raku2Exception {

        // The required-field check runs inside the try, so a null syncSourceInfo fails with
        // NullPointerException and is reported as DB_INSERT_ERROR.
        try {
            // パラメータチェック
            this.checkRequireParameter(syncSourceInfo);

            // All fourteen table columns are written, in the same order as the fourteen
            // placeholders and the argument array below.
            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("INSERT INTO ").append(TABLE_NAME).append("(").append(COLUMN_SYNCROCLASSID).append(", ");
            sbQuery.append(COLUMN_SYNCROSOURCEID).append(", ");
            sbQuery.append(COLUMN_STORAGENAME).append(", ");
            sbQuery.append(COLUMN_SYNCROID).append(", ");
            sbQuery.append(COLUMN_SHAREDENABLE).append(", ");
            sbQuery.append(COLUMN_SHAREDUSERID).append(", ");
            sbQuery.append(COLUMN_SHAREDUSERNAME).append(", ");
            sbQuery.append(COLUMN_ROOTPATH).append(", ");
            sbQuery.append(COLUMN_SORTNO).append(", ");
            sbQuery.append(COLUMN_ACCESSTOKEN).append(", ");
            sbQuery.append(COLUMN_ACCESSTOKENSECRET).append(",");

            sbQuery.append(COLUMN_PCSTORAGENAME).append(" ,");
            sbQuery.append(COLUMN_PATH).append(", ");
            sbQuery.append(COLUMN_PASSWORD);
            sbQuery.append(") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
            // A second insert with an existing SyncroClassId and SyncroSourceId pair violates the
            // primary key; SQLite's constraint exception is a SQLiteException and becomes
            // DB_INSERT_ERROR.
            db.execSQL(sbQuery.toString(),
                    new Object[] {
                            syncSourceInfo.getSyncroClassId(), syncSourceInfo.getSyncroSourceId(),
                            syncSourceInfo.getStorageName(), syncSourceInfo.getSyncroId(),
                            syncSourceInfo.getSharedEnable(), syncSourceInfo.getSharedUserId(),
                            syncSourceInfo.getSharedUserName(), syncSourceInfo.getRootPath(),
                            syncSourceInfo.getSortNo(), syncSourceInfo.getAccessToken(),
                            syncSourceInfo.getAccessTokenSecret(), syncSourceInfo.getPCStorageName(),
                            syncSourceInfo.getPath(), syncSourceInfo.getPasswordDirect()
                    });
        } catch (SQLiteDiskIOException e) {
            // Disk I/O failures are reported with the same code as a full database; this catch and
            // the next must stay above the general SQLiteException catch.
            throw new Raku2Exception(e, DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteFullException e) {
            throw new Raku2Exception(e, DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, DB_INSERT_ERROR);
        } catch (NullPointerException e) {
            throw new Raku2Exception(e, DB_INSERT_ERROR);
        }
    }

    /**
     * DBにSSIDをキーに、DBのデータを変更します。
     *
     * @param db SQLiteDatabase
     * @param syncSourceInfo クラウド連携接続情報のデータ
     * @param syncLocalClassID 更新対象のクラスID
     * @throws Raku2Exception 自アプリで用意した例外
     */
    public void updateSyncSource(final SQLiteDatabase db, final SyncSourceInfo syncSourceInfo,
            final int syncLocalClassID) throws Raku2Exception {

        // パラメタチェック
        if (syncLocalClassID == 0) {
            // A class ID of 0 makes the call return silently, with no update and no exception.
            return;
        }

        try {
            // 必須項目チェック
            this.checkRequireParameter(syncSourceInfo);
            // query実行
            StringBuilder sbQuery = new StringBuilder();
            // Neither key column is in the SET list, so an update can never move a row to a
            // different class or source ID.
            sbQuery.append("UPDATE ").append(TABLE_NAME).append(" SET ");
            sbQuery.append(COLUMN_STORAGENAME).append("=?, ");
            sbQuery.append(COLUMN_SYNCROID).append("=?, ");
            sbQuery.append(COLUMN_SHAREDENABLE).append("=?, ");
            sbQuery.append(COLUMN_SHAREDUSERID).append("=?, ");
            sbQuery.append(COLUMN_SHAREDUSERNAME).append("=? , ");
            sbQuery.append(COLUMN_ROOTPATH).append("=?, ");
            sbQuery.append(COLUMN_SORTNO).append("=?, ");
            sbQuery.append(COLUMN_ACCESSTOKEN).append("=?, ");
            sbQuery.append(COLUMN_ACCESSTOKENSECRET).append("=?, ");
            sbQuery.append(COLUMN_PCSTORAGENAME).append("=?, ");
            sbQuery.append(COLUMN_PATH).append("=?, ");
            sbQuery.append(COLUMN_PASSWORD).append("=? ");
            // The target row is chosen by the syncLocalClassID argument plus the object's
            // SyncroSourceId; if none matches, nothing changes and no error is raised.
            sbQuery.append(" WHERE ").append(COLUMN_SYNCROCLASSID).append("=? AND ");
            sbQuery.append(COLUMN_SYNCROSOURCEID).append("=?");

            // Argument order must mirror the SET list and then the two WHERE placeholders: twelve
            // values, then class ID, then source ID.
            db.execSQL(sbQuery.toString(), new Object[] {
                    syncSourceInfo.getStorageName(), syncSourceInfo.getSyncroId(),
                    syncSourceInfo.getSharedEnable(), syncSourceInfo.getSharedUserId(),
                    syncSourceInfo.getSharedUserName(), syncSourceInfo.getRootPath(),
                    syncSourceInfo.getSortNo(), syncSourceInfo.getAccessToken(),
                    syncSourceInfo.getAccessTokenSecret(), syncSourceInfo.getPCStorageName(),
                    syncSourceInfo.getPath(), syncSourceInfo.getPasswordDirect(),
                    syncLocalClassID, syncSourceInfo.getSyncroSourceId()
            });
        } catch (SQLiteDiskIOException e) {
            throw new Raku2Exception(e, DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteFullException e) {
            throw new Raku2Exception(e, DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, DB_UPDATE_ERROR);
        } catch (NullPointerException e) {
            throw new Raku2Exception(e, DB_UPDATE_ERROR);
        }
    }

    /**
     * DBにSSIDをキーに、DBのデータを変更します。
     *
     * @param db SQLiteDatabase
     * @param syncSourceInfo クラウド連携接続情報のデータ
     * @param syncSSID SSID
     * @throws Raku2Exception 自アプリで用意した例外
     */
    public void updateSyncSourcePC(final SQLiteDatabase db, final SyncSourceInfo syncSourceInfo,
            final String syncSSID) throws Raku2Exception {

        // パラメタチェック
        if (TextUtils.isEmpty(syncSSID)) {
            // An empty or null source ID returns without updating.
            return;
        }

        try {
            // 必須項目チェック
            CommonUtil.checkRequiredParameter(syncSourceInfo.getPCStorageName(), "PCStorageName");
            // query実行
            StringBuilder sbQuery = new StringBuilder();
            // Changes just the PCStorageName column and leaves every other column as it was.
            sbQuery.append("UPDATE ").append(TABLE_NAME).append(" SET ");
            sbQuery.append(COLUMN_PCSTORAGENAME).append(" = ? ");
            // The filter is on SyncroSourceId alone, so every row with that source ID is updated,
            // whatever its class ID.
            sbQuery.append(" WHERE ").append(COLUMN_SYNCROSOURCEID).append(" = ?;");
            db.execSQL(sbQuery.toString(), new Object[] {
                    syncSourceInfo.getPCStorageName(),
                    syncSSID
            });
        } catch (SQLiteDiskIOException e) {
            throw new Raku2Exception(e, DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteFullException e) {
            throw new Raku2Exception(e, DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, DB_UPDATE_ERROR);
        } catch (NullPointerException e) {
            // A null syncSourceInfo fails at the getPCStorageName call and is reported as an
            // update error.
            throw new Raku2Exception(e, DB_UPDATE_ERROR);
        }

    }

    /**
     * クラスIDをキーに削除します。
     *
     * @param db SQLiteDatabase
     * @param syncroClassID 削除対象のクラスID
     * @throws Raku2Exception 自アプリで用意した例外
     */
    public void deleteSyncSourceBySyncroClassId(final SQLiteDatabase db, final int syncroClassID)
            throws Raku2Exception {

        // A class ID of 0 deletes nothing and returns without error.
        if (syncroClassID == 0) {
            return;
        }

        try {
            // Removes every row of the class, whatever its source ID; deleting when no row matches
            // is not an error.
            db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_SYNCROCLASSID + "=?;",
                    new Object[] {
                        syncroClassID
                    }
            );
        } catch (SQLiteDiskIOException e) {
            throw new Raku2Exception(e, DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteFullException e) {
            throw new Raku2Exception(e, DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, DB_DELETE_ERROR);
        } catch (NullPointerException e) {
            throw new Raku2Exception(e, DB_DELETE_ERROR);
        }
    }

    /**
     * SSIDをキーに削除します。
     *
     * @param db SQLiteDatabase
     * @param syncroSourceId 削除対象の接続元ID
     * @throws Raku2Exception 自アプリで用意した例外
     */
    public void deleteSyncSourceBySyncroSourceId(final SQLiteDatabase db,
            final String syncroSourceId) throws Raku2Exception {

        // An empty or null ID returns without deleting, so this can never fall through to deleting
        // by a blank key.
        if (TextUtils.isEmpty(syncroSourceId)) {
            return;
        }

        try {
            // Because the key is composite, this deletes the matching source ID under every class
            // ID, not just one row.
            db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_SYNCROSOURCEID + "=?;",
                    new Object[] {
                        syncroSourceId
                    }
            );
        } catch (SQLiteDiskIOException e) {
            throw new Raku2Exception(e, DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteFullException e) {
            throw new Raku2Exception(e, DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, DB_DELETE_ERROR);
        } catch (NullPointerException e) {
            throw new Raku2Exception(e, DB_DELETE_ERROR);
        }
    }

    /**
     * 接続しているクラウド情報をすべて削除します。
     *
     * @param db SQLiteDatabase
     * @throws Raku2Exception 自アプリで用意した例外
     */
    public void deleteSyncSourceAll(final SQLiteDatabase db) throws Raku2Exception {

        try {
            // No WHERE clause: every row in the table, cloud and PC alike, is removed, while the
            // table itself remains.
            db.execSQL("DELETE FROM " + TABLE_NAME + ";");
        } catch (SQLiteDiskIOException e) {
            throw new Raku2Exception(e, DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteFullException e) {
            throw new Raku2Exception(e, DB_EXCEEDED_MAX_SIZE);
        } catch (SQLiteException e) {
            throw new Raku2Exception(e, DB_DELETE_ERROR);
        } catch (NullPointerException e) {
            throw new Raku2Exception(e, DB_DELETE_ERROR);
        }
    }

    /**
     * 引数のオブジェクトの必須項目をチェックします
     *
     * @param syncSourceInfo 自社クラウドマスターデータ
     * @throws Raku2Exception 自アプリで用意した例外
     */
    private void checkRequireParameter(final SyncSourceInfo syncSourceInfo)
            throws Raku2Exception {

        // Both key columns are checked through CommonUtil.checkRequiredParameter, whose
        // Raku2Exception propagates before any SQL is built; a null argument instead throws
        // NullPointerException here, which callers catch.
        CommonUtil.checkRequiredParameter(syncSourceInfo.getSyncroClassId(), "SyncroClassId");
        CommonUtil.checkRequiredParameter(syncSourceInfo.getSyncroSourceId(), "SyncroSourceId");
    }

    /**
     * カーソルの現在行から接続元情報を生成します。
     *
     * @param c 対象のカーソル
     * @return 接続元情報
     */
    private SyncSourceInfo setSyncSourceInfo(final Cursor c) {

        // Expects the cursor on a row from "SELECT rowid, *": index 0 is rowid and is skipped, and
        // indexes 1 to 14 follow the column order in create.
        SyncSourceInfo ret = new SyncSourceInfo(
                c.getInt(1), // SyncroClassId
                c.getString(2), // SyncroSourceId
                c.getString(3), // StorageName
                c.getString(4), // SyncroId
                c.getInt(5), // SharedEnable
                c.getString(6), // SharedUserId
                c.getString(7), // SharedUserName
                c.getString(8), // RootPath
                c.getInt(9), // SortNo
                c.getString(10), // AccessToken
                c.getString(11), // AccessTokenSecret
                c.getString(12), // PCStorageName
                c.getString(13), // Path
                c.getString(14) // Password
                );
        // The cursor is left on its current row; the caller moves it and closes it.
        return ret;
    }
}
