/*
 * Lists the cloud cabinets passed in the fragment's arguments and drills into the one that is
 * tapped. onCreateView stores the title and the "Cabinets" list in the base class.
 * onActivityCreated shows that list with a row for each cabinet giving its name and formatted
 * update time. A tap takes the CloudManager from the arguments and runs OpenCloudDataListAsyncTask
 * on the cabinet, which is set to replace the tab content area with the next level's list.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.pfu.raku2library.rack2s.adapter.OpenCloudDataListAsyncTask;
import com.belnonex.pfu.raku2library.rack2s.cloud.CloudData;
import com.belnonex.pfu.raku2library.rack2s.cloud.CloudManager;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import java.util.ArrayList;

public class CloudCabinetListFragment extends CloudListFragmentBase {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		setSelectedItemName(bundle.getString("SelectedItemName"));
		// This is an unchecked cast: the value stored under "Cabinets" must be a list of
		// CloudData.
		setCloudDatas((ArrayList<CloudData>)bundle.getSerializable("Cabinets"));
		View view = inflater.inflate(R.layout.custom_list, container, false);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CloudLibraryAdapter adapter = new CloudLibraryAdapter(getActivity(),
				R.layout.cloud_cabinet_row, getCloudDatas());
		setListAdapter(adapter);
	}
	public void onListItemClick(ListView l, View v, int position, long id) {
		// getCloudDatas sorts the shared list in place, so the position matches the adapter's
		// order.
		CloudData cabinet = getCloudDatas().get(position);

		Bundle bundle = getArguments();
		CloudManager cloudManager = (CloudManager)bundle.getSerializable("CloudManager");

		OpenCloudDataListAsyncTask task = new OpenCloudDataListAsyncTask(this);
		// The result is placed in the tab host's content area, which is the same container the
		// base class's back handling replaces.
		task.setReplaceTargetId(android.R.id.tabcontent);
		task.setCloudManager(cloudManager);
		task.execute(cabinet);

	}

	public class CloudLibraryAdapter extends ArrayAdapter<CloudData> {

		public CloudLibraryAdapter(Context context, int resource,
				ArrayList<CloudData> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// Each call inflates a new row and ignores convertView.
			View view = inflater.inflate(R.layout.cloud_cabinet_row, parent, false);
			CloudData cabinet = getItem(position);

			TextView title = (TextView)view.findViewById(R.id.custom_row_text1);
			TextView lastModifyDate = (TextView)view.findViewById(R.id.custom_row_text2);

			title.setText(cabinet.getName());
			lastModifyDate.setText(
					CommonUtil.getFormatDate(getContext(), cabinet.getUpdTm()) + " " + getString(R.string.Updated));

			return view;
		}

	};

}
