/*
 * Static helpers shared by the cloud code: reading and writing the text of a view found by id, an
 * empty-string test, sorting CloudData by name, a connectivity check, and flushing and closing an
 * output stream without throwing. None of the helpers keeps state between calls.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** 共通関数クラス */
public final class CloudUtil {

	//---------------------------------------------------------------------
	// 列挙型
	//---------------------------------------------------------------------
	/** ネットワーク状態の列挙 */
	public static enum NetworkState {
		OnLine,
		OffLine
	}
	
	//---------------------------------------------------------------------
	// コンストラクタ
	//---------------------------------------------------------------------
	private CloudUtil() {
		// 静的メソッドのみのクラスのため、インスタンス化させないようにする。
	}
	
	//---------------------------------------------------------------------
	// メソッド
	//---------------------------------------------------------------------
	/**
	 * 指定の View から指定の TextBox をみつけてテキストデータを取得する。<br>
	 * 
	 * @param v			View
	 * @param resId		TextBoxID
	 * @return			テキストデータ
	 * @throws IllegalArgumentException 指定のリソースが TextBox ではない場合
	 */
	public static String getText(View v, int resId) {
		
		// Throws IllegalArgumentException when the id finds no view or finds one that is not a
		// TextView, rather than returning an empty string.
		View view = v.findViewById(resId);
		
		String text = "";
		if ((view != null) && (view instanceof TextView)) {
			// TextView
			text = ((TextView) view).getText().toString();
		} else if ((view != null) && (view instanceof EditText)) {
			// EditText
			text = ((EditText) view).getText().toString();
		} else {
			throw new IllegalArgumentException();
		}
		
		return text;
	}
	
	/**
	 * 指定の View から指定の TextBox をみつけてテキストデータを設定する。<br>
	 * 
	 * @param v			View
	 * @param resId		TextBoxID
	 * @param text		テキストデータ
	 * @throws IllegalArgumentException 指定のリソースが TextBox ではない場合
	 */
	public static void setText(View v, int resId, String text) {
		
		// Same lookup rule as getText: a missing or non-text view throws IllegalArgumentException
		// and nothing is set.
		View view = v.findViewById(resId);
		
		if ((view != null) && (view instanceof TextView)) {
			// TextView
			((TextView) view).setText(text);
		} else if ((view != null) && (view instanceof EditText)) {
			// EditText
			((EditText) view).setText(text);
		} else {
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * 空文字列判定を行う。<br>
	 * 
	 * @param text		対象文字列
	 * @return			true:空文字列 false:空文字列でない
	 */
	public static boolean isEmpty(String text) {
		// Only null and the zero-length string count as empty; a string of spaces does not.
		return (text == null) || text.equalsIgnoreCase("");
	}

	public static void sort(ArrayList<CloudData> list) {
		Comparator<CloudData> comp = new Comparator<CloudData>() {
			public int compare(CloudData c1, CloudData c2)
			{
				// Orders by String.compareTo, which compares UTF-16 code units and is
				// case-sensitive, so "B" sorts before "a". The list is sorted in place, and items
				// with equal names keep their relative order.
				return c1.getName().compareTo(c2.getName());
			}
		};

		Collections.sort(list, comp);
	}
	
	/**
	 * オンライン状態の取得を行う。<br>
	 * ※アプリ内にある各種の中継サーバと通信できない可能性はあります。：←考慮外
	 * 
	 * @return		ネットワーク状態
	 */
	public static NetworkState getNetworkState(Context context) {
		ConnectivityManager cm =
			(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Only an active network reported as connected counts as online; no network, or one still
		// connecting, gives OffLine.
		boolean isOnLine = (ni != null) && ni.isConnected();
		
		return (isOnLine) ? NetworkState.OnLine : NetworkState.OffLine;
	}

	public static boolean finalizeStream(OutputStream stream) {
		// Flush and close are tried separately so a failed flush still attempts the close; either
		// failure makes the result false, and a null stream returns true.
		boolean ret = true;
		if (stream != null) {
			try{
				stream.flush();
			} catch (Exception ex) {
				ret = false;
			}
			try{
				stream.close();
			} catch (Exception ex) {
				ret = false;
			}
		}
		return ret;
	}
}
