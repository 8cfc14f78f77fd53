/*
 * Shows the hosts known to the bound service as a single-choice list. The user can pick one to
 * connect to, pick "not connected", enter an IPv4 address by hand, or ask for a refresh. Row 0 is
 * the not-connected row, rows 1..n are the hosts, and the last two rows are the manual-IP row and
 * the refresh row. Once binding completes, updateIPList rebuilds the static arrays that the
 * adapter reads, and setHostItemSelected checks the row of the service's chosen host. A Handler
 * repeats this every 3000 ms while the auto update preference is on. Manual refreshes run through
 * UpdateIPAddressTask, which counts overlapping runs so that only the last one to finish rebuilds
 * the list.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.bean.PreferenceInfo;
import com.belnonex.pfu.raku2library.rack2s.common.MyLog;
import com.belnonex.pfu.raku2library.rack2s.net.ConnectionManager;
import com.belnonex.pfu.raku2library.rack2s.net.HostInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ConnectionListActivity extends ServiceBindActivity {
    // TAG
	private static final String Tag = "ConnectionListActivity";
	
	/**
	 * Built in onBindComplete and cleared in onDestroy; the periodic handler and the refresh task
	 * both call notifyDataSetChanged on it.
	 */
	public static IPListAdapter mAdapter = null;

	/**
	 * Host entries in the order the service's host map iterates; the entry at index i is shown in
	 * list row i + 1.
	 */
	private static ArrayList<ConnectionIPInfo> mConnectionIPInfoList;

	/**
	 * Row labels, always host count + 3 long; IPListAdapter.getCount returns this length, so
	 * replacing the array changes the row count at the next notifyDataSetChanged.
	 */
	private static CharSequence[] mComputerNames;

    /**
     * Passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_IP_ADDRESS_INPUT = 1;

	/** ---------------------------------------------------实现IP地址的定时刷新---------------------------------------------- **/
	private UpdateIPAddressHandler mtimeHandler;

	/**
	 * Message code for UpdateIPAddressHandler; also used to remove a pending refresh before
	 * queueing a new one or on stop.
	 */
	private final int MSG_UPDATE_IPADDRESS_VIEW = 1;// 刷新消息
	private static final int UPDATE_IPADDRESS_VIEW_TIME = 3000;// 刷新时间 (ms)
	/**
	 * Pause after asking the service to refresh its hosts, before onPostExecute reads the host
	 * list.
	 */
	private static final int UPDATE_NOW_WAIT = 500;

	// リスト項目リスナー
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Locked on the list view so that clicks, getView and the periodic and async rebuilds
			// do not interleave while the static arrays are replaced.
			synchronized(m_listView){
				if (position > 0) {
					// With n hosts the count is n + 3. For 2 hosts the count is 5: position 3 is
					// the manual-IP row, position 4 is refresh, and positions 1 and 2 are hosts.
					if (position == m_listView.getCount() - 2) {
					// [IPアドレスを指定する]
						try {
							// Clears the chosen host and checks row 0 before the dialog opens, so
							// a cancelled dialog leaves the screen at not connected.
							m_serviceBinder.specifyHost("", "", false);
							m_listView.setItemChecked(0, true);
							if (m_prefInfo.getAutoUpdate()) {
							    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						    } else {
						    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    	
						    }
						} catch (Throwable e) {
							e.printStackTrace();
						}
						showDialog(DIALOG_IP_ADDRESS_INPUT);
						// Returns without showPrevActivity so the screen stays open under the
						// dialog.
						return;
					} else if (position == m_listView.getCount() - 1) {
	                // [更新]
						WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				        // In single-choice mode the click has just checked the refresh row, so
				        // with Wi-Fi off only the current host's row is checked again.
				        if(mWifiManager.isWifiEnabled() == true) {
							// The spinner is hidden again in onPostExecute, and only when the
							// adapter is still set.
							setProgressBarIndeterminateVisibility(true);
				        		try {
				        			new UpdateIPAddressTask().execute();
				        		} catch (Throwable e) {
				        			Log.e(Tag, "Failed to start async task to update the host lists", e);
									MyLog.e(Tag, "Failed to start async task to update the host lists.", e);
									e.printStackTrace();
				        		}
				        		
						} else {
							setHostItemSelected();
						}
						return;
					}
					// Row 0 is the not-connected row, so row p maps to host list entry p - 1.
					ConnectionIPInfo connectionIPInfo = mConnectionIPInfoList
							.get(position - 1);
					String strIPAddress = connectionIPInfo.getIPAddress();
					String strHostName = connectionIPInfo.getHostName();
					try {
						// Picks from the list pass false as the third argument; a manually typed
						// address passes true (see connectSelectedIPAddress).
						m_serviceBinder.specifyHost(strIPAddress, strHostName, false);
					} catch (Throwable e) {
						MyLog.e(Tag, "Failed to specifyHost.", e);
						e.printStackTrace();
					}
			   } else {
			   // [接続しない]
				   try {
						m_serviceBinder.specifyHost("", "", false);	
					} catch (Throwable e) {
						MyLog.e(Tag, "Failed to specifyHost.", e);
						e.printStackTrace();
					}
			   }
			}
			// A host or not-connected choice leaves the screen through onBackPressed, which also
			// sets m_bBackPressed.
			showPrevActivity();
		}
	};

	/**
	 * Starts the same refresh task as the refresh row, with no Wi-Fi check here; onResume disables
	 * the button while Wi-Fi is off.
	 */
	private View.OnClickListener clickBtnUpdateListener = new View.OnClickListener() {

		public void onClick(View v) {
			setProgressBarIndeterminateVisibility(true);
				try {
					new UpdateIPAddressTask().execute();
				} catch (Throwable e) {
					Log.e(Tag, "Failed to start async task to update the host lists", e);
					MyLog.e(Tag, "Failed to start async task to update the host lists.", e);
					e.printStackTrace();
				}
		}
	};

	/**
	 * Static so that the static IPListAdapter can lock on it; each onCreate replaces it.
	 */
	private static ListView m_listView;
	public static ImageButton m_updateButton;
	
	private KeepWindowOnHandler m_timeHandler;
	/**
	 * Set by onBackPressed and read in onStop to tell back navigation apart from other reasons for
	 * stopping.
	 */
	private static boolean m_bBackPressed = false;
	/**
	 * Number of refresh tasks started but not yet finished; doInBackground increments it and
	 * onPostExecute decrements it, both under the class lock.
	 */
	private static volatile int m_nCntOverUpdate = 0;
	
	/**
	 * Ignores the array given to super for counting and drawing and reads mComputerNames directly,
	 * so a rebuilt array shows up on notifyDataSetChanged.
	 */
	public static class IPListAdapter extends ArrayAdapter<Object>{
		private LayoutInflater mInflater;
		private Context con;
		
		public IPListAdapter(Context context, int textViewResourceId,
				Object[] objects) {
			super(context, textViewResourceId, objects);
			con = context;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return	mComputerNames.length;
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the label, and the item id is the same number.
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh view on every call and does not reuse convertView. If anything
			// throws, the incoming convertView is returned unchanged.
			synchronized(m_listView){
			
				try{
					CheckedTextView txtView;
					// The last two rows (manual IP and refresh) use the app's own single-choice
					// layout, and all other rows use the platform layout.
					if(position >= mComputerNames.length -2){
						txtView = (CheckedTextView)mInflater.inflate(R.layout.my_list_item_single_choice, null);
					}
					else
						txtView = (CheckedTextView)mInflater.inflate(android.R.layout.simple_list_item_single_choice, null);
	
			        WifiManager mWifiManager = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);
			        	// The refresh row is enabled only while Wi-Fi is on, which matches the
			        	// Wi-Fi check in the click listener.
			        	if(mWifiManager.isWifiEnabled() == true){
			        		if(position == mComputerNames.length-1)
			            			txtView.setEnabled(true);
						}else{
							if(position == mComputerNames.length-1)
							txtView.setEnabled(false);
						}
					txtView.setText(mComputerNames[position]);
					// Two lines per row fit the host name and the IP address, which the label
					// splits with a line break.
					txtView.setLines(2);
					txtView.setHorizontallyScrolling(true);
					txtView.setEllipsize(TextUtils.TruncateAt.END);
					convertView = txtView;
				}
				catch(Throwable e){
					Log.e(Tag, "Host name disappeared.", e);
					MyLog.e(Tag, "Host name disappeared.", e);
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}
	
	/*---------------------------------------------------------------
	    * ライフサイクル実装メソッド
	---------------------------------------------------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// プログレスを表示するために必要
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// requestWindowFeature on the line above must run before setContentView, as the platform
		// requires features to be requested before content is added.
		setContentView(R.layout.connectionlist);
		
		m_listView = (ListView) findViewById(R.id.ListView01);
		m_listView.setItemsCanFocus(false);
		// Single-choice mode means each setItemChecked moves the one check mark rather than adding
		// another.
		m_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		m_listView.setOnItemClickListener(itemClickListener);

		// 更新图标
		m_updateButton = (ImageButton) findViewById(R.id.ImageButtonUpdate);
		m_updateButton.setOnClickListener(clickBtnUpdateListener);

		// Clears keep-screen-on after a refresh that set it temporarily; see
		// UpdateIPAddressTask.onPostExecute.
		m_timeHandler = new KeepWindowOnHandler();
		// Reset on each creation because the static flag outlives earlier instances of this
		// screen.
		m_bBackPressed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The button state is read only on resume, so toggling Wi-Fi while the screen is visible
		// does not change it.
		if(mWifiManager.isWifiEnabled() == true)
			m_updateButton.setEnabled(true);
		else
			m_updateButton.setEnabled(false);
		
		curContext = this;
	}

	@Override
	protected void onBindComplete() {
		// ＩＰのリストを作る
		super.onBindComplete();
		
		// The list is first built here rather than in onCreate because updateIPList and
		// setHostItemSelected both call m_serviceBinder.
		synchronized (this) {
			updateIPList();
			mAdapter = new IPListAdapter(this, android.R.layout.simple_list_item_single_choice, mComputerNames);
			m_listView.setAdapter(mAdapter);
			setHostItemSelected();
		}
		// The first refresh is queued 3000 ms after binding; the handler queues later ones only
		// while auto update is on.
		mtimeHandler = new UpdateIPAddressHandler();

		Message msgUpdateView = mtimeHandler.obtainMessage(MSG_UPDATE_IPADDRESS_VIEW);
		mtimeHandler.sendMessageDelayed(msgUpdateView, UPDATE_IPADDRESS_VIEW_TIME);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super.onBackPressed; onStop reads it when the screen stops.
		m_bBackPressed = true;
	}

	@Override
	protected void onStop() {
		// When the screen stops for any reason other than back, the flag on ConnectToPcActivity is
		// set instead.
		if (m_bBackPressed == false) {
			ConnectToPcActivity.m_bBackPressed = true;
		}
		super.onStop();

		// Removing the queued message and nulling the handler ends periodic refresh, because
		// resetUpdateViewTime does nothing while mtimeHandler is null.
		if (mtimeHandler != null) {
			mtimeHandler.removeMessages(MSG_UPDATE_IPADDRESS_VIEW);
		}
		mtimeHandler = null;
	}

	@Override
	protected void onDestroy() {
		// The receiver reaches the list through these statics; they are dropped with the screen
		// that set them. m_listView stays, as a refresh still in flight locks on it.
		if (m_updateButton == findViewById(R.id.ImageButtonUpdate)) {
			mAdapter = null;
			m_updateButton = null;
		}
		super.onDestroy();
	}

	/**
	 * 前の画面に戻る
	 */
	private void showPrevActivity() {
		onBackPressed();
	}

	/*-----------------------------------------------------------------------------------------------------
	     * IP地址输入对话框
	-----------------------------------------------------------------------------------------------------*/
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
	{
        // Runs on every showDialog, so the four fields are emptied each time the dialog opens.
        switch(id){
            case DIALOG_IP_ADDRESS_INPUT:
            	AlertDialog ipAddressDlg = (AlertDialog)dialog;
               	EditText ipText1 = (EditText)ipAddressDlg.findViewById(R.id.EditText01);
            	EditText ipText2 = (EditText)ipAddressDlg.findViewById(R.id.EditText02);
            	EditText ipText3 = (EditText)ipAddressDlg.findViewById(R.id.EditText03);
            	EditText ipText4 = (EditText)ipAddressDlg.findViewById(R.id.EditText04);
 
            	// clear the ip address fields
            	loadSelectedIPAddress(ipText1, ipText2, ipText3, ipText4);
            	
            	// set auto focus
            	if (ipText1.getTag() == null) {
            	// The tag marks that the focus watchers are already attached; the dialog object is
            	// reused, so without it every showing would add another set of watchers.
            	ipText1.setTag(Boolean.TRUE);
            	ipText1.addTextChangedListener(new TextWatcher(){
            	
            	public void onTextChanged(CharSequence s, int start, int before, int count){
            		// Focus moves on only after three characters, so a two-digit part such as "10"
            		// needs the user to move focus by hand; the fourth field has no watcher.
            		if(s.length() == 3 ){
            				ipText2.requestFocus();
            		}
            	}
            	
            	public void beforeTextChanged(CharSequence s, int start, int count, int after){}

                public void afterTextChanged(Editable s){}
            });

            	ipText2.addTextChangedListener(new TextWatcher(){
                	
                	public void onTextChanged(CharSequence s, int start, int before, int count){
                		if(s.length() == 3 ){
                				ipText3.requestFocus();
                		}
                	}
                	
                	public void beforeTextChanged(CharSequence s, int start, int count, int after){}

                    public void afterTextChanged(Editable s){}
                });
            	
            	ipText3.addTextChangedListener(new TextWatcher(){
                	
                	public void onTextChanged(CharSequence s, int start, int before, int count){
                		if(s.length() == 3 ){
                				ipText4.requestFocus();
                		}
                	}
                	
                	public void beforeTextChanged(CharSequence s, int start, int count, int after){}

                    public void afterTextChanged(Editable s){}
                });
            	
            	}
            	break;
            default:
            	break;
        }
   		// Delegates to the two-argument super method, so args is not passed on.
   		super.onPrepareDialog(id, dialog);	
	}

    @Override
    protected Dialog onCreateDialog( int id, Bundle args ) {
        Dialog dialog = null;

        switch( id ) {
            // Ip输入对话框
            case DIALOG_IP_ADDRESS_INPUT:
            	// Built once per activity for this id; the final field references let the OK
            	// handler read the same views that onPrepareDialog clears.
            	final View textEntryView = LayoutInflater.from(this).inflate(R.layout.ip_address_input, null);
            	final EditText txtIP1 = (EditText)textEntryView.findViewById(R.id.EditText01);
            	final EditText txtIP2 = (EditText)textEntryView.findViewById(R.id.EditText02);
            	final EditText txtIP3 = (EditText)textEntryView.findViewById(R.id.EditText03);
            	final EditText txtIP4 = (EditText)textEntryView.findViewById(R.id.EditText04);
            	
              	dialog = new AlertDialog.Builder(this)
              	.setTitle(R.string.IPAlertTitle)
              	.setView(textEntryView)
              	.setPositiveButton(R.string.OKAnswer, new DialogInterface.OnClickListener() {
              		public void onClick(DialogInterface dialog, 
              				int whichButton) {
              			// IP地址A. B. C. D. 检查
              			// 有效性的A. B. C. D.
              			if(checkIPAddress(txtIP1) && checkIPAddress(txtIP2) && checkIPAddress(txtIP3) && checkIPAddress(txtIP4)){
              				// ＩＰアドレスが変更された時
                          connectSelectedIPAddress(txtIP1, txtIP2, txtIP3, txtIP4);
                          // On success the address is handed to the service and the screen closes;
                          // on failure the input dialog still closes, as the builder's buttons
                          // dismiss it.
                          showPrevActivity();
              			}else{
              				// 无效地址的提示 
                      		AlertDialog.Builder msgDlg = new AlertDialog.Builder(ConnectionListActivity.this)
                    		    .setMessage(getResources().getString(R.string.IncorrectIPAdressMsg))
                    		    .setCancelable(false)
                    		    .setPositiveButton(getResources().getString(R.string.OKAnswer), new DialogInterface.OnClickListener() {
                    	 			@Override
                    	 			public void onClick(DialogInterface dialog, int which) {
                    				}
                    	 		});
                      		msgDlg.show();
             			}
              		}
              	})
              	.setNegativeButton(R.string.CancelAnswer, new DialogInterface.OnClickListener() {
              		public void onClick(DialogInterface dialog, 
              				int whichButton) {
              			// ＩＰアドレスが変更されなかった時
              		}
              	})
              	.create();

                break;
            default:
                break;
        }
        return dialog;
    }

    /*-----------------------------------------------------------------------------------------------------
     * 选择的主机项
    -----------------------------------------------------------------------------------------------------*/
	void setHostItemSelected() {
		try {
			// Falls back to row 0 when there is no host info, when its IP is empty, or when no
			// list entry has that IP. For example, if the IP matches entry 1, row 2 is checked.
			HostInfo hostInfo = m_serviceBinder.getHostInfoToConnect();

			if (hostInfo != null) {
				boolean bConnectToPC = false;
				String strIPAddress = new String(m_serviceBinder.getHostInfoToConnect().getIPAddress());
				if (strIPAddress.length() > 0) {
					for (int n = 0; n < mConnectionIPInfoList.size(); n++) {
						ConnectionIPInfo connectionIPInfo = mConnectionIPInfoList.get(n);
						if (connectionIPInfo.getIPAddress().equals(strIPAddress)) {
							// Every matching entry is checked; in single-choice mode the last
							// match keeps the check.
							m_listView.setItemChecked(n + 1, true);
							bConnectToPC = true;
						}
					}
				}
				if (bConnectToPC == false)
					m_listView.setItemChecked(0, true);
			} else {
				m_listView.setItemChecked(0, true);
			}
		} catch (Throwable e) {
			MyLog.e(Tag, "Failed to setHostItemSelected.", e);
			e.printStackTrace();
		}
	}
	
    /*-----------------------------------------------------------------------------------------------------
     * IP检查的合法性
    -----------------------------------------------------------------------------------------------------*/
	private boolean checkIPAddress(EditText ipText) {
    	// Empty text gives false; otherwise the text is parsed as a decimal int, so "256" is false
    	// and "0" is true.
    	boolean bValid = false;
    	
    	String strIP = ipText.getText().toString();
    	if(strIP.length() != 0){
    		int nIP = Integer.parseInt(strIP);
        	if(nIP <= 255 && nIP >= 0){
        		bValid = true;
        	}
    	}
    	return bValid;
	}
	
    /*-----------------------------------------------------------------------------------------------------
     * 清空地址输入
    -----------------------------------------------------------------------------------------------------*/
	private void loadSelectedIPAddress(	EditText ipText1,
										EditText ipText2,
										EditText ipText3,
										EditText ipText4)
	{
		// Only empties the four fields; nothing is loaded from the current selection.
		ipText1.setText("");
		ipText2.setText("");
		ipText3.setText("");
		ipText4.setText("");
    }
	
    /*-----------------------------------------------------------------------------------------------------
     * 选择要连接的地址
    -----------------------------------------------------------------------------------------------------*/
	private void connectSelectedIPAddress(	EditText ipText1,
											EditText ipText2,
											EditText ipText3,
											EditText ipText4)
	{
    	String strIPAddress = ipText1.getText().toString() + "." +
    						  ipText2.getText().toString() + "." +
    						  ipText3.getText().toString() + "." +
    						  ipText4.getText().toString();

		try {
			m_serviceBinder.specifyHost(strIPAddress, "", true);
		} catch (Throwable e) {
			MyLog.e(Tag, "Failed to specifyHost.", e);
			e.printStackTrace();
		}	
    }
	
    /*-----------------------------------------------------------------------------------------------------
     * 重置刷新定时
    -----------------------------------------------------------------------------------------------------*/
	private void resetUpdateViewTime()
	{
		// Removing before sending keeps at most one refresh queued; this does nothing after onStop
		// has nulled the handler.
		if (mtimeHandler != null) {

			mtimeHandler.removeMessages(MSG_UPDATE_IPADDRESS_VIEW);
			Message msg = mtimeHandler
					.obtainMessage(MSG_UPDATE_IPADDRESS_VIEW);
			mtimeHandler.sendMessageDelayed(msg, UPDATE_IPADDRESS_VIEW_TIME);
		}
    }

    /*-----------------------------------------------------------------------------------------------------
     * 添加主机列表的地址
    -----------------------------------------------------------------------------------------------------*/
	private void updateIPList()
	{
	    // Replaces both static collections on each call; callers lock on m_listView so that
	    // getView never sees a half-built pair.
	    mConnectionIPInfoList = new ArrayList<ConnectionIPInfo>();
	    try{
	    	Iterator<Map.Entry<String, HostInfo>> iter = m_serviceBinder
			.getHostList().entrySet().iterator();
	
	    	while (iter.hasNext()) {
	    		Map.Entry<String, HostInfo> entry = iter.next();
				HostInfo hostInfo = entry.getValue();
				String strHostName = hostInfo.getHostName();
				String strIPAddress = hostInfo.getIPAddress();
				ConnectionIPInfo connectionIPInfo = new ConnectionIPInfo(
					strHostName, strIPAddress);
				mConnectionIPInfoList.add(connectionIPInfo);
		}
	
		final int ARRAY_LISTE_RANGE = 3;// 3是接下来３条
		// With 2 hosts the array has 5 entries: [0] not connected, [1] and [2] hosts, [3] manual
		// IP, [4] refresh.
		mComputerNames = new CharSequence[mConnectionIPInfoList.size() + ARRAY_LISTE_RANGE];
		String strItem = null;
		mComputerNames[0] = Html.fromHtml(getResources().getString(
				R.string.NotConnected));
	
		for (int m = 1; m < mConnectionIPInfoList.size() + 1; m++) {
			ConnectionIPInfo connectionIPInfo = mConnectionIPInfoList.get(m - 1);
			// The host name and the IP are placed into HTML, and Html.fromHtml turns the markup
			// into styled text with the IP on a second, colored line.
			strItem = String.format(
					"%s<br><font color=#00ffff>%s</font>",
					connectionIPInfo.getHostName(), connectionIPInfo.getIPAddress());
			// 为了支持Ｈｔｍｌ文字
			mComputerNames[m] = Html.fromHtml(strItem);
		}
		
		String strItemSpecifyIP = String.format("<font color=#ffffff>%s</font>", getResources().getString(R.string.IPAlertTitle));
		mComputerNames[mConnectionIPInfoList.size() + 1] = Html.fromHtml(strItemSpecifyIP);
		mComputerNames[mConnectionIPInfoList.size() + 2] = Html.fromHtml(getResources().getString(R.string.user_list_refresh));
	    }
	    catch(Throwable e){
	    	MyLog.e(Tag, "Error occured while updateIPList.", e);
			// The fallback is the zero-host layout, so count - 2 and count - 1 still point at the
			// manual-IP and refresh rows; mConnectionIPInfoList keeps whatever was added before
			// the failure.
			mComputerNames = new CharSequence[3];
			mComputerNames[0] = Html.fromHtml(getResources().getString(
					R.string.NotConnected));
			String strItemSpecifyIP = String.format("<font color=#ffffff>%s</font>", getResources().getString(R.string.IPAlertTitle));
			mComputerNames[1] = Html.fromHtml(strItemSpecifyIP);
			mComputerNames[2] = Html.fromHtml(getResources().getString(R.string.user_list_refresh));
	    }
	}
	
	@Override
	protected boolean onMessageHandle(Message msg) {
		// Returns false for every message, whether or not the message is handled.
		switch (msg.what) {
		case ConnectionManager.MSG_CONNECTING:
		    // MSG_CONNECTING, MSG_CONNECT_FAILED and MSG_DISCONNECT make keep screen on follow the
		    // auto update preference; MSG_CONNECTED always sets it.
		    if (m_prefInfo.getAutoUpdate()) {
			    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		    }
		    else{
		    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    	
		    }
			break;
		case ConnectionManager.MSG_CONNECTED:
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		case ConnectionManager.MSG_CONNECT_FAILED:
		    if (m_prefInfo.getAutoUpdate()) {
			    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		    }
		    else{
		    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    	
		    }
			break;
		case ConnectionManager.MSG_DISCONNECT:
	        if (m_prefInfo.getAutoUpdate()) {
			    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        }
	        else{
		    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    	
	        }
		    // リストバーを更新する
		    synchronized(m_listView){
		    	// After MSG_DISCONNECT the check moves back to the not connected row.
		    	m_listView.setItemChecked(0, true);
		    }
			break;
		default:
			break;
		}
		return false;
	}

/**
 * Runs the periodic rebuild queued by onBindComplete and resetUpdateViewTime.
 */
private class UpdateIPAddressHandler extends Handler
{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_IPADDRESS_VIEW:
				synchronized(m_listView){
					updateIPList();
					mAdapter.notifyDataSetChanged();
					setHostItemSelected();
				}
				
				// 书面定期轮询
				PreferenceInfo prefInfo = PreferenceAccessor.getInstance(ConnectionListActivity.this).getInfo();
				boolean bAutoUpdate = prefInfo.getAutoUpdate();
				if (bAutoUpdate) {
					resetUpdateViewTime();
				}
				break;
			default:
				break;
			}
		}

	}
    /**
     * Clears keep-screen-on when its delayed message fires; resetTime queues that message.
     */
    private class KeepWindowOnHandler extends Handler 
	{
		private static final int KEEP_WINDOW_ON = 1;
		public static final int KEEP_SCREEN_ON_TIMEOUT = 1000 * 60;// 1分钟
		
		public KeepWindowOnHandler() {}

		public void handleMessage(Message msg) {
		    switch( msg.what ) {
		        case KEEP_WINDOW_ON:
				    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    	
		            break;
	        }
		}

		/**
		 * The delay is 60000 ms minus the system screen timeout. With a 15000 ms timeout the flag
		 * is cleared after 45000 ms. The only caller uses it when the timeout is below 60000, so
		 * the delay is positive.
		 */
		public void resetTime(int nScreenTimeoutMillis) {
			removeMessages(KEEP_WINDOW_ON);
			Message msg = obtainMessage(KEEP_WINDOW_ON);
			sendMessageDelayed(msg, KEEP_SCREEN_ON_TIMEOUT - nScreenTimeoutMillis);
		}
	}

/**
 * An inner class, so it reaches the activity's binder, window and handlers directly.
 */
class UpdateIPAddressTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected void onPostExecute(Void result)
	{
		int nCnt;
		// Only the task that brings the counter back to zero rebuilds the list. Example: two quick
		// taps raise it to 1 and then 2; the first task to finish takes it to 1 and stops, and the
		// second takes it to 0 and rebuilds.
		synchronized (ConnectionListActivity.class) {
			nCnt = --m_nCntOverUpdate;
		}
		if(nCnt == 0){
			synchronized(m_listView){
				updateIPList();
				// The adapter is null once the screen has been destroyed; the arrays are still
				// rebuilt, but the spinner is left unchanged.
				if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
					setHostItemSelected();
					setProgressBarIndeterminateVisibility(false);
				}
				// Keeps the screen on for a while only when auto update is off and no connection
				// is up.
				if(!m_prefInfo.getAutoUpdate() && !ConnectionManager.m_bConnected) {
					int nScreenTimeoutMillis = 0;
					try {
						// If the setting cannot be read the timeout stays 0, so the flag is held
						// for the full 60000 ms.
						nScreenTimeoutMillis = Settings.System
								.getInt(getContentResolver(),
										Settings.System.SCREEN_OFF_TIMEOUT);
					} catch (Settings.SettingNotFoundException e) {
						MyLog.e(Tag, "setting by the given name can't be found or the setting value is not an integer.", e);
						e.printStackTrace();
					}

					if (nScreenTimeoutMillis < KeepWindowOnHandler.KEEP_SCREEN_ON_TIMEOUT) {
						getWindow().addFlags(
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						m_timeHandler.resetTime(nScreenTimeoutMillis);
					}
				}
			}
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		int nCnt;
		synchronized (ConnectionListActivity.class) {
			// Only a task that finds no other run in progress asks the service to update and waits
			// 500 ms; later overlapping tasks return at once but still decrement the counter when
			// they finish.
			nCnt = ++m_nCntOverUpdate;
		}
		if(nCnt <= 1)
		{
			try {
				m_serviceBinder.updateHostListNow();
			} catch (Throwable e) {
				MyLog.e(Tag, "Failed to updateHostListNow.", e);
				e.printStackTrace();
			}
			try {
				Thread.sleep(UPDATE_NOW_WAIT);
			} catch (Throwable e) {
				MyLog.e(Tag, "Error occured while thread sleep.", e);
			}
		}
		return null;
	}
}
}
