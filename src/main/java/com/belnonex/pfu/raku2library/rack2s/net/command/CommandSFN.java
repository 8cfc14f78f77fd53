/*
 * Decodes a 20-byte big-endian header into version, three-letter name, file size and file name
 * length. Only 16 bytes are read, so the final reserved word is ignored. SetAddByteData then takes
 * the file name as UTF-8 bytes.
 */
package com.belnonex.pfu.raku2library.rack2s.net.command;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * データ送信通知コマンド（RACK2c→iDev）
 *
 */
public class CommandSFN {
	
	/** ◆コマンドVer */
	public int ver;
	
	/** ◆コマンド */
	public String command;
	
	/** ◆ファイルサイズ */
	public int fileSize;
	
	/** ◆ファイル名長 */
	public int fileNameSize;
	
	/** ◆予備領域1 */
	public byte[] reserve;
	
	/** ◆ファイル名 */
	public String fileName;
	
	/** ◆コマンド長 */
	public static final int ByteLength = 20;
	
	/** ◆コマンド種別 */
	public static final String CommandCode = "SFN";	
	
	/** コンストラクタ（コマンドデータのバイト配列からオブジェクト生成） */
	public CommandSFN(byte[] baSendData) {
		ByteBuffer bb = ByteBuffer.wrap(baSendData);
		// The input needs at least 16 bytes, or BufferUnderflowException is thrown.
		this.bSetByteData(bb);
	}
	
	/** コマンドデータをByteBufferに展開 */
	private void bSetByteData(ByteBuffer bb) {
		// オーダ変更
		bb.order(ByteOrder.BIG_ENDIAN);
		// バージョン設定
		this.ver = bb.getInt();
		// コマンド設定
		byte[] baCommand = new byte[4];
		bb.get(baCommand);
		this.command = new String(baCommand, 0, 3);
		// ファイルサイズ
		this.fileSize = bb.getInt();
		// ファイル名長
		this.fileNameSize = bb.getInt();
		// ファイル名
		this.fileName = null;		
	}
	
	/** ファイル名のバイトデータ（UTF-8）を設定する */
	public void SetAddByteData(byte[] baAddData) throws UnsupportedEncodingException {
		// ファイル名
		if(baAddData == null) {
			// A null name resets the length to 0, so both fields describe an empty name.
			this.fileNameSize = 0;
			this.fileName = null;
		}
		else {
			// A non-null name leaves fileNameSize as it was decoded from the header.
			this.fileName = new String(baAddData, "UTF-8");
		}
	}
	
}
