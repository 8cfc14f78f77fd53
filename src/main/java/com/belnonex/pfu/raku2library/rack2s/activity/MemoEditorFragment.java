/*
 * Runs the memo editor screen: a MemoEditorAdapter built from the "MemoId" argument fills a
 * SmartLinearListView, and the adapter's background work reports through onPreExecute and
 * onPostExecute, which hide or show the list and the activity's progress indicator. Images come
 * from ImagePicker by camera or gallery; onActivityResult hands successful results to the picker,
 * which calls back onResult to insert the image at the focused text line's cursor or append it at
 * the end. One shared AlertDialog, built in onAttach and dropped in onDetach, shows every error
 * message, and onResume and onPause read it, so they need an attached fragment. A back press sets
 * mIsReqClose and calls the adapter's pause(true), then closes at once or after the async result
 * arrives.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belnonex.pfu.raku2library.rack2s.adapter.BinderActivityAdapter;
import com.belnonex.pfu.raku2library.rack2s.adapter.MemoEditorAdapter;
import com.belnonex.pfu.raku2library.rack2s.adapter.MemoEditorAsyncTask;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.MemoData;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.MemoDataContent;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition;
import com.belnonex.pfu.raku2library.rack2s.definition.IMemoEditorListener;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;
import com.belnonex.pfu.raku2library.rack2s.util.FileUtil;
import com.belnonex.pfu.raku2library.rack2s.util.ImagePicker;
import com.belnonex.pfu.raku2library.rack2s.util.SmartEditText;
import com.belnonex.pfu.raku2library.rack2s.util.SmartLinearListView;
import com.belnonex.pfu.raku2library.rack2s.util.UIHelper;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * メモ編集画面<br>
 *
 */
public class MemoEditorFragment extends Fragment
    implements IMemoEditor, IMemoEditorListener, ImagePicker.ImagePickerListener, View.OnClickListener
{
    // リスト
    private SmartLinearListView mRoot;
    /**
     * The list view inside mRoot; children are fetched from it by index after inserts and deletes
     * so focus can be moved to the right line.
     */
    private LinearLayout mListView;

    private MemoEditorAdapter mAdapter;
    private AlertDialog mAlertDialog;
    private ImagePicker mPicker;
    /**
     * Set by the first back press and never cleared; while true, onPause skips its own pause and
     * onPostExecute closes the editor instead of showing the loaded data.
     */
    private boolean mIsReqClose;
    /**
     * The view that had focus when the picker opened; onResult uses it to choose between splitting
     * and appending, then reuses it to hold the line to refocus.
     */
    private View mFocused;

    /**
     * 無参コンストラクタ
     *
     */
    public MemoEditorFragment()
    {
        // Keeping the instance across activity recreation keeps mPicker and its pending request
        // alive; the adapter is still rebuilt in each onCreateView.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (this.mPicker == null)
        {
            this.mPicker = new ImagePicker(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // アダプター作成
        this.mAdapter = this.createEditorAdapter();

        // 保存したメモデータを復元
        if (savedInstanceState != null)
        {
            // The same "MemoId" key holds a MemoData object here, written by onSaveInstanceState,
            // while in the arguments it holds the memo id string.
            MemoData data = (MemoData)savedInstanceState.getSerializable("MemoId");
            this.mAdapter.setData(data);
        }


        this.mRoot = new SmartLinearListView(this.getActivity());
        // Taps on empty list area go to onClick, which moves focus to the list and hides the
        // keyboard.
        this.mRoot.getListView().setOnClickListener(this);

        this.mRoot.setAdapter(this.mAdapter);
        this.mListView = this.mRoot.getListView();
        
        return this.mRoot.getListContainer();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // A new dialog is built only when none is held. onDetach always drops the dialog, so the
        // next attach rebuilds it for the new activity.
        if (this.mAlertDialog == null)
        {
            // The dialog is tied to this activity, which is why onDetach discards it instead of
            // keeping it.
            this.mAlertDialog = UIHelper.alertDialog(activity, R.string.OKAnswer, "");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        if (this.mAlertDialog != null && this.mAlertDialog.isShowing())
        {
            this.mAlertDialog.dismiss();
        }
        this.mAlertDialog = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // ダイアログ表示中は除く
        if (!this.mAlertDialog.isShowing())
        {
            this.mAdapter.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // 閉じる、またはダイアログ表示中は除く
        if (!this.mIsReqClose && !this.mAlertDialog.isShowing())
        {
            // キーボードを閉じる
            UIHelper.closeSoftKeyboard(this.getActivity());

            this.mAdapter.pause(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saves the current memo content so onCreateView can restore unsaved edits after
        // recreation.
        outState.putSerializable("MemoId", this.mAdapter.getMemoData());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed()
    {
        if (!this.mIsReqClose)
        {
            // 閉じる要求を記録
            this.mIsReqClose = true;
            UIHelper.closeSoftKeyboard(this.getActivity());

            // 編集中以外は、即時終了
            if (!this.mAdapter.pause(true))
            {
                this.close();
            }
        }
        else
        {
            this.close();
        }

    }

    private void close()
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            // Leaves the editor by reopening the main screen on the memo tab; nothing happens if
            // the fragment is no longer attached.
            MainActivity.open(activity, Definition.TAB_INDEX_MEMO);
        }
    }

    public void openCamera()
    {
        this.mFocused = this.getActivity().getWindow().getCurrentFocus();
        UIHelper.closeSoftKeyboard(this.getActivity());

        // 画像を追加できない場合、メッセージ表示のみで終了
        if (!this.mAdapter.isImageAddable())
        {
            Raku2Exception ex = new Raku2Exception(Raku2Exception.Raku2Error.MAX_VALUE);
            ex.setExtraMessage(this.getString(R.string.memo_content_w_max_image));
            this.showConfirmMessage(ex);
            return;
        }

        // 出力先ファイルパスを決定
        String filename = CommonUtil.getStringByDateTimeFormat(new Date()) + ".jpg";
        File tempDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String path = CommonUtil.concat(File.separator, tempDir.getAbsolutePath(), filename);
        this.mPicker.openCamera(path);
    }

    public void openGallery()
    {
        this.mFocused = this.getActivity().getWindow().getCurrentFocus();
        UIHelper.closeSoftKeyboard(this.getActivity());

        // 画像を追加できない場合、メッセージ表示のみで終了
        if (!this.mAdapter.isImageAddable())
        {
            Raku2Exception ex = new Raku2Exception(Raku2Exception.Raku2Error.MAX_VALUE);
            ex.setExtraMessage(this.getString(R.string.memo_content_w_max_image));
            this.showConfirmMessage(ex);
            return;
        }

        this.mPicker.openGallery();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored, so the list state is left as it was.
        if (resultCode == Activity.RESULT_OK)
        {
            this.mPicker.onActivityResult(data, this);
        }
    }

    public void onResult(Bundle results)
    {
        try
        {
            // ピッカーで発生した例外を取得
            Raku2Exception ex = (Raku2Exception)results.getSerializable("com.belnonex.pfu.raku2library.rack2s.util.ImagePicker.Exception");
            if (ex == null)
            {
                // アクション取得
                int action = results.getInt("com.belnonex.pfu.raku2library.rack2s.util.ImagePicker.Action");
                // 結果ファイルのパス取得
                String path = results.getString("com.belnonex.pfu.raku2library.rack2s.util.ImagePicker.Result");

                boolean isDeleteSource = false;

                // jpg以外の画像はエラー
                if (!FileUtil.isAvailableExtention(path, "jpeg", "jpg"))
                {
                    ex = new Raku2Exception(Raku2Exception.Raku2Error.UNSUPPORT_FORMAT);
                    ex.setExtraMessage(this.getString(R.string.memo_share_err_unsupport));
                    // ダイアログ表示へ
                    throw ex;
                }

                // アクションが0の場合、元ファイルを削除する
                if (action == ImagePicker.ACTION_VIA_CAMERA)
                {
                    isDeleteSource = true;
                }

                // フォーカス位置を取得
                int index = this.mRoot.indexOfChild(this.mFocused);
                // フォーカス中のテキストがあれば分割
                if (this.mFocused != null && this.mFocused instanceof SmartEditText && index != -1)
                {
                    // フォーカスがあるテキストの選択位置（カーソル位置）
                    int startIndex = ((SmartEditText)this.mFocused).getSelectionStart();
                    // 現在のフォーカスから分割
                    this.mAdapter.splite(index, startIndex, path, isDeleteSource);
                    // 分割後のテキスト行へフォーカス
                    this.mFocused = this.mListView.getChildAt(index + 2);
                }
                // なければ追加のみ
                else
                {
                    this.mAdapter.add(path, isDeleteSource);
                    // An appended image goes at the end, so the last child gets focus.
                    this.mFocused = this.mListView.getChildAt(mListView.getChildCount() - 1);
                }

                this.mFocused.requestFocus();

                UIHelper.showSoftKeyboard(this.getActivity());
            }
            else
            {
                // ダイアログ表示へ
                throw ex;
            }
        }
        catch (Raku2Exception e)
        {
            this.showConfirmMessage(e);
        }
        finally
        {
            // Runs on success and on error alike, so the list is never left hidden after a pick
            // result.
            this.setListShown(true);
        }
    }

    @Override
    public void onPreExecute()
    {
        this.setListShown(false);
    }

    @Override
    public void onPostExecute(Bundle result)
    {
        MemoEditorAsyncTask.Action action = (MemoEditorAsyncTask.Action)result.getSerializable("Action");
        Serializable tmp = result.getSerializable("Exception");

        // Update以外の場合、ダイアログが閉じた時にエディタを閉じる
        boolean isSaveOnly = action != MemoEditorAsyncTask.Action.Update;

        AlertDialogDismissListener listener = null;
        if (isSaveOnly)
        {
            listener = new AlertDialogDismissListener();
        }

        // True only when a non-blank message was shown.
        boolean isErr = this.showConfirmMessage((Raku2Exception)tmp, listener);

        // エラー有り且つ保存のみは、ダイアログが閉じたタイミングで閉じる
        if (!(isErr && isSaveOnly))
        {
            // 閉じる要求があれば閉じる
            if (this.mIsReqClose)
            {
                this.close();
            }
            else if (this.getActivity() != null)
            {
                MemoData data = (MemoData)result.getSerializable("Result");
                if (data != null)
                {
                    this.mAdapter.setData(data);
                    // 表示後にフォーカスをあてておく
                    if (this.mAdapter.getCount() > 0)
                    {
                        // Focus goes to the first line so typing can start straight away.
                        this.mListView.getChildAt(0).requestFocus();

                        // キーボードを開く
                        UIHelper.showSoftKeyboard(this.getActivity());
                    }
                }
    
                // Only this branch shows the list again; on the closing paths it stays hidden
                // until the screen changes.
                this.setListShown(true);
            }
        }
    }

    /**
     * The list and the progress indicator are shown inversely: hiding the list turns the spinner
     * on.
     */
    private void setListShown(boolean shown)
    {
        if (this.mRoot != null)
        {
            this.mRoot.setListShown(shown);
        }

        if (this.getActivity() != null)
        {
            this.getActivity().setProgressBarIndeterminateVisibility(!shown);
        }
    }


    private MemoEditorAdapter createEditorAdapter()
    {
        // 渡されたメモIDがあれば使用、無ければnullのまま
        String memoId = null;

        // With no "MemoId" argument the adapter receives null.
        Bundle args = this.getArguments();
        if (args != null && args.containsKey("MemoId"))
        {
            memoId = args.getString("MemoId");
        }

        // メモアダプター作成
        MemoEditorAdapter adapter = new MemoEditorAdapter(this.getActivity(),
                R.layout.memo_editor_segment, memoId);
        // The adapter reports async progress to this fragment and routes image taps, long presses,
        // deletes and exceptions to the inner listeners below.
        adapter.setAsyncTaskListener(this);
        adapter.setOnImageClickListener(new ImageLineClickedListener());
        adapter.setOnImageLongClickListener(new ImageLineLongClicklistener());
        adapter.setOnDeleteListener(new ImageLineDeleteListener());
        adapter.setOnExceptionListener(new EditorExceptionListener());

        return adapter;
    }

    private boolean showConfirmMessage(Raku2Exception ex)
    {
        return showConfirmMessage(ex, null);
    }

    /**
     * The exception's extra message wins; if it is null, a text is looked up from the error code.
     * A null exception or blank text shows nothing and returns false. The listener replaces any
     * earlier one on the shared dialog, so passing null clears it.
     */
    private boolean showConfirmMessage(Raku2Exception ex, DialogInterface.OnDismissListener listener)
    {
        boolean result = false;

        if (ex != null)
        {
            String msg = ex.getsetExtraMessage();
            if (msg == null) msg = getMessageFromCode(ex.getErrorCode());

            if (msg != null && msg.trim().length() != 0)
            {
                this.mAlertDialog.setMessage(msg);
                this.mAlertDialog.setOnDismissListener(listener);

                this.mAlertDialog.show();

                result =true;
            }
        }

        return result;
    }

    /**
     * Codes not listed give null, so showConfirmMessage shows no dialog for them unless an extra
     * message was set.
     */
    private String getMessageFromCode(Raku2Exception.Raku2Error code)
    {
        String msg = null;

        switch (code)
        {
            case DB_EXCEEDED_MAX_SIZE:
            case EXCEEDED_MAX_SIZE:
                msg = this.getString(R.string.ExecuteDuringDiskFull);
                break;

            case FILE_READ_ERROR:
            case DATA_NOT_FOUND:
                msg = this.getString(R.string.LoadingMemoDataErrMsg);
                break;

            case XML_WRITE_ERROR:
                msg = this.getString(R.string.SaveMemoDataErrMsg);
                break;

            default:
                break;
        }

        return msg;
    }

    /**
     * Position 0, the first line, is never deleted; a -1 from a failed lookup is skipped by the
     * same check.
     */
    private void deleteImageLine(final int position)
    {
        // 先頭行以外の場合のみ表示
        if (position >= 1)
        {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // リスト削除
                    mAdapter.remove(position);

                    // 指定位置からさらにマイナス１が一つ上
                    mFocused = mListView.getChildAt(position - 1);
                    mFocused.requestFocus();

                    UIHelper.showSoftKeyboard(MemoEditorFragment.this.getActivity());
                }
            };

            // ダイアログ生成
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setMessage(this.getResources().getString(R.string.DeleteImageDataMsg));
            builder.setPositiveButton(R.string.YesAnswer, listener);
            builder.setNegativeButton(R.string.NOAnswer, null);
            builder.show();
        }
    }

    @Override
    public void onClick(View v)
    {
        // タッチされたビューにフォーカスを移す
        v.requestFocus();
        // キーボードを閉じる
        UIHelper.closeSoftKeyboard(this.getActivity());
    }

    private final class EditorExceptionListener
        implements MemoEditorAdapter.OnExceptionListener
    {
        /**
         * Adapter errors go to the shared dialog with no dismiss listener, so the editor stays
         * open.
         */
        @Override
        public void onException(Raku2Exception ex)
        {
            showConfirmMessage(ex);
        }
    }

    private final class ImageLineClickedListener
        implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            MemoDataContent item = (MemoDataContent)v.getTag();
            if (item != null)
            {
                // The tag holds the content item; its value is resolved to a file path and shown
                // in the image viewer.
                String path = mAdapter.getImagePath(item.getValue());
                ImageSwitcherActivity.open(getActivity(), BinderActivityAdapter.DATATYPE_IMGFILE, path);
            }
        }
    }

    private final class ImageLineLongClicklistener
        implements View.OnLongClickListener
    {
        @Override
        public boolean onLongClick(View v)
        {
            // The index is looked up in mRoot, and deleteImageLine asks for confirmation before
            // anything is removed.
            deleteImageLine(mRoot.indexOfChild(v));
            // Returning true consumes the long press.
            return true;
        }
    }

    private final class ImageLineDeleteListener
        implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Shares the confirmation and focus handling of the long press.
            deleteImageLine(mRoot.indexOfChild(v));
        }
    }

    private final class AlertDialogDismissListener
        implements DialogInterface.OnDismissListener
    {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            // ダイアログが閉じられたタイミングで閉じる
            close();
        }
    }
}
