/*
 * Shows a dialog of radio rows that edits one bit field inside an integer. Each direct child of
 * the inflated layout is a row whose tag holds a number, and the root's tag holds the bit mask.
 * The masked bits of the initial value, shifted down, choose which rows start checked. A click
 * checks the clicked row. It then passes the row index, its tag number and the initial value with
 * the masked bits replaced to the hosting activity's Events implementation. show packs the
 * arguments into a Bundle that onCreateDialog reads back, and close finds the shown instance by
 * TAG.
 */
package com.belnonex.pfu.raku2library.rack2s.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

// onRadioDialogSelected()を実装して、セレクト結果を取得すること。
// レイアウトの各行のViewにタグ(数値文字列)を張り付けておく。
// レイアウトのルートのタグはマッチングするビットマスクとする。
// そして引数ARG_INIVALの値のマスクされたビットとマッチングした選択状態となる。
//      bitShift = calcShift(matchBitMask)
public class RadioSelectSupv4Dialog extends DialogFragment
{
    /**
     * Used as the fragment tag by show and as the lookup key by close.
     */
    public static final String TAG = RadioSelectSupv4Dialog.class.getSimpleName();

    // =======================================================================
    // コンストラクタ引数のキー
    private static final String ARG_RESID = "RESID";
    /**
     * Arguments travel in the fragment's Bundle and are read back in onCreateDialog, so they are
     * available again when the fragment is recreated.
     */
    private static final String ARG_TITLE = "TITLE";
    private static final String ARG_INIVAL = "INIVAL";
    private static final String ARG_NOOUT = "NOOUT";
    private static final String ARG_NOBACK = "NOBACK";

    // =======================================================================
    // 呼び出し側が実装するリスナー
    public interface Events
    {
        // 選択された時に呼び出されるリスナメソッド
        // childValueは以下のように求められる。
        //       int bitShift      = calcShift(matchBitMask);
        //       int childValue    = (iniValue & (~matchBitMask)) | (data << bitShift);
        // true:が返されると選択して閉じたことにする。false:が返されると選択させて継続
        abstract boolean onRadioDialogSelected(int checkedIdx, int data, int childValue);
    }

    // =======================================================================
    public static final void show(
            FragmentManager fm, int dlgResId, int titleResId, int iniVal)
    {
        // By default both a touch outside and the back key cancel the dialog.
        show(fm, dlgResId, titleResId, iniVal, false, false);
    }

    // =======================================================================
    public static final void show(
            FragmentManager fm, int dlgResId, int titleResId, int iniVal,
            boolean noOutCancel, boolean noBackCancel)
    {
        Bundle args = new Bundle();
        args.putInt(ARG_RESID, dlgResId);
        args.putInt(ARG_TITLE, titleResId);
        args.putInt(ARG_INIVAL, iniVal);
        args.putBoolean(ARG_NOOUT, noOutCancel);
        args.putBoolean(ARG_NOBACK, noBackCancel);

        RadioSelectSupv4Dialog dialog;
        dialog = new RadioSelectSupv4Dialog();
        dialog.setArguments(args);
        // Each call adds a new fragment under TAG; an existing one is not removed first.
        dialog.show(fm, TAG);
    }

    // =======================================================================
    public static final void close(FragmentManager fm)
    {
        Fragment oldDlg = fm.findFragmentByTag(TAG);
        if (oldDlg instanceof RadioSelectSupv4Dialog) {
            RadioSelectSupv4Dialog dialog = (RadioSelectSupv4Dialog) oldDlg;
            // Dismissal goes through onDismiss with the fragment's dialog, the same path used
            // after a confirmed selection.
            dialog.onDismiss(dialog.getDialog());
        }
    }

    // =======================================================================
    // Override of DialogFragment
    // =======================================================================
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        // A title id of 0 (or missing) leaves the dialog without a title.
        int dlgResId = args.getInt(ARG_RESID);
        int titleResId = args.getInt(ARG_TITLE);
        final int iniValue = args.getInt(ARG_INIVAL);
        boolean noOutCancel = args.getBoolean(ARG_NOOUT);
        boolean noBackCancel = args.getBoolean(ARG_NOBACK);

        // 表示するviewを読み出す。
        final FragmentActivity mTopAct = getActivity();
        // Inflated without a parent; every direct child of this root is treated as one row.
        final ViewGroup vTopGrp = (ViewGroup) mTopAct.getLayoutInflater().inflate(dlgResId, null);
        // A missing or non-numeric root tag gives -1, i.e. all bits and a shift of 0.
        final int dispModeMask = getTagInt(vTopGrp, -1);
        // E.g. mask 0x30 gives shift 4.
        final int dispModeShift = calcShift(dispModeMask);

        // 各RadioButtonに対するイベントリスナとタグの処理
        View.OnClickListener lis = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached only to direct children of the root, so the clicked
                // view is one of the rows and selIdx becomes its index.
                int selIdx = -1;

                // マークを再描画する。
                for (int idxRow = 0; idxRow < vTopGrp.getChildCount(); idxRow++) {
                    View viewRow = vTopGrp.getChildAt(idxRow);
                    if (v != viewRow) {
                        // Checks or unchecks every RadioButton in the row, searching nested
                        // groups.
                        setRadioMarkInRow(viewRow, false);
                    } else {
                        setRadioMarkInRow(viewRow, true);
                        selIdx = idxRow;
                    }
                }

                // イベントリスナを呼び出す。
                FragmentActivity act = getActivity();
                // If the activity does not implement Events, the marks still change but nothing is
                // reported and the dialog stays open.
                if (act instanceof Events) {
                    int tagInt = getTagInt(v, 0);
                    // Always built from the initial value, not the last click: iniValue 0x25, mask
                    // 0x30, shift 4 and tag 3 give (0x25 & ~0x30) | (3 << 4) = 0x05 | 0x30 = 0x35.
                    int newVal = (iniValue & ~dispModeMask) | (tagInt << dispModeShift);
                    Events evAct = (Events) act;
                    // false keeps the dialog open with the new marks; true dismisses it.
                    boolean ret = evAct.onRadioDialogSelected(selIdx, tagInt, newVal);
                    if (ret) {
                        onDismiss(getDialog());
                    }
                }
            }
        };
        // E.g. iniValue 0x25 with mask 0x30 gives (0x20) >>> 4 = 2, so rows tagged 2 start
        // checked.
        int iniIdx = (iniValue & dispModeMask) >>> dispModeShift;
        for (int idxRow = 0; idxRow < vTopGrp.getChildCount(); idxRow++) {
            View viewRow = vTopGrp.getChildAt(idxRow);
            viewRow.setOnClickListener(lis);
            // An untagged row defaults to iniIdx and therefore starts checked; several rows with
            // the same tag all start checked.
            int tagInt = getTagInt(viewRow, iniIdx);
            setRadioMarkInRow(viewRow, (tagInt == iniIdx));
        }

        // AlertDialogを生成する。
        AlertDialog dlg = new AlertDialog.Builder(mTopAct).setView(vTopGrp).create();
        // Outside touches are set on the dialog, while the back key is governed by the fragment's
        // cancelable flag.
        dlg.setCanceledOnTouchOutside(!noOutCancel);
        setCancelable(!noBackCancel);
        if (titleResId > 0) {
            dlg.setTitle(titleResId);
        }
        return dlg;
    }

    // =======================================================================
    private void setRadioMarkInRow(View view, boolean mark) {
        // Recurses through nested ViewGroups so a RadioButton at any depth in the row is reached.
        if (view instanceof RadioButton) {
            RadioButton curSelButton = (RadioButton) view;
            curSelButton.setChecked(mark);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGrp = (ViewGroup)view;
            for (int idx = 0; idx < viewGrp.getChildCount(); idx++) {
                View viewCol = viewGrp.getChildAt(idx);
                setRadioMarkInRow(viewCol, mark);
            }
        }
    }

    // =======================================================================
    private int getTagInt(View view, int defVal) {
        try {
            // Integer.decode accepts decimal, "0x"/"#" hex and leading-zero octal, e.g. "0x30"
            // gives 48 and "010" gives 8; a null tag becomes "null", fails, and keeps the default.
            defVal = Integer.decode(String.valueOf(view.getTag()));
        } catch (Throwable th) {
        }
        return defVal;
    }

    // =======================================================================
    private int calcShift(int mask) {
        // Counts trailing zero bits, e.g. 0x30 gives 4; a mask of 0 gives 0, and -1 also gives 0.
        int shift = 0;
        for (;;) {
            if (mask == 0) {
                break;
            }
            if ((mask & 1) != 0) {
                break;
            }
            mask = mask >>> 1;
            shift++;
        }
        return shift;
    }
}
