/*
 * Lets the user browse through a FilterAdapter, pick items, and save the choice as the filter path
 * before returning to MainActivity. The same fragment runs either as a dialog or embedded in
 * FilterActivity, chosen by FilterParams.IsDialogMode; Builder collects the params and open picks
 * the route. onActivityCreated builds the adapter from the params and wires it to the list, and
 * onResume reloads the current directory. The adapter's task callbacks hide the list while
 * loading, then refresh the title and back button. Back at the top level clears the filter and
 * closes; at a deeper level it steps up one level.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnonex.pfu.raku2library.rack2s.adapter.FilterAdapter;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartAsyncTaskArgs;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartInnerTitle;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListContentView;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItem;
import com.belnonex.pfu.raku2library.rack2s.definition.ISmartListAsyncTaskListener;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterFragment extends DialogFragment implements AdapterView.OnItemClickListener,
		ISmartListAsyncTaskListener<String, Void, SmartListItem> {
	/**
	 * Created once per instance and kept with it, since the instance is retained.
	 */
	private final View.OnClickListener mNegativeButtonListener = new NegativeButtonListener();
	private final View.OnClickListener mPositiveButtonListener = new PositiveButtonListener();
	private FilterParams mParams;
	private FilterAdapter mAdapter;
	private SmartListContentView mListContent;
	private SmartInnerTitle mTitle;

	public FilterFragment() {
		super();
		// Retained across configuration changes, so mParams and mAdapter persist and
		// onActivityCreated skips rebuilding the adapter.
		setRetainInstance(true);
	}

	/**
	 * @param params フィルター情報
	 */
	public void setParams(FilterParams params) {
		// Must be called before onActivityCreated, which reads mParams without a null check;
		// instantiate does this.
		this.mParams = params;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.DialogFragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Drops the dialog title bar; the layout supplies its own title row through
		// SmartInnerTitle.
		setStyle(STYLE_NO_TITLE, getTheme());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createView(inflater, container);
	}

	/** 新規にViewの生成を行う */
	private View createView(LayoutInflater inflater, ViewGroup container) {
		final int layoutResId;
		layoutResId = R.layout.cabinet_filter;
		final View root = inflater.inflate(layoutResId, container, false);
		// The layout must contain views with android.R.id.title and android.R.id.content, and the
		// list content is placed into the latter.
		mTitle = new SmartInnerTitle(root.findViewById(android.R.id.title));
		mListContent = SmartListContentView.inflate(getActivity());

		setContentView(root, mListContent.getListContent());
		return root;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// In dialog mode, touching outside and cancelling cannot dismiss the dialog, so it closes
		// only through the back-key listener and the title buttons, which route through
		// onBackPressed or dismissFilter.
		if (mParams.IsDialogMode) {
			getDialog().setCanceledOnTouchOutside(false);
			getDialog().setCancelable(false);
			getDialog().setOnKeyListener(new OnBackKeyDownListener());
		}
		// Null only on first creation; a retained instance keeps its adapter and its current
		// level.
		if (mAdapter == null) {
			mAdapter = new FilterAdapter(this.getActivity(), R.layout.smart_content_item);
			mAdapter.setParams(mParams);
			mAdapter.setAsyncTaskListener(this);
		}
		// Rebound on every call because the list view is recreated with the view, while the
		// adapter is not.
		getListView().setEmptyView(mListContent.getStandardEmptyView());
		getListView().setOnItemClickListener(this);
		getListView().setAdapter(mAdapter);
		initTitle();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mAdapter != null) {
			// Reloads the directory the adapter is currently showing, which refreshes the list
			// each time the fragment comes back to the foreground.
			mAdapter.openDir(mAdapter.getStorageId(), mAdapter.getLibraryId());
		}
	}

	public ListView getListView() {
		return mListContent.getListView();
	}

	/**
	 * InnerTitleを取得する
	 * 
	 * @return InnerTitle
	 */
	public SmartInnerTitle getInnerTitle() {
		return mTitle;
	}

	/** Title ＆ FooterのViewを初期化する */
	private void initTitle() {
		// Title の表示
		getInnerTitle().setVisibility(View.VISIBLE);
		// Titleの戻るボタン
		getInnerTitle().setNegativeButton(getString(R.string.ReturnButtonTitle), mNegativeButtonListener);
		// Titleの決定ボタン
		getInnerTitle().setPositiveButton(getString(R.string.CloseButton), mPositiveButtonListener);
		// Titleの決定ボタンを有効
		getInnerTitle().getPositiveButton().setEnabled(true);
		// Titleの戻るボタンを有効
		getInnerTitle().getNegativeButton().setEnabled(true);

	}

	/**
	 * root の content 領域の中身を child に差し替える
	 */
	private void setContentView(View root, View child) {
		// Removes the placeholder children so the list content is the only child.
		final ViewGroup content = (ViewGroup) root.findViewById(android.R.id.content);
		content.removeAllViews();
		content.addView(child);
	}

	/**
	 * システムの戻ボタン 端末の戻ボタンとTitleの戻ボタンが押された時 トップページに移動する
	 */
	public void onBackPressed() {
		// At level 0 back means leave: filterBinders(true) saves an empty filter before closing.
		// At any deeper level the adapter moves up one level and the screen stays open.
		if (mAdapter.getLevel() == 0) {
			filterBinders(true);
			dismissFilter();
		} else {
			mAdapter.back();
		}
	}

	/**
	 * ダイアログ表示ならダイアログを、そうでなければActivityを閉じる
	 */
	private void dismissFilter() {
		if (mParams.IsDialogMode) {
			getDialog().dismiss();
		} else {
			getActivity().finish();
		}
	}

	/**
	 * フィルターリングする
	 */
	public void filterBinders(boolean all) {
		// With all set to true, the saved path is a null storage, a null library and an empty id
		// list, which clears the filter.
		String storageId = null;
		String libraryId = null;
		ArrayList<String> binderIds = new ArrayList<String>();
		if (!all) {
			storageId = mAdapter.getStorageId();
			libraryId = mAdapter.getLibraryId();
			binderIds = mAdapter.getSelectedIds();
		}
		FilterAdapter.saveFilterPath(getActivity(), storageId, libraryId, binderIds);
		// Every save ends by starting MainActivity on its first tab, whichever button or key
		// triggered it.
		Intent mainActivityIntent = new Intent(getActivity(), MainActivity.class);
		mainActivityIntent.putExtra("CurrentTabIndex", 0);
		getActivity().startActivity(mainActivityIntent);
	}

	private class NegativeButtonListener implements View.OnClickListener {
		/** 戻るボタンイベント */
		@Override
		public void onClick(View view) {
			// Mirrors onBackPressed so the title's back button and the device back key behave
			// alike.
			if (mAdapter.getLevel() == 0) {
				filterBinders(true);
				dismissFilter();
			} else {
				mAdapter.back();
			}
		}
	}

	private class PositiveButtonListener implements View.OnClickListener {
		/*
		 * (非 Javadoc)
		 * 
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View view) {
			// Saves the current location and selected ids, then closes the dialog or the activity.
			filterBinders(false);
			dismissFilter();
		}

	}

	/**
	 * Serializable so it can travel as an Intent extra to FilterActivity.
	 */
	public static class FilterParams implements Serializable {
		public static final String KEY_STORAGE = "com.belnonex.pfu.raku2library.rack2s.activiy.FilterParams.StorageId";
		public static final String KEY_LIBRARY = "com.belnonex.pfu.raku2library.rack2s.activiy.FilterParams.LibraryId";
		public static final String KEY_SELECTED = "com.belnonex.pfu.raku2library.rack2s.activiy.FilterParams.Selected";
		public static final int CHOICE_MODE_SINGLE = 0x00000001;
		public static final int CHOICE_MODE_MULTIPLE = 0x00000002;
		private static final long serialVersionUID = 4349036883535693944L;
		public boolean IsDialogMode;
		public String StorageId;
		public String LibraryId;
		public String[] Selected;
		/**
		 * Defaults to single choice; Builder.setChoiceMode replaces it.
		 */
		public int ChoiceMode = CHOICE_MODE_SINGLE;

		/**
		 * [機 能] コンストラクタ<br>
		 */
		public FilterParams() {
			super();
		}

	}

	/**
	 * Fills one FilterParams and opens the filter with it; only setShowsDialog returns the builder
	 * for chaining.
	 */
	public static class Builder {
		private FragmentActivity mParent;
		private FilterParams mParams;

		/**
		 * 
		 * @param context
		 *            必須
		 */
		public Builder(FragmentActivity context) {
			mParent = context;
			mParams = new FilterParams();
		}

		/**
		 * @param showsDialog ダイアログで表示するか
		 * @return this
		 */
		public Builder setShowsDialog(boolean showsDialog) {
			mParams.IsDialogMode = showsDialog;
			return this;
		}

		/**
		 * [機 能] FilterFragmentをshow()する<br>
		 */
		public void show() {
			open(mParent, mParams);
		}

		/**
		 * 初期ファイルパスを指定する
		 * 
		 * @param storageId
		 * @param libraryId
		 */
		public void setPath(String storageId, String libraryId) {
			mParams.StorageId = storageId;
			mParams.LibraryId = libraryId;
		}

		/**
		 * 選択済のアイテムを設定する
		 * 
		 * @param selectedIds
		 */
		public void setSelectedItems(String... selectedIds) {
			mParams.Selected = selectedIds;
		}

		/**
		 * 選択モードを設定する
		 * 
		 * @param choiceMode
		 *            選択モード
		 */
		public void setChoiceMode(int choiceMode) {
			mParams.ChoiceMode = choiceMode;
		}

	}

	/**
	 * FilterFragmentを生成し、パラメタを設定する
	 */
	public static FilterFragment instantiate(Context context, FilterParams params) {
		FilterFragment filter = (FilterFragment) Fragment.instantiate(context, FilterFragment.class.getName());
		filter.setParams(params);
		return filter;
	}

	/**
	 * ダイアログ表示ならダイアログで、そうでなければFilterActivityで開く
	 */
	private static void open(FragmentActivity context, FilterParams params) {
		final FragmentManager manager;
		if (params.IsDialogMode) {
			FilterFragment filter = instantiate(context, params);
			manager = context.getSupportFragmentManager();
			// The tag comes from the current time, so each shown dialog gets its own tag instead
			// of reusing an earlier one.
			filter.show(manager, String.valueOf(System.currentTimeMillis()));
		} else {
			FilterActivity.open(context, params);
		}
	}

	/**
	 * @return large_layout リソースの値
	 */
	public static boolean isLargeLayout(Context context) {
		return context.getResources().getBoolean(R.bool.large_layout);
	}

	/* (非 Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks that arrive before the adapter exists are ignored.
		if (mAdapter != null) {
			mAdapter.onItemClick(view, position);
		}
	}

	@Override
	public void onPreExecute() {
		mListContent.setListShown(false);
	}

	@Override
	public void onExecuted(SmartAsyncTaskArgs<String> e) {
	}

	@Override
	public void onProgressUpdate(Void values) {
	}

	@Override
	public void onPostExecute(SmartAsyncTaskArgs<SmartListItem> e) {
		mAdapter.notifyDataSetChanged();
		// At level 0 the negative button reads All, since pressing it there clears the filter; at
		// deeper levels it reads Return.
		boolean isBackable = mAdapter.getLevel() != 0;
		int titleRes = isBackable ? R.string.ReturnButtonTitle : R.string.All;
		getInnerTitle().getNegativeButton().setText(titleRes);
		String title = mAdapter.getTitle();
		getInnerTitle().setTitle(title);
		mListContent.setListShown(true);
	}

	private class OnBackKeyDownListener implements DialogInterface.OnKeyListener {
		/* (非 Javadoc)
		 * @see android.content.DialogInterface.OnKeyListener#onKey(android.content.DialogInterface, int, android.view.KeyEvent)
		 */
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			final boolean result;
			// Handles only the first down event of the back key, ignoring repeats and the up
			// event, and consumes it; other keys return false and get the dialog's default
			// handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				onBackPressed();
				result = true;
			} else {
				result = false;
			}
			return result;
		}
	}

}
