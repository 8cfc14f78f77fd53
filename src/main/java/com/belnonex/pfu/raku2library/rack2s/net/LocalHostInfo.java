/*
 * Builds a snapshot of this device's own network identity from the Android Wi-Fi service and
 * resources: a manufacturer-and-model name, the IPv4 address, the MAC address as text and as six
 * bytes, a device type, a screen-size class and the SSID. Only getInstance fills it. Each
 * successful call builds a new object, stores it in the static field and returns it. A call
 * returns null when Wi-Fi is off, there is no connection info, or the MAC text can't be parsed.
 * Every setter except setSSID is private, so outside code gets other values only through
 * getInstance.
 */
package com.belnonex.pfu.raku2library.rack2s.net;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.belnonex.pfu.raku2library.rack2s.common.MyLog;
import com.belnonex.pfu.raku2library.rack2s.net.command.CommandSCD;

public class LocalHostInfo{

	private String m_strHostName = null;
	private int m_nIP = 0;
	private String m_strMACAddress = null;
	private byte[] m_byteMACAddress = null;
	private int m_nType = 0;
	private short m_nScreenType;
	private String m_SSID = null;
	/**
	 * Compared against screenLayout masked with SCREENLAYOUT_SIZE_MASK to pick the largest screen
	 * class.
	 */
	public static final int SCREENLAYOUT_SIZE_XLARGE = 4;
	
	public short getScreenType(){
		return m_nScreenType;
	}
	
	public String getHostName(){
		return m_strHostName;
	}
	
	private void setHostName(String strHostName){
		m_strHostName = strHostName;
	}

	public int getIP(){
		return m_nIP;
	}
	
	private void setIP(int nIP){
		m_nIP = nIP;
	}

	public String getMACAddress(){
		return m_strMACAddress;
	}
	
	private void setMACAddress(String strMACAddress){
		m_strMACAddress = strMACAddress;
	}

	public byte[] getMACAddressBytes(){
		return m_byteMACAddress;
	}
	
	private void setMACAddressBytes(byte[] mac){
		m_byteMACAddress = mac;
	}

	public int getType(){
		return m_nType;
	}
	
	private void setType(int nType){
		m_nType = nType;
	}
	
	private void setScreenType(short ScreenType){
		m_nScreenType = ScreenType;
	}

	private static LocalHostInfo m_Instance;
	
	static public synchronized LocalHostInfo getInstance(Context owner){

		WifiManager wifi = null;
		wifi = (WifiManager)owner.getSystemService(Context.WIFI_SERVICE);
		// A missing Wi-Fi service is treated like disabled Wi-Fi, and the caller gets null either
		// way.
		if(wifi == null || wifi.isWifiEnabled() == false){
			Log.d("Service","LocalHostInfo: WIFI Not Enabled!");
			MyLog.e("Service","LocalHostInfo: WIFI Not Enabled!");
			return null;
		}

		WifiInfo wifiInfo=wifi.getConnectionInfo();
		if(wifiInfo==null){
			Log.d("Service","LocalHostInfo: WIFI Not Connected!");
			MyLog.e("Service","LocalHostInfo: WIFI Not Connected!");
			return null;
		}

		// Each successful call replaces the static instance, so objects returned by earlier calls
		// keep their older values.
		m_Instance = new LocalHostInfo();

		m_Instance.setHostName(Build.MANUFACTURER + " - " + Build.MODEL);
		
		m_Instance.setIP(Integer.reverseBytes(wifiInfo.getIpAddress()));
		
		String strMacAddress = wifiInfo.getMacAddress();
		m_Instance.setMACAddress(strMacAddress);
		try{
			// Parse "xx:xx:xx:xx:xx:xx" into six bytes
			byte[] mac = new byte[6];
			for(int i=0;i<6;i++){
				// For pair i, the hex digit at i*3 is shifted into the high nibble and the digit
				// at i*3+1 is added. For "a4", 10 << 4 is 160, which wraps to byte -96, and adding
				// 4 gives -92, which is 0xA4. The text needs at least 17 characters, since the
				// last index read is 16.
				mac[i] = (byte)(Byte.valueOf(strMacAddress.substring(i*3,i*3+1),16) << 4);
				String strTmp = strMacAddress.substring(i*3+1,i*3+2);
				mac[i] += Byte.valueOf(strTmp,16);
			}
			m_Instance.setMACAddressBytes(mac);
		}catch(Throwable e){
			Log.e("Service", "Failed to get local mac address bytes.",e);
			MyLog.e("Service", "Failed to get local mac address bytes.",e);
			e.printStackTrace();
			return null;
		}

		m_Instance.setType(CommandSCD.IDeviceType.iDev);
		// A masked value of 4 maps to SizeL, the framework's large value maps to SizeM, and
		// anything else, including undefined, maps to SizeS.
		if((owner.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == SCREENLAYOUT_SIZE_XLARGE){
			m_Instance.setScreenType(CommandSCD.IDeviceDispType.SizeL);
		}else{
			if((owner.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE){
				m_Instance.setScreenType(CommandSCD.IDeviceDispType.SizeM);
			}else{
				m_Instance.setScreenType(CommandSCD.IDeviceDispType.SizeS);
			}
		}
		m_Instance.setSSID(wifiInfo.getSSID());
		
		return m_Instance;
	}
	
	public void setSSID(String sSID) {
		m_SSID = sSID;
	}
	
	public String getSSID() {
		return m_SSID;
		
	}
}
