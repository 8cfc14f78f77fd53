/*
 * Zero-padding arithmetic shared by the command encoders, plus the data kind codes.
 */
package com.belnonex.pfu.raku2library.rack2s.net.command;

public class Common {
	/** バイトデータの区切り数 */
	private static final int DelimitateSizeOfData =  4;
	
	/** 区切りサイズの倍数に揃えるためのパディングサイズを求める */
	public static int PaddingSize(int nSize) {

		return PaddingSize(nSize,DelimitateSizeOfData);
	}
	
	/** nDivisionの倍数に揃えるためのパディングサイズを求める */
	public static int PaddingSize(int nSize,int nDivision) {
		// Example: size 10 with division 4 gives (4 - 2) % 4 = 2; size 8 gives 4 % 4 = 0.
		return (nDivision - (nSize % nDivision)) % nDivision;
	}
	
	/** 分割コード */
	public interface IDivisionCode{
		/** バインダーデータ*/
		public final int binder = 0x02;
		/** メモデータ*/
		public final int memo = 0x01;
	}
}
