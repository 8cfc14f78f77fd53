/*
 * Decodes a 16-byte big-endian command into version, three-letter command name, status code and
 * mode. The constructor parses it at once, and callers check statusCode against IStatusCode and
 * mode against ICmdAcdMode.
 */
package com.belnonex.pfu.raku2library.rack2s.net.command;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 参照コマンド（RACK2s→iDev）
 *
 */
public class CommandACD {
	
	/** ◆コマンドVer */
	public int ver;
	
	/** ◆コマンド */
	public String command;
	
	/** ◆ステータス */
	public int statusCode;
	
	/** ◆モード */
	public int mode;
	
	/** ◆コマンド長 */
	public static final int ByteLength = 16;
	
	/** ◆コマンド種別 */
	public static final String CommandCode = "ACD";	
	
	/** コンストラクタ（コマンドデータのバイト配列からオブジェクト生成） */
	public CommandACD(byte[] baSendData) {
		ByteBuffer bb = ByteBuffer.wrap(baSendData);
		// The array must start with the header and hold at least 16 bytes, or ByteBuffer throws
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
		// Four bytes are read so the next int stays aligned, but only the first three become the
		// name and the fourth byte is ignored.
		this.command = new String(baCommand, 0, 3);
		// ステータス設定
		this.statusCode = bb.getInt();
		// モード設定
		this.mode = bb.getInt();
	}
	
	/** ステータスコード */
	public interface IStatusCode
	{
		/** ● エラー一覧 ● */		
		public final int NG					= -1;
		/** 正常 */
		public final int OK					= 0x00000000;
		
		/** パスワード認証エラー */
		public final int ErrPassword		= 0x00020001;
		/** 最大接続機器数オーバー */
		public final int ErrDeviceCountOver	= 0x00020002;		
		/** 送信中エラー（本参照処理） */
		public final int ErrBusyOfSending	= 0x00020003;	
		/** 送信中エラー（直前の参照失敗後の連続参照処理） */
		public final int ErrBusyOfFailSend	= 0x00020004;	
	}
	
	/** モード */
	public interface ICmdAcdMode
	{
		/** サポートモード */
		/** ssファイル取り込みモード */
		public final int SsFile				= 0x00000000;
		/** R2syncモード */
		public final int R2Sync				= 0x00000001;
	}
	
}
