package com.belnonex.pfu.raku2library.rack2s.lib;

import com.belnonex.pfu.raku2library.rack2s.adapter.ProgressChangeListener;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

/**
 * Zip file archiver unzip.
 *
 */
public class ZipFileArchiverUnzip {

	/** Listener. */
	private ProgressChangeListener listener = null;

	/** Zip file. */
	private static ZipFile zf;

	/** Start progress bar position. */
	private double startProgress = 0;

	/**
	 * Set listener.
	 * 
	 * @param listener listener
	 */
	public void setProgressChangeListener(ProgressChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Preparation of decompression.
	 * 
	 * @param zipfile zip file
	 * @param password password
	 * @throws ZipException zip exception
	 */
	public void prepare(File zipfile, String password) throws ZipException {
		// zf is static, so cancel() and unzip() act on the archive last prepared by any instance.
		// Calling them before prepare throws NullPointerException.
		zf = new ZipFile(zipfile);
		// A password is set only for encrypted archives. If the password is null, extracting an
		// encrypted archive fails.
		if (zf.isEncrypted() && password != null) {
			zf.setPassword(password.toCharArray());
		}
	}

	/**
	 * Cancel process.
	 */
	public void cancel() {
		zf.getProgressMonitor().cancelAllTasks();
	}

	/**
	 * Unzip.
	 * 
	 * @param exportdir export directory
	 * @return result
	 * @throws ZipException zip exception
	 */
	public int unzip(String exportdir) throws ZipException {

		// Running in a thread makes extractAll return at once, so the loop below can poll the
		// monitor for progress.
		zf.setRunInThread(true);

		zf.extractAll(exportdir);

		int state;
		int percentdone;
		// This polls without sleeping until the state leaves busy, which happens on completion,
		// error or cancel.
		while (true) {
			Thread.yield(); // the monitor's state is a plain field, written by zip4j's thread: reread it
			state = zf.getProgressMonitor().getState();
			if (state != ProgressMonitor.STATE_BUSY) {
				break;
			}
			percentdone = zf.getProgressMonitor().getPercentDone();
			// Extraction covers a quarter of the progress range.
			if (listener != null) {
				// Integer division maps 0..100 to 0..25. For example, start 50 with 60% done gives
				// 65.
				listener.progressChange((int) (startProgress + percentdone / 4));
			}
		}

		return zf.getProgressMonitor().getResult();
	}

	/**
	 * Set start progress.
	 * 
	 * @param _startProgress start progress bar position
	 */
	public void setStartProgress(int _startProgress) {
		startProgress = _startProgress;
	}
}
