/*
 * Loads the child list of one cloud item in the background and shows it in a new list fragment.
 * doInBackground uses the item's type to pick the progress title, the fragment class and the
 * bundle key for the list. It then logs in, fetches the children and puts the item name, the list
 * and the manager into the new fragment's arguments. SugarSync root and folder items are shown
 * through a back-stacked transaction that removes the current fragment. Deeper levels are handed
 * to SmartFragmentHelper on the UI thread, and a Raku2Exception is turned into an alert message.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belnonex.pfu.raku2library.rack2s.activity.CloudBinderListFragment;
import com.belnonex.pfu.raku2library.rack2s.activity.CloudCabinetListFragment;
import com.belnonex.pfu.raku2library.rack2s.activity.CloudFolderListFragment;
import com.belnonex.pfu.raku2library.rack2s.activity.CloudLibraryListFragment;
import com.belnonex.pfu.raku2library.rack2s.activity.CloudListFragmentBase;
import com.belnonex.pfu.raku2library.rack2s.activity.CloudStorageListFragment;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.activity.SmartFragmentHelper;
import com.belnonex.pfu.raku2library.rack2s.cloud.CloudData;
import com.belnonex.pfu.raku2library.rack2s.cloud.CloudManager;
import com.belnonex.pfu.raku2library.rack2s.cloud.DialogUtil;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;

import java.util.ArrayList;

public class OpenCloudDataListAsyncTask extends CustomAsyncTaskForCloud<CloudData, Integer, Void> {

    /**
     * The item passed as the first parameter, stored at the start of doInBackground.
     */
    CloudData _cloudData;
    /**
     * Children returned by getCloudDatas for _cloudData, also stored in the new fragment's bundle.
     */
    ArrayList<CloudData> _cloudDatas;
    /**
     * Container id override, where 0 means none was set.
     */
    int _targetId = 0;

    public OpenCloudDataListAsyncTask(Fragment parent) {
        super(parent);
    }

    public OpenCloudDataListAsyncTask(FragmentActivity context) {
        super(context);
    }

    /**
     * Set this before the task runs, because the value is read during doInBackground and again in
     * the posted UI runnable.
     */
    public void setReplaceTargetId(int targetId){
        _targetId = targetId;
    }

    protected int getReplaceTargetId(){
        // With _targetId left at 0, the parent fragment's own container id is used, so the new
        // list lands where the parent sits.
        return _targetId == 0 ? getFragment().getId() : _targetId;
    }

    @Override
    protected Void doInBackground(CloudData... params) {

        try {
            // Only the first parameter is used, and any others are ignored.
            _cloudData = params[0];
            final int progressTitleId;
            Class<? extends Fragment> fragmentClass;
            String keyName;

            //現在のフォルダーのタイプから、表示するリストを決める
            switch (_cloudData.getType()) {
                // Each type opens the level below it: root to folders, folder to storages, storage
                // to libraries, library to cabinets and cabinet to binders.
                case SUGARSYNC_ROOT:
                    progressTitleId = R.string.Authenticating;
                    fragmentClass = CloudFolderListFragment.class;
                    keyName = "Folders";
                    break;
                case SUGARSYNC_FOLDER:
                    progressTitleId = R.string.Downloading;
                    fragmentClass = CloudStorageListFragment.class;
                    keyName = "Storages";
                    break;
                case STORAGE:
                    progressTitleId = R.string.DownloadLibrary;
                    fragmentClass = CloudLibraryListFragment.class;
                    keyName = "Libraries";
                    break;
                case LIBRARY:
                    progressTitleId = R.string.DownloadCabinet;
                    fragmentClass = CloudCabinetListFragment.class;
                    keyName = "Cabinets";
                    break;
                case CABINET:
                    progressTitleId = R.string.DownloadBinder;
                    fragmentClass = CloudBinderListFragment.class;
                    keyName = "Binders";
                    break;
                case BINDER:
                default:
                    // This is not a Raku2Exception, so the handler below does not catch it and it
                    // leaves doInBackground.
                    throw new UnsupportedOperationException();
            }

            //経過ダイアログ表示
            showProgressDialog(
                    0,
                    getString(progressTitleId),
                    _cloudData.getName(),
                    false);

            //フォルダ一覧を取得
            CloudManager cloudManager = getCloudManager();
            // If Login or getCloudDatas throws a Raku2Exception, no fragment is built and the
            // catch below shows an alert instead.
            cloudManager.Login();

            _cloudDatas = cloudManager.getCloudDatas(_cloudData);

            final Fragment cloudDataListFragment = createFragment(fragmentClass);

            //Bundle
            Bundle args = new Bundle();
            args.putString("SelectedItemName", _cloudData.getName()); // 選択したフォルダー名を設定する
            // The key follows the switch above, so for a LIBRARY item the cabinet list is stored
            // under "Cabinets".
            args.putSerializable(keyName, _cloudDatas); // フォルダーのList<CloudData> を設定する
            // The manager goes into the bundle too, so it travels to the new fragment with the
            // list.
            args.putSerializable("CloudManager", cloudManager);  // CloudManagerを設定する
            cloudDataListFragment.setArguments(args);  // bundleをfragment内に設定する

            // Only exceptions thrown directly in this block are caught here, while the runnable
            // posted below runs later outside this try.
            try {
                switch (_cloudData.getType()) {
                    case SUGARSYNC_ROOT:
                    case SUGARSYNC_FOLDER:
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();
                        // A task created from an activity has no parent fragment, so nothing is
                        // removed or put on the back stack.
                        if (getFragment() != null) {
                            // The back stack entry is named after the type, for example
                            // SUGARSYNC_ROOT, and popping it re-adds the removed fragment and
                            // removes the added one.
                            transaction.addToBackStack(_cloudData.getType().toString());
                            transaction.remove(getFragment());
                        }
                        transaction.add(getReplaceTargetId(), cloudDataListFragment);
                        transaction.commit();
                        break;
                    case STORAGE:
                    case LIBRARY:
                    case CABINET:
                    case BINDER:
                    default:
                        // The work is posted to the UI thread, and doInBackground returns without
                        // waiting for it.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int containerId = getReplaceTargetId();
                                String fragmentTag = getFragment() != null ? getFragment().getTag() : null;
                                // Only CloudListFragmentBase subclasses are told about the
                                // fragment they were opened from.
                                if (cloudDataListFragment instanceof CloudListFragmentBase) {
                                    ((CloudListFragmentBase)cloudDataListFragment).setParent(getFragment());
                                }
                                SmartFragmentHelper.onReplaceTabContent(getActivity(), containerId, fragmentTag, cloudDataListFragment);
                            }
                        });
                        break;
                }

            } catch (IllegalStateException ex) {
                // A failed transaction is only logged, so the current list stays on screen.
                ex.printStackTrace();
            }
        } catch (Raku2Exception raku2ex) {
            final int errorMessageId;

            // NETWORK_ERROR gets the generic unknown-error text, while CLOUD_UNAVAILABLE_ERROR
            // gets the internet-problem text. Unlisted codes share the access-error text with
            // CLOUD_DATA_NOT_EXIST.
            switch (raku2ex.getErrorCode()) {
                case NETWORK_ERROR:
                    errorMessageId = R.string.UnknownErrorMsgFormat;
                    break;
                case CLOUD_AUTHENTICATION_ERROR:
                    errorMessageId = R.string.LoginErrorMessage;
                    break;
                case CLOUD_UNAVAILABLE_ERROR:
                    errorMessageId = R.string.InternetProblemMsgFormat;
                    break;
                case CLOUD_DATA_NOT_EXIST:
                    errorMessageId = R.string.AccessErrorMessageFormat;
                    break;
                case EXCEEDED_MAX_SIZE:
                    errorMessageId = R.string.DeviceSizeErrorMsg;
                    break;
                default:
                    errorMessageId = R.string.AccessErrorMessageFormat;
                    break;
            }

            // The alert has no title and a single OK button.
            DialogUtil.showAlertDialog(
                    getActivity(),
                    null,
                    getString(errorMessageId),
                    getString(R.string.OKAnswer));
            raku2ex.printStackTrace();
        }
        // The result type is Void, so the result is null on success and on a handled error.
        return null;
    }
}
