/*
 * Lists the cloud binders passed in the fragment's arguments and opens the one that is tapped.
 * onCreateView stores the title and the "Binders" list in the base class. onActivityCreated then
 * wraps that list in an adapter that draws a name, a formatted update time and an encryption
 * marker for each row. A tap takes the CloudManager from the same arguments and runs
 * OpenCloudBinderAsyncTask on the chosen binder. The arguments bundle must therefore be set before
 * the view is created.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.pfu.raku2library.rack2s.adapter.OpenCloudBinderAsyncTask;
import com.belnonex.pfu.raku2library.rack2s.cloud.Binder;
import com.belnonex.pfu.raku2library.rack2s.cloud.CloudData;
import com.belnonex.pfu.raku2library.rack2s.cloud.CloudManager;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import java.util.ArrayList;

public class CloudBinderListFragment extends CloudListFragmentBase {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		setSelectedItemName(bundle.getString("SelectedItemName"));
		// This is an unchecked cast: the serialized value must be a list of CloudData.
		setCloudDatas((ArrayList<CloudData>)bundle.getSerializable("Binders"));
		View view = inflater.inflate(R.layout.custom_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is given the list that getCloudDatas has just sorted, so the row order
		// matches the order of the stored list.
		CloudLibraryAdapter adapter = new CloudLibraryAdapter(getActivity(),
				R.layout.cloud_binder_row, getCloudDatas());
		setListAdapter(adapter);
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		// getCloudDatas sorts the shared list again in place before returning it, so the position
		// still indexes the same entry the adapter shows.
		CloudData binder = getCloudDatas().get(position);

		Bundle bundle = getArguments();
		CloudManager cloudManager = (CloudManager)bundle.getSerializable("CloudManager");

		OpenCloudBinderAsyncTask task = new OpenCloudBinderAsyncTask(this);
		task.setCloudManager(cloudManager);
		task.execute(binder);
	}

	public class CloudLibraryAdapter extends ArrayAdapter<CloudData> {

		public CloudLibraryAdapter(Context context, int resource,
				ArrayList<CloudData> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// A new row is inflated on every call and convertView is never reused, so no state
			// carries over from an earlier row.
			View view = inflater.inflate(R.layout.cloud_binder_row, parent, false);
			// Every entry must really be a Binder, because the encryption flag is only read
			// through that type.
			Binder binder = (Binder)getItem(position);

			TextView title = (TextView)view.findViewById(R.id.custom_row_text1);
			TextView lastModifyDate = (TextView)view.findViewById(R.id.custom_row_text2);

			title.setText(binder.getName());
			lastModifyDate.setText(
					CommonUtil.getFormatDate(getContext(), binder.getUpdTm()) + " " + getString(R.string.Updated));

			// Because each row is freshly inflated, the lock image only needs to be made visible
			// for encrypted binders and never needs hiding.
			if (binder.isEncrypted()) {
				ImageView enc_img = (ImageView)view.findViewById(R.id.custom_row_image2);
				enc_img.setVisibility(View.VISIBLE);
			}

			return view;
		}

	};

}
