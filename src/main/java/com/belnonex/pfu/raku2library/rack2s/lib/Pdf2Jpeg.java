/*
 * Opens a PDF from a file path with PDFBox and renders its pages into JPEG files or a thumbnail
 * bitmap. The constructors clamp width, height and quality, then init loads the document using a
 * cache directory. The convert methods check 1-based page numbers and run writeImage on new
 * threads; convertSync does the same work on the caller's thread. Progress and errors go to an
 * optional Pdf2JpegListener through processing, completed and failed with its error codes. cancel
 * stops a range conversion before its next page, and close marks the object closed, so bitmaps
 * rendered afterwards are recycled, then closes the document. IsRaku2OrScanSnapPDF and
 * isSecurityPDF inspect document metadata and encryption permissions.
 */
package com.belnonex.pfu.raku2library.rack2s.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSDocument;
import org.apache.pdfbox.io.RandomAccessFile;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.PDEncryptionDictionary;

/**
 * 
 * @class PDF JPEG変換クラス
 * 
 * <pre>
 * 特記事項：なし
 * </pre>
 */
public class Pdf2Jpeg {

	/**
	 * 最大幅.
	 */
	private final int				MAX_WIDTH			= 2048;

	/**
	 * 最大高さ.
	 */
	private final int				MAX_HEIGHT			= 2048;

	/**
	 * デフォルト幅.
	 */
	private final int				DEFAULT_WIDTH		= 1024;

	/**
	 * デフォルト高さ．
	 */
	private final int				DEFAULT_HEIGHT		= 1024;

	/**
	 * デフォルト品質.
	 */
	private final int				DEFAULT_QUALITY		= 70;

	/**
	 * サムネイルサイズ.
	 */
	private final int				THUMBNAIL_SIZE		= 256;

	/**
	 * 最大ページ.
	 */
	private final int				MAX_PAGE			= 9999;

	/**
	 * 幅.
	 */
	private Integer					width				= DEFAULT_WIDTH;

	/**
	 * 高さ.
	 */
	private Integer					height				= DEFAULT_HEIGHT;

	/**
	 * 品質.
	 */
	private Integer					quality				= DEFAULT_QUALITY;

	/**
	 * 変換対象のPDFファイル.
	 */
	private String					pdf;

	/**
	 * JPEGファイルの保存先.
	 */
	private String					path;

	/**
	 * キャッシュディレクトリ.
	 */
	private File					cacheDir;

	/**
	 * リスナー.
	 */
	private Pdf2JpegListener		listener;

	/**
	 * PDDocument.
	 */
	private PDDocument				pdd;

	/**
	 * PDPageリスト.
	 */
	private List<PDPage>			pages;

	/**
	 * 処理をキャンセルするためのフラグ.
	 */
	private volatile boolean		isCanceled			= false;

	/**
	 * PDFクローズするためのフラグ.
	 */
	private volatile boolean		isClosed			= false;
	
	/**
	 * コンテキスト.
	 */
	private Context					mContext;

	/**
	 * コンストラクタ.
	 * 
	 * @param pdf
	 *            PDFファイル
	 * @param path
	 *            JPEGの保存先
	 * @throws IOException
	 *             IO例外
	 */
	public Pdf2Jpeg(Context context, String pdf, String path) throws IOException {
		// Width, height and quality keep their defaults of 1024, 1024 and 70.
		this.pdf = pdf;
		this.path = path;
		this.mContext = context;
		init(context,pdf,path);
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param pdf
	 *            PDFファイル
	 * @param path
	 *            JPEGの保存先
	 * @param width
	 *            画像幅
	 * @param height
	 *            画像高さ
	 * @param quality
	 *            画像品質
	 * @throws IOException
	 *             IO例外
	 */
	public Pdf2Jpeg(Context context, String pdf, String path, Integer width, Integer height, Integer quality)
			throws IOException {
		this.pdf = pdf;
		this.path = path;
		this.mContext = context;
		// The setters clamp each value, and a null argument leaves the default in place. They run
		// before init so the limits are set before the document opens.
		this.setWidth(width);
		this.setHeight(height);
		this.setQuality(quality);
		init(context,pdf,path);
	}

	/**
	 * 初期化処理.
	 * 
	 * @param pdf
	 *            PDFファイル
	 * @param path
	 *            JPEGの保存先
	 * @throws IOException
	 *             IO例外
	 */
	private void init(Context context, String pdf, String path) throws IOException {
		// PDFBox's working directory is the app cache path from CommonUtil. If that cannot be
		// resolved or context is null, it falls back to a temp folder on external storage, which
		// is created if missing.
		File cacheDir = null;
		// pdfboxの作業用キャッシュディレクトリを決定
		if (context != null) {
			try {
				cacheDir = new File(CommonUtil.getRootPathCache(context,true));
			} catch (Throwable e) {
				// 処理なし
			}
		}
		if (cacheDir == null) {
			cacheDir = new File(Environment.getExternalStorageDirectory() + "/temp");
			if (!cacheDir.exists())
				cacheDir.mkdirs();
		}
		this.cacheDir = cacheDir;
		
		// The file actually opened is the path returned by chgExtCloseFile, not pdf itself.
		String pdf_chg = CommonUtil.chgExtCloseFile(context, pdf);
		File f = new File(pdf_chg);
		// loaded tracks whether PDDocument.load succeeded. raf is closed here only on failure;
		// after success it stays open for the loaded document. The IOException still propagates,
		// so the constructor fails.
		RandomAccessFile raf = new RandomAccessFile(f, "r");
		boolean loaded = false;
		try {
			pdd = PDDocument.load(raf, cacheDir);
			loaded = true;
		} finally {
			if (!loaded) {
				try {
					raf.close();
				} catch (IOException e) {
					// 処理なし
				}
			}
		}
	}

	/**
	 * PDF Scan Library製またはSnap製のものか否かを判定.
	 * 
	 * @return PDF Scan Library製またはSnap製/PFU Rack2-Filer製ような場合にtrueを返す。<br>
	 *  なお、PDF Scan Library以外の場合は、production="PFU Rack2 PDF　x.x.x."ようなパターン
	 *  とする。
	 */
	public boolean IsRaku2OrScanSnapPDF() {
		// Checks run in order: creator naming PDF Scan Library, then producer naming it, then a
		// PFU Rack2-Filer creator whose producer carries a version after the prefix.
		boolean isMatch = false;

		if (pdd != null) {
			PDDocumentInformation pdi = pdd.getDocumentInformation();
			String creator = pdi.getCreator();
			if (creator != null &&
					creator.indexOf("PDF Scan Library") >= 0) {
				isMatch = true;
			} else {
				String producer = pdi.getProducer();
				if (producer != null &&
						producer.indexOf("PDF Scan Library") >= 0) {
					isMatch = true;
				} else if (creator != null &&
						producer != null &&
						creator.indexOf("PFU Rack2-Filer") >= 0) {
					// メジャーバージョンが1以下なら対象になる
					int idx = producer.indexOf("PFU Rack2 PDF ");
					if (idx >= 0) {
						// The prefix is skipped so that strVer starts at the version number.
						idx += 14;	// "PFU Rack2 PDF "は14文字
						String strVer = producer.substring(idx);
						int majVer = 0;
						// Reads leading digits only. "PFU Rack2 PDF 1.2.0" gives strVer "1.2.0",
						// parsing stops at '.', and majVer is 1. "2.0" gives 2, and a version with
						// no digits gives 0.
						for (idx=0; idx<strVer.length(); idx++) {
							char c = strVer.charAt(idx);
							if (c < '0' || c > '9') {
								break;
							}
							majVer *= 10;
							majVer += c - '0';
						}
						// Together these bounds accept only a major version of exactly 1.
						if (majVer > 0 && majVer <= 1) {
							isMatch = true;
						}
					}
				}
			}
		}

		return isMatch;
	}

	/**
	 * ユーザパスワードを設定できるセキュリティPDF（パスワード以外に使用制限がかかったもの等）か否か.
	 * 
	 * @return trueならセキュリティPDFである
	 */
	public boolean isSecurityPDF() {
		// Starts as true, so a document that is not loaded, is encrypted, or whose check throws is
		// treated as secure.
		boolean isSecure = true;

		if (pdd != null) {
			boolean isProtected = true;
			try {
				isProtected = isProtected();
			} catch (Throwable e) {
				// 処理なし
			}
			if (!isProtected) {
				// パスワード付きは対象外
				COSDocument cosDoc = pdd.getDocument();
				COSDictionary cosDict = cosDoc.getEncryptionDictionary();
				// An unencrypted document without an encryption dictionary is not secure.
				if (cosDict == null) {
					// 暗号化辞書がない
					isSecure = false;
				} else {
					PDEncryptionDictionary pdEnc = new PDEncryptionDictionary(cosDict);
					int permit = pdEnc.getPermissions();
					// Both conditions require the value-4 print bit. For example, permit 4 or 2052
					// gives false, while permit 0 or 2048 leaves the result true.
					if ((permit & (1<<2)) == (1<<2) /* Printing */ ||
							(permit & ((1<<11) | (1<<2))) == ((1<<11) | (1<<2)) /* Printing と高品質印刷 */) {
						// 印刷が許可されている
						isSecure = false;
					}
				}
			}
		}

		return isSecure;
	}

	/**
	 * PDFファイルを取得.
	 * 
	 * @return PDFファイル
	 */
	public String getPdf() {
		return pdf;
	}

	/**
	 * パスを取得.
	 * 
	 * @return JPEG保存先のパス
	 */
	public String getPath() {
		return path;
	}

	/**
	 * パスを設定.
	 * 
	 * @param path
	 *            JPEG保存先のパス
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * {@link #width}の値を取得.
	 * 
	 * @return {@link #width}の値
	 */
	public Integer getWidth() {
		return width;
	}

	/**
	 * {@link #width}の値を設定.
	 * 
	 * @param width
	 *            {@link #width}の値
	 */
	public void setWidth(Integer width) {
		if (width != null) {
			this.width = width;
			if (this.width < 1)
				this.width = 1;
			if (this.width > MAX_WIDTH)
				this.width = MAX_WIDTH;
		}
	}

	/**
	 * {@link #height}の値を取得.
	 * 
	 * @return {@link #height}の値
	 */
	public Integer getHeight() {
		return height;
	}

	/**
	 * {@link #height}の値を設定.
	 * 
	 * @param height
	 *            {@link #height}の値
	 */
	public void setHeight(Integer height) {
		if (height != null) {
			this.height = height;
			if (this.height < 1)
				this.height = 1;
			if (this.height > MAX_HEIGHT)
				this.height = MAX_HEIGHT;
		}
	}

	/**
	 * {@link #quality}を取得.
	 * 
	 * @return {@link #quality}の値
	 */
	public Integer getQuality() {
		return quality;
	}

	/**
	 * {@link #quality}を設定.
	 * 
	 * @param quality
	 *            {@link #quality}の値
	 */
	public void setQuality(Integer quality) {
		if (quality != null) {
			this.quality = quality;
			if (this.quality < 0)
				this.quality = 0;
			if (this.quality > 100)
				this.quality = 100;
		}
	}

	/**
	 * {@link #listener}を取得.
	 * 
	 * @return {@link #listener}の値
	 */
	public Pdf2JpegListener getListener() {
		return listener;
	}

	/**
	 * {@link #listener}を設定.
	 * 
	 * @param listener
	 *            {@link #listener}の値
	 */
	public void setListener(Pdf2JpegListener listener) {
		this.listener = listener;
	}

	/**
	 * PDFのページ数を取得.
	 * 
	 * @return ページ数
	 */
	public int count() {
		// Returns 0 when no document is loaded, which makes every page number invalid in the
		// checks below.
		return pdd != null ? pdd.getDocumentCatalog().getPageCount() : 0;
	}

	/**
	 * ユーザパスワードによる保護がされているか否か.
	 * 
	 * @return {@code true}の場合、暗号化されているか、ドキュメントが読み込まれていない
	 * @throws IOException
	 *             例外
	 */
	public boolean isProtected() throws IOException {
		// Treats a missing document as protected.
		return pdd != null ? pdd.isEncrypted() : true;
	}

	/**
	 * PDFページをリストで取得.
	 * 
	 * @return PDFページリスト
	 */
	@SuppressWarnings("unchecked")
	private List<PDPage> getPages() {
		// The page list is fetched once and cached; after close clears it, the cached list stays
		// empty, so getPage returns null.
		if (pages == null)
			pages = pdd.getDocumentCatalog().getAllPages();
		return pages;
	}

	/**
	 * 指定位置のPDFぺージを取得.
	 * 
	 * @param page
	 *            ページ数(0開始)
	 * @return 指定位置のPDFぺージ
	 */
	@SuppressWarnings("unchecked")
	private PDPage getPage(int page) {
		// The index is 0-based; an out-of-range index or other failure is swallowed and gives
		// null.
		PDPage found = null;
		try {
			found = getPages().get(page);
		} catch (Throwable e) {
			// 処理なし
		}
		return found;
	}

	/**
	 * サムネイル作成.
	 * 
	 * @return Bitmap
	 */
	public Bitmap thumbnail() {
		Bitmap thumbnail = null;
		// Only the first page is rendered, bounded to 256 by 256 at scale 1.0. A null page is
		// reported as ERROR_IO_READ with index 0.
		if (getPages().size() >= 1) {
			PDPage page = getPage(0);
			if (page == null) {
				if (listener != null) {
					listener.failed(0, Pdf2JpegListener.ERROR_IO_READ);
				}
			} else {
				try {
					thumbnail = page.convertToImage(0, THUMBNAIL_SIZE, THUMBNAIL_SIZE, cacheDir, 1.0f, 1.0f);
				} catch (Exception e) {
					if (listener != null) {
						listener.failed(0, Pdf2JpegListener.ERROR_UNKNOWN);
					}
					e.printStackTrace();
				}
				// If close ran during rendering, the bitmap is recycled and null is returned.
				if (isClosed && thumbnail != null) {
					thumbnail.recycle();
					thumbnail = null;
				}
			}
		}
		return thumbnail;
	}

	/**
	 * PDFをJPEGに変換<br>
	 * コンバートは中断できます。
	 * 
	 * @param start
	 *            開始ページ数
	 * @param end
	 *            終了ページ数
	 */
	public void convert(final int start, final int end) {
		// Resetting the flag keeps an earlier cancel from stopping this run.
		isCanceled = false;
		// Start and end must each be in 1..count() and at most MAX_PAGE. Because the checks also
		// require a listener, with no listener they fall through and the thread starts, and
		// writeImage rejects each bad page itself. If start is greater than end, the loop does
		// nothing.
		if ((start < 1 || start > count() || start > MAX_PAGE) && listener != null) {
			listener.failed(start, Pdf2JpegListener.ERROR_PAGE_NUMBER);
		} else if ((end < 1 || end > count() || end > MAX_PAGE) && listener != null) {
			listener.failed(end, Pdf2JpegListener.ERROR_PAGE_NUMBER);
		} else {
			new Thread(new Runnable() {
				public void run() {
					int index = 0;
					try {
						// Pages are written in order. The cancel flag is checked before each page,
						// so the page in progress always finishes.
						for (int i = start; i <= end && !isCanceled; i++) {
							// index records the current page, so an exception that escapes
							// writeImage, for example from a listener callback, is reported
							// against it and ends the run.
							index = i;
							if (listener != null) {
								listener.processing(i);
							}
							writeImage(i);
						}
					} catch (Exception e) {
						if (listener != null) {
							listener.failed(index, Pdf2JpegListener.ERROR_UNKNOWN);
						}
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * PDFをJPEGに変換<br>
	 * コンバートは中断できます。
	 */
	public void convert() {
		// Converts every page; an empty document fails the start check.
		convert(1, count());
	}

	/**
	 * PDFをJPEGに変換<br>
	 * コンバートは中断できません。
	 * 
	 * @param index
	 *            ページ数
	 */
	public void convert(final int index) {
		// Runs one page on a new thread with no cancel check.
		new Thread(new Runnable() {
			public void run() {
				convertSync(index);
			}
		}).start();
	}

	/**
	 * PDFをJPEGに変換<br>
	 * コンバートは中断できません。
	 * 
	 * @param index
	 *            ページ数
	 */
	public void convertSync(int index) {
		try {
			// Same page-range rules as the range convert, on the caller's thread.
			if (index >= 1 && index <= count() && index <= MAX_PAGE) {
				if (listener != null) {
					listener.processing(index);
				}
				writeImage(index);
			} else if (listener != null) {
				listener.failed(index, Pdf2JpegListener.ERROR_PAGE_NUMBER);
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.failed(index, Pdf2JpegListener.ERROR_UNKNOWN);
			}
			e.printStackTrace();
		}
	}

	/**
	 * 処理をキャンセルする.
	 * 
	 */
	public void cancel() {
		isCanceled = true;
	}

	/**
	 * PDFクローズ処理.
	 * 
	 * @throws IOException
	 *             IO例外
	 */
	public void close() throws IOException {
		// The flag is set before the pages are cleared and the document closed, so renders still
		// in progress recycle their bitmaps. An IOException from pdd.close propagates.
		isClosed = true;
		if (pages != null) {
			pages.clear();
		}
		pdd.close();
	}

	/**
	 * イメージを書き込む.
	 * 
	 * @param index
	 *            ページ数（1開始）
	 */
	private void writeImage(int index) {

		// The output folder is created if needed and checked again, so a failed mkdirs is reported
		// as ERROR_IO_WRITE.
		File destPath = new File(path);
		if (!destPath.exists()) {
			destPath.mkdirs();
		}
		if (!destPath.exists()) {
			if (listener != null) {
				listener.failed(index, Pdf2JpegListener.ERROR_IO_WRITE);
			}
		} else if (index < 1 || index > count() || index > MAX_PAGE) {
			if (listener != null) {
				listener.failed(index, Pdf2JpegListener.ERROR_PAGE_NUMBER);
			}
		} else {
			// Converts the 1-based page number to the list's 0-based index.
			PDPage page = getPage(index - 1);
			if (page == null) {
				if (listener != null) {
					listener.failed(index, Pdf2JpegListener.ERROR_IO_READ);
				}
			} else {
				Bitmap bitmap;
				try {
					// Renders at scale 1.5 within the clamped width and height; a render exception
					// ends this page with ERROR_UNKNOWN.
					bitmap = page.convertToImage(0, width, height, cacheDir, 1.5f, 1.5f);
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.failed(index, Pdf2JpegListener.ERROR_UNKNOWN);
					}
					return;
				}
				// A bitmap rendered after close is discarded and the page is reported as
				// ERROR_UNKNOWN.
				if (isClosed && bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				if (bitmap == null) {
					if (listener != null) {
						listener.failed(index, Pdf2JpegListener.ERROR_UNKNOWN);
					}
				} else {
					// The name is the page number zero-padded to four digits, so page 7 becomes
					// path/0007.jpeg; MAX_PAGE keeps it at four digits. The name then passes
					// through chgExtCloseFile.
					String fileName = path + String.format("/%04d.jpeg", index);
					String fileName_chg = CommonUtil.chgExtCloseFile(mContext, fileName);
					File out = new File(fileName_chg);
					
					boolean result;
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(out);
						// quality is already clamped to 0..100.
						result = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
					} catch (FileNotFoundException e) {
						if (listener != null) {
							listener.failed(index, Pdf2JpegListener.ERROR_IO_WRITE);
						}
						return;
					} finally {
						// The bitmap is recycled whether or not compress succeeds.
						bitmap.recycle();
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								// 処理なし
							}
						}
					}

					// compress returning false is reported as ERROR_IO_WRITE; otherwise completed
					// is sent for the page.
					if (!result) {
						if (listener != null) {
							listener.failed(index, Pdf2JpegListener.ERROR_IO_WRITE);
						}
					} else {
						if (listener != null) {
							listener.completed(index);
						}
					}
				}
			}
		}
	}

}
