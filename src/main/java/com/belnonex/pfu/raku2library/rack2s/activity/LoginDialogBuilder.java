/*
 * Builds a password dialog for one binder and keeps it open until the login outcome is known. The
 * button setters install no-op listeners, and once the dialog is shown View click listeners
 * replace the buttons' default handling: OK disables itself and starts a LoginDialogAsyncTask with
 * the typed password, and Cancel cancels that task or closes the dialog. The task's pre-listener
 * swaps the input for a progress bar and its post-listener swaps it back, then closes on success
 * or cancellation, or re-enables OK on failure, showing any message first. mTask is the shared
 * state, non-null while a login is outstanding.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.belnonex.pfu.raku2library.rack2s.adapter.LoginDialogAsyncTask;
import com.belnonex.pfu.raku2library.rack2s.bean.LoginDialogView;

public class LoginDialogBuilder extends AlertDialog.Builder {

	/**
	 * Id given to the content view so getContentViewHolder can find it again through the dialog.
	 */
	private int LOGIN_CONTENT_VIEW_ID = 0;
	private OnLoginListener mLoginListener = null;
	/**
	 * Current login task; null when none is running or its result has been handled.
	 */
	private LoginDialogAsyncTask mTask;
	private Context mContext;
	private Resources mResources;
	private String mBinderId;
	/**
	 * Created by show(); until then getPositiveButton and getContentViewHolder return null.
	 */
	private AlertDialog mCurrentDialog;

	public LoginDialogBuilder(Context context, String binder_id) {
		super(context);
		mContext = context;
		mResources = context.getResources();
		mBinderId = binder_id;
	}

	/**
	 * ログインイベントリスナの登録.
	 * @param loginListener Loginイベントリスナ
	 * @return this
	 */
	protected android.app.AlertDialog.Builder setOnLoginListener(final OnLoginListener loginListener) {
		mLoginListener = loginListener;
		return this;
	}

	/**
	 * ログインダイアログの表示.<br/>
	 * OK押下時にバインダIDを使用し、パスワードチェックを行う.<br/>
	 */
	@Override
	public AlertDialog show() {
		setTitle(R.string.PassWordAlertTitle);
		setPositiveButton(R.string.OKAnswer, null);
		setNegativeButton(R.string.CancelAnswer, null);
		mCurrentDialog = super.create();
		View content = LoginDialogView.inflate(mContext);
		content.setId(LOGIN_CONTENT_VIEW_ID);
		// The tag carries the LoginDialogView holder; if it is null, the keyboard Done action is
		// not wired.
		LoginDialogView tag = (LoginDialogView) content.getTag();
		if (tag != null) {
			tag.getPasswordInput().setOnEditorActionListener(new OnKeyboardActionListener());
		}
		mCurrentDialog.setView(content);
		// Button views exist only once the dialog is shown, so their listeners are attached in
		// onShow.
		mCurrentDialog.setOnShowListener(new OnDialogShowListener());

		mCurrentDialog.show();
		return mCurrentDialog;
	}

	/**
	 * All four overrides drop the given listener and install a no-op, so callers cannot run code
	 * on a button press; the real handling comes from OnDialogShowListener.
	 */
	@Override
	public android.app.AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		super.setPositiveButton(text, new EmptyClickListener());
		return this;
	}

	@Override
	public android.app.AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		super.setPositiveButton(textId, new EmptyClickListener());
		return this;
	}

	@Override
	public android.app.AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		super.setNegativeButton(text, new EmptyClickListener());
		return this;
	}

	@Override
	public android.app.AlertDialog.Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		super.setNegativeButton(textId, new EmptyClickListener());
		return this;
	}

	/**
	 * @return OnPreExecuteListener
	 */
	private LoginDialogAsyncTask.OnPreExecuteListener doPreLogin() {
		return new LoginDialogAsyncTask.OnPreExecuteListener() {
			// バインダログイン準備.
			// アラートダイアログにプログレスを表示.
			@Override
			public void preExecute() {
				showPassword(false);
			}
		};
	}

	/**
	 * @return OnPostExecuteListener
	 */
	private LoginDialogAsyncTask.OnPostExecuteListener doPostLogin() {
		return new LoginDialogAsyncTask.OnPostExecuteListener() {
			// バインダログイン後処理.
			@Override
			public void postExecute(final boolean isLoggedIn, final String msg) {
				final LoginDialogView holder = getContentViewHolder();
				showPassword(true);	//常にプログレス表示を取り消す
				if (mTask == null) {
					// The dialog was already closed and the result already reported.
					return;
				} else if (mTask.isCancelled()) {
					exit(false);
				} else if (isLoggedIn) {
					// On success the password and hint are set to the "none" string before true is
					// reported.
					String none = mResources.getString(R.string.none);
					holder.getPasswordInput().setText(none);
					holder.getHintView().setText(none);
					getPositiveButton().setEnabled(true);
					exit(true);
				} else {
					// Clearing mTask makes a later Cancel close the dialog at once; selecting the
					// password lets retyping replace it.
					mTask = null;
					holder.getPasswordInput().selectAll();
					if( (msg!=null) && (msg.length()>0) ){
						// The login dialog is hidden, not dismissed, so it comes back with its
						// input after the message; the message dialog cannot be cancelled, so its
						// OK is the only way back.
						mCurrentDialog.hide();	//メッセージ表示の前に自分を隠す
						android.app.AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
						alertDialogBuilder.setCancelable(false);
						alertDialogBuilder.setMessage(msg);
						alertDialogBuilder.setPositiveButton(R.string.OKAnswer, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int id) {
								mCurrentDialog.show();	//メッセージ確認後に自分を再表示し、OKを押下可能にする
								getPositiveButton().setEnabled(true);
							}
						});
						// ログインエラーを報知する
						alertDialogBuilder.show();
					}else{
						getPositiveButton().setEnabled(true);
					}
				}
			}
		};
	}

	/**
	 * パスワード入力欄とプログレスの表示切替.
	 * @param shown trueにするとパスワード入力欄、falseにするとプログレスが表示される
	 */
	private void showPassword(final boolean shown) {
		LoginDialogView holder = getContentViewHolder();
		if (holder != null) {
			if (shown) {
				holder.getPasswordInput().setVisibility(View.VISIBLE);
				holder.getProgressBar().setVisibility(View.GONE);
			} else {
				holder.getPasswordInput().setVisibility(View.INVISIBLE);
				holder.getProgressBar().setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 表示中ダイアログのコンテンツViewに紐づくLoginDialogViewの取得.
	 * @return パスワード入力部を含むLoginDialogView（取得できない場合はnull）
	 */
	private LoginDialogView getContentViewHolder() {
		LoginDialogView ret = null;
		if (mCurrentDialog != null) {
			// Looks the content view up by its id and accepts its tag only if it is a
			// LoginDialogView.
			View view = mCurrentDialog.findViewById(LOGIN_CONTENT_VIEW_ID);
			if (view != null && view.getTag() != null && view.getTag() instanceof LoginDialogView){
				ret = (LoginDialogView)view.getTag();
			}
		}
		return ret;
	}

	/**
	 * OKボタンの取得.
	 * @return OKボタン（ダイアログ未作成時はnull）
	 */
	private Button getPositiveButton() {
		return mCurrentDialog == null ? null : mCurrentDialog.getButton(AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * @param isLoggedin ログインに成功した場合true
	 */
	private void exit(final boolean isLoggedin) {
		// mTask is cleared before done() so a late post-listener call sees the outcome as already
		// reported; the listener hears the result before the dialog is dismissed.
		mTask = null;
		if (mLoginListener != null) {
			mLoginListener.done(isLoggedin);
		}
		if (mCurrentDialog != null) {
			mCurrentDialog.dismiss();
		}
	}

	interface OnLoginListener {
		abstract void done(boolean isLoggedin);
	}

	private final class EmptyClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			//NONE
		}
	}

	// -----------------------
	// 　ダイアログ表示時
	// -----------------------
	// ボタン押下時のリスナを設定する
	private final class OnDialogShowListener implements DialogInterface.OnShowListener {
		@Override
		public void onShow(final DialogInterface dialogInterface) {
			Button positive = mCurrentDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			Button negative = mCurrentDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			// アラートダイアログの「OK」のイベントリスナをセット
			if (positive != null) {
				positive.setOnClickListener(new OnPositiveClickListener());
			}
			// アラートダイアログの「Cancel」のイベントリスナをセット
			if (negative != null) {
				negative.setOnClickListener(new OnNegativeClickListener());
			}
		}
	}

	// -----------------------
	// 　キーボードのアクションボタン押下時
	// -----------------------
	//仮想キーボードに表示されているアクション（完了）が選択された場合
	//画面下部の「OK」が選択された場合と同じ処理を行う
	private final class OnKeyboardActionListener implements TextView.OnEditorActionListener {
		public boolean onEditorAction(final TextView v, final int actionId,
				final KeyEvent event) {
			// Done acts as an OK press; performClick returns true because onShow gave OK a click
			// listener. Other actions return false, leaving default handling.
			return actionId == EditorInfo.IME_ACTION_DONE ? getPositiveButton().performClick() : false;
		}
	}

	// -----------------------
	// 　アラートダイアログの「OK」ボタンを押された時の処理.
	// -----------------------
	private final class OnPositiveClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View positive) {
			// Disabling OK stops a second task from starting while one runs; the failure path
			// enables it again.
			positive.setEnabled(false);
			mTask = new LoginDialogAsyncTask(mContext);
			mTask.setOnPreExecuteListener(doPreLogin());
			mTask.setOnPostExecuteListener(doPostLogin());
			LoginDialogView holder = getContentViewHolder();
			if (holder != null) {
				mTask.login(mBinderId, holder.getPasswordInput().getText().toString());
			}
		}
	}

	/** 「Cancel」ボタンを押された時の処理 */
	private final class OnNegativeClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			// With no task, or one already cancelled, the dialog closes at once reporting false;
			// otherwise closing is left to the post-listener, which checks isCancelled.
			if (mTask == null || mTask.isCancelled()) {
				exit(false);
			} else {
				mTask.cancel(true);
			}
		}
	}

}
