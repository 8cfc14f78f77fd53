/*
 * Binds memo entries to list rows. The constructor reads row height and thumbnail box size from
 * dimension resources. initSmartListItem sizes and configures a fresh row view, and
 * setSmartListItem fills it with a thumbnail, title and state text for each item. The thumbnail
 * comes from a decoded file when possible, otherwise from a resource.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItem;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItemView;
import com.belnonex.pfu.raku2library.rack2s.definition.ListType;
import com.belnonex.pfu.raku2library.rack2s.util.UIHelper;

/**
 * メモリスト用のアダプタクラス
 */
public class MemoArrayAdapter extends AbstractArrayAdapter {

    private int mContentWidth;
    private int mContentHeight;
    private int mMargin;

    public MemoArrayAdapter(Context context) {
        super(context);
        // mListItemHeight is inherited; each dimension is truncated to whole pixels by the int
        // cast.
        mListItemHeight =
                (int)mResource.getDimension(R.dimen.smart_list_item_height);
        mContentWidth =
                (int)mResource.getDimension(R.dimen.smart_list_thumbnail_background_width);
        mContentHeight =
                (int)mResource.getDimension(R.dimen.smart_list_thumbnail_background_height);
        mMargin =
                (int)mResource.getDimension(R.dimen.smart_list_thumbnail_content_margin_left);
    }

    @Override
    public ListType getListType() {
        return ListType.Memo;
    }

    /**
     * アイテム初期化
     *
     * @param itemView アイテムビュー
     */
    @Override
    public void initSmartListItem(View itemView) {
        // アイテムの設定
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, mListItemHeight);
        itemView.setLayoutParams(params);

        // The row's tag must already hold its SmartListItemView holder.
        SmartListItemView holder = (SmartListItemView)itemView.getTag();
        // Memo rows hide the secondary state area and show only the title and state lines.
        holder.getSecondaryStateContainer()
                .setVisibility(View.GONE);
        holder.getTitle().setVisibility(View.VISIBLE);
        holder.getState().setVisibility(View.VISIBLE);

        // Middle ellipsis keeps both the start and the end of a long title visible.
        holder.getTitle().setEllipsize(TextUtils.TruncateAt.MIDDLE);

        // サムネイルサイズの設定
        RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams)holder
                .getThumb().getLayoutParams();
        thumbParams.width = mContentWidth;
        thumbParams.height = mContentHeight;
        // The same margin value is applied on all four sides.
        thumbParams.setMargins(mMargin, mMargin, mMargin, mMargin);
        holder.getThumb().setLayoutParams(thumbParams);
    }

    /**
     * アイテムのデータをリストアイテムに設定する。
     * @param holder 　ホルダー
     * @param data アイテムデータ
     */
    @Override
    public void setSmartListItem(SmartListItemView holder, SmartListItem data) {
        // サムネイルの設定
        String cachePath = data.getThumbnailPath();
        // decodeFile returns null when the file cannot be decoded, which sends the item to the
        // resource fallbacks.
        Bitmap thumb = BitmapFactory.decodeFile(cachePath);
        if (thumb != null) {
            // MATRIX scaling is needed for the image matrix below to take effect; the matrix fits
            // the bitmap into the thumbnail box using the orientation read for the file.
            holder.getThumb().setScaleType(ImageView.ScaleType.MATRIX);
            Point point = new Point(mContentWidth, mContentHeight);
            Matrix matrix = UIHelper.rotateMatrix(thumb, point,
                    UIHelper.getOrientation(mContext, cachePath));
            holder.getThumb().setImageMatrix(matrix);
            holder.getThumb().setImageBitmap(thumb);
        } else if (data.getThumbnailResId() != 0) {
            holder.getThumb().setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.getThumb().setImageResource(data.getThumbnailResId());
        } else {
            holder.getThumb().setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.getThumb().setImageResource(R.drawable.thumbnail_no_image);
        }
        // タイトルなどの設定
        holder.getTitle().setText(data.getTitle());
        holder.getState().setText(data.getState());
    }
}
