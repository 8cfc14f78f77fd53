/*
 * Finds devices on the local network. A repeating timer sends a 28-byte UDP request, either to a
 * broadcast address or to the host the ConnectionManager wants to connect to. A background thread
 * runs a TCP server on the receive port named in that request, reads fixed 104-byte replies, and
 * passes each parsed HostInfo to the ConnectionManager. The send path is StartDeviceFinding,
 * FindDevice, SendData and PrepareSendData; the receive path is StartServerReceiving, ReceiveData
 * and ParseRecvSearchData. The two paths share the ConnectionManager and the volatile last-error
 * fields. Replies can only arrive while the receive thread is listening on the port the requests
 * advertise.
 */
package com.belnonex.pfu.raku2library.rack2s.net;

import android.content.Context;
import android.util.Log;

import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.activity.ServiceBindActivity;
import com.belnonex.pfu.raku2library.rack2s.common.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @class	DeviceFinder
 * @brief	機器を探すためのクラス
 */
public class DeviceFinder 
{

	
	/**
	 * @enum	enmErrorDeveceFinderSending
	 * @brief	デバイス検索時の送信処理のエラーを表す列挙型
	 */
	public static enum enmErrorDeveceFinderSending {
		errNoWIFIInfo,
		errCreateSocket,
		errSetSocketOption,
		errTargetHostUnknown,
		errPacketSending,
	}
		
	
	/**
	 * @enum	enmErrorDeveceFinderReceiving
	 * @brief	デバイス検索時の受信処理のエラーを表す列挙型
	 */
	public static enum enmErrorDeveceFinderReceiving {
		errCreateSocket,
		errSetSocketOption,
		errAccept,
		errSetClientOption,
		errGetInputStream,
		errReading,
		errUnknownPkt,
		errJoinThread,
	}
		
	private final static String TAG = "DeviceFinder";

	/**
	 * Marks both the request and the reply; ParseRecvSearchData rejects any reply whose first four
	 * bytes differ from it.
	 */
	private final static int KEY_CODE  	 		= 0x524B4642; // "RKFB"
	private final static int COMMAND_CODE 		= 0;
	private final static String BROADCAST_IP   	= "255.255.255.255";
	/**
	 * Request layout: key 4 + command 4 + IP 4 + MAC 6 + padding 2 + receive port 4 + password
	 * flag 4 = 28 bytes.
	 */
	private final static int SEND_SIZE			= 28;
	/**
	 * Reply layout: key 4 + version 2 + status 2 + host type 4 + password 4 + IP 4 + two ports 8 +
	 * MAC 8 + status 4 + name 64 = 104 bytes.
	 */
	private final static int RECV_SIZE			= 104;
	/**
	 * Milliseconds used both for the accept timeout and the per-read timeout, which bounds how
	 * long the receive loop takes to notice a stop request.
	 */
	private final static int ACCEPT_WAITING_TIME= 500;
	private final static int NO_PASSWORD 		= 0;
	private final static int STATUS_OK 			= 0;

	private final static String MACADDR_SEP = ":";

	/**
	 * Volatile so the receive thread sees the false written by StopServerReceiving on another
	 * thread.
	 */
	private volatile boolean				m_bLoopRecv;
	private Timer							m_findDeviceTimer;
	/**
	 * Lock that serialises cancelling and clearing m_findDeviceTimer.
	 */
	private Object							m_stopFindDeviceTimerobj = new Object();
	private ConnectionManager				m_ConManager;
	private Thread							m_threadRecv;

	/**
	 * Holds the most recent failure. Both fields are volatile because the timer thread and the
	 * receive thread write them.
	 */
	private volatile enmErrorDeveceFinderSending	m_errSending;
	private volatile enmErrorDeveceFinderReceiving	m_errReceiving;

	
	
	
	/**
	 * @brief	デバイス検索時の送信処理のエラーをセット
	 * @param	error[in]	エラーの種類
	 * @return	なし
	 */
	private void setSendingError(enmErrorDeveceFinderSending error){
		m_errSending = error;
	}
	
	/**
	 * @brief	デバイス検索時の受信処理のエラーをセット
	 * @param	error[in]	エラーの種類
	 * @return	なし
	 */
	private void setReceivingError(enmErrorDeveceFinderReceiving error){
		m_errReceiving = error;
	}	
	
	
	
	/**
	 * @brief	コンストラクタ
	 * @param	conManager[in]			ConnectionManager
	 * @return	なし
	 */
	protected DeviceFinder(ConnectionManager conManager)
	{
		m_ConManager = conManager;
		m_findDeviceTimer = null;
		m_bLoopRecv = false;
	}
	
	
	/**
	 * @brief	デバイス情報を送信するためのデータの準備処理
	 * @return  送信バイトデータ
	 */
	private static byte[] PrepareSendData(int nIP, byte[] MACAddress, int nRecvPort)
	{
		// Every field is written big-endian in the fixed order laid out in SEND_SIZE, so the
		// device reads them at fixed offsets.
		ByteBuffer bytebuf = ByteBuffer.allocate(SEND_SIZE);
		bytebuf.order(ByteOrder.BIG_ENDIAN);
		
		bytebuf.putInt(KEY_CODE);
		bytebuf.putInt(COMMAND_CODE);
		bytebuf.putInt(nIP); // ＩＰアドレス （機器までの経路で参照する）
		// Expects exactly six bytes. A longer array throws BufferOverflowException, which SendData
		// catches and reports as a false return; a shorter one shifts every later field.
		bytebuf.put(MACAddress); // ６バイトのＭＡＣアドレス（機器が参照する）
		bytebuf.put((byte)0); // ＭＡＣアドレスの残りバイト
		bytebuf.put((byte)0); // ＭＡＣアドレスの残りバイト
		bytebuf.putInt(nRecvPort);  // スマートフォンが受信するポート（機器が送信先に利用する）
		bytebuf.putInt(NO_PASSWORD); // パスワード（０：パスワード無し、１：パスワード有し）
		
		// The buffer was allocated at exactly SEND_SIZE, so the backing array is the whole 28-byte
		// packet with no trailing space.
		return bytebuf.array();
	}
	
	/**
	 * @brief	デバイス情報を送信
	 * @param	strAddr[in]	IPアドレス文字列
	 * @param	servPort[in]	ポート番号
	 * @param	recvPort[in]	受信に使うポート番号
	 * @return	送信の成否
	 */
	private boolean SendData(String strAddr, int servPort, int recvPort) {
		boolean bRet = false;  // return value
		
		DatagramSocket sendSocket = null;
		
		LocalHostInfo localHostInfo = LocalHostInfo.getInstance(m_ConManager);
		// Without local network info nothing can be sent, so the method returns false before any
		// socket is opened.
		if (localHostInfo == null) {
			Log.w(TAG, "DeviceFinder: No Local Host Info to send!");
			MyLog.e(TAG, "DeviceFinder: No Local Host Info to send!");
			setSendingError(enmErrorDeveceFinderSending.errNoWIFIInfo);
			return bRet;
		}
		
		int nIP = localHostInfo.getIP();
		byte[] MACAddress = localHostInfo.getMACAddressBytes();
		
		// Each inner step logs, records its own error code and rethrows. The outer catch then
		// leaves bRet false, and the finally block closes whatever socket was opened.
		try {
			try {
				sendSocket = new DatagramSocket();
			} catch (SocketException e1) {
				Log.e(TAG, "DeviceFinder: Device Finding Socket Creation Failed!", e1);
				MyLog.e(TAG, "DeviceFinder: Device Finding Socket Creation Failed!", e1);
				setSendingError(enmErrorDeveceFinderSending.errCreateSocket);
				throw e1;
			}
			
			try {
				sendSocket.setReuseAddress(true);
				sendSocket.setBroadcast(true);
			} catch (SocketException e) {
				Log.e(TAG, "DeviceFinder: Device Finding Socket Option Setting Failed!", e);
				MyLog.e(TAG, "DeviceFinder: Device Finding Socket Option Setting Failed!", e);
				setSendingError(enmErrorDeveceFinderSending.errSetSocketOption);
				throw e;
			}
			
			byte[] bytesToSend = PrepareSendData(nIP, MACAddress, recvPort);

			InetAddress serverAddress;
			try {
				// strAddr may be a literal IP or a host name, and resolving a name can block the
				// calling timer thread.
				serverAddress = InetAddress.getByName(strAddr);
			} catch (UnknownHostException e) {
				Log.e(TAG, "DeviceFinder: Device Finding Target Host Unknown!", e);
				MyLog.e(TAG, "DeviceFinder: Device Finding Target Host Unknown!", e);
				setSendingError(enmErrorDeveceFinderSending.errTargetHostUnknown);
				throw e;
			}
					
			DatagramPacket sendPacket = new DatagramPacket(bytesToSend, bytesToSend.length, serverAddress, servPort);
			
			try {
				sendSocket.send(sendPacket);
			} catch (IOException e) {
				Log.e(TAG, "DeviceFinder: Device Finding Packet Sending Failed!", e);
				MyLog.e(TAG, "DeviceFinder: Device Finding Packet Sending Failed!", e);
				setSendingError(enmErrorDeveceFinderSending.errPacketSending);
				throw e;
			}
			
			bRet = true;  // success
		}
		catch(Throwable e){
			e.printStackTrace();
			MyLog.e(TAG,"DeviceFinder: SocketException occured", e);
		}
		finally {
			if (sendSocket != null) sendSocket.close();
		}

		return bRet;
	}
	
	/**
	 * @brief	機器を探す
	 * @param	bHeartBeat[in]		ハートビートかどうか
	 * @param	nServPort[in]		サーバポート
	 * @param	nRecvPort[in]		受信に使うポート番号
	 * @param	bIPSpecify[in]		IP指定有りかどうか
	 * @param	nInterval[in]		インターバル
	 * @return	送信の成否
	 */
	protected boolean FindDevice(boolean bHeartBeat, int nServPort, int nRecvPort,
								boolean bIPSpecify, int nInterval)
	{
		boolean 	bRet = true;  // return value

		// ホストIDの周期存在確認のため、接続先ホストIDが存在する場合は用意に情報送信
		HostInfo hostInfo;
		// When a target host is already chosen, it is probed by unicast on every tick, including
		// heartbeat ticks, so its presence keeps being checked.
		if( (hostInfo = m_ConManager.getHostInfoToConnect()) != null ) {
			String lastConnectedIP = hostInfo.getIPAddress();

			if (lastConnectedIP.compareTo("") != 0 ) {
				if (!SendData(lastConnectedIP, nServPort, nRecvPort)) {
					bRet = false;
				}
			}
		}
		
		// A heartbeat sends nothing beyond that unicast probe.
		if (bHeartBeat) {
			// すでに用意に報したので、何もしない
		}
		else if (bIPSpecify) {  // IP指定で特定の機器のみを検索する場合
			HostInfo host = m_ConManager.getHostInfoToConnect();
			if (host != null) {
				String lastConnectedIP = host.getIPAddress();
				if (lastConnectedIP != null) {
					if (lastConnectedIP.compareTo("") != 0) { 
						if (!SendData(lastConnectedIP, nServPort, nRecvPort)) {
							bRet = false;
						}
					}
				}
			}
		}
		else {
			// In normal search mode the host list is cleared, with the interval passed along,
			// before each broadcast round.
			m_ConManager.clearHostList(nInterval);
			
			if (!SendData(m_ConManager.getSharedPreferences("environment_setting", Context.MODE_PRIVATE).getString("broadcast_ip", BROADCAST_IP), nServPort, nRecvPort)) {
				bRet = false;
			}
		}
				
		return bRet;
	}

	/**
	 * @brief	UDPユニキャスト送信
	 * @param	strIPAddress	target IPAddress
	 * @param	nServPort		send target port
	 * @param	nRecvPort		receiving port
	 * @return	result
	 */
	protected boolean SendUnicast(String strIPAddress, int nServPort, int nRecvPort){
		boolean bRet = true;
		
		// A null or empty address fails at once without opening a socket.
		if (strIPAddress == null || strIPAddress.equals("")) {
			bRet = false;
			return bRet;
		}
		
		if (!SendData(strIPAddress, nServPort, nRecvPort)) {
			bRet = false;
		}
		
		return bRet;
	}

	/**
	 * @brief	機器検索を開始する
	 * @param	bHeartBeat[in]		ハートビートかどうか
	 * @param	nInterval[in]		インターバル
	 * @param	nServPort[in]		サーバポート
	 * @param	nRecvPort[in]		受信に使うポート番号
	 * @param	bIPSpecify[in]		IP指定有りかどうか
	 * @return	開始の成否
	 */
	protected boolean StartDeviceFinding(final boolean bHeartBeat, final int nInterval, 
										final int nServPort, final int nRecvPort, final boolean bIPSpecify)
	{
		boolean bRet = true;
		
		try {
			// Cancels any earlier timer so that a repeated call replaces the search instead of
			// running two timers side by side.
			StopDeviceFinding();  // 二重呼び出し防止
		
			m_findDeviceTimer = new Timer("FindDeviceTimer");
			// The first run is immediate (delay 0) and later runs follow every nInterval
			// milliseconds; for example, 3000 sends at 0 s, 3 s, 6 s and so on. A zero or negative
			// interval makes scheduleAtFixedRate throw, and the catch below turns that into false.
			m_findDeviceTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// Catching everything inside run keeps the Timer thread alive; an uncaught
					// exception in a TimerTask would end the Timer and all future runs.
					try {
						FindDevice(bHeartBeat,nServPort, nRecvPort, bIPSpecify, nInterval);
					} catch (Throwable e) {
						Log.e(TAG, "Unknown error in device finding.", e);
						MyLog.e(TAG,"Unknown error in device finding.", e);
						e.printStackTrace();
					}
				}
			}, 0, nInterval);
		}
		catch (Throwable e) {
			Log.e(TAG, "Failed to setup device finding timer.", e);
			MyLog.e(TAG,"Failed to setup device finding timer.", e);
			e.printStackTrace();
			bRet = false;
		}
		
		return bRet;
	}
	
	/**
	 * @brief	機器検索を停止する
	 * @return	なし
	 */
	protected void StopDeviceFinding()
	{
		synchronized(m_stopFindDeviceTimerobj) {
			if (m_findDeviceTimer != null) {
				// cancel prevents later runs but does not interrupt a run already in progress;
				// purge drops the cancelled task from the queue.
				m_findDeviceTimer.cancel();
				m_findDeviceTimer.purge();
				m_findDeviceTimer = null;
			}
		}
	}
	
	/**
	 * @brief	受信データをパースしホスト情報に変換
	 * @param byteData[in]			ホストから受信したバイトデータ
	 * @return	ホスト情報
	 */
	private synchronized static HostInfo ParseRecvSearchData(byte[] byteData) 
	{
		HostInfo resHostInfo = new HostInfo();
		
		ByteBuffer bytebuf = ByteBuffer.wrap(byteData);
		bytebuf.order(ByteOrder.BIG_ENDIAN);
		
		// A wrong key means the data is not a reply to this protocol, so null is returned and the
		// caller records errUnknownPkt.
		int keyCode = bytebuf.getInt();
		if (KEY_CODE != keyCode) {
			Log.w(TAG, "DeviceFinder: Key Code Not Correct (Receiving)!");
			MyLog.e(TAG, "DeviceFinder: Key Code Not Correct (Receiving)!");
			resHostInfo = null;
			return resHostInfo;
		}
		// The version is read only to move the buffer position past it to the status field.
		short shortVersion = bytebuf.getShort();
		short shortStatus = bytebuf.getShort();

		// A non-zero status makes the whole reply count as a failure, and the remaining fields are
		// not read.
		if (shortStatus == STATUS_OK) {
			resHostInfo.setHostType(bytebuf.getInt()); // host type
			
			int pwd = bytebuf.getInt(); 
			// Any non-zero password word means a password is required.
			if (pwd == NO_PASSWORD) {
				resHostInfo.setNeedPassword(false);
			} else {
				resHostInfo.setNeedPassword(true);
			}
			
			byte[] ipData = new byte[4];
			bytebuf.get(ipData);
			InetAddress serverAddress;
			
			try {
				serverAddress = InetAddress.getByAddress(ipData);
			} catch (UnknownHostException e) {
				Log.w(TAG, "DeviceFinder: Unknown remote IP! (Receiving)", e);
				MyLog.e(TAG, "DeviceFinder: Unknown remote IP! (Receiving)", e);
				return null;
			}
			
			String strIP = serverAddress.getHostAddress();
			
			resHostInfo.setIPAddress(strIP);  // ip
			int port1 = bytebuf.getInt();
			int port2 = bytebuf.getInt();
			
			resHostInfo.setPort1(port1); // port
			resHostInfo.setPort2(port2); // port
			
			// The MAC field takes eight bytes on the wire, but only the first six are formatted;
			// for example, 00 1A 2B 3C 4D 5E becomes "00:1A:2B:3C:4D:5E".
			byte[] MACData = new byte[8];
			bytebuf.get(MACData);
			
			String strMac = new String();
			for (int i = 0; i < 5; i++) {
					strMac += String.format("%02X", MACData[i]);
					strMac += MACADDR_SEP;
			}
			strMac += String.format("%02X", MACData[5]);
			
			resHostInfo.setMacAddress(strMac); // Mac address
			
			// A second status word, separate from the header status checked above, that is stored
			// on the HostInfo.
			int nStatus = bytebuf.getInt();
			resHostInfo.setStatus(nStatus);
						
			byte[] hostNameData = new byte[64];
			bytebuf.get(hostNameData);
			// Decoded with the platform default charset. trim removes the NUL padding and spaces,
			// because it strips every character at or below U+0020.
			String strHostName = new String(hostNameData);
			strHostName = strHostName.trim();

			if (strHostName != null && strHostName.equals("") == false) {
				resHostInfo.setHostName(strHostName);
			}
			else {
				resHostInfo.setHostName("");
			}
		}
		else {
			// 発見失敗
			Log.w(TAG, "DeviceFinder: Status NG! (Receiving)");
			MyLog.e(TAG, "DeviceFinder: Status NG! (Receiving)");
			resHostInfo = null;
		}
		return resHostInfo;
	}

	/**
	 * @brief	受信処理
	 * @param receivePort[in]		受信ポート
	 * @return	なし
	 */
	private void ReceiveData(int receivePort) {
		int nBytesRcvd = 0;
		int nTotalBytesRcvd = 0;
		
		ServerSocket serverSocket = null;
		Socket clientSocket = null;
		
		InputStream in = null;

		try {
			byte[] byteData = new byte[RECV_SIZE];
			
			try {
				// Replies arrive over TCP, not UDP: the device connects to the port advertised in
				// the request.
				serverSocket = new ServerSocket(receivePort);
			} catch (IOException e) {
				MyLog.e(TAG, "DeviceFinder: error occurs while creating the server socket", e);
				// A failure to bind the port is also shown to the user as a dialog, using the
				// current activity context's resources.
				m_ConManager.doShowServiceDialog(ServiceBindActivity.curContext.getResources().getString(R.string.CommunicationErrorMsg));

				Log.e(TAG, "DeviceFinder: Device Finding(Receiving) Socket Creation Failed!", e);
				MyLog.e(TAG, "DeviceFinder: Device Finding(Receiving) Socket Creation Failed!", e);
				setReceivingError(enmErrorDeveceFinderReceiving.errCreateSocket);
				throw e;
			}

			try {
				// set the reusable flag.
				serverSocket.setReuseAddress(true);
				// set the time-out period in order to quit the following loop
				//  in case of some kind of troubles.
				serverSocket.setSoTimeout(ACCEPT_WAITING_TIME);
			} catch (SocketException e) {
				Log.e(TAG, "DeviceFinder: Device Finding(Receiving) Socket Option Setting Failed!", e);
				MyLog.e(TAG, "DeviceFinder: Device Finding(Receiving) Socket Option Setting Failed!", e);
				setReceivingError(enmErrorDeveceFinderReceiving.errSetSocketOption);
				throw e;
			}

			// Each accept waits at most ACCEPT_WAITING_TIME, so the loop checks m_bLoopRecv again
			// at least every half second, which lets StopServerReceiving's join finish.
			while (m_bLoopRecv) {
				// establish the TCP connection
				try {
					clientSocket = serverSocket.accept();
				} catch (SocketTimeoutException e) {
					// In case of time-out, go back to the loop and try it again.
					continue;
				} catch (IOException e) {
					Log.e(TAG, "DeviceFinder: Device Finding(Receiving) Accept() Failed!", e);
					MyLog.e(TAG, "DeviceFinder: Device Finding(Receiving) Accept() Failed!", e);
					continue;
				}

				// set a reusable flag.
				try {
					clientSocket.setReuseAddress(true);
					// A read that stalls longer than this timeout throws SocketTimeoutException,
					// which is handled below as a read failure, and the connection is dropped.
					clientSocket.setSoTimeout(ACCEPT_WAITING_TIME);
				} catch (SocketException e) {
					Log.e(TAG, "DeviceFinder: Device Finding(Receiving) Client Option Setting Failed!", e);
					MyLog.e(TAG, "DeviceFinder: Device Finding(Receiving) Client Option Setting Failed!", e);
					try {clientSocket.close();clientSocket = null;}catch (IOException e0) {}
					continue;
				}

				// get data from the stream of the TCP
				try {
					in = clientSocket.getInputStream();
					// The byte count is reset for each connection; byteData itself is reused and
					// simply overwritten.
					nTotalBytesRcvd = 0;
				} catch (IOException e) {
					Log.e(TAG, "DeviceFinder: Device Finding(Receiving) Input Stream Getting Failed!", e);
					MyLog.e(TAG, "DeviceFinder: Device Finding(Receiving) Input Stream Getting Failed!", e);
					try {clientSocket.close();clientSocket = null;}catch (IOException e0) {}
					continue;
				} // try{...}

				try {
					// TCP can deliver the reply in pieces, so reads continue until all 104 bytes
					// arrive or the stream ends (-1).
					while (nTotalBytesRcvd < byteData.length) {
						nBytesRcvd = in.read(byteData, nTotalBytesRcvd, byteData.length - nTotalBytesRcvd);
						if (nBytesRcvd == -1) {
							break;
						}

						nTotalBytesRcvd += nBytesRcvd;
					} // while()
				} catch (IOException e) {
					Log.e(TAG, "DeviceFinder: Device Finding(Receiving) Reading Failed!", e);
					MyLog.e(TAG, "DeviceFinder: Device Finding(Receiving) Reading Failed!", e);					
					try {in.close();in=null;clientSocket.close();clientSocket = null;}catch (IOException e0) {}
					continue;
				}

				// -- receiving of the data is succeeded.      
				if (nTotalBytesRcvd == byteData.length) {
					HostInfo hostInfo = ParseRecvSearchData(byteData);
					if (hostInfo != null) {
						m_ConManager.addHostInfo(hostInfo);
					}
					else{
						Log.e(TAG, "DeviceFinder: Incrrect device finding packet received!");
						MyLog.e(TAG, "DeviceFinder: Incrrect device finding packet received!");
						setReceivingError(enmErrorDeveceFinderReceiving.errUnknownPkt);
					}
				}
				// Each connection carries one reply and is closed afterwards, so a device
				// reconnects for each answer.
				in.close();
				in = null;
				clientSocket.close();
				clientSocket = null;

			}// while() to continue roop while data receiving

			serverSocket.close();
			serverSocket = null;

		} catch (IOException e) {
			MyLog.e(TAG, "DeviceFinder: error occured while device finding loop", e);
			e.printStackTrace();
		}
			finally{
				// The finally block covers every exit path, including a rethrown socket-setup
				// error, and closes only what is still open.
				try{
					if (in != null) in.close();
					if (clientSocket != null && clientSocket.isClosed() == false) clientSocket.close();
					if (serverSocket != null && serverSocket.isClosed() == false) serverSocket.close();
				}
				catch(IOException e){
					Log.e(TAG, "DeviceFinder: DeviceFinder (Receiving) Faile to close the TCP sockets for device finding!", e);
					MyLog.e(TAG, "DeviceFinder: DeviceFinder (Receiving) Faile to close the TCP sockets for device finding!", e);
					e.printStackTrace();
				}
			}
		return;
	}

	/**
	 * @brief	受信スレッドを開始
	 * @param nRecvPort[in]			受信ポート
	 * @return	開始の成否
	 */
	protected synchronized boolean StartServerReceiving(final int nRecvPort)
	{
		boolean bRet = false;
		// Only one receive thread may exist; while one is active, the call returns false and
		// changes nothing.
		if( m_threadRecv == null ) {
			// Set before the thread starts so that ReceiveData's loop does not see false and exit
			// at once.
			m_bLoopRecv = true;
			try {
				m_threadRecv = new Thread(null, new Runnable() {
					@Override
					public void run() {
						try {
							ReceiveData(nRecvPort);
						} catch (Throwable e) {
							Log.e(TAG, "Unknown error in the server receiving thread.", e);
							MyLog.e(TAG, "Unknown error in the server receiving thread.", e);
							e.printStackTrace();
						}
					}
				}, "ReceiveData");
				m_threadRecv.start();
				bRet = true;
			}catch (Throwable e) {
				Log.e(TAG, "Failed to start server receiving thread.", e);
				MyLog.e(TAG, "Failed to start server receiving thread.", e);
				e.printStackTrace();
				bRet = false;
			}
		}
		return bRet;
	}
	
	public boolean isServerReceivingStarted()
	{
		// Reports the requested state, not whether the thread is alive; it stays true after
		// ReceiveData has exited on a socket error, until StopServerReceiving is called.
		return m_bLoopRecv;
	}
	
	/**
	 * @brief	受信スレッド停止
	 * @return	停止の成否
	 */
	protected synchronized boolean StopServerReceiving()
	{
		boolean bRet = false;
		// The flag is cleared before the join; otherwise the receive loop would never end and the
		// join would block forever.
		m_bLoopRecv = false;
		if( m_threadRecv != null ) {
			try {
				m_threadRecv.join();
				m_threadRecv = null;
				bRet = true;
			} catch (InterruptedException e) {
				Log.e(TAG, "DeviceFinder: DeviceFinder (Receiving) Faile to join the thread!", e);
				MyLog.e(TAG, "DeviceFinder: DeviceFinder (Receiving) Faile to join the thread!", e);
				e.printStackTrace();
				bRet = false;
				setReceivingError(enmErrorDeveceFinderReceiving.errJoinThread);
				// The reference is dropped even when the join is interrupted, so a later
				// StartServerReceiving creates a fresh thread.
				m_threadRecv = null;
			}
		}
		return bRet;
	}
	
}
