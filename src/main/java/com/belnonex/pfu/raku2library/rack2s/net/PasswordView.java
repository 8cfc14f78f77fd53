/*
 * Activity that asks the user for the connection password of the host the bound service wants to
 * reach. When binding completes, it tells the service that input has started, sends MSG_DLG_SHOWN,
 * and shows a dialog whose message is the target host name. If there is no such host, it finishes.
 * OK hashes the text with PasswordManager.getMD5bytesFromString and hands the digest to the
 * service. An empty entry shows a notice and then reopens the dialog. If the activity stops
 * without a password having been accepted, onStop sends null to the service. The static fields
 * keep the last entered text, so the dialog reopens filled in.
 */
package com.belnonex.pfu.raku2library.rack2s.net;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belnonex.pfu.raku2library.rack2s.activity.ConnectToPcActivity;
import com.belnonex.pfu.raku2library.rack2s.activity.EnvironmentActivity;
import com.belnonex.pfu.raku2library.rack2s.activity.PasswordEdit;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.activity.ServiceBindActivity;
import com.belnonex.pfu.raku2library.rack2s.common.MyLog;
import com.belnonex.pfu.raku2library.rack2s.util.ActivityTask;

import java.security.NoSuchAlgorithmException;

public class PasswordView extends ServiceBindActivity{

	private static final int PSW_INPUT_DIALOG = 1;
	/**
	 * The last accepted text is put back into the edit box each time the dialog is built. Because
	 * it is static, every instance shares it.
	 */
	public static String m_strOrgPassword = "";
	public static String m_strPassword = "";
	public static EditText m_edtTxt = null;
	public static String m_targetName = "";
	private Dialog m_dlg = null;
	/**
	 * Set only when OK is pressed with non-empty text. onStart clears it and onStop reads it to
	 * decide whether to send null.
	 */
	private boolean m_bPswSet = false;
	Handler pswHandler= new Handler();
	
	/**
	 * Returns true only when the service supplies a host whose name is not null and the dialog has
	 * been requested. Any exception is logged and gives false.
	 */
	private boolean updateHostName() {
		boolean DlgShow = false;

		if (mIsBound){ 
			try{
				if(m_serviceBinder != null){    
					HostInfo targetHostInfo = m_serviceBinder.getHostInfoToConnect();
					if(targetHostInfo != null && targetHostInfo.getHostName() != null){
						ConnectionManager connectionManager = new ConnectionManager();
						connectionManager.hideTopWindow();
						m_targetName = targetHostInfo.getHostName();
						showDialog(PSW_INPUT_DIALOG);
						DlgShow = true;
					}
				}
			}catch(Throwable e){
				Log.e("Service", "Password Input Activity: Host name refresh failed.", e);
				MyLog.e("Service", "Password Input Activity: Host name refresh failed.", e);
			}
		}
		
		return DlgShow;
	}
	
	@Override
	protected void onBindComplete() {
		super.onBindComplete();
		m_serviceBinder.setStartInputPassword();
		Message msg = Message.obtain(null, ConnectionManager.MSG_DLG_SHOWN);
		try {
			m_serviceMessenger.send(msg);
		} catch (Throwable e) {
			MyLog.e("Service", "error occured when send msg.",e);
			e.printStackTrace();
		}
	
		// With no host to ask about, the activity closes at once.
		if(updateHostName() == false){
			finish();
		}
	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override 
	protected void onStart(){
		super.onStart();
		m_bPswSet = false;
	}	
	
	@Override 
	protected void onResume(){
		super.onResume();
		// Closes straight away if an EnvironmentActivity instance exists or the back flag on
		// ConnectToPcActivity is set.
		if(ActivityTask.getInstance().isExistClassInstance(EnvironmentActivity.class) || ConnectToPcActivity.m_bBackPressed){
			finish();
		}
	}	

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		
		switch(id) {
		case PSW_INPUT_DIALOG:{
			LayoutInflater factory = LayoutInflater.from(this);
			final View view = factory.inflate(R.layout.file_password, null);
			// The cast requires the layout's EditText01 to be a PasswordEdit.
			m_edtTxt = (PasswordEdit)view.findViewById(R.id.EditText01);
			m_edtTxt.setText(m_strOrgPassword);
			// Puts the caret after the prefilled text.
			m_edtTxt.setSelection(m_strOrgPassword.length());
			m_dlg = new AlertDialog.Builder(PasswordView.this).
			setTitle(getResources().getString(R.string.PassWordAlertTitle)).
			setMessage(m_targetName).
			setView(view).
			setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean bConsumed = true;
					// Consumes the first press of Search and a long press of Menu. Every other key
					// passes through, and Back also finishes the activity.
					if( (keyCode != KeyEvent.KEYCODE_SEARCH || event.getRepeatCount() != 0) 
						&& (keyCode != KeyEvent.KEYCODE_MENU || !event.isLongPress()) ){
						if(keyCode == KeyEvent.KEYCODE_BACK){
							finish();
						}
						bConsumed = false;
					}

					return bConsumed;
				}
				
			}).
			setPositiveButton(
					getResources().getString(R.string.OKAnswer), 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							m_strPassword = m_edtTxt.getText().toString();
							// getText().toString() gives an empty string rather than null, so in
							// practice this checks only for empty input.
							if(m_strPassword != null && !m_strPassword.equals("")){
								m_strOrgPassword = m_strPassword;
								byte[] bytePassword = null;
								try{
									// For more than 16 characters the digest is null, and the
									// service receives null just as on cancel.
									bytePassword = PasswordManager.getMD5bytesFromString(m_strPassword);
								}catch(NoSuchAlgorithmException nsae){
							      	Log.e("Service", "MD5 module not available.",nsae);
							      	MyLog.e("Service", "MD5 module not available.",nsae);
									nsae.printStackTrace();
									finish();
									return;
								}
								if(m_serviceBinder != null){
									
									try {
										m_serviceBinder.setPassword(bytePassword);
									} catch (Throwable e) {
										MyLog.e("Service", "Failed to set Password ", e);
									}
								}
								// Set before finish so that onStop does not overwrite the password
								// with null.
								m_bPswSet = true;
								finish();
							}else{
								AlertDialog.Builder msgDlg = new AlertDialog.Builder(PasswordView.this).
								setMessage(getText(R.string.NoPasswordMsg)).
								setCancelable(false).
								setPositiveButton(getText(R.string.OKAnswer), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Reopens the input dialog after the user dismisses the
										// empty-password notice.
										doShowPasswordDlg();
									}
								});
								msgDlg.show();
							}
						}
			}).
			setNegativeButton(
					getResources().getString(R.string.CancelAnswer),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
			}).
			create();
			result = m_dlg;
			break;
		}
		default:
			break;
		}
		return result;
	}	
	
	/**
	 * Posts showDialog to the handler, so it runs after the current click callback returns instead
	 * of inside it.
	 */
	protected void doShowPasswordDlg() {
    	Runnable doPasswordRunnable = new Runnable(){
            @Override
            public void run() {
                try{
                	showDialog(PSW_INPUT_DIALOG);
                }catch(Throwable e){
                	MyLog.e("debug","Failed to doShowPasswordDlg.",e);
                }
            }
    	};
    	pswHandler.post(doPasswordRunnable);		
	}	

	@Override
	protected void onStop() {

		// Cancel, Back, or leaving the screen without a non-empty OK all end here with null sent
		// to the service. The finish below keeps the activity from surviving once it is hidden.
		if(!m_bPswSet && m_serviceBinder != null){
			try {
				m_serviceBinder.setPassword(null);
			} catch (Throwable e) {
				MyLog.e("Service", "Failed to set Password", e);
			}
		}

		super.onStop();
		finish();
	}
}
