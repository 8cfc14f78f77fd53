/*
 * Display data for one memo: name, id, an ImageView built from the given Bitmap, the Bitmap itself
 * and an update time. The Date defaults to now, and the String constructor keeps that default
 * unless the text parses.
 */
package com.belnonex.pfu.raku2library.rack2s.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ViewMemo {

	private String mName;
	private String mId;
	private ImageView mThumbnail;
	private Date mUpdatedDate;
	private Bitmap mBmp;

	public ViewMemo() {
		mUpdatedDate = new Date();
	}

	public ViewMemo(String name, String id, Context context, Bitmap bmp,
			Date dt) {
		this();
		mName = name;
		mId = id;
		mThumbnail = new ImageView(context);
		mThumbnail.setImageBitmap(bmp);
		mUpdatedDate = dt;
		mBmp = bmp;
	}

	public ViewMemo(String name, String id, Context context, Bitmap bmp,
			String strDate) {
		this();
		mName = name;
		mId = id;
		mThumbnail = new ImageView(context);
		mThumbnail.setImageBitmap(bmp);
		mBmp = bmp;

		// Text must match yyyy.MM.dd HH:mm:ss and is read in the default time zone; null input or
		// a ParseException leaves the current time set by the no-argument constructor.
		if (strDate != null && strDate != "") {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

			try {
				mUpdatedDate = sdf.parse(strDate);
			} catch (ParseException e) {
				// 解析できない場合は現在日時のまま
			}
		}

	}

	public String getName() {
		return mName;
	}

	public String getId() {
		return mId;
	}

	public ImageView getThumbnail() {
		return mThumbnail;
	}

	public Date getUpdatedDate() {
		return mUpdatedDate;
	}

	public Bitmap getBitmap() {
		return mBmp;
	}

}
