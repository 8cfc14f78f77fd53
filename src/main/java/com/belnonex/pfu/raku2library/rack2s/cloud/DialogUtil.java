package com.belnonex.pfu.raku2library.rack2s.cloud;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

/**
 * Dialogs are built on the caller's thread and shown on the main thread; the confirm and password
 * calls then block by polling for a button press.
 */
public final class DialogUtil {

	/** ダイアログ結果番号の列挙 */
	public enum DialogEvent {
		OK,
		NEUTRAL,
		CANCEL
	}

	//---------------------------------------------------------------------
	// フィールド
	//---------------------------------------------------------------------
	private static final Handler _handler = new Handler(Looper.getMainLooper());

	//---------------------------------------------------------------------
	// コンストラクタ
	//---------------------------------------------------------------------
	private DialogUtil() {
		// 静的メソッドのみのクラスのため、インスタンス化させないようにする。
	}
	
	//---------------------------------------------------------------------
	// インナークラス
	//---------------------------------------------------------------------
	private static class DialogBuilder extends AlertDialog.Builder implements
			Runnable {

		/** コンテキスト */
		private Context _context = null;

		/** ダイアログの結果 */
		private static volatile DialogEvent _dialogEvent = null;

		/** パスワード入力 */
		private static EditText _editPassword = null;

		/** パスワード入力指定の有無 */
		private boolean _isPassword = false;

		/**
		 * Result and password field are static, so a new dialog clears the previous ones; only one
		 * waiting dialog can be tracked at a time.
		 */
		private DialogBuilder(Context context) {
			super(context);
			_context = context;
			_dialogEvent = null;
			_editPassword = null;
		}

		@Override
		public void run() {
			// The password field is made in run(), on the main thread, just before the dialog is
			// created.
			if (_isPassword) {
				EditText editText = new EditText(_context);
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				setView(editText);
				_editPassword = editText;
			}

			create();
			show();
		}

		/**
		 * パスワード入力部分を表示するよう設定する。<br>
		 */
		public void createPasswordView() {
			_isPassword = true;
		}

		/**
		 * 入力されたパスワードを取得する。<br>
		 * 
		 * @return	パスワード
		 */
		private static String getPassword() {
			// Returns "" when no password dialog has been shown since the last dialog was built.
			String password = ((_editPassword != null) &&
					(_editPassword.getText() != null)) ?
				_editPassword.getText().toString() : "";
			return password;
		}

		/**
		 * 誰かがボタンを押したときに、その種別を保持する。<br>
		 * 
		 * @param event	押されたボタン種別
		 */
		private static void setDialogEvent(DialogEvent event) {
			_dialogEvent = event;
		}

		/**
		 * 押されたボタンの種別を取得する。<br>
		 * 
		 * @return	押されたボタン種別
		 */
		private static DialogEvent getDialogEvent() {
			// 押されていない場合は押されるまで待ち続ける
			while (_dialogEvent == null) {
				// Polls every 500 ms with no timeout and ignores interrupts; it returns only after
				// a button listener sets the result.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
			return _dialogEvent;
		}
	}

	//---------------------------------------------------------------------
	// リスナ
	//---------------------------------------------------------------------
	/** OKボタンリスナ */
	private static final DialogInterface.OnClickListener _okButtonListener = new DialogInterface.OnClickListener() {
		public void onClick( DialogInterface dialog, int whichButton) {
			// Result is stored before dismissing; the shared listeners all write the same static
			// result.
			DialogBuilder.setDialogEvent(DialogEvent.OK);
			dialog.dismiss();
		}
	};
	
	/** キャンセルボタンリスナ */
	private static final DialogInterface.OnClickListener _cancelButtonListener = new DialogInterface.OnClickListener() {
		public void onClick( DialogInterface dialog, int whichButton) {
			DialogBuilder.setDialogEvent(DialogEvent.CANCEL);
			dialog.dismiss();
		}
	};
	
	/** 中立ボタンリスナ */
	private static final DialogInterface.OnClickListener _neutralButtonListener = new DialogInterface.OnClickListener() {
		public void onClick( DialogInterface dialog, int whichButton) {
			DialogBuilder.setDialogEvent(DialogEvent.NEUTRAL);
			dialog.dismiss();
		}
	};
	
	//---------------------------------------------------------------------
	// メソッド
	//---------------------------------------------------------------------
	/**
	 * パスワード入力ダイアログを表示する。<br>
	 * 
	 * @param context		コンテキスト
	 * @param title			タイトル文字列
	 * @param message		メッセージ文字列
	 * @param okButton		OKボタン文字列
	 * @param cancelButton	キャンセルボタン文字列
	 * @return				DialogEvent OKが押されたら OK
	 * @throws UnsupportedOperationException 現在のスレッドがメインスレッドと同じ場合
	 */
	public static DialogEvent showPasswordDialog(Context context, String title,
			String message, String okButton, String cancelButton) {
		
		// Waiting here would stall the main thread, which must run the posted dialog and its click
		// handlers, so the wait could never end.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			// ダイアログを表示するスレッド上では実行できない（するとフリーズ）
			throw new UnsupportedOperationException();
		}

		showDialog(context, DialogType.PASSWORD, title, message, okButton, cancelButton, null);
		
		return DialogBuilder.getDialogEvent();
	}
	
	/**
	 * パスワード入力ダイアログに入力されたパスワードを取得する。<br>
	 * 
	 * @return		パスワード入力ダイアログで入力されたパスワード
	 */
	public static String getPassword() {
		return DialogBuilder.getPassword();
	}
	
	/**
	 * アラートダイアログを表示する。<br>
	 * 
	 * @param context		コンテキスト
	 * @param title			タイトル文字列
	 * @param message		メッセージ文字列
	 * @param okButton		OKボタン文字列
	 */
	public static void showAlertDialog(Context context, String title,
			String message, String okButton) {

		// Does not wait for a button and does not check the thread, so it may be called from the
		// main thread.
		showDialog(context, DialogType.ALERT, title, message, okButton, null, null);
	}
	
	/**
	 * コンファームダイアログを表示し、ユーザからの入力を待つ。<br>
	 * 
	 * @param context		コンテキスト
	 * @param title			タイトル文字列
	 * @param message		メッセージ文字列
	 * @param okButton		OKボタン文字列
	 * @param cancelButton	キャンセルボタン文字列
	 * @return				DialogEvent 選択された値
	 */
	public static DialogEvent showConfirmDialog(Context context, String title,
			String message, String okButton, String cancelButton) {
		return showConfirmDialog(context, title, message, okButton, cancelButton, null);
	}
	
	/**
	 * コンファームダイアログを表示し、ユーザからの入力を待つ。<br>
	 * 
	 * @param context		コンテキスト
	 * @param title			タイトル文字列
	 * @param message		メッセージ文字列
	 * @param okButton		OKボタン文字列
	 * @param cancelButton	キャンセルボタン文字列
	 * @param neutralButton	ニュートラルボタン文字列
	 * @return				DialogEvent 選択された値
	 * @throws UnsupportedOperationException 現在のスレッドがメインスレッドと同じ場合
	 */
	public static DialogEvent showConfirmDialog(Context context, String title,
			String message, String okButton, String cancelButton, String neutralButton) {
		
		// Waiting here would stall the main thread, which must run the posted dialog and its click
		// handlers, so the wait could never end.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			// ダイアログを表示するスレッド上では実行できない（するとフリーズ）
			throw new UnsupportedOperationException();
		}

		showDialog(context, DialogType.CONFIRM, title, message, okButton, cancelButton, neutralButton);
		
		return DialogBuilder.getDialogEvent();
	}
	
	/**
	 * 指定されたダイアログを表示する。<br>
	 * 
	 * @param context		コンテキスト
	 * @param type			ダイアログタイプ
	 * @param title			タイトル文字列
	 * @param message		メッセージ文字列
	 * @param okButton		OKボタン文字列
	 * @param cancelButton	キャンセルボタン文字列
	 * @param neutralButton	ニュートラルボタン文字列
	 */
	private static void showDialog(Context context, DialogType type,
			String title, String message, String okButton, String cancelButton, String neutralButton) {
		DialogBuilder dialog = new DialogBuilder(context);
		// Not cancelable: Back or an outside touch would close the dialog without setting a
		// result, leaving any waiting caller stuck.
		dialog.setCancelable(false);
		if (title != null) {
			dialog.setTitle(title);
		}
		if (message != null) {
			dialog.setMessage(message);
		}
		// A null label omits that button; if every label is null, a waiting caller has no way to
		// get a result.
		if (okButton != null) {
			dialog.setPositiveButton(okButton, _okButtonListener);
		}
		if (cancelButton != null) {
			dialog.setNegativeButton(cancelButton, _cancelButtonListener);
		}
		if (neutralButton != null) {
			dialog.setNeutralButton(neutralButton, _neutralButtonListener);
		}
		if (type == DialogType.PASSWORD) {
			dialog.createPasswordView();
		}
		
		// The builder runs on the main looper; this call returns at once, before the dialog
		// appears.
		_handler.post(dialog);
	}
	
	//---------------------------------------------------------------------
	// 列挙型
	//---------------------------------------------------------------------
	/**
	 * ダイアログタイプの列挙。<br>
	 */
	public enum DialogType {
		/** 警告 */
		ALERT,
		/** 確認 */
		CONFIRM,
		/** パスワード */
		PASSWORD,
	}
}
