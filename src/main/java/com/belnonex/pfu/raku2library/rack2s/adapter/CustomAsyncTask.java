package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.belnonex.pfu.raku2library.rack2s.activity.R;

/**
 * カスタマイズされたAsyncTaskの基本クラス.
 * 1)プログレスダイアログに対応	
 * 2)AsyncTaskから、FragmentActivity インスタンスをセット、再取得できる
 * 3)進捗でプログレスダイアログを自動的に進める、キャンセル処理　など
 *
 * 拡張した場合、プログレスダイアログを表示したい場合は、
 * 拡張クラス自身か、doInBackground内で各自showProgressDialogを呼ぶ。
 * doInBackgroundが終了した段階で、プログレスダイアログは自動的に消える。
 * 
 * @see ProgressChangeListener
 */
public abstract class CustomAsyncTask<Params, Progress, Result> 
				extends AsyncTask<Params, Progress, Result>
				implements ProgressChangeListener, 
				OnCancelListener, 
				OnClickListener {
	
	/** FragmentActivity. */
	private FragmentActivity _activity = null;
	/** Fragment. */
	private Fragment _fragment = null;
	/** UI parameters. */
	private Bundle _uiParameters = null;
	/** ProgressDialog. */
	private static ProgressDialog _progDialog = null;
	
	/**
	 * Constructor.
	 * @param activity FragmentActivity.
	 */
	public CustomAsyncTask(FragmentActivity activity) {
		_activity = activity;
	}

	/**
	 * Constructor.
	 * @param fragment Fragment.
	 */
	public CustomAsyncTask(Fragment fragment) {
		// The activity is captured once here. A fragment that is not attached yields null.
		this(fragment.getActivity());
		_fragment = fragment;
	}

	/**
	 * Activityを取得します.
	 * 
	 * @return Activity
	 */
	public FragmentActivity getActivity() {
		return _activity;
	}

	/**
	 * Fragmentを取得します.
	 * 
	 * @return Fragment
	 */
	public Fragment getFragment() {
		return _fragment;
	}

	/**
	 * String取得の糖衣構文.
	 * 
	 * @param resId リソースID
	 * @return 文字列
	 */
	public String getString(int resId) {
		// Requires a non-null activity.
		return _activity.getString(resId);
	}

	/**
	 * UI関連のパラメーターを設定します.
	 * 
	 * @param uiParameters Bundle
	 */
	public void setUIParameters(Bundle uiParameters) {
		_uiParameters = uiParameters;
	}
	
	/**
	 * UI関連のパラメーターを取得します.
	 * 
	 * @return Bundle
	 */
	public Bundle getUIParameters() {
		return _uiParameters;
	}

	/**
	 * doInBackground()からpublishProgress()が呼ばれた場合に
	 * 呼び出されます.
	 * 
	 * @param values 値
	 */
	@Override
	protected void onProgressUpdate(Progress... values) {
		if (_progDialog != null) {
			// Only Integer progress values move the dialog; other types are ignored.
			if (values[0] != null) {
				if (values[0] instanceof Integer) {
					_progDialog.setProgress(((Integer)values[0]).intValue());
				}
			}
		}
	}

	/**
	 * doInBackground()の処理が終了した後に呼び出されます.
	 * 
	 * @param result 実行結果
	 */
	@Override
	protected void onPostExecute(Result result) {
		// The dialog field is static, so any task finishing here closes the dialog shown for
		// whichever task opened it.
		if (_progDialog != null) {
			_progDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			_progDialog.dismiss();
			_progDialog = null;
		}
	}

	/**
	 * クライアントからキャンセルリクエストを受けた場合に呼び出されます.
	 */
	@Override
	protected void onCancelled() {
		// The same cleanup is repeated here because onPostExecute is not called for a cancelled
		// task.
		if (_progDialog != null) {
			_progDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			_progDialog.dismiss();
			_progDialog = null;
		}
	}

	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Both back-key cancel and the Cancel button cancel the task with interruption allowed,
		// which leads to onCancelled.
		cancel(true);
	}

	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		cancel(true);
	}
	
	/* (非 Javadoc)
	 * @see com.belnonex.pfu.raku2library.rack2s.adapter.ProgressChangeListener#progressChange(int)
	 */
	public void progressChange(int progress) {
		// Read once: the main thread may drop the dialog between the check and the call.
		final ProgressDialog progDialog = _progDialog;
		if (progDialog != null) {
			progDialog.setProgress(progress);
		}
	}

	/**
	 * プログレスダイアログを表示します.
	 * ダイアログはメインスレッド上で表示され、
	 * 他の進行中のタスクとも共有されることに注意すること.
	 * 
	 * @param progressStyle スタイル
	 * @param title タイトル
	 * @param message メッセージ
	 * @param isCancelable trueの場合に、キャンセルボタンを付け、設定する
	 */
	@SuppressWarnings("hiding")
	public void showProgressDialog(
			final int progressStyle,
			final String title, 
			final String message,
			final boolean isCancelable) {

		// メインスレッドでダイアログを表示する.
		Handler handler = new Handler(Looper.getMainLooper());
		
		// 既に表示されている場合は表示前に消す
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (_progDialog != null) {
					// A dialog already shown, even one from another task, is dismissed on the main
					// thread before the new one is created.
					_progDialog.dismiss();
					_progDialog  = null;
				}
			}
		});
		
		ProgressDialogEx progDialogEx = new ProgressDialogEx(this, progressStyle, title, message, isCancelable);
		// Creation is posted to the main looper, so this may be called from doInBackground.
		// _progDialog is set only when the Runnable runs, so progress before that is dropped.
		handler.post(progDialogEx);
	}
	
	/**
	 * プログレスダイアログを表示するRunnableクラス.
	 *
	 */
	public class ProgressDialogEx implements Runnable {

		/** プログレスダイアログのタスク. */
		private CustomAsyncTask<Params, Progress, Result> _task;
		/** プログレスダイアログのスタイル. */
		private int _progressStyle;
		/** タイトル文字列. */
		private String _title;
		/** メッセージ文字列. */
		private String _message;
		/** キャンセル可能. */
		private boolean _cancelable;
		
		/**
		 * Constructor.
		 * @param task タスクインスタンス
		 * @param progressStyle スタイル
		 * @param title タイトル文字列
		 * @param message メッセージ文字列
		 * @param cancelable キャンセルのON/OFF
		 */
		public ProgressDialogEx(CustomAsyncTask<Params, Progress, Result> task,
				int progressStyle,
				String title, 
				String message,
				boolean cancelable) {
			
			_task = task;
			_progressStyle = progressStyle;
			_title = title;
			_message = message;
			_cancelable = cancelable;
		}

		/* (非 Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
  			ProgressDialog progDialog = new ProgressDialog(CustomAsyncTask.this.getActivity());
			progDialog.setProgressStyle(_progressStyle);
			progDialog.setTitle(_title);
			progDialog.setMessage(_message);
			progDialog.setCancelable(_cancelable);
			// Touching outside never dismisses the dialog, even when it is cancelable.
			progDialog.setCanceledOnTouchOutside(false);
			if (_cancelable) {
				// The task itself serves as both the cancel listener and the negative button's
				// click listener.
				progDialog.setOnCancelListener(_task);
				progDialog.setButton(
						ProgressDialog.BUTTON_NEGATIVE,
						_activity.getResources().getString(R.string.CancelAnswer), _task);
			}

			progDialog.show();
			// The screen stays on while the dialog is up. onPostExecute and onCancelled clear the
			// flag.
			progDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Assigned only after show, so other callers see either null or a shown dialog.
			_progDialog = progDialog;
		}
	}
	
	/**
	 * FragmentBuilder.
	 */
	private class FragmentBuilder implements Runnable {
		/** Class. */
		private Class<? extends Fragment> _clazz = null;
		/** Fragment. */
		private Fragment _fragment = null;
		/** 実行済み. */
		private volatile boolean _isRunFinished = false;

		/**
		 * Constructor.
		 * @param clazz Class
		 */
		private FragmentBuilder(Class<? extends Fragment> clazz) {
			_clazz = clazz;
		}

		/**
		 * 実行.
		 */
		@Override
		public void run() {
			try {
				// The class needs an accessible no-arg constructor. Failures are rethrown as
				// UnsupportedOperationException on the main thread.
				_fragment  = (Fragment)_clazz.newInstance();
			} catch (InstantiationException e) {
				throw new UnsupportedOperationException(e);
			} catch (IllegalAccessException e) {
				throw new UnsupportedOperationException(e);
			} finally {
				// The flag is set in finally, so a failed creation also ends the wait and
				// getFragment returns null.
				_isRunFinished = true;
			}
		}
		
		/**
		 * Fragmentデータを外部から取得します.
		 * 生成が終わるまで待機します.
		 * @return Fragment
		 */
		@SuppressWarnings("unused")
		private Fragment getFragment() {
			// Polls every 500 ms until the main thread has run the builder. Interruptions are
			// swallowed and waiting continues.
			for (;;) {
				if (_isRunFinished) {
					break;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					//継続
				}
			}
			return _fragment;
		}
	}
	
	/**
	 * UIスレッド上でFragmentを作成し、作成が終わるまで待機します.
	 * メインスレッド以外から呼び出すこと.
	 * 
	 * @param clazz Fragmentクラス
	 * @return Fragmentインスタンス
	 */
	public synchronized Fragment createFragment(Class<? extends Fragment> clazz) {
		
		// メインスレッドから呼ぶと待機中にデッドロックするため例外にする.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			throw new UnsupportedOperationException();
		}
		
		FragmentBuilder fragmentBuilder = new FragmentBuilder(clazz);
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(fragmentBuilder);
		
		// Blocks the calling thread until the posted builder has run. synchronized allows one
		// creation per task at a time.
		return fragmentBuilder.getFragment();
	}
}
