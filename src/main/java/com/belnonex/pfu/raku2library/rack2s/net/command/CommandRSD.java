package com.belnonex.pfu.raku2library.rack2s.net.command;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * JPEGCore 受信準備コマンド（ iDev → RACK2 ） 
 *
 */
public class CommandRSD {
	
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
	public static final String CommandCode = "RSD";	
	
	/** コンストラクタ（コマンドデータのバイト配列からオブジェクト生成） */
	public CommandRSD(byte[] baSendData) {
		// Only the first 16 of the 24 bytes are read, and the reserved 8 are skipped. A shorter
		// array throws BufferUnderflowException.
		ByteBuffer bb = ByteBuffer.wrap(baSendData);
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
		// The code is the first three bytes; the fourth, the terminator, is discarded.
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
		/** 正常 */
		public final int normal					= 0x00000000;
		/** 受信準備OK + 値不正チェック+受信後データ処理有り（バッファ作成必要）*/
		public final int reMake					= 0x00070000;
		/** ● 失敗 ● */				
		/** ●続行不能エラー */
		public final int NG						= -1;
	}
	
}
