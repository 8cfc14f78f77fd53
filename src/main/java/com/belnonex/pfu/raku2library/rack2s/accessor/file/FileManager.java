package com.belnonex.pfu.raku2library.rack2s.accessor.file;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.belnonex.pfu.raku2library.rack2s.bean.db.DBManager;
import com.belnonex.pfu.raku2library.rack2s.common.MyLog;
import com.belnonex.pfu.raku2library.rack2s.net.HostInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The files received from the PC that wait to be registered. Each is a row of file_info and an
 * entry of m_list; the screen shows the copy that cloneFileList takes. Also clears the cache
 * folders, keeping the files that are listed.
 */
public class FileManager {
	private final static String Tag = "FileManager";

	/** Columns in the order BaseFileInfo.retrieveFromDB reads them. */
	private static final String[] COLUMNS = new String[] {
		BaseFileInfo.COLUMN_NAME_FULLPATH, BaseFileInfo.COLUMN_NAME, BaseFileInfo.COLUMN_DATE,
		BaseFileInfo.COLUMN_SIZE, BaseFileInfo.COLUMN_TYPE, BaseFileInfo.COLUMN_MAC_ADDRESS,
		BaseFileInfo.COLUMN_HOST_NAME };

	/**
	 * Every listed file. It is also the lock that the receiving thread holds while it checks the
	 * count and notifies on after adding a file.
	 */
	public static final ArrayList<BaseFileInfo> m_list = new ArrayList<BaseFileInfo>();

	/** The copy of m_list that the screen shows; replaced, never refilled, by cloneFileList. */
	private static ArrayList<BaseFileInfo> m_fileList = new ArrayList<BaseFileInfo>();

	private static FileManager m_instance = null;

	private final Context m_context;

	private FileManager(Context context) {
		m_context = context;
	}

	/**
	 * The first call loads the listed files from file_info.
	 */
	public static synchronized FileManager getInstance(Context context) {
		if (m_instance == null) {
			m_instance = new FileManager(context.getApplicationContext());
			m_instance.initWithFilter(m_instance.m_context, "");
			cloneFileList();
		}
		return m_instance;
	}

	/**
	 * Drops the instance and the lists, after the storage or the database was reset, and closes
	 * raku2smart_db so that the next use opens it at the current storage path.
	 */
	public static synchronized void clearInstance() {
		if (m_instance != null) {
			try {
				DBManager.getInstance(m_instance.m_context).closeDatabase();
			} catch (Throwable e) {
				MyLog.e(Tag, "Failed to close the DB.", e);
			}
		}
		m_instance = null;
		synchronized (m_list) {
			m_list.clear();
			m_fileList = new ArrayList<BaseFileInfo>();
		}
	}

	/**
	 * @return the copy taken by the last cloneFileList
	 */
	public static ArrayList<BaseFileInfo> getFileList() {
		synchronized (m_list) {
			return m_fileList;
		}
	}

	/**
	 * Takes a new copy of m_list for the screen, so a list that is being walked elsewhere stays as
	 * it was.
	 */
	public static void cloneFileList() {
		synchronized (m_list) {
			m_fileList = new ArrayList<BaseFileInfo>(m_list);
		}
	}

	/**
	 * @return the number of rows of file_info, -1 on failure
	 */
	public int getCountInDB() {
		SQLiteDatabase db = openDatabase();
		if (db == null) {
			return -1;
		}
		Cursor cur = null;
		try {
			synchronized (db) {
				cur = db.rawQuery("SELECT COUNT(*) FROM " + BaseFileInfo.TABLE_NAME, null);
			}
			if (cur.moveToFirst()) {
				return cur.getInt(0);
			}
		} catch (Exception e) {
			Log.e(Tag, "Failed to count the files.", e);
			MyLog.e(Tag, "Failed to count the files.", e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return -1;
	}

	/**
	 * Lists a received file: a row of file_info and an entry of m_list.
	 *
	 * @return false when the file is missing or empty, or the row can't be added
	 */
	public boolean addFile(Context context, String strFullPath, HostInfo host) {
		SQLiteDatabase db = openDatabase();
		ZipFileInfo info = new ZipFileInfo();
		if (!info.initFromFile(context, strFullPath, host) || !info.addToDB(db)) {
			return false;
		}
		synchronized (m_list) {
			m_list.add(info);
		}
		return true;
	}

	/**
	 * Deletes the file and its row, and takes it off m_list.
	 */
	public boolean deleteFile(Context context, BaseFileInfo info) {
		String path = info.getFullPathName();
		if (!info.clear(context, openDatabase(), true)) {
			return false;
		}
		synchronized (m_list) {
			for (int i = m_list.size() - 1; i >= 0; i--) {
				BaseFileInfo f = m_list.get(i);
				if (f == info || (path != null && path.equals(f.getFullPathName()))) {
					m_list.remove(i);
				}
			}
		}
		return true;
	}

	/**
	 * Deletes every listed file.
	 */
	public boolean deleteAllFile(Context context) {
		ArrayList<BaseFileInfo> list;
		synchronized (m_list) {
			list = new ArrayList<BaseFileInfo>(m_list);
		}
		boolean bRet = true;
		for (BaseFileInfo info : list) {
			bRet &= deleteFile(context, info);
		}
		return bRet;
	}

	/**
	 * Reloads m_list from file_info, oldest first. Rows whose file is gone are deleted on the way.
	 *
	 * @param filter a text the file name must contain; "" for all
	 */
	public void initWithFilter(Context context, String filter) {
		ArrayList<BaseFileInfo> list = new ArrayList<BaseFileInfo>();
		SQLiteDatabase db = openDatabase();
		if (db != null) {
			String selection = null;
			String[] args = null;
			if (!TextUtils.isEmpty(filter)) {
				selection = "instr(" + BaseFileInfo.COLUMN_NAME + ", ?) > 0";
				args = new String[] { filter };
			}
			Cursor cur = null;
			try {
				synchronized (db) {
					cur = db.query(BaseFileInfo.TABLE_NAME, COLUMNS, selection, args, null, null,
							BaseFileInfo.COLUMN_DATE);
				}
				while (cur.moveToNext()) {
					ZipFileInfo info = new ZipFileInfo();
					if (info.retrieveFromDB(context, cur, db)) {
						list.add(info);
					}
				}
			} catch (Exception e) {
				Log.e(Tag, "Failed to load the files.", e);
				MyLog.e(Tag, "Failed to load the files.", e);
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
		synchronized (m_list) {
			m_list.clear();
			m_list.addAll(list);
		}
	}

	/**
	 * @return a copy of the list that initWithFilter loaded
	 */
	public ArrayList<BaseFileInfo> getList() {
		synchronized (m_list) {
			return new ArrayList<BaseFileInfo>(m_list);
		}
	}

	/**
	 * Clears the external and the internal cache folders.
	 *
	 * @return false when something could not be deleted
	 */
	public boolean clearCacheFile(Context context) {
		boolean bExternal = clearCacheFile(context, true);
		boolean bInternal = clearCacheFile(context, false);
		return bExternal && bInternal;
	}

	/**
	 * Deletes everything under the cache folder (cloud downloads, preview copies, send data) but
	 * the received files that file_info still lists, and the folders that hold them.
	 *
	 * @param isExternal true: the external cache folder, false: the internal one
	 * @return false when the listed files can't be read or something could not be deleted
	 */
	public boolean clearCacheFile(Context context, boolean isExternal) {
		File dir = isExternal ? context.getExternalCacheDir() : context.getCacheDir();
		if (dir == null || !dir.exists()) {
			return true;
		}
		Set<String> keep = getListedPaths();
		if (keep == null) {
			return false;
		}
		boolean bRet = true;
		File[] items = dir.listFiles();
		if (items != null) {
			for (File item : items) {
				bRet &= removeUnlisted(item, keep);
			}
		}
		return bRet;
	}

	/**
	 * @return the canonical paths of the files in file_info, null when the table can't be read
	 */
	private Set<String> getListedPaths() {
		SQLiteDatabase db = openDatabase();
		if (db == null) {
			return null;
		}
		Set<String> paths = new HashSet<String>();
		Cursor cur = null;
		try {
			synchronized (db) {
				cur = db.query(BaseFileInfo.TABLE_NAME, new String[] { BaseFileInfo.COLUMN_NAME_FULLPATH },
						null, null, null, null, null);
			}
			while (cur.moveToNext()) {
				paths.add(new File(cur.getString(0)).getCanonicalPath());
			}
		} catch (Exception e) {
			Log.e(Tag, "Failed to read the listed files.", e);
			MyLog.e(Tag, "Failed to read the listed files.", e);
			return null;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return paths;
	}

	/**
	 * Deletes the file, or the folder's content and then the folder once it is empty, leaving the
	 * listed files.
	 */
	private boolean removeUnlisted(File file, Set<String> keep) {
		try {
			if (keep.contains(file.getCanonicalPath())) {
				return true;
			}
		} catch (IOException e) {
			return false;
		}
		boolean bRet = true;
		if (file.isDirectory()) {
			File[] items = file.listFiles();
			if (items != null) {
				for (File item : items) {
					bRet &= removeUnlisted(item, keep);
				}
			}
			String[] left = file.list();
			if (left != null && left.length > 0) {
				return bRet;
			}
		}
		if (!file.delete()) {
			MyLog.e(Tag, "Failed to delete " + file.getPath());
			return false;
		}
		return bRet;
	}

	private SQLiteDatabase openDatabase() {
		return DBManager.getInstance(m_context).openDatabase();
	}
}
