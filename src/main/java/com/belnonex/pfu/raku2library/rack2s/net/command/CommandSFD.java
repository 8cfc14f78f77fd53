/*
 * Decodes a 24-byte big-endian header into version, three-letter name, send status, data status,
 * total packet size and file size, parsing in the constructor. SetAddByteData then attaches a
 * payload and recomputes packetSize as header plus payload plus zero padding to a multiple of 4.
 */
package com.belnonex.pfu.raku2library.rack2s.net.command;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * データ送信要求コマンド（RACK2c→iDev）
 *
 */
public class CommandSFD {
	
	/** ◆コマンドVer */
	public int ver;
	
	/** ◆コマンド */
	public String command;
	
	/** ◆送信ステータス */
	public int sendStatus;
	
	/** ◆データステータス */
	public int dataStatus;
	
	/** ◆総パケットサイズ */
	public int packetSize;
	
	/** ◆ファイルサイズ */
	public int fileSize;
	
	/** ◆送信データ部 */
	public byte[] filedata;
	
	/** ◆コマンド固定長 */
	public static final int ByteLength = 24;
	
	/** ◆コマンド種別 */
	public static final String CommandCode = "SFD";	
	
	/** コンストラクタ（コマンドデータのバイト配列からオブジェクト生成） */
	public CommandSFD(byte[] baSendData) {
		ByteBuffer bb = ByteBuffer.wrap(baSendData);
		// All 24 header bytes are read, so shorter input throws BufferUnderflowException.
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
		// ステータス設定
		this.sendStatus = bb.getInt();
		// データステータス設定
		this.dataStatus = bb.getInt();
		// 総パケットサイズ設定
		this.packetSize = bb.getInt();
		// ファイルサイズ設定
		this.fileSize = bb.getInt();
	}

	/** 送信データ部を設定し、総パケットサイズを更新する */
	public void SetAddByteData(byte[] baAddData) {
		// パケットデータに値がない場合
		if(baAddData == null) {
			// パケットデータはクリアする。（サイズ=0)
			this.packetSize = CommandSFD.ByteLength;
			// With no payload, packetSize falls back to the bare 24-byte header.
			this.filedata = null;
			return;
		}
		else {
			// パディングサイズ
			int nPaddingSize = Common.PaddingSize(baAddData.length);
			
			// パケットサイズ
			this.packetSize = baAddData.length + nPaddingSize + CommandSFD.ByteLength; 
			
			// Example: a 10-byte payload gets 2 padding bytes, so packetSize becomes 10 + 2 + 24 =
			// 36. The array itself is stored as given, unpadded.
			this.filedata = baAddData;
		}
	}	
	
	/** データステータス */
	public interface IDataStatus {
		/** 最終データ */
		public final int LastData = 0x00000001;
		/** 非最終データ*/
		public final int NotLastData = 0x00000000;
	}
	
	/** 送信ステータス */
	public interface ISendStatus {
		/** キャンセル*/
		public final int Cancel = 0x00000001;
		/** 通常*/
		public final int Normal = 0x00000000;
	}
}
