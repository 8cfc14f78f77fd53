/*
 * Keeps one key in two places, the app preferences and a hidden .comparison_key file in the
 * external storage folder, so a later check can tell whether they still agree.
 * createdataComparisonKey builds the key from the Wi-Fi MAC address and the current time. It
 * writes the key to the file through a temporary copy, then stores the same key in preferences, or
 * null if the write failed. chkdataComparisonKey reads the file back, compares it with the stored
 * value, and turns read failures into a status through getErrCode. Both do nothing when the save
 * option is internal storage. accNoauthorityError shows a dialog whose OK button closes the
 * database accessors, clears cached instances and sends the task to the background.
 */
package com.belnonex.pfu.raku2library.rack2s.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.belnonex.pfu.raku2library.rack2s.accessor.CabinetAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.MemoAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.StorageAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.file.FileManager;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.bean.PreferenceInfo;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;
import com.belnonex.pfu.raku2library.rack2s.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * ComparisonKey実行ライブラリ関連
 *
 */
public final class dataComparisonlib {
    /** TAG */
    static final String TAG = "dataComparisonlib";


    /**
     * The class is final and has only static methods, so this private constructor keeps it from
     * ever being instantiated.
     */
    private dataComparisonlib(){}
    /**
     * ComparisonKey文字列作成
     *
     * @param ctx Context
     * @return ComparisonKey文字列
     */
    private static String getdataComparisonKeyValue(Context ctx) {
        //WifiManager取得
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        //MACアドレスと現時刻をmd5に渡しComparisonKeyとする。
        String strdataComparisonKey = (wifi.getConnectionInfo().getMacAddress()) + (new Date().getTime());
        // Appending the time in milliseconds gives calls made in different milliseconds different
        // inputs, so a new key differs from the previous one on the same device; CommonUtil.md5
        // turns that input into the key string.
        return CommonUtil.md5(strdataComparisonKey);
    }

    /**
     * ComparisonKey文字列ファイル書き込み
     * @param ctx Context
     * @param strdataComparisonKey ComparisonKey文字列
     * @throws Raku2Exception    ファイル書き込みが失敗した場合
     */
    private static void writeComparisonKeyFile(Context ctx, String strdataComparisonKey) throws Raku2Exception {
        String fileName;
        try {
            //(1)ストレージパス取得
            PreferenceInfo pi = PreferenceAccessor.getInstance(ctx).getInfo();
            // The path is the storage current path plus the folder name plus "/.comparison_key",
            // the same path readComparisonKeyValue builds; the two must stay in step or the check
            // never finds the file.
            fileName = pi.getStorageCurrentPath() + CommonUtil.makeFolderName(ctx, "") + "/" + ".comparison_key";
            //(2)String文字列のbyte数配列に取込
            byte readComparisonKeyData[];
            readComparisonKeyData = strdataComparisonKey.getBytes();
            //(3 //ComparisonKeyを一時的に別名でファイルに出力
            //-出力ストリームを生成
            FileOutputStream fos = new FileOutputStream(new File(fileName + "_"));
            // The key goes to "name_" first and is moved over the real name only after the write
            // and close succeed, so an exception here skips the move and leaves the existing key
            // file untouched.
            try {
                //-ファイルにレコード字列を出力
                fos.write(readComparisonKeyData);
            } finally {
                //-出力ストリームを閉じる
                fos.close();
            }
            //(4)ComparisonKey一時ファイルをComparisonKeyファイルに置換
            FileUtil.move(fileName+"_", fileName);
        } catch (IOException e) {
            Log.e(TAG, "ComparisonFile Write Error.", e);
            e.printStackTrace();
            // Any IOException from opening, writing, closing or moving is logged and rethrown as
            // FILE_WRITE_ERROR, which createdataComparisonKey treats as a failed write.
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.FILE_WRITE_ERROR);
        }
    }

    /**
     * ComparisonKey文字列ファイル読み込み
     *
     * @param ctx Context
     * @return ComparisonKey文字列
     * @throws com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception    ファイル読み込みが失敗した場合
     */
    private static String readComparisonKeyValue(Context ctx) throws Raku2Exception {
        String strdataComparisonKeyResult;
        // With this fixed 256-byte buffer at most 256 bytes are read, and bytes the file does not
        // fill stay zero.
        byte readComparisonKeyData[] = new byte[256];
        //(1)ストレージパス取得
		PreferenceInfo pi = PreferenceAccessor.getInstance(ctx).getInfo();
        File fi = new File(pi.getStorageCurrentPath() + CommonUtil.makeFolderName(ctx, "") + "/", ".comparison_key");
        //(2)ストレージ存在チェック
        try {
            // The Raku2Exception thrown here is caught by the handler just below and rethrown with
            // the same ACCESS_NOAUTHORITY_ERROR code; that handler also covers any exception
            // raised by the exists check itself.
            if (!new File(pi.getStorageCurrentPath()).exists()) {
                throw new Raku2Exception(Raku2Exception.Raku2Error.ACCESS_NOAUTHORITY_ERROR);
            }
        } catch (Exception e) {
            Log.e(TAG, "Save Path NotFound Error.", e);
            e.printStackTrace();
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.ACCESS_NOAUTHORITY_ERROR);
        }
        //(3)ComparisonKeyを文字列で読み込む
        try {
            //-入力ストリームを生成
            FileInputStream fis = new FileInputStream(fi);
            try {
                //-fis.read()でファイルを読み込んで、readComparisonKeyDataに設定(バイト数の配列で文字列を読み込む）
                fis.read(readComparisonKeyData);
                //-string文字列に設定
                strdataComparisonKeyResult = new String(readComparisonKeyData, "UTF-8");
                // trim strips the unfilled zero bytes, which decode to U+0000, as well as any
                // surrounding spaces or newline, leaving only the key text.
                strdataComparisonKeyResult = strdataComparisonKeyResult.trim();
            } finally {
                //-入力ストリームを閉じる
                fis.close();
            }
        } catch (FileNotFoundException e) {
            // A missing file and a read failure get different codes here, but getErrCode maps both
            // to NOT_FOUND.
            Log.e(TAG, "ComparisonFile NotFound Error.", e);
            e.printStackTrace();
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.FILE_NOT_FOUND);
        } catch (IOException e) {
            Log.e(TAG, "ComparisonFile Read Error.", e);
            e.printStackTrace();
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.FILE_READ_ERROR);
        }
        return strdataComparisonKeyResult;
    }

    /**
     * ComparisonKey エラーダイアログ表示
     *
     * @param ctx            Context
     * @param idTitle        タイトル
     * @param idMessage      メッセージ
     * @param activity       Activity
     * @param blnDeleteFlg   未使用
     */
    public static void dataComparisonKeyError(final Context ctx, final int idTitle, final int idMessage,
                                              final Activity activity, Boolean blnDeleteFlg) {

        // The dialog reports its OK press through a one-element array, and this entry point
        // supplies a fresh one.
        final int[] msgbtn = new int[1];

        accNoauthorityError(ctx,idTitle,idMessage,activity,blnDeleteFlg,msgbtn);

    }
    /**
         * ComparisonKey エラーダイアログ(アクセス権限エラー）表示
         *
         * @param ctx            Context
         * @param idTitle        タイトル
         * @param idMessage      メッセージ
         * @param activity       Activity
         * @param blnDeleteFlg   未使用
         */
        public static void accNoauthorityError(final Context ctx, final int idTitle, final int idMessage,
                                             final Activity activity, Boolean blnDeleteFlg,final int [] msgbtn) {
            String strMessage;

            // Only these two messages take a format argument, so the storage folder path is
            // inserted into them; every other message is used as is.
            if (idMessage == R.string.msg_comparison_init_failed || idMessage == R.string.msg_comparison_init_notfound) {
                //メッセージ変換
                PreferenceInfo pi = PreferenceAccessor.getInstance(ctx).getInfo();
                String dicName = pi.getStorageCurrentPath() + CommonUtil.makeFolderName(ctx, "") + "/";
                //-メッセージ表示
                strMessage = ctx.getResources().getString(idMessage, dicName);
            } else {
                strMessage = ctx.getResources().getString(idMessage);
            }
                // Because the dialog cannot be cancelled, OK is the only way to dismiss it, and OK
                // always runs the shutdown below.
                AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                alert.setMessage(strMessage).setCancelable(false).setPositiveButton(
                        R.string.OKAnswer, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        // Setting msgbtn[0] to 2 and then calling notifyAll while holding the
                        // array's lock lets any thread waiting on msgbtn wake and read the button;
                        // notifyAll outside the lock would throw IllegalMonitorStateException.
                        msgbtn[0]=2;
                        synchronized (msgbtn){
                            msgbtn.notifyAll();
                            // Each close has its own catch-all, so a failure in one accessor does
                            // not stop the other closes or the instance clearing that follows.
                            try {
                                StorageAccessor.getInstance(activity).closeDatabase();
                            } catch (Throwable t) {
                            }
                            try {
                                MemoAccessor.getInstance(ctx).closeDatabase();
                            } catch (Throwable t) {
                            }
                            try {
                                CabinetAccessor.getInstance(ctx).closeDatabase();
                            } catch (Throwable t) {
                            }
                            StorageAccessor.clearInstance();
                            MemoAccessor.clearInstance();
                            CabinetAccessor.clearInstance();
                            FileManager.clearInstance();
                            // moveTaskToBack(true) sends the whole task to the background rather
                            // than finishing the activity.
                            activity.moveTaskToBack(true);
                        }
                    }
                });
                alert.show();
        }

    /**
     * ComparisonKey作成
     * @param ctx Context
     */
    public static void createdataComparisonKey(Context ctx) {
        PreferenceAccessor pa = PreferenceAccessor.getInstance(ctx);
        PreferenceInfo pfi = pa.getInfo();
        // With internal storage neither the file nor the stored key is touched.
        if (pfi.getSaveOption() != Definition.STORAGE_INTERNAL) {
            int intStatus = 0;

            String strPrdataComparisonKey = getdataComparisonKeyValue(ctx);
            try {
                writeComparisonKeyFile(ctx, strPrdataComparisonKey);
            } catch (Raku2Exception e) {
                // On a failed write the stored key becomes null below. A later check with a null
                // stored key ignores read errors, so a missing file then compares "" with "" and
                // reports MATCH.
                intStatus = 2;
            }

            if (intStatus == 0) {
                pfi.setdataComparisonKey(strPrdataComparisonKey);
            } else {
                pfi.setdataComparisonKey(null);
            }
            // Saving in both branches means a key from an earlier run is always replaced, by the
            // new key or by null.
            pa.savePreferenceInfo();
        }
    }

    /**
     * ComparisonKeyチェック
     * @param ctx Context
     * @return 0：正常、1：キー不一致、2：ファイル読み込み不可またはアクセス権限なし
     */
    public static int chkdataComparisonKey(Context ctx) {
        int intStatus = Definition.ComparisonStatus.MATCH;

        PreferenceInfo pfi = PreferenceAccessor.getInstance(ctx).getInfo();
        if (pfi.getSaveOption() != Definition.STORAGE_INTERNAL) {
            String strPrdataComparisonKey = pfi.getdataComparisonKey();
            boolean blnErr = false;
            String strFiledataComparisonKey = null;
            try {
                strFiledataComparisonKey = readComparisonKeyValue(ctx);
            } catch (Raku2Exception e) {
                e.printStackTrace();
                // A read error only sets a status when a key is stored. For example, a stored key
                // with no file gives FILE_NOT_FOUND and then NOT_FOUND, and the comparison below
                // is skipped.
                if (strPrdataComparisonKey != null || blnErr) {
                    intStatus = getErrCode(e);
                }
            }

            // Null on either side becomes an empty string. If getErrCode returned MATCH for some
            // other read error, a stored key is compared with "" and gives UN_MATCH.
            if (strPrdataComparisonKey == null) {
                strPrdataComparisonKey = "";
            }
            if (strFiledataComparisonKey == null) {
                strFiledataComparisonKey = "";
            }

            // NOT_FOUND is kept as the final result; any other status is replaced by the outcome
            // of comparing the two keys.
            if (intStatus != Definition.ComparisonStatus.NOT_FOUND) {
                if (strPrdataComparisonKey.equals(strFiledataComparisonKey)) {
                    intStatus = Definition.ComparisonStatus.MATCH;
                } else {
                    intStatus = Definition.ComparisonStatus.UN_MATCH;
                }
            }
        }

        return intStatus;
    }

    /**
     * Read, not-found and access errors all map to NOT_FOUND; any other code maps to MATCH, which
     * lets chkdataComparisonKey go on to compare the keys.
     */
    private static int getErrCode(Raku2Exception e) {
        int intStatus = Definition.ComparisonStatus.MATCH;

        switch (e.getErrorCode()) {
            case FILE_READ_ERROR:
            case FILE_NOT_FOUND:
                intStatus = Definition.ComparisonStatus.NOT_FOUND;
                break;
            case ACCESS_NOAUTHORITY_ERROR:
                intStatus = Definition.ComparisonStatus.NOT_FOUND;
                break;
            default:
                intStatus = Definition.ComparisonStatus.MATCH;
                break;
        }

        return intStatus;
    }
}
