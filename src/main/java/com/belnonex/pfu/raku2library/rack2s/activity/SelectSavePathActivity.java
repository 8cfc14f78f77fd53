/*
 * Lets the user browse folders under the external storage root and return one as the save path.
 * Each navigation (list row, Home, Back, onResume) writes the new folder into mPathTextView and
 * starts a LoadFileListTask. That task lists the visible subfolders off the UI thread and, in
 * onPostExecute, replaces both mPathList and the adapter's names. The path text is therefore the
 * shared current-folder state that OK, Back and onResume read back. OK cuts that path down to a
 * root-relative SAVE_PATH extra, runs checks that raise alert dialogs, and finishes with RESULT_OK
 * or RESULT_CANCELED.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.util.ActivityTask;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import java.io.File;
import java.io.FileFilter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 保存先フォルダの画面クラス
 */
public class SelectSavePathActivity extends Activity {
    /**
     * Absolute paths that run parallel to the adapter's folder names, index for index. Each
     * finished LoadFileListTask replaces the whole list, so a row position maps into it only once
     * that listing is shown.
     */
    private ArrayList<String> mPathList = null; //パスリスト
    private FileListAdapter mAdapter = null; //「フォルダ選択画面」ListView用アダプター

    private Button mHome = null; //Homeボタン
    private Button mBack = null; //Backボタン
    private Button mOKButton = null; //OKボタン
    private Button mCancelButton = null; //Cancelボタン
    private ListView mFileListView = null; //ListView
    private TextView mPathTextView = null; //Pathテキスト

    /**
     * Absolute external storage directory, for example "/storage/emulated/0". Navigation never
     * goes above it, Home returns to it, and SAVE_PATH is built relative to it.
     */
    private String mRootPath = null; // ルートパス
    /**
     * Folder name read from a string resource. OK rejects a target whose path contains this name
     * after its first character, and asks before using a folder that already holds a folder of
     * this name.
     */
    private String mExternalRoot = null; // ルートパス
    /**
     * リスト行が押下されたときの処理
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {

            mPathTextView.setText(mPathList.get(position));
            new LoadFileListTask().execute(new String[] { mPathList.get(position) });

            if (!mPathTextView.getText().toString().equals(mRootPath)) {
                setEnabledButton(mHome, true);
                setEnabledButton(mBack, true);
            } else {
                setEnabledButton(mHome, false);
                setEnabledButton(mBack, false);
            }
        }
    };

    /** プログレスハンドラ */
    private final Handler progressHandler = new Handler();

    /**
     * 保存先フォルダ表示前のメッセージ
     */
    private final Runnable toastMsg = new Runnable() {
        @Override
        public void run() {
            // Non-cancelable dialog whose only button just dismisses it. It is posted through
            // progressHandler because the listing task fails on a background thread.
            AlertDialog saveNoDirectoryDlg = new AlertDialog.Builder(SelectSavePathActivity.this)
                .setCancelable(false)
                .setMessage(R.string.err_transfer_pathchk_write)
                .setPositiveButton(R.string.OKAnswer, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 「保存先」設定画面へ戻る。
                    }
                }).create();
            saveNoDirectoryDlg.setCanceledOnTouchOutside(false);
            saveNoDirectoryDlg.show();
        }
    };

    /**
     * Activityが作成された際に呼ばれる
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savefolder_list);
        mExternalRoot = getString(R.string.external_storage_root_dirname).toString();

        mPathTextView = (TextView)findViewById(R.id.pathView);
        mHome = (Button)findViewById(R.id.home);
        mBack = (Button)findViewById(R.id.back);

        mOKButton = (Button)findViewById(R.id.move);
        mCancelButton = (Button)findViewById(R.id.cancel);

        mRootPath = Environment.getExternalStorageDirectory().getPath();

        // The stored save path is made root-relative (flag false) and that folder is reopened. If
        // the folder no longer exists, the listing falls back to the root, but the path text below
        // still shows the stored folder.
        String current = CommonUtil.getCorrectPath(
            PreferenceAccessor.getInstance(this).getInfo().getStorageUserPath(), false);
        if (new File(mRootPath + "/" + current).exists()) {
            new LoadFileListTask().execute(new String[] { mRootPath + "/" + current });
        } else {
            new LoadFileListTask().execute(new String[] { mRootPath });
        }

        mPathTextView.setText(
            new StringBuilder(mRootPath).append("/").append(current).toString());

        setEnabledButton(mOKButton, true);
        setEnabledButton(mCancelButton, true);

        // An empty stored path means the browser starts at the root, so there is no level above to
        // go to.
        if (TextUtils.isEmpty(current)) {
            setEnabledButton(mHome, false);
            setEnabledButton(mBack, false);
        } else {
            setEnabledButton(mHome, true);
            setEnabledButton(mBack, true);
        }

        mHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads only when not already at the root, but disables both buttons in either
                // case.
                if (!mPathTextView.getText().toString().equals(mRootPath)) {
                    new LoadFileListTask().execute(new String[] { mRootPath });
                    mPathTextView.setText(mRootPath);
                }

                setEnabledButton(mHome, false);
                setEnabledButton(mBack, false);
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = mPathTextView.getText().toString();
                // The parent is computed before the root check, and both buttons are disabled once
                // the parent equals the root. For example, "/storage/emulated/0/A" gives parent
                // "/storage/emulated/0", which disables Home and Back.
                String parentPath = new File(path).getParentFile().getAbsolutePath();
                if (!path.equals(mRootPath)) {
                    new LoadFileListTask().execute(new String[] { parentPath });
                    mPathTextView.setText(parentPath);
                }

                if (parentPath.equals(mRootPath)) {
                    setEnabledButton(mHome, false);
                    setEnabledButton(mBack, false);
                }
            }
        });
        mOKButton = (Button)findViewById(R.id.move);
        mCancelButton = (Button)findViewById(R.id.cancel);
        mFileListView = (ListView)findViewById(R.id.FileListView01);

        mOKButton.setClickable(true);

        mOKButton.setOnClickListener(new View.OnClickListener() {
            // Per-click flags, reset at the start of each click. blnErr marks that a check showed
            // an error or that the overwrite prompt was declined. blnExistRaku2fld marks that the
            // overwrite prompt is open and the result waits for its OK.
            private boolean blnErr = false;
            private boolean blnExistRaku2fld = false;


            @Override
            public void onClick(View arg0) {
                blnErr = false;
                blnExistRaku2fld = false;
                Intent i = new Intent();
                Bundle b = new Bundle();

                // 選択された保存先パスを設定します
                b.putString("SAVE_PATH",
                    mPathTextView.getText().toString().substring(mRootPath.length()));
                i.putExtras(b);

                //　「保存先」に使用されていないかのチェック
                String toPath = new StringBuilder(mRootPath)
                    .append(CommonUtil.getCorrectPath(b.getString("SAVE_PATH"), true)).toString();
                String fromPath = new StringBuilder(mRootPath)
                    .append(CommonUtil.getCorrectPath(PreferenceAccessor.getInstance(
                        SelectSavePathActivity.this).getInfo().getStorageUserPath(), true)).toString();

                // Choosing the folder already in use returns RESULT_CANCELED, still carrying the
                // intent with SAVE_PATH.
                if (toPath.equals(fromPath)) {
                    // 選択されたパスは利用中のパスですが、変更しません。
                    setResult(Activity.RESULT_CANCELED, i);
                    finish();
                } else {
                    // indexOf greater than 0 means the reserved folder name appears anywhere after
                    // the first character of the full path.
                    if (toPath.indexOf(mExternalRoot) > 0) {
                        errorAlert(R.string.err_transfer_pathchk_used);
                    }

                    //　「保存先」に書込み権限があるかのチェック
                    if (!blnErr && !(new File(toPath).canWrite())) {
                        errorAlert(R.string.err_transfer_pathchk_write);
                    }

                    // If the chosen folder already contains a folder named mExternalRoot, the user
                    // must confirm. OK finishes with RESULT_OK, while Cancel only sets blnErr and
                    // leaves the screen open.
                    if (!blnErr && new File(new StringBuilder(toPath).append(mExternalRoot).toString()).exists()) {
                        AlertDialog.Builder dlg = new AlertDialog.Builder(SelectSavePathActivity.this);
                        dlg.setTitle(R.string.environment_settings_saveoption_save_path_cusotm);
                        dlg.setMessage(R.string.chk_transfer_delete);
                        dlg.setPositiveButton(R.string.OKAnswer,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    setResult(Activity.RESULT_OK, i);
                                    finish();
                                }
                            }).setNegativeButton(R.string.CancelAnswer,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    blnErr = true;
                                }
                            }).create();
                        dlg.show();
                        blnExistRaku2fld = true;
                    }
                    // With no error and no prompt pending, the selection is returned at once.
                    if (!blnExistRaku2fld && !blnErr) {
                        setResult(Activity.RESULT_OK, i);
                        finish();
                    }
                }

            }

            // Shows the titled alert and marks this click as failed, so the later checks and the
            // direct RESULT_OK are skipped.
            private void errorAlert(int msgId) {

                CommonUtil.showAlertMessage(R.string.environment_settings_saveoption_save_path_cusotm,
                    msgId, SelectSavePathActivity.this);
                blnErr = true;
            }

        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        mFileListView.setItemsCanFocus(true);
        mFileListView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Activity再開時の処理
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // If the shown folder disappeared while the screen was paused, navigation resets to
            // the root before the adapter is rebuilt.
            File file = new File(mPathTextView.getText().toString());
            if (!file.exists()) {
                new LoadFileListTask().execute(new String[] { mRootPath });
                mPathTextView.setText(mRootPath);
            }
            // A new adapter is built on every resume, and its constructor starts its own listing
            // of the shown path. Only tasks that finish after this assignment fill it, because
            // onPostExecute skips a null mAdapter. Any exception here is swallowed.
            mAdapter = new FileListAdapter(SelectSavePathActivity.this, mPathTextView.getText().toString(), true);
            mFileListView.setAdapter(mAdapter);
        } catch (Exception e) {
            // Ignore...
        }
    }

    /**
     * 現在のActivityを破棄するタイミングで呼ばれる
     */
    @Override
    public void onDestroy() {
        //アクティビティ削除
        ActivityTask.getInstance().deleteActivity(this);
        super.onDestroy();
    }

    /**
     * ボタンの文字色を変更する
     * @param button 文字色を変更するボタン
     * @param blnEnabled true：ボタン活性,false：ボタン非活性
     */
    private void setEnabledButton(Button button, boolean blnEnabled) {
        // Besides setEnabled(false) blocking clicks, a disabled button gets the white background
        // color as its text color, so its label looks blank.
        if (blnEnabled) {
            button.setTextColor(getResources().getColor(R.color.title_text_black));
        } else {
            button.setTextColor(getResources().getColor(R.color.title_background_white));
        }
        button.setEnabled(blnEnabled);
    }

    /**
     * ListViewのアダプターAdapter
     */
    public class FileListAdapter extends BaseAdapter {
        private Context mContext; //親クラス
        private LayoutInflater mInflater; //行レイアウト生成用
        private ArrayList<String> list = null;

        /**
         * コンストラクタ
         * @param context 親クラス
         * @param strFilter フィルター
         * @param b 表示するか否か
         */
        public FileListAdapter(Context context, String strFilter, boolean b) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            if (b) {
                new LoadFileListTask().execute(new String[] { strFilter });
            }

        }

        public void setList(ArrayList<String> list2) {
            list = list2;
        }

        /**
         * @return ArrayListのサイズ
         */
        public int getCount() {
            // Zero rows until a listing has arrived.
            return list != null ? list.size() : 0;
        }

        public Object getItem(int position) {
            // Returns the position itself, not the folder name; click handling reads mPathList
            // instead.
            return position;
        }

        /**
         * @return ItemのID
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * View定義
         */
        class ViewHolder {
            private TextView text01;
            private ImageView icon;
        }

        /**
         * Reuses the ViewHolder stored in a recycled row. Each row shows a folder name and the
         * folder drawable, which is decoded again on every call.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.folders_listitems, null);
                holder = new ViewHolder();

                holder.text01 = (TextView)convertView.findViewById(R.id.folder_text);
                holder.icon = (ImageView)convertView.findViewById(R.id.folder_icon);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            View view = convertView;
            // リストの要素を設定していく
            if (list != null && list.size() >= position) {


                String downloadFileInfo = list.get(position);
                holder.text01.setText(downloadFileInfo);
                Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.folder);
                holder.icon.setImageBitmap(thumb);
            }

            return view;
        }
    }

    /**
     * フォルダ一覧を取得するタスク
     */
    class LoadFileListTask extends AsyncTask<String, Void, Void> {
        /**
         * list holds the display names and pathList the matching absolute paths; both are rebuilt
         * on every run.
         */
        private ArrayList<String> list = null;
        private ArrayList<String> pathList = null;

        /**
         * バックグランドでの処理
         */
        @Override
        protected Void doInBackground(String... arg0) {
            // mPathList and the adapter's names are both replaced only in onPostExecute.
            pathList = new ArrayList<String>();
            list = new ArrayList<String>();
            try {
                // Only non-hidden directories are kept, sorted by name with the default-locale
                // Collator.
                File files = new File(arg0[0]);
                File[] fileListFiles = files.listFiles(new FileFilter() {
                    public boolean accept(File file) {
                        return file.isDirectory() && !file.isHidden();
                    }
                });
                // If listFiles returns null (the path is not a directory or cannot be read),
                // Arrays.sort throws NullPointerException, which the catch below handles.
                Arrays.sort(fileListFiles, new Comparator<File>() {
                    public int compare(File file1, File file2) {
                        return Collator.getInstance().compare(file1.getName(), file2.getName());
                    }
                });

                for (File file : fileListFiles) {
                    list.add(file.getName());
                    pathList.add(file.getAbsolutePath());
                }
            } catch (Exception e) {
                // Any failure posts the write-error dialog to the main thread. The lists, possibly
                // empty or partial, still replace the shown ones.
                SelectSavePathActivity.this.progressHandler.post(toastMsg);
            }

            return null;
        }

        /**
         * バックグランドでの処理が終了後の処理
         */
        @Override
        protected void onPostExecute(Void para) {
            // Results are dropped when no adapter exists yet, which can happen to the task started
            // in onCreate.
            if (mAdapter != null) {
                mPathList = pathList;
                mAdapter.setList(list);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
