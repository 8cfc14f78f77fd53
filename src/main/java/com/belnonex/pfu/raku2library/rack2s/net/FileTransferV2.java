/*
 * Runs the sync-mode exchange with a connected host on its own thread over the base class's socket
 * streams; the SsFile mode falls back to the base transfer instead. Each session first answers one
 * RSD request with an ASD ack. It then answers RFI requests with AFI acks, repeating while busy,
 * and then RFB requests that pull the prepared send file in 32744-byte blocks (AFB). After that it
 * loops receiving files from the host, saving them and registering each one through a background
 * task. The transfer thread, the data-preparing AsyncTask and the confirmation callbacks share
 * _workStatus, the active, cancel and RSD flags, and _sendFile.
 */
package com.belnonex.pfu.raku2library.rack2s.net;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.belnonex.pfu.raku2library.rack2s.accessor.StorageAccessor;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.adapter.ProgressChangeListener;
import com.belnonex.pfu.raku2library.rack2s.bean.SendFileInfo;
import com.belnonex.pfu.raku2library.rack2s.common.MyLog;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.net.command.CommandACD;
import com.belnonex.pfu.raku2library.rack2s.net.command.CommandAFB;
import com.belnonex.pfu.raku2library.rack2s.net.command.CommandAFI;
import com.belnonex.pfu.raku2library.rack2s.net.command.CommandASD;
import com.belnonex.pfu.raku2library.rack2s.net.command.CommandRFB;
import com.belnonex.pfu.raku2library.rack2s.net.command.CommandRFI;
import com.belnonex.pfu.raku2library.rack2s.net.command.CommandRSD;
import com.belnonex.pfu.raku2library.rack2s.net.command.Common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class FileTransferV2 extends FileTransfer {
	private static final String TAG = "FileTransferV2";

	protected FileTransferV2(ConnectionManager conManager) {
		super(conManager);

		// The accessor comes from the same connection manager and is used both to prepare outgoing
		// memo or binder data and to register received files.
		_accessor = StorageAccessor.getInstance(conManager);
	}

	// ファイル送受信開始
	@Override
	protected boolean StartFileTransfer(String strDir) {
		boolean bRet = false;

		// Mode SsFile uses the base-class transfer, mode R2Sync this one; any other mode returns
		// false.
		switch(m_cmdAcdMode) {
		case CommandACD.ICmdAcdMode.SsFile:
			bRet = super.StartFileTransfer(strDir);
			break;
		case CommandACD.ICmdAcdMode.R2Sync:
			bRet = StartFileTransferV2(strDir);
			break;
		default:
			break;
		}

		return bRet;
	}

	/**
	 * Returns false only when creating or starting the thread throws; the exchange's own outcome
	 * is not reported back here. Setting m_bFileTransferLoop first keeps the receive loop in
	 * sendFiles running until something clears it.
	 */
	private boolean StartFileTransferV2(final String strDir) {
		boolean bRet = true;

		m_bFileTransferLoop = true;

		try {
			m_threadTransfer = new Thread(null, new Runnable() {
				@Override
				public void run() {
					try {
						sendFiles(strDir);
					} catch (Throwable e) {
						Log.e(TAG, "Unknown error in the file transferring thread.", e);
						MyLog.e(TAG, "Unknown error in the file transferring thread.", e);
						e.printStackTrace();
					}
				}
			}, "Send Files");
			m_threadTransfer.start();
		} catch (Throwable e) {
			Log.e(TAG, "Failed to start the file transferring thread.", e);
			MyLog.e(TAG, "Failed to start the file transferring thread.", e);
			e.printStackTrace();
			bRet = false;
		}

		return bRet;
	}

	/**
	 * The three handshake phases run in order, and each must return true for the next to start;
	 * any false skips straight to cleanup. After the handshake, each pass either receives one file
	 * name and its file, or, when no name arrives, checks whether the host is still listed and
	 * recently heard from.
	 */
	private void sendFiles(String strDir) {
		if (receiveRequestSelectDataAndACK() &&
				receiveRequestFileInfoAndACK() &&
				receiveRequestFileBlockAndACK()) {
			while (m_bFileTransferLoop) {
				if (receiveFileNameAndACK(strDir)) {
					// strFilePath is used only to name the file in the failure message; the file
					// is written to the path getProperFilePath returns.
					String strFilePath = strDir + File.separator + m_FileInfo.strFileName;
					m_FileInfo.strFileFullPath = getProperFilePath(strDir);
					if (m_FileInfo.strFileFullPath == null) {
						String strLog = String.format(m_ConManager.getString(R.string.file_save_failed), strFilePath);
						m_ConManager.doShowServiceDialog(strLog);
						break;
					}

					// A failed receive can leave a partial file at the chosen path, so that file
					// is deleted before leaving the loop.
					if (!receiveAndSaveFile(strDir, false)) {
						File file = new File(m_FileInfo.strFileFullPath);
						if (file.exists()) {
							try {
								file.delete();
							} catch (SecurityException e) {
								MyLog.e(TAG, "Failed to deleted the file", e);
								e.printStackTrace();
							}
						}
						break;
					}

					// ファイルを自動登録
					(new RegistResponseDataAsyncTask()).execute(m_FileInfo.strFileFullPath);
					// After a file is saved and handed off for registration, a disconnect message
					// goes to the clients; the loop itself keeps running while m_bFileTransferLoop
					// is set.
					disconnectProcess();

				} else {
					// The host list is keyed by MAC address; the entry is polled up to 5 times,
					// 200 ms apart (about one second), before the host is treated as gone.
					String strMacAddress = m_targetHost.getMacAddress();
					HostInfo hostTarget = m_ConManager.getHostList().get(strMacAddress);
					int i =0;
					while (hostTarget == null && i < 5) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						hostTarget = m_ConManager.getHostList().get(strMacAddress);
						i++;
					}

					if (hostTarget == null) {
						_isDisconnected = true;
						break;
					}

					// A host whose last feedback is more than 35000 ms old counts as disconnected;
					// e.g. feedback at 100000 and now at 136000 gives 36000 and ends the loop.
					long lFeedBack = hostTarget.getTimeFeedback().getTime();
					Date date = Calendar.getInstance().getTime();
					long nowUnixTime = date.getTime();
					if ((nowUnixTime - lFeedBack) > 35000) {
						_isDisconnected = true;
						break;
					}
				}
			}
		}

		// Clearing the active flag and running cancelSyncAction here drops pending send state and
		// deletes any prepared send file, whether the session ended normally or not.
		_isActiveSyncroAction = false;

		cancelSyncAction();

		// ここに着たらファイル送信は終了するのですべてを切る.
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

		// Only a detected disconnect while the loop flag is still set puts the connection back
		// into connecting status; a loop stopped from outside leaves the status alone.
		if (_isDisconnected && m_bFileTransferLoop) {
			setConStatus(ConnectionManager.enmConnectionStatus.CON_STATUS_CONNECTING);
		}
	}

	/**
	 * Shared by the transfer thread, SelectDataAsyncTask and confirmSendDataResult; starts in
	 * Wait.
	 */
	private EWorkStatus _workStatus = EWorkStatus.Wait;

	private StorageAccessor _accessor;
	/**
	 * Number of 32744-byte blocks of _sendFile announced in the last OK AFI; RFB block numbers are
	 * checked against it.
	 */
	private int _blockCount = 0;
	/**
	 * True while a send action is being confirmed, prepared or transferred; an RSD received while
	 * it is set is answered busy instead of starting a second action.
	 */
	private boolean _isActiveSyncroAction = false;

	/**
	 * Set by cancelSyncAction, after which a valid RFI or RFB is answered Cancel; a Cancel from
	 * the host clears it without cancelling again.
	 */
	private boolean _isNeedsCancelSend = false;

	/**
	 * Reads one fixed-length RSD and writes an ASD when the command is RSD and its status isn't
	 * NG. Returns true once that ack is written, and false on a read or write failure or an
	 * unusable request; a read failure also marks the session disconnected.
	 */
	private boolean receiveRequestSelectDataAndACK() {
		boolean result = false;

		int ackStatus = CommandASD.IStatusCode.OK;
		byte[] byteData = new byte[CommandRSD.ByteLength];

		try {
			recvData(byteData);
		} catch (IOException e) {
			e.printStackTrace();
			_isDisconnected = true;
			return result;
		}

		CommandRSD cmdRSD = new CommandRSD(byteData);

		if (cmdRSD.command.equals("RSD") &&
				cmdRSD.statusCode != CommandRSD.IStatusCode.NG) {
			// ErrBusyOfUserConf is sent while the user is still answering the confirmation, and
			// ErrBusyOfPreparing in any other active state.
			if (_isActiveSyncroAction) {
				switch (_workStatus) {
				case ConfirmSendMemoData:
				case ConfirmSendBinderData:
					ackStatus = CommandASD.IStatusCode.ErrBusyOfUserConf;
					break;
				default:
					ackStatus = CommandASD.IStatusCode.ErrBusyOfPreparing;
					break;
				}
			} else {
				switch (cmdRSD.divisionCode) {
				case Common.IDivisionCode.memo:
					if (_accessor.isSendMemo()) {
						_workStatus = EWorkStatus.ConfirmSendMemoData;
					} else {
						// With nothing to send the ack stays OK and the state becomes NoData, so no
						// action starts.
						ackStatus = CommandASD.IStatusCode.OK;
						_workStatus = EWorkStatus.NoData;
					}
					break;
				case Common.IDivisionCode.binder:
					if (_accessor.isSendBinder()) {
						_workStatus = EWorkStatus.ConfirmSendBinderData;
					} else {
						ackStatus = CommandASD.IStatusCode.OK;
						_workStatus = EWorkStatus.NoData;
					}
					break;
				// An unknown division leaves the state at Wait with an OK ack, so no action
				// starts.
				default:
					_workStatus = EWorkStatus.Wait;
					break;
				}
			}

			CommandASD cmdASD = new CommandASD(m_telVersion, ackStatus);
			byte[] ACK = cmdASD.GetFixByteData();

			try {
				m_Output.write(ACK);
			} catch (IOException e) {
				e.printStackTrace();
				return result;
			}

			// Only a fresh Confirm state starts an action. It resets the cancel request, marks the
			// RSD action active, shows a confirmation naming the host and starts
			// SelectDataAsyncTask, which waits for the dialog to close before preparing data.
			if (!_isActiveSyncroAction &&
					_workStatus != EWorkStatus.Wait &&
					_workStatus != EWorkStatus.NoData) {
				_isActiveSyncroAction = true;
				_isNeedsCancelSend = false;
				_isActiveRSDAction = true;

				String message;
				if (cmdRSD.divisionCode == Common.IDivisionCode.memo) {
					message = String.format(m_ConManager.getString(R.string.confirmSendMemoDataMsgFormat), m_targetHost.getHostName());
				} else if (cmdRSD.divisionCode == Common.IDivisionCode.binder) {
					message = String.format(m_ConManager.getString(R.string.confirmSendBinderDataMsgFormat), m_targetHost.getHostName());
				} else {
					disconnectProcess();
					return result;
				}

				m_ConManager.dispConfirmSendDataAlert(message);

				(new SelectDataAsyncTask()).execute(cmdRSD.divisionCode);
			}

			result = true;
		}

		return result;
	}

	/**
	 * Answers RFI requests until it writes an ack other than a busy one; busy acks loop back for
	 * the next RFI. Returns true whenever a non-busy ack is written, including NG, NoData and
	 * Cancel. Returns false on a read or write failure, a non-RFI command or an NG request.
	 */
	private boolean receiveRequestFileInfoAndACK() {
		boolean result = false;
		int fileSize = 0;
		int fileBlockCount = 0;

		while (true) {
			int ackStatus = CommandAFI.IStatusCode.OK;
			int sendBlockSize = SEND_BUFFER_SIZE;
			byte[] byteData = new byte[CommandRFI.ByteLength];

			try {
				recvData(byteData);
			} catch (IOException e) {
				e.printStackTrace();
				_isDisconnected = true;
				result = false;
				return result;
			}

			CommandRFI cmdRFI = new CommandRFI(byteData);

			if (!cmdRFI.command.equals("RFI")) {
				result = false;
				return result;
			}

			if (cmdRFI.statusCode == CommandRFI.IStatusCode.NG) {
				result = false;
				return result;
			}

			// A host Cancel is acknowledged with Cancel. If the cancel was started locally, only
			// the request flag is cleared; otherwise cancelSyncAction runs first. Both paths leave
			// _isNeedsCancelSend false.
			if (cmdRFI.statusCode == CommandRFI.IStatusCode.Cancel) {
				ackStatus = CommandAFI.IStatusCode.Cancel;
				_isActiveSyncroAction = false;
				sendBlockSize = 0;
				if (_isNeedsCancelSend) {
					_isNeedsCancelSend = false;
				} else {
					cancelSyncAction();
				}
				_isNeedsCancelSend = false;
			} else {
				switch (cmdRFI.divisionCode) {
				case Common.IDivisionCode.memo:
				case Common.IDivisionCode.binder:
					break;
				default:
					ackStatus = CommandAFI.IStatusCode.ErrDivision;
					break;
				}
			}

			// The OK path picks the ack from the shared state in priority order: awaiting user
			// confirmation, preparing, cancel requested, no data, no prepared file yet, and
			// finally a ready file.
			if (ackStatus == CommandAFI.IStatusCode.OK) {
				if (_workStatus == EWorkStatus.ConfirmSendMemoData ||
						_workStatus == EWorkStatus.ConfirmSendBinderData) {
					ackStatus = CommandAFI.IStatusCode.ErrBusyOfUserConf;
				} else if (_workStatus == EWorkStatus.MemoDataSelect ||
						_workStatus == EWorkStatus.BinderDataSelect) {
					ackStatus = CommandAFI.IStatusCode.ErrBusyOfPreparing;
				} else if (_workStatus == EWorkStatus.Cancel ||
						_isNeedsCancelSend) {
					ackStatus = CommandAFI.IStatusCode.Cancel;
				} else if (_workStatus == EWorkStatus.NoData) {
					ackStatus = CommandAFI.IStatusCode.NoData;
					cancelSyncAction();
					_blockCount = 0;
					_isActiveSyncroAction = false;
				} else if (_sendFile == null ||
						!_sendFile.exists()) {
					if (_isActiveSyncroAction) {
						ackStatus = CommandAFI.IStatusCode.ErrBusyOfPreparing;
					} else {
						ackStatus = CommandAFI.IStatusCode.NG;
						cancelSyncAction();
					}
					_blockCount = 0;
					_isActiveSyncroAction = false;
				} else {
					// The block count is the file size divided by 32744, rounded up; e.g. 100000
					// bytes gives 3 full blocks (98232 bytes) plus a remainder of 1768, so 4
					// blocks.
					int maxSizeOfOneBlock = 32744;
					fileSize = (int)_sendFile.length();
					fileBlockCount = fileSize / maxSizeOfOneBlock;
					if (fileSize % maxSizeOfOneBlock > 0) {
						fileBlockCount++;
					}

					_blockCount = fileBlockCount;
					ackStatus = CommandAFI.IStatusCode.OK;

					if (!_isActiveSyncroAction) {
						_isActiveSyncroAction = true;
					}
				}
			}

			// fileSize is set only on the ready-file path, which always ends the loop, so every
			// other ack carries zero size, zero block count and zero block size.
			if (fileSize == 0) {
				sendBlockSize = 0;
			}

			CommandAFI cmdAFI = new CommandAFI(m_telVersion, ackStatus, fileSize, fileBlockCount, sendBlockSize);
			byte[] ACK = cmdAFI.GetFixByteData();

			try {
				m_Output.write(ACK);

				// Answering ErrBusyOfPreparing or ErrBusyOfUserConf keeps this phase open for the next
				// RFI; any other ack written ends it.
				if (ackStatus == CommandAFI.IStatusCode.ErrBusyOfPreparing ||
						ackStatus == CommandAFI.IStatusCode.ErrBusyOfUserConf) {
					continue;
				}

				result = true;
				break;
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
				return result;
			}
		}

		return result;
	}

	private static final int SEND_BUFFER_SIZE = 32768;
	/**
	 * Serves RFB requests, one block per request, until a request numbered at least _blockCount is
	 * answered, then clears the active flag and shows the PC-side message. Returns false on a
	 * read, file-read or write failure, a non-RFB command or an NG request.
	 */
	private boolean receiveRequestFileBlockAndACK() {
		boolean result;
		byte[] sendDataBuf = null;
		int reqBlockNumber;

		do {
			int ackStatus = CommandAFB.IStatusCode.OK;

			byte[] byteData = new byte[CommandRFB.ByteLength];

			try {
				recvData(byteData);
			} catch (IOException e) {
				e.printStackTrace();
				_isDisconnected = true;
				return false;
			}

			CommandRFB cmdRFB = new CommandRFB(byteData);

			if (!cmdRFB.command.equals("RFB")) {
				result = false;
				return result;
			}

			reqBlockNumber = cmdRFB.divideNo;

			if (cmdRFB.statusCode == CommandRFB.IStatusCode.NG) {
				result = false;
				return result;
			}

			// Cancel is handled as for RFI; the loop still ends only when the requested block
			// number reaches _blockCount.
			if (cmdRFB.statusCode == CommandRFB.IStatusCode.Cancel) {
				ackStatus = CommandAFB.IStatusCode.Cancel;
				_isActiveSyncroAction = false;
				if (_isNeedsCancelSend) {
					_isNeedsCancelSend = false;
				} else {
					cancelSyncAction();
				}
				_isNeedsCancelSend = false;
			} else {
				switch (cmdRFB.divisionCode) {
				case Common.IDivisionCode.memo:
				case Common.IDivisionCode.binder:
					break;
				default:
					ackStatus = CommandAFB.IStatusCode.ErrDivision;
					break;
				}
			}

			// A locally requested cancel turns an otherwise valid request into a Cancel ack and
			// ends the active action.
			if (ackStatus == CommandAFB.IStatusCode.OK && _isNeedsCancelSend) {
				ackStatus = CommandAFB.IStatusCode.Cancel;
				_isActiveSyncroAction = false;
			}

			if (ackStatus == CommandAFB.IStatusCode.OK) {
				// Blocks are numbered 1 to _blockCount, and block n starts at 32744 * (n - 1);
				// e.g. block 4 of a 100000-byte file starts at 98232, and its length is trimmed to
				// 1768.
				if (reqBlockNumber <= 0 || reqBlockNumber > _blockCount) {
					ackStatus = CommandAFB.IStatusCode.ErrDivideNoRange;
				} else {
					int bynaryMaxSize = 32744;
					int seekOffset = bynaryMaxSize * (reqBlockNumber - 1);

					// バイナリサイズ再調整
					if (reqBlockNumber == _blockCount) {
						bynaryMaxSize = (int) _sendFile.length() - seekOffset;
					}

					sendDataBuf = new byte[bynaryMaxSize];
					FileInputStream inStream = null;

					try {
						// The file is reopened for each block and positioned with skip, then read
						// into a buffer sized to that block.
						inStream = new FileInputStream(_sendFile);
						inStream.skip(seekOffset);
						inStream.read(sendDataBuf);
					} catch (IOException e) {
						Log.e(TAG, "fileReadError.", e);
						MyLog.e(TAG, "fileReadError.", e);
						e.printStackTrace();
						return false;
					} finally {
						if (inStream != null) {
							try {
								inStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			// The AFB echoes the requested block number and carries the block bytes; it is built
			// with GetSumByteData, unlike the ASD and AFI acks, which use GetFixByteData.
			CommandAFB cmdAFB = new CommandAFB(m_telVersion, ackStatus, cmdRFB.divideNo, sendDataBuf);
			byte[] ACK = cmdAFB.GetSumByteData();

			try {
				m_Output.write(ACK);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

			// 送信状態（プログレスバー）更新
			float progressValue = ((100 * (float)reqBlockNumber)
					/ _blockCount);
			m_ConManager.setWaitingViewProgress((int)(progressValue));

			result = true;
		} while (reqBlockNumber < _blockCount);

		_isActiveSyncroAction = false;

		// メモ・バインダ送信後の処理
		m_ConManager.setWaitingViewTitle(m_ConManager.getString(R.string.PCSideActionMsg), true);

		return result;
	}

	/**
	 * Set when a send action starts and cleared by cancelSyncAction; SelectDataAsyncTask stops as
	 * soon as it turns false.
	 */
	private boolean _isActiveRSDAction = false;
	/**
	 * Set when a read fails or the host disappears or goes silent; sendFiles then returns the
	 * connection to connecting status.
	 */
	private boolean _isDisconnected = false;

	/**
	 * Prepares the memo or binder data off the transfer thread after the confirmation dialog is
	 * gone, reporting preparation progress to the waiting view.
	 */
	private class SelectDataAsyncTask extends AsyncTask<Integer, Void, Void> implements ProgressChangeListener {
		protected Void doInBackground(Integer... params) {

			// Polls every 100 ms. If the RSD action is no longer active, the task ends with
			// nothing prepared; once the static dialog builder is null, preparation starts.
			while (true) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!_isActiveRSDAction) {
					return null;
				} else if (ConnectionManager.m_bDiaBuilder == null) {
					break;
				}
			}

			m_ConManager.showWaitingView(m_ConManager.getString(R.string.SetupZipFileMsg), false);

			_accessor.setProgressChangeListener(this);
			SendFileInfo info = null;
			switch (params[0]) {
			case Common.IDivisionCode.memo:
				info = _accessor.sendMemo();
				break;
			case Common.IDivisionCode.binder:
				info = _accessor.sendBinder();
				break;
			default:
				break;
			}

			// Oversized data shows the size alert and skips finishSelectData, so this path leaves
			// the state in its select value, which RFIs answer busy.
			if (info != null && info.isOver()) {
				m_ConManager.showSizeOverAlertView(info);
			} else {
				m_ConManager.setWaitingViewTitle(m_ConManager.getString(R.string.SendingMsg), false);
				finishSelectData(info);
			}

			return null;
		}

		@Override
		public void progressChange(int progress) {
			m_ConManager.setWaitingViewProgress(progress);
		}
	}

	/**
	 * The prepared file to send; set by finishSelectData, and deleted and cleared by
	 * cancelSyncAction.
	 */
	private File _sendFile = null;

	/**
	 * In a select state, a successful result records the file and moves to Wait if the file
	 * exists, or NoData if not. An error with no data gives NoData, and any other error gives
	 * Wait. A Wait state with no file then gets NG or busy at the next RFI, depending on the
	 * active flag.
	 */
	protected void finishSelectData(SendFileInfo info) {
		if (!info.isError()) {
			switch (_workStatus) {
			case MemoDataSelect:
			case BinderDataSelect:
				_sendFile = new File(info.getPath());
				break;
			default:
				break;
			}
			if (_sendFile != null) {
				if (_sendFile.exists()) {
					_workStatus = EWorkStatus.Wait;
				} else {
					_workStatus = EWorkStatus.NoData;
				}
			} else {
				_workStatus = EWorkStatus.Wait;
			}
		} else if (info.isNoData()) {
			_workStatus = EWorkStatus.NoData;
		} else {
			_workStatus = EWorkStatus.Wait;
		}
	}

	/**
	 * Moves a confirmed request from its Confirm state to the matching select state; any other
	 * state is left unchanged.
	 */
	protected void confirmSendDataResult() {
		switch (_workStatus) {
		case ConfirmSendMemoData:
			_workStatus = EWorkStatus.MemoDataSelect;
			break;
		case ConfirmSendBinderData:
			_workStatus = EWorkStatus.BinderDataSelect;
			break;
		default:
			break;
		}
	}

	/**
	 * Marks a cancel as requested for the next RFI or RFB answer. It closes the top window only if
	 * an RSD action was active, hides the waiting view, and deletes and clears the prepared file.
	 */
	protected void cancelSyncAction() {
		_isNeedsCancelSend = true;
		if (_isActiveRSDAction) {
			m_ConManager.hideTopWindow();
		}
		_isActiveRSDAction = false;

		m_ConManager.hideWaitingView();

		if (_sendFile != null && _sendFile.exists()) {
			_sendFile.delete();
			_sendFile = null;
		}
	}

	/**
	 * Sends MSG_DISCONNECT to the connection manager's clients; it does not close the socket
	 * itself.
	 */
	protected void disconnectProcess() {
		Message msg = Message.obtain(null, ConnectionManager.MSG_DISCONNECT);
		m_ConManager.sendMsgToClients(msg);
	}

	/**
	 * Confirm states wait for the user and select states wait for data preparation; Wait with an
	 * existing _sendFile means the file is ready to send.
	 */
	private enum EWorkStatus {
		Wait,
		ConfirmSendMemoData,
		ConfirmSendBinderData,
		MemoDataSelect,
		BinderDataSelect,
		NoData,
		Cancel,
	}

	/**
	 * Registers a received file from its saved path in the background. Size-limit errors show the
	 * disk-full dialog, other Raku2Exception errors show a generic one, and the waiting view is
	 * hidden afterwards.
	 */
	private class RegistResponseDataAsyncTask extends AsyncTask<String, Void, Void> implements ProgressChangeListener {
		@Override
		protected Void doInBackground(String...params) {
			_accessor.setProgressChangeListener(this);

			try {
				_accessor.receiveResponse(params[0]);
			} catch (Raku2Exception e) {
				e.printStackTrace();

				switch (e.getErrorCode()) {
				case EXCEEDED_MAX_SIZE:
				case DB_EXCEEDED_MAX_SIZE:
					m_ConManager.doShowServiceDialog(m_ConManager.getString(R.string.ExecuteDuringDiskFull));
					break;
				default:
					m_ConManager.doShowServiceDialog(m_ConManager.getString(R.string.msg_unexpected_error));
					break;
				}
			}
			m_ConManager.hideWaitingView();

			return null;
		}

		@Override
		public void progressChange(int progress) {
			m_ConManager.setWaitingViewProgress(progress);
		}
	}
}
