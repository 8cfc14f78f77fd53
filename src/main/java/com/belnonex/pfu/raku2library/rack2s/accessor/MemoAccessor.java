/*
 * Manages memos, each stored as a database row reached through MemoTableAccess plus a folder
 * holding an XML content file, attached images or PDFs and a thumbnail. createMemo makes the
 * folder, writes an empty XML file and inserts the row. save derives the title, type, page count
 * and thumbnail from the content list, then updates the row and replaces the XML file. Every
 * database method first reassigns the shared db field from openDatabase() and, except the read
 * methods, wraps the table call in a transaction that is ended in finally. The list sort key is
 * cached on the singleton and mirrored to preferences.
 */
package com.belnonex.pfu.raku2library.rack2s.accessor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.StatFs;
import android.text.TextUtils;

import com.belnonex.pfu.raku2library.rack2s.accessor.db.MemoTableAccess;
import com.belnonex.pfu.raku2library.rack2s.accessor.xml.MemoDataParser;
import com.belnonex.pfu.raku2library.rack2s.accessor.xml.MemoDataWriter;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.bean.db.MemoInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.MemoData;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.MemoDataContent;
import com.belnonex.pfu.raku2library.rack2s.common.MyLog;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception.Raku2Error;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition.EnumDirectory;
import com.belnonex.pfu.raku2library.rack2s.lib.Pdf2Jpeg;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;
import com.belnonex.pfu.raku2library.rack2s.util.FileUtil;
import com.belnonex.pfu.raku2library.rack2s.util.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * openDatabase() comes from AbstractDBAccessor; each method here reassigns db before use, so the
 * field holds whichever handle was opened last.
 */
public class MemoAccessor extends AbstractDBAccessor {

	static final String TAG = "MemoAccessor";
	/**
	 * Milliseconds tryCreateThumbFromPDF waits for the PDF thumbnail thread, so 10 seconds.
	 */
	static final int PDFCNV_TIMEOUT = 10000;

	/**
	 * Singleton and its application context, shared statically so the instance never holds a
	 * caller's Activity.
	 */
	private static MemoAccessor mInstance = null;
	private static Context context = null;
	private static PreferenceAccessor pa = null;

    private MemoTableAccess memo = null;
    private SQLiteDatabase db = null;

	/**
	 * Passed to getMemo to order the list; setMemoSortKey keeps it at 0 or 1.
	 */
	private int sortKey = 0;

	protected MemoAccessor(Context context) {

		super(context.getApplicationContext());
		MemoAccessor.context = context.getApplicationContext();

		memo = new MemoTableAccess();

		this.sortKey = getMemoSortKey(context);

		pa = PreferenceAccessor.getInstance(context);

        MyLog.getInstance();
	}

	/**
	 * Builds the instance on first call only; later calls ignore their context. After
	 * clearInstance the next call rebuilds it and rereads the sort key from preferences.
	 */
	public static MemoAccessor getInstance(Context context) {

		if (mInstance == null) {
			mInstance = new MemoAccessor(context);
		}

		return mInstance;
	}

	/**
	 * Returns an empty list, never null, when the table read throws a Raku2Exception; the error is
	 * only logged.
	 */
	public List<MemoInfo> getMemoList() {

		List<MemoInfo> result = new ArrayList<MemoInfo>();

		try {

	        db = openDatabase();
			result = memo.getMemo(db, sortKey);
		}
		catch(Raku2Exception e) {

			MyLog.e(TAG, "MemoTable Read Error.", e);
		}

		return result;
	}

	/**
	 * Returns null for a null or empty id and for a logged read error.
	 */
	public MemoInfo getMemoInfo(String memoId) {

		MemoInfo result = null;

		if(!TextUtils.isEmpty(memoId)) {

			try {

				db = openDatabase();
				result = memo.getMemoByMemoId(db, memoId);
			}
			catch(Raku2Exception e) {

				MyLog.e(TAG, "MemoTable Read Error.", e);
			}
		}


		return result;
	}

	/**
	 * Replaces the title of the returned object with a full path, because save stores the PDF file
	 * name as the title; for example, folder ".../abc/" plus "doc.pdf" gives ".../abc/doc.pdf".
	 * The stored row is not changed.
	 */
	public MemoInfo getPdfMemo(String memoId) {

		MemoInfo memoInfo = getMemoInfo(memoId);
		if(memoInfo != null) {

			String filePath = memoInfo.getMemoTitle();
			filePath = getMemoFilePath(memoId) + filePath;
			memoInfo.setMemoTitle(filePath);
		}

		return memoInfo;
	}

	/**
	 * Throws DATA_NOT_FOUND when the XML file is absent; any parse failure becomes FILE_READ_ERROR
	 * without its cause. The name goes through chgExtCloseFile, as in createMemo and save, so all
	 * three use the same file.
	 */
	public MemoData getMemoData(String memoId) throws Raku2Exception {

		MemoData memoData = new MemoData();
		String memoxml = "rk_memo.xml";

		memoxml = CommonUtil.chgExtCloseFile(context, memoxml);

		String fileName = getMemoFilePath(context, EnumDirectory.ROOT, memoId) + memoxml;
		File file = new File(fileName);
		if(!file.exists()) {

			throw new Raku2Exception(Raku2Error.DATA_NOT_FOUND);
		}
		else {

			MemoDataParser parser = null;
			try {
				parser = new MemoDataParser("file://" + fileName);
				memoData = parser.parse(context);
			} catch(Exception e) {

				throw new Raku2Exception(Raku2Error.FILE_READ_ERROR);
			}
		}

		return memoData;
	}

	public String getMemoFilePath(String memoId) {

		return getMemoFilePath(context, EnumDirectory.ROOT, memoId);
	}

	public String getMemoCachePath(String memoId) {

		return getMemoFilePath(context, EnumDirectory.CACHE, memoId);
	}

	public String getMemoPageCachePath(String memoId) {

		return getMemoFilePath(context, EnumDirectory.CACHE_PAGE, memoId);
	}

	/**
	 * Returns null for an empty id, otherwise a folder path ending in "/" so callers can append a
	 * file name. ROOT gives <storage>/…/Memos/<id>/, CACHE gives …/Caches/Memos/<id>/ and
	 * CACHE_PAGE adds PAGES/ to that. Any other enum value also yields null.
	 */
	public static String getMemoFilePath(Context context, EnumDirectory type, String memoId) {

		String result = null;

		if(!TextUtils.isEmpty(memoId)) {

			switch(type) {

				case ROOT:
					result = PreferenceAccessor.getInstance(context).getInfo().getStorageCurrentPath()
					+ CommonUtil.makeFolderName(context, "/files/Documents/Memos") + "/" + memoId + "/";
				break;

				case CACHE:
					result = PreferenceAccessor.getInstance(context).getInfo().getStorageCurrentPath()
					+ CommonUtil.makeFolderName(context, "/files/Documents/Caches/Memos") + "/" + memoId + "/";
				break;

				case CACHE_PAGE:
					result = PreferenceAccessor.getInstance(context).getInfo().getStorageCurrentPath()
					+ CommonUtil.makeFolderName(context, "/files/Documents/Caches/Memos") + "/" + memoId + "/"
					+ "PAGES/";
				break;
			}
		}

		return result;
	}

	public int getMemoSortKey() {

		return sortKey;
	}

	public static int getMemoSortKey(Context context) {

		return PreferenceAccessor.getInstance(context).getInfo().getMemoSort();
	}

	/**
	 * Clamps to 0 or 1 (5 becomes 1, -3 becomes 0) and writes preferences only when the value
	 * actually changes.
	 */
	public void setMemoSortKey(int key) {

		if(key < 0) {

			key = 0;
		}
		else if(key > 1) {

			key = 1;
		}

		if(this.sortKey != key) {

			saveMemoSortKey(MemoAccessor.context, key);
		}

		this.sortKey = key;
	}

	public String createMemo() throws Raku2Exception {

		return createMemo(null);
	}

	public String createMemo(String title) throws Raku2Exception {

		// The id is the MD5 of the current time in milliseconds, so two calls within the same
		// millisecond produce the same id.
		String memoId = CommonUtil.md5(String.valueOf(new Date().getTime()));

		String filePath = CommonUtil.getRootPath(context);
		filePath += CommonUtil.makeFolderName(context, "/files/Documents/Memos");
		FileUtil.makeDirectory(filePath, memoId);

		try {

			MemoData data = new MemoData();
			data.setMemoId(memoId);
			data.setApplicationId(context.getPackageName());
			data.setApplicationVersion(context.getText(R.string.version).toString());
			data.setDeviceId("###deviceId####");
			data.setDataformatPatch("1");
			data.setDataformatVersion("1");
			data.setMemoType("memo");
			data.setContents(new ArrayList<MemoDataContent>());

			String fileName = CommonUtil.chgExtCloseFile(context, "rk_memo.xml");
			File file = new File(getMemoFilePath(memoId) + fileName);
			MemoDataWriter.write(file, data);
		}
		catch(Raku2Exception e) {

			MyLog.e(TAG, "XML Write Error.", e);
			// Any XML write failure is reported as EXCEEDED_MAX_SIZE, keeping the original cause.
			throw new Raku2Exception(e.getCause(), Raku2Error.EXCEEDED_MAX_SIZE);
		}

        // The row is inserted only after the folder and XML exist. The transaction is marked
        // successful after the insert, so endTransaction in finally commits it, or rolls it back
        // if the insert threw.
        try {

			db = openDatabase();
			db.beginTransaction();

			MemoInfo info = new MemoInfo();
			info.setMemoId(memoId);
			info.setMemoType(Definition.IMemoType.MEMO);
			info.setCreateDateTime(new Date());
			info.setUpdateDateTime(new Date());

			if (title != null) {
				info.setMemoTitle(title);
			}

			memo.insertMemo(db, info);

			db.setTransactionSuccessful();
		}
		catch(Raku2Exception e) {

			if(e.getErrorCode() == Raku2Error.DB_EXCEEDED_MAX_SIZE) {

				MyLog.e(TAG, "DB File Exceeded Max Size.", e);
			}
			else {

				MyLog.e(TAG, "DB insert Error.", e);
			}

			throw e;
		}
		finally {

			// A SQLiteException or NullPointerException from endTransaction is logged and
			// rethrown, and it replaces any exception already thrown from the catch block.
			try {

				db.endTransaction();
			} catch(SQLiteException e1) {

				MyLog.e(TAG, "DB insert Error.", e1);
				throw e1;
			}
			catch(NullPointerException e1) {

				MyLog.e(TAG, "DB insert Error.", e1);
				throw e1;
			}
		}

		return memoId;
	}

	public void save(String memoId, MemoData data) throws Raku2Exception {

		save(memoId, null, data);
	}

	/**
	 * The memo type is "file" only when the content list has exactly one entry and it is not text.
	 * One image gives "file"; text plus an image, or an empty list, gives "memo".
	 */
	public void save(String memoId, String memoTitle, MemoData data) throws Raku2Exception {
		if (data.getContents().size() == 1 && !"text".equals(data.getContents().get(0).getType())) {
			data.setMemoType("file");
		} else {
			data.setMemoType("memo");
		}

        String filePath = getMemoFilePath(memoId) + memoId + ".jpg";
        // the thumbnail is written to the converted path; the stored path and EXIF target keep the plain one
        String changedFilePath = CommonUtil.chgExtCloseFile(context, filePath);

        File imageFile = new File(changedFilePath);

		// isTitle starts true when the caller passes a title, so text entries cannot override it;
		// a PDF entry still does.
		boolean isThumbnail = false;
		boolean isTitle = (memoTitle != null);
		int pdfPageCount = 0;
		int type = Definition.IMemoType.MEMO;

		// The title is the first non-blank line of the first text entry that has one, and the
		// thumbnail comes from the first image whose file exists. For example, [text "\n
		// Shopping\nmilk", image a.jpg] gives the title "Shopping" and type JPEG. Every PDF entry
		// sets the title, type and page count again.
		for(int i = 0; i < data.getContents().size(); i++) {

			MemoDataContent content = data.getContents().get(i);

			if("text".equals(content.getType()) && !isTitle) {

				String[] values = content.getValue().split(System.getProperty("line.separator"));
				for(int index = 0; index < values.length; index++) {

					if(values[index].trim().length() > 0) {

						memoTitle = CommonUtil.trim(values[index]);
						isTitle = true;
						break;
					}
				}

			}
			else if("image".equals(content.getType()) && !isThumbnail) {

				// The image is looked up under its converted name, the name copyMemoImage copies
				// files to.
				String thummbilePath = getMemoFilePath(memoId) + content.getValue();
				thummbilePath = CommonUtil.chgExtCloseFile(context, thummbilePath);
				File orignalImage = new File(thummbilePath);
				if(orignalImage.exists()) {

					// Type codes used here: MEMO for text only, JPEG for a memo with an existing
					// image, PDF for a PDF. A PDF later in the list overrides both.
					type = Definition.IMemoType.JPEG;



					// The type stays JPEG even if this block fails. isThumbnail is set only after
					// the EXIF copy succeeds, so after an IOException a later image in the list
					// gets another try.
					try {

						Bitmap bitmap = UIHelper.decodeUri(context, Uri.fromFile(new File(thummbilePath)), 128);
						UIHelper.writeToFile(context, bitmap, Definition.THUMBNAILE_QUALITY, imageFile);

						ExifInterface exif = new ExifInterface(thummbilePath);
						ExifInterface thumbExif = new ExifInterface(filePath);

						thumbExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(bitmap.getHeight()));
						thumbExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(bitmap.getWidth()));

						UIHelper.copyExifInfo(exif, thumbExif);

						isThumbnail = true;
					}
					catch(IOException e) {

						MyLog.e(TAG, "Thumbnail Write Error.", e);
					}

				}

			}
			else if("pdf".equals(content.getType())) {

				// For a PDF the title is its file name in the memo folder. The cache folder is
				// created as the converter's output directory.
				memoTitle = content.getValue();
				type = Definition.IMemoType.PDF;

				String outputPath = getMemoCachePath(memoId);
				File outputFile = new File(outputPath);
				if(!outputFile.exists()) {

					outputFile.mkdirs();
				}

				Pdf2Jpeg jpeg = null;
				boolean isSecurityPDF = false;
				// For a protected PDF the row is deleted and ENCRYPTED_PDF is thrown. Any other
				// failure also deletes the row and closes the converter, then surfaces as
				// FILE_READ_ERROR.
				try {

					String file = getMemoFilePath(memoId) + memoTitle;
					jpeg = new Pdf2Jpeg(context, file, outputPath);
					if(jpeg.isSecurityPDF()) {

						MyLog.e(TAG, "Pdf Read Error because file is protected.");
						isSecurityPDF = true;
						memo.deleteMemoByMemoId(db, memoId);
						throw new Raku2Exception(Raku2Error.ENCRYPTED_PDF);
					}
					pdfPageCount = jpeg.count();
				} catch(Throwable e) {

					// The deliberate ENCRYPTED_PDF is caught here too; isSecurityPDF tells it
					// apart so it is rethrown unwrapped instead of being wrapped as
					// FILE_READ_ERROR.
					if(isSecurityPDF) {

						try {
							jpeg.close();
						} catch (Throwable e2) {
							;
						}
						throw (Raku2Exception)e;
					}
					else {

						MyLog.e(TAG, "Pdf Read Error.", e);
						memo.deleteMemoByMemoId(db, memoId);
						if(jpeg != null){
							try {
								jpeg.close();
							} catch (Throwable e2) {
								;
							}
						}
						throw new Raku2Exception(e, Raku2Error.FILE_READ_ERROR);
					}
				}

				// If the thumbnail timed out, tryCreateThumbFromPDF has already closed the
				// converter, so errors from this second close are swallowed.
				isThumbnail = tryCreateThumbFromPDF(jpeg,imageFile);

				try {
					jpeg.close();
				} catch (Throwable e2) {
					;
				}

			}
		}

		// When no thumbnail was produced in this save, the one left by an earlier save is removed
		// so the memo does not show an outdated image.
		if(!isThumbnail) {
			if (imageFile.exists()) FileUtil.remove(imageFile);
		}

        // The row update and the XML replacement share one transaction. If writing the XML throws,
        // the transaction is never marked successful and the row update rolls back. Writing to a
        // "_" temp file and then moving it means a failed write does not replace the existing XML.
        try {
			db = openDatabase();
			db.beginTransaction();

			MemoInfo info = getMemoInfo(memoId);

			if(memoTitle == null) {

				memoTitle = "";
			}

			info.setMemoTitle(memoTitle);
			info.setMemoType(type);
			info.setUpdateDateTime(new Date());
			info.setPdfPageCount(pdfPageCount);
			// The row stores the plain thumbnail path, although the image was written to the
			// converted one.
			info.setFilePath(filePath);

			memo.updateMemo(db, info, memoId);

			String filename = CommonUtil.chgExtCloseFile(context, "rk_memo.xml");
			String filepath = getMemoFilePath(memoId) + filename;
			String tmpFilePath = filepath + "_";
			File file = new File(tmpFilePath);
			MemoDataWriter.write(file, data);

			FileUtil.move(tmpFilePath, filepath);

			db.setTransactionSuccessful();
		}
		catch(Raku2Exception e) {

			if(e.getErrorCode() == Raku2Error.DB_EXCEEDED_MAX_SIZE) {

				MyLog.e(TAG, "DB File Exceeded Max Size.", e);
			}
			else {

				MyLog.e(TAG, "Update Error.", e);
			}

			throw e;
		}
		finally {

			try {
				db.endTransaction();

			} catch(SQLiteException e1) {

				MyLog.e(TAG, "Update Error.", e1);
				throw e1;
			}
			catch(NullPointerException e1) {

				MyLog.e(TAG, "Update Error.", e1);
				throw e1;
			}
		}
	}

	/**
	 * Renders the PDF thumbnail on a worker thread and waits at most PDFCNV_TIMEOUT. It returns
	 * true only if the worker finished within that time and compress returned; a null bitmap or
	 * any throwable yields false.
	 */
	private boolean tryCreateThumbFromPDF(final Pdf2Jpeg jpeg,final File thumbnailFile){
		// Carries the worker thread's outcome back to the waiting thread.
		final AtomicBoolean createResult = new AtomicBoolean();
		Thread tcreate = new Thread(new Runnable() {

			@Override
			public void run() {
				try{
					Bitmap bmp = jpeg.thumbnail();
					if(bmp == null) return ;
					try{
						FileOutputStream fs = new FileOutputStream(thumbnailFile);
						try{
							// The flag is set once compress returns, whatever its boolean result.
							bmp.compress(Bitmap.CompressFormat.JPEG, Definition.THUMBNAILE_QUALITY, fs);
							createResult.set(true);
						} finally {
							fs.close();
						}
					} finally {
						// Recycled whether or not the write succeeded, after the stream is closed.
						bmp.recycle();
					}
				}catch(Throwable e){
					;
				}
			}
		});
		tcreate.start();

		try{
			tcreate.join(PDFCNV_TIMEOUT);
			// When the worker is still running after the wait, the converter is closed and the
			// thread interrupted. False is returned even if the worker later finishes writing the
			// file.
			if(tcreate.isAlive()){
				// timeout. stop thread.
				try{
					jpeg.close();
					tcreate.interrupt();
				}catch(Throwable eclose){
					;
				}
				return false;
			}
		}catch(Throwable eall){
			;
		}
		return createResult.get();
	}

	/**
	 * Updates the shared preference info and persists it immediately.
	 */
	public static void saveMemoSortKey(Context context, int key) {

		PreferenceAccessor pa = PreferenceAccessor.getInstance(context);
		pa.getInfo().setMemoSort(key);
		pa.savePreferenceInfo();
	}

	/**
	 * Does nothing for an empty id. A Raku2Exception from the update propagates, and the
	 * transaction commits only if the update returns.
	 */
	public void updateMemoMark(String memoId, boolean mark) throws Raku2Exception {
		// マーク更新
		if(!TextUtils.isEmpty(memoId)) {

			try {
				db = openDatabase();
				db.beginTransaction();

				memo.updateMemoMark(db, memoId, mark);
				db.setTransactionSuccessful();
			} finally {
				try {

					db.endTransaction();
				} catch(SQLiteException e1) {

					MyLog.e(TAG, "updateMemoMark Error.", e1);
					throw e1;
				} catch(NullPointerException e1) {

					MyLog.e(TAG, "updateMemoMark Error.", e1);
					throw e1;
				}
			}
		}
	}

	/**
	 * Ignores page numbers below 1, so 0 changes nothing.
	 */
	public void updateMemoLastReadPageNumber(String memoId, int lastReadPageNumber) throws Raku2Exception {
		if(!TextUtils.isEmpty(memoId) && lastReadPageNumber >= 1) {

			try {
				db = openDatabase();
				db.beginTransaction();

				memo.updateMemoLastReadPageNumber(db, memoId, lastReadPageNumber);
				db.setTransactionSuccessful();
			} finally {
				try {

					db.endTransaction();
				} catch(SQLiteException e1) {

					MyLog.e(TAG, "updateMemoLastReadPageNumber Error.", e1);
					throw e1;
				} catch(NullPointerException e1) {

					MyLog.e(TAG, "updateMemoLastReadPageNumber Error.", e1);
					throw e1;
				}
			}
		}
	}

	/**
	 * Deletes every id in one transaction, removing the row and then the ROOT and CACHE folders.
	 * On DB_EXCEEDED_MAX_SIZE it ends the transaction unmarked, which rolls back the row deletes
	 * already made in this call, then reopens and retries the current id. Any other error
	 * propagates, and the final endTransaction rolls back the rows while folders already removed
	 * stay gone.
	 */
	public void deleteMemos(final List<String> memoIdList) throws Raku2Exception {

		if(memoIdList == null || memoIdList.size() == 0) {
			return ;
		}

		try {

			db = openDatabase();
			db.beginTransaction();

			for(int i = 0; i < memoIdList.size(); i ++) {

				final String id = memoIdList.get(i);

				try {

					memo.deleteMemoByMemoId(db, id);

					FileUtil.remove(new File(getMemoFilePath(id)));
					FileUtil.remove(new File(getMemoCachePath(id)));

				}catch(Raku2Exception deleteError){

					if(!deleteError.getErrorCode().equals(Raku2Exception.Raku2Error.DB_EXCEEDED_MAX_SIZE)){
						throw deleteError;
					}

					// retry delete.
					db.endTransaction();
					db = openDatabase();
					db.beginTransaction();

					FileUtil.remove(new File(getMemoFilePath(id)));
					FileUtil.remove(new File(getMemoCachePath(id)));
					memo.deleteMemoByMemoId(db,id);
				}

			}
			db.setTransactionSuccessful();
		}
		finally {

			try {

				db.endTransaction();

			} catch(SQLiteException e1) {

				MyLog.e(TAG, "deleteMemos Error.", e1);
				throw e1;
			}
			catch(NullPointerException e1) {

				MyLog.e(TAG, "deleteMemos Error.", e1);
				throw e1;
			}
		}
	}

	/**
	 * The cached small image name is the part before the first dot plus "_small.jpg", so
	 * "photo.v2.jpg" maps to "photo_small.jpg". imageName is used as given, without
	 * chgExtCloseFile.
	 */
	public void deleteMemoImage(String memoId, String imageName) {

		FileUtil.remove(new File(getMemoFilePath(memoId) + imageName));
		FileUtil.remove(new File(getMemoCachePath(memoId) + imageName.split("\\.")[0] + "_small.jpg"));
	}

	/**
	 * Takes the text after the last "/" (for example "/sdcard/DCIM/a.jpg" gives "a.jpg") and
	 * passes it to createFileName with the memo folder. The file is copied under the converted
	 * name, but the unconverted name is returned. A path with no "/" copies nothing and returns
	 * null.
	 */
	public String copyMemoImage(String memoId, String path, boolean isDelete) throws Raku2Exception {
		String fileName = null;
		int index = path.lastIndexOf("/");
		if(index == -1) {

			fileName = null;
		} else {

			String filePath = path.substring(index + 1);
			fileName = CommonUtil.createFileName(getMemoFilePath(memoId), filePath);

			String changedFileName = CommonUtil.chgExtCloseFile(context, fileName);


			copyFile(memoId, path, changedFileName, isDelete);
		}

		return fileName;
	}

	public String copyFile(String memoId, String path, String name, boolean isDelete) throws Raku2Exception {
	    File file = new File(path);

	    // 1.5 GiB limit
	    if(file.length() > 1610612736L) {

	    	throw new Raku2Exception(Raku2Error.MAX_VALUE);
	    }

		// Free space is available blocks times block size; the cast to long comes before the
		// multiply so large volumes do not overflow int.
		StatFs stat = new StatFs(getMemoFilePath(memoId));
		long remainSpace = (long)stat.getAvailableBlocks() *  stat.getBlockSize();
		if(remainSpace < file.length()) {
			throw new Raku2Exception(Raku2Error.EXCEEDED_MAX_SIZE);
		}

		String fileName = getFullSizeImagePath(memoId, name);
		File fileDir = new File(fileName);
		FileUtil.checkParentPath(fileDir.getParent());
		// A failed copy deletes any partial target and is reported as FILE_NOT_FOUND. The source
		// is deleted only after a successful copy and only when isDelete is set.
		try {

		    FileUtil.copy(path, fileName);
		} catch(IOException e) {

			if(new File(fileName).exists()) {

				new File(fileName).delete();
			}
			throw new Raku2Exception(e, Raku2Error.FILE_NOT_FOUND);
		}

		if(isDelete) {

			file.delete();
		}

		return fileName;
	}

	/**
	 * Copies the source file to the memo's thumbnail path, creating parent folders first; an
	 * IOException propagates to the caller.
	 */
	public String createThumbnail(String memoId, String from, String name) throws IOException {

		String toPath = getThumbnailPath(memoId);
		File fileDir = new File(toPath);
		FileUtil.checkParentPath(fileDir.getParent());
		FileUtil.copy(from, toPath);

		return toPath;
	}

	public String getFullSizeImagePath(String memoId, String name) {

		String fileName = getMemoFilePath(memoId) + name;
		return fileName;
	}

	public String getThumbnailPath(String memoId) {
		String fileName = getMemoFilePath(memoId) + memoId + ".jpg";
		return fileName;
	}

	/**
	 * Builds the same cache path that deleteMemoImage removes.
	 */
	public String getThumbnailPath(String memoId, String name) {
		String fileName = getMemoCachePath(memoId) + name.split("\\.")[0] + "_small.jpg";
		return fileName;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Drops the singleton so the next getInstance builds a fresh one.
	 */
	public static void clearInstance() {

		mInstance = null;
	}

}
