/*
 * Keeps a password digest for each host, keyed by MAC address text. An in-memory ConcurrentHashMap
 * serves lookups and an SQLite table holds the lasting copy. The constructor opens the database
 * through DBManager and loads every row into the map, decoding each stored blob. setPassword then
 * writes to both the map and the table, choosing insert, update or delete. getMD5bytesFromString
 * turns typed text into the 16-byte digest that callers store. If the database can't be opened,
 * the map starts empty and every DB step is skipped, so passwords last only in memory.
 */
package com.belnonex.pfu.raku2library.rack2s.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnonex.pfu.raku2library.rack2s.bean.db.DBManager;
import com.belnonex.pfu.raku2library.rack2s.common.MyLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ConcurrentHashMap;

public class PasswordManager{
	private ConcurrentHashMap<String,byte[]> m_map = new ConcurrentHashMap<String,byte[]>();
	private DBManager dbManager = null;
	private SQLiteDatabase db = null;
	/**
	 * Rotation used for storage: the byte at index i is written to slot (i + 13) mod length.
	 */
	private static final int kDBPasswordShift = 13;	
	public static final String TABLE_NAME = "machine_info";
	public static final String COLUMN_MAC_ADDRESS = "mac_address";
	public static final String COLUMN_PASSWORD = "password";
	/**
	 * Key bytes added to each password byte before storage. Its length must be at least 16, the
	 * largest input encodeBytes and decodeBytes accept.
	 */
	private static final String DB_COMMON_KEY = "dbpFuScAnToIpAdCoMmOnPaSsWoRddbpFuScAnToIpAdCoMmOnPaSsWoRd";
	private byte[] byteDBCommonKey = DB_COMMON_KEY.getBytes();
	
	protected PasswordManager(Context context){
		dbManager = DBManager.getInstance(context);
		if(dbManager == null){
			Log.e("Service", "Failed to get the dbManager.");
			MyLog.e("Service", "Failed to get the dbManager.");
		}else{
			db = dbManager.openDatabase();
			if(db == null){
				Log.e("Service", "Failed to open DB.");
				MyLog.e("Service", "Failed to open DB.");
			}else{
				getPasswordFromDB();
			}
		}
	}
	
	/**
	 * Returns null when no password is recorded for that MAC. A null MAC makes ConcurrentHashMap
	 * throw NullPointerException.
	 */
	protected synchronized byte[] getPassword(String strMACAddress){
		return m_map.get(strMACAddress);
	}
	
	/**
	 * A null MAC is ignored. A null password removes the entry from the map and the table.
	 * Otherwise an existing key updates its row and a new key inserts one, so the table keeps at
	 * most one row per MAC written here.
	 */
	protected synchronized void setPassword(String strMACAddress, byte[] bytePassword){
		if(strMACAddress != null){
			if(bytePassword == null){
				m_map.remove(strMACAddress);
				deletePasswordFromDB(strMACAddress);
			}else{
				if(m_map.get(strMACAddress) != null){
					m_map.remove(strMACAddress);
					m_map.put(strMACAddress, bytePassword);
					updatePasswordToDB(strMACAddress, bytePassword);
				}else{
					m_map.put(strMACAddress, bytePassword);
					addPasswordToDB(strMACAddress, bytePassword);
				}			
			}
		}
	}
	
	private static final int kPFUCipherPasswordShift = 11;
	private static final String PFU_COMMON_KEY = "pFuScAnToIpAdCoMmOnPaSsWoRdpFuScAnToIpAdCoMmOnPaSsWoRd";

	/**
	 * Each character is added to the key character at the same index plus 11, and the sum is
	 * written as at least three decimal digits. For example, a key character of 80 plus a password
	 * character of 49 plus 11 gives "140". The joined digit string is hashed with MD5, giving 16
	 * bytes. Null, empty, or text longer than 16 characters returns null, which also keeps the
	 * index inside the key.
	 */
	protected static synchronized byte[] getMD5bytesFromString(String strPassword)throws NoSuchAlgorithmException{
		byte[] bytes = null;
		if(strPassword != null && strPassword.length() != 0 && strPassword.length() <= 16){
		    String strCipher = "";
		    for(int i = 0;i < strPassword.length();i++){
		    	char keyChar = PFU_COMMON_KEY.charAt(i);
		    	char baseChar = strPassword.charAt(i);
		    	strCipher = strCipher + String.format("%03d", (keyChar + baseChar + kPFUCipherPasswordShift));
		    }
	
			MessageDigest md = MessageDigest.getInstance("MD5");
			bytes = md.digest(strCipher.getBytes());
		}
		return bytes;
	}
	
	/**
	 * Adds the key byte at the same index, wrapping past 127, and stores the result in the rotated
	 * slot. For a 16-byte digest, byte 0 goes to slot 13 and byte 3 to slot 0. Null, empty, or
	 * input longer than 16 bytes gives null.
	 */
	private byte[] encodeBytes(byte[] origBytes){
		byte[] byteResult = null;
		
		if(origBytes!=null && byteDBCommonKey !=null && origBytes.length !=0 && origBytes.length <=16){
			int nCnt = origBytes.length;
			byteResult = new byte[nCnt];
			for(int i=0; i<origBytes.length; i++){
				byteResult[(i + kDBPasswordShift)%nCnt] = (byte) (origBytes[i] + byteDBCommonKey[i]);					
			}
		}
		
		return byteResult;
	}
	
	/**
	 * Inverts encodeBytes by reading the rotated slot and subtracting the same key byte. Byte
	 * arithmetic wraps the same way both ways, so a round trip returns the original bytes.
	 */
	private byte[] decodeBytes(byte[] origBytes){
		byte[] byteResult = null;
		
		if(origBytes!=null && byteDBCommonKey !=null && origBytes.length !=0 && origBytes.length <=16){
			int nCnt = origBytes.length;
			byteResult = new byte[nCnt];
			for(int i=0; i<origBytes.length; i++){
				byteResult[i] = (byte) (origBytes[(i + kDBPasswordShift)%nCnt] - byteDBCommonKey[i]);					
			}
		}
		
		return byteResult;		
	}
	
	/**
	 * Builds a fresh map from every row. Rows whose MAC or blob is null are skipped.
	 */
	private void getPasswordFromDB() {
		if(db != null){
			m_map = new ConcurrentHashMap<String,byte[]>();
			Cursor cur = null;
			// Reads and writes lock on the db object, so this class's database calls from
			// different threads don't run at the same time.
			synchronized(db){
				cur = db.query(TABLE_NAME, new String[]{COLUMN_MAC_ADDRESS,COLUMN_PASSWORD}, 
						null, null, null, null, null);
			}
			if(cur == null){
				Log.e("Service", "Failed to open the cursor.");
				MyLog.e("Service", "ailed to open the cursor.");
			}else{
				if(cur.getCount() == 0){
					cur.close();
				}else{
					if(cur.moveToFirst()){
						while(!cur.isAfterLast()){
							String strMacString = cur.getString(0);
							byte[] bytePsw = cur.getBlob(1);
							if(strMacString != null && bytePsw != null){
								m_map.put(strMacString, decodeBytes(bytePsw));
							}
							cur.moveToNext();
						}
						cur.close();
					}else{
						Log.e("Service", "Failed to move to the first record of the cursor.");
						MyLog.e("Service", "Failed to move to the first record of the cursor.");
						cur.close();					
					}
				}
			}
		}
	}
	
	private void addPasswordToDB(String strMacAddress, byte[] bytePassword){
		if(db != null && strMacAddress != null){
			try {
				ContentValues newData = new ContentValues();
				newData.put(COLUMN_MAC_ADDRESS,strMacAddress);
				newData.put(COLUMN_PASSWORD,encodeBytes(bytePassword));
				synchronized(db){
					db.insert(TABLE_NAME, null, newData);
				}
			} catch (Throwable e) {
				Log.e("Service", "Failed to add password information to the database");
				MyLog.e("Service", "Failed to add password information to the database.",e);
				e.printStackTrace();
			}
		}
	}
		
	private void updatePasswordToDB(String strMacAddress, byte[] bytePassword){
		if(db != null && strMacAddress != null){
			try {
				ContentValues newData = new ContentValues();
				newData.put(COLUMN_PASSWORD,encodeBytes(bytePassword));
				synchronized(db){
					// Matches the row by MAC through a bound parameter rather than by building the
					// text into the SQL.
					db.update(TABLE_NAME,newData,COLUMN_MAC_ADDRESS+"=?",new String[]{strMacAddress});
				}
			} catch (Throwable e) {
				Log.e("Service", "Failed to update password information in the database");
				MyLog.e("Service", "Failed to update password information in the database.",e);
				e.printStackTrace();
			}
		}
	}
		
	private void deletePasswordFromDB(String strMacAddress){
		if(db != null && strMacAddress != null){
			try {
				synchronized(db){
					db.delete(TABLE_NAME, COLUMN_MAC_ADDRESS+"=?", new String[]{strMacAddress});
				}
			} catch (Throwable e) {
				Log.e("Service", "Failed to delete password information in the database");
				MyLog.e("Service", "Failed to delete password information in the database.",e);
				e.printStackTrace();
			}
		}
	}
}
