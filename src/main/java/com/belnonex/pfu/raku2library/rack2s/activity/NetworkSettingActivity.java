/*
 * Shows the device's network details and the state of its connection to a PC, updating them as
 * service messages arrive. onCreate fills the terminal name, IP address and SSID, and keeps the IP
 * and SSID fields in static fields so that the static update_SSID_IP can refresh them while
 * netWorkSettingInit is true. onMessageHandle, onResume, onBindComplete and onUnbindComplete write
 * the connection name and status into this layout's fields when found, or else into the static
 * fields of ConnectToPcActivity. A static back-pressed flag, set by back and by the home button,
 * decides in onStop whether ConnectToPcActivity.m_bBackPressed is set.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TableLayout;

import com.belnonex.pfu.raku2library.rack2s.common.MyLog;
import com.belnonex.pfu.raku2library.rack2s.net.ConnectionManager;
import com.belnonex.pfu.raku2library.rack2s.net.HostInfo;
import com.belnonex.pfu.raku2library.rack2s.net.LocalHostInfo;
import com.belnonex.pfu.raku2library.rack2s.util.BuildExt;

public class NetworkSettingActivity extends ServiceBindActivity {

    /**
     * True from onCreate until the instance owning the static fields is destroyed. update_SSID_IP
     * does nothing while it is false, which keeps it off txtSSID and txtIPAddress once they are
     * cleared.
     */
    public static boolean netWorkSettingInit = false;

	/**
	 * cast the service message and handles it , update UI and if needed servic method
	 * update the ConnectToPcActivity if its active
	 * 
	 */
	@Override
	protected boolean onMessageHandle(Message msg) {
		// Stays true only when a known message code found fields to update, here or in
		// ConnectToPcActivity; unknown codes and cases with no fields return false.
		boolean Ret = true;
		
		// Loading connection name and status
        EditText txtConection = (EditText)findViewById(R.id.Txt_Connection_Name);
        EditText txtStatus = (EditText)findViewById(R.id.txt_connection_status);
        
        // msg.obj is cast to HostInfo for every code; the name falls back to the NotConnected text
        // when obj is null or its host name is null.
        HostInfo hostInfo = (HostInfo)msg.obj;
        String strHostName = getResources().getString(R.string.NotConnected);
        if(hostInfo != null)
        {        	
        	strHostName = hostInfo.getHostName();
        	if (strHostName == null)
        		strHostName = getResources().getString(R.string.NotConnected);
        }
        switch( msg.what )
        {
        case ConnectionManager.MSG_CONNECT_SHUTDOWN:
        case ConnectionManager.MSG_CONNECT_FAILED:
        case ConnectionManager.MSG_DISCONNECT:
	
        	// For shutdown, failure and disconnect, the keep-screen-on flag follows the
        	// auto-update preference: it is added when the preference is on and cleared when it is
        	// off.
        	if( m_prefInfo.getAutoUpdate())
			{
				getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
			}
			else
			{
				getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
			}
        	
			// This activity's own fields take priority. ConnectToPcActivity's fields are used only
			// when the layout lacks either field, and then both of them must be non-null.
			if (txtConection != null && txtStatus != null)
			{	
				txtConection.setText(strHostName);					
				txtStatus.setText(getResources().getString(R.string.Hyphen));
	        }
			else if(ConnectToPcActivity.class != null && ConnectToPcActivity.m_txtConection != null && ConnectToPcActivity.m_txtStatus != null)
	        {
				ConnectToPcActivity.m_txtConection.setText(strHostName);					
				ConnectToPcActivity.m_txtStatus.setText(getResources().getString(R.string.Hyphen));
	        }
        	else
        	{
        		Ret = false;		
        	}
		            	
        	break;
        	
        case ConnectionManager.MSG_CONNECTING:
        	
        	if( m_prefInfo.getAutoUpdate())
			{
				getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
			}
			else
			{
				getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
			}
        	
        	if (txtConection != null && txtStatus != null)
			{
				txtConection.setText(strHostName);	
				txtStatus.setText(getResources().getString(R.string.SearchingStatus));
	        }
        	else if(ConnectToPcActivity.class != null && ConnectToPcActivity.m_txtConection != null && ConnectToPcActivity.m_txtStatus != null)
	        {
        		ConnectToPcActivity.m_txtConection.setText(strHostName);	
        		ConnectToPcActivity.m_txtStatus.setText(getResources().getString(R.string.SearchingStatus));
	        }
        	else
        	{
        		Ret = false;		
        	}
        
			break;

        // Unlike MSG_CONNECT_SHUTDOWN/MSG_CONNECTING/MSG_CONNECT_FAILED, this case keeps the
        // screen on regardless of the preference.
        case ConnectionManager.MSG_CONNECTED:
        	
        	getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
			
        	if (txtConection != null && txtStatus != null)
			{
				txtConection.setText(strHostName);
	        	txtStatus.setText(getResources().getString(R.string.WaitingStatus));
			}
        	else if(ConnectToPcActivity.class != null && ConnectToPcActivity.m_txtConection != null && ConnectToPcActivity.m_txtStatus != null)
        	{
        		ConnectToPcActivity.m_txtConection.setText(strHostName);
        		ConnectToPcActivity.m_txtStatus.setText(getResources().getString(R.string.WaitingStatus));
        	}
			else
			{
				Ret = false;		
			}
            
			break;
        	
        // File-receive messages touch only the status field and leave the connection name as it
        // is, so only the status field is checked.
        case ConnectionManager.MSG_RECFILE_BEGIN:
        	
        	getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
			
        	if (txtStatus != null)
			{
				txtStatus.setText(getResources().getString(R.string.ReceivingStatus));
			}
			else if(ConnectToPcActivity.class != null && ConnectToPcActivity.m_txtStatus != null)
        	{
        		ConnectToPcActivity.m_txtStatus.setText(getResources().getString(R.string.ReceivingStatus));
        	}
			else
			{
				Ret = false;		
			}
        	
			break;
			
        case ConnectionManager.MSG_RECFILE_FINISH:
        	
        	getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
			
        	if (txtStatus != null)
			{
				// On finish the status is reread through getStatus rather than set to a fixed
				// string.
				txtStatus.setText(getStatus());
			}
        	else if(ConnectToPcActivity.class != null && ConnectToPcActivity.m_txtStatus != null)
        	{
        		ConnectToPcActivity.m_txtStatus.setText(getStatus());
        	}
			else
			{
				Ret = false;		
			}
        	
			break;
			
        // A new connection attempt resets the name to the NotSelected text and the status to a
        // hyphen, ignoring the host name taken from msg.obj.
        case ConnectionManager.MSG_CONNECT_START:
	
        	if( m_prefInfo.getAutoUpdate())
			{
				getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
			}
			else
			{
				getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
			}
        	
			if (txtConection != null && txtStatus != null)
			{
				txtConection.setText(getResources().getString(R.string.NotSelected));		
				txtStatus.setText(getResources().getString(R.string.Hyphen));
	        }
			else if(ConnectToPcActivity.class != null && ConnectToPcActivity.m_txtConection != null && ConnectToPcActivity.m_txtStatus != null)
	        {
				ConnectToPcActivity.m_txtConection.setText(getResources().getString(R.string.NotSelected));		
				ConnectToPcActivity.m_txtStatus.setText(getResources().getString(R.string.Hyphen));
	        }
        	else
        	{
        		Ret = false;		
        	}
			break;
			
        default:
        	Ret = false;
			break;
        }
		
		return Ret;
	}
	
    private static final String Tag = "NetworkSettingActivity";
    /**
     * Static, so its value carries across instances: onCreate resets it, back and the home button
     * set it, and onStop reads it.
     */
    private static boolean m_bBackPressed = false;
    /**
     * True only between onResume and onPause; onUnbindComplete checks it before falling back to
     * ConnectToPcActivity's fields.
     */
    private  boolean m_bActive = false;
    /**
     * Last LocalHostInfo fetched by update_SSID_IP; getIPAddress looks up its own local copy
     * instead.
     */
    private static LocalHostInfo hostInfo;
    /**
     * Held statically so the static update_SSID_IP can reach them. They stay bound to the last
     * created instance until it is destroyed.
     */
    private static EditText txtIPAddress;
    private static EditText txtSSID;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        BuildExt.setDisplayHomeAsUpEnabled( this, true );

        setContentView( R.layout.networksetting );
        
        // Letting column 1 shrink keeps long values from pushing the table past the screen width.
        TableLayout tbl = (TableLayout)findViewById(R.id.TableLayout01);
        if (tbl != null)
        	tbl.setColumnShrinkable(1, true);
        
        EditText txtTeminalName = (EditText)findViewById(R.id.Txt_Terminal_Name);
        // Shows the manufacturer and model joined by " - ", e.g. "Maker - X1".
        txtTeminalName.setText(Build.MANUFACTURER + " - " + Build.MODEL);
        
        txtIPAddress = (EditText)findViewById(R.id.txt_ip_address);
        txtIPAddress.setText(getIPAddress());
        txtSSID = (EditText)findViewById(R.id.edittextSSID);
        // Set before update_SSID_IP, which does nothing while the flag is false.
        netWorkSettingInit = true;
        update_SSID_IP();
        m_bBackPressed = false;
     }
     
     /**
     * Called when the resume and do display updates 
      */
     @Override
     protected void onResume() {
        super.onResume();

        // Set before update_SSID_IP at the end of onResume, which reads curContext for
        // LocalHostInfo and resources.
        curContext = this;
        // Connection name and status are refreshed only while the service binder exists; otherwise
        // onResume refreshes just the SSID and IP.
        if( m_serviceBinder != null )
        {
			try {
				// Loading connection name
                EditText txtConection = (EditText)findViewById(R.id.Txt_Connection_Name);

                // Loading connection status
                EditText txtStatus = (EditText)findViewById(R.id.txt_connection_status);

        
				if (txtConection != null)
                {
					txtConection.setText(getConnection());
                }
				else if(ConnectToPcActivity.class != null && ConnectToPcActivity.m_txtConection != null)
                {
                	ConnectToPcActivity.m_txtConection.setText(getConnection());
                }
				
				if (txtStatus != null)
				{
					txtStatus.setText(getStatus());	
				}
				else if(ConnectToPcActivity.class != null && ConnectToPcActivity.m_txtStatus != null)
                {
                	ConnectToPcActivity.m_txtStatus.setText(getStatus());
                }	
			} catch (Throwable e) {
				Log.e(Tag, "Failed to do onResume.", e);
				MyLog.e(Tag, "Failed to do onResume", e);
				e.printStackTrace();
			}
        }
        m_bActive = true;
        update_SSID_IP();
     }
 
     
     @Override
	public void onBackPressed() {
		 super.onBackPressed();
		 m_bBackPressed = true;
	}
     
     @Override
     protected void onPause() {
        super.onPause();
        m_bActive = false;
     }
     
     @Override
     protected void onStop() {
     	// When the activity stops without back or home, for example because another screen covers
     	// it, ConnectToPcActivity.m_bBackPressed is set to true.
     	if( m_bBackPressed == false){
     		ConnectToPcActivity.m_bBackPressed = true;
     	}
     	super.onStop();
     }

     @Override
     protected void onDestroy() {
        // The static fields are cleared only if they still point at this instance's view; if a
        // newer instance has replaced them, its fields and the init flag are left alone.
        if (txtIPAddress != null && txtIPAddress == findViewById(R.id.txt_ip_address)) {
            netWorkSettingInit = false;
            txtIPAddress = null;
            txtSSID = null;
        }
        super.onDestroy();
     }
     

     @Override
     protected void onBindComplete()
     {
         // Runs the same connection-name and status refresh as onResume, once the service binding
         // completes.
         super.onBindComplete();

        // Loading connection name
        EditText txtConection = (EditText)findViewById(R.id.Txt_Connection_Name);

        // Loading connection status
        EditText txtStatus = (EditText)findViewById(R.id.txt_connection_status);

        
		if (txtConection != null)
        {
			txtConection.setText(getConnection());
        }
		else if(ConnectToPcActivity.class != null && ConnectToPcActivity.m_txtConection != null)
        {
        	ConnectToPcActivity.m_txtConection.setText(getConnection());
        }
		
		if (txtStatus != null)
		{
			txtStatus.setText(getStatus());	
		}
		else if(ConnectToPcActivity.class != null && ConnectToPcActivity.m_txtStatus != null)
        {
        	ConnectToPcActivity.m_txtStatus.setText(getStatus());
        }	
     
         Log.i( Tag, "Button enabled.(bind)" );
     }
     
     
     @Override
     protected void onUnbindComplete()
     {
         super.onUnbindComplete();

         EditText txtConection = (EditText)findViewById(R.id.Txt_Connection_Name);
         EditText txtStatus = (EditText)findViewById(R.id.txt_connection_status);

         // After unbinding, the ConnectToPcActivity fallback is used only while this activity is
         // between onResume and onPause.
         if (txtConection != null)
         {
        	 txtConection.setText(getConnection());
         }
         else if(m_bActive == true){
        	 
            if(ConnectToPcActivity.class != null && ConnectToPcActivity.m_txtConection != null)
            {
            	ConnectToPcActivity.m_txtConection.setText(getConnection());
            }
         }

         if (txtStatus != null)
         	txtStatus.setText(getStatus());
         else if(m_bActive == true)
         {
        	 if(ConnectToPcActivity.class != null && ConnectToPcActivity.m_txtStatus != null)
            {
            	ConnectToPcActivity.m_txtStatus.setText(getStatus());
            }
         }	
         
         Log.i( Tag, "Button enabled.(unbind)" );
     }

     /**
      * Static so other classes can refresh the shown SSID and IP. It reads curContext and the
      * static fields, so it only acts after onCreate sets netWorkSettingInit; when LocalHostInfo
      * is null, the SSID shows a hyphen and the IP is blanked.
      */
     public static void update_SSID_IP()
     {
       if(netWorkSettingInit == true){	 
    	 hostInfo = LocalHostInfo.getInstance(curContext);
    	 if(hostInfo == null)
    	 {
    		 txtSSID.setText(curContext.getResources().getString(R.string.Hyphen));
    		 txtIPAddress.setText("");
    	 }
    	 else
    	 {
    		 txtSSID.setText(hostInfo.getSSID());
    		 txtIPAddress.setText(getIPAddress());
    	 }
       }
     }
     /**
      * get the IP address 
      * @return - IP adress of the device
      */
     private static String getIPAddress()
     {
         LocalHostInfo hostInfo = LocalHostInfo.getInstance(curContext);
         String strRet = "";

         // With no host info the IP field shows an empty string.
         if ( hostInfo == null )
             return strRet;

         int nLocalHostIP = hostInfo.getIP();

         // Ru:Преобразуем IP адрес из intового в строковый вид
         // Eng:Convert IP address to the string form.
         strRet = String.format("%d.%d.%d.%d",
                                ( ( ( nLocalHostIP >> 24 ) & 0xFF ) ),
                                ( ( ( nLocalHostIP >> 16 ) & 0xFF ) ),
                                ( ( ( nLocalHostIP >> 8 ) & 0xFF ) ),
                                ( ( ( nLocalHostIP >> 0 ) & 0xFF ) ) );


         return strRet;
     }
     
     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
         // Home (up) marks back as pressed, so onStop leaves ConnectToPcActivity.m_bBackPressed
         // alone, then finishes; other items go to the superclass.
         boolean ret = true;
 
         switch (item.getItemId()) {
         case android.R.id.home:
           m_bBackPressed = true;
           finish();
           break;
         default:
           ret = super.onOptionsItemSelected(item);
           break;
         }
 
         return ret;
     }
  
};
