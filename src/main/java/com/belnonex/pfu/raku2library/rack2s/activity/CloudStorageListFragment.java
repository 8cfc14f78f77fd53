/*
 * Shows a list of cloud storage entries passed in through the fragment arguments and returns the
 * tapped entry to the activity that started the host. onCreateView reads "SelectedItemName" and
 * the serialized "Storages" list into the base class. onActivityCreated wraps that list in an
 * adapter. onListItemClick packs the folder path, mail address and shared folder into a result
 * intent and finishes the host activity. The arguments must be set before the fragment is shown,
 * because onCreateView reads them without a null check.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.pfu.raku2library.rack2s.cloud.CloudData;

import java.util.ArrayList;

public class CloudStorageListFragment extends CloudListFragmentBase {

    public CloudStorageListFragment() {
    }

    /**
     * KeyEvent.KEYCODE_BACKキー押下時にfragmentの表示を消す
     */
    @Override
    public void onBackPressed() {
        // Pops the back stack instead of finishing the activity, so the screen shown before this
        // fragment comes back.
        getFragmentManager().popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        setSelectedItemName(args.getString("SelectedItemName"));
        // The cast is unchecked, so the caller must store an ArrayList of CloudData under
        // "Storages".
        setCloudDatas((ArrayList<CloudData>) args.getSerializable("Storages"));
        return inflater.inflate(R.layout.custom_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getCloudDatas already holds the list read from the
        // arguments.
        setListAdapter(new CloudLibraryAdapter(getActivity(), R.layout.cloud_storage_row, getCloudDatas()));
    }

    @Override
    public void onListItemClick(ListView parent, View view, int position, long id) {
        CloudData storage = getCloudDatas().get(position);

        Intent result = new Intent();
        Bundle uiParameters = new Bundle();
        // The storage name gets a leading slash, so a storage named "Docs" is returned as "/Docs".
        uiParameters.putString("FolderName", "/" + storage.getName());
        uiParameters.putString("GuestMailAddress", storage.getParameter("primaryEmailAddress"));
        uiParameters.putString("GuestUrl", storage.getParameter("sharedFolder"));
        result.putExtras(uiParameters);
        getActivity().setResult(Activity.RESULT_OK, result);
        // Finishing the activity delivers the result to whoever started it for a result.
        getActivity().finish();
    }

    public class CloudLibraryAdapter extends ArrayAdapter<CloudData> {

        public CloudLibraryAdapter(Context context, int resource, ArrayList<CloudData> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 指定した番号の行を生成
            View view = LayoutInflater.from(getContext()).inflate(R.layout.cloud_storage_row, parent, false);
            CloudData storage = getItem(position); // storageData
            TextView custom_row_text1 = (TextView) view.findViewById(R.id.custom_row_text1);
            TextView custom_row_text2 = (TextView) view.findViewById(R.id.custom_row_text2);

            // クラウド館の名称をセット
            custom_row_text1.setText(storage.getName());
            // メールアドレスセット
            String primaryEmailAddress = storage.getParameter("primaryEmailAddress");
            if (primaryEmailAddress != null) {
                custom_row_text2.setText(primaryEmailAddress);
            } else {
                // Rows with no primaryEmailAddress parameter hide the second line instead of
                // showing empty text.
                custom_row_text2.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
