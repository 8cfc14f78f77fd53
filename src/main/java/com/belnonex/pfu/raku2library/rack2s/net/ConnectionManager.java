package com.belnonex.pfu.raku2library.rack2s.net;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.activity.ConnectToPcActivity;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.activity.ServiceBindActivity;
import com.belnonex.pfu.raku2library.rack2s.bean.PreferenceInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.SendFileInfo;
import com.belnonex.pfu.raku2library.rack2s.common.MyLog;
import com.belnonex.pfu.raku2library.rack2s.util.ActivityTask;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 *Service panel
 *
 *
 */
public class ConnectionManager extends Service {
	/**
	 * Codes 101 to 107 are requests handled by IncomingHandler. Codes 200 to 210 and 301 to 303
	 * are sent to clients. MSG_FINISH (300) goes both ways.
	 */
	public static final int				MSG_STOP_CONNECT			= 104;
	public static final int				MSG_SPECIFY_HOST			= 106;
	public static final int				MSG_DLG_SHOWN				= 107;

	public static final int				MSG_UPDATE_LIST				= 105;

	public static final int				MSG_REGISTER_CLIENT			= 101;
	public static final int				MSG_UNREGISTER_CLIENT		= 102;
	public static final int				MSG_START_CONNECT			= 103;

	public static final int				MSG_CONNECT_START			= 303;
	public static final int				MSG_CONNECT_SHUTDOWN		= 200;
	public static final int				MSG_CONNECTING				= 201;
	public static final int				MSG_CONNECTED				= 202;
	public static final int				MSG_CONNECT_FAILED			= 203;
	public static final int				MSG_FILE_ADDED				= 206;
	public static final int				MSG_FILE_FAILED				= 207;
	public static final int				MSG_FILE_CANCELED			= 208;
	public static final int				MSG_DISCONNECT				= 209;
	public static final int				MSG_FILE_ADDED_LAST			= 210;

	public static final int				MSG_FINISH					= 300;
	public static final int				MSG_RECFILE_BEGIN			= 301;
	public static final int				MSG_RECFILE_FINISH			= 302;

	public static final String			TAG							= "Service";

	public enum enmConnectionStatus {
		CON_STATUS_IDLE, CON_STATUS_CONNECTING, CON_STATUS_CONNECTED, CON_STATUS_CONNECTFAILED,
		CON_STATUS_SHUTDOWN, CON_STATUS_CONNECTCANCELED
	};

	/**
	 * Written from the timer thread through checkHostInfoToConnect and read from the main thread.
	 */
	private volatile enmConnectionStatus	m_ConStatus				= enmConnectionStatus.CON_STATUS_IDLE;
	//target host information container
	private HostListArray					m_hostList;
	//devices manager
	private DeviceFinder					m_deviceFinder				= null;
	//filetransfer
	private FileTransferV2					m_fileTransfer				= null;

	//interval when the device status polling
	private static final int				FINDING_INTERVAL_SPECIFIED	= 1000;
	private static final int				FINDING_INTERVAL_AUTO		= 1000;
	//number of device status polling retries
	private static final int				TARGET_FINDING_CNT_SPECIFIED	= 4;
	/**
	 * At the 1000 ms interval this gives about a minute of searching before the retry alert.
	 */
	private static final int				TARGET_FINDING_RETRY_CNT_AUTO	= 61;

	// set or not  for enter the shutdown mode
	public static boolean					m_isShutdownIn				= false;
	//about the transmitted data
	public static boolean					m_isReceivingFile			= false;

	//timer of device status polling
	private Timer							m_timerFindTargetHostInfo	= null;

	//action
	protected static String					WIFI_START_ACTION			= "com.belnonex.pfu.raku2library.rack2s.net.action.START_CONNECTION";
	protected static String					DEVICE_SHUTDOWN_ACTION		= "android.intent.action.ACTION_SHUTDOWN";

	protected static String					WIFI_STOP_ACTION			= "com.belnonex.pfu.raku2library.rack2s.net.action.STOP_CONNECTION";
	//tracking actions
	public static String					CLEAR_NOTIF_NUM				= "com.belnonex.pfu.raku2library.rack2s.net.action.CLEAR_NOTIF_NUM";

	//builder of the connection error alerts
	public static AlertDialog.Builder		m_builder					= null;
	//currently displayed dialog
	public static AlertDialog				m_bDialog					= null;
	public static AlertDialog.Builder		m_bDiaBuilder				= null;
	//Connecting  WIFI
	public static boolean					m_bWifi						= true;
	//if searching   for the device
	public static boolean					m_bFindDevice				= false;
	//connected or disconnect
	public static boolean					m_bConnected				= false;
	//maintenance the setting (file autoupdate)
	private boolean							m_bAutoUpdate				= false;
	//saving path of the transmitted files
	private String							m_strDir					= null;
	//whether the connection service is running
	private volatile boolean				m_bRunning					= false;

	/**
	 * Every access is guarded by synchronized on the list itself.
	 */
	private volatile ArrayList<Messenger>	m_clients					= new ArrayList<Messenger>();

	//finish action
	private volatile boolean				m_bFinish					= false;

	protected Boolean						m_bDlgShown					= false;

	//BROAD PORT
	private int								m_nServerPort;
	//RECEIVE PORT
	private int								m_nReceivePort;
	//number of check  when auto connecting
	private int								m_cntRetryFindTargetHostInfo;
	//heartbeat interval
	private int								m_nInterval;

	private Object							m_stopFindHostTimerobj		= new Object();

	private ScanSnapBroadcastReceiver		m_receiver					= null;

	//receives messages from the clients
	final Messenger							m_Messenger					= new Messenger( new IncomingHandler() );

	//service binds the class of activicy and ServiceBindActivity
	public class MyBinder extends Binder {
		//Return ConnectionManager
		public ConnectionManager getService() {
			return ConnectionManager.this;
		}

		//Return the binder of the messenger
		public IBinder getMessengerBinder() {
			return m_Messenger.getBinder();
		}
	}

	//service binds the instance of activity and ServiceBindActivity
	private final IBinder		binder			= new MyBinder();
	//activity
	private Handler				handler			= new Handler();
	//dialog
	private Handler				alertHandler	= new Handler();
	//dialog_progress
	ProgressDialog				progDialog		= null;

	//Service startCommand- > Get the IBinder interface instance
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/*
	 * (non Javadoc)
	 *  android.app.Service.onDestroy()
	 */
	public void onDestroy() {
		try
		{
			// The connection is stopped before the receiver is unregistered, and all activities
			// are closed when the service ends.
			StopConnection();
			if (this.m_receiver != null)
			{
				unregisterReceiver( m_receiver );
			}
			//finish all the activities
			ActivityTask.getInstance().exit();
			super.onDestroy();
		}
		catch (Throwable e)
		{
			Log.e( TAG, "Unexpected error in onDestroy.", e );
			MyLog.e( TAG, "Unexpected error in onDestroy.", e );
			e.printStackTrace();
		}
	}

	/*
	 * (non Javadoc)
	 *  android.app.Service.onCreate()
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void onCreate() {
		try
		{
			//service created
			super.onCreate();
			//create container when received the device status message
			m_hostList = new HostListArray();
			//create device searching portion
			m_deviceFinder = new DeviceFinder( this );
			//file transfer processing part is created on connecting
			m_fileTransfer = null;
			//device searching timer
			m_timerFindTargetHostInfo = null;

			//machine sets the status change reception
			IntentFilter mFilter = new IntentFilter();
			//network status change
			mFilter.addAction( ConnectivityManager.CONNECTIVITY_ACTION );
			//wifi status
			mFilter.addAction( WifiManager.WIFI_STATE_CHANGED_ACTION );
			//accept the shutdown broadcast
			mFilter.addAction( DEVICE_SHUTDOWN_ACTION );

			m_receiver = new ScanSnapBroadcastReceiver();
			registerReceiver( m_receiver, mFilter );

		}
		catch (Throwable e)
		{
			Log.e( TAG, "Unexpected error in onDestroy.", e );
			MyLog.e( TAG, "Unexpected error in onDestroy.", e );
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	public int onStartCommand(android.content.Intent intent, int flags, int startId) {
		// START_STICKY is the default; only the paths that give up switch to START_NOT_STICKY.
		int nStartMode = Service.START_STICKY;
		try
		{
			//device shut-downed
			if (intent != null && DEVICE_SHUTDOWN_ACTION.equals( intent.getAction() ))
			{
				StopConnection();
				stopSelf();
			}
			else if (intent != null && intent.getAction() != null
					&& !intent.getAction().equals( WIFI_START_ACTION ) || m_clients.size() <= 0)
			{
				// CLEAR_NOTIF_NUM falls through with the mode left at START_STICKY and no change
				// to the connection.
				if (!intent.getAction().equals( CLEAR_NOTIF_NUM ))
				{
					//WIFI stop
					if (intent.getAction().equals( WIFI_STOP_ACTION ))
					{
						StopConnection();
						//Alert display WIFI shut-downed
						doShowServiceDialog( this.getString( R.string.CannotWiFiCommunicateMsg ) );
						m_bWifi = false;
					}
					else
					{
						//START_NOT_STICKY for other actions
						nStartMode = Service.START_NOT_STICKY;
					}
				}
			}
			else if (!StartConnection())
			{
				doShowServiceDialog( this.getString( R.string.service_start_failed ) );
				Message msgFailed = Message.obtain( null, MSG_FINISH );
				// Posting MSG_FINISH to the service's own messenger runs the finish path in
				// IncomingHandler. That path stops the connection and forwards MSG_FINISH to any
				// registered clients.
				m_Messenger.send( msgFailed );

				nStartMode = Service.START_NOT_STICKY;
			}
			else
			{
				m_bWifi = true;
			}
		}
		catch (Throwable e)
		{
			Log.e( TAG, "Failed to start command." );
			MyLog.e( TAG, "Failed to start command.", e );
			//START_NOT_STICKY when Service occurred exception
			nStartMode = Service.START_NOT_STICKY;
		}
		return nStartMode;
	}

	/**
	 *
	 * Alert display
	 *
	 *
	 */

	/**
	 * Exception alert
	 *
	 * @param strMsg
	 */
	protected void doShowServiceDialog(final String strMsg) {
		if (strMsg != null)
		{
			Runnable run = new Runnable() {
				public void run() {
					try
					{
						hideTopWindow();

						// A non-null m_bDiaBuilder means a dialog of this family is open. A new
						// message is dropped until the OK handler or hideTopWindow clears it. It
						// is also dropped when no activity context is set.
						if (m_bDiaBuilder == null && ServiceBindActivity.curContext != null)
						{
							m_bDiaBuilder = new AlertDialog.Builder( ServiceBindActivity.curContext );
							m_bDiaBuilder.setMessage( strMsg ).setCancelable( false ).setNeutralButton(
									ConnectionManager.this.getResources().getString( R.string.OKAnswer ),
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
											m_bDiaBuilder = null;
										}
									} );
							//display alert
							m_bDialog = m_bDiaBuilder.create();
							m_bDialog.show();
						}
					}
					catch (Throwable e)
					{
						Log.w( TAG, "Faile to show alert dialog." );
						MyLog.e( TAG, "Faile to show alert dialog.", e );
						e.printStackTrace();
					}
				}
			};
			// alertHandler was created with the service on the main thread, so callers on timer or
			// network threads get their dialogs built there.
			alertHandler.post( run );
		}
	}

	/**
	 * Dismisses only the dialog held in m_bDialog; alerts shown straight from m_builder are not
	 * tracked here and stay open. Clearing m_bDiaBuilder reopens its guard.
	 */
	public void hideTopWindow() {
		if (m_bDialog != null)
		{
			m_bDialog.dismiss();
			m_bDiaBuilder = null;
		}
	}

	/**
	 * auto connection exception alerting
	 *
	 * @param bAutoConnect
	 * @param bIPSpecify
	 */
	protected void doShowAlert(final boolean bAutoConnect, final boolean bIPSpecify) {
		Runnable run = new Runnable() {
			public void run() {
				try
				{
					//Alert display
					if (m_builder == null && ServiceBindActivity.curContext != null)
					{
						//Alert is removed already created
						hideTopWindow();
						m_builder = new AlertDialog.Builder( ServiceBindActivity.curContext );
						//Set the alert message
						m_builder.setMessage( ConnectionManager.this.getResources().getString( R.string.NoConnectDeviceMsg ) ).setCancelable( false )
								.setPositiveButton( ConnectionManager.this.getResources().getString( R.string.RetryAnswer ),
										new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int id) {
												//Alert lose
												dialog.cancel();
												//Alert NULL
												m_builder = null;
												//Set the state to shutdown before restarting
												setConStatus( enmConnectionStatus.CON_STATUS_SHUTDOWN );
												//Restart the device finding
												startDeviceFinding( bAutoConnect, bIPSpecify );
												//Number of failures initialization
												m_cntRetryFindTargetHostInfo = 0;
											}
										} )
								//Cancel the retry
								.setNegativeButton( ConnectionManager.this.getResources().getString( R.string.CancelAnswer ),
										new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int id) {
												m_builder = null;
												m_cntRetryFindTargetHostInfo = 0;
											}
										} );

						m_builder.show();
					}
				}
				catch (Throwable e)
				{
					Log.w( TAG, "Faile to toast message text." );
					MyLog.e( TAG, "Faile to toast message text.", e );
					e.printStackTrace();
				}
			}
		};
		alertHandler.post( run );
	}

	/**
	 * Auto connect- exception alert
	 */
	protected void retryConnectAlert() {
		Runnable run = new Runnable() {
			public void run() {
				try
				{
					if (m_builder == null && ServiceBindActivity.curContext != null)
					{
						hideTopWindow();
						m_builder = new AlertDialog.Builder( ServiceBindActivity.curContext );
						//Set prompt
						m_builder.setMessage( ConnectionManager.this.getResources().getString( R.string.NoConnectDeviceMsg ) ).setCancelable( false )
								.setPositiveButton( ConnectionManager.this.getResources().getString( R.string.RetryAnswer ),
										new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
												m_builder = null;

												//start the connection
												m_fileTransfer.StartConnectDevice();
											}
										} )
								.setNegativeButton( ConnectionManager.this.getResources().getString( R.string.CancelAnswer ),
										new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
												m_builder = null;

												m_hostList.clearHostToConnect();
												Message msg = Message.obtain( null, MSG_CONNECT_FAILED, m_hostList.m_hostInfoToConnect );
												sendMsgToClients( msg );
												m_bConnected = false;
											}
										} );

						m_builder.show();
					}
				}
				catch (Throwable e)
				{
					Log.w( TAG, "Faile to toast message text." );
					MyLog.e( TAG, "Faile to toast message text.", e );
					e.printStackTrace();
				}
			}
		};
		alertHandler.post( run );
	}

	/**
	 * Alert confirms transmission
	 */
	protected void dispConfirmSendDataAlert(final String strMsg) {
		if (strMsg != null)
		{
			Runnable run = new Runnable() {
				public void run() {
					try
					{
						if (m_bDiaBuilder == null && ServiceBindActivity.curContext != null)
						{
							//Alert is removed if already exists
							hideTopWindow();

							//Alert create
							m_bDiaBuilder = new AlertDialog.Builder( ServiceBindActivity.curContext );
							m_bDiaBuilder.setTitle( ConnectionManager.this.getResources().getString( R.string.Transport ) ).setMessage(
									strMsg ).setCancelable( false ).setPositiveButton(
									ConnectionManager.this.getResources().getString( R.string.Transport ),
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
											m_bDiaBuilder = null;

											//confirm sending the data
											m_fileTransfer.confirmSendDataResult();
										}
									} ).setNegativeButton(
									ConnectionManager.this.getResources().getString( R.string.CancelAnswer ),
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
											m_bDiaBuilder = null;

											//cancel the sync action
											m_fileTransfer.cancelSyncAction();

											//disconnect process
											m_fileTransfer.disconnectProcess();
										}
									} );
							//alert display
							m_bDialog = m_bDiaBuilder.create();
							m_bDialog.show();
						}
					}
					catch (Throwable e)
					{
						Log.w( TAG, "Faile to toast message text." );
						MyLog.e( TAG, "Faile to toast message text.", e );
						e.printStackTrace();
					}
				}
			};
			alertHandler.post( run );
		}
	}

	/**
	 * Show waiting hint screen
	 */
	protected void showWaitingView(final String title, final boolean indeterminate) {
		Runnable run = new Runnable() {
			public void run() {
				// No waiting view is shown while an m_builder alert is open or no activity context
				// is set.
				if (m_builder == null && ServiceBindActivity.curContext != null)
				{
					//Alert is removed if already exists
					hideTopWindow();
					//progress display
					progDialog = new ProgressDialog( ServiceBindActivity.curContext );
					//ProgressDialog.STYLE_HORIZONTAL:horizontal display .STYLE_SPINNER: Bar style and hour glass style
					progDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
					//set the text
					progDialog.setMessage( title );
					//If the progress display  is indeterminate
					progDialog.setIndeterminate( indeterminate );
					progDialog.setCanceledOnTouchOutside( false );
					progDialog.setCancelable( false );
					//progress display
					progDialog.show();
				}
			}
		};
		alertHandler.post( run );
	}

	/**
	 * set the view title of waiting progress
	 */
	protected void setWaitingViewTitle(final String title, final boolean indeterminate) {
		Runnable run = new Runnable() {
			public void run() {
				if (progDialog != null)
				{
					progDialog.setMessage( title );
					progDialog.setIndeterminate( indeterminate );
					// A new title restarts the bar at 0.
					progDialog.setProgress( 0 );
				}
			}
		};
		alertHandler.post( run );
	}

	/**
	 * set the view progress of waiting progress
	 */
	protected void setWaitingViewProgress(final int progress) {
		Runnable run = new Runnable() {
			public void run() {
				if (progDialog != null)
				{
					progDialog.setProgress( progress );
				}
			}
		};
		alertHandler.post( run );
	}

	/**
	 * hide waiting hint screen
	 */
	protected void hideWaitingView() {
		Runnable run = new Runnable() {
			public void run() {
				if (progDialog != null)
				{
					progDialog.dismiss();
					progDialog = null;
				}
			}
		};
		alertHandler.post( run );
	}

	/**
	 * Alert transfers not to be completed within the size limit
	 */
	protected void showSizeOverAlertView(final SendFileInfo info) {
		Runnable run = new Runnable() {
			public void run() {
				try
				{
					if (m_builder == null && ServiceBindActivity.curContext != null)
					{
						//Alert delete
						hideTopWindow();

						//Alert create
						m_builder = new AlertDialog.Builder( ServiceBindActivity.curContext );
						m_builder.setMessage(
								ConnectionManager.this.getResources().getString( R.string.NonTransmissionDataExistMsg ) ).setCancelable( false )
								.setPositiveButton( ConnectionManager.this.getResources().getString( R.string.OKAnswer ),
										new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
												m_builder = null;

												//set the sending title
												setWaitingViewTitle( ConnectionManager.this
														.getResources().getString( R.string.SendingMsg ), false );

												//start processing after the completion of file selection
												m_fileTransfer.finishSelectData( info );
											}
										} );
						//display alert
						m_builder.show();
					}
				}
				catch (Throwable e)
				{
					Log.w( TAG, "Faile to toast message text." );
					MyLog.e( TAG, "Faile to toast message text.", e );
					e.printStackTrace();
				}
			}
		};
		alertHandler.post( run );
	}

	/**
	 * activity start
	 *
	 * @param in
	 */
	protected void doActivity(final Intent in) {
		Runnable run = new Runnable() {
			public void run() {
				// Starts from the service context; Android requires such an intent to carry
				// FLAG_ACTIVITY_NEW_TASK.
				startActivity( in );
			}
		};
		handler.post( run );
	}

	/**
	 * activity start
	 *
	 * @param in
	 */
	protected void doProgressActivity(final Intent in) {
		Runnable run = new Runnable() {
			public void run() {
				// Starts from the current activity, so curContext must be set when this runs.
				ServiceBindActivity.curContext.startActivity( in );
			}
		};
		handler.post( run );
	}

	/**
	 * Frequently connected  specifying PC obtain
	 *
	 * @return
	 */
	public HostInfo getSpecifiedHostInfo() {
		return m_hostList.getSpecifiedHostInfo();
	}

	/**
	 * Obtain target host information which attempts to connect
	 *
	 * @return
	 */
	public HostInfo getHostInfoToConnect() {
		return m_hostList.getHostInfoToConnect();
	}

	/**
	 * Get receiving container
	 *
	 * @return
	 */
	public ConcurrentHashMap<String, HostInfo> getHostList() {
		return m_hostList.getHostList();
	}

	/**
	 * start the service
	 *
	 * @return boolean - Return to true : Success , False:error occurred when initializing service
	 */
	public synchronized boolean StartConnection() {
		boolean bRet = false;
		// Nothing starts while the shutdown flag is set; the method returns false.
		if (m_isShutdownIn == false)
		{
			// An already running connection is left as it is and reported as a success.
			if (m_bRunning)
			{
				bRet = true;
			}
			else
			{

				// Resets the finder, transfer, status and host lists before starting, so a start
				// never inherits an old target. This first reset also sends MSG_CONNECT_SHUTDOWN
				// to clients. A failed start resets again.
				stopAllActions();

				//device findind
				m_bRunning = startDeviceFinding( true, false );
				if (!m_bRunning)
				{

					stopAllActions();
				}
				bRet = m_bRunning;
			}
		}

		return bRet;
	}

	/**
	 * stop the service
	 */
	public synchronized void StopConnection() {
		// Does nothing when not running, so repeated stops are harmless.
		if (m_bRunning)
		{
			stopAllActions();
			m_bRunning = false;
		}

	}

	public synchronized boolean updateHostListNow() {
		boolean b = true;
		// While the status is IDLE no search is sent and true is returned. Any other status clears
		// the list and sends a one-off search.
		if (m_ConStatus.compareTo( enmConnectionStatus.CON_STATUS_IDLE ) == 0)
		{
		}
		else
		{
			m_hostList.clear();
			b = m_deviceFinder.FindDevice( false, m_nServerPort, m_nReceivePort, false, 0 );
		}
		return b;
	}

	public synchronized void clearHostList(int nInterval) {
		if (nInterval == FINDING_INTERVAL_SPECIFIED)
		{
			// FINDING_INTERVAL_AUTO is also 1000, so either interval takes this branch. The list
			// is then cleared only at retry counts 5, 10, 15 and so on, and never before the first
			// tick.
			if (m_cntRetryFindTargetHostInfo != 0 && ((m_cntRetryFindTargetHostInfo % 5) == 0))
			{
				m_hostList.clear();
			}
		}
		else
		{
			m_hostList.clear();
		}
	}

	public synchronized boolean specifyHost(String strIPAddress, String strHostName, boolean bIPSpecify) {
		boolean bRet = true;
		if (strIPAddress != null && strIPAddress.equals( "" ) == false)
		{
			String strIP = new String( strIPAddress );
			// The same IP as the current target restarts nothing and returns true.
			if (m_hostList.getHostInfoToConnect() != null
					&& strIP.equals( m_hostList.getHostInfoToConnect().getIPAddress() ))
			{

			}
			else
			{
				stopDeviceFinding();
				stopFileTransfering();
				// Setting SHUTDOWN before the new target notifies clients with
				// MSG_CONNECT_SHUTDOWN and clears m_bConnected.
				setConStatus( enmConnectionStatus.CON_STATUS_SHUTDOWN );
				m_hostList.specifyHost( strIP, strHostName );
				bRet = startDeviceFinding( false, bIPSpecify );
			}
		}
		else
		{
			// A null or empty address drops every target and falls back to heartbeat polling with
			// finding on.
			stopAllActions();
			bRet = startHeartBeating( true );
		}
		return bRet;
	}

	protected void sendMsgToClients(Message msg)
	{
		try
		{
			synchronized ( m_clients )
			{
				//all screen message
				for (int i = m_clients.size() - 1; i >= 0; i--)
				{
					try
					{
						//transmit message
						m_clients.get( i ).send( Message.obtain( msg ) );
					}
					catch (RemoteException e)
					{
						// nearly broken connection
						m_clients.remove( i );
						MyLog.e( TAG, "Failed to send the message.", e );
					}
				}
			}
		}
		catch (Throwable e)
		{
			Log.w( TAG, "Registered activity disappeared.", e );
			MyLog.e( TAG, "Registered activity disappeared.", e );
			e.printStackTrace();
		}
	}

	public enmConnectionStatus getConStatus()
	{
		return m_ConStatus;
	}

	/**
	 * state change callback
	 *
	 * @param status
	 */
	protected void setConStatus(enmConnectionStatus status)
	{
		m_ConStatus = status;
		//shutdown alert
		if (status.compareTo( enmConnectionStatus.CON_STATUS_SHUTDOWN ) == 0)
		{
			Message msg = Message.obtain( null, MSG_CONNECT_SHUTDOWN );
			sendMsgToClients( msg );
			m_bConnected = false;
		}

		//cancel alert
		if (status.compareTo( enmConnectionStatus.CON_STATUS_CONNECTCANCELED ) == 0)
		{
			m_bFindDevice = false;
			m_hostList.clearHostToConnect();
			// The target was nulled on the line above, so the obj of this message is always null.
			Message msg = Message.obtain( null, MSG_CONNECT_FAILED, m_hostList.m_hostInfoToConnect );
			sendMsgToClients( msg );
			m_bConnected = false;
		}

		//connect exception alert
		if (status.compareTo( enmConnectionStatus.CON_STATUS_CONNECTFAILED ) == 0)
		{
			m_bFindDevice = false;
			String strHostName = null;
			HostInfo hostInfo = m_hostList.getHostInfoToConnect();
			if (hostInfo != null)
			{
				strHostName = hostInfo.getHostName();
			}

			try
			{
				//file transfer exists
				if (this.m_fileTransfer != null)
				{
					String strDscp = this.m_fileTransfer.getErrorDescription();
					if (strDscp == null)
					{
						doShowServiceDialog( this.getString( R.string.NoIPAddrConnectDeviceMsg ) );
					}
					else
					{
						//connected to the limit several devices
						if (strDscp.compareTo( this.getString( R.string.connection_failure_too_many_dev ) ) == 0)
						{
							//retry alert
							retryConnectAlert();
							// Returning here skips the target-host clear and the
							// MSG_CONNECT_FAILED below, so the failed host stays the target and
							// the retry button can reconnect to it. The cancel button of
							// retryConnectAlert does the clear and the notification instead.
							return;
						}

						//password error
						else if (strDscp.compareTo( this.getString( R.string.connection_failure_password_NG ) ) == 0)
						{
							doShowServiceDialog( strDscp );
						}
						else
						{
							doShowServiceDialog( this.m_fileTransfer.getErrorDescription() );
						}
					}
				}
				else
				{
					if (strHostName != null)
					{
						doShowServiceDialog( this.getString( R.string.NoIPAddrConnectDeviceMsg ) );
					}
				}
			}
			catch (Throwable e)
			{
				MyLog.e( TAG, "error occured when get error description msg.",e );
			}

			m_hostList.clearHostToConnect();
			// clearHostToConnect has just nulled m_hostInfoToConnect, so this message always
			// carries a null obj.
			Message msg = Message.obtain( null, MSG_CONNECT_FAILED, m_hostList.m_hostInfoToConnect );
			sendMsgToClients( msg );
			m_bConnected = false;
		}

		//doing connect
		if (status.compareTo( enmConnectionStatus.CON_STATUS_CONNECTING ) == 0)
		{
			m_bFindDevice = false;
			//connection process stop already given up
			if (ConnectToPcActivity.m_bBackPressed == true)
				return;

			//target device  IP information
			HostInfo hostInfo = m_hostList.getHostInfoToConnect();
			String strHostName = null;
			if (hostInfo != null)
			{
				strHostName = hostInfo.getHostName();
			}

			//connecting
			Message msg = Message.obtain( null, MSG_CONNECTING, m_hostList.m_hostInfoToConnect );
			sendMsgToClients( msg );
			m_bConnected = false;

			//stop to find the device
			stopDeviceFinding();
			//start heartbeat
			startHeartBeating( true );

			// Each CONNECTING replaces m_fileTransfer with a fresh instance. The CONNECTED branch
			// and the dialog handlers call this instance without a null check, so they expect
			// CONNECTING to have run first.
			m_fileTransfer = new FileTransferV2( this );
			if (!m_fileTransfer.StartConnectDevice())
			{
				doShowServiceDialog( this.getString( R.string.FileRecvConnectionErrorMsg ) );
			}
		}

		//connected
		if (status.compareTo( enmConnectionStatus.CON_STATUS_CONNECTED ) == 0)
		{
			//device search none
			m_bFindDevice = false;
			//connection process stop already given up
			if (ConnectToPcActivity.m_bBackPressed == true)
				return;

			//target device  IP information
			HostInfo hostInfo = m_hostList.getHostInfoToConnect();
			String strHostName = null;
			String strHostIP = null;
			if (hostInfo != null)
			{
				strHostName = hostInfo.getHostName();
				strHostIP = hostInfo.getIPAddress();
			}

			//information exception
			if (strHostName == null || strHostIP == null)
				return;

			//save the IP address of the connected device to the preference
			PreferenceInfo prefInfo = PreferenceAccessor.getInstance( this ).getInfo();
			prefInfo.setIPAddress( strHostIP );
			//preference save normal
			boolean bRet = PreferenceAccessor.getInstance( this ).savePreferenceInfo();
			if (bRet == false)
			{
				doShowServiceDialog( this.getString( R.string.connection_failed_save_preference ) );
			}

			//connected
			Message msg = Message.obtain( null, MSG_CONNECTED, m_hostList.m_hostInfoToConnect );
			sendMsgToClients( msg );
			m_bConnected = true;

			//delete device search
			stopDeviceFinding();
			//start heartbeat
			startHeartBeating( m_bAutoUpdate );

			//start file transfer
			if (!m_fileTransfer.StartFileTransfer( m_strDir ))
			{
				doShowServiceDialog( this.getString( R.string.FileRecvConnectionErrorMsg ) );
			}
		}
	}

	/**
	 * increase target host info
	 *
	 * @param hostInfo
	 */
	protected void addHostInfo(HostInfo hostInfo) {
		m_hostList.addHostInfo( hostInfo );

	}

	/**
	 * password submission after set enter the password screen focus
	 *
	 * @param bytePassword
	 */
	protected void setPassword(byte[] bytePassword) {
		if (m_fileTransfer != null)
		{
			m_fileTransfer.setPassword( bytePassword );
		}
	}

	/**
	 * program begins to enter the password function
	 */
	protected void setStartInputPassword() {
		if (m_fileTransfer != null)
		{
			m_fileTransfer.setStartInputPassword();
		}
	}

	/**
	 * Start device find info
	 *
	 * @return
	 */
	private boolean startDeviceFinding(boolean bAutoConnect, boolean bIPSpecify) {
		//Check Wifi environment
		LocalHostInfo localHostInfo = LocalHostInfo.getInstance( this );

		//Wifi shutdowned
		if (localHostInfo == null)
		{
			Log.w( TAG, "WIFI shutdown during startDeviceFinding call." );
			// Returns without changing the status or notifying clients.
			return false;
		}
		else
		{
			//read the parameters from the preference
			PreferenceInfo prefInfo = PreferenceAccessor.getInstance( this ).getInfo();
			//receive port
			m_nReceivePort = prefInfo.getRecvPort();
			//broadcast port
			m_nServerPort = prefInfo.getSendPort();
			//Use the milliseconds from seconds
			m_nInterval = prefInfo.getResponseWaitTime() * 1000;

			//Whether to  in response to the request to update the device list bit
			m_bAutoUpdate = prefInfo.getAutoUpdate();
			//IP address
			String strIP = prefInfo.getIPAddress();

			//no frequently connecting device stations
			if (m_hostList.getHostInfoToConnect() == null && strIP != null)
			{
				//use the saved IP address as the host to connect
				m_hostList.specifyHost( new String( strIP ), "" );
			}

			//File transfer destination path
			this.m_strDir = new String( PreferenceAccessor.getDataPath( this ) );
			//Port number check
			if (checkPortNum( m_nReceivePort, m_nServerPort ))
			{
				//File reception socket started normally or not
				if (!m_deviceFinder.StartServerReceiving( m_nReceivePort ))
				{
					//receiving service start failed
					return false;
				}
			}
			else
			{
				// On a failed port check only a dialog is shown. The receiver is not started, but
				// device finding still goes ahead.
				doShowServiceDialog( this.getString( R.string.CommunicationErrorMsg ) );
			}

			//One-time access to all devices - could not start : failed to retrieve list

			if (m_deviceFinder.StartDeviceFinding( false, FINDING_INTERVAL_AUTO, m_nServerPort, m_nReceivePort, bIPSpecify ) == false)
			{

				return false;
			}

			if (bAutoConnect)
			{
				//one-point attempt to connect directly
				if (bIPSpecify == false)
				{
					// The unicast to the saved IP is sent only in auto mode without an explicitly
					// specified IP.
					m_deviceFinder.SendUnicast( strIP, m_nServerPort, m_nReceivePort );
				}
			}

			//start the timer
			m_bFindDevice = true;

			// Both choices are FINDING_INTERVAL_AUTO, 1000 ms.
			int nInterval = bAutoConnect ? FINDING_INTERVAL_AUTO : FINDING_INTERVAL_AUTO;
			//initialize the number of retries
			m_cntRetryFindTargetHostInfo = 0;
			try
			{
				Message msg = Message.obtain( null, MSG_CONNECT_START );
				sendMsgToClients( msg );

				m_timerFindTargetHostInfo = new Timer( "CheckHostTimer" );
				m_timerFindTargetHostInfo.scheduleAtFixedRate(
						new TimerTask()
						{
							public void run() {
								//Check if you find the target host
								checkHostInfoToConnect( bAutoConnect, bIPSpecify );
							}
						}, 500, nInterval );
			}
			catch (Throwable e)
			{
				Log.e( TAG, "Failed to set up the host check timer.", e );
				MyLog.e( TAG, "Failed to set up the host check timer.", e );
				e.printStackTrace();
				// Failing to set up the timer reports failure, and StartConnection then resets
				// everything through stopAllActions.
				return false;
			}
		}
		return true;
	}

	/**
	 * PORT bit checking receiving ports and broadcast port and use ports already not  whether exclusively
	 *
	 * @param nReceivePort
	 * @param nServerPort
	 * port
	 */
	private boolean checkPortNum(int nReceivePort, int nServerPort) {
		// Equal ports are rejected before any socket is touched.
		if (nReceivePort == nServerPort)
		{
			// receivePort == nSendPort IS ERROR
			MyLog.e( TAG, "(receivePort == nSendPort)!" );
			return false;
		}
		else if (m_deviceFinder.isServerReceivingStarted())
		{
			//已启动中
			return true;
		}
		else
		{
			//unstart the file receiving socket
			ServerSocket server = null;
			try
			{
				//receiving
				server = new ServerSocket( nReceivePort );
				return true;
			}
			catch (IOException e)
			{
				// IOException error occurs unauthorized monopoly port number start-up
				e.printStackTrace();
				return false;
			}
			finally
			{
				if (server != null)
				{
					try
					{
						server.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

	}

	/*
	 * continuous connection start
	 */
	private boolean startHeartBeating(boolean bFindDevice) {
		boolean bRet = false;
		//Check Wifi environment
		LocalHostInfo localHostInfo = LocalHostInfo.getInstance( this );

		//Wifi shutdown
		if (localHostInfo == null)
		{
			// Without Wi-Fi the failure is reported through the status, which notifies clients and
			// shows the error dialog.
			setConStatus( enmConnectionStatus.CON_STATUS_CONNECTFAILED );
			return bRet;
		}

		//stop to find the device
		stopDeviceFinding();
		//Port number check
		if (checkPortNum( m_nReceivePort, m_nServerPort ) == false || m_deviceFinder.StartServerReceiving( m_nReceivePort ) == true)
		{
			// The first argument is inverted from bFindDevice. m_nInterval is the heartbeat
			// interval in milliseconds.
			if (m_deviceFinder.StartDeviceFinding( !bFindDevice, m_nInterval, m_nServerPort, m_nReceivePort, false ))
			{
				//start success
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * response request of stop
	 */
	private void stopDeviceFinding() {
		//finding   for the device stop
		m_bFindDevice = false;
		//stop to search the device
		m_deviceFinder.StopDeviceFinding();
		//receiving the data and stop the file
		m_deviceFinder.StopServerReceiving();

		//delete the object
		synchronized ( m_stopFindHostTimerobj )
		{
			// The lock makes the check, cancel and null of the timer handle a single step between
			// threads.
			if (m_timerFindTargetHostInfo != null)
			{
				//stop the timer
				m_timerFindTargetHostInfo.cancel();
				//delete all the scheduled operation information become invalid
				m_timerFindTargetHostInfo.purge();
				//clear up the handle
				m_timerFindTargetHostInfo = null;
			}
		}
	}

	private void stopFileTransfering() {
		if (m_fileTransfer != null)
		{
			// The transfer is stopped and dropped; the next CONNECTING creates a new one.
			m_fileTransfer.StopConnectDevice();
			m_fileTransfer.StopFileTransfer();
			m_fileTransfer = null;
		}
	}

	private void stopAllActions() {
		//stop to find the device
		stopDeviceFinding();
		//stop the file transfer
		stopFileTransfering();

		//display connection status
		setConStatus( enmConnectionStatus.CON_STATUS_SHUTDOWN );

		//connectable host list clear up
		m_hostList.clear();
		//The host information is clear up  goal
		m_hostList.clearHostToConnect();
		//specified host station information clear up
		m_hostList.clearSpecifiedHost();
	}

	/**
	 * Check periodically target host information
	 */
	private boolean checkHostInfoToConnect(boolean bAutoConnect, boolean bIPSpecify) {
		boolean bRet = false;
		m_cntRetryFindTargetHostInfo++;
		int nRetryCnt = bAutoConnect ? TARGET_FINDING_RETRY_CNT_AUTO : TARGET_FINDING_CNT_SPECIFIED;
		// The count is raised before the test. The timer first fires after 500 ms and then every
		// 1000 ms, so auto mode gives up on the 62nd tick (about 61.5 s) and specified mode on the
		// 5th (about 4.5 s).
		if (m_cntRetryFindTargetHostInfo > nRetryCnt)
		{
			if (bIPSpecify)
			{
				//retry exceeded to stop the operation source
				stopDeviceFinding();

				//connect exception callback
				setConStatus( enmConnectionStatus.CON_STATUS_CONNECTFAILED );

				doShowServiceDialog( this.getString( R.string.NoIPAddrConnectDeviceMsg ) );
				//start heartbeat
				bRet = startHeartBeating( true );
				if (bRet == false)
				{
					return bRet;
				}

				bRet = true;
			}
			else
			{
				//retry exceeded to stop the operation source
				stopDeviceFinding();

				//connect exception callback
				setConStatus( enmConnectionStatus.CON_STATUS_CONNECTFAILED );

				//auto connection shows the retry alert
				if (nRetryCnt == TARGET_FINDING_RETRY_CNT_AUTO)
				{
					//display alert
					doShowAlert( bAutoConnect, bIPSpecify );
				}
				else
				{
					doShowServiceDialog( this.getString( R.string.connection_failure_PC_select_toast ) );

					//start heartbeat polling fixed
					bRet = startHeartBeating( true );
					if (bRet == false)
					{
						return bRet;
					}

					bRet = true;
				}
			}
		}
		else
		{
			//target host  information
			HostInfo hostInfo = m_hostList.getResultHostInto( bAutoConnect );
			//connect the target host to set
			if (hostInfo != null)
			{
				m_hostList.setHostInfoToConnect( hostInfo );
				//connecting
				setConStatus( enmConnectionStatus.CON_STATUS_CONNECTING );
			}

			bRet = true;
		}
		return bRet;
	}

	//container of the host information
	private class HostListArray {

		//specified host IP
		private volatile HostInfo					m_specifiedHostInfo	= null;
		//has been the connection of the destination user
		private volatile HostInfo					m_hostInfoToConnect	= null;
		//information that can connect the target host
		private ConcurrentHashMap<String, HostInfo>	m_mapHostInfo		= new ConcurrentHashMap<String, HostInfo>();

		protected HostListArray() {
		}

		/**
		 * Frequently connected  specifying PC obtain
		 *
		 * @return
		 */
		protected synchronized HostInfo getSpecifiedHostInfo() {
			return (m_specifiedHostInfo == null) ? null : m_specifiedHostInfo.getCopy();
		}

		/**
		 * Frequently connected  specifying PC clear up
		 */
		protected synchronized void clearSpecifiedHost() {
			m_specifiedHostInfo = null;
		}

		/**
		 * specify host setting
		 *
		 * @param strIP
		 */
		protected synchronized void specifyHost(String strIP, String strHostName) {
			if (strIP != null && strIP.equals( "" ) == false)
			{
				m_hostInfoToConnect = new HostInfo();
				m_hostInfoToConnect.setIPAddress( strIP );

				if (strHostName != null && strHostName.equals( "" ) == false)
				{
					m_hostInfoToConnect.setHostName( strHostName );
				}
			}
		}

		/**
		 * set the target host information which attempts to connect
		 *
		 * @param hostInfo
		 */
		protected synchronized void setHostInfoToConnect(HostInfo hostInfo) {
			// A copy is stored, so later changes to the caller's object leave the target
			// unchanged.
			m_hostInfoToConnect = hostInfo.getCopy();
		}

		/**
		 * Obtain target host information which attempts to connect
		 *
		 * @return
		 */
		protected synchronized HostInfo getHostInfoToConnect() {
			return (m_hostInfoToConnect == null) ? null : m_hostInfoToConnect.getCopy();
		}

		/**
		 * Clear target host  information which attempts to connect
		 */
		protected synchronized void clearHostToConnect() {
			m_hostInfoToConnect = null;
		}

		protected synchronized void addHostInfo(HostInfo hostInfo) {
			//already added- not contain the same MAC address
			if (m_mapHostInfo.get( hostInfo.getMacAddress() ) == null)
			{
				hostInfo.setTimeFeedback( Calendar.getInstance().getTime() );
				m_mapHostInfo.put( hostInfo.getMacAddress(), hostInfo );
			}
			else
			{
				HostInfo hostInfoTemp = m_mapHostInfo.get( hostInfo.getMacAddress() );
				hostInfoTemp.setTimeFeedback( Calendar.getInstance().getTime() );
			}

			// 手机Wifi设置变更的情况(IP 변경)WIFI setting changes
			//Update  IP address for auto connection
			if (m_hostInfoToConnect != null && m_hostInfoToConnect.getMacAddress() == null
					&& m_hostInfoToConnect.getIPAddress().equals( hostInfo.getIPAddress() ))
				m_hostInfoToConnect = hostInfo;
		}

		//get to receive container
		protected synchronized ConcurrentHashMap<String, HostInfo> getHostList() {
			return m_mapHostInfo;
		}

		/**
		 * Get connection target host information
		 *
		 * @param bAutoConnect
		 *            whether to auto-connection
		 * @return
		 */
		protected synchronized HostInfo getResultHostInto(boolean bAutoConnect) {

			// Order of choice: the previous target by MAC; in auto mode then the specified host by
			// MAC; then the entry with the oldest feedback time. Manual mode returns only the
			// first of these.
			HostInfo hostInfoTemp = null;

			//the past has succeeded in connection to the device station
			if (m_hostInfoToConnect != null && m_hostInfoToConnect.getMacAddress() != null)
			{
				hostInfoTemp = m_mapHostInfo.get( m_hostInfoToConnect.getMacAddress() );
			}

			if (!bAutoConnect)
			{
				return (hostInfoTemp == null) ? null : hostInfoTemp.getCopy();
			}
			if (hostInfoTemp == null && m_specifiedHostInfo != null)
			{
				//include the connection and specify the device station
				hostInfoTemp = m_mapHostInfo.get( m_specifiedHostInfo.getMacAddress() );
			}
			if (hostInfoTemp == null)
			{
				//search the device with the earliest feedback time
				Iterator<Map.Entry<String, HostInfo>> it = m_mapHostInfo.entrySet().iterator();
				if (it.hasNext())
				{
					Map.Entry<String, HostInfo> pairs = it.next();
					hostInfoTemp = pairs.getValue();
				}
				while (it.hasNext())
				{
					Map.Entry<String, HostInfo> pairs = it.next();
					HostInfo hostInfoCandi = pairs.getValue();
					// before() is strict, so on equal times the entry met first is kept;
					// ConcurrentHashMap iteration order is unspecified.
					if (hostInfoCandi.getTimeFeedback().before( hostInfoTemp.getTimeFeedback() ))
					{
						hostInfoTemp = hostInfoCandi;
					}
				}
			}

			return (hostInfoTemp == null) ? null : hostInfoTemp.getCopy();
		}

		protected synchronized void clear() {
			//delete all devices
			m_mapHostInfo.clear();
		}
	};

	class IncomingHandler extends Handler
	{
		// handles the incoming message from clients
		@Override
		public void handleMessage(android.os.Message msg)
		{
			try
			{
				switch (msg.what)
				{
					case MSG_REGISTER_CLIENT :

						synchronized ( m_clients )
						{
							//add register info to the redistribute menu
							m_clients.add( msg.replyTo );
						}
						break;

					case MSG_UNREGISTER_CLIENT :
						boolean bFinish = false;
						synchronized ( m_clients )
						{
							//delete replication info
							m_clients.remove( msg.replyTo );
							//finish when requested and no client remains
							if (m_bFinish == true && m_clients.size() == 0)
							{
								bFinish = true;
							}
						}
						// The back flag stops the connection on every unregister and also ends the
						// service.
						if (bFinish || ConnectToPcActivity.m_bBackPressed == true)
						{
							StopConnection();
							//completely Service processed
							if (ConnectToPcActivity.m_bBackPressed == true)
							{
								stopSelf();
							}
						}
						break;

					case MSG_STOP_CONNECT :
						StopConnection();
						break;

					case MSG_START_CONNECT :
						StartConnection();
						break;

					// search define
					case MSG_UPDATE_LIST :
						updateHostListNow();
						break;

					// response to the specific host
					case MSG_SPECIFY_HOST :
						//host information
						String strHost = (String) msg.obj;
						specifyHost( strHost, "", false );
						break;
					case MSG_DLG_SHOWN :
						// Wakes one thread waiting on m_bDlgShown. Waiter and notifier lock the
						// same Boolean object only as long as the field is never reassigned.
						synchronized ( m_bDlgShown )
						{
							m_bDlgShown.notify();
						}
						break;

				//  for the process of sending file  completion of the screen/reverse direction receiving file  completion of the screen processing
				case MSG_FINISH:

					StopConnection();

					synchronized (m_clients)
					{
						// With no clients left, the service ends only when back was pressed.
						// Otherwise the finish waits for the clients to unregister.
						if (m_clients.size() == 0)
						{
							if (ConnectToPcActivity.m_bBackPressed == true)
							{
								stopSelf();
							}
						}
						else
						{
							m_bFinish = true;
							//notify the clients to finish
							sendMsgToClients(msg);
						}
					}

					break;

				default :
					super.handleMessage( msg );

			}
			}
			catch (Throwable e)
			{
				Log.e( TAG, "Unknown error in incoming handler.", e );
				MyLog.e( TAG, "Unknown error in incoming handler.", e );
				e.printStackTrace();
			}

		}
	}

}
