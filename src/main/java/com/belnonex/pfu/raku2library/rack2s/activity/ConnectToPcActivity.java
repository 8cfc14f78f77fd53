/*
 * Shows the files received over a PC connection together with the connection's name and state, and
 * leads to the network, connection, environment and information screens. onCreate builds the list,
 * and building FileInfoListAdapter starts LoadFileTask while a progress dialog shows; the task's
 * onPostExecute fills the list and closes the dialog. Once the service is bound, onBindComplete
 * refreshes the texts and starts a RegistAsyncTask over a non-empty file list. onMessageHandle
 * takes ConnectionManager message codes and updates the texts, the network menu icon and the
 * keep-screen-on flag, and refreshes the list. The views, the adapter, the title handler and the
 * back flag are static so that the static notifyData can reach the adapter, which must be set
 * before notifyData runs.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.file.BaseFileInfo;
import com.belnonex.pfu.raku2library.rack2s.accessor.file.FileManager;
import com.belnonex.pfu.raku2library.rack2s.adapter.RegistAsyncTask;
import com.belnonex.pfu.raku2library.rack2s.bean.PreferenceInfo;
import com.belnonex.pfu.raku2library.rack2s.common.MyLog;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition;
import com.belnonex.pfu.raku2library.rack2s.lib.dataComparisonlib;
import com.belnonex.pfu.raku2library.rack2s.net.ConnectionManager;
import com.belnonex.pfu.raku2library.rack2s.net.HostInfo;
import com.belnonex.pfu.raku2library.rack2s.util.ActivityTask;
import com.belnonex.pfu.raku2library.rack2s.util.BuildExt;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import java.util.ArrayList;

/**
 * ConnectToPc Activity.
 */
public class ConnectToPcActivity extends ServiceBindActivity implements
	com.belnonex.pfu.raku2library.rack2s.activity.Callback {

    // Log tag.
    private static final String Tag = "ConnectToPcActivity";

    /**
     * onCreate and onConfigurationChanged assign these static views; onConfigurationChanged
     * rebuilds the layout only when both are non-null.
     */
    public static TextView m_txtConection = null;
    public static TextView m_txtStatus = null;

    /**
     * Cleared in onCreate; set in onBackPressed, and in onStop when neither NetworkSettingActivity
     * nor ConnectionListActivity has an instance.
     */
    public static boolean m_bBackPressed = false;

    /**
     * Message code that mTitleHhandler handles; mTitleHhandler treats every other code as a no-op.
     */
    private static final int TITLE_HEIGHT = 1001;

    /**
     * Built once in onResume while null; this class never sets it back to null, so the title
     * measurement is scheduled only on the first onResume that finds it null.
     */
    public static Handler mTitleHhandler = null;

    private ListView m_listView;
    /**
     * Static so that notifyData can reach it without an instance; notifyData throws if it is still
     * null.
     */
    public static FileInfoListAdapter m_adapter;

    /**
     * Shown at the end of onCreate and dismissed by LoadFileTask.onPostExecute.
     */
    private ProgressDialog m_pDialog = null;
    /**
     * Kept from onCreateOptionsMenu so onMessageHandle can change the network icon later; while it
     * is null those icon updates are skipped.
     */
    private Menu m_menu = null;

    /**
     * Only the most recent registration task is kept; onBindComplete, MSG_FILE_ADDED_LAST and the
     * Retry button replace it, and onPause cancels it.
     */
    private RegistAsyncTask m_task = null;

    /**
     * onCreate.
     * 
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Android requires window features to be requested before setContentView, which comes later in
	// this method.
	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	// Both menu methods and onMessageHandle choose the menu and icons from this flag, so the
	// screen starts in its Wi-Fi branch.
	ConnectionManager.m_bWifi = true;
	FileManager.getInstance(this);

	// A failed preference setup only shows an OK alert that does nothing; onCreate still builds
	// the whole screen after it.
	if (initPreference(getApplicationContext()) == false) {
	    AlertDialog.Builder msgDlg = new AlertDialog.Builder(this)
	    .setMessage(getText(R.string.init_failed))
            .setCancelable(false)
            .setPositiveButton(getText(R.string.OKAnswer),
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing.
                }
              });
            msgDlg.show();
	}

	setContentView(R.layout.connecttopc);
	BuildExt.setDisplayHomeAsUpEnabled(this, true);

	m_txtConection = (TextView) findViewById(R.id.Txt_Connection_Name);
	if (m_txtConection != null) {
	    // The same listener is attached again after a configuration change, because the view is
	    // re-inflated there.
	    m_txtConection.setOnClickListener(clickTxtConnectionListener);
	}

	m_txtStatus = (TextView) findViewById(R.id.txt_connection_status);

	m_listView = (ListView) findViewById(R.id.ListView01);

	this.getWindow()
	    .setSoftInputMode(
	        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	// The adapter constructor starts LoadFileTask at once, so getCount returns 0 until that task's
	// onPostExecute sets a list.
	m_adapter = new FileInfoListAdapter(this);

	// Indeterminate and shown before the list is attached; nothing but LoadFileTask.onPostExecute
	// dismisses it.
	m_pDialog = ProgressDialog.show(this, "", ConnectToPcActivity.this
		.getResources().getString(R.string.loading), true);

	m_listView.setAdapter(m_adapter);

	// A fresh screen starts with the back flag cleared even though the field is static and may
	// still be true from an earlier instance.
	m_bBackPressed = false;
    }

    /**
     * onStart.
     */
    @Override
    protected void onStart() {
	super.onStart();

	// Check dataComparisonKey.
	int nError = dataComparisonlib.chkdataComparisonKey(this);
	// NOT_FOUND is the case logged as the key not being found. The screen is left through the same
	// path as the back key.
	if (nError == Definition.ComparisonStatus.NOT_FOUND) {
	    onBackPressed();
            Log.w(Tag, "ComparisonKey is not found. onBackPressed is done.");
        } else {
            // Reloads the adapter from FileManager on each start, so the list reflects files that
            // arrived while the screen was stopped.
            if (m_adapter != null) {
                notifyData();
            }
	}
    }

    /**
     * onResume.
     */
    @Override
    protected void onResume() {
	super.onResume();

	// Disable loading status.
	setProgressBarIndeterminateVisibility(false);

	// The handler is an anonymous inner class, so it measures the window of the instance that
	// first created it.
	if (mTitleHhandler == null) {
	    mTitleHhandler = new Handler() {
		public void handleMessage(Message msg) {
		    switch (msg.what) {
		    // Measure the title bar height.
		    case TITLE_HEIGHT:
			DisplayMetrics metrics = getResources()
				.getDisplayMetrics();

			// A content height of 0 means the layout has not been measured yet; then nothing is
			// stored and no new message is scheduled.
			int cHeight = getWindow()
				.findViewById(Window.ID_ANDROID_CONTENT)
				.getHeight();

			if (cHeight != 0) {
			    Rect frame = new Rect();
			    int statusBarHeight = 0;

			    getWindow().getDecorView()
				    .getWindowVisibleDisplayFrame(frame);
			    statusBarHeight = frame.top;

			    int titleH = 0;

			    // Title height is screen height minus content height minus status bar; for example
			    // 1920 - 1680 - 75 gives 165 pixels stored in PreferenceInfo.
			    titleH = metrics.heightPixels
				    - cHeight
				    - statusBarHeight;

			    PreferenceAccessor pManager = PreferenceAccessor
				    .getInstance(getApplication());

			    PreferenceInfo info = pManager
				    .getInfo();

			    info.setTitleHeight(titleH);
			}
			break;
		    default:
			break;
		    }
		}
	    };

	    // The 500 ms delay gives the first layout pass time to give the content view a height.
	    mTitleHhandler.sendEmptyMessageDelayed(TITLE_HEIGHT,
		    500);
	}

	// curContext is inherited from ServiceBindActivity and points at whichever activity resumed
	// last.
	curContext = this;

	// The texts need the bound service; when it is not bound yet, onBindComplete fills them in
	// instead.
	if (m_serviceBinder != null) {
	    try {
		if (m_txtConection != null) {
		    m_txtConection.setText(getConnection());
		}

		if (m_txtStatus != null) {
		    m_txtStatus.setText(getStatus());
		}
	    } catch (Throwable e) {
		Log.e(Tag, "Failed to do onResume.", e);
		MyLog.e(Tag, "Failed to do onResume", e);
		e.printStackTrace();
	    }
	}
    }

    /**
     * onBindComplete.
     */
    @Override
    protected void onBindComplete() {
	super.onBindComplete();

	// Asks the service, through the CLEAR_NOTIF_NUM action, to clear its notification count; a
	// failure is only logged.
	Intent deleteNotifIntent = new Intent();
	deleteNotifIntent
		.setAction(ConnectionManager.CLEAR_NOTIF_NUM);

	try {
	    startService(deleteNotifIntent);
        } catch (Throwable e) {
            Log.e(Tag, "Unexpected error in onStart.");
            MyLog.e(Tag, "Unexpected error in onStart", e);
            e.printStackTrace();
        }

	if (m_txtConection != null) {
	    m_txtConection.setText(getConnection());
	}

	if (m_txtStatus != null) {
	    m_txtStatus.setText(getStatus());
	}

	// Registration starts only when FileManager's list has entries, so an empty list starts no
	// task.
	if (FileManager.getFileList().size() != 0) {
	    m_task = new RegistAsyncTask(this,
		    FileManager.getFileList());
	    m_task.execute();
	}
    }

    /**
     * onBackPressed.
     */
    @Override
    public void onBackPressed() {
	// Writes the same do_bind flag as initPreference to the private environment_setting
	// preferences before leaving.
	SharedPreferences settings = getSharedPreferences(
		    "environment_setting", MODE_PRIVATE);
	SharedPreferences.Editor editor = settings.edit();

	// set bind flag.
	editor.putBoolean("do_bind", true);
	editor.commit();

	// exit builder.
	ConnectionManager.m_builder = null;

	// set backpressed flag.
	m_bBackPressed = true;

	// super.onBackPressed is not called; leaving opens MainActivity on the storage tab instead of
	// finishing this activity here.
	MainActivity.open(this, Definition.TAB_INDEX_STORAGE);
    }

    /**
     * onKeyDown.
     * 
     * @param keyCode int
     * @param event KeyEvent
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Routes the back key through onBackPressed, so the key, the home button and a missing
	// comparison key all leave the same way.
	if (BuildExt.isBackPressed(keyCode, event)) {
	    onBackPressed();
	    return true;
	} else {
	    return super.onKeyDown(keyCode, event);
	}
    }

    /**
     * onConfigurationChanged.
     * 
     * @param newConfig Configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);

	// The layout is inflated again only if both static views exist; otherwise the old views are
	// kept.
	if (m_txtConection != null && m_txtStatus != null) {

	    setContentView(R.layout.connecttopc);

	    m_listView = (ListView) findViewById(R.id.ListView01);
	    // The same static adapter is reattached, so the loaded list survives the new layout
	    // without another load.
	    m_listView.setAdapter(m_adapter);

	    try {
		// The views are looked up again because the new layout replaced the ones the static fields
		// pointed to.
		m_txtConection = (TextView) findViewById(R.id.Txt_Connection_Name);
		m_txtStatus = (TextView) findViewById(R.id.txt_connection_status);

		if (m_txtConection != null) {
		    m_txtConection.setText(getConnection());
		}

		if (m_txtStatus != null) {
		    m_txtStatus.setText(getStatus());
		}
	    } catch (Throwable e) {
		Log.e(Tag, "Failed to do onResume.", e);
		MyLog.e(Tag, "Failed to do onResume.", e);
		e.printStackTrace();
	    }

	    if (m_txtConection != null) {
		m_txtConection
			.setOnClickListener(clickTxtConnectionListener);
	    }
	}
    }

    /**
     * onCreateOptionsMenu.
     * 
     * @param menu Menu
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater inflater = getMenuInflater();

	// Menu choice: no Wi-Fi gives menu1; with a host, CONNECTING or CONNECTED gives menu2 and
	// CONNECTFAILED gives menu1; IDLE, SHUTDOWN, no host or no binder give menu; any other status
	// inflates nothing.
	if (ConnectionManager.m_bWifi == false) {
	    inflater.inflate(R.menu.menu1, menu);
	} else {
	    if (m_serviceBinder != null) {
		try {
		    HostInfo host = m_serviceBinder
			    .getHostInfoToConnect();
		    if (host != null) {
			ConnectionManager.enmConnectionStatus status = m_serviceBinder
				.getConStatus();
			if (status.compareTo(ConnectionManager.enmConnectionStatus.CON_STATUS_IDLE) != 0 && status
				.compareTo
				    (ConnectionManager.enmConnectionStatus.CON_STATUS_SHUTDOWN) != 0) {
			    if (status.compareTo
				    (ConnectionManager.enmConnectionStatus.CON_STATUS_CONNECTING) == 0) {
				inflater.inflate(
					R.menu.menu2, menu);
			    } else if (status.compareTo
				    (ConnectionManager.enmConnectionStatus.CON_STATUS_CONNECTED) == 0) {
				inflater.inflate(
					R.menu.menu2, menu);
			    } else if (status.compareTo
				(ConnectionManager.enmConnectionStatus.CON_STATUS_CONNECTFAILED) == 0) {
				inflater.inflate(R.menu.menu1,
					menu);
			    }
			} else {
			    inflater.inflate(R.menu.menu, menu);
			}
		    } else {
			inflater.inflate(R.menu.menu, menu);
		    }
		} catch (Throwable e) {
		    MyLog.e(Tag, "Failed to CreateOptionsMenu.", e);
		    e.printStackTrace();
		}
	    } else {
		inflater.inflate(R.menu.menu, menu);
	    }
	}
	// Stored even when nothing was inflated, so later icon updates depend on the menu having a
	// network item.
	m_menu = menu;

	return true;
    }

    /**
     * onPrepareOptionsMenu.
     * 
     * @param menu Menu
     * @return boolean
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	// The icon follows the same branches as onCreateOptionsMenu: connected while connecting or
	// connected, no-connection otherwise, and no-wifi when the Wi-Fi flag is off.
	if (ConnectionManager.m_bWifi == false) {
	    menu.findItem(R.id.network).setIcon(
		    getResources().getDrawable(R.drawable.ic_network_no_wifi));
	} else {
	    if (m_serviceBinder == null) {
		menu.findItem(R.id.network).setIcon(
		    getResources().getDrawable(
		    R.drawable.ic_network_no_connection));
	    } else {
		try {
		    HostInfo host = m_serviceBinder
			    .getHostInfoToConnect();
		    if (host != null) {
			ConnectionManager.enmConnectionStatus status = m_serviceBinder
				.getConStatus();
			if (status.compareTo(ConnectionManager.enmConnectionStatus.CON_STATUS_IDLE) != 0 && status
				.compareTo
				    (ConnectionManager.enmConnectionStatus.CON_STATUS_SHUTDOWN) != 0) {
			    if (status.compareTo(
				    ConnectionManager.enmConnectionStatus.CON_STATUS_CONNECTING) == 0) {
				menu.findItem(R.id.network)
				.setIcon(
					getResources()
					    .getDrawable(
					R.drawable.ic_network_connected));
			    } else if (status.compareTo(
				    ConnectionManager.enmConnectionStatus.CON_STATUS_CONNECTED) == 0) {
				menu.findItem(R.id.network)
				.setIcon(
					getResources()
					    .getDrawable(
					R.drawable.ic_network_connected));
			    } else if (status.compareTo(
				    ConnectionManager.enmConnectionStatus.CON_STATUS_CONNECTFAILED) == 0) {
				menu.findItem(R.id.network)
				.setIcon(
					getResources()
					    .getDrawable(
					R.drawable.ic_network_no_connection));
			    }
			} else {
			    menu.findItem(R.id.network).setIcon(
				getResources().getDrawable(
				R.drawable.ic_network_no_connection));
			}
		    } else {
			menu.findItem(R.id.network).setIcon(
			    getResources().getDrawable(
			    R.drawable.ic_network_no_connection));
		    }
		} catch (Throwable e) {
		    MyLog.e(Tag, "Failed to PrepareOptionsMenu.", e);
		    e.printStackTrace();
		}
	    }
	}

	return true;
    }

    /**
     * onOptionsItemSelected.
     * 
     * @param item MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	try {
	    int item_id = item.getItemId();
	    // Every case returns true, including unknown items and exceptions, so the selection is
	    // never passed on to the superclass.
	    switch (item_id) {
	    // The action bar home button leaves through onBackPressed, the same path as the back key.
	    case android.R.id.home:
	        onBackPressed();
	        break;

	    case R.id.network:

		Intent intent = new Intent(this, NetworkSettingActivity.class);
		startActivity(intent);
		break;

	    case R.id.connection:
		intent = new Intent(this, ConnectionListActivity.class);
		startActivity(intent);
		break;

	    case R.id.environment:
		intent = new Intent(this, EnvironmentActivity.class);
		startActivity(intent);
		break;

	    case R.id.information:
		intent = new Intent(this, InformationActivity.class);
		startActivity(intent);
		break;

	    default:
		break;
	    }

        } catch (Throwable e) {
            Log.e(Tag, "Unexpected error in onOptionsItemSelected.");
            MyLog.e(Tag, "Unexpected error in onOptionsItemSelected.", e);
            e.printStackTrace();
        }

	return true;
    }

    /**
     * onMessageHandle.
     * 
     * @param msg Message
     * @return boolean
     */
    @Override
    protected boolean onMessageHandle(Message msg) {
	// Returns false for unknown codes or when a view it must update is missing; handled codes
	// return true otherwise.
	boolean bSuccess = true;
	String strHostName = ConnectToPcActivity.this
		.getResources().getString(R.string.NotConnected);

	// msg.obj must be null or a HostInfo for every code, since it is cast before the switch; null
	// or a null host name shows NotConnected.
	HostInfo hostInfo = (HostInfo) msg.obj;
	if (hostInfo != null) {
	    strHostName = hostInfo.getHostName();
	    if (strHostName == null) {
		strHostName = ConnectToPcActivity.this
		    .getResources().getString(R.string.NotConnected);
	    }
	}

	switch (msg.what) {
	case ConnectionManager.MSG_CONNECT_SHUTDOWN:
	case ConnectionManager.MSG_CONNECT_FAILED:
	case ConnectionManager.MSG_DISCONNECT:
	    if (m_menu != null) {
	        if (ConnectionManager.m_bWifi == false) {
	            m_menu.findItem(R.id.network).setIcon(
	                    getResources().getDrawable(
	                    R.drawable.ic_network_no_wifi));
	        } else {
	            m_menu.findItem(R.id.network)
	            .setIcon(
	                    getResources()
	                        .getDrawable(
	                    R.drawable.ic_network_no_connection));
	        }
	    }

	    // For shutdown, failure and disconnect, the screen stays on only while the auto-update
	    // preference is set.
	    if (m_prefInfo.getAutoUpdate()) {
		      ConnectToPcActivity.this.getWindow().addFlags(
		    		  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    } else {
		      ConnectToPcActivity.this.getWindow().clearFlags(
		    		  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    }

	    if (m_txtConection != null && m_txtStatus != null) {
		m_txtConection.setText(strHostName);
		m_txtStatus.setText(getResources()
			.getString(R.string.Hyphen));
	    } else {
		bSuccess = false;
	    }
	    break;

	// While connecting, the icon shows no connection and the status shows the searching text with
	// the host name.
	case ConnectionManager.MSG_CONNECTING:
	    if (m_menu != null) {
	        m_menu.findItem(R.id.network).setIcon(
			getResources().getDrawable(
			R.drawable.ic_network_no_connection));
	    }

	    if (m_prefInfo.getAutoUpdate()) {
	        ConnectToPcActivity.this.getWindow().addFlags(
	                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    } else {
	        ConnectToPcActivity.this.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    }

	    if (m_txtConection != null && m_txtStatus != null) {
		m_txtConection.setText(strHostName);
		m_txtStatus.setText(getResources().getString(R.string.SearchingStatus));
	    } else {
		bSuccess = false;
	    }
	    break;

	case ConnectionManager.MSG_CONNECTED:
	    if (m_menu != null) {
	        m_menu.findItem(R.id.network).setIcon(
	                getResources().getDrawable(
	                R.drawable.ic_network_connected));
	    }

	    // MSG_CONNECTED, MSG_RECFILE_BEGIN and MSG_RECFILE_FINISH always keep the screen on,
	    // whatever the auto-update preference is.
	    ConnectToPcActivity.this.getWindow().addFlags(
	            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	    if (m_txtConection != null && m_txtStatus != null) {
		m_txtConection.setText(strHostName);
		m_txtStatus.setText(getResources().getString(R.string.WaitingStatus));
	    } else {
		bSuccess = false;
	    }
	    break;

	case ConnectionManager.MSG_FILE_ADDED:
	    // Single additions only refresh the list; registration waits for MSG_FILE_ADDED_LAST.
	    notifyData();
	    break;

	case ConnectionManager.MSG_FILE_ADDED_LAST:
	    notifyData();
	    // MSG_FILE_ADDED_LAST refreshes the list and then starts a new registration task over the
	    // refreshed file list.
	    m_task = new RegistAsyncTask(this,
		    FileManager.getFileList());
	    m_task.execute();
	    break;

	case ConnectionManager.MSG_RECFILE_BEGIN:
	    ConnectToPcActivity.this.getWindow().addFlags(
	            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	    // Only the status text changes while a file is being received; the connection name is left
	    // as it was.
	    if (m_txtStatus != null) {
	        m_txtStatus.setText(getResources().getString(R.string.ReceivingStatus));
	    } else {
	        bSuccess = false;
	    }
	    break;

	case ConnectionManager.MSG_RECFILE_FINISH:
            ConnectToPcActivity.this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	    if (m_txtStatus != null) {
	        // After receiving, the status comes back from the service through getStatus instead of
	        // a fixed string.
	        m_txtStatus.setText(getStatus());
	    } else {
	        bSuccess = false;
	    }
	    break;

	case ConnectionManager.MSG_CONNECT_START:
	    if (m_prefInfo.getAutoUpdate()) {
                ConnectToPcActivity.this.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                ConnectToPcActivity.this.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

	    if (m_txtConection != null && m_txtStatus != null) {
		// MSG_CONNECT_START shows NotSelected whatever host the message carries.
		m_txtConection.setText(getResources()
			.getString(R.string.NotSelected));
		m_txtStatus.setText(getResources()
			.getString(R.string.Hyphen));
	    } else {
		bSuccess = false;
	    }
	    break;

	default:
	    // Unknown codes change nothing and report failure.
	    bSuccess = false;
	    break;
	}

	return bSuccess;
    }

    /**
     * initPreference.
     * 
     * @param context Context
     * @return boolean
     */
    private boolean initPreference(
	    Context context) {
	// Returns false only when the accessor is missing or has no PreferenceInfo; a failure writing
	// do_bind is logged and does not change the result.
	boolean bRet = true;

	PreferenceInfo prefInfo = null;

	// Init Preference
	PreferenceAccessor prefMan = PreferenceAccessor
		.getInstance(this);

	if (prefMan != null) {
	      try {

	          SharedPreferences settings = getSharedPreferences("environment_setting",
	          android.content.Context.MODE_PRIVATE);
	          SharedPreferences.Editor editor = settings.edit();

	          // set bind flag.
	          editor.putBoolean("do_bind", true);
	          editor.commit();

	      } catch (Throwable e) {
	          Log.e(Tag, "Failed to initial dobind preference.", e);
	          MyLog.e(Tag, "Failed to initial dobind preference", e);
	          e.printStackTrace();
	      }
	    prefInfo = prefMan.getInfo();
	}

	if (prefInfo == null) {
	    bRet = false;
	}

	return bRet;
    }

    /**
     * m_txtConectionClickListener.
     */
    private View.OnClickListener clickTxtConnectionListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    // Reads the static view instead of v, so it checks whichever connection text the static
	    // field currently holds.
	    if (m_txtConection.isClickable()) {
		Intent it = new Intent(
			ConnectToPcActivity.this,
			ConnectionListActivity.class);
		startActivity(it);
	    }
	}
    };

    /**
     * FileInfoListAdapter Class.
     * 
     */
    public class FileInfoListAdapter extends BaseAdapter {

	/**
	 * FileInfoListAdapter constructor.
	 * 
	 * @param context Context
	 */
	public FileInfoListAdapter(Context context) {

	    // Starts LoadFileTask with an empty filter string; the list stays null until the task
	    // finishes.
	    m_context = context;

	    m_inflater = LayoutInflater.from(context);

	    new LoadFileTask().execute("");
	}

	/**
	 * setList.
	 * 
	 * @param newList ArrayList <BaseFileInfo>
	 */
	public void setList(ArrayList<BaseFileInfo> newList) {
	    // Only swaps the reference; the caller must call notifyDataSetChanged, as notifyData does.
	    list = newList;
	}

	/**
	 * getCount.
	 * 
	 * @return int
	 */
	@Override
	public int getCount() {
	    return (list != null) ? list.size() : 0;
	}

	/**
	 * getItem.
	 * 
	 * @param position int
	 * @return Object
	 */
	@Override
	public Object getItem(int position) {
	    // Returns the position itself, not the BaseFileInfo, so callers of getItem cannot get the
	    // file from it.
	    return position;
	}

	/**
	 * getItemId.
	 * 
	 * @param position int
	 * @return long
	 */
	@Override
	public long getItemId(int position) {
	    return position;
	}

	/**
	 * getView.
	 * 
	 * @param position int
	 * @param convertView View
	 * @param parent ViewGroup
	 * @return View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;

	    // Rows are reused: a new row is inflated and its views held in a ViewHolder tag only when
	    // no recycled view is given.
	    if (convertView == null) {
		convertView = m_inflater.inflate(R.layout.list_item_icon_text,
			null);

		holder = new ViewHolder();

		// hold layout items
		holder.text01 = (TextView) convertView.findViewById(R.id.text01);
		holder.text02 = (TextView) convertView.findViewById(R.id.text02);

		holder.icon = (ImageView) convertView.findViewById(R.id.icon);

		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }

	    // Without a list the recycled row is returned unchanged, so old contents may show.
	    if (list != null && list.size() >= position) {

		BaseFileInfo downloadFileInfo = list.get(position);

		String time = CommonUtil.getFormatDate(
			m_context, downloadFileInfo.getDate());

		long nTemp = downloadFileInfo.getSize();
		// Size shown in KB or MB with one decimal; 3670016 bytes gives 3584 KB, which is at least
		// 1024, so 3.5 MB; 1100 bytes gives 1.074 KB, then 1.07, then 1.1 KB.
		float fTempK = (float) nTemp / 1024;
		String strSize;
		if (fTempK >= 1024) {
		    float fTempM = fTempK / (float) 1024;
		    // Rounding to two decimals first and then formatting with %.1f rounds twice.
		    int temp = Math.round(fTempM * 100);
		    float rest = (float) (temp / 100.0);
		    strSize = String.format("%.1f %s", rest,
			    ConnectToPcActivity.this
			    .getString(R.string.file_size_MB));
		} else {
		    int temp = Math.round(fTempK * 100);
		    float rest = (float) (temp / 100.0);
		    strSize = String.format("%.1f %s", rest,
			    ConnectToPcActivity.this
			    .getString(R.string.file_size_KB));
		}

		// Second row line: date, a line break, then size, all in cyan through Html.fromHtml.
		String strInfo = String.format(
			"<font color='#00FFFF'>%s <br> %s </font>", time, strSize);

		String strHtmlName = String.format("<b>%s</b>",
			downloadFileInfo.getName());

		holder.text01.setText(Html.fromHtml(strHtmlName));
		holder.text02.setText(Html.fromHtml(strInfo));

		// The same resource icon is decoded again for every row drawn, whatever the file type.
		Bitmap thumb = BitmapFactory.decodeResource(m_context.getResources(),
			R.drawable.ic_cloud_binder);
		holder.icon.setImageBitmap(thumb);
	    }

	    return convertView;
	}

	/**
	 * updateAdaptor.
	 */

	public void updateAdaptor() {
            // Reloads synchronously on the calling thread with an empty filter, and does not
            // notify the list view.
            FileManager fileMan = FileManager
                    .getInstance(m_context);

            fileMan.initWithFilter(m_context.getApplicationContext(), "");

            list = fileMan.getList();
        }

	/**
	 * Caches the row's views in the row tag so getView avoids repeated findViewById calls.
	 */
	class ViewHolder {
	    TextView text01;
	    TextView text02;
	    ImageView icon;
        }

	private LayoutInflater m_inflater;

	public Context m_context;
	private ArrayList<BaseFileInfo> list = null;

    }

    /**
     * Runs FileManager.initWithFilter off the UI thread and hands the resulting list to the
     * adapter on the UI thread.
     */
    class LoadFileTask extends AsyncTask<String, Void, Void> {

	@Override
	protected void onPostExecute(Void result) {

            // notifyData runs right after and replaces this list with FileManager.getFileList()
            // after cloneFileList.
            m_adapter.setList(list);

            ConnectToPcActivity.notifyData();

            // Closes the loading dialog opened in onCreate once the first load is done.
            if (m_pDialog != null) {
                ConnectToPcActivity.this.m_pDialog
                .dismiss();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            FileManager fileMan = FileManager
                    .getInstance(getBaseContext());

            // params[0] is the filter; the adapter constructor always passes an empty string.
            fileMan.initWithFilter(getBaseContext().getApplicationContext(),
                    params[0]);

            list = fileMan.getList();

            return null;
        }

        private ArrayList<BaseFileInfo> list = null;
    }

    /**
     * notifyData.
     */
    public static void notifyData() {
	// The file list is cloned before the adapter takes it; this must run on the UI thread and
	// after m_adapter is set.
	FileManager.cloneFileList();

	ConnectToPcActivity.m_adapter.setList(FileManager.getFileList());

	m_adapter.notifyDataSetChanged();
    }

    /**
     * onDestroy.
     */
    @Override
    protected void onDestroy() {
	super.onDestroy();

	// Closes the dialog held in ConnectionManager, if any, so it does not outlive this window.
	if (ConnectionManager.m_bDialog != null) {
	    ConnectionManager.m_bDialog.dismiss();
	}

    }

    /**
     * onPause.
     */
    @Override
    protected void onPause() {
	super.onPause();

	// Only the latest task can be cancelled, since earlier references are overwritten.
	if (m_task != null) {
	    m_task.cancel();
	}
    }

    @Override
    protected void onStop() {
        // Marks the screen as left unless ActivityTask still holds the network settings or
        // connection list screen, the two screens this one opens.
        if (ActivityTask.getInstance().isExistClassInstance
          (NetworkSettingActivity.class) == false
          && ActivityTask.getInstance().isExistClassInstance
          (ConnectionListActivity.class) == false) {
            m_bBackPressed = true;
        }

        super.onStop();
    }

    /**
     * startConnection.
     */
    public void startConnection() {
	// Does nothing until the service messenger exists; a RemoteException is only printed.
	if (m_serviceMessenger != null) {
	    try {
		m_serviceMessenger
			.send(Message.obtain(null, ConnectionManager.MSG_START_CONNECT));
	    } catch (RemoteException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * stopConnection.
     */
    public void stopConnection() {
	if (m_serviceMessenger != null) {
	    try {
		m_serviceMessenger
			.send(Message.obtain(null,
				ConnectionManager.MSG_STOP_CONNECT));
	    } catch (RemoteException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * showDeleteExtractErrFileMsg.
     * @param nCount Downloadedlist count.
     */
    public void showDeleteExtractErrFileMsg(int nCount) {
	// The message is formatted with the file count and the Retry label, and it cannot be
	// cancelled, so one of the two buttons must close it.
	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	alertDialog
		.setMessage(String.format(
			getResources().getString(
				R.string.DeleteExtractErrFileMsgFormat), nCount,
			getResources().getString(R.string.RetryAnswer)));
	alertDialog.setCancelable(false);
	alertDialog.setPositiveButton(
		getResources().getString(
			R.string.RetryAnswer),
		new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
		// Retry registers the current list again, but only when it is not empty.
		if (FileManager.getFileList().size() != 0) {
		    m_task = new RegistAsyncTask(
		    	ConnectToPcActivity.this, FileManager
		    	    .getFileList());
		    m_task.execute();
		}
	    }
	});
	alertDialog.setNegativeButton(
		getResources().getString(
			R.string.Delete),
		new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {

		// Delete removes all files, refreshes the list, and then sends the same MSG_START_CONNECT
		// message as startConnection.
		FileManager.getInstance(ConnectToPcActivity.this)
			.deleteAllFile(ConnectToPcActivity.this);
		ConnectToPcActivity.notifyData();

		try {
		    m_serviceMessenger.send(Message.obtain(null,
			    ConnectionManager.MSG_START_CONNECT));
		} catch (RemoteException e) {
		    e.printStackTrace();
		}
	    }
	});
	alertDialog.show();
    }

    /**
     * showErrorMsg.
     * @param strMsg Error message.
     */
    public void showErrorMsg(String strMsg) {
	// The dialog cannot be cancelled, and its OK button only closes it.
	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	alertDialog.setMessage(strMsg);
	alertDialog.setCancelable(false);
	alertDialog.setPositiveButton(
		getResources().getString(
			R.string.OKAnswer),
		new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {

	    }
	});
	alertDialog.show();
    }
}
