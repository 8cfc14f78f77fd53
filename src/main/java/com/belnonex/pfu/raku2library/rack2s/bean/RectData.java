/*
 * Rectangle given by x, y, width and height. It is built either from numbers or from a
 * comma-separated string that is parsed once, in the constructor.
 */
package com.belnonex.pfu.raku2library.rack2s.bean;

public class RectData {

	private String mStrRect = null;

	private double mX = 0;

	private double mY = 0;

	private double mWidth = 0;

	private double mHeight = 0;

	private RectData() {};

	public RectData(String prmStrRect) {
		this();
		mStrRect = prmStrRect;
		getFloat();
	}

	public RectData(double prmX,
					double prmY,
					double prmW,
					double prmH) {

		this();
		mX = prmX;
		mY = prmY;
		mWidth = prmW;
		mHeight = prmH;

	}

	/**
	 * Needs at least four comma-separated parts and ignores any extra. "1,2,3,4" gives x 1, y 2,
	 * width 3, height 4. Both "1,2,3" and "1,a,3,4" reset all four values to 0.
	 */
	private void getFloat(){
		String[] ary = mStrRect.split(",");
		if (ary.length < 4) {
			mX = 0;
			mY = 0;
			mWidth = 0;
			mHeight = 0;
			return;
		}else{
			try{
				mX = Double.parseDouble(ary[0]);
				mY = Double.parseDouble(ary[1]);
				mWidth = Double.parseDouble(ary[2]);
				mHeight = Double.parseDouble(ary[3]);
			}catch (NumberFormatException e) {
				mX = 0;
				mY = 0;
				mWidth = 0;
				mHeight = 0;
			}
		}
	}

	/**
	 * Built from the numeric fields, not from the stored string, so x 1, y 2, width 3, height 4
	 * gives "1.0,2.0,3.0,4.0".
	 */
	public String getStrRect() {
		StringBuffer sb = new StringBuffer();
		sb.append(mX);
		sb.append(",");
		sb.append(mY);
		sb.append(",");
		sb.append(mWidth);
		sb.append(",");
		sb.append(mHeight);
		return sb.toString();
	}

	/**
	 * Only stores the string; the numbers are not reparsed, and getStrRect does not read it.
	 */
	public void setStrRect(String strRect) {
		this.mStrRect = strRect;
	}

	public double getX() {
		return mX;
	}

	public void setX(double x) {
		this.mX = x;
	}

	public double getY() {
		return mY;
	}

	public void setY(double y) {
		this.mY = y;
	}

	public double getWidth() {
		return mWidth;
	}

	public void setWidth(double width) {
		this.mWidth = width;
	}

	public double getHeight() {
		return mHeight;
	}

	public void setHeight(double height) {
		this.mHeight = height;
	}

}
