/*
 * Registers files received from a PC as binders on a background thread while a cancellable
 * progress dialog shows the current file name. onPreExecute pauses the activity's connection and
 * shows the dialog. doInBackground passes each file to StorageAccessor.receiveBinder and deletes
 * it only on success, while the accessor reports progress through progressChange. The result is
 * the count of failed files, or -1 at the first storage-size error. onPostExecute resumes the
 * connection only when nothing failed, and a cancel leads to onCancelled, which resumes it.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.belnonex.pfu.raku2library.rack2s.accessor.StorageAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.file.BaseFileInfo;
import com.belnonex.pfu.raku2library.rack2s.accessor.file.FileManager;
import com.belnonex.pfu.raku2library.rack2s.activity.ConnectToPcActivity;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;

import java.util.ArrayList;

/**
 * PCから受信したファイルをバインダとして登録する処理クラス
 *
 */
public class RegistAsyncTask extends AsyncTask<Void, String, Integer> 
										implements DialogInterface.OnCancelListener, 
													DialogInterface.OnClickListener, 
													ProgressChangeListener{
	
	ProgressDialog progDialog;
	ConnectToPcActivity  activity;
	ArrayList<BaseFileInfo> fileList;
	StorageAccessor accessor;
	/**
	 * True from onPreExecute until onPostExecute or onCancelled; cancel() acts only in that
	 * window.
	 */
	boolean isRunning;

	
	public RegistAsyncTask(ConnectToPcActivity activity, ArrayList<BaseFileInfo> fileList){
		this.activity = activity;
		this.fileList = fileList;
		accessor = StorageAccessor.getInstance(this.activity);
		// The accessor's progress reports are routed to this task's dialog bar.
		accessor.setProgressChangeListener(this);
		isRunning = false;
	}
	/**
	 * 登録処理前処理
	 */
	@Override
	protected void onPreExecute() {
		if(activity != null){
			activity.stopConnection();
		}
		//ダイアログの内容　ダイアログの外を選択できない　、ダイアログのキャンセルボタン
		progDialog = new ProgressDialog(activity);
		progDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progDialog.setTitle(activity.getResources().getString(R.string.ExtractingMsg));
		// fileList must hold at least one entry, since its first name is shown before any progress
		// arrives.
		progDialog.setMessage(fileList.get(0).getName());
		progDialog.setCanceledOnTouchOutside(false);
		progDialog.setCancelable(true);
		progDialog.setOnCancelListener(this);
		progDialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
					activity.getResources().getString(R.string.CancelAnswer), this);

		progDialog.show();
		progDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		isRunning = true;
		
	}
	/**
	 * 登録処理　登録に成功したファイルは削除する。失敗したファイルの数を返す（容量超過の場合は-1）。
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		int errCnt = 0;
		// A cancel leaves the files not yet reached neither registered nor deleted.
		for(int i = 0; i < fileList.size() && !isCancelled(); i++){
			BaseFileInfo target = fileList.get(i);
			publishProgress(target.getName());

			try{
				// A null result counts as a failure and the file is kept.
				if(accessor.receiveBinder(target.getFullPathName(), 1, target.getMacAddress(), target.getHostName())==null){
					errCnt++;
					continue;
				}
			}catch(Raku2Exception e){
				e.printStackTrace();
				switch(e.getErrorCode()){
				// A full store ends the whole run at once; later files are neither tried nor
				// deleted.
				case EXCEEDED_MAX_SIZE:
					return -1;
				default:
					errCnt++;
					continue;
				}
			}
			// Deletion runs only after a successful registration.
			FileManager.getInstance(activity).deleteFile(activity, target);

		}
		return errCnt;
	}
	/**
	 * 登録処理途中情報　画面更新
	 */
	@Override
	protected void onProgressUpdate(String... values) {
		progDialog.setMessage(values[0]);
		// Runs on the UI thread, so the dialog and the activity's list can be updated here.
		ConnectToPcActivity.notifyData();
	}
	/**
	 * 登録処理後処理　
	 */
	@Override
	protected void onPostExecute(Integer result) {
		
		isRunning = false;
		progDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		progDialog.dismiss();
		ConnectToPcActivity.notifyData();

		// A result of -1 or a positive count does not restart the connection here.
		if(result == 0){ // エラーが無ければ、接続を再開する。
			if(activity != null){
				activity.startConnection();
			}
		}else if(result > 0){ // エラーがあれば、エラーメッセージを表示する。ユーザーの選択により、ファイルの削除を行う。
			if(activity != null){
				activity.showDeleteExtractErrFileMsg(result);
			}

		}else if(result == -1){
			// 容量超過
			if(activity != null){
				activity.showErrorMsg(activity.getResources().getString(R.string.RegistBinderDiskFull));
			}
		}
		
	}
	/**
	 * 登録処理のキャンセル処理
	 */
	@Override
	protected void onCancelled() {
		isRunning = false;
		progDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		progDialog.dismiss();
		ConnectToPcActivity.notifyData();
		if(activity != null){
			activity.startConnection();
		}
	}
	/**
	 * ダイアログがキャンセルされたときに呼び出される。登録処理を中断する。
	 */
	@Override
	public void onCancel(DialogInterface arg0) {
		cancel();
		
	}

	/**
	 * ダイアログのキャンセルボタンが押されたときに呼び出される。登録処理を中断する。
	 */
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		cancel();
	}
	/**
	 * プログレスバーの更新
	 */
	@Override
	public void progressChange(int progress) {
		progDialog.setProgress(progress);
	}
	/**
	 * 登録処理の中断
	 */
	public void cancel(){
		if(isRunning){
			accessor.receiveCancel();
			// Stops the accessor's transfer first, then cancels the task and interrupts
			// doInBackground if it is running, so onCancelled runs instead of onPostExecute.
			cancel(true);
		}
	}
}
