/*
 * Receives files pushed by a host over a TCP socket and stores them in a local directory.
 * StartConnectDevice runs connectDeviceLoop on its own thread, which asks for a password if the
 * host needs one and retries connectPC until the host's ACD reply reports OK; connectPC leaves
 * m_Socket, m_Input and m_Output open for the transfer. StartFileTransfer then runs
 * receiveFilesLoop on a second thread: for each file it reads the name packet and answers it
 * (receiveFileNameAndACK), picks a free path (getProperFilePath), reads the data packets into the
 * file (receiveAndSaveFile) and registers the result with FileManager. Both threads share the
 * socket streams, m_FileInfo and m_err, which records the last failure and steers the next step.
 * The volatile loop flags let the Stop methods end the threads, because recvData stops waiting
 * once both flags are false.
 */
package com.belnonex.pfu.raku2library.rack2s.net;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.belnonex.pfu.raku2library.rack2s.accessor.file.FileManager;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.activity.ServiceBindActivity;
import com.belnonex.pfu.raku2library.rack2s.common.MyLog;
import com.belnonex.pfu.raku2library.rack2s.net.ConnectionManager.enmConnectionStatus;
import com.belnonex.pfu.raku2library.rack2s.net.command.CommandACD;
import com.belnonex.pfu.raku2library.rack2s.net.command.CommandAFD;
import com.belnonex.pfu.raku2library.rack2s.net.command.CommandAFN;
import com.belnonex.pfu.raku2library.rack2s.net.command.CommandSCD;
import com.belnonex.pfu.raku2library.rack2s.net.command.CommandSFD;
import com.belnonex.pfu.raku2library.rack2s.net.command.CommandSFN;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class FileTransfer {
	/**
	 * Kinds of failure stored in m_err; getErrorDescription and receiveFilesLoop branch on the
	 * stored value, and compareTo(...) == 0 is used as a plain equality test.
	 */
	private enum enmFileTransferErr {
		errNone,
		errConUnknownTarget,
		errConCreateSocket,
		errConSetSocketOption,
		errConGetInputStream,
		errConGetOutputStream,
		errConWritePacket,
		errConReadPacket,
		errConIncorrectPassword,
		errConPCBusy,
		errConPCFailed,
		errConTooManyDevice,
		errIncorrectConnectionAnswer,
		errConJoinThread,
		errTXFileNameReading,
		errTXFileNameWriting,
		errTXGetFreeSpaceFailed,
		errTXFreeSpaceNotEnough,
		errTXTooManyFiles,
		errTXFileDataReading,
		errTXFileDataWriting,
		errTXFileDataSaveFailed,
		errTXFileJoinThread
	}

	/**
	 * Describes the file being received; receiveFileNameAndACK creates a new one for each name
	 * packet, receiveFilesLoop fills strFileFullPath, and receiveFileData updates bLastSent and
	 * bCancelled on every data packet.
	 */
	protected static class FileInfo {
		public int nSize;
		public String strFileName;
		public String strFileFullPath;
		
		public int nFileNameSize;
		public boolean bLastSent;
		public boolean bCancelled;
	}

	/**
	 * Only CANCELED and ERROR have side effects in setTXStatus; START and END are just recorded.
	 */
	private enum enmTransferringStatus {
		TX_STATUS_START,
		TX_STATUS_END,
		TX_STATUS_CANCELED,
		TX_STATUS_ERROR;
	}

    private static final String TAG = "FileTransfer";
    /**
     * Protocol version offered in the connect packet; connectPC lowers m_telVersion to the host's
     * version when that is smaller.
     */
    private static final int TEL_VERSION = 2;

    /**
     * Timeouts are in milliseconds: CONNECT_TIME_OUT bounds socket connect, while the short
     * TIME_OUT read timeout makes each read return often so recvData can recheck the loop flags
     * and its own 10 s limit.
     */
    private static final int CONNECT_TIME_OUT = 3000;
    private static final int TIME_OUT = 100;
    private static final int SKIP_SIZE = 8192;
    
	/**
	 * Password prompt states, written by setPassword and setStartInputPassword from outside and
	 * polled by connectDeviceLoop; WAIT means the prompt is up and the user has not yet answered.
	 */
	private static final int PSW_INPUT_INIT = 0;
	private static final int PSW_INPUT_OK = 1;
	private static final int PSW_INPUT_CANCEL = 2;
	private static final int PSW_INPUT_WAIT = 255;

    /**
     * Volatile because it is written on the worker threads and read by getErrorDescription and the
     * other thread.
     */
    private volatile enmFileTransferErr m_err = enmFileTransferErr.errNone;
    private volatile enmTransferringStatus m_TXStatus;

    private Thread m_threadConnect;
    protected Thread m_threadTransfer;

    /**
     * Static, so every instance shares the last manager passed to a constructor.
     */
    protected static ConnectionManager m_ConManager;
    private PasswordManager m_pswManager;

    protected HostInfo m_targetHost;

    protected Socket m_Socket = null;
    protected InputStream m_Input = null;
    protected OutputStream m_Output = null;
    
    /**
     * recvData keeps waiting only while one of these flags is true, so clearing them makes a
     * pending receive return instead of blocking.
     */
    private volatile boolean m_bConnectLoop = false;
    protected volatile boolean m_bFileTransferLoop = false;

	private volatile int m_nStatusPasswordInput = PSW_INPUT_INIT;
	private volatile byte[] m_bytePassword = null;

	/**
	 * Payload buffer reused across data packets and reallocated only when the payload size
	 * changes; the array that receiveFileData returns is overwritten by the next call.
	 */
	private byte[] m_byteFileData = null;
	protected int m_telVersion;
	protected int m_cmdAcdMode;
	protected FileInfo m_FileInfo;

	/**
	 * A null target host is only logged here; connectDeviceLoop later ends with
	 * CON_STATUS_CONNECTFAILED when it finds it missing.
	 */
	protected FileTransfer(ConnectionManager conManager) {
		m_ConManager = conManager;

		m_targetHost = conManager.getHostInfoToConnect();
		if (null == m_targetHost) {
			Log.e(TAG, "Target host is not specified.");
            MyLog.e(TAG, "Target host is not specified.");
		}

		this.m_pswManager = new PasswordManager(m_ConManager);
	}

	/**
	 * Null means the user cancelled. For a real password the copy is stored before the status
	 * becomes OK, so the connect thread, on seeing OK, reads the new bytes; the clone keeps later
	 * changes to the caller's array out.
	 */
	protected void setPassword(byte[] bytePassword) {
		if (bytePassword == null) {
			m_nStatusPasswordInput = PSW_INPUT_CANCEL;
			m_bytePassword = null;
		} else {
			m_bytePassword = bytePassword.clone();
			m_nStatusPasswordInput = PSW_INPUT_OK;
		}
	}
	
	/**
	 * Moves the state from INIT to WAIT so that, after its 10 s wait, connectDeviceLoop keeps
	 * polling instead of treating the silent prompt as cancelled.
	 */
	protected void setStartInputPassword() {
		this.m_nStatusPasswordInput = PSW_INPUT_WAIT;
	}
	
	/**
	 * Returns a user message for only three errors (host failure, wrong password, too many
	 * devices) and null for every other value of m_err.
	 */
	protected String getErrorDescription() {
		String strDesc = null;
		do {
			if (m_err.compareTo(enmFileTransferErr.errConPCFailed) == 0) {
				strDesc = m_ConManager.getString(R.string.NoIPAddrConnectDeviceMsg);
				break;
			} else if (m_err.compareTo(enmFileTransferErr.errConIncorrectPassword) == 0) {
				strDesc = m_ConManager.getString(R.string.connection_failure_password_NG);
				break;
			} else if (m_err.compareTo(enmFileTransferErr.errConTooManyDevice) == 0) {
				strDesc = m_ConManager.getString(R.string.connection_failure_too_many_dev);
				break;
			}
		} while (false);

		return strDesc;
	}

	private void setError(enmFileTransferErr errNo) {
		this.m_err = errNo;
	}
	
	protected void setConStatus(enmConnectionStatus conStatus) {
		m_ConManager.setConStatus(conStatus);
	}

    /**
     * For CANCELED and ERROR this shows a dialog naming the file and broadcasts a message to
     * clients, so m_FileInfo must be set before those states are used.
     */
    private void setTXStatus(enmTransferringStatus TXStatus) {
		m_TXStatus = TXStatus;
		if (m_TXStatus == enmTransferringStatus.TX_STATUS_CANCELED) {
			String strContent = String.format(m_ConManager.getString(R.string.file_transferring_canceled), m_FileInfo.strFileName);
			m_ConManager.doShowServiceDialog(strContent);
			Message msg = Message.obtain(null, ConnectionManager.MSG_FILE_CANCELED);
			m_ConManager.sendMsgToClients(msg);
		}
		if (m_TXStatus == enmTransferringStatus.TX_STATUS_ERROR) {
			String strContent = String.format(m_ConManager.getString(R.string.file_transferring_failed), m_FileInfo.strFileName);
			m_ConManager.doShowServiceDialog(strContent);
			Message msg = Message.obtain(null, ConnectionManager.MSG_FILE_FAILED);
			m_ConManager.sendMsgToClients(msg);
		}
	}

    /**
     * Fills the whole array or throws. A read timeout is swallowed and the loop retries; each read
     * that delivers bytes restarts the 10 s inactivity limit. Example: a 40-byte array filled by
     * reads of 16 and 24 bytes returns normally, while 10 s without a byte throws
     * SocketTimeoutException. End of stream (-1) throws IOException. If both loop flags are
     * cleared it returns quietly with the array only partly filled.
     */
    protected void recvData(byte[] byteData) throws IOException {
		int nTotalBytesRcvd = 0;

		long start = System.currentTimeMillis();
		while (nTotalBytesRcvd < byteData.length
				&& (m_bConnectLoop || m_bFileTransferLoop)
				) {
			if (System.currentTimeMillis() - start >= 10000) {
				throw new SocketTimeoutException("Connection close prematurely");
			}
			int nBytesRcvd = 0;

			// a read timeout leaves nBytesRcvd at 0 and the loop tries again
			try {
				nBytesRcvd = m_Input.read(byteData, nTotalBytesRcvd, byteData.length - nTotalBytesRcvd);
			} catch (SocketTimeoutException e) {
			}

			if (nBytesRcvd > 0) {
				nTotalBytesRcvd += nBytesRcvd;
				start = System.currentTimeMillis();
			} else {
				if (nBytesRcvd == -1) {
					throw new IOException();
				}
			}
		}
    }

    /**
     * Discards only what available() reports as already buffered; it does not wait for more data,
     * and an IOException is only logged.
     */
    private void skipGarbageData() {
		try {
			while (m_Input.available() > 0) {
				m_Input.skip(SKIP_SIZE);
			}
		} catch (IOException e) {
			Log.w(TAG, "File transferring: Failed to skip the garbage received.", e);
            MyLog.e(TAG, "File transferring: Failed to skip the garbage received.", e);
		}
	}
    
	/**
	 * Makes one connection attempt. On success it returns true and keeps the socket and both
	 * streams open; on failure it records the cause in m_err, closes whatever was opened and
	 * returns false. An unresolvable host returns before any socket exists.
	 */
	private boolean connectPC(byte[] password, String localName, byte[] MACAddress, short nScreenType) {
		InetAddress serverAddr;
        try {
        	serverAddr = InetAddress.getByName(m_targetHost.getIPAddress());
		} catch (UnknownHostException e) {
            Log.e(TAG, "File transferring: Host to connect is unknown.", e);
            MyLog.e(TAG, "File transferring: Host to connect is unknown.", e);
			e.printStackTrace();
			setError(enmFileTransferErr.errConUnknownTarget);
			return false;
		}
	
		try {
	        try {
	    		// Each inner handler records its own error code and rethrows, so the outer catch
	    		// blocks only log and the shared cleanup below runs.
	    		m_Socket = new Socket();
	    		SocketAddress pcsock = new InetSocketAddress(serverAddr.getHostAddress(), m_targetHost.getPort1());
	    		m_Socket.connect(pcsock, CONNECT_TIME_OUT);
	        } catch (IOException e) {
	            Log.e(TAG, "File transferring: Socket creation failed.", e);
	            MyLog.e(TAG, "File transferring: Socket creation failed.", e);
	            setError(enmFileTransferErr.errConCreateSocket);
	            throw e;
	        }
		
	        try {
				m_Socket.setReuseAddress(true);
				m_Socket.setSoTimeout(TIME_OUT);
				// On platform versions below Honeycomb the receive buffer is tripled from its
				// default.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				m_Socket.setReceiveBufferSize(m_Socket.getReceiveBufferSize() * 3);
				}
			} catch (IOException e) {
	            Log.e(TAG, "File transferring: Failed to set socket option.", e);
	            MyLog.e(TAG, "File transferring: Failed to set socket option.", e);
	            setError(enmFileTransferErr.errConSetSocketOption);
	            throw e;
			}
		
	        try {
				m_Input = m_Socket.getInputStream();
			} catch (IOException e) {
	            Log.e(TAG, "File transferring: Failed to get the input stream.", e);
	            MyLog.e(TAG, "File transferring: Failed to get the input stream.", e);
	            setError(enmFileTransferErr.errConGetInputStream);
	            throw e;
			}
		
	        // Stale bytes are dropped before the request goes out, so the reply read below starts
	        // at the host's answer.
	        skipGarbageData();
		
			try {
				m_Output = m_Socket.getOutputStream();
			} catch (IOException e) {
	            Log.e(TAG, "File transferring: Failed to get the output stream.", e);
	            MyLog.e(TAG, "File transferring: Failed to get the output stream.", e);
	            setError(enmFileTransferErr.errConGetOutputStream);
	            throw e;
			}
		
			CommandSCD cmdSCD;	
			
			try {
	            cmdSCD = new CommandSCD(TEL_VERSION, nScreenType, CommandSCD.IDeviceType.iDev, MACAddress, password, localName);
				m_Output.write(cmdSCD.GetSumByteData());
			} catch (IOException e) {
	            Log.e(TAG, "File transferring: Failed to send the connection requirement packet.", e);
	            MyLog.e(TAG, "File transferring: Failed to send the connection requirement packet.", e);
	            setError(enmFileTransferErr.errConWritePacket);
	            throw e;
			}
		
			// The acknowledgement has a fixed length, so one recvData call reads all of it.
			byte[] byteData = new byte[CommandACD.ByteLength];
			try {
				recvData(byteData);
			} catch (IOException e) {
	            Log.w(TAG, "File transferring: Failed to read the connection acknowledgement packet.", e);
	            MyLog.e(TAG, "File transferring: Failed to read the connection acknowledgement packet.", e);
	            setError(enmFileTransferErr.errConReadPacket);
	            throw e;
			}
			
			CommandACD cmdACD = new CommandACD(byteData);
			
			// The lower of the two versions is kept for the AFN and AFD replies: a host reporting
			// 1 gives 1, a host reporting 3 gives TEL_VERSION.
			m_telVersion = (cmdACD.ver < TEL_VERSION ? cmdACD.ver : TEL_VERSION);
			m_cmdAcdMode = cmdACD.mode;
			// Stays -1 when the command field is not ACD, which the switch's default case maps to
			// errIncorrectConnectionAnswer.
			int nRecvStatus = -1;
			if (cmdACD.command.equals("ACD")) {
				nRecvStatus = cmdACD.statusCode;
			}
			if (nRecvStatus == CommandACD.IStatusCode.OK) {
				return true;
			} else {
				switch (nRecvStatus) {
				case CommandACD.IStatusCode.ErrPassword:	//Incorrect password
	                Log.d(TAG, "File transferring: Password is incorrect.");
					setError(enmFileTransferErr.errConIncorrectPassword);
					break;
				case CommandACD.IStatusCode.ErrDeviceCountOver:	//Too many devices
	                Log.d(TAG, "File transferring: Too many devices connected to the host.");
					setError(enmFileTransferErr.errConTooManyDevice);
					break;
				case CommandACD.IStatusCode.ErrBusyOfSending:	//PC is busy
	                Log.d(TAG, "File transferring: Host is busy.");
					setError(enmFileTransferErr.errConPCBusy);
					break;
				case CommandACD.IStatusCode.ErrBusyOfFailSend:	//Other error in PC
	                Log.d(TAG, "File transferring: Failed to set up the connection on the host.");
	                MyLog.e(TAG, "File transferring: Failed to set up the connection on the host.");
					setError(enmFileTransferErr.errConPCFailed);
					break;
				default:
	                Log.w(TAG, "File transferring: Connection acknowledgement packet is incorrect.");
	                MyLog.e(TAG, "File transferring: Connection acknowledgement packet is incorrect.");
					setError(enmFileTransferErr.errIncorrectConnectionAnswer);
					break;
				}
			}
		} catch (SocketTimeoutException e) {
            Log.w(TAG, "File transferring: Timeout occurred during connection.");
            MyLog.e(TAG, "File transferring: Timeout occurred during connection.", e);
		} catch (IOException e) {
            MyLog.e(TAG, "File transferring: Failed while transferring.", e);
			e.printStackTrace();
		}

		// release whatever was opened before the failure
		try {
			// Each field is nulled after closing, so a failed attempt leaves no stream behind for
			// the next attempt or for the transfer loop.
			if (m_Input != null) {
				m_Input.close();
				m_Input = null;
			}
			if (m_Output != null) {
				m_Output.close();
				m_Output = null;
			}
			if (m_Socket != null) {
				if (!m_Socket.isClosed()) {
					m_Socket.close();
				}
				m_Socket = null;
			}
		} catch (IOException e) {
            Log.w(TAG, "File transferring: Failed to close the socket and streams.", e);
            MyLog.e(TAG, "File transferring: Failed to close the socket and streams.", e);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Runs on the connect thread and ends by setting CONNECTED, CONNECTFAILED or CONNECTCANCELED,
	 * except when m_bConnectLoop is cleared between attempts, which exits the loop without a new
	 * status.
	 */
	private void connectDeviceLoop() {
		
		if (m_targetHost == null) {
            Log.w(TAG, "File transferring: Target host information disappeared.");
			this.setConStatus(enmConnectionStatus.CON_STATUS_CONNECTFAILED);
            MyLog.e(TAG, "File transferring: Target host information disappeared.");
			return;
		}

		String strTargetMac = m_targetHost.getMacAddress();
		if (strTargetMac == null) {
            Log.w(TAG, "File transferring: Target host MAC address disappeared.");
            MyLog.e(TAG, "File transferring: Target host MAC address disappeared.");
			this.setConStatus(enmConnectionStatus.CON_STATUS_CONNECTFAILED);
			return;
		}
		// A null local host info ends the attempt with CONNECTFAILED before any socket is opened.
		LocalHostInfo localHostInfo = LocalHostInfo.getInstance(m_ConManager);
        if (null == localHostInfo)
        {
        	 Log.w(TAG, "File transferring: WIFI is off during connecting to the host.");
            setConStatus(enmConnectionStatus.CON_STATUS_CONNECTFAILED);
            return ;
        }       
        
		String strLocalName = localHostInfo.getHostName();
		byte[] MACAddress = localHostInfo.getMACAddressBytes();
		short nScreenType = localHostInfo.getScreenType();
		
		// Retry budgets: without a stored password, 3 rejected passwords or 20 other failures with
		// a 3 s pause each (about one minute). With a stored password both limits are 4, so the
		// stored one plus three typed ones may be rejected before giving up.
		byte[] bytePassword = null;
		int nRetryPSWInputCnt = 0;
		int nRetryPSWInputMaxCnt = 3;	//when no password in table
		int nRetryCnt = 0;
		int nRetryMaxCnt = 20;	//no password : 1min
		
		if (m_targetHost.getNeedPassword()) {
			bytePassword = m_pswManager.getPassword(strTargetMac);
			if (bytePassword != null) {
				nRetryMaxCnt = 4;
				nRetryPSWInputMaxCnt = 4;
			}
		}

		PasswordView.m_strOrgPassword = "";
		while (m_bConnectLoop) {
			// Prompts only when the host needs a password and none is in hand, either because none
			// was stored or because the last one was rejected.
			if (m_targetHost.getNeedPassword() && (bytePassword == null)) {
				m_nStatusPasswordInput = PSW_INPUT_INIT;
				Intent pswIntent = new Intent(ServiceBindActivity.curContext, PasswordView.class);
				pswIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
									| Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
									| Intent.FLAG_ACTIVITY_NO_USER_ACTION
									| Intent.FLAG_ACTIVITY_NO_ANIMATION);
				m_ConManager.doProgressActivity(pswIntent);

				// Waits up to 10 s on the m_bDlgShown monitor, which the Stop methods notify; the
				// flag is checked under the same lock, so a stop that already cleared it and
				// notified does not leave this thread waiting the full 10 s.
				synchronized (m_ConManager.m_bDlgShown) {
					try {
						if (m_bConnectLoop) {
							m_ConManager.m_bDlgShown.wait(10000);
						}
					} catch (Throwable e) {
                        Log.e(TAG, "Failed to wait password activity.");
                        MyLog.e(TAG, "Failed to wait password activity.", e);
						e.printStackTrace();
					}
				}
				
				// no answer from the password view counts as canceled
				if (m_nStatusPasswordInput == PSW_INPUT_INIT) {
					m_nStatusPasswordInput = PSW_INPUT_CANCEL;
				}

				// Polls every 100 ms while the prompt is open, until setPassword moves the state
				// to OK or CANCEL or the connect loop is stopped.
				while (m_nStatusPasswordInput == PSW_INPUT_WAIT && (m_bConnectLoop)) {
					try {
						Thread.sleep(100);
					} catch (Throwable e) {
                        MyLog.e(TAG, "Failed while thread sleep.", e);
						e.printStackTrace();
					}
				}
				// A stop during the prompt is reported as a user cancel, so the status becomes
				// CONNECTCANCELED.
				if (!m_bConnectLoop) {
					m_nStatusPasswordInput = PSW_INPUT_CANCEL;
				}
				if (m_nStatusPasswordInput == PSW_INPUT_CANCEL) {
                    Log.d(TAG, "File transferring: Password input had been canceled by the user.");
					setConStatus(enmConnectionStatus.CON_STATUS_CONNECTCANCELED);
					return;
				}
                bytePassword = m_bytePassword;
			}
			// On success the password used is saved for the host's MAC address, and a leftover
			// wrong-password error is cleared so getErrorDescription no longer reports it.
			if (connectPC(bytePassword, strLocalName, MACAddress, nScreenType)) {
				m_pswManager.setPassword(strTargetMac, bytePassword);
				if (m_err == enmFileTransferErr.errConIncorrectPassword) {
					m_err = enmFileTransferErr.errNone;
				}
				try {
					Thread.sleep(100);
				} catch (Throwable e) {
                    MyLog.e(TAG, "Failed while thread sleep.", e);
					e.printStackTrace();
				}
				setConStatus(enmConnectionStatus.CON_STATUS_CONNECTED);

				return;
			} else {	//not success
				// A rejected password drops the password so the next pass prompts again without
				// pausing; any other failure counts against the general budget and waits 3 s
				// before retrying.
				if (m_err == enmFileTransferErr.errConIncorrectPassword) {
					nRetryPSWInputCnt++;
					bytePassword = null;
					if (nRetryPSWInputCnt >= nRetryPSWInputMaxCnt) {
                        Log.d(TAG, "File transferring: Connection retry is over.");
						setConStatus(enmConnectionStatus.CON_STATUS_CONNECTFAILED);
						return;
					}
				} else {
					if (++nRetryCnt >= nRetryMaxCnt) {
                        Log.d(TAG, "File transferring: Connection retry is over.");
						setConStatus(enmConnectionStatus.CON_STATUS_CONNECTFAILED);
						return;
					}
					try {
						Thread.sleep(3000);
					} catch (Throwable e) {
                        MyLog.e(TAG, "Failed while thread sleep.", e);
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * The flag is set before the thread starts so the loop runs at once; false is returned only
	 * when creating or starting the thread throws, and anything thrown inside the thread is caught
	 * and logged.
	 */
	protected boolean StartConnectDevice() {
		boolean started = true;

		this.m_bConnectLoop = true;

		try {
			this.m_threadConnect = new Thread(
					null,
					new Runnable() {
						@Override
						public void run() {
							try {
								FileTransfer.this.connectDeviceLoop();
							} catch (Throwable e) {
                                Log.e(TAG, "Unknown error in device connecting thread.", e);
                                MyLog.e(TAG, "Unknown error in device connecting thread.", e);
								e.printStackTrace();
							}
						}
					},
					"Connect Device");
			this.m_threadConnect.start();
		} catch (Throwable e) {
            Log.e(TAG, "Failed to start device connecting thread.", e);
            MyLog.e(TAG, "Failed to start device connecting thread.", e);
			e.printStackTrace();
			started = false;
		}

		return started;
	}

	/**
	 * Clears the flag, wakes a thread waiting for the password prompt and joins it; the join can
	 * last through a 3 s retry pause. Returns true only when a thread existed and was joined.
	 */
	protected boolean StopConnectDevice() {
		boolean stopped = false;	//fail

		this.m_bConnectLoop = false;

		if (this.m_threadConnect != null) {
			try {
				synchronized (m_ConManager.m_bDlgShown) {
					m_ConManager.m_bDlgShown.notify();
				}
				this.m_threadConnect.join();
				this.m_threadConnect = null;

				stopped = true;
			} catch (InterruptedException e) {
                Log.e(TAG, "Faile to join device connecting thread!", e);
                MyLog.e(TAG, "Faile to join device connecting thread.", e);
				e.printStackTrace();
				setError(enmFileTransferErr.errConJoinThread);
				this.m_threadConnect = null;
			}
		}

		return stopped;
	}

    /**
     * Reads one name packet and answers it with an AFN status. Returns true when the answer was
     * written with OK or with the duplicate status. A timeout or an all-zero or non-SFN header
     * returns false without touching m_err; other failures set an error, which receiveFilesLoop
     * uses to pick its next step.
     */
    protected boolean receiveFileNameAndACK(String strDir) {
        boolean bRet = false;
		byte[] byteData = new byte[CommandSFN.ByteLength];
		int len = 0;
		try {
			recvData(byteData);
		} catch (SocketTimeoutException e) {
			return bRet;
		} catch (IOException e) {
            Log.w(TAG, "File transferring: Failed to read the file name packet.", e);
            MyLog.e(TAG, "File transferring: Failed to read the file name packet.", e);
			e.printStackTrace();
			setError(enmFileTransferErr.errTXFileNameReading);
			return false;
		}
		// A header made only of zero bytes is treated as no file at all, returning false without
		// sending an answer.
		for (int i = 0; i < byteData.length; i++) {
			if (byteData[i] == 0) {len++;}
		}
		if (len == byteData.length) { //received all 0x00 byte
			bRet = false;
		} else {
			CommandSFN cmdSFN = new CommandSFN(byteData);
			if (cmdSFN.command.equals("SFN")) {
				m_FileInfo = new FileInfo();
				m_FileInfo.nSize = cmdSFN.fileSize;
				m_FileInfo.nFileNameSize = cmdSFN.fileNameSize;
				if (m_FileInfo == null || m_FileInfo.nFileNameSize == 0) {
					skipGarbageData();
                    Log.w(TAG, "File transferring: The file name packet received is not correct.");
                    MyLog.e(TAG, "File transferring: The file name packet received is not correct.");
					setError(enmFileTransferErr.errTXFileNameReading);
					return false;
				}
				// The header carries the name length; the name bytes follow as a separate read of
				// exactly that many bytes.
				byte[] byteFileName = new byte[m_FileInfo.nFileNameSize];
				try {
					recvData(byteFileName);
				} catch (IOException e) {
					skipGarbageData();
                    Log.w(TAG, "File transferring: Failed to read the file name part of the packet.", e);
                    MyLog.e(TAG, "File transferring: Failed to read the file name part of the packet.", e);
					e.printStackTrace();
					setError(enmFileTransferErr.errTXFileNameReading);
					return false;
				}
				skipGarbageData(); // if any garbage data, skip them
				try {
					cmdSFN.SetAddByteData(byteFileName);
					// Only the last path component is kept, so the file lands directly in strDir:
					// a received "a/b/c.jpg" becomes "c.jpg", while an empty name, "." or ".."
					// gives null and is rejected below.
					m_FileInfo.strFileName = getBaseFileName(cmdSFN.fileName);
				} catch (UnsupportedEncodingException e) {
                    Log.w(TAG, "File transferring: Failed to convert the file name to unicode string.", e);
                    MyLog.e(TAG, "File transferring: Failed to convert the file name to unicode string.", e);
					e.printStackTrace();
					setError(enmFileTransferErr.errTXFileNameReading);
					return false;
				}
				if (m_FileInfo.strFileName == null) {
                    Log.w(TAG, "File transferring: The file name received is not correct.");
                    MyLog.e(TAG, "File transferring: The file name received is not correct.");
					setError(enmFileTransferErr.errTXFileNameReading);
					return false;
				}
				
				// Checks run in order free space, file count, duplicate name; the first failure
				// sets the status, and the later checks run only while it is still OK.
				int nStatusCode = CommandAFN.IStatus.OK;

				//check SD free size
				boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
				long nAvailableSize = 0;
				try {
					File dirTmp;
					if (sdCardExist) {
						dirTmp = Environment.getExternalStorageDirectory();
					} else {
						dirTmp = m_ConManager.getFilesDir();
					}
					StatFs stat = new StatFs(dirTmp.getPath());
					nAvailableSize = (long) stat.getAvailableBlocks() * stat.getBlockSize();
				} catch (IllegalArgumentException e) {
                    Log.e(TAG, "File transferring: Failed to get the free space on the SD card.", e);
                    MyLog.e(TAG, "File transferring: Failed to get the free space on the SD card.", e);
					e.printStackTrace();
					setError(enmFileTransferErr.errTXGetFreeSpaceFailed);
				}
				if (nAvailableSize < m_FileInfo.nSize) {
					nStatusCode = CommandAFN.IStatus.ErrFileSizeOver;	//not enough free space
                    Log.w(TAG, "File transferring: The free space on the SD card is not sufficient.");
					setError(enmFileTransferErr.errTXFreeSpaceNotEnough);
				}

				if (nStatusCode == CommandAFN.IStatus.OK) {
					// The count is -1 when no FileManager is available, and that also rejects the
					// file; with 999 entries a file is still accepted, while 1000 or more are
					// refused.
					int nCnt = -1;
					FileManager fileMan = FileManager.getInstance(m_ConManager);
					if (fileMan != null) {
						nCnt = fileMan.getCountInDB();
					}
					synchronized (FileManager.m_list) {
						if (nCnt == -1 || nCnt > 999) {
							nStatusCode = CommandAFN.IStatus.ErrFileCountOver;	//too many files
                            Log.w(TAG, "File transferring: There are too many files information in the database.");
                            MyLog.e(TAG, "File transferring: There are too many files information in the database.");
							setError(enmFileTransferErr.errTXTooManyFiles);
						}
					}
				}
				// A duplicate name is reported to the host but not treated as failure;
				// receiveFilesLoop then chooses a numbered name through getProperFilePath.
				if (nStatusCode == CommandAFN.IStatus.OK) {
					String strResultFilePath = new StringBuilder
											(String.valueOf(strDir)).append(File.separator)
											.append(m_FileInfo.strFileName)
											.toString();
					try {
						if (new File(strResultFilePath).exists()) {
							nStatusCode = CommandAFN.IStatus.ErrDupeFile;	//duplicated file
	                        Log.d(TAG, "File transferring: Duplicated file had been found.");
						}
						bRet = true;	//when there is a same name file, this method return true;
					} catch (Throwable e) {
                        Log.e(TAG, "File transferring: Whether target file exists couldn't be checked.", e);
                        MyLog.e(TAG, "File transferring: Whether target file exists couldn't be checked.", e);
						e.printStackTrace();
					}
				}

				// The answer is sent once the header and name were valid, carrying the first
				// failing status and the negotiated version.
				byte[] ACK = new CommandAFN(m_telVersion, nStatusCode).GetFixByteData();

				try {
					m_Output.write(ACK);
				} catch (IOException e) {
                    Log.e(TAG, "File transferring: Failed to write file name acknowledgment packet to the socket.", e);
                    MyLog.e(TAG, "File transferring: Failed to write file name acknowledgment packet to the socket.", e);
					e.printStackTrace();
					setError(enmFileTransferErr.errTXFileNameWriting);
					return false;
				}
			}
			else {
				bRet = false;
			}
		}
		return bRet;
	}
    
	/**
	 * Returns null for a null, empty, "." or ".." base name, which receiveFileNameAndACK treats as
	 * an invalid file name.
	 */
	private static String getBaseFileName(String strName) {
		if (strName == null) {
			return null;
		}
		String strBase = new File(strName).getName();
		if (strBase.length() == 0 || strBase.equals(".") || strBase.equals("..")) {
			return null;
		}
		return strBase;
	}

	/**
	 * Reads the fixed head of a data packet into byteHead, then a payload of packetSize minus
	 * CommandSFD.ByteLength bytes, so a packetSize 4096 larger than ByteLength gives 4096 data
	 * bytes. The head also sets the cancel and last-packet flags. A non-SFD command or a zero
	 * payload returns null.
	 */
	private byte[] receiveFileData(byte[] byteHead) {
		try {
			recvData(byteHead);
		} catch (IOException e) {
            Log.e(TAG, "File transferring: Failed to read fix part of the file data packet.", e);
            MyLog.e(TAG, "File transferring: Failed to read fix part of the file data packet.", e);
			e.printStackTrace();
			setError(enmFileTransferErr.errTXFileDataReading);
			return null;
		}
		
		CommandSFD cmdSFD = new CommandSFD(byteHead);
		
		int nSize = 0;
		if (cmdSFD.command.equals("SFD")) {
			m_FileInfo.bCancelled = (CommandSFD.ISendStatus.Cancel == cmdSFD.sendStatus);
			m_FileInfo.bLastSent = (CommandSFD.IDataStatus.LastData == cmdSFD.dataStatus);
			nSize = cmdSFD.packetSize - CommandSFD.ByteLength;
		}
		if (nSize == 0) {
            Log.w(TAG, "File transferring: The fix part of the file data packet is incorrect.");
			setError(enmFileTransferErr.errTXFileDataReading);
			return null;
		}
		if (m_byteFileData == null || m_byteFileData.length != nSize) {
			m_byteFileData = new byte[nSize];
		}
		try {
			recvData(m_byteFileData);
			cmdSFD.SetAddByteData(m_byteFileData);
		} catch (IOException e) {
            Log.e(TAG, "File transferring: Failed to read data part of the file data packet.", e);
            MyLog.e(TAG, "File transferring: Failed to read data part of the file data packet.", e);
			e.printStackTrace();
			setError(enmFileTransferErr.errTXFileDataReading);
			return null;
		}
		return m_byteFileData;
	}

	/**
	 * Sends one AFD answer with the given status; a write failure sets errTXFileDataWriting and
	 * returns false.
	 */
	private boolean sendFileDataACK(int status) {
		CommandAFD cmdAFD = new CommandAFD(m_telVersion, status);
		byte[] ACK = cmdAFD.GetFixByteData();

		try {
			m_Output.write(ACK);
		} catch (IOException e) {
            Log.e(TAG, "File transferring: Failed to write data acknowledgement packet.", e);
            MyLog.e(TAG, "File transferring: Failed to write data acknowledgement packet.", e);
			e.printStackTrace();
			setError(enmFileTransferErr.errTXFileDataWriting);
			return false;
		}

		return true;
	}

    /**
     * Needs m_FileInfo with a non-zero size and a full path. It reads data packets until the size
     * is reached, the last-packet flag arrives, the loop is stopped or a read fails. It normally
     * sends one AFD answer: an early error answer sets bACKSent, after which packets are still
     * read but no longer written. It returns false on any failure or host cancel, and the caller
     * then deletes the file.
     */
    protected boolean receiveAndSaveFile(String strDir, boolean bShowProgress) {
		int nTotalSize = m_FileInfo.nSize;	//byte
		// An empty file is refused before any status, message or answer is sent.
		if (nTotalSize == 0) {
			return false;
		}

		setTXStatus(enmTransferringStatus.TX_STATUS_START);
		
		File destFile = new File(m_FileInfo.strFileFullPath);
		FileOutputStream fileStream = null;
		try {
			fileStream = new FileOutputStream(destFile);
		} catch (Throwable e) {
            Log.e(TAG, "File transferring: Failed to create the file stream to save the data.", e);
            MyLog.e(TAG, "File transferring: Failed to create the file stream to save the data.", e);
			e.printStackTrace();
		}

        boolean bACKSent = false;
        // If the stream cannot be opened, any file left at that path is removed and the name is
        // replaced by the current time in the form yyyyMMddHHmmssSS plus the original extension,
        // so "photo.jpg" becomes that run of digits followed by ".jpg"; the free-path search is
        // then repeated with the new name.
        if (null == fileStream)	{						
        	try 
        	{
        		if (destFile.exists()) 
        		{
        			destFile.delete();
        		}
			} catch (Exception e) {
				Log.e(TAG, "File transferring: Failed to delete the file name created by the filestream.");
			}
        	try 
        	{
					// change the file name according to the systemTime
				Date currentTime = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSS");
				String strTime = formatter.format(currentTime);
				int nSplit = m_FileInfo.strFileName.lastIndexOf(".");
	            String strSuffix = (nSplit == -1) ? "" : new String(m_FileInfo.strFileName.substring(nSplit));
	            m_FileInfo.strFileName = new StringBuilder(strTime).append(strSuffix).toString();
	            m_FileInfo.strFileFullPath = getProperFilePath(strDir);
			}
        	catch(Exception e)
        	{
        		Log.e(TAG, "File transferring: Failed to get the file name or the path to save the data.", e);
        	    setError(enmFileTransferErr.errTXFileDataSaveFailed);
        	    setTXStatus(enmTransferringStatus.TX_STATUS_ERROR);
        	    sendFileDataACK(CommandAFD.IStatus.ErrFileSave);	//file save error
        	    bACKSent = true;
        	}
        	
            // A second failure to open the file sends the error answer at once, so the packets
            // below are read without being written.
            destFile = new File(m_FileInfo.strFileFullPath);
            try 
            {            	
               	fileStream = new FileOutputStream(destFile);
			} 
            catch (Throwable e) 
			{
                Log.e(TAG, "File transferring: Failed to create the file stream to save the data.", e);
                MyLog.e(TAG, "File transferring: Failed to create the file stream to save the data.", e);
			    e.printStackTrace();
			    setError(enmFileTransferErr.errTXFileDataSaveFailed);
			    setTXStatus(enmTransferringStatus.TX_STATUS_ERROR);
			    sendFileDataACK(CommandAFD.IStatus.ErrFileSave);	//file save error
			    bACKSent = true;
			}        	
        }

		// The progress view appears only on request, but MSG_RECFILE_BEGIN and the static
		// receiving flag are always set; both are undone after the loop.
		if (bShowProgress) {
			m_ConManager.showWaitingView(m_FileInfo.strFileName, false);	//show TX progress
		}
		Message msg = Message.obtain(null, ConnectionManager.MSG_RECFILE_BEGIN);
		m_ConManager.sendMsgToClients(msg);
		ConnectionManager.m_isReceivingFile = true;
		// Reset because the previous file's last packet left this flag set, which would otherwise
		// end the loop before the first read.
		this.m_FileInfo.bLastSent = false;	//quit loop if last packet flag setted

		int nTotalBytesRcvd = 0;
		byte[] byteHead = new byte[CommandSFD.ByteLength];
		while (nTotalBytesRcvd < nTotalSize
				&& m_bFileTransferLoop
				&& !this.m_FileInfo.bLastSent
				) {
			int nBytesRcvd = 0;
			byte[] byteData = receiveFileData(byteHead);
			if (byteData == null) {
                Log.e(TAG, "File transferring: No file data packet from the host.");
				setError(enmFileTransferErr.errTXFileDataReading);
				break;
			}
			nBytesRcvd = byteData.length;

		// An over-long final packet is cut to what is still owed: with 10000 bytes expected and
		// 8192 received, a 4096-byte packet contributes only 1808 bytes and the total becomes
		// exactly 10000.
		if (nBytesRcvd + nTotalBytesRcvd > nTotalSize) {
			nBytesRcvd = nTotalSize - nTotalBytesRcvd;
			nTotalBytesRcvd = nTotalSize;
			byteData = Arrays.copyOfRange(byteData, 0, nBytesRcvd);
		} else {
		nTotalBytesRcvd += nBytesRcvd;
		}

		// Packets from a cancelled transfer, or after a save error was answered, are still read
		// and counted but not written to the file.
		if (!m_FileInfo.bCancelled) {
			if (!bACKSent) {
				try {
					fileStream.write(byteData);		//when exception occurred, continue receiving data
				} catch (IOException e) {
                    Log.e(TAG, "File transferring: Failed to write to the file stream.", e);
                    MyLog.e(TAG, "File transferring: Failed to write to the file stream.", e);
					e.printStackTrace();
					setError(enmFileTransferErr.errTXFileDataSaveFailed);
					setTXStatus(enmTransferringStatus.TX_STATUS_ERROR);
					sendFileDataACK(CommandAFD.IStatus.ErrFileSave);	//file save error
					bACKSent = true;
				}
			}
		}
		
		// Percentage of the expected size, for example 5000 of 20000 bytes gives 25; it is updated
		// even when no progress view was requested.
		m_ConManager.setWaitingViewProgress((int)(100.0f * nTotalBytesRcvd / nTotalSize));	//show TX progress
		}

		// A failure to close the file also counts as a save error; if no answer was sent yet, it
		// sends NG for a host cancel and a save error otherwise.
		if (fileStream != null) {
			try {
				fileStream.flush();
				fileStream.close();
			} catch (IOException e) {
                Log.e(TAG, "File transferring: Failed to close the file stream.", e);
                MyLog.e(TAG, "File transferring: Failed to close the file stream.", e);
				e.printStackTrace();
				setError(enmFileTransferErr.errTXFileDataSaveFailed);
				setTXStatus(enmTransferringStatus.TX_STATUS_ERROR);
				if (!bACKSent) {
					if (m_FileInfo.bCancelled) {
						sendFileDataACK(CommandAFD.IStatus.NG);	//send ACK NG if file transferring canceled
					} else {
						sendFileDataACK(CommandAFD.IStatus.ErrFileSave);	//file save error
					}
					bACKSent = true;
				}
			}
		}
		// The progress view is hidden and MSG_RECFILE_FINISH is sent whatever the outcome, before
		// the result is decided.
		m_ConManager.hideWaitingView();
		msg = Message.obtain(null, ConnectionManager.MSG_RECFILE_FINISH);
		m_ConManager.sendMsgToClients(msg);
		ConnectionManager.m_isReceivingFile = false;

		// An answer already sent means a save error was reported, so no further answer is sent and
		// the call fails.
		if (bACKSent) {
            String strLog = String.format("File transferring: Failed to save the file: %s.", m_FileInfo.strFileName);
            Log.d(TAG, strLog);
			return false;
		}

		// A short transfer that was not cancelled, such as a failed packet read or a stopped loop,
		// is reported to the host as a save error.
		if (nTotalBytesRcvd != nTotalSize && !m_FileInfo.bCancelled) {
			sendFileDataACK(CommandAFD.IStatus.ErrFileSave);	//file save error
			setTXStatus(enmTransferringStatus.TX_STATUS_ERROR);
            String strLog = String.format("File transferring: File %s transferring failed.", m_FileInfo.strFileName);
            Log.d(TAG, strLog);
            MyLog.e(TAG, strLog);
			return false;
		}

		//When send last packet ACK, may disconnected
		//but also return true.
		if (!sendFileDataACK(CommandAFD.IStatus.OK)) {
			setTXStatus(enmTransferringStatus.TX_STATUS_ERROR);
            String strLog = String.format("File transferring: File %s transferring failed.", m_FileInfo.strFileName);
            Log.d(TAG, strLog);
		}
		else {
			// A cancel from the host is still answered with OK; it is marked CANCELED here and
			// then makes the method return false.
			if (m_FileInfo.bCancelled) {
				setTXStatus(enmTransferringStatus.TX_STATUS_CANCELED);
                String strLog = String.format("File transferring: File %s transferring canceled by the host.", m_FileInfo.strFileName);
                Log.d(TAG, strLog);
			} else {
				setTXStatus(enmTransferringStatus.TX_STATUS_END);
                String strLog = String.format("File transferring: File %s transferring finished.", m_FileInfo.strFileName);
                Log.d(TAG, strLog);
			}
		}

		return !m_FileInfo.bCancelled;
	}
    
    /**
     * Returns strDir plus the file name when that path is free; otherwise it tries _001, _002 and
     * so on before the extension and returns the first free path. Example: with "img.jpg" and
     * "img_001.jpg" taken it returns "img_002.jpg", and "README" becomes "README_001". Past 999
     * the number simply grows wider, as in "img_1000.jpg". Null strDir or a failing existence
     * check gives null.
     */
    protected String getProperFilePath(String strDir) {
		//If there is the same name file, save new file as file_001.jpg
		if (strDir != null) {
			String strResult = new StringBuilder
								(strDir).append(File.separator)
								.append(m_FileInfo.strFileName)
								.toString();
			try {
				if (!new File(strResult).exists()) {
					return strResult;
				}
			} catch (Throwable e) {
                Log.e(TAG, "Failed to check result file whether exists.");
                MyLog.e(TAG, "Failed to check result file whether exists.", e);
				e.printStackTrace();
				return null;
			}
			int nSplit = m_FileInfo.strFileName.lastIndexOf(".");
			String strMain;
			String strSuffix;
			if (nSplit == -1) {	//no have "."
				strMain = new String(m_FileInfo.strFileName);
				strSuffix = "";
			} else {
				strMain = new String(m_FileInfo.strFileName.substring(0, nSplit));
				strSuffix = new String(m_FileInfo.strFileName.substring(nSplit));
			}
			for (int i=1; ; i++) {
				if (nSplit == -1) {
					strResult = new StringBuilder
								(strDir).append(File.separator)
								.append(strMain)
								.append(String.format("_%03d", i))
								.toString();
				}
				else {
					strResult = new StringBuilder
								(strDir).append(File.separator)
								.append(strMain)
								.append(String.format("_%03d", i))
								.append(strSuffix)
								.toString();
				}
				try {
					if (!new File(strResult).exists()) {
						return strResult;
					}
				} catch (Throwable e) {
                    Log.e(TAG, "Failed to check result file whether exists.");
                    MyLog.e(TAG, "Failed to check result file whether exists.", e);
					e.printStackTrace();
					return null;
				}
			}
		}
		
		return null;
    }

	/**
	 * Runs on the transfer thread and handles one file per pass until m_bFileTransferLoop is
	 * cleared or a disconnection is detected. Failures from receiveFileNameAndACK are sorted by
	 * m_err. At the end it closes the socket and streams, and sets CONNECTING only for a detected
	 * disconnection while the loop is still meant to run.
	 */
	private void receiveFilesLoop(String strDir) {
		boolean bDisconnected = false;
		
		while (m_bFileTransferLoop) {
			String strFilePath = "";
			if (receiveFileNameAndACK(strDir)) {
				//If there is the same name file, save new file as file_001.jpg
				strFilePath = new StringBuilder
									(String.valueOf(strDir)).append(File.separator)
									.append(m_FileInfo.strFileName)
									.toString();
				// A null path shows a save-failed dialog and goes straight to the next pass
				// without reading any data.
				m_FileInfo.strFileFullPath = getProperFilePath(strDir);
				if (m_FileInfo.strFileFullPath == null) {
					String strLog = String.format(m_ConManager.getString(R.string.file_save_failed), strFilePath);
					m_ConManager.doShowServiceDialog(strLog);
					continue;
				}
				// A failed or cancelled transfer deletes the partly written file so it is never
				// registered.
				if (!receiveAndSaveFile(strDir, true)) {
					File file = new File(m_FileInfo.strFileFullPath);
					if (file.exists()) {
						try {
							file.delete();
						} catch (SecurityException e) {
							MyLog.e(TAG,"Failed to deleted the file",e); 
		                    e.printStackTrace();
						}
					}
					continue;
				}
				// On success FileManager records the file, every thread waiting on
				// FileManager.m_list is woken, and clients get MSG_FILE_ADDED_LAST or
				// MSG_FILE_ADDED depending on whether the host flagged the last packet.
				FileManager fileManager = FileManager.getInstance(m_ConManager);
				if (!fileManager.addFile(m_ConManager.getApplicationContext(), m_FileInfo.strFileFullPath,m_targetHost)
						){
					String strLog = String.format(m_ConManager.getString(R.string.file_add_to_db_failed), m_FileInfo.strFileFullPath);
					m_ConManager.doShowServiceDialog(strLog);
					continue;
				}
				synchronized (FileManager.m_list) {
					FileManager.m_list.notifyAll();
				}
				Message msg = Message.obtain(null, m_FileInfo.bLastSent ? ConnectionManager.MSG_FILE_ADDED_LAST : ConnectionManager.MSG_FILE_ADDED);
				m_ConManager.sendMsgToClients(msg);
				
			} else if (m_err == enmFileTransferErr.errTXFileNameReading && m_bFileTransferLoop) {
				bDisconnected = true;
				break;
			} else if (m_err.compareTo(enmFileTransferErr.errTXTooManyFiles) == 0) {
				String strLog = m_ConManager.getString(R.string.err_msg_1000_file);
				m_ConManager.doShowServiceDialog(strLog);
				m_err = enmFileTransferErr.errNone;
				Message msg = Message.obtain(null, ConnectionManager.MSG_DISCONNECT);
				m_ConManager.sendMsgToClients(msg);
			} else if (m_err.compareTo(enmFileTransferErr.errTXFreeSpaceNotEnough) == 0) {
				String strLog = m_ConManager.getString(R.string.DeviceSizeErrorMsg);
				m_ConManager.doShowServiceDialog(strLog);
				m_err = enmFileTransferErr.errNone;
				Message msg = Message.obtain(null, ConnectionManager.MSG_DISCONNECT);
				m_ConManager.sendMsgToClients(msg);
			} else if (m_err.compareTo(enmFileTransferErr.errTXGetFreeSpaceFailed) == 0
					|| m_err.compareTo(enmFileTransferErr.errTXFileNameReading) == 0
					|| m_err.compareTo(enmFileTransferErr.errTXFileNameWriting) == 0
					) {
				String strLog = String.format(m_ConManager.getString(R.string.file_save_failed), strFilePath);
				m_ConManager.doShowServiceDialog(strLog);
				m_err = enmFileTransferErr.errNone;
			} else {
				//check feedback
				String strMacAddress = this.m_targetHost.getMacAddress();
				HostInfo hostTarget = m_ConManager.getHostList().get(strMacAddress);
				for (   int i = 0
						;   (hostTarget == null) && (i < 5)
						;
						) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					hostTarget = m_ConManager.getHostList().get(strMacAddress);
					i++;
				}
				if (hostTarget == null) {
					bDisconnected = true;
					break;	//no need log
				}
				Date dateFeedBack = hostTarget.getTimeFeedback();
				long lFeedBack = dateFeedBack.getTime();
				Date curDate = Calendar.getInstance().getTime();
				long lCurDate = curDate.getTime();
				if (lCurDate - lFeedBack > 35000) {
					bDisconnected = true;
					break;	//no need log
				}
			}
		}

		try {
			if (m_Input != null) {
				m_Input.close();
				m_Input = null;
			}
			if (m_Output != null) {
				m_Output.close();
				m_Output = null;
			}
			if (m_Socket != null) {
				if (!m_Socket.isClosed()) {
					m_Socket.close();
				}
				m_Socket = null;
			}
		} catch (IOException e) {
            Log.e(TAG, "File transferring: Failed to close the socket and stream.", e);
            MyLog.e(TAG, "File transferring: Failed to close the socket and stream.", e);
			e.printStackTrace();
		}

		// A stop requested through StopFileTransfer clears the flag first, so only a disconnection
		// found by the loop itself changes the status.
		if (bDisconnected && m_bFileTransferLoop) {
			this.setConStatus(enmConnectionStatus.CON_STATUS_CONNECTING);
		}
	}

	/**
	 * Relies on the socket streams left open by a successful connectPC. The flag is set before the
	 * thread starts, false is returned only if the thread cannot be created or started, and errors
	 * inside the thread are caught and logged.
	 */
	protected boolean StartFileTransfer(String strDir) {
		boolean started = true;

		this.m_bFileTransferLoop = true;

		try {
			this.m_threadTransfer = new Thread(
					null,
					new Runnable() {
						@Override
						public void run() {
							try {
								FileTransfer.this.receiveFilesLoop(strDir);
							} catch (Throwable e) {
                                Log.e(TAG, "Unknown error in the file transferring thread.", e);
                                MyLog.e(TAG, "Unknown error in the file transferring thread.", e);
								e.printStackTrace();
							}
						}
					},
					"Receive Files");
			this.m_threadTransfer.start();
		} catch (Throwable e) {
            Log.e(TAG, "Failed to start the file transferring thread.", e);
            MyLog.e(TAG, "Failed to start the file transferring thread.", e);
			e.printStackTrace();
			started = false;
		}

		return started;
	}
	
	/**
	 * Clearing the flag ends both the file loop and any pending recvData within about one read
	 * timeout; the join then waits for the socket to be closed. Returns true only when a thread
	 * existed and was joined.
	 */
	protected boolean StopFileTransfer() {
		boolean stopped = false;	//fail

		this.m_bFileTransferLoop = false;

		if (this.m_threadTransfer != null) {
			try {
				synchronized (m_ConManager.m_bDlgShown) {
					m_ConManager.m_bDlgShown.notify();
				}
				this.m_threadTransfer.join();
				this.m_threadTransfer = null;

				stopped = true;
			} catch (InterruptedException e) {
                Log.e(TAG, "Faile to join the file transferring thread!", e);
                MyLog.e(TAG, "Faile to join the file transferring thread.", e);
				e.printStackTrace();
				setError(enmFileTransferErr.errTXFileJoinThread);
				this.m_threadTransfer = null;
			}
		}

		return stopped;
	}
}
