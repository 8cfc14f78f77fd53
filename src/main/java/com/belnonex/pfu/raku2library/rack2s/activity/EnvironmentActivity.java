/*
 * A settings screen loads environment values from the "environment_setting" shared preferences
 * file into preference widgets, lets the user edit them, and on pause writes them back to that
 * file and to the in-memory PreferenceInfo held by PreferenceAccessor. Choosing a different
 * storage option passes through a comparison-key check, then a confirm dialog in startTransfer,
 * then runMove, which runs DataMove.transfer on a worker thread and posts its result dialog
 * through a Handler. The static fields mStrMessage, isTransferSuccess, mAbortDataMove and
 * mThreadDataMove are shared between worker threads, the posted result Runnables and other
 * activities that call runMove, restartTransfer, restoreTransfer or abortJoinAsyncDataMove. A
 * failed run may lead to restartTransfer, which either retries with RESTART status or calls
 * restoreTransfer.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.belnonex.pfu.raku2library.rack2s.accessor.CabinetAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.MemoAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.StorageAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.file.FileManager;
import com.belnonex.pfu.raku2library.rack2s.bean.PreferenceInfo;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition;
import com.belnonex.pfu.raku2library.rack2s.lib.DataMove;
import com.belnonex.pfu.raku2library.rack2s.lib.Initlib;
import com.belnonex.pfu.raku2library.rack2s.lib.dataComparisonlib;
import com.belnonex.pfu.raku2library.rack2s.util.BuildExt;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import java.io.File;

/**
 * Every change listener here returns false, so the framework never stores a changed value itself;
 * each listener updates its widget by hand, and onPause copies the widget values through commit
 * into "environment_setting".
 */
public class EnvironmentActivity extends PreferenceActivity {
	private static final String TAG = "EnvironmentActivity";

	/**
	 * Inclusive bounds used by checkPortNum; they cover the dynamic/private port range, so a value
	 * such as 8080 is rejected.
	 */
	private static final int MIN_PORT_NUM = 49152;
	private static final int MAX_PORT_NUM = 65535;

	private ListPreference mResponseWaitTime;
	private CheckBoxPreference mAutoUpdate;
	private EditTextPreference mConnectPort;
	private EditTextPreference mReceivePort;
	/**
	 * Static so the static getSaveEntries can read the list labels; it is only assigned in
	 * onCreateSdCard, so getSaveEntries needs an instance of this screen to have been created
	 * first.
	 */
	private static ListPreference mSdCard;
	/**
	 * Storage option currently in effect, read from "is_external_storage" (0 internal, 1 external,
	 * 2 specified directory per the comments below); a newly chosen option is compared with it to
	 * decide whether a transfer is needed.
	 */
	private int nSaveOption = 0;
	/**
	 * Position of the newly chosen entry in mSdCard; it is handed to startTransfer as the target
	 * option code, so list positions must equal the option codes.
	 */
	private int mintSaveOptionIdx = 0;
	/**
	 * Its summary is the external storage root followed by the user path; onResume, getPreference,
	 * onActivityResult and the transfer cancel listener all refresh it.
	 */
	private static PreferenceScreen mDirecotry;
	private Preference mInitializeMode;
	private Preference mClearCache;
	private CheckBoxPreference mPdfOtherApplication;
	public static final String OPERATIONTYPE = "operationtype";
	public static final int INITIALIZE_MODE_SETTING_ALL = Definition.INITIAL_MODE_SETTING_ALL;
	public static final int REFRESH_FOLDER = 1;

	/**
	 * Set true only by abortJoinAsyncDataMove; when true, the worker skips the restore handling
	 * and the result Runnable skips the retry prompt. runMove resets it to false before starting
	 * each worker, so the Runnable never reads it unset.
	 */
	static volatile Boolean mAbortDataMove;
	/**
	 * Result text written by worker threads and read by the posted Runnables on the Handler's
	 * thread; null means no result dialog is shown. Pressing OK in a result dialog clears it.
	 */
	static String mStrMessage = null;
	/**
	 * Outcome of the last transfer or restore; the runMove result dialog reads it to decide
	 * between the finalize path and the retry prompt.
	 */
	static boolean isTransferSuccess = false;

	/**
	 * Absolute storage path shown as the summary when the specified-directory option is in effect.
	 */
	private String mstorageCurrentPath = "";
	/**
	 * User path relative to the external storage root. It is passed through
	 * CommonUtil.getCorrectPath with true when read or displayed and with false when written to
	 * shared preferences.
	 */
	private static String mStorageUserPath = "";

	/**
	 * Loads the preference layout and seeds each widget from "environment_setting", falling back
	 * to defaults when a key is absent (auto_update true, pdf_other_application false).
	 * onUserDirectoryChange reads the same stored option as onCreateSdCard, so the second read of
	 * nSaveOption gives the same value.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.envrionment_settings_preferences);

		SharedPreferences pre = getSharedPreferences(
				"environment_setting", Context.MODE_PRIVATE);

		// Response wating time
		onCreateResponseWaitTime(pre);

		// Automatic update
		boolean bAutoUpdate = pre.getBoolean("auto_update", true);
		mAutoUpdate = (CheckBoxPreference) findPreference("auto_update");
		mAutoUpdate.setChecked(bAutoUpdate);

		// connect port
		onCreateConnectPort(pre);

		// use other application
		boolean bUseOtherApplication = pre
				.getBoolean("pdf_other_application", false);
		mPdfOtherApplication = (CheckBoxPreference) findPreference("pdf_other_application");
		mPdfOtherApplication.setChecked(bUseOtherApplication);

		// receive port
		onCreateReceivePort(pre);
		// Storage
		onCreateSdCard(pre);

		// change directory
		onUserDirectoryChange(pre);

		// Initialize settings
		onCreateClearAll();

		// Clear cache
		onCreateClearCache();

		// Shows the up arrow; its android.R.id.home click is handled in onOptionsItemSelected.
		BuildExt.setDisplayHomeAsUpEnabled(this, true);
	}

	/**
	 * The stored int is turned into a string so the ListPreference can match it against its entry
	 * values; the summary then shows the label of the matching entry.
	 */
	private void onCreateResponseWaitTime(SharedPreferences pre) {
		int nWaitTime = pre.getInt("response_waiting_time", Definition.DEFAULT_RESPONSE_WAIT_TIME);
		mResponseWaitTime = (ListPreference) findPreference("response_waiting_time");
		mResponseWaitTime.setValue(Integer.toString(nWaitTime));
		mResponseWaitTime.setSummary(mResponseWaitTime.getEntry());
		mResponseWaitTime.setNegativeButtonText(R.string.CancelAnswer);
		mResponseWaitTime
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						String strWaitTime = newValue.toString();
						int index = mResponseWaitTime
								.findIndexOfValue(strWaitTime);
						mResponseWaitTime.setSummary(mResponseWaitTime
								.getEntries()[index]);
						mResponseWaitTime.setValue(strWaitTime);
						// Returning false leaves persistence to commit; the value set on the
						// widget above is what onPause reads.
						return false;
					}
				});
	}

	/**
	 * The stored port fills both the edit box and the summary, so the summary always shows the
	 * last accepted value.
	 */
	private void onCreateConnectPort(SharedPreferences pre) {
		int nConnectPort = pre.getInt("connect_port", Definition.DEFAULT_CONNECT_PORT_NUM);
		mConnectPort = (EditTextPreference) findPreference("connect_port");
		mConnectPort.setSummary(Integer.toString(nConnectPort));
		mConnectPort
				.setDialogMessage(R.string.environment_settings_connect_port_summary);
		// textbox
		mConnectPort.setText(Integer.toString(nConnectPort));
		mConnectPort.setPositiveButtonText(R.string.OKAnswer);
		mConnectPort.setNegativeButtonText(R.string.CancelAnswer);
		mConnectPort
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						String strPortNum = newValue.toString();
						// Only values inside 49152–65535 are applied: "50000" updates the text and
						// summary, while "8080" or "abc" shows an alert and leaves the previous
						// value in place.
						if (checkPortNum(strPortNum)) {
							String strConnectPort = newValue.toString();
							mConnectPort.setText(strConnectPort);
							mConnectPort.setSummary(strConnectPort);
						} else {
							CommonUtil
									.showAlertMessage(
											R.string.environment_settings_connect_port_label,
											R.string.err_msg_conn_port_number_incorrect,
											EnvironmentActivity.this);
						}
						// The framework does not store the port; onPause parses the widget text,
						// which only ever holds a value that passed checkPortNum or the stored
						// int.
						return false;
					}
				});
	}

	/**
	 * Same pattern as the connect port, with its own dialog text and error message.
	 */
	private void onCreateReceivePort(SharedPreferences pre) {
		int nReceivePort = pre.getInt("receive_port", Definition.DEFAULT_RECEIVE_PORT_NUM);
		mReceivePort = (EditTextPreference) findPreference("receive_port");
		mReceivePort.setSummary(Integer.toString(nReceivePort));
		mReceivePort
				.setDialogMessage(R.string.environment_settings_receive_port_summary);
		// textbox
		mReceivePort.setText(Integer.toString(nReceivePort));
		mReceivePort.setPositiveButtonText(R.string.OKAnswer);
		mReceivePort.setNegativeButtonText(R.string.CancelAnswer);
		mReceivePort
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						String strPortNum = newValue.toString();
						if (checkPortNum(strPortNum)) {
							String strReceivePort = newValue.toString();
							mReceivePort.setText(strReceivePort);
							mReceivePort.setSummary(strReceivePort);
						} else {
							CommonUtil
									.showAlertMessage(
											R.string.environment_settings_receive_port_label,
											R.string.err_msg_recv_port_number_incorrect,
											EnvironmentActivity.this);
						}
						return false;
					}
				});
	}

	private void onCreateSdCard(SharedPreferences pre) {
		nSaveOption = pre.getInt("is_external_storage", Definition.STORAGE_INTERNAL);
		// The default current path depends on whether the stored option is internal: getRootPath
		// receives true for options 1 and 2 and false for option 0.
		mstorageCurrentPath = pre.getString(
				"storage_current_path",
				CommonUtil.getRootPath(this, nSaveOption != Definition.STORAGE_INTERNAL ? true : false));
		mSdCard = (ListPreference) findPreference("sdcardtransfer");
		mSdCard.setNegativeButtonText(R.string.CancelAnswer);
		mSdCard.setValue(Integer.toString(nSaveOption));
		mSdCard.setSummary(mSdCard.getEntry());
		// 2: specified directory
		if (nSaveOption == Definition.STORAGE_EXTERNAL_CUSTOM) {
			// For the specified-directory option the summary shows the real path instead of the
			// list label.
			mSdCard.setSummary(mstorageCurrentPath);
		} else {
			mSdCard.setSummary(mSdCard.getEntry());
		}

		// What happens on a change depends on the comparison-key status; a transfer is only
		// offered when the key matches.
		mSdCard.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				String strSaveOption = newValue.toString();
				// findIndexOfValue maps the chosen value string to its list position, which is
				// then used as the target option code.
				mintSaveOptionIdx = mSdCard.findIndexOfValue(strSaveOption);
				isTransferSuccess = false;
				switch (dataComparisonlib.chkdataComparisonKey(EnvironmentActivity.this)) {
				case Definition.ComparisonStatus.MATCH:
					// Option 2 first opens the path picker with request code 0; onActivityResult
					// starts the transfer only when the current option is external, otherwise it
					// just records the chosen path.
					if (Integer.valueOf(strSaveOption) == Definition.STORAGE_EXTERNAL_CUSTOM) {
						startActivityForResult(new Intent(
								EnvironmentActivity.this,
								SelectSavePathActivity.class), 0);
					} else if (Integer.valueOf(strSaveOption) != nSaveOption) {
						startTransfer(mintSaveOptionIdx, EnvironmentActivity.this);
					}
					break;
				// An unmatched or missing key shows an error only when the choice would change
				// storage; the two cases differ in message and in the last flag passed.
				case Definition.ComparisonStatus.UN_MATCH:
					if (Integer.valueOf(strSaveOption) == Definition.STORAGE_EXTERNAL_CUSTOM
							|| Integer.valueOf(strSaveOption) != nSaveOption) {
						dataComparisonlib.dataComparisonKeyError(EnvironmentActivity.this,
										R.string.environment_settings_initialize_mode,
										R.string.msg_comparison_init_failed,
										EnvironmentActivity.this, true);
					}
					break;
				case Definition.ComparisonStatus.NOT_FOUND:
					if (Integer.valueOf(strSaveOption) == Definition.STORAGE_EXTERNAL_CUSTOM
							|| Integer.valueOf(strSaveOption) != nSaveOption) {
						dataComparisonlib.dataComparisonKeyError(EnvironmentActivity.this,
										R.string.environment_settings_initialize_mode,
										R.string.msg_comparison_init_notfound,
										EnvironmentActivity.this, false);
					}
					break;
				default:
					break;
				}
				// The list keeps its old value here; after a transfer, reloadSettings resets it
				// from PreferenceInfo.
				return false;
			}
		});
	}

	/**
	 * The summary is the external storage root followed by the normalized user path read from
	 * "storage_users_path", which defaults to an empty string.
	 */
	private void onUserDirectoryChange(SharedPreferences pre) {
		nSaveOption = pre.getInt("is_external_storage", Definition.STORAGE_INTERNAL);
		mStorageUserPath = CommonUtil.getCorrectPath(
				pre.getString("storage_users_path", ""), true);
		mDirecotry = (PreferenceScreen) findPreference("directory_change");
		mDirecotry.setSummary(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + mStorageUserPath);

		mDirecotry
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Uses the same request code 0 as the storage option path, so
						// onActivityResult treats both the same way and branches on nSaveOption.
						startActivityForResult(new Intent(
								EnvironmentActivity.this,
								SelectSavePathActivity.class), 0);
						return false;
					}
				});
	}

	/**
	 * Clicking hands the whole reset flow to Initlib.allDataInit with this activity.
	 */
	private void onCreateClearAll() {
		mInitializeMode = findPreference("initialize_mode");
		mInitializeMode
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Initlib.allDataInit(EnvironmentActivity.this);
						return false;
					}
				});
	}

	/**
	 * A confirm dialog leads to a progress dialog; a worker thread clears the cache files, and a
	 * Runnable posted back shows the result and dismisses the progress dialog.
	 */
	private void onCreateClearCache() {
		mClearCache = findPreference("clear_cache");
		// Cancel listener with no body; pressing Cancel simply closes the confirm dialog.
		OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		};

		mClearCache
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						OnClickListener OklistenerClearCache = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								final ProgressDialog progDialog = ProgressDialog
										.show(EnvironmentActivity.this,
												"",
												getResources()
														.getString(
																R.string.environment_settings_db_update_progress),
												true);
								// Created inside the click callback on the UI thread, so Runnables
								// posted to it from the worker run on that thread and may touch
								// dialogs.
								final Handler progressHandler = new Handler();
								// for doInThread
								final Runnable initExe = new Runnable() {
									@Override
									public void run() {
										if (FileManager
												.getInstance(
														EnvironmentActivity.this)
												.clearCacheFile(
														EnvironmentActivity.this)) {
											// The message depends on the boolean result of
											// clearCacheFile.
											mStrMessage = getResources()
													.getString(
															R.string.environment_settings_initialize_clear_cache_finished);
										} else {
											mStrMessage = getResources()
													.getString(
															R.string.environment_setttings_initialize_clear_cache_err);
										}
									}
								};
								final Runnable showAlertMsg = new Runnable() {
									@Override
									public void run() {
										// Without a message no result dialog is shown, but the
										// progress dialog is dismissed in both cases.
										if (mStrMessage != null) {
											AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
													EnvironmentActivity.this);
											alertDialogBuilder
													.setMessage(mStrMessage)
													.setTitle(
															R.string.environment_settings_initialize_clear_cache_title)
													.setCancelable(false)
													.setPositiveButton(
															getResources()
																	.getString(
																			R.string.OKAnswer),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int id) {
																	dialog.cancel();
																	// Cleared so a later posted Runnable does not show
																	// this text again.
																	mStrMessage = null;
																}
															});
											try {
												alertDialogBuilder.show();
											} catch (Throwable e) {
												Log.e(TAG,
														"error show ClearCache result dialog.",
														e);
												Log.w(TAG,
														"unshowmsg:"
																+ mStrMessage);
											}
										}
										progDialog.dismiss();
									}
								};

								// Any exception from initExe replaces the message with the generic
								// failure text; the finally block always posts showAlertMsg, so
								// the progress dialog is always dismissed.
								new Thread() {
									@Override
									public void run() {
										try {
											// doInThread
											initExe.run();
										} catch (Exception e) {
											Log.e(TAG,
													"Failed to clear cache at initExe().",
													e);
											mStrMessage = getResources()
													.getString(
															R.string.init_failed);
										} finally {
											progressHandler.post(showAlertMsg);
										}
									}
								}.start();
							}
						};

						AlertDialog dlg = new AlertDialog.Builder(
								EnvironmentActivity.this)
								.setTitle(
										R.string.environment_settings_initialize_clear_cache_title)
								.setMessage(
										R.string.environment_settings_initialize_clear_cache_confirm)
								.setPositiveButton(R.string.OKAnswer,
										OklistenerClearCache)
								.setNegativeButton(R.string.CancelAnswer,
										dialogClickListener).create();
						// A failure to show the dialog is logged and the click still returns
						// false.
						try {
							dlg.show();
						} catch (Throwable e) {
							Log.e(TAG, "error show ClearCache dialog.", e);
						}
						return false;
					}

				});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// A missing comparison key makes the screen close itself right away; an unmatched key does
		// not.
		int chkRes = dataComparisonlib.chkdataComparisonKey(EnvironmentActivity.this);
		// 2: comparison key not found
		if (chkRes == Definition.ComparisonStatus.NOT_FOUND) {
			onBackPressed();
			Log.w(TAG,
					"ComparisonKey is not found. onBackPressed is done.");
		}
	}

	/**
	 * Reads every widget value, saves it to shared preferences through commit, then copies the
	 * same values and the user path onto the PreferenceInfo held by PreferenceAccessor.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// parseInt relies on the widgets only holding numeric text, which the list entries and the
		// checkPortNum gate provide.
		int nResponseWaitTime = Integer.parseInt(mResponseWaitTime.getValue());
		boolean bAutoUpdate = mAutoUpdate.isChecked();
		int nConnectPort = Integer.parseInt(mConnectPort.getText());
		int nReceivePort = Integer.parseInt(mReceivePort.getText());
		boolean bPdfOtherApplication = mPdfOtherApplication.isChecked();
		commit();
		PreferenceInfo preferenceInfo = PreferenceAccessor
				.getInstance(EnvironmentActivity.this).getInfo();
		preferenceInfo.setResponseWaitTime(nResponseWaitTime);
		preferenceInfo.setAutoUpdate(bAutoUpdate);
		preferenceInfo.setSendPort(nConnectPort);
		preferenceInfo.setRecvPort(nReceivePort);
		preferenceInfo.setPdfOtherApplication(bPdfOtherApplication);
		preferenceInfo.setStorageUserPath(mStorageUserPath);
	}

	/**
	 * onActivityResult runs before onResume, so the path read here from PreferenceInfo already
	 * includes a path just chosen in the picker.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mStorageUserPath = CommonUtil.getCorrectPath(
				PreferenceAccessor.getInstance(this).getInfo()
						.getStorageUserPath(), true);
		mDirecotry.setSummary(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + mStorageUserPath);
	}

	/**
	 * Writes the same keys that onCreate reads, except "is_external_storage" and
	 * "storage_current_path", which this screen never writes. If any parse fails, the Throwable is
	 * logged and nothing is committed because editor.commit is not reached.
	 */
	private void commit() {
		try {
			SharedPreferences pre = getSharedPreferences(
					"environment_setting", Context.MODE_PRIVATE);

			Editor editor = pre.edit();
			editor.putInt("response_waiting_time",
					Integer.parseInt(mResponseWaitTime.getValue()));
			editor.putBoolean("auto_update", mAutoUpdate.isChecked());
			editor.putInt("connect_port",
					Integer.parseInt(mConnectPort.getText()));
			editor.putInt("receive_port",
					Integer.parseInt(mReceivePort.getText()));
			editor.putBoolean("pdf_other_application",
					mPdfOtherApplication.isChecked());
			// Stored in the form getCorrectPath gives for false; readers pass true when they read
			// it back.
			editor.putString("storage_users_path",
					CommonUtil.getCorrectPath(mStorageUserPath, false));
			editor.commit();
		} catch (Throwable e) {
			Log.e(TAG, "Failed to save preference info.", e);
			e.printStackTrace();
		}
	}

	/**
	 * Repopulates every widget from PreferenceInfo rather than from shared preferences;
	 * reloadSettings and initSetting use it after a transfer or reset.
	 */
	private void getPreference() {
		PreferenceAccessor ac = PreferenceAccessor.getInstance(this);
		PreferenceInfo pref = ac.getInfo();
		// The stored option is reloaded too, so the next storage change is compared against the
		// option the transfer left behind.
		nSaveOption = pref.getSaveOption();
		mResponseWaitTime.setValue(Integer.toString(pref.getResponseWaitTime()));
		mResponseWaitTime.setSummary(mResponseWaitTime.getEntry());
		mAutoUpdate.setChecked(pref.getAutoUpdate());
		mConnectPort.setText(Integer.toString(pref.getSendPort()));
		mConnectPort.setSummary(Integer.toString(pref.getSendPort()));
		mReceivePort.setText(Integer.toString(pref.getRecvPort()));
		mReceivePort.setSummary(Integer.toString(pref.getRecvPort()));
		mstorageCurrentPath = pref.getStorageCurrentPath();
		mStorageUserPath = pref.getStorageUserPath();
		mSdCard.setValue(Integer.toString(pref.getSaveOption()));
		mSdCard.setSummary(mSdCard.getEntry());
		mDirecotry.setSummary(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ CommonUtil.getCorrectPath(mStorageUserPath, true));
		mPdfOtherApplication.setChecked(pref.getPdfOtherApplication());
	}

	/**
	 * Only delegates to the default behaviour; onStart and the up button both go through it.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The home (up) item acts like Back; other items go to the default handler.
	 */
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// up navigation
			onBackPressed();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Returns false for anything that does not parse or lies outside the range: "49152" and
	 * "65535" pass, while "65536" and an empty string fail; parse errors are logged.
	 */
	private boolean checkPortNum(String strPortNum) {
		boolean bRet = false;
		try {
			int nPortNum = Integer.parseInt(strPortNum);
			if ((MIN_PORT_NUM <= nPortNum) && (MAX_PORT_NUM >= nPortNum)) {
				bRet = true;
			}
		} catch (Throwable e) {
			Log.e(TAG, "string cannot be parsed as an integer value.", e);
		}
		return bRet;
	}

	/**
	 * The confirm text names the current option and the target through getSaveEntries; for target
	 * 2 that is the full path taken from PreferenceInfo.
	 */
	private void startTransfer(int index, final Activity activity) {
		isTransferSuccess = false;
		String msg = activity
				.getString(
						R.string.environment_settings_transfer_confirm,
						getSaveEntries(nSaveOption, activity),
						getSaveEntries(index, activity));

		OnClickListener startTransferListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				// 0: internal storage
				if (index != Definition.STORAGE_INTERNAL) {
					// Targets 1 and 2 both run the move with STORAGE_EXTERNAL; for option 2 the
					// chosen directory was stored as the user path in onActivityResult just
					// before.
					runMove(Definition.STORAGE_EXTERNAL, activity, Definition.TransferStatus.START);
				} else {
					// Moving back to internal storage checks the comparison key again at the
					// moment OK is pressed.
					switch (dataComparisonlib.chkdataComparisonKey(activity)) {
					case Definition.ComparisonStatus.MATCH:
						runMove(Definition.STORAGE_INTERNAL, activity, Definition.TransferStatus.START);
						break;
					case Definition.ComparisonStatus.UN_MATCH:
						dataComparisonlib
								.dataComparisonKeyError(
										activity,
										R.string.environment_settings_initialize_mode,
										R.string.msg_comparison_init_failed,
										activity, true);
						break;
					case Definition.ComparisonStatus.NOT_FOUND:
						dataComparisonlib
								.dataComparisonKeyError(
										activity,
										R.string.environment_settings_initialize_mode,
										R.string.msg_comparison_init_notfound,
										activity, false);
						break;
					default:
						break;
					}
				}
			}
		};
		OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// 2: specified directory
				if (index == Definition.STORAGE_EXTERNAL_CUSTOM) {
					// Undoes the path chosen in the picker by taking the parent of the current
					// storage path relative to the external root, e.g. root "/storage/emulated/0"
					// (19 chars) and current path "/storage/emulated/0/docs/data" give parent
					// "/storage/emulated/0/docs" and user path "/docs".
					PreferenceAccessor pa = PreferenceAccessor
							.getInstance(activity);
					// Store the previous path.
					mStorageUserPath = (new File(pa.getInfo()
							.getStorageCurrentPath())).getParent().substring(
							Environment.getExternalStorageDirectory()
									.getAbsolutePath().length());
					// Only the in-memory PreferenceInfo changes here; onPause later copies
					// mStorageUserPath onto it and commit writes it to shared preferences.
					pa.getInfo().setStorageUserPath(mStorageUserPath);
					mDirecotry.setSummary(Environment
							.getExternalStorageDirectory()
							+ CommonUtil.getCorrectPath(mStorageUserPath, true));
				}
			}
		};

		// Not cancelable, so the user must press OK or the neutral Cancel button.
		AlertDialog dlg = new AlertDialog.Builder(activity)
				.setTitle(R.string.environment_settings_saveoption_label)
				.setMessage(msg).setCancelable(false)
				.setPositiveButton(R.string.OKAnswer, startTransferListener)
				.setNeutralButton(R.string.CancelAnswer, cancelListener)
				.create();
		try {
			dlg.show();
		} catch (Throwable e) {
			Log.e(TAG, "error show startTransfer dialog.", e);
		}
	}

	/**
	 * Non-null exactly while a runMove worker is running; the worker clears it in its finally
	 * block, and getRunningDataMoveOnActivity and abortJoinAsyncDataMove test it.
	 */
	private static volatile Thread mThreadDataMove = null;

	/**
	 * index is the target storage option and intTransferStatus is START or RESTART, passed through
	 * to DataMove.transfer. A non-cancelable progress dialog is shown, the worker is started, and
	 * the worker posts showAlertMsg when it ends.
	 */
	public static void runMove(final int index, final Activity activity,
			final int intTransferStatus) {
		isTransferSuccess = false;
		mStrMessage = null;

		final DataMove dataMove = DataMove.getInstance(activity);
		final Resources resources = activity.getResources();

		final ProgressDialog progDialog = new ProgressDialog(activity);
		progDialog.setTitle(resources
				.getString(R.string.transfer_progerss));
		progDialog.setMessage(resources
				.getString(R.string.environment_settings_transfer_progress));
		// A null listener is given here because the button only exists after show(); the real
		// handler is attached to the button view below, which also keeps the dialog open when
		// Cancel is pressed.
		progDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
				resources.getString(R.string.CancelAnswer),
				(DialogInterface.OnClickListener) null);
		progDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progDialog.setIndeterminate(true);
		progDialog.setMax(1);
		progDialog.setCancelable(false);
		progDialog.setCanceledOnTouchOutside(false);
		progDialog.show();

		progDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel only raises the DataMove flag; the worker checks
						// getTransferCancel after transfer returns false.
						dataMove.setTransferCancel(true);
						progDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progDialog.setIndeterminate(true);

					}
				});

		// Built on the caller's thread, so the result Runnable runs there; runMove must be called
		// from a thread with a Looper, normally the UI thread.
		final Handler progressHandler = new Handler();
		final Runnable showAlertMsg = new Runnable() {

			@Override
			public void run() {

				// Only this screen refreshes its widgets; other activities that call runMove just
				// get the dialogs.
				if (activity.getClass() == EnvironmentActivity.class) {
					((EnvironmentActivity) activity).reloadSettings();
				}

				if (mStrMessage != null) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							activity);
					alertDialogBuilder
							.setMessage(mStrMessage)
							.setTitle(R.string.environment_settings_saveoption_label)
							.setCancelable(false)
							.setPositiveButton(
									resources.getString(R.string.OKAnswer),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											PreferenceAccessor pa = PreferenceAccessor
													.getInstance(activity);
											dialog.dismiss();
											mStrMessage = null;

											// A failed run whose stored status already reached
											// SETTINGS is treated as finished: status goes back to
											// NONE, is saved, and the success path below runs.
											if (!isTransferSuccess
													&& pa.getInfo()
															.getTransferStatus() >= Definition.ITransferStatus.SETTINGS) {
												// When remove is failed, the
												// transfer status is set to
												// complete..
												pa.getInfo()
														.setTransferStatus(Definition.ITransferStatus.NONE);
												pa.savePreferenceInfo();
												isTransferSuccess = true;
											}
											// On success each of the three databases is closed in
											// its own try, so one failure does not skip the
											// others, and then the cached accessor and FileManager
											// instances are dropped.
											if (isTransferSuccess) {

												// database of finalize
												// process
												try {
													StorageAccessor
															.getInstance(
																	activity)
															.closeDatabase();
												} catch (Throwable e) {
													mStrMessage = e
															.getStackTrace()
															.toString();
												}
												try {
													MemoAccessor
															.getInstance(
																	activity)
															.closeDatabase();
												} catch (Throwable e) {
													mStrMessage = e
															.getStackTrace()
															.toString();
												}
												try {
													CabinetAccessor
															.getInstance(
																	activity)
															.closeDatabase();
												} catch (Throwable e) {
													mStrMessage = e
															.getStackTrace()
															.toString();
												}
												StorageAccessor.clearInstance();
												MemoAccessor.clearInstance();
												CabinetAccessor.clearInstance();
												FileManager.clearInstance();

												// Unless the user cancelled, the cabinet tab of
												// MainActivity is opened, except when the caller
												// already is MainActivity.
												if (!dataMove
														.getTransferCancel()) {
													// call parent activity
													if (activity.getClass() != MainActivity.class) {
														MainActivity.open(
																activity,
																Definition.TAB_INDEX_CABINET);
													}
												}
											} else if (!dataMove
													.getTransferCancel()) {
												// A failure that was not a cancel offers a retry
												// only while the stored status is past NONE but
												// below SETTINGS.
												int status = pa.getInfo()
														.getTransferStatus();
												// Prompt the user for retry
												if ((status != Definition.ITransferStatus.NONE)
														&& (status < Definition.ITransferStatus.SETTINGS)) {
													restartTransfer(index,
															activity);
												}
											}
										}
									});
					try {
						alertDialogBuilder.show();
					} catch (Throwable e) {
						Log.e(TAG, "error show runMove result dialog.", e);
						Log.w(TAG, "unshowmsg:" + mStrMessage);
					}
				} else {
					// Data move was not aborted.
					if (!mAbortDataMove) {
						// The same retry rule applies when the worker left no message, e.g. after
						// a Raku2Exception with ACCESS_NOAUTHORITY_ERROR or EXCEEDED_MAX_SIZE.
						PreferenceAccessor pa = PreferenceAccessor
								.getInstance(activity);
						int status = pa.getInfo().getTransferStatus();
						// Prompt the user for retry
						if ((status != Definition.ITransferStatus.NONE)
								&& (status < Definition.ITransferStatus.SETTINGS)) {
							restartTransfer(index, activity);
						}
					}
				}

				// The progress dialog is dismissed after the result handling; its cancel listener
				// is cleared first, and a dismiss failure is only logged.
				if (progDialog != null) {
					progDialog.setOnCancelListener(null);
					try {
						progDialog.dismiss();
					} catch (Throwable e) {
						Log.e(TAG, "error dismiss prog dialog.", e);
					}
				}
			}
		};

		// Reset before the worker starts so an earlier abort does not suppress this run's failure
		// handling.
		mAbortDataMove = false;
		mThreadDataMove = new Thread() {
			@Override
			public void run() {
				try {
					PreferenceAccessor pa = PreferenceAccessor
							.getInstance(activity);
					// On a first run the START status and target option are saved before the
					// transfer, so an interrupted run can later be resumed; a RESTART run finds a
					// non-NONE status and keeps the saved target.
					if (pa.getInfo().getTransferStatus() == Definition.ITransferStatus.NONE) {
						// When operated the first time.
						pa.getInfo().setTransferStatus(Definition.ITransferStatus.START);
						pa.getInfo().setSaveOptionNext(index);
						pa.savePreferenceInfo();
					}

					// The cancel flag is cleared on success so the result handler goes on to open
					// MainActivity.
					if (dataMove.transfer(activity, intTransferStatus,
							progDialog)) { // Transfer
						mStrMessage = resources
								.getString(R.string.msg_transfer_complete);
						dataMove.setTransferCancel(false);
						isTransferSuccess = true;
					} else {
						if (!mAbortDataMove) {
							if (dataMove.getTransferCancel()) {
								// After a user cancel with a transfer under way, DataMove.restore
								// rolls back and the message reports whether that worked; the
								// status is reset to NONE either way.
								if (pa.getInfo().getTransferStatus() != Definition.ITransferStatus.NONE) {
									dataMove.setActivity(activity);
									isTransferSuccess = dataMove.restore();
									int msgId = R.string.msg_restart_delete_failed;
									if (isTransferSuccess) {
										msgId = R.string.msg_transfer_delete;
									}
									mStrMessage = resources.getString(msgId);
									pa.getInfo()
											.setTransferStatus(Definition.ITransferStatus.NONE);
								}
								// preserve appropriate path storage
								if (pa.getInfo().getSaveOption() != Definition.STORAGE_INTERNAL
										&& pa.getInfo().getSaveOption() == pa
												.getInfo()
												.getSaveOptionNext()) {
									// Same path recovery as the cancel listener in startTransfer:
									// the user path becomes the current path's parent with the
									// external root prefix removed.
									String uPath = ((new File(pa.getInfo()
											.getStorageCurrentPath()))
											.getParent());
									String aPath = Environment
											.getExternalStorageDirectory()
											.getAbsolutePath();
									mStorageUserPath = uPath.substring(aPath
											.length());
									pa.getInfo().setStorageUserPath(
											mStorageUserPath);
								} else {
									// Otherwise the pending target is set back to the current
									// option, so no transfer stays queued.
									pa.getInfo()
											.setSaveOptionNext(
													pa.getInfo()
															.getSaveOption());
								}
								pa.savePreferenceInfo();
							}
						}
					}
				} catch (Raku2Exception e) {
					// These two error codes leave mStrMessage null, so the result Runnable takes
					// the no-message branch and may offer a retry; other codes show the generic
					// failure text.
					switch (e.getErrorCode()) {
					case ACCESS_NOAUTHORITY_ERROR:
					case EXCEEDED_MAX_SIZE:
						break;
					default:
						mStrMessage = resources
								.getString(R.string.msg_transfer_failed);
						break;
					}
				} finally {
					// doInThread
					progressHandler.post(showAlertMsg);
					mThreadDataMove = null;
				}
			}
		};
		mThreadDataMove.start();
	}

	/**
	 * Returns the activity held by DataMove only while a worker is running, otherwise null.
	 */
	public static Activity getRunningDataMoveOnActivity(Activity activity) {
		Activity act = null;
		if (mThreadDataMove != null) {
			DataMove dataMove = DataMove.getInstance(activity);
			act = dataMove.getActivity();
		}
		return act;
	}

	/**
	 * Raises both the abort and the cancel flags and waits up to timeMilis for the worker (join
	 * with 0 waits until it ends); an interrupt ends the wait early. Returns true when no worker
	 * is running afterwards, and also when none was running at the start.
	 */
	public static Boolean abortJoinAsyncDataMove(Activity activity,
			long timeMilis) {
		Thread thread = mThreadDataMove;
		if (thread != null) {
			DataMove dataMove = DataMove.getInstance(activity);
			mAbortDataMove = true;
			dataMove.setTransferCancel(true);
			try {
				thread.join(timeMilis);
			} catch (InterruptedException e) {
			}
		}
		return (mThreadDataMove == null) ? true : false;
	}

	/**
	 * Rolls back on a worker thread without a progress dialog, then posts a Runnable that
	 * refreshes this screen if it is the caller and shows the result.
	 */
	public static void restoreTransfer(final Activity activity) {
		isTransferSuccess = false;
		mStrMessage = null;

		// Created on the caller's thread, which must have a Looper for the posted result to run.
		final Handler progressHandler = new Handler();
		final Runnable showAlertMsg = new Runnable() {
			@Override
			public void run() {

				if (activity.getClass() == EnvironmentActivity.class) {
					((EnvironmentActivity) activity).reloadSettings();
				}

				if (mStrMessage != null) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							activity);
					alertDialogBuilder
							.setMessage(mStrMessage)
							.setTitle(R.string.transfer_progerss)
							.setCancelable(false)
							.setPositiveButton(
									activity.getResources().getString(
											R.string.OKAnswer),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.cancel();
											mStrMessage = null;
										}
									});
					try {
						alertDialogBuilder.show();
					} catch (Throwable e) {
						Log.e(TAG, "error show restoreTransfer result dialog.",
								e);
						Log.w(TAG, "unshowmsg:" + mStrMessage);
					}
				}
			}
		};

		// for doInThread
		final Runnable restoreExe = new Runnable() {
			@Override
			public void run() {
				int msgId;
				// The activity is handed to DataMove before restore, as in the cancel path of
				// runMove.
				DataMove.getInstance(activity).setActivity(activity);
				isTransferSuccess = DataMove.getInstance(activity).restore();
				msgId = R.string.msg_restart_delete_failed;
				if (isTransferSuccess) {
					msgId = R.string.msg_transfer_delete;
				}
				mStrMessage = activity.getResources().getString(msgId);
				PreferenceAccessor pa = PreferenceAccessor
						.getInstance(activity);
				// Reset to NONE whether or not restore succeeded, so no resume is offered
				// afterwards.
				pa.getInfo().setTransferStatus(Definition.ITransferStatus.NONE);
				// preserve appropriate path storage
				if (pa.getInfo().getSaveOption() != Definition.STORAGE_INTERNAL
						&& pa.getInfo().getSaveOption() == pa.getInfo()
								.getSaveOptionNext()) {
					String uPath = ((new File(pa.getInfo()
							.getStorageCurrentPath())).getParent());
					String aPath = Environment.getExternalStorageDirectory()
							.getAbsolutePath();
					mStorageUserPath = uPath.substring(aPath.length());
					pa.getInfo().setStorageUserPath(mStorageUserPath);
				} else {
					// Clears any pending target by setting it back to the current option.
					pa.getInfo().setSaveOptionNext(pa.getInfo().getSaveOption());
				}
				pa.savePreferenceInfo();
			}
		};

		// Any exception from restoreExe turns into the delete-failed message, and the result is
		// always posted.
		new Thread() {
			@Override
			public void run() {
				try {
					restoreExe.run();
				} catch (Exception e) {
					mStrMessage = activity
							.getResources()
							.getString(R.string.msg_restart_delete_failed);
				} finally {
					progressHandler.post(showAlertMsg);
				}
			}
		}.start();
	}

	/**
	 * Asks whether to resume the interrupted transfer toward index; OK and Cancel are the only
	 * ways to close the dialog.
	 */
	public static void restartTransfer(final int index, final Activity activity) {
		OnClickListener restartRrongLocalDataListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				// Runs the move again with RESTART, so runMove keeps the saved transfer status
				// instead of starting over.
				runMove(index, activity, Definition.TransferStatus.RESTART);
			}
		};
		OnClickListener cancelRestartDeleletLocalDataLisnter = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Declining the retry rolls back through restoreTransfer.
				restoreTransfer(activity);
			}
		};

		AlertDialog dlg = new AlertDialog.Builder(activity)
				.setTitle(R.string.environment_settings_saveoption_label)
				.setMessage(activity.getString(R.string.msg_transfer_restart))
				.setCancelable(false)
				.setPositiveButton(R.string.OKAnswer,
						restartRrongLocalDataListener)
				.setNegativeButton(R.string.CancelAnswer,
						cancelRestartDeleletLocalDataLisnter).create();
		try {
			dlg.show();
		} catch (Throwable e) {
			Log.e(TAG, "error show restartTransfer dialog.", e);
		}
	}

	/**
	 * Unlike reloadSettings, it first calls PreferenceAccessor.clearPreferenceInfo, then
	 * repopulates the widgets.
	 */
	public void initSetting() {
		PreferenceAccessor.clearPreferenceInfo();
		getPreference();
	}

	/**
	 * Called from the posted result Runnables when this screen started the transfer or restore.
	 */
	public void reloadSettings() {
		getPreference();
	}

	/**
	 * Options 0 and 1 take the list label at that position, which requires mSdCard to be set;
	 * option 2 gives the external root plus the normalized user path; any other value gives an
	 * empty string.
	 */
	public static CharSequence getSaveEntries(int index, Activity activity) {
		CharSequence strEntries = "";
		switch (index) {
		case Definition.STORAGE_INTERNAL:
			strEntries = mSdCard.getEntries()[index];
			break;
		case Definition.STORAGE_EXTERNAL:
			strEntries = mSdCard.getEntries()[index];
			break;
		case Definition.STORAGE_EXTERNAL_CUSTOM:
			PreferenceAccessor pre = PreferenceAccessor.getInstance(activity);
			strEntries = Environment.getExternalStorageDirectory()
					+ CommonUtil.getCorrectPath(pre.getInfo()
							.getStorageUserPath(), true);
			break;
		default:
			break;
		}
		return strEntries;
	}

	/**
	 * Handles the path picker's result for request code 0, reading the chosen path from the
	 * "SAVE_PATH" extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 0) {
			Bundle extras = data.getExtras();
			PreferenceInfo path = PreferenceAccessor.getInstance(this)
					.getInfo();
			// 1: external storage
			if (nSaveOption == Definition.STORAGE_EXTERNAL) {
				// Only when the current option is external does a chosen path start a transfer to
				// option 2, and only after the comparison key matches.
				isTransferSuccess = false;
				switch (dataComparisonlib.chkdataComparisonKey(this)) {
				case Definition.ComparisonStatus.MATCH:
					mStorageUserPath = extras.getString("SAVE_PATH");
					path.setStorageUserPath(extras
							.getString("SAVE_PATH"));
					mDirecotry.setSummary(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ CommonUtil.getCorrectPath(mStorageUserPath, true));
					mintSaveOptionIdx = Definition.STORAGE_EXTERNAL_CUSTOM;
					startTransfer(mintSaveOptionIdx, this);
					break;
				case Definition.ComparisonStatus.UN_MATCH:
					dataComparisonlib
							.dataComparisonKeyError(
									this,
									R.string.environment_settings_initialize_mode,
									R.string.msg_comparison_init_failed, this,
									true);
					break;
				case Definition.ComparisonStatus.NOT_FOUND:
					dataComparisonlib
							.dataComparisonKeyError(
									this,
									R.string.environment_settings_initialize_mode,
									R.string.msg_comparison_init_notfound, this,
									false);
					break;
				default:
					break;
				}
			} else {
				// For the internal or custom option, the path is only recorded, and the summary
				// shows it without the external root prefix that other updates add.
				mStorageUserPath = extras.getString("SAVE_PATH");
				path.setStorageUserPath(mStorageUserPath);
				mDirecotry.setSummary(mStorageUserPath);
			}
		}
		// Passes every result on to the default handler, including results this method did not act
		// on.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
