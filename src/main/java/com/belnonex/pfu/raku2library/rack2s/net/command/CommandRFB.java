/*
 * Decodes a 24-byte big-endian block request into version, three-letter name, status, data kind
 * and block number, parsing in the constructor. Only 20 bytes are read, so the final four-byte
 * reserved area is skipped and the reserve field stays null.
 */
package com.belnonex.pfu.raku2library.rack2s.net.command;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * データ受信要求コマンド（iDev→RACK2s）
 *
 */
public class CommandRFB {
	
	/** ◆コマンドVer */
	public int ver;
	
	/** ◆コマンド */
	public String command;
	
	/** ◆ステータス */
	public int statusCode;
	
	/** ◆データ種別 */
	public int divisionCode;
	
	/** 分割番号 */
	public int divideNo;
	
	/** ◆予約領域 1*/
	public byte[] reserve;

	/** ◆コマンド固定長 */
	public static final int ByteLength = 24;
	
	/** ◆コマンド種別 */
	public static final String CommandCode = "RFB";	
	
	/** コンストラクタ（コマンドデータのバイト配列からオブジェクト生成） */
	public CommandRFB(byte[] baSendData) {
		ByteBuffer bb = ByteBuffer.wrap(baSendData);
		// The array must hold at least 20 bytes from its start, or getInt throws
		// BufferUnderflowException.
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
		// The fourth name byte is consumed but ignored.
		this.command = new String(baCommand, 0, 3);
		// ステータス設定
		this.statusCode = bb.getInt();
		// データ種別設定
		this.divisionCode = bb.getInt();
		// 分割番号設定
		this.divideNo = bb.getInt();
	}
	
	/** ステータスコード */
	public interface IStatusCode
	{
		/** ● エラー一覧 ● */		
		public final int NG						= -1;
		/** 正常 */
		public final int OK						= 0x00000000;
		
		/** ●受信キャンセル */
		public final int Cancel					= 0x0000FFFF;
		/** ●最終データ */
		public final int LastData				= 0x00090000;
	}
	
}
