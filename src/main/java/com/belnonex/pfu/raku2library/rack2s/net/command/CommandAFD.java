/*
 * Builds the 16-byte big-endian completion command: version, "AFD\0", a status from IStatus and a
 * zero reserved word. There is no variable part, so GetFixByteData returns the whole message.
 */
package com.belnonex.pfu.raku2library.rack2s.net.command;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * データ分割転送完了コマンド（iDev→RACK2s）
 *
 */
public class CommandAFD {
	/** コマンドVer */
	public int ver;	
	/** コマンド */
	public String command;	
	/** ステータス */
	public int status;	
	/** 予約領域 */
	public byte[] reserve;
	/** コマンド長 */
	public static final int ByteLength = 16;	
	/** コマンド種別 */
	public static final String CommandCode = "AFD";	
	
	/** コンストラクタ */
	public CommandAFD(int ver, int nStatusCode) {
		this.ver = ver;
		this.command = "AFD";
		this.status = nStatusCode;
	}
	
	/** 固定長部分に対する転送用データを返す */
	public byte[] GetFixByteData() {
		// The four name bytes and three ints fill the 16 bytes exactly, so the returned backing
		// array has no unused space.
		ByteBuffer baFixByte = ByteBuffer.allocate(CommandAFD.ByteLength);
		// オーダ変更
		baFixByte.order(ByteOrder.BIG_ENDIAN);
		// コマンド設定
		baFixByte.putInt(this.ver);
		byte[] baCommand = { (byte) 'A', (byte) 'F', (byte) 'D', (byte) '\0' };
		baFixByte.put(baCommand);
		// ステータス
		baFixByte.putInt(this.status);
		// 予備領域
		baFixByte.putInt(0);
		return baFixByte.array();		
	}
	
	/** ステータスコード */
	public interface IStatus {
		/** ● エラー一覧 ● */		
		public final int NG						= -1;
		/** 正常 */
		public final int OK						= 0x00000000;
		/** ● 失敗 ● */				
		/** ファイル保存失敗 */
		public final int ErrFileSave			= 0x00040001;
	}		
}
