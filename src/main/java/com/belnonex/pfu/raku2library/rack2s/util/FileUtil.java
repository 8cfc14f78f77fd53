package com.belnonex.pfu.raku2library.rack2s.util;

import com.belnonex.pfu.raku2library.rack2s.common.MyLog;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ファイル操作のユーティリティ
 */
public final class FileUtil {
	private static final String TAG = "FileUtil";

	private FileUtil() {
	}

	/**
	 * Deletes a file, or a folder with everything under it. A missing path is ignored.
	 *
	 * @param file 削除対象
	 */
	public static void remove(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] items = file.listFiles();
			if (items != null) {
				for (File item : items) {
					remove(item);
				}
			}
		}
		if (!file.delete()) {
			MyLog.e(TAG, "Failed to delete " + file.getPath());
		}
	}

	/**
	 * Copies one file, overwriting the destination. Its folder must exist.
	 *
	 * @param src コピー元
	 * @param dest コピー先
	 * @throws IOException コピーに失敗した場合
	 */
	public static void copy(String src, String dest) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Puts src in the place of dest, replacing dest. Across file systems it copies and deletes.
	 *
	 * @param src 移動元
	 * @param dest 移動先
	 * @throws Raku2Exception 移動に失敗した場合
	 */
	public static void move(String src, String dest) throws Raku2Exception {
		File from = new File(src);
		File to = new File(dest);
		if (from.renameTo(to)) {
			return;
		}
		try {
			copy(src, dest);
		} catch (IOException e) {
			MyLog.e(TAG, "Failed to move " + src, e);
			throw new Raku2Exception(e, Raku2Exception.Raku2Error.FILE_WRITE_ERROR);
		}
		from.delete();
	}

	/**
	 * @param path 対象パス
	 * @return the total size in bytes of the files under path, 0 when it is missing
	 */
	public static long getDirSize(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			return 0;
		}
		try {
			return CommonUtil.getDirSize(dir);
		} catch (Exception e) {
			MyLog.e(TAG, "Failed to get the size of " + path, e);
			return 0;
		}
	}

	/**
	 * Creates the folder parent/name with the folders above it.
	 *
	 * @param parent 親フォルダ
	 * @param name フォルダ名
	 * @throws Raku2Exception 作成できない場合
	 */
	public static void makeDirectory(String parent, String name) throws Raku2Exception {
		File dir = new File(parent, name);
		if (!dir.mkdirs() && !dir.isDirectory()) {
			MyLog.e(TAG, "Failed to make " + dir.getPath());
			throw new Raku2Exception(Raku2Exception.Raku2Error.FILE_WRITE_ERROR);
		}
	}

	/**
	 * Makes sure the folder exists, creating it when it is missing. Null does nothing.
	 *
	 * @param dirPath フォルダのパス
	 */
	public static void checkParentPath(String dirPath) {
		if (dirPath == null) {
			return;
		}
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * @param path ファイル名またはパス
	 * @param extensions 拡張子（"."なし）
	 * @return true when the text after the last "." is one of the extensions, case ignored
	 */
	public static boolean isAvailableExtention(String path, String... extensions) {
		if (path == null) {
			return false;
		}
		int pos = path.lastIndexOf('.');
		if (pos == -1 || pos < path.lastIndexOf('/')) {
			return false;
		}
		String ext = path.substring(pos + 1);
		for (String e : extensions) {
			if (ext.equalsIgnoreCase(e)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Joins the parts with exactly one "/" between them.
	 *
	 * @param parts パスの各部分
	 * @return 結合したパス
	 */
	public static String combine(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (part == null || part.length() == 0) {
				continue;
			}
			if (sb.length() == 0) {
				sb.append(part);
				continue;
			}
			boolean slashEnd = sb.charAt(sb.length() - 1) == '/';
			boolean slashStart = part.charAt(0) == '/';
			if (slashEnd && slashStart) {
				sb.append(part, 1, part.length());
			} else if (!slashEnd && !slashStart) {
				sb.append('/').append(part);
			} else {
				sb.append(part);
			}
		}
		return sb.toString();
	}
}
