/*
 * Lets the user browse cloud folders for a selection. Unlike the other cloud lists, it uses a
 * fixed title string and exits the whole activity on back. onCreateView stores the "Folders" list
 * from the arguments, and onActivityCreated shows it with one name per row. A tap takes the
 * CloudManager from the arguments and runs OpenCloudDataListAsyncTask on the folder. That task
 * replaces the folder-selection container, not the tab content.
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

import java.util.ArrayList;

public class CloudFolderListFragment extends CloudListFragmentBase {

	/**
	 * Overrides the base behaviour, which would return to the parent fragment inside the tab
	 * content, and finishes the activity instead.
	 */
	@Override
	public void onBackPressed() {
		getActivity().finish();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		// The title comes from a string resource and not from the arguments, so no selected name
		// needs to be passed in.
		setSelectedItemName(getString(R.string.SelectFolder));
		setCloudDatas((ArrayList<CloudData>)bundle.getSerializable("Folders"));
		View view = inflater.inflate(R.layout.custom_list, container, false);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CloudLibraryAdapter adapter = new CloudLibraryAdapter(getActivity(),
				R.layout.cloud_folder_row, getCloudDatas());
		setListAdapter(adapter);
	}
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The list is re-sorted in place before indexing, which keeps it consistent with the rows
		// the adapter shows.
		CloudData folder = getCloudDatas().get(position);

		Bundle bundle = getArguments();
		CloudManager cloudManager = (CloudManager)bundle.getSerializable("CloudManager");

		OpenCloudDataListAsyncTask task = new OpenCloudDataListAsyncTask(this);
		// The next folder level replaces the folder-selection container and not the tab content.
		task.setReplaceTargetId(R.id.cloud_select_sugarsyncfolder_container_type);
		task.setCloudManager(cloudManager);
		task.execute(folder);
	}

	public class CloudLibraryAdapter extends ArrayAdapter<CloudData> {

		public CloudLibraryAdapter(Context context, int resource,
				ArrayList<CloudData> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// A fresh row is inflated for each position, and it shows only the folder name.
			View view = inflater.inflate(R.layout.cloud_folder_row, parent, false);
			CloudData folder = getItem(position);

			TextView title = (TextView)view.findViewById(R.id.custom_row_text1);

			title.setText(folder.getName());

			return view;
		}

	};

}
