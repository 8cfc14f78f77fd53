/*
 * Builds a PDF from JPEG files through a native library: CreatePDF returns an ID, AppJpeg adds
 * images under that ID and ClosePDF finishes the file, each passing its arguments straight to the
 * native call. Logging is always switched on and written to the fixed path in lOGPATH; getLog
 * returns the native log string for a given ID.
 */
package com.belnonex.pfu.PDF;

/*****************************************************************
 * 功能说明：
 * 注意点：
 * 本PDF Creator使用步骤：首次创建一个PDF对象 调用CreatePDF（）创建
 *                   接着向该PDF文件附加jpeg文件调用AppJpeg（）
 *                   追加完毕后，调用ClosePDF(); 对PDF文件进行收尾，使其可用
 *                   
 ******************************************************************/

public class PDFCreator {
	private String			lOGPATH = "/mnt/sdcard/ScanSnap/log.txt";
	
	static {
		try {
			// If the library can't load, the process exits the first time the class is used.
			System.loadLibrary("Native_Jpeg2PDF");
			
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Native code library failed to load.\n" + e);
			System.exit(1);
        }
	}
	
	public PDFCreator() {
		
	}

	private native int 		PDFCreate(String _PDFFileName, boolean _LogMode, String _Logpath);
	
	private native int 		PDFAdd(int _PDFID,String _jpegFile);
	
	private native int 		PDFClose(int _PDFID,String _pdfinfo);
	
	private native String 	GetLog (int _PDFId);
	
	public int CreatePDF(String pdfFilePath){
		int PDFID = PDFCreate(pdfFilePath, true, lOGPATH);
		return PDFID;
	}  
	public int AppJpeg(int PDFID,String jpegPath) {
		return PDFAdd(PDFID,jpegPath);
	}
	
	public int ClosePDF(int PDFID,String pdfInfo) {
		return PDFClose(PDFID,pdfInfo);
	}
	
	public String getLog(int logNo) {
		return GetLog(logNo);
	}
}
