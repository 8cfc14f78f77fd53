/*
 * Base activity that keeps a binding to the ConnectionManager service while visible: onStart binds
 * and onStop unbinds. Once connected, it registers its own Messenger with the service and, through
 * onBindComplete, asks the service to start connecting. Replies arrive in ConnectionHandler, which
 * unbinds on MSG_FINISH and passes other messages to onMessageHandle. Subclasses override
 * onMessageHandle, onBindComplete and onUnbindComplete, and read display labels through getStatus
 * and getConnection. Those two query the bound service and fall back to static ConnectionManager
 * flags.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.WindowManager;

import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.bean.PreferenceInfo;
import com.belnonex.pfu.raku2library.rack2s.common.MyLog;
import com.belnonex.pfu.raku2library.rack2s.net.ConnectionManager;
import com.belnonex.pfu.raku2library.rack2s.net.HostInfo;

/**
 * サービス制御共通クラス
 */
public class ServiceBindActivity extends BaseActivity{

    //ステータス用のラベル
    private static final String NO_CONNECTION   = "-";

    /**
     * Service instance taken from the local binder. It is null while unbound or after the service
     * disconnects, and getStatus and getConnection check it before each use.
     */
    protected ConnectionManager m_serviceBinder = null;
    /**
     * Carries requests to the service; m_messenger is the reply address, created in onCreate
     * before onStart can bind.
     */
    protected Messenger m_serviceMessenger = null;
    protected Messenger m_messenger = null;

    protected PreferenceInfo m_prefInfo;

    public static Context curContext = null;

    /**
     * ServiceBindedActivityからのメッセージハンドルで、サブクラスハンドル
     * 今のところ振るまいなし
     *
     * @param msg
     */
    protected boolean onMessageHandle(Message msg) {
        return false;
    }

    /**
     * ハンドル設定
     */
    private class ConnectionHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ConnectionManager.MSG_FINISH:
                    // A finish request from the service drops the binding through the same path
                    // that onStop uses.
                    doUnbindService();
                    break;
                case ConnectionManager.MSG_DISCONNECT:
                    // The host is cleared, while bound, before the subclass sees the message; the
                    // subclass's return value is ignored here.
                    if (m_serviceBinder != null) {
                        m_serviceBinder.specifyHost("", "", false);
                    }
                    onMessageHandle(msg);
                    break;
                default:
                    if (!onMessageHandle(msg)) {
                        super.handleMessage(msg);
                    }
                    break;
            }
        }
    }

    //サービス接続
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast expects the local ConnectionManager.MyBinder, so the service must run in
            // this process.
            m_serviceBinder = ((ConnectionManager.MyBinder)service).getService();
            m_serviceMessenger = new Messenger(((ConnectionManager.MyBinder)service).getMessengerBinder());
            try {
                // Registers m_messenger as the reply target; doUnbindService sends
                // MSG_UNREGISTER_CLIENT to undo this.
                Message msg = Message.obtain(null, ConnectionManager.MSG_REGISTER_CLIENT);
                msg.replyTo = m_messenger;
                m_serviceMessenger.send(msg);
            } catch (RemoteException e) {
                MyLog.e("Service", "Failed to send msg from the service", e);
            }
            // Runs even when registration failed with a RemoteException.
            onBindComplete();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the references are cleared and mIsBound stays true. The null m_serviceBinder
            // still lets doBindService bind again.
            m_serviceBinder = null;
            m_serviceMessenger = null;
        }
    };
    protected boolean mIsBound = false;

    /**
     * サービスのbind処理
     */
    protected void doBindService() {

        // A "do_bind" flag in the "environment_setting" preferences, defaulting to true, can turn
        // binding off. mIsBound is set as soon as the request is made, before the connection
        // callback arrives.
        boolean bDobind = getSharedPreferences("environment_setting", Context.MODE_PRIVATE).getBoolean("do_bind", true);
        if (bDobind && (!mIsBound || m_serviceBinder == null)) {
            Intent intent = new Intent(this, ConnectionManager.class);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            mIsBound = true;
        }
    }

    /**
     * サービスのunbind処理
     */
    private void doUnbindService() {
        // Does nothing when not bound, so a MSG_FINISH after onStop or a repeated call has no
        // effect.
        if (mIsBound) {
            if (m_serviceMessenger != null) {
                try {
                    // サービスへ登録解除を通知する
                    Message msg = Message.obtain(null, ConnectionManager.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = m_messenger;
                    m_serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    Log.e("Service", "Failed to unregister the progress activity from the service.", e);
                    MyLog.e("Service", "Failed to unregister the progress activity from the service", e);
                    e.printStackTrace();
                }
            }
            // References are cleared and mIsBound reset before onUnbindComplete runs, so
            // subclasses see the unbound state.
            unbindService(mConnection);
            m_serviceBinder = null;
            m_serviceMessenger = null;
            mIsBound = false;
            onUnbindComplete();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_messenger = new Messenger(new ConnectionHandler());
    }

    @Override
    protected void onStart() {
        super.onStart();
        doBindService();

        // 環境設定の取得
        m_prefInfo = PreferenceAccessor.getInstance(this).getInfo();

        // 自動取込み設定が有の場合、またはConnection中は画面スリープを
        // ディスエーブルする

        if (m_prefInfo.getAutoUpdate()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            if (ConnectionManager.m_bConnected) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    @Override
    protected void onStop() {
        doUnbindService();
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Runs after the client registration has been sent and asks the service to start connecting.
     * An override skips this request unless it calls super.
     */
    protected void onBindComplete() {
        if (m_serviceMessenger != null) {
            // サービスへ通信開始を要求する
            Message msgConnect = Message.obtain(null, ConnectionManager.MSG_START_CONNECT);
            try {
                m_serviceMessenger.send(msgConnect);
            } catch (RemoteException e) {
                MyLog.e("Service", "Failed to send msg from the service", e);
                e.printStackTrace();
            }
        }
    }

    protected void onUnbindComplete() {
    }

    /**
     * 接続状態の取得
     */
    protected String getStatus() {
        // Maps the service's connection state to a label. Idle or shutdown gives "-" when the
        // target has no IP, otherwise the searching text. Connecting gives the searching text, and
        // connected gives receiving or waiting depending on the static m_isReceivingFile flag.
        // Failed gives the Hyphen resource, and any other state gives "". No binder, no host info
        // or a thrown error gives "-".
        if (m_serviceBinder != null) {
            try {
               HostInfo hostInfo = m_serviceBinder.getHostInfoToConnect();
                if (hostInfo != null) {
                    String strStatus = "";
                    String strConnectedHostIP;

                    ConnectionManager.enmConnectionStatus enmStatus = m_serviceBinder.getConStatus();
                    if (enmStatus.compareTo(ConnectionManager.enmConnectionStatus.CON_STATUS_IDLE) == 0 ||
                            enmStatus.compareTo(ConnectionManager.enmConnectionStatus.CON_STATUS_SHUTDOWN) == 0) {
                        strConnectedHostIP = m_serviceBinder.getHostInfoToConnect().getIPAddress();
                        if (strConnectedHostIP == null || strConnectedHostIP.equals("") ) {
                            strStatus = NO_CONNECTION;
                        } else {
                            strStatus = getResources().getString(R.string.SearchingStatus);
                        }
                    } else if (enmStatus.compareTo(ConnectionManager.enmConnectionStatus.CON_STATUS_CONNECTING) == 0) {
                        strStatus = getResources().getString(R.string.SearchingStatus);
                    } else if (enmStatus.compareTo(ConnectionManager.enmConnectionStatus.CON_STATUS_CONNECTED) == 0) {
                        if (ConnectionManager.m_isReceivingFile) {
                            strStatus = getResources().getString(R.string.ReceivingStatus);
                        } else {
                            strStatus = getResources().getString(R.string.WaitingStatus);
                        }
                    } else if (enmStatus.compareTo(ConnectionManager.enmConnectionStatus.CON_STATUS_CONNECTFAILED) == 0) {
                        strStatus = getResources().getString(R.string.Hyphen);
                    }
                    return strStatus;
                }
            } catch (Throwable e) {
                MyLog.e("Service", "Failed to getStatus", e);
                e.printStackTrace();
            }
        }
        return NO_CONNECTION;
    }

    /**
     * 接続先情報の取得
     */
    protected String getConnection() {
        // Prefers the target's host name, then its IP. When neither is set, or there is no binder,
        // the label depends on m_bFindDevice: NotSelected when it is true, NotConnected when it is
        // false.
        if (m_serviceBinder != null) {
            try {
                String strConnectedHost;
                String strConnectedHostIP;

                HostInfo hostInfo = m_serviceBinder.getHostInfoToConnect();
                if (hostInfo != null) {
                    strConnectedHostIP = m_serviceBinder.getHostInfoToConnect().getIPAddress();
                    strConnectedHost = m_serviceBinder.getHostInfoToConnect().getHostName();

                    if (strConnectedHost != null && ! strConnectedHost.equals("") ) {
                        return strConnectedHost;
                    }
                    if (strConnectedHostIP != null && !strConnectedHostIP.equals("")) {
                        return strConnectedHostIP;
                    }
                }
            } catch (Throwable e) {
                MyLog.e("Service", "Failed to getConnection", e);
                e.printStackTrace();
            }
        }

        if(ConnectionManager.m_bFindDevice){
            return getResources().getString(R.string.NotSelected);   //未選択
        }else{
            return getResources().getString(R.string.NotConnected);   //未接続
        }
    }
}
