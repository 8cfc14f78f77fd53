/*
 * Builds the device-information command: a 44-byte big-endian header followed by the device name
 * bytes, zero-padded to a multiple of 8. The header holds version, "SCD\0", name length, display
 * type, device type, an 8-byte MAC area, a zero word and a 16-byte password area. The constructor
 * records the name's byte length, and GetSumByteData encodes everything into one buffer sized from
 * the name.
 */
package com.belnonex.pfu.raku2library.rack2s.net.command;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 端末情報送信コマンド（iDev→RACK2s）
 *
 */
public class CommandSCD {
	/** ◆コマンドVer */
	public int ver;
	
	/** ◆コマンド */
	public String command;
	
	/** ◆予約領域1 */
	public byte[] reserve;
	
	/** ◆機器名長 */
	public int deviceNameSize;
	
	/** ◆表示機器タイプ */
	public short deviceDispType;
	
	/** ◆機器種別 */
	public short deviceType;
	
	/** ◆MACアドレス　 */
	public byte[] macAddress;
	
	/** ◆パスワード */
	public byte[] password;
	
	/** ◆機器名 */
	public String deviceName;
	
	/** ◆コマンド長 */
	public static final int ByteLength = 44;
	
	/** ◆コマンド種別 */
	public static final String CommandCode = "SCD";	
	
	/** 端末情報コマンド生成 (コンストラクタ）*/
	public CommandSCD(int ver,short deviceDispType,short deviceType,
			byte[] macAddress,byte[] password,String deviceName) {
		this.ver = ver;
		this.command = "SCD";
		// The length counts encoded bytes, not characters, using the platform default charset,
		// which is the same encoding GetSumByteData writes.
		this.deviceNameSize = (deviceName == null) ? 0 : deviceName.getBytes().length;
		this.deviceDispType = deviceDispType;
		this.deviceType = deviceType;
		this.macAddress = macAddress;
		this.password = password;
		this.deviceName = deviceName;
	}
	
	/** バイトデータ合計をByteBufferに展開 */
	public byte[] GetSumByteData() {
		// 機器名バイト配列
		byte[] baDeviceName = null;
		// パディングサイズ
		int nPaddingSize = 0;
		// CommandSCD全体用のByteBuffer
		ByteBuffer bb;
		if(this.deviceName != null) {
			baDeviceName = this.deviceName.getBytes();
			// 8バイトの倍数とする
			nPaddingSize = Common.PaddingSize(baDeviceName.length,8);
			// Example: a 10-byte name needs 6 padding bytes, so the buffer is 44 + 10 + 6 = 60
			// bytes.
			bb = ByteBuffer.allocate(ByteLength + baDeviceName.length + nPaddingSize);
		}
		else {
			bb = ByteBuffer.allocate(ByteLength);
		}
		bb.order(ByteOrder.BIG_ENDIAN);
		
		// バージョン
		bb.putInt(this.ver);
		// コマンド
		byte[] baCommand = { (byte) 'S', (byte) 'C', (byte) 'D', (byte) '\0' };
		bb.put(baCommand);
		// 機器名長
		bb.putInt(this.deviceNameSize);
		// 表示機器タイプ
		bb.putShort(this.deviceDispType);
		// 機器種別
		bb.putShort(this.deviceType);
		// MACアドレス(48bit = 6byte) + 予備領域 = 8byte
		bb.put(this.macAddress);
		// MAC bytes are zero-filled up to 8, so a 6-byte address gets 2 zero bytes.
		for(int i = 0; i < 8 - this.macAddress.length ; i++ )
			bb.put((byte)0);
		// 予備領域2 4byte
		bb.putInt(0);
		// パスワード(null文字終端)。 (16バイト分確保)
		if(this.password == null) {
			// A null password still takes a full 16 zero bytes, so the name still starts at offset
			// 44.
			for(int i = 0; i < 16; i++)
				bb.put((byte)0);
		}
		else {
			// パスワード
			bb.put(this.password);
			// 0x00 で16バイト分の領域を確保する 
			for(int i = 0; i < 16 - this.password.length; i++)
				bb.put((byte)0);
		}
		
		if(baDeviceName != null) {
			bb.put(baDeviceName);
			// 0x00 で8バイトの倍数の領域を確保する
			for(int i = 0; i < nPaddingSize; i++)
				bb.put((byte)0);
		}
		
		return bb.array();
	}

	/** デバイス表示タイプ */
	public interface IDeviceDispType {
		/** Sサイズ */
		public final short SizeS = (short)0x2001;
		/** Mサイズ */
		public final short SizeM = (short)0x2002;
		/** Lサイズ */
		public final short SizeL = (short)0x2003;
	}
	
	/** デバイスタイプ*/
	public interface IDeviceType {
		/** Android等、IOS*/
		public final short iDev = 0x00;
		/** WinPC*/
		public final short WinPc = 0x01;
	}
}
