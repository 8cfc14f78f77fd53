/*
 * Wraps native JPEG rotation and PDF page editing, turning each native result into one of the
 * class's negative codes while keeping the raw native value in mNativeErrno. A PDF must be opened
 * first with PDFOpen or HighOSPDFOpen, which store the handle in mPDFID (the second also sets an
 * open flag); PDFRotate and PDFDeletePage then work on that handle, and PDFClose saves, closes and
 * clears it. The log switch, log path, info string and temp directory given to the four-argument
 * constructor are passed to each native call that takes them. The JPEG and PDF validity checks
 * don't depend on any open document.
 */
package com.belnonex.pfu.FileEdit;

import java.io.File;

public class FileEdit {
	/**
	 * Result codes of the public methods: zero is success and each failure has its own negative
	 * value.
	 */
	public static int			FILEEDIT_RETURN_OK = 0;
	public static int			FILEEDIT_CHCHEFILE_NOT_EXIXT = -1;
	public static int			FILEEDIT_PDFOPEN_FAILED = -2;
	public static int			FILEEDIT_PDFROTATE_FAILED = -3;
	public static int			FILEEDIT_PDFDELETE_FAILED = -4;
	public static int			FILEEDIT_PDFSAVE_FAILED = -5;
	public static int			FILEEDIT_PDFID_NOT_CREATE = -6;
	public static int			FILEEDIT_JPEGROTATE_FAILED = -7;
	public static int			FILEEDIT_FILE_NOT_ENABLE_USE = -8;

	private String				tag = FileEdit.class.getSimpleName();
	private int					mPDFID = 0;					//PDF处理自增号。成功打开PDF时，变为正整数；不正则为错误码
	private boolean				mLogMode = false;			//级成日志开关
	private String				mLogPath = "";				//输出日志路径（若存在mLogMode = true,则必须指定路径）
	private String				mCOMinfo = "";				//PDF _COMinfoo对象，用于更新修改信息
	private String				mTempPath = "";				//保存路径
		
	/**
	 * m_nOSApiLevel is set only by HighOSPDFOpen, and m_bOpenSuc becomes true only there; together
	 * they let the edit methods accept an open document whose handle is not positive when the
	 * level is 21 or higher.
	 */
	private int					m_nOSApiLevel = 0;
	private boolean				m_bOpenSuc = false;
	
	//记录native操作结果
	public int					mNativeErrno = FILEEDIT_RETURN_OK;
	
	//加载库
	static {
		// Both libraries load once, when the class is first used. If either library fails to
		// load, the whole process exits.
		try {
			System.loadLibrary("Native_libJpeg");
			System.loadLibrary("Native_libPDFEdit");
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Native code library failed to load.\n" + e);
			System.exit(1);
        }
	}
	
	/**
	 * Leaves logging off and the log path, info string and temp path empty.
	 */
	public FileEdit() {
		
	}
	
	
	public FileEdit (Boolean logMode, 		//日志开关
						String logPath, 	//日志路径（若存在mLogMode = true,则必须指定路径）
						String creator,		//PDF COMinfo对象，用于修改pdf信息
						String tempPath) {	//图片、PDF保存路径
		
		// logMode is a boxed Boolean unboxed into mLogMode, so passing null throws
		// NullPointerException.
		mLogMode = logMode;
		mLogPath = logPath;
		mCOMinfo = creator;
		mTempPath = tempPath;
		// Starts with no API level and no open document, so the edit methods fall back to the
		// mPDFID > 0 test.
		m_nOSApiLevel = 0;
		m_bOpenSuc = false;
	}
			
	/**
	 * Native entry points of the libraries loaded above; the public wrappers call them and map
	 * their integer results.
	 */
	private native int 		jpegRotate(String _jpegPath, 
										int  _RotateId, 
										String _TempPath, 
										boolean _LogMode, 
										String _LogPath, 
										String _CreatorMode);
	
	private native int 		pdfOpen(String _PDFPath, boolean _LogMode, String _LogPath);
	
	/**
	 * As HighOSPDFOpen reads it: null on failure, otherwise the first element is zero on success
	 * with the handle in the second; any other first element is taken as the result.
	 */
	private native int[] 	highOSpdfOpen(String _PDFPath, boolean _LogMode, String _LogPath);
	 
	private native int		pdfRotate(int _PDFID, 
										int _PageIdx, 
										int _Rotate);

	private native int 		pdfDeletePage(int _PDFID, int _PageIdx);

	private native int 		pdfSave(int _PDFID, String creator, String _tempPath);

	private native void 	pdfClose(int _PDFID);
	
	private native int 		getPDFProPageNo();
	
	private native int      CheckJPEGIsEnable(String _jpegPath);
	
	private native int      CheckPDFIsEnable(String _pdfPath);
	
	/***************************************
	 * 功能: 判断JPEG文件是否有效
	 * 参数: jpeg_path:待判断的文件路径
	 * 返回: true：表示有效   fales：表示无效
	 */
	public boolean checkJPEGIsEnable(String jpeg_path) {
		// Only a native result of exactly zero counts as valid; any other value, positive or
		// negative, gives false.
		int ret = CheckJPEGIsEnable(jpeg_path);
		if (ret == FILEEDIT_RETURN_OK) {
			return true;
		} 
		return false;
	}
	
	/***************************************
	 * 功能: 判断PDF文件是否有效
	 * 参数: jpeg_path:待判断的文件路径
	 * 返回: true：表示有效   fales：表示无效
	 */
	public boolean checkPDFIsEnable(String jpeg_path) {
		int ret = CheckPDFIsEnable(jpeg_path);
		if (ret == FILEEDIT_RETURN_OK) {
			return true;
		} 
		return false;
	}
	
	/********************************************************
	 * 功能 旋转缓存文件（JPEG）
	 * 参数：@jpeg_path 		: 要处理的缓存图片路径
	 *       @RotateId	 	: 0：表示无需旋转
	 *       					  1：表示顺时针旋转90度
	 *       					  2：表示旋转180度
	 *       					  3：表示逆时针旋转90度
	 *       成功：返回FILEEDIT_RETURN_OK
	 *       失败：返回错误码，对应如下：
	 *       	   FILEEDIT_CHCHEFILE_NOT_EXIXT = -1;  //cache路径不存在
	 *       	   FILEEDIT_JPEGROTATE_FAILED = -7;    //Jpeg 旋转失败
	 *******************************************************/
	public int JPEGRotate(String jpeg_path, int RotateId) {
		// The temp directory is checked first; if it is missing or is a file, no native call is
		// made and mNativeErrno keeps its previous value.
		File temp = new File(mTempPath);
		if (temp.exists() && temp.isDirectory()) {		
			mNativeErrno = jpegRotate(jpeg_path, RotateId, mTempPath, mLogMode, mLogPath, mCOMinfo);
			// Any nonzero native result collapses to the single JPEG failure code; the native
			// value stays readable through getNativeErrno.
			if (mNativeErrno != FILEEDIT_RETURN_OK) {
				return FILEEDIT_JPEGROTATE_FAILED;		
			}
			return FILEEDIT_RETURN_OK;
		}
		
		return FILEEDIT_CHCHEFILE_NOT_EXIXT;
	}
	
	/******************************************
	 * 功能：打开pdf文件
	 * 参数：@pdf_path	:被打开的pdf文件
	 *       成功：返回FILEEDIT_RETURN_OK，mPDFID为正整数
	 *       失败：返回FILEEDIT_PDFOPEN_FAILED，mNativeErrno为底层处理失败码
	 *******************************************/
	public int PDFOpen(String pdf_path) {
				
		// The result is stored even when it is an error, so after a failed open mPDFID holds the
		// same nonpositive value as mNativeErrno. On success mNativeErrno is left as it was, and
		// PDFClose saves only while it is zero.
		mPDFID = pdfOpen(pdf_path, mLogMode, mLogPath);
		// Zero counts as failure too: a returned 0 gives FILEEDIT_PDFOPEN_FAILED with mNativeErrno
		// 0.
		if (mPDFID <= 0) {
			m_bOpenSuc = false;
			mNativeErrno = mPDFID;
			return FILEEDIT_PDFOPEN_FAILED;
		}
		
		return FILEEDIT_RETURN_OK;
	}
	
	/******************************************
	 * 功能：高版本系统通过此函数打开文件
	 * 参数：@pdf_path	:被打开的pdf文件
	 *      @nLevel	:系统API级别
	 *       成功：返回FILEEDIT_RETURN_OK
	 *       失败：返回FILEEDIT_PDFOPEN_FAILED，mNativeErrno为底层处理失败码
	 *******************************************/
	public int HighOSPDFOpen(String pdf_path, int nLevel) {
		
		// Stored before the native call because the edit methods and PDFClose test it later.
		m_nOSApiLevel = nLevel;
		
		int[] retArray = highOSpdfOpen(pdf_path, mLogMode, mLogPath);
		if (retArray == null) {
			m_bOpenSuc = false;
			mNativeErrno = -12;
			return FILEEDIT_PDFOPEN_FAILED;
		}
		// For {0, 5}, the open succeeds and mPDFID becomes 5; for {-3, x}, mPDFID and then
		// mNativeErrno become -3 and the open fails. A positive first element such as 7 also
		// passes the check below, with 7 as the handle.
		m_bOpenSuc = (retArray[0] == 0) ? true : false;
		if (m_bOpenSuc) {
			mPDFID = retArray[1];
		} else {
			mPDFID = retArray[0];
		}
		
		// Below level 21 a success flag is not enough: the handle from the second element must be
		// positive.
		if ((m_nOSApiLevel >= 21 && m_bOpenSuc) || mPDFID > 0) {
			return FILEEDIT_RETURN_OK;
		}

		mNativeErrno = mPDFID;
		return FILEEDIT_PDFOPEN_FAILED;
	}
	
	/*****************************************
	 * 功能：旋转PDF指定页面角度
	 * 参数：@page_id :th to be rotated PAG index
	 *       @angle  :0：表示无需旋转
						1：表示顺时针旋转90度
						2：表示旋转180度
						3：表示逆时针旋转90度
	 * 成功：返回FILEEDIT_RETURN_OK
	 * 失败：返回FILEEDIT_PDFROTATE_FAILED或FILEEDIT_PDFID_NOT_CREATE
	 * 说明：不打开PDF便不能进行页旋操作
	 *******************************************/
	public int PDFRotate(int page_id, int angle) {
		// Same open test as HighOSPDFOpen; with no open document, for example after PDFClose reset
		// mPDFID to 0, it returns without a native call.
		if ((m_nOSApiLevel >= 21 && m_bOpenSuc) || mPDFID > 0) {
			mNativeErrno = pdfRotate(mPDFID, page_id, angle);
			// A failed rotate leaves mNativeErrno nonzero, so a later PDFClose closes without
			// saving.
			if (mNativeErrno != FILEEDIT_RETURN_OK)
				return FILEEDIT_PDFROTATE_FAILED;
			return FILEEDIT_RETURN_OK;
		}
		return FILEEDIT_PDFID_NOT_CREATE;
	}
		
	/*******************************************
	 * 功能：删除PDF文件某页
	 * 参数：@page_id  被删除PDF页的index
	 * 成功：返回FILEEDIT_RETURN_OK
	 * 失败：返回FILEEDIT_PDFDELETE_FAILED或FILEEDIT_PDFID_NOT_CREATE
	 * 说明：不打开PDF便不能进行删除页操作
	 *******************************************/
	public int PDFDeletePage(int page_id) {
		// Same open test and error handling as PDFRotate; a failed delete also makes PDFClose skip
		// the save.
		if ((m_nOSApiLevel >= 21 && m_bOpenSuc) || mPDFID > 0) {
			mNativeErrno = pdfDeletePage(mPDFID, page_id);
			if (mNativeErrno != FILEEDIT_RETURN_OK)
				return FILEEDIT_PDFDELETE_FAILED;
			return FILEEDIT_RETURN_OK;
		}
		return FILEEDIT_PDFID_NOT_CREATE;
	}
	
	/*******************************************
	 * 功能：保存PDF处理结果文件并关闭
	 * 参数：无
	 * 成功：返回FILEEDIT_RETURN_OK
	 * 失败：返回FILEEDIT_PDFSAVE_FAILED或FILEEDIT_PDFID_NOT_CREATE
	 *******************************************/
	public int PDFClose() {
		if ((m_nOSApiLevel >= 21 && m_bOpenSuc) || mPDFID > 0) {
			// Saving is skipped when an earlier call left a nonzero mNativeErrno; the document is
			// then only closed and FILEEDIT_RETURN_OK is still returned.
			if (mNativeErrno == FILEEDIT_RETURN_OK) {
				mNativeErrno = pdfSave(mPDFID, mCOMinfo, mTempPath);
				if (mNativeErrno != FILEEDIT_RETURN_OK) {
					// Even when saving fails the native document is closed and the handle and flag
					// are cleared, so another PDF can be opened; mNativeErrno keeps the save
					// error.
					pdfClose(mPDFID);
					mPDFID = 0;
					m_bOpenSuc = false;
					return FILEEDIT_PDFSAVE_FAILED;
				}
			}
			
			// Clearing mPDFID and m_bOpenSuc makes later edit calls return
			// FILEEDIT_PDFID_NOT_CREATE until the next open.
			pdfClose(mPDFID);
			mPDFID = 0;
			m_bOpenSuc = false;
			return FILEEDIT_RETURN_OK;
		}
		return FILEEDIT_PDFID_NOT_CREATE;
	}
		
	/*******************************************
	 * 功能：取得PDF正在处理保存的页码
	 * 参数：无
	 * 返回：当前处理保存的页码
	 *******************************************/
	public int getPDFCurrentSavePage() {
		// The native call takes no handle, so on the Java side the value does not depend on
		// mPDFID.
		return getPDFProPageNo();
	}
	
	/***************************************
	* 功能 取native接口API执行的错误码
	* 参数：无
	* 返回 int类型错误码
	****************************************/
	public int getNativeErrno() {
		// The last native result from rotate, open, edit or save, or -12 when HighOSPDFOpen got no
		// array.
		return mNativeErrno;
	}
}
