/*
 * Turns Wi-Fi and connectivity broadcasts into screen refreshes and service start requests. Every
 * broadcast first refreshes the SSID and IP on the network settings screen. Wi-Fi state changes
 * set ConnectionManager.m_bWifi and enable or disable the update button. Loss or gain of
 * connectivity sends WIFI_STOP_ACTION or WIFI_START_ACTION to the service, and isConnected and
 * isFirst keep repeated broadcasts from sending the same request again. A device shutdown action
 * sets a flag and is passed on to the service.
 */
package com.belnonex.pfu.raku2library.rack2s.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.belnonex.pfu.raku2library.rack2s.activity.ConnectionListActivity;
import com.belnonex.pfu.raku2library.rack2s.activity.NetworkSettingActivity;

public class ScanSnapBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Lets the first connectivity broadcast through whatever isConnected holds. Both flags last
	 * only as long as this receiver instance.
	 */
	private boolean isFirst = true;
	private boolean isConnected = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String strAction = intent.getAction();

		//refresh SSID and Ip address
		NetworkSettingActivity.update_SSID_IP();
		
		if (strAction.equalsIgnoreCase("android.net.wifi.WIFI_STATE_CHANGED")) {
			if (ConnectionListActivity.mAdapter != null) {
				ConnectionListActivity.mAdapter.notifyDataSetChanged();
			}

			// Only the disabling and enabled states change the flag and button. Other states, such
			// as enabling or disabled, leave them as they are.
			int nStatus = intent.getExtras().getInt(WifiManager.EXTRA_WIFI_STATE);

			if (nStatus == WifiManager.WIFI_STATE_DISABLING){
				ConnectionManager.m_bWifi = false;

				if(ConnectionListActivity.m_updateButton!=null){
					ConnectionListActivity.m_updateButton.setEnabled(false);
				}
			}
			else if (nStatus == WifiManager.WIFI_STATE_ENABLED){
				ConnectionManager.m_bWifi = true;

				if(ConnectionListActivity.m_updateButton!=null){
					ConnectionListActivity.m_updateButton.setEnabled(true);
				}
			}

			
		}
		else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) && (isConnected || isFirst)){
			Intent intentService = new Intent();
			intentService.setAction(ConnectionManager.WIFI_STOP_ACTION);
			context.startService(intentService);
			isConnected = false;
			isFirst = false;
		} else {
			NetworkInfo info = (NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (info != null) {
				if (info.isConnected()) {
					// Sends start only on a change to connected, or on the first broadcast.
					if (!isConnected || isFirst){
						Intent intentService = new Intent();
						intentService.setAction(ConnectionManager.WIFI_START_ACTION);
						context.startService(intentService);
						isConnected = true;
						isFirst = false;
					}
				}
			}
		}

		// Checked on its own after the branches above, so the shutdown forward happens whichever
		// of them ran.
		if (strAction.equalsIgnoreCase(ConnectionManager.DEVICE_SHUTDOWN_ACTION)) {
			ConnectionManager.m_isShutdownIn = true;				
			Intent intentService = new Intent();
			intentService.setAction(ConnectionManager.DEVICE_SHUTDOWN_ACTION);
			context.startService(intentService);

		}

	}
}
