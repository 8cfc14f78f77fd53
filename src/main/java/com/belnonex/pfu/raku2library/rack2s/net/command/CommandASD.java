/*
 * Builds the 16-byte big-endian send-preparation command: version, "ASD\0", a status from
 * IStatusCode, and a zero reserved word. Callers choose OK or one of the division and busy error
 * codes, and the class only packs the value without checking it.
 */
package com.belnonex.pfu.raku2library.rack2s.net.command;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * データ送信準備コマンド（iDev→RACK2s）
 *
 */
public class CommandASD {
	
	/** ◆コマンドVer */
	public int ver;
	
	/** ◆コマンド */
	public String command;
	
	/** ◆ステータスコード */
	public int statusCode;
	
	/** ◆予約領域 1*/
	public byte[] reserve;
	
	/** ◆コマンド長 */
	public static final int ByteLength = 16;
	
	/** ◆コマンド種別 */
	public static final String CommandCode = "ASD";	
	
	/** コンストラクタ */
	public CommandASD(int ver, int nStatusCode) {
		this.ver = ver;
		this.command = "ASD";
		this.statusCode = nStatusCode;
	}
	
	/** 固定長部分に対する転送用データを返す */
	public byte[] GetFixByteData() {
		ByteBuffer baFixByte = ByteBuffer.allocate(CommandASD.ByteLength);
		// オーダ変更
		baFixByte.order(ByteOrder.BIG_ENDIAN);
		// コマンド設定
		baFixByte.putInt(this.ver);
		// The name bytes are literal, so changing the command field after construction does not
		// change what is sent.
		byte[] baCommand = { (byte) 'A', (byte) 'S', (byte) 'D', (byte) '\0' };
		baFixByte.put(baCommand);
		// ステータス
		baFixByte.putInt(this.statusCode);
		// The final four bytes are the reserved area, written as zero; the reserve field is not
		// consulted.
		baFixByte.putInt(0);
		return baFixByte.array();		
	}	
	
	/** ステータスコード */
	public interface IStatusCode
	{
		/** ● エラー一覧 ● */		
		public final int NG						= -1;
		/** 正常 */
		public final int OK						= 0x00000000;
		
		/** ●分割中エラー */
		public final int ErrDivision			= 0x00070001;
		/** ●作成中エラー */
		public final int ErrMaked				= 0x00070002;	
		/** ●準備中エラー */
		public final int ErrBusyOfPreparing		= 0x00070003;
		/** ●登録中エラー */
		public final int ErrBusyOfRegisting		= 0x00070004;
		/** ●端末使用中エラー(ユーザー設定エラー) */
		public final int ErrBusyOfUserConf		= 0x00070005;		
	}
	
}
