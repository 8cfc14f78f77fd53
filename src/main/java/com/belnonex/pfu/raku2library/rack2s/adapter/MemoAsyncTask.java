/*
 * Loads or deletes memos in the background and turns memo records into list items. doInBackground
 * acts on mAction. Delete removes the memos behind the given items and returns those items, and
 * Refresh applies a sort key and returns the rebuilt list. toList and toItem are static and fetch
 * the accessor themselves, so they need only a context.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.content.Context;

import com.belnonex.pfu.raku2library.rack2s.accessor.MemoAccessor;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartAsyncTaskArgs;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItem;
import com.belnonex.pfu.raku2library.rack2s.bean.db.MemoInfo;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * メモ一覧取得用の非同期処理クラス
 *
 */
public class MemoAsyncTask extends AbstractAsyncTask {

    private MemoAccessor mAccessor;

    protected MemoAsyncTask(Context context) {
        super(context);
        mAccessor = MemoAccessor.getInstance(mContext);
    }

    @Override
    protected void doInBackground(SmartAsyncTaskArgs taskArgs, SmartAsyncTaskArgs<SmartListItem> result)
            throws Raku2Exception {
        switch (mAction) {
        case Delete:
            // The result carries the same items that were passed in for deletion.
            ArrayList<SmartListItem> deleted = taskArgs.getParams();
            mAccessor.deleteMemos(getItemIds(deleted));
            result.addParams(deleted);
            break;
        case Refresh:
            // Example: params [null] give sort key 0 and params [2] give 2; the key is set on the
            // accessor before getMemoList is called.
            int sortKey = taskArgs.getParams().get(0) == null ? 0 :
                (Integer)taskArgs.getParams().get(0);

            mAccessor.setMemoSortKey(sortKey);

            List<MemoInfo> source = mAccessor.getMemoList();
            result.addParams(toList(mContext, source));
            break;
        default:
            break;
        }
    }

    /**
     * 各メモ情報の文字列をリストアイテムの文字列に設定する。
     *
     * @param context 取得したコンテキスト
     * @param source メモ情報リスト
     * @return メモアイテムのリスト
     */
    public static List<SmartListItem> toList(Context context, List<MemoInfo> source) {
        List<SmartListItem> results = new ArrayList<SmartListItem>();
        MemoAccessor accessor = MemoAccessor.getInstance(context);

        for (MemoInfo info : source) {
            // 作成日時と更新日時が同じ場合は表示しない。
            if (info.getCreateDateTimeToLong() != info.getUpdateDateTimeToLong()) {
                String memoRootPath = accessor.getMemoFilePath(info.getMemoId());
                SmartListItem row = toItem(context, info, memoRootPath);
                results.add(row);
            }
        }
        return results;
    }

    /**
     * メモ情報の文字列をリストアイテムの文字列に設定する。
     *
     * @param context コンテキスト
     * @param info メモ情報
     * @param memoRootPath メモルートパス
     * @return メモアイテム
     */
    public static SmartListItem toItem(Context context, MemoInfo info, String memoRootPath) {
        SmartListItem row = new SmartListItem();
        row.setId(info.getMemoId());
        row.setTitle(info.getMemoTitle());

        // メモの種別
        int type = info.getMemoType();

        // サムネイルの設定
        String thumbnailPath = memoRootPath + info.getMemoId() + ".jpg";
        String thumbnailPath_chg =
                CommonUtil.chgExtCloseFile(context, thumbnailPath);
        if (new File(thumbnailPath_chg).exists()) {
            row.setThumbnailPath(thumbnailPath_chg);
        } else {
            row.setThumbnailResource(getDisableThumbnail(type));
        }

        // 更新日時の設定
        Date update = info.getUpdateDateTime();
        // A null update time yields empty date text before the updated label is joined on with a
        // space.
        String dateText = update != null ? CommonUtil.getFormatDate(context, update) : "";
        CharSequence updated = context.getResources()
                .getText(R.string.Updated);
        String timespan = CommonUtil.concat(" ", new CharSequence[]{dateText, updated});
        row.setState(timespan);

        // The MemoInfo itself travels with the row as its tag.
        row.setTag(info);

        return row;
    }

    // 無効サムネイルを取得
    private static int getDisableThumbnail(int type) {
        int resId;
        switch (type) {
        // Type 2 maps to the PDF disabled image and 3 to the JPG one; every other type, 0
        // included, shows the no-image drawable.
        case 2:
            resId = R.drawable.thumbnail_pdf_disable;
            break;
        case 3:
            resId = R.drawable.thumbnail_jpg_disable;
            break;
        default:
            resId = R.drawable.thumbnail_no_image;
            break;
        }
        return resId;
    }
}
