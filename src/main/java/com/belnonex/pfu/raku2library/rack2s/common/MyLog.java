/*
 * Appends timestamped, tab-separated lines to an app-private log file while external storage is
 * mounted and the log_mode preference is on. All state is static, and setContext must run first
 * because isLogging, getLogDir and initLogFile all read mContext. Each e overload builds its text,
 * stamps the shared time field and hands off to writeToSdcard. That method starts a missing file
 * with a device and version header and recreates the file when it grows too large. copyToLogFile
 * exports the current log to another directory.
 */
package com.belnonex.pfu.raku2library.rack2s.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition;
import com.belnonex.pfu.raku2library.rack2s.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logger class. Writes log information to the local file.
 * 
 */
public final class MyLog {

    private final static boolean ISDEBUG = false;

    /**
     * Lazily created by getInstance; every other member is static, so this instance carries no
     * state.
     */
    private static MyLog instance = null;

    /**
     * Last formatted timestamp, shared by the e overloads under the class lock. If formatting
     * fails, the previous value is written again, or null on the first call.
     */
    private static String time = null;

    /**
     * Used to find the log path, read preferences and load the header strings. It is set by
     * setContext and swapped only for the duration of copyToLogFile.
     */
    private static Context mContext = null;

    private MyLog() {}

    public static MyLog getInstance() {
        if (instance == null)
            instance = new MyLog();
        return instance;
    }

    /**
     * Keeps only the first non-null context, and later calls are ignored. This fixes the log
     * location to that context's files directory.
     */
    public static void setContext(Context context) {
        if (mContext == null) {
            mContext = context;
        }
    }

    /**
     * Does nothing while logging is off. Otherwise it writes one line with the current time and
     * Binder.getCallingPid, which gives the caller's pid during an incoming binder call and this
     * process's pid otherwise.
     */
    public static synchronized void e(String TAG, String text) {
        if (!isLogging())
            return;

        try {
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                    .format(new Date());
        } catch (Throwable ae) {
            Log.i("debug", "Failed to get the fomat time");
        }
        writeToSdcard(time, android.os.Binder.getCallingPid(), TAG, text);
    }

    /**
     * Appends t.toString() after a newline; a null t writes the text alone. The nested e call
     * re-enters the same class lock, which Java permits.
     */
    public static synchronized void e(String TAG, String text, Throwable t) {
        if (!isLogging())
            return;

        if (t == null) {
            e(TAG, text);
        } else {
            e(TAG, text + "\n" + t.toString());
        }
    }

    /**
     * Behaves like e(TAG, text), except the text comes from String.format through format(). A bad
     * pattern still logs the raw pattern.
     */
    public static synchronized void e(String TAG, String format,
            Object... args) {
        if (!isLogging())
            return;

        try {
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                    .format(new Date());
        } catch (Throwable ae) {
            Log.i("debug", "Failed to get the fomat time");
        }
        writeToSdcard(time, android.os.Binder.getCallingPid(), TAG, format,
                args);
    }

    public static synchronized void performanceStart(String className,
            String methodName, String info) {
    }

    public static synchronized void performanceEnd(String className,
            String methodName, String info) {
    }

    /**
     * Points mContext at the given context only while locating the log and copying it to
     * destDir/rk_Log.txt. The finally block restores the previous context even when the copy
     * throws.
     */
    public static void copyToLogFile(Context context, File destDir)
            throws IOException {
        Context _sav = mContext;
        mContext = context;
        try {
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            String destName = destDir.getPath() + "/rk_Log.txt";
            FileUtil.copy(getLogDir(), destName);
        } finally {
            mContext = _sav;
        }
    }

    private static void writeToSdcard(String time, int pid, String TAG,
            String format, Object... args) {
        String text = format(format, args);
        writeToSdcard(time, pid, TAG, text);
    }

    /**
     * Each call opens the file in append mode and writes time, pid, TAG and text separated by tabs
     * and ending in CRLF. It then flushes and closes the file; failures are reported only to
     * logcat.
     */
    private static void writeToSdcard(String time, int pid, String TAG,
            String text) {
        // Once the file reaches MAX_LOGFILE_SIZE (102400 bytes), it is deleted and recreated with a
        // fresh header. This keeps the log near that size.
        File file = new File(getLogDir());
        // A missing file gets the header before its first line.
        if (!file.exists()) {
            initLogFile();
        } else if (file.length() >= Definition.MAX_LOGFILE_SIZE) {
            try {
                file.delete();
                initLogFile();
            } catch (Throwable e) {
                Log.i("debug", "Failed to delete the log file which size beyond 1M");
            }
        }
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file, true));
            writer.write(new StringBuffer().append(time).append("\t")
                    .append(pid).append("\t").append(TAG).append("\t")
                    .append(text).append("\r\n").toString());
            writer.flush();
        } catch (Throwable e) {
            Log.i("debug", "Failed to write to sdCard");
        } finally {
            try {
                writer.close();
            } catch (Throwable e) {
                Log.i("debug", "Failed to close the stream");
            }
        }
    }

    /**
     * Writes the header: device model, manufacturer, OS release, app version and build version,
     * each with a localized label, then a line break. Because the file is opened in append mode,
     * callers run this only on a missing or just-deleted file.
     */
    private static void initLogFile() {
        BufferedWriter writer = null;
        try {
            try {
                File file = new File(getLogDir());
                writer = new BufferedWriter(new FileWriter(file, true));
                writer.write(new StringBuffer()
                        .append(mContext.getResources().getString(
                                R.string.environment_setting_sendlog_model))
                        .append(" : ").append(android.os.Build.MODEL)
                        .append("\n")
                        .append(mContext.getResources().getString(
                                R.string.environment_setting_sendlog_brand))
                        .append(" : ").append(android.os.Build.MANUFACTURER)
                        .append("\n")
                        .append(mContext.getResources().getString(
                                R.string.environment_setting_sendlog_OS_version))
                        .append(" : ")
                        .append(android.os.Build.VERSION.RELEASE)
                        .append("\n")
                        .append(mContext.getResources().getString(
                                R.string.environment_setting_sendlog_app_version))
                        .append(" : ")
                        .append(mContext.getResources().getString(R.string.version))
                        .append("\n")
                        .append(mContext.getResources().getString(
                                R.string.build_version_name))
                        .append(" : ")
                        .append(mContext.getResources().getString(R.string.build_version))
                        .toString());
                writer.newLine();
            } catch (Exception e) {
                Log.i("debug", "Failed to write.");
            }
        } catch (Throwable e) {
            throw e;
        } finally {
            try {
                writer.flush();
                writer.close();
            } catch (Throwable e1) {
                Log.i("debug", "Failed to close the stream");
            }
        }
    }

    /**
     * Example: ("%d items", 3) yields "3 items". ("%d", "x") throws
     * IllegalFormatConversionException, and the raw "%d" is returned instead. A null format yields
     * empty text.
     */
    private static String format(String format, Object... args) {
        String text;
        try {
            text = String.format((format == null) ? "" : format, args);
        } catch (RuntimeException e) {
            Log.i("debug", String.format("format error. reason=%s, format=%s",
                    e.getMessage(), format));
            text = format;
        }
        return text;
    }

    /**
     * Returns the log file path, not a directory: for a files directory /x/files it is
     * /x/files/Documents/Caches/rk_Log.txt. Each call also creates the Caches directory if it is
     * missing.
     */
    private static String getLogDir() {
        File parent = new File(
                mContext.getFilesDir().getParent() + "/files/Documents/Caches");
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return parent.getPath() + "/rk_Log.txt";
    }

    /**
     * Checked on every e call, so changing log_mode takes effect on the next line. It returns
     * false whenever external storage is not mounted, whatever the preference says.
     */
    private static boolean isLogging() {
        boolean result = false;
        String sdStatus = android.os.Environment.getExternalStorageState();
        if (sdStatus.equals(android.os.Environment.MEDIA_MOUNTED)) {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            // log_mode 1 means logging is on
            result = (pref.getInt("log_mode", Definition.DEFAULT_LOG_MODE) == Definition.LOG_MODE_ON);
        }
        return result;
    }

}
