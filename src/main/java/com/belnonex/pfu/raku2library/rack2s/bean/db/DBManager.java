/*
 * Opens the app's SQLite database through one shared SQLiteOpenHelper whose file path is built
 * from the stored storage path. getInstance creates the helper once, openDatabase opens and caches
 * one writable database in a static field, and closeDatabase closes both and clears them so the
 * next getInstance builds a fresh helper. The two tables are created by onCreate when the file is
 * first opened; onUpgrade changes nothing. Calls are expected in the order getInstance,
 * openDatabase, closeDatabase.
 */
package com.belnonex.pfu.raku2library.rack2s.bean.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.common.MyLog;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

/**
 * DB操作管理クラス.<br />
 * DBはストレージのカレントパス配下の databases フォルダに raku2smart_db として置かれる.
 */
public class DBManager  extends SQLiteOpenHelper {
	/**
	 * TAG
	 */
	private static final String TAG = "DBManager";
    /**
     * DBのバージョン
     */
    public static final int DB_VERSION = 1;
    /**
     * DB名
     */
    public static final String DB_NAME = "raku2smart_db";

    /**
     * Both fields are static, so every caller shares one helper and one open database until
     * closeDatabase clears them.
     */
    private static DBManager mInstance;
    private static SQLiteDatabase db = null;

    /**
     * Creates the helper only while none exists; later calls return the same object and ignore the
     * context passed in.
     */
    public static DBManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBManager(context);
        }
        return mInstance;
    }

	/**
	 * onCreateのタイミングでtableを作成するようにする.
	 * @param context
	 */
    private DBManager(Context context) {
        // Uses the application context so the shared helper does not keep a passed Activity alive;
        // the name given is the full path made of the storage current path, the databases folder
        // name and raku2smart_db.
        super(context.getApplicationContext(),
        		PreferenceAccessor.getInstance(context).getInfo().getStorageCurrentPath()
        		+ CommonUtil.makeFolderName(context, "/databases") + "/" + DB_NAME,
                null,
                DB_VERSION);
    }

    /**
     * DBの初期化を行う。
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) throws SQLiteException {
        try {
            // machine_info keys on mac_address and file_info keys on the full file path, so
            // inserting a second row with an existing key fails.
            db.execSQL("CREATE TABLE machine_info (mac_address TEXT PRIMARY KEY,password BLOB);");
            db.execSQL("CREATE TABLE file_info (file_name_fullpath TEXT PRIMARY KEY,file_name TEXT,file_date LONG,file_size LONG,file_type INTEGER,mac_address TEXT,host_name TEXT);");

        } catch (SQLiteException e) {
            Log.e(TAG, "Database creation failed.", e);
            MyLog.e(TAG, "Database creation failed.", e);

            e.printStackTrace();
            // Rethrows after logging so SQLiteOpenHelper does not finish opening a database whose
            // tables were not made.
            throw e;

        } catch (NullPointerException e) {
            Log.e(TAG, "Database creation failed.", e);
            MyLog.e(TAG, "Database creation failed.", e);
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * DBのアップグレード(処理なし)
     * @param db
     * @param oldVersion
     * @param newVersion
     */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Leaves existing tables as they are, so raising DB_VERSION alone does not change the
		// schema of a file that was already created.
		return;
	}

    public SQLiteDatabase openDatabase() {
        if (db == null) {
            try {
                // Goes through the static mInstance, so getInstance must have run before this
                // call. If opening fails, the error is logged, db stays null and null is returned;
                // the next call tries again.
                db = mInstance.getWritableDatabase();
            } catch (SQLiteException e) {
                Log.e(TAG, "Failed to get writable database.");
                MyLog.e(TAG, "Failed to get writable database.", e);
                e.printStackTrace();
            }
        }

        return db;
    }

    /**
     * DBを閉じる.
     * @throws Throwable
     */
    public void closeDatabase()
            throws Throwable {
        try {
            if (db != null) {
                db.close();
                // Nulling db and mInstance makes the next getInstance and openDatabase rebuild
                // them, picking up the current storage path.
                db = null;
            }
            if (mInstance != null) {
                mInstance.close();
                mInstance = null;
            }
        } catch (Throwable e) {
            Log.e(TAG, "Failed to close the DB.", e);
            MyLog.e(TAG, "Failed to close the DB.", e);
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    protected void finalize()
            throws Throwable {
        super.finalize();
    }

}
