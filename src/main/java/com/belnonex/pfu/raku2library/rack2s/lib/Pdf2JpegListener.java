package com.belnonex.pfu.raku2library.rack2s.lib;

/**
 * 
 * @class PDF JPEG変換処理用リスナー<br>
 * 
 * <pre>
 * 特記事項：なし
 * </pre>
 */
public interface Pdf2JpegListener {

	/**
	 * ERROR_IO_READ.
	 */
	public static final int	ERROR_IO_READ		= 1;

	/**
	 * ERROR_IO_WRITE.
	 */
	public static final int	ERROR_IO_WRITE		= 2;

	/**
	 * ERROR_PAGE_NUMBER.
	 */
	public static final int	ERROR_PAGE_NUMBER	= 3;

	/**
	 *　ERROR_UNKNOWN.
	 */
	public static final int	ERROR_UNKNOWN		= 9;

	/**
	 * 
	 * @desc 処理開始時の通知処理<br>
	 *
	 * @param index 処理対象のインデックス
	 */
	public void processing(final int index);

	/**
	 * 
	 * @desc 処理中のエラー処理<br>
	 *
	 * @param index 処理対象のインデックス
	 * @param error エラーコード
	 */
	public void failed(final int index, final int error);

	/**
	 * 
	 * @desc 書き込み完了時の処理<br>
	 *
	 * @param index 処理対象インデックス
	 */
	public void completed(final int index);

}
