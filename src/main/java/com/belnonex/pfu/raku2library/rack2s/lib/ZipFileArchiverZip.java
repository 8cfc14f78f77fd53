package com.belnonex.pfu.raku2library.rack2s.lib;

import android.text.TextUtils;

import com.belnonex.pfu.raku2library.rack2s.adapter.ProgressChangeListener;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/**
 * Zip file archiver zip.
 *
 */
public final class ZipFileArchiverZip {

	/** File list. */
	private static List<String> fileList;

	/** Listener. */
	private ProgressChangeListener listener = null;

	/**
	 * progress accumulates across calls. zip() does not reset it, so setStartProgress should
	 * precede each run.
	 */
	private double progress = 0;

	/** Interval (progress position update). */
	private int interval = 0;
	
	/**
	 * This is a lazy singleton without synchronization, so progress and listener state are shared
	 * by all callers.
	 */
	private static ZipFileArchiverZip instance;

	private ZipFileArchiverZip(){
	}
	
	public static ZipFileArchiverZip getInstance() {
		if (instance == null) {
            instance = new ZipFileArchiverZip();
        }
        return instance;
	}
	
	/**
	 * Set listener.
	 * 
	 * @param listener listener
	 */
	public void setProgressChangeListener(ProgressChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Set start progress.
	 * 
	 * @param _startProgress start progress bar position
	 */
	public void setStartProgress(int _startProgress) {
		progress = _startProgress;
	}

	/**
	 * Set interval.
	 * 
	 * @param _interval interval
	 */
	public void setInterval(int _interval) {
		interval = _interval;
	}

	/**
	 * Zip.
	 * 
	 * @param baseDirPath desired directory
	 * @return zip file's path
	 * @throws Raku2Exception exception
	 */
	public String zip(String baseDirPath) throws Raku2Exception {

		// The archive is written beside the directory, so "/a/b" produces "/a/b.zip".
		String zipfileName = baseDirPath+".zip";
		fileList = new ArrayList<String>();
		// Save directory path to file list.
		print(baseDirPath);

		// compress either returns true or throws Raku2Exception.
		boolean result = compress(fileList, zipfileName);
		if (!result) {
			zipfileName = null;
		}

		return zipfileName;
	}

	/**
	 * Collect file list recursively.
	 * 
	 * @param dirpath desired directory
	 */
	private static void print(String dirpath) {
		// listFiles returns null for a non-directory or an I/O error, leaving the list empty.
		File f = new File(dirpath);
		File[] dir = f.listFiles();

		if (dir != null) {
			// Sorting plus recursion yields pre-order, so each directory is listed immediately
			// before its own contents.
			Arrays.sort(dir);

			for (File dirs : dir) {
				// Save directory path to file list.
				fileList.add(dirs.getAbsolutePath());
				if (dirs.isDirectory()) {
					print(dirs.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Compress.
	 * 
	 * @param paths file list
	 * @param zipfilePath zip file's path
	 * @return result
	 * @throws Raku2Exception exception
	 */
	private boolean compress(List<String> paths, String zipfilePath)
			throws Raku2Exception {

		InputStream is = null;
		File file = null;
		ZipArchiveOutputStream zos = null;
		ZipArchiveEntry ze = null;
		boolean ret = true;

		byte[] buf = new byte[1024];
		int len;
		int i;

		String prevDirPath = null;
		String prevDirName = null;
		// Entry names are relative to the directory the archive was built from.
		String basePath = new File(zipfilePath.substring(0,
				zipfilePath.length() - ".zip".length())).getAbsolutePath();

		try {
			zos = new ZipArchiveOutputStream(new FileOutputStream(zipfilePath));
			// UTF-8 entry names keep non-ASCII file names intact.
			zos.setEncoding("utf-8");
			for (i = 0; i < paths.size(); i++) {
				file = new File(paths.get(i));

				if (!file.isFile()) {
					// File is directory.
					ze = new ZipArchiveEntry(file.getAbsolutePath().substring(basePath.length() + 1) + "/");
					zos.putArchiveEntry(ze);

					// Save parent's directory path to reuse for next file.
					prevDirPath = file.getAbsolutePath();
					prevDirName = file.getAbsolutePath().substring(basePath.length() + 1);

				} else {
					is = new FileInputStream(paths.get(i));
					// File is a regular file.
					if (!TextUtils.isEmpty(prevDirPath)
							&& prevDirPath.equals(file.getParent())) {
						ze = new ZipArchiveEntry(prevDirName + "/"
								+ file.getName());
					} else {
						prevDirPath = null;
						prevDirName = null;
						ze = new ZipArchiveEntry(file.getAbsolutePath().substring(basePath.length() + 1));
					}
					zos.putArchiveEntry(ze);
					while ((len = is.read(buf)) != -1) {
						zos.write(buf, 0, len);
					}

					is.close();
					is = null;

				}
				// Each entry must be closed before the next putArchiveEntry.
				zos.closeArchiveEntry();
				if (listener != null) {
					// Each entry adds interval/size, so after all entries progress equals start
					// plus interval. For example, interval 25 with 50 entries adds 0.5 per entry.
					// An empty list never reaches this division.
					progress += (double) interval / paths.size();
					listener.progressChange((int) progress);
				}
				ze = null;
			}
			// Closing writes the zip central directory. Clearing the field stops finally from
			// closing it again.
			zos.close();
			zos = null;

		} catch (FileNotFoundException ex) {
			throw new Raku2Exception(ex, Raku2Exception.Raku2Error.ZIP_COMPRESS_ERROR);
		} catch (IOException ex) {
			throw new Raku2Exception(ex, Raku2Exception.Raku2Error.ZIP_COMPRESS_ERROR);

		} finally {
			ze = null;
			file = null;
			try {
				if (is != null) {
					is.close();
				}

				if (zos != null) {
					zos.close();
					zos = null;
				}
			} catch (Exception ex) {

				// An error while closing here replaces any exception already thrown from the try
				// block.
				throw new Raku2Exception(ex, Raku2Exception.Raku2Error.NOEXPECT_ERROR);

			}
		}

		return ret;
	}
}
