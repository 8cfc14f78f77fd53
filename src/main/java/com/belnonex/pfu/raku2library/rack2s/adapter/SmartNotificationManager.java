/*
 * Drives the notifications a Service shows while it saves a batch of memos. start() draws a new
 * notification id and sends the first notification through startForeground. process() and
 * success() then update that same ongoing notification. cancel() and finish() leave the foreground
 * state, remove the notification and post a dismissible summary of successes against the total.
 * unsupport() and error() each post a separate notification under its own id. Every notify call
 * reads the shared isOnGoing flag, so the code sets it just before each post.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.belnonex.pfu.raku2library.rack2s.activity.MainActivity;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class SmartNotificationManager {

    /**
     * Used to post and cancel every notification this class builds, except the one post that goes
     * through startForeground.
     */
    private NotificationManager manager;
    private Service mContext;
    private final String mTitle;

    public static final int NOTIFY_ID_IDLE = -1;

    /**
     * Id of the batch notification; reset() puts it back to NOTIFY_ID_IDLE.
     */
    private int mIdMain = NOTIFY_ID_IDLE;
    private int mMax;
    private int mProgress;
    private boolean isOnGoing;
    /**
     * One-shot flag: set by start() and cleared by the first notify that consumes it.
     */
    private boolean mIsForeground;

    /**
     * Newest-first name lists (each add goes to index 0), counted by getCreateMemoInfos for the
     * summary.
     */
    private List<String> mSuccess = new ArrayList<String>();
    private List<String> mUnSupport = new ArrayList<String>();
    private List<String> mException = new ArrayList<String>();

    public SmartNotificationManager(Service context) {
        mContext = context;
        manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        mTitle = getString(R.string.NewMemo);
    }

    public void start(int max) {
        reset();
        mMax = max;
        // reset() has just set mIdMain to NOTIFY_ID_IDLE, so every start() draws a fresh id from
        // the current time's hash code.
        if (mIdMain == NOTIFY_ID_IDLE) {
            mIdMain = new Date().hashCode();
        }
        setOngoing(true);
        // the next notification is posted through startForeground
        mIsForeground = true;
        notify(mIdMain, R.string.NewMemo, R.string.SaveMemoDataMsg);
    }

    public void cancel(String title, String detail) {
        cancelOngoing(mIdMain);
        // The summary text is built before reset() because reset() clears the lists it counts.
        // Since reset() also clears mIdMain, the summary is posted under NOTIFY_ID_IDLE.
        String text = getCreateMemoInfos(detail);
        reset();
        setOngoing(false);
        notify(mIdMain, mTitle, text);
    }

    public void cancel(int pTitle, int pText) {
        cancel(getString(pTitle), getString(pText));
    }

    public void finish() {
        cancelOngoing(mIdMain);

        // With no successes, the ongoing notification is only removed; no summary is posted and no
        // reset() happens.
        if (mSuccess != null && mSuccess.size() > 0) {
            String text = getCreateMemoInfos("");

            reset();
            setOngoing(false);
            notify(mIdMain, mTitle, text);
        }
    }

    public void process(String filename) {
        // The count stops at mMax and stays 0 when mMax is 0. With max 3, four calls show 1/3,
        // 2/3, 3/3, 3/3.
        if (mMax != 0 && mProgress < mMax) {
            mProgress++;
        }
        String text = String.format(getString(R.string.memo_share_loading), mProgress, mMax);
        setOngoing(true);
        notify(mIdMain, filename, text, mMax, mProgress, toArray(mSuccess));
    }

    public void success(String filename) {
        mSuccess.add(0, filename);
        setOngoing(true);
        notify(mIdMain, mTitle, getString(R.string.SaveMemoDataSuccessMsg), toArray(mSuccess));
    }

    public void unsupport(List<String> filename) {
        for (String f : filename) {
            unsupport(f);
        }
    }

    public void unsupport(String filename) {
        // Each unsupported file gets its own time-derived id, so it does not replace the batch
        // notification. Clearing isOnGoing makes it dismissible.
        int unsupportId = new Date().hashCode();
        mUnSupport.add(0, filename);
        setOngoing(false);
        String text = getString(R.string.memo_share_err_unsupport);
        notify(unsupportId, filename, text, filename);
    }

    public void error(String filename, String message) {
        // TODO 動きとしてはとりあえずunsupportと同様
        int errorId = new Date().hashCode();
        mException.add(0, filename);
        setOngoing(false);
        notify(errorId, filename, message, filename);
    }

    private void cancelOngoing(int id) {
        // Passing false ends foreground state without removing the notification; the cancel on the
        // next line then removes it by id.
        mContext.stopForeground(false);
        manager.cancel(id);
    }

    public void reset() {
        mIdMain = NOTIFY_ID_IDLE;
        mMax = 0;
        mProgress = 0;
        mSuccess.clear();
        mUnSupport.clear();
        mException.clear();
    }

    private String getCreateMemoInfos(String detail) {
        // TODO 詳細ってなに？
        int succes = mSuccess.size();
        int total = succes + mUnSupport.size() + mException.size();
        return String.format(getString(R.string.memo_share_finish), succes, total);
    }

    public void setOngoing(boolean isOnGoing) {
        this.isOnGoing = isOnGoing;
    }

    public void notify(int pId, int pTitle, int pText, int max, int process,
            String... detailTitles) {
        notify(pId, getString(pTitle), getString(pText), max, process, detailTitles);
    }

    public void notify(int pId, int pTitle, int pText, String... detailTitles) {
        notify(pId, pTitle, pText, 0, 0, detailTitles);
    }

    public void notify(int pId, String pTitle, String pText, String... detailTitles) {
        notify(pId, pTitle, pText, 0, 0, detailTitles);
    }

    public void notify(int pId, String pTitle, String pText, int max, int process,
            String... detailTitles) {
        NotificationCompat.Builder builder = create(pTitle, pText, R.drawable.ic_launcher, R.drawable.ic_launcher);

        // Ongoing notifications stay until code removes them, while finished ones clear when
        // tapped. The progress bar is indeterminate while ongoing. A call with max 0 and isOnGoing
        // false shows no bar.
        builder.setAutoCancel(!isOnGoing);
        builder.setOngoing(isOnGoing);
        builder.setTicker(pText);
        builder.setProgress(max, process, isOnGoing);

        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("CurrentTabIndex", Definition.TAB_INDEX_MEMO);
        // Request code 0 and no flags, so every notification opens MainActivity on the
        // TAB_INDEX_MEMO tab through the same PendingIntent.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        builder.setContentIntent(pIntent);

        Notification notice = builder.build();

        // Only the first post after start() promotes the service to the foreground; later posts go
        // through the NotificationManager.
        if (mIsForeground) {
            mContext.startForeground(pId, notice);
            mIsForeground = false;
        } else {
            manager.notify(pId, notice);
        }
    }

    private NotificationCompat.Builder create(String pTitle, String pText, int smallIcon, int largeIcon) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

        builder.setSmallIcon(smallIcon);

        builder.setContentTitle(pTitle);
        builder.setContentText(pText);

        return builder;
    }

    private String getString(int pId) {
        return mContext.getResources().getString(pId);
    }

    public static String[] toArray(List<String> fileNameList) {
        // The array is presized to the list, so toArray fills it in place and returns it.
        String[] arr = new String[fileNameList.size()];
        return fileNameList.toArray(arr);
    }
}
