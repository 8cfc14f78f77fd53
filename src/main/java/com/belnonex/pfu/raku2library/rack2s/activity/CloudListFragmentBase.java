/*
 * Shared base for the cloud list fragments. It holds each fragment's list of cloud entries and its
 * title, and it links each fragment to a parent fragment to form a navigation chain. getRoot
 * follows that chain up to the first fragment that has no parent. onResume shows up navigation,
 * the title and a grey list background. The home button or back replaces the tab content with the
 * parent fragment.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.belnonex.pfu.raku2library.rack2s.cloud.CloudData;
import com.belnonex.pfu.raku2library.rack2s.cloud.CloudUtil;
import com.belnonex.pfu.raku2library.rack2s.definition.ISmartPath;
import com.belnonex.pfu.raku2library.rack2s.util.BuildExt;
import com.belnonex.pfu.raku2library.rack2s.util.ListFragment;

import java.util.ArrayList;

public class CloudListFragmentBase extends ListFragment
										implements ISmartPath {
	private ArrayList<CloudData> _cloudDatas;
	private String _selectedItemName;

	private Fragment mParent;

	public void setParent(Fragment parent) {
		mParent = parent;
	}

	@Override
	public Fragment getParent() {
		return mParent;
	}

	@Override
	public Fragment getRoot() {
		// The parent must implement ISmartPath, because the cast is made before the null test.
		ISmartPath parent = (ISmartPath) getParent();
		if (parent != null) {
			return parent.getRoot();
		}
		return this;
	}

	protected void setSelectedItemName(String selectedItemName) {
		_selectedItemName = selectedItemName;
	}
	protected String getSelectedItemName() {
		return _selectedItemName;
	}

	protected void setCloudDatas(ArrayList<CloudData> cloudDatas) {
		_cloudDatas = cloudDatas;
	}
	protected ArrayList<CloudData> getCloudDatas() {
		// CloudDataのソート
		CloudUtil.sort(_cloudDatas);
		return _cloudDatas;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Enables the options menu, so that the home button reaches onOptionsItemSelected.
		super.onCreate(savedInstanceState);

		//メニュー項目を生成するメソッドを起動させる
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title and the custom info are set on each resume, so returning to this fragment
		// restores its own heading.
		BuildExt.setDisplayHomeAsUpEnabled(getActivity(), true);
		BuildExt.setCustomInfo(getActivity(), getSelectedItemName());
		BuildExt.setTitle(getActivity(), getSelectedItemName());

		getListView().setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
	}
	public void onBackPressed() {
		// Swaps the tab content back to the parent fragment, identified by this fragment's tag.
		SmartFragmentHelper.onReplaceTabContent(
								getActivity(), android.R.id.tabcontent, getTag(), getParent());
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button behaves the same as back.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
