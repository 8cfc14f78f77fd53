/*
 * Builds the 16-byte big-endian receive-preparation command: version, "AFN\0", a status chosen
 * from IStatus, and a zero reserved word. GetFixByteData is its entire encoding because there is
 * no variable part.
 */
package com.belnonex.pfu.raku2library.rack2s.net.command;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * データ分割受信準備コマンド（iDev→RACK2s）
 *
 */
public class CommandAFN {
	/** ◆コマンドVer */
	public int ver;
	
	/** ◆コマンド */
	public String command;
	
	/** ◆ステータス */
	public int status;
	
	/** ◆予約領域 1*/
	public byte[] reserve;
	
	/** ◆コマンド長 */
	public static final int ByteLength = 16;
	
	/** ◆コマンド種別 */
	public static final String CommandCode = "AFN";	
	
	/** コンストラクタ */
	public CommandAFN(int ver, int nStatusCode) {
		this.ver = ver;
		this.command = "AFN";
		this.status = nStatusCode;
	}
	
	/** 固定長部分に対する転送用データを返す */
	public byte[] GetFixByteData() {
		ByteBuffer baFixByte = ByteBuffer.allocate(CommandAFN.ByteLength);
		// オーダ変更
		baFixByte.order(ByteOrder.BIG_ENDIAN);
		// コマンド設定
		baFixByte.putInt(this.ver);
		// The name bytes are literal, so the command field plays no part in the encoding.
		byte[] baCommand = { (byte) 'A', (byte) 'F', (byte) 'N', (byte) '\0' };
		baFixByte.put(baCommand);
		// ステータス
		baFixByte.putInt(this.status);
		// The last 4 bytes are the reserved area written as zero; the reserve field is not used by
		// the encoding.
		baFixByte.putInt(0);
		return baFixByte.array();		
	}
	
	/** ステータスコード */
	public interface IStatus {
		/** ● エラー一覧 ● */		
		/** 正常 */
		public final int OK						= 0x00000000;
		/** ● 失敗 ● */				
		/** ファイル重複エラー */
		public final int ErrDupeFile			= 0x00030001;
		/** ファイルオーバーエラー(サイズ)*/
		public final int ErrFileSizeOver		= 0x00030002;
		/** ファイルオーバーエラー(ファイル数)*/
		public final int ErrFileCountOver		= 0x00030003;
	}		
}
