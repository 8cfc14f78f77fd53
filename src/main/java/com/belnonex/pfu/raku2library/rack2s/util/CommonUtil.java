/*
 * Gathers helpers used across the app: date parsing and formatting, SQL quote and LIKE escaping,
 * string joining and trimming, storage root lookup, file naming and counting, extension swapping
 * by save option, and a simple alert dialog. Storage helpers read the current storage path and
 * save option from PreferenceAccessor. The external root is built by appending the
 * external_storage_root_dirname string resource to a base directory. chgExtCloseFile and
 * chgExtOpenFile go through chgStorageFile, which, like getSaveOptChgFile, ends in
 * chgFileExtenstion. That method maps between the parallel before and after extension lists in
 * Definition.
 */
package com.belnonex.pfu.raku2library.rack2s.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.util.TimeFormatException;

import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2RuntimeException;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 共通ユーティリティ.
 * 共通的な完結処理を行う。
 */
public final class CommonUtil {

    /** インスタンス */
    private static CommonUtil instance;

    /** 最小サイズ */
    public static final long MIN_SIZE = 1024 * 1024;

    /**
     * Reassigned on each chgStorageFile call; makeFolderName declares its own local of the same
     * name instead.
     */
    private static PreferenceAccessor pa;

    /**
     * getParam joins these fourteen fragments in a fixed order that differs from their numbering.
     * Editing any fragment changes the elements getParam returns.
     */
    private static String k01 = "0EfWTS+ZW+LXU+kJZxVRlLezPCxFy8Vbyg96lFEJnxJtpy7ScBzGwQxxsTzFPFc";
    private static String k02 = "8BJ+y34Rt+rWcyDILVpYeutb+ZyCtxwIuqIQHZGiRlOSVXw8DxCfoR0w==pfuKo";
    private static String k03 = "CxoI0QZgz4GC0TtTnV8orqf2bfW8rkzrY6EKoYY57KfAZSlnw==pfuELbFrqDPi";
    private static String k04 = "dfGG3PwN9ynvsYO2FMYpn7PjALJw==pfuxIDqHvwwrKlgWzo9JkOoDQeRQJB040";
    private static String k05 = "eyNmLY826MRuTwOvEkTnSuT2B8v5x6+bl940VToUbFJ2RleTFzkOYNjl4XWEa3r";
    private static String k06 = "Fr9w0kH7cCD6GHfbfQ83Q==pfuIPqd0Ft089VtZYIttxlNv/oQJ6zW4TtmL0QsT";
    private static String k07 = "fu9DuRAKUFEDCZaB7ebtNqWOL2ayykeWtZ54U85m7fRzwZGwya25lEFIgReeiFV";
    private static String k08 = "MvIQzk5i5nOX5hOF3orR+sZwfk2H3EGSV8sVm0UQNkoCVXEO7VsyCU=pfuAQABp";
    private static String k09 = "QuoiiBTkLUFV6rRA8vdomdo+3U3dRVLzku7rzhC80RmpKy9AhRAKUvPfwmRAKUU";
    private static String k10 = "TlO47BRAKUtDIvCrwqQSmfssf6pMDmTQfQpGEz9i4jF6QLodrCp42bBuJhVXIXn";
    private static String k11 = "u3iz2i7SKL6PAJ0AEnvObRXCnldOdER6wO/ZjwkiWXlnGUx7F5jz8kSvEJ0mVNO";
    private static String k12 = "w8hPJrRbLU=";
    private static String k13 = "yGAJOZKp2mzsWQ==pfuiN5TuHwsdRDCyLjW/6eiCuQzJXUqUxpX4Jp75MDPcjF/";
    private static String k14 = "zqtvEAlCRAKUVLw7P+RBwDcwSwkCloukGPhVP7bI7MvP6fBRAKUw+TMaRAKUI8F";

    /**
     * After concatenation, getParam replaces every occurrence of this marker with "1".
     */
    private static String rep = "RAKU";
    /**
     * getParam splits the replaced text on this separator, so each occurrence ends one returned
     * element.
     */
    private static String spl = "pfu";



    /** YYYYMMDDHHMMSSSSS形式の日時 */
    private static final SimpleDateFormat DATE_FORMAT_YYYYMMDD_HHMMSS_SSS = new SimpleDateFormat("yyyyMMddHHmmssSSS");

    /**
     * Private so that instances come only from getInstance.
     */
    private CommonUtil() {
    	
    }

    /**
     * Created on first call and reused afterwards; the instance carries no data, since every
     * member of the class is static.
     */
    public static CommonUtil getInstance() {
    	if (instance == null) {
    		instance = new CommonUtil();
    	}
        return instance;
    }

    /**
     * 日付の文字列をパースする.
     *
     * @param date 日付文字列
     * @return 日付
     */
    public static Date parseDate(String date) {
        // Parses an RFC 3339 string with Time.parse3339 and turns it into epoch milliseconds with
        // normalize(true). Returns null for null input or when parsing throws TimeFormatException.
        final String methodName = "CommonUtil#parseDate";

        if (date == null) {
            Log.w(methodName, "date is null");
            return null;
        }
        else {
            Time time = new Time();
            Date ret = null;

            try {
                Log.d("date", date);
                time.parse3339(date);

                // For date-only (allDay) values, the default zone's raw offset is added. Daylight
                // saving is not included in that offset.
                if (time.allDay) {
                    ret = new Date(time.normalize(true) + TimeZone.getDefault().getRawOffset());
                }
                else {
                    ret = new Date(time.normalize(true));
                }
            }
            catch (TimeFormatException e) {
                Log.w(methodName, e.toString());
            }

            return ret;
        }
    }

    /**
     * Androidの設定にあわせて、日時文字列に変換する
     */
    public static String getFormatDate(Context context, Date dt) {
        // When the locale date format yields empty text, the result falls back to
        // Date.toLocaleString.
        String ret = DateFormat.getDateFormat(context).format(dt);
        if (TextUtils.isEmpty(ret)) {
            ret = dt.toLocaleString();
        }
        else {
            // The device's 24-hour setting chooses between " HH:mm:ss" and the 12-hour " hh:mm:ss
            // a" with an AM/PM marker.
            String afterPattern = DateFormat.is24HourFormat(context) ? " HH:mm:ss" : " hh:mm:ss a";
            ret += afterPattern;
            // The formatted date text plus the time suffix becomes the SimpleDateFormat pattern,
            // and dt is formatted again with that pattern.
            SimpleDateFormat sdf = new SimpleDateFormat(ret);
            ret = sdf.format(dt);
        }
        return ret;
    }

    /**
     * 17桁の文字列に変換する（yyyyMMddHHmmssSSS）
     */
    public static String getStringByDateTimeFormat(Date dt) {
    	// The result is always 17 digits: a 4-digit year, then month, day, hour (0–23), minute and
    	// second as 2 digits each, then 3 digits of milliseconds. The shared formatter uses the
    	// default time zone.
    	return DATE_FORMAT_YYYYMMDD_HHMMSS_SSS.format(dt);
    }

    /**
     * Null becomes "". Each single quote is doubled for SQL string literals, so it's becomes
     * it''s.
     */
    public static String addSinglequartEscape(String str) {
    	String result = "";
    	if (str == null) {
    		result = "";
    	}
    	else {
	    	result = str.replaceAll("'", "''");
    	}
    	return result;
    }

	public static String likeEscape(String str, char escape) {
		String ret;

		ret = addSinglequartEscape(str);
		// The escape character is doubled before escapes are inserted for _ and %; otherwise those
		// inserted escapes would be doubled too. With '!' as the escape, 50%_! becomes 50!%!_!!.
		ret = ret.replace("" + escape, "" + escape + escape);
		ret = ret.replace("_", escape + "_");
		ret = ret.replace("%", escape + "%");

		return ret;
    }

    public static Timestamp convertDateToTimestamp(Date date) {
    	// Null input gives null rather than throwing.
    	if (date == null) {
    		return null;
    	}
    	else {
    		return new Timestamp(date.getTime());
    	}
    }

    public static Timestamp convertMillisecondsToTimestamp(long milliseconds) {
    	return new Timestamp(milliseconds);
    }

    public static boolean checkRequiredParameter(Object parameter, String parameterName) {
    	// Only the null check decides the result; parameterName is not used.
    	return parameter != null;
    }

    public static boolean checkRequiredParameter(long parameter, String parameterName) {
    	// Zero counts as present, and only negative values fail.
    	return parameter >= 0;
    }

    /**
     * 文字列が全角文字でないかどうかチェック
     *
     * @param input
     *            入力文字列
     * @return true:入力文字列は全角文字を含まない
     *         false:入力文字列は全角文字を含む
     */
    public static boolean checkCharacterFormat(String input) {
    	// Empty or null input passes. The pattern accepts only letters, digits and the printable
    	// ASCII symbol ranges space–slash, colon–at sign, bracket–backtick and brace–tilde, so any
    	// other character, such as a full-width one, fails.
    	if(TextUtils.isEmpty(input)){
    		return true;
    	}
    	Pattern characterCheckPattern = Pattern.compile("^[a-zA-Z0-9 -/:-@\\[-\\`\\{-\\~]+$");
		Matcher characterCheckMatcher = characterCheckPattern.matcher(input);
		return characterCheckMatcher.find();
    }

	/**
	 * 入力した文字列をMD5に変換
	 *
	 * @param input
	 *            入力文字列
	 * @return MD5文字列
	 */
    public static String md5(String input) {
		// Digests the bytes from getBytes in the platform default charset. Each byte's unsigned
		// value (0–255) is appended with Integer.toHexString without padding, so 0x0a adds just
		// "a". NoSuchAlgorithmException is rethrown unchecked as Raku2RuntimeException.
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(input.getBytes());
			byte[] messageDigest = digest.digest();
			StringBuffer hexString = new StringBuffer();

			for (byte digestByte : messageDigest) {
				hexString.append(Integer.toHexString(0xff & digestByte));
			}

			return hexString.toString();
		}
		catch (NoSuchAlgorithmException e) {
			throw new Raku2RuntimeException(e);
		}
    }

    public static String getRootPath(Context cont) {
    	// Returns the storage path saved in preferences, not a platform directory.
    	return PreferenceAccessor.getInstance(cont).getInfo().getStorageCurrentPath();
    }

    @SuppressLint("NewApi")
   	public static String getRootPath(Context cont, boolean isExternal) {
           String path = null;

           // The external root is the external storage directory plus the dirname resource. The
           // internal root is the parent of getFilesDir, the app's data directory.
           if(isExternal){
        	   path = Environment.getExternalStorageDirectory().getPath();
        	   // From Gingerbread, non-removable storage always gets the dirname appended.
        	   // Removable storage, and every volume below Gingerbread, depends on the mount
        	   // state.
        	   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
        		   // Android Version 2.3 or More;
        		   if(Environment.isExternalStorageRemovable()){
        			   // removable storage
        			   if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        				   // mounted
        				   path += cont.getString(R.string.external_storage_root_dirname).toString();
        			   } else {
        				   // unmounted
        				   File dir = new File(path);
        				   // When storage is not mounted, the root is still used if its directory
        				   // exists; otherwise the method returns null.
        				   if(dir.exists()){
        					   path += cont.getString(R.string.external_storage_root_dirname).toString();
        				   }else{
        					   return null;
        				   }
        			   }
        		   }else{
        			   // non-removable storage
        			   path += cont.getString(R.string.external_storage_root_dirname).toString();
        		   }
        	   }else{
        		   // Android Version 2.2 or Less;
        		   if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    				   // mounted
    				   path += cont.getString(R.string.external_storage_root_dirname).toString();
    			   } else {
    				   // unmounted
    				   File dir = new File(path);
    				   if(dir.exists()){
    					   path += cont.getString(R.string.external_storage_root_dirname).toString();
    				   }else{
    					   return null;
    				   }
    			   }
        	   }
           }else{
           	// Internal Storage
           	path = cont.getFilesDir().getParent();
           }
           return path;
       }

    public static String getRootPath(String currentPath, Context cont, boolean isExternal) {
        // 現在のパスが空の場合、getRootPath(cont, isExternal）を呼ぶ
        if (TextUtils.isEmpty(currentPath)) {
        	currentPath = getRootPath(cont, isExternal);
        	if (isExternal) {
        		// The external default root already ends with the resource folder, which is appended below.
        		String rootDir = cont.getString(R.string.external_storage_root_dirname).toString();
        		// Removes exactly as many trailing characters as the dirname has; with a
        		// 4-character dirname, the last 4 are cut, leaving the base directory.
        		currentPath = currentPath.substring(0, currentPath.length() - rootDir.length());
        	}
        }

        String path = null;
        // Internal paths are returned as given, without an existence check.
        if(!isExternal){
        	// 内部ストレージ
        	path = currentPath;
        }else{
        	// 外部ストレージ
        	File dir = new File(currentPath);
        	// The external base must already exist, otherwise null is returned. The dirname
        	// subfolder is created when missing, and the mkdirs result is not checked.
        	if(dir.exists()){
        		path = currentPath + cont.getString(R.string.external_storage_root_dirname).toString();
        		File extDir = new File(path);
            	if(!extDir.exists()){
            		extDir.mkdirs();
            	}
        	}
        }
        return path;
    }

    public static String getRootPathCache(Context cont, boolean isExternal) {
    	String path = null;
    	if(isExternal){
    		// 外部ストレージ
    		path = cont.getExternalCacheDir().getAbsolutePath();
    	}else{
    		// 内部ストレージ
    		path = cont.getCacheDir().getAbsolutePath();
    	}
        // The cache directory is created when missing, so callers get a path to a directory.
        File dir = new File(path);
    	if(!dir.exists()){
    		dir.mkdirs();
    	}
    	return path;
    }

    public static String concat(CharSequence seperator, CharSequence... values) {
        // Null and empty values are kept, so separators can still collapse around them.
        return concat(seperator, false, values);
    }

    /**
     * 文字列を連結する.
     *
     * @param seperator 連結に使用するセパレータ
     * @param removeEmpty 空文字及びnullの値を連結対象から除外するかを指定
     * @param values 連結対象の文字列
     * @return 連結後の文字列
     */
    public static String concat(CharSequence seperator, boolean removeEmpty, CharSequence... values) {
        // Each value must be a String or null, because each is cast to String. Matching compares
        // one character with the whole separator, so only a one-character separator is ever
        // collapsed. For example, concat("/", "a/", "/b") gives a/b: the trailing slash is
        // dropped, and none is added because "/b" already starts with one.
        final int length = values.length;

        if (length > 0) {
            // The first value is kept even when empty; removeEmpty filters only later values.
            String firstValue = (String) (values != null && values[0] != null ? values[0] : "");
            StringBuilder ret = new StringBuilder(firstValue);

            for (int i = 1; i < values.length; i++) {
                String currentValue = (String) (values[i] == null ? "" : values[i]);

                if (removeEmpty && TextUtils.isEmpty(currentValue)) {
                    continue;
                }

                final int len = ret.length();
                // 前の文字列の末尾がセパレータの場合、末尾のセパレータを削除
                if (len > 0) {
                    String lastChar = String.valueOf(ret.charAt(len - 1));
                    if (lastChar.equalsIgnoreCase(String.valueOf(seperator))) {
                        ret.deleteCharAt(len - 1);
                    }
                }
                // 現在の文字列の先頭がセパレータでない場合、セパレータを追加
                if (currentValue.length() > 0 && !String.valueOf(currentValue.charAt(0)).equalsIgnoreCase(String.valueOf(seperator))) {
                    ret.append(seperator);
                }
                ret.append(currentValue);
            }

            return ret.toString();
        }
        else {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        String ret = "";

        // Returns the Wi-Fi MAC address from the current connection info, or "" when it is null or
        // empty.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if(TextUtils.isEmpty(wifiInfo.getMacAddress())){
            ret = "";
        }else{
            ret = wifiInfo.getMacAddress();
        }

        return ret;
    }

    public static String[] getParam() {
        
        StringBuffer sb = new StringBuffer();
        // The order of appends here fixes the result; reordering changes the output.
        sb.append(k11).append(k14).append(k08).append(k07).append(k04)
        .append(k02).append(k01).append(k06).append(k03).append(k05).append(k13).append(k09).append(k10).append(k12);
        
        // replaceAll treats rep as a regular expression; "RAKU" has no special characters, so it
        // matches literally.
        String s = sb.toString().replaceAll(rep, "1");
        // String.split drops trailing empty strings, so a separator at the very end adds no empty
        // element.
        String[] array = s.split(spl);
        
        return array;
    }

    public static String[] toArray(List<String> list) {
    	return  list.toArray(new String[list.size()]);
    }

    public static String[] toArrayKeys(HashMap<String, String> map) {
    	// Keys come out in HashMap iteration order, which is unspecified.
    	return  map.keySet().toArray(new String[map.size()]);
    }

    public static String[] toArrayValuse(HashMap<String, String> map) {
    	String[] ret = null;
    	// A null or empty map gives null, not an empty array.
    	if (map == null || map.size() <= 0) {
    		ret = null;
    	}
    	else {
    		ret = map.values().toArray(new String[map.size()]);
    	}
        return  ret;
    }

    /**
     * null文字列をトリムする.
     *
     * @param source トリム対象文字列
     * @return トリムされた文字列 (nullの場合は""に変換される)
     */
    public static String trim(String source) {
        // Null becomes "". Characters for which Character.isWhitespace is true are cut from both
        // ends, so "  ab\t" gives "ab" and an all-whitespace string gives "". Strings with nothing
        // to cut are returned as the same instance.
        String ret;

        if (source == null) {
            ret = "";
        }
        else {
            int st = 0;
            int last = source.length() - 1;
            int len = last;
            char[] val = source.toCharArray();

            while ((st <= len) && Character.isWhitespace(val[st])) {
                st++;
            }

            while ((len >= st) && Character.isWhitespace(val[len])) {
                len--;
            }

            if ((st != 0) || (len != last)) {
                ret = new String(val, st, len - st + 1);
            }
            else {
                ret = source;
            }
        }

        return ret;
    }

    public static boolean isAvailableSpace(Context context) {
    	boolean bResult = true;
    	StatFs statFs = new StatFs(getRootPath(context));
    	// Both factors are cast to long before multiplying, so large volumes do not overflow int.
    	// The result is compared with MIN_SIZE, which is 1,048,576 bytes.
    	long size = (long)statFs.getAvailableBlocks() * (long)statFs.getBlockSize();

    	if(size < MIN_SIZE){
    		bResult = false;
    	}

    	return bResult;
    }

    public static String createFileName(String folder, String strInFileName){

    	String strFileName = null;		//ファイル名

    	// Returns null when the folder or name is empty, the folder does not exist, or it is not a
    	// directory.
    	if(TextUtils.isEmpty(folder)||TextUtils.isEmpty(strInFileName)){return strFileName;}

    	if(!(new File(folder).exists())){return strFileName;}

    	File dirFolder = new File(folder);
    	if(!dirFolder.isDirectory()){return strFileName;}

    	int intTotalFile = dirFolder.list().length;			//フォルダ内のファイル数及びフォルダ数を取得

		String strObjFileName = null;
		File objFile = new File(dirFolder.getAbsolutePath() + "/" + strInFileName);
		if(objFile.exists()){
			strObjFileName = strInFileName;		//ファイルが存在しているので、Noを付与する。
			strFileName = strInFileName;


			// The name is split at its last dot, so "doc.pdf" becomes "doc" and ".pdf"; a name
			// without a dot keeps an empty suffix.
			int intpoint =  strObjFileName.lastIndexOf(".");
			String strOld = "";
			String strNew = "";

			if(intpoint != -1){		// 文字が見つかったら
				strNew = strObjFileName.substring(0, intpoint);		// 前の部分
				strOld = strObjFileName.substring(intpoint);		// 「.」を含んで後の部分
			}else{
				strNew = strObjFileName;
				strOld = "";
			}

			// Tries doc1.pdf, doc2.pdf and so on, up to the entry count plus one. The folder's n
			// entries include the original, so n+1 candidates cannot all be taken while the folder
			// is unchanged. If all were taken, the original name would be returned.
			for(int i = 0; i <= intTotalFile; i++){
				String strTmp = String.format("%s%d%s", strNew, i+1 , strOld);
				objFile = new File(dirFolder.getAbsolutePath() + "/" + strTmp);
				if(!objFile.exists()){
					strFileName = strTmp;
					break;
				}
			}
		}else{
			strFileName = strInFileName;
		}

		return strFileName;
    }
    
    public static String toCombineValuse(String strLeft, String strRight) {
        // For example, "Size" and "3" give "Size : 3".
        return strLeft + " : " + strRight;
    }

    /**
     * 取得するディレクトリ内のファイルサイズ総和
     *
     * @param dir 取得対象ディレクトリ
     * @return ファイルサイズ総和
     * @throws Exception
     */
    public static long getDirSize(File dir) throws Exception {
        // Sums file sizes recursively through subdirectories; a non-directory argument gives its
        // own size from getFileSize.
        long sizeTotal = 0;
        // * ディレクトリかファイルかの判定
        if (!dir.isDirectory()) {
           sizeTotal = getFileSize( dir );
        } else {
            // * ディレクトリ内のファイルを見る
            File[] items = dir.listFiles();
            for ( File item : items )
            {
            	if(item.isDirectory()){
            		// * サブディレクトリの場合
            		sizeTotal = sizeTotal + getDirSize(item);
            	}else{
            		sizeTotal = sizeTotal + getFileSize(item);
            	}
            }
        }
        return sizeTotal;
    }

    /**
     * 取得するファイルサイズ
     *
     * @param file 取得対象ファイル
     * @return ファイルサイズ
     * @throws Exception
     */
    public static int getFileSize(File file) throws Exception {
        // The size is taken from FileInputStream.available(), so it fits in an int. Directories
        // and missing files give 0, and the stream is closed in finally even when reading fails.
        int fileSize = 0;
        FileInputStream stream = null;

        if(file.isFile()){
            try {
            	stream = new FileInputStream(file);
                fileSize = stream.available();
            }
            finally {
                if (stream != null) {
                	stream.close();
                }
            }
        }

        return fileSize;
    }

    /**
     * 取得するディレクトリ内のファイル数
     *
     * @param dir 取得対象ディレクトリ
     * @return ディレクトリ内のファイル数
     */
    public static int getFileNumInDir(File dir) throws Exception {
        // A non-directory counts as 1. Directories themselves are not counted, so an empty
        // directory gives 0.
        int intTotalFile = 0;

        if (!dir.isDirectory()) {
        	intTotalFile = 1;
        } else {
        	// * ディレクトリ内のファイルを見る
            File[] items = dir.listFiles();
            for ( File item : items )
            {
            	if(item.isDirectory()){
            		// * サブディレクトリの場合
            		intTotalFile = intTotalFile + getFileNumInDir(item);
            	}else{
            		intTotalFile = intTotalFile + 1;
            	}
            }
        }

        return intTotalFile;
    }

    public static String chgFileExtenstion(String strInFileName, int intChgType) {
        // 「.」見つかるの場合
        String strTmpRet = strInFileName;
        // The extension includes the dot and is taken from the last dot, so "a.b.pdf" splits into
        // "a.b" and ".pdf". Definition's BF and AF lists are parallel and matched by index with
        // case-sensitive equals. Type 1 maps before to after and type 2 maps after to before. Any
        // other type, a name without a dot, or an unlisted extension returns the name unchanged.
        int intpoint =  strTmpRet.lastIndexOf(".");
        String strOld = "";
        String strNew = "";

        if(intpoint != -1){		// 文字が見つかったら
            strNew = strTmpRet.substring(0, intpoint);		// 前の部分
            strOld = strTmpRet.substring(intpoint);			// 「.」を含んで後の部分

            switch(intChgType){
            case 1:

                for(int idx = 0; idx < Definition.FILE_EXT_CHG_BF_LIST.length; idx++){
                    if(strOld.equals(Definition.FILE_EXT_CHG_BF_LIST[idx])){
                        strOld = Definition.FILE_EXT_CHG_AF_LIST[idx];
                        break;
                    }
                }
                break;

            case 2:

                for(int idx = 0; idx < Definition.FILE_EXT_CHG_AF_LIST.length; idx++){
                    if(strOld.equals(Definition.FILE_EXT_CHG_AF_LIST[idx])){
                        strOld = Definition.FILE_EXT_CHG_BF_LIST[idx];
                        break;
                    }
                }
                break;

            default:
                return strTmpRet;
            }

            strTmpRet = strNew + strOld;
        }
        return strTmpRet;
    }

    public static String chgStorageFile(Context context, String strInFileName, int intChgType) {

    	String strFile = null;

		// 保存先オプションを取得
		pa = PreferenceAccessor.getInstance(context);
		// Save options 1 and 2 convert the name in the caller's direction; option 0 and any other
		// value leave it unchanged.
		int intSvOpt = pa.getInfo().getSaveOption();

		strFile = strInFileName;

		switch(intSvOpt){
		case 0:
			// 何もしない
			break;
		case 1:
			strFile = chgFileExtenstion(strInFileName, intChgType);
			break;
		case 2:
			strFile = chgFileExtenstion(strInFileName, intChgType);
			break;
		default:
			break;
		}

    	return strFile;
    }

    /**
     * 閉じるファイルの拡張子を隠し拡張子に変換する
     *
     * @param strInFileName 取得対象文字列
     * @return 隠し拡張子を持つファイル名
     */
    public static String chgExtCloseFile(Context context, String strInFileName) {

    	String strFile = null;

    	// Direction 1 maps a normal extension to its counterpart in the after list.
    	strFile = chgStorageFile(context, strInFileName, 1);

    	return strFile;
    }

    /**
     * 開くファイルの隠し拡張子を取り消し、通常の拡張子に変換する
     *
     * @param strInFileName 取得対象文字列
     * @return 隠し拡張子がない普通なファイル名
     */
    public static String chgExtOpenFile(Context context, String strInFileName) {

    	String strFile = null;

    	// Direction 2 maps an after-list extension back to its normal form.
    	strFile = chgStorageFile(context, strInFileName, 2);

    	return strFile;
    }

    /**
     * 閉じるファイルを外部・内部ストレージ選択オプションにより、ファイル名を変換する
     *
     * @param intChgSaveOpt		外部・内部ストレージ選択オプション
     * @param strFileName 		取得対象文字列
     * @return String
     */
    public static String getSaveOptChgFile(int intChgSaveOpt, String strFileName)
    {
    	String strRet = strFileName;
		// Here the save option chooses the direction: options 1 and 2 use direction 1, option 0
		// uses direction 2, and other values return the name unchanged.
		switch(intChgSaveOpt){
			case 1:
				strRet = chgFileExtenstion(strFileName, 1);
				break;
			case 2:
				strRet = chgFileExtenstion(strFileName, 1);
				break;
			case 0:
				strRet = chgFileExtenstion(strFileName, 2);
				break;

		}

		return strRet;
    }

    public static String makeFolderName(Context context, String strFolder)
    {
    	PreferenceAccessor pa = PreferenceAccessor.getInstance(context);
    	// The folder is converted using the save option currently stored in preferences.
    	int opt = pa.getInfo().getSaveOption();
    	return getSaveOptmakeFolder(context, opt, strFolder);
    }

    /**
     * パラメータのフォルダ名を外部・内部ストレージ選択オプションにより、パスパラメータに変換する
     *
     * @param intChgSaveOpt		外部・内部ストレージ選択オプション
     * @param strFolder 		取得対象文字列
     * @return String
     */
    public static String getSaveOptmakeFolder(Context context, int intChgSaveOpt, String strFolder)
    {
    	String strRet = strFolder;
		// Only option 2 adds the dirname prefix, so "/a" becomes the dirname followed by "/a". A
		// folder equal to the dirname is returned as is so the prefix is not doubled. strFolder
		// must be non-null in that case.
		switch(intChgSaveOpt){
			// case : 外部ストレージとき、
			case 2:
				String strRootDir = context.getString(R.string.external_storage_root_dirname).toString();
				if(!strFolder.equals(strRootDir)){
					strRet = strRootDir + strFolder;
				}
				break;
			case 0:
				break;
			default:
				break;
		}

		return strRet;
    }

    /**
     * 内部・外部のデータディレクトリのフォルダ等初期化されるべきディレクトリ列を返す
     * @param context	コンテキスト
     * @return ファイル削除されるべきディレクトリ列
     */
	public static String[] getFileTransferDelArray(Context context) {

		// Two fixed relative names plus the external dirname resource.
		String listDir[] =  new String[] {"/files", "/databases", context.getString(R.string.external_storage_root_dirname).toString()};
		return listDir;
	}

	public static void showAlertMessage(int title, int message, Context context){
		AlertDialog.Builder msgDialogBuilder = null;
		AlertDialog msgDialog = null;
		msgDialogBuilder = new AlertDialog.Builder(context);
		msgDialogBuilder.setTitle(title);
		msgDialogBuilder.setMessage(message);
		// The OK button cancels the dialog, which is the only way to close it.
		msgDialogBuilder.setPositiveButton(R.string.OKAnswer, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		// Non-cancelable, so the back key and outside touches do not dismiss the dialog.
		msgDialogBuilder.setCancelable(false);
		msgDialog = msgDialogBuilder.create();
		msgDialog.show();
	}

    /**
    * @param prmPath 対象パス
    * @param isSlash true:パスの先頭に"/"を追加する. false:パスの先頭に"/"がついていたら削除する.
    * @return パスの"/"補完
    */
    public static String getCorrectPath(String prmPath, boolean isSlash) {
        // Empty input gives "/" or "". Otherwise, "abc" with isSlash true gives "/abc", and "/abc"
        // with false gives "abc". A lone "/" with false gives "".
        String correctPath = prmPath;
        if (TextUtils.isEmpty(prmPath)) {
            correctPath = isSlash ? "/" : "";
        } else {
            if (isSlash) {
                if (!prmPath.substring(0, 1).equals("/")) {
                    correctPath = "/" + prmPath;
                }
            } else {
                if (prmPath.substring(0, 1).equals("/")) {
                    if (prmPath.length() > 1) {
                        correctPath = prmPath.substring(1);
                    } else {
                        correctPath = "";
                    }
                }
            }
        }
        return correctPath;
    }
}
