/*
 * Keeps a record of one file on disk in the SQLite table file_info, holding its name, its name
 * without extension, absolute path, a timestamp, size, a type code and the MAC address and name of
 * a host. An instance is filled either from a real file by initFromFile or from a cursor row by
 * retrieveFromDB. addToDB inserts the fields as a row and then runs the onAddToDB hook. clear runs
 * onClear first, then deletes the file, optionally deletes the row keyed by full path, and resets
 * the fields. Subclasses supply the type code through setFileType and extra persistence through
 * the two hooks, and database writes synchronize on the shared db object.
 */
package com.belnonex.pfu.raku2library.rack2s.accessor.file;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.belnonex.pfu.raku2library.rack2s.common.MyLog;
import com.belnonex.pfu.raku2library.rack2s.net.HostInfo;

import java.io.File;
import java.util.Date;

abstract public class BaseFileInfo {
	private final static String Tag = "BaseFileInfo";
	
	public static final String TABLE_NAME = "file_info";
	public static final String COLUMN_NAME_FULLPATH = "file_name_fullpath";
	public static final String COLUMN_NAME = "file_name";
	public static final String COLUMN_DATE = "file_date";
	public static final String COLUMN_SIZE = "file_size";
	public static final String COLUMN_TYPE = "file_type";
	public static final String COLUMN_MAC_ADDRESS = "mac_address";
	public static final String COLUMN_HOST_NAME = "host_name";
	
	protected String m_strName = null;
	protected String m_strNameWithoutExt = null;
	protected String m_strFullPathName = null;
	protected Date m_date = null;
	protected long m_lSize = 0;
	protected int m_nFileType = 0;
	protected String m_strMacAddress = null;
	protected String m_strHostName = null;

	/**
	 * Cuts the name at its last dot, so "scan.2.zip" gives "scan.2", "README" stays "README" and
	 * ".hidden" gives "" because the dot is at index 0; a null or empty name leaves the field
	 * unchanged.
	 */
	private void generateNameWithoutExt() {
		if ((m_strName == null) || (m_strName.equals(""))) {
			return;
		}
		
		int pos = m_strName.lastIndexOf(".");
		if (pos == -1) {
			m_strNameWithoutExt = m_strName;
		} else {
			m_strNameWithoutExt = m_strName.substring(0, pos);
		}
	}

	/**
	 * Returns false for a missing or zero-length file; any Throwable is logged and turns into
	 * false, and fields assigned before the failure keep their new values.
	 */
	protected boolean initFromFile(Context context , String strPathName, HostInfo targetHost) {
		boolean bRet = false;

		try {
			File file = new File(strPathName);
			if ((file.exists() != true) || (file.length() <= 0)) {
				// ファイルが存在しない
				Log.e(Tag, "file does not exist");
				return bRet;
			}

			m_strName = file.getName();
			generateNameWithoutExt();
			m_strFullPathName =  file.getAbsolutePath();
			// Records the moment of capture, not the file's last-modified time.
			m_date = new Date(System.currentTimeMillis());
			m_lSize = file.length();
			// Runs after the name and path are set, so an override can read them.
			setFileType();
			// With no target host the MAC address and host name stay as they were.
			if (targetHost != null) {
				m_strMacAddress = targetHost.getMacAddress();
				m_strHostName = targetHost.getHostName();
			}

			bRet = true;
		} catch (Throwable e) {
			Log.e(Tag, "Creation fialed.", e);
			MyLog.e(Tag, "Creation fialed.", e);
			
			e.printStackTrace();
		}

		return bRet;
	}

	// getした後にこれをcallする
	protected boolean retrieveFromDB(Context context, Cursor cur, SQLiteDatabase db) {
		// Reads the current row by column index 0 to 6, so the query must select full path, name,
		// date, size, type, MAC address and host name in that order.
		boolean bRet = false;
		if ((cur == null) || (db == null)) {
			return bRet;
		}

		try {
			m_strFullPathName = cur.getString(0);
			File f = new File(m_strFullPathName);
			// A row whose file is gone is cleared with bDelDB true, which drops the row keyed by
			// this path and returns false before the other columns are read.
			if (f.exists() != true) {
				clear(context, db, true);
				return bRet;
			}
			m_strName = cur.getString(1);
			generateNameWithoutExt();
			// The date column holds epoch milliseconds.
			m_date = new Date(cur.getLong(2));
			m_lSize = cur.getLong(3);
			m_nFileType = cur.getInt(4);
			m_strMacAddress = cur.getString(5);
			m_strHostName = cur.getString(6);

			bRet = true;
		} catch (Throwable e) {
			Log.e(Tag, "Failed to get value from db cursor.", e);
			MyLog.e(Tag, "Failed to get value from db cursor.", e);

			e.printStackTrace();
		}

		return bRet;
	}

	/**
	 * m_date must already be set by initFromFile or retrieveFromDB, since getTime on it is needed
	 * to build the row; any exception here returns false.
	 */
	protected boolean addToDB(SQLiteDatabase db) {
		boolean bRet = false;
		if ((m_strFullPathName == null) || (db == null)) {
			return bRet;
		}

		try {
			ContentValues newData = new ContentValues();
			newData.put(COLUMN_NAME_FULLPATH, m_strFullPathName);
			newData.put(COLUMN_NAME, m_strName);
			newData.put(COLUMN_DATE, m_date.getTime());
			newData.put(COLUMN_SIZE, m_lSize);
			newData.put(COLUMN_TYPE, m_nFileType);
			newData.put(COLUMN_MAC_ADDRESS, m_strMacAddress);
			newData.put(COLUMN_HOST_NAME, m_strHostName);

			synchronized (db) {
				if (db.insert(TABLE_NAME, null, newData) == -1) {
					Log.e(Tag, "Failed add record to the database");
					MyLog.e(Tag, "Failed add record to the database.");
					return bRet;
				}
			}

		} catch (Exception e) {
			Log.e(Tag, "Failed add record to the database");
			MyLog.e(Tag, "Failed add record to the database.", e);
			e.printStackTrace();
			return bRet;
		}

		// The hook runs only after a successful insert, and its result becomes the return value;
		// the inserted row stays even if the hook fails.
		bRet = onAddToDB(db);

		return bRet;
	}

	/**
	 * Steps run in order (hook, file delete, row delete, field reset), and the first failure
	 * returns false, leaving the later steps undone.
	 */
	protected boolean clear(Context context, SQLiteDatabase db, boolean bDelDB) {
		boolean bRet = false;
		if (db == null) {
			return bRet;
		}

		if (onClear(context, db) == false) {
			return bRet;
		}

		if (m_strFullPathName != null) {
			File f = new File(m_strFullPathName);
			// A missing file only logs a warning, so the row can still be removed; retrieveFromDB
			// relies on this.
			if (f.exists()) {
				if (f.delete() != true) {
					Log.w(Tag, "Failed to delete file from disk");
					MyLog.e(Tag, "Failed to delete file from disk.");
					return bRet;
				}
			} else {
				Log.w(Tag, "File does not exist");
			}

			if (bDelDB == true) {
				try {
					synchronized (db) {
						db.delete(TABLE_NAME, COLUMN_NAME_FULLPATH + " = ?", new String[] {m_strFullPathName});
					}
				} catch (SQLiteException e) {
					Log.e(Tag, "Failed to delete the record from the database.");
					MyLog.e(Tag, "Failed to delete the record from the database.", e);
					e.printStackTrace();
					return bRet;
				}
			}

			m_strFullPathName = null;
			m_strName = null;
			m_strNameWithoutExt = null;
			m_lSize = 0;
			m_nFileType = 0;
			m_strMacAddress = null;
			m_strHostName = null;

			bRet = true;
		} else {
			Log.w(Tag, "Pathname is not specified.");
			MyLog.e(Tag, "Pathname is not specified.");
		}

		return bRet;
	}

	//getter
	public String getName() { return m_strName; }
	public String getFullPathName() { return m_strFullPathName; }
	public Date getDate() { return m_date; }
	public long getSize() { return m_lSize; }
	public int getFileType() { return m_nFileType; }
	public String getMacAddress() { return m_strMacAddress; }
	public String getHostName() { return m_strHostName; }

	// Subclasses set m_nFileType here
	protected void setFileType() {}

	/**
	 * Hook run after the row is inserted; the default reports success.
	 */
	protected boolean onAddToDB(SQLiteDatabase db) { return true; }

	/**
	 * Hook run before anything is deleted; returning false stops clear at once.
	 */
	protected boolean onClear(Context context, SQLiteDatabase db) { return true; }
}
