/*
 * Draws a tiled bitmap behind the rows of a ListView. The bitmap and optional tile width and
 * height come from styled attributes read in load. dispatchDraw scales the bitmap to the tile size
 * and repeats it across the view before the rows draw. Tiles start at the first child's top, so
 * they move with scrolling.
 */
package com.belnonex.pfu.raku2library.rack2s.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

import com.belnonex.pfu.raku2library.rack2s.activity.R;

/**
 * 背景を画像のタイルで表示するListView（平積み本棚風）。
 */
public class SmartListView extends ListView
{
    private Bitmap mItemBackground;
	private int mItemMinWidth;
	private int mItemMinHeight;
	
	/**
	 * Marks a tile dimension as unset; the view's own width or height is used instead.
	 */
	private static final int EMPTY = -1;

	/**
	 * load is not called here, so no background bitmap is set and nothing is tiled.
	 */
	public SmartListView(Context context) {
		super(context);
	}
	
	public SmartListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		load(context, attrs, 0);
	}

	public SmartListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		load(context, attrs, defStyle);
	}
	
    // ********************************************************************
    //  リソース設定
    // ********************************************************************
	private void load (Context context, AttributeSet attrs, int defStyle) 
    {
		TypedArray a = context.obtainStyledAttributes(
				attrs, R.styleable.SmartListView, defStyle, 0);
		Resources resources = getResources();
		// Attributes are read by index in the styleable array; an absent dimension yields EMPTY.
		final int w = a.getDimensionPixelSize(1, EMPTY);
		final int h = a.getDimensionPixelSize(2, EMPTY);
		mItemMinWidth = w;
		mItemMinHeight = h;

		int resid = a.getResourceId(0, 0);
		final Bitmap shelfBackground = BitmapFactory.decodeResource(resources, resid);
		// With no decodable resource the field stays null and dispatchDraw skips the background.
		if (shelfBackground != null) {
			mItemBackground = shelfBackground;
		}
		a.recycle();
	}

    // ********************************************************************
    //  背景の画像リソースを描画する。
    // ********************************************************************
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		if (mItemBackground != null) {
			// 先頭の子Viewの位置から背景を描画する。
			int top = 0;
            int count = getChildCount();
			if (count > 0) {
				// The first child's top can be negative while scrolled, e.g. top -30 with
				// 100-pixel tiles draws rows of tiles at -30, 70, 170 and so on.
				top = getChildAt(0).getTop();
			}
			
			final int w = getWidth();
			final int h = getHeight();

            // With unset sizes the tile fills the whole view, giving a single tile.
            final int minWidth =
                    (((mItemMinWidth == EMPTY) ? w : mItemMinWidth));
            final int minHeight =
                    (((mItemMinHeight == EMPTY) ? h : mItemMinHeight));
			// A scaled copy is created on every draw pass.
			final Bitmap b = Bitmap.createScaledBitmap(
					mItemBackground, minWidth, minHeight, true);
            final int itemMinWidth = b.getWidth();
            final int itemMinHeight = b.getHeight();

            for (int x = 0; x < w; x += itemMinWidth) {
                for (int y = top; y < h; y += itemMinHeight) {
					canvas.drawBitmap(b, x, y, null);
				}
			}
		}
		// Called after the tiles so the rows paint over the background.
		super.dispatchDraw(canvas);
	}
	
    // ********************************************************************
	public int getItemMinWidth() {
		return mItemMinWidth;
	}
	
	public void setItemMinWidth(int mItemMinWidth) {
		// The new size applies from the next draw; these setters do not request one.
		this.mItemMinWidth = mItemMinWidth;
	}

	public int getItemMinHeight() {
		return mItemMinHeight;
	}

	public void setItemMinHeight(int mItemMinHeight) {
		this.mItemMinHeight = mItemMinHeight;
	}
}
