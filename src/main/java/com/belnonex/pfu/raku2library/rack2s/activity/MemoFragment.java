/*
 * Shows the memo list, lets the user sort, select, edit and delete memos, and opens a memo either
 * in the editor or, for PDF memos, in a viewer. Menu clicks and action-mode clicks both lead to
 * openMemoEditor or deleteSelected, and mListSortMode drives both the list order and the sort
 * icon. A MemoRegisterReceiver is registered only between onResume and onPause; its status
 * broadcasts toggle the activity's progress indicator and refresh the list. For PDFs sent to
 * another application, the file is first copied by PDFPreviewTask into a timestamped cache folder,
 * and the copy is what gets launched.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StatFs;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.belnonex.pfu.raku2library.rack2s.accessor.MemoAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.adapter.BinderActivityAdapter;
import com.belnonex.pfu.raku2library.rack2s.bean.PreferenceInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItem;
import com.belnonex.pfu.raku2library.rack2s.bean.db.MemoInfo;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition;
import com.belnonex.pfu.raku2library.rack2s.definition.ListType;
import com.belnonex.pfu.raku2library.rack2s.util.BuildExt;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MemoFragment extends AbstractListFragment implements MemoRegisterReceiver.Receiver {

    private String Tag = "MemoFragment";
    public MemoRegisterReceiver mReceiver;

    private PreferenceInfo mPreferenceInfo;




	@Override
	public ListType getListType() {
		return ListType.Memo;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.menu_activity_memo_list, menu);
	}

	@Override
	public boolean onCreateActionMenu(MenuInflater inflater, Menu menu) {
		
	    inflater.inflate(R.menu.content_activity_memo_list, menu);

	    MenuItem item;

        item = menu.findItem(R.id.menu_sort_time);
	    if(item != null) {
	    	item.setOnMenuItemClickListener(new onSortClick());
	    }
	    item = menu.findItem(R.id.menu_sort_title);
	    if(item != null) {
	    	item.setOnMenuItemClickListener(new onSortClick());
	    }
	    
	    return true;
	}
	
    /**
     * Returns false so the click is not consumed, letting the normal menu handling run after the
     * sort mode is stored.
     */
    private class onSortClick implements MenuItem.OnMenuItemClickListener {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			mListSortMode = menuIdToSortMode(item.getItemId());
			return false;
		}
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Edit always takes the first selected item; onPrepareActionMenu shows Edit only when
		// exactly one item is selected.
		switch (item.getItemId()) {
		case R.id.menu_add:
			openMemoEditor(null);
			break;
		case R.id.menu_select:
			switchActionMode();
			break;
		case R.id.menu_sort_time:
		case R.id.menu_sort_title:
			// Sorting leaves selection mode first, then refreshes the list so the new order takes
			// effect.
			finishActionMode();
			mListSortMode = menuIdToSortMode(item.getItemId());
			notifyDataSetChanged();
			break;
		case R.id.menu_edit:
			openMemoEditor(getSmartAdapter().getSelectedItems().get(0));
			break;
		case R.id.menu_delete:
			deleteSelected();
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created once and kept across configuration changes by setRetainInstance, so the same
		// receiver object is registered and unregistered each time.
		mReceiver = new MemoRegisterReceiver(this);
		setRetainInstance(true);
        mPreferenceInfo = PreferenceAccessor
                .getInstance(getActivity()).getInfo();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// Loads the stored sort key before the menu is rebuilt, so the sort icon matches it from
		// the start.
		mListSortMode = MemoAccessor.getMemoSortKey(getActivity());

		BuildExt.invalidateOptionsMenu(getActivity());
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		openMemoEditor(getSmartAdapter().getItem(position));

	}
	
	@Override
	public boolean onActionItemClicked(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_edit:
			openMemoEditor(getSmartAdapter().getSelectedItems().get(0));
			break;
		case R.id.menu_delete:
			deleteSelected();
			break;
		}
		
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		this.getListView().setBackgroundColor(this.getResources().getColor(android.R.color.darker_gray));
		
	}

	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// Registration is paired with the unregister in onPause; the refresh that follows picks up
		// memos added while the fragment was paused.
		getActivity().registerReceiver(mReceiver, MemoRegisterReceiver.getIntentFilter());
		
		notifyDataSetChanged();
		
	}
	
	@Override
	public void onPause() {
		
		super.onPause();

		getActivity().unregisterReceiver(mReceiver);
		
	}
	
	@Override
	public boolean onPrepareActionMenu(Menu menu) {
	    MenuItem itemSort = menu.findItem(R.id.menu_sort);
	    MenuItem itemSelect = menu.findItem(R.id.menu_select);
	    MenuItem itemEdit	= menu.findItem(R.id.menu_edit);
	    MenuItem itemDelete = menu.findItem(R.id.menu_delete);
	    
	    if(itemSort != null) {
	    	// The sort button takes the icon of whichever sort item matches the current mode, so
	    	// it shows the active order.
	    	Drawable icon = menu.findItem(sortModeToMenuId(mListSortMode)).getIcon();
	    	itemSort.setIcon(icon);

	    	itemSort.setVisible(getSmartAdapter().getCount() > 0);

	    }
	    if(itemSelect != null) {
	    	// Selection is offered only when the list has items and nothing is selected yet.
	    	itemSelect.setVisible(getSmartAdapter().getCount() > 0 && getSmartAdapter().getSelectedItemsCount() <= 0);
	    }
	    if(itemEdit != null) {
	    	itemEdit.setVisible(getSmartAdapter().getSelectedItemsCount() == 1);
	    }
	    if(itemDelete != null) {
	    	itemDelete.setVisible(getSmartAdapter().getSelectedItemsCount() >= 1);
	    }
	    
	    return true;
	}
	
	// Sort mode 0: by registration time, 1: by title
	private int sortModeToMenuId(int sortMode) {
		// Any unknown sort mode falls through default to the time item, so a valid menu id is
		// always returned.
		int menuId = 0;
		switch(sortMode) {
			default:
			case Definition.IMemoSort.UPDATE:
				menuId = R.id.menu_sort_time;
				break;
			case Definition.IMemoSort.TEXT:
				menuId = R.id.menu_sort_title;
				break;
		}
		return menuId;
	}

	private int menuIdToSortMode(int menuId) {
		// Inverse of sortModeToMenuId: any id other than the title item maps to sort by update
		// time.
		int sortMode = Definition.IMemoSort.UPDATE;
		switch(menuId) {
			default:
			case R.id.menu_sort_time:
				sortMode = Definition.IMemoSort.UPDATE;
				break;
			case R.id.menu_sort_title:
				sortMode = Definition.IMemoSort.TEXT;
				break;
		}
		return sortMode;
	}

	
	private void openMemoEditor(SmartListItem item) {
		
		// Action mode is closed before any dialog or activity opens, so the selection does not
		// stay active behind it.
		finishActionMode();
		
    	try{
    		// If the storage check returns false, nothing is opened; if it throws, the user gets
    		// the no-storage dialog instead.
    		if (checkAvailableSpace(getActivity().getApplicationContext(), true) == false) {
    	    	return;
            }
    	}catch(Exception e){
    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    	    alertDialogBuilder
    			.setMessage(getResources().getString(R.string.err_msg_clear_cache_no_storage))
    			.setTitle(getResources().getString(R.string.memo_edit))
    			.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.OKAnswer),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});    				
    	    alertDialogBuilder.show();
    	    return;
    	}
    	
		// Only items that carry a MemoInfo tag can take the PDF path; a null item or a non-PDF
		// memo goes on to the memo editor.
		if(item != null && item.getTag() != null) {
			MemoInfo info = (MemoInfo) item.getTag();
			
			if(Definition.IMemoType.PDF == info.getMemoType()) {
				// With the external-application preference off, the PDF opens in the in-app image
				// viewer by memo id.
				if (mPreferenceInfo.getPdfOtherApplication() == false) {
					ImageSwitcherActivity.open(getActivity(), BinderActivityAdapter.DATATYPE_MEMOPDF, info.getMemoId());
				} else {
					MemoAccessor memoAccessor = MemoAccessor.getInstance(getActivity().getApplicationContext());
										
					String strMemoFilePath = memoAccessor.getMemoFilePath(info.getMemoId());
			
					// Source path is the memo's folder plus the title with its extension changed
					// by chgExtCloseFile.
					String strFilePath = strMemoFilePath + CommonUtil.chgExtCloseFile(getActivity().getApplicationContext(),item.getTitle().toString());
					String strCacheDir = PreferenceAccessor.getCacheDir(getActivity().getApplicationContext());
					if (strCacheDir == "") {
			    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
						alertDialogBuilder
							.setMessage(getResources().getString(R.string.err_msg_clear_cache_no_storage))
							.setTitle(getResources().getString(R.string.PDFPreview))
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.OKAnswer),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});    				
						alertDialogBuilder.show();
						return;
					}
					// Both values are cast to long before multiplying so large volumes do not
					// overflow int; e.g. 1000 free blocks of 4096 bytes give 4,096,000 bytes,
					// which is below a 3 MB file plus 1 MB (4,194,304), so the disk-full dialog is
					// shown.
					StatFs stat = new StatFs(strCacheDir);
					// Require the file size plus 1 MB free in the cache directory
					if ((long)(stat.getAvailableBlocks()) * (long)(stat.getBlockSize()) < new File(strFilePath).length() + 1048576L) {
			    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
						alertDialogBuilder
							.setMessage(getResources().getString(R.string.ExecuteDuringDiskFull))
							.setTitle(getResources().getString(R.string.PDFPreview))
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.OKAnswer),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});    				
						alertDialogBuilder.show();
						return;
					}
					String strSDCardDirName = "";
					try {
						Date currentTime = new Date();
						// The second-resolution timestamp gives each preview its own folder under
						// the cache's view directory, so files from earlier previews are not
						// overwritten.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
						strSDCardDirName = sdf.format(currentTime);
					} catch(Throwable t) {
						Log.e(Tag, "Failed to get datetime format.", t);
						return;
					}

					String strPreviewFileDir = strCacheDir + "/view" + "/" + strSDCardDirName;
					new File(strPreviewFileDir).mkdirs();

					
					// The copy is named with the untouched item title, unlike the source path,
					// whose extension was changed.
					String wkFilePath = strPreviewFileDir + "/" + item.getTitle();
					String[] params = { strFilePath, wkFilePath};
					
					PDFPreviewTask pdfpreviewTask = new PDFPreviewTask(getActivity());
					pdfpreviewTask.execute(params);
					
				}
				return;
			}
		}
		
		// A null id tells MemoEditorActivity to start a new memo; otherwise the selected memo's id
		// is passed under "MemoId".
		String memoId = (item == null ? null : item.getId());
		
		Intent intent = new Intent(getActivity().getApplicationContext(), MemoEditorActivity.class);
		intent.putExtra("MemoId", memoId);
		startActivity(intent);
		
	}
	
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Running shows the indeterminate progress indicator; Finished and Error hide it and
		// reload the list; any other code is ignored.
		switch(resultCode) {
		
			case MemoRegisterReceiver.Status.Running:
				getActivity().setProgressBarIndeterminateVisibility(true);
				break;
				
			case MemoRegisterReceiver.Status.Finished:
			case MemoRegisterReceiver.Status.Error:
				getActivity().setProgressBarIndeterminateVisibility(false);
				this.notifyDataSetChanged();
				break;
		}
	}
	
	/**
	 * Copies the memo PDF to the preview path off the UI thread behind a non-cancelable spinner,
	 * then hands the copy to a PDF viewer. params[0] is the source path and params[1] the
	 * destination.
	 */
	private class PDFPreviewTask extends AsyncTask<String, Long, Long> {

		private static final int BUF_SIZE = 4096;
		ProgressDialog dialog;
		Context context;
		FileInputStream in = null;
		FileOutputStream out = null;
		File pdfFile = null;

		public PDFPreviewTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(context);
			dialog.setTitle("");
			dialog.setMessage(context.getResources().getString(
					R.string.environment_settings_db_update_progress));
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Long doInBackground(String... params) {
			byte[] buf = new byte[BUF_SIZE];
			long byteSize = 0;
			long ret = 0;
			try {
				in = new FileInputStream(new File(params[0]));
				
				pdfFile = new File(params[1]);

				// Opened with append false, so an existing file at the destination is truncated.
				out = new FileOutputStream(pdfFile, false);

				while (true) {
					int iRead = in.read(buf);
					if (iRead == -1)
						break;
					out.write(buf, 0, iRead);
					byteSize += iRead;
				}
				// The result is the byte count copied; any IOException reports 0, and both streams
				// are still closed in finally.
				ret = byteSize;
			} catch (IOException e) {
				ret = 0;
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (IOException e) {
				}
				try {
					if (out != null)
						out.close();
				} catch (IOException e) {
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Long result) {

			dialog.dismiss();

			// A result of 0 covers both a failed copy and an empty source file, and in either case
			// no viewer is launched.
			if (result != 0) {
				
				// The cached copy is made read-only before being offered to the external viewer.
				pdfFile.setReadOnly();
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(pdfFile);
				intent.setDataAndType(uri, "application/pdf");
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
		    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
						alertDialogBuilder
							.setMessage(getResources().getString(R.string.NoApplication))
							.setTitle(R.string.PDFPreview)
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.OKAnswer),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});    				
						alertDialogBuilder.show();
				}
			}
		}
	}
	
}
