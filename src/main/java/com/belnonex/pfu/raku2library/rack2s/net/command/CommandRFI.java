/*
 * Decodes a 24-byte big-endian command into version, three-letter name, status and data kind,
 * parsing in the constructor. Only the first 16 bytes are read, so the two reserved words at the
 * end are ignored and reserve1 and reserve2 stay null.
 */
package com.belnonex.pfu.raku2library.rack2s.net.command;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 分割データ送信準備コマンド(iDev→RACK2s)
 *
 */
public class CommandRFI {
	
	/** ◆コマンドVer */
	public int ver;
	
	/** ◆コマンド */
	public String command;
	
	/** ◆ステータス */
	public int statusCode;
	
	/** ◆データ種別 */
	public int divisionCode;
	
	/** 予約領域1 */
	public byte[] reserve1;
	
	/** 予約領域2 */
	public byte[] reserve2;

	/** ◆コマンド固定長 */
	public static final int ByteLength = 24;
	
	/** ◆コマンド種別 */
	public static final String CommandCode = "RFI";	
	
	/** コンストラクタ（コマンドデータのバイト配列からオブジェクト生成） */
	public CommandRFI(byte[] baSendData) {
		ByteBuffer bb = ByteBuffer.wrap(baSendData);
		// Input shorter than 16 bytes makes getInt throw BufferUnderflowException.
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
		// Only three characters are kept; the fourth byte is dropped.
		this.command = new String(baCommand, 0, 3);
		// ステータス設定
		this.statusCode = bb.getInt();
		// データ種別設定
		this.divisionCode = bb.getInt();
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
	}
	
}
