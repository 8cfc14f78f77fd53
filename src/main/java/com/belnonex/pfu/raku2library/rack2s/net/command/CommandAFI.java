/*
 * Builds a 24-byte big-endian header announcing a divided transfer: version, "AFI\0", status,
 * total data size, number of blocks and largest block size. The constructor stores its five
 * arguments unchanged, with no check that they agree, and GetFixByteData writes them in that fixed
 * order.
 */
package com.belnonex.pfu.raku2library.rack2s.net.command;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * データ分割通知コマンド（RACK2s→iDev）
 *
 */
public class CommandAFI {
	
	/** ◆コマンドVer */
	public int ver;
	
	/** ◆コマンド */
	public String command;
	
	/** ◆ステータスコード */
	public int statusCode;
	
	/** ◆データサイズ */
	public int fileDataSize;
	
	/**◆分割数 */
	public int fileDivideNum;
	
	/** ◆1ブロックの最大バイト数 */
	public int maxSendBlockSize;
	
	/** ◆コマンド固定長 */
	public static final int ByteLength = 24;
	
	/** ◆コマンド種別 */
	public static final String CommandCode = "AFI";	
	
	/** コンストラクタ */
	public CommandAFI(int ver, int nStatusCode, int fileDataSize, int fileDivideNum, int maxSendBlockbyte) 
	{
		this.ver = ver;
		this.command = "AFI";
		this.statusCode = nStatusCode;
		this.fileDataSize = fileDataSize;
		this.fileDivideNum = fileDivideNum;
		this.maxSendBlockSize = maxSendBlockbyte;
	}

	/** 固定長部分に対する転送用データを返す */
	public byte[] GetFixByteData() 
	{
		// Six 4-byte fields fill the 24 bytes exactly, so no trailing padding is needed.
		ByteBuffer baFixByte = ByteBuffer.allocate(CommandAFI.ByteLength);
		// オーダ変更
		baFixByte.order(ByteOrder.BIG_ENDIAN);
		// コマンドVer設定
		baFixByte.putInt(this.ver);
		// コマンド設定
		byte[] baCommand = { (byte) 'A', (byte) 'F', (byte) 'I', (byte) '\0' };
		// The name goes out as four bytes ending in NUL, filling the same 4-byte slot the parsing
		// classes here read before keeping three characters.
		baFixByte.put(baCommand);
		// ステータス
		baFixByte.putInt(this.statusCode);
		// データサイズ
		baFixByte.putInt(this.fileDataSize);
		// 分割数
		baFixByte.putInt(this.fileDivideNum);
		// ブロックサイズ
		baFixByte.putInt(this.maxSendBlockSize);
		// array() returns the full backing array, which is the complete message because the buffer
		// was allocated at exactly ByteLength.
		return baFixByte.array();		
	}
	
	/** ステータスコード */
	public interface IStatusCode 
	{
		/** ● エラー一覧 ● */		
		/** エラー */
		public final int NG							= -1;
		/** 正常 */
		public final int OK							= 0x00000000;
		/** 分割中エラー */
		public final int ErrDivision				= 0x00070001;
		/** 他のデバイスが準備中エラー */
		public final int ErrBusyOfPreparing			= 0x00070003;
		/** ユーザー操作によるキャンセル完了通知 */
		public final int Cancel						= 0x0000FFFF;
		/** ユーザー設定エラー */
		public final int ErrBusyOfUserConf			= 0x00070005;
		/** データ無し通知 */
		public final int NoData						= 0x00080002;
	}
	
}
