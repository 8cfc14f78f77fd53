/*
 * List adapter for storage rows: it reports ListType.Storage, gives each row a fixed height from
 * the smart_list_item_min_height dimension, hides the secondary state area, shows the title, and
 * leaves binding to the base class.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItem;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItemView;
import com.belnonex.pfu.raku2library.rack2s.definition.ListType;

public class StorageArrayAdapter extends AbstractArrayAdapter {

    public StorageArrayAdapter(Context context) {
        super(context);
        // The dimension is read once at construction and cast to int, so a fractional size is
        // truncated.
        mListItemHeight = (int) mResource.getDimension(R.dimen.smart_list_item_min_height);
    }

    @Override
    public ListType getListType() {
        return ListType.Storage;
    }

    @Override
    public void initSmartListItem(View row) {
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mListItemHeight));
        // The row's tag must already hold a SmartListItemView; the cast fails for any other tag.
        SmartListItemView holder = (SmartListItemView) row.getTag();
        holder.getSecondaryStateContainer().setVisibility(View.GONE);
        holder.getTitle().setVisibility(View.VISIBLE);
    }

    @Override
    public void setSmartListItem(SmartListItemView holder, SmartListItem data) {
        super.setSmartListItem(holder, data);
    }
}
