/*
 * Base SQLite helper for the app's database, kept under the storage path held in the preferences
 * instead of the default database folder. Every instance shares one static connection:
 * openDatabase opens it on first use and then makes sure the extra ContEx table exists, while
 * closeDatabase closes it and the helper. onCreate builds the core tables for a new database, and
 * onUpgrade from version 1 adds the same extra table.
 */
package com.belnonex.pfu.raku2library.rack2s.accessor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.belnonex.pfu.raku2library.rack2s.accessor.db.AnnotationTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.db.BinderMemoTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.db.BinderTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.db.CabinetTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.db.ContExTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.db.LibraryTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.db.MemoTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.db.PageTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.db.SyncSourceTableAccess;
import com.belnonex.pfu.raku2library.rack2s.common.MyLog;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

public abstract class AbstractDBAccessor extends SQLiteOpenHelper {
	private static final String TAG = "AbstractDBAccessor";

	public static final String DB_NAME = "raku2manager_db";
	public static final int DB_VERSION = 2;

	/**
	 * Static, so every subclass instance returns the same connection, and closing through any one
	 * clears it for all.
	 */
	private static SQLiteDatabase db = null;

	protected AbstractDBAccessor(Context context) {
		// The name passed is a full path: current storage path, then a folder name built from
		// "/databases", then DB_NAME.
		super(context.getApplicationContext(),
				PreferenceAccessor.getInstance(context).getInfo().getStorageCurrentPath() + CommonUtil.makeFolderName(context, "/databases") + "/" + DB_NAME,
				null, DB_VERSION);
		PreferenceAccessor pa = PreferenceAccessor.getInstance(context);
		// Each time an accessor is constructed, a transfer status of SETTINGS or later is reset to
		// NONE and saved.
		if(pa.getInfo().getTransferStatus() >= Definition.ITransferStatus.SETTINGS) // Reset the transfer status
		{
			pa.getInfo().setTransferStatus(Definition.ITransferStatus.NONE);
			pa.savePreferenceInfo();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Failures are logged and not rethrown, so a create that fails partway leaves only the
		// tables made before it.
		try {
			// テーブル作成
			SyncSourceTableAccess.create(db);

			LibraryTableAccess.create(db);
			CabinetTableAccess.create(db);
			BinderTableAccess.create(db);
			BinderMemoTableAccess.create(db);
			PageTableAccess.create(db); 

			AnnotationTableAccess.create(db);
			MemoTableAccess.create(db);

			closeDatabase();
		} catch (Raku2Exception e) {
			MyLog.e(TAG, "Database create Error", e);
		} catch (Throwable e) {
			MyLog.e(TAG, "Database close Error", e);
		}

	}
	
	/**
	 * Runs each time openDatabase opens a new connection, not only for a new database; failures
	 * are only logged.
	 */
	private void onDBOpen(SQLiteDatabase db) {
		try {
			// テーブル作成
			ContExTableAccess.create(db);

		} catch (Throwable e) {
			MyLog.e(TAG, "onDBOpen Error", e);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an old version of 1 has a step; any other old version changes nothing.
		switch(oldVersion){
		case 1:
			try {
				// テーブル作成
				ContExTableAccess.create(db);
			} catch (Throwable e) {
				MyLog.e(TAG, "onDBOpen Error", e);
			}
		}
	}

	public SQLiteDatabase openDatabase() {
		// If getWritableDatabase throws, the error is logged and this returns null; db stays null,
		// so the next call tries again.
		if (db == null) {
			try {
				db = this.getWritableDatabase();
			} catch (SQLiteException e) {
				/*
				 * Catch exception in DB open because
				 * SQLiteDatabase.getWritableDatabase() may throw
				 * SQLiteException.
				 */
				MyLog.e(TAG, "Failed to get database.", e);
			}
			onDBOpen(db);
		}

		return db;
	}

	public void closeDatabase() throws Throwable {
		try {
			// Setting db to null lets the next openDatabase open a fresh connection. Errors are
			// logged and then rethrown.
			if (db != null) {
				db.close();
				db = null;
			}

			if (this != null) {
				this.close();
			}
		} catch (Throwable e) {
			MyLog.e(TAG, "Failed to close the DB.", e);
			throw e;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

}
