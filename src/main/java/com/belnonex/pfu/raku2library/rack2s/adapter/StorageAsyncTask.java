/*
 * Background work for the storage list, chosen by the action in the task arguments. Delete removes
 * each SmartListItem parameter through StorageAccessor and echoes it into the result. Refresh
 * loads the storage cloud list and turns each entry into a SmartListItemForCloud row carrying its
 * id, name, icon and source info. Any other action adds nothing to the result.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.content.Context;

import com.belnonex.pfu.raku2library.rack2s.accessor.StorageAccessor;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartAsyncTaskArgs;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItem;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItemForCloud;
import com.belnonex.pfu.raku2library.rack2s.bean.db.SyncSourceInfo;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;

import java.util.ArrayList;
import java.util.List;

public class StorageAsyncTask extends AbstractAsyncTask {
    /**
     * Static, so it is shared by all instances; each new task overwrites it with the instance for
     * its own context.
     */
    private static StorageAccessor mAccessor;
    protected StorageAsyncTask(Context context) {
        super(context);
        mAccessor = StorageAccessor.getInstance(context);
    }

    @Override
    protected void doInBackground(SmartAsyncTaskArgs taskArgs, SmartAsyncTaskArgs<SmartListItem> result) throws Raku2Exception {
        switch (taskArgs.getAction()) {
            case Delete:
                // Parameters that are not SmartListItem are skipped. The result lists only the
                // items whose delete call returned without throwing, because a Raku2Exception ends
                // the loop.
                for (Object item : taskArgs.getParams()) {
                    if (item instanceof SmartListItem) {
                        SmartListItem listItem = (SmartListItem) item;
                        mAccessor.deleteSyncSource(listItem.getId());
                        result.addParam(listItem);
                    }
                }
                break;
            case Refresh:
                List<SyncSourceInfo> clouds = mAccessor.getStorageCloudList();
                result.addParams(createSyncSourceList(clouds));
                break;
        }
    }

    private List<SmartListItem> createSyncSourceList(List<SyncSourceInfo> infos) {
        List<SmartListItem> result = new ArrayList<SmartListItem>();
        for (SyncSourceInfo info : infos) {
            SmartListItemForCloud row = new SmartListItemForCloud();
            row.setId(info.getSyncroSourceId());
            row.setTitle(info.getStorageName());
            // Class ids 1, 2 and 3 map to the ic_local_network, ic_dropbox and ic_sugarsync
            // drawables. Any other id leaves the row without a thumbnail resource.
            switch (info.getSyncroClassId()) {
                case 1:
                    row.setThumbnailResource(R.drawable.ic_local_network);
                    break;
                case 2:
                    row.setThumbnailResource(R.drawable.ic_dropbox);
                    break;
                case 3:
                    row.setThumbnailResource(R.drawable.ic_sugarsync);
                    break;
            }
            row.setSyncSourceInfo(info);
            result.add(row);
        }
        return result;
    }
}
