/*
 * Builds a data-block command in two parts. The first is a 24-byte big-endian header holding
 * version, "AFB\0", status, block size, block number and a zero reserved word. The second is the
 * block bytes, padded with zeros to a multiple of 4. GetSumByteData joins GetFixByteData and
 * GetAddByteData, and both rely on dataSize, which the constructor derives from the payload
 * length.
 */
package com.belnonex.pfu.raku2library.rack2s.net.command;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * データ分割送信コマンド（iDev→RACK2s）
 *
 */
public class CommandAFB {
	
	/** ◆コマンドVer */
	public int ver;
	
	/** ◆コマンド */
	public String command;
	
	/** ◆ステータスコード */
	public int statusCode;
	
	/** ◆該当分割データのデータサイズ */
	public int dataSize;
	
	/** ◆分割番号 */
	public int divideNo;
	
	/** ◆予約領域 1*/
	public byte[] reserve;
	
	/** ◆ファイルデータ */
	public byte[] filedata;
	
	/** ◆コマンド固定長 */
	public static final int ByteLength = 24;
	
	/** ◆コマンド種別 */
	public static final String CommandCode = "AFB";	
	
	/** コンストラクタ */
	public CommandAFB(int ver, int nStatusCode, int divResult, byte[] baSendData) {
		this.ver = ver;
		this.command = "AFB";
		this.statusCode = nStatusCode;
		// A null payload gives dataSize 0, so the header announces an empty block.
		this.dataSize = (baSendData == null) ? 0 : baSendData.length;
		this.divideNo = divResult;
		this.filedata = baSendData;
	}
	
	/** 固定長部分に対する転送用データを返す */
	public byte[] GetFixByteData() {
		ByteBuffer baFixByte = ByteBuffer.allocate(CommandAFB.ByteLength);
		// オーダ変更
		baFixByte.order(ByteOrder.BIG_ENDIAN);
		// コマンド設定
		baFixByte.putInt(this.ver);
		byte[] baCommand = { (byte) 'A', (byte) 'F', (byte) 'B', (byte) '\0' };
		baFixByte.put(baCommand);
		// ステータス設定
		baFixByte.putInt(this.statusCode);
		// 分割データサイズ
		baFixByte.putInt(this.dataSize);
		// 分割番号設定
		baFixByte.putInt(this.divideNo);
		// 予約領域 part1
		baFixByte.putInt(0);
		return baFixByte.array();		
	}
	
	/** 可変長部分に対する転送用データを返す */
	public byte[] GetAddByteData () {
		// Example: 10 data bytes need 2 padding bytes, giving 12. When the payload is already a
		// multiple of 4, the same array is returned without copying.
		int nAddByteLength = this.dataSize + Common.PaddingSize(this.dataSize);
		if(this.filedata.length == nAddByteLength){
			return this.filedata;
		}else{
			// A freshly allocated ByteBuffer is zero-filled, so the bytes after the payload become
			// the padding.
			ByteBuffer bbRetData = ByteBuffer.allocate(nAddByteLength);
			// ファイルデータ
			bbRetData.put(this.filedata);
			// パディング[0x00]は自動的埋められる
			return bbRetData.array();
		}
	}
	
	/** バイトデータ合計をByteBufferに展開 */
	public byte[] GetSumByteData() {
		// 可変長部の長さ＋パディングサイズを取得する
		int nAddByteLength= this.dataSize + Common.PaddingSize(this.dataSize);
		// With no payload the command is just the 24-byte header.
		if (nAddByteLength == 0) return this.GetFixByteData();
		// 可変長部がある場合、固定長部＋可変長部にまとめる
		ByteBuffer bbRetData = ByteBuffer.allocate(CommandAFB.ByteLength + nAddByteLength);
		// 固定長部
		bbRetData.put(this.GetFixByteData());
		// 可変長部
		bbRetData.put(this.GetAddByteData());
		return bbRetData.array();
	}
	
	/** ステータスコード */
	public interface IStatusCode
	{
		/** ● エラー一覧 ● */		
		public final int NG						= -1;
		/** 正常 */
		public final int OK						= 0x00000000;
		
		/** ●未定義の分割番号 */
		public final int ErrDivideNoRange		= 0x00090001;
		/** ●分割中エラー */
		public final int ErrDivision			= 0x00070001;
		/** ●受信キャンセル */
		public final int Cancel					= 0x0000FFFF;
	}
	
}
